/*
 * Plain holder grouping a string, its lines, integer indices and characters.
 */
package unnamed;

public final class TextRecord {
	public String text;
	public String[] lines;
	public int[] indices;
	public char    ch;
	public char[]  chars;

} //end TextRecord
