/*
 * Decodes a byte buffer of tagged records. The constructor fills the buffer from a stream once.
 * Each readRecord call then reads a one-byte tag at position, followed by that tag's big-endian
 * payload, and stores the decoded value in one field of a new TextRecord. Callers read records one
 * after another, and can set the public position back to a record start they saved earlier. Each
 * read is checked against length first; a read that would overrun is skipped, and the affected
 * fields stay unset instead of an exception being thrown.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ByteReader
{
	/**
	 * With length 0, a reader built by the no-argument constructor returns an empty record from
	 * every readRecord call.
	 */
	private byte[] buffer = new byte[16];
	/**
	 * Count of valid bytes, which is smaller than the buffer when the stream ends early.
	 */
	private int length = 0;
	/**
	 * Offset of the next unread byte; it is public so callers can save record boundaries and jump
	 * back to them.
	 */
	public int position = 0;
	
	public ByteReader()
	{
	}
	
	public ByteReader(InputStream in, int size)
	{
		buffer = new byte[size];
		// A stream may hand over fewer bytes than asked in one read, so reading goes on until the
		// buffer is full or the stream ends; length counts only the bytes read.
		length = 0;
		position = 0;
		try
		{
			int n;
			while(length < size && (n = in.read(buffer, length, size - length)) > 0)
			{
				length += n;
			}
		}
		catch(IOException e)
		{
		}
	}
	
	/**
	 * Reads one record from position and leaves position at the next tag. For example, bytes 08 00
	 * 41 give ch 'A' and advance position by 3. An unknown tag consumes only the tag byte.
	 */
	public TextRecord readRecord()
	{
		TextRecord record = new TextRecord();
		int header;
		if(position < length)
		{
			switch(buffer[position++])
			{
				case 0x08:
					if(position + 1 < length)
					{
						// The two bytes form a big-endian 16-bit value; the masks stop sign
						// extension, so bytes 0x80 0x01 give 0x8001 rather than a negative number.
						record.ch = (char)(((buffer[position + 0] << 8) & 0xFF00) | ((buffer[position + 1]) & 0xFF));
						position += 2;
					}
					break;
				
				case 0x07:
					if(position + 1 < length)
					{
						// A 16-bit count is followed by that many 16-bit chars; a zero count
						// leaves chars unset.
						header = ((buffer[position + 0] << 8) & 0xFF00) | ((buffer[position + 1]) & 0xFF);
						position += 2;
						if(header > 0)
						{
							record.chars = new char[header];
							for(int i = 0; i < header; ++i)
							{
								if(position + 1 < length)
								{
									record.chars[i] = (char)(((buffer[position + 0] << 8) & 0xFF00) | (buffer[position + 1] & 0xFF));
									position += 2;
								}
							}
						}
					}
					break;
				
				case 0x06:
					if(position + 1 < length)
					{
						header = ((buffer[position + 0] << 8) & 0xFF00) | ((buffer[position + 1]) & 0xFF);
						position += 2;
						if(header > 0)
						{
							// Each line is a 16-bit byte count followed by that many bytes; a line
							// whose count is zero stays null in the array.
							String[] lines = new String[header];
							for(int i = 0; i < header; ++i)
							{
								if(position + 1 < length)
								{
									int lineLen = ((buffer[position + 0] << 8) & 0xFF00) | ((buffer[position + 1]) & 0xFF);
									position += 2;
									if(lineLen > 0)
									{
										byte[] rawLine = new byte[lineLen];
										for(int j = 0; j < lineLen; j++)
										{
											if(position < length)
											{
												rawLine[j] = buffer[position++];
											}
										}
										try
										{
											// If the runtime rejects this charset name, the
											// platform default encoding is used instead.
											lines[i] = new String(rawLine, "ISO_8859_1");
										} catch(Exception ex) {lines[i] = new String(rawLine);}
									}
								}
							}
							record.lines = lines;
						}
					}
					break;
				
				case 0x05:
					if(position + 3 < length)
					{
						// This is a 32-bit big-endian count; a count with the top bit set is
						// negative, so the header > 0 test skips it.
						header = (((buffer[position + 0] << 24) & 0xFF000000)
								| ((buffer[position + 1] << 16) & 0xFF0000)
								| ((buffer[position + 2] << 8) & 0xFF00)
								| ((buffer[position + 3]) & 0xFF));
						position += 4;
						if(header > 0)
						{
							char[] chars = new char[header];
							for(int i = 0; i < header; ++i)
							{
								if(position < length)
								{
									// Each byte is one ISO-8859-1 character; the mask stops sign
									// extension, so 0xE9 gives U+00E9.
									chars[i] = (char)(buffer[position] & 0xFF);
									position += 1;
								}
							}
							record.text = new String(chars);
						}
					}
					break;
				
				case 0x04:
					if(position + 3 < length)
					{
						header = (((buffer[position + 0] << 24) & 0xFF000000)
								| ((buffer[position + 1] << 16) & 0xFF0000)
								| ((buffer[position + 2] << 8) & 0xFF00)
								| ((buffer[position + 3]) & 0xFF));
						position += 4;
						if(header > 0)
						{
							// Each element is read as a 32-bit big-endian int, using the same byte
							// order as the count.
							record.indices = new int[header];
							for(int i = 0; i < header; ++i)
							{
								if(position + 3 < length)
								{
									record.indices[i] = (((buffer[position + 0] << 24) & 0xFF000000)
											| ((buffer[position + 1] << 16) & 0xFF0000)
											| ((buffer[position + 2] << 8) & 0xFF00)
											| ((buffer[position + 3]) & 0xFF));
									position += 4;
								}
							}
						}
					}
					break;
				
				// record types 1, 2 and 3 are skipped without being stored
				case 0x03:
					if(position < length)
					{
						position += 1;
					}
					break;
				
				case 0x02:
					if(position + 3 < length)
					{
						// Tag 2 skips four bytes, but only when all four are present.
						position += 4;
					}
					break;
				
				case 0x01:
					if(position < length)
					{
						position += 1;
					}
					break;
			}
		}
		return record;
	}
}
