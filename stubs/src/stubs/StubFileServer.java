package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the update/code server and the video feed server, which can't be had here: a
 * small HTTPS file server on 127.0.0.1. A GET for https://HOST/PATH answers the file ROOT/HOST/PATH
 * (the query is ignored), or 404. Its key and certificate come from the PKCS12 keystore that the
 * build makes (system property stub.keystore, password changeit); the JVM's hosts file
 * (jdk.net.hosts.file, stubs/hosts) points the servers' names at this machine.
 */
public class StubFileServer {
	private final HttpsServer server;

	private StubFileServer(HttpsServer server) {
		this.server = server;
	}

	public static StubFileServer start(final File root, int port) throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
				String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
				File file = new File(new File(root, host), path);
				byte[] body = file.isFile() && !path.contains("..") ? Files.readAllBytes(file.toPath()) : null;
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null)
					try (OutputStream out = exchange.getResponseBody()) {
						out.write(body);
					}
				exchange.close();
			}
		});
		server.start();
		return new StubFileServer(server);
	}

	public void stop() {
		server.stop(0);
	}

	/** Serves the folder args[0] (default stubs/www) on port 443 until stopped. */
	public static void main(String[] args) throws Exception {
		start(new File(args.length > 0 ? args[0] : "stubs/www"), 443);
	}
}
