package sum.util;

import java.awt.HeadlessException;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JOptionPane;

/**
* class that loads parameters from config file "Sum.cfg"
* config file file must be located in
* <SUM-installation-dir>/config/
*/
public final class SumConfig {
	/**
	 * Shared by getInstance() and getUserInstance(). Whichever is called first decides the
	 * isClient mode, and the other method then returns that same object.
	 */
	private static SumConfig instance = null;

	private String configPath;
	private File configFile;
	private String installDir; // SUM installation directory
	private Hashtable<String, String> settings = null;
	/**
	 * Upper limit on non-blank, non-comment lines. A file with more such lines ends the process
	 * with exit code 1.
	 */
	private final int maxEntries = 40;
	private String configDir;
    
	private SumConfig(boolean isClient) {
		initialize(isClient);
	}

	/**
	 * @return object "configuration directory" (the directory where Sum.cfg is stored)
	 */
	public String getConfigDir() {
		return configDir;
	}

	// constructor private, use getInstance() to retrieve object reference
	public static synchronized SumConfig getInstance()  {
		if (instance == null)  {
			instance = new SumConfig(false);
		}

		return instance;
	}
	
	/**
	 * Client mode: on Linux/Mac the install directory is built from HOME, and a missing config
	 * file throws instead of exiting. That exception is caught and logged inside initialize().
	 */
	public static synchronized SumConfig getUserInstance()  {
		if (instance == null)  {
			instance = new SumConfig(true);
		}

		return instance;
	}

	public Object clone() throws CloneNotSupportedException  {
		throw new CloneNotSupportedException();
	}

	private void showFatalError() {
		String message = 
			"cannot init Config class" +
			": SUMDIR property not set, env. var not defined, cannot get path to installation. \n Application must exit";
		try {
			JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
		} catch (HeadlessException hwe) { 
			System.out.println(message);
		}
	}

	private void initialize(boolean isClient) {
        
		// On Windows the directory comes only from ALLUSERSPROFILE, whatever isClient is. SUMDIR
		// and the class-path fallback are not consulted.
		if (OsUtils.isWindows()) { // windoze
			StringBuilder  sb = new StringBuilder ();
			sb.append(System.getenv("ALLUSERSPROFILE")).append(File.separator);
			sb.append("TSI").append(File.separator).append("sum4jta");
			installDir = sb.toString();
		}
		else if (OsUtils.isLinux() || OsUtils.isMac())  // linux/mac
		{
			if ( isClient )
			{
				String home = System.getenv("HOME");
				installDir = home + File.separator + "ThinkingSoftware" + File.separator + "RaceCatcher";
			}
			else
			{
		    
				// Lookup order is the SUMDIR system property, then the SUM4JAVA env variable, then
				// the SUMDIR env variable, then the class path. The first non-null value wins.
				String dir = System.getProperty("SUMDIR");  // property could be set from command line
				if (dir == null)
				{
					dir = System.getenv("SUM4JAVA"); // env variable for sum4jta installation
					if (null == dir)
					{
						dir = System.getenv("SUMDIR"); // env variable for sum4j installation
						if (null == dir) {
							String classPath = null;
							try {
								classPath = DebugFlags.getCodeLocation();
								if (classPath == null) {
									showFatalError();
									System.exit(1);
								}
							} catch (Exception e) {
								showFatalError();
								System.exit(1);
							}
							File binDir = new File(classPath);
							// Goes two levels up from the class path, e.g. "/opt/sum/lib/classes"
							// gives "/opt/sum".
							dir = binDir.getParentFile().getParentFile().getPath();
						}
					}
				}
		    
				installDir = dir; // for config file also
			}
		}

		// config dir path
		StringBuilder sb = new StringBuilder();
		// For installDir "/opt/sum" this gives configDir "/opt/sum/config" and configPath
		// "/opt/sum/config/Sum.cfg".
		sb.append(installDir).append(File.separatorChar).append("config");
		configDir = sb.toString();

		// config file path
		sb.setLength(0);
		sb.append(configDir);
		sb.append(File.separatorChar).append("Sum.cfg");
		configPath = sb.toString();

		configFile = null;
		BufferedReader reader = null;
		
		try {
			configFile = new File(configPath);
			boolean configExists = configFile.exists();
			if (!configExists) {
				// path may contain escaped spaces
				// e.g. C:\Documents\ and\ Settings\Administrator\Desktop\SUM4JTA\config\Sum.cfg
				if (!OsUtils.isWindows() && configPath.contains("\\ ")) {
					//remove backslash and space so that the path is a valid one.
					String correctPath = configPath.replace("\\ ", " ");
					// e.g. "/opt/my\ dir/config/Sum.cfg" is retried as "/opt/my
					// dir/config/Sum.cfg". configPath changes only if that file exists.
					configFile = new File(correctPath);
					configExists = configFile.exists();
					if (configExists) {
						configPath = correctPath;
					}
				}
				if (!configExists) {
					if (isClient)
					{
						settings = new Hashtable<String, String>();
						throw new RuntimeException("RaceCatcher installation not found");
					}
					String message = "Not found config file " + configPath + "\n Application must exit";
					try {
						JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
					} catch (HeadlessException hwe) { 
						System.out.println(message);
					}
					System.exit(1);
				}
			}
			// Size in bytes, used as the mark read-ahead limit so reset() still works after the
			// whole file has been read once.
			int fileSize = (int)configFile.length();
			String s;
			String[] a;
			reader = new BufferedReader(new FileReader(configPath));
			int nrEntries = 0;
			// use a number of lines as number of entries, it is safe for hashtable&avoids number grows sequence
			reader.mark(fileSize + 1);
			while ((s = reader.readLine()) != null) {
				s = s.trim();
				// lines starting with '#' are comments
				if (s.startsWith("#")) continue;
				if (s.length() <= 0) continue;
				nrEntries++;
			}
			// The count is taken over lines, not stored keys. Duplicate keys and lines with
			// several '=' still count toward maxEntries.
			if (this.maxEntries < nrEntries) {
				// init error
				try {
				JOptionPane.showMessageDialog(
											  null, 
											  "Config file has been corrupted. \n" + 
											  "reinstall to fix the problem.\n\n " + 
											  "Application must exit", 
											  "Error", JOptionPane.ERROR_MESSAGE);
				} catch (HeadlessException hwe) {
					System.out.println("Config file has been corrupted. reinstall to fix the problem. Application must exit");
				}
				System.exit(1);
			}
			// Capacity equals the line count, so the table never has to grow during the second
			// pass.
			settings = new Hashtable<String, String>(nrEntries);
			// has to rewind read position
			reader.reset();
			while ((s = reader.readLine()) != null) {
				s = s.trim();
				if (s.length() <= 0) continue;
				if (s.startsWith("#")) continue;
				// split() drops trailing empty strings. "A=" and a line with no '=' give one
				// element and store "". "A=B=C" gives three elements and is skipped. "=B" stores
				// "B" under the key "".
				a = s.split("=");
				// if s="A[B]=C=D" then a.length is 3 - lines with several '=' are ignored
				if (false != settings.containsKey(a[0])) continue;
				if (a.length == 1) // "A=" -> want it as empty string
					settings.put(a[0], "");
				else
					if (a.length == 2)
						settings.put(a[0], a[1]);
			}
		}
		catch (IOException e) {
			// Failures are only logged. settings may stay null or be only partly filled.
			System.err.println("SumConfig.init: " + e.toString());
		}
		catch (Exception e) {
			System.err.println("SumConfig.init: " + e.toString());
		}
		finally {
			// reader is still null if opening failed. The resulting NullPointerException is
			// swallowed here.
			try { reader.close(); }
			catch (Exception e) {}
		}
    }

    
    /**
     * Re-reads the file with the same rules as initialize() into a new table and leaves settings
     * untouched. It returns null if the file is gone, and exits if there are more than maxEntries
     * lines.
     */
    private Hashtable<String, String> loadSettings()
    {
		BufferedReader reader = null;
		Hashtable<String, String> newSettings = null;
		try
		{
			if (false == configFile.exists())
			{
				JOptionPane.showMessageDialog(null,
											  "Config file " + configPath + ".\n" +
											  "Has been removed by means outside of this application.\n" +
											  "Reload has failed",
											  "Error",
											  JOptionPane.ERROR_MESSAGE);
				return null;
			}
			int fileSize = (int)configFile.length();
			String s;
			String[] a;
			reader = new BufferedReader(new FileReader(configPath));
			int nrEntries = 0;
			// use a number of lines as number of entries, it is safe for hashtable&avoids number grows sequence
			reader.mark(fileSize + 1);
			while ((s = reader.readLine()) != null) {
				s = s.trim();
				if (s.startsWith("#")) continue;
				if (s.length() <= 0) continue;
				nrEntries++;
			}
			if (this.maxEntries < nrEntries) {
				// init error
				try {
				JOptionPane.showMessageDialog(
											  null, 
											  "Config file has been corrupted. \n" + 
											  "reinstall to fix the problem.\n\n " + 
											  "Application must exit", 
											  "Error", JOptionPane.ERROR_MESSAGE);
				} catch (HeadlessException hwe) {
					System.out.println("Config file has been corrupted. reinstall to fix the problem. Application must exit");
				}
				System.exit(1);
			}
			newSettings = new Hashtable<String, String>(nrEntries);
			reader.reset();
			while ((s = reader.readLine()) != null) {
				s = s.trim();
				if (s.length() <= 0) continue;
				if (s.startsWith("#")) continue;
				a = s.split("=");
				if (false != newSettings.containsKey(a[0])) continue;
				if (a.length == 1)
					newSettings.put(a[0], "");
				else
					if (a.length == 2)
						newSettings.put(a[0], a[1]);
			}
		}
		catch (IOException e) {
			System.err.println("SumConfig.init: " + e.toString());
		}
		catch (Exception e) {
			System.err.println("SumConfig.init: " + e.toString());
		}
		finally {
			try { reader.close(); }
			catch (Exception e) {}
		}
		return newSettings;
    }
    

    /**
     *  Returns the value stored under "COMMON/" + key, or an empty string if there is none.
     *  Values containing '%' have environment variables expanded.
     */
    public String getCommonValue(String key)
    {
		// Keys keep their section prefix, e.g. the line "COMMON/port=80" answers
		// getCommonValue("port") with "80".
		String value = settings.get("COMMON/" + key);
		if (value != null) { 
			if(value.contains("%")){
				// Only values containing '%' are passed through expansion; all others are returned
				// as stored.
				value = ExpandEnvVar.expand(value);
			}
		}
		else { 
			value = ""; 
		}

		return value;
    }

    /**
     *  Returns the value stored under "SRV/" + key, or an empty string if there is none.
     *  Values containing '%' have environment variables expanded.
     */
    public String getServerValue(String key)
    {
		String value = settings.get("SRV/" + key);
		if (value != null) { 
			if(value.contains("%")){
				value = ExpandEnvVar.expand(value);
			}
		}
		else { 
			value = ""; 
		}

		return value;
    }


    /**
     *  Sets an existing "COMMON/" + key value and rewrites the config file.
     *  Unknown keys are ignored. Throws when the file cannot be written.
     */
    public synchronized void setCommonValue(String key, String value)
    {
        // Re-reads the file first so that outside edits made since startup are kept. If the
        // re-read gives null or an empty table, the current table is used instead.
        if (settings.containsKey("COMMON/" + key)) {
			Hashtable<String, String> newSettings = loadSettings();
			if (null != newSettings && 0 < newSettings.size())
				settings = newSettings;
			newSettings = null;
			settings.put("COMMON/" + key, value);
			
			BufferedWriter out = null;
			try {
				// The file is rebuilt only from the table, in Hashtable enumeration order.
				// Comments, blank lines and skipped lines are not written back. A write failure
				// throws, and the in-memory value stays changed.
				FileWriter fstream = new FileWriter(configPath);
				out = new BufferedWriter(fstream);
				String keyAndValue = null;
				Enumeration<String> keys = settings.keys();
				String keyName = null;
				String writeLine = null;
				while (keys.hasMoreElements()) {
					keyName = keys.nextElement();
					out.write(keyName + "=" + settings.get(keyName));
					out.newLine();
				}
				out.close();
			}catch (IOException e) {
				throw new RuntimeException("Can't update config: " + configPath + " not written.", e);
			} catch (Exception e) {
			} finally {
				try { out.close(); }
				catch (Exception e) {}
			}
		}
    }
    
    /**
     *  Sets an existing "SRV/" + key value and rewrites the config file.
     *  Unknown keys are ignored.
     */
    public synchronized void setServerValue(String key, String value)
    {
        // Same flow as setCommonValue, for "SRV/" keys.
        if (settings.containsKey("SRV/" + key)) {
			Hashtable<String, String> newSettings = loadSettings();
			if (null != newSettings && 0 < newSettings.size())
				settings = newSettings;
			newSettings = null;
			settings.put("SRV/" + key, value);
			
			BufferedWriter out = null;
			try {
				FileWriter fstream = new FileWriter(configPath);
				out = new BufferedWriter(fstream);
				String keyAndValue = null;
				Enumeration<String> keys = settings.keys();
				String keyName = null;
				String writeLine = null;
				while (keys.hasMoreElements()) {
					keyName = keys.nextElement();
					out.write(keyName + "=" + settings.get(keyName));
					out.newLine();
				}
				out.close();
			}catch (IOException e) {
			} catch (Exception e) {
			} finally {
				try { out.close(); }
				catch (Exception e) {}
			}
		}
    }

    /**
     *  Sets several existing "COMMON/" values at once and rewrites the config file.
     *  All keys must already exist. Throws when the file cannot be written.
     */
    public synchronized void setCommonValues(String[] keys, String[] values) {
        if (keys != null && values != null) {
            if (keys.length != values.length) {
                throw new RuntimeException("Size of arrays in parameters must be same");
            }
			
            // Every key is checked before anything is re-read or changed. A missing key leaves
            // both the table and the file as they were.
            for (int i = 0 ; i < keys.length ; i++) { 
				String key = keys[i];
				if (!settings.containsKey("COMMON/" + key)) {
					throw new RuntimeException("Can't update config: key COMMON/" + key + " not found.");
                }
            }
			Hashtable<String, String> newSettings = loadSettings();
			if (null != newSettings && 0 < newSettings.size())
				settings = newSettings;
			newSettings = null;
			for (int i = 0 ; i < keys.length ; i++) { 
				settings.put("COMMON/" + keys[i], values[i]);
			}
			
			BufferedWriter out = null;
			try {
				FileWriter fstream = new FileWriter(configPath);
				out = new BufferedWriter(fstream);
				String keyAndValue = null;
				Enumeration<String> settingKeys = settings.keys();
				String keyName = null;
				String writeLine = null;
				while (settingKeys.hasMoreElements()) {
					keyName = settingKeys.nextElement();
					out.write(keyName + "=" + settings.get(keyName));
					out.newLine();
				}
				out.close();
			}catch (IOException e) {
				throw new RuntimeException("Can't update config: " + configPath + " not written.", e);
			} catch (Exception e) {
			} finally {
				try { out.close(); }
				catch (Exception e) {}
			}
        }
		else {
            throw new RuntimeException("Invalid null parameter(s)");
        }
    }

    /**
     *  Sets several existing "SRV/" values at once and rewrites the config file.
     *  All keys must already exist.
     */
    public synchronized void setServerValues(String[] keys, String[] values) {
        if (keys != null && values != null) {
            if (keys.length != values.length) {
                throw new RuntimeException("Size of arrays in parameters must be same");
            }
			
            // Every key is checked before anything changes, so a missing key leaves the table and
            // the file untouched.
            for (int i = 0 ; i < keys.length ; i++) { 
				String key = keys[i];
				if (!settings.containsKey("SRV/" + key)) {
					throw new RuntimeException("Can't update config: key SRV/" + key + " not found.");
                }
            }
			Hashtable<String, String> newSettings = loadSettings();
			if (null != newSettings && 0 < newSettings.size())
				settings = newSettings;
			newSettings = null;
			for (int i = 0 ; i < keys.length ; i++) { 
				settings.put("SRV/" + keys[i], values[i]);
			}
			
			BufferedWriter out = null;
			try {
				FileWriter fstream = new FileWriter(configPath);
				out = new BufferedWriter(fstream);
				String keyAndValue = null;
				Enumeration<String> settingKeys = settings.keys();
				String keyName = null;
				String writeLine = null;
				while (settingKeys.hasMoreElements()) {
					keyName = settingKeys.nextElement();
					out.write(keyName + "=" + settings.get(keyName));
					out.newLine();
				}
				out.close();
			}catch (IOException e) {
			
			} catch (Exception e) {
			} finally {
				try { out.close(); }
				catch (Exception e) {}
			}
        }
		else {
            throw new RuntimeException("Invalid null parameter(s)");
        }
    }


    public String getInstallDir() {
        return installDir;
    }

    /**
    * Tells whether config file has been modified after the given time.
    * @return true if the config file's last modification is newer than lastModified
    */
    public boolean isConfigModifiedSince(long lastModified) {
        boolean ret = false;
        // File.lastModified() returns 0 for a missing file, so that case gives false for any
        // non-negative argument.
        if(lastModified < configFile.lastModified()) {
            ret = true;
        }

        return ret;
    }

    public long getConfigLastModified() {
        return configFile.lastModified();
    }


	public synchronized void reload()
	{
		// If the file has been removed, loadSettings() returns null and the current settings are kept.
		Hashtable<String, String> newSettings = loadSettings();
		if (null != newSettings)
			settings = newSettings;
	}
}
