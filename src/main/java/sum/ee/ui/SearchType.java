/*
 * Lists seven search kinds, including NONE, as plain constants with no fields.
 */
package sum.ee.ui;

public enum SearchType {
	NONE, CLASS, METHOD, METHOD_SIGNATURE, THREAD, FIELD, ACCESS_TYPE
};
