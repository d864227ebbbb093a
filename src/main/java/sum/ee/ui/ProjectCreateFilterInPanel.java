/*
 * Swing panel that edits a list of include filters for packages and classes, stored in a file. The
 * constructor reads the file, turns '/' into '.', splits it into entries of path and 0/1 flag, and
 * fills the shared list model, which every handler then edits. Users toggle an entry by clicking
 * it, remove it through a popup menu, or add one through the text field. Save writes the model
 * back with '.' turned into '/'. Editing controls and Save take effect only when the project is
 * manual.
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
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import sum.crypto.util.Const;
import sum.crypto.util.SumUtil;
import sum.util.FileReader2;
import sum.util.FileUtils;
import sum.util.SumConstants;

@SuppressWarnings("serial")
public class ProjectCreateFilterInPanel extends JPanel
{
	/**
	 * Save is enabled only by an edit in a manual project and is disabled again after write, so
	 * true means there are unsaved edits.
	 */
	protected boolean isSaveEnabled()
	{
		return btnSave.isEnabled();
	}
	
	/**
	 * Read once at construction and overwritten on every Save.
	 */
	private File _file = null;
	/**
	 * Gates the Save, Add and check-all controls; when false the list can still be toggled but
	 * never saved.
	 */
	private boolean _projectIsManual;
	
	protected ProjectCreateFilterInPanel(File file, boolean manual)
	{
		setLayout(new BorderLayout());
		_file = file;
		_projectIsManual = manual;
		// The trimmed text is split on the first separator. An empty file gives one empty entry,
		// which the length check below skips.
		String[] entries = this.read().replace("/", ".").split(SumConstants.separatorsSemicolonComma[0]);
		doStudyListModel.clear();
		Boolean firstState = null;
		for(String e:entries)
		{
			if(e.length() > 0)
			{			
				// Splits into path and flag on the second separator. A missing flag throws
				// ArrayIndexOutOfBoundsException, and a flag that is not an integer throws
				// NumberFormatException.
				String[] triple = e.split(SumConstants.separatorsSemicolonComma[1]);				
				String suffix = ""; //path item postfix
				// A package entry gets a star for display. For example, stored "a/b/" becomes
				// "a.b." and is then shown as "a.b.*".
				if(triple[0].endsWith("."))
					suffix = "*";
				// Any nonzero flag counts as checked.
				boolean checked = 0 != Integer.parseInt(triple[1]);
				doStudyListModel.addElement(new FilterEntry(triple[0] + suffix, checked));
				// The first entry's flag picks the initial label of the check-all button.
				if(firstState == null)
					firstState = checked ? Boolean.TRUE : Boolean.FALSE;
			}
		}
		
		entryAndButtonsPanel = new JPanel();
		
		buttonPanel = new JPanel();
		
		btnSave = new JButton();
		btnSave.setText("Save");
		btnSave.setToolTipText("Save changes");
		btnSave.setFont(MainView.BUTTON_FONT);
		// Starts disabled and is enabled only by an edit.
		btnSave.setEnabled(false);
		btnSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				write();
				btnSave.setEnabled(false);
			}
		});
		
		btnCheckUncheckAll = new JButton();
		btnCheckUncheckAll.setFont(MainView.BUTTON_FONT);
		btnCheckUncheckAll.setEnabled(_projectIsManual);
		// With no entries the button stays disabled even in a manual project; adding an entry
		// enables it again.
		if(firstState == null)
		{
			btnCheckUncheckAll.setEnabled(false);
			btnCheckUncheckAll.setText("Uncheck all");
		}
		else
			if(firstState == Boolean.FALSE)
				btnCheckUncheckAll.setText(" Check all ");
			else
				btnCheckUncheckAll.setText("Uncheck all");

		btnCheckUncheckAll.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent actionEvent)
			{
				// The label doubles as the toggle state, so this text must match the labels set
				// elsewhere exactly, including the padded " Check all ".
				if(btnCheckUncheckAll.getText().equals("Uncheck all"))
				{
					unCheckAll();
					btnCheckUncheckAll.setText(" Check all ");
					doStudyList.repaint();
				}
				else
				{
					checkAll();
					btnCheckUncheckAll.setText("Uncheck all");
					doStudyList.repaint();
				}
				btnSave.setEnabled(_projectIsManual);
			}			
		});		
		
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(btnCheckUncheckAll);
		buttonPanel.add(btnSave);
		
		doStudyList = getDoStudyList(doStudyListModel);
		
		JScrollPane listScroller = new JScrollPane();
		doStudyList.setBackground(Color.white);
		doStudyList.setOpaque(true);
		
		listScroller.setBorder(BorderFactory.createTitledBorder(	null,	borderText, TitledBorder.DEFAULT_JUSTIFICATION,
																	TitledBorder.DEFAULT_POSITION, Const.tahomaFont,	Color.BLACK));
		int lines = 20;
		int width = 300;
		// Relies on getDoStudyList having set a fixed cell height of 20: 20 × 20 lines gives 400
		// px.
		int height = doStudyList.getFixedCellHeight() * lines;
		listScroller.setPreferredSize(new Dimension(width, height));
		listScroller.setViewportView(doStudyList);
		
		JLabel labelUp = new JLabel();
		labelUp.setText(controlName);
		add(labelUp, BorderLayout.NORTH);

		add(listScroller, BorderLayout.CENTER);

		entryAndButtonsPanel.setLayout(new BorderLayout());
		entryAndButtonsPanel.add(getAddEntryPanel(), BorderLayout.NORTH);
		entryAndButtonsPanel.add(buttonPanel, BorderLayout.SOUTH);
		add(entryAndButtonsPanel, BorderLayout.SOUTH);
	
	}//constructor
	/**
	 * Assigns the field as well as returning it, so the listeners below can refer to doStudyList.
	 */
	private JList getDoStudyList(ListModel listModel)
	{
		doStudyList = new JList(listModel);
		doStudyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		doStudyList.setFixedCellHeight(20);
		doStudyList.setCellRenderer(new DoStudyListRenderer());
		
		doStudyList.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent event)
			{
				// A left click first selects the row and then toggles the selected entry. The flag
				// changes without a model event, which is why the repaint is needed.
				FilterEntry item = (FilterEntry)doStudyList.getSelectedValue();
				if(null != item && event.getButton() == MouseEvent.BUTTON1)
				{
					item.toggle();
					doStudyList.repaint();
					btnSave.setEnabled(_projectIsManual);
				}
			}
			
			public void mousePressed(MouseEvent e) { handlePopupTrigger(e);	}

			public void mouseReleased(MouseEvent e) { handlePopupTrigger(e); }
	
			private boolean handlePopupTrigger(MouseEvent e)
			{
				if(e.isPopupTrigger())
				{
					// The row under the pointer is selected first, so the menu acts on it.
					int index = doStudyList.locationToIndex(e.getPoint());
					// locationToIndex returns -1 when the list is empty.
					if(index >= 0)
						doStudyList.setSelectedIndex(index);
					FilterEntry item = (FilterEntry)doStudyList.getSelectedValue();
					if(null == item)
						return false;
					JPopupMenu menu = getPopupMenu(item);
					if(menu != null)
					{
						int x = e.getX();
						int y = e.getY();
						menu.show(doStudyList, x, y);
						return true;
					}
				}
				return false;
			}		
		});
		return doStudyList;
	}
	/**
	 * The Remove action is bound to the entry captured when the menu opens.
	 */
	private JPopupMenu getPopupMenu(final FilterEntry entry)
	{
		JPopupMenu menu = new JPopupMenu();
		
		JMenuItem item;
		menu.add(item = new JMenuItem("Remove"));
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				// FilterEntry does not override equals, so this removes that exact object.
				doStudyListModel.removeElement(entry);
				btnSave.setEnabled(_projectIsManual);	
			}});
		return menu;
	}
	
	private JPanel getAddEntryPanel()
	{
		JPanel addEntryPanel = new JPanel();
		GroupLayout gl_addEntryPanel = new GroupLayout(addEntryPanel);
		addEntryPanel.setLayout(gl_addEntryPanel);
		
		gl_addEntryPanel.setAutoCreateGaps(true);
		gl_addEntryPanel.setAutoCreateContainerGaps(true);
		
		JLabel label1 = new JLabel();
		label1.setText("Example: a.b.  - for all classes in package a.b");
		
		JLabel label2 = new JLabel();
		label2.setText("         a.b.C - for class a.b.C");
		
		final JTextField entryField = new JTextField();
		
		final JButton btnAdd = new JButton("Add");
		btnAdd.setFont(MainView.BUTTON_FONT);
		btnAdd.setEnabled(_projectIsManual);
		btnAdd.addMouseListener(new MouseAdapter(){
		@Override
		public void mouseClicked(MouseEvent arg0)
		{
			if(!btnAdd.isEnabled())
				return;
			// Set to true when any dot-separated part fails SumUtil.isValidIdentifier. split drops
			// trailing empty strings, so "a.b." checks only "a" and "b".
			boolean identifier = false;
			String entry = entryField.getText();
			String[] el = entry.split("\\.");
			for(String e:el)
				if(!SumUtil.isValidIdentifier(e))
				{
					identifier = true;
					break;
				}
			
			// Accepted input has no spaces and no "..". It must either contain no '*' with every
			// part valid, or end in ".*"; that second form skips the identifier check.
			if((!entry.isEmpty() && !entry.contains(" ") && !entry.contains("..") && !entry.contains("*") && !identifier) 
			|| (!entry.isEmpty() && !entry.contains(" ") && !entry.contains("..") && entry.endsWith(".*")))
			{
				boolean contains = false;
				Enumeration<FilterEntry> entries = doStudyListModel.elements();
				while(entries.hasMoreElements())
				{
					FilterEntry fe = entries.nextElement();
					String s = "";
					// Each stored path is reshaped to the form of the typed entry before
					// comparing. For "a.b.", stored "a.b.*" or "a.b" becomes "a.b.". For "a.b.*",
					// stored "a.b." becomes "a.b.*".
					if(entry.endsWith("."))
					{
						if(fe.path.endsWith("*")) //strip star
							s = fe.path.substring(0, (fe.path.length() - 1));
						else
							if(!fe.path.endsWith("."))
								s = fe.path + ".";
							else
								s = fe.path;		
					}
					else
						if(entry.endsWith(".*"))
							s = fe.path.endsWith(".") ? fe.path + "*" : fe.path;
						else
							s = fe.path;
					
					if(s.equals(entry))
					{
						contains = true;
						break;						
					}
				}//while
				if(!contains)
				{
					// New entries start checked and are stored exactly as typed, so "a.b." keeps
					// no star until the file is reloaded.
					doStudyListModel.addElement(new FilterEntry(entry, true));
					btnSave.setEnabled(_projectIsManual);
					btnCheckUncheckAll.setEnabled(_projectIsManual);
				}
				else
					Toolkit.getDefaultToolkit().beep();
			}
			else
				Toolkit.getDefaultToolkit().beep();
		}
	});
		
		gl_addEntryPanel.setHorizontalGroup(gl_addEntryPanel.createParallelGroup(Alignment.LEADING)
			.addGroup(gl_addEntryPanel.createSequentialGroup()
				.addGroup(gl_addEntryPanel.createParallelGroup(Alignment.LEADING)
					.addComponent(label1)
					.addComponent(label2)
					.addGroup(gl_addEntryPanel.createSequentialGroup()
						.addComponent(entryField)
						.addComponent(btnAdd)))));
		gl_addEntryPanel.setVerticalGroup(gl_addEntryPanel.createParallelGroup(Alignment.LEADING)
			.addGroup(Alignment.TRAILING, gl_addEntryPanel.createSequentialGroup()
				.addComponent(label1)
				.addComponent(label2)
				.addGroup(gl_addEntryPanel.createParallelGroup(Alignment.LEADING)
					.addComponent(btnAdd)
					.addComponent(entryField))));
		
		return addEntryPanel;
	} 

	private String read()
	{
		// The trim keeps trailing whitespace or a newline out of the last entry's flag.
		return FileReader2.readText(_file).trim();
	}

	private void write()
	{
		// Entries are joined as path, second separator, then 1 or 0, with the first separator
		// between entries.
		StringBuffer buffer = new StringBuffer();
		boolean sep = false;
		Enumeration<FilterEntry> entries = doStudyListModel.elements();
		while(entries.hasMoreElements())
		{
			FilterEntry entry = entries.nextElement();
			if(sep)
				buffer.append(SumConstants.separatorsSemicolonComma[0]);
			buffer.append(entry);
			buffer.append(SumConstants.separatorsSemicolonComma[1]);
			if(entry.isChecked())
				buffer.append("1");
			else
				buffer.append("0");
				
			sep = true;
		}
		FileUtils.writeStringToFile(_file, buffer.toString().replace(".*", "/").replace(".", "/"));
	}
	
	/**
	 * Builds the same text as write but does not write it. Class entries get a trailing '.', so
	 * every path ends in '/'; for example "a.b.C" becomes "a/b/C/".
	 */
	private String testData()
	{
		StringBuffer buffer = new StringBuffer();
		boolean sep = false;
		Enumeration<FilterEntry> entries = doStudyListModel.elements();
		while(entries.hasMoreElements())
		{
			FilterEntry entry = entries.nextElement();
			if(sep)
				buffer.append(SumConstants.separatorsSemicolonComma[0]);
			buffer.append(entry);
			if(!entry.path.endsWith(".*") && !entry.path.endsWith("."))
				buffer.append(".");
			buffer.append(SumConstants.separatorsSemicolonComma[1]);
			if(entry.isChecked())
				buffer.append("1");
			else
				buffer.append("0");
				
			sep = true;
		}
		return buffer.toString().replace(".*", "/").replace(".", "/");
	}
	
	/**
	 * Changes flags without notifying the model, so callers must repaint.
	 */
	private void checkAll()
	{
		Enumeration<FilterEntry> e = doStudyListModel.elements();
		while(e.hasMoreElements())
			e.nextElement().setChecked(true);
	}
	
	private void unCheckAll()
	{
		Enumeration<FilterEntry> e = doStudyListModel.elements();
		while(e.hasMoreElements())
			e.nextElement().setChecked(false);		
	}
	
	
	/* private classes */
	private class FilterEntry
	{
		/**
		 * Shown as the list text and written back to the file.
		 */
		private final String path;
		/**
		 * Mutated in place by toggle and setChecked, with no list model event.
		 */
		private boolean checked;
	
		public FilterEntry(String path, boolean isChecked)
		{
			super();
			this.path = path;
			this.checked = isChecked;
		}
		public final boolean isChecked()	{ return checked;}
		public final void toggle() {checked = !checked;}
		public final String toString() { return path; }
		void setChecked(boolean check) { checked = check; }
	}
	/**
	 * One JCheckBox is reused for every cell: its text is the path and its tick is the flag.
	 * Selection is not highlighted because isSelected is ignored. Clearing opacity lets the list's
	 * white background show through.
	 */
	private class DoStudyListRenderer extends JCheckBox implements ListCellRenderer
	{
		public Component getListCellRendererComponent(	JList list,	Object value, int index, 
																	boolean isSelected,	boolean cellHasFocus)
		{
			FilterEntry entry = (FilterEntry) value;
			setText(entry.toString());
			setSelected(entry.isChecked());
			setOpaque(false);
			setEnabled(true);
		return this;
		}
	}
	
	/* private fields */
	private DefaultListModel doStudyListModel;
	{	doStudyListModel = new DefaultListModel(); }
	/**
	 * Built by getDoStudyList; the renderer expects every element to be a FilterEntry.
	 */
	private JList doStudyList;
	private JPanel buttonPanel;
	private JButton btnSave;
	private JButton btnCheckUncheckAll;
	private JPanel entryAndButtonsPanel;
	/**
	 * Text of the label above the list.
	 */
	private static final String controlName = "Packages-In"; 
	/**
	 * Title of the border around the list.
	 */
	private static final String borderText = "Packages included / if empty \u2013 all are included";
}
