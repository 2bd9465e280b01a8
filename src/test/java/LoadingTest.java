/*
 * After the intro's yes, waits through the loading screen. It then checks that loading saved the
 * default global record, created all six sound players and set volume 66, and that the tip shown
 * is no longer the first.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class LoadingTest
{
	@Test
	public void loadingSavesTheDefaultsLoadsTheSoundsAndSetsTheVolume() throws IOException
	{
		Game.toIntroAnswer(Game.LEFT_SOFT);
		assertNull(Game.record(1));
		Game.waitFor("the loading screen", () -> GameCanvas.loadingActive);
		Game.waitFor("the title", () -> Game.scene() instanceof CoverScreen && !GameCanvas.loadingActive);

		// 14 ints, 9 shorts, 11 bytes; int 2 defaults to 20
		byte[] global = Game.record(1);
		// 14 * 4 + 9 * 2 + 11 = 85 bytes.
		assertEquals(85, global.length);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(global));
		in.readInt();
		in.readInt();
		// The third int follows the two skipped ints.
		assertEquals(20, in.readInt());
		for (int i = 0; i < 6; i++)
		{
			assertNotNull(SoundPlayer.players[i]);
		}
		assertEquals(66, SoundPlayer.volume);
		String[] tips = (String[]) Game.get(GameCanvas.class, "loadingTexts");
		String[] shown = ((ScrollingText) Game.get(GameCanvas.class, "loadingTip")).lines;
		// The first line of the shown tip differs from the first tip's text, so the tip has moved
		// on.
		assertNotEquals(tips[0], shown[0]);
	}
}
