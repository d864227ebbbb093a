/*
 * Builds a sibling path with a dot before and an underscore after the file name, e.g. "dir/a.txt"
 * becomes "dir/.a.txt_".
 */
package sum.util;

import java.io.File;

public class HiddenFilePath {

	public static String hiddenPathFor(String path) {
				
		File file = new File(path);
		String fileName = file.getName();
		String parentDir = file.getParent();

		return (parentDir == null ? "" : parentDir + File.separator) + "." + fileName + "_";
	}
}
