package sum.crypto.util;

import java.net.URLEncoder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;

import sum.ee.ui.MainView;
import sum.ee.ui.proj.Projects;
import sum.util.DateConverter;
import sum.util.DebugFlags;
import sum.util.FileReader2;
import sum.util.FileUtils;
import sum.util.FileUtils2;
import sum.util.HttpUtil;
import sum.util.HttpUtils;
import sum.util.ItemRecord;
import sum.util.NamedCount;
import sum.util.OsUtils;
import sum.util.SuffixFileFilter;
import sum.util.SumConfig;
import sum.util.SumConstants;

/**
 * Every member is static, so the version, trust store, license URL and buffer fields below are one
 * process-wide copy shared by all callers and threads.
 */
public final class SumUtil {

	/**
	 * Single configuration source for SE_CLASSPATH, NEXT_RUN, the address overrides read by
	 * getAddress and the license server values.
	 */
	private static final SumConfig settings = SumConfig.getInstance();

	/**
	 * Set in the static block; it stays null if the DataFlavor constructor throws
	 * ClassNotFoundException, because that exception is swallowed there.
	 */
	public static DataFlavor uriListFlavor;
	private static final String URI_LIST_MIME = "text/uri-list;class=java.lang.String";

	/**
	 * Either null or the three-element array from fetchVersionInfo: version, "Build n" and the
	 * trust store date, which may be null.
	 */
	private static String[] versionInfo;
	/**
	 * Wall-clock millis of the last fetch, 0 before any; checkForUpdates uses it to limit
	 * automatic fetches to one per Const.millisPerDay.
	 */
	private static long versionCheckTime = 0;
	/**
	 * Volatile so a flag raised by checkForUpdates on one thread is seen by UI threads polling
	 * isNewVersionAvailable or isTruststoreUpdateNeeded.
	 */
	public static volatile boolean newVersionAvailable;
	public static volatile boolean trustStoreUpdateNeeded;
	/**
	 * Null until initLicenseServerUrl runs; afterwards a URL ending in "/LC" whose last segment
	 * buildLicenseUrl swaps for an endpoint name.
	 */
	private static volatile String licenseServerUrl = null;

	/**
	 * Suffix filters passed to File.listFiles: cstk files are copied by copyCstkFiles, and the rol
	 * and dlk filters drive hasRolFiles and hasDlkFiles.
	 */
	public static final SuffixFileFilter cstkFilter;

	public static SuffixFileFilter rolFilter;

	public static SuffixFileFilter dlkFilter;

	public static SuffixFileFilter proFilter;

	private static final Logger logger;

	/**
	 * 64 KiB, the size of the shared buffer that copyStreamBuffered allocates on first use.
	 */
	private static final int BUFFER_SIZE = 65536;
	/**
	 * Created lazily inside a class-level lock and afterwards used as its own monitor, so only one
	 * buffered copy runs at a time.
	 */
	private static byte[] copyBuffer = null;

	/**
	 * checkRemoteJavaSource compares the first downloaded line with this prefix to spot an HTML
	 * page returned in place of a source file.
	 */
	private static final String DOCTYPE_PREFIX = "<!DOCTYPE html PUBLIC ";

	/**
	 * Parses the trust store timestamp from the version page; the pattern expects year-month-day,
	 * hours:minutes:seconds and a time zone name.
	 */
	private static final DateConverter dateFormat;

	static {

		// A failed flavor construction is ignored so that class loading goes on; hasUriFlavor
		// relies on this field afterwards.
		try {
			uriListFlavor = new DataFlavor(URI_LIST_MIME);
		} catch (ClassNotFoundException e) {
		}

		cstkFilter = new SuffixFileFilter(".cstk");

		rolFilter = new SuffixFileFilter(".rol");
		dlkFilter = new SuffixFileFilter(".dlk");
		proFilter = new SuffixFileFilter(".pro");
		logger = Logger.getLogger(SumUtil.class.getName());

		// One converter is created here and reused by every checkForUpdates call.
		dateFormat = new DateConverter("yyyy-MM-dd HH:mm:ss z");
	}

	public static String localAppDataPath() {
		String pp = System.getenv("USERPROFILE");
		if (pp == null) {
			throw new RuntimeException("THis method must be used only on WIndows");
		}
		StringBuilder sb = new StringBuilder(pp);
		sb.append(File.separator);
		sb.append("AppData");
		sb.append(File.separator);
		sb.append("Local");
		return sb.toString();
	}

	/**
	 * Sleeps for at least ms milliseconds by wall clock; a zero or negative ms returns at once
	 * without sleeping.
	 */
	public static void sleepMillis(long ms) throws InterruptedException {
		long sleepStart = System.currentTimeMillis();
		long remainingTime = ms;
		// The remaining time is recomputed from the fixed start after each wake-up, e.g. for 500
		// ms a wake-up after 480 ms sleeps 20 more; an InterruptedException ends the wait and
		// propagates.
		while (remainingTime > 0) {
			Thread.sleep(remainingTime);
			remainingTime = ms - (System.currentTimeMillis() - sleepStart);
		}
	}

	/**
	 * Resolves path with Class.getResource, relative to cl's package unless it starts with '/'; a
	 * missing resource prints to stderr and returns null, so callers must handle null.
	 */
	public static ImageIcon loadIcon(Class cl, String path, String name) {
		URL imgURL = cl.getResource(path);
		ImageIcon icon;
		if (null == imgURL) {
			System.err.println("Couldn't find file: " + path);
			icon = null;
		} else {
			icon = new ImageIcon(imgURL, name);
		}
		return icon;
	}

	/**
	 * A string that is not a valid URI is logged and nothing is opened.
	 */
	public static void openUri(String uriString) {
		try {
			UriLauncher.open(new URI(uriString));
		} catch (URISyntaxException e) {
			if (null != logger)
				logger.error(e.toString());
		}
	}

	/**
	 * Both Exception and Error from the launch are caught so that a failure to open does not reach
	 * the caller.
	 */
	public static void openFile(File file) {
		try {
			UriLauncher.open(file.toURI());
		} catch (Exception e) {
			logger.error(e);
		} catch (Error err) {
			if (null != logger)
				logger.error(err);
		}
		// Any existing file passed here is marked for deletion when the JVM exits, even if opening
		// failed, so it is treated as temporary.
		if (file.exists()) {
			file.deleteOnExit();
		}
	}

	/**
	 * Logs through the supplied logger, not the class logger, and a null logger simply skips
	 * logging.
	 */
	public static void sendMail(String to, Logger logger) {

		Desktop d = null;
		URI uri = null;

		// Without desktop support d stays null and the method returns without doing anything.
		if (Desktop.isDesktopSupported()) {

			d = Desktop.getDesktop();

			try {
				// The three-argument URI constructor quotes characters that are illegal in the
				// scheme-specific part, so addresses need no manual escaping.
				uri = new URI("mailto", to, null);
			} catch (URISyntaxException e) {
				if (null != logger)
					logger.error(e.toString());
			}
		}
		if (null != d && null != uri) {
			try {
				d.mail(uri);
			} catch (IOException e) {
				if (null != logger)
					logger.error(e.toString());
			}
		}

	}

	/**
	 * Overwrites dst byte for byte with src through a 1 KiB buffer.
	 */
	public static void copyFile(File src, File dst) throws IOException {

		// Creates missing parent directories first so that opening the FileOutputStream does not
		// fail on a new path.
		File parent = dst.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}
		// The nested try blocks close the input stream even when the output stream cannot be
		// opened.
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}

	}

	/**
	 * Copies each .cstk file in fromPro to a file of the same name in toPro; the first IOException
	 * stops the loop and is logged, so later files are left uncopied.
	 */
	public static void copyCstkFiles(File fromPro, File toPro) {
		try {
			File[] files = fromPro.listFiles(cstkFilter);
			for (File ff : files) {
				String name = ff.getName();
				String dstPath = toPro.getPath() + File.separator + name;
				copyFile(ff, new File(dstPath));
			}
		} catch (IOException e) {
			logger.error(e, e);
		}

	}

	/**
	 * For each column the width is the largest preferred width among the header and every cell
	 * renderer, plus a 10-pixel gap; e.g. header 40 and cells 55 and 30 give 65. Cost is one
	 * renderer call per cell.
	 */
	public static JTable fitColumnWidths(JTable table) {

		for (int viewColIndx = 0; viewColIndx < table.getColumnCount(); viewColIndx++) {

			// The view index is used directly as the column index, with no view-to-model
			// conversion.
			int viewToModel = viewColIndx;

			TableColumn tableColumn = ((DefaultTableColumnModel) table.getColumnModel()).getColumn(viewToModel);
			int tableWidth = 0;

			TableCellRenderer hdrRndr = tableColumn.getHeaderRenderer();
			if (hdrRndr == null)
				hdrRndr = table.getTableHeader().getDefaultRenderer();

			Component hdrComp = hdrRndr.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false,
					0, 0);
			// The header width is the starting value, so a column never gets narrower than its
			// header plus the gap.
			tableWidth = hdrComp.getPreferredSize().width;

			for (int row = 0; row < table.getRowCount(); row++) {
				int preferedWidth;
				TableCellRenderer tabCellRndr = table.getCellRenderer(row, viewToModel);
				Component c = tabCellRndr.getTableCellRendererComponent(table, table.getValueAt(row, viewToModel), false,
						false, row, viewToModel);
				preferedWidth = c.getPreferredSize().width;

				tableWidth = Math.max(tableWidth, preferedWidth);
			} // row

			int gap = 10;
			tableColumn.setPreferredWidth(tableWidth + gap);
		}
		return table;
	}

	/**
	 * Builds a dotted method key from an internal class name and a descriptor, e.g.
	 * "Ljava/lang/String;", "indexOf" and "(Ljava/lang/String;I)I" give
	 * "java.lang.String.indexOf(java.lang.String,int)".
	 */
	public static String buildMethodKey(String className, String name, String sign) {
		// Removes every ';' and turns '/' into '.', so "Lcom/x/A;" becomes "Lcom.x.A" before the
		// leading L is dropped.
		String clName = className.replace(";", "").replace("/", ".");
		if (clName.startsWith("L"))
			clName = clName.substring(1);
		String args = descriptorToParams(sign);
		return clName + "." + name + args;
	}

	/**
	 * Only the text up to the first ')' is read, so the return type never appears in the result.
	 */
	private static String descriptorToParams(String descriptor) {

		// The loop runs from index 1 to len - 2, skipping the enclosing parentheses.
		String args = descriptor.substring(0, descriptor.indexOf(")") + 1);
		StringBuilder sb = new StringBuilder();

		boolean classType = false;
		int len = args.length();
		for (int i = 1; i < len - 1; i++) {
			char ch = args.charAt(i);

			// An 'L' opens a class name only when no class name is open; an 'L' inside a name
			// falls through and is copied as a name character.
			if (ch == 'L') {
				if (!classType) {
					classType = true;
					continue;
				}
			} else if (ch == ';') {
				classType = false;
				sb.append(',');
				continue;
			}

			// Inside a class name characters are copied verbatim; '/' is converted to '.' in the
			// final replace.
			if (classType) {
				sb.append(ch);
			} else {

				String s = primitiveTypeName(ch);

				// An array marker "[]" is appended with no comma and placed before its element
				// type, so "[I" gives "[]int" and "([II)V" gives "([]int,int)".
				if (s.equals("[]")) {
					sb.append(s);
				} else {

					String currStr = sb.toString();
					boolean addComma = false;
					if (currStr.length() > 0) {
						// A comma goes before a primitive only when the text so far does not
						// already end in a separator, since the ';' of a class name has appended
						// one.
						if (!currStr.endsWith(",") && !currStr.endsWith("[]")) {
							addComma = true;
						}
					}
					if (addComma) {
						sb.append(",");
					}
					sb.append(s);
				}
			}

		}

		// Drops the trailing comma a final class-name parameter leaves, e.g. "(java.lang.String,)"
		// becomes "(java.lang.String)".
		return ("(" + sb.toString() + ")").replace("/", ".").replace(",)", ")");
	}

	/**
	 * Maps a one-letter descriptor type code to its Java name and '[' to the marker "[]"; any
	 * other character, including 'L' and 'V', yields null.
	 */
	static String primitiveTypeName(char ch) {
		switch (ch) {
		case 'B':
			return "byte";
		case 'C':
			return "char";
		case 'D':
			return "double";
		case 'F':
			return "float";
		case 'I':
			return "int";
		case 'J':
			return "long";
		case 'S':
			return "short";
		case 'Z':
			return "boolean";
		case '[':
			return "[]";
		default:
			return null;
		}

	}

	/**
	 * The centre is in the coordinates of c's parent, since getLocation is parent-relative; e.g.
	 * location (100,50) and size 200x100 give (200,100). Any exception is logged and null
	 * returned.
	 */
	public static Point getCenterPoint(Component c) {
		Point cp = null;
		try {
			Point lp = c.getLocation();
			Dimension size = c.getSize();
			int x = (int) (lp.getX() + size.getWidth() / 2);
			int y = (int) (lp.getY() + size.getHeight() / 2);
			cp = new Point(x, y);
		} catch (Exception e) {
			logger.error(e, e);
		}
		return cp;
	}

	/**
	 * Moves c1 so that its centre falls on c2's centre; e.g. c2 centred at (200,100) and c1 of
	 * 80x40 put c1 at (160,80). Both components are assumed to share one coordinate space.
	 */
	public static void centerOn(Component c1, Component c2) {

		Dimension size = c1.getSize();
		int width = (int) size.getWidth();
		int height = (int) size.getHeight();

		Point lp = getCenterPoint(c2);

		int x = (int) (lp.getX() - width / 2.0);
		int y = (int) (lp.getY() - height / 2.0);
		c1.setLocation(new Point(x, y));

	}

	/**
	 * Vertically centres c1 on c2's centre; horizontally c1's left edge sits on that centre for
	 * rightSide, otherwise its right edge does.
	 */
	public static void placeBeside(Component c1, Component c2, boolean rightSide) {

		Dimension size = c1.getSize();
		int width = (int) size.getWidth();
		int height = (int) size.getHeight();

		Point lp = getCenterPoint(c2);

		Point pp = null;

		if (rightSide) {
			pp = new Point((int) lp.getX(), (int) (lp.getY() - height / 2.0));
		} else {
			pp = new Point((int) (lp.getX() - width), (int) (lp.getY() - height / 2.0));
		}

		c1.setLocation(pp);

	}

	/**
	 * Like placeBeside but one c1-width further out; with centre x 200 and width 50, rightSide
	 * puts the left edge at 250 and the other side at 100, so c1 spans 100 to 150.
	 */
	public static void placeNear(Component c1, Component c2, boolean rightSide) {

		Dimension size = c1.getSize();
		int width = (int) size.getWidth();
		int height = (int) size.getHeight();

		Point lp = getCenterPoint(c2);

		Point pp = null;

		if (rightSide) {
			pp = new Point((int) (lp.getX() + width), (int) (lp.getY() - height / 2.0));
		} else {
			pp = new Point((int) (lp.getX() - 2 * width), (int) (lp.getY() - height / 2.0));
		}

		c1.setLocation(pp);

	}

	/**
	 * Only writes a warning to the log; the anchor component plays no part.
	 */
	public static void warnUnparsed(Component anchor, String operation) {
		logger.warn("Could not parse response to " + operation + " request.");
	}

	/**
	 * Strips package paths from class names in a descriptor while keeping the 'L' and ';' markers;
	 * e.g. "(Ljava/lang/String;I)V" gives "(LString;I;)V", with ';' appended after the primitive
	 * as well.
	 */
	public static String simplifySignature(String rawString) {

		// The no-argument void descriptor is returned unchanged.
		if (rawString.equals("()V"))
			return rawString;

		StringBuffer keepInts = new StringBuffer();
		StringBuffer cutRetVal = new StringBuffer();
		String res = rawString;
		if (res.startsWith("(")) {
			res = res.substring(1);

			keepInts.append("(");

			int ind = res.lastIndexOf(")");

			// A return part not ending in ';', such as ")V", is kept whole; for a class return
			// type only ')' and the text after the last '/' survive, e.g. "(I)Ljava/util/List;"
			// gives "(I;)List;".
			if (!res.endsWith(";")) {
				cutRetVal.append(res.substring(ind));
			} else {
				cutRetVal.append(res.substring(ind, ind + 1));
				int len = res.length() - (ind + 1);
				int i = 1;

				while (true) {

					if (i < len && (res.substring(i, i + 1).equals("L") || res.substring(i, i + 1).equals("["))) {
						cutRetVal.append(res.substring(i, i + 1));
						i++;
					} else {
						break;
					}
				}
				// The return part is split on '/' and its last piece, ';' included, is appended to
				// the kept ')'.
				String[] chunks = res.substring(ind + i).split("/");
				cutRetVal.append(chunks[chunks.length - 1]);
			}
			res = res.substring(0, ind);
		}
		if (res.length() > 0) { // e.g. <init>(Ljavax/annotation/Nullable;J)V

			// Each ';'-separated parameter keeps an optional leading '[' and 'L' and then only the
			// text after its last '/', followed by ';'.
			String[] chunks = res.split(";");
			for (String s : chunks) {

				int i = 0;

				if ('[' == s.charAt(i)) {
					keepInts.append("[");
					i++;
				}

				if ('L' == s.charAt(i)) {
					keepInts.append("L");
					i++;
				}
				keepInts.append(s.substring(s.lastIndexOf('/') + 1)).append(";");
			}
		}
		keepInts.append(cutRetVal);
		return keepInts.toString();
	}

	/**
	 * Synchronized on the class so two callers do not delete the same project's files at once;
	 * missing files are skipped and every exception is swallowed.
	 */
	public static synchronized void deleteProjectFiles(String projectsDir, String project) {

		try {

			String path = projectsDir + File.separator + project + File.separator;

			StringBuilder sb = new StringBuilder();

			String[] subDirs = new String[] { ".tok", ".mdl", ".dbs", ".sht", ".tbl" };

			for (String sd : subDirs) {

				// Each path has the form <projectsDir>/<project>/<project><suffix>, e.g.
				// p/proj/proj.tok.
				sb.append(path).append(project).append(sd);
				File ff = new File(sb.toString());
				if (ff.exists()) {
					ff.delete();
				}
				// The builder is emptied after every suffix so each path is built from scratch.
				sb.delete(0, sb.length());

			}

			String dependsOn = path + "dependsOn.txt";

			String jarsPath = path + "counts.txt";

			File ff = new File(dependsOn);
			if (ff.exists()) {
				ff.delete();
			}

			ff = new File(jarsPath);
			if (ff.exists()) {
				ff.delete();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Reads the last seven '_'-separated pieces and formats the first six of them, e.g.
	 * "x_a_b_c_d_e_f_g" gives "a/b/c d:e:f". Fewer pieces throw inside the try, so an empty string
	 * is returned.
	 */
	public static String fileNameToDisplayDate(String fileName) {
		StringBuilder sb = new StringBuilder();
		try {
			String[] chunks = fileName.split("_");

			// Counting from the end lets the prefix before the date contain any number of
			// underscores.
			int j = chunks.length - 7;
			sb.append(chunks[j]).append("/");
			sb.append(chunks[j + 1]).append("/");
			sb.append(chunks[j + 2]).append(" ");
			sb.append(chunks[j + 3]).append(":");
			sb.append(chunks[j + 4]).append(":");
			sb.append(chunks[j + 5]);

		} catch (Exception e) {
		}
		return sb.toString();
	}

	/**
	 * Inverse of fileNameToDisplayDate: "a/b/c d:e:f" becomes "a_b_c_d_e_f". Malformed input
	 * returns whatever was built before the exception.
	 */
	public static String displayDateToFileName(String displayDate) {
		StringBuilder sb = new StringBuilder();
		try {

			String[] temp = displayDate.split(" ");
			String[] date = temp[0].split("/");
			sb.append(date[0]).append("_");
			sb.append(date[1]).append("_");
			sb.append(date[2]).append("_");
			String[] hms = temp[1].split(":");
			sb.append(hms[0]).append("_");
			sb.append(hms[1]).append("_");
			sb.append(hms[2]);
		} catch (Exception e) {
		}
		return sb.toString();
	}

	/**
	 * Copies the classes of every directory and then every jar into projectDir and writes the
	 * collected map once at the end; a null projectDir returns without writing anything.
	 */
	public static void updateProjectMap(String projectDir, ArrayList<String> dirs, ArrayList<String> jars, Object obj,
			List<String> filterIn, List<String> filterOut) {

		if (projectDir == null)
			return;

		MainView.ProjectCreator worker = null;
		if (obj instanceof MainView.ProjectCreator) {
			worker = (MainView.ProjectCreator) obj;
		}

		HashMap<String, ItemRecord> projMap = new HashMap<String, ItemRecord>();
		if (dirs != null) {
			for (String dirName : dirs) {
				// Stop requests are checked before each entry only when obj is a
				// MainView.ProjectCreator; after a stop the partial map is still written.
				if (worker != null && worker.isStopRequired()) {
					break;
				}
				copyClassesFromDirectory(projectDir, dirName, filterIn, filterOut, projMap);
			}
		}
		if (jars != null) {
			for (String jarName : jars) {

				if (worker != null && worker.isStopRequired()) {
					break;
				}
				copyClassesFromJar(projectDir, jarName, filterIn, filterOut, projMap);
			}
		}
		// Directory records are keyed by directory path and jar records by file digest, so both
		// kinds share one map.
		FileUtils.writeClassEntries(projectDir, projMap);

	}

	// status: 0 unknown, 1 source newer, 2 copy newer, 3 mixed
	private static int mergeStatus(int old, int newValue) {
		// Combines two statuses so that any mix of 1 and 2 becomes 3 and 3 stays put; e.g. 1 then
		// 2 gives 3, 2 then 0 gives 2, and 0 takes the new value.
		switch (old) {
		case 0:
			return newValue;
		case 1:
			switch (newValue) {
			case 2:
			case 3:
				return 3;
			}
			return old;
		case 2:
			switch (newValue) {
			case 1:
			case 3:
				return 3;
			}
			return old;
		default:
			return old;
		}

	}

	// Compares the copied project classes with their source directories and jars.
	public static int compareStatus(String projectDir, ArrayList<String> dirs, ArrayList<String> jars) {

		// Result stays 0 for a null projectDir or when no compared class had a differing
		// timestamp.
		int ret = 0;
		if (projectDir == null)
			return ret;

		if (dirs != null) {
			for (String dirName : dirs) {
				int n = compareDirectoryTimestamps(projectDir, dirName);
				ret = mergeStatus(ret, n);
			}
		}
		if (jars != null) {
			for (String jarName : jars) {
				int n = compareJarTimestamps(projectDir, jarName);
				ret = mergeStatus(ret, n);
			}
		}
		return ret;
	}

	/**
	 * Recursive walk copying .class files into projectDir/<package dir>/; every level adds its own
	 * record under its own path to the shared projMap.
	 */
	static void copyClassesFromDirectory(String projectDir, String dirName, List<String> filterIn,
			List<String> filterOut, HashMap<String, ItemRecord> projMap) {

		try {
			File dir = new File(dirName);
			if (dir.exists() && dir.isDirectory()) {
				List<String> fileNames = new ArrayList<String>();

				File[] fileArr = dir.listFiles();
				for (int i = 0, l = fileArr.length; i < l; i++) {
					if (fileArr[i].isDirectory()) {
						copyClassesFromDirectory(projectDir, fileArr[i].getPath(), filterIn, filterOut, projMap);
					}
					String newFile = fileArr[i].toString();
					if (newFile.endsWith(".class")) {

						// Exclusion wins: a file whose full path starts with any filterOut entry
						// is skipped before filterIn is checked, and a null or empty filterIn lets
						// everything through.
						if (filterOut != null && !filterOut.isEmpty() && DebugFlags.startsWithAnyEntry(newFile, filterOut)) {
							continue;
						}

						boolean result = true;
						if (filterIn != null && !filterIn.isEmpty()) {
							result = DebugFlags.startsWithAnyEntry(newFile, filterIn);
						}
						// fileArr[i] is a class, with a path included in filterIn
						if (result) {

							// The package directory comes from a fresh FileCollector created by
							// getPackageDir.
							String subDir = getPackageDir(newFile);
							String dstPath = projectDir + File.separator + subDir.replace('/', File.separatorChar);

							File destDir = new File(dstPath);

							if (!destDir.exists()) {

								destDir.mkdirs();
							}
							String fname = newFile.substring(newFile.lastIndexOf(File.separatorChar) + 1);
							File dst = new File(dstPath + File.separator + fname);

							copyFile(fileArr[i], dst);
							// Stores the package directory, a dot and the simple name without its
							// 6-character ".class" suffix.
							fileNames.add(subDir + "." + fname.substring(0, fname.length() - 6));
						}
					} else {
						// Jars found in the tree go to copyClassesFromJar, which keys their
						// records by digest rather than by this directory.
						if (fileArr[i].toString().endsWith(".jar")) {
							copyClassesFromJar(projectDir, fileArr[i].getPath(), filterIn, filterOut, projMap);
						}
					}
				}
				if (!fileNames.isEmpty()) {
					ItemRecord record = new ItemRecord();
					record.addItems(fileNames);
					// A directory with no copied classes adds no record, though its subdirectories
					// may have added their own.
					projMap.put(dirName, record);
				}
			}
		} catch (Exception e) {

			logger.error("copyFromDirectory " + e.toString());
		}
	}

	/**
	 * Copies the .class entries of one jar into projectDir, descends into nested archives and
	 * reads version, groupId and artifactId from pom.properties or the manifest; any exception is
	 * logged and ends processing of the whole jar.
	 */
	@SuppressWarnings("unchecked")
	private static void copyClassesFromJar(String projectDir, String jarName, List<String> filterIn,
			List<String> filterOut, HashMap<String, ItemRecord> projMap) {

		ZipFile zf = null;
		try {

			List<String> fileNames = new ArrayList<String>();

			zf = new ZipFile(jarName);
			Enumeration<ZipEntry> it = (Enumeration<ZipEntry>) zf.entries();

			InputStream in = null;
			BufferedReader rd = null;
			String implVersion = null;
			String groupId = null;
			String artifactId = null;

			while (it.hasMoreElements()) {
				ZipEntry ze = it.nextElement();
				String fname = ze.getName();

				if (fname.endsWith(".class")) {

					if (filterOut != null && !filterOut.isEmpty() && DebugFlags.startsWithAnyEntry(fname, filterOut)) {
						continue;
					}

					boolean result = true;
					if (filterIn != null && !filterIn.isEmpty()) {
						result = DebugFlags.startsWithAnyEntry(fname, filterIn);
					}
					if (result) {

						// The filters above see the full entry name, so the WEB-INF/classes/
						// prefix is removed only after filtering.
						if (fname.startsWith("WEB-INF/classes/")) {
							fname = fname.substring("WEB-INF/classes/".length());
						}
						File target = new File(projectDir + File.separator + fname.replace('/', File.separatorChar));
						// Entries whose names would resolve outside projectDir, e.g. with "..",
						// are skipped; a failure to canonicalize ends the jar through the outer
						// catch.
						if (!isInsideDir(projectDir, target)) {
							continue;
						}
						// Jar entries are recorded with '/' separators and no ".class", e.g.
						// "a/b/C", unlike the dotted package-dir form used for directories.
						fileNames.add(fname.substring(0, fname.length() - 6));
						String subDir = DebugFlags.packageDirOf(fname);
						String dstPath = projectDir + File.separator + subDir.replace('/', File.separatorChar);
						File destDir = new File(dstPath);
						if (!destDir.exists()) {
							destDir.mkdirs();
						}
						byte[] buf = new byte[1024];
						int len;

						InputStream zis = null;
						FileOutputStream fos = null;
						try {
							zis = new BufferedInputStream(zf.getInputStream(ze));
							fos = new FileOutputStream(projectDir + File.separator + fname.replace('/', File.separatorChar));
							BufferedOutputStream bos = new BufferedOutputStream(fos, buf.length);
							// An existing file at the target path is overwritten.
							while ((len = zis.read(buf, 0, buf.length)) != -1) {
								bos.write(buf, 0, len);
							}
							bos.flush();
							bos.close();
						} finally {
							if (zis != null) {
								zis.close();
							}
							if (fos != null) {
								fos.close();
							}
						}
					}
				} else {
					if (fname.endsWith(".jar") || fname.endsWith(".zip")) {

						extractNestedJar(projectDir, filterIn, filterOut, zf, ze);

					} else {
						// pom.properties always overwrites the version, while the manifest fills
						// it only when empty, so in archive order the pom value wins if present.
						if (fname.endsWith("pom.properties")) {
							try {
								in = zf.getInputStream(ze);
								rd = new BufferedReader(new InputStreamReader(in));
								String line = null;
								while ((line = rd.readLine()) != null) {
									if (line.startsWith("version=")) {
										implVersion = line.substring("version=".length());
									} else {
										if (line.startsWith("groupId=")) {
											groupId = line.substring("groupId=".length());
										} else {
											if (line.startsWith("artifactId=")) {
												artifactId = line.substring("artifactId=".length());
											}
										}
									}
								}
							} finally {
								if (in != null)
									in.close();
								if (rd != null)
									rd.close();
							}
						} else {
							// Implementation-Version, also in lower case, is preferred; the first
							// matching header line ends the scan.
							if (fname.endsWith("MANIFEST.MF")) {

								// The manifest is read only for names ending in .jar or .war and
								// only when no version is known yet.
								if (implVersion == null && (jarName.endsWith(".jar") || jarName.endsWith(".war"))) {
									try {
										in = zf.getInputStream(ze);
										rd = new BufferedReader(new InputStreamReader(in));
										String line = null;
										while ((line = rd.readLine()) != null) {
											if (line.startsWith("Implementation-Version: ")
													|| line.startsWith("Implementation-Version: ".toLowerCase())) {
												implVersion = line.substring("Implementation-Version: ".length());
												break;
											} else if (line.startsWith("Bundle-Version: ")) {
												implVersion = line.substring("Bundle-Version: ".length());
												break;
											}
										}
									} finally {
										if (in != null)
											in.close();
										if (rd != null)
											rd.close();
									}
								}
							}
						}
					}
				}
			}
			// Closed here on success; the finally block closes it again, which covers the
			// exception path.
			zf.close();

			if (!fileNames.isEmpty()) {

				File jj = new File(jarName);

				// The record key is FileUtils.md5FileEncoded of the jar file, so the same jar
				// under another path maps to the same key.
				String digest = FileUtils.md5FileEncoded(jj);

				String jaName = jj.getName();

				ItemRecord record = new ItemRecord();
				// name without the 4-character extension
				record.setFirstValue(jaName.substring(0, jaName.length() - 4));
				record.setSecondValue(implVersion);
				record.setFourthValue(artifactId);
				record.setThirdValue(groupId);
				record.addItems(fileNames);

				// Only jars that produced at least one class add a record; the classes copied by
				// extractNestedJar are not listed in it.
				projMap.put(digest, record);
			}
		} catch (Exception e) {
			logger.error("copyFromJarFile " + e.toString());
		} finally {
			if (zf != null) {
				try {
					zf.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Reads a .jar or .zip entry of zf as a stream and copies its filtered .class entries into
	 * projectDir; errors are logged and not passed to the caller.
	 */
	private static void extractNestedJar(String projectDir, List<String> filterIn, List<String> filterOut, ZipFile zf,
			ZipEntry ze) {

		ZipInputStream zis = null;
		FileOutputStream fos = null;
		try {
			zis = new ZipInputStream(zf.getInputStream(ze));
			ZipEntry nested = zis.getNextEntry();

			for (; nested != null; nested = zis.getNextEntry()) {

				// Directory entries are skipped before any name checks.
				if (nested.isDirectory())
					continue;

				String fname = nested.getName();
				if (fname.endsWith(".class")) {

					if (filterOut != null && !filterOut.isEmpty() && DebugFlags.startsWithAnyEntry(fname, filterOut)) {
						continue;
					}
					boolean result = true;
					if (filterIn != null && !filterIn.isEmpty()) {
						result = DebugFlags.startsWithAnyEntry(fname, filterIn);
					}
					if (result) {
						// Same path containment check as for the outer jar; the nested entry name
						// is used as-is, with no WEB-INF/classes/ stripping.
						File target = new File(projectDir + File.separator + fname.replace('/', File.separatorChar));
						if (!isInsideDir(projectDir, target)) {
							continue;
						}
						String subDir = DebugFlags.packageDirOf(fname);
						String dstPath = projectDir + File.separator + subDir.replace('/', File.separatorChar);
						File destDir = new File(dstPath);
						if (!destDir.exists()) {
							destDir.mkdirs();
						}
						try {
							fos = new FileOutputStream(projectDir + File.separator + fname.replace('/', File.separatorChar));
							BufferedOutputStream bos = new BufferedOutputStream(fos, 1024);
							byte[] buf = new byte[1024];
							int len;
							// ZipInputStream.read returns -1 at the end of the current entry, so
							// this loop copies exactly one class file.
							while ((len = zis.read(buf, 0, 1024)) != -1) {
								bos.write(buf, 0, len);
							}
							bos.flush();
							bos.close();
						} finally {
							if (fos != null) {
								fos.flush();
								fos.close();
							}
						}
					}
				} else {

					if (fname.endsWith(".jar") || fname.endsWith(".zip")) {
						// A third level of nesting is buffered and opened by
						// copyClassesFromZipStream.
						copyClassesFromZipStream(projectDir, filterIn, filterOut, zis);
					}
				}
			}
		} catch (Exception e1) {
			logger.error(e1, e1);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
			if (zis != null) {
				try {
					zis.close();
				} catch (Exception e2) {
				}
			}
		}
	}

	/**
	 * Reads the rest of the current entry of inputStream into memory and opens those bytes as a
	 * separate zip, so the outer stream stays positioned for its next entry and is not closed
	 * here; memory use grows with the nested archive's size.
	 */
	private static void copyClassesFromZipStream(String projectDir, List<String> filterIn, List<String> filterOut,
			ZipInputStream inputStream) {

		ByteArrayInputStream bis = null;
		ZipInputStream zis = null;

		try {
			byte[] buffer = new byte[2048];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int size;
			// The whole nested archive is read before any entry is examined.
			while ((size = inputStream.read(buffer, 0, buffer.length)) != -1) {
				baos.write(buffer, 0, size);
			}
			final byte[] barray = baos.toByteArray();
			baos.close();

			bis = new ByteArrayInputStream(barray);
			// Closing this stream in finally closes only the in-memory copy, never the caller's
			// stream.
			zis = new ZipInputStream(new BufferedInputStream(bis));
			ZipEntry nested;

			while ((nested = zis.getNextEntry()) != null) {

				if (nested.isDirectory())
					continue;

				String fname = nested.getName();

				if (fname.endsWith(".class")) {

					if (filterOut != null && !filterOut.isEmpty() && DebugFlags.startsWithAnyEntry(fname, filterOut)) {
						continue;
					}

					boolean result = true;
					if (filterIn != null && !filterIn.isEmpty()) {
						result = DebugFlags.startsWithAnyEntry(fname, filterIn);
					}
					if (result) {
						File target = new File(projectDir + File.separator + fname.replace('/', File.separatorChar));
						if (!isInsideDir(projectDir, target)) {
							continue;
						}
						String subDir = DebugFlags.packageDirOf(fname);
						String dstPath = projectDir + File.separator + subDir.replace('/', File.separatorChar);
						File destDir = new File(dstPath);
						if (!destDir.exists()) {
							destDir.mkdirs();
						}
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(projectDir + File.separator + fname.replace('/', File.separatorChar));
							BufferedOutputStream bos = new BufferedOutputStream(fos, 1024);

							int len;
							byte[] buf = new byte[1024];
							while ((len = zis.read(buf, 0, 1024)) != -1) {
								bos.write(buf, 0, len);
							}
							bos.flush();
							bos.close();
						} catch (Exception e1) {
							logger.error(e1);
						} finally {

							if (fos != null) {
								fos.flush();
								fos.close();
							}
						}
					}
				} else {
					if (fname.endsWith(".jar") || fname.endsWith(".zip")) {
						// Deeper archives recurse with this stream positioned at their entry.
						copyClassesFromZipStream(projectDir, filterIn, filterOut, zis);
					}
				}
			}
		} catch (IOException e) {
			logger.error(e, e);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
				}
			}
			try {
				if (zis != null)
					zis.close();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Returns the status of every class copy that exists under projectDir compared with its source
	 * file; classes without a copy do not affect the result, and any exception is swallowed with
	 * the status so far returned.
	 */
	static int compareDirectoryTimestamps(String projectDir, String dirName) {

		int ret = 0;
		try {
			File dir = new File(dirName);
			if (dir.exists() && dir.isDirectory()) {

				File[] fileArr = dir.listFiles();
				for (int i = 0, l = fileArr.length; i < l; i++) {
					if (fileArr[i].isDirectory()) {
						// Subdirectory results are combined with mergeStatus.
						ret = mergeStatus(ret, compareDirectoryTimestamps(projectDir, fileArr[i].getPath()));
					}
					String newFile = fileArr[i].toString();
					if (newFile.endsWith(".class")) {

						String subDir = getPackageDir(newFile);
						String dstPath = projectDir + File.separator + subDir.replace('/', File.separatorChar);

						File destDir = new File(dstPath);
						if (destDir.exists()) {
							String fname = newFile.substring(newFile.lastIndexOf(File.separatorChar) + 1);
							File dst = new File(dstPath + File.separator + fname);

							// The source file being newer moves the status to 1, or to 3 after a
							// 2; the copy being newer moves 0 to 2 and 1 or 3 to 3.
							if (dst.exists()) {
								long oldTs = fileArr[i].lastModified();
								long newTs = dst.lastModified();
								// Equal timestamps leave the status unchanged.
								if (oldTs != newTs) {
									if (oldTs > newTs) {
										if (ret <= 1) {
											ret = 1;
										} else {
											ret = 3;
										}
									} else {
										if (ret == 0) {
											ret = 2;
										} else {
											if ((ret == 1) || (ret == 3)) {
												ret = 3;
											}
										}
									}

								}
							}
						}
					} else {
						// A nonzero jar status replaces 0 and becomes 3 when it differs from the
						// current status, e.g. current 2 with jar 1 gives 3.
						if (fileArr[i].toString().endsWith(".jar")) {
							int n = compareJarTimestamps(projectDir, fileArr[i].getPath());
							if (n != 0) {
								if (ret == 0) {
									ret = n;
								} else {
									if (n != ret) {
										ret = 3;
									}
								}
							}
						}
					}
				}
			}

		} catch (Exception ignore) {
		}
		return ret;
	}

	/**
	 * Applies the same newer/older rules to each class entry of a jar, comparing ZipEntry.getTime
	 * with the copy's lastModified; nested archives are not examined and errors are logged as
	 * warnings.
	 */
	@SuppressWarnings("unchecked")
	private static int compareJarTimestamps(String projectDir, String jarName) {

		int ret = 0;

		ZipFile zf = null;
		try {
			zf = new ZipFile(jarName);
			Enumeration<ZipEntry> it = (Enumeration<ZipEntry>) zf.entries();

			while (it.hasMoreElements()) {
				ZipEntry ze = it.nextElement();
				String fname = ze.getName();

				if (fname.endsWith(".class")) {
					// Stripped so that the lookup matches the paths copyClassesFromJar wrote.
					if (fname.startsWith("WEB-INF/classes/")) {
						fname = fname.substring("WEB-INF/classes/".length());
					}
					String subDir = DebugFlags.packageDirOf(fname);
					String dstPath = projectDir + File.separator + subDir.replace('/', File.separatorChar);
					File destDir = new File(dstPath);

					if (!destDir.exists()) {
						continue;
					}
					String path = projectDir + File.separator + fname.replace('/', File.separatorChar);
					File dst = new File(path);
					if (!dst.exists()) {
						continue;
					}
					// The entry time is the one stored in the archive, not the jar file's own
					// modification time.
					long oldTs = ze.getTime();
					long newTs = dst.lastModified();
					if (oldTs != newTs) {
						if (oldTs > newTs) {
							if (ret <= 1) {
								ret = 1;
							} else {
								ret = 3;
							}
						} else {
							if (ret == 0) {
								ret = 2;
							} else {
								if ((ret == 1) || (ret == 3)) {
									ret = 3;
								}
							}
						}
					}
				}
			}
			zf.close();
		} catch (Exception ignore) {
			logger.warn("compareJarTimestamps " + ignore);
		} finally {
			if (zf != null) {
				try {
					zf.close();
				} catch (IOException e) {
				}
			}
		}
		return ret;
	}

	/**
	 * Copies srcPath/sum_env.xml to projectDir/sum_env.xml, creating projectDir if needed; nothing
	 * happens when srcPath is not a directory or the file is missing.
	 */
	public static void copySumEnvXml(String projectDir, String srcPath) {
		try {
			File staticDir = new File(srcPath);
			if (staticDir.exists() && staticDir.isDirectory()) {
				String srcFile = staticDir.getPath() + File.separator + "sum_env.xml";
				File src = new File(srcFile);

				if (src.exists()) {
					File projDir = new File(projectDir);
					if (!projDir.exists()) {
						projDir.mkdirs();
					}
					String dstFile = projectDir + File.separator + "sum_env.xml";
					File df = new File(dstFile);
					copyFile(src, df);

				}
			}
		} catch (Exception e) {
			logger.error(e, e);
		}
	}

	/**
	 * Unfiltered directory copy that appends dotted class names to fileNames in traversal order;
	 * unlike copyClassesFromDirectory it ignores jars and keeps no map.
	 */
	public static void copyClassesAndList(String projectDir, String dirName, ArrayList<String> fileNames) {

		try {
			File dir = new File(dirName);
			if (dir.exists() && dir.isDirectory()) {
				File[] fileArr = dir.listFiles();
				for (int i = 0, l = fileArr.length; i < l; i++) {
					if (fileArr[i].isDirectory()) {

						copyClassesAndList(projectDir, fileArr[i].getPath(), fileNames);
					}
					String newFile = fileArr[i].toString();
					if (newFile.endsWith(".class")) {

						String subDir = getPackageDir(newFile);
						String dstPath = projectDir + File.separator + subDir.replace('/', File.separatorChar);
						File destDir = new File(dstPath);
						if (!destDir.exists()) {
							destDir.mkdirs();
						}
						String fname = newFile.substring(newFile.lastIndexOf(File.separatorChar) + 1);

						File dst = new File(dstPath + File.separator + fname);
						copyFile(fileArr[i], dst);
						// Slashes in the package directory become dots, e.g. "a/b" and "C.class"
						// give "a.b.C".
						fileNames.add(subDir.replace('/', '.') + '.' + fname.substring(0, fname.length() - 6));
					}
				}
			}

		} catch (Exception e) {
			logger.error("copyFromDirectory " + e.toString());
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links; throws IOException when
	 * either path cannot be canonicalized.
	 */
	private static boolean isInsideDir(String baseDir, File target) throws IOException {
		String base = new File(baseDir + File.separator).getCanonicalPath();
		String path = target.getCanonicalPath();
		// The trailing separator stops a sibling such as /p/projX from counting as inside /p/proj.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}

	/**
	 * A new FileCollector is created for every call, so nothing is cached between files.
	 */
	private static String getPackageDir(String clName) {

		FileCollector finder = new FileCollector(null);

		return finder.packageDirOf(clName);
	}

	/**
	 * Sets fName as the root of a one-off FileCollector and reports whether it matches descriptor.
	 */
	public static boolean matchesDescriptor(String fName, String descriptor) {

		FileCollector finder = new FileCollector(null);
		finder.setRoot(fName);
		return finder.matches(descriptor);
	}

	/**
	 * Places comp at the bottom-right of the screen, leaving the same gap on the right and bottom;
	 * e.g. a 1920x1080 screen, a 300x200 component and a 45-pixel gap give (1575, 835).
	 */
	public static void placeBottomRight(Component comp) {
		int width = comp.getWidth();
		int height = comp.getHeight();
		Dimension ss = MainView.statusMessageLabel.getSize();
		// The gap is three status-label heights but never under 33 pixels, e.g. a 15-pixel label
		// gives 45 and an 8-pixel label gives 33.
		int bottomGap = 3 * ss.height;
		if (bottomGap < 33) {
			bottomGap = 33;
		}
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();

		comp.setLocation(new Point((int) (size.getWidth() - (width + bottomGap)),
				(int) (size.getHeight() - (height + bottomGap))));

	}

	/**
	 * Bottom-right corner in parent coordinates, e.g. location (10,20) and size 100x50 give
	 * (110,70).
	 */
	public static Point getBottomRight(Component c1) {
		Point lp = c1.getLocation();
		Dimension size = c1.getSize();
		int x = (int) (lp.getX() + size.getWidth());
		int y = (int) (lp.getY() + size.getHeight());
		return new Point(x, y);
	}

	/**
	 * Collapses each adjacent pair of ch into one ch, so a run of k copies becomes ceil(k/2), e.g.
	 * "a''b" becomes "a'b" and "xxx" with 'x' becomes "xx".
	 */
	public static String doubleChar(String in, char ch) {
		StringBuilder sb = new StringBuilder();
		int l = in.length();

		for (int n = 0; n < l; n++) {

			char tch = in.charAt(n);

			if (tch == ch) {
				sb.append(tch);
				// Skipping the second character of a pair keeps it from starting a new pair.
				if (n + 1 < l && in.charAt(n + 1) == ch) {
					n++;
				}
			} else {
				sb.append(tch);
			}
		}
		return sb.toString();
	}

	/**
	 * Formats as unpadded h:m:s with optional three-digit millis, e.g. 3723004 ms gives "1:2:3"
	 * and "1:2:3.004" with addMs.
	 */
	public static String formatDuration(long msecs, boolean addMs) {

		long seconds = msecs / 1000;
		long ms = msecs % 1000;

		long minutes = seconds / 60;
		seconds = seconds % 60;

		// Hours are not wrapped at 24, so 90000000 ms gives "25:0:0".
		int hrs = (int) minutes / 60;
		minutes = minutes % 60;

		StringBuilder sb = new StringBuilder();

		sb.append(String.valueOf(hrs));
		sb.append(":");
		sb.append(String.valueOf(minutes));
		sb.append(":");
		sb.append(String.valueOf(seconds));

		if (addMs) {
			sb.append(".");
			sb.append(String.format("%03d", ms));
		}
		return sb.toString();

	}

	/**
	 * True when any offered flavor equals the text/uri-list flavor built in the static block.
	 */
	public static boolean hasUriFlavor(DataFlavor[] flavors) {

		for (int i = 0; i < flavors.length; i++) {
			if (uriListFlavor.equals(flavors[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Splits a text/uri-list payload into lines and turns each file URI into a File; lines
	 * starting with '#' are comments, and bad or non-file URIs are logged and skipped.
	 */
	public static List<File> parseUriList(String uriString) {
		List<File> files = new ArrayList<File>(1);

		StringTokenizer st = new StringTokenizer(uriString, "\r\n");

		while (st.hasMoreTokens()) {
			String str = st.nextToken();
			if (str.startsWith("#")) {
				continue;
			}
			try {
				URI uri = new URI(str);
				// File(URI) throws IllegalArgumentException for URIs that are not absolute file
				// URIs, which lands in the second catch.
				files.add(new File(uri));
			} catch (URISyntaxException e) {
				logger.error(e, e);
			} catch (IllegalArgumentException e) {
				logger.error(e, e);
			}
		}

		return files;
	}

	/**
	 * Splits a newline-separated list of paths and keeps only those that exist as a file or
	 * directory; '#' lines are skipped.
	 */
	public static List<File> parseFileList(String fileList) {
		List<File> files = new ArrayList<File>(1);

		StringTokenizer st = new StringTokenizer(fileList, "\r\n");

		while (st.hasMoreTokens()) {
			String str = st.nextToken();

			if (str.startsWith("#")) {
				continue;
			}
			try {
				File f = new File(str);
				if (f.isFile() || f.isDirectory()) {
					files.add(f);
				}
			} catch (IllegalArgumentException e) {
				logger.error(e, e);
			}
		}
		return files;
	}

	/**
	 * Writes the configuration for pDir/project/ipAddr/host and returns the directory status code;
	 * throws IOException when pDir does not exist.
	 */
	public static int saveProjectConfig(String pDir, String project, String host, String ipAddr, byte[] proBytes,
			byte[] csBytes) throws IOException {

		File pProj = new File(pDir);
		if (!pProj.exists()) {
			String msg = "Configuration problem: directory " + pDir + " does not exist.";
			throw new IOException(msg);
		} else {

			StringBuilder sb = new StringBuilder();
			sb.append(pDir).append(File.separator).append(project).append(File.separator).append(ipAddr)
					.append(File.separator).append(host);
			File hostDir = new File(sb.toString());
			int ret = -1;
			// 2: created, 1: existed and empty, 0: existed with content
			if (!hostDir.exists()) {
				hostDir.mkdirs();
				ret = 2;
			} else {
				if (hostDir.listFiles().length == 0) {
					ret = 1;
				} else {
					ret = 0;
				}
			}

			// The file base name is the host with trailing segments stripped by
			// FileUtils.stripTrailingSegments.
			String baseName = FileUtils.stripTrailingSegments(host);
			File proDir = new File(hostDir.getPath() + File.separator + baseName + ".pro");

			// unzip compressed string into file

			String proContents = FileUtils.gunzipDeserializeString(proBytes);

			// An empty or null decompressed configuration writes nothing, though the host
			// directory may already have been created.
			if (proContents != null && !proContents.isEmpty()) {
				FileUtils.writeStringToFile(proDir, proContents);
				if (csBytes != null) {
					String csString = FileUtils
							.gunzipDeserializeString(csBytes);
					// getBytes uses the platform default charset before Base64 encoding.
					byte[] b64 = csString.getBytes();
					String cstkEncodedB64 = DatatypeConverter.printBase64Binary(b64);

					// Appends "cs" to the .pro path, e.g. base.pro becomes base.procs.
					String filePath = proDir + "cs";
					File af = new File(filePath);

					// An existing file is first copied to base.procs_old, then overwritten.
					if (af.exists()) {
						File dst = new File(filePath + "_old");
						copyFile(af, dst);
					}
					BufferedWriter out = new BufferedWriter(new FileWriter(filePath, false));
					try {
						out.write(cstkEncodedB64);
					} finally {
						out.close();
					}

				}
			}

			return ret;
		}
	}

	/**
	 * Same directory handling and return codes as saveProjectConfig, but writes proBytes raw to
	 * <base><ext>, classList to class.zip, cstkContents Base64-encoded to <base><ext>cs, and
	 * unzips classesB into the host directory; cstkContents must not be null.
	 */
	public static int saveProjectArchive(String pDir, String project, String host, String ipAddr, byte[] proBytes,
			String cstkContents, byte[] classList, byte[] classesB, String ext) throws IOException {

		File pProj = new File(pDir);
		if (!pProj.exists()) {
			String msg = "Configuration problem: directory " + pDir + " does not exist.";
			throw new IOException(msg);
		} else {

			StringBuilder sb = new StringBuilder();
			sb.append(pDir).append(File.separator).append(project).append(File.separator).append(ipAddr)
					.append(File.separator).append(host);
			File hostDir = new File(sb.toString());
			int ret = -1;
			if (!hostDir.exists()) {
				hostDir.mkdirs();
				ret = 2;
			} else {

				if (hostDir.listFiles().length == 0) {
					ret = 1;
				} else {
					ret = 0;
				}
			}

			String baseName = FileUtils.stripTrailingSegments(host);

			// ext is appended as given, so it must include its dot, e.g. ".pro".
			String filePath = hostDir.getPath() + File.separator + baseName + ext;
			FileOutputStream fos = new FileOutputStream(filePath);
			try {
				fos.write(proBytes);
			} finally {
				fos.close();
			}

			if (classList != null) {
				String path = hostDir.getPath() + File.separator + "class.zip";
				fos = new FileOutputStream(path);
				try {
					fos.write(classList);
				} finally {
					fos.close();
				}
			}

			// Encoded with the platform default charset, like saveProjectConfig.
			byte[] b64 = cstkContents.getBytes();
			String cstkEncodedB64 = DatatypeConverter.printBase64Binary(b64);

			// Reuses the path just written, e.g. base.pro becomes base.procs.
			filePath = filePath + "cs";
			BufferedWriter out = new BufferedWriter(new FileWriter(filePath, false));
			try {
				out.write(cstkEncodedB64);
			} finally {
				out.close();
			}

			// Unpacked last, after all the fixed files are written.
			if (classesB != null) {
				FileUtils.unzipBytes(classesB, hostDir.getPath());
			}

			return ret;
		}
	}

	/**
	 * Looks in the SE_CLASSPATH directory for the first subdirectory whose name starts with
	 * "00_<project>_"; it is missing when none exists or the one found is empty.
	 */
	public static boolean isProjectMissing(String project) {

		boolean missing = false;
		String projDirBase = getClasspathDir();
		File dir2 = new File(projDirBase);
		// The trailing underscore stops "00_ab_" from matching a project named "a".
		String pf = "00_" + project + "_";
		File proPath = null;
		File[] files = dir2.listFiles();
		for (File f : files) {
			if (f.isDirectory() && f.getName().startsWith(pf)) {
				proPath = f;
				break;
			}
		}
		if (proPath == null) {
			missing = true;
		} else {
			if (proPath.listFiles().length == 0) {
				missing = true;
			}
		}
		return missing;

	}

	/**
	 * Returns the name, not the path, of the first SE_CLASSPATH subdirectory starting with
	 * "00_<tla>_", or null; with several matches the listing order decides.
	 */
	public static String findProjectDir(String tla) {

		String proj = null;

		String base = getClasspathDir();

		File dir2 = new File(base);
		String pf = "00_" + tla + "_";

		// listFiles order is not specified, so the first match depends on the file system.
		File[] files = dir2.listFiles();
		for (File f : files) {
			if (f.isDirectory() && f.getName().startsWith(pf)) {
				proj = f.getName();
				break;
			}
		}

		return proj;
	}

	/**
	 * Read from settings on every call, so a changed setting takes effect at once.
	 */
	public static String getClasspathDir() {

		return settings.getCommonValue("SE_CLASSPATH");
	}

	/**
	 * The install directory is the parent of the SE_CLASSPATH directory.
	 */
	public static String getInstallDir() {
		String classpath = settings.getCommonValue("SE_CLASSPATH");
		return (new File(classpath)).getParentFile().getPath();
	}

	/**
	 * Every project listing below starts under <install>/se_projects.
	 */
	public static File getProjectsDir() {
		String path = getInstallDir() + File.separator + "se_projects";
		return new File(path);
	}

	/**
	 * Recursively deletes se_projects/<project> when it is a directory; failures are logged, not
	 * thrown.
	 */
	public static void deleteProjectInfo(String project) {

		try {
			File f = new File(getProjectsDir().getPath() + File.separator + project);
			if (f.exists() && f.isDirectory()) {
				FileUtils2.deleteRecursively(f);
			}
		} catch (Exception e) {
			logger.error("Failed to delete info for " + project + ": " + e);
		}
	}

	/**
	 * Finds the version directory by case-insensitive name and returns the stripped names of the
	 * subdirectories of each of its children, deduplicated in first-seen order; null when no such
	 * version directory exists.
	 */
	public static ArrayList<String> listProjectNames(String version) {

		ArrayList<String> res = null;
		File projDir = null;

		File proj = getProjectsDir();

		File[] files = proj.listFiles();
		if (files != null) {

			for (File f : files) {
				if (f.isDirectory()) {
					String nm = f.getName();
					// The first case-insensitive match wins; later ones are ignored.
					if (nm.equalsIgnoreCase(version)) {
						projDir = f;
						break;
					}
				}
			}
		}

		if (projDir != null) {

			res = new ArrayList<String>();

			File[] pj = projDir.listFiles();

			for (int i = 0, l = pj.length; i < l; i++) {

				// Each child is listed for its own subdirectories, so this works two levels below
				// the version directory.
				files = pj[i].listFiles();

				for (File f : files) {
					if (f.isDirectory()) {
						String projName = f.getName();
						projName = FileUtils.stripTrailingSegments(projName);
						if (!res.contains(projName)) {
							res.add(projName);
						}

					}
				}
			}
		}
		return res;
	}

	/**
	 * Maps each stripped package directory name under the version directory to whether at least
	 * one directory with that name is non-empty; null when the version directory is absent.
	 */
	public static Map<String, Boolean> getPackageStatus(String version) {

		Map<String, Boolean> pkgStatus = null;

		File projDir = null;

		File proj = getProjectsDir();

		File[] bundles = proj.listFiles();
		if (bundles != null) {

			for (File bnd : bundles) {
				if (bnd.isDirectory()) {

					String bndName = bnd.getName();

					if (bndName.equalsIgnoreCase(version)) {
						projDir = bnd;
						break;
					}
				}

			}
		}

		if (projDir != null) {

			pkgStatus = new HashMap<String, Boolean>();
			File[] tlas = projDir.listFiles();

			for (File tla : tlas) {

				if (tla.getName().startsWith(".") || tla.isFile())
					continue;

				File[] nm = tla.listFiles();
				for (File proName : nm) {
					String s = proName.getName();
					if (s.startsWith("."))
						continue;

					if (proName.isDirectory()) {
						s = FileUtils.stripTrailingSegments(s);
						// Once a name is true it stays true; a false entry can still be raised to
						// true by a later non-empty directory of the same stripped name.
						if (pkgStatus.containsKey(s)) {

							boolean no = pkgStatus.get(s);
							if (no)
								continue;
						}
						// A directory counts as filled when listFiles returns at least one entry.
						boolean dir = false;
						File[] fileProjDir = proName.listFiles();
						if (fileProjDir != null) {
							if (fileProjDir.length != 0) {
								dir = true;
							}
						}
						pkgStatus.put(s, dir);
					}
				}
			}

		}
		return pkgStatus;
	}

	/**
	 * Lists the stripped package directory names under the single host directory of the version
	 * directory whose name equals filter ignoring case; null when the version directory is absent,
	 * an empty list when no host matches.
	 */
	public static ArrayList<String> listPackages(String version, String filter) {

		ArrayList<String> res = null;
		File projDir = null;

		File proj = getProjectsDir();

		File[] bundles = proj.listFiles();
		if (bundles != null) {

			for (File bnd : bundles) {
				if (bnd.isDirectory()) {

					String bndName = bnd.getName();
					if (!bndName.startsWith(".") && bndName.equalsIgnoreCase(version)) {
						projDir = bnd;
						break;
					}
				}

			}
		}

		if (projDir != null) {

			res = new ArrayList<String>();
			File[] hostDirs = projDir.listFiles();

			for (File host : hostDirs) {

				if (host.isDirectory()) {

					String hostName = host.getName();

					// Names beginning with '.' are skipped at every level.
					if (!hostName.startsWith(".") && hostName.equalsIgnoreCase(filter)) {

						File[] fps = host.listFiles();

						for (File f : fps) {

							if (f.isDirectory()) {

								String pn = f.getName();
								if (!pn.startsWith(".")) {
									pn = FileUtils.stripTrailingSegments(pn);

									if (!res.contains(pn)) {
										res.add(pn);
									}
								}
							}
						}
						// Only the first matching host is read.
						break;
					}
				}
			}
		}
		return res;
	}

	// checks project status, returns null if dir does not exist
	public static Map<String, Boolean> getStatusForNames(String version, List<String> pkgNames) {

		// An empty name list returns null at once; unlike the version name, host names are matched
		// case-sensitively via List.contains, and status per name follows getPackageStatus's
		// rules.
		if (pkgNames.isEmpty())
			return null;

		Map<String, Boolean> pkgStatus = null;

		File projDir = null;

		File proj = getProjectsDir();

		File[] bundles = proj.listFiles();
		if (bundles != null) {

			for (File bnd : bundles) {
				if (bnd.isDirectory()) {

					String bndName = bnd.getName();
					if (!bndName.startsWith(".") && bndName.equalsIgnoreCase(version)) {
						projDir = bnd;
						break;
					}
				}

			}
		}

		if (projDir != null) {

			pkgStatus = new HashMap<String, Boolean>();
			File[] hostDirs = projDir.listFiles();

			for (File host : hostDirs) {

				if (host.isDirectory()) {

					String hostName = host.getName();

					// Every matching host contributes, not just the first.
					if (!hostName.startsWith(".") && pkgNames.contains(hostName)) {

						File[] fps = host.listFiles();

						for (File f : fps) {

							if (f.isDirectory()) {

								String pn = f.getName();
								if (!pn.startsWith(".")) {
									pn = FileUtils.stripTrailingSegments(pn);

									if (pkgStatus.containsKey(pn)) {

										boolean no = pkgStatus.get(pn);
										if (no)
											continue;
									}
									boolean dir = false;
									File[] fileProjDir = f.listFiles();
									if (fileProjDir != null) {
										if (fileProjDir.length != 0) {
											dir = true;
										}
									}

									pkgStatus.put(pn, dir);
								}

							}
						}
					}
				}
			}
		}
		return pkgStatus;
	}

	/**
	 * Like listPackages but gathers names from every host directory listed in pkgNames; null for
	 * an empty list or a missing version directory.
	 */
	public static ArrayList<String> listNamesIn(String version, List<String> pkgNames) {

		if (pkgNames.isEmpty())
			return null;

		ArrayList<String> res = null;
		File projDir = null;

		File proj = getProjectsDir();

		File[] bundles = proj.listFiles();
		if (bundles != null) {

			for (File bnd : bundles) {
				if (bnd.isDirectory()) {

					String bndName = bnd.getName();
					if (!bndName.startsWith(".") && bndName.equalsIgnoreCase(version)) {
						projDir = bnd;
						break;
					}
				}

			}
		}

		if (projDir != null) {

			res = new ArrayList<String>();
			File[] hostDirs = projDir.listFiles();

			for (File host : hostDirs) {

				if (host.isDirectory()) {

					String hostName = host.getName();

					if (!hostName.startsWith(".") && pkgNames.contains(hostName)) {

						File[] fps = host.listFiles();

						for (File f : fps) {

							if (f.isDirectory()) {

								String pn = f.getName();
								if (!pn.startsWith(".")) {
									pn = FileUtils.stripTrailingSegments(pn);

									if (!res.contains(pn)) {
										res.add(pn);
									}
								}

							}
						}
					}
				}
			}
		}
		return res;
	}

	/**
	 * Returns the first project whose prefix equals correlationKey, or null when none does.
	 */
	public static Projects.Project findProject(Projects projects, String correlationKey) {

		Projects.Project ret = null;
		for (Projects.Project p : projects.getProject()) {
			if (p.getPrefix().equals(correlationKey)) {
				ret = p;
				break;
			}
		}
		return ret;
	}

	/**
	 * Scans se_projects/<project>/<dir>/<host>; the first host holding .rol files gives TRUE, the
	 * first holding only .dlk files gives FALSE, and no such host or any exception gives null.
	 */
	public static Boolean getProjectState(String project) {
		Boolean state = null;
		try {

			File f = new File(getProjectsDir().getPath() + File.separator + project);
			File[] toks = f.listFiles();

			boolean hasNoDlk = false;
			boolean hasNoRol = false;

			for (File t : toks) {

				if (t.getName().startsWith(".") || t.isFile())
					continue;

				File[] hosts = t.listFiles();

				for (File h : hosts) {

					if (h.getName().startsWith("."))
						continue;

					// rol files are checked first, so a host holding both kinds counts as the rol
					// case.
					if (hasRolFiles(h)) {
						hasNoRol = true;
						break;
					} else {
						if (hasDlkFiles(h)) {
							hasNoDlk = true;
							break;
						}
					}
				}
				if (hasNoDlk) {
					break;
				}

				if (hasNoRol) {
					break;
				}
			}
			// The dlk flag is checked first, though the scan stops at the first host that sets
			// either flag.
			if (hasNoDlk) {
				state = Boolean.FALSE;
			} else {
				if (hasNoRol) {
					state = Boolean.TRUE;
				}
			}
		} catch (Exception e) {
			logger.error(e, e);
		}
		return state;
	}

	/**
	 * Looks only at direct children of dir, not subdirectories.
	 */
	private static boolean hasRolFiles(File dir) {
		File[] files = dir.listFiles(rolFilter);
		if (files.length > 0) {
			return true;
		}
		return false;
	}

	private static boolean hasDlkFiles(File dir) {
		File[] files = dir.listFiles(dlkFilter);
		if (files.length > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Creates se_projects/<project> and any missing parents; an existing directory is left alone.
	 */
	public static void ensureProjectDir(String project) {
		File f = new File(getProjectsDir().getPath() + File.separator + project);
		if (!f.exists()) {
			f.mkdirs();
		}

	}

	/**
	 * Returns every directory two levels below projectsPath whose stripped name equals proPrefix
	 * exactly; the list is never null, and a failure on one child is logged and skipped.
	 */
	public static ArrayList<File> findPackageDirs(String projectsPath, String proPrefix) {

		File f = new File(projectsPath);
		File[] files = f.listFiles();
		File[] tls;
		String fileName;
		ArrayList<File> projectSets = new ArrayList<File>();

		for (File toCheck : files) {

			if (toCheck.isDirectory()) {

				try {
					tls = toCheck.listFiles();
					if (tls != null) {
						for (File t : tls) {
							if (t.isDirectory()) {
								fileName = t.getName();
								if (fileName.startsWith(proPrefix)) {

									// startsWith is a cheap pre-check; names that only start with
									// the prefix are dropped unless the stripped name equals it.
									if (FileUtils.stripTrailingSegments(fileName).equals(proPrefix)) {
										projectSets.add(t);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					logger.error(e, e);
				}
			}
		}
		return projectSets;
	}

	/**
	 * Returns the full names of directories under version/project (both matched ignoring case)
	 * whose stripped name equals filter exactly; null rather than an empty list when nothing
	 * matches.
	 */
	public static ArrayList<String> listMatchingDirs(String version, String project, String filter) {

		ArrayList<String> res = null;
		File projDir = null;

		File proj = getProjectsDir();

		File[] versionDirs = proj.listFiles();
		if (versionDirs != null) {

			for (File bnd : versionDirs) {
				if (bnd.isDirectory()) {

					String bndName = bnd.getName();
					if (bndName.equalsIgnoreCase(version)) {
						projDir = bnd;
						break;
					}
				}

			}
		}

		if (projDir != null) {

			File[] hosts = projDir.listFiles();
			File hostByIp = null;
			if (hosts != null) {

				for (File fm : hosts) {
					if (fm.isDirectory()) {
						String mainName = fm.getName();
						if (mainName.equalsIgnoreCase(project)) {
							hostByIp = fm;
							break;
						}
					}

				}

				if (hostByIp != null) {

					File[] fps = hostByIp.listFiles();

					for (File f : fps) {

						if (f.isDirectory()) {

							String proj_name = f.getName();
							proj_name = FileUtils.stripTrailingSegments(proj_name);
							// The comparison with filter is case-sensitive, unlike the version and
							// project lookups.
							if (proj_name.equals(filter)) {
								if (res == null) {
									res = new ArrayList<String>();
								}
								res.add(f.getName());
							}
						}
					}
				}
			}
		}

		return res;
	}

	/**
	 * Returns the names of the immediate subdirectories of the se_projects entry matching
	 * projectName ignoring case, or null when there is none.
	 */
	public static ArrayList<String> listSubdirNames(String projectName) {

		ArrayList<String> res = null;
		File projDir = null;

		File proj = getProjectsDir();

		File[] prodir = proj.listFiles();
		if (prodir != null) {

			for (File pd : prodir) {
				if (pd.isDirectory()) {

					String pdName = pd.getName();
					if (pdName.equalsIgnoreCase(projectName)) {
						projDir = pd;
						break;
					}
				}

			}
		}

		if (projDir != null) {

			File[] subdirs = projDir.listFiles();
			if (subdirs != null) {

				res = new ArrayList<String>();

				for (File f : subdirs) {
					if (f.isDirectory()) {
						res.add(f.getName());
					}
				}
			}
		}

		return res;
	}

	/**
	 * Extracts from jarName every class in raceClasses, given in internal form such as "a/b/C",
	 * that has no a/b/C.class under dstDirectory; returns the names extracted, or null when none
	 * were missing.
	 */
	public static List<String> copyMissingClasses(File dstDirectory, ArrayList<String> raceClasses, String jarName) {
		ArrayList<String> dstPaths = null;
		ArrayList<String> classList = null;

		try {

			// All paths are collected before extraction, so the returned list names every missing
			// class even if a later extraction fails.
			for (String nm : raceClasses) {
				String path = dstDirectory.getPath() + File.separator + nm.replace('/', File.separatorChar) + ".class";
				File ff = new File(path);
				if (!ff.exists()) {
					if (dstPaths == null) {
						dstPaths = new ArrayList<String>();
						classList = new ArrayList<String>();
					}
					dstPaths.add(path);
					classList.add(nm);
				}
			}

			if (dstPaths != null) {

				for (String ds : dstPaths) {
					File df = new File(ds);

					File dstDir = df.getParentFile();
					if (!dstDir.exists()) {
						dstDir.mkdirs();
					}

					// The entry is passed by simple file name, e.g. "C.class", together with its
					// full destination path.
					FileUtils.extractEntry(jarName, df.getName(), ds);
				}
			}
		} catch (Exception e) {
			logger.error(e, e);
		}
		return classList;
	}

	/**
	 * The file holds one Base64 line that decodes to a comma-separated list; returns the entries
	 * not in it, e.g. a file decoding to "a,b" and entries [a, c] give [c]. Null when the file is
	 * absent, nothing is new or reading fails.
	 */
	public static ArrayList<String> findNewEntries(List<String> entries, File file) {

		ArrayList<String> newEntries = null;
		if (file.exists()) {

			ArrayList<String> knownEntries = new ArrayList<String>();
			try {
				String line = FileReader2.readText(file).trim();
				byte[] b64 = DatatypeConverter.parseBase64Binary(line);
				// Decoded with the platform default charset and split on commas with no trimming,
				// so " a" and "a" differ.
				String[] lines = (new String(b64)).split(",");
				knownEntries.addAll(Arrays.asList(lines));
				for (String entr : entries) {
					if (!knownEntries.contains(entr)) {
						if (newEntries == null) {
							newEntries = new ArrayList<String>();
						}
						newEntries.add(entr);
					}
				}
			} catch (Exception e) {
				logger.error(e, e);
			}
		}

		return newEntries;
	}

	/**
	 * Finds SE_CLASSPATH subdirectories whose stripped name equals jarName and extracts into each
	 * one the archive at the path projectName.
	 */
	public static void copyProjectFiles(String projectName, String jarName) throws IOException {

		String classpath = settings.getCommonValue("SE_CLASSPATH");
		File cp = new File(classpath);

		File[] contents = cp.listFiles();

		ArrayList<File> jarList = new ArrayList<File>();

		for (File cd : contents) {

			if (cd.isDirectory()) {

				// Several directories can match, and the archive is extracted into each of them.
				if (FileUtils.stripTrailingSegments(cd.getName()).equals(jarName)) {
					jarList.add(cd);
				}
			}
		}

		for (File jar : jarList) {

			// The first argument is the archive path and the second the destination directory.
			extractJarEntries(projectName, jar);
		}

	}

	/**
	 * Opens the zip at the path projectDir and extracts its entries into the directory jarArchive,
	 * dropping the first path segment and never overwriting existing files; errors are logged and
	 * rethrown.
	 */
	public static void extractJarEntries(String projectDir, File jarArchive) throws IOException {

		InputStream in = null;
		OutputStream out = null;
		int versionOffset;
		ZipFile zipFile = null;
		try {

			versionOffset = 0;

			boolean osIsWindows = OsUtils.isWindows();

			zipFile = new ZipFile(projectDir);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {

				ZipEntry entry = entries.nextElement();
				String filePath = null;
				// Off Windows, backslashes in entry names become '/' so that they split into
				// directories.
				if (osIsWindows) {

					filePath = entry.getName();
				} else {

					filePath = entry.getName().replace('\\', '/');
				}

				// The offset is taken from the first entry only, e.g. "app-1/lib/x.class" gives 5
				// and every entry then loses its first 6 characters; a first entry without '/'
				// gives -1, so names are kept whole.
				if (versionOffset == 0) {
					versionOffset = filePath.indexOf("/");
				}
				// Every entry is assumed to share the first entry's leading segment length.
				filePath = filePath.substring(versionOffset + 1);

				File destFile = new File(jarArchive.getPath() + File.separator + filePath.replace('/', File.separatorChar));
				// Entries that would land outside jarArchive are skipped.
				if (!isInsideDir(jarArchive.getPath(), destFile)) {
					continue;
				}
				// Existing files are kept, so repeated runs add only new entries.
				if (!destFile.exists()) {

					File destDir = destFile.getParentFile();
					if (!destDir.exists()) {

						destDir.mkdirs();
					}
					try {
						in = zipFile.getInputStream(entry);
						out = new FileOutputStream(destFile);
						byte[] buffer = new byte[1024];
						int c;
						while ((c = in.read(buffer)) > 0) {
							out.write(buffer, 0, c);
						}
					} finally {
						if (out != null) {
							out.flush();
							out.close();
						}
						if (in != null) {
							in.close();
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("updateProjectClasses " + e);
			// Rethrown after logging so that copyProjectFiles sees the failure.
			throw e;
		} finally {
			if (zipFile != null) {
				zipFile.close();
			}
		}
	}

	/**
	 * Keeps the part after the stripped stem and its one-character separator and cuts the stem so
	 * the result has 73 characters; e.g. an 80-character stem and suffix "v2" give 71 stem
	 * characters plus "v2", the separator dropped.
	 */
	public static String truncateName(String name) {

		String str1 = FileUtils.stripTrailingSegments(name);
		String str2 = name.substring(str1.length() + 1);
		// The stem must hold at least 73 minus the suffix length characters, or substring throws.
		String newStr1 = str1.substring(0, 73 - str2.length());

		return newStr1 + str2;
	}

	/**
	 * Lists the dotted names of the nested-class files beside a class, e.g. base "/cp/" and
	 * "p.Outer" find Outer$Inner.class and return "p.Outer$Inner"; base must end with a separator
	 * because it is joined directly.
	 */
	public static ArrayList<String> findInnerClasses(String base, String pairName) {
		ArrayList<String> ret = new ArrayList<String>();
		String className = pairName.substring(pairName.lastIndexOf('.') + 1);
		// Anything from the first '$' on is dropped, so "Outer$1" also searches for Outer$ files.
		int hasOrdinal = className.indexOf("$");
		if (hasOrdinal > 0) {
			className = className.substring(0, hasOrdinal);
		}

		// The dotted name becomes a file path under base, whose parent directory is the one
		// listed.
		String path = base + pairName.replace('.', File.separatorChar) + ".class";

		String classDir = path.substring(0, path.lastIndexOf(File.separatorChar));

		File f = new File(classDir);
		// The package part is the class directory relative to base, turned back into dots below.
		String packageSubdir = classDir.substring(base.length());

		File[] files = f.listFiles();
		if (files != null) {
			for (File fl : files) {
				String eName = fl.getName();
				if (eName.endsWith(".class") && eName.startsWith(className + "$") && !eName.equals(className + ".class")) {

					ret.add(packageSubdir.replace(File.separatorChar, '.') + "." + eName.substring(0, eName.length() - 6));
				}
			}
		}

		return ret;
	}

	/**
	 * Makes Escape dispose d while any of its components has focus.
	 */
	public static void installEscapeClose(final JDialog d) {

		ActionListener escapeAction = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {

				JDialog curr = MainView.getActivityDlgRef();

				// MainView's activity dialog reference is cleared only when it points at this
				// dialog, so other dialogs' references survive.
				if (curr != null && curr.equals(d)) {
					MainView.nullActivityDlgRef();
				}

				d.dispose();
			}
		};

		// WHEN_IN_FOCUSED_WINDOW lets the key work from any focused child, not only the root pane.
		d.getRootPane().registerKeyboardAction(escapeAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

	}

	/**
	 * Modal option dialog carrying the application icon; returns the chosen option's index, the
	 * Integer value when options is null, or -1 when closed without a choice.
	 */
	public static int showOptionDialog(Component parentComponent, Object message, String title, int messageType,
			int optionType, Icon icon, Object[] options, Object initialValue) {

		// JOptionPane takes the message type before the option type, so the fourth parameter
		// becomes the pane's option type and the fifth its message type; showMessage and
		// showDialogWithIcon pass their values in that order.
		JOptionPane pane = new JOptionPane(message, optionType, messageType, icon, options, initialValue);

		Component p = parentComponent;
		if (p == null) {
			// The root frame only supplies component orientation; the dialog itself is still
			// created against parentComponent.
			p = JOptionPane.getRootFrame();
		}

		pane.setInitialValue(initialValue);
		pane.setComponentOrientation(p.getComponentOrientation());

		JDialog dialog = pane.createDialog(parentComponent, title);

		dialog.setIconImage(Const.iconMainImage);

		// Without a parent the dialog is kept on top so it does not disappear behind other
		// windows.
		if (parentComponent == null)
			dialog.setAlwaysOnTop(true);

		pane.selectInitialValue();

		dialog.setVisible(true);
		dialog.dispose();

		Object selectedValue = pane.getValue();

		// A null value means the window was closed without pressing any button.
		if (selectedValue == null) {
			return -1;
		}

		// With no custom options the pane's value is a JOptionPane constant such as YES_OPTION.
		if (options == null) {
			if (selectedValue instanceof Integer) {
				return (Integer) selectedValue;
			}

			return -1;
		}
		// Options are compared with equals, so two equal options resolve to the first index.
		for (int counter = 0, maxCounter = options.length; counter < maxCounter; counter++) {
			if (options[counter].equals(selectedValue)) {
				return counter;
			}
		}
		return -1;
	}

	/**
	 * Passes DEFAULT_OPTION as option type and messageType as message type, following
	 * showOptionDialog's argument order.
	 */
	public static void showMessage(Component parentComponent, Object message, String title, int messageType,
			Icon icon) {
		showOptionDialog(parentComponent, message, title, JOptionPane.DEFAULT_OPTION, messageType, icon, null, null);
	}

	/**
	 * Without selection values the pane shows a text field, whose input is a String.
	 */
	public static String showInputDialog(Component parentComponent, Object message, String title, int messageType) {
		return (String) showSelectionDialog(parentComponent, message, title, messageType, null, null, null);
	}

	/**
	 * Modal input dialog with OK and Cancel; with selectionValues it offers a choice, otherwise a
	 * text field.
	 */
	public static Object showSelectionDialog(Component parentComponent, Object message, String title, int messageType,
			Icon icon, Object[] selectionValues, Object initialSelectionValue) {

		JOptionPane pane = new JOptionPane(message, messageType, JOptionPane.OK_CANCEL_OPTION, icon, null, null);

		pane.setWantsInput(true);
		pane.setSelectionValues(selectionValues);
		pane.setInitialSelectionValue(initialSelectionValue);

		Component comp = parentComponent;
		if (comp == null)
			comp = JOptionPane.getRootFrame();

		pane.setComponentOrientation(comp.getComponentOrientation());

		JDialog dialog = pane.createDialog(parentComponent, title);

		dialog.setIconImage(Const.iconMainImage);

		pane.selectInitialValue();
		dialog.setVisible(true);
		dialog.dispose();

		Object inputValue = pane.getInputValue();

		// Cancelling or closing leaves the input at UNINITIALIZED_VALUE, which becomes null.
		if (inputValue == JOptionPane.UNINITIALIZED_VALUE)
			return null;

		return inputValue;
	}

	/**
	 * Asks a question with the given option set and returns the chosen JOptionPane option constant
	 * or -1.
	 */
	public static int showConfirm(Component anchor, Object message, String title, int optionType) {
		return showDialogWithType(anchor, message, title, optionType, JOptionPane.QUESTION_MESSAGE);
	}

	public static int showDialogWithType(Component anchor, Object msg, String title, int type, int opt) {
		return showDialogWithIcon(anchor, msg, title, type, opt, null);
	}

	public static int showDialogWithIcon(Component cmp, Object msg, String title, int oType, int option,
			Icon icon) {
		return showOptionDialog(cmp, msg, title, oType, option, icon, null, null);
	}

	/**
	 * Returns every line read from url; a bad URL or read error is logged and yields the lines
	 * read so far, possibly none.
	 */
	public static List<String> readUrlLines(String url) {

		List<String> res = new ArrayList<String>();
		InputStreamReader inputStreamReader = null;
		BufferedReader buffReader = null;
		URLConnection conn = null;
		try {

			URL uu = new URL(url);
			conn = uu.openConnection();
			inputStreamReader = new InputStreamReader(conn.getInputStream());
			buffReader = new BufferedReader(inputStreamReader);

			String line = null;
			while ((line = buffReader.readLine()) != null) {
				res.add(line);
			}
		} catch (MalformedURLException eee) {
			logger.error("Please check the URL: " + eee.toString());
		} catch (IOException e) {
			logger.error("Can't read  from the Internet: " + e.toString());
		} finally {

			if (buffReader != null) {
				try {
					buffReader.close();
					buffReader = null;
				} catch (Exception e) {
				}
			}
		}

		return res;
	}

	/**
	 * Reads package names line by line and returns each one's prefix up to and including the last
	 * '.', e.g. "com.foo.Bar" gives "com.foo."; on error, what was read so far.
	 */
	public static ArrayList<String> fetchPackagePrefixes(String url) {

		ArrayList<String> ret = new ArrayList<String>();
		InputStreamReader inputStreamReader = null;
		BufferedReader buffReader = null;
		URLConnection conn = null;
		try {

			URL uu = new URL(url);
			conn = uu.openConnection();
			inputStreamReader = new InputStreamReader(conn.getInputStream());
			buffReader = new BufferedReader(inputStreamReader);

			String line;
			while ((line = buffReader.readLine()) != null) {

				line = line.trim();
				if (line.isEmpty()) {
					continue;
				}

				// Header lines mentioning RFOS_PACKAGES are skipped.
				if (line.contains("RFOS_PACKAGES")) {
					continue;
				}
				// A line with no '.' gives an empty prefix and is skipped.
				String pref = line.substring(0, line.lastIndexOf(".") + 1);
				if (pref.isEmpty()) {
					continue;
				}
				ret.add(pref);
			}
		} catch (MalformedURLException eee) {
			logger.error("Please check the URL: " + eee.toString());
		} catch (IOException e) {
			logger.warn("Can't read  web page: " + e.toString());

		} finally {

			if (buffReader != null) {
				try {
					buffReader.close();
				} catch (Exception e) {
				}
			}
		}
		return ret;
	}

	/**
	 * Scrapes the version page at VERSION_URL, or the built-in default, and returns {version,
	 * "Build n", trust date}, or null when no version and build were found or reading failed.
	 */
	public static String[] fetchVersionInfo() {

		String[] res = null;
		String ver = null;
		String build = null;
		// getAddress falls back to the default only when the setting is empty.
		String url = getAddress("VERSION_URL", SumConstants.currentVersionBaseUrl);
		InputStreamReader inputStreamReader = null;
		BufferedReader buffReader = null;
		URLConnection conn = null;
		try {

			URL uu = new URL(url);
			conn = uu.openConnection();
			inputStreamReader = new InputStreamReader(conn.getInputStream());
			buffReader = new BufferedReader(inputStreamReader);

			String line = null;

			StringBuilder sb = new StringBuilder();

			String trustStoreUpdateDate = null;
			while ((line = buffReader.readLine()) != null) {

				// Empty lines are skipped before trimming; whitespace-only lines are trimmed to
				// empty and then match no case.
				if (line.isEmpty())
					continue;

				line = line.trim();

				// Parsing happens once, at the first "</body>" line, on the anchor text collected
				// so far, and then reading stops.
				if (line.contains("</body>")) {

					if (sb.length() > 0) {

						String chunk = sb.toString();

						// Tokens are split on single whitespace characters; the token after one
						// ending in ">Version" is the version, and the token after "Build" becomes
						// "Build " plus that token.
						String[] chunks = chunk.split("\\s");

						boolean parseVer = false;
						boolean parseBuild = false;
						for (String cc : chunks) {

							if (parseVer) {
								parseVer = false;
								ver = cc;
							} else {
								if (parseBuild) {
									build = "Build " + cc;
									parseBuild = false;

									break;
								} else {
									// The version must follow a tag closing right before the word
									// Version, e.g. "...>Version V".
									if (cc.endsWith(">Version")) {
										parseVer = true;
									} else {
										if ("Build".equals(cc)) {
											parseBuild = true;
										}
									}
								}
							}
						}

					}

					// Both parts must be found; the trust date may still be null.
					if (ver != null && build != null) {
						res = new String[] { ver, build, trustStoreUpdateDate };
					}
					break;
				}
				// Takes the text between "trust_dt=" and the first "</p>" on the same line.
				if (line.contains("trust_dt=")) {

					int bInd = line.indexOf("trust_dt=")
							+ "trust_dt=".length();
					int eInd = line.indexOf("</p>");
					trustStoreUpdateDate = line.substring(bInd, eInd);
				} else {
					// Whole anchor lines and anchor openings are appended as-is, while lines only
					// ending an anchor contribute a space and their text before the first '<'.
					if (line.startsWith("<a href") && line.endsWith("</a>")) {
						sb.append(line);
					} else {
						if (line.startsWith("<a href")) {
							sb.append(line);
						} else {
							// An anchor split over lines is rejoined this way before tokenizing.
							if (line.endsWith("</a>")) {
								sb.append(" ");
								sb.append(line.substring(0, line.indexOf("<")));
							}
						}
					}
				}
			}
		} catch (MalformedURLException eee) {
			logger.error("Please check the URL: " + eee.toString());
		} catch (IOException e) {
			logger.info("Can't read  web page: " + e.toString());

		} finally {

			if (buffReader != null) {
				try {
					buffReader.close();
					buffReader = null;
				} catch (Exception e) {
				}
			}
			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
					inputStreamReader = null;
				} catch (Exception e) {
				}
			}

		}

		return res;
	}

	/**
	 * Each data line with exactly four whitespace-separated fields yields "first,third", e.g. "a b
	 * c d" gives "a,c"; other lines are logged and skipped.
	 */
	public static ArrayList<String> fetchMonitoredProjects(String url) {

		ArrayList<String> res = new ArrayList<String>();
		InputStreamReader inputStreamReader = null;
		BufferedReader buffReader = null;
		URLConnection conn = null;
		try {

			URL uu = new URL(url);
			conn = uu.openConnection();
			inputStreamReader = new InputStreamReader(conn.getInputStream());
			buffReader = new BufferedReader(inputStreamReader);

			String line;
			String found;
			while ((line = buffReader.readLine()) != null) {

				line = line.trim();
				if (line.isEmpty()) {
					continue;
				}

				if (line.contains("monitored_projects")) {
					continue;
				}

				// Any run of whitespace separates fields, since the line has been trimmed first.
				String[] chunks = line.split("\\s+");
				if (chunks.length != 4) {
					logger.warn("check data format on web page");
					continue;
				}
				// The second and fourth fields are not kept.
				found = chunks[0] + "," + chunks[2];
				res.add(found);

			}
		} catch (MalformedURLException eee) {
			logger.error("Please check the URL: " + eee.toString());
		} catch (IOException e) {
			logger.warn("Can't read  web page: " + e.toString());

		} finally {

			if (buffReader != null) {
				try {
					buffReader.close();
					buffReader = null;
				} catch (Exception e) {
				}
			}

		}

		return res;
	}

	/**
	 * Downloads url and saves it as targetDirBase/<clName with dots as separators>.java, e.g.
	 * "a.b.C" goes to a/b/C.java; returns the write result, or false when the page is HTML or
	 * reading fails.
	 */
	public static boolean checkRemoteJavaSource(String url, String targetDirBase, String clName) {

		boolean haveClass = false;

		InputStreamReader inputStreamReader = null;
		BufferedReader buffReader = null;
		URLConnection conn = null;
		try {

			URL uu = new URL(url);
			conn = uu.openConnection();
			inputStreamReader = new InputStreamReader(conn.getInputStream());
			buffReader = new BufferedReader(inputStreamReader);

			String line = null;

			boolean isHtml = true;

			List<String> lines = new ArrayList<String>();
			while ((line = buffReader.readLine()) != null) {

				// Only the first line is checked; returning from inside the try still runs the
				// finally block that closes the reader.
				if (isHtml) {
					isHtml = false;
					// an HTML page instead of a source file
					if (line.startsWith(DOCTYPE_PREFIX)) {
						return false;
					}
				}
				lines.add(line);
			}

			// All lines are held in memory and written in one call.
			haveClass = FileUtils
					.writeLinesToFile(new File(targetDirBase + File.separator + clName.replace('.', File.separatorChar) + ".java"), lines);

		} catch (MalformedURLException eee) {
			logger.error("Please check the URL: " + eee.toString());
		} catch (IOException e) {
			logger.warn("Can't read  web page: " + e.toString());

		} finally {

			if (buffReader != null) {
				try {
					buffReader.close();
					buffReader = null;
				} catch (Exception e) {
				}
			}

		}

		return haveClass;
	}

	/**
	 * Returns null when strDate does not fit format; the failure is logged.
	 */
	public static Date parseDate(String strDate, String format) {

		Date date = null;
		try {

			// A new SimpleDateFormat for each call, so no instance is shared between threads.
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			date = sdf.parse(strDate);

		} catch (ParseException e) {
			logger.error(e + " could not parse string date " + strDate + " using format " + format);
		}
		return date;
	}

	/**
	 * True when dt falls before midnight at the start of today's date one year earlier, in the
	 * default time zone.
	 */
	public static boolean isOlderThanYear(Date dt) {
		// today
		GregorianCalendar today = new GregorianCalendar();
		// last yr
		GregorianCalendar prevYr = new GregorianCalendar(today.get(Calendar.YEAR) - 1, today.get(Calendar.MONTH),
				today.get(Calendar.DAY_OF_MONTH));
		// The three-argument GregorianCalendar constructor sets the time to midnight, so the hour
		// of day is ignored.
		Date d2 = prevYr.getTime();
		boolean isOld = false;
		// Strictly earlier only; a date exactly at that midnight is not old.
		if (d2.compareTo(dt) > 0) {
			isOld = true;
		}
		return isOld;
	}

	/** The Sum.cfg setting COMMON/key, or dflt when it is not set. */
	public static String getAddress(String key, String dflt) {
		// An empty setting selects the default, which relies on getCommonValue returning an empty
		// string rather than null for missing keys.
		String value = settings.getCommonValue(key);
		return value.isEmpty() ? dflt : value;
	}

	/**
	 * Posts a search for the class and returns 0 when a result names it, 1 when none does, -1 when
	 * the probe address cannot be reached, and -3 or -2 when the search fails while the search
	 * host is or is not reachable.
	 */
	public static int searchGrepcode(String clName) {

		int ret = 0;
		// checkUrlAvailable signals success by returning the string "Success".
		if (!HttpUtil.checkUrlAvailable(getAddress("SRC_SEARCH_PROBE_URL", "http://www.google.com")).equals("Success")) {
			return -1;
		}

		String encoding = "UTF-8";

		// The query drops clName's last character, e.g. "a.b.C;" queries "a.b.C".
		String query = clName.substring(0, clName.length() - 1);
		String url = getAddress("SRC_SEARCH_URL", "http://grepcode.com") + "/search";
		ret = 1;

		OutputStreamWriter wr = null;
		BufferedReader rd = null;
		try {

			StringBuilder sb = new StringBuilder();
			// The body is a form-encoded "query=<value>" pair sent as the POST content.
			sb.append(URLEncoder.encode("query", encoding));
			sb.append("=");
			sb.append(URLEncoder.encode(query, encoding));

			URL targetUrl = new URL(url);

			URLConnection urlConn = null;
			urlConn = targetUrl.openConnection();
			urlConn.setDoOutput(true);
			wr = new OutputStreamWriter(urlConn.getOutputStream());
			wr.write(sb.toString());
			wr.flush();

			rd = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));

			String line = null;

			while ((line = rd.readLine()) != null) {

				if (line.contains(query)) {
					// A match needs a line with both the query and the entity-name span followed
					// by the full clName.
					if (line.contains("<span class=\"entity-name\">" + clName)) {

						ret = 0;
						break;
					}
				}
			}

			wr.close();
			wr = null;
			rd.close();
			rd = null;
		} catch (Exception ee) {
			// On failure the search host is probed again to tell a search-side error (-3) from an
			// unreachable host (-2).
			if (HttpUtil.checkUrlAvailable(getAddress("SRC_SEARCH_URL", "http://grepcode.com")).equals("Success")) {
				ret = -3;
			} else {
				ret = -2;
			}
		} finally {

			if (wr != null) {
				try {
					wr.close();
					wr = null;
				} catch (Exception e) {
				}
			}
			if (rd != null) {
				try {
					rd.close();
					rd = null;
				} catch (Exception e) {
				}
			}
		}

		return ret;
	}

	/**
	 * Deletes everything inside se_projects but keeps the directory; a failure on one entry is
	 * ignored and the rest go on.
	 */
	public static void clearProjectsDir() {

		File projectsDirectory = getProjectsDir();

		if (projectsDirectory.exists() && projectsDirectory.isDirectory()) {

			File[] files = projectsDirectory.listFiles();
			for (File f : files) {
				try {
					FileUtils2.deleteRecursively(f);
				} catch (Exception e) {

				}
			}
		}

	}

	/**
	 * Deletes, under every version directory, each package directory whose stripped name equals
	 * the text before the first space of proName; deletion failures are logged.
	 */
	public static void deleteMatchingProjects(String proName) {

		List<File> badDirs = new ArrayList<File>();
		// proName must contain a space, e.g. "abc host" gives "abc"; without one substring throws.
		String proPrefix = proName.substring(0, proName.indexOf(' '));

		File pd = getProjectsDir();
		File[] files = pd.listFiles();
		ArrayList<File> foundDirs;
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {

					// findPackageDirs never returns null, so the null check always passes.
					foundDirs = SumUtil.findPackageDirs(pd.getPath() + File.separator + f.getName(), proPrefix);
					if (foundDirs != null) {
						badDirs.addAll(foundDirs);
					}
				}
			}
		}

		if (!badDirs.isEmpty()) {
			for (File rmFile : badDirs) {
				try {
					FileUtils2.deleteRecursively(rmFile);
				} catch (Exception e) {
					logger.warn(e);
				}
			}
		}

	}

	/**
	 * Returns the integer on the line after "<status>", or 1000 when no such line exists, e.g.
	 * ["<status>", "0", "</status>"] gives 0.
	 */
	public static int getStatusCode(String[] lines) {

		int statusCode = 1000;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].equals("<status>")) {
				statusCode = Integer.valueOf(lines[i + 1]);
				break;
			}
		}
		return statusCode;
	}

	/**
	 * Returns the line after "<msg>", or null when the tag is absent.
	 */
	public static String getStatusMessage(String[] lines) {

		String statusMessage = null;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].equals("<msg>")) {
				statusMessage = lines[i + 1];
				break;
			}
		}
		return statusMessage;
	}

	/**
	 * Reads the whole file into an array sized from its length; a missing file or read error is
	 * logged and returns null or the partly filled array.
	 */
	public static byte[] readFileBytes(String fileName) {
		FileInputStream in = null;
		byte[] fileData = null;
		try {
			File file = new File(fileName);
			in = new FileInputStream(file);
			// If the file shrinks while being read, the trailing bytes stay zero.
			fileData = new byte[(int) file.length()];
			int t = 0;
			int off = 0;
			// read may return fewer bytes than asked, so the loop advances off until the array is
			// full or the stream ends.
			while (off < fileData.length && (t = in.read(fileData, off, fileData.length - off)) != -1)
				off += t;
		} catch (FileNotFoundException fNFE) {
			logger.error(fileName + " File not found" + fNFE);
		} catch (IOException ie) {
			logger.error("Exception while reading file to buffer " + ie);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				logger.error("Error while closing input stream: " + e);
			}
		}
		return fileData;
	}

	/**
	 * Returns the later modification time of .proj_dns and .proj_filter_in in the NEXT_RUN
	 * directory, e.g. 500 and 700 give 700, or Long.MAX_VALUE when the setting is empty or neither
	 * file exists.
	 */
	public static long getLastProjectChange() {
		long projLast = 0;
		long filterInLast = 0;
		String pDir = settings.getCommonValue("NEXT_RUN");
		// An empty NEXT_RUN setting means no project directory is configured.
		if (pDir.isEmpty()) {
			return Long.MAX_VALUE;
		}

		String prName = pDir + File.separator + ".proj_dns";
		String finName = pDir + File.separator + ".proj_filter_in";
		File prFile = new File(prName);
		File finFile = new File(finName);
		if (prFile.exists()) {
			projLast = prFile.lastModified();
		}
		if (finFile.exists()) {

			filterInLast = finFile.lastModified();
		}

		// A time of 0 is treated as absent, since File.lastModified returns 0 for missing files.
		if (projLast > 0 && filterInLast > 0) {
			if (projLast > filterInLast) {
				return projLast;
			} else {
				return filterInLast;
			}
		} else {
			if (projLast == 0 && filterInLast > 0) {
				return filterInLast;
			} else {
				if (projLast > 0 && filterInLast == 0) {
					return projLast;
				}
			}
		}
		return Long.MAX_VALUE;
	}

	/**
	 * Streams url into fileName, overwriting it, through the shared buffer; an IOException is
	 * rethrown as a new IOException with the same message but no cause.
	 */
	public static File downloadFile(URL url, String fileName) throws IOException {

		File targetFile = new File(fileName);

		InputStream is = null;
		OutputStream outStream = null;

		try {

			is = url.openStream();
			outStream = new FileOutputStream(targetFile);

			SumUtil.copyStreamBuffered(is, outStream);

			outStream.flush();
			outStream.close();
			is.close();

		} catch (IOException e1) {
			// Only the message is carried over, so the original stack trace is lost.
			throw new IOException(e1.getMessage());
		} finally {
			if (outStream != null) {
				outStream.flush();
				outStream.close();
			}
			if (is != null) {
				is.close();
			}
		}
		return targetFile;
	}

	/**
	 * Allocates a fresh buffer of bufSize bytes per call, so no lock is involved.
	 */
	public static long copyStreamSized(InputStream in, OutputStream out, int bufSize) throws IOException {
		return copyStreamWithBuffer(in, out, new byte[bufSize]);
	}

	/**
	 * Copies through the shared 64 KiB buffer; concurrent callers wait for each other on the
	 * buffer's monitor rather than share its bytes.
	 */
	public static long copyStreamBuffered(InputStream in, OutputStream out) throws IOException {
		// The class lock makes sure only one buffer is ever created.
		synchronized (SumUtil.class) {
			if (copyBuffer == null) {
				copyBuffer = new byte[BUFFER_SIZE];
			}
		}
		long cnt;
		// The buffer is held for the whole copy, so a slow stream delays every other buffered
		// copy.
		synchronized (copyBuffer) {
			cnt = copyStreamWithBuffer(in, out, copyBuffer);
		}
		return cnt;
	}

	/**
	 * Copies until end of stream and returns the byte count, e.g. 100000 bytes through a
	 * 65536-byte buffer take reads such as 65536 and 34464 and return 100000; it flushes out but
	 * closes neither stream.
	 */
	public static long copyStreamWithBuffer(InputStream in, OutputStream out, byte[] buffer) throws IOException {

		long cnt = 0;

		int r = in.read(buffer, 0, buffer.length);

		while (r != -1) {
			out.write(buffer, 0, r);
			cnt += r;
			r = in.read(buffer, 0, buffer.length);
		}
		// Flushing here pushes buffered output to the target before the caller closes anything.
		out.flush();
		return cnt;
	}

	/**
	 * Checks only the plain space character U+0020; tabs and other whitespace do not count.
	 */
	public static boolean containsSpace(char[] password) {

		boolean hasBlank = false;
		for (Character c : password) {
			if (c == ' ') {
				hasBlank = true;
				break;
			}
		}
		return hasBlank;
	}

	/**
	 * True when the array holds at least one digit and one letter, using Unicode rules, e.g.
	 * "abc1" is true and "abc" is false.
	 */
	public static boolean hasDigitAndLetter(char[] image) {

		boolean withDigit = false;
		boolean withLetter = false;
		for (Character c : image) {
			if (Character.isDigit(c)) {
				withDigit = true;
			} else {
				if (Character.isLetter(c)) {
					withLetter = true;
				}
			}
		}
		if (withDigit && withLetter) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Refreshes versionInfo when none is cached, when the user asks, or when a day has passed,
	 * then raises newVersionAvailable and trustStoreUpdateNeeded from it; neither flag is cleared
	 * here.
	 */
	public static void checkForUpdates(boolean isUserCheck) {

		// A failed fetch stores null, replacing earlier data, and the check time is still updated.
		if (versionInfo == null || isUserCheck) {
			SumUtil.versionInfo = SumUtil.fetchVersionInfo();
			SumUtil.versionCheckTime = System.currentTimeMillis();
		} else {
			long now = System.currentTimeMillis();
			// Automatic checks fetch at most once per Const.millisPerDay since the last fetch.
			if (now - SumUtil.versionCheckTime >= Const.millisPerDay) {
				SumUtil.versionInfo = SumUtil.fetchVersionInfo();
				SumUtil.versionCheckTime = now;
			}
		}

		if (versionInfo != null) {

			try {
				if (versionInfo.length > 0) {
					float version = Float.parseFloat(versionInfo[0]);
					// The build number is the second word of "Build n"; a non-numeric value throws
					// NumberFormatException, which skips the trust store check below as well.
					int build = Integer.parseInt(versionInfo[1].split(" ")[1]);

					// running version 14.0 build 2
					if (version == 14.0F) {
						// Against the running version: "14.0" with "Build 3" raises the flag,
						// "14.0" with "Build 2" does not, and any higher version number does.
						if (2 < build) {
							SumUtil.newVersionAvailable = true;
							logger.info("new Race Catcher version is available");
						}
					} else {
						if (version > 14.0F) {
							SumUtil.newVersionAvailable = true;
							logger.info("new Race Catcher version is available");
						}
					}
					if (versionInfo[2] != null) {
						if (!versionInfo[2].isEmpty()) {

							try {
								// The web date comes from the version page in the yyyy-MM-dd
								// HH:mm:ss z pattern.
								long webStoreUpdTs = dateFormat.parse(versionInfo[2]).getTime();
								String trustStoreName = settings.getConfigDir() + File.separator + "truststore";
								File db = new File(trustStoreName);
								// A newer web date than the local file's modification time, or no
								// local file at all, marks the trust store for update.
								if (db.exists()) {

									long currStoreTs = db.lastModified();
									if (webStoreUpdTs > currStoreTs) {
										logger.info("new truststore file is avail.");
										SumUtil.trustStoreUpdateNeeded = true;
									}
								} else {

									logger.warn("current truststore not found");
									SumUtil.trustStoreUpdateNeeded = true;
								}
							} catch (ParseException e) {

								logger.info("failed to parse string with trust store dt");
							}

						}
					}
				}
			} catch (NumberFormatException e) {
			}
		}
	}

	/**
	 * Reads the volatile flag set by checkForUpdates and cleared by saveTrustStore.
	 */
	public static boolean isTruststoreUpdateNeeded() {

		return trustStoreUpdateNeeded;
	}

	public static boolean isNewVersionAvailable() {
		return newVersionAvailable;
	}

	/**
	 * Builds e.g. "New Version 14.0 Build 3 is available", leaving out the suffix when anytime is
	 * true; versionInfo must be non-null, so a successful checkForUpdates must run first.
	 */
	public static String getNewVersionMessage(boolean anytime) {

		StringBuilder sb = new StringBuilder("New Version ");
		if (SumUtil.versionInfo.length > 1) {
			sb.append(SumUtil.versionInfo[0]).append(" ").append(SumUtil.versionInfo[1]);
		} else {
			if (SumUtil.versionInfo.length > 0) {
				sb.append(SumUtil.versionInfo[0]);
			}
		}
		if (!anytime) {
			sb.append(" is available");
		}

		return sb.toString();

	}

	/**
	 * Returns the shared array itself, so changes made by the caller alter the cached data.
	 */
	public static String[] getVersionInfo() {
		return versionInfo;
	}

	public static String getLicenseServerUrl() {
		return licenseServerUrl;
	}

	public static synchronized boolean initLicenseServerUrl() {

		boolean restoreDefault = false;
		if (licenseServerUrl == null) {
			String hostAndUser = settings.getServerValue("ls_u");

			String userPath = settings.getServerValue("ls_app");
			// With no stored host the built-in default host is used.
			if (hostAndUser.isEmpty()) {
				licenseServerUrl = "https://licensing.example";
			} else {
				// The stored ls_u value is decrypted by Crypter; a null result means it could not
				// be read.
				String initialString = Crypter.getInstance().decryptHexToString(hostAndUser);

				if (initialString != null) {
					licenseServerUrl = "https://" + initialString;
				} else {
					// The unreadable value is cleared from the settings so that later runs go
					// straight to the default.
					settings.setServerValue("ls_u", "");
					licenseServerUrl = "https://licensing.example";
					restoreDefault = true;
				}
			}

			if (userPath.isEmpty()) {
				licenseServerUrl += "/sumLS_1/LC";
			} else {

				licenseServerUrl += "/" + userPath + "/LC";
			}
		}
		return restoreDefault;
	}

	public static String buildLicenseUrl(String file) {

		if (licenseServerUrl == null) {
			initLicenseServerUrl();
		}

		// The lazy init above guarantees the URL is set before it is split.
		int n = licenseServerUrl.lastIndexOf("/");

		String init = licenseServerUrl.substring(0, n + 1);

		return init + file;
	}

	/**
	 * Asks the license server about account acc; returns null when the server is unreachable,
	 * otherwise a NamedCount whose name and count are set only for codes 10022 to 10024.
	 */
	public static final NamedCount checkLicenseAccount(String acc) {

		String url = buildLicenseUrl("chkasss");

		if (!HttpUtil.checkUrlAvailable(url).equals("Success")) {
			return null;
		}

		String pwd = settings.getServerValue("LICENSE_SRV_IUSERPWD");

		Map<String, String> params = new HashMap<String, String>();
		params.put("local_acc_n", acc);
		params.put("pwd", pwd);
		params.put("ui", "true");
		NamedCount nc = new NamedCount(); // key name, count: message, statuscode

		String[] lines = null;
		int mCode = -1;
		try {

			lines = HttpUtils.requestLines(url, "POST", params);

			String msg;

			if (lines != null && lines.length > 0) {
				mCode = getStatusCode(lines);
				msg = getStatusMessage(lines);

				// Other codes are only logged; 1000, which getStatusCode also returns when no
				// status line exists, is accepted silently.
				switch (mCode) {

				case 32:
					logger.warn(msg);
					break;
				case 1004:
					logger.warn("Failed to find associated cloud account");
					break;
				case 102:
					logger.error("Local account is not known. This is unexpected.");
					break;
				// The three codes share one branch that stores the server message and the code.
				case 10022:// fall through
				case 10023:// fall through
				case 10024:
					nc.setName(msg);
					nc.setCount(mCode);
					break;
				case 1000:

					break;
				default:
					logger.error("Unexpected status: " + mCode);
					break;
				}
			} else {
				logger.error("No data received in the server reply");
			}

		} catch (IOException ioe) {
			// Connection errors are logged only when info logging is enabled, so outages stay
			// quiet by default.
			if (DebugFlags.isInfoEnabled()) {
				logger.error(ioe);
			}
		} catch (Exception e) {
			logger.error(e, e);
		}
		return nc;
	}

	/**
	 * Returns the server message when the status is 0, otherwise null; codes 9 and 32 are logged
	 * as errors, and other codes pass silently.
	 */
	public static String fetchAccountMessage() {

		String msg = null;

		String[] lines;

		int mCode = -1;

		try {

			lines = fetchAccountCounts();

			String newB64;
			if (lines != null) {

				mCode = getStatusCode(lines);
				newB64 = getStatusMessage(lines);

				// The message line is logged as the error text for codes 9 and 32.
				switch (mCode) {

				case 0:

					msg = newB64;
					break;
				case 9:// fallthrough
				case 32:
					logger.error(newB64);
					break;
				}
			} else {

				logger.warn("server is down");
			}

		} catch (IOException ioe) {
			logger.error(ioe);
		} catch (Exception e) {
			logger.error(e, e);
		}

		return msg;
	}

	/**
	 * Returns null when the license server does not answer, otherwise the raw reply lines of a
	 * get_acc_counts request for the configured user.
	 */
	protected static String[] fetchAccountCounts() throws IOException {

		// check availability of license server
		String url = buildLicenseUrl("valaccacc");

		if (!HttpUtil.checkUrlAvailable(url).equals("Success")) {
			return null;
		}
		String user = settings.getServerValue("LICENSE_SRV_IUSER");
		Map<String, String> params = new HashMap<String, String>();
		params.put("todo", "get_acc_counts");
		params.put("user", user);
		params.put("ui", "true");

		return HttpUtils.requestLines(url, "POST", params);
	}

	/**
	 * Requests the trust store; status 0 carries the Base64 file content in the message line,
	 * which is saved to the config directory.
	 */
	public static final void fetchTrustStore() {

		// check availability of license server
		String url = buildLicenseUrl("gtrss");

		if (!HttpUtil.checkUrlAvailable(url).equals("Success")) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		String user = settings.getServerValue("LICENSE_SRV_IUSER");
		String ver = "14.0 build 2";
		String domain = settings.getServerValue("LICENSE_SRV_USERDOM");

		params.put("version", ver);
		// The product name is sent in upper case.
		params.put("product", "sum4jta".toUpperCase());
		params.put("user", user);
		params.put("domain", domain);
		params.put("ui", "true");
		String[] lines = null;
		int mCode = -1;

		try {

			lines = HttpUtils.requestLines(url, "POST", params);

			String newB64;
			if (lines != null && lines.length > 0) {

				mCode = getStatusCode(lines);
				newB64 = getStatusMessage(lines);

				switch (mCode) {

				case 0:
					// On a successful save this clears trustStoreUpdateNeeded.
					saveTrustStore(newB64);
					break;
				case 32:
					logger.warn(newB64);
					break;
				case 1000:
					break;
				default:
					logger.error("get trust store: unexpected status=" + mCode);
					break;
				}
			} else {

				logger.error("No data received in the server reply");
			}

		} catch (IOException ioe) {
			if (DebugFlags.isInfoEnabled())
				logger.error(ioe);
		} catch (Exception e) {
			logger.error(e, e);
		}

	}

	/**
	 * Decodes the Base64 text and writes it to <configDir>/truststore; only a successful write
	 * clears trustStoreUpdateNeeded, and errors are logged.
	 */
	private static boolean saveTrustStore(String encoded) {

		boolean ret = false;

		byte[] b64;
		try {

			b64 = DatatypeConverter.parseBase64Binary(encoded);

			String fileName = settings.getConfigDir() + File.separator + "truststore";

			if (FileUtils.writeBytesToFile(fileName, b64)) {
				// A failed write leaves the flag set, so the update is still reported as needed.
				SumUtil.trustStoreUpdateNeeded = false;
			}
		} catch (Exception e) {
			logger.error(e, e);
		}
		return ret;
	}

	private static String[] fetchLiteUserInfo() throws IOException {

		// check availability of license server
		String url = buildLicenseUrl("valaccacc");

		if (!HttpUtil.checkUrlAvailable(url).equals("Success")) {
			return null;
		}

		String user = settings.getServerValue("LICENSE_SRV_IUSER");

		Map<String, String> params = new HashMap<String, String>();
		params.put("todo", "get_acc_lite_user_info");
		params.put("user", user);
		params.put("ui", "true");

		return HttpUtils.requestLines(url, "POST", params);
	}

	/**
	 * False when either array is null, both included; two empty arrays are equal; the first
	 * differing element returns at once.
	 */
	public static boolean equalCharArrays(char[] arr1, char[] arr2) {

		boolean eq = false;
		if (arr1 != null && arr2 != null) {
			if (arr1.length == arr2.length) {
				eq = true;
				for (int i = 0; i < arr1.length; i++) {
					if (arr1[i] != arr2[i]) {
						return false;
					}
				}
			}
		}
		return eq;
	}

	/**
	 * Sets the status text and, when millis is nonzero, starts a one-shot Swing timer that clears
	 * the label after millis on the event thread.
	 */
	public static void showStatus(String msg, Color color, final int millis) {

		MainView.setStatusText(msg, color);

		if (millis != 0) {

			javax.swing.Timer clearTimer = new javax.swing.Timer(millis, new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent ae) {
					MainView.statusMessageLabel.setText("");
				}
			});
			// The timer clears whatever the label shows when it fires, including a newer message
			// set in the meantime.
			clearTimer.setRepeats(false);
			clearTimer.start();
		}
	}

	/**
	 * Puts the string on the system clipboard with no owner, so no notice arrives when it is
	 * replaced.
	 */
	public static void copyToClipboard(String data) {

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Clipboard clipboard = toolkit.getSystemClipboard();

		StringSelection strSel = new StringSelection(data);
		clipboard.setContents(strSel, null);

	}

	/**
	 * Accepts an ASCII letter first and then ASCII letters, digits or '$'; '_' is rejected, and an
	 * empty string passes because the loop never runs, e.g. "a1$" is valid, "1a" and "a_b" are
	 * not.
	 */
	public static final boolean isValidIdentifier(String ident) {

		boolean valid = true;
		char[] identCh = null;
		if (ident != null) {
			identCh = ident.toCharArray();
		}

		// ident must not be null, since identCh stays null otherwise.
		for (int n = 0; n < identCh.length; n++) {

			if (n == 0) {
				if (!(identCh[n] >= 'A' && identCh[n] <= 'Z') && !(identCh[n] >= 'a' && identCh[n] <= 'z')) {
					return false;
				}
			} else {
				if (!(identCh[n] >= '0' && identCh[n] <= '9') && !(identCh[n] >= 'A' && identCh[n] <= 'Z')
						&& !(identCh[n] >= 'a' && identCh[n] <= 'z') && !(identCh[n] == '$')) {

					return false;
				}
			}
		}
		return valid;
	}

	/**
	 * True only for a non-empty string whose characters all lie in 32 to 126; null or empty gives
	 * false.
	 */
	public static final boolean isPrintableAscii(String str) {

		if (str == null)
			return false;

		int len = str.length();

		if (len == 0)
			return false;

		char ch = 0;

		for (int i = 0; i < len; ++i) {
			ch = str.charAt(i);
			if (ch < 32 || ch >= 127) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True for a non-empty string of characters 32 to 255 plus '\n' and '\r'; tab is rejected and
	 * 127 to 159 are accepted.
	 */
	public static final boolean isPrintableLatin1(String str) {

		if (str == null) {
			return false;
		}
		int len = str.length();
		if (len == 0)
			return false;

		char ch = 0;

		for (int i = 0; i < len; ++i) {
			ch = str.charAt(i);
			// Line breaks are let through as an exception to the range check.
			if ((ch != '\n') && (ch != '\r') && (ch < 32 || ch > 255)) {

				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the text after the last '/', e.g. "a/b/c" gives "c", the whole string when there is
	 * no '/', and "" when it ends with '/'.
	 */
	public static final String getLastSegment(String s) {
		int index = s.lastIndexOf("/");
		if (index > -1) {
			return s.substring(index + 1);
		} else {
			return s;
		}
	}

}
