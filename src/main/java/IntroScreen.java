/*
 * Plays the startup sequence. A background image shows for 30 ticks, then a two-choice prompt
 * whose answer is saved as config byte 0, then a scripted animation over a centred logo. After the
 * animation it switches to screen 2. tick advances the state and the script row, and paint draws
 * what the current state and row describe.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen implements Scene
{
	private byte state = -1, nextState = 0;
	public Image backgroundImage;
	public Image[] frames;
	/**
	 * Horizontal centres of the three script columns, relative to the logo's 176 px wide box.
	 */
	public int[] columnX = { 35, 88, 140 };
	public int[] offsets = { 16, 14, 5, 1, -3, -2, 2 };
	public static int frameDelay = 40;
	private int stateTicks;
	/**
	 * Static, so all instances share the current script row, and the constructor does not reset
	 * it.
	 */
	public static int frameIndex = 0;
	public Image leftIcon = null, rightIcon = null, logoImage = null;
	public int[] animKinds;
	public int[][] script;

	public IntroScreen() 
	{
		final int[] playTimes =
		{ offsets[0], offsets[0] - 4, offsets[0] - 14, offsets[0] - 24, offsets[0] - 28, };

		// With offsets[0] = 16 these are 18, 15, -2 and 0. In a column that shows frame 5 they
		// select a pose instead of a y offset, as drawScript shows.
		animKinds = new int[]
		{ playTimes[0] + 2, playTimes[0] - 1, -2, 0, };

		script = new int[][]
		{ // per row: frame id and y offset for the left, middle and right column (-1 hides it), then the display time
			{ 2, offsets[6], 0, offsets[6], 1, offsets[6], 500, },
			{ 2, offsets[2], 0, offsets[2], 1, offsets[2], frameDelay, },
			{ 2, offsets[1], 0, offsets[1], 1, offsets[1], frameDelay, },
			{ 2, offsets[0], 0, offsets[0], 1, offsets[0], frameDelay, 2, },
			
			{ -1, animKinds[0], -1, animKinds[0], -1, animKinds[0], frameDelay, },
			{ -1, animKinds[0], 5, animKinds[0], -1, animKinds[0], frameDelay, },
			{ -1, animKinds[0], 5, animKinds[1], -1, animKinds[0], frameDelay, },
			{ -1, animKinds[0], 5, animKinds[2], -1, animKinds[0], frameDelay, },
			{ -1, animKinds[0], 5, animKinds[3], -1, animKinds[0], frameDelay, },
			{ -1, animKinds[0], 5, animKinds[0], -1, animKinds[0], frameDelay, },
			{ -1, animKinds[0], 5, animKinds[1], 5, animKinds[0], frameDelay, 1, },
			{ -1, animKinds[0], 5, animKinds[2], 5, animKinds[1], frameDelay, },
			{ 5, animKinds[0], 5, animKinds[3], 5, animKinds[2], frameDelay, },
			{ 5, animKinds[1], 5, animKinds[0], 5, animKinds[3], frameDelay, },
			{ 5, animKinds[2], 5, animKinds[1], 5, animKinds[0], frameDelay, },
			{ 5, animKinds[3], 5, animKinds[2], 5, animKinds[1], frameDelay, },
			
			
			{ 5, animKinds[0], 5, animKinds[3], 5, animKinds[2], frameDelay, },
			{ 5, animKinds[1], 5, animKinds[0], 5, animKinds[3], frameDelay, },
			{ 5, animKinds[2], 2, offsets[0], 5, animKinds[0], frameDelay, },
			{ 5, animKinds[3], 2, offsets[1], 5, animKinds[1], frameDelay, },
			{ 5, animKinds[0], 2, offsets[2], 5, animKinds[2], frameDelay, },
			{ 5, animKinds[1], 2, offsets[3], 5, animKinds[3], frameDelay, },
			{ 5, animKinds[2], 2, offsets[4], 5, animKinds[0], frameDelay, },
			{ 5, animKinds[3], 2, offsets[5], 5, animKinds[1], frameDelay, },
			{ 3, offsets[0], 2, offsets[6], 5, animKinds[2], frameDelay, },
			{ 3, offsets[1], 2, offsets[6], 5, animKinds[3], frameDelay, },
			{ 3, offsets[2], 2, offsets[6], 5, animKinds[0], frameDelay, },
			{ 3, offsets[3], 2, offsets[6], 5, animKinds[1], frameDelay, },
			{ 3, offsets[4], 2, offsets[6], 5, animKinds[2], frameDelay, },
			{ 3, offsets[5], 2, offsets[6], 5, animKinds[3], frameDelay, },
			{ 4, offsets[0], 2, offsets[6], 3, offsets[6], frameDelay, },
			{ 4, offsets[1], 2, offsets[6], 3, offsets[6], frameDelay, },
			{ 4, offsets[2], 2, offsets[6], 3, offsets[6], frameDelay, },
			{ 4, offsets[6], 2, offsets[6], 3, offsets[6], 1000, },					
		};

		GameHost.openPack("/logo.pak");

		backgroundImage = GameHost.loadImage(1);
		logoImage = GameHost.loadImage(0);

		// Script frame ids 0 to 5 index this array, which is loaded from images 2 to 7.
		frames = new Image[6];
		for (int i = 0; i < 6; ++i)
		{
			frames[i] = GameHost.loadImage(2 + i);
		}

		leftIcon = GameHost.loadImage(8);
		rightIcon = GameHost.loadImage(9);

		GameHost.closePack();
	}

	public final void update() 
	{
	}

	public final void paint(Graphics g) 
	{
		GameCanvas.fillScreen(g, 0xFF000000);
		
		switch (state) 
		{
			case 0:
				GameHost.drawImage(g, backgroundImage, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 1:
				GameHost.drawImage(g, backgroundImage, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0, Graphics.HCENTER | Graphics.VCENTER);
				// The two choice labels use the same anchors that tick passes to
				// GameScreen.isTapped, so a tap test matches the drawn text.
				GameHost.drawText(g, "是否开启音效", 0xFFFFFFFF, 0, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - GameHost.fontHeight, 0, Graphics.HCENTER | Graphics.BOTTOM);
				GameHost.drawText(g, "是", 0xFFFFFFFF, 0, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0, Graphics.LEFT | Graphics.BOTTOM);
				GameHost.drawText(g, "否", 0xFFFFFFFF, 0, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0, Graphics.RIGHT | Graphics.BOTTOM);
				break;
			case 2:
				drawScript(g);
				break;
		}
	}
	
	public final void tick()
	{
		++stateTicks;

		do 
		{
			if (nextState != -1) 
			{
				state = nextState;
				nextState = -1;
				stateTicks = 0;
			}
			switch (state) 
			{
				case 0:
					if (stateTicks >= 30) 
					{
						nextState = 1;
					}
					break;
				case 1:

					if (GameCanvas.isKeyPressed(65536) || GameScreen.isTapped("是", Graphics.LEFT | Graphics.BOTTOM))
					{
						// The left choice stores 2 and the right choice stores 0 in config byte 0.
						// Both save pack 0 and start the script.
						GameCanvas.setConfigByte(0, 2);
						GameCanvas.savePackData(0);
						nextState = 2;
					}
					else if (GameCanvas.isKeyPressed(131072) || GameScreen.isTapped("否", Graphics.RIGHT | Graphics.BOTTOM))
					{
						GameCanvas.setConfigByte(0, 0);
						GameCanvas.savePackData(0);
						nextState = 2;
					}
					break;
				case 2:
					// Display times are divided by 66 to get ticks. 500 gives 7 and 1000 gives 15,
					// while frameDelay 40 gives 0, so those rows last one tick.
					if (stateTicks >= script[frameIndex][6] / 66) 
					{
						stateTicks = 0;
						++frameIndex;
						if (frameIndex >= script.length) 
						{
							// state -1 matches no case, so neither tick nor paint reads
							// script[frameIndex] once frameIndex is past the last row.
							state = -1;
							GameCanvas.changeScreen(2);
						}
					}
					break;
			}
		}
		while (nextState != -1);
	}

	private void drawScript(Graphics g) 
	{
		// Centres a 176 x 208 box on screen, and every column position below is relative to it. On
		// a 240 x 320 screen x is 32 and y is 56.
		final int y = ((GameCanvas.screenHeight - 208) >> 1);
		final int x = ((GameCanvas.screenWidth - 176) >> 1);
		g.drawImage(logoImage, x, y, 0);

		for (int i = 0; i < 3; ++i) 
		{
			if (script[frameIndex][i * 2] != -1) 
			{
				int frameX = columnX[i];
				// Ids 3 and 4 ignore their slot and use the left and right column x. In the last
				// rows id 4 sits in the left slot yet is drawn at x 140, so each image keeps its
				// side whichever slot holds it.
				if (script[frameIndex][i * 2] == 3) 
				{
					frameX = columnX[0];
				}
				else if (script[frameIndex][i * 2] == 4) 
				{
					frameX = columnX[2];
				}
				// For frame 5 the second value picks a pose. animKinds[0] draws leftIcon at y 73,
				// animKinds[1] draws frames[5] centred at y 100, animKinds[2] draws rightIcon at y
				// 72, and animKinds[3] draws nothing. Cycling through the four values animates the
				// column.
				if (script[frameIndex][i * 2] == 5) 
				{
					final int[] iconShift =
					{ 0, -1, -1 };
					if (script[frameIndex][i * 2 + 1] == animKinds[0]) 
					{
						g.drawImage(leftIcon, frameX + iconShift[i] + x, 73 + y, Graphics.TOP | Graphics.HCENTER);
					}
					else if (script[frameIndex][i * 2 + 1] == animKinds[1]) 
					{
						g.drawImage(frames[script[frameIndex][i * 2]], frameX + x, 100 + y, Graphics.HCENTER | Graphics.VCENTER);
					}
					else if (script[frameIndex][i * 2 + 1] == animKinds[2]) 
					{
						g.drawImage(rightIcon, frameX + iconShift[i] + x, 72 + y, Graphics.TOP | Graphics.HCENTER);
					}
				}
				else 
				{
					// Other ids are centred at y 100 plus the row's offset, so offsets[0] = 16
					// sits 14 px below the resting offsets[6] = 2.
					g.drawImage(frames[script[frameIndex][i * 2]], frameX + x, script[frameIndex][i * 2 + 1] + 100 + y, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
		}
	}
}
