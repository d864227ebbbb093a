package sum.ee.ui.profiler;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import org.apache.log4j.Logger;

import sum.ee.ui.HighlightAggregator;
import sum.crypto.util.SumUtil;
import sum.util.FileUtils;
import sum.util.xml.profiles.Profiler;
import sum.util.xml.profiles.XmlMarshaller;

/**
 * Shows a profile table in a scroll pane and reloads it from an XML profile file on request.
 * activeView reads and unmarshals the file and builds one row per method that has both a name and
 * a time. It then computes each row's share of the summed time and sets the table's number formats
 * from the smallest percentage and the largest invocation count. Finally it re-sorts by the column
 * and direction last chosen in the header and returns the file's modification time, or 0 when
 * nothing was loaded.
 */
public class ProfileView extends JPanel {

	private static final Logger logger = Logger.getLogger(ProfileView.class
			.getName());

	private final ProfileMethodInfoTable profileMethodTable;

	public ProfileView(final HighlightAggregator aggregator) {
		super();
		setLayout(new GridLayout(0, 1));
		profileMethodTable = new ProfileMethodInfoTable();
		profileMethodTable.setAggregator(aggregator);
		profileMethodTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		
		JTableHeader tabHeader = profileMethodTable.getTableHeader();
		// get the minimum height of the table header
		int height = (int) tabHeader.getUI().getPreferredSize(tabHeader).getHeight();
		// The table is still empty here, so this term is 0 and the viewport starts 500 wide and as
		// tall as the header.
		int preferred_height = StrictMath.min(300, profileMethodTable.getRowHeight()
				                                   * profileMethodTable.getRowCount());
		Dimension dim = new Dimension(500, height + preferred_height);
		profileMethodTable.setPreferredScrollableViewportSize(dim);

		profileMethodTable.setFillsViewportHeight(true);

		tabHeader.setReorderingAllowed(false);

		tabHeader.addMouseListener(new HeaderSortListener(profileMethodTable));

		// With automatic column creation off, the structure-changed event fired by sortAllRowsBy
		// keeps the existing columns instead of rebuilding them.
		profileMethodTable.setAutoCreateColumnsFromModel(false);
		JScrollPane sp = new JScrollPane(profileMethodTable);
		add(sp);
	}

	public long activeView(final String file) {
		long profileTimestamp = processProfileFile(file);				
		return profileTimestamp;
	}
	
	private long processProfileFile(final String file) {
		File profileFile = new File(file);
		if (!profileFile.exists()) {
		    return 0;
		}
		double minPercentageValue = 100;
		long maxExecutionsNr = 0;
		long lastModified = 0;
		if (readProfile(profileFile)) {
			try {

				profileMethodTable.clear();
				Double totalRunningTimeSum = 0.0;
				
				for (Profiler.Methods.Method method : profiler.getMethods().getMethod()) {
					if (method.getName() == null) {
						logger.error("Method name is null!!!");
						continue;
					}

					String methodKey = SumUtil.buildMethodKey(method.getOwner(),
							method.getName(), method.getSign());
					ProfileRow tableRow = new ProfileRow();
					tableRow.setMethodName(methodKey);
					tableRow.setSignature(method.getSign());
					String t = method.getTime();
					// Methods without a time are never added, so they neither count toward the sum
					// nor appear in the table.
					if (t == null) {
						t = "?";
					}

					if (!t.equals("?")) {
						tableRow.setTotalTime(t);
						totalRunningTimeSum += tableRow.getTotalTime();
						long executionsNumber = method.getExecution();
						tableRow.setCount(String.valueOf(executionsNumber));

						if (executionsNumber > maxExecutionsNr) {
							maxExecutionsNr = executionsNumber;
						}
						profileMethodTable.addRow(tableRow);
					}
				}

				// Update percentages based on the total running time
				int nrRows = profileMethodTable.getRowCount();

				for (int i = 0; i < nrRows; i++) {
					ProfileRow tableRow = profileMethodTable.getRow(i);

					// For example, times of 30 and 10 sum to 40 and give 75 and 25 percent.
					double percentage = 100 * tableRow.getTotalTime()
							/ totalRunningTimeSum;
					tableRow.setPercent(percentage);
					// Zero percentages are ignored, so the minimum only drops below its starting
					// value of 100 for a positive share.
					if (percentage < minPercentageValue && percentage > 0) {
						minPercentageValue = percentage;
					}

				}

				lastModified = profileFile.lastModified();
				// Must come before setBarChartCellRenderer, which derives the count width from
				// this maximum; for example, 1234 gives "%4d".
				profileMethodTable.setMaxExecutionsNr(maxExecutionsNr);
				profileMethodTable
						.setPecentBarchartCellRenderer(minPercentageValue);
				profileMethodTable.setBarChartCellRenderer();
				// Before any header click the saved column is 0 and the direction false, so the
				// first load sorts by method name, descending.
				profileMethodTable.sortAllRowsBy(profileMethodTable.getSortByColumn(), profileMethodTable.getSortDirection());
			} catch (Exception ex) {
				logger.error(ex, ex);
				// Any failure throws away the partly built rows and reports 0, as if no file had
				// been read.
				lastModified = 0;
				profileMethodTable.clear();
			}
		}
		return lastModified;
	}

	private Profiler profiler;

	private boolean readProfile(final File profileFile) {
		boolean readResult = false;
		try {
			String profileTrimmed;
			profileTrimmed = FileUtils.readTrimmedFileLocked(profileFile);
			// On success the parsed profile replaces the field that processProfileFile iterates;
			// on failure that field keeps its earlier value and false is returned.
			profiler = XmlMarshaller.readString(profileTrimmed);
			readResult = true;

		} catch (Exception e) {
			logger.error(e, e);
		}
		return readResult;
	}
}
