// Stand-in for the host's logging library: hands out one Log per name.
package lansaren.gflog;

import java.util.concurrent.ConcurrentHashMap;

/** Returns the same Log for the same name. */
public final class LogFactory {

    private static final ConcurrentHashMap<String, Log> LOGS = new ConcurrentHashMap<>();

    private LogFactory() {
    }

    public static Log getLog(String name) {
        return LOGS.computeIfAbsent(name, Log::new);
    }

    public static Log getLog(Class<?> cls) {
        return getLog(cls.getName());
    }
}
