/*
 * Tests HttpClientHelper against the loopback EchoServer. A plain HTTP exchange checks request
 * headers, the response-header map and newline handling. The HTTPS test makes a self-signed key
 * pair with the JDK keytool and uses that one file as both the server key store and the JVM-wide
 * client trust store. It then runs a client allowing only TLSv1.2 against a TLSv1.2-only server,
 * which must succeed, and against a TLSv1.3-only server, which must fail the handshake.
 */
package kr.co.altetra.jsinbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLParameters;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import kr.co.altetra.jsinbi.http.HttpClientHelper;
import kr.co.altetra.jsinbi.http.ssl.SSLEnabledProtocol;
import kr.co.altetra.jsinbi.http.ssl.SSLProtocol;

public class HttpClientHelperTest {

	/**
	 * Expected bodies are joined with the platform separator, matching what the helper returns
	 * when newlines are kept.
	 */
	private static final String NL = System.getProperty("line.separator");

	private static final String PASSWORD = "changeit";

	@Test
	public void sendsHeadersAndReadsResponseHeadersKeepingNewlines() throws Exception {
		HttpServer server = EchoServer.http();
		try {
			HttpClientHelper helper = new HttpClientHelper();
			// The server copies this Token header back as Echo, which the first assertion reads
			// from the response-header map.
			helper.setProperty("Token", "abc");
			helper.setResponseCharset("EUC-KR");
			helper.setLeaveNewlineInResponse(true);

			helper.executeGET(EchoServer.url(server, "/echo"), "q=1");

			assertEquals("abc", helper.getResponseHeader().get("Echo"));
			// The status line appears in the header map under the key Status.
			assertEquals("HTTP/1.1 200 OK", helper.getResponseHeader().get("Status"));
			assertEquals("OK", helper.getHttpStatusMessage());
			// With newlines kept, both body lines come back each followed by NL, even though the
			// server sends no trailing newline after 한글; without the flag, the same reply reads
			// GET:q=1한글.
			assertEquals("GET:q=1" + NL + "한글" + NL, helper.getResponseBody());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void httpsUsesOnlyTheEnabledProtocols() throws Exception {
		// A fresh temporary directory keeps the key store from clashing with earlier runs.
		File keyStore = new File(Files.createTempDirectory("tls").toFile(), "local.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "local", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
				"-validity", "2", "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
				"-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
		assertEquals(0, keytool.waitFor());
		// The client trusts the new certificate only through these JVM-wide properties, which stay
		// set for the rest of the test JVM.
		System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);

		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			store.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		// Only the server side uses this context, so the default trust managers and random source
		// are enough.
		context.init(keys.getKeyManagers(), null, null);

		SSLEnabledProtocol[] tls12 = new SSLEnabledProtocol[] { SSLEnabledProtocol.TLSv1_2 };
		HttpsServer server = tlsServer(context, "TLSv1.2");
		try {
			HttpClientHelper helper = new HttpClientHelper(SSLProtocol.TLS, tls12);
			helper.setResponseCharset("EUC-KR");
			helper.executeGET(EchoServer.url(server, "/echo"), "q=1");
			assertEquals(200, helper.getHttpStatusCode());
			assertEquals("GET:q=1한글", helper.getResponseBody());
		} finally {
			server.stop(0);
		}

		// The server now allows only TLSv1.3 while the client allows only TLSv1.2, so there is no
		// common protocol.
		server = tlsServer(context, "TLSv1.3");
		try {
			new HttpClientHelper(SSLProtocol.TLS, tls12).executeGET(EchoServer.url(server, "/echo"), "q=1");
			fail("a TLSv1.3-only server accepted a TLSv1.2-only client");
		} catch (SSLHandshakeException expected) {
		} finally {
			server.stop(0);
		}
	}

	/**
	 * HttpsServer calls configure for each connection; it starts from the context defaults and
	 * narrows them to the single protocol given.
	 */
	private static HttpsServer tlsServer(SSLContext context, final String protocol) throws Exception {
		HttpsServer server = HttpsServer.create(EchoServer.LOOPBACK, 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context) {
			@Override
			public void configure(HttpsParameters params) {
				SSLParameters parameters = getSSLContext().getDefaultSSLParameters();
				parameters.setProtocols(new String[] { protocol });
				params.setSSLParameters(parameters);
			}
		});
		EchoServer.start(server);
		return server;
	}
}
