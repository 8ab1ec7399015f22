// Stand-in for the host's service framework: a spy that traces the calls made to a service.
package lansaren.anvil.service.spy;

import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ServiceSpy {
    private static final Log LOGGER = LogFactory.getLog(ServiceSpy.class);

    private ServiceSpy() {
    }

    /**
     * Returns a proxy over the public interfaces of the target's class that logs each call (at
     * debug level) and forwards it to the target. An exception thrown by the target is rethrown
     * as it is.
     */
    @SuppressWarnings("unchecked")
    public static <T> T tracing(T target) {
        Set<Class<?>> interfaces = new LinkedHashSet<>();
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
            for (Class<?> type : c.getInterfaces())
                if (Modifier.isPublic(type.getModifiers()))
                    interfaces.add(type);

        return (T) Proxy.newProxyInstance(target.getClass().getClassLoader(), interfaces.toArray(new Class<?>[0]),
            (proxy, method, args) -> {
                LOGGER.debug(() -> target.getClass().getSimpleName() + '.' + method.getName() + (args == null ? "()" : Arrays.toString(args)));
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            });
    }
}
