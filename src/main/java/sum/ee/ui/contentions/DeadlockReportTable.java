/*
 * Shows one deadlocked lock as a table, with one row per thread in the lock: thread name and id,
 * the class and method of its top stack frame, and the monitors it owns and requests. The
 * constructor installs a DeadlockReportModel and collapses column 2 to zero width.
 * processContention then fills the model and builds the tab text "lock <id>" that the pane turns
 * into the card name. Report-based highlighting is empty, the highlight colour is fixed and only
 * the two monitor columns accept selection.
 */
package sum.ee.ui.contentions;

import java.awt.Color;
import java.util.Collections;
import java.util.List;

import javax.swing.table.TableColumn;

import sum.ee.ui.Highlight;
import sum.ee.ui.ProcessInfo;
import sum.util.xml.locks.Deadlocks;

/**
 * DeadlockReportTable is a type of a ContentionReportTable which also has
 * a specialized TableModel.
 *
 * @see sum.ee.ui.contentions.ContentionReportTable
 */
public class DeadlockReportTable extends ContentionReportTable {
    /**
     * Model in which columns 4 and 5 are named for the owned and requested monitors; these are the
     * only columns validColumnSelected accepts.
     */
    public class DeadlockReportModel extends ContentionReportTableModel {
        public DeadlockReportModel() {
            super(false);
            super.addColumnName(4, "Monitor Owned");
            super.addColumnName(5, "Monitor Requested");
        }
    }

    private final DeadlockReportModel deadlockReportModel;

    /**
     * The constructor.  Installs the deadlock model and hides the third
     * column.
     */
    public DeadlockReportTable(final ProcessInfo processInfo) {
        super(processInfo);
        deadlockReportModel = new DeadlockReportModel();
        setModel(deadlockReportModel);
        // Zero preferred, minimum and maximum widths hide column 2 on screen while it stays in the
        // model.
        TableColumn tc = getColumnModel().getColumn(2);
        tc.setPreferredWidth(0);
        tc.setMinWidth(0);
        tc.setMaxWidth(0);
    }

    @Override
    public final String getContentionMethodUpdate() {
        return "";
    }

    @Override
    public final String getTabText() {
        return tabText.toString();
    }

    @Override
    protected final List<Highlight> getHighlightingByReport(final String className,
                                                            final String methodName) {
        return Collections.emptyList();
    }

    private final boolean isOwned() {
        return true;
    }

    @Override
    protected final Color getHighlightColor() {
        // isOwned always returns true, so every deadlock table uses the same colour.
        return SummaryRow.colorFor(isOwned());
    }

    @Override
    public final boolean validColumnSelected(final int columnNumber) {
        // Only the monitor columns can be selected.
        return ((4 == columnNumber) || (5 == columnNumber));
    }

    /**
     * Appends "lock <id>" to tabText, so a second call on the same table would give text such as
     * "lock 3lock 4".
     */
    public void processContention(Deadlocks.Locks.Lock lock) {
        List<Deadlocks.Locks.Lock.Thread> threadList = lock.getThread();

        tabText.append("lock ");
        tabText.append(lock.getId());

        SummaryRow summaryRow;
        StringBuilder sb = new StringBuilder();
        for (Deadlocks.Locks.Lock.Thread thread : threadList) {
            summaryRow = new SummaryRow();
            summaryRow.setThreadName(thread.getName());
            summaryRow.setThreadId(thread.getId());
            List<Deadlocks.Locks.Lock.Thread.Stack.Method> methodList = thread.getStack().getMethod();
            // The first frame is the top of the stack and supplies the class and method shown; an
            // empty method list makes get(0) throw.
            Deadlocks.Locks.Lock.Thread.Stack.Method method0 = methodList.get(0);
            summaryRow.setClassName(cleanRawClassName(method0.getOwner()));
            summaryRow.setMethodName(method0.getName());

            String monitorRequestedString = thread.getObject().getToStr();
            // One builder is reused for every thread and cleared here before that thread's owned
            // list is built.
            sb.delete(0, sb.length());
            // Objects from all frames are collected, and only frame 0 skips the requested monitor.
            // With frame 0 holding A and B, requested B, frame 1 holding C and a synchronizer
            // "X+Y", the owned text is "A,C,X".
            for (int i = 0, n = methodList.size(); i < n; ++i) {
                Deadlocks.Locks.Lock.Thread.Stack.Method nthMethod = methodList.get(i);
                List<Deadlocks.Locks.Lock.Thread.Stack.Method.Object> nthMethodObjList = nthMethod.getObject();
                for (Deadlocks.Locks.Lock.Thread.Stack.Method.Object nthMethodObj : nthMethodObjList) {
                    String nthMethodObjString = nthMethodObj.getToStr();
                    if (i == 0) {
                        // Does not make sense to ever say we own what we have
                        // requested
                        if (nthMethodObjString.equals(monitorRequestedString))
                            continue;
                        if (sb.length() > 0)
                            sb.append(",");
                        sb.append(nthMethodObjString);
                    } else {
                        if (sb.length() > 0)
                            sb.append(",");
                        sb.append(nthMethodObjString);
                    }
                }
            }

            Deadlocks.Locks.Lock.Thread.Synchronizers monitorOwnedObj = thread.getSynchronizers();
            if (null != monitorOwnedObj) {
                List<String> monitorOwnedList = monitorOwnedObj.getToStr();
                for (String monitorOwned : monitorOwnedList) {
                    if (sb.length() > 0)
                        sb.append(",");
                    // keep only the part before the first '+'
                    sb.append(monitorOwned.split("\\+")[0]);
                }
            }

            summaryRow.setMonitorRequested(monitorRequestedString);

            // Comma-separated list of the monitors the thread owns
            summaryRow.setMonitorOwned(sb.toString());

            deadlockReportModel.addRow(summaryRow);
        }
    }

    /**
     * Empty until processContention runs, so getTabText returns "" before then.
     */
    private final StringBuffer tabText = new StringBuffer("");

    public final int getDeadlockTableRowsNr() {
        // Returns the JTable's view row count, which is one row per thread added by
        // processContention.
        return this.getRowCount();
    }
}
