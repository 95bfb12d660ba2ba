/*
 * Runs a Klondike-style solitaire game as a MIDlet, keeping every pile, menu cursor, score and
 * loaded image in static fields that the screen methods share. Each draw method paints one screen
 * and reads GameCanvas.keysDown in the same call. It then clears the keys through clearKeys so
 * that a press acts once, and leaves by setting GameCanvas.screen, usually to SCREEN_STRIPES with
 * nextState naming the screen that drawStripes opens once the wipe ends. Images load lazily on
 * first use, and releaseImages drops them before most screen changes. In play, shuffleDeck and
 * dealTableau build the piles, pickOrDrop checks each move with canMoveTo, and animateMove adds
 * the moved cards to their target pile when its frames run out.
 */
package LorriNo;

import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * All game, menu and screen state lives in static fields used by the static draw methods. The
 * MIDlet instance is stored in GameCanvas.game by the constructor.
 */
public class Solitaire extends MIDlet {
    /**
     * display and canvas are set once, by the constructor.
     */
    public static Display display;
    public static GameCanvas canvas;
    public final static int MENU_FRAME_COUNT = 18;
    public final static int ARROW_MARGIN = 22;
    public final static int MENU_ITEM_FIRST = 1;
    public final static int MENU_ITEM_SECOND = 2;
    /**
     * 1 selects the three-card deal (dealThreeCards) and 2 the single-card deal (dealOneCard). The
     * main menu's draw-mode level sets it.
     */
    public static int drawMode = 1;
    public final static int MODE_STANDARD = 1;
    public final static int MODE_VEGAS = 2;
    /**
     * Either MODE_STANDARD or MODE_VEGAS. It decides the start score, which moves add or take
     * points, and how many stock refills go through.
     */
    public static int gameMode = MODE_STANDARD;
    public final static int MODE_NONE = 0;
    /**
     * Start score in MODE_VEGAS. drawScoreAndTime shows negative scores from the lower digit row.
     */
    public final static int VEGAS_START_SCORE = -52;
    /**
     * Game clock in seconds. tickTimer advances it, drawScoreAndTime shows it as three digits, and
     * resetGameState sets it back to 0.
     */
    public static int elapsedSeconds;
    /**
     * Number of tickTimer calls per counted second. It is also the divisor in the check that
     * charges points every tenth second.
     */
    private static final int TIMER_TICKS = 10;
    /**
     * Current score. It can go negative; drawGame sets its start value on the first game frame
     * after each reset.
     */
    public static int score;
    /**
     * Each Sound is filled once by loadNamedSound during loading and stays null if readSound
     * failed. playSound catches the exception that a null sound then raises.
     */
    public static Sound dealSound;
    public static Sound menuSound;
    public static Sound clickSound;
    public static Sound moveSound;
    public static Sound selectSound;
    /**
     * Starts false, the Java default, so nothing plays until the player turns sound on from a
     * menu. Every playSound call site checks it first.
     */
    public static boolean soundEnabled;
    /**
     * Image fields are loaded on first use by the screen that needs them and set back to null by
     * releaseImages, so any of them may be null between screens.
     */
    public static Image gaugeImage;
    public static Image gaugeEmptyImage;
    public static Image titleImage;
    public static Image backgroundImage;
    public static Image cardsImage;
    public static Image cardBackImage;
    public static Image highlightImage;
    public static Image digitsImage;
    public static Image timeDigitsImage;
    public static Image shortcutsImage;
    public static Image optionsPopupImage;
    public static Image spareImage;
    public static Image arrowsImage;
    public static Image menuImage;
    public static Image cashImage;
    public static Image congratsImage;
    public static Image shortcutsSelectedImage;
    public static Image helpLinkImage;
    public static Image messageImage;
    /**
     * drawLoading loads one sound per call, in this order. The array length therefore sets the
     * number of loading frames and the gauge step: five keys give 20 px per frame.
     */
    final public static String[] preloadKeys = {
            "deal_sound",
            "menu_sound",
            "hit_sound",
            "hamle_sound",
            "click_sound"
    };
    /**
     * Shuffled card order built by shuffleDeck and consumed by dealTableau.
     */
    public static Vector deck;
    /**
     * Unshuffled source of the 52 Card objects. shuffleDeck empties it by moving one random
     * element into deck at each step.
     */
    public static Vector deckPool;
    /**
     * Seven tableau columns. Cursor column n (1 to 7) is tableau[n - 1]; element 0 is drawn first,
     * at the back, and the last element is the uncovered card.
     */
    public static Vector[] tableau = new Vector[7];
    /**
     * Face-down draw pile. dealThreeCards takes cards from its front and dealOneCard from its
     * back.
     */
    public static Vector stock;
    /**
     * Turned-up cards. Its last element is the playable card that pickOrDrop and canMoveTo use.
     */
    public static Vector waste;
    /**
     * Used only by dealThreeCards. Waste cards covered by the next deal wait here in dealt order
     * until the stock runs out and is refilled from them.
     */
    public static Vector recycled;
    /**
     * Four foundation piles, reached from cursor columns 10 to 13 as foundations[column % 9 - 1].
     * canMoveTo lets each grow only by one rank at a time in one suit, and checkWin looks for four
     * piles of 13.
     */
    public static Vector[] foundations = new Vector[4];
    /**
     * Horizontal pixel offset of the chosen back inside cards-back.png. setCardBackOffset sets it,
     * and releaseImages leaves it alone, so the chosen back survives image reloads.
     */
    public static int cardBackOffset;
    /**
     * Count of sounds loaded so far; drawLoading uses it as the index into preloadKeys.
     */
    public static int loadStep = 0;
    /**
     * Eleven stripes of stripeSize px cover x 0 to 176. Each drawStripes call widens them and
     * moves them left.
     */
    public static int[] stripeWidths = new int[11];
    public static int[] stripeX = new int[11];
    public static int stripeSize = 16;
    public static int stripeSpeed = 1;
    /**
     * Screen that drawStripes switches to once the wipe finishes. Each caller sets it right before
     * resetStripes.
     */
    public static int nextState = 0;
    /**
     * Frame numbers inside menu.png for each menu level. The index fields below choose an element,
     * and drawMainMenu multiplies that frame by menuHeight to find its row in the image.
     */
    public static int[] gameTypeFrames = {0, 1};
    public static int[] drawModeFrames = {2, 3};
    public static int[] cardBackFrames = {4, 5, 6, 7};
    public static int[] menuFrameEight = {8, 9};
    public static int menuFrameTen = 10;
    public static int menuFrameEleven = 11;
    public static int menuFrameTwelve = 12;
    public static int menuFrameThirteen = 13;
    public static int menuFrameFourteen = 14;
    public static int[] menuFrameFifteen = {15, 16};
    /**
     * Frames of the four top-level entries, indexed by menuIndex. Element 1 switches between 8 and
     * 9 to follow soundEnabled.
     */
    public static int[] menuFrames = {0, 8, 10, 11};
    /**
     * Frames currently shown by the draw-mode and card-back levels. drawMainMenu's fire branch
     * reads them back to decide drawMode and the back offset.
     */
    public static int drawModeFrame = 2;
    public static int cardBackFrame = 4;
    /**
     * menuIndex walks 0 to 3 and menuSubIndex 0 to 1, both wrapping. menuSelectionFlag becomes 1
     * once a game type is chosen, which moves the menu on to the draw-mode level.
     */
    public static int menuIndex = 0;
    public static int menuSubIndex = 0;
    public static int menuSelectionFlag = 0;
    /**
     * Indexes into drawModeFrames (0 to 1) and cardBackFrames (0 to 3); both wrap.
     */
    public static int drawModeIndex = 0;
    public static int cardBackIndex = 0;
    /**
     * With menuSelectionFlag these pick the main-menu level: inSubMenu leaves the top list, and
     * subMenuConfirmed passes from the draw-mode level to the card-back level. resetMenuState
     * clears both.
     */
    public static boolean inSubMenu = false;
    public static boolean subMenuConfirmed = false;
    public static int menuWidth;
    public static int menuHeight;
    /**
     * Pixel position of highlight.png. drawGame recomputes cursorX every frame from
     * selectedColumn. cursorY follows the column's last card, or moveCardUp and moveCardDown.
     */
    private static int cursorX = 23;
    private static int cursorY = 35;
    /**
     * Marker meaning no held card, used by selectedSource and selectedIndex.
     */
    private static int NO_SELECTION = -1;
    // columns 1-7 are the tableau, 8 the stock, 9 the waste, 10-13 the foundations
    private static int selectedColumn = 1;
    /**
     * The column a held card came from, or NO_SELECTION. It is never 8, since fire on the stock
     * deals instead.
     */
    private static int selectedSource = NO_SELECTION;
    /**
     * True from a pick in pickOrDrop until clearSelection. While it is set, up and down do nothing
     * and the next fire tries a drop.
     */
    private static boolean hasSelection = false;
    /**
     * Index, in the current tableau column, of the card the cursor points at. drawGame sets it to
     * the last card when the cursor snaps back, unless a card is held; moveCardUp and moveCardDown
     * shift it.
     */
    private static int selectedIndex = NO_SELECTION;
    private static boolean dropPending = false;
    /**
     * Set together with hasSelection at pick time. It keeps drawGame from changing selectedIndex
     * while the cursor roams to a drop target.
     */
    private static boolean pickedUp = false;
    private static boolean dealPending = false;
    private static boolean flipPending = false;
    /**
     * False means the next drawGame frame moves cursorY, and selectedIndex when nothing is held,
     * to the last card of the selected column. Every column change and clearSelection set it back
     * to false.
     */
    private static boolean cursorMoved = false;
    /**
     * Cleared by resetGameState, so drawGame sets the start score on the next game frame.
     */
    private static boolean gameInitialized = false;
    /**
     * Shown through drawMessage before a game started from the main menu.
     */
    public static String introText = "Geleceğin sesini duymak istiyorsanız "
            + "kartlara kulak verin. Sorunuzu sorun ve kartları açmaya "
            + "başlayın! Renkler ve işaretler size kendi mesajlarını "
            + "fısıldayacaklardır.";
    /**
     * pickMessage takes one entry at random: from winMessages after a win, from loseMessages after
     * a redeal. Both arrays hold ten entries.
     */
    public static String[] winMessages = {
            "Tebrikler, çok da zorlanmadınız! Bu işi oldu bilin.",
            "Hayalleriniz sonunda gerçek oluyor. Biraz sabredin!",
            "Kartlara göre herşey yolunda. Beklediğinize değecek!",
            "Daha iyisi olamazdı. İşler tam istediğiniz gibi olacak!",
            "Şans sizden yana görünüyor. Yüzünüz gülecek!",
            "Bunu isteyen sadece siz değilsiniz. Kalp kalbe karşı!",
            "Kalpler birleşiyor, hayaller gerçeğe dönüyor!",
            "Geriye sayım başladı! Dileğinizin gerçekleşmesine çok az kaldı!",
            "Mutluluk çok yakınınızda! Siz de kısa süre sonra göreceksiniz.",
            "Mükemmel! Duygularınız karşılıksız değil."
    };
    public static String[] loseMessages = {
            "Anlaşılan şeytanın bacağını henüz kıramamışsınız.",
            "Bu işte şans pek de sizden yana değil gibi.",
            "Yolunuz engellerle dolu. Ama moralinizi bozmayın.",
            "Zor görünüyor. Ama denemenin kime zararı var?",
            "Kartlar hayır diyor. Ya içinizdeki ses?",
            "Başkasına fırsat vermenizin vakti sizce de gelmedi mi?",
            "Kalbiniz kırılsın istemiyorsanız artık onu unutun.",
            "Bu işin olması için daha çok beklemeniz gerekecek.",
            "Kartlara güvenin ve daha fazla beklemeyin.",
            "Çevrenize bir bakın, üzülmeye değmeyeceğini göreceksiniz."
    };
    /**
     * Text that drawMessage wraps and shows. pickMessage sets it, or the main menu sets it to
     * introText.
     */
    public static String currentMessage = "";
    public static int lineHeight = 12;
    /**
     * Screen that drawMessage opens once the message is dismissed.
     */
    public static int nextStateAfterMessage = GameCanvas.SCREEN_GAME;
    /**
     * messageFits becomes false when page 1 cannot hold every line. messagePage is 1 or 2.
     */
    public static boolean messageFits = true;
    public static int messagePage = 1;
    /**
     * Where the source column's label stays frozen while a card is held. drawShortcuts records it
     * on the first frame after pickOrDrop sets savedCursorPending.
     */
    private static int savedCursorX = 0;
    private static int savedCursorY = 0;
    private static boolean savedCursorPending = false;
    /**
     * Counts stock refills for the refill charges and limits. dealThreeCards and dealOneCard share
     * it, and resetGameState sets it back to 0.
     */
    public static int recycleCount = 0;
    /**
     * Frames left before tickTimer counts the next second.
     */
    private static int tickCounter = TIMER_TICKS;
    /**
     * Options screen state. optionsMenuIndex (1 to 5) is the first-page entry, optionsSubIndex (1
     * to 2) the second-page entry, and optionsMainPage picks the page. resetMenuState restores all
     * four.
     */
    public static int optionsMenuIndex = 1;
    public static int optionsSubIndex = 1;
    public static boolean optionsMainPage = true;
    public static boolean optionsExit = false;
    /**
     * Start and end points of a move animation, taken from the cursor at pick time and at drop
     * time.
     */
    public static int pickX = 0;
    public static int pickY = 0;
    public static int dropX = 0;
    public static int dropY = 0;
    /**
     * Number of frames a card move lasts. Each frame covers one seventh of the distance, rounded
     * down.
     */
    public static final int ANIM_FRAMES_MAX = 7;
    public static int animFramesLeft = ANIM_FRAMES_MAX;
    /**
     * True while animateMove runs. drawGame then draws movingCards and reads no keys until it
     * clears.
     */
    public static boolean animating = false;
    /**
     * Current top-left corner of the first moving card.
     */
    public static int animX = 0;
    public static int animY = 0;
    /**
     * Absolute pixel distances from pick to drop, fixed at the start of each animation.
     */
    private static int animDistX;
    private static int animDistY;
    /**
     * Cards in flight. They sit in no pile until animateMove adds them to the target on the last
     * frame.
     */
    public static Vector movingCards = new Vector();
    /**
     * Vertical step between help text lines in drawHelpText; the page-full test uses it too.
     */
    public final static int HELP_LINE_SPACING = 10;
    public final static int FONT_SIZE_B = 10;
    public final static int FONT_SIZE_C = 10;
    public final static int FONT_SIZE_D = 10;
    /**
     * Entries of the help list, drawn by drawHelpMenu in this order and chosen with helpMenuIndex
     * 0 to 3.
     */
    public static String[] helpTabNames = {"Oyunun amacı",
            "Nasıl oynanır",
            "Oyunun kuralları",
            "Yardımdan çıkış"};
    /**
     * Characters with known widths. A character's position here picks its width in each charWidths
     * row.
     */
    private static char[] alphabet = {
            'A', 'B', 'C', 'Ç', 'D', 'E', 'F', 'G', 'Ğ', 'H', 'I', 'İ', 'J', 'K',
            'L', 'M', 'N', 'O', 'Ö', 'Q', 'P', 'R', 'S', 'Ş', 'T', 'U', 'Ü', 'V',
            'W', 'Y', 'X', 'Z', 'a', 'b', 'c', 'ç', 'd', 'e', 'f', 'g', 'ğ', 'h',
            'ı', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'ö', 'q', 'p', 'r', 's', 'ş',
            't', 'u', 'ü', 'v', 'w', 'y', 'x', 'z', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', '0', ',', '.', '?', '(', ')', '/', '\'', '!', ':', ' '};
    /**
     * Pixel widths per character, one row per font setting, indexed by alphabet position.
     * drawHelpText reads only row helpFontRow, so each row must be at least as long as alphabet.
     */
    private static int[][] charWidths = {
            {6, 6, 6, 6, 6, 5, 5, 6, 6, 6, 3, 3, 5, 6, 5, 8, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 8, 6, 6,
                    6, 4, 4, 4, 4, 4, 3, 3, 4, 4, 4, 2, 2, 3, 4, 3, 6, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 6, 4, 4, 4, 6, 6,
                    6, 6, 6, 6, 6, 6, 6, 6, 2, 2, 3, 3, 3, 4, 2, 2, 2, 5},
            {7, 7, 7, 7, 7, 6, 6, 7, 7, 7, 4, 4, 6, 7, 6, 9, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 9, 7, 7, 7, 7, 7,
                    6, 6, 7, 7, 6, 7, 7, 7, 3, 3, 5, 7, 3, 9, 7, 7, 7, 7, 7, 6, 6, 6, 6, 7, 7, 7, 9, 7, 7, 7, 6, 7, 7, 7, 7,
                    7, 7, 7, 7, 7, 4, 4, 7, 5, 5, 6, 4, 4, 4, 5},
            {9, 9, 9, 9, 9, 8, 8, 9, 9, 9, 6, 6, 8, 9, 8, 11, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 11, 9, 9, 9, 7, 7,
                    7, 7, 7, 6, 6, 7, 7, 7, 5, 5, 6, 7, 6, 9, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 9, 7, 7, 7, 9, 9, 9, 9, 9,
                    9, 9, 9, 9, 9, 5, 5, 6, 6, 6, 7, 5, 5, 5, 5},
            {7, 7, 7, 7, 7, 6, 6, 7, 7, 7, 4, 4, 6, 7, 6, 9, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 9, 7, 7, 7, 7, 7,
                    6, 6, 7, 7, 6, 7, 7, 7, 3, 3, 5, 7, 3, 9, 7, 7, 7, 7, 7, 6, 6, 6, 6, 7, 7, 7, 9, 7, 7, 7, 6, 7, 7, 7, 7,
                    7, 7, 7, 7, 7, 4, 4, 7, 5, 5, 6, 4, 4, 4, 5},
            {6, 6, 6, 6, 6, 5, 5, 6, 6, 6, 3, 3, 5, 6, 5, 8, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 8, 6, 6, 6, 4, 4,
                    4, 4, 4, 3, 3, 4, 4, 4, 2, 2, 3, 4, 3, 6, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 6, 4, 4, 4, 6, 6, 6, 6, 6,
                    6, 6, 6, 6, 6, 2, 2, 3, 3, 3, 4, 2, 2, 2, 5},
            {6, 6, 6, 6, 6, 5, 5, 6, 6, 6, 3, 3, 5, 6, 5, 8, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 8, 6, 6, 6, 4, 4,
                    4, 4, 4, 3, 3, 4, 4, 4, 2, 2, 3, 4, 3, 6, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 6, 4, 4, 4, 6, 6, 6, 6, 6,
                    6, 6, 6, 6, 6, 2, 2, 3, 3, 3, 4, 2, 2, 2, 5, 5, 5},
            {9, 9, 9, 9, 9, 8, 8, 9, 9, 9, 6, 6, 8, 9, 8, 11, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 11, 9, 9, 9, 7, 7,
                    7, 7, 7, 6, 6, 7, 7, 7, 5, 5, 6, 7, 6, 9, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 9, 7, 7, 7, 9, 9, 9, 9, 9,
                    9, 9, 9, 9, 9, 5, 5, 6, 6, 6, 7, 5, 5, 5, 5},
            {6, 6, 6, 6, 6, 5, 5, 6, 6, 6, 3, 3, 5, 6, 5, 8, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 8, 6, 6, 6, 4, 4,
                    4, 4, 4, 3, 3, 4, 4, 4, 2, 2, 3, 4, 3, 6, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 6, 4, 4, 4, 6, 6, 6, 6, 6,
                    6, 6, 6, 6, 6, 2, 2, 3, 3, 3, 4, 2, 2, 2, 5},
            {6, 6, 6, 6, 6, 5, 5, 6, 6, 6, 3, 3, 5, 6, 5, 8, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 8, 6, 6, 6, 4, 4,
                    4, 4, 4, 3, 3, 4, 4, 4, 2, 2, 3, 4, 3, 6, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 6, 4, 4, 4, 6, 6, 6, 6, 6,
                    6, 6, 6, 6, 6, 2, 2, 3, 3, 3, 4, 2, 2, 2, 5},
            {6, 6, 6, 6, 6, 5, 5, 6, 6, 6, 3, 3, 5, 6, 5, 8, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 8, 6, 6, 6, 4, 4,
                    4, 4, 4, 3, 3, 4, 4, 4, 2, 2, 3, 4, 3, 6, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 6, 4, 4, 4, 6, 6, 6, 6, 6,
                    6, 6, 6, 6, 6, 2, 2, 3, 3, 3, 4, 2, 2, 2, 5},
            {9, 9, 9, 9, 9, 8, 8, 9, 9, 9, 6, 6, 8, 9, 8, 11, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 11, 9, 9, 9, 7, 7,
                    7, 7, 7, 6, 6, 7, 7, 7, 5, 5, 6, 7, 6, 9, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 9, 7, 7, 7, 9, 9, 9, 9, 9,
                    9, 9, 9, 9, 9, 5, 5, 6, 6, 6, 7, 5, 5, 5, 5},
            {6, 6, 6, 6, 6, 5, 5, 6, 6, 6, 3, 3, 5, 6, 5, 8, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 8, 6, 6, 6, 4, 4,
                    4, 4, 4, 3, 3, 4, 4, 4, 2, 2, 3, 4, 3, 6, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 6, 4, 4, 4, 6, 6, 6, 6, 6,
                    6, 6, 6, 6, 6, 2, 2, 3, 3, 3, 4, 2, 2, 2, 5}
    };
    /**
     * Fixed help font choice: the width row used by drawHelpText, plus the style and size it
     * passes to Font.getFont.
     */
    private static int helpFontRow = 1;
    private static int helpFontStyle = Font.STYLE_PLAIN;
    private static int helpFontSize = Font.SIZE_SMALL;
    /**
     * Help text area, computed once at class initialization from the GameCanvas view size at that
     * moment. Text starts at x 10, and a line wraps when the next word would pass helpTextWidth.
     */
    private static int helpTextWidth = GameCanvas.viewWidth - 14;
    private static int helpTextHeight = GameCanvas.viewHeight - 35;
    /**
     * Start character index of each help page found so far, stored as strings. resetHelpPages
     * leaves just "0", and drawHelpText appends more.
     */
    private static Vector helpPages = new Vector();
    /**
     * Page currently shown, an index into helpPages.
     */
    private static int helpPageIndex;
    /**
     * 0 shows the help list. 1, 2 and 3 show helpRulesText, helpHowToText and helpScoringText.
     */
    static int helpMode = 0;
    protected static String helpRulesText = "Solitare’ de amacınız, farklı"
            + " renklerdeki kartları sayılarına göre eşleştirerek (ör: karo8, "
            + "sinek7, kupa6, sinek5 ..); kapalı kağıtların tümünü açmak; "
            + "ve destedekilerle birlikte Toplama Desteleri üzerinde "
            + "düzenlemektir. Oyun ekranının sağ üst köşesindeki 4 kart alanı "
            + "Toplama Desteleri olarak adlandırılır. Desteden yada kart "
            + "sıralarından As(1) açtığınız zaman As’ı bu Toplama destelerine "
            + "yerleştirerek kartları toplamaya başlarsınız. Oyunu bitirmek "
            + "için amacınız: kartları karo, maça, kupa, sinek türlerinde As(1)’tan"
            + " K(Papaz)’a kadar sıralı bir biçimde Toplama destelerinde "
            + "toplamaktır.";
    protected static String helpHowToText = "Solitare’e; Standart ve Vegas"
            + " oyunlarından birini seçerek başlarsınız. Daha sonra destedeki "
            + "kartların tek tek mi 3’er 3’er mi açılacağına karar vererek, "
            + "kartınızın desenini seçersiniz. Oyunun genelinde kart seçtiğiniz "
            + "kutuyu kontrol tuşları ile hareket ettirebilirsiniz."
            + " Bir kartı taşımak için: Kartın bulunduğu sıraya gelin; "
            + "arama tuşuna bir kere tıklayarak kartınızı seçin. Kartı taşımak "
            + "istediğiniz sıraya giderek orta kontrol tuşuna tekrar tıklayın. "
            + "(Bir kart bloğunu taşımak için blogun tepesindeki kartı "
            + "seçmelisiniz.) Kart sıralarına kolaylıkla ulaşmak için sıraların "
            + "tepesindeki numaraları tuşlayabilirsiniz. Desteden kart açmak "
            + "için: arama tuşunu kullanın.";
    protected static String helpScoringText = "Standard: Toplama Destelerine "
            + "kart eklemek: +10 puan ; Desteden sıraya kart koymak: +5 puan "
            + "; Kart sırasında kapalı bir kartı açmak: +5 puan ; Toplama "
            + "Destelerindeki bir kartı geri almak: -15 puan ; 3’lü dağıtma "
            + "sisteminde desteyi tekrar açtığınız 3 seferde bir: -20 ; "
            + "Tekli dağıtma sisteminde desteyi tekrar açmak: -100 ; "
            + "Her 10 saniyede: -2 puan | Vegas: Oyuna 52 puan bahis koyarak "
            + "başlarsınız."
            + " (eksi bakiye kırmızı ile gösterilir.) ; Toplama Destelerine "
            + "kart eklemek: +5 puan ; 3’lü dağıtma sisteminde oynuyorsanız, "
            + "desteye sadece 3 kere dönebilirsiniz. ; Tekli dağıtma sisteminde "
            + "oynuyorsanız, desteye sadece 1 kere dönebilirsiniz.";
    /**
     * helpMenuIndex is the highlighted help entry. helpReturnState 0 sends help's exit to the main
     * menu, and any other value sends it to the options screen.
     */
    static int helpMenuIndex = 0;
    static int helpReturnState = 0;
    public static int[] scoreSlots = new int[10];
    public static int bestScore = 0;
    public static int lastScore;
    public static boolean firstRun = true;
    public static int randomSeed = 14535;

    /**
     * Puts a new GameCanvas on screen and registers this MIDlet as GameCanvas.game. readSound
     * opens resources through it, so this must run before any sound loads.
     */
    public Solitaire() {
        canvas = new GameCanvas();
        GameCanvas.game = this;
        display = Display.getDisplay(this);
        display.setCurrent(canvas);
    }

    /**
     * Sets GameCanvas.started, shows the canvas again and repaints it, each time the platform
     * starts or resumes the MIDlet.
     */
    protected void startApp() throws MIDletStateChangeException {
        GameCanvas.started = true;
        display.setCurrent(canvas);
        canvas.repaint();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    /**
     * Builds 52 new Card objects, numbered 0 to 51, in deckPool. It then moves a random remaining
     * one to the end of deck 52 times, so deck ends as a permutation and deckPool ends empty.
     */
    public static void shuffleDeck() {
        deckPool = new Vector();
        deck = new Vector();
        for (int i = 0; i < 52; i++) {
            deckPool.addElement(new Card(i));
        }
        int cursor = 52;
        for (int j = 0; j < 4; j++) {
            for (int k = 0; k < 13; k++) {
                // With cursor 52, nextInt() % 52 lies in -51 to 51. Adding 1 gives -50 to 52, and
                // the absolute value 0 to 52.
                int p = Math.abs(new Random().nextInt() % cursor + 1);
                // Only cursor itself is out of range, so it is pulled down to cursor - 1, the last
                // valid index of deckPool.
                if (p == cursor && cursor != 0) {
                    p = (cursor - 1);
                }
                cursor--;
                deck.addElement(deckPool.elementAt(p));
                deckPool.removeElementAt(p);
            }
        }
    }

    /**
     * Column i receives i + 1 cards, 28 in all, each starting face down. The 24 cards then at the
     * front of deck are copied to the stock; deck still holds them.
     */
    public static void dealTableau() {
        // Every pile is replaced by a new Vector, so the previous game's cards are dropped here
        // too.
        for (int i = 0; i < 7; i++) {
            tableau[i] = new Vector();
        }
        for (int j = 0; j < 4; j++) {
            foundations[j] = new Vector();
        }
        stock = new Vector();
        waste = new Vector();
        recycled = new Vector();
        // Column i takes cards k = 0 to i. When k reaches i the column is full: i advances and k
        // becomes -1, so the loop increment starts the next column at 0. After column 6 gets its
        // seventh card, i becomes 7 and the break ends the loop with 28 cards dealt.
        int i = 0;
        for (int k = 0; k < 7; k++) {
            // Column card k is taken from deck position k and then removed from deck, so the deck
            // shrinks by one per card dealt.
            tableau[i].addElement(deck.elementAt(k));
            ((Card) (tableau[i].elementAt(k))).faceUp = false;
            deck.removeElementAt(k);
            if (i == k) {
                i++;
                k = -1;
            }
            if (i == 7) {
                break;
            }
        }
        for (int t = 0; t < 24; t++) {
            stock.addElement(deck.elementAt(t));
        }
        // Column v holds v + 1 cards, so element v is its last card, the only one turned face up.
        for (int v = 0; v < 7; v++) {
            ((Card) tableau[v].elementAt(v)).turnFaceUp();
        }
    }

    /**
     * cards-back.png holds four backs side by side, each a quarter of its width. The offset is i
     * quarters; on a 40 px wide image, i = 2 gives 20. The image is dropped straight after, since
     * only the number is kept.
     */
    private static void setCardBackOffset(int i) {
        if (cardBackImage == null) {
            cardBackImage = loadImage("cards-back.png");
        }
        cardBackOffset = ((cardBackImage.getWidth() / 4) * i);
        cardBackImage = null;
        runGc();
    }

    /**
     * Draws one loading frame and loads one sound per call, so the loading screen lasts
     * preloadKeys.length calls. progress is the filled gauge width in px: after call 3 of 5 it is
     * 3 * 100 / 5 = 60, and gauge.png is clipped to that width. After the last sound, the images
     * are released and a stripe wipe leads to the main menu.
     */
    public static void drawLoading(Graphics g) {
        if (titleImage == null) {
            titleImage = loadImage("title.png");
        }
        if (gaugeImage == null) {
            gaugeImage = loadImage("gauge.png");
        }
        if (gaugeEmptyImage == null) {
            gaugeEmptyImage = loadImage("gaugeE.png");
        }
        int x = (GameCanvas.viewWidth - 100) / 2;
        g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        g.drawImage(titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        if (loadStep == 0) {
            log("Preloading Images");
        }
        loadNamedSound(preloadKeys[loadStep]);
        loadStep++;
        int progress = loadStep * 100 / preloadKeys.length;
        g.setClip(x, 92, progress, 20);
        g.drawImage(gaugeImage, x, 92, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        g.drawImage(gaugeEmptyImage, x, 90, Graphics.LEFT | Graphics.TOP);
        if (loadStep == preloadKeys.length) {
            releaseImages();
            runGc();
            log("Preloading Images");
            nextState = GameCanvas.SCREEN_MAIN_MENU;
            resetStripes();
            GameCanvas.screen = GameCanvas.SCREEN_STRIPES;
        }
    }

    /**
     * Starts every stripe at width 0, centred in its 16 px band; stripe 3 begins at x 3 * 16 + 8 =
     * 56. Call it before each switch to SCREEN_STRIPES, or the wipe starts from its finished
     * widths and ends after one frame.
     */
    public static void resetStripes() {
        for (int i = 0; i < stripeWidths.length; i++) {
            stripeWidths[i] = 0;
            stripeX[i] = (i * stripeSize) + (stripeSize / 2);
        }
    }

    /**
     * Each call paints the stripes, then widens each by 2 * stripeSpeed and moves it left by
     * stripeSpeed, so it grows evenly about its centre. With stripeSize 16 and speed 1, the ninth
     * call paints width 16 at x i * 16, filling every band. The width then becomes 18, which
     * passes the test and opens nextState.
     */
    public static void drawStripes(Graphics g) {
        g.setColor(0, 0, 0);
        for (int i = 0; i < stripeWidths.length; i++) {
            g.fillRect(stripeX[i], 0, stripeWidths[i], GameCanvas.viewHeight);
            stripeWidths[i] += 2 * stripeSpeed;
            stripeX[i] -= stripeSpeed;
        }
        // Only stripe 0 is checked; every stripe changes by the same amounts, so all of them
        // finish together.
        if (stripeWidths[0] > stripeSize) {
            GameCanvas.screen = nextState;
        }
    }

    /**
     * Matches names with ==, which compares references. It works for the literals in preloadKeys
     * because Java shares equal string literals; an equal string built at run time would load
     * nothing. "hit_sound" fills clickSound and "click_sound" fills selectSound. Each file is read
     * with a 20000-byte limit.
     */
    protected static void loadNamedSound(String name) {
        if (name == "deal_sound") {
            dealSound = readSound("deal.wav", 20000);
        } else if (name == "menu_sound") {
            menuSound = readSound("menu.wav", 20000);
        } else if (name == "hit_sound") {
            clickSound = readSound("click_sound.wav", 20000);
        } else if (name == "hamle_sound") {
            moveSound = readSound("hamle.wav", 20000);
        } else if (name == "click_sound") {
            selectSound = readSound("kartselect.wav", 20000);
        }
    }

    /**
     * Drops every image reference, so the next draw method reloads whatever it needs.
     * cardBackOffset is untouched, so the chosen back is kept. Callers follow this with runGc.
     */
    public static void releaseImages() {
        gaugeImage = null;
        gaugeEmptyImage = null;
        titleImage = null;
        backgroundImage = null;
        cardsImage = null;
        cardBackImage = null;
        highlightImage = null;
        digitsImage = null;
        timeDigitsImage = null;
        shortcutsImage = null;
        shortcutsSelectedImage = null;
        optionsPopupImage = null;
        spareImage = null;
        arrowsImage = null;
        menuImage = null;
        cashImage = null;
        congratsImage = null;
        helpLinkImage = null;
        messageImage = null;
    }

    /**
     * Clears the current game and deals a new one. resetGameState empties the existing piles
     * before shuffleDeck and dealTableau replace them, so the piles must already exist, as they do
     * once the main menu has dealt the first game.
     */
    private static void restartGame() {
        resetGameState();
        runGc();
        shuffleDeck();
        dealTableau();
    }

    /**
     * Returns score, clock, refill count and cursor to their start values, empties every pile and
     * drops any held card through clearSelection. Clearing gameInitialized makes drawGame apply
     * the mode's start score again.
     */
    private static void resetGameState() {
        gameInitialized = false;
        cursorMoved = false;
        score = 0;
        elapsedSeconds = 0;
        recycleCount = 0;
        deckPool.removeAllElements();
        deck.removeAllElements();
        foundations[0].removeAllElements();
        foundations[1].removeAllElements();
        foundations[2].removeAllElements();
        foundations[3].removeAllElements();
        recycled.removeAllElements();
        waste.removeAllElements();
        stock.removeAllElements();
        tableau[0].removeAllElements();
        tableau[1].removeAllElements();
        tableau[2].removeAllElements();
        tableau[3].removeAllElements();
        tableau[4].removeAllElements();
        tableau[5].removeAllElements();
        tableau[6].removeAllElements();
        cursorX = 20;
        cursorY = 48;
        selectedColumn = 1;
        helpReturnState = 0;
        clearSelection();
    }

    /**
     * Puts the main and options menus back to their first entries and levels. It keeps only
     * soundEnabled, which decides whether the sound entry uses frame 8 or frame 9.
     */
    private static void resetMenuState() {
        menuFrames[0] = 0;
        if (soundEnabled) {
            menuFrames[1] = 8;
        } else {
            menuFrames[1] = 9;
        }
        menuFrames[2] = 10;
        menuFrames[3] = 11;
        drawModeFrame = 2;
        cardBackFrame = 4;
        menuIndex = 0;
        menuSubIndex = 0;
        menuSelectionFlag = 0;
        drawModeIndex = 0;
        cardBackIndex = 0;
        inSubMenu = false;
        subMenuConfirmed = false;
        optionsMenuIndex = 1;
        optionsSubIndex = 1;
        optionsMainPage = true;
        optionsExit = false;
        helpReturnState = 0;
    }

    /**
     * Draws the title and one menu.png frame between two arrows, and handles left, right and fire
     * for whichever of the four menu levels is active. Each handled key ends in clearKeys, so one
     * frame acts on at most one of right, left and fire, tested in that order.
     */
    public static void drawMainMenu(Graphics g) {
        if (titleImage == null) {
            titleImage = loadImage("title.png");
        }
        if (menuImage == null) {
            menuImage = loadImage("menu.png");
        }
        if (arrowsImage == null) {
            arrowsImage = loadImage("ok-sag-sol.png");
        }
        g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        g.drawImage(titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        int x = (GameCanvas.viewWidth - menuImage.getWidth()) / 2;
        int y = 85;
        menuWidth = menuImage.getWidth();
        // menu.png stacks MENU_FRAME_COUNT (18) frames vertically. A frame is shown by clipping to
        // one frame height and shifting the image up by frame * menuHeight. menuWidth and
        // menuHeight are set only here and are also used by drawOptionsMenu, so this screen must
        // be drawn first.
        menuHeight = (menuImage.getHeight() / MENU_FRAME_COUNT);
        int frame = 0;
        // Four levels share this screen: the top list (menuFrames[menuIndex]), the game-type
        // choice (frames 0 and 1, until menuSelectionFlag is set), the draw-mode choice (frames 2
        // and 3) and the card-back choice (frames 4 to 7).
        if (!inSubMenu) {
            frame = menuFrames[menuIndex] * menuHeight;
        } else if (menuSelectionFlag == 0) {
            frame = gameTypeFrames[menuSubIndex] * menuHeight;
        } else if (inSubMenu && !subMenuConfirmed) {
            frame = drawModeFrame * menuHeight;
        } else {
            frame = cardBackFrame * menuHeight;
        }
        g.setClip(x, y, menuWidth, menuHeight);
        g.drawImage(menuImage, x, y - frame, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        // Left arrow: the left half of ok-sag-sol.png, drawn 20 px before the menu frame.
        int arrowsX = x - 20;
        g.setClip(arrowsX, y, arrowsImage.getWidth() / 2, arrowsImage.getHeight());
        g.drawImage(arrowsImage, arrowsX, y, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        int arrowWidth = arrowsImage.getWidth() / 2;
        // Right arrow: the image is shifted left by half its width, so the clip shows its right
        // half, 10 px past the menu frame's right edge.
        g.setClip(arrowsX + 30 + menuImage.getWidth(), y, arrowsImage.getWidth() / 2, arrowsImage.getHeight());
        g.drawImage(arrowsImage, arrowsX + 30 + menuImage.getWidth() - arrowWidth, y, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        // Synced with soundEnabled every frame, since the options screen can toggle sound without
        // touching menuFrames.
        if (soundEnabled) {
            menuFrames[1] = 8;
        } else {
            menuFrames[1] = 9;
        }
        if (GameCanvas.keysDown > 0) {
            if ((GameCanvas.keysDown & GameCanvas.FLAG_RIGHT) > 0) {
                if (!inSubMenu) {
                    if (soundEnabled) {
                        playSound(menuSound, false);
                    }
                    menuIndex++;
                    // The top level wraps from 3 back to 0; each sub level wraps over its own
                    // frame count.
                    if (menuIndex == 4) {
                        menuIndex = 0;
                    }
                } else if (menuSelectionFlag == 0) {
                    if (soundEnabled) {
                        playSound(menuSound, false);
                    }
                    menuSubIndex++;
                    if (menuSubIndex == 2) {
                        menuSubIndex = 0;
                    }
                } else if (inSubMenu && !subMenuConfirmed) {
                    if (soundEnabled) {
                        playSound(menuSound, false);
                    }
                    drawModeIndex++;
                    if (drawModeIndex == 2) {
                        drawModeIndex = 0;
                    }
                    drawModeFrame = drawModeFrames[drawModeIndex];
                } else {
                    if (soundEnabled) {
                        playSound(menuSound, false);
                    }
                    cardBackIndex++;
                    if (cardBackIndex == 4) {
                        cardBackIndex = 0;
                    }
                    cardBackFrame = cardBackFrames[cardBackIndex];
                }
                clearKeys();
            }
            if ((GameCanvas.keysDown & GameCanvas.FLAG_LEFT) > 0) {
                if (!inSubMenu) {
                    if (soundEnabled) {
                        playSound(menuSound, false);
                    }
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = 3;
                    }
                } else if (menuSelectionFlag == 0) {
                    if (soundEnabled) {
                        playSound(menuSound, false);
                    }
                    menuSubIndex--;
                    if (menuSubIndex < 0) {
                        menuSubIndex = 1;
                    }
                } else if (inSubMenu && !subMenuConfirmed) {
                    if (soundEnabled) {
                        playSound(menuSound, false);
                    }
                    drawModeIndex--;
                    if (drawModeIndex < 0) {
                        drawModeIndex = 1;
                    }
                    drawModeFrame = drawModeFrames[drawModeIndex];
                } else {
                    if (soundEnabled) {
                        playSound(menuSound, false);
                    }
                    cardBackIndex--;
                    if (cardBackIndex < 0) {
                        cardBackIndex = 3;
                    }
                    cardBackFrame = cardBackFrames[cardBackIndex];
                }
                clearKeys();
            }
            if ((GameCanvas.keysDown & GameCanvas.FLAG_FIRE) > 0) {
                if (soundEnabled) {
                    playSound(clickSound, false);
                }
                if (!inSubMenu) {
                    switch (menuIndex) {
                        // Entry 0 only opens the game-type level. The gameMode set here is
                        // replaced when a type is confirmed.
                        case 0:
                            gameMode = MODE_STANDARD;
                            inSubMenu = true;
                            break;
                        case 1:
                            if (soundEnabled) {
                                soundEnabled = false;
                                menuFrames[1] = 9;
                            } else {
                                soundEnabled = true;
                                menuFrames[1] = 8;
                            }
                            break;
                        case 2:
                            clearKeys();
                            resetHelpPages();
                            nextState = GameCanvas.SCREEN_HELP;
                            resetStripes();
                            GameCanvas.screen = GameCanvas.SCREEN_STRIPES;
                            break;
                        // Sets GameCanvas.stopRequested and returns; nothing in this method exits
                        // the MIDlet directly.
                        case 3:
                            clearKeys();
                            GameCanvas.stopRequested = true;
                            break;
                        default:
                            break;
                    }
                } else if (menuSelectionFlag == 0) {
                    // Frame 0 is the Standard game, frame 1 Vegas.
                    if (gameTypeFrames[menuSubIndex] == 0) {
                        gameMode = MODE_STANDARD;
                    } else {
                        gameMode = MODE_VEGAS;
                    }
                    menuSelectionFlag = 1;
                } else if (inSubMenu && !subMenuConfirmed) {
                    // Frame 2 sets drawMode 2, which drawGame deals one card at a time. Frame 3
                    // sets drawMode 1, the three-card deal.
                    if (drawModeFrame == 2) {
                        drawMode = 2;
                    } else {
                        drawMode = 1;
                    }
                    subMenuConfirmed = true;
                } else {
                    // Frames 4 to 7 map to offsets 3 down to 0, so the first back offered is the
                    // rightmost one in cards-back.png.
                    if (cardBackFrame == 4) {
                        setCardBackOffset(3);
                    } else if (cardBackFrame == 5) {
                        setCardBackOffset(2);
                    } else if (cardBackFrame == 6) {
                        setCardBackOffset(1);
                    } else if (cardBackFrame == 7) {
                        setCardBackOffset(0);
                    } else {
                        setCardBackOffset(0);
                    }
                    clearKeys();
                    releaseImages();
                    runGc();
                    // This deal creates the piles. When the intro message is dismissed,
                    // drawMessage calls restartGame, which empties them and deals again, so play
                    // starts from that second deal.
                    shuffleDeck();
                    dealTableau();
                    nextStateAfterMessage = GameCanvas.SCREEN_GAME;
                    currentMessage = introText;
                    nextState = GameCanvas.SCREEN_MESSAGE;
                    resetStripes();
                    GameCanvas.screen = GameCanvas.SCREEN_STRIPES;
                }
                clearKeys();
            }
        }
    }

    /**
     * Draws one game frame in this order: start score on the first frame, background, tableau,
     * stock, waste, foundations, cursor, moving cards, labels, clock and score, then the win
     * check. Keys are read last, and only when no animation is running.
     */
    public static void drawGame(Graphics g) {
        int localX;
        int localY;
        // resetGameState clears gameInitialized, so the start score is applied on the first game
        // frame after each reset. MODE_VEGAS starts at VEGAS_START_SCORE (-52), any other mode at
        // 0.
        if (!gameInitialized) {
            if (gameMode == MODE_VEGAS) {
                score = VEGAS_START_SCORE;
            } else {
                score = 0;
            }
            gameInitialized = true;
        }
        if (backgroundImage == null) {
            backgroundImage = loadImage("background.png");
        }
        g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        if (gameMode == MODE_VEGAS) {
            if (cashImage == null) {
                cashImage = loadImage("cash.png");
            }
            // Vegas only: cash.png sits 63 px from the right edge and 18 px from the bottom of the
            // background.
            g.drawImage(cashImage, backgroundImage.getWidth() - 63, backgroundImage.getHeight() - 18, Graphics.LEFT | Graphics.TOP);
        }
        int startX = 23;
        int startY = 35;
        int offset = startY;
        // Column t sits at x 23 + 12 * t. Down a column, a face-down card adds 2 px and a face-up
        // card 6 px. So two hidden cards and one open card sit at y 35, 37 and 39, and a fourth
        // card would go to 45.
        for (int t = 0; t < 7; t++) {
            int vectorSize = tableau[t].size();
            int y = startY;
            for (int v = 0; v < vectorSize; v++) {
                localX = ((Card) tableau[t].elementAt(v)).getDrawX();
                localY = ((Card) tableau[t].elementAt(v)).getDrawY();
                boolean opened = ((Card) tableau[t].elementAt(v)).faceUp;
                int yZ = 2;
                int x = startX + (t * 12);
                // While cursorMoved is false, the cursor snaps to the last card of the selected
                // column. It sets cursorY and, when nothing is held, selectedIndex, then sets the
                // flag so that moveCardUp and moveCardDown can move it afterwards.
                if (!cursorMoved && (selectedColumn == t + 1) && (v == (vectorSize - 1))) {
                    cursorY = y;
                    if (!pickedUp) {
                        selectedIndex = v;
                    }
                    cursorMoved = true;
                }
                // cards.png is a grid of 13 by 4 cards. The clip shows one cell, and the image is
                // shifted by the card's getDrawX and getDrawY so that cell lands at x, y.
                if (opened) {
                    if (cardsImage == null) {
                        cardsImage = loadImage("cards.png");
                    }
                    g.setClip(x, y, cardsImage.getWidth() / 13, cardsImage.getHeight() / 4);
                    g.drawImage(cardsImage, x - localX, y - localY, Graphics.LEFT | Graphics.TOP);
                    g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
                } else {
                    if (cardBackImage == null) {
                        cardBackImage = loadImage("cards-back.png");
                    }
                    g.setClip(x, y, cardBackImage.getWidth() / 4, cardBackImage.getHeight());
                    g.drawImage(cardBackImage, x - cardBackOffset, y, Graphics.LEFT | Graphics.TOP);
                    g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
                }
                y += yZ;
                if (opened) {
                    y += 4;
                }
            }
        }
        // Only one back is drawn for the stock, at x 23, y 10, whatever the stock's size.
        if (!stock.isEmpty()) {
            if (cardBackImage == null) {
                cardBackImage = loadImage("cards-back.png");
            }
            g.setClip(startX, 10, cardBackImage.getWidth() / 4, cardBackImage.getHeight());
            g.drawImage(cardBackImage, startX - cardBackOffset, 10, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        }
        if (!waste.isEmpty()) {
            for (int wz = 0; wz < waste.size(); wz++) {
                localX = ((Card) waste.elementAt(wz)).getDrawX();
                localY = ((Card) waste.elementAt(wz)).getDrawY();
                ((Card) waste.elementAt(wz)).turnFaceUp();
                // Drawing stops at the first waste card whose flipped flag is set after
                // turnFaceUp. pickOrDrop sets that flag on a waste card it sends to a tableau
                // column.
                if (((Card) waste.elementAt(wz)).flipped == true) {
                    break;
                }
                int xZ;
                int yZ;
                // In three-card mode (drawMode 1) the waste fans out 4 px per card from x 35. In
                // single-card mode every card stacks at x 35.
                if (drawMode == 1) {
                    xZ = (35 + wz * 4);
                    yZ = 10;
                } else {
                    xZ = (35);
                    yZ = 10;
                }
                if (cardsImage == null) {
                    cardsImage = loadImage("cards.png");
                }
                g.setClip(xZ, yZ, cardsImage.getWidth() / 13, cardsImage.getHeight() / 4);
                g.drawImage(cardsImage, xZ - localX, yZ - localY, Graphics.LEFT | Graphics.TOP);
                g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
            }
        }
        // Foundation slot s shows only its top card, at x 59 + 12 * s, y 10.
        for (int slot = 0; slot < 4; slot++) {
            int vY = 10;
            int vX = 59 + slot * 12;
            if (!foundations[slot].isEmpty()) {
                if (cardsImage == null) {
                    cardsImage = loadImage("cards.png");
                }
                Card activeCard = ((Card) foundations[slot].lastElement());
                localX = activeCard.getDrawX();
                localY = activeCard.getDrawY();
                g.setClip(vX, vY, cardsImage.getWidth() / 13, cardsImage.getHeight() / 4);
                g.drawImage(cardsImage, vX - localX, vY - localY, Graphics.LEFT | Graphics.TOP);
                g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
            }
        }
        // Top-row columns put the cursor at y 10. Its x follows the pile: stock 23, and waste 35,
        // or in three-card mode over the last fanned card (three cards give 35 + 4 * 2 = 43).
        // Foundations are at 59, 71, 83 and 95.
        if (selectedColumn > 7) {
            if (selectedColumn == 8) {
                cursorX = startX;
            } else if (selectedColumn == 9) {
                if (drawMode == 1) {
                    cursorX = (35 + 4 * (waste.size() - 1));
                } else {
                    cursorX = (35);
                }
            } else if (selectedColumn == 10) {
                cursorX = 59;
            } else if (selectedColumn == 11) {
                cursorX = 71;
            } else if (selectedColumn == 12) {
                cursorX = 83;
            } else if (selectedColumn == 13) {
                cursorX = 95;
            }
            cursorY = 10;
        } else {
            // Tableau column n puts the cursor at x 23 + 12 * (n - 1). cursorY keeps the value set
            // by the snap or by up and down, except on an empty column, where it goes back to 35.
            cursorX = startX + (selectedColumn - 1) * 12;
            if (tableau[selectedColumn - 1].isEmpty()) {
                cursorY = startY;
            }
        }
        if (highlightImage == null) {
            highlightImage = loadImage("highlight.png");
        }
        g.drawImage(highlightImage, cursorX, cursorY, Graphics.LEFT | Graphics.TOP);
        // While animating, the moving cards are drawn where they are and then advanced one frame.
        // animateMove adds them to their pile on its seventh call.
        if (animating) {
            drawMovingCards(g);
            animateMove();
        }
        drawShortcuts(g);
        tickTimer();
        drawScoreAndTime(g);
        // checkWin runs before the animating test and itself waits for the animation to end, so
        // the last card lands before the win screen. On a win it clears the keys, so the key block
        // below is skipped.
        checkWin();
        // Keys are neither read nor cleared while animating, so selectedColumn cannot change
        // before animateMove uses it as the target.
        if (animating) {
            return;
        }
        // Within this block each handled key calls clearKeys, so the tests after it see no keys
        // and at most one action runs per frame, in the order below.
        if (GameCanvas.keysDown > 0) {
            // The soft keys are read from keyMask rather than keysDown. Either one releases all
            // images and leaves for screen 8.
            if ((GameCanvas.keyMask & GameCanvas.KEY_SOFT_RIGHT) > 0 || (GameCanvas.keyMask & GameCanvas.KEY_SOFT_LEFT) > 0) {
                clearKeys();
                releaseImages();
                runGc();
                nextState = GameCanvas.SCREEN_OPTIONS;
                resetStripes();
                GameCanvas.screen = GameCanvas.SCREEN_STRIPES;
                return;
            }
            // Keys 1 to 8 jump straight to columns 1 to 8. Key 9 jumps to the waste only while it
            // holds a card.
            if ((GameCanvas.keysDown & GameCanvas.KEY_DIGIT_1) > 0) {
                cursorMoved = false;
                selectedColumn = 1;
                clearKeys();
            }
            if ((GameCanvas.keysDown & GameCanvas.KEY_DIGIT_2) > 0) {
                cursorMoved = false;
                selectedColumn = 2;
                clearKeys();
            }
            if ((GameCanvas.keysDown & GameCanvas.KEY_DIGIT_3) > 0) {
                cursorMoved = false;
                selectedColumn = 3;
                clearKeys();
            }
            if ((GameCanvas.keysDown & GameCanvas.KEY_DIGIT_4) > 0) {
                cursorMoved = false;
                selectedColumn = 4;
                clearKeys();
            }
            if ((GameCanvas.keysDown & GameCanvas.KEY_DIGIT_5) > 0) {
                cursorMoved = false;
                selectedColumn = 5;
                clearKeys();
            }
            if ((GameCanvas.keysDown & GameCanvas.KEY_DIGIT_6) > 0) {
                cursorMoved = false;
                selectedColumn = 6;
                clearKeys();
            }
            if ((GameCanvas.keysDown & GameCanvas.KEY_DIGIT_7) > 0) {
                cursorMoved = false;
                selectedColumn = 7;
                clearKeys();
            }
            if ((GameCanvas.keysDown & GameCanvas.KEY_DIGIT_8) > 0) {
                cursorMoved = false;
                selectedColumn = 8;
                clearKeys();
            }
            if ((GameCanvas.keysDown & GameCanvas.KEY_DIGIT_9) > 0) {
                if (waste.isEmpty()) {
                    clearKeys();
                    return;
                } else {
                    cursorMoved = false;
                    selectedColumn = 9;
                    clearKeys();
                }
            }
            // Key 0 moves the cursor to the foundation chosen by selectSelectedFoundation.
            if ((GameCanvas.keysDown & GameCanvas.KEY_DIGIT_0) > 0) {
                cursorMoved = false;
                selectSelectedFoundation();
                clearKeys();
            }
            // Right steps through columns 1 to 13 and wraps to 1; left steps back and wraps 0 to
            // 13. Column 9 is skipped while the waste is empty.
            if ((GameCanvas.keysDown & GameCanvas.FLAG_RIGHT) > 0) {
                cursorMoved = false;
                selectedColumn++;
                if (selectedColumn == 9) {
                    if (waste.isEmpty()) {
                        selectedColumn = 10;
                    }
                }
                if (selectedColumn == 14) {
                    selectedColumn = 1;
                }
                clearKeys();
            }
            if ((GameCanvas.keysDown & GameCanvas.FLAG_LEFT) > 0) {
                cursorMoved = false;
                selectedColumn--;
                if (selectedColumn == 9) {
                    if (waste.isEmpty()) {
                        selectedColumn = 8;
                    }
                }
                if (selectedColumn == 0) {
                    selectedColumn = 13;
                }
                clearKeys();
            }
            // Up and down move inside a tableau column, and only while nothing is held.
            if ((GameCanvas.keysDown & GameCanvas.FLAG_UP) > 0) {
                clearKeys();
                if (hasSelection) {
                    return;
                }
                if (selectedColumn > 0 && selectedColumn < 8) {
                    moveCardUp();
                }
            }
            if ((GameCanvas.keysDown & GameCanvas.FLAG_DOWN) > 0) {
                clearKeys();
                if (hasSelection) {
                    return;
                }
                if (selectedColumn > 0 && selectedColumn < 8) {
                    moveCardDown();
                }
            }
            // On the stock (column 8) fire deals instead of picking, so selectedSource is never 8.
            // drawMode 1 runs the three-card deal, 2 the single-card deal.
            if ((GameCanvas.keysDown & GameCanvas.FLAG_FIRE) > 0) {
                if (selectedColumn == 8) {
                    if ((!stock.isEmpty()) && soundEnabled) {
                        playSound(dealSound, false);
                    }
                    if (drawMode == 1) {
                        dealThreeCards();
                    } else {
                        dealOneCard();
                    }
                    // clearSelection runs after every deal, so a card still held when fire lands
                    // on the stock is let go.
                    clearSelection();
                    clearKeys();
                    return;
                } else {
                    // On any other column, fire picks up the card at the cursor or drops the held
                    // one.
                    pickOrDrop();
                    clearKeys();
                }
            }
            // Any remaining key is discarded here, so unhandled keys do not build up.
            clearKeys();
        }
    }

    /**
     * Moves the cursor to the foundation whose top card has the held card's suit, checking columns
     * 10 to 13 in order, and else to the first empty foundation. Nothing moves when the held card
     * came from a foundation. With nothing held, the cursor just lands on column 10.
     */
    public static void selectSelectedFoundation() {
        if (selectedSource > 9 && selectedSource < 14) {
            return;
        }
        selectedColumn = 10;
        if (!hasSelection) {
            return;
        }
        // The held card is the waste top, or card selectedIndex of the source column; for a run,
        // that is the run's first card.
        Card selected;
        if (selectedSource == 9) {
            selected = (Card) waste.lastElement();
        } else {
            selected = (Card) tableau[selectedSource - 1].elementAt(selectedIndex);
        }
        int c = selected.suit;
        // column % 9 - 1 maps 10 to 13 onto foundations 0 to 3: 10 gives 1 - 1 = 0, and 13 gives 4
        // - 1 = 3.
        if (!foundations[selectedColumn % 9 - 1].isEmpty()) {
            if (c == ((Card) foundations[selectedColumn % 9 - 1].lastElement()).suit) {
                selectedColumn = 10;
                return;
            }
        }
        selectedColumn = 11;
        if (!foundations[selectedColumn % 9 - 1].isEmpty()) {
            if (c == ((Card) foundations[selectedColumn % 9 - 1].lastElement()).suit) {
                selectedColumn = 11;
                return;
            }
        }
        selectedColumn = 12;
        if (!foundations[selectedColumn % 9 - 1].isEmpty()) {
            if (c == ((Card) foundations[selectedColumn % 9 - 1].lastElement()).suit) {
                selectedColumn = 12;
                return;
            }
        }
        selectedColumn = 13;
        if (!foundations[selectedColumn % 9 - 1].isEmpty()) {
            if (c == ((Card) foundations[selectedColumn % 9 - 1].lastElement()).suit) {
                selectedColumn = 13;
                return;
            }
        }
        // No suit matched, so take the first empty foundation. If none is empty, the cursor ends
        // on 13.
        selectedColumn = 10;
        if (foundations[selectedColumn % 9 - 1].isEmpty()) {
            return;
        }
        selectedColumn = 11;
        if (foundations[selectedColumn % 9 - 1].isEmpty()) {
            return;
        }
        selectedColumn = 12;
        if (foundations[selectedColumn % 9 - 1].isEmpty()) {
            return;
        }
        selectedColumn = 13;
    }

    /**
     * Draws movingCards from animX, animY, with each later card 10 px below the one before, so a
     * run keeps its order while it travels.
     */
    public static void drawMovingCards(Graphics g) {
        if (cardsImage == null) {
            cardsImage = loadImage("cards.png");
        }
        int localX = animX;
        int localY = animY;
        for (int t = 0; t < movingCards.size(); t++) {
            int dX = ((Card) movingCards.elementAt(t)).getDrawX();
            int dY = ((Card) movingCards.elementAt(t)).getDrawY();
            g.setClip(localX, localY, cardsImage.getWidth() / 13, cardsImage.getHeight() / 4);
            g.drawImage(cardsImage, localX - dX, localY - dY, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
            localY = localY + 10;
        }
    }

    /**
     * A win is four foundations of 13 cards each. Game and menu state are reset before SCREEN_WIN
     * is shown, so the piles are already empty when drawWin runs.
     */
    public static void checkWin() {
        int f1 = foundations[0].size();
        int f2 = foundations[1].size();
        int f3 = foundations[2].size();
        int f4 = foundations[3].size();
        if (f1 == 13 && f2 == 13 && f3 == 13 && f4 == 13) {
            if (!animating) {
                clearKeys();
                releaseImages();
                runGc();
                resetGameState();
                resetMenuState();
                runGc();
                GameCanvas.screen = GameCanvas.SCREEN_WIN;
            }
        }
    }

    /**
     * Shows tebrikler.png until any key is pressed. It then deals a fresh game, picks a win
     * message and routes through drawMessage to the main menu.
     */
    public static void drawWin(Graphics g) {
        if (congratsImage == null) {
            congratsImage = loadImage("tebrikler.png");
        }
        g.drawImage(congratsImage, (GameCanvas.viewWidth) / 2, (GameCanvas.viewHeight) / 2, Graphics.TOP | Graphics.HCENTER);
        if (GameCanvas.keysDown > 0) {
            clearKeys();
            releaseImages();
            runGc();
            resetMenuState();
            runGc();
            restartGame();
            pickMessage(0);
            nextStateAfterMessage = GameCanvas.SCREEN_MAIN_MENU;
            nextState = GameCanvas.SCREEN_MESSAGE;
            resetStripes();
            GameCanvas.screen = GameCanvas.SCREEN_STRIPES;
        }
    }

    /**
     * type 0 reads winMessages and any other value reads loseMessages, using one random index from
     * 0 to 9 computed from winMessages.length. loseMessages must therefore be at least that long.
     */
    public static void pickMessage(int type) {
        int n = Math.abs(new Random().nextInt() % winMessages.length);
        if (n > 9) {
            n = 9;
        }
        if (type == 0) {
            currentMessage = winMessages[n];
        } else {
            currentMessage = loseMessages[n];
        }
    }

    /**
     * Text wraps at 95 px in the small monospace font and starts at y 42, lineHeight apart. Page
     * 1 shows lines 1 to 5. A sixth line sets messageFits false, and the next key shows page 2
     * with lines 6 onward: 8 lines give 1 to 5, then 6 to 8.
     */
    public static void drawMessage(Graphics g) {
        if (messageImage == null) {
            messageImage = loadImage("message-screen.png");
        }
        g.drawImage(messageImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        int y = 0;
        int x = 19;
        int lineCount = 0;
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // The text is rewrapped every frame with the same monospace font that draws it, so
        // measured and drawn widths agree.
        Vector lines = wrapText(currentMessage, Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL), 95);
        Enumeration e = lines.elements();
        while (e.hasMoreElements()) {
            lineCount++;
            String line = (String) e.nextElement();
            if (lineCount > 5 && messagePage == 1) {
                messageFits = false;
                break;
            }
            // Page 2 skips the first five lines and draws every line after them, starting at y 42.
            if (messagePage == 2 && lineCount < 6) {
                continue;
            }
            g.drawString(line, x, 42 + y, Graphics.LEFT | Graphics.TOP);
            y = y + lineHeight;
        }
        if (GameCanvas.keysDown > 0) {
            clearKeys();
            // When the message fits, any key restarts the game, resets the menus and leaves for
            // nextStateAfterMessage. Otherwise the key only turns to page 2, and the key after
            // that leaves.
            if (messageFits) {
                messagePage = 1;
                messageFits = true;
                releaseImages();
                runGc();
                restartGame();
                resetMenuState();
                runGc();
                nextState = nextStateAfterMessage;
                resetStripes();
                GameCanvas.screen = GameCanvas.SCREEN_STRIPES;
            } else {
                messagePage = 2;
                messageFits = true;
            }
        }
    }

    /**
     * Greedy wrap on spaces, measured with the font's charWidth. A space is appended so the last
     * word also ends in one. On overflow, the line up to and including the last space is emitted,
     * and scanning resumes just after that space. A line that holds no space is broken where it is
     * full, before the character that overflowed (a lone character wider than the line keeps a
     * line of its own). An empty string yields one line holding a single space.
     */
    public static Vector wrapText(String s, Font current, int W) {
        Vector result = new Vector();
        s += " ";
        int row = 0;
        int width = 0;
        String currentLine = "";
        String lastSpaceLine = "";
        // If every character were 6 px wide and W were 95, "aaaa bbbb cccc dddd" would give two
        // lines. The 16th character reaches 96 px, so "aaaa bbbb cccc " is emitted, j returns to
        // the space at index 14, and "dddd " becomes the last line.
        for (int j = 0; j < s.length(); j++) {
            char endChar = (s.charAt(j));
            currentLine += (String.valueOf(endChar));
            width += (current.charWidth((s.charAt(j))));
            if (width > W) {
                width = 0;
                if (lastSpaceLine.length() == 0) {
                    // The line has no space, so keep all but the overflowing character (at least
                    // one) and set row so the loop increment rescans from that character. A
                    // 17-character run from index 0 that overflows at j 16 gives end 16 and row
                    // 15, so scanning resumes at 16.
                    int end = Math.max(1, currentLine.length() - 1);
                    lastSpaceLine = currentLine.substring(0, end);
                    row = j - currentLine.length() + end;
                }
                result.addElement(lastSpaceLine);
                currentLine = "";
                lastSpaceLine = "";
                j = row;
            } else if ((s.charAt(j)) == ' ') {
                row = j;
                lastSpaceLine = currentLine;
            }
        }
        // The remainder, ending in the appended space, is added as the last line.
        result.addElement(currentLine);
        return result;
    }

    /**
     * Draws the column number labels from shortcuts.png, frame n - 1 for column n, frameHeight + 2
     * px above the row. While a card is held, one label stays frozen at the source column and
     * another follows the cursor. Foundation sources and targets use shortcuts-0.png at 58, 1
     * instead.
     */
    public static void drawShortcuts(Graphics g) {
        if (shortcutsImage == null) {
            shortcutsImage = loadImage("shortcuts.png");
        }
        if (shortcutsSelectedImage == null) {
            shortcutsSelectedImage = loadImage("shortcuts-0.png");
        }
        // frameWidth is one ninth of shortcuts.png: one label for each of columns 1 to 9.
        int frameWidth = shortcutsImage.getWidth() / 9;
        int frameHeight = shortcutsImage.getHeight();
        int scx = 23;
        int scy = 35;
        int distance = 0;
        if (selectedColumn > 7 && selectedColumn < 14) {
            scy = 10;
        }
        int localX = cursorX - 1;
        // Over the waste the label sits at the fixed x 34 rather than following the fanned cursor.
        if (selectedColumn == 9) {
            localX = 34;
        }
        // Labels sit frameHeight + 2 px above y 35 for tableau columns and above y 10 for the top
        // row.
        int localY = scy - (frameHeight + 2);
        int move = 0;
        if (selectedSource != NO_SELECTION) {
            // This runs on the first frame after a pick. drawShortcuts comes before key handling
            // in drawGame, so on that frame the cursor is still on the source column.
            if (savedCursorPending) {
                savedCursorX = localX;
                savedCursorY = localY;
            }
            savedCursorPending = false;
            // A foundation source is marked by one shortcuts-0.png image rather than a per-column
            // label.
            if (selectedSource > 9 && selectedSource < 14) {
                g.drawImage(shortcutsSelectedImage, 58, 1, Graphics.LEFT | Graphics.TOP);
                g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
            } else {
                int wz = selectedSource - 1;
                distance = wz * frameWidth;
                g.setClip(savedCursorX, savedCursorY, frameWidth, frameHeight);
                g.drawImage(shortcutsImage, savedCursorX - distance, savedCursorY, Graphics.LEFT | Graphics.TOP);
                g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
            }
        }
        if (hasSelection) {
            if (selectedColumn > 9 && selectedColumn < 14) {
                g.drawImage(shortcutsSelectedImage, 58, 1, Graphics.LEFT | Graphics.TOP);
                g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
            } else {
                move = selectedColumn - 1;
                distance = move * frameWidth;
                g.setClip(localX, localY, frameWidth, frameHeight);
                g.drawImage(shortcutsImage, localX - distance, localY, Graphics.LEFT | Graphics.TOP);
                g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
            }
        }
    }

    /**
     * Moves the selection one card up the column, only onto a face-up card and never above index
     * 0. The 6 px step matches drawGame's spacing after a face-up card. Columns with one card or
     * none are left alone.
     */
    private static void moveCardUp() {
        if (tableau[selectedColumn - 1].size() > 1) {
            if (selectedIndex == 0) {
                return;
            }
            if (((Card) (tableau[selectedColumn - 1].elementAt(selectedIndex - 1))).faceUp) {
                selectedIndex--;
                cursorY -= 6;
            }
        }
    }

    /**
     * Moves the selection one card, 6 px, down the column, stopping at its last card. Columns with
     * one card or none are left alone.
     */
    private static void moveCardDown() {
        if (tableau[selectedColumn - 1].size() > 1) {
            if (selectedIndex == tableau[selectedColumn - 1].size() - 1) {
                return;
            }
            selectedIndex++;
            cursorY += 6;
        }
    }

    /**
     * The first fire picks: empty tableau columns and empty foundations are refused, the cursor
     * spot becomes the animation start, and the column becomes selectedSource. The second fire
     * drops: a move that canMoveTo accepts goes into movingCards or straight onto the pile, and in
     * every case the selection is then cleared.
     */
    private static void pickOrDrop() {
        if (!hasSelection) {
            if (selectedColumn > 9 && selectedColumn < 14) {
                if (foundations[selectedColumn % 9 - 1].isEmpty()) {
                    return;
                }
            } else if (selectedColumn > 0 && selectedColumn < 8) {
                if (tableau[selectedColumn - 1].isEmpty()) {
                    return;
                }
            }
            hasSelection = true;
            savedCursorPending = true;
            if (soundEnabled) {
                playSound(moveSound, false);
            }
            // The pick point is where the animation starts; for a tableau run it is the y of the
            // run's first card.
            pickX = cursorX;
            pickY = cursorY;
            selectedSource = selectedColumn;
            pickedUp = true;
        } else {
            // hasSelection and pickedUp are set and cleared together, so this branch is the drop.
            if (hasSelection && pickedUp) {
                if (soundEnabled) {
                    playSound(moveSound, false);
                }
                // canMoveTo reads selectedSource and selectedIndex, so it must run before
                // clearSelection sets them to NO_SELECTION.
                if (canMoveTo(selectedSource, selectedColumn)) {
                    dropX = cursorX;
                    dropY = cursorY;
                    if (soundEnabled) {
                        playSound(moveSound, false);
                    }
                    if (selectedColumn > 0 && selectedColumn < 8) {
                        // The waste card goes into movingCards and joins the column when the
                        // animation ends. It leaves the waste at once. It earns 5 points only in
                        // MODE_STANDARD.
                        if (selectedSource == 9) {
                            Card mCard = ((Card) waste.lastElement());
                            mCard.flipped = true;
                            movingCards.addElement(mCard);
                            animateMove();
                            waste.removeElementAt(waste.size() - 1);
                            if (gameMode == MODE_STANDARD) {
                                adjustScore(0, 5);
                            }
                        } else if (selectedSource > 9 && selectedSource < 14) {
                            // A card taken back from a foundation moves at once, without
                            // animation, and costs 15 points in MODE_STANDARD.
                            tableau[selectedColumn - 1].addElement(foundations[selectedSource % 9 - 1].lastElement());
                            foundations[selectedSource % 9 - 1].removeElement(foundations[selectedSource % 9 - 1].lastElement());
                            if (gameMode == MODE_STANDARD) {
                                adjustScore(1, 15);
                            }
                        } else {
                            // Copies the run, which is the card at selectedIndex and every card
                            // after it, into movingCards in order before the animation starts.
                            for (int j = selectedIndex; j < tableau[selectedSource - 1].size(); j++) {
                                movingCards.addElement(tableau[selectedSource - 1].elementAt(j));
                            }
                            animateMove();
                            // Removing at selectedIndex once per card takes the whole run. A
                            // source of size 5 with selectedIndex 2 removes three times at index
                            // 2.
                            int sSize = tableau[selectedSource - 1].size();
                            for (int j = selectedIndex; j < sSize; j++) {
                                tableau[selectedSource - 1].removeElementAt(selectedIndex);
                            }
                            // The newly exposed card is turned face up. It earns 5 points in
                            // MODE_STANDARD only if it was face down.
                            if (!tableau[selectedSource - 1].isEmpty()) {
                                if (!((Card) tableau[selectedSource - 1].lastElement()).faceUp) {
                                    if (gameMode == MODE_STANDARD) {
                                        adjustScore(0, 5);
                                    }
                                }
                                ((Card) tableau[selectedSource - 1].lastElement()).faceUp = true;
                            }
                        }
                    }
                    // A foundation takes one card: the waste top, or the tableau card at
                    // selectedIndex. It earns 10 points in MODE_STANDARD and 5 in any other mode.
                    if (selectedColumn > 9 && selectedColumn < 14) {
                        Card mCard;
                        if (selectedSource == 9) {
                            mCard = ((Card) waste.lastElement());
                        } else {
                            mCard = ((Card) tableau[selectedSource - 1].elementAt(selectedIndex));
                        }
                        movingCards.addElement(mCard);
                        animateMove();
                        if (selectedSource == 9) {
                            waste.removeElementAt(waste.size() - 1);
                        } else {
                            // canMoveTo has checked that a tableau card is its column's last, so
                            // removing at selectedIndex takes just that card.
                            tableau[selectedSource - 1].removeElementAt(selectedIndex);
                            if (!tableau[selectedSource - 1].isEmpty()) {
                                ((Card) tableau[selectedSource - 1].lastElement()).faceUp = true;
                            }
                        }
                        if (gameMode == MODE_STANDARD) {
                            adjustScore(0, 10);
                        } else {
                            adjustScore(0, 5);
                        }
                    }
                    // clearSelection leaves selectedColumn alone, so animateMove still finds the
                    // target on the last frame.
                    clearSelection();
                } else {
                    clearSelection();
                }
            }
        }
    }

    /**
     * i 0 adds s, i 1 subtracts it, and any other i leaves the score unchanged.
     */
    private static void adjustScore(int i, int s) {
        if (i == 0) {
            score = score + s;
        } else if (i == 1) {
            score = score - s;
        }
    }

    /**
     * Used when drawMode is 1. Each press moves the waste into recycled and turns up to three
     * cards from the front of the stock, so the waste never holds more than three. On an empty
     * stock, recycled (with the waste appended) goes back to the stock in dealt order, so the
     * cards come round in the same sequence.
     */
    private static void dealThreeCards() {
        if (stock.isEmpty() && !(recycled.isEmpty())) {
            // recycleCount counts refills. In MODE_STANDARD every third refill costs 20 points and
            // restarts the count. In any other mode the count stops at 3, and that attempt and
            // every later one return without dealing, so only two refills go through.
            if (recycleCount < 3) {
                recycleCount++;
            }
            if (recycleCount == 3) {
                if (gameMode == MODE_STANDARD) {
                    adjustScore(1, 20);
                    recycleCount = 0;
                } else {
                    return;
                }
            }
            if (!waste.isEmpty()) {
                for (int j = 0; j < waste.size(); j++) {
                    recycled.addElement(waste.elementAt(j));
                }
                waste.removeAllElements();
            }
            for (int j = 0; j < recycled.size(); j++) {
                stock.addElement(recycled.elementAt(j));
            }
            recycled.removeAllElements();
        }
        if (waste.isEmpty()) {
            int j = 0;
            // Takes up to three cards from the front of the stock; with fewer left, it takes all
            // of them.
            while (j < stock.size() && j != 3) {
                waste.addElement(stock.elementAt(j));
                j++;
            }
            // Each dealt card is then taken out of the stock with removeElement, which drops the
            // first element equal to it.
            for (j = 0; j < waste.size(); j++) {
                stock.removeElement(waste.elementAt(j));
            }
        } else {
            // A non-empty waste is first moved to recycled, then the method calls itself once with
            // an empty waste. With 5 cards in stock, press 1 deals 3, and press 2 recycles them
            // and deals 2. Press 3 recycles those, refills the stock from the 5 recycled cards and
            // deals 3 again.
            for (int j = 0; j < waste.size(); j++) {
                recycled.addElement(waste.elementAt(j));
            }
            waste.removeAllElements();
            dealThreeCards();
        }
    }

    /**
     * Used when drawMode is 2. Turns the last stock card onto the waste. A press on an empty
     * stock only refills it and deals nothing.
     */
    private static void dealOneCard() {
        if (stock.isEmpty()) {
            // In MODE_STANDARD every refill costs 100 points. In any other mode recycleCount
            // reaches 1 on the first attempt and the call returns there.
            if (recycleCount < 1) {
                recycleCount++;
            }
            // The refill charge comes before the waste is checked, so in MODE_STANDARD a press
            // with both stock and waste empty still costs 100.
            if (recycleCount == 1) {
                if (gameMode == MODE_STANDARD) {
                    adjustScore(1, 100);
                    recycleCount = 0;
                } else {
                    return;
                }
            }
            // The waste goes back in reverse, which restores the stock's order. Stock A, B, C
            // deals C, B, A, and the refill adds A, B, C again, so the next pass deals the same
            // sequence.
            if (!waste.isEmpty()) {
                for (int j = waste.size() - 1; j > -1; j--) {
                    stock.addElement(waste.elementAt(j));
                }
                waste.removeAllElements();
            }
            return;
        }
        // The last stock card goes onto the end of the waste and is then removed with
        // removeElement.
        waste.addElement(stock.lastElement());
        stock.removeElement(stock.lastElement());
    }

    /**
     * Drops the held card and marks the cursor for a snap. The next game frame then moves cursorY
     * and selectedIndex back to the last card of the selected column.
     */
    private static void clearSelection() {
        cursorMoved = false;
        selectedSource = NO_SELECTION;
        selectedIndex = NO_SELECTION;
        hasSelection = false;
        pickedUp = false;
        runGc();
    }

    /**
     * from and to use the cursor numbering: 1 to 7 tableau, 9 waste, 10 to 13 foundations. The
     * moving card is found through selectedSource and selectedIndex, not through from, so callers
     * pass from equal to selectedSource. Targets 8 and 9, a column onto itself,
     * foundation-to-foundation moves and a tableau card with cards below it onto a foundation are
     * refused.
     */
    private static boolean canMoveTo(int from, int to) {
        if (from == to) {
            return false;
        } else if (from > 9 && from < 14 && to > 9 && to < 14) {
            return false;
        }
        Card checkedCard;
        if (to > 0 && to < 8 || to > 9 && to < 14) {
            if (to > 0 && to < 8) {
                if (from == 9) {
                    checkedCard = (Card) waste.lastElement();
                } else if (from > 9 && from < 14) {
                    checkedCard = (Card) foundations[selectedSource % 9 - 1].lastElement();
                } else {
                    checkedCard = (Card) tableau[selectedSource - 1].elementAt(selectedIndex);
                }
                int pointRank = checkedCard.rank;
                int pointColor = checkedCard.getColor();
                if (tableau[to - 1].isEmpty()) {
                    // An empty column takes only a rank-12 card.
                    if (pointRank == 12) {
                        return true;
                    } else {
                        return false;
                    }
                }
                int eRank = ((Card) tableau[to - 1].lastElement()).rank;
                int eColor = ((Card) tableau[to - 1].lastElement()).getColor();
                // Otherwise the card must be one rank below the column's top card and of the other
                // getColor(). A rank-6 card goes onto rank 7 only when their colours differ.
                if ((pointRank + 1 == eRank) && (pointColor != eColor)) {
                    return true;
                } else {
                    return false;
                }
            } else if (to > 9 && to < 14) {
                if (from != 9 && selectedIndex != tableau[selectedSource - 1].size() - 1) {
                    return false;
                }
                if (foundations[to % 9 - 1].isEmpty()) {
                    if (from == 9) {
                        checkedCard = (Card) waste.lastElement();
                    } else {
                        checkedCard = (Card) tableau[selectedSource - 1].elementAt(selectedIndex);
                    }
                    // An empty foundation takes only a rank-0 card.
                    if (checkedCard.rank == 0) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if (from == 9) {
                        checkedCard = (Card) waste.lastElement();
                    } else {
                        checkedCard = (Card) tableau[selectedSource - 1].elementAt(selectedIndex);
                    }
                    Card eCard = (Card) foundations[to % 9 - 1].lastElement();
                    int pointSuit = checkedCard.suit;
                    int pointRank = checkedCard.rank;
                    int eSuit = eCard.suit;
                    int eRank = eCard.rank;
                    // Otherwise the suit must match the foundation's top card and the rank must be
                    // one higher. A rank-4 card goes onto rank 3 of its own suit.
                    if ((pointSuit == eSuit) && (pointRank == eRank + 1)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Called once per game frame. TIMER_TICKS (10) calls count as one second, and every 10 seconds
     * costs 2 points in MODE_STANDARD. The clock wraps from 999 to 0 to fit three digits; 0 also
     * passes the % 10 test, so the wrap itself costs 2 points.
     */
    public static void tickTimer() {
        tickCounter--;
        if (tickCounter == 0) {
            elapsedSeconds++;
            if (elapsedSeconds > 999) {
                elapsedSeconds = 0;
            }
            if (elapsedSeconds % TIMER_TICKS == 0) {
                if (gameMode == MODE_STANDARD) {
                    adjustScore(1, 2);
                }
            }
            tickCounter = TIMER_TICKS;
        }
    }

    /**
     * Draws the score as five digit cells from x 89 and the clock as three cells from x 43, both
     * at y 114, padded on the left with the 0 cell. For a score of -52, "52" fills the last two
     * cells, at 89 + 3w and 89 + 4w, shifted by 5w and 2w to pick digits 5 and 2, and three
     * padding cells come before them.
     */
    public static void drawScoreAndTime(Graphics g) {
        if (digitsImage == null) {
            digitsImage = loadImage("rakamlar.png");
        }
        if (timeDigitsImage == null) {
            timeDigitsImage = loadImage("rakamlar-time.png");
        }
        int dWidth = digitsImage.getWidth() / 10;
        int dHeight = digitsImage.getHeight() / 2;
        // Digits come from the absolute value; the sign shows only through the row chosen by
        // negativeY.
        String s = String.valueOf(Math.abs(score));
        int stringLength = s.length();
        int negativeY = 0;
        if (score < 0) {
            negativeY = dHeight;
        }
        int xPos;
        int yPos;
        for (int k = 0; k < 5 - stringLength; k++) {
            xPos = 89 + k * dWidth;
            yPos = 114;
            g.setClip(xPos, yPos, dWidth, dHeight);
            g.drawImage(digitsImage, xPos, yPos - negativeY, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        }
        for (int k = 0; k < stringLength; k++) {
            // Digit d is picked by shifting the strip left by d cell widths under a one-cell clip.
            int pX = Integer.parseInt(String.valueOf(s.charAt(k)));
            xPos = 89 + (5 - stringLength) * dWidth + k * dWidth;
            yPos = 114;
            g.setClip(xPos, yPos, dWidth, dHeight);
            g.drawImage(digitsImage, xPos - pX * dWidth, yPos - negativeY, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        }
        int tTimeWidth = timeDigitsImage.getWidth() / 10;
        int tTimeHeight = timeDigitsImage.getHeight();
        String ts = String.valueOf(elapsedSeconds);
        int tStringLength = ts.length();
        // The clock uses a one-row strip and three cells, enough for 0 to 999.
        for (int k = 0; k < 3 - tStringLength; k++) {
            xPos = 43 + k * tTimeWidth;
            yPos = 114;
            g.setClip(xPos, yPos, tTimeWidth, tTimeHeight);
            g.drawImage(timeDigitsImage, xPos, yPos, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        }
        for (int k = 0; k < tStringLength; k++) {
            int pX = Integer.parseInt(String.valueOf(ts.charAt(k)));
            xPos = 43 + (3 - tStringLength) * tTimeWidth + k * tTimeWidth;
            yPos = 114;
            g.setClip(xPos, yPos, tTimeWidth, tTimeHeight);
            g.drawImage(timeDigitsImage, xPos - pX * tTimeWidth, yPos, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        }
    }

    /**
     * Five entries, 15 px apart, are taken from menu.png frames 12, 8 or 9 (by sound state), 10,
     * 13 and 14. Down and up move, wrapping through 1 to 5. Entry 1 redeals and shows
     * a loss message before screen 4. Entry 2 toggles sound. Entry 3 opens help with
     * helpReturnState 1, so its exit comes back to screen 8. Entry 4 opens the second page. Entry
     * 5 returns to screen 4 with the game as it was.
     */
    public static void drawOptionsMenu(Graphics g) {
        if (optionsPopupImage == null) {
            optionsPopupImage = loadImage("options-popup.png");
        }
        if (menuImage == null) {
            menuImage = loadImage("menu.png");
        }
        if (arrowsImage == null) {
            arrowsImage = loadImage("ok-sag-sol.png");
        }
        g.setColor(209, 147, 192);
        g.fillRect(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        int x = (GameCanvas.viewWidth - optionsPopupImage.getWidth()) / 2;
        int y = (GameCanvas.viewHeight - optionsPopupImage.getHeight()) / 2;
        g.drawImage(optionsPopupImage, x, y, Graphics.LEFT | Graphics.TOP);
        int menuX = (optionsPopupImage.getWidth() - menuImage.getWidth()) / 2 + x;
        int menuY = y + 10;
        int arrowsX = menuX - 10;
        int selectedY = menuY;
        if (optionsMainPage) {
            g.setClip(menuX, menuY, menuWidth, menuHeight);
            // Entry 1 uses frame 12. As each entry is drawn, selectedY records the y of the
            // highlighted one.
            g.drawImage(menuImage, menuX, menuY - 12 * menuHeight, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
            if (optionsMenuIndex == 1) {
                selectedY = menuY;
            }
            menuY += 15;
            int frame = 0;
            if (soundEnabled) {
                frame = 8;
            } else {
                frame = 9;
            }
            g.setClip(menuX, menuY, menuWidth, menuHeight);
            g.drawImage(menuImage, menuX, menuY - frame * menuHeight, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
            if (optionsMenuIndex == 2) {
                selectedY = menuY;
            }
            menuY += 15;
            g.setClip(menuX, menuY, menuWidth, menuHeight);
            g.drawImage(menuImage, menuX, menuY - 10 * menuHeight, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
            if (optionsMenuIndex == 3) {
                selectedY = menuY;
            }
            menuY += 15;
            g.setClip(menuX, menuY, menuWidth, menuHeight);
            g.drawImage(menuImage, menuX, menuY - 13 * menuHeight, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
            if (optionsMenuIndex == 4) {
                selectedY = menuY;
            }
            menuY += 15;
            g.setClip(menuX, menuY, menuWidth, menuHeight);
            g.drawImage(menuImage, menuX, menuY - 14 * menuHeight, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
            if (optionsMenuIndex == 5) {
                selectedY = menuY;
            }
            // The marker is the right half of ok-sag-sol.png: shifting the image left by half its
            // width puts that half at arrowsX.
            int arrowWidth = arrowsImage.getWidth() / 2;
            g.setClip(arrowsX, selectedY, menuWidth, menuHeight);
            g.drawImage(arrowsImage, arrowsX - arrowWidth, selectedY, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
            if (GameCanvas.keysDown > 0) {
                if ((GameCanvas.keysDown & GameCanvas.FLAG_DOWN) > 0) {
                    clearKeys();
                    if (soundEnabled) {
                        playSound(menuSound, false);
                    }
                    optionsMenuIndex++;
                    if (optionsMenuIndex > 5) {
                        optionsMenuIndex = 1;
                    }
                }
                if ((GameCanvas.keysDown & GameCanvas.FLAG_UP) > 0) {
                    clearKeys();
                    if (soundEnabled) {
                        playSound(menuSound, false);
                    }
                    optionsMenuIndex--;
                    if (optionsMenuIndex < 1) {
                        optionsMenuIndex = 5;
                    }
                }
                // Down and up each clear the keys first, so fire is seen only in a frame where
                // neither of them acted.
                if ((GameCanvas.keysDown & GameCanvas.FLAG_FIRE) > 0) {
                    clearKeys();
                    switch (optionsMenuIndex) {
                        case 1:
                            if (soundEnabled) {
                                playSound(clickSound, false);
                            }
                            releaseImages();
                            runGc();
                            // Redeals from the first page. The game restarts at once and a loss
                            // message leads back to SCREEN_GAME; drawMessage restarts it once more
                            // on dismissal.
                            restartGame();
                            pickMessage(1);
                            nextStateAfterMessage = GameCanvas.SCREEN_GAME;
                            nextState = GameCanvas.SCREEN_MESSAGE;
                            resetStripes();
                            GameCanvas.screen = GameCanvas.SCREEN_STRIPES;
                            break;
                        case 2:
                            if (soundEnabled) {
                                playSound(clickSound, false);
                            }
                            if (soundEnabled) {
                                soundEnabled = false;
                            } else {
                                soundEnabled = true;
                            }
                            break;
                        case 3:
                            if (soundEnabled) {
                                playSound(clickSound, false);
                            }
                            releaseImages();
                            runGc();
                            resetHelpPages();
                            helpReturnState = 1;
                            nextState = GameCanvas.SCREEN_HELP;
                            resetStripes();
                            GameCanvas.screen = GameCanvas.SCREEN_STRIPES;
                            break;
                        case 4:
                            if (soundEnabled) {
                                playSound(clickSound, false);
                            }
                            optionsMainPage = false;
                            optionsExit = true;
                            break;
                        case 5:
                            if (soundEnabled) {
                                playSound(clickSound, false);
                            }
                            releaseImages();
                            runGc();
                            // Only images are released, so the piles, score and clock carry on
                            // unchanged.
                            nextState = GameCanvas.SCREEN_GAME;
                            resetStripes();
                            GameCanvas.screen = GameCanvas.SCREEN_STRIPES;
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            // Second page: frame 15 is drawn 15 px down as a heading that cannot be chosen, then
            // frames 16 and 17 as entries 1 and 2.
            menuY += 15;
            g.setClip(menuX, menuY, menuWidth, menuHeight);
            g.drawImage(menuImage, menuX, menuY - 15 * menuHeight, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
            menuY += 15;
            g.setClip(menuX, menuY, menuWidth, menuHeight);
            g.drawImage(menuImage, menuX, menuY - 16 * menuHeight, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
            if (optionsSubIndex == 1) {
                selectedY = menuY;
            }
            menuY += 15;
            g.setClip(menuX, menuY, menuWidth, menuHeight);
            g.drawImage(menuImage, menuX, menuY - 17 * menuHeight, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
            if (optionsSubIndex == 2) {
                selectedY = menuY;
            }
            int arrowWidth = arrowsImage.getWidth() / 2;
            g.setClip(arrowsX, selectedY, menuWidth, menuHeight);
            g.drawImage(arrowsImage, arrowsX - arrowWidth, selectedY, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
            if (GameCanvas.keysDown > 0) {
                if ((GameCanvas.keysDown & GameCanvas.FLAG_DOWN) > 0) {
                    clearKeys();
                    if (soundEnabled) {
                        playSound(menuSound, false);
                    }
                    optionsSubIndex++;
                    if (optionsSubIndex > 2) {
                        optionsSubIndex = 1;
                    }
                }
                if ((GameCanvas.keysDown & GameCanvas.FLAG_UP) > 0) {
                    clearKeys();
                    if (soundEnabled) {
                        playSound(menuSound, false);
                    }
                    optionsSubIndex--;
                    if (optionsSubIndex < 1) {
                        optionsSubIndex = 2;
                    }
                }
                if ((GameCanvas.keysDown & GameCanvas.FLAG_FIRE) > 0) {
                    clearKeys();
                    switch (optionsSubIndex) {
                        case 1:
                            if (soundEnabled) {
                                playSound(clickSound, false);
                            }
                            releaseImages();
                            // Entry 1 also resets the menus and ends at the main menu after a loss
                            // message.
                            resetMenuState();
                            runGc();
                            restartGame();
                            pickMessage(1);
                            nextStateAfterMessage = GameCanvas.SCREEN_MAIN_MENU;
                            nextState = GameCanvas.SCREEN_MESSAGE;
                            resetStripes();
                            GameCanvas.screen = GameCanvas.SCREEN_STRIPES;
                            break;
                        case 2:
                            if (soundEnabled) {
                                playSound(clickSound, false);
                            }
                            // Entry 2 returns to the first page with its first entry highlighted.
                            optionsMenuIndex = 1;
                            optionsSubIndex = 1;
                            optionsMainPage = true;
                            optionsExit = false;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * The first call fixes the start at the pick point and the distances. Every call, including
     * the first, moves animX and animY by one seventh of the distance, rounded down: from (23, 45)
     * to (59, 10), 36 / 7 = 5 and 35 / 7 = 5, so seven steps end at (58, 10). On the seventh call
     * the cards join the pile and the counters reset.
     */
    public static void animateMove() {
        if (!animating) {
            animX = pickX;
            animY = pickY;
            // The drop point moves 6 px down unless dropY is 35, the first tableau row, or 10, the
            // top row.
            if (dropY != 35) {
                if (dropY != 10) {
                    dropY += 6;
                }
            }
            animDistX = Math.abs(dropX - pickX);
            animDistY = Math.abs(dropY - pickY);
            animating = true;
        }
        animFramesLeft--;
        if (pickX > dropX) {
            animX = animX - animDistX / ANIM_FRAMES_MAX;
        } else if (pickX < dropX) {
            animX = animX + animDistX / ANIM_FRAMES_MAX;
        }
        if (pickY > dropY) {
            animY = animY - animDistY / ANIM_FRAMES_MAX;
        } else if (pickY < dropY) {
            animY = animY + animDistY / ANIM_FRAMES_MAX;
        }
        if (animFramesLeft == 0) {
            // The target comes from selectedColumn now, not from a value stored at drop.
            // Foundations use column % 9 - 1 and tableau columns use column - 1; the cards keep
            // their order.
            int p = selectedColumn;
            for (int j = 0; j < movingCards.size(); j++) {
                if (p > 9 && p < 14) {
                    foundations[p % 9 - 1].addElement(movingCards.elementAt(j));
                } else {
                    tableau[p - 1].addElement(movingCards.elementAt(j));
                }
            }
            movingCards.removeAllElements();
            animating = false;
            animFramesLeft = ANIM_FRAMES_MAX;
        }
    }

    /**
     * Leaves one known page start, character 0, and shows that page.
     */
    public static void resetHelpPages() {
        helpPageIndex = 0;
        helpPages.removeAllElements();
        helpPages.addElement(String.valueOf(helpPageIndex));
    }

    /**
     * Up and down stop at the ends instead of wrapping. Entries 0 to 2 set helpMode 1 to 3 and
     * draw that text at once, from its first page. Entry 3 leaves for screen 2, or for screen 8
     * when helpReturnState is not 0, and then resets it.
     */
    public static void drawHelpMenu(Graphics g) {
        if (titleImage == null) {
            titleImage = loadImage("title.png");
        }
        if (helpLinkImage == null) {
            helpLinkImage = loadImage("help-option-link.png");
        }
        g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        g.drawImage(titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        g.setColor(209, 147, 192);
        g.fillRect(10, 0, GameCanvas.viewWidth - 21, GameCanvas.viewHeight);
        g.drawImage(helpLinkImage, 6, GameCanvas.viewHeight - helpLinkImage.getHeight(), Graphics.LEFT | Graphics.TOP);
        g.setColor(0, 0, 0);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // The highlighted entry is red and the others black, 15 px apart from y 10.
        if (helpMenuIndex == 0) {
            g.setColor(255, 0, 0);
        } else {
            g.setColor(0, 0, 0);
        }
        g.drawString(helpTabNames[0], GameCanvas.viewWidth / 2, 10, Graphics.HCENTER | Graphics.TOP);
        if (helpMenuIndex == 1) {
            g.setColor(255, 0, 0);
        } else {
            g.setColor(0, 0, 0);
        }
        g.drawString(helpTabNames[1], GameCanvas.viewWidth / 2, 10 + 15, Graphics.HCENTER | Graphics.TOP);
        if (helpMenuIndex == 2) {
            g.setColor(255, 0, 0);
        } else {
            g.setColor(0, 0, 0);
        }
        g.drawString(helpTabNames[2], GameCanvas.viewWidth / 2, 10 + 30, Graphics.HCENTER | Graphics.TOP);
        if (helpMenuIndex == 3) {
            g.setColor(255, 0, 0);
        } else {
            g.setColor(0, 0, 0);
        }
        g.drawString(helpTabNames[3], GameCanvas.viewWidth / 2, 10 + 45, Graphics.HCENTER | Graphics.TOP);
        if (GameCanvas.keysDown > 0) {
            if ((GameCanvas.keysDown & GameCanvas.FLAG_UP) > 0) {
                clearKeys();
                if (helpMenuIndex > 0) {
                    helpMenuIndex--;
                }
            }
            if ((GameCanvas.keysDown & GameCanvas.FLAG_DOWN) > 0) {
                clearKeys();
                if (helpMenuIndex < 3) {
                    helpMenuIndex++;
                }
            }
            if ((GameCanvas.keysDown & GameCanvas.FLAG_FIRE) > 0) {
                clearKeys();
                resetHelpPages();
                switch (helpMenuIndex) {
                    case 0:
                        helpMode = 1;
                        drawHelpPage(g);
                        break;
                    case 1:
                        helpMode = 2;
                        drawHelpPage(g);
                        break;
                    case 2:
                        helpMode = 3;
                        drawHelpPage(g);
                        break;
                    case 3:
                        if (helpReturnState == 0) {
                            nextState = GameCanvas.SCREEN_MAIN_MENU;
                        } else {
                            nextState = GameCanvas.SCREEN_OPTIONS;
                        }
                        helpReturnState = 0;
                        releaseImages();
                        runGc();
                        resetStripes();
                        GameCanvas.screen = GameCanvas.SCREEN_STRIPES;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * helpMode 0 means the list, so this falls back to drawHelpMenu.
     */
    public static void drawHelpPage(Graphics g) {
        if (helpMode == 0) {
            drawHelpMenu(g);
            return;
        }
        if (titleImage == null) {
            titleImage = loadImage("title.png");
        }
        if (helpLinkImage == null) {
            helpLinkImage = loadImage("help-option-link.png");
        }
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        g.drawImage(titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        g.setColor(209, 147, 192);
        g.fillRect(10, 0, GameCanvas.viewWidth - 21, GameCanvas.viewHeight);
        g.drawImage(helpLinkImage, 6, GameCanvas.viewHeight - helpLinkImage.getHeight(), Graphics.LEFT | Graphics.TOP);
        g.setColor(0, 0, 0);
        switch (helpMode) {
            case 1:
                drawHelpText(g, helpRulesText);
                break;
            case 2:
                drawHelpText(g, helpHowToText);
                break;
            case 3:
                drawHelpText(g, helpScoringText);
                break;
            default:
                break;
        }
        // Soft left or fire returns to the list. Up or left pages back, and down or right pages
        // forward, but only to pages whose start drawHelpText has already recorded; the next page
        // becomes reachable once the current one has been drawn to its end.
        if (GameCanvas.keysDown > 0) {
            if ((GameCanvas.keysDown & GameCanvas.KEY_SOFT_LEFT) > 0) {
                clearKeys();
                helpMode = 0;
            }
            if ((GameCanvas.keysDown & GameCanvas.FLAG_UP) > 0) {
                clearKeys();
                if (helpPageIndex > 0) {
                    helpPageIndex--;
                }
            }
            if ((GameCanvas.keysDown & GameCanvas.FLAG_DOWN) > 0) {
                clearKeys();
                if (helpPageIndex < helpPages.size() - 1) {
                    helpPageIndex++;
                }
            }
            if ((GameCanvas.keysDown & GameCanvas.FLAG_RIGHT) > 0) {
                clearKeys();
                if (helpPageIndex < helpPages.size() - 1) {
                    helpPageIndex++;
                }
            }
            if ((GameCanvas.keysDown & GameCanvas.FLAG_LEFT) > 0) {
                clearKeys();
                if (helpPageIndex > 0) {
                    helpPageIndex--;
                }
            }
            if ((GameCanvas.keysDown & GameCanvas.FLAG_FIRE) > 0) {
                clearKeys();
                helpMode = 0;
            }
        }
    }

    /**
     * Word-wraps text in the help area from the start index of the current page, measuring with
     * charWidths rather than the font. It records where the next page starts when the area fills.
     * Each outer pass measures the word after lastSpace: if it fits on the line, characters
     * through its ending space are drawn, otherwise the line breaks.
     */
    private static void drawHelpText(Graphics g, String text) {
        int lastSpace, wordEnd;
        g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, helpFontStyle, helpFontSize));
        g.setColor(0, 0, 0);
        char strBuf[] = new char[text.length()];
        lastSpace = -1;
        for (int i = 0; i < text.length(); i++) {
            strBuf[i] = text.charAt(i);
        }
        int x = 10;
        int y = 10;
        int h = 0;
        // each page entry holds the character index where that page starts
        int index = Integer.parseInt((String) helpPages.elementAt(helpPageIndex));
        for (; index < strBuf.length; index++) {
            int lineWidth = 0;
            // Width of the word that starts after lastSpace, up to but not including the next
            // space.
            for (wordEnd = lastSpace + 1; wordEnd < strBuf.length && strBuf[wordEnd] != ' '; wordEnd++) {
                lineWidth += charWidths[helpFontRow][charIndex(strBuf[wordEnd])];
            }
            // The word fits, so draw from index through the space that ends it, advancing x by
            // each table width, and remember that space.
            if (x + lineWidth <= helpTextWidth) {
                for (; index < strBuf.length; index++) {
                    g.drawChar(strBuf[index], x, y, Graphics.LEFT | Graphics.TOP);
                    x += charWidths[helpFontRow][charIndex(strBuf[index])];
                    if (strBuf[index] == ' ') {
                        lastSpace = index;
                        break;
                    }
                }
            } else {
                // On a break, index goes back to the last space, and the loop increment resumes at
                // the word that did not fit. Lines are HELP_LINE_SPACING (10) px apart.
                index = lastSpace;
                lastSpace = 0;
                y += HELP_LINE_SPACING;
                x = 10;
                // The area is full once y passes 10 + helpTextHeight. index + 1 is the first
                // character of the next page; it is added only if it lies beyond the last recorded
                // start, so redrawing the page every frame adds it once.
                if (y > HELP_LINE_SPACING + helpTextHeight) {
                    int lastCharIndex = Integer.parseInt((String) helpPages.lastElement());
                    if (index > lastCharIndex) {
                        helpPages.addElement(String.valueOf(index + 1));
                    }
                    break;
                }
            }
        }
        // The marker at the bottom right shows which ways the player can page.
        if (helpPageIndex == 0) {
            g.drawString(">", GameCanvas.viewWidth - 30, HELP_LINE_SPACING + helpTextHeight + 10, Graphics.LEFT | Graphics.TOP);
        } else if (helpPageIndex == helpPages.size() - 1) {
            g.drawString("<", GameCanvas.viewWidth - 30, HELP_LINE_SPACING + helpTextHeight + 10, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawString("<>", GameCanvas.viewWidth - 30, HELP_LINE_SPACING + helpTextHeight + 10, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Linear search through alphabet. A character that is not listed maps to index 0 and is
     * measured as wide as 'A'.
     */
    private static int charIndex(char c) {
        int charIndex = 0;
        for (int ind = 0; ind < alphabet.length; ind++) {
            if (c == alphabet[ind]) {
                charIndex = ind;
                break;
            }
        }
        return charIndex;
    }

    /**
     * Resources are read from /LorriNo/res/. On failure the error is logged with the file
     * name and null is returned.
     */
    public static Image loadImage(String fileName) {
        try {
            return Image.createImage("/LorriNo/res/" + fileName);
        } catch (Exception err) {
            log(err + ":" + fileName);
        }
        return null;
    }

    /**
     * Prints to standard output; msg must not be null.
     */
    public static void log(Object msg) {
        System.out.println(msg.toString());
    }

    /**
     * Runs destroyApp(true), then tells the platform that the MIDlet has finished. Any exception
     * from either call is ignored.
     */
    public void exitApp() {
        try {
            destroyApp(true);
            notifyDestroyed();
        } catch (Exception e) {
        }
    }

    /**
     * Zeroes both key masks so that a press is handled once. This also drops any other key pressed
     * in the same frame.
     */
    public static void clearKeys() {
        GameCanvas.keyMask = 0;
        GameCanvas.keysDown = 0;
    }

    /**
     * Asks for a garbage collection after images or piles are dropped; System.gc is only a
     * request.
     */
    public static void runGc() {
        try {
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Loads a resource from /LorriNo/res/ as WAV when its name ends in "wav", otherwise as a tone.
     * A missing resource, or an empty stream, whose read returns -1 and makes the array size
     * negative, throws inside the try, and null is returned. The close in finally has its own
     * catch for a stream that never opened.
     */
    public static Sound readSound(String fileName, int maxLength) {
        DataInputStream dis = null;
        byte bufferData[], totalBuffer[];
        Sound s;
        int type = Sound.FORMAT_TONE;
        if ((fileName.substring(fileName.length() - 3)).equals("wav")) {
            type = Sound.FORMAT_WAV;
        }
        try {
            dis = new DataInputStream(GameCanvas.game.getClass().getResourceAsStream("/LorriNo/res/" + fileName));
            bufferData = new byte[maxLength];
            // A single read fills at most maxLength bytes, and the Sound is built from exactly the
            // count that read returned.
            totalBuffer = new byte[dis.read(bufferData)];
            System.arraycopy(bufferData, 0, totalBuffer, 0, totalBuffer.length);
            s = new Sound(totalBuffer, type);
            return s;
        } catch (Exception e) {
        } finally {
            try {
                dis.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Stops the sound, then plays it once, or with play(0) when loop is set. Nothing plays while
     * GameCanvas.brightness is below 10. Errors are logged instead of thrown, including the one a
     * null sound raises after a failed load.
     */
    public static void playSound(Sound sound, boolean loop) {
        if (GameCanvas.brightness < 10) {
            return;
        }
        try {
            // a sound that is still playing is left alone
            if (sound.getState() == 0) {
                return;
            }
            sound.stop();
            if (loop) {
                sound.play(0);
            } else {
                sound.play(1);
            }
        } catch (Exception e) {
            log("--> " + e);
        }
    }

}
