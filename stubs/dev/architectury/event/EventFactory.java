// Stand-in for Architectury's EventFactory: makes events whose invoker calls every listener in registration order.
package dev.architectury.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class EventFactory {
    private EventFactory() {}

    /** An event for the listener interface `type`; its methods must return void. */
    public static <T> Event<T> create(Class<T> type) {
        return new ListenerList<>(type);
    }

    private static final class ListenerList<T> implements Event<T> {
        private final List<T> listeners = new ArrayList<>();
        private final Class<T> type;
        private final T invoker;

        ListenerList(Class<T> type) {
            this.type = type;
            this.invoker = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this::call));
        }

        @Override
        public void register(T listener) {
            listeners.add(Objects.requireNonNull(listener));
        }

        @Override
        public T invoker() {
            return invoker;
        }

        private Object call(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals": return proxy == args[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    default: return "invoker of " + type.getName();
                }
            }
            // A copy, so a listener may register another one while the event runs.
            for (T listener : new ArrayList<>(listeners)) {
                try {
                    method.invoke(listener, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
            return null;
        }
    }
}
