/*
 * Shows an editable list of method entries, each a "name(descriptor)return,class" string with a
 * checkbox, loaded from one file and saved back to it. The constructor reads the file through
 * read(), turns every "/" into ".", splits the text into entries with the two
 * SumConstants.commentMarkers, and fills the shared DefaultListModel. The JList, the renderer, the
 * buttons and write() all work on that model. Clicking a row toggles its checkbox, the popup
 * removes a row, the Add panel validates typed text before appending it, and the check/uncheck
 * button sets every entry at once. Each such change enables Save only for manual projects; Save
 * calls write(), which turns "." back into "/" and disables itself until the next change.
 */
package sum.ee.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

import sum.crypto.util.Const;
import sum.crypto.util.SumUtil;
import sum.util.FileReader2;
import sum.util.FileUtils;
import sum.util.SumConstants;

public class DnsMethodsPanel extends JPanel {

	private static final Logger logger = Logger.getLogger(DnsMethodsPanel.class
			.getName());

	/**
	 * File the entries are read from at construction and rewritten on every Save; it is never
	 * reassigned.
	 */
	private final File _file;

	/**
	 * When false, Add is disabled and list edits never enable Save, so the file cannot be
	 * rewritten from this panel, although checkboxes still toggle in memory.
	 */
	private boolean _projectIsManual;

	/**
	 * True while the model holds changes made since loading or the last Save, because every
	 * editing path enables the button and only the Save action disables it.
	 */
	protected boolean isSaveEnabled() {
		return btnSave.isEnabled();
	}

	private static final String borderText = "These Methods will not be studied";

	/**
	 * Messages for the Add validation, one per rejected case; each is logged as a warning and also
	 * shown in a dialog over the main frame.
	 */
	private static final String warn1 = "Expecting character ',' as a separator"
			+ " between method signature and class name.\n"
			+ "Example: method()V,pack.ClassName";
	private static final String warn2 = "Expecting method bytecode description "
			+ "after method name.\n"
			+ "Example: method_name(Ljava/lang/Object;)Ljava/lang/Thread;,pack.ClassName";
	private static final String warn3 = "Comma is not permitted within method bytecode signature.";
	private static final String warn4 = "Return value is missing after closing parenthesis.\n"
			+ "For example, use S, I, J, D, Z, B, V, Ljava/lang/Object;"
			+ " for short, int, long, double, boolean, byte, void or Object.";
	private static final String warn4_1 = "Invalid return value notation after closing parenthesis.\n"
			+ "For example, use S, I, J, D, Z, B, or V; for short, int, long, double, boolean, byte, or void.";

	private static final String warn5 = "Return value for reference types starts with 'L' and ends"
			+ " with ';' like in  Ljava/lang/Object; \n   or in [Ljava/lang/String; ";

	protected DnsMethodsPanel(File file, boolean projectIsManual) {
		setLayout(new BorderLayout());
		_file = file;
		_projectIsManual = projectIsManual;
		// The file text is trimmed, every "/" becomes ".", and the first marker splits it into
		// entries; each entry is then split by the second marker into a name and an integer flag.
		// An empty file yields a single empty token, which the length check skips, leaving the
		// list empty. A token with no second part, or with a non-integer flag, throws out of the
		// constructor.
		String[] tokens = read().replace("/", ".").split(
				SumConstants.commentMarkers[0]);

		// populate model for JList - doStudyListModel - with method entries

		doStudyListModel.clear();
		String methodName;
		// Holds the first entry's flag, or stays null when the file has no entries; it decides the
		// initial label and enablement of the check/uncheck button.
		Boolean is_enabled_first = null;
		boolean enabled; // checkBox state
		for (String token : tokens) {
			if (token.length() > 0) {
				String[] parts = token.split(SumConstants.commentMarkers[1]);
				methodName = parts[0] + "";
				// Any non-zero number counts as checked, so "1" and "2" both load as enabled;
				// write() only ever emits 1 or 0.
				enabled = Integer.parseInt(parts[1]) != 0;
				doStudyListModel.addElement(new MethodEntry(methodName, enabled));
				if (is_enabled_first == null) {
					// store first element value
					is_enabled_first = enabled ? Boolean.TRUE : Boolean.FALSE;
				}
			}
		}
		entryAndButtonsPanel = new JPanel();
		buttonPanel = new JPanel();
		// Create 2 buttons - save and check-uncheck all over the list
		btnSave = new JButton();
		btnSave.setText("Save");
		btnSave.setToolTipText("Save changes");
		btnSave.setFont(MainView.BUTTON_FONT);
		btnSave.setEnabled(false);
		btnSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				write(); // store state into file
				btnSave.setEnabled(false); // reflect that states are saved
											// (synchronized with file state)
			}
		});
		btnCheckUncheckAll = new JButton();
		btnCheckUncheckAll.setFont(MainView.BUTTON_FONT);
		// Enabled for editable (manual) filters unless the list is empty
		btnCheckUncheckAll.setEnabled( _projectIsManual );
		
		// Whether text will be " Check all " or "Uncheck all" 
		// depends on the state of the first entry
		if (is_enabled_first == null) {
			// With no entries the button is disabled whatever the project kind, until Add enables
			// it.
			btnCheckUncheckAll.setEnabled(false);
			btnCheckUncheckAll.setText("Uncheck all");
		} else {
			if (is_enabled_first == Boolean.FALSE) {
				// set text to -> Check all
				btnCheckUncheckAll.setText(" Check all ");
			} else {
				// set text to -> Uncheck all
				btnCheckUncheckAll.setText("Uncheck all");
			}
		}

		btnCheckUncheckAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// The label doubles as the state: this compares against the exact text "Uncheck
				// all", so every label string set for this button must match it exactly, including
				// the padded " Check all ". After unchecking, the label flips to " Check all ",
				// and the reverse.
				if (btnCheckUncheckAll.getText().equals("Uncheck all")) {
					unCheckAll();
					btnCheckUncheckAll.setText(" Check all ");
					doStudyList.repaint(); // update view
				} else {
					checkAll();
					btnCheckUncheckAll.setText("Uncheck all");
					doStudyList.repaint(); // update view
				}
				// States have changed - enable save button (disabled when saved)
				btnSave.setEnabled( _projectIsManual );
			}
		});
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(btnCheckUncheckAll);
		buttonPanel.add(btnSave);

		// Must run before the height computation below, since getDoStudyList sets the fixed cell
		// height of 20 that the preferred size is derived from.
		doStudyList = getDoStudyList(doStudyListModel);

		JScrollPane doStudyListScrollPane = new JScrollPane();
		doStudyList.setBackground(Color.white);
		doStudyList.setOpaque(true);
		doStudyListScrollPane.setBorder(BorderFactory.createTitledBorder(null,
				borderText, TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, Const.tahomaFont, Color.black));
		int howManyRowsVisible = 20;
		int prefScrollPaneWidth = 300;
		// 20 rows at the 20-pixel fixed cell height give a preferred viewport of 300 by 400
		// pixels.
		int prefScrollPaneHeight = howManyRowsVisible
				* doStudyList.getFixedCellHeight();
		doStudyListScrollPane.setPreferredSize(new Dimension(
				prefScrollPaneWidth, prefScrollPaneHeight));
		doStudyListScrollPane.setViewportView(doStudyList);

		JLabel jLabel1 = new JLabel();
		jLabel1.setText("DNS Methods");
		add(jLabel1, BorderLayout.NORTH);
		add(doStudyListScrollPane, BorderLayout.CENTER);

		entryAndButtonsPanel.setLayout(new BorderLayout());
		entryAndButtonsPanel.add(getAddEntryPanel(), BorderLayout.NORTH);
		entryAndButtonsPanel.add(buttonPanel, BorderLayout.SOUTH);
		add(entryAndButtonsPanel, BorderLayout.SOUTH);
	}

	private JList doStudyList;

	private JList getDoStudyList(ListModel doStudyListModel) {
		doStudyList = new JList(doStudyListModel);
		doStudyList
				.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		doStudyList.setFixedCellHeight(20);
		doStudyList.setCellRenderer(new DoStudyListRenderer());

		doStudyList.addMouseListener(new MouseAdapter() {
			// A left click flips the checkbox of the currently selected entry and repaints; on an
			// empty list getSelectedValue returns null and nothing happens.
			public void mouseClicked(MouseEvent e) {
				MethodEntry selectedEntry = (MethodEntry) doStudyList
						.getSelectedValue();
				if (null != selectedEntry && e.getButton() == MouseEvent.BUTTON1) {
					selectedEntry.toggle();
					doStudyList.repaint(); // update view
					btnSave.setEnabled( _projectIsManual ); // Enable save
															// button (indicate
															// that must be
															// saved when
															// changed)
				}
			}

			// Popup triggers arrive on press on some platforms and on release on others, so both
			// handlers route to handlePopup.
			public void mousePressed(MouseEvent e) {
				handlePopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				handlePopup(e);
			}

			private boolean handlePopup(MouseEvent e) {
				boolean processed = false;
				if (e.isPopupTrigger()) {
					// The row under the pointer is selected first so the popup acts on it;
					// locationToIndex returns -1 for an empty list, leaving the selection as it
					// was.
					int index = doStudyList.locationToIndex(e.getPoint());
					if (index >= 0) doStudyList.setSelectedIndex(index);
					MethodEntry selectedEntry = (MethodEntry) doStudyList
							.getSelectedValue();
					if (null == selectedEntry) {
						return false;
					}
					JPopupMenu menu = getPopupMenu(selectedEntry);
					if (menu != null) {
						// The popup is placed at the pointer position relative to the list.
						double ll = getLocation(null).getY();
						int mainDisp = (int) ll;
						int x = e.getX();
						int y = e.getY();
						// The event coordinates are relative to the list, since the listener is
						// attached to it, so the menu opens at the pointer.
						menu.show(doStudyList, x, y);
						processed = true;
					}
				}
				return processed;
			}
		});
		return doStudyList;
	}

	/**
	 * Builds a fresh one-item menu per popup. The Remove action captures the entry object and
	 * removes that exact instance from the model, so it still applies if the selection changes
	 * before the click.
	 */
	private final JPopupMenu getPopupMenu(final MethodEntry currentEntry) {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem rem = new JMenuItem("Remove");
		menu.add(rem);
		rem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				doStudyListModel.removeElement(currentEntry);
				btnSave.setEnabled( _projectIsManual ); // Enable save
														// button
														// (indicate that
														// changes
														// must be saved)
			}
		});
		return menu;
	}

	/**
	 * Builds the entry form: two example labels above a text field and an Add button, laid out
	 * with GroupLayout. The Add handler runs its checks in order and stops at the first failure,
	 * either with a logged dialog or with a beep.
	 */
	private JPanel getAddEntryPanel() {

		JPanel tqhPanel = new JPanel();

		GroupLayout gl = new GroupLayout(tqhPanel);
		tqhPanel.setLayout(gl);

		gl.setAutoCreateGaps(true);
		gl.setAutoCreateContainerGaps(true);

		JLabel tquestion = new JLabel();
		tquestion.setText("Example:  main([Ljava/lang/String;)V,a.b.C");
		tquestion
				.setToolTipText("method_name - method bytecode description - comma - class name");

		JLabel tsample = new JLabel();
		tsample.setText("          run()V,java.lang.Thread");
		tsample.setToolTipText("method_name - method bytecode description"
				+ " - comma - class name");

		final JTextField entryTextField = new JTextField();

		JButton addEntryButton = new JButton("Add");
		addEntryButton.setFont(MainView.BUTTON_FONT);
		addEntryButton.setEnabled(_projectIsManual);

		addEntryButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {

				// Guards the handler so a disabled Add button, as in non-manual projects, adds
				// nothing.
				if (!e.getComponent().isEnabled()) {
					return;
				}

				boolean isFormatOK = true;

				String entryText = entryTextField.getText().trim();
				// Check the entry:
				// 1) String must not be empty
				// 2) Must not contain whitespaces, double dots, '*' or '#'

				if (entryText.isEmpty()) {
					return;
				}

				// Both indices are first occurrences: the first comma separates the signature from
				// the class name, and the first ")" closes the parameter list.
				int comNdx = entryText.indexOf(","); // first comma
				if (comNdx == -1) {
					logger.warn(warn1);
					SumUtil.showMessage(
							RaceCatcher.getMainView().getFrame(),
							warn1,
							"Warning", JOptionPane.OK_OPTION, null);
					return;
				}

				int rParNdx = entryText.indexOf(")");
				if (rParNdx == -1) { // NOT FOUND - method description is missing
					logger.warn(warn2);
					SumUtil.showMessage(
							RaceCatcher.getMainView().getFrame(),
							warn2,
							"Warning", JOptionPane.OK_OPTION, null);
					return;
				}

				// A comma before the first ")" lies inside the parameters, as in "m(I,J)V,a.B",
				// where the comma at index 3 precedes ")" at index 5.
				if (comNdx < rParNdx) { // Inadmissible comma within method
										// signature
					logger.warn(warn3);
					SumUtil.showMessage(
							RaceCatcher.getMainView().getFrame(),
							warn3,
							"Warning", JOptionPane.OK_OPTION, null);
					return;
				}

				// The return descriptor is the text between ")" and the comma; for
				// "main([Ljava/lang/String;)V,a.b.C" it is "V".
				String returnValue = entryText.substring(rParNdx + 1, comNdx);

				// Inspect return values
				if (returnValue.isEmpty()) {
					logger.warn(warn4);
					SumUtil.showMessage(
							RaceCatcher.getMainView().getFrame(),
							warn4,
							"Warning", JOptionPane.OK_OPTION, null);
					return;
				}

				// Only S, I, J, D, F, C, Z, V and B are accepted as one-character return types.
				if (returnValue.length() == 1) {
					// 1 char long return value
					if (returnValue.equals("S") || returnValue.equals("I")
							|| returnValue.equals("J")
							|| returnValue.equals("D")
							|| returnValue.equals("F")
							|| returnValue.equals("C")
							|| returnValue.equals("Z")
							|| returnValue.equals("V")
							|| returnValue.equals("B")) {
						// for short, int, long, double, float, char, boolean, byte, or void
						// ok

					} else {
						logger.warn(warn4_1);
						SumUtil.showMessage(
								RaceCatcher.getMainView().getFrame(),
								warn4_1,
								"Warning", JOptionPane.OK_OPTION, null);
						return;
					}
				} else { // Return value is longer
					// may be
					// Ljava/lang/Object;
					// or [Ljava/lang/String;
					if (returnValue.startsWith("[")) {
						// Arrays of reference types must end with ";"; other array descriptors
						// such as "[I" pass without further checks.
						if (returnValue.startsWith("[L")) {
							// Check whether array is of reference types
							if (returnValue.endsWith(";")) {
								// ; found
							} else {
								logger.warn(warn5);
								SumUtil
										.showMessage(
												RaceCatcher.getMainView()
														.getFrame(),
												warn5,
												"Warning", JOptionPane.OK_OPTION,
												null);
								return;
							}
						}
					} else {
						// Non-array descriptors longer than one character must have the form
						// "Ljava/lang/Object;", starting with L and ending with ";".
						if (returnValue.startsWith("L")
								&& returnValue.endsWith(";")) {
							// ok
						} else {
							logger.warn(warn5);
							SumUtil.showMessage(
									RaceCatcher.getMainView().getFrame(),
									warn5,
									"Warning", JOptionPane.OK_OPTION, null);
							return;
						}
					}
				}

				// 2) Check the remaining/trailing substring
				String[] columnCheck = entryText.split(",");
				// split drops trailing empty strings, so "m()V," yields a single piece and is
				// rejected here with a beep.
				if (columnCheck.length < 2) {
					// class name is missing after the comma
					Toolkit.getDefaultToolkit().beep();
					return;
				}
				String methodSignature = columnCheck[0];
				// Only the second comma-separated piece is validated as the class name, and each
				// of its dot-separated segments must pass SumUtil.isValidIdentifier; for "a.b.C"
				// it checks "a", "b" and "C".
				String qualifiedName = columnCheck[1];

				String[] namecheck = qualifiedName.split("\\.");
				boolean isStartCharOK;
				for (String aSegment : namecheck) {
					isStartCharOK = SumUtil.isValidIdentifier(aSegment);
					if (!isStartCharOK) {
						isFormatOK = false;
						break;
					}
				}

				if (entryText.isEmpty()) { // no text is entered
					isFormatOK = false;
				}
				if (entryText.contains(" ")) { // there should be no space
					isFormatOK = false;
				}
				if (entryText.contains("..")) { // no empty name segments
					isFormatOK = false;
				}
				if (entryText.contains("*")) { // asterisk must not be here !
					isFormatOK = false;
				}
				if (entryText.contains("#")) { // '#' must not be here !
					isFormatOK = false;
				}
				if (isFormatOK) {
					// Check for conflicts - don't enter the same value
					// several times.

					String checkName;
					// The duplicate check compares the typed text with each existing name. For
					// text ending in ".", an existing name is normalised first by dropping a
					// trailing "*" or appending a missing ".", so "x,a.b.*" and "x,a.b" both match
					// "x,a.b.". Other text is compared with names unchanged.
					boolean isInConflict = false;
					Enumeration<MethodEntry> entries = doStudyListModel
							.elements();
					while (entries.hasMoreElements()) {
						MethodEntry e2check = (MethodEntry) entries
								.nextElement();
						if (entryText.endsWith(".")) { // entry is package ending
														// with '.'

							if (e2check.name.endsWith("*")) {
								// check entry without asterisk '*'
								checkName = e2check.name.substring(0,
										e2check.name.length() - 1);
							} else {
								if (e2check.name.endsWith(".")) {
									// already ends with '.' - check without changes
									checkName = e2check.name;
								} else {
									// w/o '.' at the end.
									checkName = e2check.name + ".";
								}
							}
						} else if (entryText.endsWith(".*")) { // entry is
																// package
																// ending with
																// '.*'
							checkName = e2check.name;
						} else { // entry is only class
							checkName = e2check.name;
						}
						if (checkName.equals(entryText)) {
							isInConflict = true;
							break;
						}
					}
					if (isInConflict) {
						Toolkit.getDefaultToolkit().beep();
						return;
					}

					// Add entry to the model
					doStudyListModel.addElement(new MethodEntry(entryText, true));// enabled
																			// by default
					btnSave.setEnabled( _projectIsManual ); // Enable save
															// button (indicate
															// that must be
															// saved)
					btnCheckUncheckAll.setEnabled(true); // list is not empty
															// any more
				} else {
					// Invalid input - beep
					Toolkit.getDefaultToolkit().beep();
					return;
				}

			}
		});

		// Horizontally the labels and the field-plus-button row share one leading column;
		// vertically they stack in that order, with the field and button on one row.
		gl.setHorizontalGroup(gl.createParallelGroup(Alignment.LEADING)
				.addGroup(
						gl.createSequentialGroup()
								.addGroup(
										gl
												.createParallelGroup(
														GroupLayout.Alignment.LEADING)
												.addComponent(tquestion)
												.addComponent(tsample)
												.addGroup(
														gl
																.createSequentialGroup()
																.addComponent(
																		entryTextField)
																.addComponent(
																		addEntryButton)))));

		gl
				.setVerticalGroup(gl
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								Alignment.TRAILING,
								gl
										.createSequentialGroup()
										.addComponent(tquestion)
										.addComponent(tsample)
										.addGroup(
												gl
														.createParallelGroup(
																GroupLayout.Alignment.LEADING)
														.addComponent(
																addEntryButton)
														.addComponent(
																entryTextField))

						)
						)

		;

		return tqhPanel;
	}

	// ************************************************
	private String read() {
		// Trimmed so surrounding whitespace or a final newline does not produce an extra token
		// when the constructor splits the content.
		String content = FileReader2.readFileToString(_file).trim();
		return content;
	}

	private void write() {
		StringBuffer buffer = new StringBuffer();
		boolean isNotFirst = false; // to avoid printing SEPARATOR before first
									// token
		Enumeration<MethodEntry> items = doStudyListModel.elements();
		while (items.hasMoreElements()) {
			MethodEntry methodEntry = (MethodEntry) items.nextElement();
			if (isNotFirst) {
				buffer.append(SumConstants.commentMarkers[0]);
			}
			buffer.append(methodEntry);// method name
			buffer.append(SumConstants.commentMarkers[1]);
			if (methodEntry.isEnabled()) {
				buffer.append("1");
			} else {
				buffer.append("0");
			}
			isNotFirst = true;
		}
		FileUtils.writeStringToFile(_file, (buffer.toString())
				.replace(".*", "/").replace(".", "/"));
	}

	private static final String controlName = "DNS Methods";

	/**
	 * Sets each flag directly rather than toggling, so a mixed list ends uniformly checked; the
	 * caller repaints and enables Save.
	 */
	private void checkAll() {
		Enumeration elements = doStudyListModel.elements();
		while (elements.hasMoreElements()) {
			((MethodEntry) elements.nextElement()).setEnabled2(true);
		}
	}

	/**
	 * Same walk as checkAll, clearing every flag; repainting and enabling Save are left to the
	 * caller.
	 */
	private void unCheckAll() {
		Enumeration elements = doStudyListModel.elements();
		while (elements.hasMoreElements()) {
			((MethodEntry) elements.nextElement()).setEnabled2(false);
		}
	}

	/**
	 * The field initializer runs before the constructor body even though it is declared later, so
	 * the constructor's clear() and addElement calls see a ready, empty model.
	 */
	private final DefaultListModel doStudyListModel = new DefaultListModel();

	/**
	 * Renderer for rendering checkbox in front of entries.
	 */
	private class DoStudyListRenderer extends JCheckBox implements
			ListCellRenderer {
		public DoStudyListRenderer() {
			super();
		}

		/**
		 * One checkbox instance paints every row. Its text and checked state are reset from the
		 * entry on each call, and the selection and focus flags are ignored, so selected rows look
		 * the same as the others. Setting opaque to false lets the list's white background show
		 * through.
		 */
		public Component getListCellRendererComponent(JList list, Object value,
				int row, boolean isSelected, boolean hasFocus) {
			MethodEntry checkBoxEntry = (MethodEntry) value;
			setText(checkBoxEntry.toString());
			setSelected(checkBoxEntry.isEnabled());
			setOpaque(false);
			setEnabled(true);
			return this;
		}
	}

	/**
	 * Model class - a method entry of the list with its checkbox state.
	 *
	 */
	private class MethodEntry {
		/**
		 * The name is the text shown and written; it is fixed after construction, so a name
		 * changes only by removing the entry and adding it again.
		 */
		private final String name;
		private boolean enabled;

		public MethodEntry(String name, boolean enabled) {
			this.name = name;
			this.enabled = enabled;
		}

		public final boolean isEnabled() {
			return enabled;
		}

		public final void toggle() {
			enabled = !enabled;
		}

		/**
		 * Both the renderer and write() use this as the entry's text.
		 */
		public final String toString() {
			return name;
		}

		void setEnabled2(boolean enabled2) {
			this.enabled = enabled2;
		}
	}

	private final JPanel buttonPanel;
	private JButton btnSave;
	private JButton btnCheckUncheckAll;
	private final JPanel entryAndButtonsPanel;

}
