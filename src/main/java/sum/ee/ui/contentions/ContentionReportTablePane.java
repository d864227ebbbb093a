/*
 * Builds a card-layout panel of contention report cards for one process. Deadlocks are read first
 * from the file at getDlkPath, giving one DeadlockReportTable per lock. Races are then read from
 * the file at getRolPath, giving one RaceReportTable per race that is not ignored. Each table
 * passes through configureReportTable, which wraps it in a SmartScrollPane, sizes it and adds it
 * as a card under a unique name; every later public method finds its card by comparing that name
 * with getName(). After loading, the constructor sets the process state, the contention count and
 * the buttons on the ProcessPanel, and may queue an update message.
 */
package sum.ee.ui.contentions;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

import sum.ee.ui.MainView;
import sum.ee.ui.ProcessInfo;
import sum.ee.ui.ProcessPanel;
import sum.ee.ui.RaceCatcher;
import sum.ee.ui.Highlight;
import sum.ee.ui.NamedToggle;
import sum.ee.ui.HighlightAggregator;
import sum.crypto.util.SumUtil;
import sum.util.xml.locks.Deadlocks;
import sum.util.xml.tareport.Contentions;

/**
 * The ContentionReportTablePane is a container for ContentionReportTables.  It
 * is itself a JPanel with a CardLayout manager; every card is a
 * SmartScrollPane holding one report table.
 *
 * @see sum.ee.ui.contentions.ContentionReportTable
 */
public class ContentionReportTablePane extends JPanel {
    private static final Logger logger = Logger.getLogger(ContentionReportTablePane.class.getName());
    /**
     * Read once, when the class initialises; later changes to what RaceCatcher returns are not
     * seen here.
     */
    private static final MainView mainView = RaceCatcher.getMainView();

    /**
     * The constructor puts the deadlock tables and the race report tables
     * into the pane, and then updates the state and buttons of the process
     * accordingly.
     *
     * @param processInfo  ProcessInfo object of the VM which spawned these
     *  contentions.
     * @param AGs  Array of highlight aggregators used by the tables.
     * @param listeners  Listener objects to add to every
     *  ContentionReportTable.
     */
    public ContentionReportTablePane(final ProcessInfo processInfo,
                                     final HighlightAggregator[] AGs,
                                     final EventListener[] listeners) {
        // The cardLayout field initialiser has already run before the constructor body, so the
        // layout is non-null here.
        setLayout(cardLayout);

        // Set once any deadlock card is added; it decides the count and the explain button when no
        // race is kept.
        boolean deadlocksFound = false;

        // Any exception ends deadlock loading and is logged. Tables added before it stay in the pane,
        // and race loading below still runs.
        try {
            String lockString = processInfo.getDlkPath();
            if (null != lockString) {
                File lockFile = new File(lockString);
                if (lockFile.exists()) {
                    Deadlocks locks = processInfo.loadDeadlocks(lockFile);
                    if (null != locks) {
                        Deadlocks.Locks locks2 = locks.getLocks();
                        if (null != locks2) {
                            List<Deadlocks.Locks.Lock> locks2List = locks2.getLock();
                            for (Deadlocks.Locks.Lock lk : locks2List) {
                                DeadlockReportTable crt = new DeadlockReportTable(processInfo);
                                // Deadlock tables get only the first aggregator, while race tables
                                // below also need AGs[1]; an index error there is caught and
                                // logged.
                                crt.setAggregator(AGs[0]);
                                crt.processContention(lk);
                                // Both flags are false, so a deadlock card's NamedToggle always
                                // reports false for both values.
                                configureReportTable(crt, false, false, listeners);
                                deadlocksFound = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception uex) {
            logger.error(uex, uex);
        }

        // The counts below decide which state branch runs after loading: total races seen against
        // races skipped as ignored.
        boolean questionedContentionsFound = false;
        int numberOfContentions = 0;
        int numberOfIgnoredContentions = 0;

        try {
            String contsLoc = processInfo.getRolPath();
            if (null != contsLoc) {
                File contsFile = new File(contsLoc);
                if (contsFile.exists()) {
                    Contentions conts = processInfo.loadContentionsReport(contsFile);
                    // A null report returns from the whole constructor, so the state, contention
                    // count and buttons are never updated; any deadlock cards already added stay
                    // in the pane.
                    if (conts == null) return;
                    Contentions.Races races = conts.getRaces();
                    if (null != races) {
                        List<Contentions.Races.Race> raceList = races.getRace();
                        for (Contentions.Races.Race race : raceList) {
                            // Counted before the ignore check, so the total includes ignored
                            // races.
                            numberOfContentions++;
                            if (!ProcessInfo.isRaceIgnored(race, processInfo)) {
                                RaceReportTable crt = new RaceReportTable(processInfo);
                                crt.setAggregator(AGs[0]);
                                crt.setAggregator(AGs[1]);

                                boolean addQuestionPS = false;
                                boolean removeQuestionPS = false;

                                // The three possible results map to the card flags as follows:
                                // TRUE gives (true, false); FALSE gives (true, true) and marks a
                                // questioned contention; null gives (false, false) and also marks
                                // one.
                                Boolean isIR = crt.processContention(race, processInfo);
                                if (isIR == Boolean.TRUE) {
                                    addQuestionPS = true;
                                } else if (isIR == Boolean.FALSE) {
                                    addQuestionPS = true;
                                    removeQuestionPS = true;
                                    questionedContentionsFound = true;
                                } else
                                    questionedContentionsFound = true;
                                // addQuestionPS is passed as configureReportTable's isIR argument
                                // and becomes the card's volatile IR flag.
                                configureReportTable(crt, addQuestionPS, removeQuestionPS, listeners);
                            } else
                                ++numberOfIgnoredContentions;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.error(ex, ex);
        }
        ProcessPanel pp = processInfo.getPanel();

        // True only when at least one race was kept; a report with no races goes to the else
        // branch even when deadlock cards exist.
        if (numberOfContentions != numberOfIgnoredContentions) {
            // scrollPaneSize holds the size computed for the last table configured, deadlock or
            // race; a fresh Dimension is made from its width and height.
            final Dimension lockReportPanelPreferred = new Dimension(scrollPaneSize.width, scrollPaneSize.height);
            setPreferredSize(lockReportPanelPreferred);
            setMinimumSize(lockReportPanelPreferred);
            setMaximumSize(lockReportPanelPreferred);

            // A questioned contention leads to setRaceState; when there is none,
            // setRaceQuestionState is used.
            if (questionedContentionsFound) {
                processInfo.setRaceState();
            } else {
                processInfo.setRaceQuestionState();
            }

            // Only kept races are counted, never deadlock cards; for example, 5 races with 2
            // ignored give 3.
            int numberOfKeptContentions = (numberOfContentions - numberOfIgnoredContentions);
            pp.setContentionsNumber(numberOfKeptContentions);
            pp.showAnimateButton();
            pp.showExplainButton();

            // The message is sent only when some races were ignored, so a run where every race is
            // kept sends nothing here.
            if (numberOfContentions > 0 && numberOfIgnoredContentions != 0 && (!processInfo.isFilteredOutRun())) {
                // The message is comma-separated, for example "Hello SUMEEUI-UpdatePRC,<owner>,3"
                // for three kept races.
                StringBuilder sb = new StringBuilder("Hello SUMEEUI-UpdatePRC");
                sb.append(",");
                sb.append(processInfo.getOwnerName());
                sb.append(",");
                sb.append(numberOfKeptContentions);
                mainView.addToLazySender(sb.toString());
            }
        } else {
            // With deadlocks present the state is DEADLOCK, the card counts their locks and the
            // explain button stays, since deadlock cards remain.
            processInfo.setDefaultState();
            // Every card is a deadlock card here because no race was kept, so the component count
            // equals the number of locks.
            if (deadlocksFound) pp.setContentionsNumber(getComponentCount());
            pp.hideAnimateButton();
            if (!deadlocksFound) pp.hideExplainButton();
            else pp.showExplainButton();

            // Reached with races only when all of them were ignored, so the queued count is 0.
            if (numberOfContentions != 0 && (!processInfo.isFilteredOutRun())) {
                StringBuilder sb = new StringBuilder("Hello SUMEEUI-UpdatePRC");
                sb.append(",");
                sb.append(processInfo.getOwnerName());
                sb.append(",0");
                mainView.addToLazySender(sb.toString());
            }
        }
    }

    /**
     * Wraps one table in a SmartScrollPane, attaches the listeners, computes its size and adds it
     * as a card. It overwrites scrollPaneSize, and numDeadlockTableRows for deadlock tables, which
     * the constructor then reads.
     */
    private void configureReportTable(final ContentionReportTable crt, final boolean isIR,
                                      final boolean removeQuestionPS, final EventListener[] listeners) {
        String tableName = crt.getTabText();

        // A listener that implements several of these interfaces is added once for each of them; a
        // null array adds none.
        if (null != listeners) {
            for (EventListener el : listeners) {
                if (el instanceof MouseMotionListener)
                    crt.addMouseMotionListener((MouseMotionListener) el);
                if (el instanceof MouseListener)
                    crt.addMouseListener((MouseListener) el);
                if (el instanceof KeyListener)
                    crt.addKeyListener((KeyListener) el);
            }
        }

        // Select the first row by default.
        crt.setRowSelectionInterval(0, 0);
        // JTable throws IllegalArgumentException on a table with no rows or columns, and the
        // constructor's catch logs it before the card is added.
        crt.setColumnSelectionInterval(0, 0);

        SmartScrollPane srcSp = new SmartScrollPane(crt, 20, 30);
        // Race tables always use 2 visible rows; deadlock tables use their row count capped at 5,
        // so 3 rows give 3 and 8 rows give 5.
        int minimumColsToShow = 2;
        int maximumColsToShow = 5;
        if (crt instanceof DeadlockReportTable) {
            numDeadlockTableRows = crt.getModel().getRowCount();
            if (numDeadlockTableRows <= 5)
                minimumColsToShow = numDeadlockTableRows;
            else
                minimumColsToShow = maximumColsToShow;
        }

        int rowHeight = crt.getRowHeight();
        int extra = crt.getRowMargin();
        // Height is 1.5 row heights for the header plus one per visible row. With row height 16
        // and margin 1, each row is 17, so 25.5 + 34 gives 59 after truncation, and the width is
        // 100.
        scrollPaneSize = new Dimension(100, ((int) (((rowHeight + extra) * 1.5) + ((rowHeight + extra) * minimumColsToShow))));

        srcSp.setMinimumSize(scrollPaneSize);
        srcSp.setPreferredSize(scrollPaneSize);


        srcSp.setTable(crt);

        // The tab text, made unique, is used as the card name.
        String fncitn = makeUniqueueField(tableName);
        // The same unique string names the component and is its CardLayout constraint, so showCard
        // and every lookup use it.
        srcSp.setName(fncitn);
        srcSp.setVolatileIr(isIR);
        srcSp.setVolatileQuestionResolved(removeQuestionPS);

        add(srcSp, fncitn);
    }

    /**
     * Compares the name with every card's getName() and does not stop early; true means the name
     * is already taken.
     */
    private boolean isCardFound(final String fncitn) {
        boolean cardFound = false;
        int cardCount = getComponentCount();
        for (int i = 0; i < cardCount; ++i) {
            Component thisCard = getComponent(i);
            if (fncitn.equals(thisCard.getName())) cardFound = true;
        }
        return cardFound;
    }

    /**
     * Returns null, not an empty list, when the pane has no cards; otherwise one NamedToggle per
     * card, in card order, carrying the card's name and its two volatile flags.
     */
    public ArrayList<NamedToggle> getContentionFieldInfoList() {
        ArrayList<NamedToggle> inputs = null;

        int cardCount = getComponentCount();
        if (cardCount == 0) return inputs;

        inputs = new ArrayList<NamedToggle>();
        for (int i = 0; i < cardCount; i++) {
            Component thisCard = getComponent(i);
            // The cast holds because configureReportTable adds only SmartScrollPanes.
            SmartScrollPane srcSp = (SmartScrollPane) thisCard;
            inputs.add(new NamedToggle(thisCard.getName(), srcSp.getVolatileIr(), srcSp.getVolatileQuestionResolved()));
        }
        return inputs;
    }

    /**
     * Returns the name unchanged if no card uses it; otherwise it appends ",1", ",2" and so on
     * until one is free. If "lock 7" and "lock 7,1" exist, the result is "lock 7,2".
     */
    private String makeUniqueueField(final String fncitn) {
        if (!isCardFound(fncitn)) return fncitn;

        int versionNumber = 1;
        StringBuilder sb = new StringBuilder(fncitn);
        sb.append(",");
        sb.append("1");
        while (isCardFound(sb.toString())) {
            ++versionNumber;
            sb.delete(0, sb.length());
            sb.append(fncitn);
            sb.append(",");
            sb.append(String.valueOf(versionNumber));
        }
        return sb.toString();
    }

    /**
     * CardLayout.show does nothing when no card has this name.
     */
    public void showCard(final String cardName) {
        cardLayout.show(this, cardName);
    }

    /**
     * Scans every card without breaking, so with duplicate names the last match would win; names
     * are kept unique, so at most one matches. Returns null when none match.
     */
    private ContentionReportTable getTable(final String name) {
        ContentionReportTable crt = null;

        int cardCount = getComponentCount();
        for (int i = 0; i < cardCount; i++) {
            Component thisCard = getComponent(i);
            if (name.equals(thisCard.getName())) {
                SmartScrollPane srcSp = (SmartScrollPane) thisCard;
                crt = srcSp.getTable();
            }
        }

        return crt;
    }

    /**
     * Returns null when no card has this name.
     */
    public final String getInformationString(final String name,
                                             final boolean wantPercent) {
        String dnaString = null;
        ContentionReportTable crt = getTable(name);
        if (crt != null)
            dnaString = crt.getDnaString(wantPercent);
        return dnaString;
    }

    public final ContentionReportTable getCRTable(final String name) {
        return getTable(name);
    }

    /**
     * The name must belong to a race card, since the table is cast to RaceReportTable; the ignore
     * project is filled using the table's own ProcessInfo.
     */
    public void addRaceToIgnoreProject(final String name) {
        int cardCount = getComponentCount();
        for (int i = 0; i < cardCount; i++) {
            Component thisCard = getComponent(i);
            if (name.equals(thisCard.getName())) {
                SmartScrollPane srcSp = (SmartScrollPane) thisCard;
                ContentionReportTable crt = srcSp.getTable();
                ProcessInfo processInfo = crt.getProcessInfo();
                RaceReportTable rrt = (RaceReportTable) crt;
                rrt.populateIgnoreProjectWithContentions(processInfo);
            }
        }
    }

    /**
     * The card name is passed on as the identifier of the race to remove; as above, the card must
     * hold a RaceReportTable.
     */
    public void removeRaceFromIgnoreProject(final String name) {
        int cardCount = getComponentCount();
        for (int i = 0; i < cardCount; i++) {
            Component thisCard = getComponent(i);
            if (name.equals(thisCard.getName())) {
                SmartScrollPane srcSp = (SmartScrollPane) thisCard;
                RaceReportTable rrt = (RaceReportTable) srcSp.getTable();
                rrt.removeRaceFromIgnoreProjectContentions(name);
            }
        }
    }

    /**
     * Returns the first matching card's stack file name, or null when no card matches.
     */
    public final String getCallStackFileName(final int whichStack,
                                             final String contentionTabName) {
        int cardCount = getComponentCount();
        for (int i = 0; i < cardCount; i++) {
            Component thisCard = getComponent(i);
            if (contentionTabName.equals(thisCard.getName())) {
                SmartScrollPane srcSp = (SmartScrollPane) thisCard;
                return srcSp.getTable().getCallStackFileName(whichStack);
            }
        }

        return null;
    }

    /**
     * Returns the file names of stacks 0 and 1 only when both are non-null; otherwise null, and
     * also null when no card matches.
     */
    public final String[] getCallStackFileNames(final String contentionTabName) {
        int cardCount = getComponentCount();
        for (int i = 0; i < cardCount; i++) {
            Component thisCard = getComponent(i);
            if (contentionTabName.equals(thisCard.getName())) {
                SmartScrollPane srcSp = (SmartScrollPane) thisCard;

                String[] returnStrings = new String[2];
                ContentionReportTable crt = srcSp.getTable();
                returnStrings[0] = crt.getCallStackFileName(0);
                returnStrings[1] = crt.getCallStackFileName(1);
                if (returnStrings[0] != null && returnStrings[1] != null)
                    return returnStrings;
                return null;
            }
        }

        return null;
    }

    /**
     * Stops at the first matching card and returns null if there is none.
     */
    public List<Highlight> updateAggregatorCalledFromCallStackPane(final String contentionTabName,
                                                                   final int whichStack) {
        List<Highlight> returnList = null;
        int cardCount = getComponentCount();
        for (int i = 0; i < cardCount; i++) {
            Component thisCard = getComponent(i);
            if (contentionTabName.equals(thisCard.getName())) {
                SmartScrollPane srcSp = (SmartScrollPane) thisCard;
                ContentionReportTable crt = srcSp.getTable();
                returnList = crt.updateAggregator(whichStack);
                break;
            }
        }
        return returnList;
    }

    /**
     * Forwards the stack index and the DNA string to the first card with this name; an unknown
     * name does nothing.
     */
    public void loadModelPrepareFieldInfoWithVMS(final String name,
                                                 final int whichStack,
                                                 final String vmsDNA) {
        int cardCount = getComponentCount();
        for (int i = 0; i < cardCount; i++) {
            Component thisCard = getComponent(i);
            if (name.equals(thisCard.getName())) {
                SmartScrollPane srcSp = (SmartScrollPane) thisCard;
                ContentionReportTable crt = srcSp.getTable();
                crt.loadModelPrepareFieldInfoWithVMS(whichStack, vmsDNA);
                break;
            }
        }
    }

    /**
     * Row count of the most recently configured deadlock table, written by configureReportTable.
     */
    protected int numDeadlockTableRows = 0;
    /**
     * Null until the first table is configured.
     */
    private Dimension scrollPaneSize = null;
    private CardLayout cardLayout = new CardLayout();

    /**
     * Loads a fresh copy of the race report from disk and asks the race card with this name to
     * drop its question mark from that copy. If it does, the copy is written back and a change
     * event fires. Returns false when the file is missing, cannot be loaded or no card removes
     * anything.
     */
    public boolean removeQuestMarksFromRaces(final ProcessInfo pi,
                                             final String fncitn) {
        String RRLocation = pi.getRolPath();
        File rrFile = new File(RRLocation);
        if (!rrFile.exists()) return false;
        Contentions reportObject = pi.loadContentionsReport(rrFile);
        if (reportObject == null) return false;
        int cardCount = getComponentCount();
        boolean foundAndRemoved = false;
        for (int i = 0; i < cardCount; i++) {
            Component thisCard = getComponent(i);
            String fullName = thisCard.getName();
            if (fullName.equals(fncitn)) {
                SmartScrollPane srcSp = (SmartScrollPane) thisCard;
                RaceReportTable rrt = (RaceReportTable) srcSp.getTable();
                // removeQuestionFromRace edits reportObject in place, so the write below saves its
                // change.
                if (rrt.removeQuestionFromRace(reportObject, fncitn)) {
                    foundAndRemoved = true;
                    break;
                }
            }
        }
        // A failure to write or fire is only logged; the method still returns true.
        if (foundAndRemoved) {
            try {
                pi.writeContentions(reportObject, rrFile);
                pi.fireChange("CONTENTIONQUESTIONREMOVED_CHANGEEVENT");
            } catch (Exception e) {
                logger.error(e, e);
            }
        }
        return foundAndRemoved;
    }

    /**
     * This method is called after the user has disapproved certain races
     * and removes those races from the pane.
     *
     * @param pp Corresponding ProcessPanel
     * @param disapprovedRaceList The list of races to remove
     * @param conts               The Contentions report object
     */
    public void removeDisapprovedRaces(final ProcessPanel pp,
                                       final List<String> disapprovedRaceList,
                                       final Contentions conts) {
        // size is needed for the index counting backwards
        int cardCount = getComponentCount();
        // Iterates from the last card backwards, so remove(i) only shifts cards that have already
        // been visited.
        for (int i = cardCount - 1; i >= 0; i--) {
            Component thisCard = getComponent(i);
            String fncitn = thisCard.getName();
            if (disapprovedRaceList.contains(fncitn)) {
                // Only the first matching entry is removed from the caller's list, so the list
                // must support Iterator.remove. Names with no card, and duplicate entries, are
                // left in the list.
                for (Iterator<String> it = disapprovedRaceList.iterator();
                     it.hasNext(); ) {
                    String race = it.next();
                    if (race.equals(fncitn)) {
                        SmartScrollPane srcSp = (SmartScrollPane) thisCard;
                        RaceReportTable rrt = (RaceReportTable) srcSp.getTable();
                        rrt.removeDisapprovedRace(pp, fncitn, conts);
                        // remove in both lists
                        it.remove();
                        // Removes the card itself once its table has handled the disapproval
                        // through the ProcessPanel and report.
                        remove(i);
                        break;
                    }
                }// inner loop
            }//if this card is present in the list
        }//for
    }

}
