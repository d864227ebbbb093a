/*
 * Sits in an ASM visitor chain and forwards each visited event to the delegate mv unchanged. It
 * also emits extra bytecode that reports method events to static helpers, each taking the current
 * thread, the MO looked up by methodId and an int code. Typed try/catch handlers are recorded in
 * the owning SimpleClassInstrumenter's blockLabels map. When such a handler label is later
 * visited, a flag is set, and the first POP or ASTORE after it adds an exception report. The
 * enter, store and exit injectors are public and emit nothing by themselves in this class.
 * visitMaxs places the instrumenter's pending label and marks the instrumenter aborted if the
 * delegate fails.
 */
package sum.depends;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.AnalyzerAdapter;
import org.objectweb.asm.commons.LocalVariablesSorter;
import sum.core.RaceLog;

// Passes the method through and injects calls into sum/cside/CSide:
// 0 for enter and store, -1 for exit, -2 for a caught exception.
class CSideAdapter extends MethodVisitor
{
	LocalVariablesSorter sorter;
	public AnalyzerAdapter analyzer;
	// set when a handler label of a typed try/catch block has just been visited
	boolean pendingMonitor = false;
	final String ownerName;
	/**
	 * When true, selects the helper names ending in s (cNs, cSs, cEs) instead of cN, cS, cE; the
	 * exception report has only the cX variant.
	 */
	final boolean useSafeCalls;
	/**
	 * Pushed as an int constant and boxed at run time with Integer.valueOf, so MethodMap.gM can
	 * look up this method's MO.
	 */
	final Integer methodId;
	/**
	 * Owning instrumenter whose blockLabels, currentLabel and aborted fields this adapter reads
	 * and writes.
	 */
	final SimpleClassInstrumenter outer;
	
	CSideAdapter(SimpleClassInstrumenter outer, MethodVisitor mv, String o, boolean ss, Integer mi)
	{
		// ASM9 fixes the visitor API level that this delegate accepts.
		super(Opcodes.ASM9, mv);
		this.outer = outer;
		
		ownerName = o;
		useSafeCalls = ss;
		methodId = mi;
	}

	@Override
	public void visitInsn(int opcode)
	{
		mv.visitInsn(opcode);
		// The flag is cleared only by a POP; other zero-operand instructions leave it set. The
		// report therefore follows the first POP after the handler label, once the caught
		// exception has been discarded, and cX returns void, so the stack is left as the POP left
		// it.
		if (opcode == Opcodes.POP && pendingMonitor)
		{
			injectExceptionCall();
			pendingMonitor = false;
		}
	}

	@Override
	public void visitVarInsn(int opcode, int label)
	{
		mv.visitVarInsn(opcode, label);
		// Any local-variable instruction ends the pending state. Only ASTORE, which saves the
		// reference on top of the stack, adds the exception report; a load or any other store just
		// drops the flag.
		if (pendingMonitor)
		{
			if (opcode == Opcodes.ASTORE)
			{
				injectExceptionCall();
			}
			pendingMonitor = false;
		}
	}
	
	@Override
	public void visitTryCatchBlock(Label start, Label end, Label handler, String type)
	{
		mv.visitTryCatchBlock(start, end, handler, type);
		// Handlers with a null type, such as catch-all handlers, are not recorded, so reaching
		// their label never sets pendingMonitor.
		if (type == null)
		{
			return;
		}
		ExceptionRange er = new ExceptionRange(start, end, handler, type);
		
		// Keyed by handler label. ASM requires visitTryCatchBlock to come before its labels are
		// visited, so the entry already exists when visitLabel reaches the handler.
		outer.blockLabels.put(handler, er);
	}
	
	@Override
	public void visitLabel(Label label)
	{
		mv.visitLabel(label);
		// is this the handler of a recorded try/catch block?
		if (outer.blockLabels.get(label) != null)
		{
			pendingMonitor = true;
		}
	}
	
	
	@Override
	public void visitMaxs(int maxStack, int maxLocals)
	{
		try
		{
			// A label still held in outer.currentLabel is placed after the last instruction,
			// before the maxima are passed on.
			if (outer.currentLabel != null)
			{
				mv.visitLabel(outer.currentLabel);
			}
			mv.visitMaxs(maxStack, maxLocals);
		}
		catch (Exception ex)
		{
			outer.aborted = true;
			RaceLog.enqueue('E', "I4P2P", "vM", ex.toString() + " " + ownerName);
		}
	}
	
	/**
	 * The second argument is local 0, which holds this in an instance method. All four pushed
	 * values are consumed by the void call, so the operand stack ends as it began.
	 */
	public void injectEnterCall()
	{
		
		String impl = useSafeCalls ? "cNs" : "cN";
		String descr = "(Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I)V";
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread", "currentThread", "()Ljava/lang/Thread;", false);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository", "gMM", "()Lsum/cside/MethodMap;", false);
		mv.visitLdcInsn(methodId);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap", "gM", "(Ljava/lang/Integer;)Lsum/cside/MO;", false);
		mv.visitLdcInsn(0);
		
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", impl, descr, false);
	}


	/**
	 * Same sequence as injectEnterCall, but it passes null instead of local 0 and calls the cS
	 * variant.
	 */
	public void injectStoreCall()
	{
		
		String impl = useSafeCalls ? "cSs" : "cS";
		String descr = "(Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I)V";
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread", "currentThread", "()Ljava/lang/Thread;", false);
		mv.visitInsn(Opcodes.ACONST_NULL);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository", "gMM", "()Lsum/cside/MethodMap;", false);
		mv.visitLdcInsn(methodId);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap", "gM", "(Ljava/lang/Integer;)Lsum/cside/MO;", false);
		mv.visitLdcInsn(0);
		
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", impl, descr, false);
	}

	/**
	 * Same sequence as injectEnterCall with code -1, passing local 0 as the object.
	 */
	public void injectExitCall()
	{
		
		String impl = useSafeCalls ? "cEs" : "cE";
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread", "currentThread", "()Ljava/lang/Thread;", false);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository", "gMM", "()Lsum/cside/MethodMap;", false);
		mv.visitLdcInsn(methodId);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap", "gM", "(Ljava/lang/Integer;)Lsum/cside/MO;", false);
		mv.visitLdcInsn(-1);
		
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", impl, "(Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I)V", false);		
	}
	
	/**
	 * Exit report that passes null instead of local 0 as the object and is otherwise identical to
	 * injectExitCall.
	 */
	public void injectExitCallNoDup()
	{
		
		String impl = useSafeCalls ? "cEs" : "cE";
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread", "currentThread", "()Ljava/lang/Thread;", false);
		mv.visitInsn(Opcodes.ACONST_NULL);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository", "gMM", "()Lsum/cside/MethodMap;", false);
		mv.visitLdcInsn(methodId);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap", "gM", "(Ljava/lang/Integer;)Lsum/cside/MO;", false);
		mv.visitLdcInsn(-1);
		
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", impl, "(Ljava/lang/Thread;Ljava/lang/Object;Lsum/cside/MO;I)V", false);		
	}

	
	/**
	 * Pushes only the thread, the MO and -2 for the three-argument cX. In this class it is invoked
	 * from visitInsn and visitVarInsn after the caught exception has been popped or stored.
	 */
	public void injectExceptionCall()
	{
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread", "currentThread", "()Ljava/lang/Thread;", false);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/Repository", "gMM", "()Lsum/cside/MethodMap;", false);
		mv.visitLdcInsn(methodId);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "sum/cside/MethodMap", "gM", "(Ljava/lang/Integer;)Lsum/cside/MO;", false);
		mv.visitLdcInsn( - 2);
		
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "sum/cside/CSide", "cX", "(Ljava/lang/Thread;Lsum/cside/MO;I)V", false);
	}
}
