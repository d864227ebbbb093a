/*
 * Wraps one JFileChooser in a frame and offers methods that each reconfigure it for one kind of
 * pick, show a modal dialog and return the choice. The picks are a Java source, a directory,
 * archives or folders, a key file, a single file or a save target. All methods share that chooser,
 * so filter, selection mode, multi-selection, the accept-all filter and the current directory
 * persist between calls. A method that does not set one of these inherits the last value. The
 * constructor builds the chooser, disables its New Folder and Rename buttons and sets the frame
 * icon.
 */
package sum.ee.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;

import sum.crypto.util.Const;

public class FileViewFrame extends javax.swing.JFrame {
	private static final org.apache.log4j.Logger logger = Logger.getLogger(FileViewFrame.class.getName());
	private String basePath;

	public FileViewFrame(String basePath) {
		this.basePath = basePath;
		initComponents();
		disableNewFolderButton(fileViewFileChooser);
		disableRenameButton(fileViewFileChooser);
		this.setIconImage(Const.iconMainImage);
	}

	/**
	 * Walks the chooser's component tree recursively and disables a button found either by the
	 * look and feel's new-folder icon, compared by identity, or by its text; which test matches
	 * depends on the look and feel.
	 */
	private static void disableNewFolderButton(Container c) {
		int len = c.getComponentCount();
		for (int i = 0; i < len; i++) {
			Component comp = c.getComponent(i);
			if (comp instanceof JButton) {
				JButton b = (JButton) comp;
				Icon icon = b.getIcon();
				if (icon != null && icon == UIManager.getIcon("FileChooser.newFolderIcon")) {
					b.setEnabled(false);
				} else {
					String text = b.getText();
					if (text != null && text.equalsIgnoreCase("NEW FOLDER"))
						b.setEnabled(false);
				}
			} else if (comp instanceof Container) {
				disableNewFolderButton((Container) comp);
			}
		}
	}
	
	/**
	 * Same walk, matching only by button text, so a look and feel whose rename button carries
	 * other text keeps it enabled.
	 */
	private static void disableRenameButton(Container c) {
		int len = c.getComponentCount();
		for (int i = 0; i < len; i++) {
			Component comp = c.getComponent(i);
			if (comp instanceof JButton) {
				JButton b = (JButton) comp;
				String text = b.getText();
				if (text != null && text.equalsIgnoreCase("RENAME FILE")) {
					b.setEnabled(false);
				} 
			} else if (comp instanceof Container) {
				disableRenameButton((Container) comp);
			}
		}
	}

	/**
	 * The chooser must exist before the constructor's button walks; the layout puts it 18 pixels
	 * from the left and 20 from the top.
	 */
	private void initComponents() {

		fileViewFileChooser = new javax.swing.JFileChooser();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// Font read from the application's resource map under the key FileView.font.
		setFont(Application.getInstance(RaceCatcher.class).getContext().getResourceMap(FileViewFrame.class).getFont(
				"FileView.font")); // NOI18N
		setName("FileView"); // NOI18N

		// Start directory comes from basePath or its fallback; later dialogs keep whatever
		// directory the user last browsed to.
		fileViewFileChooser.setCurrentDirectory(setFileChooserCurrentDirectory());

		fileViewFileChooser.setName("fileViewFileChooser"); // NOI18N
		fileViewFileChooser.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				fileViewFileChooserActionPerformed(evt);
			}
		});

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addGap(18, 18, 18).addComponent(fileViewFileChooser,
						javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
						javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap(
						javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addGap(20, 20, 20).addComponent(fileViewFileChooser,
						javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
						javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap(22, Short.MAX_VALUE)));
		pack();
	}

	private void fileViewFileChooserActionPerformed(ActionEvent e) {
	}

	// Variables declaration - do not modify
	private javax.swing.JFileChooser fileViewFileChooser;

	// End of variables declaration

	public final File bringSource(String title) {
		// Selection mode and multi-selection are set here for a single source file.
		ExtensionFileFilter xff = new ExtensionFileFilter("Java Files", new String[] {"java"});
		// Only .java files and directories are listed; the accept-all choice keeps whatever a
		// previous dialog set.
		fileViewFileChooser.setFileFilter(xff);
		fileViewFileChooser.setDialogTitle("Attach available Source");
		fileViewFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileViewFileChooser.setMultiSelectionEnabled(false);
		// Cancel or closing the dialog returns null.
		if (fileViewFileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		return fileViewFileChooser.getSelectedFile();
	}

	/**
	 * Clears any extension filter and lets only directories be picked; multi-selection keeps its
	 * last setting.
	 */
	public final File addPackage(String title) {
		fileViewFileChooser.setFileFilter(null);
		fileViewFileChooser.setDialogTitle(title);
		fileViewFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileViewFileChooser.setAcceptAllFileFilterUsed(false);

		if (fileViewFileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		// This returns whatever the chooser has selected once the dialog was approved.
		return fileViewFileChooser.getSelectedFile();
	}

	protected final File[] SelectProjectRootOrJarFile(String title) {
		// Files and directories may both be picked, with files limited to jar, zip and war.
		ExtensionFileFilter xff = new ExtensionFileFilter("jar war zip Files", new String[] {"jar", "zip", "war"});
		fileViewFileChooser.setFileFilter(xff);
		fileViewFileChooser.setDialogTitle(title);
		fileViewFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fileViewFileChooser.setAcceptAllFileFilterUsed(false);
		fileViewFileChooser.setMultiSelectionEnabled(true);

		if (fileViewFileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			// An empty array rather than null signals cancel, so callers can loop over the result
			// directly.
			return new File[0];
		}
		// This returns the selected files once the dialog is approved. Multi-selection stays on for
		// later dialogs until SelectLicenseKeyFile turns it off.
		return fileViewFileChooser.getSelectedFiles();
	}

	protected final File SelectLicenseKeyFile(String title) {
		File selectedProjectFile = null;
		ExtensionFileFilter xff = new ExtensionFileFilter("key Files", new String[] {"key"});
		fileViewFileChooser.setFileFilter(xff);
		// Starts at the process working directory; since the chooser is shared, later dialogs open
		// there too.
		fileViewFileChooser.setCurrentDirectory(new File("."));
		fileViewFileChooser.setDialogTitle(title);
		fileViewFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileViewFileChooser.setAcceptAllFileFilterUsed(false);
		fileViewFileChooser.setMultiSelectionEnabled(false);

		if (fileViewFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			selectedProjectFile = fileViewFileChooser.getSelectedFile();
		}

		return selectedProjectFile;
	}

	public final File chooseDirectoryLocation(String title, boolean defaultOption) {
		// Passing null clears any extension filter a previous dialog installed.
		fileViewFileChooser.setFileFilter(null);
		fileViewFileChooser.setDialogTitle(title);
		fileViewFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileViewFileChooser.setAcceptAllFileFilterUsed(false);

		// defaultOption picks a save-style dialog instead of an open one. The result is null
		// unless the dialog is approved.
		int result;
		if (defaultOption) {
			result = fileViewFileChooser.showSaveDialog(this);
		} else
			result = fileViewFileChooser.showOpenDialog(this);
		if (result != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		return fileViewFileChooser.getSelectedFile();
	}

	/**
	 * Only an empty basePath triggers the fallback: the last file-open path from MainView if it is
	 * non-empty, else the user's home directory. The chosen path is also kept in basePath.
	 */
	private File setFileChooserCurrentDirectory() {
		if (this.basePath != null && this.basePath.length() == 0) {
			String path = MainView.getLastFileOpenPath();
			if (path != null) {
				if (path.length() > 0)
					this.basePath = path;
				else
					this.basePath = System.getProperty("user.home");
			} else
				this.basePath = System.getProperty("user.home");
		}

		return new File(basePath);
	}

	File confirmDirectoryLocation(File defaultDir, String title) {
		fileViewFileChooser.setFileFilter(null);
		fileViewFileChooser.setDialogTitle(title);
		fileViewFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileViewFileChooser.setAcceptAllFileFilterUsed(false);
		// Preselecting defaultDir means approving without changes returns it; cancel returns null.
		fileViewFileChooser.setSelectedFile(defaultDir);

		File destDir = null;
		if (fileViewFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			destDir = fileViewFileChooser.getSelectedFile();
		}
		return destDir;
	}

	File selectSingleFile(String title) {
		// The accept-all filter and multi-selection are not set here, so they keep a previous
		// dialog's values.
		fileViewFileChooser.setFileFilter(null);
		fileViewFileChooser.setDialogTitle(title);
		fileViewFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		File destDir = null;
		if (fileViewFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			destDir = fileViewFileChooser.getSelectedFile();
		}
		return destDir;
	}

	File saveAsFile(String title) {
		// Save-style dialog for picking a file name that returns null on cancel; like
		// selectSingleFile, it leaves the accept-all filter and multi-selection as they were.
		fileViewFileChooser.setFileFilter(null);
		fileViewFileChooser.setDialogTitle(title);
		fileViewFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		File destDir = null;
		if (fileViewFileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			destDir = fileViewFileChooser.getSelectedFile();
		}
		return destDir;
	}
}
