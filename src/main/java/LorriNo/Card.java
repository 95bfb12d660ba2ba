/*
 * Models one playing card decoded from a single number, with face-up state, a colour id and the
 * pixel offset of its picture in the shared card sheet, which is loaded on first use.
 */
package LorriNo;

public class Card {

	public int suit;
	public int rank;
	public int cardValue;
	public boolean faceUp = false;
	public boolean flipped = false;
	int[] suitCodes = { 1, 2, 3, 4 };
	String[] suitNames = { "KARO", "KUPA", "MACA", "SINEK" };
	/** Color ids returned for the first two suits and for the last two suits. */
	int firstColorIndex = 1;
	int secondColorIndex = 0;

	public Card() {
	}

	/**
	 * The value packs suit and rank as suit * 13 + rank, so 27 gives suit 2 and rank 1.
	 */
	public Card(int cardValue) {
		this.cardValue = cardValue;
		suit = cardValue / 13;
		rank = cardValue % 13;
	}

	public void turnFaceUp() {
		if (!faceUp) {
			faceUp = true;
		}
	}

	public int getColor() {
		// Suits 0 and 1 share one colour id and suits 2 and 3 share the other; any other suit
		// gives -1.
		if (suit == 0 || suit == 1) {
			return firstColorIndex;
		} else if (suit == 2 || suit == 3) {
			return secondColorIndex;
		} else {
			return -1;
		}
	}

	public int getDrawX() {
		// The sheet is loaded lazily by whichever of the two draw methods runs first.
		if (Solitaire.cardsImage == null) {
			Solitaire.cardsImage = Solitaire.loadImage("cards.png");
		}
		// The sheet holds 13 columns, one per rank, so rank 1 on a 390-pixel-wide sheet starts at
		// x = 30.
		return rank * (Solitaire.cardsImage.getWidth() / 13);
	}

	public int getDrawY() {
		if (Solitaire.cardsImage == null) {
			Solitaire.cardsImage = Solitaire.loadImage("cards.png");
		}
		// suitCodes[suit] - 1 equals suit, so each suit takes one of four equal-height rows.
		return (suitCodes[suit] - 1) * (Solitaire.cardsImage.getHeight() / 4);
	}

	public String toString() {
		return "Toplam=" + (this.suit * 13 + this.rank) + "   renk="
				+ this.suit + "    sayi=" + this.rank;
	}
}
