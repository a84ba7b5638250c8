/**
 * Integer fixed-point arithmetic with 12 fraction bits (4096 means 1.0), widening to long so
 * shifts and products do not overflow int; ratioFixed(1, 6) yields 682.
 */
public final class FixedPoint {
    public static final int divFixed(int p, int q) {
        return (int) (((long) p << 12) / q);
    }

    public static final int mulFixed(int p, int q) {
        return (int) ((long) p * q >> 12);
    }

    public static final int ratioFixed(int numerator, int denominator) {
        return divFixed(numerator << 12, denominator << 12);
    }
}
