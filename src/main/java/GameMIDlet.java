/*
 * Registers itself with GameHost, creates the canvas and runs its game loop on a new thread; the
 * MIDlet destroys itself once that loop returns.
 */
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {

	public GameCanvas game;

	public GameMIDlet() {

		GameHost.midlet = this;

		game = new GameCanvas();
		new Thread(this).start();
	}

	public void startApp() {
		if (GameCanvas.soundOnShow) {
			SoundPlayer.resume();
		}
	}

	public void pauseApp() {
		SoundPlayer.pause();
		GameCanvas.paused = true;
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	public void run() {		
		game.runGameLoop();
		destroyApp(true);
	}
}
