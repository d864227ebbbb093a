package sum.ee.ui;

import static org.junit.Assert.assertEquals;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import sum.util.xml.tareport.XmlMarshaller;

/**
 * The card of a project, built as MainView.addProcess builds it for each run the project list finds
 * (ProcessInfo.getProcessPanel, with its source panels and their Java editor kit), under a display.
 */
public class ProcessCardTest {

	@BeforeClass
	public static void setUpInstallation() throws Exception {
		Assume.assumeFalse("needs a display (run under xvfb-run)", GraphicsEnvironment.isHeadless());
		ProcessInfoReportsTest.setUpInstallation();
		System.setProperty("java.awt.headless", "false");
		// the view the cards live in, as RaceCatcher.startup makes it
		Field mainView = RaceCatcher.class.getDeclaredField("mainView");
		mainView.setAccessible(true);
		mainView.set(null, MainViewMenuActionsTest.initializedView());
	}

	@Test
	public void raceCardOpensWithItsContention() throws Exception {
		ProcessInfoReportsTest.writeReport("card_1", ".rol", XmlMarshaller.write2String(ProcessInfoReportsTest.oneRace("c1")));
		final ProcessInfo pi = new ProcessInfo("card_1");
		final Object[] fields = new Object[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				pi.getProcessPanel();
				pi.refreshContentions();
				fields[0] = pi.getContentionFieldInfoList();
			}
		});
		assertEquals(1, ((List<?>) fields[0]).size());
	}
}
