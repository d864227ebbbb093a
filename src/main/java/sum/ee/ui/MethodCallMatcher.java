package sum.ee.ui;

class MethodCallMatcher {

	/*
	 * does the line call name: name, then optional blanks and '(', with no identifier character
	 * right before it?
	 */
	static boolean containsMethodCall(String line, String name) {
		int from = 0;
		int pos;
		while ((pos = line.indexOf(name, from)) != -1) {
			from = pos + 1;
			if (pos > 0 && Character.isJavaIdentifierPart(line.charAt(pos - 1))) {
				continue;
			}
			int i = pos + name.length();
			while (i < line.length() && Character.isWhitespace(line.charAt(i))) {
				i++;
			}
			if (i < line.length() && line.charAt(i) == '(') {
				return true;
			}
		}
		return false;
	}
}
