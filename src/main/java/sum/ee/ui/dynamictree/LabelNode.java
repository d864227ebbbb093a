package sum.ee.ui.dynamictree;

/**
 * Utility class for a tree node that carries a text label. Simply
 * instantiate as an instance member variable in the node class and route calls
 * for <code>get/setLabel</code> to it.
 *
 */
public class LabelNode implements Labeled {
    /**
     * The label text lives only in this box, so getLabel returns the last value given to setLabel
     * or to the constructor.
     */
    private final TextBox delegate;
    
    /**
     * Constructor
     * 
     * @param label
     *            the initial text label
     */
    public LabelNode(String label) {
        delegate = new TextBox(label);
    }
    
    @Override
    public String getLabel() {
        return delegate.getText();
    }
    
    @Override
    public void setLabel(String label) {
        delegate.setText(label);
    }
    
    
}
