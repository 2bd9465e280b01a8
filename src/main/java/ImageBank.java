/*
 * Keeps images in an array that grows by exactly one slot on each add, and draws a chosen one
 * through GameHost.drawImage with its transform and anchor.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A growable list of images, drawn by index.
 */
public final class ImageBank
{
	public Image[] images = new Image[0];

	public final void add(Image image)
	{
		// Copying into a fresh array one longer keeps every earlier index pointing at the same
		// image.
		Image[] grown = new Image[images.length + 1];
		System.arraycopy(images, 0, grown, 0, images.length);
		grown[images.length] = image;
		images = grown;
	}

	public final int getWidth(int i)
	{
		return images[i].getWidth();
	}

	public final int getHeight(int i)
	{
		return images[i].getHeight();
	}

	public final void draw(Graphics g, int i, int x, int y, int w, int h, int transform, int anchor)
	{
		GameHost.drawImage(g, images[i], x, y, w, h, transform, anchor);
	}
}
