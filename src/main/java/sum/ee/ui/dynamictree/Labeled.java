package sum.ee.ui.dynamictree;

/**
 * Used to provide consistent method signatures for objects which can be
 * labeled.
 *
 */
public interface Labeled {
    /**
     * Gets the current value of the label.
     * 
     * @return the value
     */
    public String getLabel();
    
    /**
     * Sets the current value of the label.
     * 
     * @param label
     *            the new value
     */
    public void setLabel(String label);
    
}
