/*
 * Holds one sprite frame: its image and mask, a flip flag for each axis, and a position and size.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteFrame {
	public int x;
	public boolean flipX;
	public int y;
	public boolean flipY;
	public int width;
	public int height;
	public Image image = null;
	public Image mask = null;

	public SpriteFrame() {

	}

	/**
	 * Fills every field from its arguments; the no-argument constructor leaves both images null.
	 */
	public SpriteFrame(int frameId, Image image, Image mask, boolean flipX, boolean flipY,
			int x, int y, int width, int height) {
		this.image = image;
		this.mask = mask;
		this.flipX = flipX;
		this.flipY = flipY;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

} //end SpriteFrame
