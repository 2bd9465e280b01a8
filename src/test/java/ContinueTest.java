/*
 * Checks that once a game has begun, the title menu puts item 4 first, and that taking it keeps
 * the global data rather than resetting it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ContinueTest
{
	@Test
	public void continueIsOfferedFirstOnceAGameBeganAndKeepsItsData()
	{
		Game.toMenu();
		Game.select(3);
		Game.waitFor("the game screen", () -> Game.scene() instanceof GameScreen);
		Game.select(1);
		Game.waitForTitle();
		Game.key(Game.SELECT);
		assertArrayEquals(new byte[] { 4, 3, 7, 5, 2 }, GameCanvas.menuItems[0]);
		assertEquals(4, Game.shownItem());

		// Set after the game began, so a reset would bring back the default 20.
		GameCanvas.setIntValue(2, 99);
		Game.key(Game.SELECT);
		Game.waitFor("the game screen", () -> Game.scene() instanceof GameScreen);
		assertEquals(99, GameCanvas.getIntValue(2));
	}
}
