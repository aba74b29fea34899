/*
 * Drives start-up and the main menu. update shows the client logo, then the publisher logo, each
 * for LOGO_TICKS ticks when GameMIDlet enables it, and then builds the menu. Keys move a wrapping
 * selection and pick Leaderboard, More Games or Exit. The leaderboard state fetches scores on a
 * background thread, which writes connecting, boardLoaded and message for paint to read. Submit
 * swaps the display to a form, and its OK command starts another fetch with the entered name and
 * score.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import main.GameMIDlet;

public class MainMenuScreen extends GameScreen implements CommandListener
{
	public static final int STATE_CLIENT_LOGO = 0;
	public static final int STATE_PUBLISHER_LOGO = 1;
	public static final int STATE_MENU = 2;
	public static final int STATE_LEADERBOARD = 4;
	private static final int LOGO_TICKS = 20;

	private GameMIDlet midlet;
	private Image logo;
	Vector menuItems = new Vector();
	int selected;

	LeaderboardClient client = new LeaderboardClient(new StateCommonData());
	boolean connecting;
	boolean boardLoaded;
	String message = "";
	Form submitForm;
	TextField nameField, scoreField;
	Command okCommand = new Command("OK", Command.OK, 1);

	public MainMenuScreen(GameMIDlet midlet)
	{
		this.midlet = midlet;
	}

	protected void update()
	{
		// Runs only before the menu, either on the first tick (state -1) or once the current logo
		// has shown for LOGO_TICKS ticks, about two seconds at the 100 ms loop. Each branch picks
		// the stage after the current state, so a disabled logo is skipped.
		if (state < STATE_MENU && (state < 0 || stateTicks >= LOGO_TICKS)) {
			if (state < STATE_CLIENT_LOGO && "true".equals(GameMIDlet.clientLogoEnable)) {
				showLogo(STATE_CLIENT_LOGO, "/client_logo.png");
			} else if (state < STATE_PUBLISHER_LOGO && "true".equals(GameMIDlet.publisherLogoEnabled)) {
				showLogo(STATE_PUBLISHER_LOGO, "/publisher_logo.png");
			} else {
				openMenu();
			}
		}
	}

	private void showLogo(int logoState, String path)
	{
		try {
			// A missing image leaves logo null, so paint draws only the blank background, but the
			// state still advances.
			logo = Image.createImage(path);
		} catch (IOException e) {
			logo = null;
		}
		setState(logoState);
	}

	private void openMenu()
	{
		logo = null;
		// Rebuilt on each call because returning from the leaderboard calls this again; Exit is
		// always last.
		menuItems.removeAllElements();
		if ("true".equals(GameMIDlet.leaderBoardEnable)) {
			menuItems.addElement("Leaderboard");
		}
		if (GameMIDlet.upsellEnabled) {
			menuItems.addElement("More Games");
		}
		menuItems.addElement("Exit");
		selected = 0;
		setState(STATE_MENU);
	}

	protected void keyPressed(int keyCode)
	{
		if (state == STATE_MENU) {
			int action = getGameAction(keyCode);
			if (action == UP) {
				// Adding size-1 instead of subtracting 1 keeps the index non-negative: with 3
				// items, 0 wraps to 2.
				selected = (selected + menuItems.size() - 1) % menuItems.size();
			} else if (action == DOWN) {
				selected = (selected + 1) % menuItems.size();
			} else if (action == FIRE || isLeftSoftKey(keyCode)) {
				select((String) menuItems.elementAt(selected));
			}
			repaint();
		} else if (state == STATE_LEADERBOARD) {
			if (isRightSoftKey(keyCode)) {
				// Marks that the user backed out; connect clears it again.
				StateCommonData.backConnection = true;
				openMenu();
			} else if (isLeftSoftKey(keyCode) && !connecting) {
				// Submit is refused while a fetch runs; the form is built fresh each time, so its
				// fields start empty.
				nameField = new TextField("Name", "", 20, TextField.ANY);
				scoreField = new TextField("Score", "", 9, TextField.NUMERIC);
				submitForm = new Form("Submit score");
				submitForm.append(nameField);
				submitForm.append(scoreField);
				submitForm.addCommand(okCommand);
				submitForm.addCommand(new Command("Back", Command.BACK, 1));
				submitForm.setCommandListener(this);
				Display.getDisplay(midlet).setCurrent(submitForm);
			}
		}
	}

	private void select(String item)
	{
		if (item.equals("Leaderboard")) {
			setState(STATE_LEADERBOARD);
			connect(null, null);
		} else if (item.equals("More Games")) {
			try {
				midlet.platformRequest(GameMIDlet.upsellUrl);
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			midlet.destroyApp(true);
			midlet.notifyDestroyed();
		}
	}

	public void commandAction(Command command, Displayable displayable)
	{
		// Any command, OK or Back, returns the display to this canvas; only OK starts a submit.
		Display.getDisplay(midlet).setCurrent(this);
		if (command == okCommand) {
			connect(nameField.getString(), scoreField.getString());
		}
	}

	// Fetches the player id once, submits the score if one is given, then fetches the board
	private void connect(final String name, final String score)
	{
		StateCommonData.backConnection = false;
		connecting = true;
		boardLoaded = false;
		message = "Connecting...";
		repaint();
		new Thread() {
			public void run()
			{
				// Stays empty when nothing was submitted, so a plain board view shows no message.
				String submitted = "";
				if (LeaderboardClient.playerId == null) {
					client.fetchPlayerId();
				}
				if (name != null) {
					client.submitScore(name, score);
					submitted = LeaderboardClient.statusMessage;
				}
				client.fetchScoreBoard();
				// A fetch counts as success only when the client's status is YES; then message
				// shows the submit status, otherwise it shows the fetch error.
				boardLoaded = "YES".equals(LeaderboardClient.statusMessage);
				message = boardLoaded ? submitted : LeaderboardClient.statusMessage;
				connecting = false;
				repaint();
			}
		}.start();
	}

	protected void paint(Graphics g)
	{
		int width = getWidth();
		int height = getHeight();
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		int line = g.getFont().getHeight();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, width, height);
		if (logo != null) {
			g.drawImage(logo, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
		g.setColor(0x000000);
		if (state == STATE_MENU) {
			for (int i = 0; i < menuItems.size(); i++) {
				g.drawString((i == selected ? "> " : "") + menuItems.elementAt(i), width / 2, line * (i + 1), Graphics.HCENTER | Graphics.TOP);
			}
			drawSoftKeys(g, "Select", "");
		} else if (state == STATE_LEADERBOARD) {
			g.drawString(message, width / 2, 0, Graphics.HCENTER | Graphics.TOP);
			// Rows start one line below the status message, with the score right-aligned.
			for (int i = 0; boardLoaded && i < client.entryCount; i++) {
				g.drawString((i + 1) + ". " + client.scores[i].name, 2, line * (i + 1), Graphics.LEFT | Graphics.TOP);
				g.drawString("" + client.scores[i].score, width - 2, line * (i + 1), Graphics.RIGHT | Graphics.TOP);
			}
			drawSoftKeys(g, connecting ? "" : "Submit", "Back");
		}
	}

	private void drawSoftKeys(Graphics g, String left, String right)
	{
		g.drawString(left, 2, getHeight() - 2, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString(right, getWidth() - 2, getHeight() - 2, Graphics.RIGHT | Graphics.BOTTOM);
	}
}
