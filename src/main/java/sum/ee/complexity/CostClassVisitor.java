/*
 * Uses ASM to walk a class and sum an approximate byte size for the one method whose name and
 * descriptor match the target given through the setters. visitMethod resets the per-method state
 * and wraps each method in a MethodCostVisitor, whose callbacks count only while inTarget is set.
 * Method calls and plain instructions also set lastKind. When lastKind is a tracked kind, the
 * shared KindCounter counts it, and if the running cost equals the limit at that moment the kind
 * is stored as the mark. The target must be set before reading, since matching happens in
 * visitMethod.
 */
package sum.ee.complexity;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import sum.crypto.util.KindCounter;
import sum.ee.ui.modelviewer.ModelViewer;

/**
 * A class visitor that computes the cost (approximate byte code size) of a target
 * method and counts the concurrency-related operations found in it.
 */
public class CostClassVisitor extends ClassVisitor
{	
	  ModelViewer viewer = null;

	  /**
	   * Running size estimate for the current method; it only grows while inTarget is true and is
	   * reset to zero at each visitMethod.
	   */
	  int       cost;
	  char      lastKind;
	  boolean   hasWait;
	  private  boolean   hasMonitor;
	  boolean   hasStart;
	  boolean   hasJoin;
	  boolean   hasReturn;
	  private String targetName;
	  private String targetDesc;		 
	  private String   className;
	  private String   superName;
	  private String   methodName;
	  private String   methodDesc;
	  private boolean  inTarget;
	  private int limit;
	  /**
	   * Created once in the constructor and never reset in this class, so counts and mark
	   * accumulate over every method and class visited with this visitor.
	   */
	  public KindCounter trace;
	
	  
	 protected void  setTargetName( String targetName){
		 this.targetName = targetName;
	 }
	 
	protected  void setTargetDesc(String targetDesc){
		 this.targetDesc = targetDesc;
	}
	
	protected void setViewer(ModelViewer viewer){
		this.viewer = viewer;
	}
		
	CostClassVisitor(int api, String targetMethod, int limit)
	{
		super(api);		
		this.limit = limit;	
		trace = new KindCounter();
	}
	
// For cases where call needs to tagged specially
	
	boolean isTracked(){
		// Only monitor entry, thread start, join and wait are tracked; monitor exit ('+'), returns
		// ('R'), jumps ('*') and all other instructions ('-') are not.
		if (  (lastKind == 'M') || (lastKind == 'S') || (lastKind == 'J') 
		       || (lastKind == 'W')){
		  return true;
		}
		else{
		  return false;
		}
	}
// Class visitor methods 	
  
	@Override
	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces)
	{
	 this.className = name;
	 this.superName = superName;
	 super.visit(version, access, name, signature, superName, interfaces);
	}
	
	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions)
	{		
		MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
        try {
			// Each method starts clean, so flags and cost describe only the method being visited;
			// '%' is a neutral kind that isTracked rejects.
			hasReturn = false;
			hasWait = false;
			hasStart = false;
			hasJoin = false;
			hasMonitor = false;	
			inTarget = false;
			cost = 0;
			lastKind = '%';
			
			methodName = name;
			methodDesc = desc;
			// Both name and descriptor must match, which singles out one overload.
			if (methodName.equals(targetName) && methodDesc.equals(targetDesc)) {
				inTarget = true;
			}
		} catch (Exception e) {
			return mv;
		}
         // The wrapper passes every callback on to mv, so downstream visitors still see the whole
         // method.
         return new MethodCostVisitor(Opcodes.ASM9, mv);
	}
    
    /* Adds up the byte code size of each instruction in the target method and tracks concurrency-related operations
     */
    class MethodCostVisitor extends MethodVisitor
	{
		public MethodCostVisitor(int api, MethodVisitor mv)
		{
			super(api, mv);
		}
		
		@Override
		public void visitTypeInsn(int opcode, String type)
		{
			if (inTarget) {
				cost += 3;
			}
			super.visitTypeInsn(opcode, type);
		}

		@Override
		public void visitFieldInsn(int opcode, String owner, String name, String desc)
		{
			super.visitFieldInsn(opcode, owner, name, desc);
			if (inTarget) {
				try {
					if (name.equals("this$0")) {
						cost += 3;
						return;
					}
				} catch (Exception e) {

				}

				cost += 3;
			}
		}

		@Override
		public void visitMethodInsn(int opcode, String owner, String name, String desc, boolean itf)
		{
			super.visitMethodInsn(opcode, owner, name, desc, itf);
			if (inTarget) {				
				// Calls are matched by name and descriptor only, not by owner, so any start()V, or
				// any join or wait with the listed descriptors, is treated as that thread
				// operation.
				if (name.equals("start") && desc.equals("()V")) {
					hasStart = true;// Listen for start in target method
					lastKind = 'S';
				} else if (name.equals("join") && (desc.equals("()V") || desc.equals("(J)V") || desc.equals("(JI)V"))) {
					hasJoin = true;
					lastKind = 'J';
				} else if (name.equals("wait") && (desc.equals("()V") || desc.equals("(J)V") || desc.equals("(JI)V"))) {
					hasWait = true;
					lastKind = 'W';
				}
				else {
					lastKind = '-';
				}
				cost += 3;
				// invokeinterface carries two extra operand bytes, so it adds 5 in total instead
				// of 3.
				if (Opcodes.INVOKEINTERFACE == opcode) {
					cost += 2;
				}		
				if (isTracked()){
								
				 trace.countKind(lastKind);
				  // The limit must be hit exactly. With cost 10 before a call to wait()V, cost
				  // becomes 13, so a limit of 13 records 'W', while a limit of 12 or 14 records
				  // nothing for this call.
				  if (cost	== limit) {
					trace.setKind(lastKind);
				  }
				}
			}
		}

		@Override
		public void visitLdcInsn(Object cst)
		{
			super.visitLdcInsn(cst);
			if (inTarget) {
				// Type, int, float and String constants add 2, and long and double constants add
				// 3; any other constant type adds nothing.
				if (cst instanceof Type || cst instanceof Integer || cst instanceof Float) {
					cost += 2;
				} else if (cst instanceof String) {
					cost += 2;
				} else if (cst instanceof Long || cst instanceof Double) {
					cost += 3;
				}
			}

		}

		@Override
		public void visitMultiANewArrayInsn(String desc, int dims)
		{
			super.visitMultiANewArrayInsn(desc, dims);
			if (inTarget) {
				cost += 4;
			}
		}

		@Override
		public void visitInsn(int opcode)
		{
			super.visitInsn(opcode);
			if (inTarget) {
				if (opcode == Opcodes.MONITORENTER) {
					hasMonitor = true;
					lastKind = 'M';
				} else if (opcode == Opcodes.MONITOREXIT) {
					lastKind = '+';
				} else if (opcode >= Opcodes.IRETURN && opcode <= Opcodes.RETURN || opcode == Opcodes.ATHROW) {
					hasReturn = true;
					lastKind = 'R';
				} else {
					lastKind = '-';
				}
				cost += 1;
				if (isTracked()){			
				 trace.countKind(lastKind);
				  if (cost	== limit) {
					trace.setKind(lastKind);
				  }
				}
			}
		}

		@Override
		public void visitIntInsn(int opcode, int operand)
		{
			super.visitIntInsn(opcode, operand);
			if (inTarget) {
				if (opcode == Opcodes.BIPUSH || opcode == Opcodes.NEWARRAY) {
					cost += 2;
				} else if (opcode == Opcodes.SIPUSH) {
					cost += 3;
				}
			}
		}

		@Override
		public void visitVarInsn(int opcode, int var)
		{
			super.visitVarInsn(opcode, var);
			if (inTarget) {
				if (hasStart) {
					hasStart = false;
				}
				cost += 1;
				// Slots 0 to 3 have one-byte short forms, while higher slots need an operand byte,
				// so accessing slot 4 costs 2.
				if (var > 3) {
					cost += 1;
				}
			}
		}

		@Override
		public void visitJumpInsn(int opcode, Label label)
		{
			super.visitJumpInsn(opcode, label);
			if (inTarget) {
				// A jump overwrites lastKind but never triggers counting itself.
				lastKind = '*';
				cost += 3;
			}
		}

		@Override
		public void visitIincInsn(int var, int increment)
		{
			super.visitIincInsn(var, increment);
			if (inTarget) {
				cost += 3;
			}
		}
		
		@Override
		public void visitTableSwitchInsn(int min, int max, Label dflt, Label[] labels)
		{
			super.visitTableSwitchInsn(min, max, dflt, labels);
			if (inTarget) {
			    // Adds 4 bytes per case plus a fixed 13, then rounds up to a multiple of 4. For
			    // example, from cost 10 with cases 0..2: 10+25 = 35, which rounds up to 36.
			    cost += ((max - min + 1) * 4) + 13;
		        int	mod = cost % 4;
		        if (mod > 0) {
			      cost += (4 - mod);
		        }
			}
		}

		@Override
		public void visitLookupSwitchInsn(Label dflt, int[] keys, Label[] labels)
		{
			super.visitLookupSwitchInsn(dflt, keys, labels);
			if (inTarget) {
				// Each key and label pair counts 8 bytes, plus a fixed 9, rounded up the same way.
				// For example, two keys from cost 8: 8+25 = 33, which rounds up to 36.
				cost += (keys.length * 8) + 9;
				int mod = cost % 4;
				if (mod > 0) {
					cost += (4 - mod);
				}
			}
		}
				
		@Override
		public void visitEnd(){
			if (inTarget) {
				if (methodName != null) {
					if (hasMonitor) {
						hasMonitor = false;
					}

				}
			}

			super.visitEnd();
		}
		
	}	
  }
