// Stand-in for Minecraft's Holder (class_6880): a reference to a registered value.
package net.minecraft;

public interface class_6880<T> {
    T comp_349();

    // Stand-in for Holder.Reference (class_6880.class_6883): a holder of a known value.
    class class_6883<T> implements class_6880<T> {
        private final T value;

        /**
         * Always bound here, unlike Minecraft's Holder.Reference, which throws when read before it
         * is bound.
         */
        public class_6883(T value) {
            this.value = value;
        }

        @Override
        public T comp_349() {
            return value;
        }
    }
}
