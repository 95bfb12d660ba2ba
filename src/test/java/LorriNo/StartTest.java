package LorriNo;

import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDletStateChangeException;

import org.junit.Test;

/** The game's start once the lock opens (L4, L5), the lock's form on screen. */
public class StartTest {

	/** Solitaire behind a lock as lock_gprs puts it: a form first, the game once it opens. */
	public static class BehindTheLock extends Solitaire {
		protected void startApp() {
			display.setCurrent(new Form(" ZETA GAMES "));
		}

		void open() throws MIDletStateChangeException {
			super.startApp();
		}
	}

	@Test
	public void openingTheLockShowsTheCanvasAndTheGameRuns() throws Exception {
		BehindTheLock midlet = (BehindTheLock) Phone.start("LorriNo.StartTest$BehindTheLock", Form.class);

		midlet.open();

		Phone.waitUntil("the canvas, its loading screen led on to the main menu",
				() -> Phone.current() == Solitaire.canvas && GameCanvas.screen == 2);
		assertNotNull(Solitaire.selectSound);
	}
}
