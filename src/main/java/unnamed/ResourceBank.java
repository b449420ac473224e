/*
 * Loads twelve Glyph entries in sequence from one bundled resource read into a 2816-byte buffer;
 * glyphAt returns an entry by index, or null outside 0 to 11.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceBank
{
	private Glyph[] glyphs = new Glyph[12];
	
	public ResourceBank()
	{
		InputStream in = null;
		ByteReader reader = null;
		try
		{
			in = getClass().getResourceAsStream("/res/resdata.data");
			reader = new ByteReader(in, 2816);
			in.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		for(int i = 0; i < 12; i++)
		{
			glyphs[i] = new Glyph();
			glyphs[i].load(reader);
		}
	}
	
	public final Glyph glyphAt(char i)
	{
		if(i < 0 || i >= 12) return null;
		return glyphs[i];
	}
}
