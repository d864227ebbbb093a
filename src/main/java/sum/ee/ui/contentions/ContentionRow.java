/*
 * Stores one report-table row as strings in a map keyed by column index, with columns 0 to 3 fixed
 * here as owner, method name, signature and thread name. Subclasses add their own columns at index
 * 4 and up through the protected getValue and setValue, so each row type only declares index
 * constants and accessors.
 */
package sum.ee.ui.contentions;

import java.util.HashMap;
import java.util.Map;

public abstract class ContentionRow {

    public static final int OWNER_INDEX = 0;
    public static final int METHOD_NAME_INDEX = 1;
    public static final int SIGNATURE_INDEX = 2;
    public static final int THREAD_NAME_INDEX = 3;

    /**
     * Same column as THREAD_NAME_INDEX, which is 3.
     */
    protected static final int DEFAULT_INDEX = THREAD_NAME_INDEX;

    protected ContentionRow() {
    }

    public String getOwner() {
        return getValue(OWNER_INDEX);
    }

    public void setOwner(final String owner) {
        setValue(OWNER_INDEX, owner);
    }

    public String getMethodName() {
        return getValue(METHOD_NAME_INDEX);
    }

    public void setMethodName(final String methodName) {
        setValue(METHOD_NAME_INDEX, methodName);
    }

    public String getSignature() {
        return getValue(SIGNATURE_INDEX);
    }

    public void setSignature(final String signature) {
        setValue(SIGNATURE_INDEX, signature);
    }

    public String getThreadName() {
        return getValue(THREAD_NAME_INDEX);
    }

    public void setThreadName(final String threadName) {
        values.put(THREAD_NAME_INDEX, threadName);
    }

    protected String getValue(final int index) {
        return values.get(index);
    }

    protected void setValue(final int index, final String value) {
        values.put(index, value);
    }

    /**
     * Only columns that have been set hold an entry; reading any other index returns null, and
     * setting a column again replaces its previous value.
     */
    private final Map<Integer, String> values = new HashMap<Integer, String>();
}
