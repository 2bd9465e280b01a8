/*
 * Checks SpriteWidget.insertElements both ways on a five-element array: a positive count opens
 * null slots at the index, and a negative one removes entries from there.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SpriteWidgetTest
{
	@Test
	public void insertElementsOpensNullSlotsOrDropsEntries()
	{
		SpriteWidget[] widgets = new SpriteWidget[5];
		for (int i = 0; i < widgets.length; i++)
		{
			widgets[i] = new SpriteWidget(i, null);
		}
		SpriteWidget[] grown = SpriteWidget.insertElements(widgets, 1, 2);
		assertArrayEquals(new SpriteWidget[] { widgets[0], null, null, widgets[1], widgets[2], widgets[3], widgets[4] }, grown);
		// With -2, the entries at indexes 1 and 2 go, leaving 0, 3 and 4.
		SpriteWidget[] shrunk = SpriteWidget.insertElements(widgets, 1, -2);
		assertArrayEquals(new SpriteWidget[] { widgets[0], widgets[3], widgets[4] }, shrunk);
	}
}
