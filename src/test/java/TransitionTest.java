/*
 * Steps one frame at a time after menu item 3, checking that the CoverScreen is covered in state 2
 * before the GameScreen appears, then uncovered in state 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TransitionTest
{
	@Test
	public void aScreenChangeFadesOutThenSwapsTheScreenAndFadesIn()
	{
		Game.toMenu();
		Game.select(3);
		boolean coveredTitle = false, uncoveredGame = false;
		// The loop ends once a GameScreen shows with transitionState back at 0.
		while (!(Game.scene() instanceof GameScreen && GameCanvas.transitionState == 0))
		{
			Scene scene = Game.scene();
			int state = GameCanvas.transitionState;
			assertFalse("swapped before covered", state == 2 && scene instanceof GameScreen);
			coveredTitle |= state == 2 && scene instanceof CoverScreen;
			uncoveredGame |= state == 1 && scene instanceof GameScreen;
			Game.frames(1);
		}
		assertTrue(coveredTitle);
		assertTrue(uncoveredGame);
		assertEquals(3, Game.get(GameCanvas.class, "transitionType"));
	}
}
