package sum.ee.ui;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

import sum.ee.ui.alerts.Alerted;
import sum.ee.ui.alerts.Alerted.Proj;
import sum.ee.ui.alerts.AlertsXmlMarshaller;
import sum.ee.ui.dynamictree.DynamicTree;
import sum.ee.ui.proj.Projects;
import sum.ee.ui.proj.Projects.Project;
import sum.ee.ui.proj.Projects.Project.Runs;
import sum.ee.ui.proj.XmlMarshaller;
import sum.crypto.util.CallNativeTask;
import sum.crypto.util.Crypter;
import sum.crypto.util.JPSwingWorker;
import sum.crypto.util.SumUtil;
import sum.ee.xml.os.OpenSource;
import sum.ee.xml.os.OsMarshaller;
import sum.ee.xml.pack.ObjectFactory;
import sum.ee.xml.pack.PackMarshaller;
import sum.ee.xml.pack.Packages;
import sum.util.DebugFlags;
import sum.util.FileReader2;
import sum.util.FileUtils;
import sum.util.FileUtils2;
import sum.util.SumConfig;
import sum.util.SumConstants;

/**
 * Only ProcessInfo objects that MainView accepts through addProcess get into this raw list model;
 * anything else passed to addElement is dropped without notice.
 */
@SuppressWarnings("serial")
public final class ProcessInfoList extends DefaultListModel {

  /**
   * Created on first call to getInstance; the method is synchronized on the class, so concurrent
   * first calls still build one instance.
   */
  private static ProcessInfoList instance;

  /**
   * Check if popup was shown for given process(project)
   * @param displayName name of process
   * @return time the user was alerted for the given display name, 0 if none is recorded
   */
  static long getUserWasAlerted(final String displayName){
    // Scans the static alertedObject, which the constructor loads, and takes the first record
    // whose name equals displayName; later duplicates are never consulted, and 0 stands for no
    // record or a null list.
    long alertedProjectTime = 0L;
    final List<Alerted.Proj> projects = alertedObject.getProj();
    if (projects != null){
      for (Proj project : projects) {
        if (project.getName().equals(displayName)){
          alertedProjectTime = project.getTime();
          break;
        }
      }
    }
    return alertedProjectTime;
  }

  /**
   * Updates the time of the first record named displayName, or appends a new record; nothing is
   * written to disk here, so the change persists only when saveAlertedObject or one of the purge
   * methods writes .alerted.xml.
   */
  static void setUserWasAlerted(final String displayName, final long currentTime){
    final List<Alerted.Proj> projects = alertedObject.getProj();
    if (projects != null){
      Proj tmpProj = null;
      for (Proj project : projects) {
        if (project.getName().equals(displayName)){
          // project name is found in XML
          tmpProj = project;
          break; 
        }
      }
      if (tmpProj == null){
        // New records come from the alerts ObjectFactory so they are marshalled the same way as
        // records read from the file.
        tmpProj = alertsFactory.createAlertedProj();
        tmpProj.setName(displayName);
        tmpProj.setTime(currentTime);
        projects.add(tmpProj);
      } else {
        tmpProj.setTime(currentTime);
      }
    }
  }

  /**
   * Drops only the first record with this name; the break right after remove keeps the for-each
   * iterator from advancing over the modified list, which would throw
   * ConcurrentModificationException.
   */
  static void removeUserWasAlerted(final String displayName){
    final List<Alerted.Proj> projects = alertedObject.getProj();
    for (Proj project : projects) {
      if (project.getName().equals(displayName)){
        projects.remove(project);
        break;
      }
    }
  }

	/**
	 * Unlike the constructor, a missing root here is an IOException instead of being created. Both
	 * record files are deleted and replaced by fresh in-memory objects: projects is rebuilt from
	 * the current subfolders and alerts start empty; nothing is written back until saveProjects or
	 * saveAlertedObject runs.
	 */
	protected void resetProjectsAndAllertedAfterKnowledgeDump() throws IOException {
    final File defaultClassFilesPath = new File(MainView.getClassPathRoot());
    if (!defaultClassFilesPath.exists()) {
      String message = "Configuration problem: directory " + MainView.getClassPathRoot()
      + " does not exist.";
      throw new IOException(message);
    }

    // PROJECTS fill in
    try {
      projectsXmlPath = MainView.getClassPathRoot() + "proj.xml";
      final File projXml = new File(projectsXmlPath);
      // Both branches end in the same rebuild from the folders; the only difference is that a
      // stale proj.xml is deleted first.
      if (projXml.exists()) {
      	projXml.delete();
      	projects = factory.createProjects();
        populateEmptyProjectFromKnowledgeBase(defaultClassFilesPath);
      } else {
        projects = factory.createProjects();
        populateEmptyProjectFromKnowledgeBase(defaultClassFilesPath);        
      }
   
      // Errors in the alerts part are logged by the inner catch, so a failed delete there still
      // leaves the projects rebuilt above in place.
      alertsXmlPath = MainView.getClassPathRoot() + ".alerted.xml";
      final File alertsXml = new File(alertsXmlPath);
      if (alertsXml.exists()) {
        try {
          alertsXml.delete();
          alertedObject = alertsFactory.createAlerted();
        } catch (Exception e) {
          logger.error(e + " " + alertsXmlPath);
        }
      } else {
        alertedObject = alertsFactory.createAlerted();
      }
    } catch (Exception e) {
      logger.error(e);
    }
	}

  /**
   * Order matters: projects has to be loaded before the KnowledgeBaseWatcher is created, because
   * the watcher's first scan reads projects under lockProjectAccess, and each record path field
   * has to be set before the loader that reads it.
   */
  private ProcessInfoList() throws IOException {
    // Set first because the KnowledgeBaseWatcher constructor further down calls
    // showLicenseWarningMessageLater on it.
    sumEeUiView = RaceCatcher.getMainView();
    final File defaultClassFilesPath = new File(MainView.getClassPathRoot());
    // A missing root is created rather than treated as fatal; only an exception thrown by mkdirs
    // becomes an IOException, a plain false result is not checked.
    if (!defaultClassFilesPath.exists()) {
      String message = "Configuration problem: directory " + MainView.getClassPathRoot()
      + " does not exist.";
      logger.warn(message);
      try {
        logger.warn("recovering by creating " + defaultClassFilesPath.getPath());
        defaultClassFilesPath.mkdirs();
      } catch (Exception ex) {
        throw new IOException(ex);
      }
    }
    // PROJECTS fill in
    try {
      projectsXmlPath = MainView.getClassPathRoot() + "proj.xml";
      final File projXml = new File(projectsXmlPath);
      if (projXml.exists()) {
        try {
          // A readable proj.xml is reconciled with the folders: an empty one is filled from them,
          // otherwise runs with no folder are dropped and, when removeProjectRuns returns true,
          // folders not yet recorded are added as open runs.
          projects = XmlMarshaller.read(projectsXmlPath);
          if (projects.getProject().isEmpty()){
            populateEmptyProjectFromKnowledgeBase(defaultClassFilesPath);
          } else {
            // removeProjectRuns returns false only when the root has no subfolders at all; it has
            // then cleared every project, so there is nothing to add back.
            boolean removed = removeProjectRuns(defaultClassFilesPath);
            if (removed){
              updateProjectFromKnowledgeBase(defaultClassFilesPath);
            }
          }
        } catch (Exception e) {
          // Any read or parse failure throws the file away and rebuilds the projects from the
          // folders, so a corrupt proj.xml never blocks start-up.
          logger.error(e.toString() + " " + projectsXmlPath);
          projXml.delete();
          projects = factory.createProjects();
          populateEmptyProjectFromKnowledgeBase(defaultClassFilesPath);
        }
      } else {
        projects = factory.createProjects();
        populateEmptyProjectFromKnowledgeBase(defaultClassFilesPath);                
      }

      // packages NOT available ----------------------------

      unavailablePackagesXmlPath = MainView.getClassPathRoot() + "up.xml";
      // Needs unavailablePackagesXmlPath to be assigned on the line before, since it opens that
      // path.
      loadUnavailablePackages();

      //----- OPEN SOURCE PACKAGES -------------------------------------------------------

      openSourceEncPath = MainView.getClassPathRoot() + ".oskp";
      final File openSourceFile = new File(openSourceEncPath);
      if (openSourceFile.exists()) {
        try {
          final String openSourceObjectHex = FileReader2.readFileText(openSourceFile).trim();
          // Hex text carries two digits per byte, so an odd length cannot decode; that case starts
          // from an empty object and leaves the file on disk.
          if (0 == openSourceObjectHex.length() % 2) {
            final Crypter crr = Crypter.getInstance();
            final byte[] xmlInBytes = crr.decryptHexToBytes(openSourceObjectHex);
            if (xmlInBytes != null) {
              openSourceObject = OsMarshaller.readBytes(xmlInBytes);
            }
            // Entries with empty names are removed and, if any were, the cleaned object is
            // encrypted again with the same Crypter and written back.
            if (removeEmptyOpenSourceObjectElements()){
              saveOpenSourcePackagesObject(crr);
            }
          } else {
            openSourceObject = openSourceFactory.createOpenSource();
          }
        } catch (Exception e) {
          // A file that fails to decrypt or parse is deleted and an empty object used instead.
          logger.error(e + " " + openSourceEncPath);
          openSourceFile.delete();
          openSourceObject = openSourceFactory.createOpenSource();
        }
      } else {
        openSourceObject = openSourceFactory.createOpenSource();
      }
      // Runs on every start, merging MainView's open-source prefixes into the object in memory;
      // the merged result reaches disk only through saveOpenSourcePackagesObject.
      populateOpenSourceObjectByOSPackList(openSourceObject);

      //----- ALERTED ---------------------------------------------------------
      alertsXmlPath = MainView.getClassPathRoot() + ".alerted.xml";
      final File alertsXml = new File(alertsXmlPath);
      if (alertsXml.exists()) {
        try {
          // A broken .alerted.xml is deleted and alerts restart empty, the same recovery used for
          // the other records.
          alertedObject = AlertsXmlMarshaller.read(alertsXmlPath);
        } catch (Exception e) {
          logger.error(e + " " + alertsXmlPath);
          alertsXml.delete();
          alertedObject = alertsFactory.createAlerted();
        }
      } else {
        alertedObject = alertsFactory.createAlerted();
      }
    } catch (Exception e) {
      // An exception that escapes one section skips the sections after it, yet the folder check,
      // watcher and checker below are still created.
      logger.error(e);
    }

    RaceFolders.checkFilteredOutFolder();

    // Start to watch knowledge base directory for changes -------------------
    knowledgeBaseWatcher = new KnowledgeBaseWatcher(MainView.getClassPathRoot());
    alertTimeComparator = new ProjTimeComparator();
    // Created here but not started; startProcessStateThread starts it once the caller is ready for
    // polling.
    checkProcessState = new ProcessStateChecker(this);
  }

  protected void startProcessStateThread() {
    // A Thread can be started only once, so both the started flag set in run() and the NEW state
    // are checked before start.
    if (!checkProcessState.isStarted() && checkProcessState.getState() == Thread.State.NEW) {
      checkProcessState.start();
    }
  }
  
  /**
   * Can be called again to reload; a file that fails to parse is deleted and replaced with an
   * empty Packages object.
   */
  protected void loadUnavailablePackages() {
    final File nonAvailablePackagesFile = new File(unavailablePackagesXmlPath);
    if (nonAvailablePackagesFile.exists()) {
      try {
        unavailablePackages = PackMarshaller.read(unavailablePackagesXmlPath);
      } catch (Exception e) {
        logger.error(e.toString() + " " + unavailablePackagesXmlPath);
        nonAvailablePackagesFile.delete();
        unavailablePackages = uaPackageFactory.createPackages();
      }
    } else {
      unavailablePackages = uaPackageFactory.createPackages();
    }
  }
  
  /**
   * Adds each subfolder name as an open run through addToProjectsFromDisplayName, which does no
   * duplicate check, so this suits only an empty projects object.
   */
  private void populateEmptyProjectFromKnowledgeBase(final File defaultClassFilesPath){
    final File[] projectKBs = defaultClassFilesPath.listFiles();
    ArrayList<File> projectDirs = new ArrayList<File>();
    for(File entry : projectKBs){
      if (entry.isDirectory()){
        projectDirs.add(entry);
      }
    }
    
    for(File proj : projectDirs){
      addToProjectsFromDisplayName(proj.getName());        
    }
  }
  
  /**
   * Same folder listing as above, but goes through addMissingProjectFromDisplayName, which skips
   * runs already recorded with the same prefix, pid and time.
   */
  private void updateProjectFromKnowledgeBase(final File defaultClassFilesPath){
    final File[] projectKBs = defaultClassFilesPath.listFiles();
    ArrayList<File> projectDirs = new ArrayList<File>();
    for(File entry : projectKBs){
      if (entry.isDirectory()){
        projectDirs.add(entry);
      }
    }
    
    synchronized (lockProjectAccess) {
      List<Project> prjRuns = projects.getProject();
      
      for(File proj : projectDirs){
        addMissingProjectFromDisplayName(proj.getName(), prjRuns);
      }
    }
  }
  
  /**
   * The folder name is split three ways: the prefix from FileUtils.stripTrailingSegments, the time
   * from SumUtil.fileNameToDisplayDate and the pid as the text after the last underscore, so a
   * name ending in "_1234" gives pid "1234" and a name without an underscore gives the whole name.
   */
  private void removeOpenRunFromProjectsByDisplayName(final String name, final List<Project> prjRuns){
    final String prefix = FileUtils.stripTrailingSegments(name);
    final String time = SumUtil.fileNameToDisplayDate(name);
    final String pid = name.substring(name.lastIndexOf("_") + 1);

    //nothing to do if given prjRuns is empty
    if (prjRuns.isEmpty()) return;

    for(Project project : prjRuns){
      if (project.getPrefix().equals(prefix)){
        boolean changed = false;
        List<Runs> runs = project.getRuns();
        for (Runs run : runs) {
          // The first run with the same pid and time ends the search; only an open run is removed,
          // a closed one stays recorded.
          if (run.getPid().equals(pid) && run.getTime().equals(time)){
            changed = true;
            if (run.isOpen()) runs.remove(run);
            break;
          }
        }

        // remove project if no more runs
        if (changed) {
          // A project left with no runs is dropped, and the outer loop stops after the first
          // project with a matching run.
          if (runs.isEmpty()) prjRuns.remove(project);
          break;
        }
      }
    }
  }
  
  /**
   * Adds an open run for the folder name unless one with the same pid and time already exists; an
   * unknown prefix gets a new project holding just that run.
   */
  private void addMissingProjectFromDisplayName(String name, final List<Project> prjRuns){
    final String prefix = FileUtils.stripTrailingSegments(name);
    final String time = SumUtil.fileNameToDisplayDate(name);
    final String pid = name.substring(name.lastIndexOf("_") + 1);

    boolean prefExist = false;
    if (!prjRuns.isEmpty()){
      for(Project project : prjRuns){
        if (project.getPrefix().equals(prefix)){
          prefExist = true;
          boolean pTExist = false;
          List<Runs> runs = project.getRuns();
          for(Runs run : runs){
            if (run.getPid().equals(pid) && run.getTime().equals(time)){
              pTExist = true;
              break;
            }
          }
          // The prefix is known but this run is not, so an open run is appended to that project.
          if (!pTExist){
            Runs run = factory.createProjectsProjectRuns();
            run.setTime(time);
            run.setOpen(true);
            run.setPid(pid);
            runs.add(run);
          }
          break;
        }
      }

      if (!prefExist){
        Project project = factory.createProjectsProject();
        project.setPrefix(prefix);
        List<Runs> runs = project.getRuns();
        Runs run = factory.createProjectsProjectRuns();
        run.setTime(time);
        run.setOpen(true);
        run.setPid(pid);
        runs.add(run);
        prjRuns.add(project);
      }

    } else {
      Project project = factory.createProjectsProject();
      project.setPrefix(prefix);
      List<Runs> runs = project.getRuns();
      Runs run = factory.createProjectsProjectRuns();
      run.setTime(time);
      run.setOpen(true);
      run.setPid(pid);
      runs.add(run);
      prjRuns.add(project);
    }
  }
  
  /**
   * Reconciles the stored projects with the folders on disk and reports whether new folders still
   * need to be added afterwards.
   */
  private boolean removeProjectRuns(final File defaultClassFilesPath){
    final File[] projectKBs = defaultClassFilesPath.listFiles();
    ArrayList<File> projectDirs = new ArrayList<File>();
    for(File entry : projectKBs){
      if (entry.isDirectory()){
        projectDirs.add(entry);
      }
    }
    
    
    // Stays true, so the method returns false only from the empty-root branch below.
    final boolean needUpdate = true;
    // With no subfolders every project is cleared and false is returned.
    if (projectDirs.isEmpty()){
      synchronized (lockProjectAccess) {
        projects.getProject().clear();
      }
      return !needUpdate;
    }
    
    // Collects each distinct prefix once; several run folders usually share a prefix.
    ArrayList<String> availablePrefixes = new ArrayList<String>();
    for(File proj : projectDirs){
      String prefix = FileUtils.stripTrailingSegments(proj.getName());
      if (!availablePrefixes.contains(prefix)){
        availablePrefixes.add(prefix);
      }
    }
    
    synchronized (lockProjectAccess) {
      List<Project> prjRuns = projects.getProject();
      
      // step 1. collect all projects whose prefix has no folder any more
      List<Project> toRemove = new ArrayList<Project>();
      for (Project project : prjRuns) {
        if (!availablePrefixes.contains(project.getPrefix())){
          toRemove.add(project);
        }
      }

      // step 2. remove for every application runs that doesnt exist in free dirs
      for(String prefix : availablePrefixes){
        // 1. find details for given prefix  
        ArrayList<KeyValue> tsPidList = getProjectPrefixDetailList(prefix); // list of timestamps and pid for prefix <prefix>
        // 2. cycle through prj runs
        
        for (Project project : prjRuns) {
          if (prefix.equals(project.getPrefix())){
            ArrayList<Runs> rnsToRemove = new ArrayList<Runs>();
            List<Runs> runs = project.getRuns();
            for (Runs run : runs) {
              // found stays true when no folder has this run's time and pid, which marks the run
              // for removal.
              boolean found = true;
              for(KeyValue tsPid : tsPidList){
                if (run.getTime().equals(tsPid.getKey()) && run.getPid().equals(tsPid.getValue())){                
                  found = false;
                  break;
                }
              }
              if (found){
                rnsToRemove.add(run);
              }
            }
            // Runs are removed after the loop over them, so the list is not changed while being
            // iterated.
            runs.removeAll(rnsToRemove);
            // A project can be added to toRemove only once, since step 1 takes only prefixes
            // without folders and this step only prefixes with them.
            if (runs.isEmpty()) toRemove.add(project);
            break;
          }
        }
      }
      if(toRemove.size() > 0){
        prjRuns.removeAll(toRemove);
      }
    }
    return needUpdate;
  }

  public sum.ee.ui.proj.ObjectFactory getProjectFactory() {
    return factory;
  }

  public sum.ee.xml.os.ObjectFactory getOpenSourcePackageFactory() {
    return openSourceFactory;
  }

  public ObjectFactory getPackageFactory() {
    return uaPackageFactory;
  }

  /**
   * If the constructor throws IOException, instance stays null and the next call tries again.
   */
  public static synchronized ProcessInfoList getInstance() throws IOException {
    if (instance == null) {
      instance = new ProcessInfoList();
    }
    return instance;
  }

  /**
   * Returns -1 for a display name not in the map.
   */
  public int indexOfEntry(String listEntryKey) {
  	Integer pos = listIndexMap.get(listEntryKey);
  	return null != pos ? pos.intValue() : -1;
  }
  
  // For the given project prefix (e.g. 'public_onload_out'), return index in the ProcessInfoList of
  // given project (this should match the index in the visible list on ui).
  public int indexOfPrefix(String prefixName){
  	int retVal = -1;
  	Set<Entry<String, Integer>> entries = listIndexMap.entrySet();
  	for (Entry<String, Integer> entry : entries) {
  		if (entry.getKey().startsWith(prefixName)){
  			//restrict to avoid matching regex; match exact prefix only.
  			if (prefixName.equals(entry.getKey().split(" ")[0])){
  				retVal = entry.getValue();
  				break;
  			}
  		}
  	}
  	return retVal;
  }
  
  /**
   * Keeps the map aligned with the model after the element at pos is gone: with entries at 0, 1, 2
   * and 3 and pos 1 removed, 2 becomes 1 and 3 becomes 2. setValue on an entry is not a structural
   * change, so iterating while updating does not throw.
   */
  private void shiftListIndexMapValues(final int pos){
  	Set<Entry<String, Integer>> indexMapEntries = listIndexMap.entrySet();
		for (Entry<String, Integer> entry : indexMapEntries) {
  		int value  = entry.getValue();
			if (value > pos){
				entry.setValue(value - 1);
			}
		}
  }
  
  /**
   * Only the map is updated here; the model element itself is removed elsewhere.
   */
  public void updateListindexMapAfterClose(String displayName){
    try {
    	final int pos = listIndexMap.remove(displayName).intValue();
    	if (pos >= 0){
    		shiftListIndexMapValues(pos);
    	}
    } catch (Exception ex) {
      //ignore, means displayName is not contained in listIndexMap, when calling put() after calling remove(),
      // which returns null, you'd get NPE, so catch ex.
    }
  }


  /**
   * The new element's index is getSize() - 1 after the append; a display name already in the map
   * has its index overwritten.
   */
  @Override
  public void addElement(Object toAdd) {
    if (toAdd instanceof ProcessInfo) {    	
    	ProcessInfo processInfo = (ProcessInfo)toAdd;
    	if(sumEeUiView.addProcess(processInfo)){
    		super.addElement(toAdd);
    		listIndexMap.put(processInfo.getDisplayName(), getSize() - 1);
    	}
    }
  }

  /**
   * An unknown name gives index -1, so get throws and the exception is only logged.
   */
  public void writeUserWasAllerted(final String displayName, final long alertedValue){
    try {
      final int index = indexOfEntry(displayName);
      ProcessInfo processInfo = (ProcessInfo) get(index);
      processInfo.setAlerted(alertedValue);
    } catch (Exception e) {
      logger.error(e.toString());
    }
  }

  //------------------ delete projects by user request --------------------------------------------------------------
	private ArrayList<String> revertOrder(final ArrayList<String> projNames) {
		if (projNames == null) return null;

    int size = projNames.size();
    if (size == 0 || projNames.size() == 1) return projNames;

		ArrayList<String> reverted = new ArrayList<String>();
		int index = size - 1;
		while (index >= 0){
			reverted.add(projNames.get(index--));
		}
		return reverted;
  }

  /**
   * For each name MainView.removeProcess accepts, the map entry is removed and shifted first, the
   * folder is handed to projectRemover, and the model element is removed last in the finally
   * block; progress steps are published along the way.
   */
  void deleteProjects(final ArrayList<String> projectNames, final MainView.ProjectRemover projectRemover) {
    for (final String name : revertOrder(projectNames)) {
      ProcessInfo processInfo = null;
      if (MainView.removeProcess(name)) {
      	projectRemover.publishStep();
        int pos = -1;
        try {
        	// continue still runs the finally block, but pos is still -1 there, so no model
        	// element is removed.
        	if (!listIndexMap.containsKey(name)) continue;
        		
        	pos = listIndexMap.remove(name).intValue();
        	// if here, we have removed the element from listIndexMap, therefor we take the current 
        	// position of the list to be the position - 1 of the removed element.
        	shiftListIndexMapValues(pos);
        	
          // The map has already been shifted, but the model has not lost this element yet, so pos
          // still points at the run being deleted.
          processInfo = (ProcessInfo) get(pos);
          final String progressPath = processInfo.getProjectDir();
          
          logger.info("deleting project " + name + " by user request.");

          processInfo.getClassTree().setSourceCopyInProgress(true);
          File deletedProject = new File(progressPath);
          projectRemover.publishStep();
          try {
            // Failures here, Errors included, are only logged, so the rest of the removal still
            // runs.
            CallNativeTask.queryUser(deletedProject.getCanonicalPath());
          } catch (Exception ex) {
            logger.error(ex);
          } catch (Error er) {
            logger.error(er.toString());
          }
          DynamicTree tree = processInfo.getClassTree();
          if (tree != null) {
            tree.clearClassesInfo();
          }
          processInfo.removeAlerted();
          // The folder is not deleted in this method; it is passed to projectRemover through
          // projects_dirs_list.
          projectRemover.projects_dirs_list.add(deletedProject);
          projectRemover.publishStep();
        } catch (Exception e) {
          
        } finally {
          // Removes the model element even when a step above failed, because its map entry has
          // already been removed and shifted; leaving it would misalign every later index.
          if(pos != -1){
            try{
			        super.remove(pos);
			        System.gc();
            }catch (Exception e){}
			    }          
        }
      }
    }
    // Called once after all names, not per name.
    projectRemover.publishRefreshTopCard();
  }

  //---------- UNAVAILABLE_PACKAGES -------------------------------------------------------
  private String unavailablePackagesXmlPath;
  /**
   * Static and shared; reads and changes go through getPackageAccessLock().
   */
  private static Packages unavailablePackages;
  private static final Object unavailablePackagesAccess = new Object();
  private static ObjectFactory uaPackageFactory = new ObjectFactory(); //Unavailable Packages

  protected final Packages getPackages() {
    return unavailablePackages;
  }

  /**
   * Check, add and save all happen inside the lock, so concurrent calls cannot add the same name
   * twice, and each new name is written to up.xml right away.
   */
  public void addToUnavailablePackages(final String packageName) {
    synchronized (getPackageAccessLock()) {
      List<String> pl = unavailablePackages.getPack();
      if (!pl.contains(packageName)) {
        pl.add(packageName);
        saveUnavailablePackages();
      }
    }
  }

  /**
   * Interrupts the checker and cancels the watcher with interruption allowed; either may be null
   * if construction stopped early.
   */
  private void stopProcessCheckAndKbWatcher() {
    if (checkProcessState != null) {
      checkProcessState.interrupt();
    }
    if (knowledgeBaseWatcher != null) {
      knowledgeBaseWatcher.cancel(true);
    }
  }

  /**
   * Write errors are only logged, so the in-memory list can run ahead of up.xml.
   */
  void saveUnavailablePackages() {
    if (unavailablePackages != null) {
      try {
        PackMarshaller.write(unavailablePackages, unavailablePackagesXmlPath);
      } catch (Exception e) {
        logger.error("failed to save unavailable packages: " + e);
      }
    }
  }

  /**
   * The package comes from TypeUtil.parentName; an empty result is looked up as "default". The
   * result is false only when that name is in the unavailable list.
   */
  public boolean isPackageAvailalble(final String typeName) {
    boolean isAvalilable = true;
    String packageOfType = sum.depends.TypeUtil.parentName(typeName);
    if (packageOfType.isEmpty()) packageOfType = "default";
    synchronized (getPackageAccessLock()) {
      List<String> pl = unavailablePackages.getPack();
      if (pl.contains(packageOfType)) {
        isAvalilable = false;
      }
    }
    return isAvalilable;
  }
  //------------------------OPEN SOURCE packages--------------------------------------------------

  private String openSourceEncPath;
  /**
   * Static and shared; readers and writers synchronize on getOpenSourcePackageAccessLock().
   */
  private static OpenSource openSourceObject;
  private static final Object openSourceAccess = new Object();

  private static sum.ee.xml.os.ObjectFactory openSourceFactory = new sum.ee.xml.os.ObjectFactory();

  /**
   * The first entry whose name prefixes the folder name decides, so list order matters; a matching
   * entry with a state other than 1 also stops the search and gives false.
   */
  protected boolean isProjectOpenSourceRelated(final String projectFolderName) {
    boolean isOpenSource = false;
    synchronized (getOpenSourcePackageAccessLock()) {
      if (openSourceObject != null) {
        List<OpenSource.Package> packList = openSourceObject.getPackage();
        for (Iterator<OpenSource.Package> pit = packList.iterator(); pit.hasNext();) {
          OpenSource.Package entry = pit.next();
          if (projectFolderName.startsWith(entry.getName())){
            if (1 == entry.getState()){
              isOpenSource = true;
            }
            break;
          }
        }
      }
    }
    return isOpenSource;
  }

  protected final OpenSource getOpenSourceObject() {
    return openSourceObject;
  }
  /**
   * Finds the entry for the type's package and returns a code from its state byte, adding a new
   * entry when none matches. An entry matches when its name equals the package or when its name
   * plus a dot starts the package: entry "org.foo" matches "org.foo" and "org.foo.bar" but not
   * "org.foobar".
   */
  public final int checkDecompilePermittedAndUpdateOpenSourceObject(final String typeName) {
    int retVal = -1;
    String packageOfType = sum.depends.TypeUtil.parentName(typeName);
    // An empty package returns 0 without reading or changing the list.
    if (packageOfType.isEmpty()) return 0;
    synchronized (getOpenSourcePackageAccessLock()) {
      List<OpenSource.Package> pl = openSourceObject.getPackage();
      OpenSource.Package thePackage = null;
      for (Iterator<OpenSource.Package> pit = pl.iterator(); pit.hasNext();) {
        OpenSource.Package tmpPack = pit.next();
        if (packageOfType.equals(tmpPack.getName())){
          thePackage = tmpPack;
          break;
        } else {
          String oSpackage = tmpPack.getName();
          if (oSpackage.endsWith(".") == false) oSpackage = oSpackage + ".";
          if (packageOfType.startsWith(oSpackage)){
            thePackage = tmpPack;
            break;
          }
        }
      }

      // A new entry is named after the first two segments, so package "org.foo.bar.baz" gives
      // "org.foo", while a one-segment package keeps its whole name; it is added to the list in
      // memory only.
      if (thePackage == null) {
        thePackage = openSourceFactory.createOpenSourcePackage();
        int byteCode = 1; // decompile permitted
        String[] oSPackageParts = packageOfType.split("\\.");
        if (oSPackageParts.length == 1){
          thePackage.setName(oSPackageParts[0]);
        } else {
          thePackage.setName(oSPackageParts[0] + "." + oSPackageParts[1]);
        }

        // if project name starts with one of found in OS list
        boolean found_oss = false;
        ArrayList<String> ossPackList = MainView.getOpenSourcePackages();
      	String oSpackage = thePackage.getName() + ".";
      	for (String ossPack : ossPackList) {
      		// Items of MainView's open-source list are compared against the entry name plus a dot,
      		// so "org.foo." matches a listed "org." as well as "org.foo.".
      		if (oSpackage.startsWith(ossPack)){
      			found_oss = true;
      			break;
      		}
      	}

        if (found_oss) {
          byteCode = 1;
          retVal = 3; // decompile permitted
        } else{
          byteCode = 2;
          retVal = -2; // decompile forbidden 
        }
        thePackage.setState((byte) (byteCode));
        pl.add(thePackage);
      } else {
        // Existing entries map state 1 to 0, state 0 to 4 and state 2 to 5; any other state leaves
        // -1.
        byte permitInt = thePackage.getState();
        if (permitInt == 1){
          retVal = 0; // decompile permitted
        } else if(permitInt == 0) {
          retVal = 4; // decompile forbidden, not due
        } else if(permitInt == 2){
          retVal = 5; // decompile forbidden, due
        }
      }
    }
    return retVal;
  }
  
  /**
   * Only reads the list and never adds entries. Matching is a plain startsWith on the entry name
   * without a dot boundary, so entry "org.foo" also matches "org.foobar"; no match gives false.
   */
  public final boolean checkDecompilePermitted(final String typeName) {
    boolean decompilePermitted = false;
    String packageOfType = sum.depends.TypeUtil.parentName(typeName);
    // default package, so we allow decompilation
    if (packageOfType.isEmpty()) return true;

    synchronized (getOpenSourcePackageAccessLock()) {
      List<OpenSource.Package> pl = openSourceObject.getPackage();
      OpenSource.Package thePackage = null;
      for (Iterator<OpenSource.Package> pit = pl.iterator(); pit.hasNext();) {
        OpenSource.Package tmpPack = pit.next();
        if (packageOfType.startsWith(tmpPack.getName())){
          thePackage = tmpPack;
          break;
        }
      }

      if (thePackage != null) {
        byte permitInt = thePackage.getState();
        decompilePermitted = (permitInt == 1);
      }
    }
    return decompilePermitted;
  }
  
  /**
   *@return int value indicating the right for the package (either in or out for filtering and nocheck, perm, forb for OSP). 
   *
   * Getter for Package rights.  
   *
   * @param packageName  Name of package. --> project 
   **/

  public final int getPackageRights(final String packageName, final ProcessInfo procInfo) {
    int retVal = 99; //no rights specified (grey for default)

    // Computed first because it may reload the shared filter lists through
    // prepareFilterToShowGray.
    boolean isPackageFiltered = getPackageFilteringStatus(packageName,procInfo);
    List<OpenSource.Package> pl = openSourceObject.getPackage();
    OpenSource.Package thePackage = null;
    for (Iterator<OpenSource.Package> pit = pl.iterator(); pit.hasNext();) {
      OpenSource.Package tmpPack = pit.next();
      if (packageName.startsWith(tmpPack.getName())){
        thePackage = tmpPack;
        break;
      }
    }

    if (thePackage != null) {
      byte permitInt = thePackage.getState();
      if (permitInt == 1) {
        retVal = 94; //OSP permitted, nocheck  (green)
      	if (isPackageFiltered == true) {
      	 retVal = 97; // OSP permitted, filtered out (yellow)
      	}
      } else if (permitInt == 0) {
		    retVal = 93; //OSP not permitted, nocheck (blue)
		    if (isPackageFiltered == true) {
		      retVal = 96; //OSP not permitted, filtered out (purple)
			  }
		  }
    }
	  // project has no rights assigned regarding the OSP and is not filtered out
	  if (retVal == 99 && !isPackageFiltered){ 
	    retVal = 95; //not filtered out, no rights
	  }
    return retVal;
  }
  
  /**
   * Static cache of the include and exclude filters, shared by every ProcessInfo and loaded by
   * prepareFilterToShowGray.
   */
  private static List<String> gray_IN_packages_filter;
  private static List<String> gray_DNS_filter;
  
  /**
   * Loads the filters on the first call; later calls reload only when
   * SumUtil.getLastProjectChange() is newer than the class tree's last modification of procInfo,
   * and a result of Long.MAX_VALUE returns without reloading.
   */
  protected void prepareFilterToShowGray(final ProcessInfo procInfo){
    try {
      final String nextRunFolderPath = SumConfig.getInstance().getCommonValue("NEXT_RUN");
      boolean reloadFilters = false;
      if (gray_IN_packages_filter != null && gray_DNS_filter != null){
        final long timestampLastGabage = SumUtil.getLastProjectChange();
        if (timestampLastGabage == Long.MAX_VALUE) {
          logger.info("Next run filters of dns or in_packages are not found");
          return;
        }
        // check if there were changes in filters since last project compilation
        if (timestampLastGabage > procInfo.getClassTree().getLastModified()){
          reloadFilters = true;
        }
      } else {
        reloadFilters = true;
      }
      if (!reloadFilters) {
        return; // we're good, nothing else to do
      }
  
      // (re)load the filters from the NEXT_RUN folder
      gray_IN_packages_filter = DebugFlags.readEnabledEntries(nextRunFolderPath, ".proj_filter_in");
      gray_DNS_filter = DebugFlags.readEnabledEntries(nextRunFolderPath, ".proj_dns");
      if (gray_DNS_filter != null){
        // System package prefixes missing from the exclude list are appended, so they stay
        // filtered even when the file leaves them out.
        final List<String> moreExclusionList = DebugFlags.findMissingValues(gray_DNS_filter,
            SumConstants.systemPackagePrefixes);
        if (moreExclusionList != null) {
          gray_DNS_filter.addAll(moreExclusionList);
        } 
      } else {
        // show default system packages as filtered out
        gray_DNS_filter = Arrays.asList(SumConstants.systemPackagePrefixes);
      }
    } catch (Exception e) {
      // Any failure is logged and the filters keep whatever values they already had.
      logger.error(e, e);
    }
  }

  /**
   * @param packageName  Name of package. --> project
   * @return true, if class belonging to given package is filtered out.
   *         false, otherwise (e.g. inclusion filter)
   */
  public final boolean getPackageFilteringStatus(final String packageName,final ProcessInfo procInfo) {
    // The package name becomes a path with a trailing slash, so "org.foo" is matched as "org/foo/"
    // against the include and exclude lists.
    prepareFilterToShowGray(procInfo);
    @SuppressWarnings("all")
    final boolean packageFilteredStatus = DebugFlags.matchesIncludeExclude(packageName.replace('.', '/')
        + "/", (List<String>)gray_IN_packages_filter, (List<String>)gray_DNS_filter);
    return packageFilteredStatus;
  }

  /**
   * An empty MainView list returns at once, so the demo prefixes are then not merged either.
   * Otherwise the demo prefixes are appended to the list returned by getOpenSourcePackages and
   * each item is matched against entry name plus a dot; a match forces state 1.
   */
  private void populateOpenSourceObjectByOSPackList(final OpenSource openSourcePackagesObject) {
  	ArrayList<String> openSourcePackages = MainView.getOpenSourcePackages();
  	if (openSourcePackages.isEmpty()) return;
		
		openSourcePackages.addAll(Arrays.asList(SumConstants.demoPackagePrefixes));

		// add package names from OSP list into openSourcePackagesObject. add only missing ones
		List<OpenSource.Package> osPackageList = openSourcePackagesObject.getPackage();
		
  	for (String packName : openSourcePackages) {
			boolean packageFound = false;
			for (OpenSource.Package osPackage : osPackageList) {
      	String osPackageName = osPackage.getName() + ".";
      	if (osPackageName.startsWith(packName)){
      		osPackage.setState((byte)1);
      		packageFound = true;
					break;
      	}
    	}
			// if package is from OSP list and is not in openSourceObjectPackageList already
			if (packageFound == false){
				// add to object
				OpenSource.Package openPackage = openSourceFactory.createOpenSourcePackage();
        // Items end in a dot, so one trailing character is cut: "org.foo." is stored as "org.foo".
        openPackage.setName(packName.substring(0, packName.length() - 1)); // cut last dot
    	  openPackage.setState((byte)1);				
    	  osPackageList.add(openPackage);
			}
		}
	}

  //---------- ALERTS -------------------------------------------------------
  private String alertsXmlPath = null;
  /**
   * Static and shared; the purge and save methods lock on lockAlertedAccess, while the static get,
   * set and remove methods above do not.
   */
  private static Alerted alertedObject = null;
  private static final Object lockAlertedAccess = new Object();
  private static final sum.ee.ui.alerts.ObjectFactory alertsFactory = new sum.ee.ui.alerts.ObjectFactory();

  /**
   * Reads the size without taking the alerts lock.
   */
  int getAlertedObjectSize(){
    int retVal = 0;
    if (alertedObject != null) {
      retVal = alertedObject.getProj().size();
    }
    return retVal;
  }

  /**
   * Removes every record except those whose names start with "0_filtered_out_races", then writes
   * the file even if nothing was removed.
   */
  void purgeAllAlertedRecords(){
    if (alertedObject != null) {
      synchronized (getAlertedAccessLock()) {
        final List<Proj> prList = alertedObject.getProj();
        for (final Iterator<Proj> it = prList.iterator(); it.hasNext();) {
          final Proj prj = it.next();
          String prjName = prj.getName();
          if (prjName.startsWith("0_filtered_out_races")) continue;
          it.remove();
        }
        try {
          AlertsXmlMarshaller.write(alertedObject, alertsXmlPath);
        } catch (Exception e) {
          logger.error("failed to save alerts object: " + e);
        }
      }
    }
  }
  
  /**
   * Sorts by ProjTimeComparator, then removes records from the front of that order until diff of
   * them are gone, skipping records with Long.MAX_VALUE; with 620 records, diff is 120 and the
   * first 120 removable records in sort order go.
   */
  void purgeAlertedRecords(){
    if (alertedObject != null) {
      synchronized (getAlertedAccessLock()) {
        final List<Proj> prList = alertedObject.getProj();
        final int size = prList.size();
        Collections.sort(prList, alertTimeComparator);
        final int fixedMaxSize = 500; // keep max of 500 elemt
        final int diff = size - fixedMaxSize;
        
        int counter = 0;
        for (final Iterator<Proj> it = prList.iterator(); it.hasNext();) {
          final Proj prj = it.next();
          long alertedPrjTimeStamp = prj.getTime();
          
          // allowing for project entries which are never an alert
          if (alertedPrjTimeStamp == Long.MAX_VALUE) continue;
          
          it.remove();
          
          counter++;
          if (counter >= diff) {
            break;
          }
        }
        try {
          AlertsXmlMarshaller.write(alertedObject, alertsXmlPath);
        } catch (Exception e) {
          logger.error("failed to save alerts object: " + e);
        }
      }
    }
  }

  // all recorded alerts older than 30 days are erased from xml file
  void purgeOldAlertedRecords(){
    // threshold, 30 days in millis, 2592000000L 
    final long minimumTimeStamp = System.currentTimeMillis() - 2592000000L;
    
    if (alertedObject != null) {
      synchronized (getAlertedAccessLock()) {
        final List<Proj> prList = alertedObject.getProj();
        for (final Iterator<Proj> it = prList.iterator(); it.hasNext();) {
          final Proj prj = it.next();
          long alertedPrjTimeStamp = prj.getTime();
          
          // allowing for project entries which are never an alert
          if (alertedPrjTimeStamp == Long.MAX_VALUE) continue;
          
          // e.g. true if project was shown popup '2 months ago' < '30 days ago'
          if (alertedPrjTimeStamp < minimumTimeStamp){
            // Iterator.remove is used so the list can shrink during the loop without
            // ConcurrentModificationException.
            it.remove();
          }
        }
        try {
          AlertsXmlMarshaller.write(alertedObject, alertsXmlPath);
        } catch (Exception e) {
          logger.error("failed to save alerts object: " + e);
        }
      }
    }
  }

	/**
	 * Returns true when at least one entry with an empty name was removed, which tells the
	 * constructor to write the file back.
	 */
	private boolean removeEmptyOpenSourceObjectElements() {
		boolean hasEmptyObjects = false;
    synchronized (getOpenSourcePackageAccessLock()) {
  		final List<OpenSource.Package> pl = openSourceObject.getPackage();
			for (Iterator<OpenSource.Package> pit = pl.iterator(); pit.hasNext();) {
				OpenSource.Package tmpPack = pit.next();
				String tmpPackName = tmpPack.getName();		
				if (tmpPackName.isEmpty()){
					pit.remove();
					hasEmptyObjects = true;
				}
			}
		}
		return hasEmptyObjects;
	}
	
  //--------CHECK PROCESS STATE THREAD ----------------------------------------------------------------------------------------------

  private class ProcessStateChecker extends Thread {
    private final ListModel model;
    // true once run() has started
    private boolean started; 

    public ProcessStateChecker(final ListModel listModel) {
      this.model = listModel;
      setDaemon(true);
    }

    @Override
    public void run() {
      synchronized (this) {
        started = true;
      }
      while (true) {
        try {
          // If a delete path holds the lock, this round is skipped and the thread just sleeps;
          // polling never waits for a delete to finish.
          if (lockBackGroundWorker.tryLock()) {
            // The size is read once per round, so a list that shrinks mid-round makes getElementAt
            // throw, which the catch below absorbs.
            int elemtsCount = model.getSize();
            boolean projectContentionsUpdated = false;
            for (int index = 0; elemtsCount > index; ++index) {
              
            	 
            	// Gives way to a thread waiting in lock(), such as a bulk delete; the finally
            	// block releases the lock so the waiter can proceed.
            	if (lockBackGroundWorker.hasQueuedThreads()){
            		break;
            	}
            	
            	
              ProcessInfo inProgressElement = (ProcessInfo) model.getElementAt(index);
              // refreshContentions is true when process check shows new contention
              if (true == inProgressElement.refreshContentions()) { 
                projectContentionsUpdated = true;
                int contentCout = inProgressElement.getContentionCount();
                // The panel count is updated only for a positive count.
                if (contentCout > 0) {
                  inProgressElement.getPanel().setContentionsNumber(contentCout);
                }
              }
            }
            // repaint Main window when at least one contention has been updated
            if (elemtsCount > 0 && projectContentionsUpdated && lockBackGroundWorker.isHeldByCurrentThread()) {
              sumEeUiView.getMainPanel().repaint();
            }
          } // else skip this round
        } catch (Exception e) {
          // the lock is released and the thread sleeps in finally
        } finally {
          // The tryLock above may have failed, so the lock is released only when this thread holds
          // it.
          if (lockBackGroundWorker.isLocked() && lockBackGroundWorker.isHeldByCurrentThread()) {
          	lockBackGroundWorker.unlock();
          }
          try {
	        	// An interrupt only ends the current sleep early; the loop keeps running.
	        	SumUtil.sleepMillis(2000);
	        } catch (InterruptedException e) {
	      	}
        }
      }
    }

    private boolean isStarted() {
      boolean retVal = false;
      synchronized (this) {
        retVal = started;
      }
      return retVal;
    }

  }

	/**
	 * Static, but assigned in the constructor; the purge methods sort with it.
	 */
	private static ProjTimeComparator alertTimeComparator;
	private ProcessStateChecker checkProcessState = null;
	private KnowledgeBaseWatcher knowledgeBaseWatcher = null;
	/**
	 * Display name to model index; updated by addElement, the delete paths and
	 * shiftListIndexMapValues.
	 */
	private final HashMap<String, Integer> listIndexMap = new HashMap<String, Integer>();
  /**
   * Held by the bulk delete methods while they change the model; the checker only tries to take
   * it.
   */
  private final ReentrantLock lockBackGroundWorker = new ReentrantLock();
  private final MainView sumEeUiView;
  //---------- PROJECTS -------------------------------------------------------

  // (proj.xml) project object with timestamps and status info
  private Projects projects; 

  // (proj.xml) location on disk of file with cashed object states
  private String projectsXmlPath;
 
  // sync all methods which access this object in any context e.g. move, add, remove a project
  private final Object lockProjectAccess = new Object();

  /**
   * Returns the monitor that guards projects so callers elsewhere can synchronize on the same
   * object.
   */
  protected Object getProjectsAccessLock() {
    return lockProjectAccess;
  }

  private static sum.ee.ui.proj.ObjectFactory factory = new sum.ee.ui.proj.ObjectFactory();

  /**
   * Synchronized on this list's monitor, the same one addToList uses.
   */
  public synchronized ReentrantLock getReentrantlock() {
    return lockBackGroundWorker;
  }

  /**
   * Keeps dirListModel in step with the root's visible subfolders: each pass adds new folders,
   * which the listener turns into model entries, publishes the names of folders that vanished so
   * they get closed, and then updates the project records.
   */
  private class KnowledgeBaseWatcher extends JPSwingWorker<Void, String> {
    /**
     * Folders seen so far; each addElement on it fires intervalAdded, which moves the new folder
     * into the main list.
     */
    private final DefaultListModel dirListModel;
    private final File rootDir;
    /**
     * Holds the folder just added, so the listener receives one folder per event and clears the
     * list after use.
     */
    private final ArrayList<File> newDirectories = new ArrayList<File>();    // directories found new by the last scan
    /**
     * Kept for the whole pass so updateProjects can record all new folders at the end.
     */
    private final ArrayList<File> newDirectoriesProjectHelper = new ArrayList<File>();    // directories found new by the last scan
    private final ArrayList<File> removedDirectories = new ArrayList<File>();          // directories gone since the last scan

    public KnowledgeBaseWatcher(final String kbPath) {
      rootDir = new File(kbPath);
      dirListModel = new DefaultListModel();
      dirListModel.addListDataListener(new DirectoryListListener());
      
			// start() runs the background loop right away, and the one-second sleep holds the
			// outer constructor while the first scan begins.
			try {
      	// show license warning message later on the UI
				sumEeUiView.showLicenseWarningMessageLater();
				
        start();
        // give the watcher thread a moment to start
        Thread.sleep(1000);
			} catch (Exception e) {
				logger.error(e, e);
			}
    }

    @Override
    public void process(List<String> chunks) {
      // Each chunk is either the marker "-stop-wait-cursor-" or the folder name of a removed
      // directory, passed to closeProjectByName.
      for (String chunk : chunks) {
        // Exceptions are swallowed per chunk, so one failed close does not stop the rest.
        try{
          if (!chunk.equals("-stop-wait-cursor-")){
            RaceCatcher.getMainView().closeProjectByName(chunk);          
          } else {
            SwingUtilities.invokeLater(new Runnable() {
              @Override
              public void run() {
                RaceCatcher.getMainView().stopWaitCursor();
              }
            });
          }
        } catch (Exception e) {
          
        }
      }
    }

    @Override
    public Void doInBackground() {
    	boolean cursorWait = false;
      // One pass about every 1.5 seconds until cancelled; cursorWait records whether
      // openProjectsByPrefixList asked for the wait cursor to be stopped after this pass.
      while (!isCancelled()) {
      	cursorWait = false;
      	if (MainView.kbWatcherStopsWaitingCursor){
      		cursorWait = true;
      	}
        try {
          List<File> allProjects = getDirectories(rootDir);
          newDirectories.clear();
          newDirectoriesProjectHelper.clear();
          for (final File p : allProjects) {
            // contains compares Files with equals, so a folder counts as new until its exact File
            // is in dirListModel.
            if (!dirListModel.contains(p)) {
              newDirectories.add(p);
              // Firing intervalAdded here calls addToList for this folder before the loop moves
              // on.
              dirListModel.addElement(p);
              newDirectoriesProjectHelper.add(p);
            }
          }

          // Iterates over a copy so removeElement below does not disturb the enumeration.
          Enumeration<File> existing = Collections.enumeration(new ArrayList<File>(Collections.list(dirListModel.elements())));
          removedDirectories.clear();
          while (existing.hasMoreElements()) {
            File currentItem = existing.nextElement();
            // A folder missing from getDirectories may be deleted or may hold a closed run, since
            // closed runs are filtered out; either way it is removed from view and its name
            // published for closing.
            if (!allProjects.contains(currentItem)) {
              dirListModel.removeElement(currentItem);
              publish(currentItem.getName());
              removedDirectories.add(currentItem);
            }
          }
        } catch (Exception e) {
        } catch (Error er) {
          logger.error(er, er);
        } finally {
        	try {
	          // Project records are updated after the scan, and the marker is published only after
	          // that, so the cursor stops once the view matches the new open and closed states.
	          updateProjects();
	          if (cursorWait == true) {
	          	publish("-stop-wait-cursor-");
	          	cursorWait = false;
	          	MainView.kbWatcherStopsWaitingCursor = false;
	          }
	          SumUtil.sleepMillis(1500);
	        } catch (InterruptedException ex) {
	        }
        	if (cursorWait == true) {
          	publish("-stop-wait-cursor-");
          	MainView.kbWatcherStopsWaitingCursor = false;
          }
        }
      }
      return null;
    }

    /**
     * Returns the subfolders that should be visible: those whose run is open, whose prefix has no
     * project yet, or whose run is not recorded. As a side effect, an unrecorded run under a known
     * prefix is added as open; an unknown prefix is left for updateProjects to add.
     */
    private ArrayList<File> getDirectories(File directory) {
      final File[] tempFiles = directory.listFiles();
      ArrayList<File> projectFolders = new ArrayList<File>();
      for (final File file : tempFiles) {
        if (file.isDirectory()) {
          projectFolders.add(file);
        }
      }
      ArrayList<File> filesRetVal = new ArrayList<File>();
      synchronized (lockProjectAccess) {
        List<Project> prjRuns = projects.getProject();
        for (final File entry : projectFolders) {
          String dispalyName = entry.getName();
          String prefix = FileUtils.stripTrailingSegments(dispalyName);
          String pid = dispalyName.substring(dispalyName.lastIndexOf("_") + 1);
          String time = SumUtil.fileNameToDisplayDate(dispalyName);
          boolean fileRb = false;
          boolean prefixRb = true;
          boolean addProjectToRetVal = false;
          for(Project prj : prjRuns){
            if (prefix.equals(prj.getPrefix())){
              prefixRb = false;
              List<Runs> runs = prj.getRuns();
              for (Runs run : runs) {
                if (pid.equals(run.getPid()) && time.equals(run.getTime())){
                  fileRb = true;
                  if (run.isOpen()){
                    addProjectToRetVal = true;
                  }
                  break;
                }
              }

              if (!fileRb){
                Runs r = factory.createProjectsProjectRuns();
                r.setOpen(true);
                r.setPid(pid);
                r.setTime(time);
                runs.add(r);
              }
              break;
            }
          }
          
          if (addProjectToRetVal || prefixRb || !fileRb){
            filesRetVal.add(entry);
          }
        }
      }
      return filesRetVal;
    }

    /**
     * Removals are applied before additions, and both run under lockProjectAccess; nothing happens
     * when the pass found no change.
     */
    private void updateProjects() {
    	if (!newDirectoriesProjectHelper.isEmpty() || !removedDirectories.isEmpty()) {
    		final Projects projects = getProjects();
      	
      	// This RuntimeException is not caught by the InterruptedException handler in
      	// doInBackground, so it ends the watcher loop.
      	if (projects == null) {
      		throw new RuntimeException("Not found Projects object, which is  supposed to be created by constr of projectInfoList!");
      	}
        
        synchronized (lockProjectAccess) {
        	List<Project> prjRuns = projects.getProject();
        	
	    		 // projects not dropped by user, but found missing on file system
	      	for (final File rd : removedDirectories) {
	      	 // Folders gone from the view lose their open run records; closed runs stay.
	      	 removeOpenRunFromProjectsByDisplayName(rd.getName(), prjRuns);
	      	}
        	
	        for (final File nd : newDirectoriesProjectHelper) {
	        	addMissingProjectFromDisplayName(nd.getName(), prjRuns);
	        }
        }
    	}
    }

    /**
     * Called after a new project has been added to the list, report when that happens
     */ 
    private class DirectoryListListener implements ListDataListener {

      @Override
      public void intervalAdded(ListDataEvent e) {
        addToList(newDirectories);
        newDirectories.clear();
      }

      @Override
      public void intervalRemoved(ListDataEvent e) {
      }

      @Override
      public void contentsChanged(ListDataEvent e) {
        throw new UnsupportedOperationException("If you reached this, there is a problem.");
      }

    }

  }

  /** Under this list's lock, as MainView's REM PROJECT= handler ends a listed run or writes the end of one not listed yet. */
  private synchronized void addToList(List<File> items) {
    for (File item : items) {
      try {
        ProcessInfo processInfo = new ProcessInfo(item.getName());
        if (processInfo.getProjectVersionText() == null) {
          String rtName = processInfo.getFolderName();
          if (!rtName.startsWith("0_filtered_out_races")) {
            if (rtName.startsWith("00_")) {
              rtName = rtName.substring(3);
            }
            String vrsn = ProcessInfo.getPvValue(rtName);
            if (vrsn != null) {
              processInfo.saveVersion(vrsn);
            }
          }
        }
        addElement(processInfo);
      } catch (Exception e) {
        logger.error("Could not create process info object: " + item.getName() + "\n" + e.toString());
      }
    }
  }

  /**
   * Removes indices index to index1 - 1 one at a time; the callers pass a one-element range, pos
   * and pos + 1.
   */
  private void removeFromList(int index, int index1) {
    for(int s = index; s < index1; s++) {
      remove(s);
    }
  }
  
  public final Projects getProjects() {
    return projects;
  }

  /**
   * Writes proj.xml from the in-memory projects; failures are only logged.
   */
  void saveProjects() {
    if (projects != null) {
      try {
      	XmlMarshaller.write(projects, projectsXmlPath);
      } catch (Exception e) {
        logger.error("failed to save projects: " + e.toString());
      }
    }
  }

  /**
   * A null crr falls back to Crypter.getInstance(). The XML text is turned into bytes with the
   * platform's default charset, encrypted to hex and written; a null result leaves the previous
   * file untouched.
   */
  public final void saveOpenSourcePackagesObject(final Crypter crr) {
    if (openSourceObject != null) {
      synchronized(getOpenSourcePackageAccessLock()){
        try {
          Crypter cr;
          if (crr == null) {
            cr = Crypter.getInstance();
          } else {
            cr = crr;
          }
          final String openSourcePacks = cr.encryptToHex(OsMarshaller.write2String(openSourceObject).getBytes());
          if (openSourcePacks != null) {
            FileUtils.writeStringToFile(new File(openSourceEncPath), openSourcePacks);
          }
        } catch (Exception e) {
          logger.error("failed to save open source packages object: " + e);
        }
      }
    }
  }

  /**
   * Writes under the alerts lock, the only place outside the purges where .alerted.xml is saved.
   */
  public final void saveAlertedObject() {
    if (alertedObject != null) {
      synchronized (getAlertedAccessLock()) {
        try {
          AlertsXmlMarshaller.write(alertedObject, alertsXmlPath);
        } catch (Exception e) {
          logger.error("failed to save alerts object: " + e);
        }
      }
    }
  }

  /**
   * startsWith is only a cheap filter; equality with the stripped folder name decides which run
   * folders belong to prj_name.
   */
  protected ArrayList<File> getProjectFolders(final String prj_name) {
    final File[] fileList = new File(MainView.getClassPathRoot()).listFiles();
    ArrayList<File> projFolders = new ArrayList<File>();
    for (final File entry : fileList) {
      if (entry.isDirectory()) {
        try {
        	String pName = entry.getName();
          if (pName.startsWith(prj_name)) {
          	// asking for 'com.example' also matches 'com.example.sub', so compare the stripped name
          	String strippedProject = FileUtils.stripTrailingSegments(pName);
          	if(strippedProject.equals(prj_name)){
          		projFolders.add(entry);
          	}
          }
        } catch (Exception e) {
          logger.error(e, e);
        }
      }
    }
    return projFolders;
  }
  
  /**
   * Exact folder name match; null when no subfolder has that name.
   */
  protected File getProjectFolder(String prj_dir) {
    final File[] fileList = new File(MainView.getClassPathRoot()).listFiles();

    for (final File entry : fileList) {
      if (entry.isDirectory()) {
        try {
          if (entry.getName().equals(prj_dir)) {
            return entry;
          }
        } catch (Exception e) {
          logger.error(e, e);
        }
      }
    }
    return null;
  }

  /**
   * Used by removeProjectRuns to know which (time, pid) pairs still have a folder for a prefix;
   * matching is the same as in getProjectFolders.
   */
  private ArrayList<KeyValue> getProjectPrefixDetailList(String prefixName){
    final File[] fileList = new File(MainView.getClassPathRoot()).listFiles();
    final ArrayList<KeyValue> detailParts = new ArrayList<KeyValue>(); // key = time, value = pid
    for (final File entry : fileList) {
      if (entry.isDirectory()) {
        try {
            final String pName = entry.getName();
            if (pName.startsWith(prefixName)) {
              // asking for 'com.example' also matches 'com.example.sub', so compare the stripped name
              String strippedProject = FileUtils.stripTrailingSegments(pName);
              if(strippedProject.equals(prefixName)){
                String pid = pName.substring(pName.lastIndexOf("_") + 1);
                String time = SumUtil.fileNameToDisplayDate(pName);
                detailParts.add(new KeyValue(time, pid));
              }
            }
        } catch (Exception e) {
          logger.error(e, e);
        }
      }
    }
    return detailParts;
  }

  private Object getAlertedAccessLock() {
    return lockAlertedAccess;
  }

  protected static Object getPackageAccessLock() {
    return unavailablePackagesAccess;
  }

  protected static Object getOpenSourcePackageAccessLock() {
    return openSourceAccess;
  }

  private static final Logger logger = Logger.getLogger(ProcessInfoList.class.getName());

  /**
   * One prefix per project record, in record order, copied under the projects lock so callers may
   * iterate freely.
   */
  protected ArrayList<String> getProjectPrefixesList() {
    ArrayList<String> prefixes = new ArrayList<String>();
    synchronized (lockProjectAccess) {
      List<Project> prjRuns = projects.getProject();
      for(Project prj : prjRuns){
        prefixes.add(prj.getPrefix());
      }
    }
    return prefixes;
  }
  
  /**
   * True as soon as one project has a prefix other than "0_filtered_out_races".
   */
  protected final boolean hasOtherThanIgnoreProjects() {
    boolean hasOtherThanIgnoreProjects = false;
    synchronized (lockProjectAccess) {
      List<Project> prjRuns = projects.getProject();
      for(Project prj : prjRuns){
        if (!prj.getPrefix().equals("0_filtered_out_races")){
          hasOtherThanIgnoreProjects = true;
          break;
        }
      }
    }
    return hasOtherThanIgnoreProjects;
  }


  /**
   * Matches on prefix and pid but not time. With projectName ending "_42" the pid is "42"; a key
   * "app (42)" splits on the space into "app" and "(42)", and "(42)" split on parentheses gives ""
   * and "42", so it matches when the stripped projectName is "app".
   */
  protected int indexOfPrefixTsPid(String projectName){
    int retVal = -1;
    Set<Entry<String, Integer>> setOfEntries = listIndexMap.entrySet();
    final String prefix = FileUtils.stripTrailingSegments(projectName);
    final String pid = projectName.substring(projectName.lastIndexOf("_") + 1);
    for (Entry<String, Integer> entry : setOfEntries) {
      String opName = entry.getKey();
      String[] pArr = opName.split(" ");
      if (prefix.equals(pArr[0])){
        String epid = pArr[1].split("[()]")[1];
        if (pid.equals(epid)){
          retVal = entry.getValue();
          break;          
        }
      }
    }
    return retVal;
  }

  /**
   * If none of the prefixes has an entry in the list, their folders are deleted straight from disk
   * under lockBackGroundWorker; otherwise every prefix goes through deleteProjectsByPrefixList,
   * which also closes the listed runs.
   */
  protected boolean silentlyDeleteProjectsByBaseName(final ArrayList<String> projNames) {
  	boolean ret = false;
    if (projNames.isEmpty()) return ret;
    int index = 0;
    for (final String prefix : projNames){
      // find if any project with this prefix is open
      if (!getIndexListForGivenProjectPrefix(prefix).isEmpty()){
        index = -1;
        break;
      }
    }

    if (index == 0) {
      lockBackGroundWorker.lock();
      try {
        for (final String prefix : projNames) {
          final ArrayList<File> allGroupFolders = getProjectFolders(prefix);

          for (final File projectFolder : allGroupFolders) {
            try {
              final String projectName = projectFolder.getName(); 
              String displayName;
              // Names over 73 characters lose their alert record under the name
              // SumUtil.truncateName gives; shorter names use the folder name as is.
              if (projectName.length() > 73) {
                displayName = SumUtil.truncateName(projectName);
                removeUserWasAlerted(displayName);
              } else {
                displayName = projectName;
                removeUserWasAlerted(projectName);
              }
              // Failures per folder are swallowed so the other folders are still deleted.
              FileUtils2.deleteRecursively(projectFolder);
            } catch (Exception ex) {
              // not projectFolder.getName(), possible NPE due to iterating through ArrayList of File objects
            }
          }
        }
      } catch (Exception et) {
      	return ret;
      } finally {
        if (lockBackGroundWorker.isLocked()) {
          lockBackGroundWorker.unlock();
        }
      }
    } else {
      ret = deleteProjectsByPrefixList(projNames);
    }
    return ret;
  }

  /**
   * Same split as above for full folder names: if none is in the list, the folders are deleted
   * directly and true means at least one was; otherwise all names go through
   * deleteProjectsByPrefixTsPidList.
   */
  public boolean silentlyDeleteProjects(final ArrayList<String> projNames) {
    boolean ret = false;
    if (projNames.isEmpty()) return ret;

    int index = -1;
    for (final String projectName : projNames){
      index = indexOfPrefixTsPid(projectName);
      if (index >= 0){
        break;
      }
    }
    
    if (index == -1) {
      ReentrantLock lockBackgroundWorker = getReentrantlock();
     
   
      lockBackgroundWorker.lock();
      try {
        for (final String projectName : projNames) {
          // getProjectFolder returns null for an unknown name; the resulting exception is caught
          // below and that name is skipped.
          final File projectFolder = getProjectFolder(projectName);

          try {
            final String displayName = projectFolder.getName();
            String alertName;
            if (displayName.length() > 73) {
              alertName = SumUtil.truncateName(displayName);
              removeUserWasAlerted(alertName);
            } else {
              alertName = displayName;
              removeUserWasAlerted(displayName);
            }
            FileUtils2.deleteRecursively(projectFolder);
            ret = true;
          } catch (Exception ex) {
            // not projectFolder.getName(), possible NPE due to iterating through ArrayList of File objects
          }
        }
      } finally {
        lockBackgroundWorker.unlock();
      }
    } else {
      ret = deleteProjectsByPrefixTsPidList(projNames);
    }
    return ret;
  }

  /**
   * Sorts the caller's list in place, then for each prefix removes list entries one by one until
   * indexOfPrefix finds none left; true only if every removal and folder delete worked.
   */
  private boolean deleteProjectsByPrefixList(ArrayList<String> deleteList){
    int s = deleteList.size();

    // at least one project to delete
    boolean ret = false;

    if (s > 0){
      Collections.sort(deleteList);
      ReentrantLock lockBackgroundWorker = getReentrantlock();

      
      lockBackgroundWorker.lock();
      try {
        ret = true; //assume all are deleted
      for (int i = 0; i < s; ++i) {
      	String prefix = deleteList.get(i);        
        int pos;
        // Read before any removal so a deleted run that was selected can have its contention list
        // cleared.
        ProcessInfo selectedProcess = RaceCatcher.getMainView().getSelectedProject();
      		        
        // The loop ends because each pass removes the key from the map; the break on a refused
        // removeProcess keeps it from finding the same entry forever.
        while((pos = indexOfPrefix(prefix)) != -1) {
        	ProcessInfo startProcess = (ProcessInfo)get(pos);
        	final String displayName = startProcess.getDisplayName();

        	if (MainView.removeProcess(displayName)){
        		// Map key out, model element out, then the shift, so later indices in the map
        		// match the model again before the next indexOfPrefix.
        		int k = listIndexMap.remove(displayName).intValue();
        		removeFromList(pos, pos + 1);
        		// request delete
        		shiftListIndexMapValues(k);
        		logger.info("deleting project " + displayName);
        		try {
        			File deletedProject = new File(startProcess.getProjectDir());             
        			CallNativeTask.queryUser(deletedProject.getCanonicalPath());

        			startProcess.removeAlerted();
        			FileUtils2.deleteRecursively(deletedProject);

        			if (selectedProcess == startProcess){
        				MainView.clearProcessContentionsList();
        			}
        		} catch (Exception e) {
        			logger.error(e);
        			ret = false;
        		}
        	} else {
        		ret = false;
        		break;
        	}
				}
			}
		} finally {
			lockBackgroundWorker.unlock();
		}
    }
    return ret;  	
  }

  /**
   * Each name resolves to at most one entry through indexOfPrefixTsPid; the list is sorted in
   * place first.
   */
  private boolean deleteProjectsByPrefixTsPidList(ArrayList<String> deleteList) {
  	int s = deleteList.size();
    // at least one project to delete
    boolean ret = false;

    if (s > 0){
      Collections.sort(deleteList);
      ReentrantLock lockBackgroundWorker = getReentrantlock();
      
      lockBackgroundWorker.lock();
      try {
        ret = true; //assume all are deleted
      for (int i = 0; i < s; ++i) {
        int pos = indexOfPrefixTsPid(deleteList.get(i));
      	ProcessInfo startProcess = null;
        try{
        	// A name with no entry gives -1 and get throws; the name is logged, counted as failed
        	// and skipped.
        	startProcess = (ProcessInfo)get(pos);
        }catch (Exception e){
        	logger.error(e);
        	ret = false;
        	continue;
        }
      	final String displayName = startProcess.getDisplayName();

        // A refusal from removeProcess marks the result false but, unlike the prefix version, the
        // loop goes on to the next name.
        if (MainView.removeProcess(displayName)){
          int k = listIndexMap.remove(displayName).intValue();
          removeFromList(pos, pos + 1);
          // request delete
          shiftListIndexMapValues(k);
          logger.info("deleting project " + displayName);

          try {
            File deletedProject = new File(startProcess.getProjectDir());
            CallNativeTask.queryUser(deletedProject.getCanonicalPath());
            startProcess.removeAlerted();
            FileUtils2.deleteRecursively(deletedProject);
          } catch (Exception ex) {
            logger.error(ex.toString());
            ret = false;
          }
        } else {
          ret = false;
				}
      }
		} finally {
			lockBackgroundWorker.unlock();			
		}
    }
    return ret;  	
  }

  /**
   * Sets every run of the project SumUtil.findProject returns for opn; the watcher's next pass
   * then shows or hides those folders.
   */
  public void updateProjectRunsViewForPrefix(final boolean isOpen, final String opn){
    if (opn != null) {
      synchronized (lockProjectAccess) {
        Project prj = SumUtil.findProject(projects, opn);
        if (prj != null) {
          List<Runs> runs = prj.getRuns();
          for (Runs run : runs) {
            run.setOpen(isOpen);
          }
        }
      }
    }
  }

  /**
   * Marks the matching run closed, which makes the watcher hide its folder on the next pass. A
   * known prefix without the run changes nothing and logs nothing; an unknown prefix in a
   * non-empty list logs the error; an empty list gets a new project holding the run already
   * closed.
   */
  protected void addProjectToProjectFilter(final String displayName){
    final String prefix = FileUtils.stripTrailingSegments(displayName);
    final String time = SumUtil.fileNameToDisplayDate(displayName);
    final String pid = displayName.substring(displayName.lastIndexOf("_") + 1);
    boolean error = true;
    
    synchronized (lockProjectAccess) {
      List<Project> prjRuns = projects.getProject();
      if (!prjRuns.isEmpty()){
        for(Project project : prjRuns){
          if (project.getPrefix().equals(prefix)){
            List<Runs> runs = project.getRuns();
            for(Runs run : runs){
              if (run.getTime().equals(time) && run.getPid().equals(pid)){
                run.setOpen(false);
                break;
              }
            }
            error = false;
            break;
          }
        }
      } else {
        Project project = factory.createProjectsProject();
        project.setPrefix(prefix);
        List<Runs> runs = project.getRuns();
        Runs run = factory.createProjectsProjectRuns();
        run.setTime(time);
        run.setOpen(false);
        run.setPid(pid);
        runs.add(run);
        prjRuns.add(project);
        error = false;
      }
    }
    if (error){
      logger.error("Could not find entry for existing project, which is seen on UI inside of Projects object.! ! !");
    }
  }

  /**
   * Reopens the matching run; an unknown prefix, or an empty list, only logs the error.
   */
  protected void openProjectRunByFullProjectName(final String displayName){
    final String prefix = FileUtils.stripTrailingSegments(displayName);
    final String time = SumUtil.fileNameToDisplayDate(displayName);
    final String pid = displayName.substring(displayName.lastIndexOf("_") + 1);
    boolean error = true;
    
    synchronized (lockProjectAccess) {
      List<Project> prjRuns = projects.getProject();
      if (!prjRuns.isEmpty()){
        for(Project project : prjRuns){
          if (project.getPrefix().equals(prefix)){
            List<Runs> runs = project.getRuns();
            for(Runs run : runs){
              if (run.getTime().equals(time) && run.getPid().equals(pid)){
                run.setOpen(true);
                break;
              }
            }
            error = false;
            break;
          }
        }
      }
    }
    if (error){
      logger.error("Could not find entry for existing project, which is seen on UI inside of Projects object.! ! !");
    }
  }
  
  /**
   * Appends an open run without checking for one with the same pid and time, unlike
   * addMissingProjectFromDisplayName.
   */
  protected void addToProjectsFromDisplayName(final String displayName){
    final String prefix = FileUtils.stripTrailingSegments(displayName);
    final String time = SumUtil.fileNameToDisplayDate(displayName);
    final String pid = displayName.substring(displayName.lastIndexOf("_") + 1);
    synchronized (lockProjectAccess) {
      List<Project> prjRuns = projects.getProject();
      if (!prjRuns.isEmpty()){
        boolean prefExist = false;
        for(Project project : prjRuns){
          if (project.getPrefix().equals(prefix)){
            prefExist = true;
            List<Runs> runs = project.getRuns();
            Runs run = factory.createProjectsProjectRuns();
            run.setTime(time);
            run.setOpen(true);
            run.setPid(pid);
            runs.add(run);
            break;
          }
        }
        
        if (!prefExist){
          Project project = factory.createProjectsProject();
          project.setPrefix(prefix);
          List<Runs> runs = project.getRuns();
          Runs run = factory.createProjectsProjectRuns();
          run.setTime(time);
          run.setOpen(true);
          run.setPid(pid);
          runs.add(run);
          prjRuns.add(project);
        }
        
      } else {
        Project project = factory.createProjectsProject();
        project.setPrefix(prefix);
        List<Runs> runs = project.getRuns();
        Runs run = factory.createProjectsProjectRuns();
        run.setTime(time);
        run.setOpen(true);
        run.setPid(pid);
        runs.add(run);
        prjRuns.add(project);
      }
    }
  }
  
  /**
   * Same as updateProjectRunsViewForPrefix for each prefix, all under one lock hold.
   */
  public void updateProjectRunsViewForPrefixList(final boolean isOpen, final ArrayList<String> prfxList){
    if (prfxList != null) {
      synchronized (lockProjectAccess) {
        for (String prefix : prfxList) {
          Project prj = SumUtil.findProject(projects, prefix);
          if (prj != null) {
            List<Runs> runs = prj.getRuns();
            for (Runs run : runs) {
              run.setOpen(isOpen);
            }
          }
        }
      }
    }
  }

  /**
   * Removes the whole project record, all runs included; an unknown prefix changes nothing.
   */
  protected void removeProjectFromProjects(final String projectPrefix) {
    if (projectPrefix != null) {
      synchronized (lockProjectAccess) {
        Project prj = SumUtil.findProject(projects, projectPrefix);
        if (prj != null) {
          List<Project> prjRuns = projects.getProject();
          prjRuns.remove(prj);
        }
      }
    }
  }

  /**
   * Same prefix matching as indexOfPrefix but collects every index; an empty result means no run
   * with that prefix is in the list.
   */
  private ArrayList<Integer> getIndexListForGivenProjectPrefix(final String prfx){
  	Set<Entry<String, Integer>> setOfEntries = listIndexMap.entrySet();
		ArrayList<Integer> ret = new ArrayList<Integer>();
  	for (Entry<String, Integer> entry : setOfEntries) {
  		String tmpv = entry.getKey();
  		if (tmpv.startsWith(prfx)){
  			if (prfx.equals(tmpv.split(" ")[0])){
  				ret.add(entry.getValue());
  			}
  		}
  	}
		return ret;
  }

  /**
   * Opens all runs of listed projects and closes all runs of every other project, so the watcher's
   * next pass shows exactly the listed ones.
   */
  public void openProjectsByPrefixList(final ArrayList<String> itemsToOpen){
    synchronized (lockProjectAccess) {
      Projects proj = getProjects();
      List<Project> prjNRuns = proj.getProject();
      
      for(Project prj : prjNRuns){
        List<Runs> runs = prj.getRuns();
        
        boolean trueToAlltrues = false;
        if (itemsToOpen.contains(prj.getPrefix())){ // all runs of a listed project are opened, all others closed
          trueToAlltrues = true;
        }
        for (Runs run : runs) {
          run.setOpen(trueToAlltrues);
        }
      }
      
      // Tells the watcher to publish its stop-wait-cursor marker once its next pass has applied
      // these changes.
      MainView.kbWatcherStopsWaitingCursor = true;
      
    }
  }
  
}
