package unnamed;

/**
 * Shared state for a moving game entity; reset() restores the position and clears velocity, frame
 * and timer.
 */
public class GameObject {
	public HockeyGameCanvas game = null;
	public int flags;
	public int type;
	public ParticleEmitter controller = null;
	public AnimSprite lastSprite;
	public int gainX;
	public int gainY;
	public int aimX;
	public int aimY;
	// Game Object Structure
	public Motion path;
	// Game Objects
	public AnimSprite sprite;
	public int frame;
	public int timer;
	
	public int curX;
    public int curY;

	public int velX;
	public int velY;
	
	public int startX;
	public int startY;
	public int height;
	public int width;
	public int radius;
	public int mass;
	
	// Default Constructor
	//////////////////////////////////
	public GameObject() {
		sprite = null;
		lastSprite = null;
		path = new Motion();
	}
	
	// Public Methods
	////////////////////////////
	
	public final void init( int flags, int startX, int startY,
			  int radius, int mass,
			  int width, int height, int type, 
			  AnimSprite sprite, 
			  ParticleEmitter controller ) {
		this.flags = flags;
		this.controller = controller;
		this.startX = startX;
		this.startY = startY;
		this.radius = radius;
		this.mass = mass;
		this.width = width;
		this.height = height;
		this.type = type;
		// The path sign is set to a fixed-point value of 128 on every init.
		path.current.sign = HockeyGameCanvas.toFixed( 128 );
		this.sprite =  sprite;
		this.lastSprite = this.sprite;
    	// Init always ends by moving the object back to its start position.
    	reset();
	}
	
	public void reset() {
		this.curX = this.startX;
	    this.curY = this.startY;
	    this.velX = 0;
	    this.velY = 0;
	    this.frame = 0;
	    this.timer = 0;
	}
	
	// pass current position to the motion path
	public final void applyPosition() {
		    path.setCurrent(this.curX, this.curY);
         }
	
	// put the current position on the screen plane, in path.next
	public final void project(int plane) {
		
		// Only objects with flag bit 0 set are projected; other bits are ignored.
		if ((this.flags & 0x0001) != 1) return;
	      
		// put the path on that plane
		switch (plane) {
			case 0:
			// Only planes 0 and 3 project the path; any other value is ignored.
			case 3: 	{ path.project(plane); 	break; }
		}
    } //end project
}
