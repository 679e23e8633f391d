package renleVio;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/**
 * Starts stubs/site.py on a free port and points this JVM's HTTP proxy at it, so the code's
 * requests for http://live24.gr reach it.
 */
public class SiteStandIn {

	public static Process start() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Process site = new ProcessBuilder("python3", "stubs/site.py", String.valueOf(port))
				.redirectErrorStream(true).start();
		// The stand-in prints one line once it listens.
		new BufferedReader(new InputStreamReader(site.getInputStream())).readLine();
		// These properties affect every later http request in this JVM.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return site;
	}
}
