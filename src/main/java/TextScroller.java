/*
 * Draws one line of text in a box, centring it when it fits and otherwise sliding it inside a clip
 * on a timed back-and-forth cycle driven by a shared tick counter that callers advance.
 */
import javax.microedition.lcdui.Graphics;

public final class TextScroller {
	/**
	 * Shared by every scrolling text, so all of them move in step.
	 */
	static int scrollTick;

	// Draws text centred, or scrolls it back and forth when it is wider than maxWidth
	public static void drawScrolling(Graphics g, String text, BitmapFont font,
			int x, int y, int maxWidth, int h) {
		int textWidth;
		
		if ((textWidth = font.stringWidth(text)) <= maxWidth) {
			// Halves (h minus font height), which centres the text vertically in the box.
			font.drawString(g, text, x + (maxWidth >> 1), y
					+ (h - font.getHeight() >> 1), 17);
		} else {
			int offset = 0;
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			// Clips to the box width and restores the caller's clip after drawing.
			g.setClip(x, y, maxWidth, GameScreen2.getScreenHeight());
			int overflow = textWidth - maxWidth;
			// pause 2000, scroll left, pause 2000, scroll back; 40 ticks per pixel
			int scrollEnd = 2000 + overflow * 40;
			int pauseEnd = scrollEnd + 2000;
			int period = pauseEnd + overflow * 40;
			int phase;
			// Example: 10 pixels of overflow give a period of 4800, and phase 2200 gives offset
			// -5.
			if ((phase = scrollTick % period) < 2000) {
				offset = 0;
			} else if (phase < scrollEnd) {
				offset = -(phase - 2000) / 40;
			} else if (phase < pauseEnd) {
				offset = -overflow;
			} else {
				offset = -overflow + (phase - pauseEnd) / 40;
			}

			font.drawString(g, text, x + offset, y + (h - font.getHeight() >> 1), 20);
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}

	}

	public static void advanceTick(int delta) {
		scrollTick += delta;
	}
}
