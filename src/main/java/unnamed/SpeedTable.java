package unnamed;

public final class SpeedTable {

	/**
	 * Each step adds three units in fixed point to its base speed.
	 */
	public static final int scale = HockeyGameCanvas.toFixed(3);
	public static int[] steps = new int[6];

	// step speeds in 16.16 fixed point
	static {
		steps[0] = 393216 + scale;
		steps[1] = 314572 + scale;
		steps[2] = 235929 + scale;
		steps[3] = 157286 + scale;
		steps[4] = 78643 + scale;
		// Step 5 is a full stop; the other steps add the base fixed-point values to scale.
		steps[5] = 0;
	}

	public int sign;
	public int position;
	public int speed;
	public int accel;

	//////////////////////////////////////////////////
	// Constructor
	public SpeedTable() {
	     // Nothing to configure yet
	} // end SpeedTable() constructor
	
	// Public methods
	//////////////////////////////////////////////////////

	// Configure the speed table
	public final void configure(int speed, int accel, int pos, int sign) {
		// Store the configuration
		this.speed = speed;
		this.accel = accel;
		this.position = pos;
		this.sign = sign;
	}

	public final void setStep(int i) {
		// Set the appropriate speed
		if (sign == 0) {
			// A sign of 0 means the negative direction; any other value gives the positive speed.
			speed = -steps[i];
		}
		else {
			speed = steps[i];
		}
	}

}
