/*
 * Turns one race from a contention report into table rows, one per access segment, and keeps the
 * race's field, parameter suffix and dna as state for later calls. processContention must run
 * first. After it, rows 0 and 1 together with that state are rebuilt into a Race element, either
 * to copy the race into another project or the ignore project, or to find and remove it from a
 * project's saved report. Removal matches races by field and, when several share that field, by a
 * key of sorted method hashes and offsets. Column 4 selections drive highlighting and class lookup
 * through getClassName, which also records the state that getMethodNameJniAction reads.
 */
package sum.ee.ui.contentions;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import sum.ee.ui.Highlight;
import sum.ee.ui.MainView;
import sum.ee.ui.ProcessInfo;
import sum.ee.ui.ProcessPanel;
import sum.ee.ui.RaceCatcher;
import sum.crypto.util.CallNativeTask;
import sum.crypto.util.SumUtil;
import sum.util.xml.tareport.Contentions;
import sum.util.xml.tareport.Contentions.Races.Race;
import sum.util.xml.tareport.Contentions.Races.Race.Thread;
import sum.util.xml.tareport.Contentions.Races.Race.Thread.Method;
import sum.util.xml.tareport.Contentions.Races.Race.Thread.Method.Seg;

public class RaceReportTable extends ContentionReportTable {

	/**
	 * Model handed to the base table through setModel; processContention appends rows to it.
	 */
	private final RaceReportModel raceReportModel;
	/**
	 * Text after the last '.' of the row's shared field, and its length, both recorded by
	 * getClassName; getMethodNameJniAction reads the length, so it reflects whichever row
	 * getClassName saw last.
	 */
	private String fieldOnly;
	private int fieldOnlyLength = 0;
	/**
	 * Race field with '/' turned into '.' and any ':' suffix removed, set by processContention;
	 * tab text, keys and field matching all read it, so processContention must run before them.
	 */
	private String sharedField;
	/**
	 * Stays null when the field had no ':'; whenever a field or key is rebuilt, it is appended as
	 * ':' plus this text.
	 */
	private String parameterOrderNumber; // part of the race's field after ':'
	/**
	 * Race dna string; processContention reads it and removeQuestionMarkFromRace rewrites it.
	 */
	private String dna;

	private static final Logger logger = Logger.getLogger(RaceReportTable.class.getName());

	public RaceReportTable(ProcessInfo processInfo) {
		super(processInfo);
		raceReportModel = new RaceReportModel();
		setModel(raceReportModel);
	}

	@Override
	public final String getContentionMethodUpdate() {
		// Returns "," followed by the shared field, or an empty string when the field is empty,
		// e.g. "a.b.Foo.count" gives ",a.b.Foo.count".
		StringBuilder fullyQualifiedFieldname = new StringBuilder();
		if (!sharedField.isEmpty()) {
			fullyQualifiedFieldname.append(",").append(sharedField);
		}
		return fullyQualifiedFieldname.toString();
	}

	@Override
	public final String getTabText() {
		return sharedField;
	}

	@Override
	protected final boolean validColumnSelected(final int column) {
		// Only column 4, Shared Field, counts as a valid selection.
		return (4 == column);
	}

	// build List with one highlight per offset reported for the shared field
	@Override
	protected List<Highlight> getHighlightingByReport(final String className, final String filename) {
		List<Highlight> listOfHighlights = new ArrayList<Highlight>();
		// The key is the class name and shared field joined by a comma. The native lookup returns
		// comma-separated offsets and empty pieces are skipped, so "12,,40" yields active
		// highlights at 12 and 40. A null reply gives an empty list.
		StringBuffer key = new StringBuffer(className);
		key.append(",").append(sharedField);
		String offsetString = CallNativeTask.queryPrimary(filename, "F", key.toString());
		if (offsetString != null) {
			String listOfOneOffset[] = offsetString.split(",");
			for (String offset : listOfOneOffset) {
				if (0 < offset.length()) {
					listOfHighlights.add(new Highlight.Builder(Integer.valueOf(offset)).setActive(true).build());
				}
			}
		}
		return listOfHighlights;
	}

	private boolean isRead() {
		return true;
	}

	@Override
	protected final Color getHighlightColor() {
		// isRead always returns true, so this always yields RaceRow.TRUE_COLOR.
		return RaceRow.colorFor(isRead());
	}

	@Override
	protected final String getClassName(final int row) {

		String className = super.getClassName(row);
		// Column 4 holds the shared field, e.g. "a.b.Foo.count" sets fieldOnly to "count" and its
		// length to 5. With no '.', lastIndexOf gives -1 and the whole name is kept.
		String fieldName = raceReportModel.getValueAt(row, 4);

		int index = fieldName.lastIndexOf(".");
		fieldOnly = fieldName.substring(index + 1);
		fieldOnlyLength = fieldOnly.length();

		if (getSelectedColumn() == 4) {
			// Splitting on '.', '|' or '/' tells whether the field is qualified. Only then, and
			// only with column 4 selected, does the text before the last '.' replace the base
			// class name, e.g. "a.b.Foo".
			if (fieldName.split("[\\.|\\/]").length > 1) {
				className = fieldName.substring(0, index);
			}
		}

		return className;
	}

	@Override
	public final String getMethodNameJniAction() {
		// Returns "A" once getClassName has seen a non-empty simple field name; otherwise the base
		// action is used.
		return fieldOnlyLength > 0 ? "A" : super.getMethodNameJniAction();
	}

	public Boolean processContention(Race race, final ProcessInfo processPanel) {
		List<Thread> threadList;
		// Stays null unless dna holds "?" (TRUE) or "-resolved-" (FALSE); "?" is checked first, so
		// a dna with both yields TRUE.
		Boolean questionIsResolved = null;
		// When the project's main class starts with this prefix, the race's key is also put in
		// MainView's ignored set after its rows are added.
		boolean ignoreRace = processPanel.getMainClass().startsWith("0_filtered_out_races");
		sharedField = race.getField().replace("/", ".");
		// Splits a parameter suffix off the field, e.g. "a/b/Foo.count:2" becomes sharedField
		// "a.b.Foo.count" and parameterOrderNumber "2".
		int colonInField = sharedField.lastIndexOf(':');
		if (colonInField != -1) {
			parameterOrderNumber = sharedField.substring(colonInField + 1);
			sharedField = sharedField.substring(0, colonInField);
		}
		dna = race.getDna();
		if (null != dna) {
			if (dna.contains("?")) {
				questionIsResolved = Boolean.TRUE;
			} else if (dna.contains("-resolved-")) {
				questionIsResolved = Boolean.FALSE;
			}
		}
		threadList = race.getThread();
		for (Thread thread : threadList) {
			String threadName = thread.getName();
			List<Method> methodList = thread.getMethod();
			for (Method method : methodList) {
				List<Seg> segList = method.getSeg();
				// Adds one row per segment, so a race with two threads, each holding one method
				// with one segment, fills the rows 0 and 1 that the export and key methods read.
				for (Seg seg : segList) {
					RaceRow rr = new RaceRow();
					rr.setField(sharedField);
					rr.setThreadName(threadName);
					rr.setOwner(cleanRawClassName(method.getOwner()));
					rr.setMethodName(method.getName());
					rr.setSignature(method.getSign());
					String access_type = seg.getFldAcc();
					// Case-insensitive "r" and "w" map to read and write; any other code,
					// including an empty one, is shown as read/write.
					if (access_type.toLowerCase().equals("r")) {
						access_type = "read";
					} else if (access_type.toLowerCase().equals("w")) {
						access_type = "write";
					} else {
						access_type = "read/write";
					}
					rr.setAccessType(access_type);
					rr.setOffset(String.valueOf(seg.getOffset()));
					int callStackIndex = seg.getCsIndex();
					rr.setCallStackIndex(String.valueOf(callStackIndex));
					raceReportModel.addRow(rr);
				}
			}
		}
		if (ignoreRace) {
			// then add race's key to the ignored set
			MainView.addToIgnoredSet(race.getKey());
		}
		return questionIsResolved;
	}

	protected String getDna() {
		return dna;
	}

	public class RaceReportModel extends ContentionReportTableModel {

		public RaceReportModel() {
			// Titles columns 4 and 5 to match RaceRow's field and access-type indexes.
			super(true);
			super.addColumnName(4, "Shared Field");
			super.addColumnName(5, "Access Type");
		}
	}

	private void prepareContentionsToPopulateAnotherProject(final String className, Contentions contentions, ArrayList<String> classNames,
			int[] offsets) {

		// Builds a single Race from the stored field, parameter, dna and rows 0 and 1, so the
		// table must hold at least two rows. Each row becomes one thread with one method and one
		// segment. classNames gains each row's class once, plus the inner classes found for it,
		// and offsets receives each row's call-stack index, not its offset.
		Contentions.Races races = ProcessInfo.xmlFactory.createContentionsRaces();
		List<Race> raceList = races.getRace();
		Race race = ProcessInfo.xmlFactory.createContentionsRacesRace();
		if (null != parameterOrderNumber) {
			race.setField(sharedField.replace('.', '/') + ":" + parameterOrderNumber);
		} else {
			race.setField(sharedField.replace('.', '/'));
		}
		race.setKey(buildFastKey());
		race.setDna(dna);
		List<Thread> threadList = race.getThread();
		for (int i = 0; i < 2; ++i) {
			Thread thread = ProcessInfo.xmlFactory.createContentionsRacesRaceThread();
			thread.setName(getThreadInformation(i));
			List<Method> methodList = thread.getMethod();
			Method method = ProcessInfo.xmlFactory.createContentionsRacesRaceThreadMethod();
			method.setName(getMethodName(i));
			method.setSign(getMethodSignature(i));
			String classnamePieces = getClassName(i);
			// The owner is written in descriptor form, e.g. "a.b.Foo" becomes "La/b/Foo;".
			method.setOwner("L" + classnamePieces.replace('.', '/') + ";");
			if (!classNames.contains(classnamePieces)) {
				classNames.add(classnamePieces);
				ArrayList<String> listOfInnerClasses = SumUtil.findInnerClasses(className, classnamePieces);
				if ((null != listOfInnerClasses) && (listOfInnerClasses.size() > 0)) {
					Iterator<String> iterator = listOfInnerClasses.iterator();
					while (iterator.hasNext()) {
						String innerClassname = iterator.next();
						if (!classNames.contains(innerClassname)) {
							classNames.add(innerClassname);
						}
					}
				}
			}
			List<Seg> segList = method.getSeg();
			Seg seg = ProcessInfo.xmlFactory.createContentionsRacesRaceThreadMethodSeg();
			String csIndexString = getCallStackFileName(i);
			int index = Integer.valueOf(csIndexString);
			seg.setCsIndex(index);
			offsets[i] = index;
			String offsetString = getOffset(i);
			int offsetInt = Integer.valueOf(offsetString);
			seg.setOffset(offsetInt);
			seg.setFldAcc(getAccessType(i));
			segList.add(seg);
			methodList.add(method);
			threadList.add(thread);
		}
		raceList.add(race);
		contentions.setRaces(races);
	}

	void populateIgnoreProjectWithContentions(ProcessInfo rowProcessInfo) {
		// Does nothing when the special ignore project is not open; the save passes true as its
		// last flag, and listeners are notified only after a successful save.
		ProcessInfo ignoreProjectPI = MainView.getSpecialProject("0_filtered_out_races");

		if (ignoreProjectPI == null) {
			return;
		}

		final String className = rowProcessInfo.getProjectDir();
		Contentions contentions = ProcessInfo.xmlFactory.createContentions();
		int[] offsets = new int[2];
		ArrayList<String> classNames = new ArrayList<String>();
		prepareContentionsToPopulateAnotherProject(className, contentions, classNames, offsets);
		contentions.setMainClass("0_filtered_out_races");
		if (ignoreProjectPI.saveContentions(contentions, offsets, classNames, className, true)) {
			// then notify the main_view that the watchlist/ignorelist has
			// changed.
			MainView.fireIgnoreProjectChanged();
		}
	}

	ArrayList<String> populateProjectWithContentions(File rolFile, ProcessInfo rowProcessInfo) throws Exception {
		String slashlessName = rolFile.getName();
		// The target project is looked up by the rol file's name, and a missing project is thrown
		// as an Exception. The save result does not affect the return value, which is the list of
		// class names gathered while building the race.
		ProcessInfo rollInProjectPanel = MainView.getProjectByName(slashlessName);
		if (null == rollInProjectPanel) {
			throw new Exception("Project not found for " + rolFile.getName());
		}
		final String className = rowProcessInfo.getProjectDir();
		Contentions contentions = ProcessInfo.xmlFactory.createContentions();
		int[] offsets = new int[2];
		ArrayList<String> classNames = new ArrayList<String>();
		prepareContentionsToPopulateAnotherProject(className, contentions, classNames, offsets);
		contentions.setMainClass(rowProcessInfo.getMainClass().replace('.', '/'));
		if (rollInProjectPanel.saveContentions(contentions, offsets, classNames, className, false)) {
		}
		return classNames;
	}

	/**
	 * hash on the fully-qualified method signature
	 */
	private int getRowFullyQualifiedHash(final int row) {
		// Example: class "a.b.Foo", method "run" and signature "()V" hash the string
		// "La/b/Foo;run()V".
		StringBuilder hashString = new StringBuilder("L");
		hashString.append(getClassName(row).replace('.', '/'));
		hashString.append(";");
		hashString.append(getMethodName(row));
		hashString.append(getMethodSignature(row));
		return hashString.toString().hashCode();
	}

	/** build a key from report items */
	private String buildFastKey() {
		// The key format is field[:param],hashA,hashB,offA,offB, with each pair sorted ascending
		// so that swapping rows 0 and 1 gives the same key. E.g. field "a/b/Foo.count", hashes 900
		// and -5, and offsets 40 and 12 give "a/b/Foo.count,-5,900,12,40".
		StringBuilder key = new StringBuilder(sharedField.replace('.', '/'));
		if (null != parameterOrderNumber) {
			key.append(":").append(parameterOrderNumber);
		}
		key.append(",");
		int[] hashInts = { getRowFullyQualifiedHash(0), getRowFullyQualifiedHash(1) };
		Arrays.sort(hashInts);
		key.append(String.valueOf(hashInts[0])).append(",").append(String.valueOf(hashInts[1])).append(",");
		hashInts[0] = Integer.valueOf(getOffset(0)).intValue();
		hashInts[1] = Integer.valueOf(getOffset(1)).intValue();
		Arrays.sort(hashInts);
		key.append(String.valueOf(hashInts[0])).append(",").append(String.valueOf(hashInts[1]));
		return key.toString();
	}

	void removeRaceFromSpecialProjectHelper(final ProcessInfo selectedProjectInfo, boolean specialIgnoreProject,
			final boolean questionMarkToBeDeleted) {
		// Loads the project's report from its rol file and removes this table's race from it; a
		// missing file or a null report ends the call with nothing changed.
		String rolPathname = selectedProjectInfo.getRolPath();
		File rolFile = new File(rolPathname);
		if (!rolFile.exists()) {
			return;
		}
		Contentions contentions = selectedProjectInfo.loadContentionsReport(rolFile);
		if (contentions == null) {
			return;
		}
		ArrayList<Race> matchedRaces = new ArrayList<Race>();
		StringBuilder fieldToMatch = new StringBuilder(sharedField.replace('.', '/'));
		if (null != parameterOrderNumber) {
			fieldToMatch.append(":").append(parameterOrderNumber);
		}
		List<Race> raceList = contentions.getRaces().getRace();
		for (Race race : raceList) {
			if (race.getField().equals(fieldToMatch.toString())) {
				matchedRaces.add(race);
			}
		}
		// When several races share the field, only the one whose stored key equals buildFastKey is
		// removed. With exactly one match, that race is removed without its key being checked. The
		// loop stops right after a removal, so it never continues over the changed list.
		if (matchedRaces.size() > 1) {
			String latestRaceKey = buildFastKey();
			for (Race race : raceList) {
				if (race.getKey().equals(latestRaceKey)) {
					raceList.remove(race);
					if (specialIgnoreProject) {
						// remove it from the ignoreset
						MainView.removeRaceFromIgnoredSet(latestRaceKey);
					}
					break;
				}
			}
		} else {
			raceList.remove(matchedRaces.get(0));
			if (specialIgnoreProject) {
				MainView.removeRaceFromIgnoredSet(matchedRaces.get(0).getKey());
			}
		}
		try {
			// An empty report removes the rol file and resets the project. Otherwise the call
			// stacks still referenced are kept, the rest are deleted, and the reduced report is
			// written back. Exceptions here are logged, not thrown.
			if (raceList.isEmpty()) {
				rolFile.delete();
				selectedProjectInfo.deleteRolFiles();
				selectedProjectInfo.clearRolPath();
				selectedProjectInfo.setDefaultState();
				selectedProjectInfo.deleteCstkFiles();
				if (specialIgnoreProject) {
					MainView.clearIgnoredSet();
				}
				selectedProjectInfo.collapseTree();
				selectedProjectInfo.clearProjectDir();
				selectedProjectInfo.fireChange("ROL_REMOVED_CHANGEEVENT");
			} else {
				// build an arrayList of all callStackIndexes remaining, and
				// tell the projectPanel to delete the unlisted.
				ArrayList<Integer> listOfCStkIndexes = new ArrayList<Integer>();
				for (Race race : raceList) {
					List<Thread> threadList = race.getThread();
					for (Thread thread : threadList) {
						List<Method> listOfEntriesOfThisMethod = thread.getMethod();
						for (Method entry : listOfEntriesOfThisMethod) {
							List<Seg> seg = entry.getSeg();
							for (Seg seg1 : seg) {
								listOfCStkIndexes.add(seg1.getCsIndex());
							}
						}
					}
				}
				selectedProjectInfo.deleteUnlisted(listOfCStkIndexes);
				selectedProjectInfo.writeContentions(contentions, rolFile);
				RaceCatcher.getMainView().refreshListIfactive(selectedProjectInfo);
			}
			if (specialIgnoreProject) {
				MainView.fireIgnoreProjectChanged();
			}
		} catch (Exception e) {
			logger.error(e, e);
		}
	}

	/**
	 * Uses the same matching and removal as the helper, but on the report passed in rather than
	 * one loaded from disk. It never touches the ignored set and refreshes the main view in both
	 * outcomes.
	 */
	void removeRaceFromProject(final ProcessInfo selectedProjectInfo, Contentions entireContentions) {
		String rolPathname = selectedProjectInfo.getRolPath();
		File rolFile = new File(rolPathname);
		if (!rolFile.exists()) {
			return;
		}
		ArrayList<Race> matchedRaces = new ArrayList<Race>();
		StringBuilder fieldToMatch = new StringBuilder(sharedField.replace('.', '/'));
		if (null != parameterOrderNumber) {
			fieldToMatch.append(":").append(parameterOrderNumber);
		}
		List<Race> raceList = entireContentions.getRaces().getRace();
		for (Race race : raceList) {
			if (race.getField().equals(fieldToMatch.toString())) {
				matchedRaces.add(race);
			}
		}
		if (matchedRaces.size() > 1) {
			String latestRaceKey = buildFastKey();
			for (Race race : raceList) {
				if (race.getKey().equals(latestRaceKey)) {
					raceList.remove(race);
					break;
				}
			}
		} else {
			raceList.remove(matchedRaces.get(0));
		}
		try {
			if (raceList.isEmpty()) {
				rolFile.delete();
				selectedProjectInfo.deleteRolFiles();
				selectedProjectInfo.clearRolPath();
				selectedProjectInfo.setDefaultState();
				selectedProjectInfo.deleteCstkFiles();
				selectedProjectInfo.fireChange("ROL_REMOVED_CHANGEEVENT");
			} else {
				// build an arrayList of all callStackIndexes remaining, and
				// tell the projectPanel to delete the unlisted.
				ArrayList<Integer> listOfCStkIndexes = new ArrayList<Integer>();
				for (Race race : raceList) {
					List<Thread> threadList = race.getThread();
					for (Thread thread : threadList) {
						List<Method> listOfEntriesOfThisMethod = thread.getMethod();
						for (Method entry : listOfEntriesOfThisMethod) {
							List<Seg> seg = entry.getSeg();
							for (Seg seg1 : seg) {
								listOfCStkIndexes.add(seg1.getCsIndex());
							}
						}
					}
				}
				selectedProjectInfo.deleteUnlisted(listOfCStkIndexes);
				selectedProjectInfo.writeContentions(entireContentions, rolFile);

			}
			RaceCatcher.getMainView().refreshListIfactive(selectedProjectInfo);
		} catch (Exception e) {
			logger.error(e, e);
		}
	}

	boolean removeQuestionMarkFromRace(final Contentions contentions, final String field) {
		boolean bRetVal = false;
		List<Contentions.Races.Race> raceList = contentions.getRaces().getRace();
		// The field is compared in slash form without any ':' suffix, and only the first race with
		// that field is changed.
		String name = field.replace('.', '/');
		Contentions.Races.Race race = null;
		for (Contentions.Races.Race rz : raceList) {
			if (rz.getField().equals(name)) {
				race = rz;
				break;
			}
		}
		if (null != race) {
			// E.g. dna "x?" becomes "x-resolved-". The table's own dna is updated too, so
			// processing this race again returns FALSE.
			dna = race.getDna().replace("?", "-resolved-");
			race.setDna(dna);
			bRetVal = true;
		}
		return bRetVal;
	}

	void removeRaceFromIgnoreProjectContentions(final String field) {
		ProcessInfo processInfo = MainView.getSpecialProject("0_filtered_out_races");
		if (null == processInfo) {
			return;
		}
		// Removes this table's current race from the ignore project and also drops its key from
		// MainView's ignored set.
		removeRaceFromSpecialProjectHelper(processInfo, true, false);
	}

	void removeDisapprovedRace(final ProcessPanel processPanel, final String field, final Contentions contentions) {
		// Remove marked race from project.
		ProcessInfo selectedInfo = processPanel.getProcessInfo();
		if (null == selectedInfo) {
			return;
		}
		// Does nothing when the panel has no project info.
		removeRaceFromProject(selectedInfo, contentions);
	}

	boolean removeQuestionFromRace(Contentions contentions, String field) {
		return removeQuestionMarkFromRace(contentions, field);
	}
}
