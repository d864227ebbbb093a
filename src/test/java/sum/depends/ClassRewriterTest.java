/*
 * Runs ClassRewriter directly on the bytes of the sample classes: a rewritten class must pass
 * ASM's verifier and compute the same result as the original, primitive fields are recorded with
 * their kind, and rewrite gives null for classes it leaves unchanged, one without locks and one
 * that is a class loader. Before rewritten code runs, its class analysis is registered in
 * ClassRepository and RaceTracker is configured.
 */
package sum.depends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.util.CheckClassAdapter;

import sum.core.ClassRepository;
import sum.core.Item;
import sum.core.RaceTracker;
import sum.core.TypeKind;

public class ClassRewriterTest {

	@BeforeClass
	public static void install() {
		// config/Sum.cfg of the install folder
		System.setProperty("SUMDIR", "src/main/install");
	}

	/**
	 * Reads the class file that sits next to the class; this finds top-level classes only, since a
	 * nested class's file name is not its simple name.
	 */
	private static byte[] bytesOf(Class<?> c) throws Exception {
		try (InputStream in = c.getResourceAsStream(c.getSimpleName() + ".class")) {
			return in.readAllBytes();
		}
	}

	@Test
	public void rewrittenClassVerifiesAndRunsAsBefore() throws Exception {
		byte[] original = bytesOf(LockSample.class);
		ClassRewriter rewriter = new ClassRewriter(original, 0, original.length);
		final byte[] rewritten = rewriter.rewrite(false);
		assertNotNull(rewritten);

		StringWriter problems = new StringWriter();
		// The verifier prints each problem into the writer, so an empty string means the rewritten
		// bytes are valid.
		CheckClassAdapter.verify(new ClassReader(rewritten), getClass().getClassLoader(), false, new PrintWriter(problems));
		assertEquals("", problems.toString());

		// as the agent does: the runtime knows the class before it runs
		ClassRepository.addClass(rewriter.getAnalysis());
		RaceTracker.configure(true, false, false, null, null, null);
		// Defines only LockSample from the rewritten bytes and delegates every other name to the
		// parent, so the rewritten copy is a separate class from the LockSample the test uses
		// directly; findLoadedClass stops a second define of the same name.
		ClassLoader loader = new ClassLoader(getClass().getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals(LockSample.class.getName()))
					return super.loadClass(name, resolve);
				Class<?> c = findLoadedClass(name);
				return c != null ? c : defineClass(name, rewritten, 0, rewritten.length);
			}
		};
		Object sample = loader.loadClass(LockSample.class.getName()).getDeclaredConstructor().newInstance();
		// Both copies do 100 rounds adding 1, 2 and 3, so each run returns 600.
		assertEquals(new LockSample().run(), sample.getClass().getMethod("run").invoke(sample));
	}

	@Test
	public void lockOnEachArmOfABranchVerifies() throws Exception {
		// the first lock() jumps over the else arm; the second gets no callback, so the copy of its
		// lock object must be dropped before the arms join
		byte[] original = bytesOf(BranchLockSample.class);
		byte[] rewritten = new ClassRewriter(original, 0, original.length).rewrite(false);
		assertNotNull("class left uninstrumented", rewritten);
		StringWriter problems = new StringWriter();
		CheckClassAdapter.verify(new ClassReader(rewritten), getClass().getClassLoader(), false, new PrintWriter(problems));
		assertEquals("", problems.toString());
	}

	@Test
	public void primitiveFieldsGetTheirKind() throws Exception {
		byte[] original = bytesOf(LockSample.class);
		ClassRewriter rewriter = new ClassRewriter(original, 0, original.length);
		rewriter.rewrite(false);
		Map<String, Item> fields = rewriter.getAnalysis().getColumns().getRecords();
		assertEquals(TypeKind.INT, fields.get("count").getSource());
		assertEquals(TypeKind.BOOLEAN, fields.get("ready").getSource());
	}

	@Test
	public void classWithoutLocksIsLeftAsIs() throws Exception {
		byte[] original = bytesOf(PlainSample.class);
		assertNull(new ClassRewriter(original, 0, original.length).rewrite(false));
	}

	@Test
	public void classLoaderIsLeftAsIs() throws Exception {
		byte[] original = bytesOf(LoaderSample.class);
		assertNull(new ClassRewriter(original, 0, original.length).rewrite(false));
	}
}
