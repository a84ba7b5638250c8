/*
 * Draws text either from a glyph atlas image described by a binary stream or, when no image is
 * given, through a system Font with an optional one-pixel outline in a shadow colour. In atlas
 * mode the constructor reads per-glyph metrics into parallel arrays and maps each character to its
 * array index in an open-addressing hash table. Every measure and draw call resolves characters
 * through indexOf, which falls back to the space glyph. Drawing clips the atlas to one glyph cell
 * at a time and restores the caller's clip afterwards.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    /**
     * Non-null selects atlas mode in every method; null selects font mode.
     */
    private Image glyphImage;
    private Font font;
    /**
     * Used only in font mode; a shadowColor of -1 means no outline.
     */
    private int color;
    private int shadowColor;
    private boolean hasShadow;
    /**
     * Gap added after each glyph's advance; may be negative.
     */
    private int spacing;
    private int ascent;
    private int descent;
    /**
     * Parallel per-glyph arrays indexed by the value stored in glyphTable; xOffsets is read
     * unsigned and yOffsets signed when placing the atlas.
     */
    private byte[] xOffsets;
    private byte[] advances;
    private byte[] heights;
    private byte[] baselineOffsets;
    /**
     * Power-of-two length so slots can be masked with length - 1; 0 marks an empty slot.
     */
    private int[] glyphTable;
    private short[] yOffsets;

    /**
     * Stream layout: glyph count (short), then spacing, ascent and descent (bytes), then runs of
     * glyphs. The stream is read only in atlas mode.
     */
    public BitmapFont(final Image glyphImage, final DataInputStream dataInputStream, final Font font, final int color, final int shadowColor) throws IOException {
        if (glyphImage != null) {
            this.glyphImage = glyphImage;
            int glyphCount = dataInputStream.readShort();
            this.spacing = dataInputStream.readByte();
            this.ascent = dataInputStream.readByte();
            this.descent = dataInputStream.readByte();

            // Hash table size: smallest power of two not below 4/3 of the glyph count
            int tableSize;
            // Example: 95 glyphs gives 380 / 3 = 126, so the table grows to 128; 0 glyphs leaves
            // it at 1.
            for (tableSize = 1; tableSize < (glyphCount << 2) / 3; tableSize <<= 1) {

            }

            this.glyphTable = new int[tableSize];
            this.xOffsets = new byte[glyphCount];
            this.yOffsets = new short[glyphCount];
            this.advances = new byte[glyphCount];
            this.heights = new byte[glyphCount];
            this.baselineOffsets = new byte[glyphCount];

            // Glyphs come in runs of consecutive characters
            while (glyphCount > 0) {
                // A run is an unsigned byte length and a start char, then six bytes per glyph:
                // xOffset, yOffset (short), advance, height and baseline offset. Characters in a
                // run are consecutive from the start char. The arrays fill from the end downward,
                // so the first glyph read gets index glyphCount - 1.
                int runLength = dataInputStream.read();
                char c = dataInputStream.readChar();

                while ((runLength-- > 0)) {
                    --glyphCount;
                    xOffsets[glyphCount] = dataInputStream.readByte();
                    yOffsets[glyphCount] = dataInputStream.readShort();
                    advances[glyphCount] = dataInputStream.readByte();
                    heights[glyphCount] = dataInputStream.readByte();
                    baselineOffsets[glyphCount] = dataInputStream.readByte();
                    this.insert(c++, (short) glyphCount);
                }
            }
        } else {
            this.font = font;
            this.color = color;
            this.shadowColor = shadowColor;
            this.hasShadow = ((shadowColor != -1));
        }
    }

    /**
     * The atlas must contain ' ' for characters outside it to resolve.
     */
    private int indexOf(char c) {
        int index;
        if ((index = lookup(c)) == -1) {
            index = lookup(' ');
        }
        return index;
    }

    /**
     * A negative spacing is added back once so the last glyph is not cut short. Example: advances
     * 6 and 7 with spacing -1 give 5 + 6 = 11, then 12. A positive spacing is kept after the last
     * glyph. In font mode the outline adds 2, one pixel per side.
     */
    public final int stringWidth(final String s) {
        if (this.glyphImage != null) {
            int width = (0);

            for (int i = (0); i < s.length(); i++) {
                width += advances[indexOf(s.charAt(i))] + this.spacing;
            }

            if ((this.spacing < 0)) {
                width -= this.spacing;
            }
            return width;
        }
        return this.font.stringWidth(s) + ((this.hasShadow ? (2) : 0));
    }

    /**
     * Unlike stringWidth, font mode here adds nothing for the outline.
     */
    public final int charWidth(final char c) {
        if (this.glyphImage != null) {
            int index = this.indexOf(c);
            return this.advances[index] + this.spacing;
        }
        return this.font.charWidth(c);
    }

    /**
     * Extra pixels the outline adds per axis in font mode; atlas glyphs have none.
     */
    public final int getShadowInset() {
        if (this.glyphImage != null) {
            return 0;
        }
        if ((!this.hasShadow)) {
            return 0;
        }
        return 2;
    }

    public final int getHeight() {
        if (this.glyphImage != null) {
            return this.ascent + this.descent;
        }
        return this.font.getHeight() + ((this.hasShadow ? (2) : 0));
    }

    /**
     * In atlas mode y is the baseline unless TOP (16) or BOTTOM (32) is set, and x shifts for
     * HCENTER (1) or RIGHT (8) using stringWidth. VCENTER (2) draws nothing. In font mode the
     * anchor goes straight to Graphics.drawString.
     */
    public final void drawString(final Graphics g, final String s, int x, int y, final int anchor) {
        if (this.glyphImage != null) {
            if ((anchor & 1) != 0) {
                x -= (this.stringWidth(s)) >> 1;
            } else if ((anchor & 8) != 0) {
                x -= this.stringWidth(s);
            }
            if ((anchor & 16) != 0) {
                y += this.ascent;
            } else if ((anchor & 32) != 0) {
                y -= this.descent;
            }
            if ((anchor & 2) != 0) {
                return;
            }
            // Each glyph narrows the clip, so the caller's clip is saved here and restored after
            // the loop.
            int clipX = (g.getClipX());
            int clipY = (g.getClipY());
            int clipW = (g.getClipWidth());
            int clipH = (g.getClipHeight());

            for (int i = (0); i < s.length(); i++) {
                final char ch = s.charAt(i);
                final int index = this.indexOf(ch);
                final int advance = this.advances[index];

                // Spaces only advance the pen.
                if ((ch == 32)) {
                    x += advance + this.spacing;
                } else {
                    final int baseline = this.baselineOffsets[index];
                    final int glyphHeight = this.heights[index];
                    // The clip is the glyph cell [x, x + advance) by [y - baseline, y - baseline +
                    // height) intersected with the saved clip. right and bottom are raised to left
                    // and top so an empty overlap gives a zero-size clip, not a negative one.
                    final int clipRight = clipX + clipW;
                    final int clipBottom = clipY + clipH;
                    final int left = (clipX > x) ? (clipX) : (x);
                    final int top = ((clipY > y - baseline)) ? (clipY) : (y - baseline);
                    int right = ((clipRight < x + advance)) ? (clipRight) : (x + advance);
                    int bottom = ((clipBottom < y - baseline + glyphHeight)) ? (clipBottom) : (y - baseline + glyphHeight);
                    right = ((right > left)) ? (right) : (left);
                    bottom = ((bottom > top)) ? (bottom) : (top);
                    g.setClip(left, top, right - left, bottom - top);
                    // The whole atlas is drawn shifted so this glyph's atlas position lands at the
                    // pen, and the clip leaves only that glyph visible.
                    g.drawImage(this.glyphImage, x - (this.xOffsets[index] & 255), y - this.yOffsets[index] - baseline, 4 | 16);
                    x += advance + this.spacing;
                }
            }
            g.setClip(clipX, clipY, clipW, clipH);
        } else {
            g.setFont(this.font);
            final int previousColor = (g.getColor());
            // The text moves one pixel inward from a LEFT, RIGHT, TOP or BOTTOM anchor so the
            // outline stays inside the box that stringWidth and getHeight report; centred anchors
            // are not moved. Four copies offset up, left, right and down form the outline.
            if (this.hasShadow) {
                if ((anchor & 4) != 0) {
                    ++x;
                } else if ((anchor & 8) != 0) {
                    --x;
                }
                if ((anchor & 16) != 0) {
                    ++y;
                } else if ((anchor & 32) != 0) {
                    --y;
                }
                g.setColor(this.shadowColor);
                g.drawString(s, x, y - 1, anchor);
                g.drawString(s, x - 1, y, anchor);
                g.drawString(s, x + 1, y, anchor);
                g.drawString(s, x, y + 1, anchor);
            }
            g.setColor(this.color);
            g.drawString(s, x, y, anchor);
            // The caller's colour is put back.
            g.setColor(previousColor);
        }
    }

    /**
     * Ignores anchor: atlas mode treats (x, y) as the cell's top-left by adding ascent, and font
     * mode always uses LEFT | TOP, moved one pixel when outlined.
     */
    public final void drawChar(final Graphics g, final char c, int x, int y, final int anchor) {
        if (this.glyphImage != null) {
            y += this.ascent;
            final int clipX = (g.getClipX());
            final int clipY = (g.getClipY());
            final int clipW = (g.getClipWidth());
            final int clipH = (g.getClipHeight());
            final int index = this.indexOf(c);
            final int advance = this.advances[index];

            // A space draws nothing, but the clip restore below still runs.
            if ((c != 32)) {
                final int baseline = this.baselineOffsets[index];
                final int glyphHeight = this.heights[index];
                final int clipRight = clipX + clipW;
                final int clipBottom = clipY + clipH;
                final int left = (clipX > x) ? (clipX) : (x);
                final int top = ((clipY > y - baseline)) ? (clipY) : (y - baseline);
                int right = ((clipRight < x + advance)) ? (clipRight) : (x + advance);
                int bottom = ((clipBottom < y - baseline + glyphHeight)) ? (clipBottom) : (y - baseline + glyphHeight);
                right = ((right > left)) ? (right) : (left);
                bottom = ((bottom > top)) ? (bottom) : (top);
                g.setClip(left, top, right - left, bottom - top);
                g.drawImage(this.glyphImage, x - (this.xOffsets[index] & 255), y - this.yOffsets[index] - baseline, 4 | 16);
            }
            g.setClip(clipX, clipY, clipW, clipH);
        } else {
            g.setFont(this.font);
            final int previousColor = (g.getColor());

            if (this.hasShadow) {
                ++x;
                ++y;
                g.setColor(this.shadowColor);
                g.drawChar(c, x, y - 1, 4 | 16);
                g.drawChar(c, x - 1, y, 4 | 16);
                g.drawChar(c, x + 1, y, 4 | 16);
                g.drawChar(c, x, y + 1, 4 | 16);
            }
            g.setColor(this.color);
            g.drawChar(c, x, y, 4 | 16);
            g.setColor(previousColor);
        }
    }

    // Open-addressing table entry: character in the high 16 bits, glyph index in the low 16 bits
    private void insert(final char c, final short glyphIndex) {
        // Linear probing: steps one slot at a time from the hash position, wrapping through the
        // mask, until an empty slot takes the packed entry.
        int slot = (hash(c));
        int tries = (0);
        while ((tries < this.glyphTable.length)) {
            if (this.glyphTable[slot & (this.glyphTable.length - 1)] == 0) {
                this.glyphTable[slot & (this.glyphTable.length - 1)] = (c << 16 | glyphIndex & 65535);
                return;
            }
            slot++;
            tries++;
        }
    }

    /**
     * Follows the same probe order as insert and stops at the first empty slot or after one full
     * pass; -1 means no glyph.
     */
    private int lookup(final char c) {
        int slot = (hash(c));
        int tries = (0);
        int entry;
        while ((tries < this.glyphTable.length) && ((entry = this.glyphTable[slot & (this.glyphTable.length - 1)])) != 0) {
            if ((entry >>> 16) == c) {
                return (entry & 65535);
            }
            ++slot;
            ++tries;
        }
        return -1;
    }

    /**
     * Only low bits survive the mask, and int overflow for large chars just wraps. Example: 'A'
     * (65) gives 4725 * 17250 = 81506250, which is slot 74 in a 128-slot table.
     */
    private static int hash(final char c) {
        return (c + 4660) * (c + 17185);
    }
}
