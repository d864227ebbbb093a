/*
 * Filters a file chooser by file extension, matched without regard to case, while always showing
 * directories so the user can navigate.
 */
package sum.ee.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class ExtensionFileFilter extends FileFilter {
	String description;
	String[] extensions;

	public ExtensionFileFilter(String description, String extension) {
		this(description, new String[] {extension});
	}

	/**
	 * A null description falls back to the first extension; the array is copied before
	 * lowercasing, so the caller's array is left as given.
	 */
	public ExtensionFileFilter(String description, String[] extensions) {
		if (description == null)
			this.description = extensions[0];
		else
			this.description = description;

		this.extensions = (String[]) (extensions.clone());
		toLower(this.extensions);
	}

	private void toLower(String[] array) {
		int length = array.length;
		for (int i = 0; i < length; i++) {
			array[i] = array[i].toLowerCase();
		}
	}

	public String getDescription() {
		return description;
	}

	public boolean accept(File file) {
		boolean accept = false;
		if (file.isDirectory()) {
			accept = true;
		} else {
			String path = file.getAbsolutePath().toLowerCase();
			for (int i = 0, length = extensions.length; i < length; i++) {
				String extension = extensions[i];
				// The extension must follow a dot: with "java", "A.JAVA" is accepted but "ajava"
				// is not.
				if ((path.endsWith(extension) && (path.charAt(path.length() - extension.length() - 1) == '.'))) {
					accept = true;
					break;
				}
			}
		}
		return accept;
	}
}
