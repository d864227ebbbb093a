package sum.ee.ui.dynamictree;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import sum.depends.NameUtil;
import sum.ee.ui.AggregatorAware;
import sum.ee.ui.FileViewFrame;
import sum.ee.ui.MainView;
import sum.ee.ui.ProcessInfo;
import sum.ee.ui.ProcessInfoList;
import sum.ee.ui.RaceCatcher;
import sum.crypto.util.CallNativeTask;
import sum.crypto.util.JPSwingWorker;
import sum.crypto.util.SumUtil;
import sum.ee.xml.ClassesInfo;
import sum.ee.xml.ObjectFactory;
import sum.util.DebugFlags;
import sum.util.FileUtils;
import sum.util.HttpUtils;
import sum.util.OsUtils;

public class DynamicTree extends JPanel implements PropertyChangeListener,AggregatorAware {
    /** The class logger. */
    private static final Logger logger = Logger.getLogger(DynamicTree.class.getName());

    private static ProcessInfoList processInfoListRef;
	
	/**
	 * The name selects the action in process. Some names also carry text appended after the
	 * prefix.
	 */
	class ProgressMessage {
		String name;
		int value;
		ProgressMessage(String name, int value) {
			this.name = name;
			this.value = value;
		}
		String getName() {
			return name;
		}
		int getValue() {
			return value;
		}
		void increment() { value++;}
	}
	
	class ClassEntry {
		String name;
		int index;
		String digest;
		ClassEntry(String name, int index, String digest) {
			this.name = name;
			this.index = index;
			this.digest = digest;
		}
		String getName() {
			return name;
		}
		int getIndex() {
			return index;
		}
		String getDigest() {
			return digest;
		}
	}

	/** Which source files to overwrite. */
	public enum OverwriteMode {
		/** Overwrite all sources. */
		OVERWRITE_ALL,
        /** Overwrite only failed decompilations. */
		FAILED_DECOMPILATIONS,
		/** Overwrite only classes without original source. */
		ABSENT_ORIG_SOURCE;
	};

	private final JTree tree;
	final ProcessInfo processInfo;
	private final String processPath;
	/** Factory for model objects. */
	private final ObjectFactory factory;
	/** Model data for the Classes info. */
	private ClassesInfo classesInfo;

	/**
	 * Unlike bringSourceFromGrepcode, this never consults the model entry's id. It always needs
	 * the class file digest.
	 */
	protected void bringSourceFromGrepcodeMake_DT_Node(final String className) {
		int found = 0;
		String md5 = null;
		boolean hasInfo = processInfo.hasClassFile(className);
		if(!hasInfo) {
		  hasInfo = processInfo.sendRunSnapshot(className);
		}
		if(hasInfo) {
			// For example, a.b.C becomes processPath/a/b/C.class, and an inner class a.B$C becomes
			// a/B$C.class.
			String classPath = this.processPath + File.separator +
					className.replace('.', File.separatorChar) + ".class";
			File file = new File(classPath);
			try {
				md5 = FileUtils.md5FileEncoded(file);
			} catch (NoSuchAlgorithmException e) {
				logger.error(e);
			}
			if(md5 != null) {
				found = 1;
			}
		}
		if(0 == found) {
			String message = "Cannot bring source from grepcode: no info on the library of the class. Use other option.";
			logger.info(message);
			MainView.setStatusText(message);
		}
		if(found != 0) {
			processInfo.setDirty(true);
			SourceCodeRetriever srcR = new SourceCodeRetriever(this.processInfo.getProjectDir(),
				this, className, null, md5);
			srcR.start();
		}
	}

	/**
	 * When the entry has a non-empty id, md5 stays null here and the worker computes it in
	 * doInBackground. A class name absent from the list starts nothing and shows no message.
	 */
	protected void bringSourceFromGrepcode(final String className) {
		String project_directory_path = this.processInfo.getProjectDir();
		List<ClassesInfo.XClasses.XClass> xClassList = classesInfo.getXClasses().getXClass();
		int found = 0; String md5 = null;
		for (ClassesInfo.XClasses.XClass xc : xClassList) {
			if(className.equals(xc.getName())) {
				String id = xc.getId();
				if(null != id && !id.isEmpty()) {
					found = 1;
				} else {
				  boolean hasInfo = processInfo.hasClassFile(className);
				  if(!hasInfo) {
				    hasInfo = processInfo.sendRunSnapshot(className);
				  }
				  if(hasInfo) {
					String classPath = this.processPath + File.separator +
						className.replace('.', File.separatorChar) + ".class";
					File file = new File(classPath);
					try {
						md5 = FileUtils.md5FileEncoded(file);
					} catch (NoSuchAlgorithmException e) {
						logger.error(e);
					}
					if(md5 != null) {
						found = 1;
					}
			      }
				  if(0 == found) {
					 String message = "Cannot bring source from grepcode: no info on the library of the class. Use other option.";
					 logger.info(message);
					 MainView.setStatusText(message);
				  }
				}
				  // Only the first entry with a matching name is considered.
				  break;
			}
		}//for
		if(found != 0) {
			processInfo.setDirty(true);
		   SourceCodeRetriever srcR = new SourceCodeRetriever(project_directory_path,
			this, className, null, md5);
		   srcR.start();
		}
	}

	private Boolean queryOsdbForSuppOSClass(String ver, String class_name, String class_digest) {
		String path = "https://osdb.example/osdb/csuos";Object method = "POST";Map params;
		params = new HashMap<String, String>();
		params.put("class_name", class_name);
		params.put("class_md5", class_digest);
		params.put("version", ver);
		params.put("proj_main_name", this.processInfo.getProjectMainName());
		params.put("type", "class");
		String[] message = null;
	    try {
			message = HttpUtils.requestLines(path, (String)method, params);
			int rc = SumUtil.getStatusCode(message);
			// Status 3 maps to true and 4 to false. Any other status, or any exception, gives
			// null, so callers must handle three outcomes.
			if(rc == 3) {
				return true;
			} else if(rc == 4) {
				return false;
			} else {
				logger.error("error during request processing, status = "+rc);
				return null;
			}
	    } catch (FileNotFoundException e) {
	    	logger.info(e);
		} catch (Exception e) {
			logger.error(e,e);
		}
	    return null;
	}

	private String[] queryOsdbForLibrary(String class_name, String class_digest) {
		String path = "https://osdb.example/osdb/LibFind";Object method = "POST";Map params;
		params = new HashMap<String, String>();
		params.put("class_name", class_name);
		params.put("class_md5", class_digest);
		String[] message = null;String[] verArr = null;
		final String msgSuffix = ". Download source and use Attach sources from folder";
		final String msg = "Not found data on library version for class "+class_name;
	    try {
			message = HttpUtils.requestLines(path, (String)method, params);
			int rc = SumUtil.getStatusCode(message);
			String msgNew = SumUtil.getStatusMessage(message);
			if(rc == 0) {
			  logger.info(msgNew);
			  verArr = msgNew.split(";");
			  // Each of the five ';'-separated fields loses a fixed-length prefix. The reply must
			  // therefore hold at least five fields, each at least that long.
			  verArr[0] = verArr[0].substring(5);
			  verArr[1] = verArr[1].substring(4);
			  verArr[2] = verArr[2].substring(4);
			  verArr[3] = verArr[3].substring(12);
			  verArr[4] = verArr[4].substring(15);
			}
			  else {
			  if(DebugFlags.isEnabled()) {
			    logger.warn(msgNew);
			  } else {
				logger.warn(msg);
			  }
			  MainView.setStatusText(msg + msgSuffix);
			}
	    } catch (FileNotFoundException e) {
	    	if(DebugFlags.isEnabled()) {
	    		logger.warn(e);
	    	} else {
	    	  String s = "Auto-attach Sources is currently unavailable. Please try later";
	    	  MainView.setStatusText(s);logger.warn(s);
	    	}
	    } catch (Exception e) {
			logger.error(e,e);
			MainView.setStatusText(msg);
		}
		 return verArr;
	}

	protected void bringPackageSourceFromGrepcode(String package_name) {
		String project_directory_path = this.processInfo.getProjectDir();
		processInfo.setDirty(true);
		SourceCodeRetriever srcR = new SourceCodeRetriever(project_directory_path, this, null, package_name, null);
		srcR.start();
	}

	protected void bringSourceOfAllPackagesFromGrepcode() {
		String project_directory_path = this.processInfo.getProjectDir();
		processInfo.setDirty(true);
		SourceCodeRetriever srcR = new SourceCodeRetriever(project_directory_path, this, null, null, null);
		srcR.start();
	}

	/**
	 * Keeps packages in first-seen order without duplicates. The contains check is linear, so the
	 * cost grows with the square of the package count.
	 */
	private List<String> getAllPackages() {
		List<String> packageList = new ArrayList<String>();
		List<ClassesInfo.XClasses.XClass> xClassList = classesInfo.getXClasses().getXClass();
		for (ClassesInfo.XClasses.XClass xc : xClassList) {
			String java_name = xc.getName();
			String package_name = NameUtil.parentName(java_name);
			if(!packageList.contains(package_name)) {
				packageList.add(package_name);
			}
		}
		return packageList;
	}

	  private String getClassNameOfaPackage(String package_name) {
	  	List<ClassesInfo.XClasses.XClass> xClassList = classesInfo.getXClasses().getXClass();
	  	// The trailing dot keeps a.b from matching a.bc.X. Classes in subpackages such as a.b.c.X
	  	// still match.
	  	String prefName = package_name +".";
	  	for (ClassesInfo.XClasses.XClass xc : xClassList) {
	  		String class_name = xc.getName();
	  		// Returns the first top-level class in list order. Null means the package holds only
	  		// inner classes or none, which is the case the caller's message addresses.
	  		if(!class_name.contains("$")) { // skip inner classes
	  		 if(class_name.startsWith(prefName)) {
	  			return class_name;
	  		 }
	  		}
	  	}
	  	return null;
	  }

    /**
     * The mode follows which fields are null. A class name means one class, a package name means
     * one package, and neither means all packages. It runs off the event thread and sends UI work
     * through publish.
     */
    class SourceCodeRetriever extends JPSwingWorker<Void, ProgressMessage> {
    	String project_directory_path;
    	DynamicTree dtRef;
    	String bringOneClassName;
    	String package_name;
    	String klass_md5;
    	String[] libName_libMd5_ver_group_artifact;
    	/** pull source only for open source packages */
        ArrayList<String> openSourcePackages = MainView.getOpenSourcePackages();

        /**
         * The same instance is published after every increment, so a batch delivered to process
         * can hold several references that all show the latest count. Starting at 1 matches the
         * value set by setMaxProgress.
         */
        ProgressMessage progPE = new ProgressMessage("progress", 1);
        ClassesInfo.XLibs.XLib last_XLib_node_ref = null;

        SourceCodeRetriever(String project_directory_path, DynamicTree dtRef, String bringOneClassName, String package_name,
        		            String klass_md5) {
        	this.project_directory_path = project_directory_path;
        	this.dtRef = dtRef;
        	this.bringOneClassName = bringOneClassName;
        	this.package_name = package_name;
        	this.klass_md5 = klass_md5;
        }

        @Override
        public void process(List<ProgressMessage> items) {
          try {
            for(ProgressMessage item : items) {
              String item_name = item.getName();
              int item_val = item.getValue();
              // Runs on the event thread. Some names carry a text payload after a fixed prefix,
              // which is stripped before use. A progress value of -1 shows the progress display
              // instead of setting a value.
              if(item_name.equals("progress")) {
                if(item_val == -1) {
                  MainView.showProgress();
                } else {
                  MainView.setProgressBarValue(item_val);
                }
              } else if(item_name.equals("showProgress")) {
                MainView.setProgressBarValue(0);
              MainView.setProgressBarVisible(true);
              dtRef.startWaitCursor();
              } else if(item_name.equals("setMaxProgress")) {
                MainView.setProgressBarMax(item_val);
                MainView.setProgressBarValue(1);
              } else if(item_name.equals("showLastProgress")) {
                // Tree nodes exist only for top-level classes, so an inner class repaints its
                // outer class, the text before the first '$'.
                if(bringOneClassName != null) {
                  if(!bringOneClassName.contains("$")) {
                    DynamicTree.this.populateTree(bringOneClassName, -1, false);
                  } else {
                    int dollarIndex = bringOneClassName.indexOf("$");
                    String outerClassName = bringOneClassName.substring(0, dollarIndex);
                    DynamicTree.this.populateTree(outerClassName, -1, false);
                  }
                  SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                       DynamicTree.this.tree.getParent().repaint();
                    }
                  }
                   );
                } else {
                  /** redraw the whole Dynamic tree from the tree model */
                  DynamicTree.this.setCancelViewTask(false);
                  DynamicTree.this.listProjectClasses(0, null, null, null);
                }
                // Clears the dirty flag that the caller set before starting this worker.
                processInfo.setDirty(false);
                dtRef.stopWaitCursor();
                MainView.setProgressBarVisible(false);
                if(MainView.statusMessageLabel.getText().contains("Prepare data for")) {
                  MainView.setStatusText("");
                }
              }  else if(item_name.startsWith("repaint_dt_add_class_node")) {
                /** populate Dynamic tree with missing Class node */
                String class_name = item_name.substring("repaint_dt_add_class_node".length());
                dtRef.populateTree(class_name, -1, false);
              }
              else if(item_name.startsWith("Prep")) {
                MainView.setStatusText(item_name);
              } else if(item_name.startsWith("failedToFindClass")) {
            	  MainView.setStatusText(item_name.substring("failedToFindClass".length()));
            	  } else if(item_name.startsWith("src_cpy_cancel")) {
            		MainView.setStatusText(item_name.substring("src_cpy_cancel".length()));
              } else {
                MainView.showProgress();
              }
            }
            } catch(Exception e) {}
        }

        /** check for class node and insert it if not found in the Tree model */
        private void checkAndInsertClassNode(String bringOneClassName) {
        	boolean classFound = false;
          for (ClassesInfo.XClasses.XClass xc : classesInfo.getXClasses().getXClass()) {
        	  boolean gotCancel = dtRef.getCancelSourceCopy();
        	  if(gotCancel) {
        		  break;
        	  }
        	  String name = xc.getName();
        	  if(name.equals(bringOneClassName)) {
        	    classFound = true;
        	    break;
        	  }
        	}
        	if(!classFound) {
        		// A new entry gets empty original-source path and S values and no id.
        		ClassesInfo.XClasses.XClass xClass = factory.createClassesInfoXClassesXClass();
        		xClass.setName(bringOneClassName);
        		xClass.setOrigSrcP("");
        		xClass.setS("");
    			getXClassesList().add(xClass);
    			/** Save model */
    			synchronized(this) {
    			  saveToXml();
    			}
    			// repaint this node only
        		ProgressMessage pm = new ProgressMessage("repaint_dt_add_class_node"+bringOneClassName, 0);
        		publish(pm);
        	}
        }

        private void checkAndInsertOuterClassNode(String bringOneClassName) {
			int dollarIndex = bringOneClassName.indexOf("$");
			// Takes the text before the first '$', so a.B$C$D gives a.B. The caller only passes
			// names containing '$'.
			String outerClassName = bringOneClassName.substring(0, dollarIndex);
			checkAndInsertClassNode(outerClassName);
        }

    	/**
    	 * Runs one filtered pass over the class list and returns true only if the pass stopped on
    	 * a cancel request.
    	 */
    	private boolean iterateOnce() {
    		boolean gotCancel = false;
    		List<ClassesInfo.XClasses.XClass> xClassList = classesInfo.getXClasses().getXClass();
      	  int lastClassId = -1;
          for (ClassesInfo.XClasses.XClass xc : xClassList) {
        	  gotCancel = dtRef.getCancelSourceCopy();
        	  if(gotCancel) {
        		  ProgressMessage pm = new ProgressMessage("src_cpy_cancel"+"source copy is canceled", 0);
                  publish(pm);
        		  break;
        	  }
        	  String java_name = xc.getName();
        	  // With no class given, every entry passes. For an inner class such as a.B$C, the
        	  // match is the top-level entry whose name starts that string. Otherwise the match is
        	  // the exact top-level name. A package, when given, further restricts the match to
        	  // direct members of that package.
        	  if((bringOneClassName == null
        	  	|| (bringOneClassName.contains("$") ? (bringOneClassName.startsWith(java_name) && !java_name.contains("$"))
        	  			                        : java_name.equals(bringOneClassName) && !java_name.contains("$")))
        	    && (package_name == null || NameUtil.parentName(java_name).equals(package_name))) {
	        	  String strId = xc.getId();
                  // An entry with no id, while no OSDB library data is held, ends the whole scan,
                  // so later entries are not visited in this pass.
                  if (strId == null && libName_libMd5_ver_group_artifact == null) {
                      break;
                  }
                  if(bringOneClassName == null && package_name == null) {
                	boolean toRequest = false;
                    /** pull source only for open source packages */
                	for(String openSrcName : openSourcePackages) {
                		if(java_name.startsWith(openSrcName)) {
                		    toRequest = true;
                		    break;
                		}
                	}
                    if (!toRequest) {
                      logger.info("Skipping bring source for class "+java_name + " - not open source");
                      continue;
                    }
                  }
                  int classId = -1;
                    // The library node is looked up again only when the id differs from the
                    // previous entry's, so consecutive entries of one library reuse
                    // last_XLib_node_ref. A non-numeric id throws here and is caught in
                    // doInBackground.
                    if (libName_libMd5_ver_group_artifact == null && strId != null && (classId = Integer.valueOf(strId)) != lastClassId) {
                        last_XLib_node_ref = getXlib_NodeReference_ForLibId(classId);
                        lastClassId = classId;
                    }
	        	    // Source is pulled only when OSDB data or a library node is available.
	        	    // Otherwise the progress bar is not advanced for this entry.
	        	    if (libName_libMd5_ver_group_artifact != null || last_XLib_node_ref != null) {
	        	     boolean singleClass = bringOneClassName != null;
	        	     /** pull a source file for a given class from Grepcode */
	        	     getSourceFromGrepCodeDotCom(project_directory_path, xc, libName_libMd5_ver_group_artifact, last_XLib_node_ref, singleClass);
	        	     /** increment progress bar*/
	        	     progPE.increment();
	        	     publish(progPE);
				    }
	        	   // In single-class mode the scan stops after the first matching entry.
	        	   if( bringOneClassName != null) {
	        		   break;
	        	   }
                }
        	}//for
          return gotCancel;
    	}

      private void getDataToPullSourceFromGrepCodeByPackage() {
        /** get first existing class name for the package name */
        String bringOneClassName = getClassNameOfaPackage(package_name);
        if(bringOneClassName == null) {
          String m = "In Class Tree view: In case of Inner class, right click on the class node to auto-attach source.";
          logger.warn(m);
          ProgressMessage pm = new ProgressMessage("failedToFindClass"+m, 0);
          publish(pm);
          return;
        }
		boolean hasInfo = DynamicTree.this.processInfo.hasClassFile(bringOneClassName);
		if(!hasInfo) {
		  hasInfo = DynamicTree.this.processInfo.sendRunSnapshot(bringOneClassName);
		}
		if(hasInfo) {
		   String classPath = dtRef.processPath + File.separator +
			  bringOneClassName.replace('.', File.separatorChar) + ".class";
		   File file = new File(classPath);
		   try {
		    /** generate class file digest */
			klass_md5 = FileUtils.md5FileEncoded(file);
  		   } catch (NoSuchAlgorithmException e) {
  			  logger.error(e);
		    }
		    if(klass_md5 != null) {
		    /** query OSDB */
			libName_libMd5_ver_group_artifact = DynamicTree.this
				    .queryOsdbForLibrary(bringOneClassName, klass_md5);
		    }
        }// if(hasInfo)
		if(!hasInfo) {
          String m = "failed to find class "+bringOneClassName + " - failed to prepare data for grepcode request";
		  logger.warn(m);
		  ProgressMessage pm = new ProgressMessage("failedToFindClass"+m, 0);
		  publish(pm);
	    }
      }// getDataToPullSourceFromGrepCodeByPackage

        @Override
        public Void doInBackground() {
        	List<String> packageList = null;
    	    // Marks copying as in progress before any work; the finally block clears it.
    	    dtRef.setSourceCopyInProgress(true);
            try {
            	ProgressMessage pm = new ProgressMessage("Prepare data for grepcode.com request", 0);
        		publish(pm);
      		  List<ClassesInfo.XClasses.XClass> xClassList = classesInfo.getXClasses().getXClass();
              // show progress bar slider
              pm = new ProgressMessage("showProgress", 0);
    	      publish(pm);
    	      /** if only single class set progress bar maximum to 1 */
    	      int progress_max = 1;
    	      // In the all-classes case the maximum counts every class, including ones later
    	      // skipped, so the bar may not reach its end.
    	      if(bringOneClassName == null) {
    	    	 progress_max = xClassList.size();
    	      }
              ProgressMessage mpm = new ProgressMessage("setMaxProgress", progress_max);
              publish(mpm);
              if(bringOneClassName != null) {
        		  // When the caller already supplied a digest, the class file is not read again.
        		  if(klass_md5 == null) {
        			  boolean hasInfo = DynamicTree.this.processInfo.hasClassFile(bringOneClassName);
            		  if(!hasInfo) {
            		    hasInfo = DynamicTree.this.processInfo.sendRunSnapshot(bringOneClassName);
            		  }
            		  if(hasInfo) {
        			  String classPath = dtRef.processPath + File.separator +
						bringOneClassName.replace('.', File.separatorChar) + ".class";
        			  File file = new File(classPath);
        			  try {
        				klass_md5 = FileUtils.md5FileEncoded(file);
        			  } catch (NoSuchAlgorithmException e) {
        				logger.error(e);
        			  }
            		  }
        		  }
        		  if(klass_md5 != null) {
					 libName_libMd5_ver_group_artifact = DynamicTree.
					  this.queryOsdbForLibrary(bringOneClassName, klass_md5);
				  }
        	   }
        	   else if(package_name != null) {
        		   boolean gotCancel = dtRef.getCancelSourceCopy();
            	   if(gotCancel) {
            		   ProgressMessage pme = new ProgressMessage("src_cpy_cancel"+"source copy is canceled", 0);
            		   publish(pme);
            		   return null;
            	   }
        		   getDataToPullSourceFromGrepCodeByPackage();
        	   }
        	   else {
        		   packageList = getAllPackages();
        	   }
        	   if(package_name == null && packageList != null) {
        	    // Reassigning the field lets getDataToPullSourceFromGrepCodeByPackage and
        	    // iterateOnce work on the current package. The field is left holding the last
        	    // package.
        	    for (String package_name : packageList) {
        	      this.package_name = package_name;
        	      boolean gotCancel = dtRef.getCancelSourceCopy();
            	   if(gotCancel) {
            		   ProgressMessage pme = new ProgressMessage("src_cpy_cancel"+"source copy is canceled", 0);
            		   publish(pme);
            		   return null;
            	   }
            	   /** get first existing class name for the package name */
            	   getDataToPullSourceFromGrepCodeByPackage();
        	      if(this.iterateOnce()) {
        	    	  return null;
        	      }
        	    }
        	    // The early returns still pass through finally, so the progress bar, cursor and
        	    // cancel flag are always reset.
        	    return null;
        	   }

          	// The node is inserted and saved before the scan, so the repaint request published
          	// during insertion refers to an existing model entry.
          	if(bringOneClassName != null) {
          	    if(bringOneClassName.contains("$")) {
          	      checkAndInsertOuterClassNode(bringOneClassName);
          	    } else {
          	      checkAndInsertClassNode(bringOneClassName);
          	    }
          	}

        	this.iterateOnce();

            } catch (Exception e) {
            	logger.error(e,e);
            } finally {
      		  // show last progress value in progress bar and exit GUI spin
        	    ProgressMessage pme = new ProgressMessage("showLastProgress", 0);
    	        publish(pme);
    	        dtRef.setSourceCopyInProgress(false);
    	        dtRef.setCancelSourceCopy(false);
            }
            return null;
        }
    }//cls SourceCodeRetriever

    /**
     * Browse (Point) To Matching Src Code
     */
	private void browsePointToMatchingSrcCode() {
		FileViewFrame fileViewFrame = new FileViewFrame("");
		File folder = fileViewFrame.addPackage("Select a Folder");
		if(null == folder) {
			return;
		}
		// Copying starts only when matchSourceFiles accepts the folder, and then it overwrites all
		// sources.
		if(processInfo.matchSourceFiles(folder)) {
			getNewFilesOneTime(this.processPath);
		    String last_file_open_path = folder.getParent();
		    if(last_file_open_path != null) {
		       MainView.saveLastFileOpenPath(last_file_open_path);
		    }
		    SourceCopierTask task = new SourceCopierTask(folder, OverwriteMode.OVERWRITE_ALL, null);
		    task.start();
		}
	}

    public boolean copyOriginalSourceFilesOfAllPackages(OverwriteMode overwriteMode, String title, String package_name) {
		FileViewFrame fileViewFrame = new FileViewFrame("");
		String title1 = (title != null)
			? title : "SELECT a FOLDER";
		File folder = fileViewFrame.addPackage(title1);
		if(null == folder) {
			if(package_name != null) {
			  String formattedPack = NameUtil.parentName(package_name);
			  StringBuilder sb = new StringBuilder();
			  sb.append("You have canceled Bring Source Code operation.\n");
			  sb.append("If you don't have original source for package ");
			  sb.append(formattedPack );sb.append(",\n");
			  sb.append("press 'Source not Available' button. \n");
			  sb.append("\n");
		      sb.append("You can later undo this action using <Shift>+U keys \n");
			  sb.append("or corresponding command in Tools drop down menu.\n");
			  String message = sb.toString();
			  Object[] options = {"Source not Available", "Cancel"};
			  int answer = SumUtil.showOptionDialog(RaceCatcher.getMainView().getMainPanel(), message,
					  "Do you want be prompted for Original Source?",
				           JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
				           null, options, options[1]);
			  // YES_OPTION is the first option, Source not Available, which records the parent
			  // name of the given package as unavailable.
			  if(JOptionPane.YES_OPTION == answer) {
				processInfoListRef.addToUnavailablePackages(formattedPack);
			  }
			}
			return false;
		}
		// Very short absolute paths, such as a drive root like C:\ or /, are refused with a beep.
		if(OsUtils.isWindows()) {
			if(folder.getAbsolutePath().length() <= 3) {
				Toolkit.getDefaultToolkit().beep();
				return false;
			}
		} else { // Mac OS, Unix
			if(folder.getAbsolutePath().length() <= 4) {
				Toolkit.getDefaultToolkit().beep();
				return false;
			}
		}
	    String last_file_open_path = folder.getParent();
	    if(last_file_open_path != null) {
	       MainView.saveLastFileOpenPath(last_file_open_path);
	    }
	    SourceCopierTask task = new SourceCopierTask(folder, overwriteMode, package_name);
	    task.start();
	    return true;
	}

    /**
   	 * Build the model by Class node
   	 * @param className - the full name of the class - package name + simple name
   	 */
   	final void buildOneModel(String className) {
   		byte rc = getStatus(className);
   		// Status -1 with no original source path cannot be built, so the method stops after the
   		// message.
   		if(-1 == rc) {
   			String path = getPathToOriginalSource(className);
   			if(path.isEmpty()) {
   		        String message = "Can't build model. Decompilation failed for class\n"
   					+className+"\n"+"Locate original source.";
   		        logger.info("[ -- ] "+message);
					JTextPane textPane = new JTextPane();
					Dimension dim = new Dimension(360, 50);
					textPane.setMinimumSize(dim);
					textPane.setPreferredSize(dim);
					textPane.setText(message);
					textPane.setEditable(false);
					SumUtil.showMessage(RaceCatcher.getMainView().getMainPanel(),
							textPane, "Race Catcher", JOptionPane.ERROR_MESSAGE, null);
   				return;
   			}
   		}
   		String msg = null;
   		// Statuses 3, 7 and 8 ask for confirmation. Answer 1, the second button, cancels the
   		// rebuild.
   		if(3 == rc ||8 == rc || 7 == rc) {
   		  msg = "This model was built successfully, rebuild?";
   		  int answer = SumUtil.showDialogWithIcon(RaceCatcher.getMainView().getMainPanel(),
                    msg, "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null);
      			if(1 == answer) {
      				return;
      			}
      	}
   		// The native side is initialized before the first build.
   		if(!CallNativeTask.loaded) {
   			new CallNativeTask();
   		}
   		// A return code of -100 asks the user to supply original source.
   		if(-100 == buildModelByReturnCode(className, -1)) {
   			SumUtil.showMessage(RaceCatcher.getMainView().getMainPanel(),
   					"Bring original source to build this model",
   			         "Decompilation error",// error title message
			         JOptionPane.ERROR_MESSAGE, null);
   		}
   	}

   	/**
   	 * Synchronized on this panel. Status -101, -3 or any value of 3 or more is skipped. The result
   	 * is true only when the build returns 3. Status text is set only on the event thread.
   	 */
   	private synchronized boolean buildNextModel(int idx) {
   		boolean rc = false;
  		ClassesInfo.XClasses.XClass xc = null;
  		String prefix = "skipping Build Model for class ";
  		xc = getXClassesList().get(idx);
  	    byte status = xc.getState();
  	    String className = xc.getName();
  		if(-101 == status) {
  			if(DebugFlags.isEnabled())
  		      { logger.info("[ ==//==> ] Deactivated Model Construction for class  "+className); }
   			return rc;
  		} else if(3 <= status) {// if successfully processed already
  			String message = prefix+className;
  			if(DebugFlags.isEnabled())
  		      { logger.info(message); }
  			if(SwingUtilities.isEventDispatchThread()) {
  			  MainView.setStatusText(message);
  			}
        	return rc;
  		} else  if(-3 == status) {
  			String message = prefix+className;
   		    if(DebugFlags.isEnabled())
  		      { logger.info(message); }
            if(SwingUtilities.isEventDispatchThread()) {
  			  MainView.setStatusText(message);
  			}
        	return rc;
   		}
		rc = 3 == buildModelByReturnCode(className, idx);
		return rc;
   	}
}
