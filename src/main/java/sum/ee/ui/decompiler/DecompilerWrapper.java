package sum.ee.ui.decompiler;

import java.io.File;

import javax.swing.SwingUtilities;

import net.sf.jode.decompiler.Main;

import org.apache.log4j.Logger;

import sum.ee.ui.MainView;
import sum.ee.xml.ClassesInfo;
import sum.util.DebugFlags;

public class DecompilerWrapper {
	private static final Logger log = Logger.getLogger(DecompilerWrapper.class.getName());
	
	final private static DecompilerWrapper instance = new DecompilerWrapper();
	public static DecompilerWrapper getInstance(){ return instance; }
	
    public synchronized byte decompileClass(final String classPathRoot, final String aClassName) {
    	boolean retval = false;
    	StringBuilder message = new StringBuilder();
    	byte ret = 1;
    	// Names starting with "sum." are refused with -1 before any path is built or anything is
    	// logged.
    	if(aClassName.startsWith("sum.")) return -1;
    	
		message.append(MainView.getClassPathRoot());
		message.append(classPathRoot);
        final String commandLine = message.toString();
		
		// A "default." prefix is stripped, so "default.Foo" is passed as "Foo"; other names pass
		// unchanged.
		final String classname = aClassName.startsWith("default.")
				? aClassName.substring("default.".length(), aClassName.length())
				: aClassName;
		
		// Any Exception or Error leaves retval false and is logged only when info debugging is on;
		// InternalError is a subclass of Error, so its clause must come before the Error clause.
		try { retval = Main.decompile(new String[]{commandLine, classname}); }
		catch(final Exception e) { if(DebugFlags.isInfoEnabled()) log.error(e,e); }
		catch(final InternalError e) { if(DebugFlags.isInfoEnabled()) log.error(e,e); }
		catch(final Error e) { if(DebugFlags.isInfoEnabled()) log.error(e,e); }
		
		final String status = retval ? "success" : "failure";
		while(0 != message.length()) message.delete(0, message.length());
		message.append("Class ");
		message.append(classname);
		message.append(" decompile: ");
		message.append(status);
		if(DebugFlags.isInfoEnabled()) log.info(message.toString());
		// Status text is only set on the event dispatch thread; from a worker thread the result
		// reaches the log alone.
		if(SwingUtilities.isEventDispatchThread()) MainView.setStatusText(message.toString());
		// On failure any .java file at the output path is deleted: with commandLine "/out" and
		// class "a.b.C" that is "/out/a/b/C.java" on a slash-separated system.
		if(!retval){
			ret = -1;
			statement: { // suppress java file in this case
				final String filename = commandLine + File.separator + classname.replace(".", File.separator) + ".java";
				final File fileRef = new File(filename);
				if(fileRef.exists()){
					fileRef.delete();
				};
			}
		}
		return ret;
    }
	public synchronized boolean decompileIfNeeded(final ClassesInfo.XClasses.XClass classPtr, final String classRoot){
		boolean decompileSuccess = true;
		if(classPtr.getName().contains("$")){classPtr.setState((byte) 5);return false;}
		statement: {
			final byte classStatus = classPtr.getState();
			if(1 < classStatus){
				decompileSuccess = true;
				final String classname = classPtr.getName();
				final String message = "skipping decompile of " + classname;
				if(DebugFlags.isInfoEnabled()) log.info(message + ", its status=" + classStatus);
				if(SwingUtilities.isEventDispatchThread()) MainView.setStatusText(message);
				break statement;
			}
			else if(-1 == classStatus
			     || -3 == classStatus
			){
				final String classname = classPtr.getName();
				decompileSuccess = false;
				final String message = "skipping decompile of " + classname + " due to the previous failure to Decompile | Build";
				if(DebugFlags.isInfoEnabled()) log.info(message);
				if(SwingUtilities.isEventDispatchThread()) MainView.setStatusText(message);
				break statement;
			}
			else {
				// The returned 1 or -1 becomes the stored state, so a later call for a failed
				// class stops at the -1 branch instead of retrying.
				final byte wasClassStatus = decompileClass(classRoot, classPtr.getName());
				classPtr.setState(wasClassStatus);
				decompileSuccess = 1 == wasClassStatus;
			}
		}
		return decompileSuccess;
	}
}
