package d.android.base.webservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.w3c.dom.Document;

import d.android.base.xml.DXml;

/**
 * One request to a web service: add the parameters, then execute it.
 */
public class DWebServiceInstance {
	public enum DRequestMethod { GET, POST }

	private final String url;
	private final StringBuilder params = new StringBuilder();

	public DWebServiceInstance(String url) {
		this.url = url;
	}

	public void addParam(String key, String value) {
		// Pairs are joined with '&'; the first pair has no separator.
		if (params.length() > 0)
			params.append('&');
		params.append(DWebservice.urlEncode(key)).append('=').append(DWebservice.urlEncode(value));
	}

	/**
	 * Sends the request: GET appends the parameters to the URL's query, POST sends them as an
	 * application/x-www-form-urlencoded body.
	 * @return the reply body (in the charset the reply names, else UTF-8)
	 * @throws IOException when the request fails or the reply is an HTTP error (status 400 and up)
	 */
	public String execute(DRequestMethod method) throws IOException {
		String target = url;
		if (method == DRequestMethod.GET && params.length() > 0)
			target += (url.contains("?") ? "&" : "?") + params;
		HttpURLConnection con = (HttpURLConnection) new URL(target).openConnection();
		try {
			con.setRequestMethod(method.name());
			if (method == DRequestMethod.POST) {
				// The parameters are sent as the ASCII bytes of the encoded string.
				byte[] body = params.toString().getBytes("US-ASCII");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// Sets the exact body length before getOutputStream, as fixed-length streaming
				// requires.
				con.setFixedLengthStreamingMode(body.length);
				OutputStream out = con.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = con.getResponseCode();
			// Error statuses throw here with the URL, before reading the body.
			if (code >= 400)
				throw new IOException("HTTP " + code + " " + con.getResponseMessage() + ": " + target);
			String charset = "UTF-8";
			String type = con.getContentType();
			if (type != null && type.toLowerCase().contains("charset="))
				charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).replace("\"", "").split(";")[0].trim();
			InputStream in = con.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				reply.write(buffer, 0, n);
			in.close();
			return reply.toString(charset);
		} finally {
			// Disconnects on success and on every exception.
			con.disconnect();
		}
	}

	/** The reply parsed as XML; null when it isn't XML (DXml.lastErrorMessage tells why). */
	public static Document getXMLResponse(String response) {
		return DXml.XMLfromString(response);
	}

	/**
	 * The result as a string: the text of the reply's XML root element (a web service's
	 * &lt;string&gt;value&lt;/string&gt; reply), or the reply itself when it isn't XML.
	 */
	public static String getStringResponse(String response) {
		Document doc = getXMLResponse(response);
		// A reply that is not XML is returned unchanged.
		return doc == null ? response : doc.getDocumentElement().getTextContent();
	}
}
