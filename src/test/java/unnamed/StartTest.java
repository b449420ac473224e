/*
 * Checks that launching shows the canvas on the main menu with its labels taken from the string
 * table, and that ByteReader assembles whole records from a stream that returns one byte per read.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

import lanredex.AirHockeyMIDlet;

public class StartTest {

	@Test
	public void startsOnTheMenuWithLabelsFromTheStringTable() throws Exception {
		Emulator.launch();
		assertTrue(AirHockeyMIDlet.display.getCurrent() instanceof HockeyGameCanvas);
		assertTrue(AirHockeyMIDlet.gameThread.isAlive());
		assertEquals("1.0.0", AirHockeyMIDlet.version);
		assertEquals(HockeyGameCanvas.MENU, HockeyGameCanvas.screen);
		TreeNode first = HockeyGameCanvas.cursor.target;
		assertEquals("Un jugador", HockeyGameCanvas.textTable.lookup(first.key)[0]);
		// Nine next hops reach the tenth entry of the menu.
		assertEquals("Salir", HockeyGameCanvas.textTable.lookup(first.next.next.next.next.next.next.next.next.next.key)[0]);
	}

	// A resource stream may hand over fewer bytes than asked: here one a read
	@Test
	public void aRecordReadsWholeFromAStreamThatHandsOverOneByteAtATime() throws Exception {
		byte[] data = { 5, 0, 0, 0, 3, 'p', (byte)0xE9, 'z', 6, 0, 1, 0, 2, 'o', 'k' };
		// Caps every bulk read at one byte, so the reader must keep reading until each record is
		// complete.
		InputStream in = new ByteArrayInputStream(data) {
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		ByteReader reader = new ByteReader(in, 2816);
		// The non-ASCII byte in the data must come back as the accented character.
		assertEquals("p\u00e9z", reader.readRecord().text);
		assertArrayEquals(new String[] { "ok" }, reader.readRecord().lines);
		// This read starts at the stream's end, and the position must stay at the data length of
		// 15.
		reader.readRecord();
		assertEquals("nothing past the stream's end counts", data.length, reader.position);
	}
}
