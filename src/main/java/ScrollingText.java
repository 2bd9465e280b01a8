/*
 * Lays out and draws a block of text in a view of limited height, with inline style changes and
 * three behaviours: scrolling by keys or drag, paging, or continuous scrolling. setText must run
 * first. It wraps the text into lines, records style runs, and fixes the width, view height and
 * page height that paint and update rely on. update moves scrollOffset and returns true when the
 * end is reached. paint draws the visible lines, applying the runs in order, plus a scroll bar
 * when wrapping overflowed.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollingText 
{
	public int mode, width, wrapWidth, viewHeight, backColor, options, textColor, highlightColor, frameColor, thumbColor, fontSize, fontStyle, anchor, scrollStep, savedOffset, pressY;
	private int lineWidth, maxHeight, lineHeight, contentHeight, holdTicks, scrollOffset, pageHeight;
	private boolean overflowed;
	public String[] lines;
	//<style info(lineNo, charIndex, fontStyle, textColor, highlightColor)>
	private int[][] styleRuns;
	/**
	 * PAGED, AUTO and NO_WRAP/FULL_VIEW double as option bits. NO_WRAP and FULL_VIEW are the same
	 * bit 4, so turning off the restart also makes the view as tall as the text. Option bit 1
	 * sizes the width to the widest line.
	 */
	public static final int STATIC = 0, PAGED = 1, AUTO = 2, NO_WRAP = 4, FULL_VIEW = 4;
	public static final int[] DEFAULT_KEYS = { 4100, 8448, 16400, 360544 };
	public int[] keyMasks;
	
	public ScrollingText(int mode, int lineWidth, int maxHeight,int textColor, int highlightColor, int backColor, int options) 
	{
		// keyMasks starts as the shared DEFAULT_KEYS array itself, so assign a new array rather
		// than writing its elements, which would change every instance using the defaults. In
		// STATIC mode slots 0 to 3 move back a line, forward a line, back a page and forward a
		// page.
		keyMasks = DEFAULT_KEYS;
		frameColor = 0xFF666666;
		thumbColor = 0xFFAAAAAA;
		fontSize = Font.SIZE_SMALL;
		fontStyle = 0;
		anchor = Graphics.TOP | Graphics.LEFT;
		scrollStep = 1;
		holdTicks = 0;
		this.mode = mode;
		this.lineWidth = lineWidth;
		this.maxHeight = maxHeight;
		this.textColor = textColor;
		this.highlightColor = highlightColor;
		this.backColor = backColor;
		this.options = options;
		styleRuns = new int[0][];
	}
		
	public final void setText(String text) 
	{
		int savedSize = GameHost.font.getSize();
		GameHost.setFont(fontSize);
		clear();
		lineHeight = (GameHost.fontHeight + 2);
		Vector vector = new Vector();
		wrapWidth = lineWidth;
		overflowed = false;
		StringBuffer sb = new StringBuffer();
		int style = fontStyle;
		int color = textColor;
		int highlight = highlightColor;
		int len = text.length();
		int lineNo;
		for (int i = 0; i < len; i++) 
		{
			// Both '\n' and '|' end a line. A break as the last character adds an empty final
			// line, so "a\n" gives "a" and "".
			if (text.charAt(i) == '\n' || text.charAt(i) == '|') 
			{
				vector.addElement(sb.toString());
				sb.setLength(0);
			}
			else if (text.charAt(i) == '`')
			{
				// A backtick records a run at the current line and column, which are vector.size()
				// and the buffer length, holding the style in force from there on.
				int run = styleRuns.length;
				int[][] oldRuns = styleRuns;
				styleRuns = new int[run + 1][];
				System.arraycopy(oldRuns, 0, styleRuns, 0, run);
				styleRuns[run] = new int[5];

				styleRuns[run][0] = vector.size();
				styleRuns[run][1] = sb.length();
				
				// A backtick at the very end throws from charAt, and a `c or `b code needs six hex
				// digits or Integer.valueOf throws. `sX skips three characters in all, and
				// `cRRGGBB or `bRRGGBB skips eight, so "`c00FF00go" sets color 0xFF00FF00 and
				// keeps go as text. An unknown letter still records a run with the style
				// unchanged, and the letter stays as text.
				switch (text.charAt(i+1)) 
				{
					case 's':
						switch(text.charAt(i+2))
						{
							case 'N':
								style = 0;
								break;
							case 'S':
								style = 256;
								break;
							case 'A':
								style = 495;
								break;
							case 'C':
								style = 170;
								break;
						}
						i += 2;
						break;
					case 'c':
						color = 0xFF000000 | (Integer.valueOf(text.substring(i + 2, i + 8), 16)).intValue();
						i += 7;
						break;
					case 'b':
						highlight = 0xFF000000 | (Integer.valueOf(text.substring(i + 2, i + 8), 16)).intValue();
						i += 7;
						break;
				}
				styleRuns[run][2] = style;
				styleRuns[run][3] = color;
				styleRuns[run][4] = highlight;
			}
			else 
			{
				sb.append(text.charAt(i));
				// A character that pushes the width past wrapWidth is removed and i is stepped
				// back, so that character starts the next line.
				if (GameHost.stringWidth(sb.toString()) > wrapWidth) 
				{
					sb.setLength(sb.length() - 1);
					--i;
					vector.addElement(sb.toString());
					sb.setLength(0);
				}
			}
			
			// If the final character was just moved to a new line, i is now len - 2, so the last
			// line is pushed on the retry.
			if (i == len - 1) 
			{
				vector.addElement(sb.toString());
			}
			// The first time STATIC text fills maxHeight with text left over, wrapping restarts
			// from i = 0 at 5 px narrower, leaving room for the scroll bar. Runs are cleared
			// because they get recorded again, and the style starts over from the defaults.
			// overflowed stops a second restart.
			if (mode == STATIC && !overflowed && (options & NO_WRAP) == 0) 
			{
				int h = vector.size() * lineHeight;
				if (h > maxHeight || h == maxHeight && i < len - 1) 
				{
					overflowed = true;
					i = -1;
					wrapWidth = lineWidth - 5;
					vector.removeAllElements();
					sb.setLength(0);
					styleRuns = new int[0][];
					style = fontStyle;
					color = textColor;
					highlight = highlightColor;
				}
			}
		}
		lines = new String[vector.size()];
		vector.copyInto(lines);
		contentHeight = lines.length * lineHeight;
		if ((options & 1) != 0) 
		{
			wrapWidth = 0;
			for (lineNo = 0; lineNo < lines.length; ++lineNo) 
			{
				int w = GameHost.stringWidth(lines[lineNo]);
				if (w > wrapWidth) 
				{
					wrapWidth = w;
				}
			}
			width = wrapWidth;
			if (overflowed) 
			{
				width += 5;
			}
		}
		else 
		{
			width = lineWidth;
		}
		if ((options & FULL_VIEW) != 0) 
		{
			viewHeight = contentHeight;
			pageHeight = contentHeight;
		}
		else 
		{
			// Rounded down to whole lines: maxHeight 100 with lineHeight 14 gives 98.
			pageHeight = maxHeight / lineHeight * lineHeight;
			if ((options & AUTO) != 0) 
			{
				viewHeight = (contentHeight <= maxHeight ? contentHeight : pageHeight);
			}
			else 
			{
				viewHeight = maxHeight;
			}
		}
		// AUTO mode starts one view height down, so the first line begins at the bottom edge and
		// scrolls up into view.
		scrollOffset = (mode == AUTO ? -viewHeight : 0);
		GameHost.setFont(savedSize);
	}
		
	private void clear() 
	{
		if (lines != null) 
		{
			styleRuns = new int[0][];
			lines = null;
		}
	}
		
	public final void paint(Graphics g, int x, int y) 
	{
		if (lines == null) 
		{
			return;
		}
		GameHost.fillRect(g, x, y, width, viewHeight, backColor);
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		// Text is clipped to wrapWidth, not width, which keeps the scroll bar column clear.
		g.clipRect(x, y, wrapWidth, viewHeight);
		int line, offset;
		if (mode == AUTO && scrollOffset < 0) 
		{
			line = 0;
			offset = -scrollOffset;
		}
		else 
		{
			line = scrollOffset / lineHeight;
			offset = -scrollOffset % lineHeight;
		}
		// In PAGED mode offsets are whole pages of whole lines, so stopping at pageHeight shows
		// only complete lines.
		int maxOffset = ((mode == PAGED) ? pageHeight : viewHeight);
		int savedSize = GameHost.font.getSize();
		GameHost.setFont(fontSize);
		int style, color, highlight;
		style = fontStyle;
		color = textColor;
		highlight = highlightColor;

		//<get style info for first line>
		int runId = styleRuns.length - 1;
		// Scans back for the last run on a line before the first visible one, since its style is
		// the one in force there. After the increment, runId points at the first run the loop
		// below still has to apply.
		for (; runId >= 0; --runId)
		{
			if (styleRuns[runId][0] < line)
			{
				style = styleRuns[runId][2];
				color = styleRuns[runId][3];
				highlight = styleRuns[runId][4];
				break;
			}
		}
		++runId;
		//</get style info for first line>

		for (; line < lines.length && offset < maxOffset; ++line, offset += lineHeight) 
		{
			int currentIndex = 0, currentX = x;

			// Each run on this line draws the text before its column in the old style, moves x
			// past that text, then switches style. The rest of the line is drawn after the loop.
			for (; runId < styleRuns.length && styleRuns[runId][0] <= line; ++runId) 
			{
				if (styleRuns[runId][0] == line)
				{
					//current sub-line
					String text = lines[line].substring(currentIndex, styleRuns[runId][1]);
					currentIndex = styleRuns[runId][1];
					GameHost.drawText(g, text, color, highlight, currentX, y + offset, wrapWidth, GameHost.fontHeight, style, anchor);
					currentX += GameHost.stringWidth(text);

					style = styleRuns[runId][2];
					color = styleRuns[runId][3];
					highlight = styleRuns[runId][4];
				}

			}
			GameHost.drawText(g, lines[line].substring(currentIndex, lines[line].length()), color, highlight, currentX, y + offset, wrapWidth, GameHost.fontHeight, style, anchor);
		}
		GameHost.setFont(savedSize);
		g.setClip(cx, cy, cw, ch);
		// The bar is 5 px wide at the right of width. It has 5 x 5 caps at top and bottom, each
		// with a three-pixel arrow, and a track between them.
		if (overflowed) {
			int scrollBarX = x + width - 5;
			int scrollBarY = y + 5 - 1;
			int scrollBarH = viewHeight - 8;
			GameHost.fillRect(g, scrollBarX, y, 5, 5, 1, frameColor);
			GameHost.fillRect(g, scrollBarX, y + viewHeight - 5, 5, 5, 1, frameColor);
			GameHost.fillRect(g, scrollBarX, scrollBarY, 5, scrollBarH, 1, frameColor);
			// Thumb size follows the visible share and its position the scroll share. viewHeight
			// 98 and contentHeight 196 give scrollBarH 90 and thumbH 44, and at scrollOffset 49
			// thumbY is 1 + 44 * 49 / 98 = 23.
			int thumbH = (scrollBarH - 2) * viewHeight / contentHeight;
			if (thumbH < 1) {
				thumbH = 1;
			}
			int thumbY = 1 + (scrollBarH - 2 - thumbH) * scrollOffset / (contentHeight - viewHeight); 
			GameHost.fillRect(g, scrollBarX + 2, y + 1, 1, 1, thumbColor);
			GameHost.fillRect(g, scrollBarX + 1, y + 2, 1, 1, thumbColor);
			GameHost.fillRect(g, scrollBarX + 3, y + 2, 1, 1, thumbColor);
			GameHost.fillRect(g, scrollBarX + 2, y + viewHeight - 2, 1, 1, thumbColor);
			GameHost.fillRect(g, scrollBarX + 1, y + viewHeight - 3, 1, 1, thumbColor);
			GameHost.fillRect(g, scrollBarX + 3, y + viewHeight - 3, 1, 1, thumbColor);
			GameHost.fillRect(g, scrollBarX + 1, scrollBarY + thumbY, 3, thumbH, thumbColor);
		}
	}
		
	public final boolean update() 
	{
		// With no lines there is nothing to read, so this reports the end at once.
		if (lines == null || lines.length == 0) 
		{
			return true;
		}
		switch (mode) 
		{
			case PAGED:
				// A press of keyMasks[3] or the 0x8000000 bit turns a page, or returns true if the
				// last page is already shown.
				if (GameCanvas.isKeyPressed(keyMasks[3] | 0x8000000)) {
					if (scrollOffset + pageHeight < contentHeight) {
						scrollOffset += pageHeight;
					}
					else {
						return true;
					}
				} 
			break;
			case AUTO:	
				// Holding keyMasks[0] pauses the scroll and holding keyMasks[1] makes it 4 times
				// faster. When the last line has left the top, the offset returns to -viewHeight
				// and true is returned, so further calls run the text again.
				if (!GameCanvas.isKeyHeld(keyMasks[0] | 0x8000000)) 
				{
					scrollOffset += (GameCanvas.isKeyHeld(keyMasks[1]) ? (scrollStep << 2) : scrollStep);
				}
				if (scrollOffset >= contentHeight) 
				{
					scrollOffset = -viewHeight;
					return true;
				}
			break;
			case STATIC:
				{
				// The offset is the one saved at press time plus how far pointerSnapY has moved up
				// since then. Moving up 20 px scrolls 20 px further into the text.
				if (GameCanvas.isKeyPressed(0x8000000))
				{
					pressY = GameCanvas.pointerSnapY;
					savedOffset = scrollOffset;
				}
				else if (GameCanvas.isKeyHeld(0x8000000))
				{
					scrollOffset = savedOffset - GameCanvas.pointerSnapY + pressY;
				}
				// A key acts on its first press, and on every call once any of the four has been
				// held for more than 5 calls. Only the first matching key applies. Paging forward
				// at the bottom returns true.
				if (holdTicks > 5 && GameCanvas.isKeyHeld(keyMasks[0]) || GameCanvas.isKeyPressed(keyMasks[0])) 
				{
					scrollOffset -= lineHeight;
				}
				else if (holdTicks > 5 && GameCanvas.isKeyHeld(keyMasks[1]) || GameCanvas.isKeyPressed(keyMasks[1])) 
				{
					scrollOffset += lineHeight;
				}
				else if (holdTicks > 5 && GameCanvas.isKeyHeld(keyMasks[2]) || GameCanvas.isKeyPressed(keyMasks[2])) 
				{
					scrollOffset -= pageHeight;
				}
				else if (holdTicks > 5 && GameCanvas.isKeyHeld(keyMasks[3]) || GameCanvas.isKeyPressed(keyMasks[3])) 
				{
					if (scrollOffset < contentHeight - viewHeight) {
						scrollOffset += pageHeight;
					}
					else {
						return true;
					}
				}
				holdTicks = (GameCanvas.isKeyHeld(keyMasks[0] | keyMasks[1] | keyMasks[2] | keyMasks[3]) ? holdTicks + 1 : 0);
				// Clamped to 0 .. contentHeight - viewHeight, with the lower bound applied last so
				// text shorter than the view stays at 0. contentHeight 50 and viewHeight 98 first
				// give -48, then 0.
				if (scrollOffset + viewHeight > contentHeight) 
				{
					scrollOffset = contentHeight - viewHeight;
				}
				if (scrollOffset < 0) 
				{
					scrollOffset = 0;
				}
				break;
				}
		}
		return false;
	}
}
