/*
 * Base canvas for full-screen game screens. Showing the screen starts one worker thread that calls
 * update about every 100 ms and counts stateTicks while the screen is not hidden, until state
 * becomes STATE_EXIT. setState resets the tick count, so subclasses can time each state by
 * stateTicks.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public abstract class GameScreen extends Canvas implements Runnable
{
	public static final int STATE_EXIT = 3;

	protected int state = -1;
	protected int stateTicks;
	private boolean paused;
	private Thread thread;

	public GameScreen()
	{
		setFullScreenMode(true);
	}

	public void showNotify()
	{
		paused = false;
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
		repaint();
	}

	public void hideNotify()
	{
		paused = true;
	}

	public void setState(int newState)
	{
		state = newState;
		stateTicks = 0;
		repaint();
	}

	public void run()
	{
		while (state != STATE_EXIT) {
			if (!paused) {
				update();
				stateTicks++;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	protected boolean isLeftSoftKey(int keyCode)
	{
		// Soft-key codes depend on StateCommonData.motoKeys: -21/-22 when it is set, otherwise
		// -6/-7.
		return keyCode == (StateCommonData.motoKeys ? -21 : -6);
	}

	protected boolean isRightSoftKey(int keyCode)
	{
		return keyCode == (StateCommonData.motoKeys ? -22 : -7);
	}

	protected abstract void update();
}
