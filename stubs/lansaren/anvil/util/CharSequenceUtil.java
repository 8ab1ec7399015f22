// Stand-in for the host's text utilities: only the CharSequence to String conversion.
package lansaren.anvil.util;

/** Text helpers. */
public final class CharSequenceUtil {

    private CharSequenceUtil() {
    }

    /** Returns the text as a String, or null for null. */
    public static String toString(CharSequence text) {
        return text == null ? null : text.toString();
    }
}
