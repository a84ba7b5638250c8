/*
 * Runs the game's full-screen canvas and a set of static services around it. Key callbacks buffer
 * events that processInput later hands to the midlet, and paint draws the midlet's frame plus the
 * two soft-key labels only while repaintNow forces a repaint. Soft-key items live in itemTable
 * under tagged keys and are placed on the left or right key by their priority value. Packed
 * resource files are cached one at a time and cut into entries that feed strings, images, data
 * streams and MIDI players, with optional per-language id overrides. setMidlet must run before
 * initialize, which needs the shared instance and creates the table that putItem and showItem use.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

final public class GameScreen2 extends FullCanvas implements PlayerListener {

	/**
	 * Single canvas created by setMidlet; every static helper that needs the screen or getClass
	 * goes through it.
	 */
	private static GameScreen2 instance;
	private static GameMidlet midlet;

	private static boolean shown;
	/**
	 * Set by setVisible so that the next showNotify skips midlet.startApp once.
	 */
	private static boolean suppressStart;

	// Soft keys
	private static int leftItem;
	private static String leftLabel;
	private static Image leftImage;
	private static int leftValue;
	private static int rightItem;
	private static String rightLabel;
	private static Image rightImage;
	private static int rightValue;
	private static Hashtable itemTable;
	/**
	 * True only inside repaintNow; paint draws nothing at other times.
	 */
	private static boolean repainting;

	/**
	 * Keys currently held, valid up to index pressedCount. The array grows by one slot whenever it
	 * fills.
	 */
	private static int[] pressedKeys;
	private static int pressedCount;
	/**
	 * Each queue holds at most five events between processInput calls; further events are dropped,
	 * but the pending flag is still set.
	 */
	private static int[] pressQueue;
	private static int pressQueueCount;
	private static int[] releaseQueue;
	private static int releaseQueueCount;
	private static int[] repeatQueue;
	private static int repeatQueueCount;
	private static boolean pressPending = false;
	private static boolean releasePending = false;
	private static boolean repeatPending = false;
	
	private static BitmapFont softKeyFont;
	/**
	 * Largest font height plus 4 seen by setFont; it never shrinks.
	 */
	private static int lineHeight;

	public GameScreen2() {
		pressedKeys = new int[5];
		pressQueue = new int[5];
		releaseQueue = new int[5];
		repeatQueue = new int[5];
		// Each count holds the index of the last used slot, so -1 means empty.
		pressedCount = -1;
		pressQueueCount = -1;
		releaseQueueCount = -1;
		repeatQueueCount = -1;
	}

	final protected void keyPressed(int keyCode) {
		// Pre-increment makes pressedCount the new key's index; when it reaches 5, the keys are
		// copied into an array of length 6.
		if (++pressedCount >= pressedKeys.length) {
			int[] old = pressedKeys;
			pressedKeys = new int[old.length + 1];
			System.arraycopy(old, 0, pressedKeys, 0, old.length);
		}
		pressedKeys[pressedCount] = keyCode;
		// A count of 4 means the fifth slot is filled, so later presses are not queued.
		if (pressQueueCount < 4) {
			pressQueue[++pressQueueCount] = keyCode;
		}

		pressPending = true;
	}

	final protected void keyReleased(int keyCode) {
		int removed = 0;
		// Compacts the held list in one pass, shifting each later key down by the number of
		// matches seen so far. Example: held [A, B, C], release B: index 1 matches and takes C,
		// leaving [A, C] with pressedCount 1.
		for (int i = 0; i <= pressedCount; ++i) {
			if (pressedKeys[i] == keyCode) {
				++removed;
			}
			if (i + removed <= pressedCount) {
				pressedKeys[i] = pressedKeys[i + removed];
			}
		}
		pressedCount -= removed;

		if (releaseQueueCount < 4) {
			releaseQueue[++releaseQueueCount] = keyCode;
		}

		releasePending = true;
	}

	final protected void keyRepeated(int keyCode) {
		// soft keys do not repeat
		if (keyCode == -6) {
			return;
		}
		if (keyCode == -7) {
			return;
		}

		if (repeatQueueCount < 4) {
			repeatQueue[++repeatQueueCount] = keyCode;
		}
		repeatPending = true;

	}

	final protected void showNotify() {
		try {
			// setVisible sets the flag, so the show it triggers does not restart the app, while
			// later shows call startApp. Any throwable from the midlet is swallowed.
			if (suppressStart) {
				suppressStart = false;
			} else {
				midlet.startApp();
			}
		} catch (Throwable e) {
			return;
		}

	}

	final protected void hideNotify() {
		try {
			// Pauses the midlet whenever the canvas is hidden, swallowing any throwable.
			midlet.pauseApp();
		} catch (Throwable e) {
			return;
		}

	}

	final public void paint(Graphics g) {

		if (repainting) {
			// The midlet draws the frame first, so the labels land on top of it.
			midlet.paint(g);

			int width = instance.getWidth();
			int height = instance.getHeight();

			// Resets any clip the midlet narrowed, so the labels can reach the bottom corners.
			g.setClip(0, 0, width, height);

			// soft key labels sit 2px from the screen edges
			int margin = 2;
			int labelY = height - margin;
			if (leftItem != -1) {
				if (leftImage != null) {
					// Images are top-anchored at labelY minus their height, so their bottom edge
					// sits at labelY like the bottom-anchored text.
					g.drawImage(leftImage, margin, labelY
							- leftImage.getHeight(),
							Graphics.TOP | Graphics.LEFT);
				} else {
					softKeyFont.drawString(g, leftLabel, margin, labelY,
							Graphics.BOTTOM | Graphics.LEFT);
				}
			}
			
			if (rightItem != -1) {
				if (rightImage != null) {
					g.drawImage(rightImage, width - margin
							- rightImage.getWidth(), labelY
							- rightImage.getHeight(),
							Graphics.TOP | Graphics.LEFT);
				} else {
					// Right-hand text starts at the right margin minus its width.
					softKeyFont.drawString(g, rightLabel, width
							- margin - softKeyFont.stringWidth(rightLabel),
							labelY, Graphics.BOTTOM | Graphics.LEFT);
				}
			}
		}
	}

	/**
	 * Close errors are ignored.
	 */
	private static void closePlayer(Player p) {
		if (p != null) {
			try {
				p.close();
			} catch (Exception e) {
				return;
			}
		}

	}

	// Dispatches queued key events to the midlet: 0 = pressed, 1 = released, 2 = repeated, 3 = soft key
	public static void processInput() {

		int i;
		int key;
		if (pressPending) {
			for (i = 0; i <= pressQueueCount; ++i) {
				// Calling setInputBlocked(3) before each press lifts the sound block, so any key
				// press re-enables sound.
				setInputBlocked(3);
				// Soft-key presses are forwarded as the shown item's ID with type 3, and only when
				// that key has an item; other presses go through as type 0.
				if ((key = pressQueue[i]) == -6) { // left soft key
					if (leftItem != -1) {
						midlet.onKey(leftItem, 3);
					}
				} else if (key == -7) { // right soft key
					if (rightItem != -1) {
						midlet.onKey(rightItem, 3);
					}
				} else {
					midlet.onKey(key, 0);
				}
			}
			pressPending = false;
			pressQueueCount = -1;
		}

		if (releasePending) {
			for (i = 0; i <= releaseQueueCount; ++i) {
				int removed = 0;
				key = releaseQueue[i];
				// Repeats the keyReleased compaction on the held list for this key.
				for (int j = 0; j <= pressedCount; ++j) {
					if (pressedKeys[j] == key) {
						++removed;
					}
					if (j + removed <= pressedCount) {
						pressedKeys[j] = pressedKeys[j + removed];
					}
				}
				pressedCount -= removed;

				// Soft-key releases are not forwarded.
				if (key != -6 && key != -7) {
					midlet.onKey(key, 1);
				}
			}
			releasePending = false;
			releaseQueueCount = -1;
		}

		if (repeatPending) {
			for (i = 0; i <= repeatQueueCount; ++i) {
				key = repeatQueue[i];
				// Soft keys never reach this queue because keyRepeated filters them out.
				midlet.onKey(key, 2);
			}
			repeatPending = false;
			repeatQueueCount = -1;
		}

	}

	public static void setInputBlocked(int mode) {
		// mode 0 releases all held keys and blocks sound, mode 3 unblocks it
		int i;
		if (mode == 0) {
			// Each held key gets a release event, so the midlet does not treat it as still down.
			// Modes other than 0 and 3 change nothing.
			for (i = 0; i <= pressedCount; ++i) {
				midlet.onKey(pressedKeys[i], 1);
			}
			pressedCount = -1;
		}

		if (mode == 0) {
			soundBlocked = true;
		}

		if (mode == 3) {
			soundBlocked = false;
		}
	}

	// Multi-tap character tables per input mode, built on first use
	public static char[] getCharsForKey(int key, int mode) {
		// Tables are built lazily per mode. Example: key 50 ('2') in mode 0 returns {A, B, C, 2}.
		if (charMap == null) {
			charMap = new char[5][][];
		}

		char[][] table = charMap[mode];
		char[] chars = null;
		if (table == null) {
			if (mode == 0) {
				charMap[0] = new char[][] {
				{ '0' }, { '1' }, { 'A', 'B', 'C', '2' },
						{ 'D', 'E', 'F', '3' }, { 'G', 'H', 'I', '4' },
						{ 'J', 'K', 'L', '5' }, { 'M', 'N', 'O', '6' },
						{ 'P', 'Q', 'R', 'S', '7' },
						{ 'T', 'U', 'V', '8' },
						{ 'W', 'X', 'Y', 'Z', '9' } };
				// Replaces the key 1 row so that it also offers an underscore.
				charMap[0][1] = new char[] { '1', '_' };
			} else if (mode == 1) {
				charMap[1] = new char[][] {
				{ '0' }, { '1' }, { 'A', 'B', 'C', '2' },
						{ 'D', 'E', 'F', '3' }, { 'G', 'H', 'I', '4' },
						{ 'J', 'K', 'L', '5' }, { 'M', 'N', 'O', '6' },
						{ 'P', 'Q', 'R', 'S', '7' },
						{ 'T', 'U', 'V', '8' },
						{ 'W', 'X', 'Y', 'Z', '9' } };
				// Mode 1 differs from mode 0 only in key 0, which adds a space, and key 1, which
				// lists punctuation.
				charMap[1][0] = new char[] { '0', ' ' };
				charMap[1][1] = new char[] { '1', '.', ',', '?', '!', '\'',
						'-', '(', ')', ':', ';' };
			} else if (mode == 2) {
				charMap[2] = new char[][] { { '0' }, { '1' }, { '2' }, { '3' },
						{ '4' }, { '5' }, { '6' }, { '7' }, { '8' }, { '9' } };
			} else if (mode == 3) {
				charMap[3] = new char[][] { { '0' }, { '1' }, { '2' }, { '3' },
						{ '4' }, { '5' }, { '6' }, { '7' }, { '8' }, { '9' } };
			}
		}

		// Only the character codes of '0' to '9' select a row; any other key returns null.
		if (key >= 48 && key <= 57) {
			chars = charMap[mode][key - 48];
		}

		return chars;
	}

	// Places an item on the left or right soft key, displacing the current one by priority value
	public static void showItem(int item, int mode) {
		// Reads the label, image and value stored by putItem; the value is unboxed from an
		// Integer, so the item must have been put first.
		String label = (String) itemTable.get(new Integer(1 << 24 | item));
		Image image = (Image) itemTable.get(new Integer(2 << 24 | item));
		int value = (Integer) itemTable
				.get(new Integer(3 << 24 | item));
		
		int displaced = -1;
		boolean onLeft = true;
		// Mode 0 places by value. Values 0 and 1 prefer the left key: a left item with a higher
		// value is bumped, while an equal or lower one sends the new item right. Other values take
		// the right key when it is empty or holds a lower value, and otherwise land on the left.
		if (mode == 0) {
			if (value == 0 || value == 1) {
				if (leftItem != -1) {
					if (value < leftValue) {
						displaced = leftItem;
					} else {
						onLeft = false;
					}
				}
			} else {
				if (rightItem == -1) {
					onLeft = false;
				} else if (value > rightValue) {
					displaced = rightItem;
					onLeft = false;
				}
			}
			// Clears both keys, then re-places the displaced item with mode 3 (right) or mode 1
			// (left), on the side opposite the new item.
			if (displaced != -1) {
				clearSoftKeys(); 
				if (onLeft) {
					showItem(displaced, 3);
				} else {
					showItem(displaced, 1);
				}
			}
		} else if (mode != 1) {
			onLeft = false;
		}
		
		if (onLeft) {
			leftItem = item;
			leftImage = image;
			leftLabel = label;
			leftValue = value;
		} else {
			rightItem = item;
			rightImage = image;
			rightLabel = label;
			rightValue = value;
		}

	}

	/**
	 * Item -1 marks an empty key. The values are left alone because showItem reads them only while
	 * an item is shown.
	 */
	public static void clearSoftKeys() {
		leftItem = -1;
		leftImage = null;
		leftLabel = null;
		rightItem = -1;
		rightImage = null;
		rightLabel = null;
	}

	public static void setItemText(String text) {
		// label of item 0
		itemTable.put(new Integer(1 << 24), text);
		// Also updates a label already on screen, so the next paint shows the new text.
		if (leftItem == 0) {
			leftLabel = text;
		}

		if (rightItem == 0) {
			rightLabel = text;
		}

	}

	public static void putItem(int itemID, int labelID, Image image, int value) {
		// Each item keeps four entries keyed by a tag in the top byte: 0 for the label ID, 1 for
		// the label text, 2 for the image and 3 for the value. The keys stay distinct only while
		// item IDs fit in the low 24 bits.
		itemTable.put(new Integer(0 | itemID), new Integer(labelID));
		itemTable.put(new Integer(1 << 24 | itemID),
				readString(labelID));
		// A null image stores nothing, so showItem gets null and paint draws the text instead.
		if (image != null) {
			itemTable.put(new Integer(2 << 24 | itemID), image);
		}

		itemTable.put(new Integer(3 << 24 | itemID), new Integer(value));
	}

	public static int getItemValue(int itemID) {
		return ((Integer) itemTable.get(new Integer(3 << 24 | itemID)))
				.intValue();
	}

	public static int getScreenHeight() {
		return instance.getHeight();
	}

	public static int getScreenWidth() {
		return instance.getWidth();
	}

	public static void repaintNow() {
		// serviceRepaints waits for the pending paint, so paint runs while the flag is set.
		repainting = true;
		instance.repaint();
		instance.serviceRepaints();
		repainting = false;
	}

	private static char[][][] charMap;

	public static void setFont(BitmapFont font) {
		softKeyFont = font;

		if (font != null) {
			int height = font.getHeight();
			// Adds 2 pixels above and 2 below the glyph height.
			height = height + 2 + 2;
			if (height > GameScreen2.lineHeight) {
				GameScreen2.lineHeight = height;
			}

		}
	}

	public static void saveRecord(String recordName, byte[] data) {
		// Pauses the midlet timer before any record store work, even when saving is disabled.
		GameMidlet.timerPaused = true;
		if (saveDisabled) {
			return;
		}

		try {
			// Null data deletes the whole store; a missing store throws, and that is ignored.
			if (data == null) {
				RecordStore.deleteRecordStore(recordName);
			}
		} catch (Exception e) {
		}

		if (data != null) {
			RecordStore store = null;
			try {
				// Creates the store if needed; writeRecord always puts the data in record 1.
				store = RecordStore.openRecordStore(
						recordName, true);
				writeRecord(store, data);
			} catch (Exception e) {
				return;
			} finally {
				closeStore(store);
			}
		}
		return;
	}

	// mode 1 saves even when saving is disabled
	public static void saveRecordWithMode(String recordName, byte[] data,
			int mode) {
		GameMidlet.timerPaused = true;
		if (saveDisabled && mode != 1) {
			return;
		}

		try {
			if (data == null) {
				RecordStore.deleteRecordStore(recordName);
			}
		} catch (Exception e) {
		}

		if (data != null) {
			RecordStore store = null;
			try {
				store = RecordStore.openRecordStore(
						recordName, true);
				writeRecord(store, data);
			} catch (Exception e) {
				return;
			} finally {
				closeStore(store);
			}
		}
	}

	public static byte[] readRecord(String recordName) {
		GameMidlet.timerPaused = true;
		byte data[] = null;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(
					recordName, false);
			// Returns null when the store does not exist or record 1 cannot be read.
			data = store.getRecord(1);
		} catch (Exception e) {
		} finally {
			closeStore(store);
		}
		return data;
	}

	// the record is written over in place, so a failed write leaves the old one
	private static void writeRecord(RecordStore store, byte[] data)
			throws Exception {
		// An empty store gets its first record, which RMS numbers 1, matching the later setRecord
		// and getRecord calls.
		if (store.getNumRecords() == 0) {
			store.addRecord(data, 0, data.length);
		} else {
			store.setRecord(1, data, 0, data.length);
		}
	}

	private static void closeStore(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	public static DataInputStream openDataStream(int id) {
		// An id of -1 yields null instead of a stream.
		return id == -1 ? null : new DataInputStream(
				new ByteArrayInputStream(loadData(id)));
	}

	public static void disableSave() {
		saveDisabled = true;
	}

	public static int getLanguageIndex() {
		return languageIndex;
	}

	public static int getVolume() {
		return volume;
	}

	public static void playSound(int id, int times) {
		// Nothing plays while sound is blocked, when volume is 0, or for id -1.
		if (soundBlocked) {
			return;
		}

		if (volume != 0) {
			if (id != -1) {
				closePlayer(null);
				// Stops the current sound and stores the id and loop count, so setVolume can
				// restart it.
				stopAndReset();
				loopCount = times;
				player = startPlayer(id, times, volume);
				soundId = id;
			}
		}
	}

	public static void stopSound() {
		if (player != null) {
			closePlayer(player);
			player = null;
		}

	}

	public static void stopPlayer() {
		closePlayer(null);
	}

	private static Player startPlayer(int id, int times, int volume) {
		Player p = null;
		try {
			p = createPlayer(id);
			// 300 is Player.PREFETCHED, so prefetch is skipped for a player that has already
			// reached that state.
			if (p.getState() != 300) {
				p.prefetch();
			}

			p.setLoopCount(times);
			VolumeControl vc = (VolumeControl) p
					.getControl("VolumeControl");
			if (vc != null) {
				// VolumeControl levels run from 0 to 100, so volume 1 maps to 20 and volume 5 to
				// 100.
				vc.setLevel(volume * 20);
			}

			p.start();
		} catch (Exception e) {
		}

		// May return null, or a player that failed to start, because errors are swallowed.
		return p;
	}

	public static void setVolume(int volume) {
		GameScreen2.volume = volume;
		if (volume == 0) {
			
			// Volume 0 stops the sound and forgets its id, so a later volume change has nothing to
			// restart.
			stopAndReset();
		} else {
			closePlayer(player);
			// closePlayer leaves the reference set, so a non-null player means a sound existed and
			// is restarted at the new level.
			if (!soundBlocked && volume != 0 && player != null) {
				player = startPlayer(soundId, loopCount,
						volume);
			}
		}
	}

	public static void stopAndReset() {
		closePlayer(player);
		soundId = -1;
		player = null;
	}

	/**
	 * Player events are ignored.
	 */
	public final void playerUpdate(Player p, String event, Object eventData) {

	}
	
	// App & Language

	public static void initialize() {
		
		GameMidlet.timerPaused = true;
		// getAppString takes IDs from 1 to 24, stored at index ID minus one.
		appStrings = new String[24];

		try {
			DataInputStream stream = null;
			InputStream input = instance.getClass()
					.getResourceAsStream("p");
			if (input != null) {
				stream = new DataInputStream(input);

				try {
					// Each record is a 1-based index byte followed by a UTF string, and the loop
					// ends at EOF. A missing resource leaves all entries null.
					while (true) {
						int appNum = stream.readByte();
						appStrings[appNum - 1] = stream.readUTF();
					}
				} catch (EOFException e) { // end of data
					stream.close();
				}
			}
		} catch (Exception e) {
		}

		// JAD properties override the bundled values
		String value;
		for (int i = 1; i <= 24; ++i) {
			value = GameMidlet.instance.getAppProperty("DCHOC-" + i);
			if (value != null) {
				appStrings[i - 1] = value;
			}
		}

		int langIndex = 0;
		Vector langItems = new Vector();

		// Language 0 is always read, and each further language counts only if its file l<n>_0
		// exists. Labels 0, 1 and 3 of each language give column 0, the name and column 1 of its
		// table row.
		do {
			languageIndex = langIndex;
			langItems.addElement(readString(0x0));
			langItems.addElement(readString(0x1));
			langItems.addElement(readString(0x3));
			++langIndex;
		} while (loadResource("l" + langIndex + '_' + 0));

		languageTable = new String[langIndex][2];
		int itemIndex = 0;
		languageNames = new String[langIndex];

		int defaultLang = 0;
		for (int index = 0; index < langIndex; ++index) {
			languageTable[index][0] = (String) langItems
					.elementAt(itemIndex++);
			languageNames[index] = (String) langItems
					.elementAt(itemIndex++);

			// The language whose name equals app string 7 becomes the default; with no match it
			// stays 0, and with several matches the last one wins.
			if (languageNames[index].equals(appStrings[6])) {
				defaultLang = index;
			}

			languageTable[index][1] = (String) langItems
					.elementAt(itemIndex++);
		}

		languageIndex = defaultLang;
		// Override records are a language name, an id and a target id, keyed by the name
		// concatenated with the id. A name of void drops the whole table, so no ids are remapped.
		idOverrides = new Hashtable();

		try {
			DataInputStream stream = new DataInputStream(
					new ByteArrayInputStream(loadData(9699331)));

			try {
				while (true) {
					value = stream.readUTF(); // language name
					if ("void".equals(value)) {
						idOverrides = null;
						break;
					}
					int id = stream.readInt();
					int target = stream.readInt();
					idOverrides.put(value + id, new Integer(target));
				}
			} catch (EOFException e) {
			}

			stream.close();
		} catch (Exception e) {
		}

		// Resets the item table and soft keys, so items must be put after this call.
		itemTable = new Hashtable();
		leftItem = -1;
		rightItem = -1;
	}

	private static boolean loadResource(String resourceName) {
		// Only one file is cached, and asking for it again returns true without reading.
		if (resourceName.equals(loadedResource)) {
			return true;
		} else {
			GameMidlet.timerPaused = true;
			// Clears the cache first, so a failed load leaves nothing cached.
			loadedResource = null;
			resourceData = null;

			try {
				resourceData = new byte[4];
				InputStream input;
				int index = 4;
				if ((input = instance.getClass().getResourceAsStream(resourceName)) != null) {
					// the first four bytes hold the total size
					input.read(resourceData, 0, resourceData.length);
					// The new buffer spans the whole file, header included, so entry offsets index
					// it directly. Its first four bytes stay zero because the header was read into
					// the old buffer.
					resourceData = new byte[readIntAt(0)];

					// Keeps reading until the buffer is full, since read may return fewer bytes
					// than asked for.
					for (; index < resourceData.length; index += input.read(resourceData, index,
							resourceData.length - index)) {
					}

					input.close();
					loadedResource = resourceName;
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}
	}

	public static String getAppString(int appStringsID) {
		// IDs run from 1 to 24.
		return appStrings[appStringsID - 1];
	}

	public static int getLineHeight() {
		return lineHeight;
	}

	// The upper 16 bits select the resource file, the lower 16 bits the entry in it
	public static byte[] loadData(int entry) {
		byte ret[] = null;

		if (entry != -1) {
			if (idOverrides != null) {
				// An override for the current language replaces the id, and an override of -1
				// means no data.
				Integer id = (Integer) idOverrides.get(languageNames[languageIndex] + entry);
				if (id != null && (entry = id) == -1) {
					return null;
				}
			}

			// Example: 0x00020005 loads file r2 and returns its entry 5.
			int fileIndex = entry >>> 16;
			entry &= 65535;
			String fileName = "r" + fileIndex;
			loadResource(fileName);
			ret = extractEntry(entry);
		}
		return ret;
	}
	
	public static Image getImage(int imageId) {
		Image image = null;
		if (imageId != -1) {
			if (idOverrides != null) {
				Integer id = (Integer) idOverrides.get(languageNames[languageIndex] + imageId);
				if (id != null && (imageId = id) == -1) {
					return null;
				}
			}
			byte[] imageData = loadData(imageId);
			image = Image.createImage(imageData, 0, imageData.length);
		}

		return image;
	}

	public static String[][] getLanguages() {
		return languageTable;
	}

	public static void setLanguage(int languageIndex) {
		GameScreen2.languageIndex = languageIndex;
	}

	public static void setMidlet(GameMidlet _midlet) {
		
		if (instance == null) {
			instance = new GameScreen2();
		}
		midlet = _midlet;
	}

	public static void setVisible(boolean _shown) {
		shown = false;
		// Makes the canvas current and flags the resulting showNotify to skip startApp.
		suppressStart = true;
		GameScreen2 screen = instance;
		Display.getDisplay(GameMidlet.instance).setCurrent(screen);
	}
	
	private static Player player;
	private static int soundId;
	private static int volume;
	private static int loopCount;
	private static boolean soundBlocked;

	private static final String[] mimeTypes = new String[] { "audio/midi",
			"audio/wav", "audio/amr", "audio/mpeg" };
	private static final String[] suffixes = new String[] { ".mid", ".wav",
			".amr", ".mp3" };

	private static Player createPlayer(int id) {
		Player p = null;

		try {
			InputStream data = new ByteArrayInputStream(
					loadData(id));
			// The data is always played as MIDI.
			p = Manager.createPlayer(data, mimeTypes[0]);
			p.addPlayerListener(instance);
		} catch (Exception e) {
			return null;
		}

		return p;
	}

	private static String loadedResource;
	private static byte[] resourceData;
	private static int languageIndex;

	private static String[][] languageTable;
	private static String[] languageNames;
	private static String[] appStrings;
	private static Hashtable idOverrides;
	private static boolean saveDisabled;

	private static int readIntAt(int localOffset) {
		// Reads a big-endian int from the cached file.
		return (resourceData[localOffset] & 255) << 24
				| (resourceData[localOffset + 1] & 255) << 16
				| (resourceData[localOffset + 2] & 255) << 8
				| resourceData[localOffset + 3] & 255;
	}

	// Entry offsets follow the total size and the entry count in the resource header
	private static byte[] extractEntry(int entry) {
		int total = resourceData.length;
		int count = readIntAt(4);
		// Entry n's offset sits at byte 8 + 4n, after the size and count fields.
		int offset = readIntAt(8 + (entry << 2));
		int length;

		// Length is the gap to the next entry's offset, and the last entry runs to the end of the
		// file. Example: with 3 entries, entry 2 ends at the file length.
		if (entry == count - 1) {
			length = total - offset;
		} else {
			length = readIntAt(8 + (entry << 2) + 4) - offset;
		}

		byte[] data = new byte[length];
		System.arraycopy(resourceData, offset, data, 0, length);
		return data;
	}

	private static String replaceFirst(String text, String token, String replacement) {
		int index;
		// Only the first occurrence is replaced, and text without the token comes back as is.
		if ((index = text.indexOf(token)) >= 0) {
			text = text.substring(0, index) + replacement
					+ text.substring(index + token.length());
		}

		return text;
	}

	public static String readString(int labelID) {
		String text = null;
		if (labelID == -1)
			return null;
		// -1 means no label and -2 an empty one; neither touches a file.
		if (labelID == -2) {
			return "";
		}

		try {
			int fileIndex = labelID >>> 16;
			int entry = labelID & 65535;
			// Labels come from the current language's files, so setLanguage changes what later
			// calls return.
			String fileName = "l" + languageIndex + "_" + fileIndex;

			loadResource(fileName);
			InputStream input = new ByteArrayInputStream(
					extractEntry(entry));
			DataInputStream stream = new DataInputStream(
					input);
			// Each entry holds one UTF string; any failure yields null.
			text = stream.readUTF();
			stream.close();
		} catch (Exception e) {
		}

		return text;
	}

	public static String replaceArgs(String text, String[] args) {
		try {
			// One argument fills %U, while several fill %0U, %1U and so on. Example: "Level %0U of
			// %1U" with 3 and 9 gives "Level 3 of 9". A null array throws, and the text comes back
			// unchanged.
			if (args.length == 1) {
				text = replaceFirst(text, "%U", args[0]);
			} else {
				for (int i = 0; i < args.length; ++i) {
					text = replaceFirst(text, "%" + i + "U",
							args[i]);
				}
			}
		} catch (Exception e) {
		}

		return text;
	}

	// Encodes the number built from app string 2 in base 36
	public static String buildCode() {
		int digit;
		// Starts from 11110000 plus the number in app string 2.
		int value = Integer.parseInt("1111") * 10000;
		value += Integer.parseInt(appStrings[1]);
		int place = 1;
		String code = "";

		do {
			// Digits come out least significant first and are prepended, using 0-9 then A-Z.
			// Example: 71 gives digit 35 (Z), then 1, so the code is 1Z.
			digit = (value / place) % 36;
			value -= digit * place;
			place *= 36;
			
			if (digit > 9) {
				code = "" + (char) ((digit - 10) + 65) + code;
			} else {
				code = digit + code;
			}
		} while (value > 0);

		return code;
	}

	// Maps a key code to a digit key code; game actions map to the keys 2, 4, 5, 6 and 8
	static public int mapKeyCode(int keyCode) {
		int ret = 0x0000;
		if (keyCode >= 48 && keyCode < 58) { // 0-9
			return keyCode;
		}

		if (keyCode == 42 || keyCode == 35) { // * or #
			return keyCode;
		}

		int action;
		try {
			// getGameAction may throw for an unknown code; that case and action 0 both return 0.
			action = instance.getGameAction(keyCode);
		} catch (Exception e) {
			return ret;
		}
		if (action == 0) {
			return ret;
		}
		int digitKey = 0x0000;
		// The Canvas actions FIRE, UP, DOWN, LEFT and RIGHT map to the codes of 5, 2, 8, 4 and 6,
		// and any other action returns 0.
		if (action == 8) {
			digitKey = 0x35;
		} else if (action == 1) {
			digitKey = 0x32;
		} else if (action == 6) {
			digitKey = 0x38;
		} else if (action == 2) {
			digitKey = 0x34;
		} else if (action == 5) {
			digitKey = 0x36;
		}
		
		return digitKey;
	}

	public static String getSoftKeyLabel(int keyID) {

		int labelIds[][] = {
				{ -1, -2, -2, -2, -2 },
				{ -1, -2, -2, -2, -1 },
				{ -1, 327758, -2, 327759, 327760 } 
		};
		
		int table = 2;
		String labelText = null;
		
		String navigationPress;
		
		int mode = 0;
		// App string 22 picks the column of the last label row, and when it is absent the result
		// is empty. It must parse as an integer from 0 to 4.
		if ((navigationPress = appStrings[21]) != null) {
			mode = Integer.parseInt(navigationPress);
			// single-character labels are treated as empty
			if ((labelText = readString(labelIds[table][mode])) != null  
			&& labelText.length() == 1) {
				labelText = null;
			}
		}
		if (labelText != null) {
			// Null labels, including those from -1 entries, become empty strings.
			return labelText;
		} else {
			return "";
		}
	}

	
	private static GameScreenFlow menu;

	public static GameScreenFlow getMenu() {
		// Created on the first call and shared afterwards.
		if (menu == null) {
			menu = new GameScreenFlow();
		}
		return menu;
	}
}
