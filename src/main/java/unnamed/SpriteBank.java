package unnamed;

import java.util.Vector;

/**
 * Holds AnimSprite instances in insertion order; the index returned by addSprite is the handle
 * used by getSprite.
 */
public final class SpriteBank {
	// Members
	//////////////////////////////////////////////
	private Vector sprites = new Vector();
	
	public SpriteBank() {

	} // end SpriteBank() constructor.
	
	// Load all the Sprites
	public final void loadAll() {
		// Walk through the array loading each sprite
		for (int i = 0; i < sprites.size(); i++) {
			((AnimSprite)sprites.elementAt(i)).load();
		}
	}
	
	// Unload all the Sprites
	public final void unloadAll() {
		// Walk through the array unloading each sprite
		for (int i = 0; i < sprites.size(); i++) {
			((AnimSprite)sprites.elementAt(i)).unload();
		}
	}
	
	// Add Sprite to the end of the list, returning its index
	public final int addSprite(Glyph pSpriteData) {
		AnimSprite pNewSprite;
		
		// Create a new sprite
		pNewSprite = new AnimSprite();
    
		// Set the data
		pNewSprite.setData(pSpriteData);
    
		// Add to our array
		sprites.addElement(pNewSprite);
		
		// Indices stay stable because sprites are only ever appended, never removed.
		return sprites.size() - 1;
	}
	
	public final AnimSprite getSprite(int nSpriteNumber) {
		// Valid request?
		if (nSpriteNumber < 0 || nSpriteNumber >= sprites.size()) {
			// Out-of-range indices return null rather than throwing, so callers must check the
			// result.
			return null;
		}
		// Return selected
		return (AnimSprite)sprites.elementAt(nSpriteNumber);
	}

} //end SpriteBank
