/*
 * Holds a class's name, super name, signature, interface flag and source text; the first three can
 * be replaced later, while the interface flag and source stay as the constructor set them.
 */
package sum.crypto.util;

public class ClassRecord {
	private String name;
	private String superName;
	private String signature;
	private boolean isInterface;
	private String source;

	/**
	 * Arguments run name, signature, superName, so callers must pass the signature second and the
	 * super name third.
	 */
	public ClassRecord(String name, String signature, String superName, boolean isInterface, String source) {
		this.name = name;
		this.superName = superName;
		this.signature = signature;
		this.isInterface = isInterface;
		this.source = source;

	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getSuperName() {
		return superName;
	}

	public void setSuperName(String name) {
		superName = name;
	}

	public void setSignature(String sign) {
		signature = sign;
	}

	public String getSignature() {
		return signature;
	}

	public boolean isInterfaceType() {
		return isInterface;
	}

	public final String getSource() {
		return source;
	}
}
