/*
 * Tests the leaderboard screen against a local HttpServer that records each query. A request
 * without a query gets midnReply as the player id, SubmitScore gets submitCode with body NO, and
 * anything else gets a two-entry board. The game starts once per class on a free port, and a fresh
 * server binds that port before each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import main.GameMIDlet;

public class LeaderboardTest
{
	private static int port;
	private static MainMenuScreen screen;
	private HttpServer server;
	private String midnReply = "MIDN 7";
	private int submitCode = 200;
	private List<String> queries = new Vector<String>();

	@BeforeClass
	public static void startGame() throws Exception
	{
		// Binds port 0 to get a free port, then closes it so HttpServer can bind the same port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String url = "http://127.0.0.1:" + port;
		screen = GameMIDletTest.start("LEADER-BOARD-ENABLE: true\ngameid: 5\nMIDNURL: " + url + "/midn\nLEADERBOARD-URL: " + url + "/board\n");
	}

	@Before
	public void startServer() throws Exception
	{
		// Static, so it is reset to make each test fetch the player id again.
		LeaderboardClient.playerId = null;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			queries.add(String.valueOf(query));
			boolean submit = query != null && query.startsWith("ac=SubmitScore");
			exchange.sendResponseHeaders(submit ? submitCode : 200, 0);
			exchange.getResponseBody().write((query == null ? midnReply : submit ? "NO" : "#Al,70#Bob,50#").getBytes());
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	private static void openLeaderboard() throws Exception
	{
		// The right soft key returns to the menu from wherever the previous test left the screen.
		// The left soft key then selects the first item, Leaderboard.
		screen.keyPressed(-7);
		screen.keyPressed(-6);
		assertEquals(MainMenuScreen.STATE_LEADERBOARD, screen.state);
		GameMIDletTest.waitFor(() -> !screen.connecting);
	}

	private static void submit(String name, String score) throws Exception
	{
		screen.keyPressed(-6);
		GameMIDletTest.waitFor(() -> Display.getDisplay(GameMIDlet.instance).getCurrent() == screen.submitForm);
		screen.nameField.setString(name);
		screen.scoreField.setString(score);
		screen.commandAction(screen.okCommand, screen.submitForm);
		GameMIDletTest.waitFor(() -> !screen.connecting && Display.getDisplay(GameMIDlet.instance).getCurrent() == screen);
	}

	@Test
	public void viewBoardFetchesPlayerIdThenListsScores() throws Exception
	{
		openLeaderboard();
		// The id request has no query, recorded as null, and the board request then uses id 7.
		assertEquals("[null, ac=ScoreBoard&midn=7&gameid=5]", queries.toString());
		assertTrue(screen.boardLoaded);
		assertEquals(2, screen.client.entryCount);
		assertEquals("Al", screen.client.scores[0].name);
		assertEquals(70, screen.client.scores[0].score);
		assertEquals("Bob", screen.client.scores[1].name);
	}

	@Test
	public void submitSendsScoreThenShowsStatusAndFreshBoard() throws Exception
	{
		openLeaderboard();
		queries.clear();
		submit("Cy", "40");
		assertEquals("[ac=SubmitScore&midn=7&gameid=5&name=Cy&score=40, ac=ScoreBoard&midn=7&gameid=5]", queries.toString());
		// Body NO yields this status text, while the board fetch still succeeds.
		assertEquals("You are not among the top 10 Scoreres.", screen.message);
		assertTrue(screen.boardLoaded);
	}

	@Test
	public void emptyPlayerIdFailedSubmitAndMissingServerShowTheirStatusAndBackReturnsToMenu() throws Exception
	{
		midnReply = "";
		submitCode = 500;
		openLeaderboard();
		// An empty reply still gives a non-null id, so later requests skip the id fetch.
		assertEquals("", LeaderboardClient.playerId);
		submit("Cy", "40");
		assertEquals("Connection failed, Please try again later.", screen.message);
		// With the server gone, the next board fetch fails and boardLoaded stays false.
		server.stop(0);
		openLeaderboard();
		assertEquals("Connection Error.", screen.message);
		assertFalse(screen.boardLoaded);
		screen.keyPressed(-7);
		assertTrue(StateCommonData.backConnection);
		assertEquals(MainMenuScreen.STATE_MENU, screen.state);
	}
}
