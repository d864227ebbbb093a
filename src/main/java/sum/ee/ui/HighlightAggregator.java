/*
 * Holds the current source selection of one process (file name, line range, highlight kind and
 * arguments, mode, suffix) together with the highlighted lines, selections and links to several UI
 * panels, and tells registered ChangeListeners when callers report a change. setSource or
 * setSourceWithHighlights first resets nearly all of this state and then stores the new selection.
 * getHighlightedSource turns the stored fields into a key string, optionally with a complexity
 * mark and cost, and passes it to CallNativeTask.queryPrimary. highlightWithError and
 * highlightQuietly read the "start,end" prefix of the reply and turn it into highlights. Because
 * reset clears the mode to an empty string, setMode has to be called after setSource and before
 * any query.
 */
package sum.ee.ui;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

import sum.ee.complexity.ComplexityAnalyzer;
import sum.ee.ui.callstack.CallStackPanel;
import sum.ee.ui.contentions.ContentionReportTablePane;
import sum.ee.ui.dynamictree.DynamicTree;
import sum.ee.ui.modelviewer.ModelViewer;
import sum.crypto.util.CallNativeTask;
import sum.crypto.util.LineColumnInfo;
import sum.crypto.util.SumUtil;

/**
 * Holds the source highlighting state of a process and notifies change listeners.
 */
public class HighlightAggregator {

    /**
     * Registry of ChangeListeners keyed by listener class; fireStateChanged reads it and reset
     * leaves it alone, so listeners survive a source change.
     */
    private EventListenerList listeners = new EventListenerList();
    private ChangeEvent changeEvent = null;

    private String mode;
    private String fileName = "";
    private String extraInfo = "";
    private String startLine = "";
    private String endLine = "";
    private String highlightKind = "";
    private String highlightArgs = "";
    private String suffix;
    /**
     * Starts as the shared immutable empty list. addHighlights tests for an empty list before it
     * appends, and reset clears whatever list is held here in place.
     */
    private List<Highlight> highlights = Collections.emptyList();
    private Map<Integer, Highlight> highlightMap = null;

    /**
     * Mutable list that selectLine and reset clear in place, so a list passed to setSelectedLines
     * is itself emptied by those calls.
     */
    private List<Integer> selectedLines = new ArrayList<Integer>();
    private Collection<TreePath> selectedPaths = new HashSet<TreePath>();
    private ProcessInfo processInfo;
    private boolean enabled;
    /**
     * Project directory, fixed at construction. Class paths are joined to it with no separator in
     * between, so any separator must already be at its end.
     */
    private final String basePath;
    private SearchType viewMode;
    private SourceCodePanel sourcePanel;
    private CallStackPanel callStackPanel;
    private ModelViewer modelViewer;
    private boolean running;
    private String contextX;
    private String contextY;
    private String contextLine;
    private boolean stopped;
    private String lastText;
    private int cursor;
    private ContentionReportTablePane contentionPane;
    private final static Logger log = Logger.getLogger(HighlightAggregator.class.getName());
    /**
     * The payload, its line, column and text are set together by setPayload and cleared together
     * by clearPayload.
     */
    private Object payload;
	private int payloadLine;
	private int payloadColumn;
	private String payloadText;
	/**
	 * Read and written through synchronized accessors; reset sets it back to null.
	 */
	private String cachedResult;

    /**
     * Registers this aggregator with every AggregatorAware passed in, so they can reach it before
     * any source is set.
     */
    public HighlightAggregator(ProcessInfo processInfo, AggregatorAware... aggregatorAwares) {
        this.processInfo = processInfo;
        basePath =  this.processInfo.getProjectDir();
        for (AggregatorAware aggregatorAware : aggregatorAwares) {
            aggregatorAware.setAggregator(this);
        }
    }

    public void attach(final AggregatorAware aggregatorAware) {
        aggregatorAware.setAggregator(this);
    }

    /**
     * Resets all selection state first, so a mode, suffix, extra info or view mode from an earlier
     * selection never carries over. A leading "default." is stripped, e.g. "default.Foo" becomes
     * "Foo".
     */
    public HighlightAggregator setSource(final String fileName, final String startLine, final String endLine, final String highlightKind, final String highlightArgs) {
        reset();
        if (fileName.startsWith("default.")) {
            this.fileName = fileName.substring("default.".length());
        } else {
            this.fileName = fileName;
        }
        this.startLine = startLine;
        this.endLine = endLine;
        this.highlightKind = highlightKind;
        this.highlightArgs = highlightArgs;
        return this;
    }

    /**
     * A null highlights argument leaves the list that reset has just emptied in place.
     */
    public HighlightAggregator setSourceWithHighlights(final String fileName, final String startLine, final String endLine,
                                                       final List<Highlight> highlights) {
        reset();
        if (fileName.startsWith("default.")) {
            this.fileName = fileName.substring("default.".length());
        } else {
            this.fileName = fileName;
        }
        this.startLine = startLine;
        this.endLine = endLine;
        if (highlights != null) {
            setHighlights(highlights);
        }
        return this;
    }
    
    /**
     * With no highlights given, fname is parsed as a number, e.g. "42", and becomes a single
     * active green highlight, but only when the stored fileName (not fname) has original source.
     * Any exception, such as a non-numeric fname, is swallowed and leaves the highlights
     * unchanged.
     */
    public void highlightLine(final String fname, final List<Highlight> highlights) {
		try {
			if (highlights == null) {
				if (fname.length()>0 && isSourcePresent(this.fileName)) {
					List<Highlight> hls = new ArrayList<Highlight>();
					hls.add(new Highlight.Builder(Integer.valueOf(fname))
							.setActive(true)
							.setPainter(Highlight.GREEN)
							.build());
					this.setHighlights(hls);
				} 
			} else {				
				this.setHighlights(highlights);
			}
		} catch (Exception e) {
			// ignore
		}
	}
	
    /**
     * Delegates to the class tree of the process to check whether original source exists for the
     * given class name.
     */
    public final boolean isSourcePresent(final String clazz) {
    	return this.processInfo.getClassTree().isOriginalSourcePresent(clazz);
    }
    
    public HighlightAggregator setSuffix(final String suffix) {
        this.suffix = suffix;
        return this;
    }

    public HighlightAggregator setExtraInfo(final String extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public HighlightAggregator setMode(final String mode) {
        this.mode = mode;
        return this;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        this.running = true;
    }

    public void stop() {
        this.running = false;
    }

    public HighlightAggregator setSelectedLines(final List<Integer> selectedLines) {
        this.selectedLines = selectedLines;
        return this;
    }

    public HighlightAggregator setSelectedPaths(final Collection<TreePath> selectedPaths) {
        this.selectedPaths = selectedPaths;
        return this;
    }

    public HighlightAggregator selectLine(final int line) {
        selectedLines.clear();
        selectedLines.add(Integer.valueOf(line));
        return this;
    }

    public void notifyChange(Object source) {
        fireStateChanged(source);
    }

    public List<Highlight> getHighlights() {
        return highlights;
    }
    
    public Map<Integer, Highlight> getHighlightMap() {
        return highlightMap;
    }
    
    /**
     * Linear scan over all highlights; if several share the rank, the last one wins, and the
     * result is null when none matches.
     */
    public Highlight findHighlight(final int lineNumber) {
    	Highlight h = null;
    	for (Highlight ht : highlights) {
			if (ht.getRank() == lineNumber) {
				h = ht;
			}
		}
    	return h;
    }
    
    // counts the leading active highlights whose indices follow each other
    public int countLeadingHighlights() {
    	// Worked example: active highlights with indices 3, 4, 6, 7 give 3. Index 3 counts because
    	// base is -1, 4 counts, 6 does not count but still becomes base, and 7 then counts. The
    	// loop stops at the first inactive highlight.
    	int count = 0;
    	int idx = -1;
    	int base = -1;
    	int last = 0;
    	for (Highlight ht : highlights) {
			idx = ht.getIndex();
			if (ht.isActive()) {
				if (idx == base+1 || base == -1) {
					count++;
				}
			} else {
				break;
			}
			base = idx;
    	}
    	return count;
    }

    public void setHighlights(List<Highlight> highlights) {
        this.highlights = highlights;
    }

    public void setHighlightMap(Map<Integer, Highlight> map) {
        this.highlightMap = map;
    }

    /**
     * Every empty list equals Collections.EMPTY_LIST, so any empty current list is replaced by the
     * argument list itself. Otherwise the new highlights are appended in place, which needs the
     * current list to be modifiable.
     */
    public void addHighlights(List<Highlight> highlights) {
        if (Collections.EMPTY_LIST.equals(this.highlights)) {
            setHighlights(highlights);
        } else {
            this.highlights.addAll(highlights);
        }
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public final boolean copyOriginalSources(final String source, final String target) {
        return processInfo.getClassTree().copyOriginalSourceFilesOfAllPackages(DynamicTree.OverwriteMode.OVERWRITE_ALL, source, target);
    }

	/**
	 * Returns null when the class tree has no source path for the file. In modes "A" and "V" the
	 * highlight kind is parsed as a number. 0 gives mark 'E' with cost 0. Any other number runs
	 * ComplexityAnalyzer on basePath plus the dotted name as a path plus ".class", e.g. "a.b.C"
	 * becomes basePath + "a/b/C.class". A kind that does not parse, such as "" after reset, gives
	 * 'E' with -1. Other modes send the plain source key.
	 */
	public String getHighlightedSource() {
		final String sourcePath = this.getSourcePath2();
		if (null == sourcePath) return null;
		final String source; 
		
       	// getMode() is null until setMode or reset has run, so calling this method before either
       	// throws.
       	if( getMode().equals("A") || getMode().equals("V") ) {
              final String startLine = this.getStartLine();
              final String endLine = this.getEndLine();
              final String fname = this.getFileName();
              char ret = 'E';
       		  int cost = -1;
			try {
				int nct = Integer.valueOf(this.highlightKind); 
				if (0 == nct) {
	           		ret = 'E';
	              	cost = 0;
				} else {
					try {
						ComplexityAnalyzer analyzer = new ComplexityAnalyzer(this.basePath, nct);
						String classPath = fname.replace(".", File.separator);
						StringBuffer sb = new StringBuffer();
						sb.append(this.basePath).append(classPath);
						sb.append(".class");
						if (analyzer.analyzeFile(sb.toString(), startLine, endLine, this.getModelViewer())) {
				        	ret = analyzer.getMark();
				        	cost = analyzer.getCost();
				        }
					} catch (Exception e) {
			          	ret = 'E';
						cost = -1;
			        	log.error("can't read class" + e.toString());
					}
				}
			} catch (Exception e) {
          		ret = 'E';
        		cost = -1;
			}
        	source = CallNativeTask.queryPrimary(sourcePath, this.getMode(),
        			buildHighlightKey(ret, cost, this.highlightArgs));
       	} else {
           	source = CallNativeTask.queryPrimary(sourcePath, this.getMode(),
            			buildSourceKey());
       	}
		return source;
	}
	
    /**
     * Queries the highlighted source and highlights the line range given by its first part.
     *  
     * @return the parts of the returned source, or null if nothing was returned
     */
    public String[] highlightWithError(String split) throws Exception {
    	if (split.isEmpty()) {
    		split = " access=";
    	}
    	String[] result = null;

    	final String ret = getHighlightedSource();
        if (null != ret && !ret.isEmpty()) {
            result = ret.split(split);
            try {
                // A reply made only of separators splits into no parts; this check skips it and
                // leaves the highlights as they were.
                if (result.length >= 1) {
                    List<Highlight> highlights = new ArrayList<Highlight>();
                    String[] floor = result[0].split(",");
                    Color painter = Highlight.GREEN;
                    SearchType st = this.getViewMode();
                    // Method and class views paint in light blue; every other view mode, NONE
                    // included, paints in green.
                    if (st==SearchType.METHOD || st==SearchType.CLASS) {
                    	painter = Highlight.LIGHT_BLUE;
                    }
                    highlights.add(new Highlight.Builder(Integer.valueOf(floor[0])).setActive(true).setPainter(painter).build());

                    // highlight multiple lines
                    if (1 < floor.length && !floor[0].equals(floor[1])) {
                        int start = Integer.valueOf(floor[0]);
                        int end = Integer.valueOf(floor[1]);
                        for (int i = start + 1; i <= end; i++) {
                            highlights.add(new Highlight.Builder(i).setActive(true).setPainter(painter).build());
                        }
                    }

                    setHighlights(highlights);
                }
            } catch (NumberFormatException e) {
            	SumUtil.warnUnparsed(RaceCatcher.getMainView().getFrame(), "aggregator");
            	throw new Exception(
            			"Unexpected string returned from native call. Expecting highlighting info.");
            }
        }
        return result;
    }
    
    /**
     * Queries the highlighted source and highlights the line range given by its first part.
     *  
     * @return the parts of the returned source, or null if nothing was returned or it could not be parsed
     */
    public String[] highlightQuietly(String split) {
    	if (split.isEmpty()) {
    		split = " access=";
    	}
    	String[] result = null;

    	final String ret = getHighlightedSource();
        if (null != ret && !ret.isEmpty()){
            try {
            	result = ret.split(split);
                if (1 <= result.length) {
                    List<Highlight> highlights = new ArrayList<Highlight>();
                    String[] floor = result[0].split(",");
                    Color painter = Highlight.GREEN;
                    SearchType st = this.getViewMode();
                    if (st==SearchType.METHOD || st==SearchType.CLASS) {
                    	painter = Highlight.LIGHT_BLUE;
                    }
                    highlights.add(new Highlight.Builder(Integer.valueOf(floor[0])).
                    		setActive(true).
                    		setPainter(painter).build());

                    // highlight multiple lines
                    if (1 < floor.length && !floor[0].equals(floor[1])) {
                        int start = Integer.valueOf(floor[0]);
                        int end = Integer.valueOf(floor[1]);
                        for (int i = start + 1; i <= end; i++) {
                            highlights.add(new Highlight.Builder(i).setActive(true).setPainter(painter).build());
                        }
                    }

                    setHighlights(highlights);
                }
            } catch (NumberFormatException e) {
            	SumUtil.warnUnparsed(RaceCatcher.getMainView().getFrame(), "aggregator");
                return null;
            }
        }
        return result;
    }

    public String getFileName() {
        return fileName;
    }

    public String getStartLine() {
        return startLine;
    }

    public String getEndLine() {
        return endLine;
    }

    public String getHighlightKind() {
        return highlightKind;
    }

    protected String getHighlightArgs() {
        return highlightArgs;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getMode() {
        return mode;
    }

    public List<Integer> getSelectedLines() {
        return selectedLines;
    }

    public Collection<TreePath> getSelectedPaths() {
        return selectedPaths;
    }

    /**
     * Resolves the current fileName through the class tree; a null return makes the query methods
     * stop early.
     */
    public final String getSourcePath2() {
    	return this.processInfo.getClassTree().getSourcePath(fileName);
    }
    
    /**
     * Example: file "Foo", lines "10" and "20", extra info ":x" and suffix "s" give
     * "Foo,10,20:x,s". The extra info is appended without a comma, while the suffix gets one.
     */
    public String buildSourceKey() {
        StringBuffer sb = new StringBuffer(fileName);
        sb.append(",").append(startLine);
        sb.append(",").append(endLine);
	if ((null != extraInfo) && !extraInfo.isEmpty()) {
		sb.append(extraInfo);
	}
        if ( (null != suffix) && !suffix.isEmpty() ) {
            sb.append(",").append(suffix);
        }
        return sb.toString();
    }
    /**
     * Same layout as buildSourceKey with the mark, cost and arguments inserted before the suffix,
     * e.g. "Foo,10,20,E,-1,args". A null addl is appended as the text "null".
     */
    public String buildHighlightKey(char status, int value, String addl) {
        StringBuffer sb = new StringBuffer(fileName);
        sb.append(",").append(startLine);
        sb.append(",").append(endLine);
	if ((null != extraInfo) && !extraInfo.isEmpty()) {
		sb.append(extraInfo);
	}
        sb.append(",").append(status);
        sb.append(",").append(String.valueOf(value));
        sb.append(",").append(addl);
        if ( (null != suffix) && !suffix.isEmpty() ) {
            sb.append(",").append(suffix);
        }
        return sb.toString();
    }
    
    public void addChangeListener(ChangeListener l) {
    	
        listeners.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {

        listeners.remove(ChangeListener.class, l);
    }

    /**
     * One new ChangeEvent is shared by all listeners in a round. getListeners returns a copied
     * array, so adding or removing listeners during dispatch does not change the current round.
     */
    protected void fireStateChanged(Object source) {
    	EventListener[] listenerList = listeners.getListeners(ChangeListener.class);
        changeEvent = new ChangeEvent(source);
        for (EventListener listener : listenerList) {
            ((ChangeListener) listener).stateChanged(changeEvent);
        }

    }
    
    public DynamicTree getDynamicTree() {
    	return this.processInfo.getClassTree();
    }
    
    public void setModelViewer(ModelViewer mv) {
    	modelViewer = mv;
    }

    public ModelViewer getModelViewer() {
    	return modelViewer;
    }
    
    protected void setSourcePanel(final SourceCodePanel sp) { 
    	this.sourcePanel = sp;
    }
    
    public SourceCodePanel getSourcePanel() {
    	return sourcePanel;
    }

    public final void setCallStackPanel(final CallStackPanel csp) {
    	this.callStackPanel = csp;
    }
    
    public final CallStackPanel getCallStackPanel() {
    	return callStackPanel;
    }
    
    /**
     * Needs setSourcePanel to have been called first; otherwise sourcePanel is null.
     */
    public String getSourceByLine(final short line) {
    	return sourcePanel.getSourceByLineNumber(line);
    }
    public String getSourceByLinesColumns(final LineColumnInfo lci) {
    	return sourcePanel.getSourceByLinesColumns(lci);
    }
    
    public void setViewMode(final SearchType viewMode) {
    	this.viewMode = viewMode;
    }
    public SearchType getViewMode() {
    	return viewMode;
    }

    public final void setContentionPane(final ContentionReportTablePane p) {
    	contentionPane = p;
    }
    
    public final ContentionReportTablePane getContentionPane() {
    	return contentionPane;
    }
    
    /**
     * Only this method writes the flag, and reset does not clear it, so once stopped it stays
     * stopped for the life of this aggregator.
     */
    public final void stopAnimation() {
    	stopped = true;
    }

    public final boolean isStopped() {
    	return stopped;
    }

    public final void uncheckAnimateButton2() {
    	processInfo.getPanel().uncheckAnimateButton();
    }
    public final void disableAnimateButtonIfVisible2() {
    	processInfo.getPanel().disableAnimateButtonIfVisible();
    }
 
    public final void setLastText(final String s) {
    	this.lastText = s;
    }
    
    public final String getLastText() {
    	return lastText;
    }
    
    public final void setContextX(final String x) {
    	this.contextX = x;
    }
    public final String getContextX() {
    	return contextX;
    }
    
    public final void setContextY(final String y) {
    	this.contextY = y;
    }

    public final String getContextY() {
    	return contextY;
    }

    public final void setContextLine(final String line) {
    	this.contextLine = line;
    }
    
	/**
	 * Leaves listeners, panels, range, payload, running, enabled, stopped, flag and activeView
	 * unchanged. Lists are cleared in place rather than replaced.
	 */
	private void reset() {
		changeEvent = null;
		mode = "";
		fileName = "";
		extraInfo = "";
		startLine = "";
		endLine = "";
		highlightKind = "";
		highlightArgs = "";
		suffix = null;
		highlights.clear();
		selectedLines.clear();
		viewMode = SearchType.NONE;
		contextX = null;
		contextY = null;
		lastText = "";
		cursor = -1;
		cachedResult = null;
	}
    
    /**
     * getRange hands out this array itself, so callers see later setRange and clearRange changes.
     */
    final int[] range = {0, 0};;
    
    public final void setRange(final int start, final int end) {
    	range[0]=start;
    	range[1]=end;
    }
    public final void clearRange() {
    	range[0]=0;
    	range[1]=0;
    }
    protected final int[] getRange() {
    	return range;
    }

    private boolean preferFirstLine;
    private String activeView;

    public final boolean isPreferFirstLine() {
    	return preferFirstLine;
    }

    public final void setActiveView(final String view) {
    	activeView = view;
    }

    /**
     * Asks the native side for the model graph of the current source in the active view's mode.
     */
    public String getModelGraph() {
    	// Uses activeView as the mode, which is null until setActiveView has been called, and
    	// always sends the plain source key.
    	return CallNativeTask.queryPrimary(getSourcePath2(), activeView, buildSourceKey());
    }

    private boolean flag;
    
    public final void setFlag(final boolean flag) { 
    	this.flag = flag;   
    }
    public final boolean isFlag() {
    	return flag;
    }
    
    public final void setCursor(final int x) {
    	cursor = x;
    }
    
    public final int getCursor() {
    	return cursor;
    }

	/**
	 * Also overwrites cursor, while clearPayload leaves cursor as it is.
	 */
	public final void setPayload(final Object payload, final int line, final int column, final int cursor, final String sourceLine) {
		this.payload = payload;
		this.payloadLine = line;
		this.payloadColumn = column;
		this.cursor = cursor;
		this.payloadText = sourceLine;
	}

    public final void clearPayload() {
		payload = null;
		payloadLine = -1;
		payloadColumn = -1;
		payloadText = null;
	}
    public final Object getPayload() {
    	return payload;
    }
    public final int getPayloadLine() {
    	return payloadLine;
    }
    public final int getPayloadColumn() {
    	return payloadColumn;
    }
    public final String getPayloadText() {
    	return payloadText;
    }

    public synchronized void setCachedResult(String result){
		cachedResult = result;
	}

	public synchronized String getCachedResult(){
		return cachedResult;
	}

	/**
	 * Always queries mode "A" with the plain source key, with no complexity mark.
	 */
	protected String buildRemoteSource() {
		final String sourcePath = this.getSourcePath2();
		if (null == fileName || null == sourcePath) {
			return null;
		}
		String source = CallNativeTask.queryPrimary(sourcePath, "A",
        			buildSourceKey() );
		return source;
	}

    /**
     * Checks on disk, e.g. "a.b.C" is looked up as basePath + "a/b/C.class".
     */
    public final boolean hasClassFile(String clazz) {
    	boolean rc = false;
    	String class2 = clazz.replace('.', File.separatorChar);
    	String clazzName0 = this.basePath + class2;
    	String classFilePath = clazzName0 + ".class";
    	File f = new File(classFilePath);
    	if (f.exists()) {
    		rc = true;
    	}
    	return rc;
    }
    public final boolean hasDlkFile() {
    	return processInfo.hasDlkFile();
    }
    /**
     * True for both the race state and the combined race-and-deadlock state.
     */
    public final boolean isRaceMode() {
    	return (processInfo.contentionState == ProcessInfo.ContentionState.RACE
    			|| processInfo.contentionState == ProcessInfo.ContentionState.RACE_AND_DEADLOCK);
    }
}
