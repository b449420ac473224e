package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws frames from a single sheet image, laid out along one axis; offsets[i] is where frame i
 * starts on that axis.
 */
public final class AnimSprite {

    // loaded sprite sheet
    private Image image = null;

    // per-frame cell X positions
    private int[] cellX = null;

    // per-frame cell Y positions
    private int[] cellY = null;

    // per-frame offsets into the sprite sheet
    public int[] offsets = null;

    // current sprite data
    public Glyph data = null;

    // temporary image pointer
	private Image tempImage = null;

    // constructor
    public AnimSprite() {

    } // end AnimSprite() constructor.

  // method to set initial data
  public final void setData(Glyph pData) {

    // store data
    data = pData;

    // get sprite size
    char count = data.frameCount();

    // New data invalidates any loaded sheet, so load() must be called again before drawing.
    image = null;

    // create CellX & CellY arrays
    cellX = new int[count];
    cellY = new int[count];

    // create offset array
    offsets = new int[count];

    // create temporary pointer
    tempImage = null;

    // clear the arrays
    for (int i = 0; i < count; i++) {
      cellX[i] = 0;
      cellY[i] = 0;
      offsets[i] = 0;
    }
  }

  // method to load initial texture
  public final boolean load() {

    // if already loaded do nothing
    if (isLoaded()) {
      return true;
    }

    // clean up previous data
    unload();

      // attempt to load the file
    {
	  boolean bFailed = false;
      try {
    	  // The sheet path comes from the glyph label, for example label "puck" loads
    	  // "/res/puck.png".
    	  tempImage = Image.createImage("/res/" + data.label + ".png");
      }
      catch(Exception ex) {
    	  bFailed = true;
      }

        // return if error occurred
        if (bFailed) {
          tempImage = null;
          // Any load exception leaves the sprite unloaded and reports false.
          return false;
        }
      }

      image = tempImage;
      tempImage = null;

    // generate offset data
    {
    	// Running sum of frame sizes, for example sizes 10, 12 and 8 give offsets 0, 10 and 22.
    	int jump = 0;
    	for (int index = 0; index < data.frameCount(); index++) {
    		offsets[index] = jump;

    		// Horizontal data packs frames side by side and sums their widths; otherwise frames
    		// stack vertically and heights are summed.
    		if (data.isHorizontal()) {
    			jump += data.widths[index];
    		}
    		else {
    			jump += data.heights[index];
    		}

    	}
    }

    // remove temporary data
    System.gc();

    // return completed
    return isLoaded();
  } // end load()

  // method to unload sprite
  public final void unload() {

    // dereference image
	  image = null;

    // clear temporary pointers
	  tempImage = null;

    // collect garbage
    System.gc();
  }

  // method to check if the image is loaded
  private boolean isLoaded() {

    if (image == null) {
    	return false;
    }

    // return data
    return true;
  }

  // height of the first frame
  public final int getHeight() {

    // return value
    return data.heights[0];
  }

  // width of a frame
  public final int getFrameWidth(int frameId) {

    // return value
    return data.widths[frameId];
  }

  // draw a frame clipped to its own size
  public final int drawFrame(Graphics g, int margin, int x, int y, int frame) {
    // The clip is limited to the frame so neighbouring frames on the sheet stay hidden.
    g.setClip(x, y, data.widths[frame], data.heights[frame]);
    if (data.isHorizontal()) {
      // The whole sheet is shifted back by the frame's offset so only that frame lands inside the
      // clip.
      g.drawImage(image, x - offsets[frame], y, Graphics.LEFT|Graphics.TOP);
    }
    else {
      g.drawImage(image, x, y - offsets[frame], Graphics.LEFT|Graphics.TOP);
    }

    // return drawn frame
    return frame;
  }

  public static int pick(int port, int term) {
	  return term;
  }

  // method to display a sprite as a case
  public final void drawCase(Graphics g, int nCase, int x, int y, int state) {

    // check case valid
    if (nCase >= data.heights.length) {
      return;
    }

    // decide which type to draw
    switch (state) {
      case 0: { // draw case normal
        // The second argument, margin, is not used by drawFrame.
        drawFrame(g, nCase, x, y, nCase);
        break;
      }
    }
  }

  // method to get the actual offset position
  public final int getOffsetX(int index, int refX) {

    // return the frame's X offset
    return refX + data.screenX[index];
  }

  // method to get the last X position of a frame
  public final int getEndX(int index, int refX) {

    // return the frame's X offset plus width, minus one
    return refX + data.screenX[index] + data.widths[index] - 1;
  }

  // method to draw sprite in a clipped area
  public final void drawClipped(Graphics g, int frameId, int x, int y) {

    // draw pixels clipped
      // The frame is skipped when it falls outside the current clip.
      if (!HockeyGameCanvas.intersectClip(g, x, y, data.widths[frameId], data.heights[frameId])) {
        return;
      }
      if (data.isHorizontal()) {
  		  g.drawImage(image, x - offsets[frameId], y, Graphics.LEFT|Graphics.TOP);
  	  }
  	  else {
  		  g.drawImage(image, x, y - offsets[frameId], Graphics.LEFT|Graphics.TOP);
  	  }
  }

  // method to draw sprite where you want it
  public final void drawAt(Graphics g, int frameId, int x, int y) {

    // push to drawing screen
      if (data.isHorizontal()) {
    	  g.drawImage(image, x - offsets[frameId], y, Graphics.LEFT|Graphics.TOP);
      }
      else {
    	  g.drawImage(image, x, y - offsets[frameId], Graphics.LEFT|Graphics.TOP);
      }
  } //end drawAt

  // method to get the number of cases
  public final int getFrameCount() {

    return data.frameCount();
  }

} //end AnimSprite
