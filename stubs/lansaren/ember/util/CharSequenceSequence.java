// Stand-in for the host's utility library: a source of ids, such as the ids of child orders.
package lansaren.ember.util;

public interface CharSequenceSequence {
    CharSequence next();
}
