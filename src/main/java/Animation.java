/*
 * Plays and draws sprite animations stored as short arrays, where each array is one sequence
 * holding an anchor offset, a size, a frame count, three shorts per frame (a command offset, a
 * duration and a third word) and, at each offset, a list of draw commands. The constructors add
 * ImageCache use counts for every sequence and select sequence 0. setFrame switches sequence and
 * resets timing, and advance moves frameIndex forward by elapsed time. paint replays the current
 * frame's commands relative to an anchor point, and release returns the use counts so ImageCache
 * can evict.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {
    /**
     * Each element is one sequence; copies share these same arrays.
     */
    private short[][] frames;
    /**
     * Selected sequence: [0],[1] anchor offset, [2],[3] width and height, [4] frame count, [5]
     * read by restart for loopCount -2, and per-frame triples from index 6.
     */
    private short[] currentFrame;
    private int frameIndex;
    /**
     * Time spent in the current frame, in the units of delta and the frame durations.
     */
    private int frameTime;
    private boolean looping;
    private int loopCount;
    /**
     * Loops left before isFinished turns true; -1 never finishes, and 0 means finished and parked
     * on the last frame.
     */
    private int remainingLoops;
    /**
     * Maps each Graphics to its DirectGraphics wrapper for all animations, so DirectUtils is asked
     * only once per Graphics object.
     */
    private static Hashtable graphicsCache = new Hashtable();

    /**
     * loopCount -2 lets each sequence's word [5] choose looping; see restart.
     */
    private Animation(final short[][] frames) { setFrames(frames, -2); }

    /**
     * loop true stores loopCount -1 (endless), and false stores 1 (play once).
     */
    public Animation(final short[][] frames, final boolean loop) { setFrames(frames, (loop ? -1 : 1)); }

    public Animation(final short[] frame, final boolean loop) { this(new short[][]{ frame }, loop); }

    public Animation() { }

    /**
     * Keeps the -2 mode; otherwise only -1 copies as endless, so a count such as 3 set through
     * setFrame copies as play-once. The copy restarts at sequence 0 and adds its own use counts.
     */
    public final Animation copy() { if ((loopCount == -2)) { return new Animation(frames); } return new Animation(frames, ((loopCount == -1))); }

    private void setFrames(final short[][] frames, final int loopCount) {
        // Releasing first keeps ImageCache counts balanced when frames are replaced.
        if (this.frames != null) {
            release();
        }
        this.frames = frames;
        int i;
        for (i = frames.length; i-- > 0;) {
            if (frames[i] != null) {
                ImageCache.updateUseCounts(frames[i], 1);
            }
        }
        // Starts with looping true, which makes advance discard leftover time.
        setFrame(0, loopCount, true);
    }

    public final int getFrameCount() { return currentFrame[4]; }

    public final short[] getFrameData() { return currentFrame; }

    /**
     * Low 15 bits of the frame's first triple word give the index in currentFrame where its paint
     * data starts.
     */
    public final int getFrameOffset() { return currentFrame[6 + frameIndex * 3] & 0x7fff; }

    /**
     * Example: duration 100, frameTime 80, delta 50 gives 130, so one step leaves 30, or 0 when
     * looping is set, which caps a call at one step for positive durations. Past the last frame
     * the index wraps to 0. If the wrap uses up the last loop (1 to 0), it parks on frameCount - 1
     * instead. With -1 it wraps forever.
     */
    public final void advance(final int delta) {
        // Read initial frame duration before mutating anything
        short duration = currentFrame[7 + frameIndex * 3];
        frameTime += delta;

        while (frameTime >= duration) {
            frameTime -= duration;
            if (looping) frameTime = 0;

            short frameCount = currentFrame[4];
            frameIndex++;

            if (frameIndex >= frameCount) {
                // End of animation sequence
                if (remainingLoops > 0) remainingLoops--;
                frameIndex = 0;

                // Also true on later calls after the count has reached 0, which keep re-parking on
                // the last frame.
                if (remainingLoops == 0) {
                    frameIndex = frameCount - 1;
                }
            }

            // Update duration for the new frame before next iteration
            duration = currentFrame[7 + frameIndex * 3];
        }
    }


    /*
     * Draw commands:
     *   1: draw image      x, y, image index, flip flags
     *   2: fill rectangle  color (two shorts), x, y, w, h
     *   3: draw rectangle  color (two shorts), x, y, w, h
     *   4: draw line       color (two shorts), x1, y1, x2, y2
     *   5: fill circle     color (two shorts), x, y, w, h
     *   7: clip rectangle  x, y, w, h (intersected with the current clip)
     *   other: shape       color (two shorts), count, then six shorts per entry
     */

    public final void paint(final Graphics g, final int x, final int y) {
        // Original clip, saved at the first clip command and restored after all commands.
        int clipSaved = 0;
        int savedClipX = 0, savedClipY = 0, savedClipW = 0, savedClipH = 0;
        DirectGraphics dg = null;
        int pos = 0;
        final short[] data = currentFrame;
        // Command coordinates are relative to this origin, so (x, y) lands on the sequence's
        // anchor offset.
        final int originX = x - data[pos++];
        final int originY = y - data[pos++];
        // Frame data is a count of five-short records (skipped here), the command count, then
        // commands. Example: offset 40 with data[40] = 2 puts the command count at 51.
        pos = (data[6 + frameIndex * 3] & 32767);
        int skip = ((data[pos++]) * 5);
        int cursor = pos + skip;
        int commandCount = (data[cursor++]);
        while ((--commandCount >= 0)) {
            final int command;
            // Image command: x, y, ImageCache.cache index and flags, drawn from the top-left
            // corner (LEFT | TOP = 4 | 16).
            if (((command = data[cursor++])) == 1) {
                final int drawX = (originX + data[cursor++]);
                final int drawY = (originY + data[cursor++]);
                final Image image = (Image) ImageCache.cache.elementAt((data[cursor++]));
                final int flags = data[cursor++];
                if (flags != 0) {
                    int transform = 0;
                    // Bit 1 maps to DirectGraphics.FLIP_HORIZONTAL (8192) and bit 2 to
                    // FLIP_VERTICAL (16384), and both can combine.
                    if ((((flags & 1)) != 0)) {
                        transform = 8192;
                    }
                    if ((((flags & 2)) != 0)) {
                        transform |= 16384;
                    }
                    if (dg == null && ((dg = (DirectGraphics) graphicsCache.get(g)) == null)) {
                        dg = DirectUtils.getDirectGraphics(g);
                        graphicsCache.put(g, dg);
                    }
                    dg.drawImage(image, drawX, drawY, 4 | 16, transform);
                } else {
                    g.drawImage(image, drawX, drawY, 4 | 16);
                }
            } else if ((command == 7)) {
                // Because only the first clip command saves the clip, each later clip is
                // intersected with the original clip, so clips replace rather than nest.
                if ((clipSaved == 0)) {
                    clipSaved = 1;
                    savedClipX = g.getClipX();
                    savedClipY = g.getClipY();
                    savedClipW = g.getClipWidth();
                    savedClipH = g.getClipHeight();
                }
                int left = (originX + data[cursor++]);
                int top = (originY + data[cursor++]);
                int right = (left + data[cursor++]);
                int bottom = (top + data[cursor++]);
                // Example: saved clip 0,0,240,320 and a rectangle at -10,5 sized 50x20 gives
                // setClip(0, 5, 40, 20).
                if ((((right > savedClipX) && (((bottom > savedClipY)) && ((left < savedClipX + savedClipW)))) && ((top < savedClipY + savedClipH)))) {
                    if ((left < savedClipX)) {
                        left = savedClipX;
                    }
                    if ((right > savedClipX + savedClipW)) {
                        right = savedClipX + savedClipW;
                    }
                    if ((top < savedClipY)) {
                        top = savedClipY;
                    }
                    if ((bottom > savedClipY + savedClipH)) {
                        bottom = savedClipY + savedClipH;
                    }
                    g.setClip(left, top, right - left, bottom - top);
                } else {
                    // With no overlap, a zero-size clip hides following draws until the next clip
                    // command or the final restore.
                    g.setClip(savedClipX, savedClipY, 0, 0);
                }
            } else {
                // Masking the low short to 16 bits stops its sign from spilling into the high
                // half; high 0x00FF with low (short) 0x8000 gives 0x00FF8000.
                int colorHigh = (data[cursor++]);
                g.setColor((colorHigh << 16 | data[cursor++] & 65535));
                if ((command == 4)) {
                    int x1 = (originX + data[cursor++]);
                    int y1 = (originY + data[cursor++]);
                    int x2 = (originX + data[cursor++]);
                    int y2 = (originY + data[cursor++]);
                    g.drawLine(x1, y1, x2, y2);
                } else if ((command == 3)) {
                    final int rectX = (originX + data[cursor++]);
                    final int rectY = (originY + data[cursor++]);
                    final int rectW = (data[cursor++]);
                    final int rectH = (data[cursor++]);
                    g.drawRect(rectX, rectY, rectW, rectH);
                } else if ((command == 2)) {
                    int rectX = (originX + data[cursor++]);
                    int rectY = (originY + data[cursor++]);
                    int rectW = (data[cursor++]);
                    int rectH = (data[cursor++]);
                    g.fillRect(rectX, rectY, rectW, rectH);
                } else if ((command == 5)) {
                    int circleX = (originX + data[cursor++]);
                    int circleY = (originY + data[cursor++]);
                    int circleW = (data[cursor++]);
                    int circleH = (data[cursor++]);
                    ImageCache.fillCircle(g, circleX, circleY, circleW, circleH);
                } else {
                    // fillShape reads its six-short entries from cursor, so the cursor is moved
                    // past them here.
                    int count = (data[cursor++]);
                    ImageCache.fillShape(g, originX, originY, data, cursor, count);
                    cursor += count * 6;
                }
            }
        }
        if ((clipSaved != 0)) {
            g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
        }
    }

    /**
     * index must lie within frames; timing restarts at frame 0 with a fresh loop count.
     */
    public final void setFrame(final int index, final int loopCount, final boolean looping) {
        this.currentFrame = frames[index];
        this.loopCount = loopCount;
        this.looping = looping;
        restart(0);
    }

    /**
     * Identity scan, so currentFrame must be one of the arrays in frames.
     */
    public final int findFrameIndex() {
        int index = 0;
        while (this.currentFrame != this.frames[index]) {
            index++;
        }
        return index;
    }

    public final int getSequenceLength() { return frames.length; }

    /**
     * For loopCount -2, word [5] chooses: 0 plays once (1), and anything else plays endlessly
     * (-1).
     */
    public final void restart(final int frameIndex) {
        this.frameIndex = frameIndex;
        this.remainingLoops = loopCount;
        if (loopCount == -2) {
            remainingLoops = -1;
            if (currentFrame[5] == 0) {
                remainingLoops = 1;
            }
        }
        this.frameTime = 0;
    }

    public final boolean isFinished() { return (remainingLoops == 0); }

    public final int getOffsetX() { return currentFrame[0]; }

    public final int getOffsetY() { return currentFrame[1]; }

    public final int getWidth() { return currentFrame[2]; }

    public final int getHeight() { return currentFrame[3]; }

    /**
     * Nulling frames makes a second call do nothing; currentFrame is kept.
     */
    public final void release() {
        if (frames != null) {
            int i = frames.length;

            while ((--i >= 0)) {
                ImageCache.updateUseCounts(frames[i], -1);
            }
            ImageCache.evictUnused();
            frames = null;
        }
    }

    static {
        new Placeholder();
    }
}
