/*
 * Race table row that adds columns 4 to 7 for shared field, access type, offset and call-stack
 * index, all stored as strings in the base row's map.
 */
package sum.ee.ui.contentions;

import java.awt.Color;

public final class RaceRow extends ContentionRow {

	public static final int FIELD_INDEX = 4;
	public static final int ACCESS_TYPE_INDEX = 5;
	public static final int OFFSET_INDEX = 6;
	public static final int CALL_STACK_INDEX = 7;

	/**
	 * colorFor chooses only between TRUE_COLOR and FALSE_COLOR.
	 */
	public static final Color TRUE_COLOR = Color.CYAN;
	public static final Color FALSE_COLOR = Color.YELLOW;
	public static final Color PASS_COLOR = Color.GREEN;

	/**
	 * true gives cyan and false gives yellow; RaceReportTable always passes true.
	 */
	public static Color colorFor(boolean b) {
		return b ? TRUE_COLOR : FALSE_COLOR;
	}

	public String getField() {
		// the shared field
		return super.getValue(FIELD_INDEX);
	}

	public void setField(final String field) {
		super.setValue(FIELD_INDEX, field);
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

	public String getCallStackIndex() {
		return super.getValue(CALL_STACK_INDEX);
	}

	public void setCallStackIndex(final String csi) {
		super.setValue(CALL_STACK_INDEX, csi);
	}

}
