import javax.microedition.lcdui.Graphics;

/**
 * Screen 6: marks a begun game and runs the in-game menu on sub-screen 0. Sub-screen 8 hides the
 * menu until any key.
 */
public final class GameScreen implements Scene
{
	public GameScreen()
	{
		// A positive global byte 2 makes the title menu offer Continue first.
		GameCanvas.setByteValue(2, 1);
		GameCanvas.savePackData(1);
		GameCanvas.enterMenu(2, 0, 100);
	}

	/**
	 * True when the pointer was pressed this frame on the text as drawText places it on the whole
	 * screen at this anchor.
	 */
	public static boolean isTapped(String text, int anchor)
	{
		int width = GameHost.stringWidth(text);
		return GameCanvas.isKeyPressed(0x8000000) && GameHost.pointInRect(GameCanvas.pointerSnapX, GameCanvas.pointerSnapY,
				GameHost.alignX(width, 0, GameCanvas.screenWidth, anchor), GameHost.alignY(GameHost.fontHeight, 0, GameCanvas.screenHeight, anchor),
				width, GameHost.fontHeight);
	}

	public final void update()
	{
		GameCanvas.showSprites = GameCanvas.screenId == 0;
	}

	public final void tick()
	{
		switch (GameCanvas.screenId)
		{
			case 0:
				switch (GameCanvas.updateMenu())
				{
					// Item 1 returns to the title; back out of the root hides the menu, as item
					// 0x10 does.
					case 1:
						GameCanvas.changeScreen(2);
						break;
					case -2:
						GameCanvas.queueNextScreen(8);
						break;
				}
				break;
			case 8:
				if (GameCanvas.isKeyPressed(-1))
				{
					GameCanvas.queueNextScreen(0);
				}
				break;
		}
	}

	public final void paint(Graphics g)
	{
		GameCanvas.fillScreen(g, 0xFF000000);
		if (GameCanvas.screenId == 0)
		{
			GameCanvas.renderMenu(g);
		}
	}
}
