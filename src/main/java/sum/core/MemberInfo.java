/*
 * Mutable description of one class member: its name and a raw name that can be cut shorter, type
 * descriptor and method signature, access flags, depth, and flags for static, volatile,
 * synchronized, initializer, bridge and safe, plus links to an AccessMode and a LockState. Setters
 * fill it in, and reference status is derived from the descriptor.
 */
package sum.core;

public class MemberInfo {
	String name;
	String rawName;
	String descriptor; //type-descriptor of param, return value, or ref
	String signature; //type-descriptor of method
	boolean staticFlag, volatileFlag, referenceFlag;
	boolean synchronizedFlag;
	boolean initializerFlag;  //specifies initializer method
	private boolean bridgeFlag, safeFlag;
	int accessFlags, depth;
	AccessMode site;
	private LockState method;
	
	protected void setMethod(LockState method) { this.method = method; }
	protected LockState getMethod() { return method; }

	public void setAccessFlags(int access) {
		accessFlags = access;
	}
	int getAccessFlags() {
		return accessFlags;
	}
	/**
	 * True for any non-zero set of flags.
	 */
	boolean hasAccessFlags() {
		return accessFlags != 0 ? true : false;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	String getSignature() {
		return signature;
	}

	/**
	 * Both names are reset, undoing any earlier truncateRawName.
	 */
	public void setName(String name) {
		this.name = name;
		this.rawName = name;
	}
	public String getName() {
		return name;
	}
	protected String getRawName() {
		return rawName;
	}

	/**
	 * Takes the text after the last '/' and before the last ':' if there is one, e.g. "a/b:c"
	 * gives "b" and "a/b" gives "b"; with no '/' it starts at index 0.
	 */
	public String getSimpleName() {
		int dotIdx = name.lastIndexOf('/');
		int colonIdx = name.lastIndexOf(':');
		if(colonIdx != -1) {
			return name.substring(dotIdx+1, colonIdx);
		} else {
			return name.substring(dotIdx + 1);
		}
	}
	public void setSite(AccessMode site) {
		this.site = site;
	}
	AccessMode getSite() {
		return site;
	}
	public boolean isReference() {
		return referenceFlag;
	}
	public boolean isStatic() {
		return staticFlag;
	}
	public void setStatic(boolean val) {
		staticFlag = val;
	}

	/**
	 * The reference flag is derived from the new descriptor, so the descriptor must not be null.
	 */
	public void setDescriptor(String descriptor) {
		this.descriptor = descriptor;
		updateReferenceFlag();
	}
	public String getDescriptor() {
		return descriptor;
	}

	/**
	 * Only sets the flag, for object ("L") and array ("[") descriptors.
	 */
	private void updateReferenceFlag() {
		if (descriptor.startsWith("L") || descriptor.startsWith("[")) {
			referenceFlag = true;
		}
	}
	
	boolean isSynchronized() {
		return synchronizedFlag;
	}
	public void setSynchronized(boolean flag) {
		synchronizedFlag = flag;
	}
	
	boolean isInitializer() {
		return initializerFlag;
	}
	public void setInitializer(boolean flag) {
		initializerFlag = flag;
	}

	protected boolean isBridge() { return bridgeFlag; }

	public final void setBridge(boolean flag) {		bridgeFlag = flag; }
	
	public boolean isSafe() { return safeFlag; }
	
	public final void setSafe(boolean flag) { safeFlag = flag; }

  /**
   * index counts into name, not the current raw name, e.g. name "run:1" with index 3 gives raw
   * name "run".
   */
  public void truncateRawName(int index) { rawName = name.substring(0, index); }

  public final void setDepth(int d) { depth = d; }

  public final int getDepth() { return depth; }
}
