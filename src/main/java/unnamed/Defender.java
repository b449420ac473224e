/*
 * Runs a pose animation for a two-sided game object. init places both SpeedTable sides for the
 * given mode and calls setState(0); setState arms a 60-unit step timer, and each tick that runs
 * the timer down moves pose by one step. After a state change, pose first walks back to 3, and
 * only then does the new state's sequence run; every tick copies pose to both sides. States 1 and
 * 3 return to state 0 once pose comes back to 3, while state 2 keeps swinging. paintFrame picks an
 * animation frame in pass 0 and draws it in pass 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Defender
extends GameObject
{
	/**
	 * The two mirrored sides: index 0 sits at negative x and index 1 at positive x.
	 */
	public SpeedTable[] sides = new SpeedTable[2];
	private int animFrame;
	private int state;
	/**
	 * Differs from state while pose is being walked back to 3 after a state change.
	 */
	private int prevState;
	private int pose;
	/**
	 * Counts down by one per step while a pose is held at one end of a swing; reaching 0 flips
	 * reversed.
	 */
	private int holdTimer;
	/**
	 * Direction of the current swing; whether it points toward pose 0 or pose 5 depends on the
	 * state.
	 */
	private boolean reversed;
	/**
	 * Time left before the next pose step, in the same units as tick's dt.
	 */
	private int stateTimer;
	
	private int mode; 
	
	public Defender()
	{
		for(int i = 0; i < 2; i++)
		{
			sides[i] = new SpeedTable();
		}
		resetFrame();
	}

	public final void init(int flags, int startX, int startY, int mode, AnimSprite anim)
	{
		super.init(flags, startX, startY, 0, 0, 0, 0, mode, anim, null);
		stateTimer = 0;
		
		this.mode = mode; 
		
		resetFrame();
		switch(mode)
		{
			case 0:
				// Mode 0 places both sides at a fixed offset, and mode 1 places them relative to
				// toFixed(0); the two sides mirror each other in x.
				sides[0].configure(-SpeedTable.halfWidths[3] << 12, SpeedTable.scale + HockeyGameCanvas.LENGTH, SpeedTable.scale, 0);
				sides[1].configure(SpeedTable.halfWidths[3] << 12, SpeedTable.scale + HockeyGameCanvas.LENGTH, SpeedTable.scale, 1);
				break;
				
			case 1:
				sides[0].configure(-SpeedTable.halfWidths[3] << 12, HockeyGameCanvas.toFixed(0) - SpeedTable.scale, SpeedTable.scale, 0);
				sides[1].configure(SpeedTable.halfWidths[3] << 12, HockeyGameCanvas.toFixed(0) - SpeedTable.scale, SpeedTable.scale, 1);
				break;
		}
		
		// With both set to -1, setState(0) leaves prevState at -1, so the first timed step finds
		// pose already at 3 and just marks the change done.
		prevState = -1;
		state = -1;
		pose = 3;
		sides[0].setPose(pose);
		sides[1].setPose(pose);
		setState(0);
	}

	/**
	 * Changes state without touching pose; tick later walks pose back to 3 before the new sequence
	 * starts. States 1 to 3 also set the swing direction and request a redraw, while other values
	 * only rearm the timer.
	 */
	public final void setState(int newState)
	{
		prevState = state;
		state = newState;
		stateTimer = 60;
		switch(state)
		{
			case 0: break;
			case 1:
				reversed = false;
				HockeyGameCanvas.needsRedraw = true;
				break;
			
			case 2:
				reversed = true;
				holdTimer = 33;
				HockeyGameCanvas.needsRedraw = true;
				break;
			
			case 3:
				reversed = true;
				HockeyGameCanvas.needsRedraw = true;
				break;
		}
	}

	public final void tick(int dt)
	{
		if((flags & 1) != 1) return;
		stateTimer -= dt;
		// The clamp keeps a large dt from driving the timer negative; one call makes at most one
		// pose step, however large dt is.
		if(stateTimer < 0) stateTimer = 0;
		if(stateTimer == 0)
		{
			// step the pose back to 3 before a new state takes over
			if(prevState != state)
			{
				if(pose == 3)
				{
					prevState = state;
				}
				else if(pose > 3)
				{
					--pose;
					HockeyGameCanvas.needsRedraw = true;
				}
				else
				{
					++pose;
					HockeyGameCanvas.needsRedraw = true;
				}
			}
			else
			{
				switch(state)
				{
					case 1:
						// State 1 lowers pose from 3 to 0, holds it there for 166 steps, then
						// raises it back to 3 and returns to state 0.
						if(!reversed)
						{
							switch(pose)
							{
								case 0:
									--holdTimer;
									if(holdTimer == 0)
									{
										reversed = true;
									}
									break;
								
								case 1:
									--pose;
									holdTimer = 166;
									break;
								
								case 2:
								case 3:
									--pose;
									break;
								
								case 4:
								case 5:
									break;
							}
						}
						else
						{
							switch(pose)
							{
								case 0:
								case 1:
								case 2:
									++pose;
									break;
								
								case 3:
									setState(0);
									break;
								
								case 4:
								case 5:
									break;
							}
						}
						HockeyGameCanvas.needsRedraw = true;
						break;
						
					case 2:
						// State 2 swings between pose 5 and pose 0, holding for 33 steps at each
						// end, and does not return to state 0 from here.
						if(reversed)
						{
							switch(pose)
							{
								case 4:
									++pose;
									holdTimer = 33;
									break;
									
								case 5:
									--holdTimer;
									if(holdTimer == 0)
									{
										reversed = false;
									}
									break;
								
								default:
									++pose;
									break;
							}
						}
						else
						{
							switch(pose)
							{
								case 0:
									--holdTimer;
									if(holdTimer == 0)
									{
										reversed = true;
									}
									break;
							
								case 1:
									--pose;
									holdTimer = 33;
									break;
								
								default:
									--pose;
									break;
							}
						}
						HockeyGameCanvas.needsRedraw = true;
						break;
						
					case 3:
						// State 3 raises pose to 5, holds for 166 steps, then lowers it to 3 and
						// returns to state 0.
						if(reversed)
						{
							switch(pose)
							{
								case 3:
									++pose;
									break;
								
								case 4:
									++pose;
									holdTimer = 166;
									break;
								
								case 5:
									--holdTimer;
									if(holdTimer == 0)
									{
										reversed = false;
									}
									break;
								
								case 6:
									break;
							}
						}
						else
						{
							switch(pose)
							{
								case 3:
									setState(0);
									break;
								
								case 4:
								case 5:
									--pose;
									break;
							}
						}
						HockeyGameCanvas.needsRedraw = true;
						break;
				}
			}
			// The timer is rearmed after every step, so pose changes at most once per 60 units of
			// time.
			stateTimer = 60;
		}
		sides[0].setPose(pose);
		sides[1].setPose(pose);
	}

	public final void paintFrame(Graphics g, int frame)
	{
		if((flags & 1) != 1) return;
		switch(frame)
		{
			case 0:
				animFrame = AnimSprite.pick(animFrame, pose);
			break;
			
			case 3:
				// Mode 0 draws at x 0, while mode 1 uses the per-pose screen offsets from the
				// sprite data.
				animFrame = sprite.drawFrame(g, animFrame, mode == 0 ? 0 : sprite.data.screenX[pose], sprite.data.screenY[pose], pose);
			break;
		}
	}

	public final void resetFrame()
	{
		animFrame = -1;
	}

	/**
	 * Left edge of the current pose: 0 in mode 0, otherwise the sprite's offset for the current
	 * pose.
	 */
	public final int originX()
	{
		if(mode == 0)
		{
			return 0;
		}
		return sprite.getOffsetX(pose, 0);
	}

	/**
	 * In mode 0 the value comes from the loaded endX table minus one; otherwise the sprite
	 * computes it for the current pose.
	 */
	public final int endX()
	{
		if(mode == 0)
		{
			return sprite.data.endX[pose] - 1;
		}
		return sprite.getEndX(pose, 0);
	}
}
