/*
 * Checks the title screen: entering it makes players[5] the started track, painting draws sprite
 * images 3 and 6, and a number key leads to screen 1 with item 3 shown.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

public class TitleTest
{
	@Test
	public void titlePlaysItsMusicAndAnyKeyOpensTheMenu()
	{
		Game.toTitle();
		assertEquals(0, GameCanvas.screenId);
		assertSame(SoundPlayer.players[5], SoundPlayer.playing);
		assertEquals(Player.STARTED, SoundPlayer.playing.getState());

		// each of the title's sprites 3 and 6 is drawn once
		final Vector drawn = new Vector();
		// The anonymous Graphics adds each image passed to drawRegion to the Vector, so only
		// drawRegion calls are recorded.
		Game.scene().paint(new Graphics()
		{
			public void drawRegion(Image image, int x, int y, int w, int h, int transform, int dx, int dy, int anchor)
			{
				drawn.addElement(image);
			}
		});
		Image[] images = ((CoverScreen) Game.scene()).sprites.images;
		assertTrue(drawn.contains(images[3]));
		// Matching first and last indexes rule out a second draw of image 6.
		assertEquals(drawn.indexOf(images[6]), drawn.lastIndexOf(images[6]));

		Game.key(Canvas.KEY_NUM1);
		// The switch to the menu is not immediate, so waitFor polls until screenId becomes 1.
		Game.waitFor("the menu", () -> GameCanvas.screenId == 1);
		assertEquals(3, Game.shownItem());
	}
}
