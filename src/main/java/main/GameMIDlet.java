/*
 * Sets up the main menu screen on first start and copies application properties into static fields
 * that other code reads: leaderboard switch and URL, logo flags and upsell settings. Upsell is
 * turned on only when the wap type is 2, an upsell URL is non-empty and the enabled flag reads
 * "true" or "TRUE". Later startApp calls, as on resume, only notify the existing screen; pauseApp
 * and destroyApp forward to it too.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;
import unnamed.MainMenuScreen;
import unnamed.StateCommonData;

public class GameMIDlet extends MIDlet
{
	private GameScreen screen;
	private static String upsellEnabledRaw = "";
	private static String wapTypeRaw = "";
	private static boolean isUpsellActive = false;
	private int wapType = 0;
	public static GameMIDlet instance=null;
	
	public static String upsellUrl, leaderBoardEnable, leaderBoardUrl;
	public static String clientLogoEnable, publisherLogoEnabled;
	public static boolean upsellEnabled;
	
	public GameMIDlet()
	{
		super();
		// Set before startApp runs, because startApp and LeaderboardClient read properties through
		// this static reference.
		instance=this;
	}
	
    public final void startApp()
    {
		// The screen is null only on the first launch; a resume takes the else branch.
		if (screen == null) {
			screen = new MainMenuScreen(this);
			leaderBoardEnable = instance.getAppProperty("LEADER-BOARD-ENABLE");
			leaderBoardUrl = instance.getAppProperty("LEADERBOARD-URL");

			clientLogoEnable= instance.getAppProperty("CLIENT-LOGO-ENABLE");			
			publisherLogoEnabled = instance.getAppProperty("GluLogoEnabled");
			wapTypeRaw = this.getAppProperty("Glu-Wap-Type");
			// The prefixed key wins, and the unprefixed key is the fallback.
			if (wapTypeRaw == null) wapTypeRaw = this.getAppProperty("Wap-Type");
			if (wapTypeRaw != null)  {
				wapType = Integer.parseInt(wapTypeRaw.trim());
			} else {
				wapType = 0;
			}
			wapTypeRaw = null;
			upsellEnabledRaw = this.getAppProperty("Glu-Upsell-Enabled");
			if (upsellEnabledRaw == null)
				upsellEnabledRaw = this.getAppProperty("Upsell-Enabled");
			if (upsellEnabledRaw == null || upsellEnabledRaw.equals("")) {
				upsellEnabled = false;
				// This placeholder keeps the equals calls below from seeing null, and it never
				// matches "true".
				upsellEnabledRaw = "Invalid";
			}

			upsellUrl = this.getAppProperty("Glu-Upsell-URL");
			if (upsellUrl == null)
				upsellUrl = this.getAppProperty("Upsell-URL");
			
			// For example, type 2 with a URL and "true" enables upsell, but "True" does not,
			// because only two casings are compared.
			if (wapType == 2 && upsellUrl != null && !upsellUrl.equals("") &&
					(upsellEnabledRaw.equals("true") || upsellEnabledRaw.equals("TRUE"))) {
				upsellEnabled = true;
			} else {
				upsellEnabled = false;
			}
			//Enabling the flag of MOTO KEYS
			String motoKeys = instance.getAppProperty("MOTO-KEYS");
			// With the literal first, a missing property gives false.
			if("true".equals(motoKeys))
				StateCommonData.motoKeys = true;
			else
				StateCommonData.motoKeys = false;
			Display.getDisplay(this).setCurrent(screen);
		}
		else
		{
			screen.showNotify();
		}
    }
	
	public static GameMIDlet getInstance()
	{
		return instance;
	}

    public void pauseApp()
    {
    	screen.hideNotify();
    }

    public void destroyApp(boolean unconditional)
    {
		// The unconditional flag is ignored; the screen is just moved to its exit state.
		screen.setState(GameScreen.STATE_EXIT);
    }
}
