// Stand-in for Architectury's dev.architectury.event.EventFactory, used only by this headless build.
package dev.architectury.event;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventFactory {
    private EventFactory() {}

    /** Every listener runs, in registration order. The empty varargs array only carries the listener type. */
    @SafeVarargs
    public static <T> Event<T> createLoop(T... typeGetter) {
        return new EventImpl<>(typeGetter.getClass().getComponentType());
    }

    /** Listeners run in order until one returns a result that interrupts; that result is returned, else pass(). */
    @SafeVarargs
    public static <T> Event<T> createCompoundEventResult(T... typeGetter) {
        return new EventImpl<>(typeGetter.getClass().getComponentType());
    }

    private static final class EventImpl<T> implements Event<T> {
        private final List<T> listeners = new CopyOnWriteArrayList<>();
        private final T invoker;

        @SuppressWarnings("unchecked")
        EventImpl(Class<?> type) {
            InvocationHandler handler = (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return switch (method.getName()) {
                        case "equals" -> proxy == args[0];
                        case "hashCode" -> System.identityHashCode(proxy);
                        default -> "EventInvoker[" + type.getName() + "]";
                    };
                }
                if (method.isDefault()) {
                    return InvocationHandler.invokeDefault(proxy, method, args);
                }
                return dispatch(method, args);
            };
            this.invoker = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
        }

        /**
         * Loop and compound events share this dispatcher, so a loop event also stops at any
         * listener that returns an interrupting CompoundEventResult. Architectury's loop events
         * always call every listener and return null.
         */
        private Object dispatch(Method method, Object[] args) throws Throwable {
            method.setAccessible(true);
            for (T listener : listeners) {
                Object result;
                try {
                    result = method.invoke(listener, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                if (result instanceof CompoundEventResult<?> compound && compound.interruptsFurtherEvaluation()) {
                    return compound;
                }
            }
            if (method.getReturnType() == CompoundEventResult.class) {
                return CompoundEventResult.pass();
            }
            return null;
        }

        @Override
        public T invoker() {
            return invoker;
        }

        @Override
        public void register(T listener) {
            listeners.add(listener);
        }
    }
}
