/*
 * A tap at 88,110 saves nothing; the tap near the bottom right corner saves the answer 0, and the
 * title's music then plays at volume 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class IntroTapTest
{
	@Test
	public void tappingNoSavesZeroAndTheTitlePlaysSilent()
	{
		Game.toPrompt();
		Game.tap(88, 110);
		assertNull(Game.record(0));

		Game.tap(GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 2);
		assertArrayEquals(new byte[] { 0 }, Game.record(0));
		Game.waitFor("the title's music", () -> SoundPlayer.playing != null);
		assertEquals(0, SoundPlayer.volume);
	}
}
