package sum.crypto.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Tells a plain label from a Java keyword.
 */
public class KeywordFilter {
	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("abstract", "assert",
			"boolean", "break", "byte", "case", "catch", "char", "class", "const", "continue", "default", "do",
			"double", "else", "enum", "extends", "final", "finally", "float", "for", "goto", "if", "implements",
			"import", "instanceof", "int", "interface", "long", "native", "new", "package", "private",
			"protected", "public", "return", "short", "static", "strictfp", "super", "switch", "synchronized",
			"this", "throw", "throws", "transient", "try", "void", "volatile", "while"));

	/**
	 * True for a text that is not null and not a Java keyword.
	 */
	public static boolean isNonKeyword(String text) {
		return null != text && !KEYWORDS.contains(text.trim());
	}
}
