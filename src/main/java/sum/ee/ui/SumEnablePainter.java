/*
 * Streams the output of a child process into a panel's list and watches for the output stalling.
 * The background task reads each output line and publishes it. process() then handles each
 * published string on its own side: it appends the line, or treats the markers "done", "refresh"
 * and "show_SSH_WarningDlg" as commands. The ProgressWatcher thread shares lines_written and
 * _last_line_value with process(). When neither changes for three seconds and the last line is not
 * a known final message, it publishes the SSH warning marker. Interrupting the watcher ends it,
 * and if notifyDone is set it publishes "done" as it exits.
 */
package sum.ee.ui;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

import sum.crypto.util.JPSwingWorker;

public class SumEnablePainter extends JPSwingWorker<Void, String> { // last-two is T and V of SwingWorker

	private static final Logger logger = Logger.getLogger(SumEnablePainter.class.getName());
	private final SumEn_FiltersCpyPanel panel;
	private BufferedReader _br;
	private final Process process;
	/**
	 * Incremented where lines are appended in process() and read by the watcher thread, which is
	 * why it is volatile. Blank separator lines count too.
	 */
	volatile int lines_written = 0;

	// Last line written to the panel; the constants below mark lines
	// after which no SSH warning is shown
	private volatile String _last_line_value=null;
	private static final String LASTGOOD_LINE = "Installation is successful";
	private static final String SHOLDHAVE_JAVAVERSION = "should have java version";
	private static final String EXISTING_SAME_VER = "existing installation is the same";
	private static final String EXISTING_NEWER_VER = "existing installation is newer";
	private static final String EXITING = "Exiting...";
	private static final String INSTALL = "install";
	private static final String PARAMETER = "parameter";
	private static final String FLAVOR = "flavor";
	private static final String UPDATING = "Updating";

    private final ProgressWatcher watcher;
    private final String copy_Clear;
    /**
     * Only wraps the process's standard output in a reader and builds the watcher. Nothing is read
     * and the watcher does not run until doInBackground() is called.
     */
    SumEnablePainter(final Process process, final SumEn_FiltersCpyPanel panel,
    		final boolean notifyDone, final String copy_Clear) {
        this.process = process;
        this.panel = panel;
        this.copy_Clear = copy_Clear;
        final InputStream is = this.process.getInputStream();
        final InputStreamReader isr = new InputStreamReader(is);
        this._br = new BufferedReader(isr);
        this.watcher = new ProgressWatcher(notifyDone);
    }

    @Override
    public void process(final List<String> chunkReadNow) {
    	try {
    		for (String lineReadNow : chunkReadNow) {
    			// Marker sent by the watcher as it exits. It prints an end message, or copy_Clear
    			// when that is set, and then reports the last line to an aggregator page.
    			if (lineReadNow.equals("done")) {
    				if (copy_Clear == null) {
    					this.panel.addToList("    ARM Enabling process ended\n");
    				} else {
    					this.panel.addToList("    " + copy_Clear + "\n");
    				}
    				final JPanel pagePanel = this.panel.getParentPanel();
    				if (pagePanel instanceof PushFiltersToCloudAggregatorPanel) {
    					String notice = null;
    					String last_line = _last_line_value == null ? "" : _last_line_value;
    					// A last line such as "clearkbXYZ" is shown as "Knowledge reset XYZ". Any
    					// other line that contains "***" is blanked, so the banner of the SSH
    					// warning is never reported as a result.
    					if (!last_line.startsWith("clearkb")) {
    						if (last_line.contains("***")){ 
    							last_line = "";
    						}
    						// An unverified-host message from SSH gets a notice telling the user
    						// to answer the console prompt.
    						if (last_line.contains("authenticity") && last_line.contains("never verified")) {
    							notice = "To verify this machine, reply to the prompt generated on the command console, when UI is started by 'sumui' command";
    						}
    					} else {
    						last_line = "Knowledge reset " + _last_line_value.substring("clearkb".length());
    					}

    					final PushFiltersToCloudAggregatorPanel p = (PushFiltersToCloudAggregatorPanel) pagePanel;
    					p.setResultLabelText(last_line, notice, this.panel);
    				}
    			} else if (lineReadNow.equals("refresh")) {
    				this.panel.refresh();
    			} else if (lineReadNow.equals("show_SSH_WarningDlg")) {
    				final String paragraph1 = 
    						"******************************************************************************************\n" +
    								"If this is the first time your machine is attempting to securely connect to this remote host.\n" +
    								"You should find the following request on the console screen that started the Race Catcher(TM) UI\n" +
    								"The text of the request is seen here within the brackets  <<<     >>>.  Reply \"yes\" on the console screen to proceed.\n"
    								;

    				final String expComand =
    						"<<<\n" +
    								"   The authenticity of host 'xxx.xxx.xxx.xxx' can't be established.\n" +
    								"   RSA key fingerprint is xx:xx:xx:xx:xx:xx:xx:xx:xx:xx:xx:xx:xx:xx:xx:xx\n" +
    								"   Are you sure you want to continue connecting (yes/no)?\n" +
    								">>>\n";

    				final String paragraph2 =
    						"P.s. This console screen request will be visible only when the Race Catcher(TM) UI is started from command prompt by typing 'sumui'.\n" +
    								"If it was started otherwise, please restart from console and resume your work. \n" +
    								"******************************************************************************************\n";
    				// Each warning line becomes _last_line_value. The final line of paragraph2 is
    				// all asterisks, and the watcher skips lines that contain "***", so the
    				// warning is shown once per stall and not every three seconds.
    				for (String s1 : paragraph1.split("\n")) {
    					this.panel.addToList(s1); _last_line_value = s1; lines_written++;
    				}
    				// The separators raise lines_written so that the watcher sees progress on its
    				// next check.
    				this.panel.addToList("\n");lines_written++;

    				for (String s1 : expComand.split("\n")) {
    					this.panel.addToList(s1); _last_line_value = s1; lines_written++;
    				}
    				this.panel.addToList("\n");lines_written++;

    				for (String s1 : paragraph2.split("\n")) {
    					this.panel.addToList(s1); _last_line_value = s1; lines_written++;
    				}
    				this.panel.refresh();
    			} else {
    				// An ordinary output line becomes the latest line that the watcher judges.
    				this.panel.addToList(lineReadNow); _last_line_value = lineReadNow; lines_written++;
    				this.panel.refresh();
    			} 
    		}
    	} catch (Exception e) {
    		// An exception drops the rest of this chunk but is only logged.
    		logger.error(e, e);
    	}
    }

    @Override
	protected Void doInBackground() {
		// The watcher starts before reading, so a process that prints nothing still gets checked.
		watcher.start();
		try {
			// give the child process a moment to start writing its output
			Thread.sleep(100);
		} catch (InterruptedException e) {
			logger.info(e);
			return null;
		}
		try {
			String line;
			// readLine() blocks until the process writes a full line or closes its output. Null
			// means end of stream.
			while ((line = _br.readLine()) != null) {
				logger.info(line);
				publish (line);
			}
			// output is finished...now tell panel to refresh
			publish("refresh");
		} catch (Exception e) {
			logger.error(e, e);
		} finally {
			// The reader is closed and the watcher is interrupted on every path. Interrupting the
			// watcher is what leads to the "done" marker.
			if (_br != null) {
				try {_br.close(); _br=null;} catch (Exception e2) {}
			}
			watcher.interrupt();
		}
		return null;
	}
    /**
     * Interrupts the watcher only if it is still running and not already interrupted.
     */
    void stopWatcher() {
        if (this.watcher != null) {
            if (this.watcher.isAlive()) {
                if (!this.watcher.isInterrupted()) {
                	this.watcher.interrupt();
                }
            }
        }
	}
	class ProgressWatcher extends Thread {
		private final boolean notifyDone;
		ProgressWatcher(final boolean notifyDone)  {
	    	// As a daemon, it cannot keep the JVM alive after the UI ends.
	    	setDaemon(true); setName("sep-progress-watch");
	    	this.notifyDone = notifyDone;
	    } 
		@Override
		public void run() { 
			int last_lines = 0; 
			while (!isInterrupted()) {
				try { 
					Thread.sleep(3000);
					// If the count moved, for example from 5 to 8, the snapshot is updated and
					// nothing else happens. If it stayed the same for three seconds, the warning
					// is published unless no line has arrived yet with at most one counted, or the
					// last line contains a known final or error phrase.
					if (lines_written!=last_lines) {
	                	last_lines = lines_written; 
	                } else {
	                	// may need to actually show Race Catcher commands to enable SSH dialog.
	                	if ((_last_line_value == null && lines_written <= 1) || 
	                			(
	                					(LASTGOOD_LINE.equals(_last_line_value) || 
	                							_last_line_value.contains("***") ||
	                							_last_line_value.contains(SHOLDHAVE_JAVAVERSION) ||
	                							_last_line_value.contains(EXISTING_SAME_VER) ||
	                							_last_line_value.contains(EXISTING_NEWER_VER) ||
	                							_last_line_value.contains(EXITING) ||
	                							_last_line_value.contains(INSTALL) ||
	                							_last_line_value.contains(PARAMETER) ||
	                							_last_line_value.contains(FLAVOR) ||
	                							_last_line_value.contains(UPDATING))
	                			)
	                	) {
	                		// no action necessary or a known error or not first time at Race Catcher(TM)
	                		continue;
	                	} else {
	                		// output has stalled: the user may have to reply to an SSH prompt on the console
	                		publish("show_SSH_WarningDlg");
	                	}
	                }
				} catch (InterruptedException ie1) {
					// An interrupt during sleep ends the loop. One that arrives between sleeps is
					// caught by the isInterrupted() check.
					break;
				} catch (Exception ie2) {
					// Any other failure, such as a null last line after the warning's separators,
					// is logged, and watching goes on.
					logger.error(ie2, ie2);
					continue;
				}
			}
			// This runs only after the loop ends, so "done" is published after the reader's final
			// "refresh" when the reader stopped the watcher.
			if (notifyDone) {
				publish("done");
			}
		}
	}
}
