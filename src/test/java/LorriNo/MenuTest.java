/*
 * Runs the game MIDlet once for the class with its repaint loop held, drawing every frame from the
 * test through Phone and reading Solitaire's static fields. Tests run in name order and each
 * leaves the game on screen 2, the main menu, for the next; the menu test ends the MIDlet, so its
 * name sorts last.
 */
package LorriNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.nokia.mid.sound.Sound;

/** Loading, the main menu and help (G1, G2, G10); the menu's Exit ends the MIDlet, so it runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	@BeforeClass
	public static void startGame() throws Exception {
		Phone.startGame();
		// Up to 40 frames until the screen id is 2.
		Phone.frameUntil(2);
	}

	/**
	 * In load order, so after loading frame n exactly the first n entries are set.
	 */
	private static Sound[] sounds() {
		return new Sound[] { Solitaire.dealSound, Solitaire.menuSound, Solitaire.clickSound, Solitaire.moveSound,
				Solitaire.selectSound };
	}

	@Test
	public void helpTopicsOpenAtTheirFirstPageAndTheLastEntryLeavesForTheMainMenu() throws Exception {
		Phone.action(Canvas.RIGHT);
		Phone.action(Canvas.RIGHT);
		Phone.action(Canvas.FIRE);
		Phone.frameUntil(3);

		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.DOWN);
		// A copy, so the comparisons below still see this topic's three pages after another topic
		// has been opened.
		List<Object> howToPages = new ArrayList<Object>((List<?>) Phone.field("helpPages"));
		assertEquals(3, howToPages.size());
		Phone.action(Canvas.FIRE);

		Phone.action(Canvas.UP);
		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.DOWN);
		assertNotEquals(howToPages, Phone.field("helpPages"));
		Phone.action(Canvas.FIRE);

		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		// On opening the list holds the first two pages; two DOWN presses bring index 2 and the
		// third page.
		assertEquals(0, Phone.field("helpPageIndex"));
		assertEquals(howToPages.subList(0, 2), Phone.field("helpPages"));
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.DOWN);
		assertEquals(2, Phone.field("helpPageIndex"));
		assertEquals(howToPages, Phone.field("helpPages"));

		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		Phone.frameUntil(2);
	}

	@Test
	public void loadingLoadsASoundAFrameUnderTheGaugeThenTheStripesLeadToTheMainMenu() {
		// Resets the loading state and nulls the sounds, so the running MIDlet loads again from
		// step 0.
		GameCanvas.screen = 1;
		Solitaire.loadStep = 0;
		Solitaire.dealSound = Solitaire.menuSound = Solitaire.clickSound = null;
		Solitaire.moveSound = Solitaire.selectSound = null;

		for (int loaded = 1; loaded <= 5; loaded++) {
			assertEquals(1, GameCanvas.screen);
			Phone.frame();
			for (int i = 0; i < 5; i++) {
				// Example: after frame 3, sounds 0 to 2 are set and 3 and 4 are still null.
				assertEquals("sound " + i + " after frame " + loaded, i < loaded, sounds()[i] != null);
			}
			if (loaded == 3) {
				// the gauge, 100 px from x 14, filled 60 px over the title
				assertEquals(0xDC3C78, Phone.pixel(14 + 55, 95));
				assertEquals(0x782850, Phone.pixel(14 + 65, 95));
			}
		}
		// the last loading frame draws the first of the nine stripe frames
		Phone.frames(7);
		// One stripe frame from loading plus seven makes eight, still screen 0; the ninth leads to
		// screen 2.
		assertEquals(0, GameCanvas.screen);
		Phone.frame();
		assertEquals(2, GameCanvas.screen);
	}

	@Test
	public void mainMenuWrapsTogglesTheSoundAndExitEndsTheMidlet() {
		int entry = Solitaire.menuIndex;
		// Four steps either way must return to the starting entry, as the menu wraps.
		for (int i = 0; i < 4; i++) {
			Phone.action(Canvas.RIGHT);
		}
		assertEquals(entry, Solitaire.menuIndex);
		for (int i = 0; i < 4; i++) {
			Phone.action(Canvas.LEFT);
		}
		assertEquals(entry, Solitaire.menuIndex);
		while (Solitaire.menuIndex != 1) {
			Phone.action(Canvas.LEFT);
		}

		boolean sound = Solitaire.soundEnabled;
		Phone.action(Canvas.FIRE);
		assertEquals(!sound, Solitaire.soundEnabled);
		// Frame 9 shows with sound now off, frame 8 with it on.
		assertEquals(sound ? 9 : 8, Solitaire.menuFrames[1]);
		Phone.action(Canvas.FIRE);
		assertEquals(sound, Solitaire.soundEnabled);
		assertEquals(sound ? 8 : 9, Solitaire.menuFrames[1]);

		Phone.action(Canvas.RIGHT);
		Phone.action(Canvas.RIGHT);
		Phone.action(Canvas.FIRE);
		assertTrue(GameCanvas.stopRequested);
		// Exit only sets the flag; the parked loop must run on before the MIDlet ends.
		Phone.releaseLoop();
		Phone.waitUntil("the MIDlet to end", () -> MIDletBridge.getMIDletContext(GameCanvas.game) == null);
	}
}
