/*
 * Integration tests boot the real GameMIDlet headless in MicroEmulator from a temporary JAD. They
 * poll MainMenuScreen fields to check the logo sequence, the menu items that JAD attributes
 * enable, pausing, soft-key exit and the upsell request. LeaderboardTest shares start and waitFor.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;

import main.GameMIDlet;

public class GameMIDletTest
{
	// Starts the real GameMIDlet in MicroEmulator with a descriptor of the given attributes
	static MainMenuScreen start(String attributes) throws Exception
	{
		File jad = File.createTempFile("game", ".jad");
		jad.deleteOnExit();
		Files.write(jad.toPath(), attributes.getBytes());
		// Cleared so the wait below sees the newly started instance, not one from an earlier test.
		GameMIDlet.instance = null;
		Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad.getPath(), "main.GameMIDlet"});
		waitFor(() -> GameMIDlet.instance != null && Display.getDisplay(GameMIDlet.instance).getCurrent() instanceof MainMenuScreen);
		return (MainMenuScreen) Display.getDisplay(GameMIDlet.instance).getCurrent();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Polls up to 100 times at 100 ms, about ten seconds, then asserts once more so a timeout
		// fails the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static void waitForMenu(MainMenuScreen screen, String... items) throws Exception
	{
		waitFor(() -> screen.state == MainMenuScreen.STATE_MENU);
		assertEquals(Arrays.asList(items), screen.menuItems);
	}

	@Test
	public void startShowsLogosThenMenuAndMoreGamesOpensUpsellUrl() throws Exception
	{
		MainMenuScreen screen = start("CLIENT-LOGO-ENABLE: true\nGluLogoEnabled: true\nLEADER-BOARD-ENABLE: true\n"
				+ "Wap-Type: 2\nUpsell-Enabled: true\nUpsell-URL: http://127.0.0.1/games\n");
		List<String> logged = new Vector<String>();
		// The platformRequest is observed through MicroEmulator's log message naming the URL.
		Logger.addAppender(event -> logged.add(event.getMessage()));
		waitFor(() -> screen.state == MainMenuScreen.STATE_CLIENT_LOGO);
		waitFor(() -> screen.state == MainMenuScreen.STATE_PUBLISHER_LOGO);
		waitForMenu(screen, "Leaderboard", "More Games", "Exit");
		// The test relies on -2 acting as DOWN, which moves the selection from Leaderboard to More
		// Games; -6, the left soft key, then selects it.
		screen.keyPressed(-2);
		screen.keyPressed(-6);
		waitFor(() -> logged.toString().contains("handle the following URL: http://127.0.0.1/games"));
	}

	@Test
	public void upsellNeedsWapType2EnabledAndUrl() throws Exception
	{
		// Each attribute set lacks one condition, so only Exit appears.
		waitForMenu(start("Wap-Type: 1\nUpsell-Enabled: true\nUpsell-URL: http://127.0.0.1/games\n"), "Exit");
		waitForMenu(start("Wap-Type: 2\nUpsell-Enabled: false\nUpsell-URL: http://127.0.0.1/games\n"), "Exit");
		waitForMenu(start("Wap-Type: 2\nUpsell-Enabled: true\n"), "Exit");
	}

	@Test
	public void pauseHoldsTheLogoAndResumeGoesOn() throws Exception
	{
		MainMenuScreen screen = start("CLIENT-LOGO-ENABLE: true\n");
		waitFor(() -> screen.state == MainMenuScreen.STATE_CLIENT_LOGO);
		GameMIDlet.instance.pauseApp();
		// Three seconds exceeds the roughly two-second logo time, so an unchanged state shows
		// ticks stopped while paused.
		Thread.sleep(3000);
		assertEquals(MainMenuScreen.STATE_CLIENT_LOGO, screen.state);
		GameMIDlet.instance.startApp();
		waitForMenu(screen, "Exit");
	}

	@Test
	public void exitWithMotoSoftKeyEndsTheMidlet() throws Exception
	{
		MainMenuScreen screen = start("MOTO-KEYS: true\n");
		waitForMenu(screen, "Exit");
		// With MOTO-KEYS set, -6 is no longer a soft key and changes nothing; -21 triggers Exit.
		screen.keyPressed(-6);
		assertEquals(MainMenuScreen.STATE_MENU, screen.state);
		screen.keyPressed(-21);
		assertEquals(GameScreen.STATE_EXIT, screen.state);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != GameMIDlet.instance);
	}
}
