/*
 * A horizontal split pane that shows the class tree for one ProcessInfo on the left and one or two
 * Visualizers on the right. It starts with a single visualizer. addComponentsDueToContention adds
 * a second one side by side for two-sided races, and removeSecondVisualizer goes back to one.
 * visualize and visualizeWithQuestion drive both visualizers and remember the last card shown. An
 * ObservableBean counter "i" replays that card through repeatVisualize when it reaches 2, but only
 * while the listener is registered. Most tree operations delegate to DynamicTree.
 */
package sum.ee.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JSplitPane;

import sum.ee.ui.contentions.ContentionReportTablePane;
import sum.ee.ui.dynamictree.DynamicTree;
import sum.crypto.util.SumUtil;
import sum.ee.xml.ClassesInfo;
import sum.util.ObservableBean;

public class VisualizerWrapper extends JSplitPane{
	/**
	 * "!" separates entries, and ":" separates class, optional extra part and field name in
	 * prepare1's output. "*" separates input entries and is escaped because String.split takes a
	 * regex; "#" separates the two sides.
	 */
	private static final String VOLATILE_INFO_SEP = "!";
	private static final String VOLATILE_INFO_SIDES_SEP = "#";
	private static final String VOLATILE_INFO_FIELD_SEP = ":";
	private static final String VOLATILE_INFO_POS_SEP = "\\*";
	private final DynamicTree dynamicTree;
	private Visualizer visualizer1;
	private Visualizer visualizer2;
	final ProcessInfo processInfoRef;
	private ObservableBean bean;
	private PropertyChangeListener listener;
	/**
	 * card_name of the card that was visualized the last
	 */
	private String last_visualized_card_name;

	/**
	 * Indices animated per second; animate derives its total duration from it.
	 */
	private static final int animationRate = 7;
	
	public VisualizerWrapper(ProcessInfo processInfoRef){
		super();
		this.processInfoRef = processInfoRef;
		dynamicTree=new DynamicTree(processInfoRef);
		visualizer1 = new Visualizer(processInfoRef, dynamicTree, false);
		processInfoRef.setClassTree(dynamicTree);
		setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		setLeftComponent(dynamicTree);
		setRightComponent(visualizer1);
		// The tree gets 20% of any extra width.
		setResizeWeight(0.2);
		setOneTouchExpandable(true);
		setContinuousLayout(true);
		setBorder(null);
		setDividerSize(1);
		// This only creates the bean and listener; resetObservable is what registers the listener.
		initObserveable();
	}

	public void addComponentsDueToContention() {
		if (visualizer1 == null) {
			throw new RuntimeException("visualizer1 not found");
		}
		// This adds the panel with both race info table and call stack table.
		visualizer1.addCallStackPanel(processInfoRef);
		// The second visualizer is constructed with true, unlike visualizer1.
		visualizer2 = new Visualizer(processInfoRef, dynamicTree, true);
		JSplitPane split2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				visualizer1, visualizer2);
		split2.setResizeWeight(0.5);
		split2.setOneTouchExpandable(false);
		split2.setContinuousLayout(true);
		// A negative location makes JSplitPane reset the divider from the components' preferred
		// sizes.
		split2.setDividerLocation(-1);
		split2.setDividerSize(1);
		split2.setBorder(null);
		setRightComponent(split2);
	}

	protected void removeSecondVisualizer() {
		if (visualizer2 != null) {
			visualizer1.removeCallStackPanel();
			setRightComponent(visualizer1);
			visualizer2 = null;
		}
	}

	/**
	 * Converts "*"-separated entries of "class,field[,extra]#class,field[,extra]" into one string
	 * per side, with slashes turned into dots. Example: "p/A,f#p/B,g*p/C,h,k#p/D,i" gives
	 * "p.A:f!p.C:k:h" and "p.B:g!p.D:i". It returns null when the first entry has no "#".
	 */
	private String[] prepare1(String volatileInfo) {
		String volatileInfoCanon = volatileInfo.replace('/', '.');
		String[] splitInfos = volatileInfoCanon.split(VOLATILE_INFO_POS_SEP);
		if (!splitInfos[0].contains(VOLATILE_INFO_SIDES_SEP))
			return null;
		StringBuilder b1 = new StringBuilder();
		StringBuilder b2 = new StringBuilder();
		boolean firstItteration = true;
		for (String vi : splitInfos) {

			String[] infos = vi.split(VOLATILE_INFO_SIDES_SEP);
			String[] data1 = infos[0].split(",");
			String[] data2 = infos[1].split(",");
			if (firstItteration == false){
				b1.append(VOLATILE_INFO_SEP);
				b2.append(VOLATILE_INFO_SEP);
			}
			
			b1.append(data1[0]);	//className			

			if (data1.length > 2) {
				b1.append(VOLATILE_INFO_FIELD_SEP);
				b1.append(data1[2]);
			}

			b1.append(VOLATILE_INFO_FIELD_SEP);
			b1.append(data1[1]);	// fieldName

			b2.append(data2[0]);	//className			

			if (data2.length > 2) {
				b2.append(VOLATILE_INFO_FIELD_SEP);
				b2.append(data2[2]);
			}

			b2.append(VOLATILE_INFO_FIELD_SEP);
			b2.append(data2[1]); // fieldName
			
			firstItteration = false;
		}
		String[] ret = new String[2];
		ret[0] = b1.toString();
		ret[1] = b2.toString();
		return ret;
	}
	
	/**
	 * Return codes: 1 means both sides are highlighted, 2 means no compatible branch pairs were
	 * found, and 3 means a result was missing or timed out. -1 means volatileInfo could not be
	 * split into two sides, and 0 means there is no visualizer1. Each side is polled up to five
	 * times, one second apart, so the caller can block for about ten seconds.
	 */
	protected int visualizeWithQuestion(boolean forgetPrevVis,
			String card_name, String volatileInfo) {
		int codeRet = 0; //all good code
		// Forgetting removes the replay listener; otherwise the counter is reset to 0 and the
		// listener re-registered.
		if (forgetPrevVis) {
			forgetObserveable();
		} else {
			resetObservable();
		}

		String[] volatileInfos = prepare1(volatileInfo);

		if (volatileInfos == null)
			return -1; // may be we have only one race field here

		String resultForSide1 = null;
		if (visualizer1 != null) {
			visualizer1.visualizeQ(card_name, volatileInfos[0]);
			// wait till result is in
			int sleepingAttempts = 0;
			while (sleepingAttempts < 5) {
				// give time analysis result to return
				try {
					SumUtil.sleepMillis(1000);
				} catch (Exception e1) {
					// Any exception from the sleep ends the wait early with whatever result is
					// cached.
					break;
				}
				sleepingAttempts += 1;
				resultForSide1 = visualizer1.getAggregator().getCachedResult();
				if (resultForSide1 != null && !resultForSide1.isEmpty()) {
					break;
				}
			}

			String resultForSide2 = null;

			if (visualizer2 != null) {
				visualizer2.visualizeQ(card_name, volatileInfos[1]);
				// wait till result is in
				sleepingAttempts = 0;
				while (sleepingAttempts < 5) {
					// give time analysis result to return
					try {
						SumUtil.sleepMillis(1000);
					} catch (Exception e1) {
						break;
					}
					sleepingAttempts += 1;
					resultForSide2 = visualizer2.getAggregator()
							.getCachedResult();
					if (resultForSide2 != null && !resultForSide2.isEmpty()) {
						break;
					}
				}
			}

			// Without visualizer2, resultForSide2 stays null, so a single-visualizer layout always
			// ends in code 3.
			if (resultForSide1 == null || resultForSide2 == null || resultForSide1.isEmpty() || resultForSide2.isEmpty()) {
				codeRet = 3; //will not highlight any branches - timed out
			} else {
				String[] resultForSide1stub = resultForSide1.split("`");
				String[] resultForSide2stub = resultForSide2.split("`");
				
				ArrayList<Integer> branchIndexesForSide1 = new ArrayList<Integer>();
				ArrayList<Integer> branchIndexesForSide2 = new ArrayList<Integer>();
				//finding a link between side1 and side2: 
				//for each branch in side1 compare with all branches in side2
				//find which pairs of branches are compatible
				
				ArrayList<String> compatibleResultForSide1stub = new ArrayList<String>();

				// Each side1 branch is paired with the first side2 branch that evaluateBranch
				// rates positive, and that positive value is stored as the side1 highlight index.
				// Only matched side1 branches are kept for the reverse pass, which finds the side2
				// indices the same way with the arguments swapped.
				for (String branchFromSide1: resultForSide1stub){
					for (String branchFromSide2:resultForSide2stub){
						int comparisonResult = ConditionEvaluator.evaluateBranch(branchFromSide1, branchFromSide2);
						if (comparisonResult > 0) {
							// they are compatible, highlight them
							branchIndexesForSide1.add(comparisonResult);
							compatibleResultForSide1stub.add(branchFromSide1);
							break;
						}
					}
				}
				if (!compatibleResultForSide1stub.isEmpty()){
					for (String branchFromSide2:resultForSide2stub){
						for (String branchFromSide1: compatibleResultForSide1stub){
							int comparisonResult = ConditionEvaluator.evaluateBranch(branchFromSide2, branchFromSide1);
							if (comparisonResult > 0) {
								// they are compatible, highlight them
								branchIndexesForSide2.add(comparisonResult);
								break;
							}
						}
					}
				}
				//if both sides have branches to highlight, highlight them; else clear
				if (!branchIndexesForSide1.isEmpty() && !branchIndexesForSide2.isEmpty()) { 
					visualizer1.setHighlightsFromQuestionableMapAndUpdate(branchIndexesForSide1);
					visualizer2.setHighlightsFromQuestionableMapAndUpdate(branchIndexesForSide2);
					last_visualized_card_name = card_name;
					codeRet = 1;
				} else {
					// if we don't have two branches found to highlight
					visualizer1.clearQuestionableMap();
					visualizer2.clearQuestionableMap();
					codeRet = 2;
				}

				// The compared case returns here, so the reset block below runs only for missing
				// or timed-out results.
				return codeRet; 
			}
			// Clears highlights and questionable maps on both sides, yet still records the card so
			// a replay can revisit it.
			codeRet = 3; // reset branches
			visualizer1.setHighlightsFromQuestionableMapAndUpdate(null);
			if (visualizer2 != null) {
				visualizer2.setHighlightsFromQuestionableMapAndUpdate(null);
			}
			visualizer1.clearQuestionableMap();
			if (visualizer2 != null) {
				visualizer2.clearQuestionableMap();
			}
			last_visualized_card_name = card_name;

		}
		return codeRet; 
	}
	
	/**
	 * The result is ok1 && ok2, so with only one visualizer it is false even when that visualizer
	 * succeeds. The finally blocks stop the wait cursor even if visualize throws.
	 */
	protected boolean visualize(boolean forget_last_visualized_card_name,String card) {
		if(forget_last_visualized_card_name) {
			forgetObserveable();
		} else {
			resetObservable();
		}
		boolean ok1 = false;
		boolean ok2 = false;
		if (visualizer1 != null) {
			try{
				visualizer1.getDynamicTree().startWaitCursor();
				ok1 = visualizer1.visualize(card);
			} finally {
				visualizer1.getDynamicTree().stopWaitCursor();
			}
			if (visualizer2 != null) {
				try{
					visualizer2.getDynamicTree().startWaitCursor();
					ok2 = visualizer2.visualize(card);
				} finally {
					visualizer2.getDynamicTree().stopWaitCursor();
				}
			}
		}

		last_visualized_card_name = card;

		return ok1 && ok2;
	}
	
	private void repeatVisualize() {
		// just repeat the visualization
		if(last_visualized_card_name != null) {
			// Removing the listener first stops further counter changes from replaying again;
			// clearing the name afterwards makes the next replay a no-op until a new visualize.
			forgetObserveable();

			if (visualizer1 != null) {
				visualizer1.visualize(last_visualized_card_name);
				if (visualizer2 != null) {
					visualizer2.visualize(last_visualized_card_name);
				}
			}
		}

		last_visualized_card_name = null;
	}
	
	/**
	 * True exactly when the second visualizer exists.
	 */
	protected boolean componentsCreatedBefore() {
		return visualizer2 != null; 
	}

	/**
	 * Populates call stack tables on the basis of the race file names and the
	 * location of the files. Assuming each of the call stack tables is in a
	 * separate visualizer.
	 * 
	 * @param tablePane
	 * 
	 * @return true if call-stack tables were initiated
	 */
	public boolean populateCallStackPanels(
			ContentionReportTablePane tablePane) {
		boolean result = false;

		// Each entry's name is the key for two call-stack file names: index 0 goes to visualizer1
		// and index 1 to visualizer2, so visualizer2 must exist whenever names are found.
		ArrayList<NamedToggle> questionablePairs = tablePane.getContentionFieldInfoList();
		if (questionablePairs != null) {
			result = true;

			for (NamedToggle names : questionablePairs) {
				String logicalSide1_logicalSide2_FieldName = names.getName();
				String[] fileNames = tablePane
						.getCallStackFileNames(logicalSide1_logicalSide2_FieldName);

				if(fileNames != null) {
					visualizer1.populateCallStack(fileNames[0], logicalSide1_logicalSide2_FieldName);
					visualizer2.populateCallStack(fileNames[1], logicalSide1_logicalSide2_FieldName);
				}
			}
		}

		return result;
	}
	
	/**
	 * Single-visualizer deadlock variant; every lock entry goes to visualizer1.
	 */
	public boolean populateCallStackPanel(
			ContentionReportTablePane tablePane) {
		boolean result = false;

		ArrayList<NamedToggle> clFieldInfoList = tablePane.getContentionFieldInfoList();
		if (clFieldInfoList != null) {
			result = true;

			for (NamedToggle names : clFieldInfoList) {
				// Only entries whose table is a DeadlockReportTable are populated, and all of them
				// go to visualizer1.
				String state_method_callback = names.getName();
				// the races of a card that has both keep the stacks populateCallStackPanels gave them
				if (tablePane.getCRTable(state_method_callback) instanceof sum.ee.ui.contentions.DeadlockReportTable)
					visualizer1.populateCallStack_dead_lock(state_method_callback,null);
			}
		}

		return result;
	}

	protected void showCallStackTables(String initial) {
		visualizer1.showCallStackTable(initial);
		if (visualizer2 != null) {
			visualizer2.showCallStackTable(initial);
		}
	}

	public final void setSourceCopyInProgress(boolean flag) {
		dynamicTree.setSourceCopyInProgress(flag);
	}

	public final DynamicTree getDynamicTree() {
		return dynamicTree;
	}

	public final void expandTree() {
		dynamicTree.expandTree();
	}

	public final void collapseTree() {
		dynamicTree.collapseTree();
	}

	public final void collapseTreeToClasses() {
		dynamicTree.collapseTreeToClasses();
	}

	public final void update(String extendedName, int count, boolean b) {
		dynamicTree.update(extendedName, count, b);
	}

	public final byte getStatus(String shortNm) {
		return dynamicTree.getStatus(shortNm);
	}

	public final void setStatus(String shortNm, byte newStatus) {
		dynamicTree.setStatus(shortNm, newStatus);
	}

	public final void setPathToOriginalSource(String className, String path) {
		dynamicTree.setPathToOriginalSource(className, path);
	}

	public final void setPathToOriginalSourceAndStatus(String originalClassName,
			String extendedName, byte status) {
		dynamicTree.setPathToOriginalSourceAndStatus(originalClassName,
				extendedName, status, null);
	}

	public final List<ClassesInfo.XClasses.XClass> getXClassesList() {
		return dynamicTree.getXClassesList();
	}

	/**
	 * Returns null without visualizer1, otherwise one or two aggregators in visualizer order.
	 */
	protected final HighlightAggregator[] getAggregators() {
		HighlightAggregator[] aggregators = null;
		if(visualizer1 != null && visualizer2 == null) {
			aggregators = new HighlightAggregator[1];
			aggregators[0] = visualizer1.getAggregator();
		} else if(visualizer1 != null && visualizer2 != null) {
			aggregators = new HighlightAggregator[2];
			aggregators[0] = visualizer1.getAggregator();
			aggregators[1] = visualizer2.getAggregator();
		}

		return aggregators;
	}

	/**
	 * Animates the current visualization in both visualizers. The total animation
	 * time is derived from the larger number of indices to animate, and each
	 * visualizer spreads its own indices evenly over that time.
	 */
	protected void animate() {
		// Example: with 14 and 7 indices, the total is 14/7·1000 = 2000 ms, so delay1 is 142 ms
		// and delay2 is 285 ms. A side with 0 indices divides by zero in double and casts to
		// Long.MAX_VALUE, or to 0 when both are 0.
		if (null != visualizer1 && visualizer2 != null) {
			long delay1 = 0;
			long delay2 = 0;
			visualizer1.determineModelIndicesToAnimate();
			visualizer2.determineModelIndicesToAnimate();
			int num1 = visualizer1.getNumModelIndecesToAnimate();
			int num2 = visualizer2.getNumModelIndecesToAnimate();

			int maxSize = num1 >= num2 ? num1 : num2; 

			double totalAnimationTimeMs = maxSize / (double)animationRate * 1000;
			delay1 = (long) (totalAnimationTimeMs / num1);
			delay2 = (long) (totalAnimationTimeMs / num2);
			
			visualizer1.animate(delay1);
			visualizer2.animate(delay2);
		}
	}

	public final void addItoObserveable() {
		// The counter moves only while the listener is registered. After resetObservable sets it
		// to 0, the second call here reaches 2 and triggers repeatVisualize.
		if(bean != null && bean.hasListeners("i")) {
			bean.setNumberValue(bean.getNumberValue() + 1);
		}
	}

	private void initObserveable() {
		if(bean == null) {
			bean = new ObservableBean();
			listener = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if ("i".equals(evt.getPropertyName()))
					{
						// repeat the last visualization once the value reaches 2
						if ((Integer) evt.getNewValue() == 2) {
							repeatVisualize();
						}
					}
				}
			};
			
		}
	}

	private void resetObservable() {
		bean.setNumberValueSilently(0);
		if(!bean.hasListeners("i")) {
			bean.addListener("i", listener);
		}
	}

	private void forgetObserveable() {
		// bean is never null here because the constructor always runs initObserveable.
		if(bean.hasListeners("i")) {
			bean.removeListener("i", listener);
		}
	}

	void refreshSourceViews() {
		if (visualizer1 != null) { 
			// Each aggregator is told its state changed, with this wrapper as the source, so its
			// views redraw.
			visualizer1.getAggregator().fireStateChanged(this);
		}
		if (visualizer2 != null) { 
			visualizer2.getAggregator().fireStateChanged(this);
		}

	}

	/**
	 * The deadlock layout adds only the call-stack panel to visualizer1 and creates no second
	 * visualizer.
	 */
	void addCallStackComponentDueToDeadlock() {
		if ( visualizer1 == null) {
			throw new RuntimeException("visualizer1 not found");
		}
		// This adds the panel with both race info table and call stack table.
		visualizer1.addCallStackPanel(processInfoRef);	
	}

	boolean componentCallStackCreatedBefore() {
		return visualizer1.isCallStackCreatedBefore(); 
	}
}
