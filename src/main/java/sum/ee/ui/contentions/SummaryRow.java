/*
 * Summary and deadlock table row that adds columns 4 to 6 to the base columns. The deadlock
 * setters reuse the summary indexes: setThreadId and setOffset share column 6, setMonitorOwned and
 * setSharedField share column 4, and setMonitorRequested and setAccessType share column 5. In each
 * pair the last write wins.
 */
package sum.ee.ui.contentions;

import java.awt.Color;

public final class SummaryRow extends ContentionRow {

	public static final int SHARED_FIELD_INDEX = 4;
	public static final int ACCESS_TYPE_INDEX = 5;
	public static final int OFFSET_INDEX = 6;

	public static final Color TRUE_COLOR = Color.CYAN;
	public static final Color FALSE_COLOR = Color.ORANGE;

	/**
	 * true gives cyan and false gives orange.
	 */
	public static Color colorFor(boolean b) {
		return b ? TRUE_COLOR : FALSE_COLOR;
	}

	public String getSharedField() {
		return super.getValue(SHARED_FIELD_INDEX);
	}

	public void setSharedField(final String sharedField) {
		super.setValue(SHARED_FIELD_INDEX, sharedField);
	}

	public String getAccessType() {
		return super.getValue(ACCESS_TYPE_INDEX);
	}

	public void setAccessType(final String accessType) {
		super.setValue(ACCESS_TYPE_INDEX, accessType);
	}

	public String getOffset() {
		return super.getValue(OFFSET_INDEX);
	}

	public void setOffset(final String offset) {
		super.setValue(OFFSET_INDEX, offset);
	}

	/** Deadlock rows: the thread id goes to column 6, where ContentionReportTable.getThreadID reads it. */
	public void setThreadId(final String threadId) {
		super.setValue(OFFSET_INDEX, threadId);
	}

	public void setClassName(final String className) {
		// The class name is stored in owner column 0, so getOwner returns it.
		setOwner(className);
	}

	/** Deadlock rows: column 4 is "Monitor Owned". */
	public void setMonitorOwned(final String monitorOwned) {
		super.setValue(SHARED_FIELD_INDEX, monitorOwned);
	}

	/** Deadlock rows: column 5 is "Monitor Requested". */
	public void setMonitorRequested(final String monitorRequested) {
		super.setValue(ACCESS_TYPE_INDEX, monitorRequested);
	}

}
