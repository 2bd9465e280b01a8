import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class KeysTest
{
	@Test
	public void keysMapToTheMenuMovesAndAHeldKeyActsOnce()
	{
		Game.toTitle();
		// An unmapped code still sets bit 31, which "any key" includes.
		Game.key(1000);
		Game.waitFor("the menu", () -> GameCanvas.screenId == 1 && GameCanvas.stateId == 0);

		// Game actions RIGHT (5) and LEFT (2) share the arrows' bits; 6 is next as well.
		Game.key(5);
		assertEquals(7, Game.shownItem());
		Game.key(Canvas.KEY_NUM6);
		assertEquals(5, Game.shownItem());
		Game.key(2);
		assertEquals(7, Game.shownItem());

		GameCanvas.instance.keyPressed(Game.RIGHT);
		Game.frames(6);
		assertTrue(GameCanvas.isKeyHeld(0x8000));
		assertEquals(5, Game.shownItem());
		GameCanvas.instance.keyReleased(Game.RIGHT);
		Game.frames(2);
		assertFalse(GameCanvas.isKeyActive(0x8000));
	}
}
