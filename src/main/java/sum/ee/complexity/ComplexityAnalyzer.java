package sum.ee.complexity;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;

import java.io.File;
import java.io.FileInputStream;

import org.apache.log4j.Logger;

import sum.ee.ui.modelviewer.ModelViewer;

/**
 * Traces the byte code of a target method, identified by its name and JVM
 * descriptor, using the CostClassVisitor. The traced code gets a numerical cost
 * (its approximate byte code size), and concurrency-related operations
 * (Monitor/Start/Join/Wait) are counted. When the cost reaches the given limit
 * right after such an operation, its character is recorded as the mark.
 */
public class ComplexityAnalyzer {
	/**
	 * Shared by every instance of this class.
	 */
	static Logger log = Logger.getLogger(ComplexityAnalyzer.class.getName());
	/**
	 * One visitor is reused by every analyze call, so its target, viewer and trace carry over from
	 * one call to the next.
	 */
	private CostClassVisitor analyzer = null; 
	
	/**
	 * Analyze the complexity of the traced method in a given class file
	 * 
	 * @param: targetFile - the path to a class file to be analyzed
	 * @param: targeName - the name of the method to be analyzed
	 * @param: targeDesc - the ASM defined description of a function signature
	 * @param: viewer - an instance of ModelViewer object (passed to CostClassVisitor object)
	 */
	public boolean analyzeFile(final String targetFile, final String targetName, final String targetDesc, final ModelViewer viewer) {
		// The target must be set before accept, because methods are matched against it as the
		// class is read.
		analyzer.setTargetName(targetName);
		analyzer.setTargetDesc(targetDesc);
		analyzer.setViewer(viewer);
		boolean isanalyzed = false;
		try {
			File fileTTA = new File(targetFile);
			// A missing file, or a path not ending in ".class", returns false without logging.
			if (fileTTA.exists() && targetFile.endsWith(".class")) {
				if (fileTTA.length() > 0L) {
					final FileInputStream fis = new FileInputStream(fileTTA);
					// ClassReader reads the whole stream when it is built, so the stream can be
					// closed before accept.
					final ClassReader reader;
					try {
						reader = new ClassReader(fis);
					} finally {
						fis.close();
					}
					reader.accept(analyzer, 0);					
					isanalyzed	= true;				
				} else {
					log.error("fromFile(" + targetFile + ") - file is empty!");
				}
			}
		} catch (Exception e) {			
			log.error("Can't BCT " + e.toString() + " file: " + targetFile);
			isanalyzed = false;
		}
		return isanalyzed;
	}
	
	/**
	 * Analyze the complexity of the traced method in a byte array
	 * 
	 * @param: targetBytes - the bytes of the file to be analyzed
	 */
	public boolean analyzeBytes(byte[] targetBytes){
		// Uses the target name, descriptor and viewer from the last analyzeFile call; with none
		// set, no method matches and nothing is costed.
		boolean isanalyzed = false;
		try{
			final ClassReader reader = new ClassReader(targetBytes);
			reader.accept(analyzer, 0);
			isanalyzed = true;
		}catch(Exception e){
			log.error("Can't  BCT from byte array " + e.toString());
			isanalyzed = false;
		}
		return isanalyzed;
	}
	
	/** Get the mark recorded for this trace; 
	 * the mark signifies a concurrency-related action (M, S, J or W)  
	 */ 
	public char getMark(){
		return analyzer.trace.getKind();
	}
	
	/** Get the number of actions encountered */ 
	public int getCost(){
		return analyzer.trace.getCount();
	}
	
	
	/**
	 * @param limit - the cost at which the kind of the current action is recorded as the mark
	 */
	public ComplexityAnalyzer(final String targetMethod, final int limit){		
		// The visitor uses the ASM9 API level; limit is the exact cost at which a tracked action's
		// kind becomes the mark.
		analyzer = new CostClassVisitor(Opcodes.ASM9, targetMethod, limit);		
	}
	
}
