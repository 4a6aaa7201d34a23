import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The start: shows the game canvas with the main menu open and runs its loop. */
public final class GameMidlet extends MIDlet {

	private GameWorld world;

	protected void startApp() {
		if (world == null) {
			world = new GameWorld(this);
			MenuUi.pushScreen(0);
			new Thread(world).start();
		}
		Display.getDisplay(this).setCurrent(world);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
