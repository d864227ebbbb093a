package sum.ee.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;
import org.junit.Assume;
import org.junit.Test;

import sum.util.LogConfigurator;
import sum.util.SumConfig;

/**
 * View Log > Clear rolls the console's log over, with logging set up as the console sets it up
 * from the shipped settings (COMMON/LOG4J, log4j.xml).
 */
public class ViewLogClearTest {

	@Test
	public void clearEmptiesTheLog() throws Exception {
		Assume.assumeFalse("needs a display (run under xvfb-run)", GraphicsEnvironment.isHeadless());
		LogConfigurator.configure();
		Logger.getLogger(ViewLogClearTest.class).warn("a line for the log");
		File log = new File(SumConfig.getInstance().getCommonValue("LOG_PATH"), "jta.log");
		assertTrue(log.length() > 0);

		Method clear = MainView.class.getDeclaredMethod("clearJtaLog");
		clear.setAccessible(true);
		clear.invoke(MainViewMenuActionsTest.initializedView());
		assertEquals(0, log.length());
	}
}
