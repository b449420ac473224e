package unnamed;

public final class Glyph
{
	public String label = "";
	private char code = 1;
	public char[] pixels = null;
	public char[] widths = null;
	public char[] kernings = null;
	public char[] offsetsX = null;
	public char[] offsetsY = null;
	public char[] extras = null;

	/**
	 * Throws if pixels was never loaded, or if its record had a zero count.
	 */
	public final char pixelCount()
	{
		return (char)pixels.length;
	}

	public final boolean isTerminal()
	{
		if(code == 0) return true;
		else return false;
	}

	/**
	 * The record order is fixed: text, then a char, then six char arrays. Changing it shifts every
	 * later field.
	 */
	public final void load(ByteReader reader)
	{
		label = reader.readRecord().text;
		code = reader.readRecord().ch;
		pixels = reader.readRecord().chars;
		widths = reader.readRecord().chars;
		kernings = reader.readRecord().chars;
		offsetsX = reader.readRecord().chars;
		offsetsY = reader.readRecord().chars;
		extras = reader.readRecord().chars;
	}
}
