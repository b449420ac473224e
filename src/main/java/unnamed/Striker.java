/*
 * update drives a four-phase cycle. In idle phase 0 a roll happens every 128 ticks; in phase 1 the
 * pickup waits approachTime ticks; in phase 2 it spins and can be hit until returnTime; in phase 3
 * delay counts down and then the effect is undone. onContact acts only in phase 2, and handleHit
 * then either cancels the pickup, when the other entity's type is not 0, or applies the slot's
 * effect and enters phase 3. Phase changes clear cachedImage, so the next paint rebuilds the name
 * or countdown image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A pickup that appears at one of the spawnCorners corners, shows a name, and applies one of nine
 * timed effects on contact.
 */
public final class Striker
extends GameObject
{
	/**
	 * Every count is 1, so each roll that picks a slot spawns the pickup from that slot.
	 */
	public static final Slot[] slots = new Slot[9];
	/**
	 * Positions are whole units and are converted with toFixed when the pickup spawns.
	 */
	public static final int[][] spawnCorners = new int[][]
	{
		{-72, 280},
		{72, 280},
		{-72, 60},
		{72, 60}
	};
	
	private int phase;
	private int slotIndex;
	/**
	 * Ticks since the spawn. Phases 1 and 2 share this counter, so returnTime is measured from the
	 * spawn and not from the start of phase 2.
	 */
	private int phaseTimer;
	/**
	 * A 12-bit angle advanced by 0x88 (136) per tick in phase 2, so it wraps at 4096 after about
	 * 30 ticks.
	 */
	private int angle;
	/**
	 * Idle ticks since the last roll; it counts only while no pause, event or controller is
	 * running.
	 */
	private int cooldown;
	private int chosenSlot;
	/**
	 * Remaining effect time, lowered by dt on every update and shown in seconds by dividing by
	 * 1000.
	 */
	private int delay;
	private int targetDefender;
	/**
	 * Per-slot countdown, refilled from slots[i].count after each spawn from that slot.
	 */
	private int[] slotCounters = new int[9];
	public String name;
	public String label;
	/**
	 * Entity indices that received an effect, kept so phase 3 undoes the effect on the same
	 * entity.
	 */
	private int slowTarget;
	private int ghostTarget;
	public boolean busy;
	private int approachTime;
	private int returnTime;
	private Image cachedImage;

	static
	{
		slots[0] = new Slot(1, 'm');
		slots[1] = new Slot(1, 'j');
		slots[2] = new Slot(1, 'q');
		slots[3] = new Slot(1, 'p');
		slots[4] = new Slot(1, 'h');
		slots[5] = new Slot(1, 'k');
		slots[6] = new Slot(1, 'r');
		slots[7] = new Slot(1, 'f');
		slots[8] = new Slot(1, 'l');
	}
	
	public Striker()
	{
		for(int i = 0; i < 9; i++)
		{
			slotCounters[i] = slots[i].count;
		}
		// Two thirds of a ParticleEmitter preset: for example, a preset of 90 gives 180 / 3 = 60
		// ticks.
		approachTime = (ParticleEmitter.presets[1][0] << 1) / 3;
		// Because returnTime is counted from the spawn, phase 2 lasts 150 ticks.
		returnTime = 150 + approachTime;
		delay = 0;
	}

	public final void reset()
	{
		super.reset();
		phase = 0;
		cachedImage = null;
		HockeyGameCanvas.needsRedraw = true;
		slotIndex = 0;
		cooldown = 0;
		frame = -1;
		chosenSlot = 0;
		busy = false;
	}

	public final void update(int dt)
	{
		// delay runs down before the flags check, so effect time keeps passing even while the
		// object is disabled.
		delay -= dt;
		if(delay < 0) delay = 0;
		if((flags & 1) != 1) return;
		switch(type)
		{
			case 5:
				switch(phase)
				{
					case 0:
						if(HockeyGameCanvas.pauseTimer == 0 && HockeyGameCanvas.eventTimer == 0 && !controller.active)
						{
							cooldown++;
							// every 128 ticks roll a spawn corner and a slot
							if(cooldown == 128)
							{
								cooldown = 0;
								int rollA = HockeyGameCanvas.randomInt(256);
								int rollB = HockeyGameCanvas.randomInt(256);
								// Bits 3 and 4 of the roll select one of the four rows in
								// spawnCorners.
								int corner = rollA >> 3 & 3;
								int pick = rollB % 9;
								// Because of the short-circuit, the counter is lowered only for
								// slots with a nonzero count, and it is refilled right after the
								// spawn.
								if(slots[pick].count != 0 && --slotCounters[pick] == 0)
								{
									curX = HockeyGameCanvas.toFixed(spawnCorners[corner][0]);
									curY = HockeyGameCanvas.toFixed(spawnCorners[corner][1]);
									chosenSlot = pick;
									startX = curX;
									startY = curY;
									slotCounters[pick] = slots[pick].count;
									slotIndex = pick;
									phase = 1;
									HockeyGameCanvas.needsRedraw = true;
									cachedImage = null;
									phaseTimer = 0;
									angle = 0;
									controller.start(1, this);
								}
							}
						}
						break;
					
					case 1:
						phaseTimer++;
						if(phaseTimer == approachTime)
						{
							// The first line of the slot's text entry becomes the displayed name.
							name = HockeyGameCanvas.textTable.lookup(slots[slotIndex].key)[0];
							phase = 2;
							HockeyGameCanvas.needsRedraw = true;
							cachedImage = null;
						}
						break;
					
					case 2:
						angle += 0x88;
						angle &= 0xFFF;
						phaseTimer++;
						if(phaseTimer == returnTime)
						{
							phase = 0;
							HockeyGameCanvas.needsRedraw = true;
							cachedImage = null;
						}
						else if(phaseTimer == returnTime - controller.lifetime)
						{
							controller.start(0, this);
						}
						break;
					
					case 3:
						if(delay == 0)
						{
							phase = 0;
							HockeyGameCanvas.needsRedraw = true;
							cachedImage = null;
							// Undoes the effect handleHit applied for this slot. Slots 1 and 4 put
							// a defender into states 3 and 1, which fall back to state 0 by
							// themselves, while state 2 from slot 2 has to be reset here.
							switch(slotIndex)
							{
								case 0:
									HockeyGameCanvas.entities[0].noFriction = false;
									break;
								case 1:
								case 4:
									break;
								case 2:
									HockeyGameCanvas.defenders[targetDefender].setState(0);
									break;
								case 3:
									HockeyGameCanvas.entities[ghostTarget].setGhost(false);
									break;
								case 5:
									HockeyGameCanvas.entities[0].setMagnet(0, false);
									break;
								case 6:
									HockeyGameCanvas.entities[slowTarget].halfGrip = false;
									break;
								case 7:
									HockeyGameCanvas.entities[0].setFollow(0, false);
									break;
								case 8:
									HockeyGameCanvas.entities[0].setMirror(false);
									break;
							}
						}
						break;
				}
				break;
		}
	}

	private void handleHit(Entity other)
	{
		int defIdx, altIdx, thirdIdx;
		if(other.type != 0)
		{
			phase = 0;
			HockeyGameCanvas.needsRedraw = true;
			cachedImage = null;
			controller.start(4, this);
			return;
		}
		phase = 3;
		HockeyGameCanvas.needsRedraw = true;
		cachedImage = null;
		// The hit side comes from other.frame: frame 1 maps to defender 0, the other defender 1
		// and entity 2, and any other frame to defender 1, defender 0 and entity 1.
		if(other.frame == 1)
		{
			defIdx = 0;
			altIdx = 1;
			thirdIdx = 2;
		}
		else
		{
			defIdx = 1;
			altIdx = 0;
			thirdIdx = 1;
		}
		// Each effect arms delay, for example 10000, which is shown as 10 seconds, and phase 3
		// undoes the effect when delay reaches 0.
		switch(slotIndex)
		{
			case 0:
				other.noFriction = true;
				delay = 10000;
				controller.start(3, this);
				break;
			case 1:
				HockeyGameCanvas.defenders[defIdx].setState(3);
				delay = 9960;
				controller.start(3, this);
				break;
			case 2:
				HockeyGameCanvas.defenders[targetDefender = altIdx].setState(2);
				delay = 31680;
				controller.start(3, this);
				break;
			case 3:
				ghostTarget = thirdIdx;
				HockeyGameCanvas.entities[ghostTarget].setGhost(true);
				delay = 10000;
				controller.start(3, this);
				break;
			case 4:
				// defIdx ^ 1 picks the opposite defender, the same one as altIdx.
				HockeyGameCanvas.defenders[defIdx ^ 1].setState(1);
				delay = 9960;
				controller.start(3, this);
				break;
			case 5:
				other.setMagnet(other.frame, true);
				delay = 10000;
				controller.start(3, this);
				break;
			case 6:
				HockeyGameCanvas.entities[slowTarget = thirdIdx].halfGrip = true;
				delay = 10000;
				controller.start(3, this);
				break;
			case 7:
				other.setFollow(altIdx, true);
				delay = 10000;
				controller.start(3, this);
				break;
			case 8:
				other.setMirror(true);
				delay = 10000;
				controller.start(3, this);
				break;
		}
	}

	public final void onContact(Entity other)
	{
		// Contact counts only when both objects are enabled and the pickup is in visible phase 2.
		if((flags & 1) != 1 || (other.flags & 1) != 1 || phase != 2 || !HockeyGameCanvas.checkHit(this, other)) return;
		handleHit(other);
	}

	public final void paintHit(Graphics g, int frame)
	{
		if((flags & 1) != 1 || phase != 2) return;
		int idx;
		// Only idx >> 1 reaches drawCase, so the image is case 9 for 2 ticks in every 32 and case
		// chosenSlot otherwise.
		if((phaseTimer & 31) < 2)
		{
			idx = 9 * 2;
		}
		else
		{
			if((phaseTimer & 32) != 0)
			{
				idx = chosenSlot << 1;
			}
			else
			{
				idx = (chosenSlot << 1) + 1;
			}
		}
		switch(frame)
		{
			case 0: case 3:
				// The image is drawn at the projected next position, shifted by half the sprite
				// height on both axes.
				sprite.drawCase(g, idx >> 1, HockeyGameCanvas.fixedToInt(path.next.posX) - (sprite.getHeight() >> 1), HockeyGameCanvas.fixedToInt(path.next.posY) - (sprite.getHeight() >> 1), 0);
				break;
		}
	}

	public final void paint(Graphics g, int frame, int offset)
	{
		if((flags & 1) != 1) return;
		HockeyGameCanvas.measureTextA(offset);
		switch(frame)
		{
			case 0:
				switch(phase)
				{
					case 2:
						{
							int a = HockeyGameCanvas.textWidth(0, name);
							// The name image is built once and reused until a phase change clears
							// cachedImage.
							if(cachedImage == null)
							{
								cachedImage = Image.createImage(a + 4, HockeyGameCanvas.getFontHeight() + 2);
								HockeyGameCanvas.drawText(cachedImage.getGraphics(), 0, name, 2, 1, 1, true);
							}
							g.setClip(0, 0, 128, 160);
							g.drawImage(cachedImage, 0, 0, Graphics.TOP | Graphics.LEFT);
						}
						break;
					
					case 3:
						{
							label = name + " : " + HockeyGameCanvas.padLeftZeros(delay / 1000, 2);
							int a = HockeyGameCanvas.textWidth(0, name + " : ");
							int b = HockeyGameCanvas.textWidth(0, "00");
							int c = HockeyGameCanvas.getFontHeight();
							boolean flag = false;
							// The first paint in phase 3 draws a framed box holding the whole
							// label. Later paints only blank and redraw the two-digit seconds
							// field after the name, so a delay of 9500 shows as 09.
							if(cachedImage == null)
							{
								cachedImage = Image.createImage(a + b + 3, HockeyGameCanvas.getFontHeight() + 2);
								flag = true;
							}
							Graphics ig = cachedImage.getGraphics();
							if(flag)
							{
								ig.setClip(0, 0, 128, 160);
								ig.setColor(0, 0, 0);
								ig.fillRect(1, 1, a + b + 1, c);
								ig.setColor(255, 255, 255);
								ig.drawRect(0, 0, a + b + 2, c + 1);
								HockeyGameCanvas.drawText(ig, 0, label, 2, 1, 1, false);
							}
							else
							{
								ig.setColor(0, 0, 0);
								ig.fillRect(a + 1, 1, b + 1, c - 1);
								HockeyGameCanvas.drawText(ig, 0, HockeyGameCanvas.padLeftZeros(delay / 1000, 2), a + 1, 1, 1, false);
							}
							g.setClip(0, 0, 128, 160);
							g.drawImage(cachedImage, 0, 0, Graphics.TOP | Graphics.LEFT);
						}
						break;
				}
				break;
				
			// Pass 3 builds and updates the cached image in the same way as pass 0 but does not
			// draw it onto g.
			case 3:
				switch(phase)
				{
					case 2:
						{
							int a = HockeyGameCanvas.textWidth(0, name);
							if(cachedImage == null)
							{
								cachedImage = Image.createImage(a + 4, HockeyGameCanvas.getFontHeight() + 2);
								HockeyGameCanvas.drawText(cachedImage.getGraphics(), 0, name, 2, 1, 1, true);
							}
						}
						break;
					
					case 3:
						{
							label = name + " : " + HockeyGameCanvas.padLeftZeros(delay / 1000, 2);
							int a = HockeyGameCanvas.textWidth(0, name + " : ");
							int b = HockeyGameCanvas.textWidth(0, "00");
							int c = HockeyGameCanvas.getFontHeight();
							boolean flag = false;
							if(cachedImage == null)
							{
								cachedImage = Image.createImage(a + b + 3, HockeyGameCanvas.getFontHeight() + 2);
								flag = true;
							}
							Graphics ig = cachedImage.getGraphics();
							if(flag)
							{
								ig.setClip(0, 0, 128, 160);
								ig.setColor(0, 0, 0);
								ig.fillRect(1, 1, a + b + 1, c);
								ig.setColor(255, 255, 255);
								ig.drawRect(0, 0, a + b + 2, c + 1);
								HockeyGameCanvas.drawText(ig, 0, label, 2, 1, 1, false);
							}
							else
							{
								ig.setColor(0, 0, 0);
								ig.fillRect(a + 1, 1, b + 1, c - 1);
								HockeyGameCanvas.drawText(ig, 0, HockeyGameCanvas.padLeftZeros(delay / 1000, 2), a + 1, 1, 1, false);
							}
						}
						break;
				}
				break;
		}
	}
}
