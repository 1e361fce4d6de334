// Stand-in for Minecraft's BlockBehaviour (class_4970): a block's reactions (use, place, remove) and its properties.
package net.minecraft;

import java.util.Map;

public abstract class class_4970 {
    protected final class_2251 properties;

    protected class_4970(class_2251 properties) {
        this.properties = properties;
    }

    /** use (right-click): PASS by default */
    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        return class_1269.PASS;
    }

    /** getRenderShape */
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    /** onPlace */
    public void method_9615(class_2680 state, class_1937 world, class_2338 pos, class_2680 oldState, boolean notify) {
    }

    /** onRemove: a block with a block entity drops it when the block itself changes. */
    public void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        if (state.method_26204() instanceof class_2343 && state.method_26204() != newState.method_26204()) {
            world.removeBlockEntity(pos);
        }
    }

    /** Stand-in for BlockBehaviour.Properties (class_2251): map colour, strength, occlusion. */
    public static class class_2251 {
        public class_3620 mapColor;
        public float destroyTime;
        public float explosionResistance;
        public boolean canOcclude = true;

        /** of */
        public static class_2251 method_9637() {
            return new class_2251();
        }

        /** mapColor */
        public class_2251 method_31710(class_3620 color) {
            this.mapColor = color;
            return this;
        }

        /** strength: destroy time and explosion resistance */
        public class_2251 method_9632(float strength) {
            this.destroyTime = strength;
            // Negative strength is kept as it is here, unlike the game's Properties, which clamps
            // explosion resistance at zero.
            this.explosionResistance = strength;
            return this;
        }

        /** noOcclusion */
        public class_2251 method_22488() {
            this.canOcclude = false;
            return this;
        }
    }

    /** Stand-in for BlockBehaviour.BlockStateBase (class_4971): a state of a block. */
    public abstract static class class_4971 extends class_2688<class_2248, class_2680> {
        protected class_4971(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
            super(block, values);
        }

        /** getBlock */
        public class_2248 method_26204() {
            return owner;
        }

        public boolean isAir() {
            // Only class_2248.AIR counts as air here, unlike the game, where cave air and void air
            // are air too.
            return owner == class_2248.AIR;
        }
    }
}
