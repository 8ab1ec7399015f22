// Stand-in for the host's ASCII string builder: a thin wrapper around java.lang.StringBuilder.
package lansaren.anvil.util;

import lansaren.anvil.util.codec.AlphanumericCodec;

/** Growable text that is also a CharSequence. */
public class AsciiStringBuilder implements CharSequence {

    private final StringBuilder builder = new StringBuilder();

    public AsciiStringBuilder append(CharSequence text) {
        builder.append(text);
        return this;
    }

    public AsciiStringBuilder append(char c) {
        builder.append(c);
        return this;
    }

    /** Appends the text of an alphanumeric-encoded id ("null" for the null id). */
    public AsciiStringBuilder appendAlphanumeric(long value) {
        builder.append(AlphanumericCodec.decode(value));
        return this;
    }

    @Override
    public int length() {
        return builder.length();
    }

    @Override
    public char charAt(int index) {
        return builder.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return builder.subSequence(start, end);
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
