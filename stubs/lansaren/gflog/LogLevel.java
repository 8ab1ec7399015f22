// Stand-in for the host's logging library: log levels.
package lansaren.gflog;

/** Log levels, in ascending severity. */
public enum LogLevel {
    DEBUG,
    INFO,
    ERROR
}
