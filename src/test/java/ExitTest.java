/*
 * Selecting menu item 2 must set quitRequested and make the emulator drop the game's MIDlet as its
 * current one.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
	@Test
	public void exitEndsTheLoopAndDestroysTheMidlet()
	{
		Game.toMenu();
		Game.select(2);
		Game.waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getCurrentMIDlet() != GameHost.midlet);
		assertTrue(GameCanvas.quitRequested);
	}
}
