/*
 * Bean with three properties that notify registered PropertyChangeListeners through a shared
 * PropertyChangeSupport. The properties are reported under the event names "i" (number value), "b"
 * (enabled) and "p" (position). Each notifying setter records the old value, assigns the new one
 * and then fires. The Silently variants assign without firing.
 */
package sum.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
* PropertyChangeSupport is used to fire PropertyChangeEvent's.
*/
public class ObservableBean {

	private final PropertyChangeSupport changeSupport;

    private int numberValue;
    private boolean enabled;
    private int position;

    public ObservableBean() {
        changeSupport = new PropertyChangeSupport(this);
    }

    public int getNumberValue() {
        return numberValue;
    }

    public void setNumberValue(int i) {
        int oldValue = numberValue;
        numberValue = i;
        // PropertyChangeSupport sends no event when the old and new values are equal, so setting
        // the same number twice notifies only once.
        changeSupport.firePropertyChange("i", oldValue, numberValue);
    }

    /**
     * Skips notification, so listeners do not see this change.
     */
    public void setNumberValueSilently(int i) {
        numberValue = i;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean b) {
        boolean oldValue = enabled;
        enabled = b;
        changeSupport.firePropertyChange("b", oldValue, enabled);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int p) {
        int oldValue = position;
        position = p;
        changeSupport.firePropertyChange("p", oldValue, position);
    }

    public void setPositionSilently(int p) {
        position = p;
    }

    // add listener for all properties
    public void addListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    // add listener for one of the properties "i", "b" or "p"
    public void addListener(String propertyName, PropertyChangeListener listener) {
        // Only the three event names used by the setters are accepted; any other name, including
        // null, throws IllegalArgumentException.
        if ("i".equals(propertyName) || "b".equals(propertyName) || "p".equals(propertyName)) {
            changeSupport.addPropertyChangeListener(propertyName, listener);
        } else {
            throw new IllegalArgumentException("Invalid property name: " + propertyName);
        }
    }

    // remove listener for all properties
	public void removeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

    // remove listener for the given property name
	public void removeListener(String propertyName, PropertyChangeListener listener) {
		// Unlike addListener, the property name is not checked here.
		changeSupport.removePropertyChangeListener(propertyName, listener);
	}

    // if we have at least one listener
	public boolean hasListeners(String propertyName) {
		// Also returns true when a listener was registered for all properties.
		return changeSupport.hasListeners(propertyName);
	}

}
