// Stand-in for the host's logging library: one log line being built.
package lansaren.gflog;

/**
 * A log line being built. For a template entry each with(..) fills the next "%s" and the line is
 * logged when none is left; otherwise with(..) and append(..) add text and commit() logs. An
 * entry is logged at most once; a dropped entry ignores every call.
 */
public class LogEntry {

    private final Log log;
    private final LogLevel level;
    private final boolean template;
    private final StringBuilder text;
    private int position;
    private boolean done;

    LogEntry(Log log, LogLevel level, boolean enabled, String text, boolean template) {
        this.log = log;
        this.level = level;
        this.template = template;
        this.text = new StringBuilder(text);
        this.done = !enabled;
    }

    public LogEntry with(int value) {
        return fill(String.valueOf(value));
    }

    public LogEntry with(long value) {
        return fill(String.valueOf(value));
    }

    public LogEntry append(CharSequence value) {
        if (!done)
            text.append(value);
        return this;
    }

    public void commit() {
        if (!done) {
            done = true;
            log.write(level, text);
        }
    }

    private LogEntry fill(String value) {
        if (done)
            return this;
        int hole = template ? text.indexOf("%s", position) : -1;
        if (hole < 0) {
            text.append(value);
            return this;
        }
        text.replace(hole, hole + 2, value);
        position = hole + value.length();
        if (text.indexOf("%s", position) < 0)
            commit();
        return this;
    }
}
