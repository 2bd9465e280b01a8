/*
 * Enters the game screen from the menu and checks that it saves the begun-game flag. It also
 * checks that its own menu hides on item 0x10 until a key or comes back on the right soft key, and
 * that item 1 returns to the title.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameScreenTest
{
	@Test
	public void gameScreenMarksTheGameAndRunsItsMenu()
	{
		Game.toMenu();
		Game.select(3);
		Game.waitFor("the game screen", () -> Game.scene() instanceof GameScreen && GameCanvas.screenId == 0);
		// 14 ints and 9 shorts take 74 bytes, so global byte 2 is stored at 76.
		assertEquals(1, Game.record(1)[76]);
		assertArrayEquals(new byte[] { 0x10, 7, 5, 1, 2 }, GameCanvas.menuItems[2]);

		// in the wheel layout a tap on an item makes its place in the group current
		GameCanvas.menuLayout = 0;
		Game.tapSprite(-0x10);
		assertEquals((byte) 0, Game.get(GameCanvas.class, "menuIndex"));
		GameCanvas.menuLayout = 2;

		Game.select(0x10);
		assertEquals(8, GameCanvas.screenId);
		assertFalse(GameCanvas.showSprites);
		Game.key(Game.LEFT);
		assertEquals(0, GameCanvas.screenId);
		assertTrue(GameCanvas.showSprites);
		Game.key(Game.RIGHT_SOFT);
		assertEquals(8, GameCanvas.screenId);
		Game.key(Game.SELECT);

		Game.select(1);
		Game.waitFor("the title", () -> Game.scene() instanceof CoverScreen);
	}
}
