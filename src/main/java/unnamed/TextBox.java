package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextBox {
	private int left;
	private int top;
	private int width; // actual width
	private int height; // actual height
	private int fontId;

	public boolean active = false;
	public int    upArrowX; // true X location of up arrow on screen
	public int    upArrowY; // true Y location of up arrow on screen
	public int    downArrowX;
	public int    downArrowY;
	public int    style; // text alignment style
	public String header;
	public String footer;
	public int scrollTick;// animation count

	private Vector lines;
	private int textX;
	private int textY;
	private int lineWidth;
	private int viewHeight; // total height
	private int textAnchorX;
	private int firstLine; // 1st visible line
	private int visibleLines; // max lines on screen
	private int fontFace;
	private int alignMode;

	//////////////////////////////////////////////
	// Constructor
	public TextBox() {

	} // end TextBox() constructor

	// Public methods
	//////////////////////////////////////////////

	public final void deactivate() {
		// deactivate the box
		active = false;
	}

	public final void open(int x, int y, int width, int height, String text,
			int fontId, int style, String header, String footer, boolean bForceMultiline) {
		active = true;
		lines = new Vector();
		this.fontId = fontId;

		// save style
		this.style = style;
		// clear scroll animation
		scrollTick = 0;
		
		this.header = header; this.footer = footer;

		int arrowWidth  = HockeyGameCanvas.measureTextA(this.fontId);
		int lineHeight = HockeyGameCanvas.lineHeight();

		this.left = x;
		this.top = y;
		this.width = width;
		this.height = height;

		// Leaves room for two line heights plus 4 pixels, then rounds down to whole lines; for
		// example height 100 with lineHeight 12 gives (72/12)*12 = 72.
		int adjustedViewHeight = ((this.height - 2 * lineHeight - 4) / lineHeight) * lineHeight;// adjusted total height
		upArrowX = this.left + (this.width >> 1);
		upArrowY = this.top + 6;
		downArrowX = upArrowX;
		downArrowY = this.top + this.height - lineHeight;

		// position of the text area inside the box
		int viewBoxX = this.left + (arrowWidth >> 1);
		// Centers the text area vertically inside the box.
		int viewBoxY = this.top + (this.height - adjustedViewHeight >> 1);

		layout(text, this.width - arrowWidth, adjustedViewHeight, viewBoxX, viewBoxY, this.fontId, this.style);

	}

	public final void paint(Graphics g) {

		// draw on screen
		if (active) {
			int lineHeight = HockeyGameCanvas.lineHeight();

			for (int i = 0; i < viewHeight / lineHeight && firstLine + i < lines.size(); i++) {
				String text = (String)lines.elementAt(firstLine + i);

				// draw text to screen
				if (text.length() != 0) {
					switch (alignMode) {
						case 8: {
							// center text on the screen
							HockeyGameCanvas.drawText(g, fontFace, text, (128 - HockeyGameCanvas.textWidth(fontId, text)) / 2, textY	+ i * lineHeight, 0, false);
							break;
						}

						default: {
							HockeyGameCanvas.drawText(g, fontFace, text, textAnchorX, textY + i * lineHeight, 0, false);
						}
					} //end switch
				}
			}
			if (header != null) { // force header position
				int arrowWidth  = HockeyGameCanvas.measureTextA(fontId);
				int barHeight = HockeyGameCanvas.lineHeight();
				// Header and footer are drawn on the 160-pixel screen's bottom bar, at the left
				// and right edges.
				HockeyGameCanvas.drawText(g, 0, header, arrowWidth >> 1, 160 - barHeight, 1, false);
			}
			if (footer != null) {
				int arrowWidth  = HockeyGameCanvas.measureTextA(fontId);
				int barHeight = HockeyGameCanvas.lineHeight();				
				HockeyGameCanvas.drawText(g, 0, footer, 128 - (arrowWidth >> 1), 160 - barHeight, 4, false);
			}
			// scroll arrow animation
			scrollTick += 239;
			// Keeps the tick inside the 0 to 4095 sine-table range.
			scrollTick &= 4095;
			// draw scroll arrows
			int bounce = HockeyGameCanvas.sinFix(scrollTick) >> 11;
			// The up arrow shows whenever the view has scrolled past the first line.
			if (getScrollPercent() != 0) {// top
				HockeyGameCanvas.drawText(g, 0, "\\", upArrowX, upArrowY - 4 + bounce, 2, false);
			}
			if (!isAtEnd()) {// end
				HockeyGameCanvas.drawText(g, 0, "[", downArrowX, downArrowY - 4 - bounce, 2, false);
			}
			if (footer != null) {
				int arrowWidth  = HockeyGameCanvas.measureTextA(fontId);
				int barHeight = HockeyGameCanvas.lineHeight();
				// The footer is drawn a second time after the arrows so it stays on top of them.
				HockeyGameCanvas.drawText(g, 0, footer, 128 - (arrowWidth >> 1), 160 - barHeight, 4, false);
			}
	}
	}

	// handle key presses - return value for action
	public final int handleInput(boolean up, boolean down, boolean select, boolean selectAlt, boolean option) {
		// if text box not active, return
		if (!active) {
			// Return codes: 0 none, 1 up, 2 down, 3 select, 4 option.
			return 0;
		}
		// Scroll UP
		else if (up) {
			if (firstLine > 0) {
				firstLine--;
			}
			return 1;
		}

		// Scroll DOWN
		else if (down) {
			// Scrolling down stops once the last line is visible in the view.
			if (firstLine + viewHeight / HockeyGameCanvas.lineHeight() < lines.size()) {
				firstLine++;
			}
			return 2;
		}

		// either select key
		else if (select || selectAlt) {
			return 3;
		}

		else if (option) {
			return 4;
		}

		return 0;// no change
	}

	// Private methods
	//////////////////////////////////////////////

	// layout the box - set the destination x,y
	private void layout(String text, int lineWidth, int viewHeight, int textX, int textY, int fontFace, int alignMode) {
		// Because this clears existing lines, open can be reused for new text.
		lines.removeAllElements();
		// set variables
		this.fontFace = fontFace;
		this.alignMode = alignMode;
		this.textX = textX;
		this.textY = textY;
		this.lineWidth = lineWidth;
		this.viewHeight = viewHeight;

		// setup alignment mode
		switch (this.alignMode) {
			case 2: {
				textAnchorX = this.textX;
				break;
			}

			case 4: {
				textAnchorX = this.textX + this.lineWidth;
				break;

			}

			default: {
				textAnchorX = this.textX;
				break;
			}
		}

		// clear line offset
		firstLine = 0;
		int lineHeight = HockeyGameCanvas.lineHeight();
		visibleLines = this.viewHeight / lineHeight;

		// insert text into array
		wrapText(text, lineWidth);
		if (getLineCount() < visibleLines) {// center vertically when fewer lines than fit
			// With fewer lines than the view holds, the block is shifted down by half the unused
			// space.
			this.textY += ((visibleLines - getLineCount()) * lineHeight) >> 1;// divide by 2
		}
	}

	// wrap text into lines
	private void wrapText(String text, int bounds)
	{
		// empty string
		if (text.length() == 0) { lines.removeAllElements(); return; }

		// parse the data
		int  length = text.length();
		int  iEnd;

		// Each pass starts just after the previous line's end, skipping the newline or space at
		// the break.
		for (int iStart = 0; length >= iStart; iStart = iEnd + 1) {
			iEnd    = length;

			// stop the line at a carriage return
			int iReturn;
			if ((iReturn = text.indexOf('\n', iStart)) != -1) {
				iEnd = iReturn;
			}

			// too long? - step back to the previous space
			while (HockeyGameCanvas.substringWidth(fontFace, text, iStart, iEnd - iStart) > bounds) {
				iEnd--;
				// Steps back to the previous space; a space found at the line start, or no space
				// at all, stops the search.
				if ((iEnd = text.lastIndexOf(' ', iEnd)) == iStart || iEnd == -1) {
					break;
				}
				if (iEnd < iStart) {
					iEnd = -1;
					break;
				}
			}

			// no space found - chop the word at the last character that fits
			int chop = 0;
			if (iEnd == -1) {
				int width = 0;
				for (int c = iStart; c < length; c++) {
					// A word with no usable space is chopped one character at a time until the
					// bounds are exceeded.
					if ((width += HockeyGameCanvas.substringWidth(fontFace, text, c, 1)) > bounds) {
						chop = 1;
						break;
					}
					iEnd = c;
				}
			}

			// An empty segment, a blank line or a leading newline, stays as an empty line; wrapping
			// stops at the end of the text, or where not one character fits.
			if (iEnd < iStart || iStart == length) {
				return;
			}

			// use the text up until the end of the line
			lines.addElement(text.substring(iStart, iEnd + chop));
		}
	}

	//--------------------- Viewing --------------------

	// calculate percent scrolled to
	private int getScrollPercent() {

		// calculate percentage
		if (lines.size() == 0) { return 0; }

		// return a percentage from the first seen line
		return firstLine * 100 / lines.size();
	}

	// check for something to scroll to
	private boolean isAtEnd() {
		// This also reports true when there are no lines.
		if (firstLine + visibleLines >= lines.size()) {
			return true;
		}
		return false;
	}

	// total number of lines
	private int getLineCount() {
		   	return lines.size();
	}

}
