/*
 * New game, item 3, resets global int 2 from 99 to its default 20 and saves it. Byte 11 is the low
 * byte of that int, and the screen change stops the title music.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class NewGameTest
{
	@Test
	public void newGameResetsAndSavesTheGlobalDataThenShowsTheGameScreen()
	{
		Game.toMenu();
		GameCanvas.setIntValue(2, 99);
		Game.select(3);
		Game.waitFor("the game screen", () -> Game.scene() instanceof GameScreen);
		assertEquals(20, GameCanvas.getIntValue(2));
		assertEquals(20, Game.record(1)[11]);
		// the screen change stopped the title's music
		assertNull(SoundPlayer.playing);
		assertNotEquals(Player.STARTED, SoundPlayer.players[5].getState());
	}
}
