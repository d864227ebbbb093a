package sum.depends;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.AnalyzerAdapter;
import org.objectweb.asm.commons.LocalVariablesSorter;

import sum.core.ClassRepository;
import sum.core.MemberInfo;
import sum.core.RaceLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

/**
 * Holds the state for one method body: none of the counters or flags is ever reset, so the
 * ordinals keep growing for as long as an instance is used.
 */
class CSideMethodVisitor extends MethodVisitor {

	/**
	 * Supplies newLocal for the call_cside boolean; it is not assigned in this class, so it must
	 * be set before linstr_array_end or linstr_array_sync_end takes the guarded branch.
	 */
	LocalVariablesSorter lvs;
	public AnalyzerAdapter analyzer;		// in case you need to check things locally
	int c_count = 0;				// calls to non-constructor methods
	int sync_count = 0;				// lock calls
	int unlock_count = 0;			// unlock calls
    /**
     * Ordinal of the label being visited, starting at 1; findByLocalCount is keyed by it.
     */
    int label_count=0;
	/**
	 * Last pc read from bpointIter; linstr_release and linstr_release_lock_targets can emit it
	 * without reading a fresh value.
	 */
	int currentPC = -1;				// for calling back into Cside
	int flag = -1;					// local holding the field host
	int fr_count =0;				// reflective getField calls
	int aaload_count = 0;			// array element loads
	/**
	 * Set when a Class.getField or getDeclaredField call has a host in sync; the next
	 * local-variable instruction emits cRGF and clears it together with flag.
	 */
	boolean fldLoadInstrumented = false;
	/**
	 * Set by an AALOAD that has a host in sync; handled the same way at the next local-variable
	 * instruction.
	 */
	boolean arrLoadInstrumented = false;
	/**
	 * Set when a helper accepts a pc that is a negative multiple of 100; the next ALOAD whose
	 * entry falls to the default case then emits nothing, reads no pc, and clears it.
	 */
	boolean skip_load = false;
	int call_cside = -1;			// boolean local set once the entry callback was issued
	int aload_count = 0;			// reference loads from locals
	/**
	 * Set on reaching a typed catch handler label; the next POP or local-variable instruction
	 * clears it, emitting the cX call only for a POP or an ASTORE.
	 */
	boolean fr_instrumented = false;
	boolean finally_seen = false;
	int extra_count = 0;
	/**
	 * Set when a pc taken for an entry's end is negative; the next linstr_after call then returns
	 * without reading the iterator or emitting anything.
	 */
	private boolean skip_instrument = false;
	/**
	 * Scope bounds for the call_cside local: startLabel is placed where the local is created,
	 * endLabel is placed in visitMaxs, and both stay null outside the guarded case.
	 */
	Label startLabel = null;
	Label endLabel = null;
	/**
	 * Three states: null means nothing pending, TRUE follows a MONITORENTER and FALSE a
	 * MONITOREXIT; the next instruction visit resolves it in flushFieldLoads.
	 */
	private Boolean fieldLoadState=null;
	/**
	 * Count of MONITORENTER instructions seen so far, used as the key for findByHandlerStart.
	 */
	private int frameSize=0;
	/**
	 * Local index of the last ASTORE; cleared together with varLoadOpcode.
	 */
	int prevOpCodeLoad = -1;
	/**
	 * Local index of the most recent ALOAD, reloaded by new_linstr_release_local_younger.
	 * Non-ALOAD local instructions, jumps, calls, try-catch entries and most zero-operand
	 * instructions set it back to -1; DUP, MONITORENTER, MONITOREXIT and the field, type, constant
	 * and int-operand instructions leave it.
	 */
	int varLoadOpcode = -1;
	
	/** The instruction count. */
	int insn_count = 0;	// instruction counter for the method
	/**
	 * Set after a timed await call, one whose descriptor is not ()V; the next int-operand or
	 * local-variable instruction emits linstr_isentered after itself and clears it.
	 */
	boolean isVarLoadOpcode = false;
	
	/** The index of jump instruction.*/
	int jmp_insn_count = 0;	// jump instruction counter

	HashMap<Integer, Label> label_ref_map = new HashMap<Integer, Label>();		// retry labels keyed by jump index
	
	/**
	 * Maps instruction ordinal to local index for each ALOAD and ASTORE; entries are never
	 * removed, so the walk-back in visitMethodInsn can reach any earlier one.
	 */
	private IntIntMap varInsMap = new IntIntMap(); // this is used to capture the host
												// association of var load instructions
	final MethodRecord sync;
	/**
	 * When true the lookup-driven helpers push ACONST_NULL where they would push local 0;
	 * linstr_begin and linstr_array_end push local 0 regardless, and linstr_begin_null and
	 * linstr_array_sync_end push null regardless.
	 */
	final boolean isLocal;
	final String method;
	/**
	 * Ordered pc values shared by all helpers; each emitted callback takes its int argument from
	 * here, so the order of next() and previous() calls must follow the order in which sites are
	 * visited.
	 */
	final ListIterator bpointIter;
	/**
	 * Pushed with LDC, which yields an int, and boxed with Integer.valueOf before every gM call.
	 */
	final Integer id;
	/**
	 * Selects the names ending in s (cEs, cNs, cSs and their P forms) in the begin and end
	 * helpers.
	 */
	final boolean inner;
	/**
	 * Integer local indexes copied, in list order, into the Object[] built by load_array.
	 */
	final ArrayList vars;
	/**
	 * Only tested for null: a non-null value keeps the plain cN or cS call even when vars is set.
	 */
	final MemberInfo[] lKnownInnerClasses;
	/**
	 * Provides className, blockLabels, currentLabel, classInfo, isExcluded and the aborted flag
	 * used by this visitor.
	 */
	final ClassInstrumenter outer;
	
    /**
     * Only stores the collaborators; no bytecode is emitted until the visit methods run.
     */
    CSideMethodVisitor(ClassInstrumenter outer, MethodVisitor mv, MethodRecord sync, boolean isLocal, String method,
            ListIterator biter, Integer id, boolean inner, ArrayList vars, MemberInfo[] lKnownInnerClasses) {
		// ASM9 API level for the delegating visitor.
		super(Opcodes.ASM9, mv);
		this.outer = outer;
		this.sync = sync;
		this.isLocal = isLocal;
		this.method = method;
		this.bpointIter = biter;
		this.id = id;
		this.inner = inner;
		this.vars = vars;
		this.lKnownInnerClasses = lKnownInnerClasses;
	}

	/**
	 * Resets the last seen var load.
	 */
	private void resetVarLoad() {
		varLoadOpcode = -1;
	}

	/**
	 * Resets the last seen var store and var load.
	 */
	private void resetPreviousOpandInsMap() {
		prevOpCodeLoad = -1;
		varLoadOpcode = -1;
	}

	/**
	 * Called first by each instruction visit, so a MONITORENTER is handled just before the next
	 * instruction is passed on, that is, right after the MONITORENTER. With frameSize 2 and
	 * insn_count 9 (the MONITORENTER), the entry for the second MONITORENTER takes its lockId from
	 * the local recorded at instruction 8, such as an ASTORE that saved the monitor. visitLabel
	 * flushes only for a MONITORENTER entry, so otherwise the callback can land after an
	 * intervening label.
	 */
	private void flushFieldLoads(){
	    if(fieldLoadState!=null){
    	    if(fieldLoadState==Boolean.TRUE){
    	        TraceEntry trace_entry = sync.findByHandlerStart(frameSize);
    	        if(trace_entry !=null){
    	        	trace_entry.lockId = varInsMap.getMapping(insn_count - 1);
    	            linstr_loadlock_targets(trace_entry, isLocal);
    	        }
    	        
    	    }
    	    fieldLoadState=null;
	    }
	}
	
	@Override
	public void visitTypeInsn(int opcode, String type) {
		flushFieldLoads();
		// Every instruction visit flushes before counting, so insn_count is the 1-based ordinal of
		// the instruction being visited, the same numbering used for varInsMap keys and the
		// walk-back in visitMethodInsn.
		insn_count++;
		mv.visitTypeInsn(opcode, type);
	}

	@Override
	public void visitFieldInsn(int opcode, String owner, String name, String desc) {
		// Field reads only check the static ClassInstrumenter.logger, whose state is shared by
		// every visitor; an access$ call records its instruction ordinal there in visitMethodInsn.
		flushFieldLoads();
		insn_count++;
		mv.visitFieldInsn(opcode, owner, name, desc);
		boolean true_insert = false;
		//Check for field load ops
		switch (opcode) {
         case Opcodes.GETSTATIC:
         case Opcodes.GETFIELD:
        	true_insert = true;
         	break;
		}
		if (true_insert) {
			StringBuilder fldID = new StringBuilder(owner);
            fldID.append("/").append(name);
            String retVal = fldID.toString();
            MemberRef ref = null;
            // drop a pending access record unless it ends at this instruction
            if (ClassInstrumenter.logger.depth > 0) {
            	if (insn_count == ClassInstrumenter.logger.depth) {
            		ref = ClassInstrumenter.logger;
            	} else {
            		ClassInstrumenter.logger.reset();
            	}
            }
		}
	}

    @Override
    public void visitLdcInsn(final Object constantValue) {
        flushFieldLoads();
        insn_count++;
        mv.visitLdcInsn(constantValue);
    }

	@Override
	public void visitMultiANewArrayInsn(String desc, int dims) {
	    flushFieldLoads();
        insn_count++;
        mv.visitMultiANewArrayInsn(desc,dims);
	}
	@Override
	public void visitIntInsn(int opcode, int operand) {
	    flushFieldLoads();
        insn_count++;
        mv.visitIntInsn(opcode, operand);
        // The callback deferred by a timed await is emitted here, after this instruction has been
        // passed on.
        if(isVarLoadOpcode){
            linstr_isentered(null, isLocal);
            isVarLoadOpcode = false;
        }
	}

    @Override
    public void visitIincInsn(int var, int increment) {
        flushFieldLoads();
        insn_count++;
        mv.visitIincInsn(var,increment);
    }
       
   @Override
    public void visitTableSwitchInsn(int min,int max,Label dflt, Label[] labels) {
        flushFieldLoads();
        insn_count++;
        mv.visitTableSwitchInsn( min, max,dflt,labels);
    }

   @Override
    public void visitLookupSwitchInsn(Label dflt,int[] keys, Label[] labels) {
        flushFieldLoads();
        insn_count++;
        mv.visitLookupSwitchInsn(dflt,keys,labels);
    }

	@Override
	public void visitInsn(int opcode) {
		flushFieldLoads();
		insn_count++;
		mv.visitInsn(opcode);
		// The instruction is passed on before any branch below, so code added here follows it.
		if (opcode == Opcodes.AALOAD) {
			aaload_count++;
			// aaloadEntryValue is keyed by the AALOAD ordinal and yields -1 or a local used as
			// host; with a host, the following local-variable instruction emits cRGF with that
			// host and the negated ordinal.
			int arg = sync.aaloadEntryValue(aaload_count);
			if(arg!=-1) {
				arrLoadInstrumented = true;
				flag = arg;
			}
			resetPreviousOpandInsMap();
		} else if (opcode == Opcodes.POP) {
			if (fr_instrumented) {
				linstr_release();
				fr_instrumented = false;
			}
			resetPreviousOpandInsMap();
		} else if (opcode == Opcodes.MONITORENTER) {
			// Only recorded here; the callback is emitted when the next instruction is visited,
			// after the MONITORENTER itself.
			fieldLoadState=Boolean.TRUE;
			frameSize++;
		} else if (opcode == Opcodes.MONITOREXIT) {
			// A MONITOREXIT only cancels a pending state; flushFieldLoads emits nothing for FALSE.
			fieldLoadState=Boolean.FALSE;
		} else if (opcode != Opcodes.DUP) {
			resetPreviousOpandInsMap();
		}

	}

	@Override
	public void visitVarInsn(int opcode, int var) {
	    flushFieldLoads();
	    insn_count++;
		// The ALOAD callbacks below are emitted before the ALOAD itself is passed on, since
		// mv.visitVarInsn follows the switch; each pushes exactly what its static call consumes,
		// so the operand stack at the ALOAD is unchanged.
		if (Opcodes.ALOAD == opcode) {
			varLoadOpcode = var;
			aload_count++;
			varInsMap.putMapping(insn_count, var);
			// findByStartPc is keyed by the ALOAD ordinal; an entry already marked exited by an
			// earlier helper is ignored.
			TraceEntry trace_entry = sync.findByStartPc(aload_count);
			if (trace_entry != null && !trace_entry.isExited()) {
				// BLOCK_MONITOR_EXITED reloads the local of this ALOAD, UNLOCK rebuilds the lock
				// object, and the LOCKQUESTION kinds emit cB with no lock object.
				switch (trace_entry.opType) {
					case BLOCK_MONITOR_EXITED:
						new_linstr_release_local_younger(trace_entry,isLocal);
						break;
					case UNLOCK:
						linstr_release_fields(trace_entry,isLocal);
						break;
					case BLOCK_MONITOR_EXITED_LOCKQUESTION:
					case UNLOCK_LOCKQUESTION:
						linstr_loadtarget(isLocal);
						break;
					// With a recorded lock local the object is loaded for cBRL, otherwise only cB
					// is emitted; linstr_normal treats an index of 0 as none and rebuilds the
					// object from the entry's frames.
					default:
						int arg = trace_entry.getLockId();
						if(!skip_load) {
							if (arg != -1)
								linstr_normal(arg, trace_entry, isLocal);
							else
								linstr_loadtarget(isLocal);
						}
						else{
							skip_load=false;
						}
						break;
				}
			}
		} else if (opcode == Opcodes.ASTORE) {
			// ASTORE records its local for the walk-back in visitMethodInsn and forgets the last
			// ALOAD.
			prevOpCodeLoad = var;
			varInsMap.putMapping(insn_count, var);
			resetVarLoad();
		} else {
			resetPreviousOpandInsMap();
		}

		// Passed on here, so everything below runs after the local-variable instruction; after an
		// ASTORE the stored value can be read back from var.
		mv.visitVarInsn(opcode, var);

		// Any local-variable instruction ends the pending handler state; only an ASTORE emits cX.
		if (fr_instrumented) {

			if ( opcode == Opcodes.ASTORE) {
				linstr_release();	// assume that null is stored in the released variable
			}
			fr_instrumented = false;
		}
		// Reflective field and array loads are reported here with flag as host and var as the
		// value, then flag returns to -1; both states are only set with a host other than -1. If
		// both are pending, the field case is handled and the array case waits for the next
		// local-variable instruction.
		if(fldLoadInstrumented){
			linstr_fld_loadlocal_normal(var);
			fldLoadInstrumented=false;
			flag=-1;
		}else if(arrLoadInstrumented){
			linstr_arr_loadlocal_normal(var);
			arrLoadInstrumented=false;
			flag=-1;
		}
		if(isVarLoadOpcode){
			linstr_isentered(null, isLocal);
			isVarLoadOpcode = false;
		}
		
	}

	@Override
	public void visitJumpInsn(int opcode, Label label) {
	    flushFieldLoads();
	    insn_count++;
	    // jmp_insn_count is the 1-based ordinal of jumps; linstr_loadlock_targets maps an entry's
	    // retryCount to a label it places, and the jump with that ordinal goes there instead of to
	    // its own label. A jump visited before the mapping is made keeps its target.
	    jmp_insn_count++;
		Label new_M=null;
		if ((new_M = label_ref_map.get(jmp_insn_count)) != null) {
			mv.visitJumpInsn(opcode, new_M);
		} else {
			mv.visitJumpInsn(opcode, label);
		}

		resetPreviousOpandInsMap();
	}
	
	@Override
	public void visitTryCatchBlock(Label start, Label end, Label handler, String type){
	    mv.visitTryCatchBlock(start, end, handler, type);
        // ASM requires a try-catch block to be visited before its labels, so the handler is
        // already in blockLabels when visitLabel reaches it; the map sits on outer and is keyed by
        // the Label object.
        ExceptionRange r = new ExceptionRange(start, end, handler, type);
        outer.blockLabels.put(handler, r);
        resetPreviousOpandInsMap();
	}
	
	@Override
	public void visitLabel(Label label) {
	    // Labels this class adds go straight to mv, so only labels from the incoming code are
	    // counted.
	    label_count++;
        // The label is passed on first, so callbacks below run on every path that reaches it,
        // including jumps and handler entry.
        mv.visitLabel(label);
        // Non-null only when this label is a handler registered by visitTryCatchBlock.
        ExceptionRange range = (ExceptionRange) outer.blockLabels.get(label);
		 	 
		TraceEntry trace_entry = null;
		//Find the trace entry registered for this label
		if ((trace_entry = sync.findByLocalCount(label_count)) != null) {
			switch (trace_entry.opType) {
			case BLOCK_MONITOR_EXITED:
				new_linstr_release_local_younger(trace_entry, isLocal);
				break;
			case UNLOCK:
				linstr_release_fields(trace_entry, isLocal);
				break;
			case BLOCK_MONITOR_EXITED_LOCKQUESTION:
			case UNLOCK_LOCKQUESTION:
				linstr_loadtarget( isLocal);
				break;
            // A MONITORENTER entry resolves a pending MONITORENTER state at this label instead of
            // at the next instruction.
            case MONITORENTER:
                flushFieldLoads();
                break;
			case BLOCK_TRYLOCKED:
				linstr_fld_load(trace_entry, isLocal);
				break;
			// These kinds read one pc and emit nothing, which keeps the iterator in step with
			// later sites.
			case MONITOR_ENTER_EXIT:
			case LOCK_UNLOCK:
				triggerLockQuestion(trace_entry, isLocal);
				break;
			case MONITORENTER_LOCKQUESTION:
				linstr_isentered(trace_entry, isLocal);
				break;
			// CATCH reads no pc and emits nothing.
			case CATCH:
				break;
			case UNLOCKCALL:
			case JOIN1:
			case BLOCK_TRY_ACQUIRED:
			case BLOCK_HELDBYCURR_THR:
				linstr_isentered(trace_entry, isLocal);
				break;
		    // Remaining kinds: NONE goes through linstr_isentered with the entry, which emits only
		    // when the entry's end pc equals the next value; the others load the entry's lock
		    // local for cBAL.
		    default:
		        //do a normal load and check for others
	            if(trace_entry.getOpType()==EventKind.NONE){
	                linstr_isentered(trace_entry, isLocal);
	            }
	            else if(trace_entry.getOpType()!=EventKind.MONITORENTER){
	                linstr_loadandcheck(trace_entry, isLocal);
	            }
			}
		}
		// Checked after the trace entry, so any callback for this label is emitted before the
		// handler flag is set.
		if(range!=null){
		    // typed handlers release on the following store or pop
			if(range.getType()!=null)
				fr_instrumented=true;
			else
				finally_seen=true;
			
		}
	    
        
	}

	@Override
	public void visitMaxs(int maxStack, int maxLocals) {
		try {
			// endLabel exists only after a guarded linstr_array_end or linstr_array_sync_end;
			// placing it here, at the end of the code, closes the call_cside scope that startLabel
			// opened and declares it as a boolean local named call_cside.
			if (endLabel != null) {
				mv.visitLabel(endLabel);
				mv.visitLocalVariable("call_cside", "Z", null, startLabel,
						endLabel, call_cside);
			}
            // outer.currentLabel, when set, is also placed at the very end of the code.
            if (outer.currentLabel != null)
                mv.visitLabel(outer.currentLabel);
            mv.visitMaxs(maxStack, maxLocals);
        } catch (Exception e) {
			outer.aborted = true;
			RaceLog.enqueue('E', "I2P", "vM", e.toString() + " " + method);
		}
	}

	/**
	 * Emitted before the await call. When the first value read is positive and another follows,
	 * both are read and the second is used only if negative: 12 then -1200 passes -1200, while 12
	 * then 15 passes 12 and leaves the iterator after 15. With an empty iterator nothing is
	 * emitted.
	 */
	public void linstr_before_await(boolean isLocal) {
		if (bpointIter.hasNext()) {
			currentPC = (Integer) bpointIter.next();
			// a following negative entry replaces a positive one
			if (currentPC > 0 && bpointIter.hasNext()) {
				int nextPC = (Integer) bpointIter.next();
				if (nextPC < 0) {
					currentPC = nextPC;
				}
			}
			// The common callback shape: Thread.currentThread(), local 0 or null as isLocal
			// chooses, Repository.gMM().gM(Integer.valueOf(id)), then the pc, matching the cB
			// descriptor (Thread, Object, MO, int) and leaving the stack as it was.
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
					"currentThread", "()Ljava/lang/Thread;", false);
			if (isLocal)
				mv.visitInsn(Opcodes.ACONST_NULL);
			else
				mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository",
					"gMM", "()Lsum/cside/MethodMap;", false);
			mv.visitLdcInsn(id);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer",
					"valueOf", "(I)Ljava/lang/Integer;", false);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap",
					"gM", "(Ljava/lang/Integer;)Lsum/cside/MO;", false);
			mv.visitLdcInsn(currentPC);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", "cB",
					"(Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I)V",
					false);
		}
	}

	/**
	 * Emitted after a wait, join or Semaphore call and takes only a pc of zero or above; a
	 * negative value is stepped back over and left for the next reader. With -30 next nothing is
	 * emitted and -30 stays; with 30 next, cB gets 30.
	 */
	public void linstr_before(boolean isLocal) {
		if (bpointIter.hasNext()) {
			currentPC = (Integer) bpointIter.next();
			if (currentPC < 0) {
				bpointIter.previous();
				return;
			}
		} else
			return;

		boolean instrument = false;
		if (currentPC >= 0)
			instrument = true;
		else {
			if (currentPC % 100 == 0) {
				instrument = true;
				skip_load = true;
				TraceEntry entry=sync.findByEndPc(currentPC);
				if(entry!=null){
					linstr_release_lock_targets(entry, isLocal);
					entry.markExited();
					return;
				}
			}
		}

		if (instrument) {
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
					"currentThread", "()Ljava/lang/Thread;", false);
			if (isLocal)
				mv.visitInsn(Opcodes.ACONST_NULL);
			else
				mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository",
					"gMM", "()Lsum/cside/MethodMap;", false);
			mv.visitLdcInsn(id);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer",
					"valueOf", "(I)Ljava/lang/Integer;", false);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap",
					"gM", "(Ljava/lang/Integer;)Lsum/cside/MO;", false);
			mv.visitLdcInsn(currentPC);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", "cB",
					"(Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I)V",
					false);
		}
	}

	/**
	 * Emitted before a wait, join or Semaphore call, paired with linstr_before after it. It emits
	 * only for a pc of zero or below; a positive value is stepped back over for linstr_before.
	 * With [-30, 30] the call gets cB with -30 before and 30 after; with [30] only the after side
	 * emits. A pending skip_instrument makes it return at once without reading a value.
	 */
	public void linstr_after(boolean isLocal) {
		if(skip_instrument){
			skip_instrument=false;
			return;
		}
		
		if (bpointIter.hasNext()) {
			currentPC = (Integer) bpointIter.next();
			if (currentPC > 0) {
				bpointIter.previous();
				return;
			}
		} else
			return;
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
				"currentThread", "()Ljava/lang/Thread;", false);
		if (isLocal)
			mv.visitInsn(Opcodes.ACONST_NULL);
		else
			mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository", "gMM",
				"()Lsum/cside/MethodMap;", false);
		mv.visitLdcInsn(id);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf",
				"(I)Ljava/lang/Integer;", false);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap", "gM",
				"(Ljava/lang/Integer;)Lsum/cside/MO;", false);
		mv.visitLdcInsn(currentPC);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", "cB",
				"(Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I)V",
				false);

	}
	
	/**
	 * Without an entry it reads one pc if any remains. With an entry the pc must equal the entry's
	 * end pc; otherwise previous() steps back so the same value is read again later, and nothing
	 * is emitted. On a match the entry is marked exited, a state visitVarInsn checks before
	 * handling an entry, and a negative pc sets skip_instrument for the next linstr_after.
	 */
	public void linstr_isentered(TraceEntry ownedlock, boolean isLocal) {
		if (bpointIter.hasNext()) {
			currentPC = (Integer) bpointIter.next();
			if (ownedlock != null) {
				if (ownedlock.getEndPc() != currentPC) {
					currentPC = (Integer) bpointIter.previous();
					return;
				}
				ownedlock.markExited();
				if (currentPC < 0) {
					skip_instrument = true;
				}
			}
		} else
			return;

		// Values of zero or above are emitted; a negative value only if it is a multiple of 100,
		// which also sets skip_load: -300 emits and sets skip_load, -305 is read but emits
		// nothing.
		boolean instrument = false;
		if (currentPC >= 0)
			instrument = true;
		else {
			if (currentPC % 100 == 0) {
				instrument = true;
				skip_load = true;
			}
		}

		if (instrument) {
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
					"currentThread", "()Ljava/lang/Thread;", false);
			if (isLocal)
				mv.visitInsn(Opcodes.ACONST_NULL);
			else
				mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository",
					"gMM", "()Lsum/cside/MethodMap;", false);
			mv.visitLdcInsn(id);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer",
					"valueOf", "(I)Ljava/lang/Integer;", false);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap",
					"gM", "(Ljava/lang/Integer;)Lsum/cside/MO;", false);
			mv.visitLdcInsn(currentPC);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", "cB",
					"(Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I)V",
					false);
		}

	}

	/**
	 * Same pc rule as linstr_isentered; when it emits, the entry's lock local is loaded first for
	 * cBAL. A lock id of -1 returns after the pc and any skip_load were already taken, so that
	 * site gets no call.
	 */
	public void linstr_loadandcheck(TraceEntry out, boolean isLocal) {
		if (bpointIter.hasNext()) {
			currentPC = (Integer) bpointIter.next();
			boolean instrument = false;
			if (currentPC >= 0)
				instrument = true;
			else if (currentPC % 100 == 0) {
				instrument = true;
				skip_load = true;
			}
			if (instrument) {
				int ind = out.getLockId();
				if (ind == -1)
					return;
				mv.visitVarInsn(Opcodes.ALOAD, ind);
				mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
						"currentThread", "()Ljava/lang/Thread;", false);
				if (isLocal)
					mv.visitInsn(Opcodes.ACONST_NULL);
				else
					mv.visitVarInsn(Opcodes.ALOAD, 0);
				mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository",
						"gMM", "()Lsum/cside/MethodMap;", false);
				mv.visitLdcInsn(id);
				mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer",
						"valueOf", "(I)Ljava/lang/Integer;", false);
				mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap",
						"gM", "(Ljava/lang/Integer;)Lsum/cside/MO;", false);
				mv.visitLdcInsn(currentPC);
				mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", "cBAL",
						"(Ljava/lang/Object;Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I)V",
						false);
			}
		}
	}

	/**
	 * Reads one pc; when it differs from the entry's end pc, that end is negative and its
	 * magnitude exceeds the pc, one more value is read: end -40 with pc 25 reads again, end -40
	 * with pc 55 does not. The pc is not tested for sign, so any value read is emitted.
	 */
	public void linstr_normal(int ind, TraceEntry out,boolean isLocal) {
		if (bpointIter.hasNext()) {
			currentPC = (Integer) bpointIter.next();
			int end = out.getEndPc();
			if (end != currentPC) {
				if (end < 0 &&(end*-1) > currentPC)
				    if(bpointIter.hasNext())
				        currentPC = (Integer) bpointIter.next();
			}
		} else
			return;

		// An index above 0 is a local holding the lock object; 0 or below means the object is
		// rebuilt from the entry's frame chain.
		if (ind > 0)
			mv.visitVarInsn(Opcodes.ALOAD, ind);
		else {
			// Frame chain walk, repeated in linstr_fld_load, linstr_release_fields and
			// linstr_release_lock_targets: the first named entry pushes local 0 when released or
			// the stack-height local otherwise, each named entry then reads a field of that value,
			// or a static field when flagged, and unnamed entries push a local. Frames [released
			// a, b] give ALOAD 0, GETFIELD a, GETFIELD b. Only this copy falls back to the lock id
			// when the stack height is -1.
			FrameStack fr = out.getFrame();
			if (fr != null) {
				ArrayList<FrameEntry> frs = fr.getFrames();
				int fr_size = frs.size();
				// An empty frame list means the lock object lives in the stack-height local.
				if (fr_size == 0) {
					ind = out.getStackHeight();
					mv.visitVarInsn(Opcodes.ALOAD, ind);
				} else {
					for (int l = 0; l < fr_size; l++) {
						FrameEntry fentry = frs.get(l);
						if (fentry.getInternalName() != null) {
							if (fentry.isFlagged()) {
								mv.visitFieldInsn(Opcodes.GETSTATIC, fentry.getPackageName(), fentry.getSimpleName(),
										fentry.getTypeDesc());
							} else {
								if (l == 0) {
									if(fentry.isReleased())
										mv.visitVarInsn(Opcodes.ALOAD,
												0);
									else {
										ind = out.getStackHeight();
										if (ind == -1)
											ind = out.getLockId();
										mv.visitVarInsn(Opcodes.ALOAD, ind);
									}
								}
								// Outside a class whose name contains $, the field is read
								// directly, after a call to the static method named by the entry's
								// snapshot when it has one.
								if(!outer.className.contains("$")){												
									MemberRef ref = fentry.getSnapshot();
									if(ref!=null){
										mv.visitMethodInsn(
												Opcodes.INVOKESTATIC,
												ref.getOwner(),
												ref.getName(), ref.getDescriptor(),
												false);
									}
									mv.visitFieldInsn(Opcodes.GETFIELD, fentry.getPackageName(), fentry.getSimpleName(), fentry.getTypeDesc());
								} else {
									String owner = fentry.getPackageName();
									// In a class such as pkg/Outer$Inner reading a field owned by
									// pkg/Outer, the value on the stack is read as the inner class
									// and its this$0 field gives the pkg/Outer instance whose
									// field is then read; other owners are read directly.
									if (outer.className.startsWith(owner)
											&& outer.className.length() > owner
													.length()) {
										mv.visitFieldInsn(Opcodes.GETFIELD,
												outer.className, "this$0",
												"L"+owner+";");
										// Its an inner class, pick this$0
										mv.visitFieldInsn(Opcodes.GETFIELD, owner,
												fentry.getSimpleName(), fentry.getTypeDesc());
									} else {
										mv.visitFieldInsn(Opcodes.GETFIELD, fentry.getPackageName(), fentry.getSimpleName(), fentry.getTypeDesc());
									}
								}
							}
						} else if (fentry.isReleased())
							mv.visitVarInsn(Opcodes.ALOAD, 0);
						else
							mv.visitVarInsn(Opcodes.ALOAD, out.getStackHeight());
					}
				}

			} else {
				// Without a frame stack the lock id local is loaded, even when it is 0.
				ind = out.getLockId();
				mv.visitVarInsn(Opcodes.ALOAD, ind);
			}
		}
		// The stack now holds the lock object below the usual callback arguments, matching the
		// cBRL descriptor.
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
				"currentThread", "()Ljava/lang/Thread;", false);
		if (isLocal)
			mv.visitInsn(Opcodes.ACONST_NULL);
		else
			mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository",
				"gMM", "()Lsum/cside/MethodMap;", false);
		mv.visitLdcInsn(id);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer",
				"valueOf", "(I)Ljava/lang/Integer;", false);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap",
				"gM", "(Ljava/lang/Integer;)Lsum/cside/MO;", false);

		mv.visitLdcInsn(currentPC);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", "cBRL",
				"(Ljava/lang/Object;Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I)V",
				false);
	}
	
	/**
	 * Runs after a MONITORENTER through flushFieldLoads. It reads one pc and, if that differs from
	 * the entry's end pc, moves the iterator to the end value with advanceIteratorTo, so either
	 * way the end pc is passed. A negative end pc sets skip_instrument. The lock id set from
	 * varInsMap in flushFieldLoads is loaded for cBAL.
	 */
	public void linstr_loadlock_targets(TraceEntry out,boolean isLocal) {
		if (bpointIter.hasNext()) {
			this.currentPC = (Integer) bpointIter.next();
			int end = out.getEndPc();
			if(end != currentPC){
				currentPC = end; 
				advanceIteratorTo(currentPC);
			}
			if (currentPC < 0) {
				skip_instrument = true;
			}
			int ind = out.getLockId();
			mv.visitVarInsn(Opcodes.ALOAD, ind);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
					"currentThread", "()Ljava/lang/Thread;", false);
			if (isLocal)
				mv.visitInsn(Opcodes.ACONST_NULL);
			else
				mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository",
					"gMM", "()Lsum/cside/MethodMap;", false);
			mv.visitLdcInsn(id);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer",
					"valueOf", "(I)Ljava/lang/Integer;", false);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap",
					"gM", "(Ljava/lang/Integer;)Lsum/cside/MO;", false);
			mv.visitLdcInsn(currentPC);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", "cBAL",
					"(Ljava/lang/Object;Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I)V",
					false);
			
			// The label sits after the cBAL call, so a redirected jump lands past the callback and
			// bypasses its original target; a later entry with the same retryCount replaces the
			// mapping.
			if(out.isEntered()){
				// later jumps with this index are redirected to the new label
				Label new_ref = new Label();
				mv.visitLabel(new_ref);
				label_ref_map.put(out.retryCount, new_ref);
			}
			
			
		}
	}

	/**
	 * Handles a BLOCK_TRYLOCKED label: the pc is lined up with the entry's end pc as in
	 * linstr_loadlock_targets, then the lock object is produced for cBAL. With frames it is the
	 * frame chain, followed by the snapshot's call when there is one; without frames it is, in
	 * order of preference, a class literal from getText, the snapshot's call (after local 0 when
	 * resolved), or the lock id local.
	 */
	public void linstr_fld_load(TraceEntry in,boolean isLocal) {
		if (bpointIter.hasNext()) {
			this.currentPC = (Integer) bpointIter.next();
			int next = in.getEndPc();
			if(next != currentPC){
				currentPC = next; 
				advanceIteratorTo(currentPC);
			}
			if (currentPC < 0) 
			    skip_instrument = true;
							
			ValueSnapshot snap =in.getSnapshot();
			FrameStack fr = in.getFrame();
			if (fr != null) {
				ArrayList<FrameEntry> frs = fr.getFrames();
				int fr_size = frs.size();
				if (fr_size != 0) {
					for (int i = 0; i < fr_size; ++i) {
						FrameEntry fentry = frs.get(i);
						if (fentry.getInternalName() != null) {
	                        if (fentry.isFlagged()) {
	                            mv.visitFieldInsn(Opcodes.GETSTATIC, fentry.getPackageName(), fentry.getSimpleName(),
	                                    fentry.getTypeDesc());
	                        } else {
		                        if(i==0){
		                            if (fentry.isReleased())
		                                mv.visitVarInsn(Opcodes.ALOAD, 0);
		                            else
		                                mv.visitVarInsn(Opcodes.ALOAD, in.getStackHeight());
		                        }
		                        
								if(!outer.className.contains("$")){												
									MemberRef ref = fentry.getSnapshot();
									if(ref!=null){
										mv.visitMethodInsn(
												Opcodes.INVOKESTATIC,
												ref.getOwner(),
												ref.getName(), ref.getDescriptor(),
												false);
									}
									mv.visitFieldInsn(Opcodes.GETFIELD, fentry.getPackageName(), fentry.getSimpleName(), fentry.getTypeDesc());
								} else {
									String owner = fentry.getPackageName();
									if (outer.className.startsWith(owner)
											&& outer.className.length() > owner
													.length()) {
										mv.visitFieldInsn(Opcodes.GETFIELD,
												outer.className, "this$0",
												"L"+owner+";");
										// Its an inner class, pick this$0
										mv.visitFieldInsn(Opcodes.GETFIELD, owner,
												fentry.getSimpleName(), fentry.getTypeDesc());
									} else {
										mv.visitFieldInsn(Opcodes.GETFIELD, fentry.getPackageName(), fentry.getSimpleName(), fentry.getTypeDesc());
									}
								}
	                        }
						} else if (fentry.isReleased())
	                        mv.visitVarInsn(Opcodes.ALOAD, 0);
						else
							mv.visitVarInsn(Opcodes.ALOAD, in.getStackHeight());
					}
					// The snapshot's values are passed as opcode getStart, owner getSignature,
					// name getDesc and descriptor getName, with the interface flag set only for
					// INVOKEINTERFACE.
					if (snap != null) {
						int op = snap.getStart();
						mv.visitMethodInsn(op, snap.getSignature(), snap.getDesc(),
								snap.getName(), op == Opcodes.INVOKEINTERFACE);
					}
				} else {
					int index = in.getStackHeight();
					if (index > -1)
						mv.visitVarInsn(Opcodes.ALOAD, index);
				}
		    } else {
				String value = in.getText();
				if (value != null) {
					// A text value such as pkg/Foo becomes LDC of the type Lpkg/Foo;, which pushes
					// that Class object.
					Type type = Type.getType("L" + value + ";");
					mv.visitLdcInsn(type);
				} else if (snap != null) {
					if (snap.isResolved()) {
						mv.visitVarInsn(Opcodes.ALOAD, 0);
					}
					if (null != snap.getDesc()) {
						int op = snap.getStart();
						mv.visitMethodInsn(op, snap.getSignature(), snap
								.getDesc(), snap.getName(), op == Opcodes.INVOKEINTERFACE);
					} 
				} else {
					int index = in.getLockId();
					mv.visitVarInsn(Opcodes.ALOAD, index);
				}
			}
			
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
					"currentThread", "()Ljava/lang/Thread;", false);
			if (isLocal)
				mv.visitInsn(Opcodes.ACONST_NULL);
			else
				mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository",
					"gMM", "()Lsum/cside/MethodMap;", false);
			mv.visitLdcInsn(id);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer",
					"valueOf", "(I)Ljava/lang/Integer;", false);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap",
					"gM", "(Ljava/lang/Integer;)Lsum/cside/MO;", false);
			mv.visitLdcInsn(currentPC);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", "cBAL",
					"(Ljava/lang/Object;Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I)V",
					false);
		}
	}
	
	/**
	 * Rewinds to the start, then reads forward until target is returned, leaving the cursor just
	 * past its first occurrence: with [5, -40, 12] and target -40 the next read gives 12. A target
	 * that is not present leaves the iterator exhausted, so later helpers that test hasNext find
	 * nothing. A null iterator is ignored.
	 */
	private void advanceIteratorTo(int target){
		if (bpointIter != null) {			
			while (bpointIter.hasPrevious()) {
				((Integer) bpointIter.previous()).intValue();
			}
			while (bpointIter.hasNext()) {
				if (target == ((Integer) bpointIter.next()).intValue()) 
					break;
			}   
 		}

	}
	

	/**
	 * Lines the pc up with the entry's end pc, then reloads the local held in varLoadOpcode as the
	 * lock object for cBRL. From visitVarInsn this is the local of the ALOAD being visited, since
	 * varLoadOpcode is set before the lookup; from visitLabel it is whichever ALOAD was last
	 * tracked.
	 */
	public void new_linstr_release_local_younger(TraceEntry out,boolean isLocal) {
		if (bpointIter.hasNext()) {
			currentPC = (Integer) bpointIter.next();
			int end = out.getEndPc();
			if(end != currentPC){
				currentPC = end; 
				advanceIteratorTo(currentPC);
			}
		} else
			return;
		mv.visitVarInsn(Opcodes.ALOAD, varLoadOpcode);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
				"currentThread", "()Ljava/lang/Thread;", false);
		if (isLocal)
			mv.visitInsn(Opcodes.ACONST_NULL);
		else
			mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository", "gMM",
				"()Lsum/cside/MethodMap;", false);
		mv.visitLdcInsn(id);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf",
				"(I)Ljava/lang/Integer;", false);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap", "gM",
				"(Ljava/lang/Integer;)Lsum/cside/MO;", false);
		mv.visitLdcInsn(currentPC);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", "cBRL",
				"(Ljava/lang/Object;Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I)V",
				false);

	}

	/**
	 * Emitted right after a lock or lockInterruptibly call whose receiver visitMethodInsn
	 * duplicated before the call; that copy becomes the first cBAL argument, so this must emit
	 * exactly when bpointIter has a value, the same test visitMethodInsn uses to skip its POP. A
	 * negative end pc sets skip_instrument.
	 */
	public void linstr_lock_acquired(TraceEntry out, boolean isLocal) {
		if (bpointIter.hasNext()) {
			currentPC = (Integer) bpointIter.next();
			int end = out.getEndPc();
			if(end != currentPC){
				currentPC = end;
				advanceIteratorTo(currentPC);
			}
			if (currentPC < 0) {
				skip_instrument = true;
			}
			// the lock object was duplicated onto the stack before the lock call
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
					"currentThread", "()Ljava/lang/Thread;", false);
			if (isLocal)
				mv.visitInsn(Opcodes.ACONST_NULL);
			else
				mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository",
					"gMM", "()Lsum/cside/MethodMap;", false);
			mv.visitLdcInsn(id);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer",
					"valueOf", "(I)Ljava/lang/Integer;", false);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap",
					"gM", "(Ljava/lang/Integer;)Lsum/cside/MO;", false);
			mv.visitLdcInsn(currentPC);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", "cBAL",
					"(Ljava/lang/Object;Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I)V",
					false);
		}
	}
	
	/**
	 * Emitted before an unlock call: the DUP copies the receiver on top of the stack so cBRL gets
	 * it while the original stays for the unlock. With no value left nothing is emitted and the
	 * stack is untouched.
	 */
	public void new_linstr_dup_tofibtrees(TraceEntry out,boolean isLocal) {
		if (bpointIter.hasNext()) {
			currentPC = (Integer) bpointIter.next();
			int end = out.getEndPc();
			
			if(end != currentPC){
				currentPC = end; 
				advanceIteratorTo(currentPC);
			}
			
			mv.visitInsn(Opcodes.DUP);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
					"currentThread", "()Ljava/lang/Thread;", false);
			if (isLocal)
				mv.visitInsn(Opcodes.ACONST_NULL);
			else
				mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository",
					"gMM", "()Lsum/cside/MethodMap;", false);
			mv.visitLdcInsn(id);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer",
					"valueOf", "(I)Ljava/lang/Integer;", false);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap",
					"gM", "(Ljava/lang/Integer;)Lsum/cside/MO;", false);
			mv.visitLdcInsn(currentPC);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", "cBRL",
					"(Ljava/lang/Object;Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I)V",
					false);
		}
	}

	/**
	 * Handles UNLOCK entries from ALOAD and label sites: lines the pc up with the end pc, produces
	 * the lock object as linstr_fld_load does, and emits cBRL. The no-frame snapshot case differs:
	 * it pushes a DUP or null depending on how recently the snapshot's instruction ran.
	 */
	public void linstr_release_fields(TraceEntry out, boolean isLocal) {
		if (bpointIter.hasNext()) {
			this.currentPC = (Integer) bpointIter.next();
			int end = out.getEndPc();
			if(end != currentPC){
				currentPC = end;
				advanceIteratorTo(currentPC);
			}
			ValueSnapshot snap = out.getSnapshot();
			FrameStack fr = out.getFrame();
			if (fr != null) {
				ArrayList<FrameEntry> frs = fr.getFrames();
				int fr_size = frs.size();
				if (fr_size != 0) {
					for (int i = 0; i < fr_size; ++i) {
						FrameEntry fentry = frs.get(i);
						if (fentry.getInternalName() != null) {
							if (fentry.isFlagged()) {
								mv.visitFieldInsn(Opcodes.GETSTATIC, fentry.getPackageName(), fentry.getSimpleName(),
										fentry.getTypeDesc());
							} else {
								if (i == 0) {
									if (fentry.isReleased())
										mv.visitVarInsn(Opcodes.ALOAD, 0);
									else
										mv.visitVarInsn(Opcodes.ALOAD, out.getStackHeight());
								}
								if(!outer.className.contains("$")){
									MemberRef ref = fentry.getSnapshot();
									if(ref!=null){
										mv.visitMethodInsn(
												Opcodes.INVOKESTATIC,
												ref.getOwner(),
												ref.getName(), ref.getDescriptor(),
												false);
									}
									mv.visitFieldInsn(Opcodes.GETFIELD, fentry.getPackageName(), fentry.getSimpleName(), fentry.getTypeDesc());
								} else {
									String owner = fentry.getPackageName();
									if (outer.className.startsWith(owner)
											&& outer.className.length() > owner
													.length()) {
										mv.visitFieldInsn(Opcodes.GETFIELD,
												outer.className, "this$0",
												"L"+owner+";");
										// Its an inner class, pick this$0
										mv.visitFieldInsn(Opcodes.GETFIELD, owner,
												fentry.getSimpleName(), fentry.getTypeDesc());
									} else {
										mv.visitFieldInsn(Opcodes.GETFIELD, fentry.getPackageName(), fentry.getSimpleName(), fentry.getTypeDesc());
									}
								}
							}
						} else if (fentry.isReleased())
							mv.visitVarInsn(Opcodes.ALOAD, 0);
						else
							mv.visitVarInsn(Opcodes.ALOAD, out.getStackHeight());
					}
					if (snap != null) {
						int op = snap.getStart();
						mv.visitMethodInsn(op, snap.getSignature(), snap.getDesc(),
								snap.getName(), op == Opcodes.INVOKEINTERFACE);
					}
				} else {
					int index = out.getStackHeight();
					if (index > -1)
						mv.visitVarInsn(Opcodes.ALOAD, index);
				}
			} else {
				String value = out.getText();
				if (value != null) {
					Type type = Type.getType("L" + value + ";");
					mv.visitLdcInsn(type);
				} else if (snap != null) {
					// duplicate the lock object if it was produced just before this point
					String qualifier = out.getTag();
					// The snapshot counts as recent when its index is within span of insn_count:
					// with insn_count 20 and no tag, span is 1, so index 19 or later gives DUP and
					// 17 gives null; a tag widens span to 2 and also accepts 18.
					int insnIndex = snap.getIndex();
					int span = 1;
					if (qualifier != null)
						span++;
					if (insnIndex >= insn_count - span)
						mv.visitInsn(Opcodes.DUP);
					else
						mv.visitInsn(Opcodes.ACONST_NULL);
				} else {
					int index = out.getStackHeight();
					if (index > -1)
						mv.visitVarInsn(Opcodes.ALOAD, index);
				}
			}
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
					"currentThread", "()Ljava/lang/Thread;", false);
			if (isLocal)
				mv.visitInsn(Opcodes.ACONST_NULL);
			else
				mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository",
					"gMM", "()Lsum/cside/MethodMap;", false);
			mv.visitLdcInsn(id);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer",
					"valueOf", "(I)Ljava/lang/Integer;", false);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap",
					"gM", "(Ljava/lang/Integer;)Lsum/cside/MO;", false);
			mv.visitLdcInsn(currentPC);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", "cBRL",
					"(Ljava/lang/Object;Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I)V",
					false);
		}
	}

	/**
	 * Reads no pc: it emits cBRL with currentPC as the caller left it, after building the lock
	 * object from the frame chain, the stack-height local for an empty chain, or the lock id local
	 * without frames.
	 */
	public void linstr_release_lock_targets(TraceEntry out, boolean isLocal) {
		FrameStack fr = out.getFrame();
		if (fr != null) {
			ArrayList<FrameEntry> frs = fr.getFrames();
			int fr_size = frs.size();
			if (fr_size != 0) {
				for (int i = 0; i < fr_size; ++i) {
					FrameEntry fentry = frs.get(i);
					if (fentry.getInternalName() != null) {
						if (fentry.isFlagged()) {
							mv.visitFieldInsn(Opcodes.GETSTATIC, fentry.getPackageName(), fentry.getSimpleName(),
									fentry.getTypeDesc());
						} else {
							if (i == 0) {
								if (fentry.isReleased())
									mv.visitVarInsn(Opcodes.ALOAD, 0);
								else
									mv.visitVarInsn(Opcodes.ALOAD, out.getStackHeight());
							}
							if(!outer.className.contains("$")){
								MemberRef ref = fentry.getSnapshot();
								if(ref!=null){
									mv.visitMethodInsn(
											Opcodes.INVOKESTATIC,
											ref.getOwner(),
											ref.getName(), ref.getDescriptor(),
											false);
								}
								mv.visitFieldInsn(Opcodes.GETFIELD, fentry.getPackageName(), fentry.getSimpleName(), fentry.getTypeDesc());
							} else {
								String owner = fentry.getPackageName();
								if (outer.className.startsWith(owner)
										&& outer.className.length() > owner
												.length()) {
									mv.visitFieldInsn(Opcodes.GETFIELD,
											outer.className, "this$0",
											"L"+owner+";");
									// Its an inner class, pick this$0
									mv.visitFieldInsn(Opcodes.GETFIELD, owner,
											fentry.getSimpleName(), fentry.getTypeDesc());
								} else {
									mv.visitFieldInsn(Opcodes.GETFIELD, fentry.getPackageName(), fentry.getSimpleName(), fentry.getTypeDesc());
								}
							}
						}
					} else if (fentry.isReleased())
						mv.visitVarInsn(Opcodes.ALOAD, 0);
					else
						mv.visitVarInsn(Opcodes.ALOAD, out.getStackHeight());
				}
			} else {
				int index = out.getStackHeight();
				mv.visitVarInsn(Opcodes.ALOAD, index);
			}
		} else {
			int index = out.getLockId();
			mv.visitVarInsn(Opcodes.ALOAD, index);
		}
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
				"currentThread", "()Ljava/lang/Thread;", false);
		if (isLocal)
			mv.visitInsn(Opcodes.ACONST_NULL);
		else
			mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository",
				"gMM", "()Lsum/cside/MethodMap;", false);
		mv.visitLdcInsn(id);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer",
				"valueOf", "(I)Ljava/lang/Integer;", false);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap",
				"gM", "(Ljava/lang/Integer;)Lsum/cside/MO;", false);
		mv.visitLdcInsn(currentPC);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", "cBRL",
				"(Ljava/lang/Object;Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I)V",
				false);
	}

	/**
	 * Only reads one pc and emits nothing, so later sites still get their own values; the entry is
	 * not used.
	 */
	public void triggerLockQuestion(TraceEntry out, boolean isLocal) {
		if (bpointIter.hasNext()) {
			currentPC = (Integer) bpointIter.next();
		}
	}

	/**
	 * Reads no pc and passes the fixed value -7 to cBRL, with a null lock object.
	 */
	public void linstr_release_null(boolean isLocal) {
		mv.visitInsn(Opcodes.ACONST_NULL);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
				"currentThread", "()Ljava/lang/Thread;", false);
		if (isLocal)
			mv.visitInsn(Opcodes.ACONST_NULL);
		else
			mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository",
				"gMM", "()Lsum/cside/MethodMap;", false);
		mv.visitLdcInsn(id);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer",
				"valueOf", "(I)Ljava/lang/Integer;", false);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap",
				"gM", "(Ljava/lang/Integer;)Lsum/cside/MO;", false);
		mv.visitLdcInsn(-7);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", "cBRL",
				"(Ljava/lang/Object;Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I)V",
				false);
	}
	
	/**
	 * Reads one pc and emits cB with it, with no test of its sign or of any entry; with an empty
	 * iterator nothing is emitted.
	 */
	public void linstr_loadtarget(boolean isLocal){
		if(bpointIter.hasNext()){
			currentPC = (Integer) bpointIter.next();
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
					"currentThread", "()Ljava/lang/Thread;", false);
			if (isLocal)
				mv.visitInsn(Opcodes.ACONST_NULL);
			else
				mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository",
					"gMM", "()Lsum/cside/MethodMap;", false);
			mv.visitLdcInsn(id);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer",
					"valueOf", "(I)Ljava/lang/Integer;", false);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap",
					"gM", "(Ljava/lang/Integer;)Lsum/cside/MO;", false);
			mv.visitLdcInsn(currentPC);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", "cB",
					"(Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I)V",
					false);
		}
	}
	
	/**
	 * Emits cX even when the iterator is empty, reusing the last currentPC. Its descriptor has no
	 * Object slot, so neither local 0 nor null is pushed.
	 */
	public void linstr_release() {
		if (bpointIter.hasNext()) {
			currentPC = (Integer) bpointIter.next();
		}
		
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
					"currentThread", "()Ljava/lang/Thread;", false);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository", "gMM",
					"()Lsum/cside/MethodMap;", false);
		mv.visitLdcInsn(id);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf",
				"(I)Ljava/lang/Integer;", false);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap", "gM",
				"(Ljava/lang/Integer;)Lsum/cside/MO;", false);
		mv.visitLdcInsn(currentPC);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", "cX",
				"(Ljava/lang/Thread;Lsum/cside/MO;I)V", false);
	}

	/**
	 * Called right after the local-variable instruction that follows a matched getField or
	 * getDeclaredField call, so loc names the local just used. Arguments are the thread, the gM
	 * result, the host local from flag, the loc local, and fr_count, the getField ordinal, which
	 * is at least 1.
	 */
	public void linstr_fld_loadlocal_normal(int loc) {
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
				"currentThread", "()Ljava/lang/Thread;", false);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository", "gMM",
				"()Lsum/cside/MethodMap;", false);
		mv.visitLdcInsn(id);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf",
				"(I)Ljava/lang/Integer;", false);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap", "gM",
				"(Ljava/lang/Integer;)Lsum/cside/MO;", false);
		mv.visitVarInsn(Opcodes.ALOAD, flag);// this is field host
		mv.visitVarInsn(Opcodes.ALOAD, loc);// this is field
		mv.visitLdcInsn(fr_count);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", "cRGF",
				"(Ljava/lang/Thread;Lsum/cside/MO;Ljava/lang/Object;Ljava/lang/reflect/Field;I)V",
				false);
	}

	/**
	 * Same argument shape for an array element, but the last int is the AALOAD ordinal negated, so
	 * the third AALOAD passes -3.
	 */
	public void linstr_arr_loadlocal_normal(int loc) {
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
				"currentThread", "()Ljava/lang/Thread;", false);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository", "gMM",
				"()Lsum/cside/MethodMap;", false);
		mv.visitLdcInsn(id);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf",
				"(I)Ljava/lang/Integer;", false);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap", "gM",
				"(Ljava/lang/Integer;)Lsum/cside/MO;", false);
		mv.visitVarInsn(Opcodes.ALOAD, flag);// this is field host
		mv.visitVarInsn(Opcodes.ALOAD, loc);// this is field
		mv.visitLdcInsn(aaload_count * -1);	// negative marks an array load
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", "cRGF",
				"(Ljava/lang/Thread;Lsum/cside/MO;Ljava/lang/Object;Ljava/lang/reflect/Field;I)V",
				false);
	}
	

	/**
	 * Emits cE, or cEs when inner, with local 0 and pc -1. In the guarded case (usesSemaphore
	 * without isFlagTwo) it reads call_cside, so linstr_array_end or linstr_array_sync_end must
	 * have emitted its local earlier in the same method; until one of them runs, call_cside is -1.
	 */
	public void linstr_begin() {
	    String toCall= inner ? "cEs" : "cE";
		if (sync.usesSemaphore() && !sync.isFlagTwo()) {
			mv.visitVarInsn(Opcodes.ILOAD, call_cside);// skip the exit callback when the entry callback was not issued
			Label l0 = new Label();
			mv.visitJumpInsn(Opcodes.IFEQ, l0);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
					"currentThread", "()Ljava/lang/Thread;", false);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository",
					"gMM", "()Lsum/cside/MethodMap;", false);
			mv.visitLdcInsn(id);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer",
					"valueOf", "(I)Ljava/lang/Integer;", false);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap",
					"gM", "(Ljava/lang/Integer;)Lsum/cside/MO;", false);
			mv.visitLdcInsn(-1);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", toCall,
					"(Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I)V",
					false);
			mv.visitLabel(l0);
		} else {
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
					"currentThread", "()Ljava/lang/Thread;", false);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository",
					"gMM", "()Lsum/cside/MethodMap;", false);
			mv.visitLdcInsn(id);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer",
					"valueOf", "(I)Ljava/lang/Integer;", false);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap",
					"gM", "(Ljava/lang/Integer;)Lsum/cside/MO;", false);
			mv.visitLdcInsn(-1);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", toCall,
					"(Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I)V",
					false);
		}
	}
	
    /**
     * Same as linstr_begin, but null is pushed in place of local 0.
     */
    public void linstr_begin_null() {
        String toCall= inner ? "cEs" : "cE";
        if (sync.usesSemaphore() && !sync.isFlagTwo()) {
            mv.visitVarInsn(Opcodes.ILOAD, call_cside);// skip the exit callback when the entry callback was not issued
            Label l0 = new Label();
            mv.visitJumpInsn(Opcodes.IFEQ, l0);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
                    "currentThread", "()Ljava/lang/Thread;", false);
            mv.visitInsn(Opcodes.ACONST_NULL);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository",
                    "gMM", "()Lsum/cside/MethodMap;", false);
            mv.visitLdcInsn(id);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer",
                    "valueOf", "(I)Ljava/lang/Integer;", false);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap",
                    "gM", "(Ljava/lang/Integer;)Lsum/cside/MO;", false);
            mv.visitLdcInsn(-1);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", toCall,
                    "(Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I)V",
                    false);
            mv.visitLabel(l0);
        } else {
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
                    "currentThread", "()Ljava/lang/Thread;", false);
            mv.visitInsn(Opcodes.ACONST_NULL);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository",
                    "gMM", "()Lsum/cside/MethodMap;", false);
            mv.visitLdcInsn(id);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer",
                    "valueOf", "(I)Ljava/lang/Integer;", false);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap",
                    "gM", "(Ljava/lang/Integer;)Lsum/cside/MO;", false);
            mv.visitLdcInsn(-1);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", toCall,
                    "(Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I)V",
                    false);
        }
    }
    
    /**
     * Leaves one Object[] on the stack holding the locals in vars, in order. Two locals give
     * BIPUSH 2, ANEWARRAY, DUP, ICONST_0, ALOAD v0, AASTORE, DUP, ICONST_1, ALOAD v1, AASTORE; the
     * DUP before each store keeps the array reference, and the last store has none, so exactly one
     * reference remains. An empty list leaves an empty array.
     */
    private void load_array(){
        int len = vars.size();
        // BIPUSH takes a signed byte, so the length and each index must stay at or below 127.
        mv.visitIntInsn(Opcodes.BIPUSH, len);
        mv.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Object");
        if (len > 0) mv.visitInsn(Opcodes.DUP);
                
        for (int i = 0; i<len;++i){
            switch (i) {
                case 0:
                    mv.visitInsn(Opcodes.ICONST_0);
                    break;
                case 1:
                    mv.visitInsn(Opcodes.ICONST_1);
                    break;
                case 2:
                    mv.visitInsn(Opcodes.ICONST_2);
                    break;
                case 3:
                    mv.visitInsn(Opcodes.ICONST_3);
                    break;
                case 4:
                    mv.visitInsn(Opcodes.ICONST_4);
                    break;
                case 5:
                    mv.visitInsn(Opcodes.ICONST_5);
                    break;
                default:
                    mv.visitIntInsn(Opcodes.BIPUSH, i);
                    break;
            }
            // Each element is unboxed as an Integer and used as a local index.
            int v = (Integer) vars.get(i);
            mv.visitVarInsn(Opcodes.ALOAD, v);
            mv.visitInsn(Opcodes.AASTORE);
            if (i<len-1) mv.visitInsn(Opcodes.DUP);
        }
 
    }
    

	/**
	 * Emits cN (cNs when inner) with local 0 and pc 0, or the cNP forms that add the Object[] from
	 * load_array when vars is set and lKnownInnerClasses is null. In the guarded case a new
	 * boolean local call_cside starts false, and the call is skipped when Repository.last_TOS_id
	 * equals id and Repository.last_thread_id equals the current thread's id; only when the call
	 * runs is call_cside set to true, which later lets linstr_begin emit.
	 */
	public void linstr_array_end() {
        String toCall = inner ? "cNs" : "cN";
        String desc = "(Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I)V";
		if (sync.usesSemaphore() && !sync.isFlagTwo()) {
			// startLabel marks where call_cside becomes live; endLabel is placed later, in
			// visitMaxs.
			startLabel = new Label();
			endLabel = new Label();
			mv.visitLabel(startLabel);
			call_cside = lvs.newLocal(Type.BOOLEAN_TYPE);
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitVarInsn(Opcodes.ISTORE, call_cside);

			mv.visitFieldInsn(Opcodes.GETSTATIC, "sum/cside/Repository",
					"last_TOS_id", "I");
			mv.visitLdcInsn(id);
			Label l0 = new Label();
			// A different id jumps straight to the call at l0; an equal id falls through to the
			// thread test, where a matching thread jumps to l1, past the call and the store of 1,
			// so call_cside stays 0.
			mv.visitJumpInsn(Opcodes.IF_ICMPNE, l0);
			mv.visitFieldInsn(Opcodes.GETSTATIC, "sum/cside/Repository",
					"last_thread_id", "J");
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
					"currentThread", "()Ljava/lang/Thread;", false);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Thread",
					"getId", "()J", false);
			mv.visitInsn(Opcodes.LCMP);
			Label l1 = new Label();
			mv.visitJumpInsn(Opcodes.IFEQ, l1);
			mv.visitLabel(l0);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
					"currentThread", "()Ljava/lang/Thread;", false);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository",
					"gMM", "()Lsum/cside/MethodMap;", false);
			mv.visitLdcInsn(id);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer",
					"valueOf", "(I)Ljava/lang/Integer;", false);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap",
					"gM", "(Ljava/lang/Integer;)Lsum/cside/MO;", false);
			// The pc is 0 here, against -1 in linstr_begin.
			mv.visitLdcInsn(0);
            // With vars and a null lKnownInnerClasses, the tracked locals are pushed as an
            // Object[] and the cNP/cNPs variant is chosen.
            if (vars != null){
                if (lKnownInnerClasses==null) load_array();
                if (lKnownInnerClasses==null) {
                	toCall = inner ? "cNPs" : "cNP";
                    desc = "(Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I[Ljava/lang/Object;)V";
                } 
                    
            }
			
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", toCall, desc,
					false);
			mv.visitInsn(Opcodes.ICONST_1);
			mv.visitVarInsn(Opcodes.ISTORE, call_cside);
			mv.visitLabel(l1);
		} else {
			// Without the guard the call always runs and no call_cside local is made.
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
					"currentThread", "()Ljava/lang/Thread;", false);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository",
					"gMM", "()Lsum/cside/MethodMap;", false);
			mv.visitLdcInsn(id);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer",
					"valueOf", "(I)Ljava/lang/Integer;", false);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap",
					"gM", "(Ljava/lang/Integer;)Lsum/cside/MO;", false);
			mv.visitLdcInsn(0);
            if (vars != null){
                // pass the tracked locals as an Object[]
                if (lKnownInnerClasses==null) load_array();
                
                if (lKnownInnerClasses==null) {
                	toCall = inner ? "cNPs" : "cNP";
                    desc = "(Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I[Ljava/lang/Object;)V";
                } 
               
            }  
                
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", toCall, desc,
					false);
		}
	}
	
    /**
     * Same structure as linstr_array_end, using cS, cSs, cSP or cSPs and pushing null in place of
     * local 0.
     */
    public void linstr_array_sync_end() {
        String toCall = inner ? "cSs" : "cS";
        String desc = "(Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I)V";
        if (sync.usesSemaphore() && !sync.isFlagTwo()) {
            startLabel = new Label();
            endLabel = new Label();
            mv.visitLabel(startLabel);
            call_cside = lvs.newLocal(Type.BOOLEAN_TYPE);
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitVarInsn(Opcodes.ISTORE, call_cside);

            mv.visitFieldInsn(Opcodes.GETSTATIC, "sum/cside/Repository",
                    "last_TOS_id", "I");
            mv.visitLdcInsn(id);
            Label l0 = new Label();
            mv.visitJumpInsn(Opcodes.IF_ICMPNE, l0);
            mv.visitFieldInsn(Opcodes.GETSTATIC, "sum/cside/Repository",
                    "last_thread_id", "J");
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
                    "currentThread", "()Ljava/lang/Thread;", false);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Thread",
                    "getId", "()J", false);
            mv.visitInsn(Opcodes.LCMP);
            Label l1 = new Label();
            mv.visitJumpInsn(Opcodes.IFEQ, l1);
            mv.visitLabel(l0);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
                    "currentThread", "()Ljava/lang/Thread;", false);
            mv.visitInsn(Opcodes.ACONST_NULL);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository",
                    "gMM", "()Lsum/cside/MethodMap;", false);
            mv.visitLdcInsn(id);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer",
                    "valueOf", "(I)Ljava/lang/Integer;", false);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap",
                    "gM", "(Ljava/lang/Integer;)Lsum/cside/MO;", false);
            mv.visitLdcInsn(0);
            if (vars != null){
                if (lKnownInnerClasses==null) load_array();
                if (lKnownInnerClasses==null) {
                    toCall = inner ? "cSPs" : "cSP";
                    desc = "(Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I[Ljava/lang/Object;)V";
                } 
                    
            }
            
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", toCall, desc,
                    false);
            mv.visitInsn(Opcodes.ICONST_1);
            mv.visitVarInsn(Opcodes.ISTORE, call_cside);
            mv.visitLabel(l1);
        } else {
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
                    "currentThread", "()Ljava/lang/Thread;", false);
            mv.visitInsn(Opcodes.ACONST_NULL);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository",
                    "gMM", "()Lsum/cside/MethodMap;", false);
            mv.visitLdcInsn(id);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer",
                    "valueOf", "(I)Ljava/lang/Integer;", false);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap",
                    "gM", "(Ljava/lang/Integer;)Lsum/cside/MO;", false);
            mv.visitLdcInsn(0);
            if (vars != null){
                // pass the tracked locals as an Object[]
                if (lKnownInnerClasses==null) load_array();
                
                if (lKnownInnerClasses==null) {
                    toCall = inner ? "cSPs" : "cSP";
                    desc = "(Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I[Ljava/lang/Object;)V";
                } 
               
            }  
                
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", toCall, desc,
                    false);
        }
    }

	@Override
	public void visitCode() {
		mv.visitCode();
	}

	@Override
	public void visitMethodInsn(int opcode, String owner, String name, String desc, boolean itf) {
		flushFieldLoads();
		this.insn_count++;
		boolean isAwait = false;
		boolean isUnlock = false;
		boolean isLock = false;
		boolean isWait = false;
		boolean isJoin = false;
		boolean isSemaphore = false;
		if (!name.startsWith("<")) {
			c_count++;
		}
		// await counts when called through Condition, or virtually on a type ClassRepository
		// reports as having synchronized sites; its first callback comes before the call.
		if (name.startsWith("await") && (opcode == Opcodes.INVOKEINTERFACE && owner.equals("java/util/concurrent/locks/Condition")
				|| opcode == Opcodes.INVOKEVIRTUAL && ClassRepository.hasSynchronizedSites("L" + owner + ";"))) {
			isAwait = true;
			linstr_before_await(isLocal);
		} else if (name.equals("unlock")) {
			if (opcode == Opcodes.INVOKEINTERFACE) {
				if (owner.equals("java/util/concurrent/locks/Lock")
						|| owner.equals("java/util/concurrent/locks/ReadWriteLock")) {
					isUnlock = true;
				}
			} else if (opcode == Opcodes.INVOKEVIRTUAL) {
				// any virtual unlock counts, JDK lock class or not
				isUnlock = true;
			}
		} else if (!name.equals("lock") && !name.equals("lockInterruptibly")) {
			if (name.equals("wait") && (desc.equals("()V") || desc.equals("(J)V") || desc.equals("(JI)V"))) {
				isWait = true;
				linstr_after(isLocal);
			} else if (name.equals("join") && (desc.equals("()V") || desc.equals("(J)V") || desc.equals("(JI)V"))
					&& outer.isExcluded(owner, outer.classInfo.getSignature())) {
				linstr_after(isLocal);
				isJoin = true;
			} else if (!name.startsWith("acquire") && !name.equals("release")) {
				// An access$ call records this instruction ordinal with its owner, name and
				// descriptor in the shared logger, which visitFieldInsn later checks.
				if (name.startsWith("access$")) {
					ClassInstrumenter.logger.assignWithDepth(this.insn_count, owner, name, desc);
				}
			} else if (owner.equals("java/util/concurrent/Semaphore")) {
				isSemaphore = true;
				linstr_after(isLocal);
			}
		} else if (opcode == Opcodes.INVOKEINTERFACE) {
			if (owner.equals("java/util/concurrent/locks/Lock") || owner.equals("java/util/concurrent/locks/ReadWriteLock")
					|| ClassRepository.hasLockSites("L" + owner + ";")) {
				isLock = true;
			}
		} else if (opcode == Opcodes.INVOKEVIRTUAL && (owner.equals("java/util/concurrent/locks/ReentrantLock")
				|| owner.equals("java/util/concurrent/locks/ReentrantReadWriteLock") || ClassRepository.hasLockSites("L" + owner + ";"))) {
			isLock = true;
		}
		// unlock_count is the ordinal of counted unlock calls and keys findByTryStart; without an
		// entry the unlock gets no added code.
		if (isUnlock) {
			unlock_count++;
			TraceEntry trace_entry = sync.findByTryStart(unlock_count);
			if (trace_entry != null) {
				// walk back to the latest recorded local access before this call
				Integer host = null;
				// Walks back from the unlock call to the nearest earlier instruction that recorded
				// a local through ALOAD or ASTORE. With the call at 15 and the lock object loaded
				// at 12, host becomes that load's local index. A lock read from a static field
				// may have none: the entry keeps its stack height.
				int pos = this.insn_count;
				while (host == null && pos > 0) {
					pos--;
					host = varInsMap.getMapping(pos);
				}
				// The index found is stored as the entry's stack height for later frame-based
				// reads; the callback below uses a DUP of the receiver instead.
				if (host != null)
					trace_entry.setStackHeight(host.intValue());
				new_linstr_dup_tofibtrees(trace_entry, isLocal);
			}
		} else if (isLock) {
			// keep the lock object for the callback after the call
			mv.visitInsn(Opcodes.DUP);
		}
		// The original call; everything after this line runs once it returns.
		mv.visitMethodInsn(opcode, owner, name, desc, itf);
		if (isAwait) {
			// An await with descriptor ()V gets its callback now; timed forms defer it through
			// isVarLoadOpcode.
			if (desc.equals("()V")) {
				linstr_isentered(null, isLocal);
			} else {
				isVarLoadOpcode = true;
			}
		} else if (!isWait && !isJoin && !isSemaphore) {
			// A start call with descriptor ()V on an owner that outer.isExcluded accepts gets its
			// callback after the call.
			if (name.equals("start") && desc.equals("()V") && outer.isExcluded(owner, outer.classInfo.getSignature())) {
				linstr_isentered(null, isLocal);
			} else if (owner.equals("java/lang/Class")) {
				if ((name.equals("getField") || name.equals("getDeclaredField"))
						&& desc.equals("(Ljava/lang/String;)Ljava/lang/reflect/Field;")) {
					// fr_count is the ordinal of reflective field lookups; fieldEntryValue maps it
					// to a host local or -1, and a host defers cRGF to the next local-variable
					// instruction.
					this.fr_count++;
					int hostIndex = sync.fieldEntryValue(this.fr_count);
					if (hostIndex != -1) {
						this.fldLoadInstrumented = true;
						flag = hostIndex;
					}
				}
			} else if (isLock) {
				// sync_count is the ordinal of counted lock calls and keys findByBlockCount.
				sync_count++;
				TraceEntry trace_entry = sync.findByBlockCount(sync_count);
				// Computed before the helpers run because linstr_lock_acquired reads a value and
				// can leave the iterator empty; it is true exactly when that helper emits cBAL,
				// which consumes the duplicated receiver. In every other case, including
				// LOCK_UNLOCK and a missing entry, the copy is popped to restore the stack.
				boolean consumed = trace_entry != null && trace_entry.getOpType() != EventKind.LOCK_UNLOCK && bpointIter.hasNext();
				if (trace_entry != null) {
					if (trace_entry.getOpType() == EventKind.LOCK_UNLOCK) {
						triggerLockQuestion(trace_entry, isLocal);
					} else {
						linstr_lock_acquired(trace_entry, isLocal);
					}
				}
				if (!consumed)
					mv.visitInsn(Opcodes.POP);
			} else {
				// Other calls, unlock among them, look up an entry by call ordinal;
				// linstr_isentered then emits only when the entry's end pc matches the next value.
				TraceEntry trace_entry = sync.findByJumpTarget(c_count);
				if (trace_entry != null) {
					linstr_isentered(trace_entry, isLocal);
				}
			}
		} else {
			// wait, join and Semaphore calls: the non-negative pc that pairs with the linstr_after
			// call emitted before the call.
			linstr_before(isLocal);
		}
		resetPreviousOpandInsMap();
	}

}
