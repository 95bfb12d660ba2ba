/*
 * Full-screen canvas that drives the game's frame loop and routes input. paint() picks one
 * Solitaire draw routine from the static screen id. run() repaints about every 100 ms until
 * stopRequested is set, then asks the game to exit. keyPressed and keyReleased set and clear bits
 * in the shared static key mask, which other code can read. All state is static, so one canvas
 * instance is assumed.
 */
package LorriNo;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Series 40 canvas: runs the repaint loop, dispatches drawing by screen id
 * and keeps a bit mask of the pressed keys.
 */
public class GameCanvas extends FullCanvas implements Runnable {

	/** Active screen id. */
	public static int screen = 1;
	/** Key mask of the keys currently held down. */
	public static int keyMask = 0;
	/** Copies of the key mask taken on each key press. */
	public static int keysDown = 0;
	/**
	 * Both copies are taken only in keyPressed, and keyReleased leaves them untouched.
	 */
	public static int keysSnapshot = 0;
	/**
	 * Default view size in pixels.
	 */
	public static int viewWidth = 128;
	public static int viewHeight = 128;
	/**
	 * Screen ids that paint() compares against screen.
	 */
	public static final int SCREEN_STRIPES = 0;
	public static final int SCREEN_LOADING = 1;
	public static final int SCREEN_MAIN_MENU = 2;
	public static final int SCREEN_HELP = 3;
	public static final int SCREEN_GAME = 4;
	public static final int SCREEN_MESSAGE = 7;
	public static final int SCREEN_OPTIONS = 8;
	public static final int SCREEN_WIN = 9;
	/**
	 * Polled by run() before each frame; once it is true, the loop ends and the game exits.
	 */
	public static boolean stopRequested = false;
	public static Thread thread;
	public static Solitaire game;
	public static int brightness = 255;
	public static int drawMode = 1;
	/**
	 * One bit per input. Direction and fire bits come from game actions, and the rest come from
	 * raw key codes.
	 */
	public static final int FLAG_UP = 0x00000001;
	public static final int FLAG_DOWN = 0x00000002;
	public static final int FLAG_LEFT = 0x00000004;
	public static final int FLAG_RIGHT = 0x00000008;
	public static final int FLAG_FIRE = 0x00000010;
	public static final int FLAG_32 = 0x00000020;
	public static final int FLAG_64 = 0x00000040;
	public static final int FLAG_128 = 0x00000080;
	public static final int FLAG_256 = 0x00000100;
	public static final int KEY_DIGIT_0 = 0x00000200;
	public static final int KEY_DIGIT_1 = 0x00000400;
	public static final int KEY_DIGIT_2 = 0x00000800;
	public static final int KEY_DIGIT_3 = 0x00001000;
	public static final int KEY_DIGIT_4 = 0x00002000;
	public static final int KEY_DIGIT_5 = 0x00004000;
	public static final int KEY_DIGIT_6 = 0x00008000;
	public static final int KEY_DIGIT_7 = 0x00010000;
	public static final int KEY_DIGIT_8 = 0x00020000;
	public static final int KEY_DIGIT_9 = 0x00040000;
	public static final int KEY_STAR = 0x00080000;
	public static final int KEY_HASH = 0x00100000;
	/** Soft keys (key codes -6, -7 and -10). */
	public static final int KEY_SOFT_LEFT = 0x00200000;
	public static final int KEY_SOFT_RIGHT = 0x00400000;
	public static final int KEY_SOFT_FIRE = 0x00800000;
	/**
	 * Until this is true, paint() only draws and does not start the frame thread.
	 */
	public static boolean started = false;
	/**
	 * Set by keyPressed and cleared by keyReleased, so a second press is ignored while a key is
	 * held.
	 */
	public static boolean keyLocked = false;

	public GameCanvas() {
		// The thread is only created here. paint() starts it once started is set.
		thread = new Thread(this);
	}

	protected void paint(Graphics graphics) {
		// Calling start() from paint ties the loop's start to the first repaint after started
		// becomes true.
		if (!thread.isAlive() && started) {
			thread.start();
		}

		// Every check runs in turn, but screen holds one value, so at most one routine draws per
		// call.
		if (screen == SCREEN_LOADING) {
			Solitaire.drawLoading(graphics);
		}

		if (screen == SCREEN_MAIN_MENU) {
			Solitaire.drawMainMenu(graphics);
		}

		if (screen == SCREEN_STRIPES) {
			Solitaire.drawStripes(graphics);
		}

		if (screen == SCREEN_GAME) {
			Solitaire.drawGame(graphics);
		}

		if (screen == SCREEN_OPTIONS) {
			Solitaire.drawOptionsMenu(graphics);
		}

		if (screen == SCREEN_WIN) {
			Solitaire.drawWin(graphics);
		}

		if (screen == SCREEN_HELP) {
			Solitaire.drawHelpPage(graphics);
		}

		if (screen == SCREEN_MESSAGE) {
			Solitaire.drawMessage(graphics);
		}

	}

	public void run() {
		stopRequested = false;
		while (!stopRequested) {
			// Frame pacing: if a repaint takes 30 ms, the loop sleeps 70 ms, keeping frames about
			// 100 ms apart. Slower frames run back to back.
			long start = System.currentTimeMillis();
			repaint();
			// serviceRepaints blocks until paint has finished, so the elapsed time includes
			// drawing.
			serviceRepaints();
			long elapsed = System.currentTimeMillis() - start;
			if (elapsed < 100) {
				synchronized (this) {
					try {
						Thread.sleep(100 - elapsed);
					} catch (Exception e) {
					}
				}
			}
		}
		// Reached only after stopRequested is set, and it relies on game having been assigned.
		game.exitApp();
	}

	protected void keyPressed(int keyCode) {
		// While keyLocked is set, further presses are dropped until a key is released.
		if (keyLocked) {
			return;
		}
		keyLocked = true;
		Solitaire.log("keycode: Pressed" + keyCode);
		// A key can set both a game-action bit and a digit bit when the device maps that digit to
		// an action.
		if (getGameAction(keyCode) == LEFT) {
			keyMask |= GameCanvas.FLAG_LEFT;
		}
		if (getGameAction(keyCode) == RIGHT) {
			keyMask |= GameCanvas.FLAG_RIGHT;
		}
		if (getGameAction(keyCode) == UP) {
			keyMask |= GameCanvas.FLAG_UP;
		}
		if (getGameAction(keyCode) == DOWN) {
			keyMask |= GameCanvas.FLAG_DOWN;
		}
		if (getGameAction(keyCode) == FIRE) {
			keyMask |= GameCanvas.FLAG_FIRE;
		}
		if (keyCode == KEY_NUM0) {
			keyMask |= GameCanvas.KEY_DIGIT_0;
		}
		if (keyCode == KEY_NUM1)
			keyMask |= GameCanvas.KEY_DIGIT_1;
		if (keyCode == KEY_NUM2) {
			keyMask |= GameCanvas.KEY_DIGIT_2;
		}
		if (keyCode == KEY_NUM3) {
			keyMask |= GameCanvas.KEY_DIGIT_3;
		}
		if (keyCode == KEY_NUM4) {
			keyMask |= GameCanvas.KEY_DIGIT_4;
		}
		if (keyCode == KEY_NUM5) {
			keyMask |= GameCanvas.KEY_DIGIT_5;
		}
		if (keyCode == KEY_NUM6) {
			keyMask |= GameCanvas.KEY_DIGIT_6;
		}
		if (keyCode == KEY_NUM7) {
			keyMask |= GameCanvas.KEY_DIGIT_7;
		}
		if (keyCode == KEY_NUM8) {
			keyMask |= GameCanvas.KEY_DIGIT_8;
		}
		if (keyCode == KEY_NUM9) {
			keyMask |= GameCanvas.KEY_DIGIT_9;
		}
		if (keyCode == Canvas.KEY_STAR) {
			keyMask |= GameCanvas.KEY_STAR;
		}
		if (keyCode == KEY_POUND) {
			keyMask |= GameCanvas.KEY_HASH;
		}
		if (keyCode == -6) {
			keyMask |= GameCanvas.KEY_SOFT_LEFT;
		}
		if (keyCode == -7) {
			keyMask |= GameCanvas.KEY_SOFT_RIGHT;
		}
		if (keyCode == -10) {
			keyMask |= GameCanvas.KEY_SOFT_FIRE;
		}
		// Both copies receive the full mask after this press has been added.
		keysDown = keyMask;
		keysSnapshot = keyMask;
	}

	protected void keyReleased(int keyCode) {
		// Releasing any key clears the lock, even if it is not the key that set it.
		keyLocked = false;
		// Runs before the mask bits are cleared, so the game resets its own key state first.
		Solitaire.clearKeys();
		Solitaire.log("keycode: Released" + keyCode);
		// Each check clears only the bit that the matching press set, so other held bits survive.
		if (getGameAction(keyCode) == LEFT) {
			keyMask &= ~GameCanvas.FLAG_LEFT;
		}
		if (getGameAction(keyCode) == RIGHT) {
			keyMask &= ~GameCanvas.FLAG_RIGHT;
		}
		if (getGameAction(keyCode) == UP) {
			keyMask &= ~GameCanvas.FLAG_UP;
		}
		if (getGameAction(keyCode) == DOWN) {
			keyMask &= ~GameCanvas.FLAG_DOWN;
		}
		if (getGameAction(keyCode) == FIRE) {
			keyMask &= ~GameCanvas.FLAG_FIRE;
		}
		if (keyCode == KEY_NUM0) {
			keyMask &= ~GameCanvas.KEY_DIGIT_0;
		}
		if (keyCode == KEY_NUM1)
			keyMask &= ~GameCanvas.KEY_DIGIT_1;
		if (keyCode == KEY_NUM2) {
			keyMask &= ~GameCanvas.KEY_DIGIT_2;
		}
		if (keyCode == KEY_NUM3) {
			keyMask &= ~GameCanvas.KEY_DIGIT_3;
		}
		if (keyCode == KEY_NUM4) {
			keyMask &= ~GameCanvas.KEY_DIGIT_4;
		}
		if (keyCode == KEY_NUM5) {
			keyMask &= ~GameCanvas.KEY_DIGIT_5;
		}
		if (keyCode == KEY_NUM6) {
			keyMask &= ~GameCanvas.KEY_DIGIT_6;
		}
		if (keyCode == KEY_NUM7) {
			keyMask &= ~GameCanvas.KEY_DIGIT_7;
		}
		if (keyCode == KEY_NUM8) {
			keyMask &= ~GameCanvas.KEY_DIGIT_8;
		}
		if (keyCode == KEY_NUM9) {
			keyMask &= ~GameCanvas.KEY_DIGIT_9;
		}
		if (keyCode == Canvas.KEY_STAR) {
			keyMask &= ~GameCanvas.KEY_STAR;
		}
		if (keyCode == KEY_POUND) {
			keyMask &= ~GameCanvas.KEY_HASH;
		}
		if (keyCode == -6) {
			keyMask &= ~GameCanvas.KEY_SOFT_LEFT;
		}
		if (keyCode == -7) {
			keyMask &= ~GameCanvas.KEY_SOFT_RIGHT;
		}
		if (keyCode == -10) {
			keyMask &= ~GameCanvas.KEY_SOFT_FIRE;
		}

	}
}
