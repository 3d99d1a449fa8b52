/*
 * Creates one MainCanvas the first time the MIDlet starts, shows it and runs it on its own thread;
 * quit ends the MIDlet through notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏类
 */
public class GameMidlet extends MIDlet {

	private Display display = null;
	private MainCanvas game = null;

	public GameMidlet() {
		display = Display.getDisplay(this);
	}

	public void startApp() {
		startGame();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	private void startGame() {
		// startApp can run again after a pause, so the canvas and its thread are created only
		// once.
		if (null == game) {
			game = new MainCanvas(this);
			display.setCurrent(game);
			new Thread(game).start();
		}
		return;
	}

	public void quit() {
		try {
			destroyApp(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDestroyed();
		game = null;
	}
}
