package LorriNo;

import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * What the job tests share: MicroEmulator's headless phone running a MIDlet of the suite, what
 * its forms show, their commands, its record stores, and the game canvas drawn frame by frame.
 */
final class Phone {

	private static final CountDownLatch parked = new CountDownLatch(1);
	private static Image shot;
	private static Graphics screen;

	private Phone() {
	}

	/** Starts the lock as MicroEmulator's Headless runs it, with record stores in memory. */
	static MIDlet startLock() throws Exception {
		return start("LorriNo.lock_gprs", Form.class);
	}

	static MIDlet start(String midletClass, Class<?> shown) throws Exception {
		MIDlet before = GameCanvas.game;
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", midletClass });
		waitUntil("the MIDlet shows a screen", () -> GameCanvas.game != before && shown.isInstance(current()));
		return GameCanvas.game;
	}

	/** Starts the lock again in the same emulator, whose record stores are kept. */
	static MIDlet restart() throws Exception {
		MIDlet before = GameCanvas.game;
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitUntil("the MIDlet starts again", () -> GameCanvas.game != before && current() instanceof Form);
		return GameCanvas.game;
	}

	static Displayable current() {
		return Display.getDisplay(GameCanvas.game).getCurrent();
	}

	/** The current form's title, then each item's label and text, a line each. */
	static String text() {
		Form form = (Form) current();
		StringBuilder text = new StringBuilder(form.getTitle());
		for (int i = 0; i < form.size(); i++) {
			Item item = form.get(i);
			text.append('\n').append(item.getLabel() != null ? item.getLabel() : "");
			if (item instanceof StringItem) {
				text.append(((StringItem) item).getText());
			}
		}
		return text.toString();
	}

	static List<String> commands() throws Exception {
		List<String> labels = new ArrayList<String>();
		for (Object command : commandObjects()) {
			labels.add(((Command) command).getLabel());
		}
		return labels;
	}

	/** Chooses the command as MicroEmulator does: through the screen's command listener. */
	static void command(String label) throws Exception {
		Displayable shown = current();
		for (Object command : commandObjects()) {
			if (((Command) command).getLabel().equals(label)) {
				Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
				listener.setAccessible(true);
				((CommandListener) listener.invoke(shown)).commandAction((Command) command, shown);
				return;
			}
		}
		fail("no command " + label + " in " + commands());
	}

	private static Vector<?> commandObjects() throws Exception {
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		return (Vector<?>) commands.invoke(current());
	}

	static void waitForText(String part) {
		waitUntil("a form with \"" + part + "\"", () -> current() instanceof Form && text().contains(part));
	}

	static String record(String store) throws Exception {
		RecordStore records = RecordStore.openRecordStore(store, false);
		try {
			return new String(records.getRecord(1));
		} finally {
			records.closeRecordStore();
		}
	}

	static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("waited in vain for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Starts Solitaire, the game behind the lock, and holds its repaint loop after the frame that
	 * it is drawing, so that the test draws every further frame itself.
	 */
	static void startGame() throws Exception {
		start("LorriNo.Solitaire", GameCanvas.class);
		Thread loop = GameCanvas.thread;
		waitUntil("the game's repaint loop", loop::isAlive);
		Thread parker = new Thread(() -> {
			synchronized (Solitaire.canvas) {
				try {
					parked.await();
				} catch (InterruptedException e) {
				}
			}
		});
		parker.setDaemon(true);
		parker.start();
		waitUntil("the loop to wait for the test", () -> {
			ThreadInfo info = ManagementFactory.getThreadMXBean().getThreadInfo(loop.getId());
			return info.getThreadState() == Thread.State.BLOCKED && info.getLockOwnerId() == parker.getId();
		});
		shot = Image.createImage(GameCanvas.viewWidth, GameCanvas.viewHeight);
		screen = shot.getGraphics();
	}

	/** The colour of a pixel that the last frame drew, as 0xRRGGBB. */
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		shot.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** A static field of Solitaire that the game keeps to itself. */
	static Object field(String name) throws Exception {
		Field field = Solitaire.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/** Lets the game's repaint loop run on. */
	static void releaseLoop() {
		parked.countDown();
	}

	/** One frame, as the repaint loop has the canvas paint it. */
	static void frame() {
		Solitaire.canvas.paint(screen);
	}

	static void frames(int count) {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	/** Frames until the screen shows, 40 at most. */
	static void frameUntil(int screenId) {
		for (int i = 0; i < 40 && GameCanvas.screen != screenId; i++) {
			frame();
		}
		if (GameCanvas.screen != screenId) {
			fail("screen " + GameCanvas.screen + " instead of " + screenId);
		}
	}

	/** A key held for one frame, then the frames that a card's flight takes. */
	static void key(int keyCode) {
		Solitaire.canvas.keyPressed(keyCode);
		frame();
		Solitaire.canvas.keyReleased(keyCode);
		while (Solitaire.animating) {
			frame();
		}
	}

	static void action(int gameAction) {
		key(Solitaire.canvas.getKeyCode(gameAction));
	}

	/** From the main menu: New game, the game type, the draw mode, the card back, the intro. */
	static void newGame(boolean vegas, boolean threeCards) {
		action(Canvas.FIRE);
		if (vegas) {
			action(Canvas.RIGHT);
		}
		action(Canvas.FIRE);
		if (threeCards) {
			action(Canvas.RIGHT);
		}
		action(Canvas.FIRE);
		action(Canvas.FIRE);
		frameUntil(7);
		leaveMessage();
		frameUntil(4);
	}

	/** Keys until the message screen leads on. */
	static void leaveMessage() {
		while (GameCanvas.screen == 7) {
			action(Canvas.FIRE);
		}
	}

	/** From the game, through the options' second page (a loss message), to the main menu. */
	static void toMainMenu() {
		if (GameCanvas.screen == 4) {
			key(-6);
			frameUntil(8);
			while (Solitaire.optionsMenuIndex != 4) {
				action(Canvas.DOWN);
			}
			action(Canvas.FIRE);
			action(Canvas.FIRE);
			frameUntil(7);
			leaveMessage();
		}
		frameUntil(2);
	}

	/** A face-up card: suits 0 KARO and 1 KUPA (red), 2 MACA and 3 SINEK (black); ranks 0 (Ace) to 12. */
	static Card up(int suit, int rank) {
		Card card = new Card(suit * 13 + rank);
		card.faceUp = true;
		return card;
	}

	static Card down(int suit, int rank) {
		return new Card(suit * 13 + rank);
	}

	/** Empties every pile, then lays the given cards on a pile, first card lowest. */
	static void clearTable() {
		for (int i = 0; i < 7; i++) {
			Solitaire.tableau[i].removeAllElements();
		}
		for (int i = 0; i < 4; i++) {
			Solitaire.foundations[i].removeAllElements();
		}
		Solitaire.stock.removeAllElements();
		Solitaire.waste.removeAllElements();
		Solitaire.recycled.removeAllElements();
	}

	static void lay(Vector<Object> pile, Card... cards) {
		for (Card card : cards) {
			pile.addElement(card);
		}
	}
}
