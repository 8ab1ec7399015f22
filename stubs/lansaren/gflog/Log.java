// Stand-in for the host's logging library: a named log that writes lines to System.err.
package lansaren.gflog;

import java.util.Objects;
import java.util.function.Supplier;

/** A named log. Messages below its level (default INFO) are dropped. Get one from LogFactory. */
public class Log {

    private final String name;
    private volatile LogLevel level = LogLevel.INFO;

    Log(String name) {
        this.name = name;
    }

    public void setLevel(LogLevel level) {
        this.level = Objects.requireNonNull(level);
    }

    /** The text is only made when debug messages are logged. */
    public void debug(Supplier<String> text) {
        if (isEnabled(LogLevel.DEBUG))
            write(LogLevel.DEBUG, text.get());
    }

    public void info(String text) {
        if (isEnabled(LogLevel.INFO))
            write(LogLevel.INFO, text);
    }

    /**
     * Text without "%s" is logged at once. Otherwise it is a template: each with(..) fills the
     * next "%s" and the line is logged once all are filled.
     */
    public LogEntry error(String text) {
        String s = String.valueOf(text);
        boolean template = s.contains("%s");
        LogEntry entry = new LogEntry(this, LogLevel.ERROR, isEnabled(LogLevel.ERROR), s, template);
        if (!template)
            entry.commit();
        return entry;
    }

    /** An empty entry; append(..) adds text and commit() logs it. */
    public LogEntry error() {
        return new LogEntry(this, LogLevel.ERROR, isEnabled(LogLevel.ERROR), "", false);
    }

    private boolean isEnabled(LogLevel messageLevel) {
        return messageLevel.compareTo(level) >= 0;
    }

    void write(LogLevel messageLevel, CharSequence text) {
        System.err.println(messageLevel + " [" + name + "] " + text);
    }
}
