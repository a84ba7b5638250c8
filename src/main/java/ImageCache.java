/*
 * Decodes packed sprite resources into short arrays and turns their image references into slots of
 * a shared image cache. It also encodes raw pixel data as PNG bytes for the platform decoder and
 * fills ellipses and Bezier outlines with one-pixel-high rectangles. `initialize` must run first,
 * because palette-typed images read `palettes`. `loadSprite` either decodes an image at once or
 * queues it, and `loadNext` then drains the queue one image per call. The `cache` Vector and the
 * four parallel arrays share one slot index, which sprites store, and `updateUseCounts` and
 * `evictUnused` use that index to release images.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Loads sprite data, builds and caches their images and draws filled shapes.
public final class ImageCache
{
	/**
	 * Slot i holds the decoded Image or null. The same index is used in useCounts, cacheKeys,
	 * cacheTypes and cacheParams and in type-1 sprite elements, so slots are reused but never
	 * removed.
	 */
	public static Vector cache = new Vector(363, 363);
	
	/**
	 * Per-slot reference count changed by updateUseCounts; a slot at zero is dropped by
	 * evictUnused.
	 */
	private static short[] useCounts = new short[363];
	
	/**
	 * Image id per slot; -1 marks a slot freed by evictUnused that findCacheEntry(-1, ...) hands
	 * out again.
	 */
	private static int[] cacheKeys = new int[363];
	
	/**
	 * Decode type per slot, read back masked to 0..255 so 253, 254 and 255 compare correctly.
	 */
	private static byte[] cacheTypes = new byte[363];
	
	/**
	 * Packed as (scale - 1) << 8 | baked flip, so the same image at another scale or baked flip
	 * gets its own slot.
	 */
	private static short[] cacheParams = new short[363];
	
	/**
	 * One palette per entry of the index resource, each colour packed as 0xRRGGBBFF; a decode type
	 * below 253 selects the palette.
	 */
	private static int[][] palettes;
	
	/**
	 * Five ints per pending decode: slot, image id, type, baked flip, scale. Entries are kept
	 * ascending by image id, and the array is null whenever nothing is pending.
	 */
	private static int[] loadQueue;
	
	/**
	 * Number of queued entries, including those already decoded since the last reset.
	 */
	private static int queueSize;
	
	/**
	 * Index of the next entry loadNext will decode.
	 */
	private static int queueIndex;
	
	/**
	 * One frame (slot 4) whose table entry points at index 8, where a zero rect count and a zero
	 * element count follow, with duration 32767. loadSprite returns this same array for id -1, so
	 * it is shared by every caller.
	 */
	private static final short[] defaultSpriteData = new short[] { 0, 0, 0, 0, 1, 0, 8, 32767, 0, 0 };
	
	/**
	 * Each 4-byte entry of the index resource names a palette resource made of 3-byte RGB triples.
	 */
	public static void initialize()
	{
		byte[] data = GameScreen2.loadData(9043968);
		
		palettes = new int[data.length >> 2][];
		
		for (int i = 0, j = 0; i < palettes.length; i++)
		{
			// Big-endian id; the sign extension of the first byte is shifted out of the way, so
			// only its 8 bits remain.
			int id = (data[j++] << 24) | ((data[j++] & 0xff) << 8 * 2) | ((data[j++] & 0xff) << 8 * 1) | (data[j++] & 0xff);
			
			byte[] paletteData = GameScreen2.loadData(id);
			
			palettes[i] = new int[paletteData.length / 3];
			
			// Bytes 0x12, 0x34, 0x56 become 0x123456FF. The low byte is the opaque alpha, and
			// encodePng's PLTE writer drops it.
			for (int k = palettes[i].length; --k >= 0;) palettes[i][k] = (paletteData[k * 3] << 8 * 3) | ((paletteData[k * 3 + 1] & 0xff) << 8 * 2) | ((paletteData[k * 3 + 2] & 0xff) << 8 * 1) | 0xff;
		}
	}
	
	/**
	 * Output layout: slots 0..3 are header values, slot 4 is the frame count and slot 5 is a
	 * header byte. From slot 6 come three shorts per frame, holding the frame's data offset and
	 * its duration. Frame data follows: a rect count, 5 shorts per rect, an element count, then
	 * the elements.
	 */
	public static short[] loadSprite(int id, boolean now)
	{
		if (id == -1) return defaultSpriteData;
		
		// A deferred load restarts decoding progress at the queue head; entries already decoded
		// are skipped by loadNext's null check.
		if (!now) queueIndex = 0;
		
		byte[] s = GameScreen2.loadData(id);
		
		int dataSize = s.length;
		
		// The first two bytes give the total length in shorts, unsigned big-endian, so the array
		// is sized exactly once.
		short[] sprite = new short[((s[0] & 0xff) << 8) | (s[1] & 0xff)];
		
		// Flag bit 0 clear means one-byte coordinates and bit 1 clear means one-byte durations;
		// otherwise both use two bytes.
		boolean byteCoords = (s[2] & 1) == 0;
		
		boolean byteDurations = (s[2] & 2) == 0;
		
		int frameCount = s[3] & 0xff;
		
		sprite[5] = (short)s[4];
		
		// The header is 9 bytes with byte coordinates and 13 bytes with two-byte coordinates.
		int pos = 9;
		
		if (byteCoords)
		{
			sprite[0] = (short)s[5];
			
			sprite[1] = (short)s[6];
			
			sprite[2] = (short)(s[7] & 0xff);
			
			sprite[3] = (short)(s[8] & 0xff);
		}
		else
		{
			sprite[0] = (short)((s[5] << 8) | (s[6] & 0xff));
			
			sprite[1] = (short)((s[7] << 8) | (s[8] & 0xff));
			
			sprite[2] = (short)((s[9] << 8) | (s[10] & 0xff));
			
			sprite[3] = (short)((s[11] << 8) | (s[12] & 0xff));
			
			pos = 13;
		}
		
		// All frame position bytes come first, then all durations, and they are stored interleaved
		// at 6 + i * 3 and 7 + i * 3.
		if (frameCount != 0)
		{
			for (int i = 0; i < frameCount; i++) sprite[6 + i * 3] = (short)(s[pos++] & 0xff);
			
			for (int i = 0; i < frameCount; i++)
			{
				if (byteDurations) sprite[7 + i * 3] = (short)(s[pos++] & 0xff);
				else sprite[7 + i * 3] = (short)((s[pos++] << 8) | (s[pos++] & 0xff));
			}
		}
		else
		{
			// A sprite without a frame table gets one inline frame (marker 255) lasting 32767.
			frameCount = 1;
			
			sprite[6] = 255;
			
			sprite[7] = 32767;
		}
		
		sprite[4] = (short)frameCount;
		
		int[] param = new int[2];
		
		// Frame data is appended right after the frame table, whose size depends on frameCount.
		int spritePos = 6 + frameCount * 3;
		
		for (int i = 0; i < frameCount; i++)
		{
			int framePos = sprite[6 + i * 3];
			
			// The marker 255 means the frame's data follows inline; any other value is the index
			// of an earlier frame to share.
			if (framePos == 255)
			{
				framePos = spritePos;
				
				int rectCount = 0;
				
				// The slot is reserved now and filled once the zero terminator gives the count.
				int rectCountPos = spritePos;
				
				spritePos++;
				
				int code = s[pos++] & 0xff;
				
				while (code != 0)
				{
					// A non-zero code starts a rect, stored as code - 1 followed by four values, 5
					// shorts in all.
					sprite[spritePos++] = (short)(code - 1);
					
					if (byteCoords)
					{
						sprite[spritePos++] = (short)s[pos++];
						
						sprite[spritePos++] = (short)s[pos++];
						
						sprite[spritePos++] = (short)(s[pos++] & 0xff);
						
						sprite[spritePos++] = (short)(s[pos++] & 0xff);
					}
					else
					{
						sprite[spritePos++] = (short)((s[pos++] << 8) | (s[pos++] & 0xff));
						
						sprite[spritePos++] = (short)((s[pos++] << 8) | (s[pos++] & 0xff));
						
						sprite[spritePos++] = (short)((s[pos++] << 8) | (s[pos++] & 0xff));
						
						sprite[spritePos++] = (short)((s[pos++] << 8) | (s[pos++] & 0xff));
					}
					
					code = s[pos++] & 0xff;
					
					rectCount++;
				}
				
				sprite[rectCountPos] = (short)rectCount;
				
				int elementsCount = 0;
				
				int elementsCountPos = spritePos;
				
				// Elements are read only when bytes remain. Each element stores its code first,
				// and the list ends at a zero code or at the end of the data.
				if (pos < dataSize) for (spritePos++, code = s[pos++]; code != 0; code = s[pos++])
				{
					sprite[spritePos++] = (short)code;
					
					switch (code)
					{
					// Code 4 takes 7 shorts: code, a signed byte, a 16-bit value and four
					// coordinates.
					case 4:
					{
						sprite[spritePos++] = (short)s[pos++];
						
						sprite[spritePos++] = (short)((s[pos++] << 8) | (s[pos++] & 0xff));
						
						if (byteCoords)
						{
							sprite[spritePos++] = (short)s[pos++];
							
							sprite[spritePos++] = (short)s[pos++];
							
							sprite[spritePos++] = (short)s[pos++];
							
							sprite[spritePos++] = (short)s[pos++];
						}
						else
						{
							sprite[spritePos++] = (short)((s[pos++] << 8) | (s[pos++] & 0xff));
							
							sprite[spritePos++] = (short)((s[pos++] << 8) | (s[pos++] & 0xff));
							
							sprite[spritePos++] = (short)((s[pos++] << 8) | (s[pos++] & 0xff));
							
							sprite[spritePos++] = (short)((s[pos++] << 8) | (s[pos++] & 0xff));
						}
						
						break;
					}
					// Code 8 takes 4 + 6 * count shorts: code, a byte, a 16-bit value, count, then
					// count groups of six coordinates.
					case 8:
					{
						sprite[spritePos++] = (short)s[pos++];
						
						sprite[spritePos++] = (short)((s[pos++] << 8) | (s[pos++] & 0xff));
						
						int count;
						
						if (byteCoords)
						{
							sprite[spritePos++] = (short)(count = s[pos++] & 0xff);
							
							count *= 6;
							
							while (--count >= 0) sprite[spritePos++] = (short)s[pos++];
						}
						else
						{
							sprite[spritePos++] = (short)(count = s[pos++] & 0xff);
							
							count *= 6;
							
							while (--count >= 0) sprite[spritePos++] = (short)((s[pos++] << 8) | (s[pos++] & 0xff));
						}
						
						break;
					}
					// Code 7 takes 5 shorts: code, then two signed and two unsigned coordinates.
					case 7:
					{
						if (byteCoords)
						{
							sprite[spritePos++] = (short)s[pos++];
							
							sprite[spritePos++] = (short)s[pos++];
							
							sprite[spritePos++] = (short)(s[pos++] & 0xff);
							
							sprite[spritePos++] = (short)(s[pos++] & 0xff);
						}
						else
						{
							sprite[spritePos++] = (short)((s[pos++] << 8) | (s[pos++] & 0xff));
							
							sprite[spritePos++] = (short)((s[pos++] << 8) | (s[pos++] & 0xff));
							
							sprite[spritePos++] = (short)((s[pos++] << 8) | (s[pos++] & 0xff));
							
							sprite[spritePos++] = (short)((s[pos++] << 8) | (s[pos++] & 0xff));
						}
						
						break;
					}
					// Code 1 is an image reference stored as 5 shorts: code, x, y, cache slot and
					// draw-time flip.
					case 1:
					{
						if (byteCoords)
						{
							sprite[spritePos++] = (short)s[pos++];
							
							sprite[spritePos++] = (short)s[pos++];
						}
						else
						{
							sprite[spritePos++] = (short)((s[pos++] << 8) | (s[pos++] & 0xff));
							
							sprite[spritePos++] = (short)((s[pos++] << 8) | (s[pos++] & 0xff));
						}
						
						// The high nibble is scale - 1 and the low nibble is the flip, so 0x13
						// gives scale 2 and flip 3.
						int size = s[pos++] & 0xff;
						
						int scale = (size >> 4) + 1;
						
						int flip = size & 0xf;
						
						int imageId = (s[pos++] << 24) | ((s[pos++] & 0xff) << 16) | ((s[pos++] & 0xff) << 8) | (s[pos++] & 0xff);
						
						size = s[pos++] & 0xff;
						
						param[1] = 0;
						
						boolean flipOnDraw = true;
						
						int bakedFlip = 0;
						
						// for type 255 the low nibble holds the flip bits of the image
						if (size == 255)
						{
							bakedFlip = flip;
							
							flipOnDraw = false;
						}
						
						// With scale 2 and flip 3, type 255 gives 0x103 and a draw flip of 0,
						// while type 5 gives 0x100 and a draw flip of 3.
						int cacheParam = (scale - 1) << 8 | bakedFlip;
						
						// An existing slot with the same id, type and parameters is shared instead
						// of decoding again.
						int cacheIndex = findCacheEntry(imageId, size, cacheParam);
						
						if (cacheIndex != -1)
						{
							param[0] = cacheIndex;
							
							if (flipOnDraw) param[1] = flip;
						}
						else
						{
							// Otherwise a freed slot is reused, and only if none exists does a new
							// slot go at the end.
							cacheIndex = findCacheEntry(-1, 0, 0);
							
							if (cacheIndex == -1)
							{
								cacheIndex = cache.size();
								
								// The parallel arrays are doubled together when full so every slot
								// index stays valid in all of them.
								if (cacheIndex == cacheKeys.length)
								{
									int[] keys = new int[cacheIndex << 1];
									
									byte[] types = new byte[cacheIndex << 1];
									
									short[] usages = new short[cacheIndex << 1];
									
									short[] params = new short[cacheIndex << 1];
									
									System.arraycopy(cacheKeys, 0, keys, 0, cacheIndex);
									
									System.arraycopy(cacheTypes, 0, types, 0, cacheIndex);
									
									System.arraycopy(useCounts, 0, usages, 0, cacheIndex);
									
									System.arraycopy(cacheParams, 0, params, 0, cacheIndex);
									
									cacheKeys = keys;
									
									cacheTypes = types;
									
									useCounts = usages;
									
									cacheParams = params;
								}
								
								// Only a brand-new slot is zeroed; a reused freed slot keeps its
								// existing count.
								useCounts[cacheIndex] = 0;
							}
							
							cacheKeys[cacheIndex] = imageId;
							
							cacheTypes[cacheIndex] = (byte)size;
							
							cacheParams[cacheIndex] = (short)cacheParam;
							
							// A new slot gets a null placeholder so setElementAt and loadNext can
							// address it.
							if (cacheIndex == cache.size()) cache.addElement(null);
							
							// Scale reaches decodeImage as 10-bit fixed point, so scale 2 becomes
							// 2048.
							if (now) cache.setElementAt(decodeImage(imageId, size, bakedFlip, scale << 10), cacheIndex);
							else
							{
								// The queue starts with room for 363 entries and doubles when
								// full.
								if (loadQueue == null) loadQueue = new int[363 * 5];
								
								int queuePos = queueSize * 5;
								
								if (queuePos == loadQueue.length)
								{
									int[] array = new int[loadQueue.length << 1];
									
									System.arraycopy(loadQueue, 0, array, 0, queuePos);
									
									loadQueue = array;
								}
								
								loadQueue[queuePos] = cacheIndex;
								
								loadQueue[queuePos + 1] = imageId;
								
								loadQueue[queuePos + 2] = size;
								
								loadQueue[queuePos + 3] = bakedFlip;
								
								loadQueue[queuePos + 4] = scale;
								
								queueSize++;
								
								// keep the queue sorted by image id
								while (queuePos > 0)
								{
									// Insertion step: the new 5-int record is swapped toward the
									// front while its image id is smaller, and equal ids keep
									// their order.
									if (loadQueue[queuePos + 1] < loadQueue[queuePos + 1 - 5])
									{
										int[] array = loadQueue;
										
										int n = 5;
										
										int lower = queuePos - 5;
										
										int upper = queuePos;
										
										while (--n >= 0)
										{
											int tmp = array[upper];
											
											array[upper] = array[lower];
											
											array[lower] = tmp;
											
											upper++;
											
											lower++;
										}
										
										queuePos -= 5;
									}
									else break;
								}
							}
							
							// Both paths leave param[0] as the slot and param[1] as the flip to
							// apply when drawing.
							param[0] = cacheIndex;
							
							if (flipOnDraw) param[1] = flip;
						}
						
						sprite[spritePos++] = (short)param[0];
						
						sprite[spritePos++] = (short)param[1];
						
						break;
					}
					// Other codes take 7 shorts, laid out like code 4 but with the last two
					// coordinates unsigned.
					default:
					{
						sprite[spritePos++] = (short)s[pos++];
						
						sprite[spritePos++] = (short)((s[pos++] << 8) | (s[pos++] & 0xff));
						
						if (byteCoords)
						{
							sprite[spritePos++] = (short)s[pos++];
							
							sprite[spritePos++] = (short)s[pos++];
							
							sprite[spritePos++] = (short)(s[pos++] & 0xff);
							
							sprite[spritePos++] = (short)(s[pos++] & 0xff);
						}
						else
						{
							sprite[spritePos++] = (short)((s[pos++] << 8) | (s[pos++] & 0xff));
							
							sprite[spritePos++] = (short)((s[pos++] << 8) | (s[pos++] & 0xff));
							
							sprite[spritePos++] = (short)((s[pos++] << 8) | (s[pos++] & 0xff));
							
							sprite[spritePos++] = (short)((s[pos++] << 8) | (s[pos++] & 0xff));
						}
						
						break;
					}
					}
					
					elementsCount++;
					
					// The data may end without a zero terminator.
					if (pos == dataSize) break;
				}
				
				sprite[elementsCountPos] = (short)elementsCount;
			}
			else framePos = sprite[6 + framePos * 3] | 0x8000;
			
			// A reference stores the earlier frame's resolved offset with bit 0x8000 set. Only
			// frames before it are resolved by then, and updateUseCounts skips marked frames.
			sprite[6 + i * 3] = (short)framePos;
		}
		
		return sprite;
	}
	
	/**
	 * Each id is loaded with the same mode, and -1 yields the shared default array.
	 */
	public static short[][] loadSprites(int[] ids, boolean now)
	{
		short[][] sprites = new short[ids.length][];
		
		for (int i = 0; i < ids.length; i++) sprites[i] = loadSprite(ids[i], now);
		
		return sprites;
	}
	
	/**
	 * The descriptor resource holds the scale nibble in byte 0, the image id in bytes 1..4 and the
	 * type in byte 5. The image is decoded without a baked flip and without the cache, and id -1
	 * gives null.
	 */
	public static Image createImage(int id, int unusedFlip, int unusedScale)
	{
		Image image = null;
		
		if (id != -1)
		{
			byte[] s = GameScreen2.loadData(id);
			
			int scale = ((s[0] & 0xff) >> 4) + 1;
			
			int imageId = (s[1] << 24) | ((s[2] & 0xff) << 16) | ((s[3] & 0xff) << 8) | (s[4] & 0xff);
			
			int type = s[5] & 0xff;
			
			image = decodeImage(imageId, type, 0, scale << 10);
		}
		
		return image;
	}
	
	/**
	 * This is the total queued since the last reset, not the number remaining; loadNext clears it
	 * after the final entry.
	 */
	public static int pendingCount()
	{
		return queueSize;
	}
	
	/**
	 * Call only while entries remain, since loadQueue is null once the queue has been drained.
	 */
	public static void loadNext()
	{
		int pos = queueIndex * 5;
		
		int index = loadQueue[pos++];
		
		// A slot that already holds an image is not decoded again.
		if (cache.elementAt(index) == null)
		{
			int imageId = loadQueue[pos++];
			
			int type = loadQueue[pos++];
			
			int flip = loadQueue[pos++];
			
			int scale = loadQueue[pos++];
			
			cache.setElementAt(decodeImage(imageId, type, flip, scale << 10), index);
		}
		
		queueIndex++;
		
		// After the last entry the queue is dropped and both counters reset, so pendingCount
		// returns 0.
		if (queueIndex == queueSize)
		{
			loadQueue = null;
			
			queueIndex = 0;
			
			queueSize = 0;
		}
	}
	
	/**
	 * Type 253 is delegated to GameScreen2.getImage. A type below 253 is palette data with a
	 * 10-byte header, 254 is 3-byte RGB and 255 is 4-byte RGBA, both after a 2-byte width.
	 */
	private static Image decodeImage(int imageId, int type, int flip, int scale)
	{
		if (type == 253) return GameScreen2.getImage(imageId);
		
		byte[] data = GameScreen2.loadData(imageId);
		
		int width = (data[0] << 8) | (data[1] & 0xff);
		
		byte[] result;
		
		if (type < 254)
		{
			// Palette data is 10 header bytes plus one byte per pixel, so 1010 bytes at width 100
			// give height 10.
			int height = (data.length - 10) / width;
			
			result = encodePng(palettes[type], data, width, height, -1, 10, flip, scale);
		}
		else
		{
			int height = (data.length - 2) / width;
			
			// The 2 + 3 * width * height bytes of type 254 give height by dividing by 3; the 4
			// bytes per pixel of type 255 use a shift by 2.
			if (type == 254) height /= 3;
			else height >>= 2;
			
			result = encodePng(null, data, width, height, type, 2, flip, scale);
		}
		
		return Image.createImage(result, 0, result.length);
	}
	
	/**
	 * The walk uses the element sizes written by loadSprite; delta is usually +1 or -1 per sprite.
	 */
	public static void updateUseCounts(short[] sprite, int delta)
	{
		if (sprite == null) return;
		
		for (int i = sprite[4]; --i >= 0;)
		{
			int framePos = sprite[6 + i * 3];
			
			// Shared frames are skipped so each inline frame's images are counted once.
			if ((framePos & 0x8000) != 0) continue;
			
			// This skips the rect count and 5 shorts per rect, landing on the element count.
			int pos = framePos + (sprite[framePos] * 5 + 1);
			
			int commandCount = sprite[pos++];
			
			while (--commandCount >= 0)
			{
				int command = sprite[pos];
				
				switch (command)
				{
				case 8:
				{
					pos += 3;
					
					int count = sprite[pos++] * 6;
					
					pos += count;
					
					break;
				}
				case 1:
				{
					pos += 3;
					
					int imageIndex = sprite[pos];
					
					pos += 2;
					
					int useCount = useCounts[imageIndex] + delta;
					
					// The count is clamped at zero, so extra releases cannot make it negative.
					if (useCount < 0) useCount = 0;
					
					useCounts[imageIndex] = (short)useCount;
					
					break;
				}
				case 7:
				{
					pos += 5;
					
					break;
				}
				default:
				{
					pos += 7;
					
					break;
				}
				}
			}
		}
	}
	
	/**
	 * An evicted slot keeps its Vector position but gets key -1, so loadSprite can reuse it.
	 */
	public static void evictUnused()
	{
		for (int i = cache.size(); --i >= 0;) if (useCounts[i] == 0 && cache.elementAt(i) != null)
		{
			cache.setElementAt(null, i);
			
			cacheKeys[i] = -1;
		}
	}
	
	/**
	 * Slots are searched from the last one. Key -1 matches any freed slot whatever its type or
	 * parameters.
	 */
	private static int findCacheEntry(int imageId, int type, int param)
	{
		for (int i = cache.size(); --i >= 0;) if (cacheKeys[i] == imageId && (imageId == -1 || (type == (cacheTypes[i] & 0xff) && param == cacheParams[i]))) return i;
		
		return -1;
	}
	
	// Fills an ellipse with radii rx and ry centred on (x, y), one row at a time.
	public static void fillCircle(Graphics g, int x, int y, int rx, int ry)
	{
		// For rx = ry = 2, rows y - 2 and y + 2 get width 1, rows y - 1 and y + 1 get width 3, and
		// row y gets width 5, drawn once.
		int ry2 = ry * ry;
		
		// This is ry² / rx² in 8-bit fixed point, so (dx² * aspect >> 8) compares against ry² -
		// dy².
		int aspect = (ry * ry << 8) / (rx * rx);
		
		int dxi = 0;
		
		int dx2i = 0;
		
		// dx2i tracks dxi² by adding odd numbers 1, 3, 5, ..., so step + 2 added to dx2i gives
		// (dxi + 1)².
		int step = -1;
		
		for (int dy = -ry; dy <= 0; dy++)
		{
			int limit = ry2 - dy * dy;
			
			while (dxi <= rx)
			{
				// The half-width only grows, because the limit rises as dy approaches 0. It widens
				// while (dxi + 1)² scaled by aspect still fits.
				if (dx2i * aspect >> 8 > limit || (dxi != rx && ((dx2i + step + 2) * aspect >> 8) <= limit))
				{
					step += 2;
					
					dx2i += step;
					
					dxi++;
					
					continue;
				}
				
				g.fillRect(x - dxi, y + dy, (dxi << 1) + 1, 1);
				
				// Each upper row is mirrored below the centre, and the centre row is drawn once.
				if (dy != 0) g.fillRect(x - dxi, y - dy, (dxi << 1) + 1, 1);
				
				break;
			}
		}
	}
	
	// Builds a PNG file whose image data is stored in uncompressed deflate blocks.
	private static byte[] encodePng(int[] palette, byte[] data, int srcWidth, int srcHeight, int type, int dataOffset, int flip, int scale)
	{
		// Flip bit 0 mirrors horizontally and bit 1 vertically; they are applied before scaling.
		boolean FLIP_W = (flip & 1) > 0;
		
		boolean FLIP_H = (flip & 2) > 0;
		
		// Only palette input carrying the 10-byte header can reuse its stored checksums.
		boolean isIndexed = type == -1 && dataOffset != 0;
		
		int bpp = 4;
		
		int srcBpp = 4;
		
		int paletteSize = 0;
		
		// Palette output uses one index byte per pixel; RGB and RGBA input both become 4-byte RGBA
		// output.
		if (type == -1)
		{
			bpp = 1;
			
			srcBpp = 1;
			
			paletteSize = palette.length * 3 + 4 + 4 + 4 + 1 + 4 + 4 + 4;
		}
		else if (type == 254) srcBpp = 3;
		
		// Scale is 10-bit fixed point, so 1024 means 1.0; each dimension is at least 1.
		int dstWidth = (srcWidth * scale) >> 10;
		
		if (dstWidth <= 0) dstWidth = 1;
		
		int dstHeight = (srcHeight * scale) >> 10;
		
		if (dstHeight <= 0) dstHeight = 1;
		
		int maxDeflateBlockRangeSize = 65531;
		
		// Each stored deflate block holds whole rows. At 100 RGBA pixels a row is 401 bytes, 65531
		// % 401 = 168, so each block holds 65363 bytes, which is 163 rows.
		int maxDeflateBlockSize = maxDeflateBlockRangeSize - maxDeflateBlockRangeSize % (dstWidth * bpp + 1);
		
		// Each row gets one extra byte for its filter type.
		int dataSize = dstWidth * dstHeight * bpp + dstHeight;
		
		int blocksNum = ((dataSize - 1) / maxDeflateBlockSize) + 1;
		
		// The zlib stream is a 2-byte header, 5 bytes of header per stored block, the data and a
		// 4-byte Adler-32.
		int zlibSize = dataSize + 2 + blocksNum * 5 + 4;
		
		// 57 covers the signature, the header chunk and the framing of the data and end chunks.
		int pngSize = zlibSize + 57 + paletteSize;
		
		byte[] png = new byte[pngSize];
		
		int pos = 0;
		
		// The standard 8-byte PNG signature comes first, followed by the header chunk's length and
		// type.
		png[pos++] = -119;
		
		png[pos++] = 80;
		
		png[pos++] = 78;
		
		png[pos++] = 71;
		
		png[pos++] = 13;
		
		png[pos++] = 10;
		
		png[pos++] = 26;
		
		png[pos++] = 10;
		
		png[pos++] = 0;
		
		png[pos++] = 0;
		
		png[pos++] = 0;
		
		png[pos++] = 13;
		
		png[pos++] = 73;
		
		png[pos++] = 72;
		
		png[pos++] = 68;
		
		png[pos++] = 82;
		
		png[pos++] = 0;
		
		png[pos++] = 0;
		
		png[pos++] = (byte)(dstWidth >> 8);
		
		png[pos++] = (byte)dstWidth;
		
		png[pos++] = 0;
		
		png[pos++] = 0;
		
		png[pos++] = (byte)(dstHeight >> 8);
		
		png[pos++] = (byte)dstHeight;
		
		// Bit depth is 8, and colour type 3 (palette) or 6 (RGBA) is chosen by whether a palette
		// is used.
		png[pos++] = 8;
		
		if (type == -1) png[pos++] = 3;
		else png[pos++] = 6;
		
		png[pos++] = 0;
		
		png[pos++] = 0;
		
		png[pos++] = 0;
		
		// The chunk CRC covers the 4 type bytes and 13 data bytes, not the length.
		int crc = crc32(png, pos - 17, 17);
		
		png[pos++] = (byte)(crc >> 24);
		
		png[pos++] = (byte)(crc >> 16);
		
		png[pos++] = (byte)(crc >> 8);
		
		png[pos++] = (byte)crc;
		
		if (type == -1)
		{
			int plteSize = palette.length * 3;
			
			// Skipping two bytes leaves the high length bytes at their zero initial value.
			pos += 2;
			
			png[pos++] = (byte)(plteSize >> 8);
			
			png[pos++] = (byte)(plteSize >> 0);
			
			png[pos++] = 'P';
			
			png[pos++] = 'L';
			
			png[pos++] = 'T';
			
			png[pos++] = 'E';
			
			for (int i = 0; i < palette.length; i++)
			{
				png[pos++] = (byte)(palette[i] >> 24);
				
				png[pos++] = (byte)(palette[i] >> 16);
				
				png[pos++] = (byte)(palette[i] >> 8);
			}
			
			crc = crc32(png, pos - plteSize - 4, plteSize + 4);
			
			png[pos++] = (byte)(crc >> 24);
			
			png[pos++] = (byte)(crc >>> 16);
			
			png[pos++] = (byte)(crc >>> 8);
			
			png[pos++] = (byte)(crc >>> 0);
			
			// A single transparency entry of 0 makes palette index 0 fully transparent and leaves
			// the rest opaque.
			int trnsSize = 1;
			
			pos += 2;
			
			png[pos++] = (byte)(trnsSize >> 8);
			
			png[pos++] = (byte)(trnsSize >> 0);
			
			png[pos++] = 't';
			
			png[pos++] = 'R';
			
			png[pos++] = 'N';
			
			png[pos++] = 'S';
			
			png[pos++] = 0;
			
			crc = crc32(png, pos - trnsSize - 4, trnsSize + 4);
			
			png[pos++] = (byte)(crc >> 24);
			
			png[pos++] = (byte)(crc >>> 16);
			
			png[pos++] = (byte)(crc >>> 8);
			
			png[pos++] = (byte)(crc >>> 0);
		}
		
		png[pos++] = (byte)(zlibSize >> 24);
		
		png[pos++] = (byte)(zlibSize >> 16);
		
		png[pos++] = (byte)(zlibSize >> 8);
		
		png[pos++] = (byte)(zlibSize >> 0);
		
		int idatStartOffset = pos;
		
		png[pos++] = 73;
		
		png[pos++] = 68;
		
		png[pos++] = 65;
		
		png[pos++] = 84;
		
		// Zlib header bytes, followed by stored deflate blocks.
		png[pos++] = 120;
		
		png[pos++] = 0x00000001;
		
		int adler = 1;
		
		int blockSize = maxDeflateBlockSize;
		
		// unscaled, unflipped indexed data carries its own Adler-32 and CRC
		boolean skipCRC = scale == 1024 && flip == 0 && isIndexed;
		
		int rawSizePerRow = bpp * dstWidth;
		
		int row = 0;
		
		for (int block = 0; block < blocksNum; block++)
		{
			// Only the final block sets the final-block bit; earlier blocks keep a zero byte from
			// array creation.
			if (block == blocksNum - 1)
			{
				png[pos] = 1;
				
				// With 70000 bytes and 65363 per block, the last block holds 4637 bytes.
				blockSize = (dataSize - 1) % maxDeflateBlockSize + 1;
			}
			
			pos++;
			
			// Stored block length is little-endian and is followed by its one's complement.
			png[pos++] = (byte)blockSize;
			
			png[pos++] = (byte)(blockSize >> 8);
			
			png[pos++] = (byte)~blockSize;
			
			png[pos++] = (byte)(~blockSize >> 8);
			
			// written counts the filter byte plus row bytes, so the row loop stops exactly at the
			// block boundary.
			for (int written = 0; row < dstHeight && (written < blockSize); written = (written + rawSizePerRow), row++)
			{
				written++;
				
				// filter type byte stays 0
				pos++;
				
				// At scale 2048, destination row 7 reads source row 3.
				int srcY = FLIP_H ? dstHeight - row - 1 : row;
				
				if (scale != (1 << 10)) srcY = (srcY << 10) / scale;
				
				int yMul = srcY * srcWidth;
				
				for (int x = 0; x < dstWidth; x++)
				{
					int srcX = FLIP_W ? dstWidth - x - 1 : x;
					
					if (scale != (1 << 10)) srcX = (srcX << 10) / scale;
					
					int imgPos = dataOffset + ((yMul + srcX)) * srcBpp;
					
					png[pos++] = data[imgPos++];
					
					if (type != -1)
					{
						png[pos++] = data[imgPos++];
						
						png[pos++] = data[imgPos++];
						
						// Type 254 has no alpha bytes, so pixels are written opaque; type 255
						// copies its alpha.
						png[pos++] = (byte)((type != 255) ? 255 : data[imgPos++]);
					}
				}
			}
			
			// Adler-32 runs over exactly the payload bytes just written, continuing from the
			// previous block's sums.
			if (!skipCRC)
			{
				int start = pos - blockSize;
				
				int end = start + blockSize;
				
				int s2 = adler >>> 16;
				
				int s1 = adler & 0xffff;
				
				while (start < end)
				{
					s1 = (s1 + (png[start] & 0xff)) % 65521;
					
					s2 = (s2 + s1) % 65521;
					
					start++;
				}
				
				adler = (s2 << 16) + s1;
			}
		}
		
		// The stored checksums in data bytes 2..9 are copied in place of the Adler-32 and chunk
		// CRC.
		if (skipCRC)
		{
			png[pos++] = data[2];
			
			png[pos++] = data[3];
			
			png[pos++] = data[4];
			
			png[pos++] = data[5];
			
			png[pos++] = data[6];
			
			png[pos++] = data[7];
			
			png[pos++] = data[8];
			
			png[pos++] = data[9];
		}
		else
		{
			png[pos++] = (byte)(adler >> 24);
			
			png[pos++] = (byte)(adler >>> 16);
			
			png[pos++] = (byte)(adler >>> 8);
			
			png[pos++] = (byte)(adler >>> 0);
			
			// The data chunk CRC covers its type bytes and the whole zlib stream.
			crc = crc32(png, idatStartOffset, pos - idatStartOffset);
			
			png[pos++] = (byte)(crc >> 24);
			
			png[pos++] = (byte)(crc >>> 16);
			
			png[pos++] = (byte)(crc >>> 8);
			
			png[pos++] = (byte)crc;
		}
		
		// A zero-length end chunk with its constant CRC closes the file.
		png[pos++] = 0;
		
		png[pos++] = 0;
		
		png[pos++] = 0;
		
		png[pos++] = 0;
		
		png[pos++] = 'I';
		
		png[pos++] = 'E';
		
		png[pos++] = 'N';
		
		png[pos++] = 'D';
		
		png[pos++] = -82;
		
		png[pos++] = 'B';
		
		png[pos++] = '`';
		
		png[pos++] = -126;
		
		return png;
	}
	
	/**
	 * Built lazily on the first crc32 call and then reused.
	 */
	private static int[] crcTable = null;
	
	/**
	 * Standard reflected CRC-32 over buffer[off, off + len), starting at all ones and complemented
	 * at the end.
	 */
	private static int crc32(byte[] buffer, int off, int len)
	{
		if (crcTable == null)
		{
			crcTable = new int[256];
			
			for (int n = 0; n < 256; n++)
			{
				int c = n;
				
				for (int k = 0; k < 8; k++)
				{
					if ((c & 1) != 0) c = 0xedb88320 ^ (c >>> 1);
					else c = c >>> 1;
					
					crcTable[n] = c;
				}
			}
		}
		
		int c = 0xffffffff;
		
		for (int n = off, N = off + len; n < N; n++) c = crcTable[(c ^ buffer[n]) & 0xff] ^ (c >>> 8);
		
		return ~c;
	}
	
	/**
	 * The edge arrays and pointBuffer are reused between calls and only grow.
	 */
	private static int[] activeEdges;
	
	private static int[] edgeStartY;
	
	private static int[] edgeEndY;
	
	private static int[] edgeX;
	
	private static int[] edgeStep;
	
	private static int[] edgeYs;
	
	private static short[] pointBuffer;
	
	// Fills a closed outline of cubic Bezier segments using a scanline fill.
	public static void fillShape(Graphics g, int offX, int offY, short[] data, int pos, int count)
	{
		// Each of count nodes is 6 shorts: anchor x, y, then incoming control x, y, then outgoing
		// control x, y. Segment v runs from node v to node v + 1, and the last one wraps to the
		// first.
		int pointsNum = 0;
		
		// The first pass only counts points so the second can fill a buffer of the right size.
		for (int i = 0; i < 2; i++)
		{
			int k = 0;
			
			if (i == 1 && (pointBuffer == null || pointBuffer.length < (pointsNum << 1)))
			{
				pointBuffer = new short[pointsNum << 1];
				
				GameMidlet.instance.initTiming();
			}
			
			for (int v = 0, t = pos; v < count; v++)
			{
				int secX0 = data[t];
				
				int secY0 = data[t + 1];
				
				int secX1 = data[t + 4];
				
				int secY1 = data[t + 5];
				
				int next = t += 6;
				
				// The last segment wraps back to the first node, so the outline is always closed.
				if (v == count - 1) next = pos;
				
				int secX2 = data[next + 2];
				
				int secY2 = data[next + 3];
				
				int secX3 = data[next + 0];
				
				int secY3 = data[next + 1];
				
				// A segment whose controls equal their anchors contributes one point.
				boolean isStraightLine = secX0 == secX1 && secY0 == secY1 && secX2 == secX3 && secY2 == secY3;
				
				if (isStraightLine)
				{
					if (i == 0) pointsNum++;
					else
					{
						pointBuffer[k++] = (short)secX0;
						
						pointBuffer[k++] = (short)secY0;
					}
				}
				else
				{
					int splitsNum;
					
					// Length is estimated from the control polygon; a length of 40 gives 5 points,
					// and 8 or less gives 1.
					int len = approxDistance(secX0 - secX1, secY0 - secY1) + approxDistance(secX1 - secX2, secY1 - secY2) + approxDistance(secX2 - secX3, secY2 - secY3);
					
					if (len > 8) splitsNum = len / 8;
					else splitsNum = 1;
					
					if (i == 0) pointsNum += splitsNum;
					else
					{
						int time = 0;
						
						// Time is 15-bit fixed point, 32768 meaning 1, so 5 splits step by 6553
						// and the end point is left to the next segment.
						int timeStep = 32768 / splitsNum;
						
						for (int q = 0; q < splitsNum; q++)
						{
							{
								int P0 = secX0, P1 = secX1, P2 = secX2, P3 = secX3;
								
								int invT = 32768 - time;
								
								int invT2 = invT * invT >> 15;
								
								int invT3 = invT2 * invT >> 15;
								
								int T2 = time * time >> 15;
								
								int T3 = T2 * time >> 15;
								
								// Cubic Bernstein weights applied in fixed point, with the final
								// shift removing the 15-bit scale.
								int x = invT3 * P0 + (time * 3 * invT2 >> 15) * P1 + (T2 * 3 * invT >> 15) * P2 + T3 * P3 >> 15;
								
								pointBuffer[k++] = (short)x;
							}
							{
								int P0 = secY0, P1 = secY1, P2 = secY2, P3 = secY3;
								
								int invT = 32768 - time;
								
								int invT2 = invT * invT >> 15;
								
								int invT3 = invT2 * invT >> 15;
								
								int T2 = time * time >> 15;
								
								int T3 = T2 * time >> 15;
								
								int y = invT3 * P0 + (time * 3 * invT2 >> 15) * P1 + (T2 * 3 * invT >> 15) * P2 + T3 * P3 >> 15;
								
								pointBuffer[k++] = (short)y;
							}
							
							time += timeStep;
						}
					}
				}
			}
		}
		
		final short[] points = pointBuffer;
		
		if (activeEdges == null || pointsNum > activeEdges.length)
		{
			activeEdges = new int[pointsNum];
			
			edgeStartY = new int[pointsNum];
			
			edgeEndY = new int[pointsNum];
			
			edgeX = new int[pointsNum];
			
			edgeStep = new int[pointsNum];
			
			edgeYs = new int[pointsNum];
			
			GameMidlet.instance.initTiming();
		}
		
		for (int v = 0, t = 0; v < pointsNum; v++)
		{
			// X is stored in 16.16 fixed point so slopes can be added per row.
			edgeX[v] = (points[t++] + offX) << 16;
			
			edgeStartY[v] = points[t++] + offY;
		}
		
		for (int v = 0; v < pointsNum; v++)
		{
			int u = v + 1;
			
			if (u == pointsNum) u = 0;
			
			// edgeStep briefly holds the end x until it is turned into a slope.
			edgeEndY[v] = edgeStartY[u];
			
			edgeStep[v] = edgeX[u];
		}
		
		int yCount = 0;
		
		for (int v = 0; v < pointsNum; v++)
		{
			int increment = edgeEndY[v] - edgeStartY[v];
			
			// Horizontal edges keep their raw values but are never active, since they need startY
			// <= y < endY.
			if (increment != 0)
			{
				if (increment < 0)
				{
					int tmp = edgeStartY[v];
					
					edgeStartY[v] = edgeEndY[v];
					
					edgeEndY[v] = tmp;
					
					tmp = edgeX[v];
					
					edgeX[v] = edgeStep[v];
					
					edgeStep[v] = tmp;
					
					increment = -increment;
				}
				
				// The slope is dx per row in 16.16, after orienting the edge top to bottom.
				edgeStep[v] = edgeStep[v] - edgeX[v];
				
				edgeStep[v] /= increment;
			}
			
			{
				int startY = edgeStartY[v];
				
				int endY = edgeEndY[v];
				
				boolean hasStart = false;
				
				boolean hasEnd = false;
				
				// Only distinct endpoint rows are collected; they bound the bands where the active
				// set is constant.
				for (int j = yCount; --j >= 0;)
				{
					if (edgeYs[j] == startY) hasStart = true;
					
					if (edgeYs[j] == endY) hasEnd = true;
				}
				
				if (!hasStart) edgeYs[yCount++] = startY;
				
				if (!hasEnd) edgeYs[yCount++] = endY;
			}
		}
		
		// The rows are sorted ascending so bands are processed top to bottom.
		for (int v = 0; v < yCount; v++) for (int u = v + 1; u < yCount; u++) if (edgeYs[v] > edgeYs[u])
		{
			int tmp = edgeYs[v];
			
			edgeYs[v] = edgeYs[u];
			
			edgeYs[u] = tmp;
		}
		
		int y = edgeYs[0];
		
		int k = 1;
		
		while (true)
		{
			int activeCount = 0;
			
			// The active set is rebuilt per band; within a band edges are only advanced.
			for (int v = pointsNum; --v >= 0;) if (edgeStartY[v] <= y && edgeEndY[v] > y) activeEdges[activeCount++] = v;
			
			for (int v = 0; v < activeCount; v++)
			{
				for (int u = v + 1; u < activeCount; u++)
				{
					int edgeA = activeEdges[v];
					
					int xA = edgeX[edgeA];
					
					int edgeB = activeEdges[u];
					
					int xB = edgeX[edgeB];
					
					boolean needsToBeSwapped = xA > xB;
					
					// Edges that share an x are ordered by slope so the pair order holds below the
					// shared point.
					if (xA == xB) needsToBeSwapped = edgeStep[edgeA] > edgeStep[edgeB];
					
					if (needsToBeSwapped)
					{
						activeEdges[u] = edgeA;
						
						activeEdges[v] = edgeB;
					}
				}
			}
			
			int nextY = edgeYs[k++];
			
			// The band after the last event row is extended by one row.
			if (k == yCount) nextY++;
			
			if (activeCount == 2)
			{
				int edge0 = activeEdges[0];
				
				int edge1 = activeEdges[1];
				
				while (y < nextY)
				{
					{
						// Adding bit 15 of the fraction rounds x to nearest, and the right end is
						// inclusive.
						int xl = (edgeX[edge0] >> 16) + ((edgeX[edge0] & 0xffff) >> 15), xr = (edgeX[edge1] >> 16) + ((edgeX[edge1] & 0xffff) >> 15) + 1;
						
						g.fillRect(xl, y, xr - xl, 1);
					}
					
					edgeX[edge0] += edgeStep[edge0];
					
					edgeX[edge1] += edgeStep[edge1];
					
					y++;
				}
			}
			else
			{
				while (y < nextY)
				{
					{
						int rightBound = Integer.MIN_VALUE;
						
						int v = 0;
						
						while (v < activeCount)
						{
							int left = activeEdges[v++];
							
							int xl = (edgeX[left] >> 16) + ((edgeX[left] & 0xffff) >> 15);
							
							// Spans are filled in left/right pairs, even-odd. Each left end is
							// clipped to the previous right end so spans never overlap.
							if (xl < rightBound) xl = rightBound;
							
							int right = activeEdges[v++];
							
							int xr = (edgeX[right] >> 16) + ((edgeX[right] & 0xffff) >> 15) + 1;
							
							rightBound = xr;
							
							g.fillRect(xl, y, xr - xl, 1);
							
							edgeX[left] += edgeStep[left];
							
							edgeX[right] += edgeStep[right];
						}
					}
					
					y++;
				}
			}
			
			// Edges are only updated in rows where they are active, so x stays aligned with y.
			if (k >= yCount) break;
		}
	}
	
	// Approximates the length of the vector (dx, dy).
	private static int approxDistance(int dx, int dy)
	{
		int min, max;
		
		if (dx < 0) dx = -dx;
		
		if (dy < 0) dy = -dy;
		
		if (dx < dy)
		{
			min = dx;
			
			max = dy;
		}
		else
		{
			min = dy;
			
			max = dx;
		}
		
		// 106 / 256 is about 0.41, so (3, 4) gives 4 + 1 = 5.
		return max + (min * 106 >> 8);
	}
}
