/*
 * Flags for one field access, shown by the renderer: static, final, and read and write flags taken
 * from a mode string.
 */
package sum.ee.ui.dynamictree;

@SuppressWarnings("unused")
public class FieldInfo {
	private String name = null;
	private boolean reads;
	private boolean writes;
	private boolean staticFlag;
	private boolean finalFlag;
	public FieldInfo(String name, boolean isStatic, String mode, boolean isFinal){
		setName(name);
		setStatic(isStatic);
		setFinalFlag(isFinal);
		setReads(false);
		setWrites(false);
		// Mode is matched case-insensitively by containment: "RW" sets both flags, "r" only reads
		// and "" neither; a null mode throws NullPointerException.
		if(mode.toLowerCase().contains("r")) setReads(true);
		if(mode.toLowerCase().contains("w")) setWrites(true);
	}

	public void setName(String name) { this.name = name; }
	public String getName() { return name; }

	public void setStatic(final boolean isStatic) { this.staticFlag = isStatic; }
	public boolean isStatic() { return staticFlag; }
	public void setReads(final boolean reads) { this.reads = reads; }
	public boolean isReads() { return reads; }
	public void setWrites(final boolean writes){ this.writes = writes; }
	public boolean isWrites() { return writes; }
	public void setFinalFlag(final boolean finalFlag){ this.finalFlag = finalFlag; }
	public boolean isFinalFlag() { return this.finalFlag; }
}
