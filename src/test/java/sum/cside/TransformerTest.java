/*
 * Feeds the same LockSample bytes to Agent.Transformer under different class names and loaders;
 * transform gives null where it leaves a class alone and bytes where it instruments it.
 */
package sum.cside;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import sum.depends.LockSample;

public class TransformerTest {

	@BeforeClass
	public static void install() {
		System.setProperty("SUMDIR", "src/main/install");
	}

	@Test
	public void onlyApplicationClassesAreInstrumented() throws Exception {
		byte[] bytes;
		try (InputStream in = LockSample.class.getResourceAsStream("LockSample.class")) {
			bytes = in.readAllBytes();
		}
		Agent.Transformer transformer = new Agent.Transformer();
		ClassLoader loader = getClass().getClassLoader();
		// the tool's own classes, the JDK's (boot and platform loaders) are left alone
		assertNull(transformer.transform(loader, "sum/depends/LockSample", null, null, bytes));
		assertNull(transformer.transform(loader, "java/util/LockSample", null, null, bytes));
		// A null loader stands for the boot loader, so even an application-style name is skipped.
		assertNull(transformer.transform(null, "app/LockSample", null, null, bytes));
		// a JDK module outside the boot layer
		assertNull(transformer.transform(ClassLoader.getPlatformClassLoader(), "org/jcp/xml/dsig/internal/dom/XMLDSigRI", null, null, bytes));
		// Only an application name under the test's own loader gets rewritten bytes back.
		assertNotNull(transformer.transform(loader, "app/LockSample", null, null, bytes));
	}
}
