import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Static helpers shared by the screens: timing, fonts, anchored drawing in ARGB colours, packs
 * and saved records.
 */
public final class GameHost
{
	public static MIDlet midlet;
	public static int frameDuration, frameCount, loadPercent, fontHeight;
	public static Font font;

	/* Entries of the open pack, null when none is open */
	static byte[][] pack;

	private static final Random rnd = new Random();

	/**
	 * Takes the system font of a MIDP size: 8 small, 0 medium, 16 large.
	 */
	public static void setFont(int size)
	{
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
		fontHeight = font.getHeight();
	}

	public static int stringWidth(String text)
	{
		return font.stringWidth(text);
	}

	/**
	 * Both ends included.
	 */
	public static int random(int low, int high)
	{
		return low + rnd.nextInt(high - low + 1);
	}

	public static int clamp(int value, int low, int high)
	{
		return value < low ? low : value > high ? high : value;
	}

	/**
	 * Where a box of this width sits in the area for the anchor: at x for LEFT, centred for
	 * HCENTER, against the right edge for RIGHT. An area of 0 centres it on x or ends it at x.
	 */
	public static int alignX(int size, int x, int areaWidth, int anchor)
	{
		if ((anchor & Graphics.HCENTER) != 0)
		{
			return x + ((areaWidth - size) >> 1);
		}
		if ((anchor & Graphics.RIGHT) != 0)
		{
			return x + areaWidth - size;
		}
		return x;
	}

	public static int alignY(int size, int y, int areaHeight, int anchor)
	{
		if ((anchor & Graphics.VCENTER) != 0)
		{
			return y + ((areaHeight - size) >> 1);
		}
		if ((anchor & Graphics.BOTTOM) != 0)
		{
			return y + areaHeight - size;
		}
		return y;
	}

	public static boolean pointInRect(int px, int py, int x, int y, int width, int height)
	{
		return px >= x && py >= y && px < x + width && py < y + height;
	}

	/**
	 * Alpha 0 draws nothing, 255 fills, anything between is blended over what is drawn.
	 */
	public static void fillRect(Graphics g, int x, int y, int w, int h, int argb)
	{
		int alpha = argb >>> 24;
		if (alpha == 0xFF)
		{
			g.setColor(argb);
			g.fillRect(x, y, w, h);
		}
		else if (alpha != 0 && w > 0 && h > 0)
		{
			int[] rgb = new int[w * h];
			for (int i = rgb.length - 1; i >= 0; --i)
			{
				rgb[i] = argb;
			}
			g.drawImage(Image.createRGBImage(rgb, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws only the outline of the box, thickness pixels wide, inside its edges.
	 */
	public static void fillRect(Graphics g, int x, int y, int w, int h, int thickness, int argb)
	{
		fillRect(g, x, y, w, thickness, argb);
		fillRect(g, x, y + h - thickness, w, thickness, argb);
		fillRect(g, x, y + thickness, thickness, h - 2 * thickness, argb);
		fillRect(g, x + w - thickness, y + thickness, thickness, h - 2 * thickness, argb);
	}

	/**
	 * Draws the image once with a Sprite transform, placed by anchor within the area.
	 */
	public static void drawImage(Graphics g, Image image, int x, int y, int w, int h, int transform, int anchor)
	{
		int iw = image.getWidth();
		int ih = image.getHeight();
		// Transforms 4 to 7 turn the image a quarter, so its width and height swap.
		int tw = (transform & 4) != 0 ? ih : iw;
		int th = (transform & 4) != 0 ? iw : ih;
		g.drawRegion(image, 0, 0, iw, ih, transform, alignX(tw, x, w, anchor), alignY(th, y, h, anchor), Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Repeats the transformed image from the top left corner until it fills the area.
	 */
	public static void drawImage(Graphics g, Image image, int x, int y, int w, int h, int transform)
	{
		int tw = (transform & 4) != 0 ? image.getHeight() : image.getWidth();
		int th = (transform & 4) != 0 ? image.getWidth() : image.getHeight();
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		for (int ty = y; ty < y + h; ty += th)
		{
			for (int tx = x; tx < x + w; tx += tw)
			{
				drawImage(g, image, tx, ty, 0, 0, transform, 0);
			}
		}
		g.setClip(cx, cy, cw, ch);
	}

	/**
	 * Draws frame frameIndex of frameCount equal frames laid side by side, centred in the box.
	 */
	public static void drawImageFrame(Graphics g, Image image, int x, int y, int w, int h, int frameIndex, int frameCount)
	{
		int fw = image.getWidth() / frameCount;
		int fh = image.getHeight();
		g.drawRegion(image, frameIndex * fw, 0, fw, fh, 0, x + ((w - fw) >> 1), y + ((h - fh) >> 1), Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the text in the current font, placed by anchor within the area. Each set bit k of the
	 * 3x3 style mask (k != 4) first draws it in outlineColor moved by (k % 3 - 1, k / 3 - 1).
	 */
	public static void drawText(Graphics g, String text, int color, int outlineColor, int x, int y, int w, int h, int style, int anchor)
	{
		int tx = alignX(stringWidth(text), x, w, anchor);
		int ty = alignY(fontHeight, y, h, anchor);
		g.setFont(font);
		g.setColor(outlineColor);
		for (int k = 0; k < 9; ++k)
		{
			if (k != 4 && (style & (1 << k)) != 0)
			{
				g.drawString(text, tx + k % 3 - 1, ty + k / 3 - 1, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setColor(color);
		g.drawString(text, tx, ty, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * A pack is an int entry count, an int length for each entry, then the entries.
	 */
	private static byte[][] readPack(String name)
	{
		byte[][] entries = null;
		try
		{
			DataInputStream dis = new DataInputStream(GameHost.class.getResourceAsStream(name));
			entries = new byte[dis.readInt()][];
			for (int i = 0; i < entries.length; ++i)
			{
				entries[i] = new byte[dis.readInt()];
			}
			for (int i = 0; i < entries.length; ++i)
			{
				dis.readFully(entries[i]);
			}
			dis.close();
		}
		catch (IOException e)
		{
		}
		return entries;
	}

	public static void openPack(String name)
	{
		pack = readPack(name);
	}

	public static void closePack()
	{
		pack = null;
	}

	public static Image loadImage(int index)
	{
		return Image.createImage(pack[index], 0, pack[index].length);
	}

	/**
	 * One entry of the named pack, whatever pack is open.
	 */
	public static byte[] readEntry(String name, int index)
	{
		return readPack(name)[index];
	}

	public static String decodeText(byte[] bytes)
	{
		try
		{
			return new String(bytes, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return new String(bytes);
		}
	}

	public static String[] splitText(byte[] bytes, char separator)
	{
		String text = decodeText(bytes);
		Vector parts = new Vector();
		int start = 0;
		for (int end = text.indexOf(separator); end >= 0; end = text.indexOf(separator, start))
		{
			parts.addElement(text.substring(start, end));
			start = end + 1;
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * Data pack index lives as the one record of the store "pack" + index; null when none is
	 * saved yet.
	 */
	public static byte[] loadRecord(int index)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("pack" + index, false);
			byte[] data = store.getRecord(1);
			store.closeRecordStore();
			return data;
		}
		catch (RecordStoreException e)
		{
			return null;
		}
	}

	public static void saveRecord(int index, byte[] data)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("pack" + index, true);
			if (store.getNumRecords() == 0)
			{
				store.addRecord(data, 0, data.length);
			}
			else
			{
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		}
		catch (RecordStoreException e)
		{
		}
	}
}
