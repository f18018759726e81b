/*
 * Checks DWebservice and DWebServiceInstance against a local JDK HTTP server. The server records
 * each request as method, URI, Content-Type and body, and answers with the reply and status
 * fields. Both fields are volatile because the server handles requests on its own thread while the
 * tests change them between calls. A new server on a free port starts before each test and stops
 * after it.
 */
package d.android.base.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import d.android.base.activity.DApp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DWebserviceTest {
	private static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">3 \u00e4</string>";
	private HttpServer server;
	private final List<String> received = new CopyOnWriteArrayList<String>();
	private volatile String reply = XML;
	private volatile int status = 200;
	private String url;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII));
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ws/Add?v=1";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void postsTheParametersAndReturnsTheReplyRawAsStringAndAsXml() {
		assertEquals(XML, DWebservice.executeRaw(url, new String[] { "a", "name" }, new String[] { "1", "\u00e4 &" }));
		// Parameters go as a form body, with ä as %E4 (its ISO-8859-1 byte), & as %26 and the
		// space as +. The query in the URL is kept as given.
		assertEquals("POST /ws/Add?v=1 application/x-www-form-urlencoded a=1&name=%E4+%26", received.get(0));
		// executeString returns the text of the XML root element, not the raw reply.
		assertEquals("3 \u00e4", DWebservice.executeString(url));
		// With no parameters, the POST still carries the form content type but an empty body.
		assertEquals("POST /ws/Add?v=1 application/x-www-form-urlencoded ", received.get(1));
		Document doc = DWebservice.executeXML(url);
		assertEquals("string", doc.getDocumentElement().getTagName());
		assertEquals("3 \u00e4", doc.getDocumentElement().getTextContent());
	}

	@Test
	public void textRepliesGetReturnedAsTheyAreGetSendsAQueryAndFailuresThrow() throws Exception {
		reply = "plain 7";
		// A reply that isn't XML is returned unchanged.
		assertEquals("plain 7", DWebservice.executeString(url));

		DWebServiceInstance get = new DWebServiceInstance(url);
		get.addParam("a", "1");
		assertEquals("plain 7", get.execute(DWebServiceInstance.DRequestMethod.GET));
		// A GET appends the parameters to the existing query with & and sends no Content-Type, so
		// the recorded header reads null.
		assertEquals("GET /ws/Add?v=1&a=1 null ", received.get(1));

		status = 500;
		RuntimeException error = assertThrows(RuntimeException.class, () -> DWebservice.executeRaw(url));
		// A 500 status surfaces as a RuntimeException whose cause is an IOException and whose
		// message names the status.
		assertTrue(error.getMessage(), error.getCause() instanceof IOException && error.getMessage().contains("500"));
		server.stop(0);
		// With the server stopped the connection fails, and that too surfaces as a
		// RuntimeException.
		assertThrows(RuntimeException.class, () -> DWebservice.executeString(url));
	}
}
