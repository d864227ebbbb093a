/*
 * Daemon worker that takes ProcessInfo items from a bounded queue one at a time and files each
 * under a folder named 00_ plus its section name, creating the folder when none exists. It moves
 * the reports of matching terminated processes into that folder. It then deletes all those
 * terminated projects except the last in sorted order and refreshes the process list. The section
 * being handled is published through the static currentName, and processing waits while that
 * equals the externally set baseName.
 */
package sum.ee.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

import sum.util.DebugFlags;

public class ProjectIntegrator extends Thread {
	private final static Logger logger = Logger.getLogger( ProjectIntegrator.class.getName() );	

	static void setBaseName(String s) {
		baseName = s;
	}
	
	BlockingQueue<ProcessInfo> queue = null;

	ProjectIntegrator() {
		// Holds at most 1000 pending items; enqueue() never blocks and logs when the queue is
		// full.
		queue = new LinkedBlockingQueue<ProcessInfo>( 1000 );
		setDaemon( true );
	}
	
	private static String currentName;
	
	private static synchronized String updateCurrentName(ProcessInfo info) {
		currentName = info.getSectionName();
		// Stores the bare section name but returns it with the folder prefix; for example, section
		// abc stores abc and returns 00_abc.
		return "00_" + currentName;
	}
	
	public static synchronized String getCurrentName() {
		return currentName;
	}
	
	private void clearCurrentName() {
		synchronized (ProjectIntegrator.class) {
			currentName = null;
		}
	}
	
	protected static volatile String baseName;
	
	File findProjectDir(ProcessInfo info) {
		File currentFolder = null;
		String name = updateCurrentName(info);
			File baseFolder = new File(MainView.getClassPathRoot());
			File[] child = baseFolder.listFiles();
			// listFiles returns null when the root is not a directory or cannot be listed; the
			// resulting exception is caught in integrate().
			for (File f : child) {
				if (f.isDirectory()) {
					if(f.getName().startsWith( name )) {
						currentFolder = f;
						break;
					}
				}
			}
		return currentFolder;
	}
	
	private File resolveBaseProject( ProcessInfo info ) {
		String fullName = updateCurrentName(info);

		String projectNamePath = RaceFolders.createFolder( fullName );		
		if (projectNamePath == null)
			return null;
		return new File( projectNamePath );
	}

	private void integrate(ProcessInfo info) {
		// Sections that already start with 0, and processes that already have a project path, are
		// left untouched.
		if (info.getSectionName().startsWith( "0" ))
			return;

		if (info.getProPath() != null)
			return;

		try {
			File baseFolder = findProjectDir( info );
			boolean slept = false;
			// Polls once a second while this same section is marked as the base name, then
			// searches again because the folder may have been created meanwhile.
			while( baseName != null && baseName.equals( currentName ) ) {
					try {
						Thread.sleep( 1000 );
					}
					catch (InterruptedException e) {
					}
					slept = true;
			}
			if (slept) // we need to find out again for in meantime base project may have been created
				baseFolder = findProjectDir( info );

			if (baseFolder == null) {
				baseFolder = resolveBaseProject( info );
				try {
					Thread.sleep( 2000 );
				}
				catch (InterruptedException e) {
				}
				if (baseFolder == null) {
					logger.error("failed to create base project for "+info.getFullDisplayName());
					return;
				}
			}

			ArrayList<ProcessInfo> terminated = MainView.getMatchingTerminatedProcesses( info );
			Collections.sort( terminated, ProcessInfo.dgHelper );

			int i = 0;
			ArrayList<String> terminatedNm2 = new ArrayList<String>();
			int L = terminated.size();

			for (ProcessInfo node : terminated) {
				i++;
				assignFile( baseFolder, node );
				// Collects every name but the last: with three sorted entries, the first two are
				// deleted and the third is kept.
				if (i < L)
					terminatedNm2.add( node.getName() );
			}
			// delete terminated (but not last one)
			if (!terminatedNm2.isEmpty())
			if (ProcessInfoList.getInstance().silentlyDeleteProjects( terminatedNm2 ) == false) {
				logger.info("failed to delete terminated project");
			}
		}
		catch (Exception e) {
			logger.error( e ,e);
		}
		finally {
			// Runs on every path, including the early return, so currentName never outlives the
			// item being processed.
			clearCurrentName();
			RaceCatcher.getInstance().refreshProcessList();
		}
	}
	
	private void assignFile(File baseFolder, ProcessInfo node) {
		if (node.getReportsFolder() == null) {
			node.moveReports( baseFolder );
		}
	}

	void enqueue( ProcessInfo p ) {
		if (false == queue.offer( p )) {
			logger.error("failed to add element to the queue, remaining capacity="+queue.remainingCapacity());
		}
			
	}

	@Override
	public void run() {
		if (DebugFlags.isInfoEnabled() )
			logger.info("ProjectIntegrator runs");
		try {
			for (;;) {
				// take() blocks until an item arrives. An interrupt ends the thread, and any other
				// exception that escapes integrate() also stops the loop after it is logged.
				ProcessInfo p = queue.take();
				integrate( p );
			}
		}
		catch (InterruptedException e) {
		}
		catch (Exception e) {
			logger.error( e, e );
		}
	}
}
