/*
 * Turns a stored track description into point tables that the rest of the game reads through
 * static fields, using fixed point with 12 fraction bits. load reads coarse node offsets and pads
 * them with a flat lead-in and run-out. It smooths each span with cubic Hermite curves via
 * subdividePath and interpolateSegment, then fills position, scaled position, heading and flag
 * arrays. It also cuts the path into screen-sized segments, turns placed items into squad units
 * and markers, and calls markSupports. The flag tests and getters read these arrays, so they hold
 * only between load and release, and reset clears per-point state for another attempt on the same
 * track.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class TrackLoader
{
    /**
     * Point positions scaled by 3/2. They drive segment splitting and the y range, and are read
     * through getScaledX and getScaledY.
     */
    private static int[] scaledX;
    private static int[] scaledY;
    /**
     * Heading of the step into each point in degrees: the turn fraction from angleFraction times
     * 360, shifted down 12 bits, minus 90. Entry 0 stays 0.
     */
    static int[] headings;
    public static int pointCount;
    /**
     * Point positions; pointY holds the stored y with its sign flipped.
     */
    public static int[] pointX;
    public static int[] pointY;
    /**
     * One row of per-point flag bits: 0x1 is tested by isGap, 0x2 by isFlagB, 0x4 by isFlagC and
     * 0x8 by isCheckpoint.
     */
    public static byte[][] pointFlags;
    /**
     * Single-row per-point state arrays that reset sets back to 0.
     */
    public static int[][] checkpointMarks;
    public static int[][] pointStateB;
    public static int[][] pointStateC;
    /**
     * Point indices where a new segment begins, ending with pointCount. Entry c is therefore the
     * exclusive end of segment c, and segment 0 starts at point 0.
     */
    public static int[] segmentStarts;
    /**
     * Range of scaledY. Both bounds start at 0, so the range always contains 0.
     */
    public static int minY;
    public static int maxY;
    /**
     * Holds 1 divided by 381/25 in 12-bit fixed point.
     */
    public static final int SCALE_LIMIT = FixedPoint.divFixed(4096, (381 << 12) / 25);
    /**
     * Row 0 holds marker types and row 1 the point index of each marker.
     */
    static int[][] markers;
    /**
     * One data stream per block of 33 levels, so level 40 reads stream 1 as track 7.
     */
    private static int[] streamIds = {851968, 0xE0000, 983040, 0x100000};
    /**
     * First and last point that passes isCheckpoint, or -1 when none does.
     */
    public static int firstFlagged;
    public static int lastFlagged;
    /**
     * Spacing of the flat lead-in and run-out points: 30 units.
     */
    private static final int segmentGap;
    /**
     * Set by markSupports at points spread along the path; the array holds 10000 entries.
     */
    public static boolean[] hasSupport;
    
    // Reads track level from its data stream, builds the smoothed point path and the marker tables.
    public static final void load(final int level) {
        DataInputStream in = null;
        try {
            in = GameScreen2.openDataStream(TrackLoader.streamIds[level / 33]);
            final int trackInStream = level % 33;
            // Unit counters restart on each load, before the units below are created.
            SquadUnit.nextId = 0;
            SquadUnit.countType3 = 0;
            SquadUnit.countType0 = 0;
            SquadUnit.countType2 = 0;
            SquadUnit.countType5 = 0;
            SquadUnit.countType4 = 0;
            // After one leading byte comes a table of 4-byte entries, one per track. The chosen
            // track's entry is read and that many bytes are skipped to reach its data.
            in.read();
            in.skip(trackInStream << 2);
            in.skip(in.readInt());
            final int nodeCount = in.readShort();
            // Node 0 is the origin. Each following node stores a flag byte and signed x and y
            // steps, tripled and shifted into fixed point, so a step byte of -5 moves the node by
            // -15 units.
            final int[][] nodes = new int[nodeCount + 1][2];
            final int[][] array2 = new int[nodeCount + 1][2];
            final int[] nodeFlags = new int[nodeCount + 1];
            nodes[0][0] = 0;
            nodes[0][1] = 0;
            array2[0][0] = 0;
            array2[0][1] = 0;
            for (int j = 1; j < nodeCount + 1; ++j) {
                final int nodeFlag = in.read();
                final int n3 = 0;
                final int n4 = 0;
                nodeFlags[j] = (byte)nodeFlag;
                nodes[j][0] = nodes[j - 1][0] + (in.readByte() * 3 << 12);
                nodes[j][1] = nodes[j - 1][1] + (in.readByte() * 3 << 12);
            }
            final Vector<int[]> pointList = new Vector<>();
            final Vector<Integer> flagList = new Vector<>();
            final int[] pointsPerNode = new int[nodeCount];
            int nextX = 0;
            // Nine flat points at y 0 and 30-unit spacing form a lead-in. Every node is then
            // shifted right by the 270 units this leaves in nextX, so the track starts right after
            // the lead-in.
            for (int l = 0; l < 9; ++l) {
                pointList.addElement(new int[] { nextX, 0 });
                flagList.addElement(new Integer(0));
                nextX += TrackLoader.segmentGap;
            }
            for (int i = 0; i < nodes.length; ++i) {
                nodes[i][0] += nextX;
            }
            int[] tangent = { 0, 0 };
            int[] prevTangent = null;
            TrackLoader.lastFlagged = (TrackLoader.firstFlagged = -1);
            for (int node = 1; node < nodes.length; ++node) {
                final int[] from = nodes[node - 1];
                final int[] to = nodes[node];
                prevTangent = tangent;
                tangent = new int[] { 0, 0 };
                // An inner node's tangent follows the line from its previous node to its next one,
                // scaled by the shorter neighbouring span over that chord so short spans do not
                // overshoot. The last node gets a zero tangent, and so does node 0 through the
                // initial value of tangent.
                if (node < nodes.length - 1) {
                    final int chord = MathUtil.approxHypot(nodes[node + 1][0] - nodes[node - 1][0], nodes[node + 1][1] - nodes[node - 1][1]);
                    final int shortest = Math.min(MathUtil.approxHypot(nodes[node][0] - nodes[node - 1][0], nodes[node][1] - nodes[node - 1][1]), MathUtil.approxHypot(nodes[node + 1][0] - nodes[node][0], nodes[node + 1][1] - nodes[node][1]));
                    final int n7 = 0;
                    final int scale = FixedPoint.divFixed(shortest, chord);
                    final int n8 = 0;
                    tangent[0] = FixedPoint.mulFixed(nodes[node + 1][0] - nodes[node - 1][0], scale);
                    tangent[1] = FixedPoint.mulFixed(nodes[node + 1][1] - nodes[node - 1][1], scale);
                }
                else {
                    tangent[0] = 0;
                    tangent[1] = 0;
                }
                // Each span adds every subdivided point except its end, which is the start of the
                // next span. These points take the flag of the span's end node, and pointsPerNode
                // records the count so item positions can be mapped later.
                final int[][] path = subdividePath(from, to, prevTangent, tangent);
                for (int i = 0; i < path.length - 1; ++i) {
                    pointList.addElement(path[i]);
                    flagList.addElement(new Integer(nodeFlags[node]));
                }
                pointsPerNode[node - 1] = path.length - 1;
            }
            // A run-out of 24 flat points continues from the last stored point at its height.
            final int[] lastPoint = pointList.lastElement();
            int lastY = lastPoint[1];
            nextX = lastPoint[0] + TrackLoader.segmentGap;
            for (int i = 0; i < 24; ++i) {
                pointList.addElement(new int[] { nextX, lastY });
                flagList.addElement(new Integer(0));
                nextX += TrackLoader.segmentGap;
            }
            final Enumeration<int[]> points = pointList.elements();
            TrackLoader.pointCount = pointList.size();
            final Enumeration<Integer> flags = flagList.elements();
            TrackLoader.pointX = new int[TrackLoader.pointCount];
            TrackLoader.pointY = new int[TrackLoader.pointCount];
            TrackLoader.scaledX = new int[TrackLoader.pointCount];
            TrackLoader.scaledY = new int[TrackLoader.pointCount];
            TrackLoader.headings = new int[TrackLoader.pointCount];
            TrackLoader.pointFlags = new byte[1][TrackLoader.pointCount];
            TrackLoader.checkpointMarks = new int[1][TrackLoader.pointCount];
            TrackLoader.pointStateB = new int[1][TrackLoader.pointCount];
            TrackLoader.pointStateC = new int[1][TrackLoader.pointCount];
            Object o = null;
            final Vector<Integer> segmentList = new Vector<>(50);
            World.highestPoint = 0;
            int backward = 0;
            int segmentStartX = 0;
            TrackLoader.minY = 0;
            TrackLoader.maxY = 0;
            int index = 0;
            while (points.hasMoreElements()) {
                final int[] point = points.nextElement();
                final int x = point[0];
                // Stored y is negated before use, and highestPoint keeps the largest flipped y.
                final int y = -point[1];
                TrackLoader.pointX[index] = x;
                TrackLoader.pointY[index] = y;
                TrackLoader.scaledX[index] = x * 3 / 2;
                TrackLoader.scaledY[index] = y * 3 / 2;
                if (TrackLoader.pointY[index] > World.highestPoint) {
                    World.highestPoint = TrackLoader.pointY[index];
                }
                // A new segment starts where the scaled x changes direction, which toggles
                // backward, or once the segment reaches more than one screen width from its start.
                // With a 240-pixel screen the span is 983040, so a forward segment from scaledX 0
                // is cut at the first point past 240 units.
                final int screenSpan = GameScreen2.getScreenWidth() << 12;
                if ((backward == 0 && index != 0 && TrackLoader.scaledX[index - 1] > TrackLoader.scaledX[index]) || (backward != 0 && TrackLoader.scaledX[index - 1] < TrackLoader.scaledX[index])) {
                    if (backward == 0) {
                        backward = 1;
                    }
                    else {
                        backward = 0;
                    }
                    segmentList.addElement(new Integer(index));
                    segmentStartX = TrackLoader.scaledX[index];
                }
                else if ((backward == 0 && TrackLoader.scaledX[index] - segmentStartX > screenSpan) || (backward != 0 && TrackLoader.scaledX[index] - segmentStartX < -screenSpan)) {
                    segmentList.addElement(new Integer(index));
                    segmentStartX = TrackLoader.scaledX[index];
                }
                if (TrackLoader.scaledY[index] < TrackLoader.minY) {
                    TrackLoader.minY = TrackLoader.scaledY[index];
                }
                if (TrackLoader.scaledY[index] > TrackLoader.maxY) {
                    TrackLoader.maxY = TrackLoader.scaledY[index];
                }
                // Flags are consumed in step with the points, since both lists were filled
                // together.
                TrackLoader.pointFlags[0][index] = flags.nextElement().byteValue();
                if (isCheckpoint(index)) {
                    if (TrackLoader.firstFlagged == -1) {
                        TrackLoader.firstFlagged = index;
                    }
                    TrackLoader.lastFlagged = index;
                }
                if (index > 0) {
                    TrackLoader.headings[index] = (360 * MathUtil.angleFraction(x - TrackLoader.pointX[index - 1], y - TrackLoader.pointY[index - 1], true) >> 12) - 90;
                }
                ++index;
            }
            // Closing entry, so the last segment ends at pointCount.
            segmentList.addElement(new Integer(index));
            TrackLoader.segmentStarts = new int[segmentList.size()];
            int segment = 0;
            while (segment != TrackLoader.segmentStarts.length) {
                TrackLoader.segmentStarts[segment] = (int)segmentList.elementAt(segment);
                ++segment;
            }
            // Each item names a node, an offset within that node on a 0 to 255 scale, and a type.
            final int itemCount = in.readShort();
            final Vector<Integer> markerTypes = new Vector<>(30);
            final Vector<Integer> markerPoints = new Vector<>(30);
            final Vector<SquadUnit> units = new Vector<>(30);
            for (int item = 0; item < itemCount; ++item) {
                // The point index is 8 plus the points of all earlier nodes, plus one per 1/n step
                // below offset/256, where n is the node's point count. For node 2 with counts 4, 6
                // and 5 and offset 128, step is 819 and fraction 2048, so t takes 0, 819 and 1638
                // and the index is 8 + 4 + 6 + 3 = 21. node must be below nodeCount.
                int pointIndex = 8;
                final short node = in.readShort();
                final int offset = in.read();
                final int type = in.read();
                for (int j = 0; j < node; ++j) {
                    pointIndex += pointsPerNode[j];
                }
                final int step = FixedPoint.divFixed(4096, pointsPerNode[node] << 12);
                final int fraction = FixedPoint.divFixed(offset << 12, 256 << 12);
                for (int t = 0; t < fraction; t += step) {
                    ++pointIndex;
                }
                // Types 9 to 15 carry a row byte and become units of kind type - 9, except that
                // types 10 and 11 are left out when mode is 1 and variant is 0. Type 15 also adds
                // a marker of type 4.
                if (type >= 9 && type <= 15) {
                    final byte row = in.readByte();
                    if ((type != 10 && type != 11) || ScreenController.mode != 1 || ScreenController.variant != 0) {
                        units.addElement(new SquadUnit(pointIndex, type - 9, row));
                    }
                    if (type == 15) {
                        markerTypes.addElement(new Integer(4));
                        markerPoints.addElement(new Integer(pointIndex));
                    }
                }
                else {
                    switch (type) {
                        case 1: {
                            markerTypes.addElement(new Integer(1));
                            markerPoints.addElement(new Integer(pointIndex));
                            break;
                        }
                        case 2: {
                            markerTypes.addElement(new Integer(2));
                            markerPoints.addElement(new Integer(pointIndex));
                            break;
                        }
                        case 3: {
                            markerTypes.addElement(new Integer(3));
                            markerPoints.addElement(new Integer(pointIndex));
                            break;
                        }
                        // Other types carry five more bytes, which are read and dropped so the
                        // next item starts at the right byte.
                        default: {
                            in.readShort();
                            in.readShort();
                            in.readByte();
                            break;
                        }
                    }
                }
            }
            // Each maximal run of points sharing one flag becomes a single marker at its first
            // point: 5 for flag B, 8 for checkpoints and 6 for flag C, tested in that order. With
            // flag B on points 40 to 44, one type 5 marker goes at 40 and the scan resumes at 45.
            for (int start = 0; start < TrackLoader.pointCount; ) {
                int run = 1;
                int markerType;
                if (isFlagB(start)) {
                    markerType = 5;
                }
                else if (isCheckpoint(start)) {
                    markerType = 8;
                }
                else if (isFlagC(start)) {
                    markerType = 6;
                }
                else {
                    markerType = -1;
                }
                if (markerType > -1) {
                    while (start + run < TrackLoader.pointCount && ((markerType == 5 && isFlagB(start + run)) || (markerType == 8 && isCheckpoint(start + run)) || (markerType == 6 && isFlagC(start + run)))) {
                        ++run;
                    }
                    final int count = markerPoints.size();
                    int insertAt = 0;
                    // The new marker goes before the first listed marker whose point is not left
                    // of the run's start.
                    while (insertAt < count && TrackLoader.pointX[(int)markerPoints.elementAt(insertAt)] < TrackLoader.pointX[start]) {
                        ++insertAt;
                    }
                    markerTypes.insertElementAt(new Integer(markerType), insertAt);
                    markerPoints.insertElementAt(new Integer(start), insertAt);
                }
                start += run;
            }
            final int markerCount = markerTypes.size();
            TrackLoader.markers = new int[2][markerCount];
            for (int i = 0; i < markerCount; ++i) {
                TrackLoader.markers[0][i] = (int)markerTypes.elementAt(i);
                TrackLoader.markers[1][i] = (int)markerPoints.elementAt(i);
            }
            // markSupports must run after this point because it reads segmentStarts and the point
            // arrays built above.
            SquadUnit.setUnits(units);
            markSupports();
            World.initTrack(level);
            in.close();
        }
        catch (IOException ex) {}
    }
    
    /**
     * Walks the segment ends with chunkStart and runStart. With only one segment, the else branch
     * just moves the starts and nothing is marked; with more, the distance walk on the last
     * segment covers points from runStart, which is still 0, to pointCount.
     */
    private static void markSupports() {
        int travelled = 0;
        TrackLoader.hasSupport = new boolean[10000];
        final boolean b = false;
        int pending = 0;
        int runStart = 0;
        final int n3 = 0;
        final int n4 = 0;
        final int n5 = 0;
        int chunkStart = 0;
        final int length = TrackLoader.segmentStarts.length;
        int c = 0;
        while (c != length) {
            final int end = TrackLoader.segmentStarts[c];
            final int startX = TrackLoader.pointX[chunkStart] >> 12;
            final int endX = TrackLoader.pointX[end - 1] >> 12;
            // The second part of this test holds for any pair of x values, so every segment except
            // the last only sets pending and moves chunkStart forward.
            if (c != length - 1 && (startX <= endX || startX > endX)) {
                pending = 1;
                chunkStart = end;
            }
            else if (pending != 0) {
                pending = (b ? 1 : 0);
                int p = runStart;
                int x = TrackLoader.pointX[p];
                int y = TrackLoader.pointY[p];
                ++p;
                // Mark a point every time the accumulated path distance passes 40 units.
                while (p < end) {
                    final int prevX = x;
                    final int prevY = y;
                    x = TrackLoader.pointX[p];
                    y = TrackLoader.pointY[p];
                    // Distance is the sum of the x and y steps in whole units. With 30-unit flat
                    // spacing it reaches 60 on the second step, so every second point is marked.
                    travelled += Math.abs(x - prevX >> 12) + Math.abs(y - prevY >> 12);
                    if (travelled > 40) {
                        TrackLoader.hasSupport[p] = true;
                        travelled = 0;
                    }
                    ++p;
                }
                runStart = end;
            }
            else {
                runStart = (chunkStart = end);
            }
            ++c;
        }
    }
    
    // Cubic Hermite interpolation at fixed-point parameter t between two points with their tangents.
    private static void interpolateSegment(final int t, final int[] p0, final int[] p1, final int[] m0, final int[] m1, final int[] out) {
        // The coefficients sum to p1, so t = 4096 returns p1 and t = 0 returns p0. Only the first
        // p0.length entries of out are written.
        final int t2 = FixedPoint.mulFixed(t, t);
        final int t3 = FixedPoint.mulFixed(t2, t);
        for (int i = 0; i < p0.length; ++i) {
            final int a = 2 * p0[i] - 2 * p1[i] + m0[i] + m1[i];
            final int b = -3 * p0[i] + 3 * p1[i] - 2 * m0[i] - m1[i];
            final int c = m0[i];
            final int d = p0[i];
            out[i] = FixedPoint.mulFixed(a, t3) + FixedPoint.mulFixed(b, t2) + FixedPoint.mulFixed(c, t) + d;
        }
    }
    
    // Splits the curve between two points until every piece is short enough and turns by at most 5 degrees.
    private static final int[][] subdividePath(final int[] p0, final int[] p1, final int[] m0, final int[] m1) {
        // Pieces longer than 40 units are always split.
        final int maxLength = 40 << 12;
        // points holds curve samples in order, with null as a placeholder for a midpoint not yet
        // computed; params holds the matching curve parameter from 0 to 4096.
        int[][] points = { p0, null, p1 };
        int[] params = { 0, -1, 4096 };
        boolean done = false;
        int startAngle = 0;
        // The first piece's turn is measured against the heading of the start tangent, or against
        // 0 when that tangent is zero.
        final int tangentLength = MathUtil.length(m0[0], m0[1]);
        if (tangentLength > 0) {
            startAngle = (360 * MathUtil.angleFraction(FixedPoint.divFixed(m0[0], tangentLength), FixedPoint.divFixed(m0[1], tangentLength), false) >> 12) - 90;
        }
        while (!done) {
            done = true;
            final Vector<Integer> splits = new Vector<>(points.length >> 1);
            int prevAngle = startAngle;
            for (int i = 1; i < points.length; ++i) {
                if (points[i] == null) {
                    // A placeholder gets the curve point at the mean parameter of its two
                    // neighbours; interpolation fills two of its three entries.
                    final int t = params[i - 1] + params[i + 1] >> 1;
                    final int[] point = new int[3];
                    interpolateSegment(t, p0, p1, m0, m1, point);
                    points[i] = point;
                    params[i] = t;
                }
                final int dx = points[i][0] - points[i - 1][0];
                final int dy = points[i][1] - points[i - 1][1];
                final int length = MathUtil.length(dx, dy);
                final int angle = (360 * MathUtil.angleFraction(FixedPoint.divFixed(dx, length), FixedPoint.divFixed(dy, length), false) >> 12) - 90;
                // A turn of more than 5 degrees causes a split only for pieces over 5 units
                // (20480), so repeated halving ends once pieces are short enough.
                if (length > maxLength || (Math.abs(angle - prevAngle) > 5 && length > 20480)) {
                    splits.addElement(new Integer(i));
                }
                prevAngle = angle;
            }
            if (splits.size() > 0) {
                // Each split piece gets a null inserted before its end point. If the first pass
                // splits piece 1 of {p0, mid, p1}, the arrays become {p0, null, mid, p1} and the
                // next pass fills the null at t = (0 + 2048) >> 1 = 1024.
                final int[][] grownPoints = new int[points.length + splits.size()][];
                final int[] grownParams = new int[grownPoints.length];
                final Enumeration<Integer> elements = splits.elements();
                int j = 0;
                int shift = 0;
                int nextSplit = elements.nextElement();
                while (j < points.length) {
                    if (j == nextSplit) {
                        if (elements.hasMoreElements()) {
                            nextSplit = elements.nextElement();
                        }
                        else {
                            nextSplit = -1;
                        }
                        ++shift;
                    }
                    grownPoints[j + shift] = points[j];
                    grownParams[j + shift] = params[j];
                    ++j;
                }
                points = grownPoints;
                params = grownParams;
                done = false;
            }
        }
        // The result begins with p0 and ends with p1 themselves.
        return points;
    }
    
    public static boolean isGap(final int point) {
        if ((TrackLoader.pointFlags[0][point] & 0x1) != 0x0) {
            return true;
        }
        return false;
    }
    
    public static boolean isFlagB(final int point) {
        if ((TrackLoader.pointFlags[0][point] & 0x2) != 0x0) {
            return true;
        }
        return false;
    }
    
    public static boolean isFlagC(final int point) {
        if ((TrackLoader.pointFlags[0][point] & 0x4) != 0x0) {
            return true;
        }
        return false;
    }
    
    /**
     * True for every point while InputFlags.hintShown is set.
     */
    public static boolean isCheckpoint(final int point) {
        if ((TrackLoader.pointFlags[0][point] & 0x8) != 0x0 || InputFlags.hintShown) {
            return true;
        }
        return false;
    }
    
    /**
     * Drops the point, flag, marker and state tables. scaledX, scaledY, hasSupport and pointCount
     * keep their values, and the flag tests and reset must not be called until load runs again.
     */
    public static void release() {
        TrackLoader.pointX = null;
        TrackLoader.pointY = null;
        TrackLoader.pointFlags = null;
        TrackLoader.markers = null;
        TrackLoader.headings = null;
        TrackLoader.segmentStarts = null;
        TrackLoader.checkpointMarks = null;
        TrackLoader.pointStateB = null;
        TrackLoader.pointStateC = null;
    }
    
    /**
     * Restores per-point state for another attempt on the loaded track. While hintShown is true,
     * isCheckpoint holds for every point, so bit 0x8 is set on all of them.
     */
    public static void reset() {
        for (int i = 0; i < TrackLoader.pointCount; ++i) {
            if (isCheckpoint(i)) {
                for (int j = 0; j < 1; ++j) {
                    TrackLoader.pointFlags[0][i] |= 8;
                }
            }
            for (int k = 0; k < 1; ++k) {
                TrackLoader.checkpointMarks[k][i] = 0;
                TrackLoader.pointStateB[k][i] = 0;
                TrackLoader.pointStateC[k][i] = 0;
            }
        }
    }
    
    /**
     * Valid for indices below pointCount after load.
     */
    public static int getScaledX(final int point) {
        return TrackLoader.scaledX[point];
    }
    
    public static int getScaledY(final int point) {
        return TrackLoader.scaledY[point];
    }
    
    static {
        segmentGap = 30 << 12;
    }
}
