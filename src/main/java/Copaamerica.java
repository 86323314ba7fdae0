import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point that creates one cGame canvas, runs it on its own thread and shows it full
 * screen.
 */
public class Copaamerica extends MIDlet implements CommandListener {

	private cGame game = null;

	public Copaamerica() {
	}

	public void destroyApp(boolean unconditional) {
		try {
			Display.getDisplay(this).setCurrent(null);
			notifyDestroyed();
		} catch (Exception e) {
		}
	}

	protected void pauseApp() {
		notifyPaused();
	}

	protected void startApp() {

		// The first start builds the game; later calls after a pause only reshow the same canvas
		// and ask for a full redraw.
		if (game == null) {
			game = new cGame(this);
			game.setFullScreenMode(true);
			Display.getDisplay(this).setCurrent(game);
			try {
				Thread t = new Thread(game);
				t.start();
			} catch (Error e) {
				destroyApp(false);
				notifyDestroyed();
			}
		} else {
			cGame.needsRedraw = true;
			Display.getDisplay(this).setCurrent(game);
		}
	}

	public void commandAction(Command c, Displayable d) {
	}
}
