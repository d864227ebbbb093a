/*
 * Immutable record for one class row: name, byte state, optional detail text, a location count and
 * a node count, all read by the cell renderer to pick the icon and build the tooltip.
 */
package sum.ee.ui.dynamictree;

public class ClassEntry {
	private final String name;
	private final String detail;
	private final byte state;
	private final int location;
	private final int nodeCount;

	public ClassEntry(final String name, final byte state, final String detail, final int location, final int nodeCount){
		this.name = name;
		this.state = state;
		this.detail = detail;
		this.location = location;
		this.nodeCount = nodeCount;
	}
	
	public String getName(){
		return name;
	}
	public byte getState(){
		return state;
	}
	public String getDetail(){
		return detail;
	}
	public int getLocation() {
		return location;
	}
	public int getNodeCount() {
		return nodeCount;
	}
	/**
	 * JTree's default text conversion uses toString, so the class name is the row's fallback text.
	 */
	@Override public String toString(){
		return this.name;
	}
}
