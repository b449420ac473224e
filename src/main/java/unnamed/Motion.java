/*
 * Keeps a current and a projected next Vec2 in fixed point, and project maps current into next for
 * plane 0 or plane 3 using HockeyGameCanvas scaling and offsets. Plane 3 writes the same two
 * scaled values as plane 0, but into swapped axes and without the final reflection; other planes
 * leave next unchanged.
 */
package unnamed;

public final class Motion
{
	public Vec2 current = new Vec2();
	public Vec2 next = new Vec2();
	
	public final void copyFrom(Motion other)
	{
		current.copyFrom(other.current);
		next.copyFrom(other.next);
	}

	public final void setCurrent(int x, int y)
	{
		current.posX = x;
		current.posY = y;
	}
	
	public final void project(int plane)
	{
		switch(plane)
		{
			case 0:
				next.posY = HockeyGameCanvas.mulFix(-current.posY, 119);
				next.posY = HockeyGameCanvas.multiply(next.posY, 12);
				next.posY += HockeyGameCanvas.toFixed(123);
				next.posX = HockeyGameCanvas.multiply(-current.posX, 21);
				next.posX = HockeyGameCanvas.mulFix(next.posX, 68);
				next.posX += HockeyGameCanvas.toFixed(64);
				// Reflects x about 128, which flips the horizontal direction of the projection.
				next.posX = HockeyGameCanvas.toFixed(128) - next.posX;
				break;
			
			case 3:
				next.posX = HockeyGameCanvas.mulFix(-current.posY, 119);
				next.posX = HockeyGameCanvas.multiply(next.posX, 12);
				next.posX += HockeyGameCanvas.toFixed(123);
				next.posY = HockeyGameCanvas.multiply(-current.posX, 21);
				next.posY = HockeyGameCanvas.mulFix(next.posY, 68);
				next.posY += HockeyGameCanvas.toFixed(64);
				break;
			
			default:
				break;
		}
	}
}
