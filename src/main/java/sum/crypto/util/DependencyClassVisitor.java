package sum.crypto.util;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import java.util.List;

import org.apache.log4j.Logger;

import sum.depends.CallState;
import sum.depends.TypeUtil;
import sum.depends.xml.ClassesContent;
import sum.depends.xml.ClassesContent.ClassContent;
import sum.depends.xml.ClassesContent.ClassContent.Fields.Field;
import sum.depends.xml.ClassesContent.ClassContent.Methods.Method;
import sum.depends.xml.ClassesContent.ClassContent.Methods.Method.Allocs;
import sum.depends.xml.ObjectFactory;

/*
 *  Visit all methods in all interfaces, classes, innner classes, instance classes
 *
 */
/**
 * The Class DependencyClassVisitor.
 */
class DependencyClassVisitor extends ClassVisitor {

	/** The logger. */
	static Logger LOG = Logger.getLogger(DependencyClassVisitor.class.getName());

	/** The factory. */
	private ObjectFactory factory = null;

	/** The current class. */
	private ClassContent currentClass;

	/** The current method. */
	private Method currentMethod;
	/**
	 * Shared by every class and method this visitor sees, so it accumulates across scans.
	 */
	ClassContentCache model = null;

	/**
	 * Gets the model.
	 *
	 * @return the model
	 */
	protected ClassContentCache getModel() {
		return model;
	}

	/** The code size. */
	private int codeSize;

	/** The entry state. */
	CallState entryState = CallState.NONE;

	/** The saw entry. */
	private boolean sawEntry;

	/** The exits method. */
	boolean exitsMethod;

	/**
	 * Instantiates a dependency class visitor.
	 *
	 * @param path the path
	 */
	DependencyClassVisitor(String path) {
		// Constructed with no delegate class visitor, so the super calls below pass nothing
		// further on.
		super(Opcodes.ASM9);
		model = new ClassContentCache(path);
		factory = new ObjectFactory();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tsi.ext.objectweb.asm.ClassVisitor#visit(int, int, java.lang.String, java.lang.String, java.lang.String, java.lang.String[])
	 */
	@Override
	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {

		// A class name seen before reuses its entry; its superName and access stay as first
		// recorded.
		currentClass = model.findClassContent(name);

		if (null == currentClass) {
			currentClass = factory.createClassContent();
			currentClass.setName(name);
			currentClass.setSuperName(superName);
			currentClass.setAccess(access);
			model.getClassList().add(currentClass);

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tsi.ext.objectweb.asm.ClassVisitor#visitField(int, java.lang.String, java.lang.String, java.lang.String, java.lang.Object)
	 */
	@Override
	public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {

		try {
			// The Fields container is created on the first field, so classes without fields keep
			// it null.
			if (null == currentClass.getFields()) {
				ClassesContent.ClassContent.Fields fields = factory.createFields();
				currentClass.setFields(fields);
			}

			String returnType = null;
			List<Field> fields = currentClass.getFields().getFieldList();
			boolean add = false;
			// Fields match by name only; a repeated visit overwrites access and type on the
			// existing entry.
			Field field = findField(name, fields);
			if (null == field) {
				field = factory.createField();
				add = true;
			}

			field.setName(name);
			field.setAccess(access);
			field.setType(descriptorToName(desc));

			// TODO add signature
			if (add) {
				currentClass.getFields().getFieldList().add(field);
			}

		} catch (Exception e) {
			LOG.error(e);
		}
		// With no delegate set, the superclass returns null, so field annotations and attributes
		// are not visited.
		return super.visitField(access, name, desc, signature, value);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tsi.ext.objectweb.asm.ClassVisitor#visitMethod(int, java.lang.String, java.lang.String, java.lang.String, java.lang.String[])
	 */
	@Override
	public MethodVisitor visitMethod(final int access, final String name, final String desc, final String signature, final String[] exceptions) {
		try {

			// Per-method state is reset here because one visitor walks every method; these values
			// describe only the current method.
			exitsMethod = false;

			entryState = CallState.NONE;
			sawEntry = false;
			codeSize = 0;

			if (null == currentClass.getMethods()) {

				ClassesContent.ClassContent.Methods methods = factory.createMethods();
				currentClass.setMethods(methods);
			}
			ClassesContent.ClassContent.Methods.Method.Params params = null;

			ClassesContent.ClassContent.Methods.Method method = null;
			String returnType = typeName(Type.getReturnType(desc));
			Type[] types = Type.getArgumentTypes(desc);

			// TODO need array type check
			method = model.findMethodByTypes(name, returnType, types, currentClass.getMethods().getMethodList());
			if (null == method) {

				method = factory.createMethod();
				method.setName(name);
				method.setReturnType(returnType);
				// Stores the raw descriptor, e.g. "(ILjava/lang/String;)V".
				method.setSign(desc);

				// params from desc

				if (types.length > 0) {
					params = factory.createParams();

					for (int idx = 0; idx < types.length; ++idx) {
						ClassesContent.ClassContent.Methods.Method.Params.Param param = factory.createParam();
						param.setType(typeName(types[idx]));
						params.getParamList().add(param);
					}
					method.setParams(params);
				}

				currentClass.getMethods().getMethodList().add(method);

			}

			method.setAccess(access);
			// MethodBodyVisitor records allocations into this entry.
			currentMethod = method;

		} catch (Exception e) {
			LOG.error(e.toString());
		}
		MethodVisitor delegate = super.visitMethod(access, name, desc, signature, exceptions);
		// The wrapped delegate is null here, so instruction calls are observed but go no further.
		return new MethodBodyVisitor(Opcodes.ASM9, delegate);
	}

	private String typeName(Type type) {
		return TypeUtil.typeDescriptor(type);
	}
	
	/**
	 * Returns the first entry with this name; entries must have a non-null name.
	 */
	Field findField(String name, List<Field> list) {
		for (Field field : list) {
			if (field.getName().equals(name)) {
				return field;
			}
		}		
		return null;
	}
	/** TODO
	 * Descriptor to parameter type name.
	 *
	 * @param desc the desc
	 * @return the string
	 */
	String descriptorToName(String desc) {
		// Converts a field descriptor such as "I" or "Ljava/lang/String;" through TypeUtil.
		return typeName(Type.getType(desc)); // FIXME: track require ".*"	
	}

	/**
	 * The Class MethodBodyVisitor.
	 */
	class MethodBodyVisitor extends MethodVisitor {

		/**
		 * Instantiates a new method body visitor.
		 *
		 * @param api the api
		 * @param mv the mv
		 */
		public MethodBodyVisitor(int api, final MethodVisitor mv) {
			super(api, mv);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.tsi.ext.objectweb.asm.MethodVisitor#visitTypeInsn(int, java.lang.String)
		 */
		@Override
		public void visitTypeInsn(final int opcode, final String type) {
			// Each allocated type is recorded once per method, in the order it first appears.
			if ((opcode == Opcodes.NEW) || (opcode == Opcodes.NEWARRAY) || (opcode == Opcodes.ANEWARRAY)) {
				String newObjectType = null;

				Allocs allocs;
				allocs = currentMethod.getAllocs();
				if (null == allocs) {
					allocs = factory.createAllocs();

				}

				List<String> newList = allocs.getNewList();

				if (!newList.contains(type)) {
					newList.add(type);
					// Allocs is attached only when a type is added, so a method never holds an
					// empty Allocs.
					currentMethod.setAllocs(allocs);
				}
			}

			// codeSize estimates bytecode length: one opcode byte plus a two-byte constant-pool
			// index gives 3.
			codeSize += 3;
			super.visitTypeInsn(opcode, type);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.tsi.ext.objectweb.asm.MethodVisitor#visitFieldInsn(int, java.lang.String, java.lang.String, java.lang.String)
		 */
		@Override
		public void visitFieldInsn(final int opcode, final String owner, final String name, final String desc) {
			super.visitFieldInsn(opcode, owner, name, desc);

			try {
				// Outer-instance accesses are counted the same 3 bytes as any other field
				// instruction.
				if (name.equals("this$0")) {
					codeSize += 3;
					return;
				}
			} catch (Exception e) {
				LOG.error(e.toString());
			}
			codeSize += 3;
		}

		/**
		 * Visit method insn.
		 *
		 * @param opcode the opcode
		 * @param owner the owner
		 * @param name the name
		 * @param desc the desc
		 * @param itf the itf
		 */
		@Override
		public void visitMethodInsn(final int opcode, final String owner, final String name, final String desc, final boolean itf) {

			// Method calls are passed on without being counted toward codeSize.
			super.visitMethodInsn(opcode, owner, name, desc, itf);

		}

		@Override
		public void visitInsn(final int opcode) {
			super.visitInsn(opcode);
			// sawEntry stays true for the rest of the method even after a later MONITOREXIT.
			if (opcode == Opcodes.MONITORENTER) { // 194
				// FIXME can this be an exception path also?
				entryState = CallState.ENTERED;
				sawEntry = true;
			} else if (opcode == Opcodes.MONITOREXIT) { // 195
				entryState = CallState.EXITED; // FIXME can be recursive or exception exited but we assume serial set of calls for now.
			}
			// IRETURN through RETURN are the contiguous opcodes 172 to 177, covering every return
			// kind; ATHROW also ends the method.
			if ((opcode >= Opcodes.IRETURN && opcode <= Opcodes.RETURN) || (opcode == Opcodes.ATHROW)) {
				exitsMethod = true; // exception will also return.

			}

			// TODO make a table for this.
			codeSize += 1;
		}

		/**
		 * Visit int insn.
		 *
		 * @param opcode the opcode
		 * @param operand the operand
		 */
		@Override
		public void visitIntInsn(final int opcode, final int operand) {

			// BIPUSH and NEWARRAY take one operand byte, so 2 in total; SIPUSH takes two, so 3.
			// This call is not passed to the delegate.
			if ((opcode == Opcodes.BIPUSH) || (opcode == Opcodes.NEWARRAY)) {
				codeSize += 2; // TODO Opcode table
			} else if (opcode == Opcodes.SIPUSH) {
				codeSize += 3;
			}
			if (opcode == Opcodes.NEWARRAY) {
				String elementType = newArrayElementType(operand);
				if (null != elementType) {
					recordAlloc(elementType);
				}
			}
		}

		private void recordAlloc(String type) {
			Allocs allocs = currentMethod.getAllocs();
			if (null == allocs) {
				allocs = factory.createAllocs();
			}
			List<String> newList = allocs.getNewList();
			if (!newList.contains(type)) {
				newList.add(type);
				currentMethod.setAllocs(allocs);
			}
		}

		private String newArrayElementType(int operand) {
			switch (operand) {
			case Opcodes.T_BOOLEAN: return Type.BOOLEAN_TYPE.getDescriptor();
			case Opcodes.T_CHAR: return Type.CHAR_TYPE.getDescriptor();
			case Opcodes.T_FLOAT: return Type.FLOAT_TYPE.getDescriptor();
			case Opcodes.T_DOUBLE: return Type.DOUBLE_TYPE.getDescriptor();
			case Opcodes.T_BYTE: return Type.BYTE_TYPE.getDescriptor();
			case Opcodes.T_SHORT: return Type.SHORT_TYPE.getDescriptor();
			case Opcodes.T_INT: return Type.INT_TYPE.getDescriptor();
			case Opcodes.T_LONG: return Type.LONG_TYPE.getDescriptor();
			default: return null;
			}
		}

		/**
		 * Visit var insn.
		 *
		 * @param opcode the opcode
		 * @param var the var
		 */
		@Override
		public void visitVarInsn(final int opcode, final int var) {
			super.visitVarInsn(opcode, var);

			codeSize += 1; // opcode
			// Locals 0 to 3 have one-byte short forms; higher indices need an operand byte, e.g.
			// ALOAD 5 counts 2.
			if (var > 3) {
				codeSize += 1; // operand, if needed.
			}
		}

		/**
		 * Visit jump insn.
		 *
		 * @param opcode the opcode
		 * @param label the label
		 */
		@Override
		public void visitJumpInsn(final int opcode, final Label label) {
			// Opcode plus a 16-bit branch offset; not passed to the delegate.
			codeSize += 3; // or address label xref
		}

		/**
		 * Finish model.
		 */
		public void finishModel() {
			// Saves the whole shared model, not just the current method.
			model.save();
		}

		/**
		 * Gets the model name.
		 *
		 * @return the model name
		 */
		public String getModelName() {
			return model.exportXml();

		}
	}
}
