/*
 * Wraps a JCheckBox that shows one icon per selection state, together with a display label,
 * optional source bounds and two short codes, and orders entries by label. The checkbox's item
 * listener swaps between the unchecked and checked icon whenever the selection changes, so the
 * icon always follows the box's state.
 */
package sum.ee.ui.modelviewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.JCheckBox;

import sum.ee.ui.Highlight;
import sum.crypto.util.LineColumnInfo;
import sum.crypto.util.SumUtil;

/**
* A viewer entry holds a checkbox component with its label, the source
* bounds and two codes
* 
*/
public class ViewerEntry implements Comparable {
	
    public final static Color HIGHLIGHT_COLOR = Highlight.GREEN;
    public final static Color BACKGROUND_COLOR = Color.WHITE;
    public final static Color BORDER_COLOR = Highlight.LIGHT_RED;
    private final String label;
    private final Component component;
    private static final Icon EMPTY_ICON = SumUtil.loadIcon(ViewerEntry.class, "resources/emptyIcon.png", "empty"); 

    private final LineColumnInfo bounds;
    private short code1;
    private short code2;

    /**
     * Placeholder entry: a start line of 0 means its bounds stay null.
     */
    public ViewerEntry() {
	     this(EMPTY_ICON, "Empty", (short) 0, (short) 0, (short)0, (short)0, (short)0, (short)0);
	}

    /**
     * Uses the same icon for both states, then disables the checkbox and sets that icon as its
     * disabled icon, so the model icon still shows while the box cannot be toggled.
     */
    public ViewerEntry(Icon model, String label, 
					   short sl, short sc, short el, short ec,
					   short code1, short code2) {
	   this(model, 
	        model, 
	        label,
	        sl, sc, el, ec, code1, code2);
	   JCheckBox cb = ((JCheckBox)component);
	   cb.setEnabled(false);
	   cb.setDisabledIcon(model);
    }    

    public ViewerEntry(Icon unchecked, Icon checked, String label, 
    				   short sl, short sc, short el, 
    				   short ec, short theCode1, short theCode2) {

	    JCheckBox cb = new JCheckBox(unchecked);
	    cb.setToolTipText(""); // this enables the tooltips
	    cb.setBackground(BACKGROUND_COLOR);
	    this.label = label;
	    component = cb;

	    // set the bounds for this entry
	    if (sl > 0) {
	        // Only a positive start line yields bounds; 0 or a negative value leaves getBounds
	        // returning null.
	        bounds = new LineColumnInfo(sl, sc, el, ec);
	    } else {
	        bounds = null;
	    }
	    
	    this.code1 = theCode1;
	    this.code2 = theCode2;
	    
	    cb.setEnabled(true);		
	    cb.setBorderPaintedFlat(true);
	    // Index 0 is the unchecked icon and index 1 the checked one, matching the 0 or 1 state
	    // computed from isSelected in the listener below.
	    final Icon[] icons = {unchecked, checked };
	    cb.addItemListener(new ItemListener() {
	    	@Override
	    	public void itemStateChanged(ItemEvent e) {
	    		int state = cb.isSelected()? 1 : 0;
	    		cb.setIcon(icons[state]);
	    	}
	    });
    }

    public final Component getComponent() {
	    return component;
    }

    public final String getLabel() {
        return label;
    }

    public int compareByLabel(ViewerEntry other) {
        return label.compareTo(other.label);
    }

    public LineColumnInfo getBounds() {
        return bounds;
    }

    short getCode2() {
        return code2;
    }

    short getCode1() {
        return code1;
    }

	/**
	 * Casts to ViewerEntry, so comparing against any other type throws ClassCastException; labels
	 * are ordered by natural String order.
	 */
	@Override
	public int compareTo(Object o) {
		return compareByLabel((ViewerEntry)o);
	}
    
}
