package sum.ee.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import org.junit.Assume;
import org.junit.Test;

/**
 * Builds MainView's menus with its own initComponents and fails when a menu item has lost its
 * action: an item bound by name to an @Action of MainView that does not exist is left with no
 * action and no listener. The constructor is skipped, since it needs the node manager and the
 * login; its private initComponents is reached by reflection.
 */
public class MainViewMenuActionsTest {

	@Test
	public void everyMenuItemRunsAnAction() throws Exception {
		Assume.assumeFalse("needs a display (run under xvfb-run)", GraphicsEnvironment.isHeadless());
		File sumDir = Files.createTempDirectory("sumdir").toFile();
		File config = new File(sumDir, "config");
		config.mkdirs();
		File log4j = new File(config, "log4j.properties");
		Files.write(log4j.toPath(), "log4j.rootLogger=WARN\n".getBytes());
		String cfg = "COMMON/SE_CLASSPATH=" + new File(sumDir, "se").getPath() + "\n"
				+ "COMMON/LOG4J=" + log4j.getPath() + "\n"
				+ "SRV/PORT=1\n";
		Files.write(new File(config, "Sum.cfg").toPath(), cfg.getBytes());
		System.setProperty("SUMDIR", sumDir.getPath());
		final Object view = initializedView();
		Class<?> mainViewClass = view.getClass();
		Field menuBarField = mainViewClass.getDeclaredField("mainMenuBar");
		menuBarField.setAccessible(true);
		JMenuBar menuBar = (JMenuBar) menuBarField.get(view);

		List<String> lost = new ArrayList<String>();
		int items = 0;
		for (int i = 0; i < menuBar.getMenuCount(); i++) {
			items += collect(menuBar.getMenu(i), mainViewClass, lost);
		}
		assertTrue("no menu items were built", items > 10);
		assertFalse("menu items without their action: " + lost, !lost.isEmpty());
	}

	/** A MainView with its components, built without the constructor (design time outside a launch). */
	static MainView initializedView() throws Exception {
		// Outside a launch, BSAF hands out the application (and the action maps) only at design time.
		java.beans.Beans.setDesignTime(true);

		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		final Object view = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, MainView.class);
		// The skipped constructor would hand the view its application and its change support.
		Field application = org.jdesktop.application.View.class.getDeclaredField("application");
		application.setAccessible(true);
		application.set(view, RaceCatcher.getApplication());
		Field pcs = org.jdesktop.application.AbstractBean.class.getDeclaredField("pcs");
		pcs.setAccessible(true);
		pcs.set(view, new java.beans.PropertyChangeSupport(view));
		final Method initComponents = MainView.class.getDeclaredMethod("initComponents");
		initComponents.setAccessible(true);
		final Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				initComponents.invoke(view);
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		return (MainView) view;
	}

	private static int collect(JMenu menu, Class<?> mainViewClass, List<String> lost) {
		int count = 0;
		for (int i = 0; i < menu.getItemCount(); i++) {
			JMenuItem item = menu.getItem(i);
			if (item == null) {
				continue;
			}
			if (item instanceof JMenu) {
				count += collect((JMenu) item, mainViewClass, lost);
				continue;
			}
			count++;
			if (!runsSomething(item)) {
				lost.add(menu.getText() + " > " + item.getText() + " (" + item.getName() + ")");
			}
		}
		return count;
	}

	private static boolean runsSomething(AbstractButton item) {
		return item.getAction() != null || item.getActionListeners().length > 0;
	}
}
