/*
 * Pairs a TreeNode with an index; clear sets a null target and index -1.
 */
package unnamed;

public final class Cursor
{
	public TreeNode target = null;
	public int index;
	
	public Cursor()
	{
		clear();
	}

	public final void clear()
	{
		target = null;
		index = -1;
	}
}
