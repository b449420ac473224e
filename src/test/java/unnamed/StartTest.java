package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import lanredex.AirHockeyMIDlet;

public class StartTest {

	@Test
	public void startsOnTheMenuWithLabelsFromTheStringTable() throws Exception {
		Emulator.launch();
		assertTrue(AirHockeyMIDlet.display.getCurrent() instanceof HockeyGameCanvas);
		assertTrue(AirHockeyMIDlet.loaderThread.isAlive());
		assertEquals("1.0.0", AirHockeyMIDlet.version);
		assertEquals(HockeyGameCanvas.MENU, HockeyGameCanvas.screen);
		TreeNode first = HockeyGameCanvas.cursor.target;
		assertEquals("Un jugador", HockeyGameCanvas.textTable.lookup(first.key)[0]);
		assertEquals("Salir", HockeyGameCanvas.textTable.lookup(first.next.next.next.next.next.next.next.next.next.key)[0]);
	}
}
