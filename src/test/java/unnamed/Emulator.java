package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import lanredex.AirHockeyMIDlet;

/**
 * Starts the real MIDlet once per test JVM in MicroEmulator's headless mode, with the descriptor,
 * then stops its game thread so that each test drives the ticks itself.
 */
final class Emulator {

	static HockeyGameCanvas canvas;

	static synchronized HockeyGameCanvas start() throws Exception {
		if (canvas == null) {
			launch();
			canvas = (HockeyGameCanvas)AirHockeyMIDlet.display.getCurrent();
		}
		stopClock();
		HockeyGameCanvas.settings.sound_enabled = false;
		return canvas;
	}

	static void launch() {
		org.microemu.app.Headless.main(new String[] { "--appclassloader", "system",
				"--propertiesjad", "AirHockey.jad", "lanredex.AirHockeyMIDlet" });
	}

	static void stopClock() throws InterruptedException {
		HockeyGameCanvas.stopGame();
		AirHockeyMIDlet.gameThread.join();
	}

	static void tick(int n) {
		for (int i = 0; i < n; i++) {
			canvas.tick();
		}
	}

	// A key as the emulator hands it over: pressed, one tick, released
	static void press(int keyCode) {
		canvas.keyPressed(keyCode);
		canvas.tick();
		canvas.keyReleased(keyCode);
	}

	static int fire() {
		return canvas.getKeyCode(Canvas.FIRE);
	}

	// Walks the main menu down to the item with this action and selects it
	static void choose(int action) {
		HockeyGameCanvas.openMainMenu();
		while (HockeyGameCanvas.cursor.target.value != action) {
			press(canvas.getKeyCode(Canvas.DOWN));
		}
		press(fire());
	}

	// Starts a match of this menu action and plays out the get-ready countdown
	static void match(int action) {
		choose(action);
		while (HockeyGameCanvas.countdown > 0) {
			canvas.tick();
		}
	}

	static int[] screenPixels() {
		Image image = Image.createImage(128, 160);
		canvas.paint(image.getGraphics());
		int[] pixels = new int[128 * 160];
		image.getRGB(pixels, 0, 128, 0, 0, 128, 160);
		return pixels;
	}
}
