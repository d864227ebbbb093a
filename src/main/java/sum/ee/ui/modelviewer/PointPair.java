package sum.ee.ui.modelviewer;

import java.awt.Point;

/**
 * A pair of points: start and end
 * 
 *
 */
class PointPair {
	/**
	 * Stored as passed, so later changes to either Point show through here.
	 */
	Point start, end;

	PointPair(Point start, Point end) {
		this.start = start;
		this.end = end;
	}
	
}
