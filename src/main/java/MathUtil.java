/*
 * Fixed-point math helpers with 12 fraction bits. initTables builds a 360-entry sine table indexed
 * by whole degrees, a 128-entry arcsine table and a 256-entry square-root table. sin, cos,
 * angleFraction, length and fastSqrt read those tables, so initTables must run before any of them.
 * nextRandom and nextNoise give random values, and formatInt prints digits in groups.
 */
import java.util.Random;

public final class MathUtil {
    private static final Random random = new Random();
    /**
     * Upper bound of the arcsine table's input, in the same fixed point; angleFraction switches
     * between its two table lookups at this value.
     */
    private static int threshold = 2896;
    private static int twoPi = 25736;
    private static int[] arcsinTable;
    private static int tableSize;
    private static short[] sineTable;
    private static short[] sqrtTable;
    /**
     * Starts at a time-based value from 0 to 15.
     */
    private static int seedIndex = (int) (System.currentTimeMillis() >> 8 & 0xf);
    private static int[] seedKeys = { 440777937, 1385877358, -210086711, 541049956, 838251821 };

    public static final void initTables() {
        tableSize = 360;
        sineTable = new short[360];
        int index = 0;
        // sine quarter wave by incremental rotation in 20.12 fixed point
        int factor = (62830 << 12) / (tableSize * 10000);
        // Each pass stores the sine, then rotates the (cosine, sine) pair by factor. factor is
        // 62830 * 4096 / 3600000, which truncates to 71, one degree in radians at 12 bits. sine
        // starts at 0 and cosine at 4096 (1.0).
        int sine = 0;
        int cosine = 4096;
        for (int i = 0; i <= tableSize / 4; i++) {
            sineTable[i] = (short) sine;
            cosine -= sine * factor >> 12;
            sine += cosine * factor >> 12;
        }
        // Mirrors the quarter wave: entries 91 to 179 copy sineTable[180 - i], and entries 180 to
        // 359 negate sineTable[i - 180].
        for (int i = tableSize / 4 + 1; i < tableSize; i++) {
            if (i < tableSize / 2) {
                sineTable[i] = sineTable[tableSize / 2 - i];
            } else {
                sineTable[i] = (short) -sineTable[i - tableSize / 2];
            }
        }
        // arcsine series t + t^3/6 + 3t^5/40 + 15t^7/336, divided by twoPi
        arcsinTable = new int[128];
        for (int i = 0; i < 128; i++) {
            // t steps from 0 toward threshold in 128 equal parts, t = threshold * i / 128. t3, t4
            // and t5 hold t^3, t^5 and t^7 to match the series terms.
            int t = FixedPoint.divFixed(FixedPoint.mulFixed(threshold, i << 12), 128 << 12);
            int t2 = FixedPoint.mulFixed(t, t);
            int t3 = FixedPoint.mulFixed(t2, t);
            int t4 = FixedPoint.mulFixed(t3, t2);
            int t5 = FixedPoint.mulFixed(t4, t2);
            int c1 = FixedPoint.ratioFixed(1, 6);
            int c2 = FixedPoint.ratioFixed(3, 40);
            int c3 = FixedPoint.ratioFixed(15, 336);
            int polynomial = FixedPoint.mulFixed(c1, t3) + FixedPoint.mulFixed(c2, t4) + FixedPoint.mulFixed(c3, t5) + t;
            // Dividing by twoPi stores the angle as a fraction of a full turn.
            arcsinTable[i] = FixedPoint.divFixed(polynomial, twoPi);
        }
        // bitwise integer square roots of n << 8
        sqrtTable = new short[256];
        for (int n = 0; n < 256; n++) {
            int sqrt = 0;
            int square = n << 8;
            // Builds the root bit by bit from 256 down, keeping a bit only if the square stays
            // within n << 8. This makes sqrtTable[n] equal floor(16 * sqrt(n)); for example, n 64
            // gives 128.
            for (int twoToI = 256; twoToI != 0; twoToI >>= 1) {
                sqrt ^= twoToI;
                if (sqrt * sqrt > square) {
                    sqrt ^= twoToI;
                }
            }
            sqrtTable[n] = (short) sqrt;
        }
    }

    public static final int nextRandom() {
        return random.nextInt();
    }

    /**
     * Returns the direction of (x, y) as a fraction of a turn in 12-bit fixed point, where 4096 is
     * a full turn. Each quadrant is rotated into the first one, and its base of 0, 1024, 2048 or
     * 3072 is added. Example: (4096, 0) gives 1024 and (0, -4096) gives 2048. Without normalize, x
     * and y must already form a unit vector; a zero vector returns 0.
     */
    public static final int angleFraction(int x, int y, boolean normalize) {
        if (normalize) {
            int len = length(x, y);
            if (len == 0) {
                return 0;
            }
            x = FixedPoint.divFixed(x, len);
            y = FixedPoint.divFixed(y, len);
        }
        int base;
        if (x >= 0) {
            if (y >= 0) {
                base = 0;
            } else {
                base = FixedPoint.ratioFixed(25, 100);
                int oldY = y;
                y = x;
                x = -oldY;
            }
        } else {
            if (y < 0) {
                base = FixedPoint.ratioFixed(5, 10);
                x = -x;
                y = -y;
            } else {
                base = FixedPoint.ratioFixed(75, 100);
                int oldX = x;
                x = y;
                y = -oldX;
            }
        }
        int value;
        // The table covers inputs only up to threshold, so the smaller coordinate is looked up.
        // When x exceeds threshold, y is looked up and subtracted from a quarter turn; otherwise x
        // is looked up directly.
        if (x > threshold) {
            // divFixed(128, threshold) is 181, so a y equal to threshold maps to index 127; the
            // clamps keep rounding inside the table.
            int idx = FixedPoint.mulFixed(y, FixedPoint.divFixed(128, threshold));
            if (idx < 0) {
                idx = 0;
            }
            if (idx >= 128) {
                idx = 127;
            }
            value = FixedPoint.ratioFixed(25, 100) - arcsinTable[idx];
        } else {
            int idx = FixedPoint.mulFixed(x, FixedPoint.divFixed(128, threshold));
            if (idx < 0) {
                idx = 0;
            }
            if (idx >= 128) {
                idx = 127;
            }
            value = arcsinTable[idx];
        }
        return base + value;
    }

    public static final int sin(int angle) {
        angle %= 360;
        if (angle < 0) {
            angle += 360;
        }
        // With tableSize 360 the index is the angle in degrees: sin(-30) wraps to 330 and returns
        // -sineTable[30].
        int index = tableSize * angle / 360;
        return sineTable[Math.abs(index)];
    }

    public static final int cos(int angle) {
        // Cosine as sine shifted by a quarter of the table, 90 degrees.
        return sin(angle + tableSize / 4);
    }

    public static final int length(int x, int y) {
        // Squares the 12-bit components back to 12 bits before taking the root; a sum that
        // overflows to a negative value makes fastSqrt return 0.
        return fastSqrt(FixedPoint.mulFixed(x, x) + FixedPoint.mulFixed(y, y));
    }

    // max + min / 2 approximation of the distance
    public static final int approxHypot(int x, int y) {
        if (y < 0) y = -y;
        if (x < 0) x = -x;
        int min, max;
        if (y < x) {
            min = y;
            max = x;
        } else {
            min = x;
            max = y;
        }
        return max + (min >> 1);
    }

    /**
     * Square root of a 12-bit fixed value. It picks the range of x and scales a sqrtTable lookup
     * into an integer root estimate. For x of 65536 and up, it refines the estimate with one or
     * two Newton steps. It then steps the estimate down once if its square exceeds x, and shifts
     * by 6, since sqrt(x / 4096) * 4096 equals sqrt(x) * 64. Example: x 4096 reads sqrtTable[64] =
     * 128, halves it and adds 1 to get 65, corrects to 64, and returns 4096. Negative x returns 0.
     */
    public static final int fastSqrt(int x) {
        int result;
        if (x < 0) {
            result = 0;
        } else if (x < 65536) {
            if (x < 256) {
                // Below 256 the table already holds floor(16 * sqrt(x)), so shifting by 4 gives
                // floor(sqrt(x)).
                result = sqrtTable[x] >> 4;
            } else if (x < 4096) {
                if (x < 1024) {
                    result = (sqrtTable[x >> 2] >> 3) + 1;
                } else {
                    result = (sqrtTable[x >> 4] >> 2) + 1;
                }
                if (result * result > x) {
                    result--;
                }
            } else {
                if (x < 16384) {
                    result = (sqrtTable[x >> 6] >> 1) + 1;
                } else {
                    result = sqrtTable[x >> 8] + 1;
                }
                if (result * result > x) {
                    result--;
                }
            }
        } else if (x < 16777216) {
            int guess;
            if (x < 1048576) {
                if (x < 262144) {
                    guess = sqrtTable[x >> 10] << 1;
                } else {
                    guess = sqrtTable[x >> 12] << 2;
                }
            } else {
                if (x < 4194304) {
                    guess = sqrtTable[x >> 14] << 3;
                } else {
                    guess = sqrtTable[x >> 16] << 4;
                }
            }
            // One rounded Newton step: the average of guess and x / guess.
            result = guess + x / guess + 1 >> 1;
            if (result * result > x) {
                result--;
            }
        } else {
            int guess;
            if (x < 268435456) {
                if (x < 67108864) {
                    guess = sqrtTable[x >> 18] << 5;
                } else {
                    guess = sqrtTable[x >> 20] << 6;
                }
            } else {
                if (x < 1073741824) {
                    guess = sqrtTable[x >> 22] << 7;
                } else {
                    guess = sqrtTable[x >> 24] << 8;
                }
            }
            // Larger inputs start from a coarser guess, so two Newton steps are taken.
            guess = guess + x / guess + 1 >> 1;
            result = guess + x / guess + 1 >> 1;
            if (result * result > x) {
                result--;
            }
        }
        return result << 6;
    }

    // mixes neighbouring seed words and returns a value in [0, limit)
    public static int nextNoise(int limit) {
        // XORs the current seed word with the next one and advances seedIndex, which wraps to 0
        // after passing 23. The returned byte comes from the word at the new index, shifted right
        // by seedIndex. Example: byte 255 with limit 10 gives 2550 >> 8 = 9.
        seedKeys[seedIndex % 5] ^= seedKeys[++seedIndex % 5];
        if (seedIndex > 23) {
            seedIndex = 0;
        }
        int idx = seedIndex % 5;
        return ((seedKeys[idx] >> seedIndex) & 0xff) * limit >> 8;
    }

    // digits grouped by threes with the localized separator
    public static String formatInt(int value) {
        // Builds the string from the lowest digit up, inserting the separator string before the
        // fourth digit of each group, so 1234567 becomes 1, 234 and 567 joined by the separator.
        String result = value == 0 ? "0" : "";
        int groupDigits = 0;
        while (value > 0) {
            int digit = value % 10;
            groupDigits++;
            if (groupDigits == 4) {
                groupDigits = 1;
                result = GameScreen2.readString(327757) + result;
            }
            result = digit + result;
            value /= 10;
        }
        return result;
    }
}
