/*
 * Holds a name with enabled and visible flags. Name and enabled are fixed at construction; only
 * visibility can change later, through a package-private setter.
 */
package sum.ee.ui;

public class NamedToggle {

	private String name;
	private boolean enabled;
	private boolean visible;

	// ********************************************************************
	public NamedToggle(String name, boolean enabled, boolean visible) {

		this.name = name;
		this.enabled = enabled;
		this.visible = visible;
	}

	// ********************************************************************
	String getName() {

		return name;
	}

	// ********************************************************************
	boolean isEnabled() {

		return enabled;
	}

	// ********************************************************************
	boolean isVisible() {

		return visible;
	}
	
	// ********************************************************************
	void setVisible(boolean visible) {

		// The only mutator here.
		this.visible = visible;
	}
}
