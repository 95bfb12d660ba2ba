/*
 * Every test starts from the main menu, sets up a game with Phone.newGame, often empties the piles
 * and lays chosen cards, then moves the cursor by keys and reads Solitaire's static state. As the
 * tests use them, columns 1 to 7 are the tableau, 8 the stock, 9 the waste and 10 to 13 the
 * foundations. Draw mode 2 deals one card and 1 three; gameMode 1 scores as standard, 2 as Vegas.
 */
package LorriNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The game itself (G3 to G9, G11) and the rules under it, each test from the main menu. */
public class PlayTest {

	@BeforeClass
	public static void startGame() throws Exception {
		Phone.startGame();
	}

	@Before
	public void toMainMenu() {
		Phone.toMainMenu();
	}

	private static int column() throws Exception {
		// selectedColumn is private, so it is read by reflection and unboxed.
		return (Integer) Phone.field("selectedColumn");
	}

	/** Moves the cursor to a column: 1 to 8 by their keys, the rest by stepping right from 8. */
	private static void go(int column) throws Exception {
		// For column 11 this presses key 8 and steps right; an empty waste is skipped, so the step
		// count varies, and the cap of 13 ends the loop if the column is never reached.
		Phone.key(Canvas.KEY_NUM0 + Math.min(column, 8));
		for (int i = 0; i < 13 && column() != column; i++) {
			Phone.action(Canvas.RIGHT);
		}
		assertEquals(column, column());
	}

	/** Fire on one column, then fire on another. */
	private static void move(int from, int to) throws Exception {
		go(from);
		Phone.action(Canvas.FIRE);
		go(to);
		Phone.action(Canvas.FIRE);
	}

	@Test
	public void newGameAsksTypeDrawModeAndBackThenDealsAfterTheIntro() {
		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.FIRE);
		assertEquals(Solitaire.MODE_STANDARD, Solitaire.gameMode);
		Phone.action(Canvas.RIGHT);
		Phone.action(Canvas.FIRE);
		assertEquals(1, Solitaire.drawMode);
		// Two steps right pick the third card back, seen after the deal as cardBackOffset 11.
		Phone.action(Canvas.RIGHT);
		Phone.action(Canvas.RIGHT);
		Phone.action(Canvas.FIRE);
		Phone.frameUntil(7);
		assertSame(Solitaire.introText, Solitaire.currentMessage);
		Phone.leaveMessage();
		Phone.frameUntil(4);

		assertEquals(11, Solitaire.cardBackOffset);
		// Column c holds c + 1 cards, only its top one face up; 28 tableau cards and 24 in the
		// stock, all distinct, make the deck of 52.
		Set<Integer> cards = new HashSet<Integer>();
		for (int c = 0; c < 7; c++) {
			assertEquals(c + 1, Solitaire.tableau[c].size());
			for (int i = 0; i <= c; i++) {
				Card card = (Card) Solitaire.tableau[c].elementAt(i);
				assertEquals(i == c, card.faceUp);
				cards.add(card.cardValue);
			}
		}
		assertEquals(24, Solitaire.stock.size());
		for (Object card : Solitaire.stock) {
			cards.add(((Card) card).cardValue);
		}
		assertEquals(52, cards.size());
		assertEquals(0, Solitaire.score);
	}

	@Test
	public void vegasStartsAtMinus52AndScoresFiveAFoundationCard() throws Exception {
		Phone.newGame(true, false);
		assertEquals(Solitaire.MODE_VEGAS, Solitaire.gameMode);
		assertEquals(-52, Solitaire.score);

		Phone.clearTable();
		// The Ace of suit 1 goes to foundation 0, and the score rises by 5 from -52 to -47.
		Phone.lay(Solitaire.waste, Phone.up(1, 0));
		move(9, 10);
		assertEquals(1, Solitaire.foundations[0].size());
		assertEquals(-47, Solitaire.score);
	}

	@Test
	public void cursorStepsThroughTheColumnsJumpsByKeyAndClimbsFaceUpCards() throws Exception {
		Phone.newGame(false, false);
		Phone.clearTable();
		Phone.lay(Solitaire.tableau[0], Phone.down(0, 5), Phone.up(2, 9), Phone.up(1, 8));

		// From column 1 LEFT wraps to 13; from 8 RIGHT skips the empty waste to 10, and key 9
		// leaves the cursor in place while the waste is empty.
		Phone.key(Canvas.KEY_NUM1);
		Phone.action(Canvas.LEFT);
		assertEquals(13, column());
		Phone.action(Canvas.RIGHT);
		assertEquals(1, column());
		Phone.key(Canvas.KEY_NUM8);
		Phone.action(Canvas.RIGHT);
		assertEquals(10, column());
		Phone.key(Canvas.KEY_NUM9);
		assertEquals(10, column());
		Phone.lay(Solitaire.waste, Phone.up(3, 3));
		Phone.action(Canvas.LEFT);
		assertEquals(9, column());
		Phone.key(Canvas.KEY_NUM7);
		Phone.key(Canvas.KEY_NUM9);
		assertEquals(9, column());
		Phone.key(Canvas.KEY_NUM0);
		assertEquals(10, column());

		Phone.key(Canvas.KEY_NUM1);
		// One face-down card lies under two face-up ones: UP climbs from index 2 to 1 but not onto
		// the face-down card, and DOWN stops at 2.
		Phone.action(Canvas.UP);
		assertEquals(1, Phone.field("selectedIndex"));
		Phone.action(Canvas.UP);
		assertEquals(1, Phone.field("selectedIndex"));
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.DOWN);
		assertEquals(2, Phone.field("selectedIndex"));
	}

	@Test
	public void keyZeroTakesTheHeldCardToItsSuitElseToTheFirstEmptyFoundation() throws Exception {
		Phone.newGame(false, false);
		Phone.clearTable();
		Phone.lay(Solitaire.foundations[0], Phone.up(1, 0));
		Phone.lay(Solitaire.waste, Phone.up(1, 1), Phone.up(2, 0));

		// The held Ace of suit 2 has no foundation of its suit, so key 0 goes to the first empty
		// one, 11; the 2 of suit 1 later goes to 10, where its Ace lies.
		Phone.key(Canvas.KEY_NUM9);
		Phone.action(Canvas.FIRE);
		Phone.key(Canvas.KEY_NUM0);
		assertEquals(11, column());
		Phone.action(Canvas.FIRE);
		assertEquals(1, Solitaire.foundations[1].size());

		Phone.key(Canvas.KEY_NUM9);
		Phone.action(Canvas.FIRE);
		Phone.key(Canvas.KEY_NUM0);
		assertEquals(10, column());
		Phone.action(Canvas.FIRE);
		assertEquals(2, Solitaire.foundations[0].size());
	}

	@Test
	public void aRunMovesOntoTheOtherColourOneRankUpAndTheCardBelowTurns() throws Exception {
		Phone.newGame(false, false);
		Phone.clearTable();
		Card below = Phone.down(3, 4);
		Phone.lay(Solitaire.tableau[0], below, Phone.up(2, 7), Phone.up(1, 6));
		Phone.lay(Solitaire.tableau[1], Phone.up(0, 8));
		int score = Solitaire.score;

		// UP selects the 8 of suit 2 under the 7, so both move as a run onto the 9 of suit 0;
		// ranks start at 0.
		Phone.key(Canvas.KEY_NUM1);
		Phone.action(Canvas.UP);
		Phone.action(Canvas.FIRE);
		Phone.key(Canvas.KEY_NUM2);
		Phone.action(Canvas.FIRE);

		assertEquals(Arrays.asList(8, 7, 6), ranks(Solitaire.tableau[1]));
		assertEquals(Arrays.asList(below), Solitaire.tableau[0]);
		assertTrue(below.faceUp);
		assertEquals(score + 5, Solitaire.score);
	}

	private static List<Integer> ranks(Vector<?> pile) {
		Integer[] ranks = new Integer[pile.size()];
		for (int i = 0; i < ranks.length; i++) {
			ranks[i] = ((Card) pile.elementAt(i)).rank;
		}
		return Arrays.asList(ranks);
	}

	/** Lays the card on the source, tries the move, and tells whether it left the source. */
	private static boolean moves(Vector<Object> source, int from, Card card, int to) throws Exception {
		// A refused move leaves the card on the source, so the next card laid there covers it and
		// is the one picked.
		Phone.lay(source, card);
		move(from, to);
		return !source.contains(card);
	}

	@Test
	public void dropsFollowTheTableauAndFoundationRules() throws Exception {
		Phone.newGame(false, false);
		Phone.clearTable();
		// The red 10 of suit 1 on column 2 takes the tries below; column 3 starts empty.
		Phone.lay(Solitaire.tableau[1], Phone.up(1, 9));

		assertFalse("same colour", moves(Solitaire.waste, 9, Phone.up(0, 8), 2));
		assertFalse("two ranks down", moves(Solitaire.waste, 9, Phone.up(2, 7), 2));
		assertTrue("other colour, one down", moves(Solitaire.waste, 9, Phone.up(3, 8), 2));
		assertFalse("not a King on an empty column", moves(Solitaire.waste, 9, Phone.up(2, 11), 3));
		assertTrue("a King on an empty column", moves(Solitaire.waste, 9, Phone.up(2, 12), 3));
		assertFalse("onto its own column", moves(Solitaire.tableau[4], 5, Phone.up(2, 5), 5));

		assertFalse("not an Ace on an empty foundation", moves(Solitaire.waste, 9, Phone.up(0, 1), 10));
		assertTrue("an Ace on an empty foundation", moves(Solitaire.waste, 9, Phone.up(0, 0), 10));
		assertFalse("other suit", moves(Solitaire.waste, 9, Phone.up(1, 1), 10));
		// Foundation 0 holds the Ace of suit 0 by now, so the 3 is refused and the 2 from column 7
		// taken.
		assertFalse("same suit, two up", moves(Solitaire.tableau[5], 6, Phone.up(0, 2), 10));
		assertTrue("same suit, one up", moves(Solitaire.tableau[6], 7, Phone.up(0, 1), 10));
		// UP selects the 3 of suit 0 beneath the 2 of suit 2; only a top card may go to a
		// foundation.
		Phone.lay(Solitaire.tableau[3], Phone.up(0, 2), Phone.up(2, 1));
		go(4);
		Phone.action(Canvas.UP);
		Phone.action(Canvas.FIRE);
		go(10);
		Phone.action(Canvas.FIRE);
		assertEquals("not a card with cards below it", 2, Solitaire.tableau[3].size());

		Phone.lay(Solitaire.foundations[1], Phone.up(1, 0));
		// Foundation 0's 2 of suit 0 is refused on foundation 1's Ace of suit 1.
		move(10, 11);
		assertEquals("foundation to foundation", 2, Solitaire.foundations[0].size());
		Phone.lay(Solitaire.tableau[6], Phone.up(3, 2));
		move(10, 7);
		assertEquals("foundation back to the tableau", Arrays.asList(2, 1), ranks(Solitaire.tableau[6]));
	}

	@Test
	public void stockDealsOneOrThreeCardsAndRefillsFromTheWaste() throws Exception {
		Card a = Phone.up(0, 1), b = Phone.up(0, 2), c = Phone.up(0, 3), d = Phone.up(0, 4), e = Phone.up(0, 5);
		Phone.newGame(false, false);
		Phone.clearTable();
		Phone.lay(Solitaire.stock, a, b, c);
		Phone.key(Canvas.KEY_NUM8);
		Phone.action(Canvas.FIRE);
		// One-card mode deals the top card, c; after three deals the waste holds c, b, a, and the
		// fourth press turns the waste back into the stock in its first order.
		assertEquals(Arrays.asList(c), Solitaire.waste);
		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.FIRE);
		assertEquals(Arrays.asList(c, b, a), Solitaire.waste);
		Phone.action(Canvas.FIRE);
		assertEquals(Arrays.asList(a, b, c), Solitaire.stock);
		assertTrue(Solitaire.waste.isEmpty());

		Phone.toMainMenu();
		Phone.newGame(false, true);
		Phone.clearTable();
		Phone.lay(Solitaire.stock, a, b, c, d, e);
		Phone.key(Canvas.KEY_NUM8);
		Phone.action(Canvas.FIRE);
		// Three-card mode shows only the last deal in the waste, a, b, c then d, e; on the empty
		// stock one press refills and deals a, b, c again, leaving d, e.
		assertEquals(Arrays.asList(a, b, c), Solitaire.waste);
		Phone.action(Canvas.FIRE);
		assertEquals(Arrays.asList(d, e), Solitaire.waste);
		Phone.action(Canvas.FIRE);
		assertEquals(Arrays.asList(a, b, c), Solitaire.waste);
		assertEquals(Arrays.asList(d, e), Solitaire.stock);
	}

	/** Fire on the stock, which holds one card, as often as given; the score that it leaves. */
	private static int deal(int mode, int drawMode, int presses) throws Exception {
		Phone.clearTable();
		Phone.lay(Solitaire.stock, Phone.up(3, 0));
		Solitaire.gameMode = mode;
		Solitaire.drawMode = drawMode;
		// Each call starts with no refills and a score of 0, so the returned score is only what
		// these presses cost.
		Solitaire.recycleCount = 0;
		Solitaire.score = 0;
		Solitaire.elapsedSeconds = 1;
		Phone.key(Canvas.KEY_NUM8);
		for (int i = 0; i < presses; i++) {
			Phone.action(Canvas.FIRE);
		}
		return Solitaire.score;
	}

	@Test
	public void refillsCostPointsInStandardAndAreLimitedInVegas() throws Exception {
		Phone.newGame(false, false);

		// Two presses on a one-card stock are a deal and a refill; in standard the refill costs
		// 100.
		assertEquals("standard, one card: a refill", -100, deal(1, 2, 2));
		assertEquals(1, Solitaire.stock.size());
		// In three-card mode each press on the empty stock refills and deals at once: three
		// presses make two free refills, a fourth a third refill costing 20, after which
		// recycleCount is back to 0.
		assertEquals("standard, three cards: two refills", 0, deal(1, 1, 3));
		assertEquals("standard, three cards: the third refill", -20, deal(1, 1, 4));
		assertEquals(1, Solitaire.waste.size());
		assertEquals(0, Solitaire.recycleCount);

		// In Vegas the one-card refill is refused, and three-card play allows two refills, leaving
		// both piles empty after the fifth press.
		deal(2, 2, 2);
		assertEquals("Vegas, one card: no refill", 1, Solitaire.waste.size());
		deal(2, 1, 3);
		assertEquals("Vegas, three cards: two refills", 1, Solitaire.waste.size());
		deal(2, 1, 5);
		assertTrue("Vegas, three cards: no third refill", Solitaire.waste.isEmpty() && Solitaire.stock.isEmpty());

		Phone.toMainMenu();
		Phone.newGame(true, true);
		Phone.clearTable();
		Phone.lay(Solitaire.stock, Phone.up(3, 0));
		Phone.key(Canvas.KEY_NUM8);
		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.FIRE);
		// A fresh Vegas game counts its refills anew, so a refill is allowed again.
		assertEquals("a new Vegas game gets its first refill", 1, Solitaire.waste.size());
	}

	@Test
	public void pickAndDropScoreInStandardButOnlyFoundationsInVegas() throws Exception {
		Phone.newGame(false, false);
		Phone.clearTable();
		Solitaire.elapsedSeconds = 1;
		List<Integer> standard = scores();
		// The Vegas run scores the same moves on the same set-up, by switching gameMode directly.
		Solitaire.gameMode = Solitaire.MODE_VEGAS;
		List<Integer> vegas = scores();

		// Standard gives +5 for waste to tableau, +10 for a foundation and -15 for taking the card
		// back; Vegas scores only the foundation, +5.
		assertEquals("waste to tableau, to a foundation, back", Arrays.asList(5, 10, -15), standard);
		assertEquals("waste to tableau, to a foundation, back", Arrays.asList(0, 5, 0), vegas);
	}

	/** What a waste card put on the tableau, one put on a foundation, and one taken back score. */
	private static List<Integer> scores() throws Exception {
		Phone.clearTable();
		// The 6 of suit 2 takes the 5 of suit 1 from the waste's top; the Ace of suit 0 under it
		// goes to a foundation, then back onto the black 2 of suit 3 on column 2.
		Phone.lay(Solitaire.tableau[0], Phone.up(2, 5));
		Phone.lay(Solitaire.waste, Phone.up(0, 0), Phone.up(1, 4));
		Integer[] scores = new Integer[3];
		int before = Solitaire.score;
		move(9, 1);
		scores[0] = Solitaire.score - before;
		before = Solitaire.score;
		move(9, 10);
		scores[1] = Solitaire.score - before;
		before = Solitaire.score;
		Phone.lay(Solitaire.tableau[1], Phone.up(3, 1));
		move(10, 2);
		scores[2] = Solitaire.score - before;
		assertEquals(2, Solitaire.tableau[1].size());
		return Arrays.asList(scores);
	}

	/**
	 * The colour of a digit in the placeholder rakamlar.png: green 255 - 20 d on magenta in the
	 * upper row, 40 + 10 d on red in the lower. In rakamlar-time.png the red is 255 - 20 d on cyan.
	 */
	private static int scoreDigit(int digit, boolean negative) {
		// Example: upper-row digit 3 has green 255 - 60 = 195, giving 0xFFC3FF; lower-row digit 5
		// has green 90, giving 0xFF5A28.
		return negative ? 0xFF0028 | (40 + 10 * digit) << 8 : 0xFF00FF | (255 - 20 * digit) << 8;
	}

	@Test
	public void scoreAndTimeShowAtTheBottomNegativeScoresFromTheLowerRow() throws Exception {
		Phone.newGame(false, false);
		Solitaire.score = 37;
		Solitaire.elapsedSeconds = 5;
		Phone.frame();
		// Read after the frame, as drawing it may advance the seconds.
		int seconds = Solitaire.elapsedSeconds;
		// Digits are 6 px wide from x 89, sampled 2 px in; 37 shows 0 in the first place and 3 and
		// 7 in the fourth and fifth, so the score fills five places.
		assertEquals(scoreDigit(0, false), Phone.pixel(89 + 2, 116));
		assertEquals(scoreDigit(3, false), Phone.pixel(89 + 3 * 6 + 2, 116));
		assertEquals(scoreDigit(7, false), Phone.pixel(89 + 4 * 6 + 2, 116));
		// The time's third digit, from x 43, carries the seconds in red on cyan; its first place
		// is white.
		assertEquals(0x00FFFF | (255 - 20 * seconds) << 16, Phone.pixel(43 + 2 * 6 + 2, 116));
		assertEquals(0xFFFFFF, Phone.pixel(43 + 2, 116));

		Solitaire.score = -52;
		Phone.frame();
		assertEquals(scoreDigit(0, true), Phone.pixel(89 + 2, 116));
		assertEquals(scoreDigit(5, true), Phone.pixel(89 + 3 * 6 + 2, 116));
		assertEquals(scoreDigit(2, true), Phone.pixel(89 + 4 * 6 + 2, 116));
	}

	@Test
	public void everyTenSecondsCostTwoPointsInStandardOnly() throws Exception {
		Phone.newGame(false, false);
		int start = Solitaire.elapsedSeconds;
		// Waits for a tick so the frame count starts at a second boundary; the asserts then expect
		// ten frames per second.
		while (Solitaire.elapsedSeconds == start) {
			Phone.frame();
		}
		Solitaire.elapsedSeconds = 8;
		Solitaire.score = 0;
		// Example: 8 to 9 costs nothing; 9 to 10 reaches a multiple of ten and costs 2.
		Phone.frames(10);
		assertEquals(9, Solitaire.elapsedSeconds);
		assertEquals(0, Solitaire.score);
		Phone.frames(10);
		assertEquals(10, Solitaire.elapsedSeconds);
		assertEquals(-2, Solitaire.score);

		Solitaire.gameMode = Solitaire.MODE_VEGAS;
		// In Vegas 19 to 20 leaves the score at -2.
		Solitaire.elapsedSeconds = 19;
		Phone.frames(10);
		assertEquals(-2, Solitaire.score);
	}

	@Test
	public void thirteenOnEachFoundationCongratulatesThenAWinMessageLeadsToTheMainMenu() throws Exception {
		Phone.newGame(false, false);
		Phone.clearTable();
		for (int suit = 0; suit < 4; suit++) {
			// 51 cards: suits 0 to 2 whole and suit 3 up to its Queen, so the King of suit 3 on
			// column 1 is the last card.
			for (int rank = 0; rank < (suit < 3 ? 13 : 12); rank++) {
				Phone.lay(Solitaire.foundations[suit], Phone.up(suit, rank));
			}
		}
		Phone.lay(Solitaire.tableau[0], Phone.up(3, 12));
		Phone.key(Canvas.KEY_NUM1);
		Phone.action(Canvas.FIRE);
		Phone.key(Canvas.KEY_NUM0);
		assertEquals(4, GameCanvas.screen);

		Phone.action(Canvas.FIRE);
		// The full foundations lead to screen 9, which stays through further frames until a key,
		// here 5.
		assertEquals(9, GameCanvas.screen);
		Phone.frame();
		assertEquals(9, GameCanvas.screen);
		Phone.key(Canvas.KEY_NUM5);
		Phone.frameUntil(7);
		assertTrue(Arrays.asList(Solitaire.winMessages).contains(Solitaire.currentMessage));
		Phone.leaveMessage();
		Phone.frameUntil(2);
	}

	/** Down to an entry of the options' first page, then fire. */
	private static void option(int entry) {
		while (Solitaire.optionsMenuIndex != entry) {
			Phone.action(Canvas.DOWN);
		}
		Phone.action(Canvas.FIRE);
	}

	@Test
	public void optionsGoBackToTheGameRedealHelpAndSecondPage() throws Exception {
		Phone.newGame(false, false);
		Phone.clearTable();
		// With the tableau empty, the stock's back is the first card drawn once the images are
		// released.
		Card kept = Phone.down(2, 12);
		Phone.lay(Solitaire.stock, kept);
		Solitaire.score = 42;

		Phone.key(-7);
		Phone.frameUntil(8);
		// Entry 5 returns to the game with stock and score as they were.
		option(5);
		Phone.frameUntil(4);
		Phone.frame();
		assertEquals(Arrays.asList(kept), Solitaire.stock);
		assertEquals(42, Solitaire.score);

		Phone.key(-6);
		Phone.frameUntil(8);
		boolean sound = Solitaire.soundEnabled;
		option(2);
		assertEquals(!sound, Solitaire.soundEnabled);
		// Entry 3 opens help; three steps down and fire leave it for the options again.
		option(3);
		Phone.frameUntil(3);
		for (int i = 0; i < 3; i++) {
			Phone.action(Canvas.DOWN);
		}
		Phone.action(Canvas.FIRE);
		Phone.frameUntil(8);
		// Entry 4 turns to the second page; fire on its second entry turns back.
		option(4);
		assertFalse(Solitaire.optionsMainPage);
		Phone.action(Canvas.DOWN);
		// the second page's second entry, menu.png's frame 17, at y 69
		assertEquals(0xF3736E, Phone.pixel(64, 76));
		Phone.action(Canvas.FIRE);
		assertTrue(Solitaire.optionsMainPage);

		// Entry 1 redeals after a lose message: 24 cards in the stock, 7 on column 7, score 0.
		option(1);
		Phone.frameUntil(7);
		assertTrue(Arrays.asList(Solitaire.loseMessages).contains(Solitaire.currentMessage));
		Phone.leaveMessage();
		Phone.frameUntil(4);
		assertEquals(24, Solitaire.stock.size());
		assertEquals(7, Solitaire.tableau[6].size());
		assertEquals(0, Solitaire.score);

		// Cleared, so a lose message found afterwards must come from leaving through the second
		// page.
		Solitaire.currentMessage = "";
		Phone.toMainMenu();
		assertTrue(Arrays.asList(Solitaire.loseMessages).contains(Solitaire.currentMessage));
	}

	@Test
	public void messageShowsFiveLinesThenTheRestThenLeadsOn() {
		Phone.newGame(false, false);
		Phone.toMainMenu();
		// Four fires pick new game, standard, one-card draw and the first back, leading to the
		// intro message.
		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.FIRE);
		Phone.frameUntil(7);
		Phone.frame();
		// The intro needs a second page; fire shows page 2, and fire again resets the page to 1
		// and leads to the game.
		assertFalse(Solitaire.messageFits);
		assertEquals(1, Solitaire.messagePage);

		Phone.action(Canvas.FIRE);
		assertEquals(7, GameCanvas.screen);
		assertEquals(2, Solitaire.messagePage);
		Phone.action(Canvas.FIRE);
		assertEquals(1, Solitaire.messagePage);
		Phone.frameUntil(4);
	}

	/**
	 * The timeout ends a wrap that never finishes, as on the second text's long word without
	 * spaces.
	 */
	@Test(timeout = 5000)
	public void textsWrapWithinTheLineWhateverTheirWords() {
		Font font = Font.getFont(32, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		for (String text : new String[] { Solitaire.introText, "Kalp" + "kalbekarşı".repeat(4) + " !" }) {
			StringBuilder whole = new StringBuilder();
			for (Object line : Solitaire.wrapText(text, font, 95)) {
				assertTrue(line + " is too wide", font.stringWidth((String) line) <= 95);
				whole.append(line);
			}
			// Joined, the lines give back the text plus one trailing space, so wrapping drops no
			// character.
			assertEquals(text + " ", whole.toString());
		}
	}
}
