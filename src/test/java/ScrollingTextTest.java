/*
 * Drives ScrollingText directly, outside the game loop, by writing one frame's pressed and held
 * key bits into GameCanvas before each update(). It checks wrapping, style codes, and how the
 * PAGED, STATIC and AUTO modes scroll and report that they are done through update's result.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScrollingTextTest
{
	/**
	 * Forty characters with no spaces, so wrapping has to break between characters.
	 */
	private static final String LONG = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十";

	@BeforeClass
	public static void emulator()
	{
		Game.startEmulator();
	}

	/** One frame's input: the keys pressed since the last frame and the keys down now. */
	private static void frame(int pressed, int held) throws ReflectiveOperationException
	{
		GameCanvas.pressedKeys = pressed;
		// heldKeys is private, so it is set by reflection.
		Field down = GameCanvas.class.getDeclaredField("heldKeys");
		down.setAccessible(true);
		down.setInt(null, held);
	}

	private static int offset(ScrollingText text)
	{
		return (Integer) Game.get(text, "scrollOffset");
	}

	private static int lineHeight()
	{
		// Each line takes the font height plus 2 pixels.
		return GameHost.fontHeight + 2;
	}

	@Test
	public void wrapsToTheWidthAndBreaksAtNewlineAndBar()
	{
		ScrollingText text = new ScrollingText(ScrollingText.PAGED, 60, 1000, -1, 0, 0, 0);
		// A bar and a newline each end a line, so x and y stand alone after the wrapped lines.
		text.setText(LONG + "|x\ny");
		assertTrue(text.lines.length > 3);
		StringBuffer joined = new StringBuffer();
		// Every line but the last two comes from LONG, each fits in 60 pixels, and together they
		// rebuild it with nothing lost.
		for (int i = 0; i < text.lines.length - 2; i++)
		{
			assertTrue(GameHost.stringWidth(text.lines[i]) <= 60);
			joined.append(text.lines[i]);
		}
		assertEquals(LONG, joined.toString());
		assertEquals("x", text.lines[text.lines.length - 2]);
		assertEquals("y", text.lines[text.lines.length - 1]);
	}

	@Test
	public void staticTextThatOverflowsRewrapsNarrowerForTheScrollBar()
	{
		// A view two lines high, so LONG overflows.
		ScrollingText text = new ScrollingText(ScrollingText.STATIC, 60, 2 * lineHeight(), -1, 0, 0, 0);
		text.setText(LONG);
		// Overflow rewraps at 60 - 5 = 55, leaving room for the scroll bar.
		assertEquals(55, text.wrapWidth);
		for (int i = 0; i < text.lines.length; i++)
		{
			assertTrue(GameHost.stringWidth(text.lines[i]) <= 55);
		}
	}

	@Test
	public void styleCodesAreTakenOutAndColourTheirRun()
	{
		ScrollingText text = new ScrollingText(ScrollingText.STATIC, 100, 100, 0xFFFFFFFF, 0, 0xFF000000, 0);
		// The backquote codes vanish from the lines; WW must come out red, with no pixel in the
		// white default colour.
		text.setText("`sN  `cFF0000WW");
		assertArrayEquals(new String[] { "  WW" }, text.lines);
		Image image = Image.createImage(100, 100);
		text.paint(image.getGraphics(), 0, 0);
		int[] rgb = new int[100 * 100];
		image.getRGB(rgb, 0, 100, 0, 0, 100, 100);
		boolean red = false, white = false;
		for (int i = 0; i < rgb.length; i++)
		{
			red |= (rgb[i] & 0xFFFFFF) == 0xFF0000;
			white |= (rgb[i] & 0xFFFFFF) == 0xFFFFFF;
		}
		assertTrue(red);
		assertFalse(white);
	}

	@Test
	public void staticTextThatOverflowsStartsItsRunsOverFromTheDefaultStyle()
	{
		ScrollingText text = new ScrollingText(ScrollingText.STATIC, 60, 2 * lineHeight(), 0xFFFFFFFF, 0, 0xFF000000, 0);
		// The red run follows the bar, so the first line, A, must show no red even after the
		// rewrap for the scroll bar.
		text.setText("`sSA|`cFF0000" + LONG);
		// Only the first line's height is painted and checked.
		Image image = Image.createImage(60, lineHeight());
		text.paint(image.getGraphics(), 0, 0);
		int[] rgb = new int[60 * lineHeight()];
		image.getRGB(rgb, 0, 60, 0, 0, 60, lineHeight());
		for (int i = 0; i < rgb.length; i++)
		{
			assertNotEquals(0xFF0000, rgb[i] & 0xFFFFFF);
		}
	}

	@Test
	public void pagedTextTurnsAPageAPressAndEndsAfterTheLast() throws ReflectiveOperationException
	{
		ScrollingText text = new ScrollingText(ScrollingText.PAGED, 60, 2 * lineHeight(), -1, 0, 0, 0);
		text.setText("a|b|c");
		// With no key, it stays on the first page.
		frame(0, 0);
		assertFalse(text.update());
		assertEquals(0, offset(text));
		// A 0x40000 press turns one page, two lines in this two-line view.
		frame(0x40000, 0x40000);
		assertFalse(text.update());
		assertEquals(2 * lineHeight(), offset(text));
		// The bit is still set, so a further press past the last page makes update return true.
		assertTrue(text.update());
	}

	@Test
	public void staticTextScrollsByLineAndDragWithinItsBounds() throws ReflectiveOperationException
	{
		ScrollingText text = new ScrollingText(ScrollingText.STATIC, 60, 2 * lineHeight(), -1, 0, 0, 0);
		text.setText("a|b|c|d");
		// 0x1000 at offset 0 leaves it at 0, since the offset cannot go above the top.
		frame(0x1000, 0x1000);
		assertFalse(text.update());
		assertEquals(0, offset(text));
		// 0x2000 moves down one line.
		frame(0x2000, 0x2000);
		text.update();
		assertEquals(lineHeight(), offset(text));

		// A press at y 50 then a held drag to y 0 scrolls by the drag, kept within the limit of 4
		// lines minus the 2-line view.
		GameCanvas.pointerSnapY = 50;
		frame(0x8000000, 0x8000000);
		text.update();
		GameCanvas.pointerSnapY = 0;
		frame(0, 0x8000000);
		text.update();
		assertEquals(2 * lineHeight(), offset(text));

		// A confirm press ends static text at once.
		frame(0x40000, 0x40000);
		assertTrue(text.update());
	}

	@Test
	public void autoTextScrollsInFromBelowPausesWhileHeldAndStartsOver() throws ReflectiveOperationException
	{
		// AUTO starts one view height below, at offset -viewHeight.
		ScrollingText text = new ScrollingText(ScrollingText.AUTO, 60, 2 * lineHeight(), -1, 0, 0, ScrollingText.AUTO);
		text.setText("a|b");
		assertEquals(-text.viewHeight, offset(text));
		// Held 0x1000 with nothing pressed leaves the offset where it was.
		frame(0, 0x1000);
		text.update();
		assertEquals(-text.viewHeight, offset(text));
		frame(0, 0);
		// It moves one pixel per update from -viewHeight to past the two lines, so viewHeight + 2
		// lines updates including the last one, which returns true, then restarts from below.
		int updates = 1;
		while (!text.update())
		{
			updates++;
		}
		assertEquals(text.viewHeight + 2 * lineHeight(), updates);
		assertEquals(-text.viewHeight, offset(text));
	}
}
