/*
 * A daemon thread that, once a day at a configured clock time, deletes project directories whose
 * date-stamped names are older than a retention window. It also deletes every machine directory
 * whose projects are all old, then notifies MainView and refreshes the UI. The constructor reads
 * se_keep_hours into a static field (default 48) shared by all instances. run loops forever: it
 * computes the delay to the next cleanupTime, sleeps, then cleans.
 */
package sum.ee.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import sum.crypto.util.SumUtil;
import sum.util.DateConverter;
import sum.util.FileUtils2;
import sum.util.SumConfig;

public class HousekeepingThread extends Thread{
	private final static Logger LOG = Logger.getLogger(HousekeepingThread.class.getName());
	/**
	 * Static, so a value parsed by one constructor applies to every instance.
	 */
	private static int keepHours = 48;
	private String cleanupTime;
	private static final long ONE_HOUR_MILLIS = 3600000L;
	
	protected HousekeepingThread(String cleanupTime) {
		super();
		setName("HK");
		this.cleanupTime = cleanupTime;
		String keepHrsStr = SumConfig.getInstance().getCommonValue("se_keep_hours");
		if (keepHrsStr.isEmpty() == false){
			try {
				keepHours = Integer.valueOf(keepHrsStr);
			} catch (NumberFormatException e){
				//keep default
				LOG.warn("Failed to parse config entry se_keep_hours");
			}
		}
		// Daemon, so this endless loop does not keep the JVM alive.
		this.setDaemon(true);
	}
	
	@Override
	public void run() {
		
		while(true){
			long millisTillNext = millisUntilNext(cleanupTime);
			try {
				// An interrupt skips that round's cleanup; the loop just recomputes the delay and
				// sleeps again.
				Thread.sleep(millisTillNext);
				cleanOldEntries();
			} catch (InterruptedException e) {
			}
		}
		
	}

	/**
	 * eventSchedule is "H[:M[:S]]"; missing parts count as 0, so "03:30" means 03:30:00. A
	 * non-numeric part throws NumberFormatException.
	 */
	long millisUntilNext(String eventSchedule) {
		int schHr=0,schMin=0,schSec=0;
		String[] timeParts = eventSchedule.split(":");
		if (timeParts.length>=1){
			schHr = Integer.valueOf(timeParts[0]);
		}
		if (timeParts.length>=2){
			schMin = Integer.valueOf(timeParts[1]);
		}
		if (timeParts.length>=3){
			schSec = Integer.valueOf(timeParts[2]);
		}
		
		Calendar cal = GregorianCalendar.getInstance();
		int nowYear = cal.get(Calendar.YEAR);
		int nowMonth = cal.get(Calendar.MONTH);
		int nowDay = cal.get(Calendar.DAY_OF_MONTH);
		int nowHr = cal.get(Calendar.HOUR_OF_DAY);
		int nowMin = cal.get(Calendar.MINUTE);
		int nowSec = cal.get(Calendar.SECOND);
		long nowMillis = cal.getTimeInMillis();
		boolean laterToday = false;
		
		// The event counts as later today only when strictly after the current hour, minute and
		// second; an exact match waits until tomorrow.
		if (nowHr < schHr){
			laterToday = true;
		} else if (nowHr == schHr){
			if (nowMin==schMin){
				if (nowSec < schSec){
					laterToday = true;
				}// else tomorrow
			} else if (nowMin<schMin){
				laterToday = true;
			} // else tomorrow
		} // else tomorrow

		long millisTillNext;
		if (laterToday){
			// Example: now 01:00:00 and schedule 03:30 give 9,000,000 ms. cal keeps the current
			// milliseconds, so the difference is whole seconds.
			cal.set(nowYear, nowMonth, nowDay, schHr, schMin, schSec);
			long onHr = cal.getTimeInMillis();
			millisTillNext = onHr - nowMillis;
		}else{
			// Tomorrow's delay uses plain second arithmetic over a 24-hour day. Example: now
			// 23:00:00 and schedule 03:30 give 3600 + 12600 = 16200 s, so 16,200,000 ms.
			long totalSecondsInDay = 24*60*60;
			long alreadyPassedToday = nowHr*60*60+nowMin*60+nowSec;
			long leftFromToday = totalSecondsInDay - alreadyPassedToday;
			long toEventFromNext = schHr*60*60+schMin*60+schSec;
			millisTillNext = (leftFromToday+toEventFromNext)*1000;
		}
		
		if (millisTillNext<0){
			millisTillNext = 0;
		}
		return millisTillNext;
	}
	private void cleanOldEntries() {
		ArrayList<File> filesToDelete = new ArrayList<File>();
		ArrayList<File> machDirsToDelete = new ArrayList<File>();
		DateConverter conv = new DateConverter("yyyy/MM/dd HH:mm:ss");
		long millisNow = System.currentTimeMillis();
		// ONE_HOUR_MILLIS is a long, so the product cannot overflow int; 48 hours is 172,800,000
		// ms.
		long oldAfterThisMs = keepHours*ONE_HOUR_MILLIS;
		final Date threashold = new Date(millisNow - oldAfterThisMs);
		
		// Expected layout: projects dir, then machine dirs, then container dirs, then project dirs
		// whose names encode a date.
		File[] machDirs = SumUtil.getProjectsDir().listFiles();
		boolean found = false;
		for (File machDir:machDirs){
			if (machDir.isFile()==false){
				int projCount=0, oldCount=0;
				File[] projDirs = machDir.listFiles();
				 for(File projsDir:projDirs){
					 if (projsDir.isFile()){
						 continue;
					 }
					 for (File projDir:projsDir.listFiles()){
						if (projDir.isFile()==false){
							projCount++;
							// A name that fails to convert or parse is skipped silently. It still
							// counts in projCount, so it keeps its machine from being removed.
							String dtStr = SumUtil.fileNameToDisplayDate(projDir.getName());
							try {
								Date d = conv.parse(dtStr);
								if (d.before(threashold)){
									filesToDelete.add(projDir);
									oldCount++;
								}
							} catch (Exception e){
							}
						}
					}
				}
				 // A machine with no project directories also matches (0 == 0) and is removed.
				 if (oldCount==projCount){
					 LOG.info("All the projects of machine "+machDir.getName()+" are old. Removing them together with machine entry");
					 machDirsToDelete.add(machDir);
				 }
			}
			
		}
		if (machDirsToDelete.isEmpty()==false){
			for (File machDirToDel:machDirsToDelete){
				String machName = machDirToDel.getName();
				try {
					FileUtils2.deleteRecursively(machDirToDel);
					LOG.info("Removed machine "+machName);
				} catch (Exception e) {
				}
			}
			// Machine directories go first, so projects under them no longer exist and are skipped
			// by the exists check below.
			MainView.performOldEntriesCleanupOfReportingHosts(machDirsToDelete);			
		}
		
		if (filesToDelete.isEmpty()==false){
			for (File f:filesToDelete){
				if (f.exists()==false){
					continue;
				}
				try {
					FileUtils2.deleteRecursively(f);
					LOG.info("Removed old project "+f.getName());
				} catch (Exception e) {
				}
			}
		}
		
		// The UI refresh is posted to the event dispatch thread because this runs on the
		// housekeeping thread.
		if (machDirsToDelete.isEmpty() == false){
			// needs to be run by the event dispatch thread 
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// reset machine lists
					MainView.refreshMachinesAfterClearOld(); 
					// fix card view
					RaceCatcher.getMainView().refreshMainPanel(false);
				}
			});
		}
	}

}
