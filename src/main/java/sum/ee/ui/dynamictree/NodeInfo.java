/*
 * Contract for tree user objects with a name and access text; access is set from an int code but
 * read back as a string.
 */
package sum.ee.ui.dynamictree;

public interface NodeInfo{
	void setName(final String name);
	String getName();
	void setAccess(final int aCode);
	String getAccess();
}
