/*
 * Holds one named sprite description read from a ByteReader. load reads eight records in a fixed
 * order: a text label, one code char, then six char arrays of per-frame values. isHorizontal
 * reports whether the code char is 0.
 */
package unnamed;

public final class Glyph
{
	public String label = "";
	private char code = 1;
	public char[] screenX = null;
	public char[] endX = null;
	public char[] widths = null;
	public char[] heights = null;
	public char[] screenY = null;
	public char[] extras = null;

	/**
	 * Throws if screenX was never loaded, or if its record had a zero count.
	 */
	public final char frameCount()
	{
		return (char)screenX.length;
	}

	public final boolean isHorizontal()
	{
		if(code == 0) return true;
		else return false;
	}

	public final void load(ByteReader reader)
	{
		label = reader.readRecord().text;
		code = reader.readRecord().ch;
		screenX = reader.readRecord().chars;
		endX = reader.readRecord().chars;
		widths = reader.readRecord().chars;
		heights = reader.readRecord().chars;
		screenY = reader.readRecord().chars;
		extras = reader.readRecord().chars;
	}
}
