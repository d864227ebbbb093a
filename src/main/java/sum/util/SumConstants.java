package sum.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Constants shared by the runtime and the console.
 */
public class SumConstants
{
	/** Entry and field separators of the package filter files (.proj_dns, .proj_filter_in). */
	public static final String[] separatorsSemicolonComma = { ";", "," };

	/** Entry and field separators of the method filter file (.method_dns): method keys hold , ; / ( ) [ */
	public static final String[] commentMarkers = { "\n", "=" };

	/** Read from the same .method_dns file, so the same as commentMarkers. */
	public static final String[] methodFilterSeparators = commentMarkers;

	/** Separator of the directory and jar lists of a project. */
	public static final String[] listSeparators = { File.pathSeparator };

	/** Packages of the JDK, in the slash form the filters use. */
	public static final String[] systemPackagePrefixes = { "java/", "javax/", "jdk/", "sun/", "com/sun/",
			"org/xml/", "org/w3c/", "org/ietf/", "org/omg/" };

	/** Built-in open source packages, used when the published list cannot be had. */
	public static final String[] ignoredPackagePrefixes = { "org.apache.", "org.eclipse.", "org.springframework.",
			"org.hibernate.", "com.google.", "org.junit.", "org.objectweb.", "org.jdesktop.", "org.h2.", "org.jsoup." };

	/** Packages of the demo programs. */
	public static final String[] demoPackagePrefixes = { "demo." };

	/** Class names of the demo programs. */
	public static final String[] demoClassNames = { "Demo" };

	/** Saved class lists of a project. */
	public static final FileFilter sumxclFilter = new SuffixFileFilter(".sumxcl");

	/** Where the current version is published; the VERSION_URL setting of Sum.cfg takes its place. */
	public static final String currentVersionBaseUrl = "http://localhost:8766/version/";

	/** H2 databases: [1] is the console's settings. */
	public static final String[] dbNames = { "sumdata", "sumsettings" };

	/** Descriptors of classes whose members are never compared for races. */
	public static final String[] excludedTypes = { "Ljava/lang/String;", "Ljava/lang/Class;", "Ljava/lang/Thread;" };

	/** Test expression that switches the runtime's self test on. */
	public static final char[] testMarker = { '$', 's', 'u', 'm', 't', 'e', 's', 't' };

	/** The default .proj_dns body: the system packages, all enabled. */
	public static String buildExcludedPackageList()
	{
		StringBuilder sb = new StringBuilder();
		for (String prefix : systemPackagePrefixes) {
			if (sb.length() > 0) {
				sb.append(separatorsSemicolonComma[0]);
			}
			sb.append(prefix).append(separatorsSemicolonComma[1]).append('1');
		}
		return sb.toString();
	}
}
