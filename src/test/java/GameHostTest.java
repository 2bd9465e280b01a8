/*
 * Runs GameHost's drawing helpers on the emulator's fonts and images without starting the game. It
 * covers anchor arithmetic, the outline passes of drawText, alpha fills and box outlines, and
 * tiling with transforms and frame cutting. Pixels are read back with alpha masked off, so only
 * colour is compared.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameHostTest
{
	@BeforeClass
	public static void emulator()
	{
		Game.startEmulator();
	}

	/**
	 * Returns the pixels as 0xRRGGBB, dropping alpha so that mutable images compare by colour
	 * alone.
	 */
	private static int[] pixels(Image image)
	{
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		for (int i = 0; i < rgb.length; i++)
		{
			rgb[i] &= 0xFFFFFF;
		}
		return rgb;
	}

	@Test
	public void anchorsPlaceABoxInItsAreaOrAroundAPoint()
	{
		assertEquals(10, GameHost.alignX(20, 10, 100, Graphics.LEFT));
		// HCENTER gives 10 + (100 - 20) / 2 = 50, and RIGHT gives 10 + 100 - 20 = 90.
		assertEquals(50, GameHost.alignX(20, 10, 100, Graphics.HCENTER));
		assertEquals(90, GameHost.alignX(20, 10, 100, Graphics.RIGHT));
		assertEquals(5, GameHost.alignY(10, 5, 50, Graphics.TOP));
		assertEquals(25, GameHost.alignY(10, 5, 50, Graphics.VCENTER));
		assertEquals(45, GameHost.alignY(10, 5, 50, Graphics.BOTTOM));
		// the menu arrows: anchor 10 ends left of the point, 6 starts at it, both centred on y
		assertEquals(80, GameHost.alignX(20, 100, 0, Graphics.VCENTER | Graphics.RIGHT));
		assertEquals(100, GameHost.alignX(20, 100, 0, Graphics.VCENTER | Graphics.LEFT));
		// The VCENTER bit is tested first, so RIGHT is ignored and an area of 0 centres on y: 100
		// + ((0 - 10) >> 1) = 95.
		assertEquals(95, GameHost.alignY(10, 100, 0, Graphics.VCENTER | Graphics.RIGHT));
	}

	@Test
	public void styleBitsDrawTheOutlineAroundTheTextThenTheText()
	{
		final Vector calls = new Vector();
		// A Graphics stub records each drawString as colour@x,y, so the order and offsets of the
		// passes can be checked without reading pixels.
		Graphics g = new Graphics()
		{
			private int color;

			public void setColor(int rgb)
			{
				color = rgb & 0xFFFFFF;
			}

			public void drawString(String text, int x, int y, int anchor)
			{
				calls.addElement(Integer.toHexString(color) + "@" + x + "," + y);
			}
		};
		// BOTTOM in a 20-high area at y 20 puts the top of the text at 40 minus the font height.
		int y = 40 - GameHost.fontHeight;
		// Style 256 is bit 8 alone, offset (8 % 3 - 1, 8 / 3 - 1) = (1, 1), so one black pass is
		// drawn before the white text.
		GameHost.drawText(g, "A", 0xFFFFFFFF, 0xFF000000, 10, 20, 0, 20, 256, Graphics.LEFT | Graphics.BOTTOM);
		assertEquals("[0@11," + (y + 1) + ", ffffff@10," + y + "]", calls.toString());
		calls.removeAllElements();
		// 170 sets bits 1, 3, 5 and 7, giving offsets (0,-1), (-1,0), (1,0) and (0,1), drawn in
		// ascending bit order.
		GameHost.drawText(g, "A", 0xFFFFFFFF, 0xFF000000, 10, 20, 0, 20, 170, Graphics.LEFT | Graphics.BOTTOM);
		assertEquals("[0@10," + (y - 1) + ", 0@9," + y + ", 0@11," + y + ", 0@10," + (y + 1) + ", ffffff@10," + y + "]", calls.toString());
	}

	@Test
	public void fillsBlendByAlphaAndOutlinesStayInsideTheBox()
	{
		Image image = Image.createImage(6, 1);
		Graphics g = image.getGraphics();
		// The white base gives the partly transparent fills something to blend over.
		GameHost.fillRect(g, 0, 0, 6, 1, 0xFFFFFFFF);
		GameHost.fillRect(g, 0, 0, 2, 1, 0x00000000);
		GameHost.fillRect(g, 2, 0, 2, 1, 0x80000000);
		GameHost.fillRect(g, 4, 0, 2, 1, 0xFF000000);
		int[] rgb = pixels(image);
		assertEquals(0xFFFFFF, rgb[0]);
		// Half-alpha black over white lands near the middle, so a band rather than an exact value
		// allows for rounding.
		assertTrue((rgb[2] & 0xFF) > 0x60 && (rgb[2] & 0xFF) < 0xA0);
		assertEquals(0, rgb[5]);

		Image box = Image.createImage(5, 5);
		Graphics bg = box.getGraphics();
		GameHost.fillRect(bg, 0, 0, 5, 5, 0xFFFFFFFF);
		// A one-pixel outline on a 5x5 box: the top and bottom rows are 5 wide, and the side
		// columns are 3 high from y 1, leaving the inner 3x3 white.
		GameHost.fillRect(bg, 0, 0, 5, 5, 1, 0xFF000000);
		rgb = pixels(box);
		for (int i = 0; i < 25; i++)
		{
			boolean edge = i % 5 == 0 || i % 5 == 4 || i / 5 == 0 || i / 5 == 4;
			assertEquals("pixel " + i, edge ? 0 : 0xFFFFFF, rgb[i]);
		}
	}

	@Test
	public void tilesRepeatTheTransformedImageAndFramesAreCut()
	{
		// A 2x1 tile, red then blue.
		Image tile = Image.createRGBImage(new int[] { 0xFFFF0000, 0xFF0000FF }, 2, 1, false);
		Image strip = Image.createImage(5, 1);
		// Transform 0 repeats red and blue from x 0; the third copy starts at x 4 and is cut by
		// the clip at width 5.
		GameHost.drawImage(strip.getGraphics(), tile, 0, 0, 5, 1, 0);
		assertArrayEquals(new int[] { 0xFF0000, 0xFF, 0xFF0000, 0xFF, 0xFF0000 }, pixels(strip));
		// Transform 2 mirrors the tile to blue then red; the area is only 4 wide, so pixel 4 keeps
		// the red of the previous draw.
		GameHost.drawImage(strip.getGraphics(), tile, 0, 0, 4, 1, 2);
		assertArrayEquals(new int[] { 0xFF, 0xFF0000, 0xFF, 0xFF0000, 0xFF0000 }, pixels(strip));

		Image column = Image.createImage(1, 4);
		// Transform 5 has bit 4 set, so each tile counts as 1 wide and 2 high; the quarter turn
		// puts red above blue, twice down the column.
		GameHost.drawImage(column.getGraphics(), tile, 0, 0, 1, 4, 5);
		assertArrayEquals(new int[] { 0xFF0000, 0xFF, 0xFF0000, 0xFF }, pixels(column));

		Image frame = Image.createImage(3, 1);
		// Each frame is 2 / 2 = 1 wide; frame 1 is the blue pixel, centred at x (3 - 1) >> 1 = 1.
		GameHost.drawImageFrame(frame.getGraphics(), tile, 0, 0, 3, 1, 1, 2);
		assertEquals(0xFF, pixels(frame)[1]);
	}
}
