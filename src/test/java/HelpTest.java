/*
 * Opens help from the menu and checks that its text overflows. It scrolls one line by key and ten
 * more pixels by a drag from y 150 to 140, then closes with the right soft key.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpTest
{
	private static int offset()
	{
		return (Integer) Game.get(GameCanvas.dialog, "scrollOffset");
	}

	@Test
	public void helpOpensScrollsByKeysAndDraggingAndCloses()
	{
		Game.toMenu();
		Game.select(5);
		Game.waitFor("the help dialog", () -> GameCanvas.stateId == 1 && GameCanvas.transitionState == 0);
		assertTrue((Boolean) Game.get(GameCanvas.dialog, "overflowed"));
		// One line scrolls by the font height plus 2.
		int line = GameHost.fontHeight + 2;

		Game.key(Game.DOWN);
		assertEquals(line, offset());
		GameCanvas.instance.pointerPressed(80, 150);
		Game.frames(3);
		GameCanvas.instance.pointerDragged(80, 140);
		Game.frames(3);
		GameCanvas.instance.pointerReleased(80, 140);
		assertEquals(line + 10, offset());

		Game.key(Game.RIGHT_SOFT);
		Game.waitFor("the menu", () -> GameCanvas.stateId == 0);
	}
}
