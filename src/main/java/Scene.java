import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game. Each frame GameCanvas calls update() when the sub-screen id changes, then
 * tick(), and paint() when it repaints.
 */
public interface Scene
{
	public void update();

	public void tick();

	public void paint(Graphics g);
}
