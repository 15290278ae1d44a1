// Stand-in for the TLS end of a server that can't be had here, on 127.0.0.1: it answers the JVM's
// CONNECT for an https URL (through https.proxyHost/https.proxyPort), ends TLS with a certificate for
// the URL's host that keytool makes for this run and that only this JVM's HttpsURLConnection trusts,
// and passes the plain HTTP on to a stand-in server's port.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class TlsTunnel implements Runnable {
	private static final char[] PASSWORD = "standin".toCharArray();
	private static final Map<String, SSLContext> CONTEXTS = new HashMap<String, SSLContext>();
	private final ServerSocket listener = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
	private final SSLContext context;
	private final int target;

	public TlsTunnel(String host, int target) throws Exception {
		this.context = context(host);
		this.target = target;
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(listener.getLocalPort()));
		Thread accept = new Thread(this, "TlsTunnel");
		accept.setDaemon(true);
		accept.start();
	}

	public void stop() throws IOException {
		listener.close();
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	@Override
	public void run() {
		try {
			while (true) {
				final Socket client = listener.accept();
				new Thread(new Runnable() {
					@Override
					public void run() {
						tunnel(client);
					}
				}).start();
			}
		} catch (IOException closed) {
			// stopped
		}
	}

	private void tunnel(Socket client) {
		try {
			InputStream in = client.getInputStream();
			// The CONNECT request ends with an empty line
			for (int breaks = 0, c; breaks < 4; breaks = (c == '\r' || c == '\n') ? breaks + 1 : 0) {
				if ((c = in.read()) < 0) throw new IOException("CONNECT cut short");
			}
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
			SSLSocket secure = (SSLSocket) context.getSocketFactory().createSocket(client, "127.0.0.1", client.getPort(), true);
			secure.setUseClientMode(false);
			Socket server = new Socket("127.0.0.1", target);
			pipe(secure.getInputStream(), server.getOutputStream(), secure, server);
			pipe(server.getInputStream(), secure.getOutputStream(), secure, server);
		} catch (IOException e) {
			close(client);
		}
	}

	private static void pipe(final InputStream in, final OutputStream out, final Socket a, final Socket b) {
		Thread copy = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) >= 0; ) {
						out.write(buf, 0, n);
						out.flush();
					}
				} catch (IOException e) {
					// one side went away
				}
				close(a);
				close(b);
			}
		});
		copy.setDaemon(true);
		copy.start();
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already gone
		}
	}

	/** A key and certificate for the host, made once a run, and the same certificate as the only one trusted */
	private static synchronized SSLContext context(String host) throws Exception {
		SSLContext context = CONTEXTS.get(host);
		if (context != null) return context;
		File file = File.createTempFile("standin", ".p12");
		file.delete();
		file.deleteOnExit();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
				"-keyalg", "EC", "-dname", "CN=" + host, "-ext", "SAN=dns:" + host, "-validity", "2",
				"-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD)).redirectErrorStream(true).start();
		keytool.getInputStream().readAllBytes();
		if (keytool.waitFor() != 0) throw new IOException("keytool failed");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			keys.load(in, PASSWORD);
		}
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry("standin", keys.getCertificate("standin"));
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		CONTEXTS.put(host, context);
		return context;
	}
}
