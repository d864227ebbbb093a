package sum.ee.ui.modelviewer;

import java.awt.Point;

/**
 * A point object which includes a flag for selection
 * 
 * 
 */
class FlaggedPoint extends Point {

	/**
	 * Point.equals and hashCode ignore this flag, so points that differ only here compare equal.
	 */
	private boolean flagged;

	FlaggedPoint() {
		super();
		flagged = false;
	}

	FlaggedPoint(int x, int y) {
		super(x, y);
		flagged = false;
	}

	FlaggedPoint(int x, int y, boolean bool) {
		super(x, y);
		flagged = bool;
	}

	boolean isFlagged() {
		return flagged;
	}

	void setFlagged(boolean b) {
		flagged = b;
	}

}
