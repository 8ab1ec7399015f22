// Stand-in for the host's 64-bit decimal library: IEEE 754-2008 decimal64 (BID layout) in a long.
package com.epam.deltix.dfp;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Static operations on decimal64 values held in a long. Arithmetic is done with BigDecimal and
 * the result is rounded to 16 significant digits (HALF_EVEN). Encoding is canonical: trailing
 * zeros are stripped and zero is always +0 with exponent 0. A result too large for the format
 * gives NaN. Infinities are never produced; given one, arithmetic and comparisons treat it like
 * NaN.
 */
public final class Decimal64Utils {

    /** The null value, a NaN. */
    public static final long NULL = 0x7C00000000000000L;

    /** Zero: sign +, exponent 0, coefficient 0. */
    public static final long ZERO = 398L << 53;

    private static final int BIAS = 398;
    private static final int MAX_BIASED_EXPONENT = 767;
    private static final long MAX_COEFFICIENT = 9999999999999999L;
    private static final long SIGN_MASK = 0x8000000000000000L;
    private static final long NAN_MASK = 0x7C00000000000000L;
    private static final long INFINITY_MASK = 0x7800000000000000L;
    private static final long LARGE_FORM_MASK = 0x6000000000000000L;
    private static final long COEFFICIENT_MASK = (1L << 53) - 1;
    private static final long LARGE_COEFFICIENT_PREFIX = 1L << 53;
    private static final long LARGE_COEFFICIENT_MASK = (1L << 51) - 1;
    private static final MathContext CONTEXT = new MathContext(16, RoundingMode.HALF_EVEN);

    private Decimal64Utils() {
    }

    public static long fromDouble(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value))
            return NULL;
        return encode(BigDecimal.valueOf(value));
    }

    public static long fromLong(long value) {
        return encode(BigDecimal.valueOf(value));
    }

    public static long fromInt(int value) {
        return encode(BigDecimal.valueOf(value));
    }

    /** Parses plain or exponent text, or "NaN"; throws NumberFormatException on anything else. */
    public static long parse(String text) {
        if (text == null)
            throw new NumberFormatException("null");
        if (text.equals("NaN"))
            return NULL;
        return encode(new BigDecimal(text));
    }

    /** Plain text without exponent and without trailing zeros; "NaN" for NaN. */
    public static String toString(long value) {
        BigDecimal d = decode(value);
        if (d == null) {
            if (isNaN(value))
                return "NaN";
            return value < 0 ? "-Infinity" : "Infinity";
        }
        return d.stripTrailingZeros().toPlainString();
    }

    public static long abs(long value) {
        return value & ~SIGN_MASK;
    }

    public static long add(long a, long b) {
        BigDecimal x = decode(a);
        BigDecimal y = decode(b);
        if (x == null || y == null)
            return NULL;
        return encode(x.add(y));
    }

    public static long subtract(long a, long b) {
        BigDecimal x = decode(a);
        BigDecimal y = decode(b);
        if (x == null || y == null)
            return NULL;
        return encode(x.subtract(y));
    }

    /** Divides by an integer; division by zero gives NaN. */
    public static long divideByInteger(long value, int divisor) {
        BigDecimal x = decode(value);
        if (x == null || divisor == 0)
            return NULL;
        return encode(x.divide(BigDecimal.valueOf(divisor), CONTEXT));
    }

    public static double toDouble(long value) {
        BigDecimal d = decode(value);
        if (d == null) {
            if (isNaN(value))
                return Double.NaN;
            return value < 0 ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
        }
        return d.doubleValue();
    }

    /** Truncates toward zero; NaN gives 0. */
    public static long toLong(long value) {
        BigDecimal d = decode(value);
        return d == null ? 0 : d.longValue();
    }

    public static boolean isNaN(long value) {
        return (value & NAN_MASK) == NAN_MASK;
    }

    public static boolean isLess(long a, long b) {
        BigDecimal x = decode(a);
        BigDecimal y = decode(b);
        return x != null && y != null && x.compareTo(y) < 0;
    }

    public static boolean isGreaterOrEqual(long a, long b) {
        BigDecimal x = decode(a);
        BigDecimal y = decode(b);
        return x != null && y != null && x.compareTo(y) >= 0;
    }

    /** True if strictly greater than zero. */
    public static boolean isPositive(long value) {
        BigDecimal d = decode(value);
        return d != null && d.signum() > 0;
    }

    /** Returns the value as a BigDecimal, or null for NaN and infinities. */
    private static BigDecimal decode(long value) {
        if ((value & INFINITY_MASK) == INFINITY_MASK)
            return null;
        long coefficient;
        int exponent;
        if ((value & LARGE_FORM_MASK) == LARGE_FORM_MASK) {
            // bits 62-61 are 11: exponent in bits 60..51, coefficient is 100 followed by bits 50..0
            coefficient = LARGE_COEFFICIENT_PREFIX | (value & LARGE_COEFFICIENT_MASK);
            exponent = (int) ((value >>> 51) & 0x3FF) - BIAS;
        } else {
            coefficient = value & COEFFICIENT_MASK;
            exponent = (int) ((value >>> 53) & 0x3FF) - BIAS;
        }
        if (coefficient > MAX_COEFFICIENT)
            return BigDecimal.ZERO; // non-canonical coefficient reads as zero
        return BigDecimal.valueOf(value < 0 ? -coefficient : coefficient, -exponent);
    }

    /** Rounds to 16 digits and encodes canonically; overflow gives NULL. */
    private static long encode(BigDecimal value) {
        BigDecimal d = value.round(CONTEXT);
        if (d.signum() == 0)
            return ZERO;
        d = d.stripTrailingZeros();
        if (d.scale() > BIAS) {
            d = d.setScale(BIAS, RoundingMode.HALF_EVEN);
            if (d.signum() == 0)
                return ZERO;
            d = d.stripTrailingZeros();
        }
        int biased = BIAS - d.scale();
        if (biased > MAX_BIASED_EXPONENT)
            return NULL;
        long coefficient = d.unscaledValue().longValue();
        long sign = 0;
        if (coefficient < 0) {
            sign = SIGN_MASK;
            coefficient = -coefficient;
        }
        if (coefficient > COEFFICIENT_MASK)
            return sign | LARGE_FORM_MASK | ((long) biased << 51) | (coefficient & LARGE_COEFFICIENT_MASK);
        return sign | ((long) biased << 53) | coefficient;
    }
}
