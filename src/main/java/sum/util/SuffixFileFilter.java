package sum.util;

import java.io.File;
import java.io.FileFilter;

public class SuffixFileFilter implements FileFilter {

	private String suffix;

 	
 	/**
 		Initialize with an empty extension which means
 		that this class is a pass-through for all files.
	 */
	public SuffixFileFilter() {
		this.suffix = "";
	}

 	
 	/**
 		Initialize with a specific extension
 		or an empty string which means
 		that this class is a pass-through for all files.
	 */
	public SuffixFileFilter(String suffix) {
		this.suffix = suffix;
	}
		
	@Override
	public boolean accept(File file) {
		if ("".equals(suffix)) {
			return true;
		}
			
		String name = file.getName();
		return name.endsWith(suffix);
	}
}
