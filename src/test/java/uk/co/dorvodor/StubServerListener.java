package uk.co.dorvodor;

import java.io.File;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLConnection;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts stubs/server/StubServer.java for the test run (unless one is already up) and stops it at the end.
 * It also makes URL.getContent() give image answers as a stream, as Android does (UrlImageView reads them so);
 * the JDK would give an ImageProducer.
 */
public class StubServerListener extends RunListener {
	private static Process server;

	@Override
	public void testRunStarted(Description description) throws Exception {
		URLConnection.setContentHandlerFactory(type -> type.startsWith("image/") ? new ContentHandler() {
			@Override
			public Object getContent(URLConnection c) throws IOException {
				return c.getInputStream();
			}
		} : null);
		if (listening(80) && listening(443)) return;
		new File("target/stubs").mkdirs();
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StubServer.java")
				.redirectErrorStream(true).redirectOutput(new File("target/stubs/server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 600 && !(listening(80) && listening(443)); i++) {
			if (!server.isAlive()) throw new IllegalStateException("stub server stopped: see target/stubs/server.log");
			Thread.sleep(100);
		}
	}

	@Override
	public void testRunFinished(Result result) {
		if (server != null) server.destroy();
	}

	private static boolean listening(int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", port), 200);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
