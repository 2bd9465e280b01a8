/*
 * Shows the cover and title menu. The constructor loads seven sprites from one pack and opens the
 * menu. tick then runs a small state machine, and update and paint read the same state together
 * with GameCanvas.screenId. State 0 passes straight to 1, where sprites 3 and 6 glide in from the
 * right and sprite 5 then drops to y 5. State 2 keeps them swaying and handles input for screens 0
 * and 1.
 */
import javax.microedition.lcdui.Graphics;

public final class CoverScreen implements Scene
{
	private byte state = -1, nextState = 0;
	private int stateTicks, posX, posY, targetY, menuY, itemHeight, dropY, dropSpeed, velX, velY;
	public ImageBank sprites;

	public CoverScreen()
	{
		GameCanvas.soundOnShow = true;
		if (!GameCanvas.loadingActive) 
		{
			GameCanvas.startLoading();
			// 1000 / 33 is 30 in integer math, and it is set only when this screen starts the
			// loading itself.
			GameHost.frameDuration = 1000 / 33;
		}

		GameHost.openPack("/cover.pak");

		sprites = new ImageBank();

		for (int i = 0; i < 7; ++i)
		{
			sprites.add(GameHost.loadImage(i));
		}

		itemHeight = sprites.getHeight(6);
		posX = GameCanvas.screenWidth;
		// The glide starts one screen width to the right, off-screen, and eases up to targetY,
		// which is 10 px higher.
		posY = GameCanvas.screenHeight - itemHeight;
		targetY = GameCanvas.screenHeight - itemHeight - 10;

		SoundPlayer.play(5);

		// With a 320 px screen and a 100 px tall sprite 2 this is 320 - 50 - 41 = 229.
		menuY = GameCanvas.screenHeight - (sprites.getHeight(2) >> 1) - 64 + 23;
		GameHost.closePack();
		GameCanvas.menuLayout = 2;
		GameCanvas.enterMenu(0, GameHost.frameDuration, 100);
	}

	public final void update() 
	{
		switch (state)
		{
			case 0:
				GameCanvas.showSprites = false;
				return;
			case 1:
				return;
			case 2:
				switch (GameCanvas.screenId) 
				{
					case 0:
						GameCanvas.showSprites = false;
						break;
					case 1:
						GameCanvas.showSprites = true;
						break;
				}
				return;
		}
	}

	public final void tick() 
	{
		++stateTicks;

		// Looping lets a newly entered state run in the same tick, so 0 turns into 1 and the
		// switch to 2 costs no extra tick.
		do 
		{
			if (nextState != -1)
			{
				state = nextState;
				nextState = -1;
				stateTicks = 0;

				switch (state) 
				{
					case 0:
						GameCanvas.showSprites = false;
						break;
				}
			}

			switch (state)
			{
				case 0:
					nextState = 1;
					break;
				case 1:
					if (moveToCenter())
					{
						slideIn();
					}
					break;
				case 2:
					applyWind();

					switch (GameCanvas.screenId) 
					{
						// 开机界面
						case 0:
							if (GameCanvas.isKeyPressed(-1))
							{
								GameCanvas.queueNextScreen(1);
							}
							break;
						// 选择界面
						case 1:
							switch (GameCanvas.updateMenu()) 
							{
								case 3:
									GameCanvas.initPackData(1);
									GameCanvas.savePackData(1);
									// falls through
								case 4:
									GameCanvas.changeScreen(6);
									break;
								case -2:
									GameCanvas.queueNextScreen(0);
									break;
							}
							break;
					}
					break;
			}
		} while (nextState != -1);
	}

	public final void paint(Graphics g) 
	{
		// 1 << stateId & 0x19 is nonzero only for stateId 0, 3 or 4.
		if (GameCanvas.screenId == 0 || GameCanvas.screenId == 1 && 0 != (1 << GameCanvas.stateId & 0x19)) 
		{
			GameCanvas.fillScreen(g, 0xFFFFFFFF);
			sprites.draw(g, 1, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0, Graphics.HCENTER | Graphics.VCENTER);
			drawMenu(g);
		}
		switch (state)
		{
			case 0:
				break;
			case 1:
				break;
			case 2:
				switch (GameCanvas.screenId) 
				{
					case 0:
						// Shown on 7 of every 10 frames, so it blinks.
						if (GameHost.frameCount % 10 < 7)
						{
							sprites.draw(g, 0, 0, menuY + 4, GameCanvas.screenWidth, GameCanvas.screenHeight, 0, Graphics.TOP | Graphics.HCENTER);
						}
						break;
					case 1:
						sprites.draw(g, 2, 0, menuY, GameCanvas.screenWidth, GameCanvas.screenHeight, 0, Graphics.TOP | Graphics.HCENTER);
						GameCanvas.renderMenu(g);
						break;
				}
				break;
		}
	}

	private void slideIn() 
	{
		// Halves the gap to y 5 each call, stepping by 1 once the gap is under 2. From 0 it goes
		// 2, 3, 4, 5, and the next call starts state 2.
		dropSpeed = ((5 - dropY) / ((Math.abs(5 - dropY) < 2) ? 1 : 2));
		if (dropY < 5)
		{
			dropY += dropSpeed;
		}
		else 
		{
			dropSpeed = 1;
			nextState = 2;
		}
	}

	/**
	 * Sways sprites 3 and 6 and the drop position in step with GameHost.frameCount, using the same angle for
	 * all three.
	 */
	private void applyWind() 
	{
		// The multiply binds before the shift, so the angle is frameCount * 1280. The results are
		// added each tick, not assigned. Integer division turns table values under 30 in size
		// (under 35 for drift) into 0.
		int dx = TrigTable.sin(20 * GameHost.frameCount << 6);
		dx /= 30;
		int dy = TrigTable.cos(20 * GameHost.frameCount << 6);
		dy /= 30;
		int drift = TrigTable.cos(20 * GameHost.frameCount << 6);
		drift /= 35;
		dropY += drift;

		posX += dx;
		posY += dy;
	}

	private boolean moveToCenter()
	{
		// Integer division truncates toward zero, so posX 240 runs 120, 60, 30, 15, 8, 4, 2, 1, 0.
		// Only posX decides the result, so posY may not yet be at targetY.
		velX = ((0 - posX) / ((Math.abs(0 - posX) < 2) ? 1 : 2));
		velY = ((targetY - posY) / ((Math.abs(targetY - posY) < 2) ? 1 : 2));

		posX += velX;
		posY += velY;

		if (posX == 0)
		{
			return true;
		}
		return false;
	}

	private void drawMenu(Graphics g) 
	{
		// Sprites 3 and 6 share one position but use different anchors, left edge and horizontal
		// centre.
		sprites.draw(g, 5, 0, dropY, GameCanvas.screenWidth, GameCanvas.screenHeight, 0, Graphics.TOP | Graphics.HCENTER);
		sprites.draw(g, 3, posX, posY, GameCanvas.screenWidth, GameCanvas.screenHeight, 0, Graphics.TOP | Graphics.LEFT);
		sprites.draw(g, 6, posX, posY, GameCanvas.screenWidth, GameCanvas.screenHeight, 0, Graphics.TOP | Graphics.HCENTER);
		sprites.draw(g, 4, 0, GameCanvas.screenHeight - sprites.getHeight(4) - 1, GameCanvas.screenWidth, GameCanvas.screenHeight, 0, Graphics.TOP | Graphics.HCENTER);
	}
}
