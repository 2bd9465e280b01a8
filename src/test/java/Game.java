import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless mode inside the test JVM and drives it as a user
 * does: keys and taps go to the canvas, and every wait polls the game's own state.
 */
public final class Game
{
	public static final int SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, DOWN = -2, LEFT = -3, RIGHT = -4;

	/** Where the emulator keeps the records: memory, or file under user.home. */
	public static String rms = "memory";

	public static void start()
	{
		Headless.main(new String[] { "--rms", rms, "--appclassloader", "system", "GameMIDlet" });
	}

	/** Only the emulator, with no MIDlet, for the parts that need its fonts and images. */
	public static void startEmulator()
	{
		Headless.main(new String[] { "--rms", "memory" });
		GameHost.setFont(8);
	}

	public static void waitFor(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				fail("timed out waiting for " + what);
			}
			try
			{
				Thread.sleep(5);
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/** Input is dropped while a transition or the loading screen runs. */
	public static void idle()
	{
		waitFor("the game to take input", () -> GameCanvas.transitionState == 0 && !GameCanvas.loadingActive);
	}

	public static void frames(int count)
	{
		int from = GameHost.frameCount;
		waitFor(count + " frames", () -> GameHost.frameCount >= from + count);
	}

	public static void key(int code)
	{
		idle();
		GameCanvas.instance.keyPressed(code);
		GameCanvas.instance.keyReleased(code);
		frames(3);
	}

	public static void tap(int x, int y)
	{
		idle();
		GameCanvas.instance.pointerPressed(x, y);
		GameCanvas.instance.pointerReleased(x, y);
		frames(3);
	}

	/** Taps the middle of the last sprite of that kind. */
	public static void tapSprite(int kind)
	{
		for (int i = GameCanvas.sprites.length - 1; i >= 0; i--)
		{
			SpriteWidget s = GameCanvas.sprites[i];
			if (s.kind == kind)
			{
				tap(s.x + s.width / 2, s.y + s.height / 2);
				return;
			}
		}
		fail("no sprite of kind " + kind);
	}

	public static Object get(Object owner, String name)
	{
		try
		{
			Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	public static Scene scene()
	{
		return (Scene) get(GameCanvas.class, "currentScreen");
	}

	/** Starts the game and waits for the intro's sound prompt. */
	public static void toPrompt()
	{
		start();
		waitFor("the sound prompt", () -> scene() instanceof IntroScreen && (Byte) get(scene(), "state") == 1);
	}

	public static void toIntroAnswer(int code)
	{
		toPrompt();
		key(code);
	}

	/** Waits for the title with its slide-in done, when it takes keys. */
	public static void waitForTitle()
	{
		waitFor("the title", () -> scene() instanceof CoverScreen && (Byte) get(scene(), "state") == 2);
	}

	/** The title after the intro's yes. */
	public static void toTitle()
	{
		toIntroAnswer(LEFT_SOFT);
		waitForTitle();
	}

	public static void toMenu()
	{
		toTitle();
		key(SELECT);
		waitFor("the menu", () -> GameCanvas.screenId == 1 && GameCanvas.stateId == 0);
	}

	/** The id of the menu item whose sprite is shown, -1 when none. */
	public static int shownItem()
	{
		for (int i = 0; i < 0x11; i++)
		{
			if (GameCanvas.sprites[i].visible)
			{
				return i;
			}
		}
		return -1;
	}

	public static void select(int item)
	{
		for (int i = 0; shownItem() != item; i++)
		{
			if (i > 6)
			{
				fail("item " + item + " is not in the menu");
			}
			key(RIGHT);
		}
		key(SELECT);
	}

	public static byte[] record(int index)
	{
		return GameHost.loadRecord(index);
	}
}
