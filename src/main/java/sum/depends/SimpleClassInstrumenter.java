/*
 * Rewrites one class's bytecode with ASM, adding an entry hook and exit hooks to every method
 * except synthetic ones and the static initializer, without reading per-method records. The
 * constructor builds a visitor chain in which MyAdviceAdapter delegates to an AnalyzerAdapter,
 * which delegates to a CSideAdapter, which writes to the SafeClassWriter. Unless aborted, the
 * rewritten bytes are kept and verified. Any Exception is logged and any Error is swallowed, and
 * both leave getTransformedBytes returning null.
 */
package sum.depends;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.AdviceAdapter;
import org.objectweb.asm.commons.AnalyzerAdapter;
import org.objectweb.asm.util.CheckClassAdapter;
import org.objectweb.asm.util.TraceClassVisitor;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import sum.core.RaceLog;
import sum.util.DebugFlags;

public class SimpleClassInstrumenter {
    HashMap<Label, ExceptionRange> blockLabels;
	/**
	 * Holds one Label per method key (name, descriptor, comma, class name), created on the first
	 * visit of a concrete method.
	 */
	Map<String, Label> labelsByKey = new HashMap<String, Label>();
	Label currentLabel = null;
	/**
	 * Set to the writer's output whenever no abort happened, even if nothing changed; null after
	 * any failure.
	 */
	private byte[] transformedBytes = null;
	String className;
    /**
     * Package field checked after reading; when it is true, nothing is written or verified.
     */
    boolean aborted = false;
	/**
	 * Only getFlags and getClassName of cr are used; no per-method data is read from it.
	 */
	public SimpleClassInstrumenter(final byte[] clssbuf, final int start, final int len, final ClassRecord cr) {
		  ClassReader cr2 = null;
		  int flg = 0;
		  int ver = cr.getFlags();
		  try {
			  final SafeClassWriter cw;
			  // At 50 or above the writer recomputes frames and the reader skips the stored ones;
			  // below that flg stays 0 and only max stack and max locals are recomputed.
			  if (ver >= 50) {
				  // the writer recomputes frames, so the reader skips them
				  flg = ClassReader.SKIP_FRAMES;
				  cw = new SafeClassWriter(cr2 = new ClassReader(clssbuf, start, len), ClassWriter.COMPUTE_FRAMES);
			  }
			  else {
				  cw = new SafeClassWriter(cr2 = new ClassReader(clssbuf, start, len), ClassWriter.COMPUTE_MAXS);
			  }
			  blockLabels = new HashMap<Label, ExceptionRange>();
			  ClassVisitor cv = new ClassVisitor(Opcodes.ASM9, cw) {

					@Override
					public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
						className = name;
						cw.recordVisit(version, access, name, signature, superName, interfaces);
					}

					@Override
					public MethodVisitor visitMethod(int access, String name, final String desc, String signature, String[] exceptions) {
						// The writer's visitor is made before filtering, so synthetic methods and
						// the static initializer are copied unchanged.
						MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
						if (0 != (access & Opcodes.ACC_SYNTHETIC)) {
							return mv;
						}
	            		if (name.startsWith("<cl")) {
	            			return mv;            				}
						String skey = name + desc;
						boolean isStatic = (access & Opcodes.ACC_STATIC) == Opcodes.ACC_STATIC;
						boolean isSynchronized = (access & Opcodes.ACC_SYNCHRONIZED) == Opcodes.ACC_SYNCHRONIZED;
						String key = skey + "," + cr.getClassName();
						// For method run()V in class p/A, sm is the String hash of "Lp/A;run()V".
						String testHash = "L" + cr.getClassName() + ";" + skey;
						Integer sm = testHash.hashCode();
						if ((access & (Opcodes.ACC_ABSTRACT+Opcodes.ACC_NATIVE)) == 0 && !labelsByKey.containsKey(key)) {
							currentLabel = new Label();
							labelsByKey.put(key, currentLabel);
						}
						// CSideAdapter gets the key, the synchronized flag and the hash; the
						// static flag goes only to MyAdviceAdapter, which picks the hook variant.
						CSideAdapter csmv = new CSideAdapter(SimpleClassInstrumenter.this, mv, key, isSynchronized, sm);
						csmv.analyzer = new AnalyzerAdapter(className, access, name, desc, csmv);
	            		class MyAdviceAdapter extends AdviceAdapter {
	            			final boolean isStatic;
	            			final String midDesc;
	            			CSideAdapter csmv;
	    					MyAdviceAdapter(int access, String name, String midDesc, MethodVisitor mv, CSideAdapter csmv, boolean isStatic, String mkey) {
	    						super(Opcodes.ASM9, mv, access, name, midDesc);
	    			            this.isStatic = isStatic;
	    			            this.midDesc = mkey;
	    			            this.csmv = csmv;
	    					}
	            			@Override
							protected void onMethodEnter() {
								if (isStatic) {
	            					csmv.injectStoreCall();
	            				} else {
	            					csmv.injectEnterCall();
	            				}
							}
	            			/**
	            			 * Static methods use injectExitCallNoDup and instance methods
	            			 * injectExitCall.
	            			 */
	            			private void emitExitHook() {
		            			if (isStatic) {
		            				csmv.injectExitCallNoDup();
		            			} else {
		            				csmv.injectExitCall();
		            			}
							}
							@Override
							protected void onMethodExit(int opcode) {
								// There is no hook before athrow; a void return is hooked
								// directly.
								if (opcode == Opcodes.ATHROW) {
	                    			// Do nothing
	                    			return;
								}
	            				else if (opcode == Opcodes.RETURN) {
	            					emitExitHook();
	            					return;
	                    		}
								// The result is stored in a new local sized by the return type,
								// the hook runs, and the result is reloaded; e.g. ()D stores with
								// DSTORE and reloads with DLOAD. Direct writes to mv skip the
								// local remapping, since newLocal already gave the final index.
								int local = newLocal(Type.getReturnType(midDesc));
	                    		// Store the return value
	                    		if (opcode == Opcodes.ARETURN) {
	                                mv.visitVarInsn(Opcodes.ASTORE, local);
	                                emitExitHook();
	                    			// Reload the return value
	            					mv.visitVarInsn(Opcodes.ALOAD, local);
	                    		} else if (opcode == Opcodes.LRETURN) {
	                                mv.visitVarInsn(Opcodes.LSTORE, local);
	                                emitExitHook();
	                    			// Reload the return value
	            					mv.visitVarInsn(Opcodes.LLOAD, local);
	                    		} else if (opcode == Opcodes.DRETURN) {
	                                mv.visitVarInsn(Opcodes.DSTORE, local);
	                                emitExitHook();
	                    			// Reload the return value
	            					mv.visitVarInsn(Opcodes.DLOAD, local);
	                    		} else if (opcode == Opcodes.IRETURN) {
	                                mv.visitVarInsn(Opcodes.ISTORE, local);
	                                emitExitHook();
	                    			// Reload the return value
	            					mv.visitVarInsn(Opcodes.ILOAD, local);
	                    		} else if (opcode == Opcodes.FRETURN) {
	                                mv.visitVarInsn(Opcodes.FSTORE, local);
	                                emitExitHook();
	                    			// Reload the return value
	            					mv.visitVarInsn(Opcodes.FLOAD, local);
	                    		}
									
							}
	            		}
						// desc is passed as midDesc; the adapter is kept on csmv as sorter and
						// returned to the reader.
						csmv.sorter = new MyAdviceAdapter(access, name, desc, csmv.analyzer, csmv, isStatic, desc);
	               		return csmv.sorter;
					}
			  };
			  // Both branches pass flg through: SKIP_FRAMES at 50 or above, otherwise 0.
			  if (flg != 0)
				  cr2.accept(cv, flg);
			  else 
				  cr2.accept(cv, 0);
			  if (!aborted) {
                  // The output is not compared with the input length here; it is always kept and
                  // then verified, and a verification exception lands in the catch, which clears
                  // it.
                  transformedBytes = cw.toByteArray();
                  verifyBytes(transformedBytes);
              }
		  } catch (Exception e) {
              // With info logging the exception text is logged; otherwise only the version value
              // is logged.
              if (DebugFlags.isInfoEnabled())
                  RaceLog.log('E',"I4P2P",className,e.toString());
              else 
                  RaceLog.log('E',"I4P2P",className," class version = " + String.valueOf(ver));
			  transformedBytes = null;
		  } catch (Error e) {
			  transformedBytes = null;
		  }
	  }

	public byte[] getTransformedBytes() {
		return transformedBytes;
	}

    /**
     * Runs the ASM checker over the given class bytes; the trace output is discarded.
     */
	private void verifyBytes(byte[] bytes) {
        StringWriter buf = new StringWriter();
        PrintWriter pw = new PrintWriter(buf);
        TraceClassVisitor tcv = new TraceClassVisitor(new ClassWriter(0), pw);
        // A CheckClassAdapter built with one argument also checks data flow and throws on invalid
        // bytecode.
        CheckClassAdapter cca = new CheckClassAdapter(tcv);
        ClassReader cr = new ClassReader(bytes);
        cr.accept(cca, 0);
    }
}
