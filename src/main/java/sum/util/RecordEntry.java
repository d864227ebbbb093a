/*
 * Mutable record of three strings, a count, a label, a note and a memo.
 */
package sum.util;

public class RecordEntry {
    public static final String CODE_E = "E";
    public static final String CODE_A = "A";

    private String primary;
    private String secondary;
    private String tertiary;
    private int count;
    private String label;
    private String note;
    private String memo;

	/**
	 * Package-private constructor that takes secondary before primary. Note and memo start null
	 * and count has no default other than the argument.
	 */
	RecordEntry(String secondary, String primary, String tertiary, int count, String label) {
        this.secondary = secondary;
        this.primary = primary;
        this.tertiary = tertiary;
        this.count = count;
        this.label = label;
    }

    /**
     * Leaves every string null and count 0 until the setters are called.
     */
    public RecordEntry() {
    }
    
    public final void setPrimary(String primary) {
        this.primary = primary;
	}
    public final void setSecondary(String secondary) {
        this.secondary = secondary;
	}
    public final void setTertiary(String tertiary) {
        this.tertiary = tertiary;
	}
    public final void setCount(int count) {
        this.count = count;
	}

    public final String getPrimary() {
        return primary;
	}
    public final String getSecondary() {
        return secondary;
	}
    public final String getTertiary() {
        return tertiary;
	}
    public final int getCount() {
        return count;
	}
    /**
     * Decimal text of count, e.g. -5 gives "-5".
     */
    public final String getCountAsString() {
        return String.valueOf(count);
	}

    public final String getLabel() {
        return label;
	}
    public final void setLabel(String label) {
        this.label = label;
	}

    public final void setNote(String note) {
        this.note = note;
	}
    public final String getNote() {
        return note;
	}

    public final void setMemo(String memo) {
        this.memo = memo;
	}
    public final String getMemo() {
        return memo;
	}
    
}
// end of RecordEntry
