/*
 * Rewrites one class's bytecode with ASM, adding hooks at the entry and at each normal exit of the
 * methods its ClassRecord lists. It keeps the result only when its length differs from the
 * input's. The constructor does all the work: a ClassReader feeds an anonymous ClassVisitor that
 * filters the methods. For each method it keeps, the visitor builds a chain in which
 * MyAdviceAdapter delegates to an AnalyzerAdapter, which delegates to a CSideMethodVisitor, which
 * writes to the SafeClassWriter. Any exception, including a verification failure, is logged and
 * leaves getTransformedBytes returning null.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

import sum.core.ClassRepository;
import sum.core.MemberInfo;
import sum.core.RaceLog;
import sum.util.DebugFlags;

public class ClassInstrumenter {
    HashMap<Label, ExceptionRange> blockLabels;
	/**
	 * Maps each method key (name plus descriptor, a comma, then the class name) to a Label; a key
	 * gets a Label only once, on its first visit as a concrete (non-abstract, non-native) method.
	 */
	Map<String, Label> labelsByKey = new HashMap<String, Label>();
	/**
	 * Holds the Label created for the most recent new concrete method key; it keeps its old value
	 * for methods that do not get a fresh Label.
	 */
	Label currentLabel = null;
	/**
	 * Stays null on failure, on abort, or when the output length equals the input length.
	 */
	private byte[] transformedBytes = null;
	String className;
	final ClassRecord classInfo;
    /**
     * Package field checked after the class is read; when it is true, nothing is written or
     * verified, so getTransformedBytes returns null.
     */
    boolean aborted = false;
	/**
	 * Shared by every instance; it is reset at the start of each method that passes the filters
	 * below.
	 */
	static MemberRef logger = new MemberRef();
	/**
	 * clssbuf from start for len bytes must hold one class file; len is also the baseline used to
	 * decide whether anything changed.
	 */
	protected ClassInstrumenter(final byte[] clssbuf, final int start, final int len, final ClassRecord cr) {
		  classInfo = cr;
		  int flg = ClassReader.EXPAND_FRAMES;
		  int ver = cr.getFlags();
		  try {
			  ClassReader cr2;
			  final SafeClassWriter cw;
			  // At 50 or above the writer rebuilds stack map frames itself and the reader skips
			  // the stored ones; below that only max stack and max locals are recomputed and the
			  // reader keeps EXPAND_FRAMES.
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
						// The name is kept for the AnalyzerAdapter and for error logging;
						// super.visit is not called, and the header is passed on through
						// cw.recordVisit instead.
						className = name;
						cw.recordVisit(version, access, name, signature, superName, interfaces);
					}

					@Override
					public MethodVisitor visitMethod(int access, String name, final String desc, String signature, String[] exceptions) {
						// The writer's method visitor is made first, so every early return below
						// copies the method unchanged.
						MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
						// A method is left as is when it is synthetic, is absent from the
						// ClassRecord, has a name starting with "<cl" (the static initializer), is
						// marked removed, is hashCode()I, or is a target method.
						if (0 != (access & Opcodes.ACC_SYNTHETIC)) {
							return mv;
						}
						String skey = name + desc;
						MethodRecord m = cr.recordFor(skey);
						if (null == m) {
							return mv;
						}
						if (name.startsWith("<cl")) {
							return mv;            				}
						if (m.isRemoved()) {
							return mv;            				}
						if (name.equals("hashCode")&&desc.equals("()I")) {
							return mv;            				}
						boolean isStatic = (access & Opcodes.ACC_STATIC) == Opcodes.ACC_STATIC;
						boolean isSynchronized = (access & Opcodes.ACC_SYNCHRONIZED) == Opcodes.ACC_SYNCHRONIZED;
						String key = skey + "," + cr.getClassName();
						if (ClassRepository.isTargetMethod(key)) {
							return mv;
						}
						// sm is the String hash of the descriptor-style key, e.g. "Lp/A;run()V"
						// for method run()V in class p/A.
						String testHash = "L" + cr.getClassName() + ";" + skey;
						Integer sm = testHash.hashCode();
						ArrayList<Integer> pendingHandlers = m.getIds();
						// This iterator over the record's offsets goes to CSideMethodVisitor; its
						// first entry is consumed here, so the visitor starts at the second.
						ListIterator<Integer> ins = m.offsets.listIterator();
						// the first instruction is skipped
						if (ins.hasNext()) {
							ins.next();
						}
						MemberInfo[] unsorted = null;
						logger.reset();
						if ((access & (Opcodes.ACC_ABSTRACT+Opcodes.ACC_NATIVE)) == 0 && !labelsByKey.containsKey(key)) {
							currentLabel = new Label();
							labelsByKey.put(key, currentLabel);
						}
						CSideMethodVisitor csmv = new CSideMethodVisitor(ClassInstrumenter.this,
								mv, m, isStatic, key, ins, sm, isSynchronized,
								pendingHandlers, unsorted);
						// Events flow from MyAdviceAdapter to this AnalyzerAdapter, then to csmv,
						// then to the writer; csmv holds references to both adapters.
						csmv.analyzer = new AnalyzerAdapter(className, access, name, desc, csmv);
	            		// Wraps the method body with hooks; both the entry hook and the exit hook
	            		// are emitted only when the record has at least one offset.
	            		class MyAdviceAdapter extends AdviceAdapter {
	            			final boolean isStatic;
	            			final MethodRecord m;
	            			final String midDesc;
	            			CSideMethodVisitor csmv;
	    					MyAdviceAdapter(int access, String name, String midDesc, MethodVisitor mv, CSideMethodVisitor csmv, MethodRecord m, boolean isStatic, String mkey) {
	    						super(Opcodes.ASM9, mv, access, name, midDesc);
	    			            this.m = m;
	    			            this.isStatic = isStatic;
	    			            this.midDesc = mkey;
	    			            this.csmv = csmv;
	    					}
	            			@Override
							protected void onMethodEnter() {
	            				if (m.getOffsets().size() > 0) {
	            					if (isStatic) {
	            						csmv.linstr_array_sync_end();
	            					} else {
	            						csmv.linstr_array_end();
	            					}
	            				}
							}
	            			@Override
							protected void onMethodExit(int opcode) {
								// A throwing exit gets no hook; a void return gets it directly,
								// since there is no return value on the stack.
								if (opcode == Opcodes.ATHROW) {
	                    			// Do nothing
	                    			return;
	                    		}
	            				else if (opcode == Opcodes.RETURN) {
	            					emitExitHook();
	            					return;
	                    		}
	                    		// A value return parks the result in a fresh local so the hook
	                    		// runs with the value off the operand stack, then reloads it for
	                    		// the original return; e.g. descriptor (I)J gives a long local
	                    		// with LSTORE before and LLOAD after. Writing to mv skips this
	                    		// adapter's local remapping, which is correct because newLocal
	                    		// already returns the final index.
	                    		int local = newLocal(Type.getReturnType(midDesc));
	                    		// Store the return value
	                    		if (opcode == Opcodes.ARETURN) {
	                                mv.visitVarInsn(Opcodes.ASTORE, local);
	                                emitExitHook();
	                    			// Reload the return value
	            					mv.visitVarInsn(Opcodes.ALOAD, local);
	            					csmv.extra_count--;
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
							/**
							 * Static methods get linstr_begin_null and instance methods
							 * linstr_begin, matching the split in onMethodEnter.
							 */
							private void emitExitHook() {
		            			if (m.getOffsets().size() > 0) {
		            				if (isStatic) {
		            					csmv.linstr_begin_null();
		            				} else {
		            					csmv.linstr_begin();
		            				}
		            			}
							}
	            		}
            			// desc is passed as midDesc, the source of the return type; the adapter is
            			// also stored on csmv and handed back to the reader.
            			csmv.lvs = new MyAdviceAdapter(access, name, desc, csmv.analyzer, csmv, m, isStatic, desc);
	               		return csmv.lvs;
					}
			  };
			  cr2.accept(cv, flg);
			  if (!aborted) {
                  byte[] new_clssbuf = cw.toByteArray();
                  // Output with the same length as the input is treated as unchanged and reported
                  // as null; a verification failure throws into the catch below, which clears the
                  // field again.
                  if (new_clssbuf.length != len) {
                      transformedBytes = new_clssbuf;
                      verifyBytes(new_clssbuf);
                  }
                  else {
                      transformedBytes = null;
                  }
              }
		  } catch (Exception e) {
              // With info logging the full exception text is logged; otherwise only the version
              // value is logged, plus the exception when its text mentions JSR/RET.
              if (DebugFlags.isInfoEnabled())
                  RaceLog.log('E',"I2P",className,e.toString());
              else 
            	  if (e.toString().contains("JSR/RET are not")) { 
            		  RaceLog.log('E',"I2P",className," class version = " + String.valueOf(ver)+", "+e);
            	  } else {
            		  RaceLog.log('E',"I2P",className," class version = " + String.valueOf(ver));
            	  }
            
			  transformedBytes = null;
		  }
	  }

	public byte[] getTransformedBytes() {
		return transformedBytes;
	}
	/**
	 * True when the owner or the name is java/lang/Thread, or when ClassRepository reports thread
	 * sites for the owner in its L<owner>; form.
	 */
	final boolean isExcluded(String owner, String name) {
        if (owner.equals("java/lang/Thread")) {
            return true;
        }
        if (name.equals("java/lang/Thread")) {
            return true;
        }
        if (ClassRepository.hasThreadSites("L"+owner+";")) {
        	return true;
        }
        return false;
    }

    /**
     * Runs the ASM checker over the given class bytes; the trace output is discarded.
     */
	private void verifyBytes(byte[] bytes) {
        StringWriter buf = new StringWriter();
        PrintWriter pw = new PrintWriter(buf);
        TraceClassVisitor tcv = new TraceClassVisitor(new ClassWriter(0), pw);
        // A CheckClassAdapter built with one argument also checks data flow and throws on invalid
        // bytecode; that exception is the only visible effect of this method.
        CheckClassAdapter cca = new CheckClassAdapter(tcv);
        ClassReader cr = new ClassReader(bytes);
        cr.accept(cca, 0);
    }
}
