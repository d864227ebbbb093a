package sum.depends;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;

import sum.core.TableDef;

/**
 *  class used by ASM transform callbacks to invoke ASM
 *  class reader and writer / analyzer.
 * 
 */
public class ClassRewriter {

    // source data (:= byte code)
    private final byte[] bytes;
    
    /**
     * Start and byte count of the class data within bytes; passed unchanged to every reader and
     * instrumenter.
     */
    private final int offset;
    
    private final int length;
    
    private LockDependsAnalyzer visitor = null;

    public ClassRewriter(byte[] bytes, int offset, int length) {
        super();
        this.bytes = bytes;
        this.offset = offset;
        this.length = length;
        this.visitor = new LockDependsAnalyzer(Opcodes.ASM9);
    }

    /**
     * Rewrite and return rewritten bytes in a new buffer, if the
     * main ASM visitor returns instrumentation code, a class writer
     * is created, otherwise null is returned
     * @return transformed byte code
     */
    public byte[] rewrite(boolean disableAnalysis) {
        // A null result means the class is left untransformed; exceptions also end here with null,
        // and an Error is only printed.
        byte[] results = null;
        try {
            ClassReader cr = new ClassReader(bytes, this.offset, this.length);
            // currently always visit class with the saved visitor
            visitor.setAnalysisDisabled(disableAnalysis);
            ClassRecord currRecord = null;
            // The same visitor is reused on every pass. The loop repeats only when building the
            // record fails and isNoAnalysis() is true, after initState() resets the visitor; a
            // class without content or with class loader use returns null.
            while (true) {
                cr.accept(visitor, 0);
                if (visitor.hasClassContent() && !visitor.hasClassLoaderUse()) {
                    currRecord = visitor.buildClassContent();
                    if (currRecord != null) { 
                        // successful analysis finishes loop and initiates further transform
                        break;
                    }

                    if (visitor.isNoAnalysis()){
                        visitor.initState(); // reset state and visit the class again
                    }
                    else {
                        return results;
                    }
                }
                else
                    return results;
            }
            
            // disableAnalysis picks the simpler instrumenter; both read the original bytes
            // together with the built record.
            if (disableAnalysis)
                results = new SimpleClassInstrumenter(bytes, this.offset, this.length,currRecord).getTransformedBytes();
            else
                results = new ClassInstrumenter(bytes, this.offset, this.length,currRecord).getTransformedBytes();
        } catch (java.lang.ArrayIndexOutOfBoundsException ex) {        
            
        } catch (Exception ex) {
       
        } catch (java.lang.Error pa) {
            System.out.println(pa.toString());          
        }
        
        return results;
    }
    
    public TableDef getAnalysis() {
        return visitor.getAccessClass();
    }
}
