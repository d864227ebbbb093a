package sum.ee.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The three filter panels of the Filters dialog: entries added and toggled in a panel and saved
 * read back, in a new panel on the same file, as the same entries with the same check marks (the
 * separators of the filter files round-trip); a run's filters copied for the next run.
 */
public class FilterFilesRoundTripTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void setUpInstallation() throws Exception {
		ProcessInfoReportsTest.setUpInstallation(); // an install folder of its own, whose settings the dialogs may write
	}

	@Test
	public void packageExclusionsWithDefaultsReadBack() throws Exception {
		File file = new File(tmp.getRoot(), ".proj_dns");
		DnsPanel panel = new DnsPanel(file, true);
		button(panel, "Set Default Exclusions").doClick();
		add(panel, "a.b.C");
		add(panel, "d.e.*");
		toggle(panel, rows(panel).size() - 1);
		button(panel, "Save").doClick();

		List<String> saved = rows(panel);
		assertTrue(saved.size() > 2);
		assertTrue(saved.contains("a.b.C=true"));
		assertTrue(saved.contains("d.e.*=false"));
		assertEquals(saved, rows(new DnsPanel(file, true)));
	}

	@Test
	public void filterInEntriesReadBack() throws Exception {
		File file = new File(tmp.getRoot(), ".proj_filter_in");
		ProjectCreateFilterInPanel panel = new ProjectCreateFilterInPanel(file, true);
		add(panel, "a.b.*");
		add(panel, "c.d.E");
		add(panel, "f.G");
		toggle(panel, 1);
		button(panel, "Save").doClick();

		List<String> saved = rows(panel);
		assertEquals("[a.b.*=true, c.d.E=false, f.G=true]", saved.toString());
		assertEquals(saved, rows(new ProjectCreateFilterInPanel(file, true)));
	}

	@Test
	public void packageAddedAgainWithAStarIsADuplicate() throws Exception {
		for (JPanel panel : new JPanel[] { new DnsPanel(new File(tmp.getRoot(), ".proj_dns"), true),
				new ProjectCreateFilterInPanel(new File(tmp.getRoot(), ".proj_filter_in"), true) }) {
			add(panel, "a.b.");
			add(panel, "a.b.*");
			assertEquals(panel.getClass().getSimpleName(), 1, rows(panel).size());
		}
	}

	@Test
	public void methodEntriesReadBack() throws Exception {
		File file = new File(tmp.getRoot(), ".method_dns");
		DnsMethodsPanel panel = new DnsMethodsPanel(file, true);
		add(panel, "run()V,java.lang.Thread");
		add(panel, "main([Ljava.lang.String;)V,a.b.C");
		add(panel, "get(ILjava.lang.Object;)Ljava.lang.Object;,a.b.D");
		toggle(panel, 2);
		button(panel, "Save").doClick();

		List<String> saved = rows(panel);
		assertEquals(3, saved.size());
		assertEquals(saved, rows(new DnsMethodsPanel(file, true)));
	}

	@Test
	public void copyWithNextRunFiltersOffFillsTheInstallFilterFolder() throws Exception {
		sum.util.SumConfig cfg = sum.util.SumConfig.getInstance();
		cfg.setCommonValue("NEXT_RUN", ""); // "Use the Filters for Next Run" unticked
		File run = tmp.newFolder("run");
		java.nio.file.Files.write(new File(run, ".proj_dns").toPath(), "jj/Cup,1\n".getBytes());
		button(new FilterPanel(run.getPath(), false), "Copy these projects filters to the Next Run Filters").doClick();
		assertEquals("jj/Cup,1\n", new String(java.nio.file.Files.readAllBytes(new File(cfg.getInstallDir(), "sv_filters/.proj_dns").toPath())));
	}

	/** Types the entry into the panel's text field and clicks its Add button. */
	private static void add(JPanel panel, String entry) {
		find(panel, JTextField.class).get(0).setText(entry);
		click(button(panel, "Add"));
	}

	/** Selects the row and clicks on the list, which flips its check mark. */
	private static void toggle(JPanel panel, int row) {
		JList<?> list = find(panel, JList.class).get(0);
		list.setSelectedIndex(row);
		click(list);
	}

	/** Each row as shown: text and check mark. */
	private static List<String> rows(JPanel panel) {
		@SuppressWarnings("unchecked")
		JList<Object> list = find(panel, JList.class).get(0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getModel().getSize(); i++) {
			JCheckBox box = (JCheckBox) list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(i), i, false, false);
			rows.add(box.getText() + "=" + box.isSelected());
		}
		return rows;
	}

	/** A click as the panels' mouse listeners see it (they act on mouseClicked). */
	private static void click(Component c) {
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1));
	}

	private static AbstractButton button(Container root, String text) {
		for (AbstractButton b : find(root, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> find(Container root, Class<? super T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add((T) c);
			}
			if (c instanceof Container) {
				found.addAll(FilterFilesRoundTripTest.<T>find((Container) c, type));
			}
		}
		return found;
	}
}
