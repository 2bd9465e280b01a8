/*
 * Drives the menu to item 7 and checks that each SELECT steps SoundPlayer.volume through 100, 0
 * and 33 while the shown item follows.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SoundSettingsTest
{
	@Test
	public void volumeCyclesAndIsSavedOnLeavingTheGroup()
	{
		Game.toMenu();
		Game.select(7);
		// after the intro's yes the level is 2 (66), so the item shown sets 100
		assertEquals(10, Game.shownItem());
		Game.key(Game.SELECT);
		assertEquals(100, SoundPlayer.volume);
		assertEquals(11, Game.shownItem());
		Game.key(Game.SELECT);
		assertEquals(0, SoundPlayer.volume);
		Game.key(Game.SELECT);
		assertEquals(33, SoundPlayer.volume);
		// Record 0 still holds the earlier level while cycling; it changes, to 1, only once
		// RIGHT_SOFT leaves the group.
		assertArrayEquals(new byte[] { 2 }, Game.record(0));

		Game.key(Game.RIGHT_SOFT);
		assertArrayEquals(new byte[] { 1 }, Game.record(0));
		assertEquals(7, Game.shownItem());
	}
}
