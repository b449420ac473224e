/*
 * Drives the game canvas through an emulator and checks menu navigation, the music and sound
 * toggles, help text scrolling and wrapping, and how a match survives pausing. Each test gets a
 * fresh canvas from Emulator.start. The screen, settings, cursor and entities are read from static
 * fields of HockeyGameCanvas after Emulator.choose or press feeds in an action or key.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import lanredex.AirHockeyMIDlet;

public class ScreensTest {

	HockeyGameCanvas canvas;

	@Before
	public void start() throws Exception {
		canvas = Emulator.start();
	}

	/**
	 * Follows next links from the cursor's current target, so it only sees the menu level the
	 * cursor is on. An empty level yields false.
	 */
	boolean menuHas(int action) {
		for (TreeNode node = HockeyGameCanvas.cursor.target; node != null; node = node.next) {
			if (node.value == action) {
				return true;
			}
		}
		return false;
	}

	// The text screen's wrapped lines
	Vector shownLines() throws Exception {
		// The wrapped lines are read by reflection, so renaming the lines field breaks these
		// tests.
		Field field = TextBox.class.getDeclaredField("lines");
		field.setAccessible(true);
		return (Vector)field.get(HockeyGameCanvas.textBox);
	}

	// The same, joined back together
	String shownText() throws Exception {
		Vector lines = shownLines();
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			text.append(lines.elementAt(i));
		}
		return text.toString();
	}

	@Test
	public void eachMenuItemReachesItsScreen() throws Exception {
		// Indexed by the action value itself, so ONE_PLAYER through DEMO must number 0, 1 and 2;
		// the action numbered 1 expects level 2.
		int[] levels = { 0, 2, 1 };
		for (int action = HockeyGameCanvas.ONE_PLAYER; action <= HockeyGameCanvas.DEMO; action++) {
			Emulator.choose(action);
			assertEquals(HockeyGameCanvas.GAME, HockeyGameCanvas.screen);
			assertEquals(levels[action], HockeyGameCanvas.getCurrentLevel());
		}
		int[] texts = { HockeyGameCanvas.HELP, HockeyGameCanvas.ABOUT, HockeyGameCanvas.MORE_GAMES };
		for (int i = 0; i < texts.length; i++) {
			Emulator.choose(texts[i]);
			assertEquals(HockeyGameCanvas.TEXT, HockeyGameCanvas.screen);
		}
		assertEquals("http://localhost:8080/more", AirHockeyMIDlet.moreGamesUri);
		assertTrue(shownText().endsWith(AirHockeyMIDlet.moreGamesUri));
		HockeyGameCanvas.openMainMenu();
		assertTrue(menuHas(HockeyGameCanvas.BUY));
		// The menu is rebuilt with the mode off, and the mode is restored before the assertions,
		// which still read the list built while it was off.
		AirHockeyMIDlet.moreGamesMode = "off";
		HockeyGameCanvas.openMainMenu();
		AirHockeyMIDlet.moreGamesMode = "static";
		assertFalse(menuHas(HockeyGameCanvas.MORE_GAMES));
		assertTrue(menuHas(HockeyGameCanvas.EXIT));
	}

	@Test
	public void theTogglesFlipTheSettingsAndMusicOffStopsThePlayer() {
		HockeyGameCanvas.restartGame();
		assertNotNull("menu music", MusicPlayer.player);
		Emulator.choose(HockeyGameCanvas.MUSIC);
		assertFalse(HockeyGameCanvas.settings.music_enabled);
		assertNull(MusicPlayer.player);
		assertEquals("Música: no", HockeyGameCanvas.textTable.lookup(HockeyGameCanvas.cursor.target.key)[0]);
		Emulator.choose(HockeyGameCanvas.ONE_PLAYER);
		assertNull("no music in a match either", MusicPlayer.player);
		Emulator.choose(HockeyGameCanvas.MUSIC);
		assertTrue(HockeyGameCanvas.settings.music_enabled);
		assertNotNull(MusicPlayer.player);

		// The starting sound setting is not fixed, so the toggle is checked against whatever it
		// was.
		boolean sound = HockeyGameCanvas.settings.sound_enabled;
		Emulator.choose(HockeyGameCanvas.SOUND);
		assertEquals(!sound, HockeyGameCanvas.settings.sound_enabled);
	}

	// The rows of text, between the bouncing scroll arrows
	int[] textRows() {
		// Rows 20 to 129 of the 128-pixel-wide screen, which is 110 rows or 14080 pixels.
		return Arrays.copyOfRange(Emulator.screenPixels(), 20 * 128, 130 * 128);
	}

	@Test
	public void helpScrollsAndTheRightSoftKeyGoesBack() {
		Emulator.choose(HockeyGameCanvas.HELP);
		int[] top = textRows();
		Emulator.press(canvas.getKeyCode(Canvas.DOWN));
		// Scrolling down must change these rows, and scrolling back up must restore them pixel for
		// pixel.
		assertFalse(Arrays.equals(top, textRows()));
		Emulator.press(canvas.getKeyCode(Canvas.UP));
		assertArrayEquals(top, textRows());
		Emulator.press(-7);
		assertEquals(HockeyGameCanvas.MENU, HockeyGameCanvas.screen);
	}

	@Test
	public void aBlankLineOrALeadingNewlineKeepsTheTextAfterIt() throws Exception {
		HockeyGameCanvas.textBox.open(0, 0, 128, 160, "\nHockey\n\nde aire", 0, 2, null, null, true);
		// The leading newline gives an empty first entry, and the blank line between the words
		// stays as an empty entry.
		assertEquals(Arrays.asList(new String[] { "", "Hockey", "", "de aire" }), shownLines());
	}

	@Test
	public void pauseAndAnInterruptionKeepTheMatchAsItWas() throws Exception {
		Emulator.match(HockeyGameCanvas.ONE_PLAYER);
		Emulator.tick(20);
		Entity puck = HockeyGameCanvas.entities[0];
		Emulator.press(-7);
		assertEquals(HockeyGameCanvas.PAUSE, HockeyGameCanvas.screen);
		// Captured once paused; the ten ticks that follow must not move the puck or entities 1 and
		// 2.
		int[] frozen = { puck.curX, puck.curY, HockeyGameCanvas.entities[1].curY, HockeyGameCanvas.entities[2].curY };
		Emulator.tick(10);
		Emulator.press(-7);
		assertEquals("the right soft key continues", HockeyGameCanvas.GAME, HockeyGameCanvas.screen);

		// No ticks run between resuming and this interruption, so the positions must still equal
		// those captured during the pause, and the game returns paused.
		AirHockeyMIDlet.instance.pauseApp();
		AirHockeyMIDlet.instance.startApp();
		Emulator.stopClock();
		assertEquals(HockeyGameCanvas.PAUSE, HockeyGameCanvas.screen);
		assertArrayEquals(frozen, new int[] { puck.curX, puck.curY, HockeyGameCanvas.entities[1].curY, HockeyGameCanvas.entities[2].curY });
		Emulator.press(Emulator.fire());
		assertEquals(HockeyGameCanvas.GAME, HockeyGameCanvas.screen);

		Emulator.press(-7);
		// From the pause screen, one step down and fire picks the entry that leads back to the
		// menu.
		Emulator.press(canvas.getKeyCode(Canvas.DOWN));
		Emulator.press(Emulator.fire());
		assertEquals(HockeyGameCanvas.MENU, HockeyGameCanvas.screen);
		// An interruption on the menu stops the music and resumes on the menu rather than the
		// pause screen.
		AirHockeyMIDlet.instance.pauseApp();
		assertNull(MusicPlayer.player);
		AirHockeyMIDlet.instance.startApp();
		Emulator.stopClock();
		assertEquals(HockeyGameCanvas.MENU, HockeyGameCanvas.screen);
		assertNotNull("the menu music is back", MusicPlayer.player);
	}
}
