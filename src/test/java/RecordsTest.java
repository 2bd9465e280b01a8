import static org.junit.Assert.*;

import org.junit.Test;

public class RecordsTest
{
	@Test
	public void loadingClampsTheSoundLevelAndDefaultsAShortRecord()
	{
		Game.toIntroAnswer(Game.LEFT_SOFT);
		// While the logo script plays, before the loading reads them.
		GameHost.saveRecord(0, new byte[] { 7 });
		GameHost.saveRecord(1, new byte[] { 0, 0, 0, 5, 0, 0 });
		Game.waitFor("the title", () -> Game.scene() instanceof CoverScreen);

		assertArrayEquals(new byte[] { 3 }, Game.record(0));
		assertEquals(100, SoundPlayer.volume);
		byte[] global = Game.record(1);
		assertEquals(85, global.length);
		// The leading int read before the record ran short stays; the defaults fill the rest.
		assertEquals(5, global[3]);
		assertEquals(20, global[11]);
	}
}
