/*
 * Checks that hideNotify and pauseApp each bring the music back to PREFETCHED and that showNotify
 * and startApp start it again. It also checks that a key still down across a hide and show no
 * longer counts as held.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class PauseTest
{
	@Test
	public void hidingAndPausingPauseTheSoundAndShowingResumesItAndClearsInput()
	{
		Game.toTitle();
		Player music = SoundPlayer.playing;
		GameCanvas.instance.hideNotify();
		assertTrue(GameCanvas.paused);
		assertEquals(Player.PREFETCHED, music.getState());
		GameCanvas.instance.showNotify();
		assertEquals(Player.STARTED, music.getState());

		GameMIDlet midlet = (GameMIDlet) GameHost.midlet;
		midlet.pauseApp();
		assertEquals(Player.PREFETCHED, music.getState());
		midlet.startApp();
		assertEquals(Player.STARTED, music.getState());

		// A key still down when the canvas is shown again is forgotten.
		GameCanvas.instance.keyPressed(Game.SELECT);
		Game.waitFor("the menu", () -> GameCanvas.screenId == 1);
		// No release was sent, so SELECT's bit 0x40000 is still held here.
		assertTrue(GameCanvas.isKeyHeld(0x40000));
		GameCanvas.instance.hideNotify();
		GameCanvas.instance.showNotify();
		Game.frames(2);
		assertFalse(GameCanvas.isKeyHeld(0x40000));
	}
}
