package sum.ee.ui;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import sum.util.xml.tareport.Contentions;
import sum.util.xml.tareport.Contentions.Races.Race;

public class RaceFolders {
	public static final String FILTERED_OUT_RACES_PREFIX = "0_filtered_out_races";
	public static final String FILTERED_OUT_RACES= "filtered_out_races";
	private static final Logger log = Logger.getLogger(RaceFolders.class.getName());
	
	
	/**
	 * Creates the filtered-out folder when none exists under the class root, and logs an error
	 * when more than one is found. The races of those found are ignored from then on.
	 */
	public static void checkFilteredOutFolder(){
		String root = MainView.getClassPathRoot();
		String prefix = root+FILTERED_OUT_RACES_PREFIX+"_";
		List<String> list = findFoldersWithPrefix(prefix);
		if (list==null){
			createFolder(FILTERED_OUT_RACES_PREFIX);
		} else {
			int nPaths = list.size();
			if (nPaths != 1){
				log.error("found "+nPaths+" "+FILTERED_OUT_RACES_PREFIX);
			}
			// as the filtered project's card does (RaceReportTable.processContention), but before any card is built
			for (String path : list) {
				ProcessInfo filtered = new ProcessInfo(new File(path).getName());
				Contentions c = filtered.hasRolFile() ? filtered.loadContentionsReport(new File(filtered.getRolPath())) : null;
				if (c != null && c.getRaces() != null) for (Race race : c.getRaces().getRace()) MainView.addToIgnoredSet(race.getKey());
			}
		}
	}
	
	/**
	 * Gives baseName_yyyy_MM_dd_HH_mm_ss_0. With one-second resolution, two calls in the same
	 * second give the same name.
	 */
	public static String timestampedName(String baseName){
		Date today = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String dtStr = sdf.format(today);
		StringBuilder sb = new StringBuilder();
		sb.append(baseName);
		sb.append("_");
		sb.append(dtStr);
		sb.append("_");
		sb.append("0");
		
		String newFolderName = sb.toString();
		return newFolderName;
	}
	
	/**
	 * ${baseName}_yyyy_MM_dd_HH_mm_ss_0
	 * @param baseName
	 * @return path to created folder or null if it could not be created
	 */
	static String createFolder(String baseName) {
		String newFolderName = timestampedName(baseName);
		String root = MainView.getClassPathRoot();
		String folderPath = root + newFolderName;
		File folder = new File(folderPath);
		// mkdir also fails when the folder already exists or its parent is missing, so creating
		// twice in one second returns null.
		boolean isCreated = folder.mkdir();
		if (isCreated == false ){
			return null;
		} 
		return folderPath;
		
	}

	static String createSubFolder(String container, String baseName) {
		String newFolderName = timestampedName(baseName);
		String folderPath = container + File.separator + newFolderName;
		File folder = new File(folderPath);
		boolean isCreated = folder.mkdir();
		if (isCreated == false ){
			return null;
		} 
		return folderPath;
	}

	
	/**
	 * Will find ALL folders directly under the class root 
	 * whose paths start with the given prefix
	 * @return null if none found
	 */
	static  List<String> findFoldersWithPrefix(String prefix){
		List<String> paths =  null;
		String root= MainView.getClassPathRoot(); 
		File folderStart = new File(root);
		
		try{
		
			for (File fileEntry : folderStart.listFiles()) {
		        if (fileEntry.isDirectory()) {
		            String filePath = fileEntry.getPath();
		            if ( filePath.startsWith(prefix) ){
		            	if (paths==null){
		            		paths = new ArrayList<String>();
		            	}
		            	paths.add(filePath);
		            }
		        } 
		    } 
		} catch ( Exception e){
			log.error(e, e);
		}
		
		return paths;
	}

}
