/*
 * Walks one class's bytecode through ASM and records, for each method, where synchronization
 * points split the code into segments and which fields each segment reads or writes. visit must
 * come first, because it creates classContent and fills accessClass, which visitField and
 * visitMethod then extend. visitMethod resets the per-method state held in the outer fields and
 * returns a MethodAnalyzer, whose callbacks estimate bytecode offsets, run a small lock and
 * tryLock state machine, open, close or renumber Seg entries, and log trace entries to
 * labelTracker. Its visitEnd trims the segments, turns them into sessions on the method's
 * LockState cell and classifies the method. After the whole class is visited, buildClassContent
 * merges the cells with repository data into a ClassRecord; sharedLockMap and sharedStates are
 * static and shared by every instance.
 */
package sum.depends;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Attribute;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import sum.core.AccessLevel;
import sum.core.AccessMode;
import sum.core.ClassRegistry;
import sum.core.ClassRepository;
import sum.core.Item;
import sum.core.LockState;
import sum.core.MemberInfo;
import sum.core.RaceLog;
import sum.core.Registry;
import sum.core.ResultCode;
import sum.core.TableDef;
import sum.core.TypeKind;
import sum.depends.xml.ClassesContent.ClassContent;
import sum.depends.xml.ClassesContent.ClassContent.Methods;
import sum.depends.xml.ClassesContent.ClassContent.Methods.Method;
import sum.depends.xml.ClassesContent.ClassContent.Methods.Method.AccSegments;
import sum.depends.xml.ClassesContent.ClassContent.Methods.Method.AccSegments.Seg;
import sum.depends.xml.ClassesContent.ClassContent.Methods.Method.Allocs;
import sum.depends.xml.ObjectFactory;
import sum.util.IndexedFlag;
import sum.util.LabeledEntry;
import sum.util.NamedCount;
import sum.util.ObjectStack;
import sum.util.SumConfig;

/**
 * Core ASM-based analyzer that walks class/method bytecode and collects
 * synchronization-related information into {@link sum.depends.xml} model objects.
 * The analyzer is invoked per class and keeps transient state for the current
 * method while building the serialized model output.
 */
class LockDependsAnalyzer extends ClassVisitor {

	/**
	 * Tag passed as the logger source in every RaceLog.log call of this class.
	 */
	private final static String CLASS_NAME = LockDependsAnalyzer.class.getName();
	private final static String OPTIONS_KEY = "iopts";

	/**
	 * Created once in the static initializer and shared by all instances; every class, method,
	 * segment and field model object is made through it.
	 */
	private static ObjectFactory objectFactory;
	/**
	 * Read once from configuration under OPTIONS_KEY; buildClassContent drops stream subclasses
	 * when it contains "1".
	 */
	private static String optionsValue;
	/**
	 * Synchronized set shared by all instances; collectSharedSets iterates it while holding its
	 * monitor, as iteration over a Collections.synchronizedSet requires.
	 */
	private final static Set<LockState> sharedStates;
	/**
	 * Model built for the class being visited; it is null before visit, so buildClassContent
	 * returns null when visit never ran.
	 */
	private ClassContent classContent;
	private Method currentMethod;
	/**
	 * Segment that receives field accesses; setSegmentLabel moves it to the segment at the current
	 * offset. lastSeg stays on the method's first segment and receives the argument entries from
	 * visitLocalVariable.
	 */
	private Seg currentSeg;
	private Seg lastSeg;
	/**
	 * Estimated bytecode offset of the next instruction, reset to 0 per method and advanced by
	 * each callback by a fixed size per instruction kind. Segments, trace entries and pending
	 * markers are keyed by it, and a segment whose offset was multiplied by -1 or -100 is one
	 * renumbered by an unlock, wait, join, acquire or monitor exit.
	 */
	private int offset;
	/**
	 * Per-method record of labels and their offsets; markDeadExcept and isAlive decide which
	 * segments propagateField copies accesses into.
	 */
	private LabelMap segmentTracker = null;
	/**
	 * Jump targets paired with the offset of the segment each jump leaves from; resolveJumps
	 * merges fields along these pairs at method end.
	 */
	private NamedEntryList fieldTracker = null;
	/**
	 * Follows reflective field-access chains (forName or getClass, getField or getDeclaredFields,
	 * then Field get or set) across locals and offsets; most callbacks call expire with the
	 * current offset first.
	 */
	private AccessTracker reflectionTracker = null;
	private int fieldLookups = 0;
	private int arrayLoadCount = 0;
	private int currentLocal = 0;
	private int loadCount = 0;
	private int localVarCounter = 0;
	/**
	 * Trace entries per method key (name plus descriptor), which buildClassContent attaches to the
	 * ClassRecord.
	 */
	private MonitorLog labelTracker = null;
	private MemberRef blockTracker = null;
	private NameSet2 nameSet2 = null;
	private NameSet semaphoreMethods = null;
	private FlagMap flagMap = null;
	private OffsetTable offsetTable = null;
	private ArrayList<LabeledEntry> pendingChecks = null;
	private ArrayList<String> pendingReturnNames = null;
	private int monitorExitIndex;
	/**
	 * NONE, ENTERED after a MONITORENTER until the next label, EXITED after a MONITOREXIT until a
	 * return, GOTO or label resets it.
	 */
	CallState monitorState = CallState.NONE;
	/**
	 * Current step of the lock recognizer: LOCK and UNLOCKED last only until the end of the call
	 * that set them, while TRYLOCK and TRY_ACQUIRE move through the RESULT_VARNR_SET,
	 * RESULT_LOADED and LABEL_NEXT states as the boolean result is stored, reloaded and branched
	 * on.
	 */
	LockKind lockState = LockKind.NONE;
	/**
	 * Static map from a jump's target label name to the tryLock, tryAcquire or monitor-exit
	 * context noted at the jump; visitLabel reads it when that label follows a return or throw.
	 * Because it is static, each visitMethod call, in any instance, clears it.
	 */
	private static HashMap<String, MethodContext> sharedLockMap;
	private ArrayList<ExceptionRange> tryCatchBlocks;
	private boolean popPending = false;
	private boolean isSynchronizedMethod;
	private boolean hasTryCatch;
	private boolean hasWaitCall;
	private boolean hasSemaphore;
	private boolean hasThreadOp;
	private boolean skipExitRecord;
	/**
	 * Calls whose names do not start with "<"; zero lets visitEnd consider the method for storage
	 * in nameSet2.
	 */
	private int nonInitCallCount;
	private boolean startPending;
	private boolean joinPending;
	private boolean returnSeen;
	private boolean waitPending;
	private boolean awaitPending;
	private boolean heldPending;
	private boolean enteredSeen;
	private boolean lockSeen;
	private StringBuffer textBuffer = null;
	private String currentKey = null;
	/**
	 * Local slot that the boolean result of tryLock or tryAcquire was stored into; -1 until an
	 * ISTORE follows the call.
	 */
	private int trylockVarIndex;
	private int waitDepth;
	private int acquireCount = 0;
	private boolean acquirePending;
	private int joinDepth;
	private int labelCount;
	private int unlockCount;
	private int lockCount;
	/**
	 * Local slot that held the lock object at a tryLock or tryAcquire, or -1 when the top frame
	 * already names a java.util.concurrent lock or Semaphore type and the frame is recorded
	 * instead.
	 */
	private int tryLockSite;
	private int jumpCount;
	private int enterCount;
	private int exitCount;
	/**
	 * For each ALOAD, the local, offset and load count keyed by instruction count; handleExitSite
	 * walks back through it from a MONITOREXIT.
	 */
	private IntArrayMap stackTracker = null;
	/**
	 * Opcode of every instruction, plus a name for types, fields and locals, keyed by
	 * instructionCount; visitInsn scans it backwards to find the array an array store writes to.
	 */
	private SlotStore instructionLog = null;
	/**
	 * Count of instructions visited in the current method, 1 for the first; it keys instructionLog
	 * and stackTracker and lets code look a fixed number of instructions back.
	 */
	int instructionCount = 0;
	private boolean selfAllocated;
	/**
	 * Offset just after a lock() call; a return visited at exactly that offset removes the lock
	 * segment again. Any zero-operand instruction resets it to -1.
	 */
	private int pendingReturnOffset;
	/**
	 * Offset and opcode of the last constant-pushing zero-operand instruction; a field write one
	 * byte later takes that constant as its written value.
	 */
	private PushedConstant pushedConstant;
	private boolean classLoaderUse = false;
	/**
	 * Class-level table holding the field columns from visitField and a LockState cell per method;
	 * it outlives each method and is read by buildClassContent.
	 */
	private TableDef accessClass;
	private LockState currentMethodInfo;
	private final static String READ_TAG = "r";
	private boolean hasVolatileField;
	private boolean hasLockedFieldRead;
	private int argCount;
	private boolean hasRefArgs;
	private InstrumentState registerTracker = new InstrumentState();
	private VariableIndices invokeTracker = new VariableIndices();
	/**
	 * Local slots pushed by each ALOAD and popped by field and array instructions, approximating
	 * which local's reference is on the operand stack.
	 */
	private ObjectStack<Integer> localStack;
	private IndexMultiMap indexMultiMap;
	private boolean storesThis;
	private boolean noAnalysis;
	private boolean hasBranchCall;
	/**
	 * ICONST_0 or ICONST_1 opcode pushed right after a reloaded tryLock result, -1 otherwise; an
	 * IF_ICMPNE uses it to tell which branch holds the lock.
	 */
	private int lastTrylockResult;

	private boolean analysisDisabled;

	private int classVersion;

	/**
	 * Bytes advanced since the last tracked field read, or -1 when none is pending; visitJumpInsn
	 * compares the read's line plus this count with its own offset to spot a branch on that field.
	 */
	private int pendingStep;
	private final NameOffset constantTracker = new NameOffset();
	private ValueSnapshot valueSnapshot;
	/**
	 * Argument slots the method loads, each with a flag that becomes true once an array store is
	 * seen while that slot is on top of localStack.
	 */
	private final List<IndexedFlag> indexedFlags = new ArrayList<IndexedFlag>();

	static {
		// Runs once when the class is initialized, so the options value and the shared collections
		// are common to every analyzer instance.
		SumConfig config = SumConfig.getInstance();
		objectFactory = new ObjectFactory();
		optionsValue = config.getCommonValue(OPTIONS_KEY);
		sharedStates = Collections.synchronizedSet(new HashSet<LockState>());
		sharedLockMap = new HashMap<String, MethodContext>();
	}

	/**
	 * Creates an analyzer using the given ASM API version and initializes state.
	 *
	 * @param api ASM API version.
	 */
	LockDependsAnalyzer(int api) {
		super(api);
		// Only this constructor builds the trackers; an analyzer made with the two-argument
		// constructor must call initState before any method is visited.
		initState();
	}

	/**
	 * Creates an analyzer that delegates to the next visitor in a chain.
	 *
	 * @param api ASM API version.
	 * @param cv  Next visitor in the chain.
	 */
	public LockDependsAnalyzer(int api, ClassVisitor cv) {
		super(api, cv);
	}

	/**
	 * When set, buildClassContent skips collectSharedSets, leaving lockedTypes null, so no
	 * segments are added and no methods are marked removed.
	 */
	protected final void setAnalysisDisabled(boolean disable) {
		analysisDisabled = disable;
	}

	/**
	 * Replaces every per-class tracker with a fresh one; a second call discards all state
	 * collected so far.
	 */
	protected final void initState() {
		valueSnapshot = new ValueSnapshot();
		segmentTracker = new LabelMap();
		fieldTracker = new NamedEntryList();
		reflectionTracker = new AccessTracker();
		textBuffer = new StringBuffer();
		labelTracker = new MonitorLog();
		accessClass = new TableDef();
		nameSet2 = new NameSet2();
		offsetTable = new OffsetTable();
		semaphoreMethods = new NameSet();
		flagMap = new FlagMap();
		pendingChecks = new ArrayList<LabeledEntry>();
		localStack = new ObjectStack<Integer>();
		indexMultiMap = new IndexMultiMap();
		tryCatchBlocks = new ArrayList<ExceptionRange>();
		pushedConstant = new PushedConstant();
		pendingReturnNames = new ArrayList<String>();
		blockTracker = new MemberRef();
		stackTracker = new IntArrayMap();
		instructionLog = new SlotStore();
	}

	/**
	 * Set by buildClassContent when propagateStates recorded events; a later buildClassContent
	 * then builds the record without propagating, and visitEnd may clear the segments of a method
	 * with a single unbalanced lock or unlock.
	 */
	protected void markNoAnalysis() {
		noAnalysis = true;
	}

	protected boolean isNoAnalysis() {
		return noAnalysis;
	}

	/**
	 * Starts the class by creating classContent and setting accessClass's name, visibility and
	 * kind flags. visitField, visitMethod and buildClassContent all depend on these, so this must
	 * run first; the thread, lock and condition flags set here let visitMethodInsn treat calls on
	 * this class like calls on those library types.
	 */
	@Override
	public void visit(final int version, final int access, final String name, final String signature, final String superName, final String[] interfaces) {
		classVersion = version;
		classContent = objectFactory.createClassContent();
		classContent.setName(name);
		classContent.setSuperName(superName);
		classContent.setAccess(access);
		hasVolatileField = false;
		hasLockedFieldRead = false;
		// The class in descriptor form, e.g. com/x/Foo gives Lcom/x/Foo;, matching the keys
		// visitFieldInsn and buildFieldInfos build for other owners.
		accessClass.setName("L" + name + ";");
		if ((access & Opcodes.ACC_FINAL) == Opcodes.ACC_FINAL) {
			accessClass.setNullable(true);
		} else {
			accessClass.setNullable(false);
		}
		accessClass.setLabel(superName);

		// Protected is tested before private and public, and a class with none of the three is
		// package-private; visitField and visitMethod map access the same way.
		if ((access & Opcodes.ACC_PROTECTED) == Opcodes.ACC_PROTECTED) {
			accessClass.setVisibility(AccessLevel.PROTECTED);
		} else if ((access & Opcodes.ACC_PRIVATE) == Opcodes.ACC_PRIVATE) {
			accessClass.setVisibility(AccessLevel.PRIVATE);
		} else if ((access & Opcodes.ACC_PUBLIC) == Opcodes.ACC_PUBLIC) {
			accessClass.setVisibility(AccessLevel.PUBLIC);
		} else {
			accessClass.setVisibility(AccessLevel.PACKAGE_PRIVATE);
		}
		// Only a direct Thread superclass, or a superclass whose name starts with
		// java/util/concurrent/locks/Reentrant, is recognized.
		if ("java/lang/Thread".equals(superName)) {
			classContent.setTFlag(true);
			accessClass.setPrimary(true);
		} else if ((superName != null) && superName.startsWith("java/util/concurrent/locks/Reentrant")) {
			classContent.setLFlag(true);
			accessClass.setIndexed(true);
		}
		if (interfaces != null) {
			for (String interf : interfaces) {
				if (interf.equals("java/util/concurrent/locks/Condition")) {
					classContent.setCFlag(true);
					accessClass.setRequired(true);
					break;
				}
			}
		}
		// A ClassLoader subclass is registered with the repository; classLoaderUse is also raised
		// by visitEnd when a method allocates a type whose name ends in ClassLoader.
		if (ClassRepository.isClassLoader(superName)) {
			accessClass.setUnique(true);
			ClassRepository.addClassLoader(name);
			classLoaderUse = true;
		}
		super.visit(version, access, name, signature, superName, interfaces);
	}

	@Override
	public void visitOuterClass(final String owner, final String name, final String desc) {
		super.visitOuterClass(owner, name, desc);
	}

	@Override
	public AnnotationVisitor visitAnnotation(final String desc, final boolean visible) {
		return super.visitAnnotation(desc, visible);
	}

	@Override
	public void visitAttribute(final Attribute attr) {
		super.visitAttribute(attr);
	}

	@Override
	public void visitInnerClass(final String name, final String outerName, final String innerName, final int access) {
		super.visitInnerClass(name, outerName, innerName, access);
	}

	@Override
	public void visitSource(final String source, final String debug) {
		super.visitSource(source, debug);
	}

	/**
	 * Adds one Item column per field to accessClass, keyed by field name, which visitFieldInsn and
	 * buildFieldInfos look up later. Any exception is logged and the field is still passed down
	 * the visitor chain.
	 */
	@Override
	public FieldVisitor visitField(final int access, final String name, final String desc, final String signature, final Object value) {
		try {
			if (null == classContent.getFields()) {
				ClassContent.Fields fields = objectFactory.createFields();
				classContent.setFields(fields);
			}

			List<ClassContent.Fields.Field> fieldArray = classContent.getFields().getFieldList();
			ClassContent.Fields.Field field = objectFactory.createField();
			Item aField = new Item();
			aField.setName(name);

			// Every field Item points at the same accessClass.
			aField.setDetails(accessClass);

			if ((access & Opcodes.ACC_PROTECTED) == Opcodes.ACC_PROTECTED) {
				aField.setParent(AccessLevel.PROTECTED);
			} else if ((access & Opcodes.ACC_PRIVATE) == Opcodes.ACC_PRIVATE) {
				aField.setParent(AccessLevel.PRIVATE);
			} else if ((access & Opcodes.ACC_PUBLIC) == Opcodes.ACC_PUBLIC) {
				aField.setParent(AccessLevel.PUBLIC);
			} else {
				aField.setParent(AccessLevel.PACKAGE_PRIVATE);
			}

			// A final field sets the visible flag, which buildFieldInfos later copies as safe and
			// final; a volatile field sets ready and hasVolatileField, which enables constant
			// tracking in initializers and changes the method classification in visitEnd.
			if ((access & Opcodes.ACC_FINAL) == Opcodes.ACC_FINAL) {
				aField.setVisible(true);
				accessClass.markChanged();
			}

			if ((access & Opcodes.ACC_STATIC) == Opcodes.ACC_STATIC) {
				aField.setEnabled(true);
			}

			if ((access & Opcodes.ACC_VOLATILE) == Opcodes.ACC_VOLATILE) {
				aField.setReady(true);
				hasVolatileField = true;
				accessClass.markChanged();
			}

			field.setName(name);
			field.setAccess(access);

			// A generic field carries a signature, so it gets no type string and no TypeKind.
			if (signature == null) {
				String sign = descriptorOf(desc);
				field.setType(sign);
				if (desc.length() == 1) {
					// The position in "ZCBSIFJD" plus one picks the case: "I" sits at index 4 and
					// reaches case 5, INT, while a letter not in the string gives 0 and the
					// default.
					switch ("ZCBSIFJD".indexOf(desc) + 1) {
					case 1:
						aField.setSource(TypeKind.BOOLEAN);
						break;
					case 2:
						aField.setSource(TypeKind.CHAR);
						break;
					case 3:
						aField.setSource(TypeKind.BYTE);
						break;
					case 4:
						aField.setSource(TypeKind.SHORT);
						break;
					case 5:
						aField.setSource(TypeKind.INT);
						break;
					case 6:
						aField.setSource(TypeKind.FLOAT);
						break;
					case 7:
						aField.setSource(TypeKind.LONG);
						break;
					case 8:
						aField.setSource(TypeKind.DOUBLE);
						break;
					default:
						break;
					}
				} else {
					// For desc Ljava/lang/String; the descriptor becomes java/lang/String and the
					// label Ljava/lang/String; again.
					aField.setLabel("L" + sign + ";");
					aField.setSource(TypeKind.REF);
				}
			}

			fieldArray.add(field);
			accessClass.addColumn(aField);
		} catch (Exception e) {
			RaceLog.log('E', CLASS_NAME, "vF", accessClass.getName() + " " + e.toString());
		}
		return super.visitField(access, name, desc, signature, value);
	}

	/**
	 * Starts a method: resets every per-method field, adds a Method model and a LockState cell,
	 * makes sure the method has a first segment at offset 0 and returns the MethodAnalyzer that
	 * fills them. This state lives in the outer object, so each method must be fully visited
	 * before the next visitMethod call, which is how ASM's ClassReader drives it. Exceptions are
	 * logged and the analyzer is still returned.
	 */
	@Override
	public MethodVisitor visitMethod(final int access, final String name, final String desc, final String signature, final String[] exceptions) {
		try {
			// reset the per-method state
			hasBranchCall = false;
			selfAllocated = false;
			argCount = 0;
			hasRefArgs = false;
			tryLockSite = -1;
			currentLocal = -1;
			fieldLookups = 0;
			arrayLoadCount = 0;
			loadCount = 0;
			monitorExitIndex = 0;
			instructionCount = 0;
			blockTracker.reset();
			pendingReturnNames.clear();
			segmentTracker.clear();
			fieldTracker.clear();
			reflectionTracker.reset();
			tryCatchBlocks.clear();
			popPending = false;
			pendingChecks.clear();
			localStack.clear();
			stackTracker.clear();
			instructionLog.clear();
			indexedFlags.clear();
			returnSeen = false;
			monitorState = CallState.NONE;
			waitPending = false;
			waitDepth = 0;
			acquireCount = 0;
			acquirePending = false;
			joinDepth = 0;
			startPending = false;
			joinPending = false;
			lockState = LockKind.NONE;
			enteredSeen = false;
			lockSeen = false;
			awaitPending = false;
			heldPending = false;
			hasWaitCall = false;
			hasThreadOp = false;
			hasTryCatch = false;
			hasSemaphore = false;
			nonInitCallCount = 0;
			offset = 0;
			pendingStep = -1;
			trylockVarIndex = -1;
			lastTrylockResult = -1;
			labelCount = 0;
			unlockCount = 0;
			lockCount = 0;
			enterCount = 0;
			exitCount = 0;
			jumpCount = 0;
			localVarCounter = 0;
			skipExitRecord = false;
			// The map is static, so this clear affects every instance.
			sharedLockMap.clear();
			registerTracker.clear();
			constantTracker.reset();
			valueSnapshot.reset();
			invokeTracker.reset();
			pushedConstant.reset();
			pendingReturnOffset = -1;
			if (null == classContent.getMethods()) {
				Methods methods = objectFactory.createMethods();
				classContent.setMethods(methods);
			}
			// Key of the method, e.g. run()V; labelTracker, nameSet2, semaphoreMethods and
			// offsetTable use it, and buildClassContent builds the same key from each Method.
			currentKey = name + desc;
			labelTracker.ensureEntries(currentKey);
			isSynchronizedMethod = (access & Opcodes.ACC_SYNCHRONIZED) == Opcodes.ACC_SYNCHRONIZED;
			currentMethodInfo = new LockState();
			currentMethodInfo.setSite(accessClass);
			// The tracked flag means static; slot numbering here and in the MethodAnalyzer depends
			// on it, since a static method's first argument is slot 0.
			if ((access & Opcodes.ACC_STATIC) == Opcodes.ACC_STATIC) {
				currentMethodInfo.setTracked(true);
			} else {
				currentMethodInfo.setTracked(false);
			}
			if ((access & Opcodes.ACC_SYNCHRONIZED) == Opcodes.ACC_SYNCHRONIZED) {
				currentMethodInfo.setExcluded(true);
			} else {
				currentMethodInfo.setExcluded(false);
			}
			if ((access & Opcodes.ACC_PROTECTED) == Opcodes.ACC_PROTECTED) {
				currentMethodInfo.setListener(AccessLevel.PROTECTED);
			} else if ((access & Opcodes.ACC_PRIVATE) == Opcodes.ACC_PRIVATE) {
				currentMethodInfo.setListener(AccessLevel.PRIVATE);
			} else if ((access & Opcodes.ACC_PUBLIC) == Opcodes.ACC_PUBLIC) {
				currentMethodInfo.setListener(AccessLevel.PUBLIC);
			} else {
				currentMethodInfo.setListener(AccessLevel.PACKAGE_PRIVATE);
			}
			String returnType = typeDescriptor(Type.getReturnType(desc));
			Type[] argumentTypes = Type.getArgumentTypes(desc);
			argCount = argumentTypes.length;
			Method method = objectFactory.createMethod();
			method.setName(name);
			method.setReturnType(returnType);
			method.setSign(desc);
			currentMethodInfo.setName(name);
			currentMethodInfo.setSignature(desc);
			currentMethodInfo.computeHash();
			if (argumentTypes.length > 0) {
				// local slot of the first argument, long/double arguments take two slots
				int first = currentMethodInfo.isTracked() ? 0 : 1;
				// Example: for an instance method (JLjava/lang/String;)V the long at index 0
				// raises wide to 1, so the String gets slot 1 + 1 + 1 = 3, after this in 0 and the
				// long in 1 and 2.
				int wide = 0;
				for (int index = 0; index < argumentTypes.length; index++) {
					String argDesc = fullTypeDescriptor(argumentTypes[index]);
					if (!argDesc.startsWith("L") && !argDesc.startsWith("[")) {
						if (argDesc.equals("J") || argDesc.equals("D")) {
							wide++;
						}
					} else {
						// Only reference and array arguments are indexed; hasRefArgs makes
						// visitEnd keep the segments of methods with no other synchronization
						// feature.
						currentMethodInfo.addIndex(argDesc, wide + index + first);
						hasRefArgs = true;
					}
				}
			}
			classContent.getMethods().getMethodList().add(method);
			method.setAccess(access);
			currentMethod = method;
			// A new Method has no segments yet, so the branch that creates one at offset 0 runs;
			// the other branch reuses an existing first segment.
			AccSegments segments = currentMethod.getAccSegments();
			if (null == segments) {
				segments = objectFactory.createAccSegments();
				currentMethod.setAccSegments(segments);
			}
			List<Seg> seglist = segments.getSegList();
			Iterator<Seg> it = seglist.iterator();
			Seg seg;
			if (false == it.hasNext()) {
				seg = objectFactory.createSeg();
				seg.setOffset(offset);
				seglist.add(seg);
			} else {
				seg = it.next();
			}
			currentSeg = seg;
			lastSeg = seg;
			// Registers the cell with accessClass; the class-level steps in buildClassContent
			// iterate these cells.
			accessClass.addCell(currentMethodInfo);
		} catch (Exception e) {
			RaceLog.log('E', CLASS_NAME, "vM", accessClass.getName() + " " + e.toString());
		}
		// The method visitor always uses ASM9, whatever api this analyzer was built with.
		MethodVisitor visitor = super.visitMethod(access, name, desc, signature, exceptions);
		return new MethodAnalyzer(Opcodes.ASM9, visitor);
	}

	/**
	 * textBuffer holds the dotted chain of consecutive GETFIELD names; every callback except
	 * visitFieldInsn clears it, and visitInsn keeps it across a DUP.
	 */
	private void clearBuffer() {
		textBuffer.delete(0, textBuffer.length());
	}

	/**
	 * Runs after offset has moved past the lock() call, so the lock segment starts at the next
	 * instruction; markDeadExcept retires the other tracked labels, and propagateField copies only
	 * into live ones.
	 */
	private void recordLock(ValueSnapshot snapshot) {
		lockSeen = true;
		setSegmentLabel("lock");
		segmentTracker.markDeadExcept(offset);
		recordLockEvent(offset, EventKind.LOCK, registerTracker.getTracker(), lockCount, snapshot);
		lockState = LockKind.NONE;
	}

	/**
	 * Opens a block segment at the given offset for a call the repository reports with a true site
	 * state, noting the number of non-constructor calls so far.
	 */
	private void recordBlock(int location1) {
		setSegmentLabel("block");
		segmentTracker.markDeadExcept(offset);
		recordLockSite(location1, nonInitCallCount, EventKind.LOCKCALL);
	}

	/**
	 * Receives the instructions of one method; it has no state of its own and updates the outer
	 * analyzer's fields. Each instruction callback increments instructionCount, logs the opcode in
	 * instructionLog and adds the instruction's estimated size to offset and, when running, to
	 * pendingStep.
	 */
	class MethodAnalyzer extends MethodVisitor {

		/**
		 * Creates a MethodAnalyzer.
		 *
		 * @param api ASM API version to use for the underlying {@link MethodVisitor}.
		 * @param parent ASM MethodVisitor to delegate calls to.
		 */
		public MethodAnalyzer(final int api, final MethodVisitor parent) {
			super(api, parent);
		}

		@Override
		public void visitTypeInsn(final int opcode, final String type) {
			clearBuffer();
			++instructionCount;
			instructionLog.putNamedSlot(instructionCount, opcode, type);
			reflectionTracker.expire(offset);
			if ((opcode == Opcodes.NEW) || (opcode == Opcodes.NEWARRAY) || (opcode == Opcodes.ANEWARRAY)) {
				Allocs allocs = currentMethod.getAllocs();
				if (null == allocs) {
					allocs = objectFactory.createAllocs();
				}
				List<String> list = allocs.getNewList();
				if (false == list.contains(type)) {
					list.add(type);
					currentMethod.setAllocs(allocs);
				}
				// A NEW of the class's own type makes later field accesses through a non-this
				// local count as accesses on another instance.
				if (type.equals(classContent.getName())) {
					selfAllocated = true;
				}
			}
			// NEW, ANEWARRAY and the other type instructions are counted as 3 bytes.
			offset += 3;
			super.visitTypeInsn(opcode, type);
		}

		/**
		 * Records one field access in the current segment and every open segment.
		 * Class-initializer writes of the class's own volatile fields are only mapped to their
		 * constant; other accesses are keyed owner/name, with :slot added when the object came
		 * from an argument, and each read or write merges into that key's access type.
		 */
		@Override
		public void visitFieldInsn(final int opcode, final String owner, final String name, final String desc) {
			super.visitFieldInsn(opcode, owner, name, desc);
			++instructionCount;
			try {
				Item aField = (Item) accessClass.getColumns().getRecords().get(name);
				boolean isReady = false;
				if (aField != null) {
					isReady = aField.isReady();
				}
				String currentName = currentMethod.getName();
				// In a class initializer only the class's own fields reach this branch, and only a
				// volatile PUTSTATIC maps a constant; the method then returns without any segment
				// access.
				if ((currentName.startsWith("<cl")) && (owner.equals(classContent.getName()))) {
					if ((isReady) && (opcode == Opcodes.PUTSTATIC)) {
						// The constant came from the one-byte instruction just before, e.g.
						// ICONST_1 recorded at 40 and the PUTSTATIC at 41.
						if (offset == (pushedConstant.getIndex() + 1)) {
							ClassRepository.putStringMapping(owner + "/" + name, pushedConstant.describeKind());
						} else {
							FrameStack fInfo = registerTracker.getTracker();
							if (fInfo != null) {
								int topIndex = fInfo.topLine();
								// The value came from a 3-byte instruction right before, whose
								// frame is on top; only a flagged frame of Boolean type maps its
								// internal name, and primitive descriptors map nothing.
								if (offset == (topIndex + 3)) {
									FrameEntry top = fInfo.peekTop();
									if (top != null) {
										if (top.isFlagged()) {
											String topDesc = top.getTypeDesc();
											if ((topDesc != null) && (topDesc.equals("Z") || topDesc.equals("I") ||
													topDesc.equals("S") || topDesc.equals("B") || topDesc.equals("C"))) {
												// primitive constant, nothing to map
											} else if (topDesc.contains("java/lang/Boolean")) {
												ClassRepository.putStringMapping(owner + "/" + name, top.getInternalName());
											}
										}
									} else if (constantTracker.getOffset() > -1) {
										ClassRepository.putStringMapping(owner + "/" + name, constantTracker.getName());
									}
								} else if ((constantTracker.getOffset() + 5) == offset) {
									ClassRepository.putStringMapping(owner + "/" + name, constantTracker.getName());
								}
							}
						}
					}
					offset += 3;
					return;
				}

				boolean trackThis = isTrackedField(owner, name, desc);
				boolean isStatic = false;
				Seg.Fields contextFields;

				// Inside constructors, accesses to fields owned by classes under
				// org/apache/commons/collections are dropped.
				if ((currentName.startsWith("<i")) && (owner.startsWith("org/apache/commons/collections"))) {
					offset += 3;
					return;
				}

				// isSelf starts true for the class's own fields but turns false when the method
				// takes an argument of this class or, in an instance method that allocates this
				// class, when the last loaded local is not slot 0; ownerIsSelf keeps the first
				// value.
				boolean isSelf = classContent.getName().equals(owner);
				boolean ownerIsSelf = isSelf;
				if (true == isSelf) {
					String methodSymbol = currentMethod.getSign();
					if (true == descriptorContains(methodSymbol, owner)) {
						isSelf = false;
					}
					if ((true == isSelf) && (true == selfAllocated)) {
						if (!currentMethodInfo.isTracked()) {
							if (!localStack.isEmpty()) {
								int top = localStack.peek();
								if (0 != top) {
									isSelf = false;
								}
							}
						}
					}
				}

				boolean isRead = false;
				boolean unbox = false;
				switch (opcode) {
				case Opcodes.GETSTATIC:
					isRead = true;
					isStatic = true;
					break;
				case Opcodes.PUTSTATIC:
					isStatic = true;
					break;
				// Consecutive GETFIELDs of a then b leave "a.b" in textBuffer, which becomes the
				// resolved name.
				case Opcodes.GETFIELD:
					isRead = true;
					if (0 < textBuffer.length()) {
						textBuffer.append(".");
					}
					textBuffer.append(name);
					// A field that is neither an object nor an object array ends the chain, so the
					// buffer is cleared after the access is recorded.
					if ((false == desc.startsWith("L")) && (false == desc.startsWith("[L"))) {
						unbox = true;
					}
					break;
				default:
					break;
				}

				StringBuilder builder = new StringBuilder(owner);
				builder.append("/").append(name);
				String label = builder.toString();
				// Logged as descriptor=owner/name, e.g. [I=com/x/Foo/arr, the form the array-store
				// scan in visitInsn splits on "=".
				instructionLog.putNamedSlot(instructionCount, opcode, desc + "=" + label);
				// For other instances the argument slot is appended: in an instance method with
				// two arguments, a load of slot 2 gives com/x/Foo/count:2, while slot 0 and
				// non-argument locals add nothing; a static method accepts slots 0 to argCount-1.
				if (!isSelf) {
					if (invokeTracker.hasNoIndices() || isNotSkipped(owner)) {
						if (!localStack.isEmpty()) {
							Integer top = localStack.peek();
							if (true == currentMethodInfo.isTracked()) {
								if (top < argCount) {
									builder.append(":");
									builder.append(String.valueOf(top));
								}
							} else {
								if ((top > 0) && (top <= argCount)) {
									builder.append(":");
									builder.append(String.valueOf(top));
								}
							}
						}
					} else {
						// Reached only when isNotSkipped already returned false, so accesses on an
						// object built in this method and held in a local now on the stack are
						// dropped.
						if (false == isNotSkipped(owner)) {
							offset += 3;
							return;
						}
					}
				}

				// The object reference is consumed; PUTFIELD also pops a second entry for the
				// stored value.
				if (!localStack.isEmpty()) {
					localStack.pop();
					if (opcode == Opcodes.PUTFIELD) {
						if (!localStack.isEmpty()) {
							localStack.pop();
						}
					}
				}

				String fieldType;
				if (isRead) {
					fieldType = READ_TAG;
					MemberRef ref = null;

					// A read exactly three bytes after an access$ call, i.e. right after that
					// 3-byte instruction, is linked to the call's MemberRef; otherwise the pending
					// reference is dropped.
					int p = blockTracker.getIndex();
					if ((p > -1) && (3 == offset - p)) {
						ref = blockTracker;
					} else {
						blockTracker.reset();
					}

					// Pushes a frame for the read at the current offset and starts pendingStep at
					// 0, which the end of this method raises to 3.
					registerTracker.pushFrame(label, desc, isStatic, offset, ref, instructionCount);
					pendingStep = 0;
				} else {
					fieldType = "w";
				}

				// java/lang owners with java/ reference types and this$0 are not tracked.
				if (true == trackThis) {
					String key = builder.toString();

					contextFields = currentSeg.getFields();
					if (null == contextFields) {
						contextFields = objectFactory.createSegFields();
						currentSeg.setFields(contextFields);
					}

					List<Seg.Fields.Field> fieldArray = contextFields.getFieldList();

					boolean isFound = false;
					String resolved = null;
					Seg.Fields.Field fld = null;
					for (Iterator<Seg.Fields.Field> it = fieldArray.iterator(); it.hasNext();) {
						fld = it.next();
						if (key.equals(fld.getName())) {
							isFound = true;
							resolved = fld.getResolved();
							break;
						}
					}

					if (false == isFound) {
						fld = objectFactory.createSegField();
						fld.setName(key);
						fld.setStatic(isStatic);
						fld.setFieldType(desc);
					}

					// atStartLabel means a constant was pushed by the instruction just before this
					// one.
					boolean atStartLabel = false;
					if (offset == (pushedConstant.getIndex() + 1)) {
						atStartLabel = true;
					}
					// A second access of a different kind makes the access type rw. A repeated
					// write keeps the recorded value only when it stores the same constant, while
					// a differing constant resets pushedConstant, as does a repeated read. In
					// constructors a volatile field's constant is also mapped in the repository.
					String currentAccess = fld.getAccType();
					if (currentAccess != null) {
						if (false == currentAccess.contains(fieldType)) {
							fld.setAccType("rw");
							pushedConstant.reset();
						} else if (fieldType.equals("w")) {
							if (true == atStartLabel) {
								if (fld.getWriteValue() != pushedConstant.getKind()) {
									pushedConstant.reset();
								} else {
									fld.setWriteValue(pushedConstant.getKind());
									if ((currentName.startsWith("<i"))) {
										if (true == isReady) {
											ClassRepository.putStringMapping(key, pushedConstant.describeKind());
										}
									}
								}
							}
						} else {
							pushedConstant.reset();
						}
					} else {
						fld.setAccType(fieldType);
						if (true == atStartLabel) {
							fld.setWriteValue(pushedConstant.getKind());
							if ((currentName.startsWith("<i"))) {
								if ((true == isReady && fieldType.equals("w"))) {
									ClassRepository.putStringMapping(key, pushedConstant.describeKind());
								}
							}
						}
					}

					// GETFIELD takes the dotted chain as the resolved name; PUTFIELD sets the bare
					// name only if nothing was resolved before.
					switch (opcode) {
					case Opcodes.GETFIELD:
						fld.setResolved(textBuffer.toString());
						break;
					case Opcodes.PUTFIELD:
						if (null == resolved) {
							fld.setResolved(name);
						}
						break;
					default:
						break;
					}

					if (false == isFound) {
						fieldArray.add(fld);
					}

					if (unbox) {
						textBuffer.delete(0, textBuffer.length());
					}

					// For another class's fields, flagMap caches per Lowner;name whether the field
					// is volatile and final. An owner the repository does not know marks the field
					// with a question flag and registers this method's cell under that owner and
					// field. A volatile field read sets hasLockedFieldRead, which changes the
					// classification in visitEnd.
					if (false == ownerIsSelf) {
						String identifier = "L" + owner + ";";
						String fieldIdentifier = identifier + name;
						FlagSet flagSet = flagMap.getFlags(fieldIdentifier);
						if (flagSet != null) {
							if (flagSet.isKnown()) {
								fld.setVolatile(flagSet.isVolatile());
								fld.setFinal(flagSet.isFinal());
								if (flagSet.isVolatile()) {
									hasLockedFieldRead = true;
								}
							} else {
								fld.setQuestion(true);
							}
						} else {
							// checkFieldLock fills flags[0] with volatile and flags[1] with final.
							boolean flags[] = new boolean[2];

							if (true == ClassRepository.checkFieldLock(identifier, name, flags)) {
								fld.setVolatile(flags[0]);
								fld.setFinal(flags[1]);
								flagMap.putFlags(fieldIdentifier, true, flags[0], flags[1]);
								if (flags[0]) {
									hasLockedFieldRead = true;
								}
							} else {
								flagMap.putFlags(fieldIdentifier, false, false, false);
								ClassRepository.registerMethod(identifier, name, currentMethodInfo);
								fld.setQuestion(true);
							}
						}
					}

					// Copies the access into every open segment that lacks a field of this name.
					propagateField(0, key, fld);
				}
			} catch (Exception e) {
				RaceLog.log('E', CLASS_NAME, "vfin", accessClass.getName() + " " + e.toString());
			}
			offset += 3;

			// pendingStep was set to 0 for a read above, so it now counts the 3 bytes of this
			// instruction.
			if (pendingStep != -1) {
				pendingStep += 3;
			}
		}

		/**
		 * Returns false for this$0 and for fields of java/lang classes whose type is a java/
		 * reference; everything else is tracked.
		 */
		boolean isTrackedField(String owner, String name, String desc) {
			boolean result = true;
			if ((owner.startsWith("java/lang/")) && (desc.startsWith("Ljava/"))) {
				result = false;
				return result;
			}
			if (name.equals("this$0")) {
				result = false;
			}

			return result;
		}

		/**
		 * Adds a copy of srcField to each segment whose label is still alive and whose offset has
		 * a segment, unless one matches already: by name when key is 0, otherwise by read value
		 * id. Copies take key as their read value.
		 */
		private void propagateField(int key, String value, Seg.Fields.Field srcField) {
			boolean fieldFound = false;
			List<Seg.Fields.Field> fieldArray;
			for (ThreadRecord indField : segmentTracker.values()) {
				if (indField.isAlive()) {
					int segOffset = indField.getThreadId();

					Seg targetSegment = findSegment(currentMethod, segOffset);
					if (null == targetSegment) {
						continue;
					}
					Seg.Fields contextFields = targetSegment.getFields();
					if (null == contextFields) {
						contextFields = objectFactory.createSegFields();
						targetSegment.setFields(contextFields);
					}
					fieldArray = contextFields.getFieldList();
					fieldFound = false;
					Iterator<Seg.Fields.Field> itf = fieldArray.iterator();
					for (; itf.hasNext();) {
						Seg.Fields.Field indFld = itf.next();
						if (key == 0) {
							if (false == value.equals(indFld.getName())) {
								continue;
							}
						} else {
							if (key != indFld.getReadValue()) {
								continue;
							}
						}
						fieldFound = true;
						break;
					}

					if (false == fieldFound) {
						Seg.Fields.Field dupField = objectFactory.createSegField();
						dupField.setName(value);
						dupField.setStatic(srcField.isStatic());
						dupField.setAccType(srcField.getAccType());
						dupField.setFieldType(srcField.getFieldType());
						dupField.setResolved(srcField.getResolved());
						dupField.setReadValue(key);
						dupField.setQuestion(srcField.isQuestion());
						dupField.setVolatile(srcField.isVolatile());
						dupField.setFinal(srcField.isFinal());
						dupField.setWriteValue(srcField.getWriteValue());
						fieldArray.add(dupField);
					}
				}
			}
		}

		/**
		 * Classifies the call and updates the matching pending flag or lock state, then advances
		 * offset and acts on lock, unlock or repository-reported sites. Thread start and join,
		 * Object.wait, Semaphore, Lock, Condition, reflection and access$ calls each have a
		 * branch; any other non-constructor call is queued in pendingChecks for visitEnd.
		 */
		@Override
		public void visitMethodInsn(final int opcode, final String owner, final String name, final String desc, final boolean itf) {
			super.visitMethodInsn(opcode, owner, name, desc, itf);

			instructionCount++;
			instructionLog.putSlot(instructionCount, opcode);
			clearBuffer();

			// Any call other than Boolean.booleanValue ends a pending field-read count, so an
			// unboxed field value is still recognized at the next branch.
			if (!name.equals("booleanValue") || !owner.equals("java/lang/Boolean")) {
				pendingStep = -1;
			}

			int startPos = offset;
			Boolean siteState = null;
			// Remembers the constructed owner and this offset so a following ASTORE can bind the
			// new object's local in invokeTracker.
			if (name.startsWith("<i")) {
				invokeTracker.setPendingKey(owner, offset);
			} else if (name.startsWith("<cl")) {
			} else {
				// start()V counts when the owner is Thread, when this class extends Thread, or
				// when the repository knows thread sites for the owner.
				if (name.equals("start") && desc.equals("()V")) {
					if (owner.equals("java/lang/Thread") || classContent.isTFlag() || ClassRepository.hasThreadSites("L" + owner + ";")) {
						startPending = true;
						hasThreadOp = true;
					}
				}

				else if (name.equals("join") && (desc.equals("()V") || desc.equals("(J)V") || desc.equals("(JI)V"))) {
					if (owner.equals("java/lang/Thread") || classContent.isTFlag() || ClassRepository.hasThreadSites("L" + owner + ";")) {
						joinPending = true;
						hasThreadOp = true;
						joinDepth = joinCode(desc);
					}
				}

				else if (name.equals("wait")) {
					// The owner is not checked; waitCode returns 0 for any descriptor other than
					// the three Object.wait forms, and then nothing is pending.
					waitDepth = waitCode(desc);
					if (waitDepth > 0) {
						waitPending = true;
						hasWaitCall = true;
					}
				}

				else if (owner.equals("java/util/concurrent/Semaphore")) {
					if (name.equals("acquire") || name.equals("acquireUninterruptibly") || name.equals("release")) {
						hasSemaphore = true;
						acquireCount = acquireCode(desc);
						acquirePending = true;
					} else if (name.equals("tryAcquire")) {
						lockState = LockKind.TRY_ACQUIRE;
						markTryAcquire();
						hasSemaphore = true;
					}
				}

				else if ((name.equals("lock") || name.equals("lockInterruptibly")) && (desc.equals("()V"))) { // lock.lock() or lock.lockInterruptibly()
					// Interface calls count only on Lock or ReadWriteLock; the three INVOKEVIRTUAL
					// branches have the same effect, so every virtual lock()V or
					// lockInterruptibly()V counts whatever its owner.
					if (opcode == Opcodes.INVOKEINTERFACE) {
						if (owner.equals("java/util/concurrent/locks/Lock") || owner.equals("java/util/concurrent/locks/ReadWriteLock")) {
							lockState = LockKind.LOCK;
							lockCount++;
						}
					} else if (opcode == Opcodes.INVOKEVIRTUAL) {
						if (owner.equals(classContent.getName()) && classContent.isLFlag()) {
							lockState = LockKind.LOCK;
							lockCount++;
						} else if (!owner.equals("java/util/concurrent/locks/ReentrantLock") && !owner.equals("java/util/concurrent/locks/ReentrantReadWriteLock")) {
							lockState = LockKind.LOCK;
							lockCount++;
						} else {
							lockState = LockKind.LOCK;
							lockCount++;
						}
					}
				}

				else if (name.equals("tryLock")) { // tryLock(long timeout, TimeUnit unit) or tryLock()
					// Matched by name alone, so tryLock() and tryLock(long, TimeUnit) both start
					// the TRYLOCK sequence; markTryLock notes where the lock object came from.
					if (opcode == Opcodes.INVOKEINTERFACE) {
						if (owner.equals("java/util/concurrent/locks/Lock") || owner.equals("java/util/concurrent/locks/ReadWriteLock")) {
							lockState = LockKind.TRYLOCK;
							markTryLock();
						}
					} else if (opcode == Opcodes.INVOKEVIRTUAL) {
						if (owner.equals(classContent.getName()) && classContent.isLFlag()) { // lock.tryLock()
							lockState = LockKind.TRYLOCK;
							markTryLock();
						} else if (!owner.equals("java/util/concurrent/locks/ReentrantLock") && !owner.equals("java/util/concurrent/locks/ReentrantReadWriteLock")) { // extended class, lock.tryLock()
							lockState = LockKind.TRYLOCK;
							markTryLock();
						} else {
							lockState = LockKind.TRYLOCK;
							markTryLock();
						}
					}
				}

				else if (name.equals("unlock") && desc.equals("()V")) {
					// As with lock, every INVOKEVIRTUAL branch gives UNLOCKED.
					if (opcode == Opcodes.INVOKEINTERFACE) {
						if (owner.equals("java/util/concurrent/locks/Lock") || owner.equals("java/util/concurrent/locks/ReadWriteLock")) {
							lockState = LockKind.UNLOCKED;
							++unlockCount;
						}
					} else if (opcode == Opcodes.INVOKEVIRTUAL) {
						if (owner.equals(classContent.getName()) && classContent.isLFlag()) {
							lockState = LockKind.UNLOCKED;
							++unlockCount;
						} else if (!owner.equals("java/util/concurrent/locks/ReentrantLock") && !owner.equals("java/util/concurrent/locks/ReentrantReadWriteLock")) {
							lockState = LockKind.UNLOCKED;
							++unlockCount;
						} else {
							lockState = LockKind.UNLOCKED;
							++unlockCount;
						}
					}
				}

				else if (desc.equals("()Z") && (name.equals("isHeldByCurrentThread") || name.equals("isWriteLockedByCurrentThread"))
						&& opcode == Opcodes.INVOKEVIRTUAL
						&& ((owner.equals(classContent.getName()) && classContent.isLFlag())
								|| owner.equals("java/util/concurrent/locks/ReentrantLock")
								|| owner.equals("java/util/concurrent/locks/ReentrantReadWriteLock"))) {
					// Consumed by the next idle visitLabel, which opens a held-by-current-thread
					// segment.
					heldPending = true;
				}

				else if (name.startsWith("await")) {
					// Recognized on Condition, on this class when it implements Condition, or on
					// owners the repository reports with synchronized sites; waitDepth then comes
					// from awaitSiteCode.
					if (opcode == Opcodes.INVOKEINTERFACE) {
						if (owner.equals("java/util/concurrent/locks/Condition")) {
							awaitPending = true;
							waitDepth = awaitSiteCode(name, desc);
						}
					} else if (opcode == Opcodes.INVOKEVIRTUAL) {
						if (owner.equals(classContent.getName()) && classContent.isCFlag()) {
							awaitPending = true;
							waitDepth = awaitSiteCode(name, desc);
						} else if (ClassRepository.hasSynchronizedSites("L" + owner + ";")) {
							awaitPending = true;
							waitDepth = awaitSiteCode(name, desc);
						}
					}
				}

				else if (name.equals("getClass") && desc.equals("()Ljava/lang/Class;") && owner.equals("java/lang/Object")) {
					// Registers a pending reflective chain at the offset after this 3-byte call,
					// tied to the local loaded last.
					reflectionTracker.addPending(offset + 3, currentLocal);
				}

				else if (owner.equals("java/lang/reflect/Field")) {
					// A get or set call on a reflected Field becomes a read or write of the
					// tracked name. fID 0 means the field was looked up by name and is matched by
					// name; a non-zero id matches a field's read value.
					boolean isSet = false;
					boolean isGet = AccessTracker.isGetterName(name);
					if (false == isGet) {
						isSet = AccessTracker.isSetterName(name);
					}
					if ((isGet || isSet) && !reflectionTracker.hasNoAccesses()) {
						String text = reflectionTracker.currentName();
						if (text != null) {
							MemberAccess access = reflectionTracker.currentAccess();
							int fID = reflectionTracker.computeValue(access);
							int accessOffset = access.offset;
							Seg.Fields.Field field = null;
							Seg.Fields contextFields = currentSeg.getFields();
							if (null == contextFields) {
								contextFields = objectFactory.createSegFields();
								currentSeg.setFields(contextFields);
							}
							List<Seg.Fields.Field> fieldArray = contextFields.getFieldList();
							boolean isSegmented = false;
							String resolved = null;

							if (0 == fID) {
								for (Iterator<Seg.Fields.Field> it = fieldArray.iterator(); it.hasNext();) {
									field = it.next();
									if (text.equals(field.getName())) {
										isSegmented = true;
										resolved = field.getResolved();
										break;
									}
								}
							} else {
								for (Iterator<Seg.Fields.Field> it = fieldArray.iterator(); it.hasNext();) {
									field = it.next();
									if (fID == field.getReadValue()) {
										isSegmented = true;
										break;
									}
								}
							}

							if (false == isSegmented) {
								field = objectFactory.createSegField();
								field.setName(text);
								field.setStatic(false);
								if (fID != 0) {
									field.setReadValue(fID);
								}
							}

							// The field type becomes r_ plus the access offset, e.g. r_42, which
							// buildFieldInfos recognizes by its leading r and buildClassContent
							// parses back to 42.
							field.setFieldType(READ_TAG + "_" + String.valueOf(accessOffset));

							String currentAccess = true == isGet ? READ_TAG : "w";
							String oldAccess = field.getAccType();
							if (null != oldAccess) {
								if (false == oldAccess.contains(currentAccess)) {
									field.setAccType("rw");
								}
							} else {
								field.setAccType(currentAccess);
							}

							if ((resolved == null) && (fID == 0)) {
								field.setResolved(reflectionTracker.currentKey());
							}
							if (false == isSegmented) {
								fieldArray.add(field);
							}

							propagateField(fID, text, field);
						}
					}
				}

				else if (owner.equals("java/lang/Class")) {
					// forName either closes an open chain or starts one; getField and
					// getDeclaredField commit with a running lookup count, while getDeclaredFields
					// marks the array result for the AALOAD handling in visitInsn.
					if (name.equals("forName")) {
						if (false == reflectionTracker.tryClose(offset, offset + 3, currentLocal)) {
							reflectionTracker.addPending(offset + 3, currentLocal);
						}
					} else if (name.equals("getField") || name.equals("getDeclaredField")) {
						++fieldLookups;
						reflectionTracker.commit(offset + 3, fieldLookups, false, -1);
					} else if (name.equals("getDeclaredFields")) {
						reflectionTracker.commitHandled(offset + 3);
					}
				}

				else if (name.startsWith("access$")) {
					// Remembered so that a field read right after the call links to it.
					blockTracker.assign(offset, owner, name, desc);
				}

				else {
					// Key in the form Lowner;namedesc, e.g.
					// Ljava/util/List;add(Ljava/lang/Object;)Z, stored with the current segment's
					// offset and whether this was loaded just before; visitEnd turns these into
					// ranges on the cell.
					StringBuilder builder = new StringBuilder("L");
					builder.append(owner);
					builder.append(";");
					builder.append(name);
					builder.append(desc);
					LabeledEntry le = new LabeledEntry(builder.toString(), currentSeg.getOffset(), storesThis);

					pendingChecks.add(le);

					// Only when the repository is not enabled is a site state fetched by the key's
					// hash; true opens a block segment and false closes the segment of the label
					// that started at the current label count.
					if (false == ClassRepository.isEnabled()) {
						siteState = ClassRepository.getSiteState(builder.toString().hashCode());
					}
				}
			}

			ValueSnapshot snapshot = null;
			String leadString = null;
			// Lock, unlock and tryLock calls copy the value snapshot when the lock object came
			// from the call right before, or from the call two instructions before with a
			// CHECKCAST between, whose type becomes leadString.
			if (false == name.startsWith("<")) {
				++nonInitCallCount;
				if ((Opcodes.INVOKEVIRTUAL == opcode) || (Opcodes.INVOKEINTERFACE == opcode) || (Opcodes.INVOKESTATIC == opcode)) {
					if ((lockState == LockKind.LOCK) || (lockState == LockKind.UNLOCKED) || (lockState == LockKind.TRYLOCK)) {
						int pos = valueSnapshot.getEnd();
						int diff = instructionCount - pos;
						if (1 == diff) {
							snapshot = new ValueSnapshot(valueSnapshot);
						} else if (2 == diff) {
							// the lock object was cast right before the call
							NamedCount ni = instructionLog.getSlot(instructionCount - 1);
							if (ni.getCount() == Opcodes.CHECKCAST) {
								leadString = ni.getName();
								snapshot = new ValueSnapshot(valueSnapshot);
							}
						}
					}

					// A call whose descriptor contains ")L" becomes the latest value source; any
					// other call clears it.
					if (desc.contains(")L")) {
						valueSnapshot.assign(name, desc, owner, offset, opcode, instructionCount);
					} else {
						valueSnapshot.reset();
					}
				}
			} else {
				valueSnapshot.reset();
			}

			reflectionTracker.expire(offset);

			int oldOffset = offset;

			// Invoke instructions are counted as 3 bytes, INVOKEINTERFACE as 5.
			offset += 3;

			if (Opcodes.INVOKEINTERFACE == opcode) {
				offset += 2;
			}

			// pendingReturnOffset lets a return at exactly the next offset remove the lock segment
			// again.
			if (lockState == LockKind.LOCK) {
				recordLock(snapshot);
				lockState = LockKind.NONE;
				pendingReturnOffset = offset;
			} else if (lockState == LockKind.UNLOCKED) {
				lockSeen = true;
				lockState = LockKind.NONE;
				recordUnlockAt(oldOffset - 1, currentLocal, snapshot, leadString);
			} else if (null != siteState) {
				hasBranchCall = true;
				if (siteState) {
					recordBlock(offset);
				} else {
					recordUnlockCall();
				}
			}
			// Adds the call's full size, 3 or 5, to a running field-read count.
			if (pendingStep != -1) {
				pendingStep += (offset - startPos);
			}
			// storesThis describes only the load just before this call.
			storesThis = false;
		}

		/**
		 * Advances offset by 2 for int, float, String and Type constants and by 3 for long and
		 * double. String constants feed the reflection tracker, and in constructors and class
		 * initializers of classes with volatile fields the constant and its offset go to
		 * constantTracker for visitFieldInsn.
		 */
		@Override
		public void visitLdcInsn(final Object cst) {
			super.visitLdcInsn(cst);

			++instructionCount;
			instructionLog.putSlot(instructionCount, Opcodes.LDC);
			clearBuffer();

			int opCodeIncrement = 0;
			reflectionTracker.expire(offset);
			// A class constant whose name contains a slash is attached to the register tracker at
			// this offset.
			if (cst instanceof Type) {
				String nameString = TypeUtil.typeToString((Type) cst);
				if (nameString.contains("/")) {
					registerTracker.setLabel(offset, nameString);
				}
				opCodeIncrement = 2;
			} else if ((cst instanceof Integer) || (cst instanceof Float)) {
				opCodeIncrement = 2;
				if ((currentMethod != null) &&
						(currentMethod.getName().startsWith("<"))) {
					if (hasVolatileField) {
						constantTracker.set(String.valueOf(cst), offset);
					}
				}
			} else if (cst instanceof String) {
				opCodeIncrement = 2;

				// A String continues the open reflection chain when there is one; otherwise it
				// starts a chain tied to the offsets two and four bytes ahead.
				if (true == reflectionTracker.hasCurrent()) {
					reflectionTracker.setPendingName(cst.toString());
				} else {
					reflectionTracker.begin(cst.toString(), offset + 2, offset + 4);
				}
				if ((currentMethod != null) &&
						(currentMethod.getName().startsWith("<"))) {
					if (hasVolatileField) {
						constantTracker.set(String.valueOf(cst), offset);
					}
				}
			} else if ((cst instanceof Long) || (cst instanceof Double)) {
				opCodeIncrement = 3;
			}
			offset += opCodeIncrement;
			if (pendingStep != -1) {
				pendingStep += opCodeIncrement;
			}
		}

		/**
		 * MULTIANEWARRAY is counted as 4 bytes.
		 */
		@Override
		public void visitMultiANewArrayInsn(final String desc, final int dims) {
			super.visitMultiANewArrayInsn(desc, dims);
			++instructionCount;
			instructionLog.putSlot(instructionCount, Opcodes.MULTIANEWARRAY);

			clearBuffer();

			reflectionTracker.expire(offset);
			offset += 4;

			if (pendingStep != -1) {
				pendingStep += 4;
			}
		}

		/**
		 * Handles the zero-operand instructions, each counted as one byte. It tracks monitor enter
		 * and exit, returns and throws, constant pushes for field writes and tryLock comparisons,
		 * and array loads and stores, which become accesses on the array's field or on an
		 * argument.
		 */
		@Override
		public void visitInsn(final int opcode) {
			super.visitInsn(opcode);

			++instructionCount;
			instructionLog.putSlot(instructionCount, opcode);

			// ENTERED is consumed by the next label; EXITED waits for the return or GOTO that
			// follows.
			if (opcode == Opcodes.MONITORENTER) {
				monitorState = CallState.ENTERED;
				enteredSeen = true;
				++enterCount;
			} else if (opcode == Opcodes.MONITOREXIT) {
				monitorState = CallState.EXITED;
				monitorExitIndex = instructionCount;
				++exitCount;
			} else if ((opcode >= Opcodes.IRETURN) && (opcode <= Opcodes.RETURN)) {
				returnSeen = true;

				// A return two instructions after MONITOREXIT closes the monitor block, e.g.
				// MONITOREXIT counted as instruction 10 and the return as 12.
				if ((monitorState == CallState.EXITED) && (instructionCount == (monitorExitIndex + 2))) {
					handleExitSite(true, monitorExitIndex);
					monitorExitIndex = 0;
					monitorState = CallState.NONE;
				}
				// A return at the offset right after a lock() call removes that lock segment
				// again.
				if (pendingReturnOffset == offset) {
					removeLockSegment(currentMethod, offset);
				}
			} else if (opcode == Opcodes.ATHROW) {
				returnSeen = true;
			} else {
				// After a reloaded tryLock result only ICONST_0 or ICONST_1 is kept as the
				// compared value; any other instruction clears it.
				if (lockState == LockKind.TRYLOCK_RESULT_LOADED) {
					lastTrylockResult = -1;
					if ((opcode == Opcodes.ICONST_0) || (opcode == Opcodes.ICONST_1)) {
						lastTrylockResult = opcode;
						pushedConstant.setIndex(offset);
						pushedConstant.setKind(opcode);
					}
				} else {
					// ACONST_NULL through ICONST_5 record their offset and opcode so a field write
					// at the next offset knows the stored constant.
					if ((opcode >= Opcodes.ACONST_NULL) && (opcode <= Opcodes.ICONST_5)) {
						pushedConstant.setIndex(offset);
						pushedConstant.setKind(opcode);
					}
				}
			}

			// A DUP keeps the GETFIELD chain and lets the register tracker note the duplicated
			// value instead.
			if (opcode != Opcodes.DUP) {
				clearBuffer();

				// A POP after a label that starts a typed try range records a catch segment.
				if (opcode == Opcodes.POP) {
					if (popPending) {
						recordCatch();
						popPending = false;
					}
				} else if ((opcode >= Opcodes.IASTORE) && (opcode <= Opcodes.SASTORE)) {

					// An array store whose reference came from a local: for an argument slot (0 to
					// argCount in an instance method, 0 to argCount-1 in a static one) the
					// argument's flag becomes written; otherwise the log is searched back for the
					// ASTORE into that local and then for the field read that produced the array.
					if (!localStack.isEmpty()) {
						int indexValue = localStack.peek();
						boolean trackField = false;
						if (!currentMethodInfo.isTracked()) {
							if (argCount >= indexValue) {
								trackField = true;
							}
						} else {
							if (argCount > indexValue) {
								trackField = true;
							}
						}

						if (trackField) {
							boolean isFound = false;
							for (IndexedFlag fieldState : indexedFlags) {
								if (fieldState.getIndex() == indexValue) {
									isFound = true;
									fieldState.setEnabled(true);
									break;
								}
							}
							if (false == isFound) {
								indexedFlags.add(new IndexedFlag(indexValue, true));
							}
						} else {
							// find the array stored into the local and the field it was read from
							String text = String.valueOf(indexValue);
							boolean found = false;
							for (int i = instructionLog.size() - 1; i >= 0; i--) {
								NamedCount inc = instructionLog.getSlot(i);
								if (inc == null) {
									continue;
								}
								int opc = inc.getCount();
								if (false == found) {
									if (opc == Opcodes.ASTORE) {
										if (inc.getName().equals(text)) {
											found = true;
										}
									}
								} else {
									if ((opc == Opcodes.GETFIELD) || (opc == Opcodes.GETSTATIC)) {
										String identifier = inc.getName();
										int pos = identifier.indexOf("=");
										// An entry such as [I=com/x/Foo/arr matches when its
										// descriptor fits the store opcode; the write is recorded
										// on com/x/Foo/arr with com/x/Foo passed as its field
										// type.
										if (TypeUtil.matchesArrayType(opcode, identifier.substring(0, pos))) {
											identifier = identifier.substring(pos + 1);
											recordAccess(identifier, identifier.substring(0, identifier.lastIndexOf("/")), "w", opc == Opcodes.GETSTATIC);
											break;
										}
									}
								}
							}
						}
						localStack.pop();
					} else {
						// With no local on record, the latest field read of a matching array type
						// is taken as the stored array.
						for (int i = instructionLog.size() - 1; i >= 0; i--) {
							NamedCount inc = instructionLog.getSlot(i);
							if (inc != null) {
								int opc = inc.getCount();
								if ((opc == Opcodes.GETFIELD) || (opc == Opcodes.GETSTATIC)) {
									String identifier = inc.getName();
									int pos = identifier.indexOf("=");
									if (TypeUtil.matchesArrayType(opcode, identifier.substring(0, pos))) {
										identifier = identifier.substring(pos + 1);
										recordAccess(identifier, identifier.substring(0, identifier.lastIndexOf("/")), "w", opc == Opcodes.GETSTATIC);
										break;
									}
								}
							}
						}
					}

				} else if ((opcode >= Opcodes.IALOAD) && (opcode <= Opcodes.SALOAD)) {

					// Array loads consume the array reference's local.
					if (!localStack.isStackEmpty()) {
						localStack.pop();
					}

					// Each AALOAD counts up; when a getDeclaredFields result is handled, the
					// element load commits a reflection entry at the next offset with that count.
					if (opcode == Opcodes.AALOAD) {
						++arrayLoadCount;
						int keyF = reflectionTracker.currentHandledOffset();

						if (-1 != keyF) {
							reflectionTracker.commit(offset + 1, arrayLoadCount, true, keyF);
						}
					}
				}
			} else {
				registerTracker.acceptStep(offset, valueSnapshot, instructionCount);
			}
			reflectionTracker.expire(offset);
			// Any zero-operand instruction closes the window in which a return removes a fresh
			// lock segment.
			pendingReturnOffset = -1;
			offset += 1;

			if (pendingStep != -1) {
				pendingStep += 1;
			}
		}

		/**
		 * Adds or merges a field entry in the current segment: a differing access type becomes rw
		 * and the static flag, once set, stays set. A new entry takes the given access string as
		 * its field type.
		 */
		private void recordAccess(String location, String access, String fType, boolean isStatic) {
			Seg.Fields contextFields = currentSeg.getFields();
			if (null == contextFields) {
				contextFields = objectFactory.createSegFields();
				currentSeg.setFields(contextFields);
			}
			List<Seg.Fields.Field> fieldArray = contextFields.getFieldList();

			Seg.Fields.Field fld = null;
			boolean isFound = false;
			for (Iterator<Seg.Fields.Field> it = fieldArray.iterator(); it.hasNext();) {
				fld = it.next();
				if (location.equals(fld.getName())) {
					isFound = true;
					String currentAccess = fld.getAccType();

					if (false == currentAccess.equals("rw")) {
						if (!currentAccess.equals(fType)) {
							fld.setAccType("rw");
						}
					}
					if (!fld.isStatic()) {
						if (isStatic) {
							fld.setStatic(true);
						}
					}
					break;
				}
			}

			if (false == isFound) {
				fld = objectFactory.createSegField();
				fld.setName(location);
				fld.setStatic(isStatic);
				fld.setFieldType(access);
				fld.setAccType(fType);
				fieldArray.add(fld);
			}
		}

		/**
		 * BIPUSH and NEWARRAY are counted as 2 bytes and SIPUSH as 3; NEWARRAY also records its
		 * element letter among the method's allocations once.
		 */
		@Override
		public void visitIntInsn(int opcode, int operand) {
			super.visitIntInsn(opcode, operand);
			++instructionCount;
			instructionLog.putSlot(instructionCount, opcode);

			clearBuffer();

			reflectionTracker.expire(offset);
			if ((opcode == Opcodes.BIPUSH) || (opcode == Opcodes.NEWARRAY)) {
				offset += 2;

				if (pendingStep != -1) {
					pendingStep += 2;
				}
			} else if (opcode == Opcodes.SIPUSH) {
				offset += 3;

				if (pendingStep != -1) {
					pendingStep += 3;
				}
			}
			if (opcode == Opcodes.NEWARRAY) {
				// the element type descriptor, e.g. "I" for new int[n]; T_BOOLEAN..T_LONG are 4..11
				String type = String.valueOf("ZCFDBSIJ".charAt(operand - Opcodes.T_BOOLEAN));
				Allocs allocs = currentMethod.getAllocs();
				if (null == allocs) {
					allocs = objectFactory.createAllocs();
				}
				List<String> list = allocs.getNewList();
				if (false == list.contains(type)) {
					list.add(type);
					currentMethod.setAllocs(allocs);
				}
			}
		}

		/**
		 * Handles local loads and stores, counted as 1 byte for slots 0 to 3 and 2 bytes above.
		 * ALOAD tracks the last loaded local, argument use and the stack of loaded references;
		 * ASTORE binds new objects and reflection values to locals; ISTORE and ILOAD drive the
		 * tryLock and tryAcquire result states.
		 */
		@Override
		public void visitVarInsn(int opcode, int var) {
			super.visitVarInsn(opcode, var);

			++instructionCount;
			instructionLog.putNamedSlot(instructionCount, opcode, String.valueOf(var));

			clearBuffer();

			reflectionTracker.expire(offset);
			// The first local instruction after a thread start opens a segment with an empty type
			// here and retires the older labels.
			if (startPending) {
				startPending = false;

				setSegmentLabel("");
				segmentTracker.markDeadExcept(offset);
			}

			if (opcode == Opcodes.ALOAD) {
				if (lockState == LockKind.UNLOCKED) {
					lockSeen = true;
					lockState = LockKind.NONE;

					ensureSegment();
					recordSiteEntry(offset, currentLocal, unlockCount, EventKind.UNLOCK, -1, null);
				}
				// currentLocal is the last loaded local; tryLock, unlock and reflection code read
				// it as the source of the next object.
				currentLocal = var;
				++loadCount;
				registerTracker.store(var, offset, instructionCount);

				localStack.push(var);

				// In an instance method slot 0 marks a load of this and slots 1 to argCount are
				// arguments; in a static method slots 0 to argCount-1 are. Each argument slot gets
				// a flag, false until an array store goes through it.
				boolean trackVar = false;
				if (!currentMethodInfo.isTracked()) {
					if (currentLocal == 0) {
						storesThis = true;
					} else {
						if (argCount >= var) {
							trackVar = true;
						}
					}
				} else {
					if (argCount > var) {
						trackVar = true;
					}
				}

				if (trackVar) {
					boolean isFound = false;
					for (IndexedFlag fieldState : indexedFlags) {
						if (fieldState.getIndex() == var) {
							isFound = true;
							break;
						}
					}
					if (false == isFound) {
						indexedFlags.add(new IndexedFlag(var, false));
					}
				}

				// Saved per instruction as local, offset and load count; handleExitSite walks back
				// through these to the load before a MONITOREXIT.
				int[] point = new int[3];
				point[0] = currentLocal;
				point[1] = offset;
				point[2] = loadCount;
				stackTracker.putArray(instructionCount, point);
			} else if (opcode == Opcodes.ASTORE) {
				localVarCounter = var;
				registerTracker.recordStep(localVarCounter, offset, instructionCount);

				if (invokeTracker.matchesOffset(offset)) {
					invokeTracker.commitIndex(var);
				}
			}
			if (false == reflectionTracker.hasNoPending()) {
				if (opcode == Opcodes.ASTORE) {
					reflectionTracker.resolvePending(var, offset);
				} else if (opcode == Opcodes.ALOAD) {
					reflectionTracker.selectByOffset(var);
				}
			}

			if (false == reflectionTracker.hasNoAccesses()) {
				if (opcode == Opcodes.ASTORE) {
					reflectionTracker.updateAccess(var, offset);
				} else if (opcode == Opcodes.ALOAD) {
					reflectionTracker.selectBest(var);
				}
			}

			// tryLock then ISTORE n moves to RESULT_VARNR_SET, a later ILOAD n to RESULT_LOADED,
			// and another ISTORE restarts from TRYLOCK with the new slot; the tryAcquire states
			// move the same way.
			if (lockState == LockKind.TRYLOCK) {
				if (opcode == Opcodes.ISTORE) {
					trylockVarIndex = var;
					lockState = LockKind.TRYLOCK_RESULT_VARNR_SET;
				}
			} else if (lockState == LockKind.TRY_ACQUIRE) {
				if (opcode == Opcodes.ISTORE) {
					trylockVarIndex = var;
					lockState = LockKind.TRY_ACQUIRE_RESULT_VARNR_SET;
				}
			} else if (lockState == LockKind.TRYLOCK_RESULT_VARNR_SET) {
				if (opcode == Opcodes.ILOAD) {
					if (var == trylockVarIndex) {
						lockState = LockKind.TRYLOCK_RESULT_LOADED;
					}
				}
			} else if (lockState == LockKind.TRY_ACQUIRE_RESULT_VARNR_SET) {
				if (opcode == Opcodes.ILOAD) {
					if (var == trylockVarIndex) {
						lockState = LockKind.TRY_ACQUIRE_RESULT_LOADED;
					}
				}
			} else if (lockState == LockKind.TRYLOCK_RESULT_LOADED) {
				if (opcode == Opcodes.ISTORE) {
					trylockVarIndex = var;
					lockState = LockKind.TRYLOCK;
				}
			} else if (lockState == LockKind.TRY_ACQUIRE_RESULT_LOADED) {
				if (opcode == Opcodes.ISTORE) {
					trylockVarIndex = var;
					lockState = LockKind.TRY_ACQUIRE;
				}
			}

			// A catch is recorded only when the first local instruction after the try start is an
			// ASTORE; any local instruction ends the pending state.
			if (popPending) {
				if (opcode == Opcodes.ASTORE) {
					recordCatch();
				}
				popPending = false;
			}
			// Slots above 3 use the two-byte form, e.g. ALOAD 5 advances offset by 2 and ALOAD_2
			// by 1.
			int step = 1;

			if (var > 3) {
				step = 2;
			}
			offset += step;

			if (pendingStep != -1) {
				pendingStep += step;
			}
		}

		/**
		 * Looks only at the method's first trace entry; when it is a MONITORENTER for the jump's
		 * target label, it is marked entered and given the current jump count.
		 */
		private void checkMonitorEnter(String label) {
			Iterator<?> it = labelTracker.getEntries(currentKey).iterator();
			if (it.hasNext()) {
				TraceEntry pd = (TraceEntry) it.next();
				if (pd.getOpType() != EventKind.MONITORENTER || !label.equals(pd.name)) {
					return;
				}
				pd.markEntered();
				pd.setRetryCount(jumpCount);
			}
		}

		/**
		 * Handles conditional and unconditional jumps, all counted as 3 bytes. It resolves a
		 * pending wait, decides from the branch opcode whether a tryLock or tryAcquire block lies
		 * at the target or the fall-through, closes a monitor block on a GOTO right after
		 * MONITOREXIT, and notes fields whose value decides the branch.
		 */
		@Override
		public void visitJumpInsn(final int opcode, Label label) {
			super.visitJumpInsn(opcode, label);
			clearBuffer();
			++instructionCount;
			++jumpCount;
			instructionLog.putSlot(instructionCount, opcode);

			// The label's string form is the key shared with visitLabel, which gets the same Label
			// object.
			String targetLabel = String.valueOf(label);
			checkMonitorEnter(targetLabel);

			reflectionTracker.expire(offset);
			// A wait not yet resolved by a label is resolved at this jump, and a new segment
			// starts here.
			if (waitPending) {
				recordWait(offset - waitDepth, -100);

				addSegment(offset);
				waitPending = false;
				waitDepth = 0;
			}

			if (lockState != LockKind.NONE) {

				if ((lockState == LockKind.TRYLOCK) || (lockState == LockKind.TRYLOCK_RESULT_LOADED)) {

					// The true branch jumps (IFNE, or IF_ICMPNE against 0), so the locked block
					// starts at the target; the target label goes into sharedLockMap with the
					// lock's frame or its local slot.
					if ((opcode == Opcodes.IFNE) || ((opcode == Opcodes.IF_ICMPNE) && (lastTrylockResult == Opcodes.ICONST_0))) {

						lockState = LockKind.NONE;

						FrameStack fInfo = registerTracker.getTracker();

						String text = null;
						if (null != fInfo) {
							text = fInfo.topDescriptor();
						}
						if ((text != null) && (text.startsWith("Ljava/util/concurrent/locks/"))) {
							LockDependsAnalyzer.sharedLockMap.put(targetLabel, new MethodContext(-1, fInfo, EventKind.BLOCK_TRYLOCKED));
						} else {
							LockDependsAnalyzer.sharedLockMap.put(targetLabel, new MethodContext(tryLockSite, null, EventKind.BLOCK_TRYLOCKED));
						}

					} else if (opcode == Opcodes.IFEQ) {

						lockState = LockKind.LOCK_LABEL_NEXT;
						FrameStack fInfo = registerTracker.getTracker();

						String text = null;
						if (null != fInfo) {
							text = fInfo.topDescriptor();
						}
						if ((text != null) && (text.startsWith("Ljava/util/concurrent/locks/"))) {
							tryLockSite = -1;
						} else {
							tryLockSite = currentLocal;
						}
					} else if ((opcode == Opcodes.IF_ICMPNE) && (lastTrylockResult == Opcodes.ICONST_1)) {
						lockState = LockKind.LOCK_LABEL_NEXT;
					}
				} else if ((lockState == LockKind.TRY_ACQUIRE) || (lockState == LockKind.TRY_ACQUIRE_RESULT_LOADED)) {
					if ((opcode == Opcodes.IFNE) || ((opcode == Opcodes.IF_ICMPNE) && (lastTrylockResult == Opcodes.ICONST_0))) {

						lockState = LockKind.NONE;

						FrameStack fInfo = registerTracker.getTracker();

						String text = null;
						if (null != fInfo) {
							text = fInfo.topDescriptor();
						}
						if ((text != null) && (text.startsWith("Ljava/util/concurrent/Semaphore"))) {
							LockDependsAnalyzer.sharedLockMap.put(targetLabel, new MethodContext(-1, fInfo, EventKind.BLOCK_TRY_ACQUIRED));
						} else {
							LockDependsAnalyzer.sharedLockMap.put(targetLabel, new MethodContext(tryLockSite, null, EventKind.BLOCK_TRY_ACQUIRED));
						}

					} else if (opcode == Opcodes.IFEQ) {

						lockState = LockKind.TRY_ACQUIRED_LABEL_NEXT;
						FrameStack fInfo = registerTracker.getTracker();

						String text = null;
						if (null != fInfo) {
							text = fInfo.topDescriptor();
						}
						if ((text != null) && (text.startsWith("Ljava/util/concurrent/Semaphore"))) {
							tryLockSite = -1;
						} else {
							tryLockSite = currentLocal;
						}
					} else if ((opcode == Opcodes.IF_ICMPNE) && (lastTrylockResult == Opcodes.ICONST_1)) {
						lockState = LockKind.TRY_ACQUIRED_LABEL_NEXT;
					}
				}
			}

			boolean isReturn = false;
			// A GOTO right after MONITOREXIT closes the monitor block, and handleExitSite sets
			// skipExitRecord so the target label is noted below.
			if (opcode == Opcodes.GOTO) {
				if (monitorState == CallState.EXITED) {
					if (monitorExitIndex == (instructionCount - 1)) {
						handleExitSite(false, monitorExitIndex);
						monitorExitIndex = 0;
						monitorState = CallState.NONE;
						isReturn = true;
					}
				}
			} else {
				FrameStack fInfo = registerTracker.getTracker();
				int topIndex = fInfo.topLine();
				// The branch tests a field read either 3 bytes before or pendingStep bytes before:
				// with a read whose frame line is 20 and a 3-byte booleanValue call after it,
				// pendingStep is 6 and a jump at 26 matches 20 + 6. Int-like or reference fields
				// found this way go to pendingReturnNames, which buildFieldInfos marks safe.
				if ((offset - 3 == topIndex) || ((topIndex + pendingStep) == offset)) {

					String desc = fInfo.topDescriptor();
					if (desc != null) {
						if ((desc.equals("Z")) || (desc.equals("I")) || (desc.equals("S")) || (desc.equals("B")) || (desc.equals("C")) || (desc.startsWith("L"))) {
							if (false == pendingReturnNames.contains(fInfo.topInternalName())) {
								pendingReturnNames.add(fInfo.topInternalName());
							}
						}
					}
				}
			}

			// After handleExitSite at a GOTO, the target gets a NONE context, so visitLabel, when
			// that label follows a return or throw, treats it as code after a monitor exit.
			if (monitorState != CallState.NONE) {
				if (skipExitRecord) {
					skipExitRecord = false;
					LockDependsAnalyzer.sharedLockMap.put(targetLabel, new MethodContext(-1, null, EventKind.NONE));

					monitorState = CallState.NONE;
				} else {
					if (isReturn) {
						monitorState = CallState.NONE;
					}
				}
			}

			// Pairs the target with the offset of the segment the jump leaves, for resolveJumps.
			fieldTracker.add(targetLabel, currentSeg.getOffset());

			offset += 3;

			// A jump ends any pending field-read count.
			pendingStep = -1;
		}

		/**
		 * Decides at each label whether a segment starts and of what kind. With nothing pending it
		 * handles the method start, a held-by-current-thread check, code after a return or throw
		 * (using any context a jump left in sharedLockMap) or a plain label. Otherwise the pending
		 * tryLock, tryAcquire, await, monitor enter, wait, join, acquire or thread start is
		 * resolved here into its segment and trace entry.
		 */
		@Override
		public void visitLabel(final Label label) {
			super.visitLabel(label);
			++labelCount;

			// ASM requires visitTryCatchBlock before the labels it names are visited, so
			// tryCatchBlocks already holds any range starting here.
			ExceptionRange range = findTryBlock(label);
			if (range != null) {
				if (range.getType() != null) {
					popPending = true;
				}
			}
			clearBuffer();
			reflectionTracker.expire(offset);
			String labelName = String.valueOf(label);

			if ((monitorState == CallState.NONE) && !joinPending && !startPending && !waitPending && !awaitPending
					&& !acquirePending && (lockState == LockKind.NONE)) {
				// A held check opens a typed segment here and retires the other labels.
				if (heldPending) {
					addHeldSegment(offset);
					segmentTracker.addHeldByCurrentThread(labelName, offset, labelCount, instructionCount);

					heldPending = false;
					setSegmentLabel(null);

					segmentTracker.markDeadExcept(offset);

					recordSiteEvent(offset, -1, -1, EventKind.BLOCK_HELDBYCURR_THR, null, null, -1);
				} else if (0 == offset) {
					setSegmentLabel(null);

					segmentTracker.put(labelName, offset, true, false, labelCount, instructionCount);
				} else if (true == returnSeen) {
					MethodContext mc = LockDependsAnalyzer.sharedLockMap.get(labelName);

					setSegmentLabel(null);
					returnSeen = false;

					if (null == mc) {
						if (fieldTracker.containsName(labelName)) {
							segmentTracker.put(labelName, offset, true, true, labelCount, instructionCount);
						} else {
							segmentTracker.put(labelName, offset, false, false, labelCount, instructionCount);
						}
					} else {
						segmentTracker.markDeadExcept(offset);

						EventKind state = mc.getState();
						// A tryLock block at this label is recorded with its local slot, or with
						// the lock's frame when the slot is -1; any other context marks code after
						// a monitor exit.
						if (state == EventKind.BLOCK_TRYLOCKED) {
							int mark = mc.getId();
							if (mark != -1) {
								recordSiteEvent(offset, mark, mark, state, null, labelName, -1);
							} else {
								recordSiteEvent(offset, mark, mark, state, mc.getPath(), labelName, -1);
							}

							segmentTracker.put(labelName, offset, true, true, labelCount, instructionCount);
						} else {
							recordSiteEvent(offset, -1, -1, state, null, labelName, -1);
							segmentTracker.addAfterMonitorExit(labelName, offset, labelCount, instructionCount);
						}
					}
				} else {
					ensureSegment();

					segmentTracker.put(labelName, offset, false, false, labelCount, instructionCount);
				}
			} else if ((monitorState != CallState.EXITED) && (lockState != LockKind.TRYLOCK_RESULT_VARNR_SET)) {
				// The fall-through locked block of a tryLock starts at this label.
				if (lockState == LockKind.LOCK_LABEL_NEXT) {
					setSegmentLabel(null);

					segmentTracker.markDeadExcept(offset);
					segmentTracker.put(labelName, offset, true, true, labelCount, instructionCount);
					lockState = LockKind.NONE;

					if (tryLockSite != -1) {
						recordSiteEvent(offset, tryLockSite, tryLockSite, EventKind.BLOCK_TRYLOCKED, null, labelName, -1);
						tryLockSite = -1;
					} else {
						recordSiteEvent(offset, tryLockSite, tryLockSite, EventKind.BLOCK_TRYLOCKED, registerTracker.getTracker(), labelName, -1);
					}
				} else if (lockState == LockKind.TRY_ACQUIRED_LABEL_NEXT) {
					setSegmentLabel(null);

					segmentTracker.markDeadExcept(offset);
					segmentTracker.put(labelName, offset, true, true, labelCount, instructionCount);
					lockState = LockKind.NONE;

					if (tryLockSite != -1) {
						recordSiteEvent(offset, tryLockSite, tryLockSite, EventKind.BLOCK_TRY_ACQUIRED, null, labelName, -1);
						tryLockSite = -1;
					} else {
						recordSiteEvent(offset, tryLockSite, tryLockSite, EventKind.BLOCK_TRY_ACQUIRED, registerTracker.getTracker(), labelName, -1);
					}
				} else if (awaitPending) {
					lockSeen = true;
					recordAwait(offset - waitDepth);
					awaitPending = false;
					waitDepth = 0;
					setSegmentLabel("await2");

					segmentTracker.markDeadExcept(offset);
					segmentTracker.put(labelName, offset, true, true, labelCount, instructionCount);
				} else if (monitorState == CallState.ENTERED) {
					monitorState = CallState.NONE;
					segmentTracker.put(labelName, offset, localVarCounter, labelCount, instructionCount);
					setSegmentLabel("mEnter");
					segmentTracker.markDeadExcept(offset);
					recordMonitorEnter(offset, enterCount, labelName);
				} else {
					// wait, join and acquire are checked in that order; each gives the segment
					// waitDepth, joinDepth or acquireCount bytes back an offset of -100 times its
					// own, or adds one there, and opens a new segment here.
					if (waitPending) {
						recordWait(offset - waitDepth, -100);

						addSegment(offset);
						segmentTracker.addAfterWait(labelName, offset, labelCount, instructionCount);

						setSegmentLabel(null);

						segmentTracker.markDeadExcept(offset);

						waitPending = false;
						waitDepth = 0;
					} else if (joinPending) {
						recordJoin(offset - joinDepth, -100);

						addSegment(offset);
						segmentTracker.addAfterJoin(labelName, offset, labelCount, instructionCount);

						setSegmentLabel(null);

						segmentTracker.markDeadExcept(offset);
						joinPending = false;
						joinDepth = 0;
					} else if (acquirePending) {
						recordLockEventAt(offset - acquireCount, -100);

						addSegment(offset);
						segmentTracker.addAfterWait(labelName, offset, labelCount, instructionCount);

						setSegmentLabel(null);

						segmentTracker.markDeadExcept(offset);
						acquirePending = false;
						acquireCount = 0;
					} else {
						setSegmentLabel(null);

						segmentTracker.markDeadExcept(offset);
						boolean isAlive = false;
						if (startPending) {
							isAlive = true;
						}

						joinPending = startPending = false;
						segmentTracker.put(labelName, offset, true, isAlive, labelCount, instructionCount);
					}
					monitorState = CallState.NONE;
				}
			}
		}

		/**
		 * IINC is counted as 3 bytes.
		 */
		@Override
		public void visitIincInsn(final int var, final int increment) {
			super.visitIincInsn(var, increment);

			++instructionCount;
			instructionLog.putSlot(instructionCount, Opcodes.IINC);

			clearBuffer();

			reflectionTracker.expire(offset);
			offset += 3;

			if (pendingStep != -1) {
				pendingStep += 3;
			}
		}

		/**
		 * Counted as 13 bytes plus 4 per case, padded to a multiple of four: min 0 and max 2 from
		 * offset 10 give 10 + 12 + 13 = 35, then 36.
		 */
		@Override
		public void visitTableSwitchInsn(final int min, final int max, final Label dflt, final Label[] labels) {
			super.visitTableSwitchInsn(min, max, dflt, labels);

			++instructionCount;

			instructionLog.putSlot(instructionCount, Opcodes.TABLESWITCH);

			clearBuffer();

			reflectionTracker.expire(offset);
			offset += (((max - min) + 1) * 4) + (1 + 12);

			// the jump table is aligned to four bytes
			int count = offset % 4;
			if (0 < count) {
				offset += (4 - count);
			}
		}

		/**
		 * Counted as 9 bytes plus 8 per key, padded to a multiple of four: two keys from offset 20
		 * give 20 + 16 + 9 = 45, then 48.
		 */
		@Override
		public void visitLookupSwitchInsn(final Label dflt, final int[] keys, final Label[] labels) {
			super.visitLookupSwitchInsn(dflt, keys, labels);

			++instructionCount;

			instructionLog.putSlot(instructionCount, Opcodes.LOOKUPSWITCH);

			clearBuffer();

			reflectionTracker.expire(offset);

			offset += ((keys.length) * 8) + (1 + 8);
			int count = offset % 4;
			if (0 < count) {
				offset += (4 - count);
			}
		}

		/**
		 * Only stores the range; visitLabel sets popPending when a typed range starts at a visited
		 * label.
		 */
		@Override
		public void visitTryCatchBlock(final Label start, final Label end, final Label handler, final String type) {
			super.visitTryCatchBlock(start, end, handler, type);

			clearBuffer();
			hasTryCatch = true;

			reflectionTracker.expire(offset);

			ExceptionRange theRange = new ExceptionRange(start, end, handler, type);
			tryCatchBlocks.add(theRange);
		}

		/**
		 * ASM reports local variables after the instructions, so indexedFlags is complete here.
		 * Each loaded reference or array argument becomes a field named desc:n in the first
		 * segment, rw if stored through and r otherwise; n is the slot in instance methods and
		 * slot plus one in static ones, e.g. a static method's int[] in slot 0 gives [I:1.
		 */
		@Override
		public void visitLocalVariable(String name, String desc, String signature, Label start, Label end, int index) {
			super.visitLocalVariable(name, desc, signature, start, end, index);
			if (currentMethodInfo.getName().startsWith("<")) {
				return;
			}

			if (false == currentMethodInfo.hasIndices()) {
				return;
			}

			if ((true != desc.startsWith("L")) &&
					(true != desc.startsWith("["))) {
				return;
			}

			int tableIndex = 0;

			if (true == currentMethodInfo.isTracked()) {
				if (argCount <= index) {
					return;
				}
				tableIndex = index + 1;
			} else {
				if (0 == index) {
					return;
				} else if (argCount < index) {
					return;
				} else {
					tableIndex = index;
				}
			}

			Boolean isWrite = findFlag(index);

			if (null == isWrite) {
				return;
			}

			String fieldType = (true == isWrite) ? "rw" : READ_TAG;
			String fieldName = desc + ":" + tableIndex;

			recordFieldSegment(fieldName, desc, fieldType);
		}

		/**
		 * Null when the slot was never loaded.
		 */
		private Boolean findFlag(int index) {
			Boolean found = null;
			for (IndexedFlag fieldState : indexedFlags) {
				if (fieldState.getIndex() == index) {
					found = fieldState.isEnabled();
					break;
				}
			}
			return found;
		}

		public void record(String key, Object value) {
		}

		/**
		 * Finishes the method: merges fields along jumps, drops untracked or empty segments,
		 * builds sessions from the rest, checks lock balance, classifies the method and turns
		 * queued calls into ranges. A method whose offset is still 0, having no instructions, is
		 * left as it is.
		 */
		@Override
		public void visitEnd() {
			if ((null != currentMethod) && (offset > 0)) {
				boolean doStore = false;
				// Only a method with no non-constructor calls is a storage candidate.
				if (0 == nonInitCallCount) {
					doStore = true;
				}

				if (!fieldTracker.isEmpty()) {
					resolveJumps();
				}
				boolean isPruned = false;
				// Monitor, synchronized-method and semaphore use finalize with onlyLock and then
				// prune; a lock, unlock or await without those only finalizes. Other methods
				// finalize with onlyLock only when they have thread operations, wait, try-catch,
				// branch calls or reference arguments, and are then pruned.
				if ((enteredSeen) || (isSynchronizedMethod) || (hasSemaphore)) {
					finalizeSegments(true);

					pruneSegments();
					isPruned = true;
				} else {
					if (lockSeen) {
						finalizeSegments(true);
						isPruned = true;
					}
				}
				if (false == isPruned) {
					if (hasThreadOp || hasWaitCall || hasTryCatch || hasBranchCall) {
						finalizeSegments(true);
					} else if (hasRefArgs) {
						finalizeSegments(true);
					} else {
						finalizeSegments(false);
					}
					pruneSegments();
				}

				// Allocating any type whose name ends in ClassLoader marks the class as using
				// class loaders.
				Allocs allocs = currentMethod.getAllocs();
				if (null != allocs) {
					for (String typeName : allocs.getNewList()) {
						if (typeName.endsWith("ClassLoader")) {
							classLoaderUse = true;
						}
					}
				}

				boolean hasFields = buildFieldInfos();

				boolean okFlag = currentMethodInfo.hasIndices();

				// Equal counts need nothing. One lock without unlock sets the final flag true and
				// one unlock without lock sets it false; in noAnalysis mode such a method's
				// segments are cleared when it has no field accesses apart from lock reads and no
				// queued calls. Other counts leave the flag untouched.
				if ((0 != lockCount) || (0 != unlockCount)) {

					if (unlockCount == lockCount) {

					} else if ((1 == lockCount) && (0 == unlockCount)) {

						currentMethodInfo.setFinalFlag(true);
						if (noAnalysis) {
							if (0 == countFieldAccesses()) {
								if (pendingChecks.isEmpty()) {
									clearSegments();
								}
							}
						}
					} else if ((0 == lockCount) && (1 == unlockCount)) {

						currentMethodInfo.setFinalFlag(false);
						if (noAnalysis) {
							if (0 == countFieldAccesses()) {
								if (pendingChecks.isEmpty()) {
									clearSegments();
								}
							}
						}
					}
				}

				// Indexed reference arguments count only when some segment produced a member.
				if (okFlag) {
					if (true != hasFields) {
						okFlag = false;
					}
				}
				// Without volatile fields here or volatile reads elsewhere, a method with thread
				// operations, wait, monitors, locks, synchronized or semaphores is CANTBE_P;
				// otherwise a single-session method is CANTBE_P when it has indexed arguments and
				// members and CBPT when not, and a multi-session one is CANTBE_P. With volatile
				// fields the summary is built and the method is CANTBE_P. Only the CBPT path keeps
				// doStore.
				if ((true != hasVolatileField) && (true != hasLockedFieldRead)) {
					if (hasThreadOp || hasWaitCall || enteredSeen || lockSeen || isSynchronizedMethod || hasSemaphore) {
						currentMethodInfo.setKind(ResultCode.CANTBE_P);

						doStore = false;
					} else {
						if (currentMethodInfo.isSingleSession()) {
							if (okFlag) {
								currentMethodInfo.setKind(ResultCode.CANTBE_P);
							} else {
								currentMethodInfo.setKind(ResultCode.CBPT);
							}
						} else {
							currentMethodInfo.setKind(ResultCode.CANTBE_P);

							doStore = false;
						}
					}
				} else {
					currentMethodInfo.buildSummary();
					doStore = false;
					currentMethodInfo.setKind(ResultCode.CANTBE_P);
				}

				// Each queued call becomes a range on the cell keyed by segment offset and call
				// hash; a repeat with a different this-flag removes that range.
				try {
					for (Iterator<LabeledEntry> iter = pendingChecks.iterator(); iter.hasNext();) {
						LabeledEntry indLabel = iter.next();
						String reference = indLabel.getLabel();
						int hash = reference.hashCode();
						int segOffset = indLabel.getCount();
						boolean bridge = indLabel.isEnabled();
						Boolean pending = currentMethodInfo.findRange(segOffset, hash);
						if (null == pending) {
							currentMethodInfo.addRange(segOffset, hash, bridge);
						} else {
							if (pending.booleanValue() != bridge) {
								currentMethodInfo.removeRange(segOffset, hash, false);
							}
						}

						// The owner part up to the first semicolon, e.g. Ljava/util/List;, is
						// mapped to the call hash for collectSharedSets.
						String owner = reference.substring(0, reference.indexOf(";") + 1);
						indexMultiMap.addIndex(owner, hash);
					}
				} catch (Exception e) {
					RaceLog.log('E', CLASS_NAME, "ve", accessClass.getName() + " " + e.toString());
				}

				if (doStore) {
					nameSet2.addName(currentKey);
				}

				if (hasSemaphore) {
					semaphoreMethods.addName(currentKey);
				}

				// For non-constructor methods whose arguments produced members, the slots of all
				// loaded arguments are stored under the method key.
				if (okFlag) {
					String name1 = currentMethodInfo.getName();
					if (false == name1.startsWith("<")) {
						ArrayList<Integer> locations = new ArrayList<Integer>();
						Iterator<IndexedFlag> iter = indexedFlags.iterator();
						for (; iter.hasNext();) {
							IndexedFlag flag = iter.next();
							locations.add(Integer.valueOf(flag.getIndex()));
						}
						if (!locations.isEmpty()) {
							offsetTable.putOffsets(currentKey, locations);
						}
					}
				}

				// Clearing these ends the method; the next visitMethod sets them again.
				currentMethodInfo = null;
				currentMethod = null;
				currentKey = null;
			}
			super.visitEnd();
		}
	}

	private void recordFieldSegment(String fieldName, String fieldType, String access) {
		Seg.Fields contextFields = lastSeg.getFields();
		if (null == contextFields) {
			contextFields = objectFactory.createSegFields();
			lastSeg.setFields(contextFields);
		}
		List<Seg.Fields.Field> fieldArray = contextFields.getFieldList();
		Seg.Fields.Field field;

		boolean isFound = false;
		Iterator<Seg.Fields.Field> it = fieldArray.iterator();
		for (; it.hasNext();) {
			field = it.next();
			if (field.getName().equals(fieldName)) {
				String previousAccess = field.getAccType();
				if (false == previousAccess.equals("rw")) {
					if (!previousAccess.equals(access)) {
						field.setAccType("rw");
					}
				}
				isFound = true;
				break;
			}
		}
		if (false == isFound) {
			field = objectFactory.createSegField();
			field.setName(fieldName);
			field.setResolved(fieldName.substring(0, fieldName.indexOf(":")));
			field.setFieldType(fieldType);
			field.setAccType(access);
			fieldArray.add(field);
		}
	}

	/**
	 * Negative offsets mark renumbered segments. When every segment is negative the list is
	 * cleared unless there were branch calls; when all but one are, it is cleared only if the
	 * first segment has no fields and the method has no wait, thread operation, synchronized
	 * modifier, try-catch, semaphore or branch call.
	 */
	private void pruneSegments() {
		AccSegments segments = currentMethod.getAccSegments();
		List<Seg> seglist = segments.getSegList();

		int negativeCount = 0;
		int totalCount = seglist.size();
		for (int i = 0; i < totalCount; i++) {
			if (seglist.get(i).getOffset() < 0) {
				negativeCount++;
			}
		}

		if (negativeCount == totalCount) {
			if (false == hasBranchCall) {
				segments.getSegList().clear();
			}
		} else {
			if (negativeCount == (totalCount - 1)) {
				Seg s = seglist.get(0);
				boolean allowed = true;
				if (null != s) {
					Seg.Fields fields = s.getFields();
					if ((fields != null) && (fields.getFieldList().size() > 0)) {
						allowed = false;
					}
				}
				if ((allowed) && (!hasWaitCall) && (!hasThreadOp) && (!isSynchronizedMethod) && (!hasTryCatch) && (!hasSemaphore) && (!hasBranchCall)) {
					segments.getSegList().clear();
				}
			}
		}
	}

	/**
	 * Counts field entries over all segments, leaving out reads of java/util/concurrent/locks
	 * types.
	 */
	int countFieldAccesses() {
		int totalFields = 0;
		for (Seg seg : currentMethod.getAccSegments().getSegList()) {
			Seg.Fields fields = seg.getFields();
			if (null != fields) {
				for (Seg.Fields.Field field : fields.getFieldList()) {
					String type = field.getFieldType();
					String visibility = field.getAccType();
					if ((type.startsWith("Ljava/util/concurrent/locks/")) && (visibility.equals("r"))) {
						continue;
					}
					++totalFields;
				}
			}
		}

		return totalFields;
	}

	/**
	 * Converts a descriptor to typeDescriptor's form, e.g. Ljava/lang/String; gives
	 * java/lang/String.
	 */
	private String descriptorOf(final String descriptor) {
		return typeDescriptor(Type.getType(descriptor));
	}

	/**
	 * Arrays are written as the element followed by " []" per dimension, so String[] gives "java/lang/String
	 * []". Objects give their internal name. Unknown sorts return null.
	 */
	private String typeDescriptor(final Type type) {
		String desc = null;

		switch (type.getSort()) {
		case Type.VOID:
			desc = "V";
			break;
		case Type.BOOLEAN:
			desc = "Z";
			break;
		case Type.CHAR:
			desc = "C";
			break;
		case Type.BYTE:
			desc = "B";
			break;
		case Type.SHORT:
			desc = "S";
			break;
		case Type.INT:
			desc = "I";
			break;
		case Type.FLOAT:
			desc = "F";
			break;
		case Type.LONG:
			desc = "J";
			break;
		case Type.DOUBLE:
			desc = "D";
			break;
		case Type.ARRAY:
			desc = typeDescriptor(type.getElementType());
			for (int i = 0; i < type.getDimensions(); i++)
				desc += " []";
			break;
		case Type.OBJECT:
			desc = type.getInternalName();
			break;
		default:
			break;
		}

		return desc;
	}

	private String fullTypeDescriptor(final Type type) {
		String desc = null;

		switch (type.getSort()) {
		case Type.VOID:
			desc = "V";
			break;
		case Type.BOOLEAN:
			desc = "Z";
			break;
		case Type.CHAR:
			desc = "C";
			break;
		case Type.BYTE:
			desc = "B";
			break;
		case Type.SHORT:
			desc = "S";
			break;
		case Type.INT:
			desc = "I";
			break;
		case Type.FLOAT:
			desc = "F";
			break;
		case Type.LONG:
			desc = "J";
			break;
		case Type.DOUBLE:
			desc = "D";
			break;
		case Type.ARRAY:
			desc = "[" + fullTypeDescriptor(type.getElementType());
			break;
		case Type.OBJECT:
			desc = "L" + type.getInternalName() + ";";
			break;
		default:
			break;
		}

		return desc;
	}

	/**
	 * Exact offset match, so a renumbered segment is found only by its negative offset.
	 */
	private Seg findSegment(Method method, int offset) {
		for (Seg segment : method.getAccSegments().getSegList()) {
			if (segment.getOffset() == offset) {
				return segment;
			}
		}
		return null;
	}

	/**
	 * Scans from the end of the list, in insertion order, for the first segment at or before the
	 * offset.
	 */
	private Seg findSegmentBefore(Method method, int offset) {
		List<Seg> segmentArray = method.getAccSegments().getSegList();
		ListIterator<Seg> itLocks = segmentArray.listIterator(segmentArray.size());
		while (itLocks.hasPrevious()) {
			Seg test = itLocks.previous();
			if (test.getOffset() <= offset) {
				return test;
			}
		}
		return null;
	}

	private boolean removeSegmentAt(Method method, int offset) {
		boolean done = false;

		List<Seg> segmentArray = method.getAccSegments().getSegList();
		ListIterator<Seg> itLocks = segmentArray.listIterator(segmentArray.size());
		while (itLocks.hasPrevious()) {
			if (itLocks.previous().getOffset() == offset) {
				itLocks.remove();
				done = true;
				break;
			}
		}

		return done;
	}

	/**
	 * Looks only at the last-added segment at or before the offset and removes it when it is typed
	 * lock.
	 */
	private void removeLockSegment(Method method, int offset) {
		List<Seg> segmentArray = method.getAccSegments().getSegList();
		ListIterator<Seg> itLocks = segmentArray.listIterator(segmentArray.size());
		while (itLocks.hasPrevious()) {
			Seg segment = itLocks.previous();
			if (segment.getOffset() > offset) {
				continue;
			}
			if (segment.getType().equals("lock")) {
				itLocks.remove();
			}
			break;
		}
	}

	private Seg.Fields.Field findField(Seg syncSeg, String location) {
		if (null != syncSeg) {
			Seg.Fields contextFields = syncSeg.getFields();
			if (null != contextFields) {
				for (Seg.Fields.Field field : contextFields.getFieldList()) {
					if (true == location.equals(field.getName())) {
						return field;
					}
				}
			}
		}

		return null;
	}

	/**
	 * The same field object is added, not a copy, so later changes through either segment affect
	 * both.
	 */
	private void addField(Seg syncSeg, Seg.Fields.Field field) {
		if (null != syncSeg) {
			Seg.Fields contextFields = syncSeg.getFields();
			if (null != contextFields) {
				contextFields.getFieldList().add(field);
			} else {
				Seg.Fields newFields = objectFactory.createSegFields();
				syncSeg.setFields(newFields);
				newFields.getFieldList().add(field);
			}
		}
	}

	/**
	 * Makes the segment at the current offset current, creating it with the given type if missing.
	 * An existing segment keeps its type and only an untyped one takes a non-null type, so the
	 * first typed label at an offset wins.
	 */
	private void setSegmentLabel(String type) {
		Seg segment = findSegment(currentMethod, offset);
		if (null == segment) {
			segment = objectFactory.createSeg();
			segment.setOffset(offset);
			currentMethod.getAccSegments().getSegList().add(segment);
			segment.setType(type);
		} else if ((null != type) && (null == segment.getType())) {
			segment.setType(type);
		}

		currentSeg = segment;
	}

	/**
	 * Unlike setSegmentLabel it leaves currentSeg where it is.
	 */
	private void ensureSegment() {
		if (null == findSegment(currentMethod, offset)) {
			Seg segment = objectFactory.createSeg();
			segment.setOffset(offset);
			currentMethod.getAccSegments().getSegList().add(segment);
		}
	}

	/**
	 * Types the segment at the current offset as catch unless it already has a type, and logs a
	 * catch trace entry.
	 */
	private void recordCatch() {
		Seg segment = findSegment(currentMethod, offset);
		if (null == segment) {
			segment = objectFactory.createSeg();
			segment.setOffset(offset);
			currentMethod.getAccSegments().getSegList().add(segment);
		}
		if (segment.getType() == null) {
			segment.setType("catch");
		}
		try {
			labelTracker.addCatchEntry(currentKey, offset, labelCount, instructionCount);
		} catch (Exception e) {
			RaceLog.log('E', CLASS_NAME, "mcs", accessClass.getName() + " " + e.toString());
		}
	}

	/**
	 * Renumbers an existing segment to location times sign, e.g. 40 with -100 gives -4000, and
	 * logs a monitor-exited entry; without a segment nothing happens.
	 */
	private void updateMonitorSegment(int location, int sign, int originalFieldId, int instruction) {
		Seg segment = findSegment(currentMethod, location);
		int target = location * sign;
		if (null != segment) {
			segment.setOffset(target);
			try {
				labelTracker.addMonitorEntry(currentKey, instruction, target, originalFieldId, -1, EventKind.BLOCK_MONITOR_EXITED, exitCount);
			} catch (Exception e) {
				RaceLog.log('E', CLASS_NAME, "risfeosb", accessClass.getName() + " " + e.toString());
			}
		}
	}

	/**
	 * Only marks the trace entry; a missing segment is logged as unexpected.
	 */
	private void markMonitorEnterExit(int location) {
		if (findSegment(currentMethod, location) == null) {
			RaceLog.log('E', CLASS_NAME, null, accessClass.getName() + " unexpected: Not found segment for offset " + location);
			return;
		}
		labelTracker.markMonitorEnterExit(currentKey, location);
	}

	/**
	 * Like updateMonitorSegment but creates the renumbered segment when none exists.
	 */
	private void recordMonitorExit(int location, int sign, int originalFieldId, int instruction) {
		Seg segment = findSegment(currentMethod, location);
		int target = location * sign;
		if (null == segment) {
			Seg newSegment = objectFactory.createSeg();
			newSegment.setOffset(target);
			currentMethod.getAccSegments().getSegList().add(newSegment);
		} else {
			segment.setOffset(target);
		}
		try {
			labelTracker.addMonitorEntry(currentKey, instruction, target, originalFieldId, -1, EventKind.BLOCK_MONITOR_EXITED, exitCount);
		} catch (Exception e) {
			RaceLog.log('E', CLASS_NAME, "misfeosb", accessClass.getName() + " " + e.toString());
		}
	}

	/**
	 * Negates the segment holding the unlock. When that is a lock segment whose recorded lock
	 * index plus one equals the frame's lowest index (1 without a frame), the two pair up and the
	 * exited entry is removed. Otherwise a detailed unlock entry is logged; if the segment is the
	 * first one at offset 0, a new segment at minus the unlock offset is added instead, e.g. -29.
	 * A lowest index of 32767 or more is logged without a frame.
	 */
	private int recordUnlockAt(int newOffset, int fieldId, ValueSnapshot snapshot, String leadString) {
		Seg segment = findSegmentBefore(currentMethod, newOffset);
		boolean test = false;
		int location = segment.getOffset();
		int originalFieldId = -1;
		String segmentType = segment.getType();
		if (null != segmentType) {
			if (segmentType.equals("lock")) {
				originalFieldId = labelTracker.findIndex(currentKey, location);
			}
		}

		int target = location * -1;

		boolean valid = true;
		int location1 = 1;
		FrameStack fInfo = registerTracker.getTracker();
		if (fInfo != null) {
			int minIndex = fInfo.minIndex();
			if (minIndex < 32767) {
				location1 = minIndex;
			} else {
				valid = false;
			}
		}

		// the unlock belongs to the lock recorded for this segment
		if (location1 == (originalFieldId + 1)) {
			test = true;
		}

		if (false == test) {
			if (0 == target) {
				segment = objectFactory.createSeg();
				target = -1 * newOffset;

				currentMethod.getAccSegments().getSegList().add(segment);
			}
		}

		segment.setOffset(target);

		try {
			if (true == test) {
				labelTracker.removeExitedEntry(currentKey, location);
			} else {
				String sig = segmentTracker.keyByEndIndex(location1);
				if (valid) {
					labelTracker.addDetailedEntry(currentKey, target, fieldId, -1, unlockCount, EventKind.UNLOCK, registerTracker.getTracker(), -1, sig, -1, -1, snapshot, location1, false, leadString);
				} else {
					labelTracker.addDetailedEntry(currentKey, target, fieldId, -1, unlockCount, EventKind.UNLOCK, null, -1, sig, -1, -1, snapshot, location1, false, leadString);
				}
			}
		} catch (Exception e) {
			RaceLog.log('E', CLASS_NAME, "misptu", accessClass.getName() + " " + e.toString());
		}
		return target;
	}

	/**
	 * Used for semaphore calls: renumbers the segment at the location to location times sign and
	 * updates its trace entry, or adds a segment with that offset when none exists.
	 */
	private void recordLockEventAt(int location, int sign) {
		Seg segment = findSegment(currentMethod, location);
		int target = location * sign;
		if (null == segment) {
			Seg newSegment = objectFactory.createSeg();
			newSegment.setOffset(target);
			currentMethod.getAccSegments().getSegList().add(newSegment);
		} else {
			labelTracker.updateEntry(currentKey, location, target, EventKind.WAIT1);
			segment.setOffset(target);
		}
	}

	/**
	 * Same pattern for wait; recordJoin below logs JOIN1 instead of WAIT1.
	 */
	private void recordWait(int location, int sign) {
		Seg segment = findSegment(currentMethod, location);
		int target = location * sign;
		if (null == segment) {
			Seg newSegment = objectFactory.createSeg();
			newSegment.setOffset(target);
			currentMethod.getAccSegments().getSegList().add(newSegment);
		} else {
			labelTracker.updateEntry(currentKey, location, target, EventKind.WAIT1);
			segment.setOffset(target);
		}
	}

	private void recordJoin(int location, int sign) {
		Seg segment = findSegment(currentMethod, location);
		int target = location * sign;
		if (null == segment) {
			Seg newSegment = objectFactory.createSeg();
			newSegment.setOffset(target);
			currentMethod.getAccSegments().getSegList().add(newSegment);
		} else {
			labelTracker.updateEntry(currentKey, location, target, EventKind.JOIN1);
			segment.setOffset(target);
		}
	}

	/**
	 * Always adds a new segment, even when one exists at this offset.
	 */
	private void addHeldSegment(int location) {
		Seg segment = objectFactory.createSeg();
		segment.setOffset(location);
		segment.setType("held_by_cur_thr");
		currentMethod.getAccSegments().getSegList().add(segment);
	}

	private void addSegment(int location) {
		Seg segment = objectFactory.createSeg();
		segment.setOffset(location);
		currentMethod.getAccSegments().getSegList().add(segment);
	}

	/**
	 * The await1 type is set only on a new or untyped segment.
	 */
	private void recordAwait(int location) {
		Seg segment = findSegment(currentMethod, location);
		if (null == segment) {
			Seg newSegment = objectFactory.createSeg();
			newSegment.setOffset(location);
			newSegment.setType("await1");
			currentMethod.getAccSegments().getSegList().add(newSegment);
		} else if (segment.getType() == null) {
			segment.setType("await1");
		}
	}

	private void recordSiteEntry(int location1, int location2, int originalFieldId,
			EventKind opType, int labelcountRec, ValueSnapshot snapshot) {
		try {
			labelTracker.addFullEntry(currentKey, location1, location2, -1, originalFieldId, opType, null, -1, null, labelcountRec, -1, snapshot, instructionCount);
		} catch (Exception e) {
			RaceLog.log('E', CLASS_NAME, "addSBI_1", accessClass.getName() + " " + e.toString());
		}
	}

	private void recordSiteEvent(int location1, int location2, int originalFieldId, EventKind opType, FrameStack fInfo, String sig, int labelcountRec) {
		try {
			labelTracker.addFullEntry(currentKey, location1, location2, labelCount, -1, opType, fInfo, originalFieldId, sig, labelcountRec, -1, null, instructionCount);
		} catch (Exception e) {
			RaceLog.log('E', CLASS_NAME, "addSBI", accessClass.getName() + " " + e.toString());
		}
	}

	private void recordMonitorEnter(int location1, int labelcount, String sig) {
		try {
			labelTracker.addFullEntry(currentKey, location1, -1000, -1, -1, EventKind.MONITORENTER, null, -1, sig, labelcount, -1, null, -1);
		} catch (Exception e) {
			RaceLog.log('E', CLASS_NAME, "addSBI0", accessClass.getName() + " " + e.toString());
		}
	}

	private void recordLockEvent(int location, EventKind opType, FrameStack fInfo, int labelcountRec, ValueSnapshot snapshot) {
		try {
			labelTracker.addEntry(currentKey, location, labelcountRec, opType, fInfo, snapshot, instructionCount);
		} catch (Exception e) {
			RaceLog.log('E', CLASS_NAME, "addSBILNL", accessClass.getName() + " " + e.toString());
		}
	}

	private void recordLockSite(int location, int labelcountRec, EventKind opType) {
		try {
			labelTracker.appendEntry(currentKey, location, labelcountRec, opType);
		} catch (Exception e) {
			RaceLog.log('E', CLASS_NAME, "addSBIACLM", accessClass.getName() + " " + e.toString());
		}
	}

	/**
	 * Finds the label that started at the current label count and gives its segment -100 times its
	 * offset, or -100 for offset 0, e.g. 15 gives -1500; the trace entry is updated or appended,
	 * and an existing segment is typed unlockcall.
	 */
	private void recordUnlockCall() {
		ThreadRecord matchingDetails = segmentTracker.recordByStartIndex(labelCount);
		if (matchingDetails != null) {
			int endLocation = matchingDetails.getThreadId();
			Seg segment = findSegment(currentMethod, endLocation);

			int mark = endLocation != 0 ? endLocation * -100 : -100;
			if (null == segment) {
				Seg newSegment = objectFactory.createSeg();
				newSegment.setOffset(mark);
				currentMethod.getAccSegments().getSegList().add(newSegment);

				labelTracker.appendEntryAt(currentKey, mark, labelCount, EventKind.UNLOCKCALL);
			} else {
				if (false == labelTracker.updateEntry(currentKey, endLocation, mark, EventKind.UNLOCKCALL)) {
					labelTracker.appendEntryAt(currentKey, mark, labelCount, EventKind.UNLOCKCALL);
				}
				segment.setOffset(mark);
				segment.setType("unlockcall");
			}
		}
	}

	/**
	 * For each jump whose target label's segment holds fields, those fields are merged into the
	 * segment the jump left from.
	 */
	private void resolveJumps() {
		int linecount = fieldTracker.size();
		try {
			for (int i = 0; i < linecount; i++) {
				NamedOffset candidate = fieldTracker.get(i);
				String label = candidate.getName();
				int jumpOffset = candidate.getOffset();

				ThreadRecord endRecord = segmentTracker.get(label);
				if (endRecord != null) {
					int location1 = endRecord.getThreadId();
					Seg segment = findSegment(currentMethod, location1);
					if (null != segment) {
						Seg.Fields fields = segment.getFields();

						if ((fields != null) && (fields.getFieldList().size() > 0)) {
							mergeSegments(findSegment(currentMethod, jumpOffset), segment);
						}
					}
				}
			}
		} catch (Exception e) {
			RaceLog.log('E', CLASS_NAME, "rJ", accessClass.getName() + " " + e.toString());
		}
	}

	/**
	 * Adds fields missing from the first segment and turns access types that are neither equal nor
	 * contained into rw.
	 */
	private void mergeSegments(Seg segment, Seg failedSegment) {
		Seg.Fields fields = failedSegment.getFields();
		if (fields != null) {
			for (Seg.Fields.Field fd : fields.getFieldList()) {
				Seg.Fields.Field field = findField(segment, fd.getName());
				if (null == field) {
					addField(segment, fd);
					continue;
				}
				if (false == field.getAccType().equals(fd.getAccType())) {
					if (false == field.getAccType().contains(fd.getAccType())) {
						String previousAccess = field.getAccType();
						if (!previousAccess.equals(fd.getAccType())) {
							field.setAccType("rw");
							continue;
						}
						field.setAccType(previousAccess);
					}
				}
			}
		}
	}

	/**
	 * Walks every tracked label: waiting labels, and labels at offset 0 when onlyLock is set, are
	 * skipped; labels not owned lose their untyped segment. Owned labels lose a segment with an
	 * empty or missing field list, except that one renumbered by -100 is left alone and one found
	 * at minus its offset is not removed for lacking a list.
	 */
	private void finalizeSegments(boolean onlyLock) {
		List<Seg> seglist = currentMethod.getAccSegments().getSegList();

		for (ThreadRecord indField : segmentTracker.values()) {
			int location = indField.getThreadId();

			if (onlyLock && (0 == location)) {
				continue;
			}

			boolean resolved = indField.isOwned();
			boolean negated = false;

			if (indField.isWaiting()) {
				continue;
			}

			if (false == resolved) {
				for (int i = seglist.size() - 1; i >= 0; i--) {
					try {
						if (seglist.get(i).getOffset() == location) {
							if (seglist.get(i).getType() == null) {
								seglist.remove(i);
							}
							break;
						}
					} catch (Exception e) {
						RaceLog.log('E', CLASS_NAME, "removeTB", accessClass.getName() + " " + e.toString());
					}
				}
				continue;
			}

			Seg segment = findSegment(currentMethod, location);
			if (null == segment) {
				if (null != findSegment(currentMethod, -100 * location)) {
					continue;
				}
				segment = findSegment(currentMethod, -1 * location);
				if (null != segment) {
					negated = true;
				}
			}

			if (null == segment) {
				continue;
			}

			Seg.Fields fields = segment.getFields();

			if (fields != null) {
				if (0 == fields.getFieldList().size()) {
					for (int i = seglist.size() - 1; i >= 0; i--) {
						if (seglist.get(i).getOffset() == location) {
							seglist.remove(i);
							break;
						}
					}
				}
				continue;
			}

			if ((onlyLock && (0 == location)) || negated) {
				continue;
			}
			removeSegment(currentMethod, location);
		}
	}

	private void removeSegment(Method method, int location1) {
		List<Seg> seglist = method.getAccSegments().getSegList();
		for (int i = seglist.size() - 1; i >= 0; i--) {
			if (seglist.get(i).getOffset() == location1) {
				seglist.remove(i);
				break;
			}
		}
	}

	/**
	 * Clears the result slot and notes whether the permits object came from a Semaphore frame or
	 * from the last loaded local.
	 */
	private void markTryAcquire() {
		trylockVarIndex = -1;

		FrameStack fInfo = registerTracker.getTracker();
		String text = null;
		if (null != fInfo) {
			text = fInfo.topDescriptor();
		}
		if ((text != null) && (text.startsWith("Ljava/util/concurrent/Semaphore"))) {
			tryLockSite = -1;
		} else {
			tryLockSite = currentLocal;
		}
	}

	private void markTryLock() {
		trylockVarIndex = -1;

		FrameStack fInfo = registerTracker.getTracker();
		String text = null;
		if (null != fInfo) {
			text = fInfo.topDescriptor();
		}
		if ((text != null) && (text.startsWith("Ljava/util/concurrent/locks/"))) {
			tryLockSite = -1;
		} else {
			tryLockSite = currentLocal;
		}
	}

	/**
	 * True once visit and at least one visitMethod have run.
	 */
	protected boolean hasClassContent() {
		boolean result = false;
		if ((classContent != null) && (accessClass != null) && (null != classContent.getMethods())) {
			result = true;
		}
		return result;
	}

	protected boolean hasClassLoaderUse() {
		return classLoaderUse;
	}

	/**
	 * Returns name-plus-signature keys of methods whose summaries depend on other methods, or null
	 * when there are none. Shared states named by any cell's range ids are first flagged cached.
	 * Each call in a range is resolved against this class's cells or the repository's method
	 * store, or, for non-java owners, registered with the repository. CBPT static callees without
	 * indices or accesses, and instance callees whose range flag is set, are queued; their first
	 * session merges into the caller and they join the result unless another call resolved them.
	 */
	private Set<String> collectSharedSets() {
		HashSet<String> globalSet = null;
		ArrayList<BranchRecord> transferQueue = new ArrayList<BranchRecord>();
		HashMap<Integer, LockState> cells = accessClass.getCells().getItems();
		Set<Integer> keys = cells.keySet();
		StringBuilder nameBuilder = new StringBuilder();
		HashSet<LockState> resolvedSites = new HashSet<LockState>();

		if (false == sharedStates.isEmpty()) {
			synchronized (sharedStates) {
				for (Integer indexValue : keys) {
					LockState lockSite = cells.get(indexValue);
					if (true == lockSite.hasRanges()) {
						for (Integer rangeKey : lockSite.getRangeIds()) {
							for (LockState indCell : sharedStates) {
								if (indCell.getHash() == rangeKey.intValue()) {
									indCell.setCachedFlag(Boolean.TRUE);
									break;
								}
							}
						}
					}
				}
			}
		}

		for (Integer indexValue : keys) {
			LockState lockSite = cells.get(indexValue);
			if (null == lockSite) {
				continue;
			}

			if (true == lockSite.hasRanges()) {
				for (Integer rangeKey : lockSite.getIntervalIds()) {
					Set<IndexedFlag> indices = lockSite.getRangeSet(rangeKey.intValue());
					if (null == indices) {
						continue;
					}
					for (IndexedFlag flag : indices) {
						int indexedField = flag.getIndex();
						boolean isRead = flag.isEnabled();

						if (keys.contains(indexedField)) {
							LockState indSite = cells.get(indexedField);
							if ((true == lockSite.equals(indSite)) || (ResultCode.CBPT != indSite.getKind())) {
								continue;
							}

							if (indSite.isTracked()) {
								if (true != indSite.hasIndices()) {
									transferQueue.add(new BranchRecord(lockSite, rangeKey.intValue(), indSite));
									indSite.setCachedFlag(Boolean.FALSE);
									continue;
								}
								if (true != indSite.anyAccessed()) {
									transferQueue.add(new BranchRecord(lockSite, rangeKey.intValue(), indSite));
									indSite.setCachedFlag(Boolean.FALSE);
								}
								continue;
							}

							indSite.buildSummary();
							if (true == isRead) {
								transferQueue.add(new BranchRecord(lockSite, rangeKey.intValue(), indSite));
								lockSite.addPeer(indSite);
								if (indSite.getCachedFlag() != Boolean.TRUE) {
									indSite.setCachedFlag(Boolean.FALSE);
								}
								continue;
							}
							resolvedSites.add(indSite);
							lockSite.removePeer(indSite);
							indSite.setCachedFlag(Boolean.TRUE);
							continue;
						}

						LockState indSite = ClassRepository.getMethodStore().lookup(indexedField);
						if (null != indSite) {
							if ((ResultCode.CBPT == indSite.getKind()) && indSite.isTracked()) {
								if (true != indSite.hasIndices()) {
									transferQueue.add(new BranchRecord(lockSite, rangeKey.intValue(), indSite));
									indSite.setCachedFlag(Boolean.FALSE);
									continue;
								}
								if (true != indSite.anyAccessed()) {
									transferQueue.add(new BranchRecord(lockSite, rangeKey.intValue(), indSite));
									indSite.setCachedFlag(Boolean.FALSE);
								}
							}
							continue;
						}

						String referenceType = indexMultiMap.findKeyContaining(indexedField);
						if ((null != referenceType) && (true != referenceType.startsWith("Ljava/"))) {
							ClassRepository.registerSite(referenceType, indexedField, lockSite, rangeKey.intValue());
						}
					}
				}
				continue;
			}

			// A CBPT method without ranges is added when it is static with no indexed arguments or
			// none accessed, or when it is an instance method whose first session is array-only.
			if (ResultCode.CBPT == lockSite.getKind()) {
				if (lockSite.isTracked()) {
					if (true != lockSite.hasIndices()) {
						if (null == globalSet) {
							globalSet = new HashSet<String>();
						}
						nameBuilder.delete(0, nameBuilder.length());
						nameBuilder.append(lockSite.getName()).append(lockSite.getSignature());
						globalSet.add(nameBuilder.toString());
						continue;
					}
					if (true != lockSite.anyAccessed()) {
						if (null == globalSet) {
							globalSet = new HashSet<String>();
						}
						nameBuilder.delete(0, nameBuilder.length());
						nameBuilder.append(lockSite.getName()).append(lockSite.getSignature());
						globalSet.add(nameBuilder.toString());
					}
					continue;
				}

				ClassRegistry session = (ClassRegistry) lockSite.getSessions().get(0);
				if ((null != session) && session.isArrayOnly()) {
					if (null == globalSet) {
						globalSet = new HashSet<String>();
					}
					nameBuilder.delete(0, nameBuilder.length());
					nameBuilder.append(lockSite.getName()).append(lockSite.getSignature());
					globalSet.add(nameBuilder.toString());
				}
			}
		}

		// Transfers whose callee has no first session are skipped.
		for (BranchRecord hash : transferQueue) {
			ClassRegistry sField = (ClassRegistry) hash.toType.getSessions().get(0);
			if (sField == null) {
				continue;
			}
			hash.fromType.mergeSession(hash.slot, sField, hash.toType);

			if (false == resolvedSites.contains(hash.toType)) {
				nameBuilder.delete(0, nameBuilder.length());
				nameBuilder.append(hash.toType.getName()).append(hash.toType.getSignature());
				if (null == globalSet) {
					globalSet = new HashSet<String>();
				}
				globalSet.add(nameBuilder.toString());
			}
		}
		return globalSet;
	}

	/**
	 * Produces the ClassRecord, or null when the class is excluded or when propagateStates
	 * recorded events, in which case noAnalysis is set and a later call builds the record. Each
	 * method with segments contributes its offsets, reflective field ids, trace entries, flags and
	 * argument slots; methods named by collectSharedSets get missing segments first and are then
	 * marked removed. An exception is logged and the record built so far is returned.
	 */
	protected ClassRecord buildClassContent() {
		ClassRecord classRecord = null;

		try {
			if (null == classContent) {
				return classRecord;
			}

			String superClassName = classContent.getSuperName();

			// This one class name is always skipped.
			if (classContent.getName().equals("org/jboss/modules/Main")) {
				return null;
			}
			classRecord = new ClassRecord(classContent.getName(), superClassName, classVersion);
			Methods methods = classContent.getMethods();

			if (null == methods) {
				return classRecord;
			}

			// With the option containing 1, InputStream and OutputStream subclasses whose methods
			// are all CBPT are dropped.
			if ((true != optionsValue.isEmpty()) && (optionsValue.contains("1"))
					&& (superClassName.equals("java/io/InputStream") || superClassName.equals("java/io/OutputStream"))
					&& (true != hasNonBlockingOwner())) {
				return null;
			}

			if (noAnalysis || (true != propagateStates())) {
				Set<String> lockedTypes = null;

				if (true != this.analysisDisabled) {
					lockedTypes = collectSharedSets();
				}

				ArrayList<String> visibleFields = null;
				ArrayList<String> finalFields = null;

				if (hasVolatileField) {
					ArrayList<NamedCount> fields = new ArrayList<NamedCount>();
					accessClass.collectColumnInfo(fields);
					for (NamedCount field : fields) {
						if (0 == field.getCount()) {
							if (null == finalFields) {
								finalFields = new ArrayList<String>();
							}
							finalFields.add(field.getName());
						}
					}
					for (NamedCount field : fields) {
						if (1 == field.getCount()) {
							if (null == visibleFields) {
								visibleFields = new ArrayList<String>();
							}
							visibleFields.add(field.getName());
						}
					}
				}

				StringBuilder methodBuilder = new StringBuilder();
				List<Method> methodList = methods.getMethodList();
				int length = methodList.size();

				for (int i = 0; i < length; i++) {
					boolean allowed = true;
					Method method = methodList.get(i);
					methodBuilder.delete(0, methodBuilder.length());
					methodBuilder.append(method.getName()).append(method.getSign());
					String key = methodBuilder.toString();

					if (null != lockedTypes) {
						addMissingSegments(method);
					}

					List<Seg> seglist = method.getAccSegments().getSegList();

					int size = seglist.size();
					if (size > 0) {
						classRecord.addRecordIfAbsent(key);
						for (int j = 0; j < size; j++) {
							Seg seg = seglist.get(j);
							int entryOffset = seg.getOffset();
							String type = seg.getType();
							// await1 segments are stored negated, e.g. 24 gives -24.
							int sign = 1;
							if ((null != type) && type.equals("await1")) {
								sign = -1;
							}

							classRecord.addOffset(key, entryOffset * sign);

							Seg.Fields fields = seg.getFields();
							if (fields != null) {
								for (Seg.Fields.Field field : fields.getFieldList()) {
									if (!field.isFinal()) {
										allowed = false;
									}
									// Reflective entries carry their id as read value and their
									// offset in r_N, e.g. r_42 gives 42; a positive id is a field
									// lookup, a negative one an array-element entry stored with
									// the id made positive.
									int id = field.getReadValue();
									if (id != 0) {
										int target = Integer.valueOf(field.getFieldType().substring(2));
										if (id > 0) {
											classRecord.addFieldEntry(key, id, target);
											continue;
										}
										classRecord.addAaloadEntry(key, -1 * id, target);
									}
								}
							}
						}

						classRecord.setTraceEntries(key, labelTracker.getEntries(key));

						if (hasVolatileField) {
							classRecord.setMembers(key, accessClass.findBindings(method.getName(), method.getSign()));
						}

						if (semaphoreMethods.containsName(key)) {
							classRecord.markUsesSemaphore(key);
						}
						if (nameSet2.containsName(key)) {
							classRecord.markFlagTwo(key);
						}

						if (offsetTable.hasOffsets(key)) {
							classRecord.setOffsets(key, offsetTable.getOffsets(key));
						}
						// allowed stays true only when every field in every segment is final.
						if (allowed) {
							classRecord.markAllFieldsFinal(key);
						}
					}
				}

				if (null != lockedTypes) {
					for (String signature : lockedTypes) {
						classRecord.markRemoved(signature);
					}
				}
				return classRecord;
			}
			markNoAnalysis();
			return null;
		} catch (Exception e) {
			String label = " " + classRecord.getClassName() + " , super=" + classRecord.getSignature();
			RaceLog.log('E', CLASS_NAME, "pind", e.toString() + label);
			return classRecord;
		}
	}

	/**
	 * True when any method cell is not CBPT.
	 */
	private boolean hasNonBlockingOwner() {
		boolean hasOwner = false;

		HashMap<Integer, LockState> cells = accessClass.getCells().getItems();
		for (Integer indexValue : cells.keySet()) {
			if (ResultCode.CBPT != cells.get(indexValue).getKind()) {
				hasOwner = true;
				break;
			}
		}
		return hasOwner;
	}

	/**
	 * Bytes subtracted from the offset at which the await is resolved: 6 for await() and other
	 * names, 11 for other await descriptors, 10 for awaitNanos, 14 for awaitUntil.
	 */
	private int awaitSiteCode(String name, String desc) {
		int sum;
		if (name.equals("await")) {
			if (desc.equals("()V")) {
				sum = 6;
			} else {
				sum = 11;
			}
		} else if (name.equals("awaitNanos")) {
			sum = 10;
		} else if (name.equals("awaitUntil")) {
			sum = 14;
		} else {
			sum = 6;
		}
		return sum;
	}

	/**
	 * Same for Semaphore calls: 4 for ()V, 5 for (I)V, 0 otherwise.
	 */
	int acquireCode(String desc) {
		int acquireCount = 0;
		if (desc.equals("()V")) {
			acquireCount = 4;
		} else if (desc.equals("(I)V")) {
			acquireCount = 5;
		}
		return acquireCount;
	}

	/**
	 * 4, 7 or 9 for the three Object.wait forms; 0 for any other, which leaves no wait pending.
	 */
	int waitCode(String desc) {
		int waitDepth = 0;

		if (desc.equals("()V")) {
			waitDepth = 4;
		} else if (desc.equals("(J)V")) {
			waitDepth = 7;
		} else if (desc.equals("(JI)V")) {
			waitDepth = 9;
		}

		return waitDepth;
	}

	/**
	 * Like waitCode but 10 for (JI)V.
	 */
	int joinCode(String desc) {
		int joinDepth = 0;
		if (desc.equals("()V")) {
			joinDepth = 4;
		} else if (desc.equals("(J)V")) {
			joinDepth = 7;
		} else if (desc.equals("(JI)V")) {
			joinDepth = 10;
		}

		return joinDepth;
	}

	TableDef getAccessClass() {
		return accessClass;
	}

	/**
	 * Turns each segment into a ClassRegistry session on the method cell with one MemberInfo per
	 * field entry, and returns whether any member was made. Access type, static and question flags
	 * come from the entry; volatile and final come from this class's column when the name matches
	 * one, else from the entry; reflective entries take their descriptor from the owning class in
	 * the repository.
	 */
	private boolean buildFieldInfos() {
		boolean result = false;

		List<Seg> segArray = currentMethod.getAccSegments().getSegList();
		int size = segArray.size();
		for (int i = 0; i < size; i++) {
			ClassRegistry session = new ClassRegistry();

			Seg segment = segArray.get(i);
			session.setAccessFlags(segment.getOffset());

			Seg.Fields contextFields = segment.getFields();
			if (null != contextFields) {
				for (Seg.Fields.Field field : contextFields.getFieldList()) {
					MemberInfo memberInfo = new MemberInfo();

					String name = field.getName();
					memberInfo.setName(name);
					String type = field.getAccType();
					if (type.equals("r")) {
						memberInfo.setSite(AccessMode.READ);
					} else if (type.equals("w")) {
						memberInfo.setSite(AccessMode.WRITE);
						memberInfo.setDepth(field.getWriteValue());
					} else if (type.equals("rw")) {
						memberInfo.setSite(AccessMode.READWRITE);
					}
					memberInfo.setStatic(field.isStatic());

					memberInfo.setBridge(field.isQuestion());

					// Fields whose value decided a branch are marked safe, but a matching column
					// below overwrites the flag.
					if (pendingReturnNames.contains(memberInfo.getName())) {
						memberInfo.setSafe(true);
					}

					// com/x/Foo/count:2 gives count and the raw name is cut at the colon; without
					// a colon the part after the last slash is used.
					int index = name.lastIndexOf('/');
					int colon = name.lastIndexOf(':');
					String aName;
					if (colon != -1) {
						memberInfo.truncateRawName(colon);
						aName = name.substring(index + 1, colon);
					} else {
						aName = name.substring(index + 1);
					}

					Item aField = (Item) accessClass.getColumns().getRecords().get(aName);

					if (null != aField) {
						memberInfo.setSafe(aField.isVisible());
						memberInfo.setSynchronized(aField.isReady());
						field.setFinal(aField.isVisible());
					} else {
						memberInfo.setSynchronized(field.isVolatile());
						memberInfo.setSafe(field.isFinal());
					}
					memberInfo.setSignature(field.getResolved());

					String fieldType = field.getFieldType();
					// Reflective entries, whose field type starts with r, are split at the last
					// slash into owner and field name and looked up in the repository.
					if (fieldType.startsWith("r")) {
						// reflective access, resolve the descriptor from the owning class
						String check = memberInfo.getName();
						if (!check.contains("null")) {
							index = check.lastIndexOf("/");
							String left = check.substring(0, index);
							String right = check.substring(index + 1);
							TableDef revisedClass = ClassRepository.findClass("L" + left + ";");
							if (revisedClass != null) {
								Registry revisedClassCells = revisedClass.getColumns();
								if (revisedClassCells != null) {
									Item revisedClassField = (Item) revisedClassCells.getRecords().get(right);

									if (null != revisedClassField) {
										memberInfo.setStatic(revisedClassField.isEnabled());
										TypeKind controlReference = revisedClassField.getSource();
										if (controlReference == TypeKind.REF) {
											memberInfo.setDescriptor(revisedClassField.getLabel());
										} else {
											switch (controlReference) {
											case BOOLEAN:
												memberInfo.setDescriptor("Z");
												break;
											case CHAR:
												memberInfo.setDescriptor("C");
												break;
											case BYTE:
												memberInfo.setDescriptor("B");
												break;
											case SHORT:
												memberInfo.setDescriptor("S");
												break;
											case INT:
												memberInfo.setDescriptor("I");
												break;
											case FLOAT:
												memberInfo.setDescriptor("F");
												break;
											case LONG:
												memberInfo.setDescriptor("J");
												break;
											case DOUBLE:
												memberInfo.setDescriptor("D");
												break;
											default:
												break;
											}
										}
									} else {
										RaceLog.log('E', CLASS_NAME, "as2MO", accessClass.getName() + ": m.  object not found");
									}
								}
							}
						}
					} else {
						memberInfo.setDescriptor(fieldType);
					}
					// A non-zero read value renames the member to the method's hash string
					// followed by _r_ and the value, e.g. _r_3.
					int value = field.getReadValue();
					memberInfo.setAccessFlags(value);
					if (0 != value) {
						StringBuilder builder = new StringBuilder(currentMethodInfo.getHashString());
						builder.append("_r_");
						builder.append(String.valueOf(value));
						memberInfo.setName(builder.toString());
					}

					result = true;
					session.addMember(memberInfo);
				}
			}
			currentMethodInfo.addSession(session);
		}

		return result;
	}

	/**
	 * Walks back from the MONITOREXIT to the nearest instruction with a recorded load and looks up
	 * the label entry at that load's offset. Without one, a monitor-exit segment is recorded; a
	 * MONITORENTER label gets its trace entry marked; labels after a wait or monitor exit are
	 * renumbered by -100; others get a monitor-exit record. A GOTO caller gets skipExitRecord set.
	 */
	private boolean handleExitSite(boolean isReturn, int exitOffset1) {
		int exitOffset = exitOffset1;
		int[] stack = null;
		// walk back to the last recorded load before the monitor exit
		while (stack == null) {
			--exitOffset;
			stack = stackTracker.getArray(exitOffset);
		}
		ThreadEntry ti = segmentTracker.entryFor(stack[1]);
		if (ti == null) {
			recordMonitorExit(stack[1], -1, stack[0], stack[2]);
			return false;
		}
		MonitorState state = ti.getRecord().getState();

		if (state == MonitorState.MONITORENTER) {
			markMonitorEnterExit(stack[1]);
		} else if ((state != MonitorState.AFTERWAIT) && (state != MonitorState.AFTERMONITOREXIT)) {
			recordMonitorExit(stack[1], -1, stack[0], stack[2]);
		} else {
			updateMonitorSegment(stack[1], -100, stack[0], stack[2]);
		}

		if (false == isReturn) {
			skipExitRecord = true;
		}
		return true;
	}

	/**
	 * Gives a method with no segments one segment at a session id of its cell when that cell has
	 * no final flag; only the first id is added, since the list is no longer empty afterwards.
	 */
	private void addMissingSegments(Method method) {
		AccSegments segments = method.getAccSegments();
		if (null == segments) {
			segments = objectFactory.createAccSegments();
			method.setAccSegments(segments);
		}
		HashMap<Integer, LockState> accessCells = accessClass.getCells().getItems();
		for (Integer status : accessCells.keySet()) {
			LockState lockSite = accessCells.get(status);

			String block1 = lockSite.getName();
			if ((null == block1) || !block1.equals(method.getName()) || !lockSite.getSignature().equals(method.getSign())) {
				continue;
			}

			for (Integer checkNumber : lockSite.getSessionIds()) {
				List<Seg> seglist = segments.getSegList();
				boolean found = false;
				for (Seg segment0 : seglist) {
					if (segment0.getOffset() == checkNumber.intValue()) {
						found = true;
						break;
					}
				}

				if ((false == found) && (null == lockSite.getFinalFlag()) && seglist.isEmpty()) {
					Seg seg = objectFactory.createSeg();
					seg.setOffset(checkNumber.intValue());
					seglist.add(seg);
				}
			}
		}
	}

	/**
	 * Checks whether the argument part of a descriptor mentions the class, e.g. (Lcom/x/Foo;I)V
	 * with com/x/Foo gives true; descriptors of five characters or fewer give false.
	 */
	private boolean descriptorContains(String descriptor, String className) {
		boolean result = false;

		if (descriptor.length() > 5) {
			String args = descriptor.substring(1, descriptor.indexOf(")"));
			String[] parts = args.split(";");
			for (String part : parts) {
				if (part.contains(className)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * For each call range of every cell, a callee found in this class or the repository's method
	 * store with a non-null final flag is reported to the repository with its name, signature,
	 * owner and flag. Returns true when any event was reported.
	 */
	private boolean propagateStates() {
		boolean result = false;

		try {
			HashMap<Integer, LockState> accessCells = accessClass.getCells().getItems();
			for (Integer status : accessCells.keySet()) {
				LockState lockSite = accessCells.get(status);
				if ((null == lockSite) || (true != lockSite.hasRanges())) {
					continue;
				}

				for (Integer rangeKey : lockSite.getIntervalIds()) {
					Set<IndexedFlag> indices = lockSite.getRangeSet(rangeKey.intValue());
					if (null == indices) {
						continue;
					}
					for (IndexedFlag flag : indices) {
						int indexedField = flag.getIndex();
						LockState indSite = accessCells.get(indexedField);

						if (indSite != null) {
							Boolean isEscaped = indSite.getFinalFlag();
							if (null == isEscaped) {
								continue;
							}

							ClassRepository.recordEvent(indexedField, indSite.getName(), indSite.getSignature(), indSite.getSite().getName(), isEscaped.booleanValue());
							result = true;
							continue;
						}

						LockState storedSite = ClassRepository.getMethodStore().lookup(indexedField);
						if (null != storedSite) {
							Boolean isEscaped = storedSite.getFinalFlag();
							if (null == isEscaped) {
								continue;
							}

							ClassRepository.recordEvent(indexedField, storedSite.getName(), storedSite.getSignature(), storedSite.getSite().getName(), isEscaped.booleanValue());
							result = true;
						}
					}
				}
			}
		} catch (Exception e) {
			RaceLog.log('E', CLASS_NAME, "testLUP", accessClass.getName() + " " + e.toString());
		}

		return result;
	}

	private void clearSegments() {
		AccSegments segments = currentMethod.getAccSegments();
		if (segments.getSegList() != null) {
			segments.getSegList().clear();
		}
	}

	/**
	 * Matches on a range's start label only.
	 */
	private ExceptionRange findTryBlock(Label label) {
		ExceptionRange result = null;

		for (ExceptionRange block : tryCatchBlocks) {
			if (block.getStart().equals(label)) {
				result = block;
				break;
			}
		}
		return result;
	}

	/**
	 * False only when the local bound to a new object of classId is on the local stack.
	 */
	private boolean isNotSkipped(String classId) {
		boolean result = true;
		if (!localStack.isEmpty()) {
			Integer local = invokeTracker.getIndex(classId);
			if ((null != local) && localStack.contains(local)) {
				result = false;
			}
		}
		return result;
	}

}
