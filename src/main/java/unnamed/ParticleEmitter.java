/*
 * Runs a small particle effect of at most four particles, driven by one of ten preset rows. A
 * caller sets the sprite, calls start with a preset number, then emits particles with resume (at
 * the stored origin) or setTarget (at or relative to an entity). Each frame, update ages and moves
 * the particles and render draws them. Particle state lives in fixed int arrays that are reused
 * across bursts. The emitter turns itself inactive once its particle count runs out, after which
 * emit, update and render do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ParticleEmitter {
    /**
     * Each row is one preset: loadPreset copies column 0 to lifetime, 2 to emitBudget, 3 to
     * particlesLeft, 4 to emitCount, 5 to gravity, 6 to spread, 7 to friction, 8 to baseFrame and
     * 9 to velocityRange, and column 10 sets continuous when it equals 1.
     */
    public static final int[][] presets = {
        { 4, 8, 8, 8, 1, 0, 131071, 3840, 8, 16383, 0 },
        { 4, 8, 8, 8, 1, 0, 65535, 3840, 40, 16383, 0 },
        { 6, 8, 32, 32, 4, 0, 8192, 4352, 0, 16383, 0 },
        { 4, 8, 8, 8, 1, 0, 8192, 4096, 56, 16383, 0 },
        { 4, 8, 8, 8, 1, 0, 8192, 4096, 8, 16383, 0 },
        { 4, 8, 15, 15, 1, 0, 0, 0, 64, 0, 0 },
        { 4, 8, 15, 15, 1, 0, 0, 0, 64, 0, 1 },
        { 4, 8, 15, 15, 1, 16384, 8192, 4224, 32, 4095, 1 },
        { 4, 8, 15, 15, 1, -16384, 12288, 4224, 32, 4095, 1 },
        { 4, 8, 4, 4, 4, 0, 8192, 4352, 48, 16383, 0 }
    };
    
    /**
     * Frame offsets for preset 0, indexed by age * 16 / lifetime; they count down from 7 to 0 and
     * back up to 7 over one lifetime.
     */
    public static final int[] sineTable = { 7, 6, 5, 4, 3, 2, 1, 0, 0, 1, 2, 3, 4, 5, 6, 7 };

    public int preset;
    /**
     * True only for presets 6, 7 and 8; a continuous emitter never spends emitBudget and never
     * recycles a live slot.
     */
    public boolean  continuous;
    public int originY;
    public boolean  active;
    public int originX;
    /**
     * Spawns still allowed: each non-continuous emit subtracts emitCount, and emit does nothing
     * once this is zero or below; preset 2 allows 32 / 4 = 8 bursts.
     */
    public int emitBudget;
    public int emitCount;
    public int friction;
    public int lifetime;
    /**
     * Particles still to finish; it drops when a particle expires in update or is recycled by
     * spawn, and reaching zero or below deactivates the emitter.
     */
    public int particlesLeft;
    public int gravity;
    public int spread;
    public int baseFrame;
    public int velocityRange;
    public AnimSprite sprite;
    /**
     * Passed to the start projection; in presets 5 to 8, a nonzero value also sends gravity along
     * x instead of y.
     */
    public int orientation;
    // Each slot: [alive, age, frame, x, y, vx, vy]
    public int[][] particles;
    /**
     * Set only by the default branch of setTarget; render dereferences it for presets 7 and 8, so
     * setTarget must run before those presets are drawn.
     */
    private Entity target;

    public ParticleEmitter() {
        // Four slots of seven ints are allocated once here and reused by every later burst.
        this.particles = new int[4][];
        for (int i = 0; i < 4; ++i) {
            this.particles[i] = new int[7];
            this.particles[i][0] = 0;
        }
        this.sprite = null;
    }

    public final void setSprite(final AnimSprite sprite, final int orientation) {
        this.sprite = sprite;
        this.orientation = orientation;
        // reset deactivates the emitter, so start has to be called again after the sprite changes.
        this.reset();
    }

    private void loadPreset(int n) {
        this.preset = n;
        this.lifetime   = presets[n][0];
        this.emitBudget     = presets[n][2];
        this.particlesLeft      = presets[n][3];
        this.emitCount = presets[n][4];
        this.gravity   = presets[n][5];
        this.spread    = presets[n][6];
        this.friction     = presets[n][7];
        this.baseFrame     = presets[n][8];
        this.velocityRange = presets[n][9];
        this.continuous     = (presets[n][10] == 1);
    }

    /**
     * Loads settings and activates without spawning anything; particles appear only when resume or
     * setTarget calls emit.
     */
    public final void start(final int n, final GameObject gameObject) {
        final Motion motion = new Motion();
        this.reset();
        this.loadPreset(n);
        switch (n) {
            case 0:
            case 1: {
                motion.copyFrom(gameObject.path);
                motion.setCurrent(gameObject.startX, gameObject.startY);
                // Presets 0 and 1 take their origin from the object's start position on the screen;
                // other presets keep the previous originX/originY.
                motion.project(this.orientation);
                this.originX = motion.next.posX;
                this.originY = motion.next.posY;
                break;
            }
        }
        this.active = true;
    }

    public final void reset() {
        for (int i = 0; i < 4; ++i) {
            this.particles[i][0] = 0;
        }
        this.active = false;
        HockeyGameCanvas.needsRedraw = true;
    }

    public final void resume() {
        this.emit(this.originX, this.originY);
    }

    public final void setTarget(Entity target) {
        if (!this.active) {
            return;
        }
        // Presets 2, 6 and 9 spawn at the target's next position in absolute coordinates; the
        // others spawn at (0,0) and keep the target, which render uses as the origin for presets 7
        // and 8.
        switch (this.preset) {
            case 2:
            case 6:
            case 9: {
                this.emit(target.path.next.posX, target.path.next.posY);
                break;
            }
            default: {
                this.emit(0, 0);
                this.target = target;
                break;
            }
        }
    }

    private void emit(final int x, final int y) {
        if (!this.active || this.emitBudget <= 0) {
            return;
        }
        // Continuous presets skip this subtraction, so emit keeps spawning for as long as the
        // emitter stays active.
        if (!this.continuous) {
            this.emitBudget -= this.emitCount;
        }
        for (int i = 0; i < this.emitCount; ++i) {
            this.spawn(x, y);
        }
    }

    public final void update() {
        if (!this.active) {
            return;
        }
        // Each case ages live particles by one tick, frees those that reach lifetime, and
        // otherwise moves them; the cases differ only in how gravity and the frame are applied and
        // when the emitter deactivates.
        switch (this.preset) {
            case 2:
            case 3:
            case 4:
            case 9: {
                for (int i = 0; i < 4; ++i) {
                    final int[] particle;
                    if ((particle = this.particles[i])[0] == 1) {
                        ++particle[1];
                        if (particle[1] >= this.lifetime) {
                            particle[0] = 0;
                            --this.particlesLeft;
                            if (this.particlesLeft <= 0) {
                                this.active = false;
                            }
                        }
                        else {
                            // Position moves by the old velocity first, then the velocity is
                            // scaled by friction through mulFix, and gravity is added straight to
                            // position rather than to velocity.
                            particle[3] += particle[5];
                            particle[4] += particle[6];
                            particle[5] = HockeyGameCanvas.mulFix(particle[5], this.friction);
                            particle[6] = HockeyGameCanvas.mulFix(particle[6], this.friction);
                            particle[4] += this.gravity;
                            // The frame rises from baseFrame by age * 8 / lifetime; with lifetime
                            // 4, ages 1, 2 and 3 give offsets 2, 4 and 6, and age 4 expires the
                            // particle instead.
                            particle[2] = this.baseFrame + (particle[1] << 3) / this.lifetime;
                        }
                    }
                }
                break;
            }
            case 6: {
                for (int j = 0; j < 4; ++j) {
                    final int[] particle;
                    if ((particle = this.particles[j])[0] == 1) {
                        ++particle[1];
                        if (particle[1] >= this.lifetime) {
                            particle[0] = 0;
                            --this.particlesLeft;
                            // Continuous presets stay active even after particlesLeft falls to
                            // zero or below.
                            if (this.particlesLeft <= 0 && !this.continuous) {
                                this.active = false;
                            }
                        }
                        else {
                            particle[3] += particle[5];
                            particle[4] += particle[6];
                            particle[5] = HockeyGameCanvas.mulFix(particle[5], this.friction);
                            particle[6] = HockeyGameCanvas.mulFix(particle[6], this.friction);
                            // With orientation 0, gravity pulls along y; any other orientation
                            // applies it along x.
                            if (this.orientation == 0) {
                                particle[4] += this.gravity;
                            }
                            else {
                                particle[3] += this.gravity;
                            }
                            particle[2] = this.baseFrame + (particle[1] << 3) / this.lifetime;
                        }
                    }
                }
                break;
            }
            case 5:
            case 7:
            case 8: {
                for (int k = 0; k < 4; ++k) {
                    final int[] particle;
                    if ((particle = this.particles[k])[0] == 1) {
                        ++particle[1];
                        if (particle[1] >= this.lifetime) {
                            particle[0] = 0;
                            --this.particlesLeft;
                            if (this.particlesLeft <= 0 && !this.continuous) {
                                this.active = false;
                            }
                        }
                        else {
                            particle[3] += particle[5];
                            particle[4] += particle[6];
                            particle[5] = HockeyGameCanvas.mulFix(particle[5], this.friction);
                            particle[6] = HockeyGameCanvas.mulFix(particle[6], this.friction);
                            if (this.orientation == 0) {
                                particle[4] += this.gravity;
                            }
                            else {
                                particle[3] += this.gravity;
                            }
                            particle[2] = this.baseFrame + (particle[1] << 3) / this.lifetime;
                        }
                    }
                }
                break;
            }
            case 0: {
                for (int l = 0; l < 4; ++l) {
                    final int[] particle;
                    if ((particle = this.particles[l])[0] == 1) {
                        ++particle[1];
                        if (particle[1] >= this.lifetime) {
                            particle[0] = 0;
                            --this.particlesLeft;
                            if (this.particlesLeft <= 0) {
                                HockeyGameCanvas.needsRedraw = true;
                                this.active = false;
                            }
                        }
                        else {
                            particle[3] += particle[5];
                            particle[4] += particle[6];
                            particle[5] = HockeyGameCanvas.mulFix(particle[5], this.friction);
                            particle[6] = HockeyGameCanvas.mulFix(particle[6], this.friction);
                            particle[4] += this.gravity;
                            // The index stays below 16 because age is below lifetime here; with
                            // lifetime 4, ages 1, 2 and 3 read indices 4, 8 and 12, giving offsets
                            // 3, 0 and 4.
                            particle[2] = this.baseFrame + sineTable[particle[1] * 16 / this.lifetime];
                        }
                    }
                }
                break;
            }
            case 1: {
                for (int n = 0; n < 4; ++n) {
                    final int[] particle;
                    if ((particle = this.particles[n])[0] == 1) {
                        ++particle[1];
                        if (particle[1] >= this.lifetime) {
                            particle[0] = 0;
                            HockeyGameCanvas.needsRedraw = true;
                            --this.particlesLeft;
                            if (this.particlesLeft <= 0) {
                                this.active = false;
                            }
                        }
                        else {
                            particle[3] += particle[5];
                            particle[4] += particle[6];
                            particle[5] = HockeyGameCanvas.mulFix(particle[5], this.friction);
                            particle[6] = HockeyGameCanvas.mulFix(particle[6], this.friction);
                            particle[4] += this.gravity;
                            // The frame offset cycles through 0 to 7 with age, whatever the
                            // lifetime.
                            particle[2] = this.baseFrame + (particle[1] & 0x7);
                        }
                    }
                }
                break;
            }
        }
    }

    public final void render(final Graphics graphics) {
        if (!this.active) {
            return;
        }
        switch (this.preset) {
            case 7:
            case 8: {
                // Particles are drawn relative to the target's position
                final int screenTX = HockeyGameCanvas.fixedToInt(this.target.path.next.posX);
                final int screenTY = HockeyGameCanvas.fixedToInt(this.target.path.next.posY);
                for (int i = 0; i < 4; ++i) {
                    final int[] particle;
                    if ((particle = this.particles[i])[0] == 1) {
                        HockeyGameCanvas.drawSprite(graphics, this.sprite, screenTX + HockeyGameCanvas.fixedToInt(particle[3]), screenTY + HockeyGameCanvas.fixedToInt(particle[4]), particle[2]);
                    }
                }
                break;
            }
            default: {
                for (int j = 0; j < 4; ++j) {
                    final int[] particle;
                    if ((particle = this.particles[j])[0] == 1) {
                        // Here the particle coordinates are absolute and are converted with
                        // fixedToInt before drawing.
                        HockeyGameCanvas.drawSprite(graphics, this.sprite, HockeyGameCanvas.fixedToInt(particle[3]), HockeyGameCanvas.fixedToInt(particle[4]), particle[2]);
                    }
                }
                break;
            }
        }
    }

    // Uses a free slot, or else recycles the oldest particle.
    private void spawn(final int x, final int y) {
        // maxAge starts at 0 and the comparison is strict, so if all four particles are live at
        // age 0, oldest stays -1 and nothing is spawned.
        int maxAge = 0;
        int oldest = -1;
        for (int i = 0; i < 4; ++i) {
            if (this.particles[i][0] == 0) {
                // A free slot cancels any recycle candidate found earlier in the scan, so exactly
                // one particle is placed.
                oldest = -1;
                this.initParticle(this.particles[i], x, y);
                break;
            }
            if (this.particles[i][1] > maxAge) {
                maxAge = this.particles[i][1];
                oldest = i;
            }
        }
        // Recycling the oldest live particle happens only for non-continuous presets and counts
        // the replaced particle against particlesLeft; a continuous emitter with four live
        // particles drops the spawn.
        if (oldest != -1 && !this.continuous) {
            --this.particlesLeft;
            this.initParticle(this.particles[oldest], x, y);
        }
    }

    private void initParticle(final int[] array, final int x, final int y) {
        array[0] = 1;
        array[1] = 0;
        array[3] = x;
        array[4] = y;
        switch (this.preset) {
            case 0: {
                array[5] = 0;
                // Masking keeps the random value in [0, mask] whatever its sign, so for preset 0,
                // vy lies in [-16383, 0] and the x jitter (r & spread) - spread / 2 lies in
                // [-65535, 65536].
                array[6] = -(HockeyGameCanvas.randomInt(Integer.MAX_VALUE) & this.velocityRange);
                array[3] += (HockeyGameCanvas.randomInt(Integer.MAX_VALUE) & this.spread) - (this.spread >> 1);
                array[2] = 0;
                break;
            }
            case 1: {
                array[5] = 0;
                array[6] = (HockeyGameCanvas.randomInt(Integer.MAX_VALUE) & this.velocityRange);
                final int rnd = HockeyGameCanvas.randomInt(Integer.MAX_VALUE);
                // Two masked views of the same random number are subtracted, so the x offset lies
                // in [-spread, spread]; with 65535, that is [-65535, 65535].
                array[3] += (rnd & this.spread) - (rnd << 12 & this.spread);
                // y is reduced by toFixed(160) >> 3 from the given position.
                array[4] -= HockeyGameCanvas.toFixed(160) >> 3;
                array[2] = 0;
                break;
            }
            case 2:
            case 3:
            case 4:
            case 9: {
                // With velocityRange 16383, both components lie in [-8191, 8192]; all four presets
                // here have spread 8192, a single bit, so each position offset is exactly -4096 or
                // +4096.
                array[5] = (HockeyGameCanvas.randomInt(Integer.MAX_VALUE) & this.velocityRange) - (this.velocityRange >> 1);
                array[6] = (HockeyGameCanvas.randomInt(Integer.MAX_VALUE) & this.velocityRange) - (this.velocityRange >> 1);
                array[3] += (HockeyGameCanvas.randomInt(Integer.MAX_VALUE) & this.spread) - (this.spread >> 1);
                array[4] += (HockeyGameCanvas.randomInt(Integer.MAX_VALUE) & this.spread) - (this.spread >> 1);
                break;
            }
            case 5:
            case 6:
            case 7:
            case 8: {
                // Presets 5 and 6 have spread and velocityRange 0, so their particles start at
                // (x,y) at rest; preset 8 with spread 12288 gets offsets of -6144, -2048, 2048 or
                // 6144.
                array[5] = (HockeyGameCanvas.randomInt(Integer.MAX_VALUE) & this.velocityRange) - (this.velocityRange >> 1);
                array[6] = (HockeyGameCanvas.randomInt(Integer.MAX_VALUE) & this.velocityRange) - (this.velocityRange >> 1);
                array[3] += (HockeyGameCanvas.randomInt(Integer.MAX_VALUE) & this.spread) - (this.spread >> 1);
                array[4] += (HockeyGameCanvas.randomInt(Integer.MAX_VALUE) & this.spread) - (this.spread >> 1);
                array[2] = 0;
                break;
            }
        }
    }
}
