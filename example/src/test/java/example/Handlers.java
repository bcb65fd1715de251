package example;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Calls a mixin's handler method the way the applied mixin would: by name, on the target or statically. */
public final class Handlers {
    private Handlers() {
    }

    public static Object call(Class<?> owner, Object target, String name, Object... args) {
        for (Method m : owner.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(target, args);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException re) throw re;
                    throw new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("No handler " + name + " with " + args.length + " arguments in " + owner);
    }
}
