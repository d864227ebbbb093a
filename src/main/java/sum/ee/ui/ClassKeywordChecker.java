/*
 * Reports whether a string has "class " at its very start or right after a space or tab, judging
 * only the first occurrence.
 */
package sum.ee.ui;

class ClassKeywordChecker {

	// ********************************************************************
	/*
	 * is this a full-blown class definition?
	 */
	static boolean isClassDeclaration(String cls) {

		boolean result = false;
		if (cls.contains("class ")) {

			int pos = cls.indexOf("class ");
			if (pos != 0) {

				// For "subclass X", the match is at index 3 after 'b', so the result is false even
				// if "class " appears again later.
				char c = cls.charAt(pos - 1);
				if (c == ' ' || c == '\t')
					result = true;
			} else
				result = true;
		}
		return result;
	}
}
