package sum.ee.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import sum.core.RaceLog;
import sum.core.RaceTracker;
import sum.cside.Agent;
import sum.util.NetworkMessage;

/**
 * Console side and agent side against the node manager stand-in over a loopback socket: the
 * agent's run reaches the console as a PROJECT= notice, and the console's "Analysis Off" reaches
 * the agent, which stops tracking.
 */
public class NodeManagerRelayTest {

	@BeforeClass
	public static void install() {
		System.setProperty("SUMDIR", "src/main/install");
	}

	@After
	public void detach() throws Exception {
		RaceLog.setWriter(null);
		RaceTracker.setEnabled(true);
		if (MainView.ConsoleSocket != null)
			MainView.ConsoleSocket.close();
	}

	@Test
	public void runIsAnnouncedToConsoleAndAnalysisOffReachesAgent() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		final String[] args = {String.valueOf(port)};
		Thread nm = new Thread(() -> {
			try {
				Class.forName("NodeManagerStandIn").getMethod("main", String[].class).invoke(null, (Object) args);
			} catch (Exception e) {
			}
		});
		nm.setDaemon(true);
		nm.start();

		// the console connects and says hello as its receiver thread does
		for (int i = 0; MainView.ConsoleSocket == null || !MainView.ConsoleSocket.isConnected(); i++) {
			try {
				MainView.ConsoleSocket = new Socket("localhost", port);
			} catch (Exception e) {
				assertTrue("node manager stand-in did not start", i < 50);
				Thread.sleep(100);
			}
		}
		MainView.consoleOutput = new ObjectOutputStream(MainView.ConsoleSocket.getOutputStream());
		ConsoleWriterThread sender = new ConsoleWriterThread(new Object());
		sender.start();
		sender.enqueue("Hello SUMEEUI");
		ObjectInputStream consoleInput = new ObjectInputStream(MainView.ConsoleSocket.getInputStream());

		// a program starts under the agent
		String project = new File("target", "nmtest_project").getAbsolutePath();
		RaceTracker.setEnabled(true);
		Agent.connectNodeManager(project, args[0]);

		NetworkMessage notice = (NetworkMessage) consoleInput.readObject();
		assertEquals("PROJECT=" + project + ",true,false", notice.getMessageContent());

		sender.enqueue(new NetworkMessage("Analysis Off PROJECT=" + project));
		for (int i = 0; RaceTracker.isEnabled() && i < 50; i++)
			Thread.sleep(100);
		assertFalse(RaceTracker.isEnabled());
	}
}
