package sum.ee.ui;

import java.util.regex.Pattern;

class MemberDeclarationDetector {

	// optional modifiers and annotations, a type, then a name and '(' or the end of the line
	private static final Pattern DECLARATION = Pattern.compile(
			"^\\s*(@\\w+(\\([^)]*\\))?\\s+)*((public|protected|private|static|final|abstract|synchronized|native|strictfp)\\s+)*"
			+ "(<[^>]*>\\s*)?[\\w$.]+(<.*>)?(\\[\\])*\\s+[\\w$]+\\s*(\\(.*)?$");

	/*
	 * does the line look like the start of a method or constructor declaration?
	 */
	static boolean looksLikeDeclaration(String line) {
		String text = line.trim();
		if (text.startsWith("return ") || text.startsWith("new ") || text.startsWith("else ")
				|| text.startsWith("throw ") || text.endsWith(";")
				|| text.matches("^(if|for|while|switch|catch|try|synchronized)\\s*\\(.*")) {
			return false;
		}
		return DECLARATION.matcher(text).matches() || text.matches("^[\\w$]+\\s*\\(.*");
	}
}
