/*
 * Static helpers for drawing text, digits and framed boxes, and for reading packed data. Text goes
 * drawShadowText to drawGlyphs to drawChar, which takes widths from charWidth; numbers are drawn
 * as sprite frames. openResource sets the shared dataStream, and readString reads a
 * length-prefixed UTF-8 string into readBuffer. readFields, readRecord and readShortArray then
 * split that string with parseTable, which relies on splitIndices and two shared IntStack buffers.
 * digitBuffer, positionBuffer, readBuffer and the stacks are static, so callers must use a result
 * before the next call to the same method.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil {

	/**
	 * Rows read by drawBox: [0] outer border, [1] fill, [2] inner border; drawBox never reads row
	 * 3.
	 */
	public static final int[][] palette = {{0, 0, 0}, {41, 102, 157}, {255, 255, 255}, {41, 102, 157}};
	
	private static Random random = new Random(System.currentTimeMillis());
	private static IntStack indexBuffer1;
	private static IntStack indexBuffer2;
	/**
	 * Holds a number's digits, least significant first, plus an optional sign frame.
	 */
	private static byte[] digitBuffer = new byte[9];
	private static int[] positionBuffer = {0, 0, 0};
	public static byte[] readBuffer = new byte[10240];
	public static String pendingPath = null;
	public static int streamSize;
	public static DataInputStream dataStream;
	public static String layoutSpec = "4*2*4";
	
	static {
		indexBuffer1 = new IntStack(200);
		indexBuffer2 = new IntStack(200);
	
	}

	/**
	 * Digits advance 8, characters above 256 advance a full cell, and everything else advances
	 * narrowWidth.
	 */
	public static int charWidth(char ch) {
		if (ch >= 48 && ch <= 57)
			return 8;
		else if (ch > 256)
			return Layout.cellWidth;
		else
			return Layout.narrowWidth;
	}

	public static Image loadImage(String resPath) {
		try {
			return Image.createImage(resPath);
		} catch (Exception e) {
			System.out.println("Image create:" + e);
			e.printStackTrace();
			return null;
		}

	}

	public static int drawChar(Graphics g, char ch, int x, int y, boolean shadow) {
		int charWidth = 0;
		// An ASCII space or an ideographic space (U+3000) only moves the pen by 8.
		if (ch == 32 || ch == 12288) {
			charWidth = 8;
		} else if (ch >= 48 && ch <= 57) {
			// Digits come from sprite frames and are drawn only in the shadow = true pass.
			// drawNumber right-aligns on its x, so x + 8 places the digit's right edge 8 pixels
			// past the pen.
			if (shadow) {
				drawNumber(g, "other_11", x + 8, y + 1 + (Layout.lineHeight - 12) / 2, ch - 48, false);
			}
			charWidth = 9;
		} else {
			g.drawChar(ch, x, y + 1, Graphics.TOP | Graphics.LEFT);
			charWidth = charWidth(ch);
		}
		return charWidth;
	}

	/**
	 * When the item has costs, draws frame costs[0] of the icon sprite centred in a cell. Returns
	 * the shared positionBuffer {x, y - 2, width}, with width 0 when there are no costs.
	 */
	public static int[] layoutMenuItem(Graphics g, int x, int y, MenuItem item) {
		int itemWidth = 0;
		int iconX = x;
		int iconY = y + 1;
		if (item.costs != null) {
			iconX = iconX + (Layout.cellWidth - 12) / 2;
			iconY = iconY + (Layout.lineHeight - 12) / 2;
			Sprite sprite = Assets.getSprite("other_10");
			if (sprite != null && item != null) {
				sprite.drawFrame(g, item.costs[0], iconX, iconY + 1);
			}
			itemWidth = 12;
			g.setClip(0, 0, 176, 204);
		}

		positionBuffer[0] = iconX;
		positionBuffer[1] = iconY - 2;
		positionBuffer[2] = itemWidth;
		return positionBuffer;
	}

	/**
	 * Clips to (x, y, w, h) and shifts the image by (x1, y1), so the source point (x1, y1) lands
	 * at (x, y). For example, x = 10 and x1 = 30 draw the image at -20. The old clip is restored
	 * afterwards.
	 */
	private static void drawImageClipped(Graphics g, Image image, int x, int y, int x1, int y1, int w, int h,
			int col) {
		if (image == null)
			return;
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.setClip(x, y, w, h);
		drawImageFrame(g, image, x - x1, y - y1, col);
		g.setClip(cx, cy, cw, ch);
	}

	public static void drawImageAt(Graphics g, Image image, int x, int y, int x1, int y1, int w, int h) {
		drawImageClipped(g, image, x, y, x1, y1, w, h, 0);
	}

	public static void drawDialog(Graphics g, String text) {
		drawBox(g, 0, Layout.dialogTop, 176, Layout.dialogHeight, palette);
		g.setColor(255, 255, 255);
		drawShadowText(g, text, 4, Layout.dialogTop + 4);
	}

	/**
	 * Outer border on the given rectangle, inner border 1 pixel in, fill 2 pixels in; any
	 * exception, such as from a short palette, is printed and swallowed.
	 */
	public static void drawBox(Graphics g, int x, int y, int w, int h, int[][] palette) {
		try {
			g.setColor(palette[0][0], palette[0][1], palette[0][2]);
			g.drawRect(x, y, w, h);
			g.setColor(palette[2][0], palette[2][1], palette[2][2]);
			g.drawRect(x + 1, y + 1, w - 2, h - 2);
			g.setColor(palette[1][0], palette[1][1], palette[1][2]);
			g.fillRect(x + 2, y + 2, w - 3, h - 3);
		} catch (Exception e) {
			System.out.println("drawrect:" + e);
		}
	}

	/**
	 * Frame 0 is a plain draw; any other value is used as the drawRegion transform over the whole
	 * image.
	 */
	private static void drawImageFrame(Graphics g, Image image, int x, int y, int frame) {
		if (frame == 0) {
			g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
			return;
		} else {
			g.drawRegion(image, (0), 0, image.getWidth(), image.getHeight(), frame, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * A black copy offset by 1,1 is drawn first, then the text in the original colour; digits
	 * appear only in the second pass.
	 */
	public static void drawShadowText(Graphics g, String text, int x, int y) {
		int textColor = g.getColor();
		g.setColor(0);
		drawGlyphs(g, text, x + 1, y + 1, false);
		g.setColor(textColor);
		drawGlyphs(g, text, x, y, true);
	}

	private static void drawGlyphs(Graphics g, String text, int x, int y, boolean shadow) {
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char ch = text.charAt(i);
			x = x + drawChar(g, ch, x, y, shadow);
		}
	}

	/**
	 * Digits are drawn from the highest index down, so the most significant is leftmost. With
	 * prefix, a sign frame (10 if positive, 11 if zero or negative) is drawn first and the number
	 * is centred on x; otherwise it ends at x. For example, 305 with width 6 and no prefix gives
	 * buffer {5,0,3}, starts at x - 18 and draws 3, 0, 5.
	 */
	public static void drawNumber(Graphics g, String resource, int x, int y, int value, boolean prefix) {
		byte positive = 0;
		int count = 0;
		if (value > 0)
			positive = 1;
		value = Math.abs(value);
		y++;
		if (value != 0) {
			while (value > 0) {
				digitBuffer[count++] = (byte) (value % 10);
				value /= 10;
			}
		} else {
			digitBuffer[count++] = (byte) 0;
		}
		Sprite sprite = Assets.getSprite(resource);
		int width = sprite.getWidth();
		int startX = x;
		if (prefix) {
			digitBuffer[count++] = (byte) (positive != 0?10:11);
			startX = startX - ((sprite.getWidth() * count) / 2);
		} else {
			startX = startX - (sprite.getWidth() * count);
		}
		for (int i = count - 1; i >= 0; i--) {
			sprite.drawFrame(g, (int) digitBuffer[i], startX, y);
			startX = width + startX;
		}
		g.setClip(0, 0, 176, 204);
	}

	/**
	 * Draws intensity lines with half-widths 2i - 1. Unflipped, the widest line is at the bottom
	 * (y + intensity); flipped, it is at y. Intensity 3 gives half-widths 5, 3 and 1.
	 */
	public static void drawFanLines(Graphics g, int x, int y, int intensity, boolean flip) {
		if (!flip) {
			for (int i = intensity; i > 0; i--) {
				int halfWidth = (i * 2) - 1;
				g.drawLine(x - halfWidth, y + i, x + halfWidth, y + i);
			}
		} else {
			for (int i = intensity; i > 0; i--) {
				int halfWidth = (i * 2) - 1;
				g.drawLine(x - halfWidth, (y + (intensity - i)), x + halfWidth, (y + (intensity - i)));
			}
		}
	}

	/**
	 * Records the separator positions between the sentinels fromIndex - 1 and toIndex and returns
	 * the segment count. With a space separator, a double quote not preceded by a backslash
	 * toggles quoting, and quoted spaces do not split. For example, "a b" over 0..3 gives {-1,1,3}
	 * and returns 2.
	 */
	private static int splitIndices(String text, char ch, int fromIndex, int toIndex, IntStack indices) {
		indices.clear();
		indices.push(fromIndex - 1);

		boolean quoteState = true;

		int b;
		for (b = fromIndex; b < toIndex; b++) {
			char currentChar = text.charAt(b);
			if (ch == ' ') {
				if (currentChar == 34) {
					char previousChar = b > 0 ? text.charAt(b - 1) : 0;
					if (previousChar != 92) {
						quoteState = !quoteState;
					}
				}
			}

			if (quoteState && currentChar == ch) {
				indices.push(b);
			}
		}
		indices.push(toIndex);
		return indices.size - 1;
	}

	/**
	 * "dir/file.ext" with index 3 becomes "dir/file/3.png"; the extension depends on "mapdata" or
	 * "scene" in the path, which must contain a '.'.
	 */
	private static String buildResourcePath(String path, int index) {
		StringBuffer buffer = new StringBuffer(79);
		int dot = path.indexOf(".");
		buffer.append(path.substring(0, dot)).append('/').append(index);
		if (path.indexOf("mapdata") > -1) {
			buffer.append(".map");
		} else if (path.indexOf("scene") > -1) {
			buffer.append(".sce");
		} else {
			buffer.append(".png");
		}
		return buffer.toString();
	}

	public static int calcRating(Fighter fighter) {
		// A stat(0,0) of 6 gives 216 / 7 = 30, plus 10 = 40, minus stat(1,0).
		return fighter.getStat(0, 0) * fighter.getStat(0, 0) * fighter.getStat(0, 0) / 7 + 10 - fighter.getStat(1, 0);
	}

	public static void openResource(String path, int index) {
		// A png with index -1 is not opened; only its path is kept in pendingPath, and the stream
		// is cleared.
		if (path.indexOf(".png") >= 0 && index == -1) {
			pendingPath = path;
			streamSize = -1;
			dataStream = null;
			return;
		}

		try {
			if (index > -1) {
				streamSize = -1;
				// The lookup goes through String's class, so a path needs a leading '/' to resolve
				// from the jar root.
				dataStream = new DataInputStream(path.getClass().getResourceAsStream(buildResourcePath(path, index)));
			} else {
				dataStream = new DataInputStream(path.getClass().getResourceAsStream(path));
			}
			return;
		} catch (Exception e) {
			streamSize = -1;
			System.out.println("getPackgeFile:" + e);
			e.printStackTrace();
			return;
		}
	}

	public static int randomInt(int limit) {
		// Result is in 0..limit-1; limit must be positive.
		return Math.abs(random.nextInt()) % limit;
	}

	public static int sign(int value) {
		int sign = 0;
		if (value > 0) {
			sign = 1;
		} else if (value < 0) {
			sign = -1;
		}
		return sign;
	}

	public static int textWidth(String text) {
		int width = 0;
		if(text == null) return 0;
		for (int i = 0; i < text.length(); i++) {
			char currentChar = text.charAt(i);
			// A backslash escapes the next character: "\d" counts 14 pixels and any other escape
			// counts nothing.
			if (currentChar == '\\') {
				i++;
				if (text.charAt(i) == 'd') {
					width = width + 14;
				}
			} else {
				width = width + charWidth(currentChar);
			}
		}
		return width;
	}


	/**
	 * Rows split on ';' and fields on ' '; null when the string is empty or could not be read.
	 */
	public static Object[] readFields(DataInputStream stream) {
		String raw = readString(stream);
		if (raw == null || raw.length() <= 0)
			return null;
		return parseTable(raw, ';', ' ');
	}

	public static RingBuffer readRecord(DataInputStream stream) {
		String raw = readString(stream);
		if (raw == null || raw.length() <= 0)
			return null;
		Object[] fields = parseTable(raw, ';', ' ');
		return new RingBuffer(fields);
	}

	public static short[] readShortArray(DataInputStream stream) {
		Object[] fields = readFields(stream);
		if (fields != null) {
			// Only the first row is used; each field is parsed and cut down to a short.
			String[] packed = (String[]) fields[0];
			short[] result = new short[packed.length];
			for (int i = 0; i < packed.length; i++) {
				result[i] = (short) Integer.parseInt(packed[i]);
			}
			return result;
		}
		return null;

	}

	public static String readString(DataInputStream stream) {
		try {
			// A length byte of 0 means null. For 255, bytes 0x34 0x12 read as 0x3412 and swap to
			// 0x1234 = 4660. Any exception also gives null.
			int length = stream.readUnsignedByte();
			if (length <= 0)
				return null;

			int extendedLength = length;
			if ((extendedLength == 255)) {
				// 255 marks a byte-swapped 16-bit length
				int raw = stream.readUnsignedShort();
				extendedLength = (raw & 255) << 8 | raw >> 8;
			}
			stream.readFully(readBuffer, 0, extendedLength);
			return new String(readBuffer, 0, extendedLength, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public static void showHelp(GameCanvas canvas, boolean isExiting) {
		canvas.helpScreen = new HelpForm(canvas, isExiting);
		 Display.getDisplay(canvas.midlet).setCurrent(canvas.helpScreen);
		 // Display keeps the form current, so the field can be cleared at once.
		 canvas.helpScreen = null;
	}

	/**
	 * rowCount drops the segment after the last separator, so text is expected to end with ';'.
	 * For example, "1 2;3;" gives indices {-1,3,5,6} and two rows: ["1","2"] and ["3"].
	 * indexBuffer1 holds the row bounds throughout, while indexBuffer2 is refilled for each row.
	 */
	public static Object[] parseTable(String text, char rowSeparator, char fieldSeparator) {
		int start = 0;
		int end = text.length();
		int rowCount = splitIndices(text, rowSeparator, start, end, indexBuffer1) - 1;
		Object[] rows = new Object[rowCount];
		int row = 0;
		while (true) {
			if (row >= rows.length) {
				return rows;
			}

			String[] fields = new String[splitIndices(text, fieldSeparator, indexBuffer1.get(row) + 1,
					indexBuffer1.get(row + 1), indexBuffer2)];
			int field = 0;
			while (true) {
				if (field >= fields.length) {
					rows[row] = fields;
					break;
				}

				int begin = indexBuffer2.get(field) + 1;
				// Strips one leading and one trailing double quote from each field.
				if (text.charAt(begin) == 34) {
					++begin;
				}

				int finish = indexBuffer2.get(field + 1);
				if (text.charAt(finish - 1) == 34) {
					--finish;
				}

				fields[field] = text.substring(begin, finish);
				++field;
			}
			++row;
		}
	}

	/**
	 * Reads digits right to left with a growing multiplier and negates after a leading '-'; "-42"
	 * gives 2 + 40 = 42, then -42. Characters are not checked.
	 */
	public static int parseInt(String text, int start, int end) {
		int sign = 1;
		int result = 0;
		if (text.charAt(start) == 45) {
			sign = -1;
			++start;
		}

		int multiplier = 1;
		while (true) {
			if (end <= start) {
				result *= sign;
				return result;
			}

			result += (text.charAt(end - 1) - 48) * multiplier;
			multiplier *= 10;
			end = end + -1;
		}
	}

	/**
	 * subItems and types may be null; otherwise they must be at least as long as labels. Each type
	 * is stored as the item's slot.
	 */
	public static void addMenuItems(Vector items, String[] labels, String[] subItems, int[] types) {
		for (int i = 0; i < labels.length; i++) {
			MenuItem item = new MenuItem(0,(byte) 0, labels[i], subItems == null?"":subItems[i], (short) 0, null, null);
			item.slot = (byte) (types == null?0:types[i]);
			items.addElement(item);
		}
	}

}
