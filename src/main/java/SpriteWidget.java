/*
 * Holds one drawable screen element, a box with an optional image frame and optional text, which
 * paint draws through GameHost helpers. alignCenterY and anchorWithin derive the position from the
 * stored size, so setSize has to come first; insertElements resizes widget arrays.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteWidget {
	/**
	 * The kind codes are not final and are filled in by the static block at the end of the class,
	 * not by initializers.
	 */
	public static byte KIND_NONE;
	public static byte KIND_TEXT;
	public static byte KIND_IMAGE;
	public static byte KIND_BUTTON;
	public static byte KIND_FRAME;
	public static byte KIND_LABEL;
	public static byte KIND_CURSOR;
	public static byte KIND_MAX;
	
	public byte kind;
	
	public short x;
	public short y;
	public short width;
	public short height;
	public String text;
	
	public int fontSize;
	public short layoutFlags;
	public byte alignment;
	
	public int colorIndex;
	public int colorArgb;
	
	public Image image;
	
	public byte frameIndex;
	public byte frameCount;
	
	public boolean visible;
	
	/**
	 * Fields start from shared defaults and then take the given kind and image; text stays null,
	 * so only the image is drawn until a caller sets text.
	 */
	public SpriteWidget(int type, Image image) {
		kind = KIND_NONE;
		text = null;
		fontSize = Font.SIZE_SMALL;
		layoutFlags = 495;
		alignment = Graphics.HCENTER | Graphics.VCENTER;
		colorIndex = -1;
		colorArgb = 0xff000000;
		this.image = null;
		frameIndex = 0;
		frameCount = 3;
		visible = true;
		kind = (byte)type;
		this.image = image;
	}
	
	public SpriteWidget(int type, Image image, int frame) {
		kind = KIND_NONE;
		text = null;
		fontSize = Font.SIZE_SMALL;
		layoutFlags = 495;
		alignment = Graphics.HCENTER | Graphics.VCENTER;
		colorIndex = -1;
		colorArgb = 0xff000000;
		this.image = null;
		frameIndex = 0;
		frameCount = 3;
		visible = true;
		kind = (byte)type;
		this.image = image;
		frameIndex = (byte)frame;
	}

	public final void setSize(int w, int h) {
		width = (short) w;
		height = (short) h;
	}

	public final void setPosition(int left, int top) {
		x = (short) left;
		y = (short) top;
	}

	public final void alignCenterY(int centerY) {
		// Centers the widget vertically on centerY: height 20 and centerY 100 give y 90.
		y = (short) (centerY - (height >> 1));
	}

	public final void anchorWithin(int areaX, int areaY, int areaWidth, int areaHeight, int anchor) {
		x = (short) GameHost.alignX(width, areaX, areaWidth, anchor);
		y = (short) GameHost.alignY(height, areaY, areaHeight, anchor);
	}

	public final void paint(Graphics graphics) {
		if (visible) {
			if (image != null)
				GameHost.drawImageFrame(graphics, image, x, y, width, height, frameIndex, frameCount);
			if (text != null) {
				// The shared font is swapped only when this widget asks for a different size, and
				// is restored afterwards so later drawing keeps the caller's font.
				int size = GameHost.font.getSize();
				if (fontSize != size)
					GameHost.setFont(fontSize);
				GameHost.drawText(graphics, text, colorIndex, colorArgb, x, y, width, height, layoutFlags, alignment);
				if (fontSize != size)
					GameHost.setFont(size);
			}
		}
	}

	/**
	 * A positive count opens count null slots at index, and a negative one drops -count elements
	 * starting at index. With length 5 and index 2, count 2 gives length 7 with old elements 2..4
	 * moved to 4..6, while count -2 gives length 3 by copying element 4 into slot 2.
	 */
	public static final SpriteWidget[] insertElements(SpriteWidget[] widgets, int index, int count) {
		int length = widgets.length;
		SpriteWidget[] result = new SpriteWidget[length + count];
		System.arraycopy(widgets, 0, result, 0, index);
		if (count > 0)
			System.arraycopy(widgets, index, result, index + count, length - index);
		else
			System.arraycopy(widgets, index - count, result, index, (length + count) - index);
		return result;
	}
	
	static{
		KIND_NONE = (byte)0;
		KIND_TEXT = (byte)1;
		KIND_IMAGE = (byte)2;
		KIND_BUTTON = (byte)3;
		KIND_FRAME = (byte)4;
		KIND_LABEL = (byte)8;
		KIND_CURSOR = (byte)9;
		KIND_MAX = (byte)127;
	}
}
