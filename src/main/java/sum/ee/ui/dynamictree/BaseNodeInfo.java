/*
 * Holds a tree node's name and its access modifiers, kept only as the text TypeUtil.accessToString
 * makes from an int code.
 */
package sum.ee.ui.dynamictree;

import sum.depends.TypeUtil;

public final class BaseNodeInfo implements NodeInfo {
	private String name;
	private String access;
	
	
	public BaseNodeInfo(final String aName, final int aCode){
		setName(aName);
		setAccess(aCode);
	}
	
	@Override public void setName(final String name) { this.name = name; }
	@Override public String getName() { return name; }
	/**
	 * The int code is converted at once and not kept.
	 */
	@Override public void setAccess(final int aCode) { this.access = TypeUtil.accessToString(aCode); }
	@Override public String getAccess() { return access; }
	
}
