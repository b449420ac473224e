/*
 * Holds the reload value for a Striker slot counter and the text key used to look up its name.
 */
package unnamed;

public final class Slot
{
	public int count;
	public char key;

	public Slot(int c, char k)
	{
		count = c;
		key = k;
	}
}
