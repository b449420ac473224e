/*
 * Checks that choosing the exit item from the main menu destroys the MIDlet, so the emulator no
 * longer reports it as current.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import lanredex.AirHockeyMIDlet;

public class ExitTest {

	@Test
	public void exitDestroysTheMidlet() throws Exception {
		Emulator.start();
		assertSame(AirHockeyMIDlet.instance, MIDletBridge.getCurrentMIDlet());
		Emulator.choose(HockeyGameCanvas.EXIT);
		assertNotSame(AirHockeyMIDlet.instance, MIDletBridge.getCurrentMIDlet());
	}
}
