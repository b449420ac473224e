/*
 * Holds a two-component int vector that is changed in place through the canvas's fixed-point
 * helpers; the copy constructor and copyFrom take only posX and posY.
 */
package unnamed;

public final class Vec2 {

    public int posX, posY;
    public int sign;

    public Vec2() { this.posX = 0; this.posY = 0; }

    public Vec2(int x, int y) { this.posX = x; this.posY = y; }

    public Vec2(Vec2 other) { this.posX = other.posX; this.posY = other.posY; }

    public final void copyFrom(Vec2 other) { posX = other.posX; posY = other.posY; }

    public final void scale(int scalar) { posX = HockeyGameCanvas.mulFix(posX, scalar); posY = HockeyGameCanvas.mulFix(posY, scalar); }

    public final int length() { return HockeyGameCanvas.fixedSqrt(HockeyGameCanvas.mulFix(posX, posX) + HockeyGameCanvas.mulFix(posY, posY)); }

    public final void negate() { posX = -posX; posY = -posY; }

    /**
     * The length is computed as in length(), then its reciprocal fixedDiv(4096, len) is taken once
     * and each component is multiplied by it.
     */
    public final void normalize() {
        int len = HockeyGameCanvas.fixedSqrt(HockeyGameCanvas.mulFix(posX, posX) + HockeyGameCanvas.mulFix(posY, posY));
        int inv = HockeyGameCanvas.fixedDiv(4096, len);
        posX = HockeyGameCanvas.mulFix(posX, inv);
        posY = HockeyGameCanvas.mulFix(posY, inv);
    }
}
