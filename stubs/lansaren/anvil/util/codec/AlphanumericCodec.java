// Stand-in for the host's alphanumeric id codec: packs short upper-case text into a long.
package lansaren.anvil.util.codec;

/**
 * Packs up to 10 characters from ' '..'_' into a long: 6 bits per character (char - 32), the
 * first character in the highest bits, and the length in the lowest 4 bits. The empty text is 0;
 * null is {@link Long#MIN_VALUE}, which no non-empty text can give since its length bits are
 * non-zero.
 */
public final class AlphanumericCodec {

    private static final int MAX_LENGTH = 10;
    private static final char FIRST = ' ';
    private static final char LAST = '_';

    private AlphanumericCodec() {
    }

    public static long encode(CharSequence text) {
        if (text == null)
            return Long.MIN_VALUE;
        int length = text.length();
        if (length > MAX_LENGTH)
            throw new IllegalArgumentException("Text longer than " + MAX_LENGTH + " characters: " + text);
        long result = length;
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            if (c < FIRST || c > LAST)
                throw new IllegalArgumentException("Character '" + c + "' not allowed in: " + text);
            result |= (long) (c - FIRST) << (58 - 6 * i);
        }
        return result;
    }

    public static String decode(long value) {
        if (value == Long.MIN_VALUE)
            return null;
        int length = (int) (value & 0xF);
        if (length > MAX_LENGTH || (value & (-1L >>> (6 * length)) & ~0xFL) != 0)
            throw new IllegalArgumentException("Not an encoded value: " + value);
        char[] chars = new char[length];
        for (int i = 0; i < length; i++)
            chars[i] = (char) (FIRST + ((value >>> (58 - 6 * i)) & 0x3F));
        return new String(chars);
    }
}
