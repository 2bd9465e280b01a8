import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class TitleTest
{
	@Test
	public void titlePlaysItsMusicAndAnyKeyOpensTheMenu()
	{
		Game.toTitle();
		assertEquals(0, GameCanvas.screenId);
		assertSame(GameLoop.players[5], GameLoop.playing);
		assertEquals(Player.STARTED, GameLoop.playing.getState());

		Game.key(Canvas.KEY_NUM1);
		Game.waitFor("the menu", () -> GameCanvas.screenId == 1);
		assertEquals(3, Game.shownItem());
	}
}
