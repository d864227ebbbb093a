/*
 * Mouse-motion listener for a table header that shows a per-column tooltip taken from a map.
 * mouseMoved finds the column under the pointer and updates the header's tooltip only when the
 * column differs from the one handled last. The header's table is cast to CallStackTable. When
 * that table has no parameter information, the "Click for parameter information" tip is dropped
 * from the map.
 */
package sum.crypto.util;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import sum.ee.ui.callstack.CallStackTable;

public class HeaderTooltipHandler extends MouseMotionAdapter
{
    /**
     * Column handled on the previous move; lets further moves inside the same column skip the
     * lookup.
     */
    TableColumn lastColumn;
    Map<TableColumn, String> tooltips = new HashMap<TableColumn, String>();

    /*
     * Use this method to set or remove the tool tip text of a column
     */ 
    public void setTooltip(TableColumn tc, String tooltip)
    {
        if (tooltip == null) tooltips.remove(tc);
        else tooltips.put(tc, tooltip);
    }

    /*
     * The Table Header is the source of the MouseEvent
     * Code the logic to display the tool tip
     */ 
    @Override public void mouseMoved(MouseEvent e)
    {
        JTableHeader header=null;
        header = (JTableHeader)e.getSource();       
        JTable table = header.getTable();       
        TableColumnModel columnModel = table.getColumnModel();
        // getColumnIndexAtX returns -1 when no column lies at x; the early return leaves
        // lastColumn unchanged.
        int vc = columnModel.getColumnIndexAtX(e.getX());
        
        if (vc < 0) return;
        
        TableColumn column = columnModel.getColumn(vc);

        if (column != lastColumn)   
        {
            String tip=(String)tooltips.get(column);
            if (null != tip) {
                if (!((CallStackTable)table).hasParameterInfo()) {
                    if (tip.equals("Click for parameter information")) {
                        // no parameter info: drop the parameter hint
                        setTooltip(column, null);
                        // Removed from the map, so the tip stays gone for that column until
                        // setTooltip sets it again.
                        header.setToolTipText(null);
                    }
                    else {
                        header.setToolTipText(tip);
                    }
                }
                else {
                    header.setToolTipText(tip);
                }
            }
            else {
                // tip is null on this branch, so this clears the header's tooltip.
                tip=(String)tooltips.get(column);
                header.setToolTipText(tip);
            }
            lastColumn = column;
        }
    }
}
