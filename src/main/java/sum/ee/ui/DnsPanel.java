/*
 * Edits a list of package and class names kept in a text file, each with an on/off flag, shown as
 * check boxes in a scrolling list. The constructor reads the file, turns slash paths into dotted
 * names, and fills a shared list model. The list, the renderer, the add field, the popup menu and
 * the check/uncheck, defaults and save buttons all read and change that model. Edits stay in
 * memory until Save writes the model back in slash form. Entries whose names match readOnlyArray
 * exactly cannot be toggled or removed, and Uncheck all skips them. Edits can only become saveable
 * when the project is manual.
 */
package sum.ee.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import sum.crypto.util.Const;
import sum.crypto.util.SumUtil;
import sum.util.FileReader2;
import sum.util.FileUtils;
import sum.util.SumConstants;

public class DnsPanel extends JPanel {

	/**
	 * Exact names whose entries stay fixed: clicks, the popup menu and Uncheck all skip them, and
	 * the renderer greys them out. Matching is by whole string, so "java.*" is fixed but
	 * "java.util.*" is not.
	 */
	private final static String[] readOnlyArray = new String[] {"$Proxy", "$java.*","$javax.*", "java.*", "javax.*"};

	/**
	 * True from the first saveable edit until the next Save, so a caller can tell whether the list
	 * has unsaved changes.
	 */
	protected boolean isSaveEnabled()
	{
		return btnSave.isEnabled();
	}
	
	protected DnsPanel(File file, boolean projectIsManfual) {
		super();
		setLayout(new BorderLayout());
		_file = file;
		_projectIsManual = projectIsManfual;

		// read() trims the text, so a trailing newline does not end up in the last entry's flag
		// and break parseInt below.
		String content = read();
		content = content.replace("/", ".");
		// Both separators come from SumConstants and are used as regular expressions by split;
		// each entry holds a name and a flag split by the second one. A stored package "a/b/" with
		// flag 1 becomes "a.b." here and then the enabled name "a.b.*".
		String entries[] = content.split(SumConstants.separatorsSemicolonComma[0]);
		doStudyListModel.clear();
		Boolean allEnabled = null;
		for (String entry : entries) {
			if (entry.length() > 0) {
				String[] tmp = entry.split(SumConstants.separatorsSemicolonComma[1]);
				String name = "";
				if (tmp[0].endsWith(".")) { // package=> *
					name = "*";
				}
				boolean enable = false;
				// Any nonzero integer counts as enabled; a missing flag or one that is not an
				// integer makes the constructor throw.
				if (0 != Integer.parseInt(tmp[1])) {
					enable = true;
				}
				doStudyListModel.addElement(new ExclusionEntry(tmp[0] + name, enable));
				// Only the first entry sets allEnabled, so the button label below follows that
				// entry alone; null means the file had no entries.
				if (allEnabled == null) allEnabled = enable ? true : false;
			}
		}
		entryAndButtonsPanel = new JPanel();
		buttonPanel = new JPanel();
		btnSave = new JButton();
		btnSave.setText("Save");
		btnSave.setToolTipText("Save changes");
		btnSave.setFont(MainView.BUTTON_FONT);
		btnSave.setEnabled(false);
		// Save writes the whole model and then disables itself until the next saveable edit.
		btnSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				write();
				btnSave.setEnabled(false);
			}
		});
		
		btnCheckUncheckAll = new JButton();
		btnCheckUncheckAll.setFont(MainView.BUTTON_FONT);

		btnSetDefaultDNS = new JButton();
		btnSetDefaultDNS.setText("Set Default Exclusions");
		btnSetDefaultDNS.setFont(MainView.BUTTON_FONT);
		btnSetDefaultDNS.setEnabled(projectIsManfual);
		// Defaults replace the list in memory only; they reach the file on Save.
		btnSetDefaultDNS.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				setDefaultExclusions();
				btnCheckUncheckAll.setText("Uncheck all");
				btnSave.setEnabled(_projectIsManual);
			}
		});

		if (allEnabled == null){
			btnCheckUncheckAll.setEnabled(false);
			btnCheckUncheckAll.setText("Uncheck all");
		}else{
			if (allEnabled == false){
				btnCheckUncheckAll.setText(" Check all ");
			}else{
				btnCheckUncheckAll.setText("Uncheck all");
			}
		}
		
		btnCheckUncheckAll.setEnabled(projectIsManfual);
		// The button's label is its state: the text is compared exactly, padding included, so
		// labels set anywhere in the class must match these strings.
		btnCheckUncheckAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				if (btnCheckUncheckAll.getText().equals("Uncheck all")) {
					unCheckAll();
					btnCheckUncheckAll.setText(" Check all ");
					doStudyList.repaint();
				} else {
					checkAll();
					btnCheckUncheckAll.setText("Uncheck all");
					doStudyList.repaint();
				}
				// Edits only become saveable for a manual project; otherwise Save stays disabled
				// even though the model changed.
				btnSave.setEnabled(_projectIsManual);
			}
		});
		
		
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(btnCheckUncheckAll);
		buttonPanel.add(btnSetDefaultDNS);
		buttonPanel.add(btnSave);

		// This must run before the height below, since it sets the fixed cell height of 20, giving
		// a preferred height of 20 * 20 = 400 pixels.
		doStudyList = getDoStudyList(doStudyListModel);
		String title = "These packages will not be studied";

		JScrollPane scrollPane = new JScrollPane();
		doStudyList.setBackground(Color.WHITE);
		doStudyList.setOpaque(true);

		scrollPane.setBorder(BorderFactory.createTitledBorder(null, title, TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, Const.tahomaFont, Color.BLACK));

		int visibleItemCount = 20;
		int width = 300;
		int height = doStudyList.getFixedCellHeight() * visibleItemCount;
		scrollPane.setPreferredSize(new Dimension(width, height));
		scrollPane.setViewportView(doStudyList);

		JLabel addDescription = new JLabel();
		addDescription.setText("DNS Classes");
		add(addDescription, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
		
		entryAndButtonsPanel.setLayout(new BorderLayout());
		entryAndButtonsPanel.add(getAddEntryPanel(), BorderLayout.NORTH);
		entryAndButtonsPanel.add(buttonPanel, BorderLayout.SOUTH);
		add(entryAndButtonsPanel, BorderLayout.SOUTH);
	}

	/**
	 * Builds the list on the shared model, stores it in doStudyList and returns the same object.
	 */
	private JList getDoStudyList(ListModel listModel) {
		doStudyList = new JList(listModel);
		doStudyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		doStudyList.setFixedCellHeight(20);
		doStudyList.setCellRenderer(new DoStudyListRenderer());
		doStudyList.addMouseListener(new MouseAdapter() {
			// A left click toggles the selected entry; the press has already selected the row
			// under the pointer, so that row is the one changed.
			public void mouseClicked(MouseEvent event) {
				if (!SwingUtilities.isLeftMouseButton(event)) return;
				ExclusionEntry selectedValue = (ExclusionEntry) doStudyList.getSelectedValue();
				if (null != selectedValue) {
					
					boolean isReadOnly = false;
					String name = selectedValue.toString();
					for (String readOnly : readOnlyArray) {
						if (readOnly.equals(name)) {
							isReadOnly = true;
							break;
						}
					}
					if (isReadOnly) return; 

					selectedValue.toggle();
					doStudyList.repaint();
					btnSave.setEnabled(_projectIsManual);
				}
			}

			// Popup triggers arrive on press on some platforms and on release on others, so both
			// events are checked.
			public void mousePressed(MouseEvent e) {
				handlePopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				handlePopup(e);
			}

			private boolean handlePopup(MouseEvent e) {
				boolean processed = false;
				if (e.isPopupTrigger()) {
					// The row under the pointer is selected first so the menu acts on it;
					// locationToIndex gives -1 for an empty list, which leaves the selection as it
					// was.
					int index = doStudyList.locationToIndex(e.getPoint());
					if (index >= 0) doStudyList.setSelectedIndex(index);
					ExclusionEntry selectedValue = (ExclusionEntry) doStudyList.getSelectedValue();
					if (null == selectedValue) return false;
					boolean isReadOnly = false;
					String name = selectedValue.toString();
					for (String readOnly : readOnlyArray) {
						if (readOnly.equals(name)) {
							isReadOnly = true;
							break;
						}
					}
					if (isReadOnly) return false; 
					JPopupMenu popupMenu = getPopupMenu(selectedValue);
					if (null != popupMenu) {
						int popupX = e.getX();
						// The popup is shown at the event position in list coordinates.
						Point point = getLocation((Point) null);
						int yDelta = (int) point.getY();
						int popupY = e.getY();
						popupMenu.show(doStudyList, popupX, popupY);
						processed = true;
					}
				}
				return processed;
			}
		});
		return doStudyList;
	}

	/**
	 * Builds a one-item menu bound to this entry; Remove deletes it from the model by identity,
	 * since ExclusionEntry does not override equals.
	 */
	private JPopupMenu getPopupMenu(final ExclusionEntry exclusionEntry) {
		JPopupMenu popupMenu = new JPopupMenu();
		JMenuItem menuItem = new JMenuItem("Remove");
		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doStudyListModel.removeElement(exclusionEntry);
				btnSave.setEnabled(_projectIsManual);
			}
		};
		menuItem.addActionListener(actionListener);
		popupMenu.add(menuItem);
		return popupMenu;
	}

	/**
	 * Builds the text field and Add button that append a new enabled entry after checking its form
	 * and looking for duplicates.
	 */
	private JPanel getAddEntryPanel() {
		JPanel jPanel = new JPanel();
		GroupLayout jPanelLayout = new GroupLayout(jPanel);
		jPanel.setLayout(jPanelLayout);
		jPanelLayout.setAutoCreateGaps(true);
		jPanelLayout.setAutoCreateContainerGaps(true);

		String hint1 = "Example: a.b.  - for all classes in package a.b";
		String hint2 = "         a.b.C - for class a.b.C";

		JLabel addDescription1 = new JLabel();
		addDescription1.setText(hint1);
		JLabel addDescription2 = new JLabel();
		addDescription2.setText(hint2);
		final JTextField newEntryField = new JTextField();
		final JButton addButton = new JButton("Add");
		addButton.setFont(MainView.BUTTON_FONT);
		addButton.setEnabled(_projectIsManual);
		addButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent event) {
				// A mouse listener still fires on a disabled button, so the enabled state is
				// checked first.
				if (!addButton.isEnabled()) return;
				boolean isNotIdentifier = false;

				String newEntry = newEntryField.getText();
				// split drops trailing empty strings, so "a.b." yields "a" and "b" and passes the
				// identifier check.
				String[] split = newEntry.split("\\.");
				for (String str : split){
					if (!SumUtil.isValidIdentifier(str)){
						isNotIdentifier = true;
						break;
					}
				}
				
				// && binds tighter than ||, so this accepts either a name without "*" whose parts
				// are all identifiers, such as "a.b.C" or "a.b.", or any name ending in ".*",
				// whose parts skip the identifier check. Both forms must be non-empty with no
				// space and no "..", so "a..b" fails.
				if (!newEntry.isEmpty() && !newEntry.contains(" ") && !newEntry.contains("..") && !newEntry.contains("*") && !isNotIdentifier || !newEntry.isEmpty() && !newEntry.contains(" ") && !newEntry.contains("..") &&  newEntry.endsWith(".*")) {
					boolean exist = false;
					for (Enumeration enumeration = doStudyListModel.elements(); enumeration.hasMoreElements();) {
						ExclusionEntry element = (ExclusionEntry) enumeration.nextElement();
						String elString;
						// When the new entry ends in ".", existing names are compared in that
						// form: both "a.b.*" and a class "a.b" become "a.b.", so either counts as
						// a duplicate. A new entry ending in ".*" also matches "a.b.". Other
						// entries need an exact match.
						if (newEntry.endsWith(".")) {
							if (element.name.endsWith("*")) {
								elString = element.name.substring(0, element.name.length() - 1);
							} else if (!element.name.endsWith(".")) {
								elString = element.name + ".";
							} else {
								elString = element.name;
							}
						} else if (newEntry.endsWith(".*")){
							elString = element.name.endsWith(".") ? element.name + "*" : element.name;
						} else {
							elString = element.name;
						}

						if (elString.equals(newEntry)) {
							exist = true;
							break;
						}
					}
					if(!exist){
						// The new entry starts enabled and keeps its typed form, so "a.b." is
						// stored without a "*".
						doStudyListModel.addElement(new ExclusionEntry(newEntry, true));
						btnSave.setEnabled(_projectIsManual);
						// The list now has at least one entry, so Check/Uncheck all is turned on.
						btnCheckUncheckAll.setEnabled(true);
					}else{
						Toolkit.getDefaultToolkit().beep(); // duplicate entry
					}
				} else {
					Toolkit.getDefaultToolkit().beep(); // blank or invalid entry
				}
			}
		});

		jPanelLayout.setHorizontalGroup(jPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				jPanelLayout.createSequentialGroup().addGroup(
						jPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(addDescription1)
								.addComponent(addDescription2)
								.addGroup(
										jPanelLayout.createSequentialGroup().addComponent(newEntryField).addComponent(
												addButton)))));

		jPanelLayout.setVerticalGroup(jPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
						jPanelLayout.createSequentialGroup().addComponent(addDescription1).addComponent(addDescription2)
								.addGroup(
										jPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
												addButton).addComponent(newEntryField))));
		return jPanel;
	}

	/**
	 * One check box instance paints every row: ticked when the entry is enabled, greyed when its
	 * name is read-only.
	 */
	private class DoStudyListRenderer extends JCheckBox implements ListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			ExclusionEntry entry = (ExclusionEntry) value;
			boolean isReadOnly = false;
			String name = entry.toString();
			for (String readOnly : readOnlyArray) {
				if (readOnly.equals(name)) {
					isReadOnly = true;
					break;
				}
			}
			setText(name);
			setSelected(entry.getEnabled());
			// Not opaque, so the list's white background shows through and selected rows are not
			// highlighted.
			setOpaque(false);
			setEnabled(!isReadOnly);
			return this;
		}
	}

	/**
	 * A name plus an on/off flag; the name is fixed and toString returns it, which the renderer,
	 * the read-only checks and write() all use.
	 */
	private class ExclusionEntry {
		private final String name;
		private boolean enabled;

		public ExclusionEntry(final String name, final boolean enabled) {
			this.name = name;
			this.enabled = enabled;
		}

		public final boolean getEnabled() {
			return enabled;
		}

		public final void toggle() {
			enabled = !enabled;
		}

		public final String toString() {
			return name;
		}

		/**
		 * Sets the flag directly; checkAll and unCheckAll use it.
		 */
		void setEnabled3(boolean b) {
			enabled = b;
		}
	}

	private String read() {
		return FileReader2.readText(_file).trim();
	}

	/**
	 * Joins entries with the first separator and each name to its flag "1" or "0" with the second,
	 * then overwrites _file. ".*" is replaced before "." so the star vanishes: "a.b.*" becomes
	 * "a/b/", "a.b.C" becomes "a/b/C", and the constructor turns "a/b/" back into "a.b.*".
	 */
	private void write() {
		StringBuffer sb = new StringBuffer();
		boolean notFirst = false;
		for (Enumeration enumeration = doStudyListModel.elements(); enumeration.hasMoreElements();) {
			ExclusionEntry element = (ExclusionEntry) enumeration.nextElement();
			if (notFirst)
				sb.append(SumConstants.separatorsSemicolonComma[0]);
			sb.append(element);
			sb.append(SumConstants.separatorsSemicolonComma[1]);
			if (element.getEnabled())
				sb.append("1");
			else
				sb.append("0");
			notFirst = true;
		}
		// package names are stored in slash form
		FileUtils.writeStringToFile(_file, sb.toString().replace(".*", "/").replace(".", "/"));
	}

	/**
	 * Turns on every entry, read-only ones included.
	 */
	private void checkAll() {
		for (Enumeration enumeration = doStudyListModel.elements(); enumeration.hasMoreElements();) {
			ExclusionEntry element = (ExclusionEntry) enumeration.nextElement();
			element.setEnabled3((true));
		}
	}

	/**
	 * Turns off every entry except read-only ones, which keep their flag.
	 */
	private void unCheckAll() {
		for (Enumeration enumeration = doStudyListModel.elements(); enumeration.hasMoreElements();) {
			ExclusionEntry element = (ExclusionEntry) enumeration.nextElement();
			boolean isReadOnly = false;
			String name = element.toString();
			for (String readOnly : readOnlyArray) {
				if (readOnly.equals(name)) {
					isReadOnly = true;
					break;
				}
			}
			if (!isReadOnly)
				element.setEnabled3(false);
		}
	}

	/**
	 * Rebuilds the model from SumConstants.buildExcludedPackageList(), parsed the same way as the
	 * file in the constructor. Unlike the constructor, it sets the label to Uncheck all without
	 * looking at the flags.
	 */
	private void setDefaultExclusions() {

 		String content = SumConstants.buildExcludedPackageList();
		content = content.replace("/", ".");
		String entries[] = content.split(SumConstants.separatorsSemicolonComma[0]);
		doStudyListModel.clear();
		for (String entry : entries) {
			if (entry.length() > 0) {
				String[] tmp = entry.split(SumConstants.separatorsSemicolonComma[1]);
				String name = "";
				if (tmp[0].endsWith(".")) { // package=> *
					name = "*";
				}
				boolean enable = false;
				if (0 != Integer.parseInt(tmp[1])) {
					enable = true;
				}
				doStudyListModel.addElement(new ExclusionEntry(tmp[0] + name, enable));
			}
		}
		btnCheckUncheckAll.setText("Uncheck all");
	}	

	/**
	 * Created by the field initializer, which runs before the constructor body, so the constructor
	 * can fill it.
	 */
	private DefaultListModel doStudyListModel = new DefaultListModel();
	private JList doStudyList;
	/**
	 * Read once in the constructor and overwritten in full on each Save.
	 */
	private File _file = null;
	private boolean _projectIsManual;

	private JPanel buttonPanel;
	private JButton btnSave;
	private JButton btnSetDefaultDNS;
	private JButton btnCheckUncheckAll;
	private JPanel entryAndButtonsPanel;

	private static final String controlName = "DNS Classes";

}
