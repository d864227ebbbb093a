/*
 * Keeps a process-wide map from string keys to sets of strings. The map is loaded once from a file
 * during class initialization and written back by a shutdown hook, which the first constructed
 * instance registers. All state is static, so every instance shares the same map and timestamp.
 * Mutators lock on the map, and clear() stamps the time that isCachedThisMonth() compares with the
 * current month.
 */
package sum.ee.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import sum.util.SumConfig;

public class PersistentSetCache implements Serializable {

	private static Map<String, Set<String>> cache;
	private static long lastSavedMillis;
	private static final String CACHE_SUFFIX = ".rhpr";
	private final static String cacheFile;
    private final static Logger logger = Logger.getLogger( PersistentSetCache.class.getName() );
    private static volatile boolean shutdownHookRegistered;
	static {
		String classPath = SumConfig.getInstance().getCommonValue( "SE_CLASSPATH" );
		// Adds a separator only when it is missing: /opt/se and /opt/se/ both give /opt/se/.rhpr.
		cacheFile = classPath + (classPath.endsWith( File.separator ) ? "" : File.separator )+CACHE_SUFFIX;
		File f = new File(cacheFile );
		boolean createNew = false;
		if (f.exists()) {
			// A missing file, or one that fails to load, yields a new empty synchronized map, so
			// cache is non-null after initialization in both cases.
			if (!loadCache()) // if failed to load
				createNew = true; 
		} else
			createNew = true;
		if (createNew) {
			cache = Collections.synchronizedMap( new HashMap<String, Set<String>>() );
		}
	}
	
	PersistentSetCache() {
		registerShutdownHook();
	}
	
	private void registerShutdownHook () {
		// Only the first constructed instance adds the hook; later ones return here.
		if (shutdownHookRegistered)
			return;
		shutdownHookRegistered = true;
		Runtime.getRuntime().addShutdownHook( new Thread() {
			@Override
			public void run() {
				saveCache();
			}
		} );
	}
	
	private static boolean loadCache() {
		boolean ok = false;
		FileInputStream f = null;
		ObjectInputStream ois = null;
		try {
			f = new FileInputStream( cacheFile );
			ois = new ObjectInputStream( f );
			// The read order must match saveCache(): the map object first, then the timestamp.
			cache = (Map<String, Set<String>>)ois.readObject();
			lastSavedMillis = ois.readLong();
			ok = true;
		}
		catch (Exception e) {
			logger.error( e,e );
		}
		finally {
			if (f!= null) try {f.close();}catch (Exception e) {}
			if (ois != null) try {ois.close();}catch (Exception e) {};
		}
		return ok;
    }
	
	protected void saveCache() {
        FileOutputStream f = null;
        ObjectOutputStream oos = null;
        try {
            f = new FileOutputStream(cacheFile);
            oos = new ObjectOutputStream(f);
            oos.writeObject(cache);
            oos.writeLong( lastSavedMillis);
            oos.flush();
        }
        catch (Exception e) {
        	logger.error( e,e );
        }
        finally {
            if (oos != null) try {oos.close();} catch (Exception  e) {};
            if (f != null) try {f.close();} catch (Exception  e) { };
        }
    }

	/**
	 * Returns true when the key was new, when it held a null placeholder from addKey(), or when
	 * component was not yet in its set; adding a component that is already present returns false.
	 */
	protected boolean addEntry(String key, String component) {
		boolean isModified = false;
		Set<String> keySet = cache.keySet();
		
		synchronized (cache) {
			if (keySet.contains( key )) {
				Set<String> vals = cache.get( key );
				if (vals != null) {
					if (vals.add( component ))
						isModified = true;
				}
				else {
					vals = new HashSet<String>();
					vals.add( component );
					cache.put( key, vals );
						isModified = true;
				}
			}
			else {
				Set<String> vals = new HashSet<String>();
				vals.add( component );
				cache.put( key, vals );
				isModified = true;
			}
		}
		return isModified;
	}
	
	protected void addKey(String key) {
		Set<String> keySet = cache.keySet();
		synchronized (cache) {
			if (!keySet.contains( key )) {
				// A null value marks a key with no components yet; addEntry() later replaces it
				// with a set.
				cache.put( key, null );
			}
		}
	}
	
	protected void clear() {
		synchronized (cache) {
			cache.clear();
			// Only clear() and loadCache() set the timestamp, so isCachedThisMonth() reflects the
			// last clear, kept across runs by the saved file.
			lastSavedMillis = System.currentTimeMillis();
		}
	}
	
	protected void removeEntriesFor(ArrayList<File> licenseFiles) {
		Iterator<String> it = cache.keySet().iterator();
		// Iterating a synchronized map's key view requires holding the map's lock; removing
		// through the iterator deletes the whole entry from the map.
		synchronized (cache) {
			while (it.hasNext()) {
				String s = it.next();
				for (File f : licenseFiles) {
					// Keys are matched against the bare file name, so the file's directory plays
					// no part.
					if (s.equals( f.getName() ) ) {
						it.remove();
						break;
					}
				}
			}
		}
	}
	
	protected boolean isCachedThisMonth() {
		boolean ok = false;
		Calendar c = GregorianCalendar.getInstance();
		int year = c.get( Calendar.YEAR );
		int month  = c.get( Calendar.MONTH );
		c.setTimeInMillis( lastSavedMillis );
		int yS = c.get( Calendar.YEAR );
		int mS = c.get( Calendar.MONTH );
		
		// True only when both year and month match; for example, a save in March of last year
		// checked in March of this year gives false.
		if (year == yS && month == mS)
			ok = true;
		return ok;
	}
}
