/*
 * Stand-in for the node manager ("nmgr"): the separate server the console and the agents of running
 * programs connect to on SRV/PORT of Sum.cfg. It speaks sum.util.NetworkMessage objects over
 * ObjectOutputStream/ObjectInputStream, as MainView, MonitorConnection, ConsoleWriterThread and the
 * agent (sum.cside.Agent, RaceLog) do. It relays between the consoles and the agents of this machine
 * only: it has no other machines reporting to it and no licence data.
 *
 * Start: java -cp <install>/lib/RaceCatcher.jar -DSUMDIR=<install> NodeManagerStandIn [port]
 */
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import sum.util.NetworkMessage;
import sum.util.SumConfig;

public class NodeManagerStandIn {

	// the consoles' receiver streams
	static final List<ObjectOutputStream> consoles = new CopyOnWriteArrayList<>();
	// project path -> agent stream, and its current "PROJECT=<path>,<active>,<studied>" notice
	static final Map<String, ObjectOutputStream> agents = new ConcurrentHashMap<>();
	static final Map<String, String> notices = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		String port = args.length > 0 ? args[0] : SumConfig.getInstance().getServerValue("PORT");
		ServerSocket server = new ServerSocket(Integer.parseInt(port.split(",")[0].trim()));
		System.out.println("node manager stand-in listening on " + server.getLocalPort());
		for (;;) {
			final Socket socket = server.accept();
			new Thread(() -> serve(socket), "nm-" + socket.getPort()).start();
		}
	}

	static void serve(Socket socket) {
		ObjectOutputStream out = null;
		String project = null;
		try {
			out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			for (;;) {
				String msg = ((NetworkMessage) in.readObject()).getMessageContent();
				System.out.println("received [" + msg + "]");
				if (msg.equals("Hello SUMEEUI")) {
					// the console's receiver: it learns the runs going on
					consoles.add(out);
					for (String notice : notices.values())
						send(out, notice);
				} else if (msg.startsWith("Hello SUMEEUI,") || msg.startsWith("HelloNM_")) {
					// one-shot hello (connection check, licence queries): nothing to report
					return;
				} else if (msg.startsWith("Hello SUMEEUI-")) {
					// requests about other machines: there are no reporting hosts
					if (msg.contains("aio_2nmsendapaddr") || msg.contains("Aio2nm_send_ap_addr"))
						send(out, "Re_aio_2nmsendapaddr,NA");
				} else if (msg.startsWith("Analysis ")) {
					// "Analysis On PROJECT=<path>" / "Analysis Off PROJECT=<path>" from a console
					String path = msg.substring(msg.indexOf("PROJECT=") + 8);
					ObjectOutputStream agent = agents.get(path);
					if (agent != null) {
						send(agent, msg);
						notices.put(path, "PROJECT=" + path + "," + msg.startsWith("Analysis On") + ",false");
					}
				} else if (msg.startsWith("PROJECT=")) {
					// an agent announces its run
					project = msg.substring(8, msg.indexOf(','));
					agents.put(project, out);
					notices.put(project, msg);
					toConsoles(msg);
				} else {
					// from an agent: DLK InProject=, Project BB=, MsgToLog=
					toConsoles(msg);
				}
			}
		} catch (Exception e) {
			// the peer went away
		} finally {
			consoles.remove(out);
			if (project != null) {
				agents.remove(project);
				notices.remove(project);
				toConsoles("REM PROJECT=" + project);
			}
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}

	static void toConsoles(String msg) {
		for (ObjectOutputStream console : consoles)
			send(console, msg);
	}

	static void send(ObjectOutputStream out, String msg) {
		try {
			synchronized (out) {
				out.writeObject(new NetworkMessage(msg));
				out.flush();
			}
		} catch (Exception e) {
			consoles.remove(out);
		}
	}
}
