/*
 * Moves three kinds of game object and decides when each acts: type 0 is a freely moving object,
 * and types 1 and 2 are karts that chase it, either key-driven (controlMode 0) or self-driven
 * (controlMode 1). Each tick updateKart sets velocity and step then adds it to position and
 * applies friction, while collide and handleEvent react to contacts. A kart moves through state 0
 * (holding a point around entities[0]), states 1 to 3 (a timed run counted down by tickDrive),
 * state 4 (waiting for release) and then back to 0 through stopKart. To aim a run, a kart matches
 * its own reach table against entities[0]'s predicted trail in pathBuf, and tryOvertake tests the
 * hit on throwaway copies before it launches.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Entity extends GameObject {
    public int timer2;
    /**
     * Run state for types 1 and 2: 0 holds a point around entities[0], 1 to 3 are a run counted by
     * counter, and 4 waits until input is released or stopKart runs.
     */
    public int state;
    /**
     * Ticks left in the current run; setPhase starts it at 16, and tickDrive moves to state 4 when
     * it reaches 0.
     */
    public int counter;
    /**
     * While positive, tickDrive spends the tick counting this down instead of running, and enters
     * state 4 when it reaches 0.
     */
    public int cooldown;
    /**
     * While nonzero, self-driven karts skip launch checks; collide sets it after a follow-mode
     * hit, and a successful launch refills it.
     */
    public int pauseTicks;
    /**
     * One-shot override for the next pauseTicks, set by tryOvertake and consumed at launch.
     */
    public int pendingDelay;
    /**
     * Set on this kart by collide or handleEvent; the next tick rescans entities[0] and re-aims
     * the current run.
     */
    public boolean wantsReaim;
    public int heading;
    /**
     * 1 when entities[0] is not ahead; 2 when it is ahead with x below 0 for side 1 or above 0 for
     * side 0; otherwise 3. stopKart resets it to 1.
     */
    public int contact;
    public boolean onTrack;
    public int controlMode;
    public int ownEndY;
    /**
     * Index into HockeyGameCanvas.entities of the other kart: setMode gives 2 for mode 0 and 1 for
     * mode 1.
     */
    public int rivalIndex;
    /**
     * holdAction and launchAction are action codes passed to wantsInput; setMode picks 3 and 1 for
     * mode 0, or 7 and 5 for mode 1.
     */
    public int holdAction;
    public int launchAction;
    /**
     * Home y used as the setTarget y while idle, placed four heights (height << 2) in from this
     * kart's end of the y range.
     */
    public int homeY;
    /**
     * trackLimit and trackFloor bound the y window that onFastLane tests against entities[0].
     */
    public int trackLimit;
    public int trackFloor;
    public int side;
    /**
     * rivalEndY and ownEndY are the two end lines handed to planPath; the two modes swap them
     * between 0 and 1392640.
     */
    public int rivalEndY;
    /**
     * Snapshot written by scanAhead: this kart's own position, the chosen point and velocity on
     * entities[0]'s trail, and the steps left to reach it. tryOvertake and applyPhase aim from the
     * saved point to the target.
     */
    public int savedX;
    public int savedY;
    public int targetX;
    public int targetY;
    public int targetVx;
    public int targetVy;
    public int stepsLeft;
    public boolean hasTarget;
    /**
     * On entities[0], shotVelX and shotVelY hold the velocity from tryOvertake's simulated hit;
     * collide applies them in place of a pair resolve when the predicted kart is the one that
     * hits.
     */
    public int shotVelX;
    public int shotVelY;
    /**
     * Speed factor, recomputed every tick from the distance to the midline y 696320; applyPhase
     * multiplies launch velocity by it, and lastSlip records the value used.
     */
    public int slipAngle;
    public int lastSlip;
    public boolean overtaking;
    public int overtakeSide;
    /**
     * When set, step and buildTrail skip friction; collide clears it on any contact.
     */
    public boolean noFriction;
    /**
     * Redrawn every tick from nextRandomStep for self-driven karts; it picks which path segment
     * counts tryOvertake accepts.
     */
    public int aiStyle;
    public int tickCount;
    /**
     * Angle offset in 4096-per-turn units that swings between about -341 and 341, in steps of 11,
     * while holding with contact 1.
     */
    public int weave;
    public boolean weaveDir;
    /**
     * Output of planPath: [0][0] is the segment count on success, rows 1 and 2 hold up to four
     * segment start points, and rows 3 and 4 hold the matching end points.
     */
    public int[][] pathNodes;

    /**
     * Sixteen rows of four ints with two meanings. For type 0, buildTrail stores the predicted x,
     * y, vx and vy for each tick. For types 1 and 2, buildPath stores reach and reach squared for
     * each step in the first two columns.
     */
    public int[][] pathBuf = new int[16][];

    /**
     * Frame argument that paint passes to drawSprite; initKart sets it by type.
     */
    private int spriteFrame;
    private int magnetMode;
    /**
     * Allocates every buffer up front, so a fresh instance filled by copyFrom already has pathBuf
     * and pathNodes ready for planPath.
     */
    public Entity() {
        int row = 0;
        while (row < 16) {
            this.pathBuf[row] = new int[4];
            for (int i = 0; i < 4; i++) {
                this.pathBuf[row][i] = 0;
            }
            ++row;
        }
        // Row 0 holds only the count; rows 1 to 4 have four slots each, matching planPath's limit
        // of four segments.
        this.pathNodes = new int[5][];
        this.pathNodes[0] = new int[1];
        this.pathNodes[0][0] = 0;
        this.pathNodes[1] = new int[4];
        this.pathNodes[2] = new int[4];
        this.pathNodes[3] = new int[4];
        this.pathNodes[4] = new int[4];
    }

    private boolean magnetOn;
    private boolean followOn;
    /**
     * Alternates on every linked hit while follow mode is on; true selects the branch that stops
     * this object.
     */
    private boolean followToggle;
    private int followId;
    private boolean mirrorOn;
    /**
     * Previous y used by mirror mode's midline crossing test; setMirror seeds it with the current
     * y.
     */
    private int lastY;
    public boolean flagA;
    public boolean halfGrip;
    private boolean ghost;

    /**
     * Calls reset before the type switch, so setMode, heading and buildPath overwrite what reset
     * leaves. buildPath must run after heading is set, because it reads heading.
     */
    public final void initKart(int flags, int startX, int startY, int radius, int mass, int reserved, int unused, int width, int height, int type, AnimSprite sprite, int controlMode, ParticleEmitter emitter) {
        super.init(flags, startX, startY, radius, mass, width, height, type, sprite, emitter);
        this.controlMode = controlMode;
        this.overtaking = false;
        this.timer2 = 0;
        this.state = 0;
        this.counter = 0;
        this.cooldown = 0;
        this.pauseTicks = 0;
        this.pendingDelay = 0;
        this.lastSlip = 0;
        this.slipAngle = 0;
        this.aiStyle = 1;
        this.weaveDir = false;
        this.weave = 0;
        this.tickCount = 0;
        this.reset();
        // Type 1 takes mode 0 with the low speed and type 2 takes mode 1 with the high speed; both
        // send event 6 when a controller exists.
        switch (super.type) {
            case 0:
                this.spriteFrame = 0;
                break;
            case 1:
                this.setMode(0);
                this.heading = HockeyGameCanvas.speedLow;
                this.buildPath();
                if (controller != null) {
                    controller.start(6, this);
                }
                this.spriteFrame = 0;
                break;
            case 2:
                this.setMode(1);
                this.heading = HockeyGameCanvas.speedHigh;
                this.buildPath();
                if (controller != null) {
                    controller.start(6, this);
                }
                this.spriteFrame = 1;
        }

    }

    /**
     * Sets up the two mirrored ends, so that every y value in mode 1 is measured from the opposite
     * bound. For example, mode 0's trackFloor of 1160534 equals 1392640 - 232106, the mirror of
     * mode 1's trackLimit.
     */
    private void setMode(int mode) {
        switch (mode) {
            case 0:
                this.holdAction = 3;
                this.launchAction = 1;
                this.homeY = HockeyGameCanvas.LENGTH - (height << 2);
                this.trackLimit = HockeyGameCanvas.LENGTH;
                this.trackFloor = 1160534;
                this.side = mode;
                this.rivalEndY = 0;
                this.ownEndY = HockeyGameCanvas.LENGTH;
                this.rivalIndex = 2;
                break;
            case 1:
                this.holdAction = 7;
                this.launchAction = 5;
                this.homeY = height << 2;
                this.trackLimit = 232106;
                this.trackFloor = 0;
                this.side = mode;
                this.rivalEndY = HockeyGameCanvas.LENGTH;
                this.ownEndY = 0;
                this.rivalIndex = 1;
                break;
        }
    }


    /**
     * Type 0 turns off magnet, mirror and follow. setMagnet(0, false) calls controller.reset,
     * so a type-0 object needs its controller before reset runs.
     */
    public final void reset() {
        super.reset();
        this.aimY = 0;
        this.noFriction = false;
        // stopKart returns the run state to 0 before the type-specific cleanup.
        this.stopKart();
        switch (super.type) {
            case 0:
                this.setMagnet(0, false);
                this.setMirror(false);
                this.flagA = false;
                this.setFollow(0, false);
                break;
            case 1:
            case 2:
            default:
                this.halfGrip = false;
                this.setGhost(false);
                this.flagA = false;
        }

    }

    /**
     * Stores the steering target in the inherited aimX and aimY and the per-axis gains in
     * gainX and gainY; aimForward reads all four.
     */
    private void setTarget(int targetX, int targetY, int pulsationX, int pulsationY) {
        aimX = targetX;
        aimY = targetY;
        gainX = pulsationX;
        gainY = pulsationY;
    }

    /**
     * Does nothing unless bit 0 of flags is set. heldKeys drives runs in progress and state 4, and
     * pressedKeys starts a key-driven run.
     */
    public final void updateKart(int heldKeys, int pressedKeys) {
        if ((flags & 1) == 1) {
            switch (type) {
                case 0:
                    buildTrail();
                    // Magnet mode pulls toward a fixed point on x = 0, with magnetMode choosing its
                    // y. The pull is normalized and scaled to 2047, so its size does not depend on
                    // distance.
                    if (magnetOn) {
                        Vec2 pull;
                        (pull = new Vec2(-curX, 0)).posY = magnetMode != 0 ? -HockeyGameCanvas.LENGTH - curY : 2785280 - curY;
                        pull.normalize();
                        pull.scale(2047);
                        velX += pull.posX;
                        velY += pull.posY;
                    }

                    // Mirror mode mirrors x and x velocity whenever y has crossed the midline
                    // 696320 since the last tick, in either direction, and then sends event 2.
                    if (mirrorOn) {
                        if (lastY >= HockeyGameCanvas.MIDLINE) {
                            if (curY < HockeyGameCanvas.MIDLINE) {
                                curX = -curX;
                                velX = -velX;
                                controller.start(2, this);
                            }
                        } else if (curY >= HockeyGameCanvas.MIDLINE) {
                            curX = -curX;
                            velX = -velX;
                            controller.start(2, this);
                        }

                        lastY = curY;
                    }
                    break;
                case 1:
                case 2:
                    // The distance from the midline sets the speed factor. At or
                    // past limit the factor is 4096; below it, the clamped distance goes through
                    // mulFix with 3891 and gets 204 added.
                    slipAngle = curY - HockeyGameCanvas.MIDLINE;
                    slipAngle = HockeyGameCanvas.absInt(slipAngle);
                    int limit = HockeyGameCanvas.isqrt(36);
                    if (slipAngle < limit) {
                        slipAngle = HockeyGameCanvas.minInt(slipAngle, limit);
                        slipAngle = HockeyGameCanvas.mulFix(slipAngle, 3891);
                        slipAngle += 204;
                    } else {
                        slipAngle = 4096;
                    }

                    // A pending re-aim rebuilds entities[0]'s trail first, so that scanAhead reads
                    // the current prediction.
                    if (wantsReaim) {
                        HockeyGameCanvas.entities[0].buildTrail();
                        scanAhead();
                    }

                    switch (state) {
                        case 0:
                            // Classifies entities[0] relative to this kart before choosing to
                            // launch or to hold.
                            if (ahead(HockeyGameCanvas.entities[0])) {
                                if ((HockeyGameCanvas.entities[0].curX < 0 && side == 1) || (HockeyGameCanvas.entities[0].curX > 0 && side == 0)) {
                                    contact = 2;
                                } else {
                                    contact = 3;
                                }

                                onTrack = !onFastLane();
                            } else {
                                onTrack = false;
                                contact = 1;
                            }

                            switch (controlMode) {
                                case 0:
                                    // Key-driven: the launch action starts a run, but only while
                                    // the game is unpaused and countdown is 0. scanAhead refreshes
                                    // the target, setPhase launches with 16 ticks, and tickDrive
                                    // runs this same tick.
                                    if (canDrive(wantsInput(launchAction, pressedKeys))) {
                                        scanAhead();
                                        setPhase(contact);
                                        tickDrive(pressedKeys);
                                        return;
                                    }
                                    break;
                                case 1:
                                    // Self-driven: every pitInterval ticks, once pauseTicks has
                                    // run out, it tries a simulated overtake. A success launches
                                    // the run and sets the next pause from pendingDelay, or from
                                    // respawnDelay if pendingDelay is 0.
                                    if (!HockeyGameCanvas.paused && HockeyGameCanvas.countdown == 0) {
                                        aiStyle = HockeyGameCanvas.nextRandomStep();
                                        if (pauseTicks > 0) {
                                            --pauseTicks;
                                        }

                                        ++tickCount;
                                        if (tickCount % HockeyGameCanvas.pitInterval == 0 && pauseTicks == 0) {
                                            scanAhead();
                                            if (tryOvertake()) {
                                                setPhase(contact);
                                                if (pendingDelay != 0) {
                                                    pauseTicks = pendingDelay;
                                                    pendingDelay = 0;
                                                } else {
                                                    pauseTicks = HockeyGameCanvas.respawnDelay;
                                                }

                                                tickDrive(heldKeys);
                                                return;
                                            }
                                        }
                                    }
                            }
                            // No launch this tick, so pick a holding point and steer toward it.
                            // autoPilot forces the home point (0, homeY).
                            if (HockeyGameCanvas.autoPilot != 0) {
                                setTarget(0, this.homeY, 384, 384);
                            } else if (this.contact != 1) {
                                // With entities[0] ahead, hold a point eight heights from it, at
                                // the angle that pickAngle eases toward.
                                int offX = this.height << 3;
                                int offY = this.height << 3;
                                int angle = this.pickAngle(this.contact == 2, this.onTrack);
                                this.setTarget(HockeyGameCanvas.mulFix(offX, HockeyGameCanvas.cosFix(angle)) + HockeyGameCanvas.entities[0].curX, HockeyGameCanvas.mulFix(offY, HockeyGameCanvas.sinFix(angle)) + HockeyGameCanvas.entities[0].curY, 384, 384);
                            } else {
                                // With entities[0] not ahead, setTarget first writes the home
                                // point, so the angle and distance below run from home to
                                // entities[0]. The point then swings around entities[0] at that
                                // distance by weave.
                                this.setTarget(0, this.homeY, 384, 384);
                                int baseAngle = HockeyGameCanvas.atan2Fix(super.aimX - HockeyGameCanvas.entities[0].curX, super.aimY - HockeyGameCanvas.entities[0].curY);
                                // swing the target back and forth around the lead entity
                                if (this.weaveDir) {
                                    this.weave += 11;
                                    if (this.weave > 341) {
                                        this.weaveDir = false;
                                    }
                                } else {
                                    this.weave -= 11;
                                    if (this.weave < -341) {
                                        this.weaveDir = true;
                                    }
                                }

                                int distance = (new Vec2(super.aimX - HockeyGameCanvas.entities[0].curX, super.aimY - HockeyGameCanvas.entities[0].curY)).length();
                                // The angle sum is masked with 4095 so it wraps within one turn;
                                // for example, 4000 + 200 gives 104.
                                int angle = baseAngle + this.weave & 4095;
                                this.setTarget(HockeyGameCanvas.entities[0].curX + HockeyGameCanvas.mulFix(distance, HockeyGameCanvas.cosFix(angle)), HockeyGameCanvas.entities[0].curY + HockeyGameCanvas.mulFix(distance, HockeyGameCanvas.sinFix(angle)), 384, 384);
                                // Keeps the target x inside the side walls that planPath and
                                // buildTrail use, one height in from ±393216.
                                if (super.aimX > HockeyGameCanvas.HALF_WIDTH - this.height) {
                                    super.aimX = HockeyGameCanvas.HALF_WIDTH - this.height;
                                } else if (super.aimX < -HockeyGameCanvas.HALF_WIDTH + this.height) {
                                    super.aimX = -HockeyGameCanvas.HALF_WIDTH + this.height;
                                }
                            }

                            // aimForward turns the stored target into this tick's velocity.
                            this.aimForward();
                            return;
                        case 1:
                        case 2:
                        case 3:
                            // States 1 to 3 are a run in progress.
                            tickDrive(heldKeys);
                            return;
                        case 4:
                            switch (controlMode) {
                                case 0:
                                    // After a run, a key-driven kart keeps heading home while
                                    // holdAction is held and resets to state 0 when it is released;
                                    // a self-driven kart resets at once.
                                    if (!this.canDrive(this.wantsInput(this.holdAction, heldKeys))) {
                                        this.stopKart();
                                        return;
                                    } else {
                                        setTarget(0, this.homeY, 384, 384);
                                        this.aimForward();
                                        return;
                                    }
                                case 1:
                                    this.stopKart();
                                default:
                                    return;
                            }
                    }
                default:
            }
        }
    }

    /**
     * Runs one tick of a launched run. Releasing the hold action ends a key-driven run at once
     * through stopKart. Each tick uses up one count, calls controller.setTarget, and re-aims
     * through applyPhase in state 1 if a re-aim is pending, keeping the ticks that are left. When
     * either counter or cooldown reaches 0, the kart moves to state 4.
     */
    private void tickDrive(int keys) {
        if (cooldown > 0) {
            if (--cooldown == 0) {
                state = 4;
            }
        } else {
            if (controlMode == 0 && !canDrive(wantsInput(holdAction, keys))) {
                stopKart();
                return;
            }
            if (counter > 0) {
                --counter;
                controller.setTarget(this);
                if (wantsReaim) {
                    wantsReaim = false;
                    applyPhase(1, counter);
                }
            }

            if (counter == 0) {
                state = 4;
            }
        }
    }

    /**
     * Passes the input through only when the game is unpaused and countdown is 0.
     */
    private boolean canDrive(boolean wanted) {
        if (!HockeyGameCanvas.paused && HockeyGameCanvas.countdown == 0) {
            return wanted;
        }
        return false;
    }

    /**
     * Copies what tryOvertake's simulation needs: position, size and velocity for any type, and
     * run state and speed factors only for types 1 and 2.
     */
    private void copyFrom(Entity source) {
        super.game = source.game;
        type = source.type;
        curX = source.curX;
        curY = source.curY;
        height = source.height;
        velX = source.velX;
        velY = source.velY;
        if (source.type != 0) {
            counter = source.counter;
            state = source.state;
            side = source.side;
            heading = source.heading;
            halfGrip = source.halfGrip;
            slipAngle = source.slipAngle;
            lastSlip = source.lastSlip;
        }

    }

    /**
     * Acts only after scanAhead has set hasTarget. It places a copy of entities[0] at the chosen
     * trail point with that point's velocity. It then places this kart's copy touching it from the
     * approach direction, moving at heading scaled by slipAngle. resolvePair predicts the hit, the
     * result is stored in entities[0].shotVelX and shotVelY for collide, and planPath on the result
     * decides whether to launch.
     */
    private boolean tryOvertake() {
        if (hasTarget) {
            Entity selfCopy;
            (selfCopy = new Entity()).copyFrom(this);
            Entity leadCopy;
            (leadCopy = new Entity()).copyFrom(HockeyGameCanvas.entities[0]);
            selfCopy.curX = savedX;
            selfCopy.curY = savedY;
            selfCopy.counter = stepsLeft;
            selfCopy.lastSlip = slipAngle;
            Vec2 direction;
            (direction = new Vec2(targetX - savedX, targetY - savedY)).normalize();
            Vec2 velocity;
            (velocity = new Vec2(direction)).scale(heading);
            velocity.scale(slipAngle);
            selfCopy.velX = velocity.posX;
            selfCopy.velY = velocity.posY;
            leadCopy.curX = targetX;
            leadCopy.curY = targetY;
            leadCopy.velX = targetVx;
            leadCopy.velY = targetVy;
            // Backs off from the contact point by the sum of both heights along the approach
            // direction, so the two copies just touch.
            direction.scale(selfCopy.height + leadCopy.height);
            selfCopy.curX = leadCopy.curX - direction.posX;
            selfCopy.curY = leadCopy.curY - direction.posY;
            // Simulates only when the trail point's edge has crossed the midline on the side that
            // this kart's side value selects.
            if (leadCopy.behindLine(this)) {
                HockeyGameCanvas.resolvePair(leadCopy, selfCopy);
                HockeyGameCanvas.entities[0].shotVelX = leadCopy.velX;
                HockeyGameCanvas.entities[0].shotVelY = leadCopy.velY;
                // A result moving toward its own end (positive y for side 0, negative for side 1)
                // is accepted if it reaches ownEndY in at most two segments and ends outside the
                // defenders[side] goal mouth. Acceptance also sets pendingDelay to 10.
                if ((side == 0 && leadCopy.velY > 0) || (side == 1 && leadCopy.velY < 0)) {
                    if (leadCopy.planPath(HockeyGameCanvas.xAtY(leadCopy, ownEndY), ownEndY) && leadCopy.pathNodes[0][0] <= 2) {
                        if (side == 0) {
                            if (leadCopy.curX >= HockeyGameCanvas.defenders[0].sides[0].edgeX && leadCopy.curX <= HockeyGameCanvas.defenders[0].sides[1].edgeX) {
                                return false;
                            }
                        } else if (leadCopy.curX >= HockeyGameCanvas.defenders[1].sides[0].edgeX && leadCopy.curX <= HockeyGameCanvas.defenders[1].sides[1].edgeX) {
                            return false;
                        }

                        HockeyGameCanvas.entities[0].overtaking = true;
                        HockeyGameCanvas.entities[0].overtakeSide = type;
                        pendingDelay = 10;
                        return true;
                    }
                } else {
                    // Otherwise the kart declines when the other kart, entities[0] and this kart
                    // are all near the midline, with distances under 232106, 232106 and 348160
                    // respectively.
                    int rivalDist = HockeyGameCanvas.absInt(HockeyGameCanvas.entities[rivalIndex].curY - HockeyGameCanvas.MIDLINE);
                    int leadDist = HockeyGameCanvas.absInt(HockeyGameCanvas.entities[0].curY - HockeyGameCanvas.MIDLINE);
                    int ownDist = HockeyGameCanvas.absInt(curY - HockeyGameCanvas.MIDLINE);
                    if (rivalDist < 232106 && leadDist < 232106 && ownDist < 348160) {
                        return false;
                    }

                    // A path to rivalEndY must exist. Then aiStyle 1 always accepts, 2 needs more
                    // than one segment, 3 needs fewer than two, and 4 uses checkOvertake; any other
                    // style declines. noFriction on entities[0] forces the checkOvertake test.
                    if (leadCopy.planPath(HockeyGameCanvas.xAtY(leadCopy, rivalEndY), rivalEndY)) {
                        if (HockeyGameCanvas.entities[0].noFriction) {
                            return checkOvertake(leadCopy);
                        }

                        switch (aiStyle) {
                            case 1:
                                HockeyGameCanvas.entities[0].overtaking = true;
                                HockeyGameCanvas.entities[0].overtakeSide = type;
                                return true;
                            case 2:
                                if (leadCopy.pathNodes[0][0] > 1) {
                                    HockeyGameCanvas.entities[0].overtaking = true;
                                    HockeyGameCanvas.entities[0].overtakeSide = type;
                                    return true;
                                }
                                break;
                            case 3:
                                if (leadCopy.pathNodes[0][0] < 2) {
                                    HockeyGameCanvas.entities[0].overtaking = true;
                                    HockeyGameCanvas.entities[0].overtakeSide = type;
                                    return true;
                                }
                                break;
                            case 4:
                                return checkOvertake(leadCopy);
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Accepts when the simulated end x lies in the goal mouth of the opposite index (defenders[0]
     * for side 1, defenders[1] for side 0), shrunk by one height at each edge. On success it marks
     * entities[0] as overtaken by this type.
     */
    private boolean checkOvertake(Entity other) {
        if (side == 1) {
            if (other.curX >= HockeyGameCanvas.defenders[0].sides[0].edgeX + height && other.curX <= HockeyGameCanvas.defenders[0].sides[1].edgeX - height) {
                HockeyGameCanvas.entities[0].overtaking = true;
                HockeyGameCanvas.entities[0].overtakeSide = type;
                return true;
            }
        } else if (other.curX >= HockeyGameCanvas.defenders[1].sides[0].edgeX + height && other.curX <= HockeyGameCanvas.defenders[1].sides[1].edgeX - height) {
            HockeyGameCanvas.entities[0].overtaking = true;
            HockeyGameCanvas.entities[0].overtakeSide = type;
            return true;
        }

        return false;
    }

    /**
     * Starts a full 16-tick run.
     */
    private void setPhase(int newState) {
        applyPhase(newState, 16);
    }

    /**
     * Launch velocity points from savedX,savedY toward targetX,targetY. It is normalized, scaled
     * by heading (halved with halfGrip) and then by slipAngle through mulFix; lastSlip keeps the
     * factor used.
     */
    private void applyPhase(int newState, int steps) {
        state = newState;
        counter = steps;
        Vec2 direction = new Vec2(targetX - savedX, targetY - savedY);
        switch (state) {
            case 2:
                if (side == 0) {
                    direction.posX -= 0;
                    direction.posY += 0;
                } else {
                    direction.posX += 0;
                    direction.posY -= 0;
                }
                break;
            case 3:
                if (side == 0) {
                    direction.posX += 0;
                    direction.posY += 0;
                } else {
                    direction.posX -= 0;
                    direction.posY -= 0;
                }
        }

        direction.normalize();
        if (halfGrip) {
            direction.scale(heading >> 1);
        } else {
            direction.scale(heading);
        }

        velX = HockeyGameCanvas.mulFix(direction.posX, slipAngle);
        velY = HockeyGameCanvas.mulFix(direction.posY, slipAngle);
        lastSlip = slipAngle;
    }

    /**
     * Traces a straight line from the current position to (targetX, flippedY) and reflects it off
     * the side walls. Each wall hit records a segment ending on the wall, at the y given by yAtX,
     * and flips velX. A target inside the walls closes the path, stores the count in
     * pathNodes[0][0] and returns true. The trace gives up after four segments, or once curY
     * passes flippedY, leaving the count at 0. It moves curX, curY and velX, which is why
     * tryOvertake calls it only on copies.
     */
    private boolean planPath(int targetX, int flippedY) {
        int count = 0;
        int span = 786432 - (height << 1);
        int leftX = -HockeyGameCanvas.HALF_WIDTH + height;
        int rightX = HockeyGameCanvas.HALF_WIDTH - height;
        pathNodes[0][0] = 0;

        do {
            pathNodes[1][count] = curX;
            pathNodes[2][count] = curY;
            // Mirrors the target across the left wall. With wall L = -393216 + height and span =
            // 786432 - 2 × height, a target at L - d becomes -(L - d) - span = L + d.
            if (targetX < -HockeyGameCanvas.HALF_WIDTH + height) {
                targetX = -targetX - span;
                pathNodes[3][count] = leftX;
                pathNodes[4][count] = HockeyGameCanvas.yAtX(this, leftX);
                velX = -velX;
                curX = pathNodes[3][count];
                curY = pathNodes[4][count];
                ++count;
            } else {
                if (targetX <= HockeyGameCanvas.HALF_WIDTH - height) {
                    pathNodes[3][count] = targetX;
                    pathNodes[4][count] = flippedY;
                    curX = pathNodes[3][count];
                    curY = pathNodes[4][count];
                    count++;
                    pathNodes[0][0] = count;
                    return true;
                }

                // The same mirror across the right wall R = 393216 - height: a target at R + d
                // becomes R - d.
                targetX = -targetX + span;
                pathNodes[3][count] = rightX;
                pathNodes[4][count] = HockeyGameCanvas.yAtX(this, rightX);
                velX = -velX;
                curX = pathNodes[3][count];
                curY = pathNodes[4][count];
                ++count;
            }
        } while (count < 4 && (flippedY == HockeyGameCanvas.LENGTH ? curY < flippedY : curY > flippedY));

        return false;
    }

    /**
     * Fills the reach table that scanAhead compares against: column 0 is i × heading >> 12 and
     * column 1 is its square. For example, a heading of 8192 gives 6 and 36 at i = 3.
     */
    private void buildPath() {
        int i = 0;

        while (i < 16) {
            int distance = i * heading >> 12;
            pathBuf[i][0] = distance;
            pathBuf[i][1] = distance * distance;
            ++i;
        }

    }

    /**
     * Finds the step of entities[0]'s predicted trail that this kart can reach in the same number
     * of steps. For each step it compares the squared distance to that trail point (coordinates
     * shifted down by 12 bits) with its own squared reach from buildPath, and keeps the closest
     * match. A match that also passes the reach test stops the search and sets hasTarget;
     * otherwise the best match is still stored, but hasTarget stays false.
     */
    private boolean scanAhead() {
        boolean found = false;
        Entity lead = HockeyGameCanvas.entities[0];
        int bestError = Integer.MAX_VALUE;
        int bestIndex = 0;
        int reach = lead.height + height;
        int index;
        for (index = 0; index < 16; index++) {
            int dx = lead.pathBuf[index][0] - curX >> 12;
            int dy = lead.pathBuf[index][1] - curY >> 12;
            int distSq = dx * dx + dy * dy;
            int error = pathBuf[index][1] - distSq;
            if (error < 0) {
                error = -error;
            }

            if (error < bestError) {
                bestError = error;
                bestIndex = index;
                if ((HockeyGameCanvas.absInt(HockeyGameCanvas.fixedToInt(HockeyGameCanvas.toFixed(HockeyGameCanvas.isqrt(distSq))) - pathBuf[index][0]) << 12) <= reach) {
                    found = true;
                    break;
                }
            }
        }

        savedX = curX;
        savedY = curY;
        targetX = lead.pathBuf[bestIndex][0];
        targetY = lead.pathBuf[bestIndex][1];
        targetVx = lead.pathBuf[bestIndex][2];
        targetVy = lead.pathBuf[bestIndex][3];
        // After a full scan with no early stop, index is 16 and stepsLeft becomes 0.
        stepsLeft = 16 - index;
        hasTarget = found;
        return found;
    }

    /**
     * Predicts sixteen ticks of this object's motion into pathBuf, applying friction unless
     * noFriction is set and bouncing off the walls. Only one wall is handled per step, checked in
     * the order left, right, high y, low y. On a y wall, a point inside that end's goal mouth
     * stops dead at the wall, and the remaining rows repeat that point.
     */
    private void buildTrail() {
        int minX = -HockeyGameCanvas.HALF_WIDTH + height;
        int maxX = HockeyGameCanvas.HALF_WIDTH - height;
        int maxY = HockeyGameCanvas.LENGTH - height;
        int minY = height;
        int x = curX;
        int y = curY;
        int vx = velX;
        int i;
        int vy = velY;

        for (i = 0; i < 16; ++i) {
            pathBuf[i][0] = x;
            pathBuf[i][1] = y;
            pathBuf[i][2] = vx;
            pathBuf[i][3] = vy;
            x += vx;
            y += vy;
            if (!noFriction) {
                vx = HockeyGameCanvas.mulFix(vx, HockeyGameCanvas.friction);
                vy = HockeyGameCanvas.mulFix(vy, HockeyGameCanvas.friction);
            }

            // The velocity sign check keeps an object that is already moving back inside from
            // bouncing a second time.
            if (x < minX && vx <= 0) {
                x = minX;
                vx = -vx;
            } else if (x > maxX && vx >= 0) {
                x = maxX;
                vx = -vx;
            } else if (y > maxY && vy >= 0) {
                if (x >= HockeyGameCanvas.defenders[0].sides[0].edgeX && x <= HockeyGameCanvas.defenders[0].sides[1].edgeX) {
                    vx = 0;
                    vy = 0;
                    y = maxY;
                } else {
                    y = maxY;
                    vy = -vy;
                }
            } else if (y < minY && vy <= 0) {
                if (x >= HockeyGameCanvas.defenders[1].sides[0].edgeX && x <= HockeyGameCanvas.defenders[1].sides[1].edgeX) {
                    vx = 0;
                    vy = 0;
                    y = minY;
                } else {
                    y = minY;
                    vy = -vy;
                }
            }
        }

    }

    /**
     * Chooses a preferred angle around entities[0], in 4096-per-turn units. The choice depends on
     * side, on closing (contact 2), on inZone (outside the onFastLane window), and on goal edges,
     * which pick between two options. The result moves the current angle a quarter of the way
     * toward the preferred one.
     */
    private int pickAngle(boolean closing, boolean inZone) {
        int mouth0Min = HockeyGameCanvas.defenders[0].sides[0].edgeX + height;
        int mouth0Max = HockeyGameCanvas.defenders[0].sides[1].edgeX - height;
        int mouth1Min = HockeyGameCanvas.defenders[1].sides[0].edgeX + height;
        int mouth1Max = HockeyGameCanvas.defenders[1].sides[1].edgeX - height;
        int leadX = HockeyGameCanvas.entities[0].curX;
        int current = HockeyGameCanvas.atan2Fix(curX - HockeyGameCanvas.entities[0].curX, curY - HockeyGameCanvas.entities[0].curY) & 4095;
        int wanted;
        if (side == 1) {
            if (closing) {
                if (inZone) {
                    wanted = 3328;
                } else if (leadX < mouth1Min) {
                    wanted = 768;
                } else {
                    wanted = 256;
                }
            } else if (inZone) {
                wanted = 2816;
            } else if (leadX > mouth1Max) {
                wanted = 1280;
            } else {
                wanted = 1792;
            }
        } else if (closing) {
            if (inZone) {
                wanted = 1280;
            } else if (leadX > mouth0Max) {
                wanted = 2816;
            } else {
                wanted = 2304;
            }
        } else if (inZone) {
            wanted = 768;
        } else if (leadX < mouth0Min) {
            wanted = 3328;
        } else {
            wanted = 3840;
        }

        // shortest turn across the 0/4096 wrap
        int delta;
        // For example, with current 100 and wanted 3328: delta = -(100 + 4096 - 3328) = -868, then
        // 100 + (-868 >> 2) = -117, which masks to 3979. Only the targets 3328 and 768 get this
        // wrap handling.
        if (current <= 1024 && wanted == 3328) {
            delta = -(current + 4096 - wanted);
        } else if (current >= 3072 && wanted == 768) {
            delta = wanted + 4096 - current;
        } else {
            delta = wanted - current;
        }

        return current + (delta >> 2) & 4095;
    }

    /**
     * Maps an action code to a key mask that depends on the current level. Level 0 knows actions 4
     * to 7, level 2 knows actions 0 to 7, and any other level never reports input.
     */
    private boolean wantsInput(int action, int keys) {
        switch (HockeyGameCanvas.getCurrentLevel()) {
            case 0:
                switch (action) {
                    case 4:
                        if ((keys & 4608) != 0) {
                            return true;
                        }

                        return false;
                    case 5:
                        if ((keys & 1040) != 0) {
                            return true;
                        }

                        return false;
                    case 6:
                        if ((keys & 18432) != 0) {
                            return true;
                        }

                        return false;
                    case 7:
                        if ((keys & 32272) != 0) {
                            return true;
                        }

                        return false;
                    default:
                        return false;
                }
            case 1:
            default:
                return false;
            case 2:
                switch (action) {
                    case 0:
                        if ((keys & 64) != 0) {
                            return true;
                        }

                        return false;
                    case 1:
                        if ((keys & 1024) != 0) {
                            return true;
                        }

                        return false;
                    case 2:
                        if ((keys & 4096) != 0) {
                            return true;
                        }

                        return false;
                    case 3:
                        if ((keys & 5184) != 0) {
                            return true;
                        }

                        return false;
                    case 4:
                        if ((keys & 16384) != 0) {
                            return true;
                        }

                        return false;
                    case 5:
                        if ((keys & 15) != 0) {
                            return true;
                        }

                        return false;
                    case 6:
                        if ((keys & 256) != 0) {
                            return true;
                        }

                        return false;
                    case 7:
                        if ((keys & 16655) != 0) {
                            return true;
                        }

                        return false;
                    default:
                        return false;
                }
        }
    }

    /**
     * Acts only when both objects are active, the other is not a ghost, their types differ and
     * canInteract agrees. frame records the other object's type and timer is set to 1. The type-0
     * side does most of the work: it posts an event based on where the kart hit relative to the
     * midline, links the pair and resolves the bounce. clearPath then cuts short the runs of both
     * objects.
     */
    public final void collide(Entity entity) {
        if ((super.flags & 1) == 1 && (entity.flags & 1) == 1) {
            if (!entity.ghost
                    && entity.type != type
                    && HockeyGameCanvas.canInteract(this, entity))
            {
                super.frame = entity.type;
                super.timer = 1;
                if (type == 0) {
                    if (entity.type == 1) {
                        // A hit by one kart flags the other kart to re-aim on its next tick.
                        HockeyGameCanvas.entities[2].wantsReaim = true;
                    } else if (entity.type == 2) {
                        HockeyGameCanvas.entities[1].wantsReaim = true;
                    }

                    int offset;
                    // Within four heights of the midline, event 2 is posted only when the kart
                    // moves toward larger y; outside that band, event 1 is posted.
                    if ((offset = entity.curY - HockeyGameCanvas.MIDLINE) <= entity.height << 2 && offset >= -(entity.height << 2)) {
                        if (entity.velY > 0) {
                            HockeyGameCanvas.postEvent(2);
                        }
                    } else {
                        HockeyGameCanvas.postEvent(1);
                    }


                    // Follow mode for this kart type alternates. The first linked hit
                    // (followToggle true) resolves only the kart, stops this object and pauses the
                    // kart for four respawn delays; the next hit behaves like a normal one.
                    if (followOn && followId == super.frame) {
                        HockeyGameCanvas.separate(this, entity);
                        if (followToggle) {
                            HockeyGameCanvas.resolveSingle(entity);
                            noFriction = false;
                            super.velX = 0;
                            super.velY = 0;
                            entity.pauseTicks = HockeyGameCanvas.respawnDelay << 2;
                        } else {
                            noFriction = false;
                            // If tryOvertake predicted this hit, its stored velocity replaces the
                            // pair resolution for this object.
                            if (overtaking && overtakeSide == super.frame) {
                                super.velX = shotVelX;
                                super.velY = shotVelY;
                                HockeyGameCanvas.resolveSingle(entity);
                            } else {
                                HockeyGameCanvas.resolvePair(this, entity);
                            }
                        }

                        followToggle = !followToggle;
                        overtaking = false;
                    } else {
                        noFriction = false;
                        HockeyGameCanvas.separate(this, entity);
                        if (overtaking && overtakeSide == super.frame) {
                            super.velX = shotVelX;
                            super.velY = shotVelY;
                            HockeyGameCanvas.resolveSingle(entity);
                        } else {
                            HockeyGameCanvas.resolvePair(this, entity);
                        }

                        overtaking = false;
                    }
                } else {
                    // Kart against kart always gets a plain pair resolution.
                    HockeyGameCanvas.separate(this, entity);
                    HockeyGameCanvas.resolvePair(this, entity);
                }

                clearPath();
                entity.clearPath();
            }
        }
    }

    /**
     * For type 0, a wall bounce flags any kart in the middle of a run to re-aim, then falls
     * through to the break. Types 1 and 2 apply their fixed action on every call.
     */
    public final void handleEvent(HockeyGameCanvas canvas) {
        if ((super.flags & 1) == 1) {
            switch (type) {
                case 0:
                    if (HockeyGameCanvas.bounceOffWalls(this, HockeyGameCanvas.rinkBounds)) {
                        if ((HockeyGameCanvas.entities[2].counter != 0)) {
                            HockeyGameCanvas.entities[2].wantsReaim = true;
                        }

                        if (HockeyGameCanvas.entities[1].counter != 0) {
                            HockeyGameCanvas.entities[1].wantsReaim = true;
                        }
                    }
                default:
                    break;
                case 1:
                    HockeyGameCanvas.keepInside(this, HockeyGameCanvas.topHalf);
                    break;
                case 2:
                    HockeyGameCanvas.keepInside(this, HockeyGameCanvas.bottomHalf);
            }
        }

    }

    /**
     * Draws only on layers 0 and 3, at the path point converted by fixedToInt, with spriteFrame as
     * the frame argument.
     */
    public final void paint(Graphics graphics, int layer) {
        if ((super.flags & 1) == 1) {
            switch (layer) {
                case 0:
                case 3:
                    HockeyGameCanvas.drawSprite(graphics, super.sprite, HockeyGameCanvas.fixedToInt(super.path.next.posX), HockeyGameCanvas.fixedToInt(super.path.next.posY), this.spriteFrame);
                default:
            }
        }
    }

    /**
     * Enabling records the mode and sends event 7 for mode 0, or event 8 otherwise; disabling
     * clears all controller events. The mode also picks the pull point in updateKart.
     */
    public final void setMagnet(int mode, boolean enabled) {
        if (enabled) {
            this.magnetOn = true;
            this.magnetMode = mode;
            if (this.magnetMode == 0) {
                this.controller.start(7, this);
            } else {
                this.controller.start(8, this);
            }
        } else {
            this.magnetOn = false;
            this.controller.reset();
        }

    }

    /**
     * Disabling keeps the old followId; enabling resets followToggle, so the next linked hit takes
     * the stopping branch.
     */
    public final void setFollow(int id, boolean enabled) {
        this.followOn = enabled;
        if (this.followOn) {
            this.followId = id;
            this.followToggle = true;
        }

    }

    /**
     * Seeding lastY with the current y keeps the first mirror tick from seeing a false midline
     * crossing.
     */
    public final void setMirror(boolean enabled) {
        this.mirrorOn = enabled;
        this.lastY = this.curY;
    }

    /**
     * Ghost mode swaps in puckSprite and makes other objects' collide skip this one; leaving it
     * restores lastSprite.
     */
    public final void setGhost(boolean enabled) {
        this.ghost = enabled;
        if (this.ghost) {
            this.sprite = HockeyGameCanvas.puckSprite;
        } else {
            this.sprite = super.lastSprite;
        }

    }

    /**
     * Ends a run in progress by moving to state 4 with counter, cooldown and any pending re-aim
     * cleared; a kart in state 0 is left alone.
     */
    public final void clearPath() {
        if (this.state != 0) {
            this.state = 4;
            this.counter = 0;
            this.cooldown = 0;
            this.wantsReaim = false;
        }

    }

    /**
     * Compares y only: for side 0 the other object is ahead at equal or larger y, and for side 1
     * at equal or smaller y.
     */
    private boolean ahead(Entity other) {
        if (side == 0) {
            if (other.curY >= curY) {
                return true;
            }
        } else if (other.curY <= curY) {
            return true;
        }

        return false;
    }

    /**
     * True when entities[0]'s y lies strictly between trackFloor and trackLimit.
     */
    private boolean onFastLane() {
        if (HockeyGameCanvas.entities[0].curY > trackFloor && HockeyGameCanvas.entities[0].curY < trackLimit) {
            return true;
        }

        return false;
    }

    /**
     * True for other.side 0 when curY + height exceeds 696320, and for side 1 when curY - height
     * is below it.
     */
    private boolean behindLine(Entity other) {
        if (other.side == 0) {
            if (curY + height > HockeyGameCanvas.MIDLINE) {
                return true;
            }
        } else if (curY - height < HockeyGameCanvas.MIDLINE) {
            return true;
        }

        return false;
    }

    /**
     * Sets velocity to the gap to the target times the gain, divided by 4096 through two shifts of
     * 6; halfGrip halves the gain. For example, a gap of 40960 with gain 384 gives (640 × 384) >>
     * 6 = 3840.
     */
    private void aimForward() {
        this.velX = super.aimX - curX;
        this.velY = super.aimY - curY;
        if (halfGrip) {
            this.velX = (this.velX >> 6) * (gainX >> 1) >> 6;
            this.velY = (this.velY >> 6) * (gainY >> 1) >> 6;
        } else {
            velX = (velX >> 6) * gainX >> 6;
            velY = (velY >> 6) * gainY >> 6;
        }

    }

    /**
     * Adds velocity to position, then damps velocity by friction unless noFriction is set; runs
     * only while bit 0 of flags is set.
     */
    public final void step() {
        if ((super.flags & 1) == 1) {
            curX += velX;
            curY += velY;
            if (!noFriction) {
                velX = HockeyGameCanvas.mulFix(velX, HockeyGameCanvas.friction);
                velY = HockeyGameCanvas.mulFix(velY, HockeyGameCanvas.friction);
            }
        }
    }

    /**
     * Returns to the holding state, with no run, no pending re-aim and contact 1.
     */
    private void stopKart() {
        state = 0;
        counter = 0;
        wantsReaim = false;
        contact = 1;
    }
}
