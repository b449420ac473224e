package lanredex;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.HockeyGameCanvas;
import unnamed.MusicPlayer;

public class AirHockeyMIDlet extends MIDlet {

	// Demo mode flag
	public static boolean demoMode = true;

	public static String buyGameUri;
	public static String moreGamesUri;

	// More Games (wap, wapstatic, static)
	public static String moreGamesMode = "";
	public static String moreGamesWapUri = "";

	public static int language;

	// Thread running the game canvas
	public static Thread gameThread;
	
	// Pointer to self for browser launch
	public static AirHockeyMIDlet instance;
	
	// Game Version Number
	public static String version;
	   
	private HockeyGameCanvas gameCanvas;
	
	// Pointer to the single display
	public static Display display;
	
	public AirHockeyMIDlet() {
		
		System.out.println("Demo Mode" );

		buyGameUri = this.getAppProperty("LANREDEX-BuyGame-URI");
		moreGamesUri = this.getAppProperty("LANREDEX-MoreGames-URI");
				
		// Save self reference for browser launch
		instance = this;
		
		// Get current game version number
		version = this.getAppProperty("MIDlet-Version");
	      
		gameCanvas = null;
	      
		detectLanguage();
		
			// More Games implementation
			moreGamesMode = this.getAppProperty("MoreGames_Impl");
			// A missing MoreGames_Impl property leaves the mode "off"; any value other than
			// static, wap or wapstatic is also forced to "off".
			if (moreGamesMode == null) {
				moreGamesMode = "off";
			} else {
				// Lower-casing first lets "WAP" or "Static" in the descriptor match the checks
				// below.
				moreGamesMode = moreGamesMode.toLowerCase();

				if (!moreGamesMode.equals("static") && !moreGamesMode.equals("wap") && !moreGamesMode.equals("wapstatic")) {
					moreGamesMode = "off";
				} else {
					moreGamesWapUri = this.getAppProperty("MoreGames_WAP_URI");

					if (moreGamesMode.equals("wap")) {
						// Plain "wap" needs both WAP support and a non-blank URI, otherwise the
						// feature is switched off entirely.
						if (!isWapAvailable() || moreGamesWapUri == null || moreGamesWapUri.trim().equals("")) {
							moreGamesMode = "off";
						}
					}

					if (moreGamesMode.equals("wapstatic")) {
						// "wapstatic" never survives as a mode: it resolves to "wap" when a usable
						// URI exists and falls back to "static" otherwise.
						if (isWapAvailable() && moreGamesWapUri != null && !moreGamesWapUri.trim().equals("")) {
							moreGamesMode = "wap";
						} else {
							moreGamesMode = "static";
						}
					}
				}
			}
			
	    
	    // Start the game
		gameCanvas = new HockeyGameCanvas();
	    // The display is stored statically so other classes can switch screens without holding
	    // this MIDlet.
	    display = Display.getDisplay (this);
	    display.setCurrent (gameCanvas);
	}

	private static boolean isWapAvailable() {
		// Always false, so "wap" always turns off and "wapstatic" always becomes "static".
		return false;
	}
	
	private static void detectLanguage() {
	    // language code is fixed; 0 en, 1 fr, 2 it, 3 ge, 4 sp
	    String lang = "es";
	    	
	    	
	    // Guards the two-character substring below against a code shorter than two letters.
	    if (lang.length() < 2) {
	       lang = "en";
	    }
	    
	    String _lang = lang.substring(0, 2);
	    if (_lang.equals("en")) {language = 0;}
	 	if (_lang.equals("fr")) {language = 1;}
	 	if (_lang.equals("it")) {language = 2;}
	 	if ( _lang.equals("ge") ) {language = 3;}
	 	if ( _lang.equals("de") ) {language = 3;}
	 	// Both "sp" and "es" map to index 4, just as "ge" and "de" both map to 3.
	 	if (_lang.equals("sp") || _lang.equals("es")) {language = 4;}
	}
	 
	/**
	 * Application Entry Point, called by the Manager when the application should start.
	 */
	public final void startApp() {
		HockeyGameCanvas.paused = true;
		
		// wait for a previous game thread to finish
		if (gameThread != null) {
			// Polls every 500 ms until the previous game thread exits, so two threads never run
			// the same canvas at once.
			while (gameThread.isAlive()) {
				System.out.println("startApp isAlive");
				try { Thread.sleep(500); } catch (Exception e) {}
			}
		}
		HockeyGameCanvas.pauseGame();
		HockeyGameCanvas.resumeGame();
		HockeyGameCanvas.paused = false;
		// A fresh Thread is created on every start because a finished Thread cannot be restarted.
		gameThread = new Thread(gameCanvas);
		gameThread.start();
		
		// The short sleep gives the new game thread time to begin running before the game is
		// restarted.
		try { Thread.sleep(300); } catch (Exception e) {}
		
		HockeyGameCanvas.restartGame();
	}
	
	/**
	 * Application called when the program is entering a paused state. 
	 */
	public final void pauseApp() {
		MusicPlayer.stop();
		HockeyGameCanvas.stopGame();
		HockeyGameCanvas.paused = true;
	
	}

	/**
	 * Application called when the manager is destroying the application. 
	 * @param unconditional  flag to destroy the application unconditionally
	 */
	public final void destroyApp(boolean unconditional) {
	    notifyDestroyed();
	  }
	
	public static void openBrowser2( final String theURL ){
		try {
			System.out.println("openBrowser(" + theURL + ")");
			// Failure is only logged; the MIDlet is destroyed below whether or not the request
			// succeeded.
			instance.platformRequest(theURL);
	    }catch (Exception e){
	    	System.out.println("Unable to open URL: " + theURL);
	    	System.out.println("Exception: " + e);
	    }
		instance.destroyApp( true );
	}
	
}
