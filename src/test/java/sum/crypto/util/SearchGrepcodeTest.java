package sum.crypto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sum.util.SumConfig;

/**
 * "Open source" on a package asks the source search site (SumUtil.searchGrepcode). Here the site
 * is the stand-in of stubs/ at the address of the Sum.cfg setting SRC_SEARCH_URL, searching a
 * folder that holds the source of a.b.C only.
 */
public class SearchGrepcodeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Process standIn;

	@BeforeClass
	public static void install() {
		// config/Sum.cfg of the install folder, unless a test before chose another
		if (System.getProperty("SUMDIR") == null) {
			System.setProperty("SUMDIR", "src/main/install");
		}
	}

	@Before
	public void startStandIn() throws Exception {
		File src = tmp.newFolder("src", "a", "b");
		Files.write(new File(src, "C.java").toPath(), "package a.b;\npublic class C {}\n".getBytes(StandardCharsets.UTF_8));
		int port = new URL(SumConfig.getInstance().getCommonValue("SRC_SEARCH_URL")).getPort();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		standIn = new ProcessBuilder(java, "stubs/sourcesearch/SourceSearchStandIn.java", String.valueOf(port),
				new File(tmp.getRoot(), "src").getPath()).redirectErrorStream(true).start();
		// the stand-in prints one line once it listens
		new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine();
	}

	@After
	public void stopStandIn() {
		standIn.destroy();
	}

	@Test
	public void packageWithSourceIsFoundAndOtherIsNot() {
		assertEquals(0, SumUtil.searchGrepcode("a.b."));
		assertEquals(1, SumUtil.searchGrepcode("x.y."));
	}

	@Test
	public void sourceSiteIsFoundForAPackageWithSourceOnly() {
		// the class tree's open-source check (DynamicTree.isOpenSource), at SOURCE_SITE_SEARCH_URL
		assertEquals("grepcode.com", SourceSiteSearcher.findSourceSite("a.b"));
		assertNull(SourceSiteSearcher.findSourceSite("x.y"));
	}
}
