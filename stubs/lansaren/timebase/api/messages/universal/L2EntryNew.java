// Stand-in for the host's market data API: a new level of a level 2 order book.
package lansaren.timebase.api.messages.universal;

import lansaren.timebase.api.messages.QuoteSide;

public class L2EntryNew extends BaseEntryInfo {
    private CharSequence quoteId;
    private QuoteSide side;
    private int level = Integer.MIN_VALUE;
    private CharSequence participantId;

    public void setQuoteId(CharSequence quoteId) {
        this.quoteId = quoteId;
    }

    public void setSide(QuoteSide side) {
        this.side = side;
    }

    public QuoteSide getSide() {
        return side;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setParticipantId(CharSequence participantId) {
        this.participantId = participantId;
    }
}
