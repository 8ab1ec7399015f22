// Stand-in for the host's calendar library: a trading calendar, only passed around here.
package lansaren.calendar;

public interface TradingCalendar {
}
