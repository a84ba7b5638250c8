import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class TrackLoader
{
    private static int[] scaledX;
    private static int[] scaledY;
    static int[] headings;
    public static int pointCount;
    public static int[] pointX;
    public static int[] pointY;
    public static byte[][] pointFlags;
    public static int[][] pointStateA;
    public static int[][] pointStateB;
    public static int[][] pointStateC;
    public static int[] segmentStarts;
    public static int minY;
    public static int maxY;
    public static final int SCALE_LIMIT = FixedPoint.divFixed(4096, (381 << 12) / 25);
    static int[][] markers;
    private static int[] streamIds = {851968, 0xE0000, 983040, 0x100000};
    public static int firstFlagged;
    public static int lastFlagged;
    private static final int segmentGap;
    public static boolean[] marked;
    
    // Reads track n from its data stream, builds the smoothed point path and the marker tables.
    public static final void load(final int n) {
        DataInputStream i = null;
        try {
            final DataInputStream openDataStream = GameScreen2.openDataStream(TrackLoader.streamIds[n / 33]);
            final int n2 = n % 33;
            i = openDataStream;
            SquadUnit.nextId = 0;
            SquadUnit.countType3 = 0;
            SquadUnit.countType0 = 0;
            SquadUnit.countType2 = 0;
            SquadUnit.countType5 = 0;
            SquadUnit.countType4 = 0;
            final DataInputStream dataInputStream = i;
            dataInputStream.read();
            dataInputStream.skip(n2 << 2);
            dataInputStream.skip(dataInputStream.readInt());
            final int short1 = i.readShort();
            final int[][] array = new int[short1 + 1][2];
            final int[][] array2 = new int[short1 + 1][2];
            final int[] array3 = new int[short1 + 1];
            array[0][0] = 0;
            array[0][1] = 0;
            array2[0][0] = 0;
            array2[0][1] = 0;
            for (int j = 1; j < short1 + 1; ++j) {
                final int read = i.read();
                final int n3 = 0;
                final int n4 = 0;
                array3[j] = (byte)read;
                array[j][0] = array[j - 1][0] + (i.readByte() * 3 << 12);
                array[j][1] = array[j - 1][1] + (i.readByte() * 3 << 12);
            }
            final Vector<int[]> vector = new Vector<>();
            final Vector<Integer> vector2 = new Vector<>();
            final int[] array4 = new int[short1];
            int k = 0;
            for (int l = 0; l < 9; ++l) {
                vector.addElement(new int[] { k, 0 });
                vector2.addElement(new Integer(0));
                k += TrackLoader.segmentGap;
            }
            for (int n5 = 0; n5 < array.length; ++n5) {
                array[n5][0] += k;
            }
            int[] array5 = { 0, 0 };
            int[] array6 = null;
            TrackLoader.lastFlagged = (TrackLoader.firstFlagged = -1);
            for (int n6 = 1; n6 < array.length; ++n6) {
                final int[] array7 = array[n6 - 1];
                final int[] array8 = array[n6];
                array6 = array5;
                array5 = new int[] { 0, 0 };
                if (n6 < array.length - 1) {
                    final int approxHypot = MathUtil.approxHypot(array[n6 + 1][0] - array[n6 - 1][0], array[n6 + 1][1] - array[n6 - 1][1]);
                    final int min = Math.min(MathUtil.approxHypot(array[n6][0] - array[n6 - 1][0], array[n6][1] - array[n6 - 1][1]), MathUtil.approxHypot(array[n6 + 1][0] - array[n6][0], array[n6 + 1][1] - array[n6][1]));
                    final int n7 = 0;
                    final int divFixed = FixedPoint.divFixed(min, approxHypot);
                    final int n8 = 0;
                    array5[0] = FixedPoint.mulFixed(array[n6 + 1][0] - array[n6 - 1][0], divFixed);
                    array5[1] = FixedPoint.mulFixed(array[n6 + 1][1] - array[n6 - 1][1], divFixed);
                }
                else {
                    array5[0] = 0;
                    array5[1] = 0;
                }
                final int[][] subdividePath = subdividePath(array7, array8, array6, array5);
                for (int n9 = 0; n9 < subdividePath.length - 1; ++n9) {
                    vector.addElement(subdividePath[n9]);
                    vector2.addElement(new Integer(array3[n6]));
                }
                array4[n6 - 1] = subdividePath.length - 1;
            }
            final int[] array9 = vector.lastElement();
            int n10 = array9[1];
            k = array9[0] + TrackLoader.segmentGap;
            for (int n11 = 0; n11 < 24; ++n11) {
                vector.addElement(new int[] { k, n10 });
                vector2.addElement(new Integer(0));
                k += TrackLoader.segmentGap;
            }
            final Enumeration<int[]> elements = vector.elements();
            TrackLoader.pointCount = vector.size();
            final Enumeration<Integer> elements2 = vector2.elements();
            TrackLoader.pointX = new int[TrackLoader.pointCount];
            TrackLoader.pointY = new int[TrackLoader.pointCount];
            TrackLoader.scaledX = new int[TrackLoader.pointCount];
            TrackLoader.scaledY = new int[TrackLoader.pointCount];
            TrackLoader.headings = new int[TrackLoader.pointCount];
            TrackLoader.pointFlags = new byte[1][TrackLoader.pointCount];
            TrackLoader.pointStateA = new int[1][TrackLoader.pointCount];
            TrackLoader.pointStateB = new int[1][TrackLoader.pointCount];
            TrackLoader.pointStateC = new int[1][TrackLoader.pointCount];
            Object o = null;
            final Vector<Integer> vector3 = new Vector<>(50);
            World.highestPoint = 0;
            int n12 = 0;
            int n13 = 0;
            TrackLoader.minY = 0;
            TrackLoader.maxY = 0;
            int n14 = 0;
            while (elements.hasMoreElements()) {
                final int[] array10 = elements.nextElement();
                final int n15 = array10[0];
                final int n16 = -array10[1];
                TrackLoader.pointX[n14] = n15;
                TrackLoader.pointY[n14] = n16;
                TrackLoader.scaledX[n14] = n15 * 3 / 2;
                TrackLoader.scaledY[n14] = n16 * 3 / 2;
                if (TrackLoader.pointY[n14] > World.highestPoint) {
                    World.highestPoint = TrackLoader.pointY[n14];
                }
                final int n17 = GameScreen2.getScreenWidth() << 12;
                if ((n12 == 0 && n14 != 0 && TrackLoader.scaledX[n14 - 1] > TrackLoader.scaledX[n14]) || (n12 != 0 && TrackLoader.scaledX[n14 - 1] < TrackLoader.scaledX[n14])) {
                    if (n12 == 0) {
                        n12 = 1;
                    }
                    else {
                        n12 = 0;
                    }
                    vector3.addElement(new Integer(n14));
                    n13 = TrackLoader.scaledX[n14];
                }
                else if ((n12 == 0 && TrackLoader.scaledX[n14] - n13 > n17) || (n12 != 0 && TrackLoader.scaledX[n14] - n13 < -n17)) {
                    vector3.addElement(new Integer(n14));
                    n13 = TrackLoader.scaledX[n14];
                }
                if (TrackLoader.scaledY[n14] < TrackLoader.minY) {
                    TrackLoader.minY = TrackLoader.scaledY[n14];
                }
                if (TrackLoader.scaledY[n14] > TrackLoader.maxY) {
                    TrackLoader.maxY = TrackLoader.scaledY[n14];
                }
                TrackLoader.pointFlags[0][n14] = elements2.nextElement().byteValue();
                if (isSpecial(n14)) {
                    if (TrackLoader.firstFlagged == -1) {
                        TrackLoader.firstFlagged = n14;
                    }
                    TrackLoader.lastFlagged = n14;
                }
                if (n14 > 0) {
                    TrackLoader.headings[n14] = (360 * MathUtil.weightedCurve(n15 - TrackLoader.pointX[n14 - 1], n16 - TrackLoader.pointY[n14 - 1], true) >> 12) - 90;
                }
                ++n14;
            }
            vector3.addElement(new Integer(n14));
            TrackLoader.segmentStarts = new int[vector3.size()];
            int n18 = 0;
            while (n18 != TrackLoader.segmentStarts.length) {
                TrackLoader.segmentStarts[n18] = (int)vector3.elementAt(n18);
                ++n18;
            }
            final int short2 = i.readShort();
            final Vector<Integer> vector4 = new Vector<>(30);
            final Vector<Integer> vector5 = new Vector<>(30);
            final Vector<SquadUnit> vector6 = new Vector<>(30);
            for (int n19 = 0; n19 < short2; ++n19) {
                int n20 = 8;
                final short short3 = i.readShort();
                final int read2 = i.read();
                final int read3 = i.read();
                for (int n21 = 0; n21 < short3; ++n21) {
                    n20 += array4[n21];
                }
                final int n22 = FixedPoint.divFixed(4096, array4[short3] << 12);
                final int n23 = FixedPoint.divFixed(read2 << 12, 256 << 12);
                for (int n24 = 0; n24 < n23; n24 += n22) {
                    ++n20;
                }
                if (read3 >= 9 && read3 <= 15) {
                    final byte n25 = i.readByte();
                    if ((read3 != 10 && read3 != 11) || ScreenController.mode != 1 || ScreenController.variant != 0) {
                        vector6.addElement(new SquadUnit(n20, read3 - 9, n25));
                    }
                    if (read3 == 15) {
                        vector4.addElement(new Integer(4));
                        vector5.addElement(new Integer(n20));
                    }
                }
                else {
                    switch (read3) {
                        case 1: {
                            vector4.addElement(new Integer(1));
                            vector5.addElement(new Integer(n20));
                            break;
                        }
                        case 2: {
                            vector4.addElement(new Integer(2));
                            vector5.addElement(new Integer(n20));
                            break;
                        }
                        case 3: {
                            vector4.addElement(new Integer(3));
                            vector5.addElement(new Integer(n20));
                            break;
                        }
                        default: {
                            i.readShort();
                            i.readShort();
                            i.readByte();
                            break;
                        }
                    }
                }
            }
            for (int n26 = 0; n26 < TrackLoader.pointCount; ) {
                int n27 = 1;
                int n28;
                if (isFlagB(n26)) {
                    n28 = 5;
                }
                else if (isSpecial(n26)) {
                    n28 = 8;
                }
                else if (isFlagC(n26)) {
                    n28 = 6;
                }
                else {
                    n28 = -1;
                }
                if (n28 > -1) {
                    while (n26 + n27 < TrackLoader.pointCount && ((n28 == 5 && isFlagB(n26 + n27)) || (n28 == 8 && isSpecial(n26 + n27)) || (n28 == 6 && isFlagC(n26 + n27)))) {
                        ++n27;
                    }
                    final int size = vector5.size();
                    int n29 = 0;
                    while (n29 < size && TrackLoader.pointX[(int)vector5.elementAt(n29)] < TrackLoader.pointX[n26]) {
                        ++n29;
                    }
                    vector4.insertElementAt(new Integer(n28), n29);
                    vector5.insertElementAt(new Integer(n26), n29);
                }
                n26 += n27;
            }
            final int size2 = vector4.size();
            TrackLoader.markers = new int[2][size2];
            for (int n30 = 0; n30 < size2; ++n30) {
                TrackLoader.markers[0][n30] = (int)vector4.elementAt(n30);
                TrackLoader.markers[1][n30] = (int)vector5.elementAt(n30);
            }
            SquadUnit.setUnits(vector6);
            markSharpTurns();
            World.initTrack(n);
            i.close();
        }
        catch (IOException ex) {}
    }
    
    private static void markSharpTurns() {
        int i = 0;
        TrackLoader.marked = new boolean[10000];
        final boolean b = false;
        int n = 0;
        int n2 = 0;
        final int n3 = 0;
        final int n4 = 0;
        final int n5 = 0;
        int j = 0;
        final int length = TrackLoader.segmentStarts.length;
        int n6 = 0;
        while (n6 != length) {
            final int n7 = TrackLoader.segmentStarts[n6];
            final int n8 = TrackLoader.pointX[j] >> 12;
            final int n9 = TrackLoader.pointX[n7 - 1] >> 12;
            if (n6 != length - 1 && (n8 <= n9 || n8 > n9)) {
                n = 1;
                j = n7;
            }
            else if (n != 0) {
                n = (b ? 1 : 0);
                int n10 = n2;
                int n11 = TrackLoader.pointX[n10];
                int n12 = TrackLoader.pointY[n10];
                ++n10;
                // Mark a point every time the accumulated path distance passes 40 units.
                while (n10 < n7) {
                    final int n13 = n11;
                    final int n14 = n12;
                    n11 = TrackLoader.pointX[n10];
                    n12 = TrackLoader.pointY[n10];
                    i += Math.abs(n11 - n13 >> 12) + Math.abs(n12 - n14 >> 12);
                    if (i > 40) {
                        TrackLoader.marked[n10] = true;
                        i = 0;
                    }
                    ++n10;
                }
                n2 = n7;
            }
            else {
                n2 = (j = n7);
            }
            ++n6;
        }
    }
    
    // Cubic Hermite interpolation at fixed-point parameter n between two points with their tangents.
    private static void interpolateSegment(final int n, final int[] array, final int[] array2, final int[] array3, final int[] array4, final int[] array5) {
        final int n2 = n;
        final int mulFixed = FixedPoint.mulFixed(n, n);
        final int mulFixed2 = FixedPoint.mulFixed(mulFixed, n2);
        for (int i = 0; i < array.length; ++i) {
            final int n3 = 2 * array[i] - 2 * array2[i] + array3[i] + array4[i];
            final int n4 = -3 * array[i] + 3 * array2[i] - 2 * array3[i] - array4[i];
            final int n5 = array3[i];
            final int n6 = array[i];
            array5[i] = FixedPoint.mulFixed(n3, mulFixed2) + FixedPoint.mulFixed(n4, mulFixed) + FixedPoint.mulFixed(n5, n2) + n6;
        }
    }
    
    // Splits the curve between two points until every piece is short enough and turns by at most 5 degrees.
    private static final int[][] subdividePath(final int[] array, final int[] array2, final int[] array3, final int[] array4) {
        final int n = 0;
        final int n2 = 40 << 12;
        int[][] array5 = { array, null, array2 };
        int[] array6 = { 0, -1, 4096 };
        boolean b = false;
        int n3 = 0;
        final int length = MathUtil.length(array3[0], array3[1]);
        if (length > n) {
            n3 = (360 * MathUtil.weightedCurve(FixedPoint.divFixed(array3[0], length), FixedPoint.divFixed(array3[1], length), false) >> 12) - 90;
        }
        while (!b) {
            b = true;
            final Vector<Integer> vector = new Vector<>(array5.length >> 1);
            int n4 = n3;
            for (int i = 1; i < array5.length; ++i) {
                if (array5[i] == null) {
                    final int n5 = array6[i - 1] + array6[i + 1] >> 1;
                    final int[] array7 = new int[3];
                    interpolateSegment(n5, array, array2, array3, array4, array7);
                    array5[i] = array7;
                    array6[i] = n5;
                }
                final int n6 = array5[i][0] - array5[i - 1][0];
                final int n7 = array5[i][1] - array5[i - 1][1];
                final int length2 = MathUtil.length(n6, n7);
                final int n8 = (360 * MathUtil.weightedCurve(FixedPoint.divFixed(n6, length2), FixedPoint.divFixed(n7, length2), false) >> 12) - 90;
                if (length2 > n2 || (Math.abs(n8 - n4) > 5 && length2 > 20480)) {
                    vector.addElement(new Integer(i));
                }
                n4 = n8;
            }
            if (vector.size() > 0) {
                final int[][] array8 = new int[array5.length + vector.size()][];
                final int[] array9 = new int[array8.length];
                final Enumeration<Integer> elements = vector.elements();
                int j = 0;
                int n9 = 0;
                int nextElement = elements.nextElement();
                while (j < array5.length) {
                    if (j == nextElement) {
                        if (elements.hasMoreElements()) {
                            nextElement = elements.nextElement();
                        }
                        else {
                            nextElement = -1;
                        }
                        ++n9;
                    }
                    array8[j + n9] = array5[j];
                    array9[j + n9] = array6[j];
                    ++j;
                }
                array5 = array8;
                array6 = array9;
                b = false;
            }
        }
        return array5;
    }
    
    public static boolean isFlagA(final int n) {
        if ((TrackLoader.pointFlags[0][n] & 0x1) != 0x0) {
            return true;
        }
        return false;
    }
    
    public static boolean isFlagB(final int n) {
        if ((TrackLoader.pointFlags[0][n] & 0x2) != 0x0) {
            return true;
        }
        return false;
    }
    
    public static boolean isFlagC(final int n) {
        if ((TrackLoader.pointFlags[0][n] & 0x4) != 0x0) {
            return true;
        }
        return false;
    }
    
    public static boolean isSpecial(final int n) {
        if ((TrackLoader.pointFlags[0][n] & 0x8) != 0x0 || InputFlags.hintShown) {
            return true;
        }
        return false;
    }
    
    public static void release() {
        TrackLoader.pointX = null;
        TrackLoader.pointY = null;
        TrackLoader.pointFlags = null;
        TrackLoader.markers = null;
        TrackLoader.headings = null;
        TrackLoader.segmentStarts = null;
        TrackLoader.pointStateA = null;
        TrackLoader.pointStateB = null;
        TrackLoader.pointStateC = null;
    }
    
    public static void reset() {
        for (int i = 0; i < TrackLoader.pointCount; ++i) {
            if (isSpecial(i)) {
                for (int j = 0; j < 1; ++j) {
                    TrackLoader.pointFlags[0][i] |= 8;
                }
            }
            for (int k = 0; k < 1; ++k) {
                TrackLoader.pointStateA[k][i] = 0;
                TrackLoader.pointStateB[k][i] = 0;
                TrackLoader.pointStateC[k][i] = 0;
            }
        }
    }
    
    public static int getScaledX(final int n) {
        return TrackLoader.scaledX[n];
    }
    
    public static int getScaledY(final int n) {
        return TrackLoader.scaledY[n];
    }
    
    static {
        segmentGap = 30 << 12;
    }
}
