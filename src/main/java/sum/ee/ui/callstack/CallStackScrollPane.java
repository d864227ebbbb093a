/*
 * Scroll pane that also keeps a direct reference to its CallStackTable, so CallStackPanel can get
 * the table back from a card without unwrapping the viewport.
 */
package sum.ee.ui.callstack;

import javax.swing.JScrollPane;
import javax.swing.JTable;

@SuppressWarnings("serial")
public class CallStackScrollPane extends JScrollPane {
    
    void setTable(CallStackTable table){
        this.table = table;
    }
    
    CallStackTable getTable(){
        return table;
    }
    
    CallStackScrollPane(JTable jTable, int vertical, int horizontal){
        super(jTable, vertical, horizontal);
    }
    
    CallStackTable table;
}
