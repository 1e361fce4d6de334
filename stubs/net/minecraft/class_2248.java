// Stand-in for Minecraft's Block (class_2248): its states (from its properties), default state and placement.
package net.minecraft;

public class class_2248 extends class_4970 {
    /** Air: the state of every empty position; registered nowhere. */
    public static final class_2248 AIR = new class_2248(class_4970.class_2251.method_9637());

    /** stateDefinition */
    protected final class_2689<class_2248, class_2680> field_10647;
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 properties) {
        super(properties);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        method_9515(builder);
        this.field_10647 = builder.create(class_2680::new);
        method_9590(field_10647.method_11664());
    }

    /** createBlockStateDefinition: a block adds its properties here */
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }

    /** defaultBlockState */
    public final class_2680 method_9564() {
        return defaultState;
    }

    /** registerDefaultState */
    protected final void method_9590(class_2680 state) {
        this.defaultState = state;
    }

    /** getStateForPlacement: the default state unless the block says otherwise */
    public class_2680 method_9605(class_1750 context) {
        return method_9564();
    }

    @Override
    public String toString() {
        if (this == AIR) return "Block{minecraft:air}";
        class_2960 id = class_7923.registry(class_7924.field_41254).method_10221(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
