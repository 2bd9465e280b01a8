import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class PauseTest
{
	@Test
	public void hidingAndPausingPauseTheSoundAndShowingResumesIt()
	{
		Game.toTitle();
		Player music = GameLoop.playing;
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
	}
}
