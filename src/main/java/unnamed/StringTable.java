/*
 * Loads a language-specific text resource and indexes its 228 records. The constructor reads
 * records in order and stores each record's start in offsets; the start of record i is where
 * record i-1 ended. lookup seeks to a key's offset and returns that record's lines.
 */
package unnamed;

import lanredex.AirHockeyMIDlet;

import java.io.IOException;
import java.io.InputStream;

public final class StringTable
{
	private short[] offsets = new short[228];
	public ByteReader reader = null;
	
	public StringTable()
	{
		InputStream in = null;
		try
		{
			switch(AirHockeyMIDlet.language)
			{
				case 4:
					in = getClass().getResourceAsStream("/res/es.data");
					reader = new ByteReader(in, 9252);
					break;
			}
			in.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		offsets[0] = 0;
		for(int i = 1; i < 228; i++)
		{
			reader.readRecord();
			// The position after reading record i-1 is where record i begins.
			offsets[i] = (short)reader.position;
		}
	}

	public final String[] lookup(char key)
	{
		if(key < 0 || key >= 228 || reader == null) return null;
		reader.position = offsets[key];
		return reader.readRecord().lines;
	}
}
