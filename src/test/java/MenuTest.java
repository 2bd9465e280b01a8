/*
 * Checks the first menu's items, that right and left step through them with left wrapping from 3
 * round to 2, and that taps on the cursor and label sprites move the shown item, then that the
 * right soft key leaves.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest
{
	@Test
	public void keysAndArrowsMoveThroughTheItemsAndBackLeavesTheMenu()
	{
		Game.toMenu();
		assertArrayEquals(new byte[] { 3, 7, 5, 2 }, GameCanvas.menuItems[0]);
		Game.key(Game.RIGHT);
		assertEquals(7, Game.shownItem());
		Game.key(Game.LEFT);
		Game.key(Game.LEFT);
		assertEquals(2, Game.shownItem());
		Game.tapSprite(SpriteWidget.KIND_CURSOR);
		assertEquals(3, Game.shownItem());
		Game.tapSprite(SpriteWidget.KIND_LABEL);
		assertEquals(2, Game.shownItem());

		Game.key(Game.RIGHT_SOFT);
		Game.waitFor("the prompt", () -> GameCanvas.screenId == 0);
	}
}
