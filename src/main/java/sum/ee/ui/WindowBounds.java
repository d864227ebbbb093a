/*
 * Stores a window's x, y, width and height. updateBounds and getBounds are synchronized, so each
 * writes or reads all four values as one consistent set; the single-field accessors take no lock.
 */
package sum.ee.ui;

public class WindowBounds {
	
	private int x, y, width, height;

	WindowBounds() {
	}

	synchronized boolean updateBounds(int x, int y, int width, int height) {

		boolean update = false;

		int tempx = this.x;

		int tempy = this.y;

		int tempwidth = this.width;

		int tempheight = this.height;

		// Returns true and stores the new values only if at least one of the four differs;
		// identical input returns false and changes nothing.
		if (!(tempx == x && tempy == y && tempheight == height && tempwidth == width)) {

			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			update = true;
		}

		return update;
	}
	
	  /**
	   * sb must have room for at least four ints; they are filled in the order x, y, width,
	   * height.
	   */
	  synchronized void getBounds(int[] sb) {

		sb[0] = this.x;
		sb[1] = this.y;
		sb[2] = this.width;
		sb[3] = this.height;
	}

	void setX(int x) {
		this.x = x;
	}

	void setY(int y) {
		this.y = y;

	}
	void setWidth(int width) {
		this.width = width;

	}
	int getX() {
		return this.x;
	}

	int getY() {
		return this.y;
	}
	int getWidth() {
		return this.width;
	}
	int getHeight() {
		return this.height;
	}

}
