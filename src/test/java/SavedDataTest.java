/*
 * Begins a game with records kept as files under a fresh user.home, then starts a second copy of
 * the program and emulator that reads the same files. The second copy must put item 4 first on its
 * title menu and be silent after its no answer.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Test;

public class SavedDataTest
{
	@Test
	public void aBegunGameIsReadBackOnTheNextStart() throws Exception
	{
		// A new temporary home keeps file records of earlier runs out of this one.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		Game.rms = "file";
		Game.toMenu();
		Game.select(3);
		Game.waitFor("the game screen", () -> Game.scene() instanceof GameScreen);

		// The next start: the whole program and emulator again, in a class loader of their own.
		String[] path = System.getProperty("java.class.path").split(File.pathSeparator);
		URL[] urls = new URL[path.length];
		for (int i = 0; i < path.length; i++)
		{
			urls[i] = new File(path[i]).toURI().toURL();
		}
		// With a null parent, every class loads again from the class path, so the second copy's
		// statics start from their initial values.
		ClassLoader next = new URLClassLoader(urls, null);
		next.loadClass("org.microemu.app.Headless").getMethod("main", String[].class)
				.invoke(null, (Object) new String[] { "--rms", "file", "--appclassloader", "system", "GameMIDlet" });
		Class<?> canvas = next.loadClass("GameCanvas");
		Game.waitFor("the next sound prompt", () -> {
			Object scene = Game.get(canvas, "currentScreen");
			return scene != null && scene.getClass().getName().equals("IntroScreen") && (Byte) Game.get(scene, "state") == 1;
		});
		Object instance = Game.get(canvas, "instance");
		// The second copy's classes are not the ones this code compiled against, so keys go in by
		// reflection.
		canvas.getMethod("keyPressed", int.class).invoke(instance, Game.RIGHT_SOFT);
		canvas.getMethod("keyReleased", int.class).invoke(instance, Game.RIGHT_SOFT);
		Game.waitFor("the next title's menu", () -> Game.get(canvas, "menuItems") != null);

		assertNotSame(GameCanvas.class, canvas);
		// Item 4 first shows the begun-game flag was read back from file.
		assertEquals(4, ((byte[][]) Game.get(canvas, "menuItems"))[0][0]);
		assertEquals(0, Game.get(next.loadClass("SoundPlayer"), "volume"));
	}
}
