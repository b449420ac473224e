/*
 * Runs the whole game from one canvas whose static screen value decides which input handler tick
 * calls and which painter paint uses. A game thread calls tick and then repaints on a 60 ms
 * period, and paint takes the same lock as the tick. Menus are chains of TreeNode items walked by
 * cursor, and text screens are handed to textBox. A match moves the puck and both mallets, settles
 * their contacts, checks for goals and then projects each object to the screen for the next paint.
 * Keys reach the tick as two bitmasks, one of held keys and one of presses gathered since the last
 * tick.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

import lanredex.AirHockeyMIDlet;

/**
 * The full-screen game canvas: loads the tables and sprites, runs the menus, text screens and the
 * match, and holds the fixed-point helpers the game classes share. Fixed point is 12 bits (4096 is
 * 1.0) and angles are 4096 a turn. The game thread ticks every 60 ms.
 */
public final class HockeyGameCanvas extends Canvas implements Runnable {

	// Screens
	static final int MENU = 0;
	/**
	 * Values of screen: tick and paint both switch on them.
	 */
	static final int TEXT = 1;
	static final int GAME = 2;
	static final int PAUSE = 3;

	// Menu actions, stored as TreeNode values
	static final int ONE_PLAYER = 0;
	static final int TWO_PLAYERS = 1;
	static final int DEMO = 2;
	static final int MUSIC = 3;
	static final int SOUND = 4;
	static final int HELP = 5;
	static final int ABOUT = 6;
	static final int MORE_GAMES = 7;
	static final int BUY = 8;
	static final int EXIT = 9;
	static final int CONTINUE = 10;
	static final int TO_MENU = 11;

	// Key bits: 0 UP, 1 DOWN, 2 LEFT, 3 RIGHT, 4 FIRE, 5..14 KEY_NUM0..KEY_NUM9, then the soft keys
	static final int BIT_UP = 1;
	static final int BIT_DOWN = 1 << 1;
	static final int BIT_FIRE = 1 << 4;
	static final int BIT_NUM2 = 1 << 7;
	static final int BIT_NUM5 = 1 << 10;
	static final int BIT_NUM8 = 1 << 13;
	static final int BIT_SOFT_LEFT = 1 << 15;
	static final int BIT_SOFT_RIGHT = 1 << 16;

	// World bounds, in fixed point
	static final int HALF_WIDTH = 393216;
	/**
	 * 340.0 in fixed point (340 x 4096); MIDLINE is half of it, 170.0, and HALF_WIDTH is 96.0, so
	 * the rink spans x from -96 to 96 and y from 0 to 340.
	 */
	static final int LENGTH = 1392640;
	static final int MIDLINE = 696320;

	// Ticks of the get-ready countdown, the pause after a goal and the final message
	private static final int READY_TICKS = 25;
	/**
	 * At 60 ms a tick, 25 ticks are 1.5 s and OVER_TICKS is 3 s.
	 */
	private static final int GOAL_TICKS = 25;
	private static final int OVER_TICKS = 50;
	/**
	 * goal ends the match once either side's score reaches this.
	 */
	static final int WINNING_SCORE = 7;

	// Match constants read by Entity
	public static final int respawnDelay = 10;
	public static final int pitInterval = 3;
	/**
	 * 10.0 and 12.0 in fixed point.
	 */
	public static final int speedLow = 40960;
	public static final int speedHigh = 49152;
	/**
	 * 4055 / 4096, about 0.99 as a multiplier.
	 */
	public static final int friction = 4055;

	// Rink bounds and the two halves, as {minX, minY, maxX, maxY}
	public static int[] rinkBounds = { -HALF_WIDTH, 0, HALF_WIDTH, LENGTH };
	public static int[] topHalf = { -HALF_WIDTH, MIDLINE, HALF_WIDTH, LENGTH };
	public static int[] bottomHalf = { -HALF_WIDTH, 0, HALF_WIDTH, MIDLINE };

	/**
	 * Set by input and menu changes and cleared at the end of paint.
	 */
	public static boolean needsRedraw = true;
	public static boolean paused = false;
	/**
	 * Ticks left of the get-ready countdown; paintMatch shows a number only while it is above zero
	 * and pauseTimer is zero.
	 */
	public static int countdown;
	public static int pauseTimer;
	/**
	 * pauseTimer + countdown, refreshed every match tick, so it is non-zero while either timer
	 * runs.
	 */
	public static int autoPilot;
	/**
	 * Set to 3 by postEvent and counted down once per tick on every screen.
	 */
	public static int eventTimer;

	public static StringTable textTable;
	public static ResourceBank resourceBank;
	public static SpriteBank[] spriteBanks;
	public static AnimSprite puckSprite;
	/**
	 * Index 0 is the puck, 1 the top mallet and 2 the bottom mallet, as startMatch sets them up.
	 */
	public static Entity[] entities = new Entity[3];
	/**
	 * defenders[0] guards the end at y = LENGTH and defenders[1] the end at y = 0; their side
	 * edges give each goal mouth.
	 */
	public static Defender[] defenders = new Defender[2];

	// Held by a tick and by paint, so neither sees the other half done
	static final Object lock = new Object();
	static Random random = new Random();
	static Striker striker;
	/**
	 * Emitters 0 to 2 go to the three entities and emitter 3 to the striker.
	 */
	static ParticleEmitter[] emitters = new ParticleEmitter[4];
	static Settings settings = new Settings();
	static Cursor cursor = new Cursor();
	static TextBox textBox = new TextBox();
	static int screen = MENU;
	/**
	 * 0 for one player, 1 for the demo and 2 for two players, as select maps the menu actions.
	 */
	static int level;
	/**
	 * score[0] belongs to the top mallet and score[1] to the bottom one.
	 */
	static int[] score = new int[2];
	/**
	 * Bits of keys down now; keyReleased clears them.
	 */
	static int heldKeys;
	/**
	 * Bits of every key pressed since the last tick; tick reads and clears them, so a press
	 * released before the tick still counts once.
	 */
	static int pressedKeys;

	private static boolean running;
	private static SpriteTable spriteTable;
	private static PlayerSet corners = new PlayerSet();
	private static TreeNode menuHead;
	/**
	 * Ticks left after the winning goal before the main menu returns; while above zero nothing in
	 * the match moves.
	 */
	private static int overTimer;
	private static char message = '\uffff';
	private static Font[] fonts = { Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL) };
	// the normal kept by separate for resolveSingle, fixed unit vector
	private static int normalX;
	/**
	 * Starts as (0, 1.0), pointing along +y, and keeps its last value whenever keepNormal meets
	 * two coincident centres.
	 */
	private static int normalY = 4096;

	/**
	 * Bank 2 is loaded before sprites are taken from spriteTable, and every game object is built
	 * once here and only re-initialised by startMatch.
	 */
	public HockeyGameCanvas() {
		setFullScreenMode(true);
		textTable = new StringTable();
		resourceBank = new ResourceBank();
		spriteBanks = new SpriteBank[3];
		for (int i = 0; i < 3; i++) {
			spriteBanks[i] = new SpriteBank();
		}
		spriteTable = new SpriteTable();
		spriteBanks[2].loadAll();
		puckSprite = spriteTable.getSprite(0);

		for (int i = 0; i < 3; i++) {
			entities[i] = new Entity();
		}
		defenders[0] = new Defender();
		defenders[1] = new Defender();
		striker = new Striker();
		for (int i = 0; i < 4; i++) {
			emitters[i] = new ParticleEmitter();
			emitters[i].setSprite(spriteTable.getSprite(5), 0);
		}
		// The rink's corners never move, so they are put on the screen once
		corners.update(new int[][] { { -HALF_WIDTH, 0, 0 }, { HALF_WIDTH, 0, 0 }, { HALF_WIDTH, 0, LENGTH }, { -HALF_WIDTH, 0, LENGTH } });
		// Projection puts each corner's screen point in its next field, which paintRink reads on
		// every frame.
		for (int i = 0; i < 4; i++) {
			corners.players[i].project(0);
		}
		// The canvas opens on the main menu.
		openMainMenu();
	}

	// Game thread
	//////////////////////////////////////////////

	public void run() {
		// Loops until stopGame clears running; while paused it keeps repainting but skips the
		// tick.
		while (running) {
			long start = System.currentTimeMillis();
			if (!paused) {
				synchronized (lock) {
					tick();
				}
			}
			repaint();
			serviceRepaints();
			// Keeps a 60 ms period: a tick that took 20 ms sleeps 40 ms, and one that took 75 ms
			// still sleeps 1 ms.
			long wait = 60 - (System.currentTimeMillis() - start);
			try { Thread.sleep(wait > 0 ? wait : 1); } catch (InterruptedException e) {}
		}
	}

	/**
	 * Only clears the flag; the game thread leaves its loop after its current pass.
	 */
	public static void stopGame() {
		running = false;
	}

	/**
	 * Only sets the flag and starts no thread; run has to be called again for ticks to resume.
	 */
	public static void resumeGame() {
		running = true;
	}

	// An interruption during a match brings the player back to the pause screen.
	public static void pauseGame() {
		if (screen == GAME) {
			openPause();
		}
	}

	/**
	 * Track 0 loops on the menu, and only if music is enabled.
	 */
	public static void restartGame() {
		needsRedraw = true;
		if (screen == MENU) {
			MusicPlayer.play(0, true, settings.music_enabled);
		}
	}

	// One tick of whatever screen is showing
	void tick() {
		// Snapshot then clear, so each press acts in exactly one tick; presses arriving afterwards
		// wait for the next tick.
		int pressed = pressedKeys;
		pressedKeys = 0;
		switch (screen) {
			case MENU:
			case PAUSE:
				menuInput(pressed);
				break;
			case TEXT:
				// Up, down and select each have two keys; a handleInput result above 2 closes the
				// text and goes back to the menu.
				if (textBox.handleInput((pressed & (BIT_UP | BIT_NUM2)) != 0, (pressed & (BIT_DOWN | BIT_NUM8)) != 0,
						(pressed & (BIT_FIRE | BIT_NUM5)) != 0, (pressed & BIT_SOFT_LEFT) != 0, (pressed & BIT_SOFT_RIGHT) != 0) > 2) {
					textBox.deactivate();
					openMainMenu();
					restartGame();
				}
				break;
			case GAME:
				if ((pressed & BIT_SOFT_RIGHT) != 0) {
					openPause();
				} else {
					playTick(heldKeys, pressed);
				}
				break;
		}
		// Counts down on every screen, menus included.
		if (eventTimer > 0) {
			eventTimer--;
		}
	}

	// Keys
	//////////////////////////////////////////////

	protected void keyPressed(int keyCode) {
		// Unmapped keys give bit 0 and change nothing.
		int bit = keyBit(keyCode);
		heldKeys |= bit;
		pressedKeys |= bit;
	}

	protected void keyReleased(int keyCode) {
		// Only the held mask is cleared; a pending press stays in pressedKeys until the next tick.
		heldKeys &= ~keyBit(keyCode);
	}

	// Digits by key code first, then the soft keys, then the game actions
	private int keyBit(int keyCode) {
		// Number keys take bits 5 to 14 by offset: KEY_NUM3 gives 1 << 8.
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return 1 << (5 + keyCode - KEY_NUM0);
		}
		// Codes -6 and -7 are checked before getGameAction so they never map to a game action.
		if (keyCode == -6) {
			return BIT_SOFT_LEFT;
		}
		if (keyCode == -7) {
			return BIT_SOFT_RIGHT;
		}
		// getGameAction throws IllegalArgumentException for a code that is not valid, which here
		// falls through to 0.
		try {
			switch (getGameAction(keyCode)) {
				case UP: return BIT_UP;
				case DOWN: return BIT_DOWN;
				case LEFT: return 1 << 2;
				case RIGHT: return 1 << 3;
				case FIRE: return BIT_FIRE;
			}
		} catch (IllegalArgumentException e) {
		}
		return 0;
	}

	// Menus
	//////////////////////////////////////////////

	// Builds the chain of items, each keyed by the StringTable record of its label
	private static void openList(int[] actions, int count) {
		// Rebuilds the list each time, so labels pick up the current settings.
		TreeNode prev = null;
		menuHead = null;
		int height = lineHeight();
		// The pause list sits just above the middle; the main list is centred with one spare line:
		// 8 items at a line height of 14 give (160 - 126) >> 1 = 17.
		int top = screen == PAUSE ? 64 - height : (160 - (count + 1) * height) >> 1;
		for (int i = 0; i < count; i++) {
			TreeNode node = new TreeNode();
			// Each item is 120 px wide at x 4, holds its label record as key and its action as
			// value, and links back to the item before it.
			node.set(4, top + i * height, 120, height, labelOf(actions[i]), actions[i], null, null, null, null, prev);
			if (prev == null) {
				menuHead = node;
			} else {
				prev.next = node;
			}
			prev = node;
		}
		// The cursor always starts on the first item.
		cursor.target = menuHead;
		cursor.index = 0;
		needsRedraw = true;
	}

	/**
	 * ONE_PLAYER, TWO_PLAYERS and DEMO fall to the default and use records 1, 2 and 3; MUSIC and
	 * SOUND pick one of two records by their current setting.
	 */
	private static char labelOf(int action) {
		switch (action) {
			case MUSIC: return settings.music_enabled ? (char)4 : (char)5;
			case SOUND: return settings.sound_enabled ? (char)6 : (char)7;
			case HELP: return 8;
			case ABOUT: return 9;
			case MORE_GAMES: return 10;
			case BUY: return 11;
			case EXIT: return 12;
			case CONTINUE: return 15;
			case TO_MENU: return 16;
			default: return (char)(action + 1);
		}
	}

	static void openMainMenu() {
		// The seven actions ONE_PLAYER through ABOUT, up to two optional ones and EXIT make at
		// most 10 items, the array's size.
		int[] items = new int[10];
		int count = 0;
		for (int action = ONE_PLAYER; action <= ABOUT; action++) {
			items[count++] = action;
		}
		// The more-games item appears only when the MIDlet's mode string is "static".
		if (AirHockeyMIDlet.moreGamesMode.equals("static")) {
			items[count++] = MORE_GAMES;
		}
		if (AirHockeyMIDlet.demoMode) {
			items[count++] = BUY;
		}
		items[count++] = EXIT;
		screen = MENU;
		openList(items, count);
	}

	/**
	 * The pause list is drawn over the frozen match.
	 */
	private static void openPause() {
		screen = PAUSE;
		openList(new int[] { CONTINUE, TO_MENU }, 2);
	}

	private static void menuInput(int pressed) {
		TreeNode node = cursor.target;
		// One action per tick, in the order up, down, select, back; moving stops at the first and
		// last items.
		if ((pressed & (BIT_UP | BIT_NUM2)) != 0 && node.prev != null) {
			cursor.target = node.prev;
			cursor.index--;
		} else if ((pressed & (BIT_DOWN | BIT_NUM8)) != 0 && node.next != null) {
			cursor.target = node.next;
			cursor.index++;
		} else if ((pressed & (BIT_FIRE | BIT_NUM5 | BIT_SOFT_LEFT)) != 0) {
			select(node);
		} else if (screen == PAUSE && (pressed & BIT_SOFT_RIGHT) != 0) {
			screen = GAME;
		}
		needsRedraw = true;
	}

	private static void select(TreeNode node) {
		// The level is not the action value: ONE_PLAYER starts level 0, DEMO level 1 and
		// TWO_PLAYERS level 2.
		switch (node.value) {
			case ONE_PLAYER: startMatch(0); break;
			case DEMO: startMatch(1); break;
			case TWO_PLAYERS: startMatch(2); break;
			case MUSIC:
				settings.music_enabled = !settings.music_enabled;
				if (settings.music_enabled) {
					MusicPlayer.play(0, true, true);
				} else {
					MusicPlayer.stop();
				}
				// The item is relabelled in place so the list need not be rebuilt.
				node.key = labelOf(MUSIC);
				break;
			case SOUND:
				settings.sound_enabled = !settings.sound_enabled;
				node.key = labelOf(SOUND);
				break;
			case HELP: openText(textOf((char)18)); break;
			case ABOUT: openText(textOf((char)19) + "\n" + textOf((char)27) + " " + AirHockeyMIDlet.version); break;
			case MORE_GAMES: openText(textOf((char)20) + "\n" + AirHockeyMIDlet.moreGamesUri); break;
			case BUY:
				// The game thread and music stop before the browser is asked to open the buy
				// address.
				stopGame();
				MusicPlayer.stop();
				AirHockeyMIDlet.openBrowser2(AirHockeyMIDlet.buyGameUri);
				break;
			case EXIT:
				stopGame();
				MusicPlayer.stop();
				AirHockeyMIDlet.instance.destroyApp(true);
				break;
			case CONTINUE: screen = GAME; break;
			case TO_MENU:
				openMainMenu();
				restartGame();
				break;
		}
	}

	// The lines of a record, joined for TextBox
	private static String textOf(char key) {
		// Lines are joined with '\n'; a record of no lines gives an empty string.
		String[] lines = textTable.lookup(key);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				text.append('\n');
			}
			text.append(lines[i]);
		}
		return text.toString();
	}

	private static void openText(String text) {
		screen = TEXT;
		// The box covers the full 128 by 160 screen.
		textBox.open(0, 0, 128, 160, text, 0, 2, textOf((char)13), textOf((char)14), true);
	}

	// The match
	//////////////////////////////////////////////

	public static int getCurrentLevel() {
		return level;
	}

	private static void startMatch(int newLevel) {
		level = newLevel;
		score[0] = 0;
		score[1] = 0;
		// Defender 0 is set at y = LENGTH and defender 1 at y = 0, each with its own sprite.
		defenders[0].init(1, 0, LENGTH, 0, spriteTable.getSprite(3));
		defenders[1].init(1, 0, 0, 1, spriteTable.getSprite(4));
		// A puck radius of 16.0 and a mallet radius of 24.0.
		int puck = toFixed(16);
		int mallet = toFixed(24);
		// flags, start x, start y, radius, mass, -, -, width, height (the radius), type, ...
		entities[0].initKart(1, 0, MIDLINE, puck, 0, 0, 0, puck << 1, puck, 0, puckSprite, 0, emitters[0]);
		// The top mallet starts at 340 - 4 x 24 = 244.0; its twelfth argument is 0 only in a
		// two-player match.
		entities[1].initKart(1, 0, LENGTH - (mallet << 2), mallet, 0, 0, 0, mallet << 1, mallet, 1,
				spriteTable.getSprite(1), level == 2 ? 0 : 1, emitters[1]);
		// The bottom mallet starts 96.0 from its end; its twelfth argument is 1 only in the demo.
		entities[2].initKart(1, 0, mallet << 2, mallet, 0, 0, 0, mallet << 1, mallet, 2,
				spriteTable.getSprite(1), level == 1 ? 1 : 0, emitters[2]);
		emitters[3].reset();
		striker.init(1, 0, 0, puck, 0, puck << 1, puck, 5, spriteTable.getSprite(2), emitters[3]);
		pauseTimer = 0;
		overTimer = 0;
		// A new match opens with the get-ready countdown and message 21.
		countdown = READY_TICKS;
		message = 21;
		screen = GAME;
		// Projecting now gives paint screen points before the first match tick.
		place();
		// Track 3 plays once, if music is enabled.
		MusicPlayer.play(3, false, settings.music_enabled);
	}

	private void playTick(int held, int pressed) {
		// After the winning goal the match freezes; the tick that counts overTimer down to zero
		// opens the menu.
		if (overTimer > 0) {
			if (--overTimer == 0) {
				openMainMenu();
				restartGame();
			}
			return;
		}
		// When the goal pause ends the puck is put back in play and reset, and a fresh countdown
		// starts.
		if (pauseTimer > 0) {
			if (--pauseTimer == 0) {
				entities[0].flags = 1;
				entities[0].reset();
				countdown = READY_TICKS;
				message = 21;
			}
		} else if (countdown > 0 && --countdown == 0) {
			message = '\uffff';
		}
		autoPilot = pauseTimer + countdown;

		// All three entities update before any steps, and all step before any pair collides, so
		// each collision sees this tick's final positions.
		for (int i = 0; i < 3; i++) {
			entities[i].updateKart(held, pressed);
		}
		for (int i = 0; i < 3; i++) {
			entities[i].step();
		}
		for (int i = 0; i < 3; i++) {
			entities[i].handleEvent(this);
		}
		// Each of the three pairs is tested once per tick.
		entities[0].collide(entities[1]);
		entities[0].collide(entities[2]);
		entities[1].collide(entities[2]);
		checkGoal();

		// 60 is the tick length in ms.
		defenders[0].tick(60);
		defenders[1].tick(60);
		striker.update(60);
		// The striker is tested against each entity after the collisions.
		for (int i = 0; i < 3; i++) {
			striker.onContact(entities[i]);
		}
		place();

		// Emitter 3 is resumed on every tick before all four emitters update.
		emitters[0].setTarget(entities[0]);
		emitters[3].resume();
		for (int i = 0; i < 4; i++) {
			emitters[i].update();
		}
	}

	// Puts each object's screen point in path.next
	private static void place() {
		for (int i = 0; i < 3; i++) {
			entities[i].applyPosition();
			entities[i].project(0);
		}
		striker.applyPosition();
		striker.project(0);
	}

	// A goal: the puck touches an end line inside that end's goal mouth
	private static void checkGoal() {
		// Only a puck whose flag bit 0 is set can score, so a puck taken out of play by goal
		// cannot score again during the pause.
		Entity puck = entities[0];
		if ((puck.flags & 1) != 1) {
			return;
		}
		// Reaching the y = LENGTH end inside defender 0's mouth scores for side 1; reaching y = 0
		// inside defender 1's mouth scores for side 0.
		if (puck.curY + puck.height >= LENGTH && inMouth(0, puck.curX)) {
			goal(1);
		} else if (puck.curY - puck.height <= 0 && inMouth(1, puck.curX)) {
			goal(0);
		}
	}

	/**
	 * Inclusive test against the x edges of that end's two sides.
	 */
	private static boolean inMouth(int end, int x) {
		return x >= defenders[end].sides[0].edgeX && x <= defenders[end].sides[1].edgeX;
	}

	// side 0 is the top mallet, side 1 the bottom one
	private static void goal(int side) {
		score[side]++;
		// The puck stops and leaves play until the goal pause ends.
		entities[0].flags = 0;
		entities[0].velX = 0;
		entities[0].velY = 0;
		postEvent(3);
		// In level 0, side 1 reaching the winning score gets message 23 and track 1, and side 0
		// gets message 24 and track 2; other levels pick message 25 or 26 by side and play track
		// 1.
		if (score[side] >= WINNING_SCORE) {
			overTimer = OVER_TICKS;
			if (level == 0) {
				message = side == 1 ? (char)23 : (char)24;
				MusicPlayer.play(side == 1 ? 1 : 2, false, settings.music_enabled);
			} else {
				message = side == 0 ? (char)25 : (char)26;
				MusicPlayer.play(1, false, settings.music_enabled);
			}
		} else {
			pauseTimer = GOAL_TICKS;
			message = 22;
		}
	}

	/**
	 * Plays a tone for 60 ms at volume 60 with note 64 + 4n, so n = 3 plays note 76; any exception
	 * from playTone is dropped so the tick goes on.
	 */
	public static void postEvent(int n) {
		eventTimer = 3;
		if (settings.sound_enabled) {
			try {
				Manager.playTone(64 + n * 4, 60, 60);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A value from 1 to 4.
	 */
	public static int nextRandomStep() {
		return 1 + randomInt(4);
	}

	// Collisions
	//////////////////////////////////////////////

	public static boolean checkHit(GameObject a, GameObject b) {
		// Longs keep the squares from overflowing: a gap of 340.0 is 1392640, whose square is
		// about 1.9e12, beyond int.
		long dx = a.curX - b.curX;
		long dy = a.curY - b.curY;
		long r = a.height + b.height;
		return dx * dx + dy * dy < r * r;
	}

	// Overlapping and closing
	public static boolean canInteract(GameObject a, GameObject b) {
		// The dot product of relative position and relative velocity is negative only when the two
		// are closing: b at +x of a, moving at -x relative to a, gives a negative value.
		long closing = (long)(b.curX - a.curX) * (b.velX - a.velX) + (long)(b.curY - a.curY) * (b.velY - a.velY);
		return checkHit(a, b) && closing < 0;
	}

	// Keeps the unit normal from b to a
	private static void keepNormal(GameObject a, GameObject b) {
		// Writes the unit normal in 12-bit fixed point: a gap of (3000, 4000) has length 5000 and
		// gives (2457, 3276); a length of 0 leaves the old normal.
		long dx = a.curX - b.curX;
		long dy = a.curY - b.curY;
		int len = isqrt(dx * dx + dy * dy);
		if (len != 0) {
			normalX = (int)((dx << 12) / len);
			normalY = (int)((dy << 12) / len);
		}
	}

	// Moves a out of b along the line of centres
	public static void separate(GameObject a, GameObject b) {
		// a ends exactly touching b, its centre one radius sum from b's along the normal.
		keepNormal(a, b);
		int reach = a.height + b.height;
		a.curX = b.curX + mulFix(normalX, reach);
		a.curY = b.curY + mulFix(normalY, reach);
	}

	// Equal masses swap their velocities along the line of centres
	public static void resolvePair(GameObject a, GameObject b) {
		// Swaps the two normal components and keeps the tangential ones: if a moves at 100 along
		// the normal and b at 0, a ends near 0 and b near 100, within rounding.
		keepNormal(a, b);
		int va = mulFix(a.velX, normalX) + mulFix(a.velY, normalY);
		int vb = mulFix(b.velX, normalX) + mulFix(b.velY, normalY);
		a.velX += mulFix(vb - va, normalX);
		a.velY += mulFix(vb - va, normalY);
		b.velX += mulFix(va - vb, normalX);
		b.velY += mulFix(va - vb, normalY);
	}

	public static void resolveSingle(GameObject e) {
		// Reflects e's velocity about the normal left by the last keepNormal, separate or
		// resolvePair call, as v - 2(v.n)n; that call has to come first.
		int v = mulFix(e.velX, normalX) + mulFix(e.velY, normalY);
		e.velX -= mulFix(v << 1, normalX);
		e.velY -= mulFix(v << 1, normalY);
	}

	// Bounces the puck off the side walls, and off the ends outside the goal mouths
	public static boolean bounceOffWalls(GameObject puck, int[] box) {
		// A wall flips a velocity only while the puck moves into it, so a puck already leaving is
		// not flipped back.
		boolean bounced = false;
		if (puck.curX - puck.height < box[0] && puck.velX < 0) {
			puck.curX = box[0] + puck.height;
			puck.velX = -puck.velX;
			bounced = true;
		} else if (puck.curX + puck.height > box[2] && puck.velX > 0) {
			puck.curX = box[2] - puck.height;
			puck.velX = -puck.velX;
			bounced = true;
		}
		// The y = 0 end lets the puck through where it is inside defender 1's mouth, and the y =
		// LENGTH end where it is inside defender 0's mouth.
		if (puck.curY - puck.height < box[1] && puck.velY < 0 && !inMouth(1, puck.curX)) {
			puck.curY = box[1] + puck.height;
			puck.velY = -puck.velY;
			bounced = true;
		} else if (puck.curY + puck.height > box[3] && puck.velY > 0 && !inMouth(0, puck.curX)) {
			puck.curY = box[3] - puck.height;
			puck.velY = -puck.velY;
			bounced = true;
		}
		return bounced;
	}

	// Keeps a mallet inside its half
	public static void keepInside(GameObject kart, int[] box) {
		// Clamps the centre so the whole disc stays inside box.
		if (kart.curX < box[0] + kart.height) {
			kart.curX = box[0] + kart.height;
		} else if (kart.curX > box[2] - kart.height) {
			kart.curX = box[2] - kart.height;
		}
		if (kart.curY < box[1] + kart.height) {
			kart.curY = box[1] + kart.height;
		} else if (kart.curY > box[3] - kart.height) {
			kart.curY = box[3] - kart.height;
		}
	}

	// x where e's line of motion meets y
	public static int xAtY(GameObject e, int y) {
		// With no y motion the line never meets y, so it returns a large value on the side of the
		// x motion.
		if (e.velY == 0) {
			return e.velX < 0 ? -0x3FFFFFFF : 0x3FFFFFFF;
		}
		// A long product keeps the step from overflowing: from (0, 0) with velocity (2, 4), y =
		// 100 gives x = 50.
		return e.curX + (int)((long)(y - e.curY) * e.velX / e.velY);
	}

	// y where e's line of motion meets x
	public static int yAtX(GameObject e, int x) {
		// With no x motion the current y is returned.
		if (e.velX == 0) {
			return e.curY;
		}
		return e.curY + (int)((long)(x - e.curX) * e.velY / e.velX);
	}

	// Fixed point
	//////////////////////////////////////////////

	public static int mulFix(int a, int b) {
		// mulFix(8192, 6144) gives 12288, 2.0 x 1.5 = 3.0.
		return (int)((long)a * b >> 12);
	}

	public static int fixedDiv(int a, int b) {
		// fixedDiv(4096, 8192) gives 2048, 0.5; a b of zero throws ArithmeticException.
		return (int)(((long)a << 12) / b);
	}

	public static int toFixed(int n) {
		// toFixed(16) gives 65536; n above 524287 overflows.
		return n << 12;
	}

	public static int fixedToInt(int f) {
		// The arithmetic shift rounds toward minus infinity: -2048 (-0.5) gives -1.
		return f >> 12;
	}

	public static int multiply(int a, int b) {
		// Plain int product, with no fixed-point shift.
		return a * b;
	}

	public static int fixedSqrt(int f) {
		// The extra shift keeps the result in fixed point: fixedSqrt(16384), 4.0, gives 8192, 2.0.
		return isqrt((long)f << 12);
	}

	public static int isqrt(long n) {
		// Newton's method from n gives the floor root: for n = 10, x goes 10, 5, 3 and 3 is
		// returned.
		if (n <= 0) {
			return 0;
		}
		long x = n;
		long y = (x + 1) >> 1;
		while (y < x) {
			x = y;
			y = (x + n / x) >> 1;
		}
		return (int)x;
	}

	public static int sinFix(int a) {
		// The angle is masked to one turn of 4096 steps, and the result is truncated toward zero.
		return (int)(Math.sin((a & 4095) * Math.PI / 2048) * 4096);
	}

	public static int cosFix(int a) {
		// A quarter turn is 1024 steps.
		return sinFix(a + 1024);
	}

	// Angle of (dx, dy), cos along dx and sin along dy, 0..4095
	public static int atan2Fix(int dx, int dy) {
		// Longs make the absolute value of Integer.MIN_VALUE positive.
		long ax = dx < 0 ? -(long)dx : dx;
		long ay = dy < 0 ? -(long)dy : dy;
		int low = 0;
		int high = 1024;
		while (low < high) {
			int mid = (low + high) >> 1;
			// Finds the smallest angle in 0..1024 whose tangent is at least |dy| / |dx|, comparing
			// sin x |dx| with cos x |dy| to avoid dividing.
			if (sinFix(mid) * ax < cosFix(mid) * ay) {
				low = mid + 1;
			} else {
				high = mid;
			}
		}
		// Mirrors the first-quadrant angle into the right quadrant: (-1, 0) gives 2048 and (0, -5)
		// gives 3072.
		int angle = dx < 0 ? 2048 - low : low;
		return (dy < 0 ? 4096 - angle : angle) & 4095;
	}

	public static int absInt(int d) {
		return d < 0 ? -d : d;
	}

	public static int minInt(int a, int b) {
		return a < b ? a : b;
	}

	public static int randomInt(int n) {
		// A value from 0 to n - 1; tests may swap random for their own Random.
		return random.nextInt(n);
	}

	public static String padLeftZeros(int n, int width) {
		// padLeftZeros(7, 3) gives "007"; text already as wide as width is returned as is.
		String text = String.valueOf(n);
		while (text.length() < width) {
			text = "0" + text;
		}
		return text;
	}

	// Drawing
	//////////////////////////////////////////////

	// Draws a frame centred on (x, y)
	public static void drawSprite(Graphics g, AnimSprite sprite, int x, int y, int frame) {
		// The frame's top-left is found from its own width and height, and the clip is set back to
		// the 128 by 160 screen for what is drawn next.
		sprite.drawFrame(g, 0, x - (sprite.data.widths[frame] >> 1), y - (sprite.data.heights[frame] >> 1), frame);
		g.setClip(0, 0, 128, 160);
	}

	public static boolean intersectClip(Graphics g, int x, int y, int w, int h) {
		// True when the rectangle overlaps the current clip; touching edges do not count.
		return x < g.getClipX() + g.getClipWidth() && x + w > g.getClipX()
				&& y < g.getClipY() + g.getClipHeight() && y + h > g.getClipY();
	}

	private static Font font(int id) {
		// Id 1 picks the bold font and any other id the plain one.
		return fonts[id == 1 ? 1 : 0];
	}

	// anchor 2 centres on x, 4 ends at x, anything else starts at x; boxed text gets a black box
	public static void drawText(Graphics g, int fontId, String text, int x, int y, int anchor, boolean boxed) {
		Font f = font(fontId);
		int width = f.stringWidth(text);
		// With a 40 px text at x 64, anchor 2 starts it at 44 and anchor 4 at 24.
		int left = anchor == 2 ? x - (width >> 1) : anchor == 4 ? x - width : x;
		g.setFont(f);
		if (boxed) {
			g.setColor(0, 0, 0);
			// The box reaches 2 px past each side and 1 px above and below the text.
			g.fillRect(left - 2, y - 1, width + 4, f.getHeight() + 2);
		}
		g.setColor(255, 255, 255);
		g.drawString(text, left, y, Graphics.LEFT | Graphics.TOP);
	}

	public static int textWidth(int fontId, String text) {
		return font(fontId).stringWidth(text);
	}

	public static int substringWidth(int fontId, String text, int start, int length) {
		return font(fontId).substringWidth(text, start, length);
	}

	public static int measureTextA(int fontId) {
		return font(fontId).charWidth('A');
	}

	public static int lineHeight() {
		return getFontHeight() + 1;
	}

	public static int getFontHeight() {
		// Line heights always come from the plain font.
		return fonts[0].getHeight();
	}

	protected void paint(Graphics g) {
		synchronized (lock) {
			// The whole canvas is cleared before drawing is limited to the 128 by 160 game area.
			g.setClip(0, 0, getWidth(), getHeight());
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setClip(0, 0, 128, 160);
			switch (screen) {
				case MENU:
					paintMenu(g);
					break;
				case TEXT:
					textBox.paint(g);
					break;
				case GAME:
					paintMatch(g);
					// Record 17 is drawn right-aligned at the bottom during a match.
					drawText(g, 0, textOf((char)17), 126, 160 - lineHeight(), 4, false);
					break;
				case PAUSE:
					paintMatch(g);
					// Sprite 8 sits centred between the frozen match and the pause list.
					drawSprite(g, spriteTable.getSprite(8), 64, 64, 0);
					paintMenu(g);
					break;
			}
			// Cleared under the lock, after the frame is drawn.
			needsRedraw = false;
		}
	}

	private static void paintMenu(Graphics g) {
		// The item under the cursor gets a filled bar behind its centred label.
		for (TreeNode node = menuHead; node != null; node = node.next) {
			if (node == cursor.target) {
				g.setColor(0, 64, 160);
				g.fillRect(node.x, node.y, node.w, node.h);
			}
			drawText(g, 0, textOf(node.key), node.x + (node.w >> 1), node.y, 2, false);
		}
		// Record 13 sits at the bottom-left on both menu screens.
		drawText(g, 0, textOf((char)13), 2, 160 - lineHeight(), 1, false);
	}

	private static void paintMatch(Graphics g) {
		// Sprite 6 is drawn centred on (64, 64) under everything else.
		drawSprite(g, spriteTable.getSprite(6), 64, 64, 0);
		paintRink(g);
		defenders[0].paintFrame(g, 0);
		defenders[0].paintFrame(g, 3);
		defenders[1].paintFrame(g, 0);
		defenders[1].paintFrame(g, 3);
		// The clip is set back before the emitters, and again after the striker's hit drawing.
		g.setClip(0, 0, 128, 160);
		for (int i = 0; i < 4; i++) {
			emitters[i].render(g);
		}
		for (int i = 0; i < 3; i++) {
			entities[i].paint(g, 0);
		}
		striker.paintHit(g, 0);
		g.setClip(0, 0, 128, 160);
		striker.paint(g, 0, 0);
		for (int side = 0; side < 2; side++) {
			// Side 0's badge is at y 30 and side 1's at y 98, each score centred on its badge.
			drawSprite(g, spriteTable.getSprite(7), 114, side == 0 ? 30 : 98, 0);
			drawText(g, 1, String.valueOf(score[side]), 114, (side == 0 ? 30 : 98) - (getFontHeight() >> 1), 2, false);
		}
		if (message != '\uffff') {
			drawSprite(g, spriteTable.getSprite(8), 64, 64, 0);
			String text = textOf(message);
			// The seconds figure shows only in the get-ready countdown: 25 ticks x 60 ms gives
			// 1500 / 1000 + 1 = 2, and 16 ticks gives 1.
			if (countdown > 0 && pauseTimer == 0) {
				text = text + " " + (countdown * 60 / 1000 + 1);
			}
			drawText(g, 1, text, 64, 64 - (getFontHeight() >> 1), 2, false);
		}
	}

	// The rink outline through its four screen corners; the ends leave a gap for each goal mouth
	private static void paintRink(Graphics g) {
		// Corner 0 gives the left and bottom edges, corner 1 the right and corner 3 the top, from
		// points projected once in the constructor.
		int left = fixedToInt(corners.players[0].next.posX);
		int right = fixedToInt(corners.players[1].next.posX);
		int bottom = fixedToInt(corners.players[0].next.posY);
		int top = fixedToInt(corners.players[3].next.posY);
		g.setColor(0, 0, 96);
		g.drawLine(left, top, left, bottom);
		g.drawLine(right, top, right, bottom);
		for (int end = 0; end < 2; end++) {
			int y = end == 0 ? top : bottom;
			// Maps a mouth edge's x from -HALF_WIDTH..HALF_WIDTH onto left..right: an edge at 0
			// lands at the middle of the line.
			int from = left + (int)((long)(defenders[end].sides[0].edgeX + HALF_WIDTH) * (right - left) / (HALF_WIDTH << 1));
			int to = left + (int)((long)(defenders[end].sides[1].edgeX + HALF_WIDTH) * (right - left) / (HALF_WIDTH << 1));
			// Each end line runs from the left wall to the mouth and from the mouth to the right
			// wall, clamped to the walls, leaving the mouth open.
			g.drawLine(left, y, minInt(from, right), y);
			g.drawLine(to > left ? to : left, y, right, y);
		}
		// The midline is drawn halfway between the two ends.
		g.drawLine(left, (top + bottom) >> 1, right, (top + bottom) >> 1);
	}
}
