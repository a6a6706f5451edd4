/*
 * Exercises HttpClient.retrieve against one EchoServer shared by the whole class, started before
 * the first test and stopped after the last. The tests check result codes, status and decoded
 * bodies for GET and POST, and the empty body on a 201. They also check how failures map to result
 * codes and that HttpClientUsingHandler gives the same answers as HttpClient.
 */
package kr.co.altetra.jsinbi;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class HttpClientTest {

	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = EchoServer.http();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Test
	public void getSendsEncodedQueryAndDecodesResponseCharset() {
		HttpClient client = new HttpClient();

		// The fourth argument encodes the request and the fifth decodes the reply: 홍 goes out as
		// UTF-8 %ED%99%8D and 한글 is read back as EUC-KR.
		assertEquals(HttpClient.EOK, client.retrieve("GET", EchoServer.url(server, "/echo"), "name=홍&x=1", "UTF-8", "EUC-KR"));
		assertEquals(200, client.getResponseCode());
		assertEquals("GET:name=%ED%99%8D&x=1한글", client.getResponseBody());
	}

	@Test
	public void postSendsFormBodyAndKeepsErrorStatus() {
		HttpClient client = new HttpClient();

		// The lower-case method name is accepted, the null request charset still sends the ASCII
		// body unchanged, and a 404 still counts as EOK with its body kept.
		assertEquals(HttpClient.EOK, client.retrieve("post", EchoServer.url(server, "/missing"), "a=1&b=2", null, "EUC-KR"));
		assertEquals(404, client.getResponseCode());
		assertEquals("POST:a=1&b=2한글", client.getResponseBody());
	}

	@Test
	public void successStatusWithoutBodyIsKept() {
		for (String method : new String[] { "GET", "POST" }) {
			for (HttpClient client : new HttpClient[] { new HttpClient(), new HttpClientUsingHandler() }) {
				// A success status with no body must give an empty string rather than null, for
				// both client classes and both methods.
				assertEquals(HttpClient.EOK, client.retrieve(method, EchoServer.url(server, "/created"), "a=1"));
				assertEquals(201, client.getResponseCode());
				assertEquals("", client.getResponseBody());
			}
		}
	}

	@Test
	public void failuresGiveResultCodes() throws Exception {
		HttpClient client = new HttpClient();
		// The timeout is chosen so that the 2 s delay of /slow exceeds it.
		client.setTimeout(300);

		// Four different failures give four codes: an unsupported method, an unknown scheme, a
		// refused connection (reported as a read error), and a timeout.
		assertEquals(HttpClient.EUNSUPPORTEDPROTOCOL, client.retrieve("PUT", EchoServer.url(server, "/echo"), "a=1"));
		assertEquals(HttpClient.EURLMALFORMAT, client.retrieve("GET", "nothing://127.0.0.1/echo", "a=1"));
		assertEquals(HttpClient.EREADERROR, client.retrieve("GET", EchoServer.refusedUrl(), "a=1"));
		assertEquals(HttpClient.EOPERATIONTIMEOUTED, client.retrieve("GET", EchoServer.url(server, "/slow"), "a=1"));
	}

	@Test
	public void handlerClientAnswersAsHttpClient() {
		for (String method : new String[] { "GET", "POST" }) {
			HttpClient plain = new HttpClient();
			HttpClient handler = new HttpClientUsingHandler();

			assertEquals(HttpClient.EOK, handler.retrieve(method, EchoServer.url(server, "/echo"), "name=홍", "UTF-8", "EUC-KR"));
			assertEquals(HttpClient.EOK, plain.retrieve(method, EchoServer.url(server, "/echo"), "name=홍", "UTF-8", "EUC-KR"));
			assertEquals(method + ":name=%ED%99%8D한글", handler.getResponseBody());
			// Besides the expected text, the handler client must match the plain client exactly.
			assertEquals(plain.getResponseBody(), handler.getResponseBody());
			assertEquals(200, handler.getResponseCode());
		}
	}
}
