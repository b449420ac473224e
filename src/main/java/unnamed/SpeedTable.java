package unnamed;

public final class SpeedTable {

	/**
	 * Each half width adds three units in fixed point to its base value.
	 */
	public static final int scale = HockeyGameCanvas.toFixed(3);
	public static int[] halfWidths = new int[6];

	// goal-mouth half widths by pose, in fixed point
	static {
		halfWidths[0] = HockeyGameCanvas.HALF_WIDTH + scale;
		halfWidths[1] = 314572 + scale;
		halfWidths[2] = 235929 + scale;
		halfWidths[3] = 157286 + scale;
		halfWidths[4] = 78643 + scale;
		// Pose 5 closes the mouth; the other poses add the base fixed-point values to scale.
		halfWidths[5] = 0;
	}

	public int sign;
	public int position;
	public int edgeX;
	public int edgeY;

	//////////////////////////////////////////////////
	// Constructor
	public SpeedTable() {
	     // Nothing to configure yet
	} // end SpeedTable() constructor
	
	// Public methods
	//////////////////////////////////////////////////////

	// Configure the goal-mouth edge
	public final void configure(int edgeX, int edgeY, int pos, int sign) {
		// Store the configuration
		this.edgeX = edgeX;
		this.edgeY = edgeY;
		this.position = pos;
		this.sign = sign;
	}

	public final void setPose(int i) {
		// Set the edge for this pose
		if (sign == 0) {
			// A sign of 0 puts the edge on the negative side; any other value on the positive side.
			edgeX = -halfWidths[i];
		}
		else {
			edgeX = halfWidths[i];
		}
	}

}
