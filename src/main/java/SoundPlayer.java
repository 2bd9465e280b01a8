import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The sound player: the six sounds of sound.pak, of which one plays at a time at the set volume.
 * Without a sound device the game runs silent: the players' exceptions, runtime ones included,
 * are dropped.
 */
public final class SoundPlayer
{
	static Player[] players = new Player[6];
	static Player playing;
	static int volume = 100;

	/**
	 * Makes the player of entry index of the open pack; -1 loops for ever.
	 */
	public static void loadSound(int index, int loopCount)
	{
		try
		{
			players[index] = Manager.createPlayer(new ByteArrayInputStream(GameHost.pack[index]), "audio/midi");
			players[index].setLoopCount(loopCount);
			players[index].realize();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * 0 to 100; it holds for sounds started later too.
	 */
	public static void setVolume(int level)
	{
		volume = level;
		if (playing != null)
		{
			VolumeControl control = (VolumeControl) playing.getControl("VolumeControl");
			if (control != null)
			{
				control.setLevel(level);
			}
		}
	}

	/**
	 * Starts sound id in place of the one playing.
	 */
	public static void play(int id)
	{
		stop();
		playing = players[id];
		setVolume(volume);
		resume();
	}

	public static void stop()
	{
		pause();
		playing = null;
	}

	public static void pause()
	{
		try
		{
			if (playing != null)
			{
				playing.stop();
			}
		}
		catch (Exception e)
		{
		}
	}

	public static void resume()
	{
		try
		{
			if (playing != null)
			{
				playing.start();
			}
		}
		catch (Exception e)
		{
		}
	}

	public static void release()
	{
		stop();
		for (int i = 0; i < players.length; ++i)
		{
			if (players[i] != null)
			{
				players[i].close();
			}
		}
	}
}
