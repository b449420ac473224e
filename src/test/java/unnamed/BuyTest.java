/*
 * Checks that choosing the buy item from the main menu prints the browser call for the
 * descriptor's buy address, ends the MIDlet and leaves demo mode on.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

import lanredex.AirHockeyMIDlet;

public class BuyTest {

	@Test
	public void buyOpensTheDescriptorsAddressAndEndsTheMidlet() throws Exception {
		Emulator.start();
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Standard output is captured to find the browser call, and restored in finally.
		System.setOut(new PrintStream(log, true));
		try {
			Emulator.choose(HockeyGameCanvas.BUY);
		} finally {
			System.setOut(out);
		}
		assertTrue(log.toString().contains("openBrowser(http://localhost:8080/buy)"));
		assertNotSame(AirHockeyMIDlet.instance, MIDletBridge.getCurrentMIDlet());
		assertTrue("demo mode stays on", AirHockeyMIDlet.demoMode);
	}
}
