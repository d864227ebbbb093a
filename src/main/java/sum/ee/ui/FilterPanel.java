/*
 * Builds a panel that edits three filter files kept in one directory (.proj_dns, .proj_filter_in
 * and .method_dns), each in its own sub-panel, with Help and Close buttons below. The two static
 * createAndShow methods wrap the panel in a modal dialog. They must hand it that dialog through
 * setDialogRef before showing it, because Close and Help use myDialog. For a directory ending in
 * sv_filters, a radio button writes that directory into, or clears, the shared NEXT_RUN setting.
 * For any other directory, a button copies the three files into the NEXT_RUN folder.
 */
package sum.ee.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.log4j.Logger;

import sum.crypto.util.Const;
import sum.crypto.util.SumUtil;
import sum.util.FileUtils;
import sum.util.SumConfig;

public class FilterPanel extends JPanel {
	
	private static final Logger logger = Logger.getLogger(FilterPanel.class.getName());

	private DnsPanel dns;
	private ProjectCreateFilterInPanel projCreateIN;
	private DnsMethodsPanel dnsMethods;
	private JPanel buttonPanel;
	private JPanel mainPanel;
	private JButton closeButton;
	private JButton helpButton;
	private JDialog myDialog;
	/**
	 * Mirrors the radio button's state. It starts true only when NEXT_RUN is non-empty and flips
	 * on each click, so it stays in step with the button without reading it.
	 */
	private boolean btnSelected;

	/**
	 * Folder holding the three filter files. It is also where copyFilter reads from, and the value
	 * stored in NEXT_RUN when the radio button is checked.
	 */
	private String filter_directory;
	private SumConfig cfg = SumConfig.getInstance();


	private void setDialogRef(JDialog dlg) {
		myDialog = dlg;
	}

	/**
	 * filter_case goes unchanged to each sub-panel. Any exception is logged, and because this
	 * panel's own add calls come last, a failure leaves the panel empty.
	 */
	public FilterPanel(final String filter_directory, boolean filter_case) {
		setLayout(new BorderLayout());
		this.filter_directory = filter_directory;

		try{
			String _dnsPath = filter_directory + File.separator + ".proj_dns";
			File _dnsFile = new File(_dnsPath);
			dns = new DnsPanel(_dnsFile, filter_case);

			String _filterPath = filter_directory + File.separator + ".proj_filter_in";
			File _filterInFile = new File(_filterPath);
			projCreateIN = new ProjectCreateFilterInPanel(_filterInFile, filter_case);

			String _methodDnsPath = filter_directory + File.separator + ".method_dns";
			File _methodDnsFile = new File(_methodDnsPath);
			dnsMethods = new DnsMethodsPanel(_methodDnsFile, filter_case);

			mainPanel = new JPanel();

			buttonPanel = new JPanel();
			closeButton = new JButton();
			closeButton.setFont(MainView.BUTTON_FONT);
			closeButton.setText("Close");
			closeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e2) {
					// Confirmation is asked only when some sub-panel still has Save enabled. The
					// dialog then stays open unless the answer comes back as 0, the first option
					// of the Yes/No pair.
					if (	((dns.isSaveEnabled() || projCreateIN.isSaveEnabled()) || dnsMethods.isSaveEnabled()) &&   
							0 != SumUtil.showDialogWithType(myDialog, "You have not saved your changes.\nDo you realy want to close?", "Please Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
						return;
					}

					myDialog.dispose();
				}
			});

			helpButton = new JButton();
			helpButton.setFont(MainView.BUTTON_FONT);
			helpButton.setText("Help");
			helpButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e3) {
					showPicture(myDialog);
				}
			});

			buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));  

			JRadioButton btn = null;

			// Drops one trailing separator so the suffix test works either way. For example,
			// /x/sv_filters/ becomes /x/sv_filters and takes the radio-button branch.
			String _dirNormalized = filter_directory;
			if (_dirNormalized.endsWith(File.separator)) {
				_dirNormalized = _dirNormalized.substring(0,_dirNormalized.length() - 1);
			}

			if (_dirNormalized.endsWith("sv_filters")) {
				
				btnSelected = true;
				if (cfg.getCommonValue("NEXT_RUN").isEmpty()) {
					btnSelected = false;
				}
				
				btn = new JRadioButton("Use the Filters for Next Run");
				btn.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						 btnSelected = !btnSelected;
						 // Checked makes this directory the next run's filter folder. Unchecked
						 // stores an empty value, which copyToNextRun treats as the install
						 // folder's sv_filters.
						 if (btnSelected) {
							 cfg.setCommonValue("NEXT_RUN", filter_directory);
						 } else {
							 cfg.setCommonValue("NEXT_RUN", "");
						 }
					}
				});
			} else {
				final JButton copyButton = new JButton();
				copyButton.setText("Copy these projects filters to the Next Run Filters");
				buttonPanel.add(copyButton);
				copyButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent alert) {
						copyToNextRun(copyButton);
					}
				});
			}


			// btn is set only in the sv_filters branch. The other branch has already added its
			// copy button, so that button comes first in the right-aligned row.
			if (btn != null) {
				btn.setSelected(btnSelected);
				buttonPanel.add(btn);
			}
			
			buttonPanel.add(helpButton);
			buttonPanel.add(closeButton);
			mainPanel.setLayout(new FlowLayout(FlowLayout.CENTER));  
			mainPanel.add(projCreateIN);
			mainPanel.add(dns);
			mainPanel.add(dnsMethods);

			add(mainPanel, BorderLayout.CENTER);
			add(buttonPanel, BorderLayout.SOUTH);
		} catch (Exception e){
			logger.error(e);
		}
	}

	/**
	 * Editing is refused only for a project that has no source and a loaded runstat; every other
	 * case opens the filters editable.
	 */
	public static void createAndShow(JFrame frame, ProcessInfo pi) {
		try{
			JDialog dlg;
			String _current_proj_path = pi.getProjectDir();
			boolean hasProjectSource = pi.hasProjectSource();
			boolean isRunstatLoaded = pi.isRunstatLoaded();
			boolean filter_mode = true;
			if (hasProjectSource) {
				filter_mode = true; 	// if this is loaded project we can enable edit
			} else {
				filter_mode = isRunstatLoaded ? false : true;  //when project loaded from file filter becomes read only
			}

			FilterPanel filters = new FilterPanel(_current_proj_path, filter_mode);

			String displayProjectName = pi.getFullDisplayName();

			dlg = new JDialog(frame, displayProjectName + " Filters");

			dlg.setIconImage(Const.iconMainImage);
			dlg.setContentPane(filters);
			dlg.pack();
			dlg.setModal(true);
			dlg.setResizable(false);

			// This must come before setVisible. The dialog is modal, so setVisible blocks, and
			// Close and Help need myDialog while the dialog is open.
			filters.setDialogRef(dlg);

			SumUtil.centerOn(dlg,frame);
			SumUtil.getCenterPoint(dlg);

			dlg.setVisible(true);
		} catch (Exception e){
			logger.error(e);
		}
	}

	/**
	 * Opens a directory's filters, always editable, under the title Next Run Filters. The same
	 * order of setup applies as in the project variant.
	 */
	public static void createAndShow(JFrame frame, String _filter_directory) {
		try{
			JDialog dlg;
			FilterPanel filters = new FilterPanel(_filter_directory, true);

			dlg = new JDialog(frame, "Next Run Filters");

			dlg.setIconImage(Const.iconMainImage);
			dlg.setContentPane(filters);
			dlg.pack();
			dlg.setModal(true);
			dlg.setResizable(false);

			filters.setDialogRef(dlg);

			SumUtil.centerOn(dlg,frame);
			SumUtil.getCenterPoint(dlg);

			dlg.setVisible(true);
		} catch (Exception e){
			logger.error(e);
		}
	}

	/**
	 * Shows a static help image in a second modal dialog owned by the filter dialog and centred on
	 * it. A failure to load or show it is only logged.
	 */
	private void showPicture(JDialog dlg) {
		try{

			JPanel p = new JPanel();
			JLabel label = new JLabel();
			label.setIcon(SumUtil.loadIcon(getClass(), "resources/Filters.png", "Filters explanation"));
			p.add(label);

			JDialog helpDialog = new JDialog(dlg, "Filters Help");

			helpDialog.setIconImage(Const.iconMainImage);
			helpDialog.setContentPane(p);
			helpDialog.pack();
			helpDialog.setModal(true);  //block interruption to main application
			helpDialog.setResizable(false);


			SumUtil.centerOn(helpDialog, dlg);
			SumUtil.getCenterPoint(helpDialog);
			helpDialog.setVisible(true);
		} catch (Exception e){
			logger.error(e);
		}
	}
	
	private void copyToNextRun(JButton copyButton){
		String nextFilePath  =  cfg.getCommonValue("NEXT_RUN");
		if (nextFilePath.isEmpty()) {	// switched off: the install folder's, as Filters for Next Run shows
			nextFilePath = cfg.getInstallDir() + File.separator + "sv_filters";
		}
		copyFilter(nextFilePath, ".proj_dns");
		copyFilter(nextFilePath, ".proj_filter_in");
		copyFilter(nextFilePath, ".method_dns");
		// Disabled after one copy, so copying again needs the dialog reopened.
		copyButton.setEnabled(false);
	}
	
	/**
	 * Makes the next-run copy of one file mirror the project. It copies the file when the project
	 * has it, and otherwise deletes the destination so an older file does not linger. Errors are
	 * logged rather than thrown, so the remaining files are still handled.
	 */
	private void copyFilter(String nextFilePath , String file_name) {
		String srcProjectPath = filter_directory + File.separator + file_name;
		File destination_file = new File(nextFilePath + File.separator + file_name);
		File source_file = new File(srcProjectPath);
		if (source_file.exists()) {
			try {
				FileUtils.copyFile(source_file, destination_file); // makes the folder a fresh install lacks
			} catch (IOException e) {
				logger.error("failed to copy " + file_name + " " +e.toString());
			}
		} else {
			try {
				if (destination_file.exists()) {
					destination_file.delete();
				}
			} catch( Exception e){
				logger.error("failed to delete file " + destination_file.getPath() + " " + e);
			}
		}
	}
	
}
