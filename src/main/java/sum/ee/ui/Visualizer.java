/*
 * Builds a vertical split pane whose top holds a scrollable ModelViewer and whose bottom holds the
 * source code panel, either alone or stacked over a call stack panel in a nested split. A
 * HighlightAggregator created in the constructor links the process, dynamic tree, source panel,
 * model viewer and optional call stack panel, and later methods reach both panels through it, so
 * the displayed bottom component and the aggregator's call stack reference must be changed
 * together. Tree queries and updates are passed straight to the DynamicTree. Animation needs
 * determineModelIndicesToAnimate to fill the shared index list before animate or
 * getNumModelIndecesToAnimate read it.
 */
package sum.ee.ui;

import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import sum.ee.ui.callstack.CallStackPanel;
import sum.ee.ui.callstack.CallStackTable;
import sum.ee.ui.dynamictree.DynamicTree;
import sum.ee.ui.modelviewer.ModelViewer;
import sum.crypto.util.CallNativeTask;
import sum.ee.xml.ClassesInfo;

/**
 * Split pane combining the model viewer with the source code panel and,
 * optionally, the call stack panel of one process.
 */
public class Visualizer extends JSplitPane
{
	/**
	 * When addCallStack is true the aggregator gets the call stack panel both as a constructor
	 * argument and through setCallStackPanel; otherwise rightSplitPane stays null and the bare
	 * source panel becomes the bottom component.
	 */
	public Visualizer(ProcessInfo parent, DynamicTree dtree, boolean addCallStack)
	{
		this.setLayout(new BorderLayout());
		dynamicTree = dtree;
		modelViewer = new ModelViewer();
		final SourceCodePanel sp = new SourceCodePanel();

		JSplitPane rightSplitPane = null;
		if(addCallStack == true){
			CallStackPanel csp = new CallStackPanel(parent);
			aggregator = new HighlightAggregator(parent, dynamicTree, sp, modelViewer, csp);
			aggregator.setCallStackPanel(csp);
			//sub split pane of source panel and call stack table.
			rightSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, sp, csp);
			// A resize weight of 1.0 gives all extra height to the source panel, and a negative
			// divider location lets the split pane place the divider from its children's preferred
			// sizes.
			rightSplitPane.setResizeWeight(1.0);
			rightSplitPane.setOneTouchExpandable(true);
			rightSplitPane.setContinuousLayout(true);
			rightSplitPane.setDividerLocation(-1);
			rightSplitPane.setDividerSize(3);
			rightSplitPane.setBorder(null);
		} else{
			aggregator = new HighlightAggregator(parent, dynamicTree, sp, modelViewer);
		}

		aggregator.setModelViewer(modelViewer);
		// scroll panes
		final JScrollPane spScroll = new JScrollPane(20, 30);
		spScroll.setViewportView(modelViewer);
		spScroll.setToolTipText(modelViewer.getToolTipText());
		this.setOrientation(VERTICAL_SPLIT);

		//assembling
		this.setLeftComponent(spScroll);
		this.setRightComponent((rightSplitPane == null) ? sp : rightSplitPane);
		// With weight 0.5, extra height is shared equally between the model viewer and the bottom
		// component.
		this.setResizeWeight(0.5);
		this.setOneTouchExpandable(true);
		this.setContinuousLayout(true);
		this.setBorder(null);
		this.setDividerSize(2);
		modelViewer.setScrollPane(spScroll);
	}

	/**
	 * Moves the aggregator's existing source panel into a new nested split, since a Swing
	 * component can have only one parent; unlike the constructor, this path also calls attach on
	 * the aggregator.
	 */
	void addCallStackPanel(ProcessInfo parent)
	{
		CallStackPanel csp = new CallStackPanel(parent);
		SourceCodePanel sp = aggregator.getSourcePanel();
		//sub split pane of source panel and call stack table.
		JSplitPane rightSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, sp, csp);
		rightSplitPane.setResizeWeight(1.0);
		rightSplitPane.setOneTouchExpandable(true);
		rightSplitPane.setContinuousLayout(true);
		rightSplitPane.setDividerLocation(-1);
		rightSplitPane.setDividerSize(2);
		rightSplitPane.setBorder(null);

		this.setRightComponent(rightSplitPane);
		aggregator.setCallStackPanel(csp);
		aggregator.attach(csp);
	}

	/**
	 * Afterwards the aggregator holds no call stack panel, so populateCallStack, its deadlock
	 * variant, visualize and visualizeQ do nothing until addCallStackPanel runs again.
	 */
	protected void removeCallStackPanel()
	{
		this.setRightComponent(aggregator.getSourcePanel());
		aggregator.setCallStackPanel((CallStackPanel) null);
	}

	void populateCallStack(String containedWithin, String ThreadId)
	{
		CallStackPanel csp = aggregator.getCallStackPanel();
		if(csp != null){
			csp.populate(containedWithin, ThreadId);
		}
	}

	void populateCallStack_dead_lock(String containedWithin, String ThreadId)
	{
		CallStackPanel csp = aggregator.getCallStackPanel();
		if(csp != null){
			csp.populate2(containedWithin, ThreadId);
		}
	}

	/**
	 * Reads the call stack panel without a null check, so a call stack panel must be present.
	 */
	void showCallStackTable(String primaryLoaderId)
	{
		aggregator.getCallStackPanel().showCard(primaryLoaderId);
	}

	public final ModelViewer getModelViewer()
	{
		return modelViewer;
	}

	public final DynamicTree getDynamicTree()
	{
		return dynamicTree;
	}

	public final void collapseTree()
	{
		dynamicTree.collapseTree();
	}

	public final void collapseTreeToClasses()
	{
		dynamicTree.collapseTreeToClasses();
	}

	public final void update(String containedWithin, int numTrappedBytecodeLines, boolean TRAP_FLAG)
	{
		dynamicTree.update(containedWithin, numTrappedBytecodeLines, TRAP_FLAG);
	}

	public final byte getStatus(String containedWithin)
	{
		return dynamicTree.getStatus(containedWithin);
	}

	public final void setStatus(String containedWithin, byte status)
	{
		dynamicTree.setStatus(containedWithin, status);
	}

	public final void setPathToOriginalSource(String containedWithin, String filePath)
	{
		dynamicTree.setPathToOriginalSource(containedWithin, filePath);
	}

	public final void setPathToOriginalSourceAndStatus(String containedWithin, String filePath, byte status)
	{
		dynamicTree.setPathToOriginalSourceAndStatus(containedWithin, filePath, status, null);
	}

	public final List<ClassesInfo.XClasses.XClass> getXClassesList()
	{
		return dynamicTree.getXClassesList();
	}

	public final HighlightAggregator getAggregator()
	{
		return aggregator;
	}

	public final void saveToXML()
	{
		dynamicTree.saveToXml();
	}

	protected int getNumModelIndecesToAnimate()
	{
		return modelIndices_ToAnimate.size();
	}

	protected final void animate(long sleepDuration)
	{
		modelViewer.animate(sleepDuration, modelIndices_ToAnimate, true, propertyChangeListeners);
	}

	/**
	 * Returns false when there is no call stack panel or no table for containedWithin; otherwise
	 * returns what updateAggregator(0, 1) reports.
	 */
	protected final boolean visualize(String containedWithin)
	{
		boolean visualized = false;
		CallStackPanel csp = aggregator.getCallStackPanel();
		if(csp != null){
			CallStackTable ct = csp.getCallStackTable(containedWithin);
			if(ct != null){
				visualized = ct.updateAggregator(0, 1);
			}
		}
		return visualized;
	}

	protected final void visualizeQ(String containedWithin, String mIndexVMS)
	{
		CallStackPanel csp = aggregator.getCallStackPanel();
		if(csp != null){
			CallStackTable ct = csp.getCallStackTable(containedWithin);
			if(ct != null){
				ct.loadModelPrepareFieldInfoWithVMS(0, mIndexVMS);
			}
		}
	}

	protected void determineModelIndicesToAnimate()
	{
		Integer maxRowIndex = 0;
		if(aggregator.getSelectedLines().size() > 0){
			maxRowIndex = Collections.max(aggregator.getSelectedLines());
		}
		StringBuffer sb = new StringBuffer(aggregator.getFileName());
		sb.append(",").append(maxRowIndex);

		String query = CallNativeTask.queryPrimary(aggregator.getSourcePath2(), "Q", sb.toString());

		// A null reply leaves the previous indices in place; a reply with one element clears the
		// list and leaves it empty; otherwise each element is parsed with Integer.valueOf, so
		// "7,2,5" becomes [2, 5, 7] after sorting.
		if(query != null){
			String[] q = query.split(",");
			modelIndices_ToAnimate.clear();

			if(q.length > 1){
				for (String s : q) {
					modelIndices_ToAnimate.add(Integer.valueOf(s));
				}
				// sort in ascending order
				Collections.sort(modelIndices_ToAnimate);
			}
		}
	}

	/**
	 * Filled by determineModelIndicesToAnimate and read by animate and
	 * getNumModelIndecesToAnimate.
	 */
	private final List<Integer> modelIndices_ToAnimate = new ArrayList<Integer>();

	private final boolean traceEnabled = true;

	/**
	 * Passed to the model viewer on each animate call.
	 */
	private final List<PropertyChangeListener> propertyChangeListeners = new ArrayList<PropertyChangeListener>();

	private final DynamicTree dynamicTree;
	private final HighlightAggregator aggregator;
	private final ModelViewer modelViewer;

	/**
	 * Keys are removed through the key set iterator, which deletes them from the aggregator's own
	 * map; a null list keeps every entry.
	 */
	void setHighlightsFromQuestionableMapAndUpdate(ArrayList<Integer> lineNumsList)
	{
		Map AllQuestionableAssertedMap = aggregator.getHighlightMap();
		if(AllQuestionableAssertedMap == null){
			return;
		}

		// keep only the entries whose line numbers are in the given list
		if(lineNumsList != null){
			Iterator it = AllQuestionableAssertedMap.keySet().iterator();
			while (it.hasNext()) {
				if(!lineNumsList.contains((Integer) it.next())){
					it.remove();
				}
			}
		}

		/* create sorted list from values and set to highlight aggregator*/
		Collection valBase = AllQuestionableAssertedMap.values();
		List valList;
		// A values collection that is already a List is used in its existing order; any other
		// collection is copied and sorted by natural ordering, so the values must be mutually
		// Comparable.
		if(valBase instanceof List){
			valList = (List) valBase;
		} else{
			valList = new ArrayList(valBase);
			Collections.sort(valList);
		}
		aggregator.setHighlights(valList);
		aggregator.notifyChange(this);
	}

	/**
	 * Empties the aggregator's map in place; any exception is swallowed.
	 */
	void clearQuestionableMap()
	{
		try {
			Map rg = aggregator.getHighlightMap();
			if(rg != null){
				rg.clear();
			}
		} catch (Exception e) {
		}
	}

	protected boolean isCallStackCreatedBefore()
	{
		if(aggregator.getCallStackPanel() != null){
			return true;
		}
		return false;
	}
}
