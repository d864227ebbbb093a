package sum.ee.ui;

/**
 * Holds a boolean flag.
 */
public class FlagHolder {
	/**
	 * False until setFlag is called.
	 */
	private boolean flag;

	protected boolean getFlag() {
		return flag;
	}

	protected void setFlag(boolean flag) {
		this.flag = flag;
	}
}
