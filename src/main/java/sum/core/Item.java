package sum.core;

/**
 * Item: one field (column) of a class table (TableDef). visible = final, enabled = static,
 * ready = volatile; label holds the type descriptor of a reference field.
 */
public class Item
{
	private String name;
	private TableDef details;
	private AccessLevel parent;
	private boolean visible;
	private boolean enabled;
	private boolean ready;
	private TypeKind source;
	private String label;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public TableDef getDetails() { return details; }
	public void setDetails(TableDef details) { this.details = details; }
	public AccessLevel getParent() { return parent; }
	public void setParent(AccessLevel parent) { this.parent = parent; }
	public boolean isVisible() { return visible; }
	public void setVisible(boolean visible) { this.visible = visible; }
	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public boolean isReady() { return ready; }
	public void setReady(boolean ready) { this.ready = ready; }
	public TypeKind getSource() { return source; }
	public void setSource(TypeKind source) { this.source = source; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
}
