/*
 * Checks that the canvas is current and 220 high with no answer saved, and that the left soft key
 * saves 2 while the intro is still showing, before the title comes.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class IntroTest
{
	@Test
	public void startsFullScreenAtTheIntroAndSavesTheYesAnswer()
	{
		Game.toPrompt();
		assertSame(GameCanvas.instance, Display.getDisplay(GameHost.midlet).getCurrent());
		assertEquals(220, GameCanvas.instance.getHeight());
		assertNull(Game.record(0));

		Game.key(Game.LEFT_SOFT);
		assertTrue(Game.scene() instanceof IntroScreen);
		assertArrayEquals(new byte[] { 2 }, Game.record(0));
		Game.waitFor("the title", () -> Game.scene() instanceof CoverScreen);
	}
}
