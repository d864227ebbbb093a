/*
 * Starts a new Timer that checks the given file each second through a FileWatcher and shows a
 * dialog when its modification time changes.
 */
package sum.crypto.util;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JOptionPane;

public class FileChangeNotifier {

	public FileChangeNotifier(String file) {
		TimerTask task = new FileWatcher(new File(file)) {
			protected void onChange(File file) {

				// here we code the action on a change
				JOptionPane.showMessageDialog(null, "File " + file.getName() + "was changed!");
			}
		};
		new Timer().schedule(task, new Date(), 1000);

	}
}
