package sum.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.bind.DatatypeConverter;

public class DebugFlags {

	private static boolean infoEnabled;
	
	static {
		 StringBuilder builder = new StringBuilder();
		 builder.append("sum4jta");
		 builder.append("_");
		 builder.append("info");
		 String tmpx = System.getenv(builder.toString());
		 if (tmpx != null && !tmpx.isEmpty()) {
			 if (tmpx.equals("1")) {
				 DebugFlags.infoEnabled = true;
			 }
		 }
	}
	
	public static String toIdentityString (Object object) {
		return object.getClass().getName() + '@' + Integer.toHexString(object.hashCode());
	}
	
	public static String identityHashHex (Object object) {
		return Integer.toHexString(object.hashCode());
	}
	
	public static boolean isInfoEnabled () {
		return infoEnabled;
	}
	
	/**
	 * read the entries whose value is 1 from a simple props file
	 * 
	 * @param dir
	 * @param filename
	 * 
	 * @return list of enabled entries, or null if there is none
	 */
	public static List<String> readEnabledEntries (String dir, String filename) {
		List<String> result = null;
		try {
			File file = new File (dir + File.separator + filename);
			if (file.exists()) {
				String content = FileReader2.readFile (file);
				content = content.trim();
				if (!content.isEmpty()) {
					String[] lines = content.split(SumConstants.separatorsSemicolonComma[0]);
					for (String line: lines) {
						String[] x = line.split(SumConstants.separatorsSemicolonComma[1]);
						if (x[1].equals("1")) {
							if (result == null) {
								result = new ArrayList<>();
							}
							result.add(x[0]);
						}		
					}
				}
			}
		} catch (Exception e) {
			System.err.println (e.toString());
			result = null;
		}
		return result;
	}
	
	/**
	 * read the names whose value is 1 from a simple props file
	 * 
	 * @param dir
	 * @param filename
	 * 
	 * @return list of enabled names, or null if there is none
	 */
	public static List<String> readEnabledNames (String dir, String filename) {
		List<String> result = null;
		try {
			File file = new File (dir + File.separator + filename);
			if (file.exists()) {
				String content = FileReader2.readFile (file);
				content = content.trim();
				if (!content.isEmpty()) {				
					String[] lines = content.split(SumConstants.commentMarkers[0]);
					for (String line: lines) {
						String[] x = line.split(SumConstants.commentMarkers[1]);
						if (x[1].equals("1")) {
							if (result == null) {
								result = new ArrayList<>();
							}
							result.add(x[0]);
						}		
					}
				}
			}
		} catch (Exception e) {
			System.err.println (e.toString());
			result = null;
		}
		return result;
	}
	
	
	/**
	 * check if a string starts with any entry of a string list <br>
	 * name starts with entry <i>not</i> contains <br>
	 * 
	 * @param name target (name)
	 * @param entries white or blacklist
	 */
	public static boolean startsWithAnyEntry (String name, List<String> entries) {
		boolean result = false;

		for (String entry: entries) {
			if (name.startsWith(entry)) {	
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * check if a string starts with any prefix in an array of prefixes <br>
	 * name starts with entry <i>not</i> contains <br>
	 * 
	 * @param name target (name)
	 * @param entries array of strings to check
	 */
	public static boolean startsWithAnyPrefix (String name, String[] entries) {
		boolean result = false;
		for (String entry: entries) {
			if (name.startsWith(entry)) {	
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * check if a string equals any value in an array of values <br>
	 * 
	 * @param text target text
	 * @param values array of strings to check
	 */
	public static boolean equalsAnyValue (String text, String[] values) {
		boolean result = false;
		for (String value: values) {
			if (text.equals(value)) {	
				result = true;
				break;
			}
		}
		return result;
	}
		
	/**
	 * should processing occur?
	 *
	 * if white list is not null <br>
	 *     		and target name does not start with any white list item, return false <br>
	 * if blacklist is not null <br>
	 * 	   		and target name starts with any blacklist item, return false <br>
	 * 
	 * @param name target name
	 * @param whiteList
	 * @param blacklist
	 * @return outcome
	 */
	public static boolean matchesIncludeExclude (String name, List<String> whiteList, List<String> blacklist) {	
		boolean result = true;
		if (whiteList != null &&
				!whiteList.isEmpty() &&
				!DebugFlags.startsWithAnyEntry (name, whiteList)) {
			result = false;
		} else {
			//
			// check black list
			//
			if (blacklist != null &&
					!blacklist.isEmpty() &&
					DebugFlags.startsWithAnyEntry (name, blacklist)) {
				result = false;
			}
		}
		return result;
	}
	
	public static List<String> findMissingValues (List<String> current, String[] values) {
		List<String> result = null;
		if (current != null) {
			for (String value: values) {
				if (!current.contains(value)) {
					if (result == null) {
						result = new ArrayList<>();
					}
					//this is missing
					result.add(value);
				}
			}
		}
		else {
			throw new RuntimeException ("Existing list parameter is null!");
		}
		return result;
	}
	
	/**
	 * copy file
	 * @param sourceFile
	 * @param destFile
	 * @throws IOException
	 */
	public static void copyFile (File sourceFile, File destFile) throws IOException {	
		InputStream in = new FileInputStream (sourceFile);
		try {
			OutputStream out = new FileOutputStream (destFile);
			try {
				byte[] buf = new byte[1024];
			    int len;
			    while ((len = in.read(buf)) > 0){
			    	out.write(buf, 0, len);
			    }
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
	
	/**
	 * write a line to a file
	 * @param out file
	 * @param line contents
	 * @return true if write was performed
	 */
	public static boolean writeLine (File out, String line) {
		boolean result = false;
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter (new FileWriter(out));
			bw.write(line);
			bw.newLine();
			result = true;
		} catch (FileNotFoundException e) {
			System.err.println (e);
		} catch (IOException e) {
			System.err.println (e);
		} finally {
			try {
				if (bw != null) bw.close();
			} catch (IOException e) {
				System.err.println (e);
			}
		}
		return result;
	}
	
	/**
	 * write lines to a file
	 * @param out file
	 * @param lines collection of strings
	 * @return true if write was performed
	 */
	public static boolean writeLines (File out, List<String> lines) {
		boolean result = false;
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter (new FileWriter(out));
			for (String line: lines) {
				bw.write(line);
				bw.newLine();
			}
			result = true;
		} catch (FileNotFoundException e) {
			System.err.println (e);
		} catch (IOException e) {
			System.err.println (e);
		} finally {
			try {
				if (bw != null) bw.close();
			} catch (IOException e) {
			}
		}
		return result;
	}
	
	/**
	 * write lines to a file
	 * @param out file
	 * @param header first line, skipped if null
	 * @param lines collection of strings
	 * @return true if write was performed
	 */
	public static boolean writeHeaderAndLines (File out, String header, List<String> lines) {
		boolean result = false;
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter (new FileWriter(out));
			if (header != null) {
				bw.write(header);
				bw.newLine();
			}
			for (String line: lines) {
				bw.write(line);
				bw.newLine();
			}
			result = true;
		} catch (FileNotFoundException e) {
			System.err.println (e);
		} catch (IOException e) {
			System.err.println (e);
		} finally {
			try {
				if (bw != null) bw.close();
			} catch (IOException e) {
			}
		}
		return result;
	}
	
	/**
	 * check if two lists have the same elements (no duplicates)
	 * @param list1
	 * @param list2
	 */
	public static boolean haveSameElements (List<Object> list1, List<Object> list2) {
		boolean sames = false;
		if (list1 != null && list2 != null) {
			int s1 = list1.size();
			int s2 = list2.size();
			if ((s1 == s2)) {
				// list1 elements in list2
				for (Object c1: list1) {
					if (!list2.contains(c1)) {
						return false;
					}
				}
				// list2 elements in list1
				for (Object c1: list2) {
					if (!list1.contains(c1)) {
						return false;
					}
				}
				sames = true;
			}
		} else {
			throw new RuntimeException ("One or both parameters are null!");
		}
		return sames;
	}
	
	/**
	 * sleep for the full given time, sleeping again if woken early
	 * @param value to sleep
	 */
	public static void sleepFor (long value) throws InterruptedException {
		long start = System.currentTimeMillis();
		long remaining = value;
		while (remaining > 0) {
			Thread.sleep (remaining);
			remaining = value - (System.currentTimeMillis() - start);
		}
	}
	
	/**
	 * format string for stack trace
	 * @param e
	 * @return stringified stack trace between separator lines
	 */
	public static String formatStackTrace (Exception e) {
		String result = null;
		
		try {
			StringWriter sWriter = new StringWriter();
			e.printStackTrace(new PrintWriter (sWriter));
			result = "------\r\n" + 
					sWriter.toString() +
					"------\r\n";
		} catch (Exception e2) {
			result = "bad stack2string";
		}
		return result;
	}
	
	/**
	 * format string for stack trace
	 * @param e
	 * @return stringified stack trace, no format
	 */
	public static String stackTraceToString (Exception e) {
		String result = null;
		
		try {
			StringWriter sWriter = new StringWriter();
			e.printStackTrace(new PrintWriter (sWriter));
			result = sWriter.toString();	
		} catch (Exception e2) {
			result = "bad stack2stringNoFormat";
		}
		return result;
	}
	
	/**
	 * check if the string is an hex string
	 * @param string
	 */
	public static boolean isHexString (String string) {
		boolean result = false;
		if (string != null && !string.isEmpty()) {		
			result = true;
			string = string.toUpperCase ();
			for (char ch: string.toCharArray ()) {
				if (((ch < 'A') || (ch > 'F')) && ((ch < '0') || (ch > '9'))) {
					result = false;
					break;
				}
			}
		}
		return result;		
	}

	/**
	 * extract class from jars, directories and classpaths. <br>
	 * search order:
	 * <br> 1. jar files, first instance
	 * <br> 2. classpath
	 * <br> 3. additional classpath
	 * <br> 4. app lib path
	 *  
	 * @param destPath output path
	 * @param clazzName class
	 * @param candidateJars jars to search
	 * @param appRootFromCandidateJar app installation path, used to locate lib directory.
	 * 
	 * @return true if class was found
	 */
	public static boolean extractClassFromPaths (String destPath, String clazzName, String[] candidateJars,
			String appRootFromCandidateJar, String classpath, String classpathadd, boolean chmod000) {

		if (destPath == null) {
			return false;
		}

		boolean found = false;

		//
		// check jar files
		//
		if (candidateJars != null) {
			for (String jarName: candidateJars) {
				if (jarName.endsWith("RaceCatcher.jar")) {
					continue;
				}
				if (extractClassFromJar (destPath, clazzName + ".class", jarName, appRootFromCandidateJar, chmod000)) {
					found = true;
					break;
				}
			}
		}

		//
		// check java classpath
		//
		if (!found && classpath != null) {
			String[] classpaths = classpath.split(File.pathSeparator);
			for (String libPath: classpaths) {
				if (extractClassFromJar (destPath, clazzName + ".class", libPath, null, chmod000)) {
					found = true;
					break;
				}
			}
		}

		//
		// check java classpath add
		//
		if (!found && classpathadd != null) {
			String[] classpaths = classpathadd.split(File.pathSeparator);
			for (String libPath: classpaths) {
				if (extractClassFromJar (destPath, clazzName + ".class", libPath, null, chmod000)) {
					found = true;
					break;
				}
			}
		}

		//
		// check app lib path from candidate jar
		//
		if (!found) {
			String libPath = appRootFromCandidateJar + File.separator + "lib";
			File fileLibPath = new File (libPath);
			if (fileLibPath.exists() && fileLibPath.isDirectory()) {
				File[] libFiles = fileLibPath.listFiles();
				if (libFiles != null) {
					for (File libFile: libFiles) {
						String tmpPath = libFile.getPath();
						if (tmpPath.endsWith("jar")) {
							if (extractClassFromJar (destPath, clazzName + ".class", tmpPath, null, chmod000)) {
								found = true;
								break;
							}
						}
					}
				}
			}
		}	
		
		return found;
	}

	/**
	 * extract class from jar file
	 * @param destPath
	 * @param entryToExtract the class to extract (e.g. org.foo.Bar.class)
	 * @param jarPath origin
	 * @param appRootFromCandidateJar app installation path, if '.' is searched. 
	 * Allows finding class with entry of format ./e.g. or.foo.Bar.class
	 * @param chmod000 make created directories writable for all
	 * @return class extracted
	 */
	private static boolean extractClassFromJar (String destPath, String entryToExtract, String jarPath, String appRootFromCandidateJar, boolean chmod000) {

		boolean result = false;
		ZipFile zipFile = null;
		try {
			try {
				if (jarPath.endsWith(".jar") == false) {
					//
					// check if jarPath is a directory containing extracted classes
					//
					File jarPathFile = new File (jarPath);
					if (jarPathFile.exists() && jarPathFile.isDirectory()) {
						String tmpPath = entryToExtract.substring(0, entryToExtract.indexOf(".class")).replace('.',File.separatorChar) + ".class";
						File candiateClassFile = new File (jarPath + File.separatorChar + tmpPath);
						if (candiateClassFile.exists()) {	
							new File (destPath + File.separatorChar + tmpPath).getParentFile().mkdirs();
							copyFile(candiateClassFile,new File (destPath + File.separator + tmpPath));
							return true;
						}
					}
					return false;
				}
				if (jarPath.startsWith(".")) {
					//
					// relative to app root
					//
					if (appRootFromCandidateJar != null) {
						zipFile = new ZipFile (appRootFromCandidateJar + File.separator + jarPath.substring(1));
					}
				} else {
					zipFile = new ZipFile (jarPath);
				}
			} catch (ZipException ze) {
				//fall-back to approot dir
				if (appRootFromCandidateJar != null) {
					zipFile = new ZipFile (appRootFromCandidateJar + File.separator + jarPath);
				}
			}
			catch (FileNotFoundException ze) {
				//fall-back to approot dir
				if (appRootFromCandidateJar != null) {
					zipFile = new ZipFile (appRootFromCandidateJar + File.separator + jarPath);
				}
			} catch (Exception e) {
				zipFile = null;
			}
			if (zipFile == null) {
				return false;
			}
			Enumeration<? extends ZipEntry> e = zipFile.entries();
			BufferedInputStream is = null;
			while (e.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				if (!entry.isDirectory()) {
					String entryName = entry.getName();
					String entryNameJavaFormat = entryName.replace('/','.');
					if (entryName.endsWith(".class") && entryNameJavaFormat.equals(entryToExtract)) {
						//
						// extract entry
						//
						String path = packageDirOf(entryName);
						File destDir = new File(destPath + File.separator + path.replace('/',File.separatorChar));
						if (destDir.exists() == false){
							destDir.mkdirs();
							if (chmod000) {
								destDir.setWritable(true, false);
							}
						}
						byte[] buf = new byte[1024];
						int len;
						is=null;
						FileOutputStream fos = null;
						try {
							is = new BufferedInputStream (zipFile.getInputStream(entry));
							fos = new FileOutputStream (destPath + File.separator + entryName.replace('/',File.separatorChar));
							BufferedOutputStream dest2
							= new BufferedOutputStream(fos,1024);
							while ((len = is.read(buf,0,1024)) != -1){
								dest2.write(buf,0,len);
							}
							dest2.flush();
							dest2.close();
						} finally {
							if (is != null) {
								is.close();
							}
							if (fos != null) {
								fos.close();
							}
						}
						result = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			System.err.println (e);
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {}
			}
		}

		return result;
	}

	/**
	 * get package directory from class name
	 * @param className
	 */
	public static String packageDirOf (String className) {
		String path = "";
		final char separator = className.contains("/") ? '/' : '.';
		int end = className.lastIndexOf(separator);
		if (end > -1) {
			path = className.substring(0,end);
		}
		return path;
	}
	
	/**
	 * tokenize a string on newlines, tabs and spaces with StringTokenizer.
	 *  
	 * @param string
	 * @return array of string or null
	 */
	public static String[] tokenize (String string) {
		String[] result = null;
		try {
			StringTokenizer tokeNizer = new StringTokenizer (string,"\n\t ");
			int tokens = tokeNizer.countTokens();
			result = new String[tokens];
			for (int i=0;i<tokens;i++) {
				String token = tokeNizer.nextToken();
				result[i] = token;
			}
		} catch (Exception e) {
		}
		return result;
	}

	public static String toUpperHex (final byte[] input) {
		final char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
		char[] result = new char[2*input.length];
		int left, right;
		for (int i=0; i<input.length; i++) {
			// Convert the byte into two hex characters
			left = (input[i]&0x0000000F);
			right = ((input[i]&0x000000F0)>>4);
			result[2*i] = hexChars[right];
			result[2*i + 1] = hexChars[left];
		}
		return new String (result);
	}

	public static String toLowerHex (final byte[] input) {
		final char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', 
				'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		char[] result = new char[2*input.length];
		int left, right;
		for (int i=0; i<input.length; i++) {
			// Convert the byte into two hex characters
			left = (input[i]&0x0000000F);
			right = ((input[i]&0x000000F0)>>4);
			result[2*i] = hexChars[right];
			result[2*i + 1] = hexChars[left];
		}
		return new String (result);
	}


	public static String md5HexOfFile (File file) {
		String result = null;
		if (file != null) {
			if (file.exists()) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream (file);
					MessageDigest md = MessageDigest.getInstance ("MD5");
					int n = 0;
					byte[] buffer = new byte[1024];	
					while (-1 != (n = fis.read(buffer))) {
						md.update(buffer, 0, n);
					}
					result = toLowerHex (md.digest());
				} catch (Exception e) {
					System.out.println(e.getMessage());
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (Exception e) {}
					}
				}
			}
			else {
				System.out.println("cannot get file signature: file not found. " + file.getPath());
			}
		}
		return result;
	}

	public static String md5HexOfBytes (byte[] bytes) {
		String result = null;
		if (bytes != null) {
			ByteArrayInputStream bais = null;
			try {
				bais = new ByteArrayInputStream (bytes);
				MessageDigest md = MessageDigest.getInstance ("MD5");
				int n = 0;
				byte[] buffer = new byte[1024];	
				while (-1 != (n = bais.read(buffer))) {
					md.update(buffer, 0, n);
				}
				result = toLowerHex (md.digest());				
			} catch (Exception e) {
				System.err.println (e.getMessage());
			} finally {
				if (bais != null) {
					try {
						bais.close();
					} catch (Exception e) {}
				}
			}		
		}
		return result;
	}

	public static String sha256HexOfBytes (byte[] bytes) {
		String result = null;
		if (bytes != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream (bytes);
			try {
				MessageDigest md = MessageDigest.getInstance ("SHA-256");
				int n = 0;
				byte[] buffer = new byte[1024];
				while (-1 != (n = bais.read(buffer))) {
					md.update(buffer, 0, n);
				}
				result = toUpperHex(md.digest());				
			} catch (Exception e) {
				System.err.println (e.getMessage());
			} finally {
				if (bais != null) {
					try {
						bais.close();
					} catch (Exception e) {}
				}
			}
		}
		return result;
	}

	public static String serializeToBase64 (Object object) throws IOException {
		ObjectOutput out = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream ();
		try {
			out = new ObjectOutputStream (bos);
			out.writeObject (object);
			return DatatypeConverter.printBase64Binary (bos.toByteArray());
		} finally {
			out.close ();
			bos.close ();
		}
	}

	public static Object deserializeFromBase64 (String base64) throws IOException {
		byte[] binary;
		try {
			binary = DatatypeConverter.parseBase64Binary (base64);
		} catch (IllegalArgumentException e) {
			System.out.print (e.getMessage());
			return null;
		}
		Object result = null;
		ByteArrayInputStream bis = new ByteArrayInputStream (binary);
		ObjectInput in = null;
		try {
			in = new ObjectInputStream (bis);
			result = in.readObject();
		} catch (Exception e) {
			System.out.print (e.getMessage());
		}
		finally {
			bis.close ();
			if (in != null) {
				in.close ();
			}
		}
		return result;
	}

	/**
	 * get the jar's directory (for the source code, the bin directory)
	 * @return canonical path of this class's code location
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public static String getCodeLocation() throws IOException, URISyntaxException {
		final CodeSource codeSource = DebugFlags.class.getProtectionDomain().getCodeSource();
		File jarFile = new File (codeSource.getLocation().toURI().getPath());
		return jarFile.getCanonicalPath();
	}
}
