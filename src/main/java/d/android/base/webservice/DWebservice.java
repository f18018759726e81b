package d.android.base.webservice;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.w3c.dom.Document;

/**
 * This class simplifies the access to a webservice. Simply call one of the "execute"-methods to start
 * accessing the specified http address ("String" will return the result as String, "Raw"
 * will return the raw (returned content as) response, "XML" will try to parse the returned
 * xml-formatted string and return a "Document").
 */
public class DWebservice {

    /**
     * Encodes the passed String as a URL form field.
     * Example: "\:.?= äöü" will turn into "%5C%3A.%3F%3D+%E4%F6%FC"
     *
     * @param urlParamValue the String to encode
     * @return The encoded String
     */
	public static String urlEncode(String urlParamValue) {
		try {
			// Non-ASCII characters are encoded as single windows-1252 bytes, so "ä" becomes "%E4"
			// rather than the UTF-8 "%C3%A4"; the server must decode with the same charset.
			return URLEncoder.encode(urlParamValue, "windows-1252");
		} catch (UnsupportedEncodingException e) {
			// Every JVM must support windows-1252 for this not to throw; if one does not, the
			// checked exception is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	public static Document executeXML(
			String webserviceUrl_with_HTTP_and_with_or_without_params) {
		return executeXML(webserviceUrl_with_HTTP_and_with_or_without_params,
				null, null);
	}

	public static Document executeXML(
			String webserviceUrl_with_HTTP_and_with_or_without_params,
			String[] keys, String[] values) {
		return DWebServiceInstance
				.getXMLResponse(executeRaw(
						webserviceUrl_with_HTTP_and_with_or_without_params,
						keys, values));
	}

	public static String executeString(
			String webserviceUrl_with_HTTP_and_with_or_without_params) {
		return executeString(webserviceUrl_with_HTTP_and_with_or_without_params,
				null, null);
	}

	public static String executeString(
			String webserviceUrl_with_HTTP_and_with_or_without_params,
			String[] keys, String[] values) {
		return DWebServiceInstance
				.getStringResponse(executeRaw(
						webserviceUrl_with_HTTP_and_with_or_without_params,
						keys, values));
	}

	public static String executeRaw(
			String webserviceUrl_with_HTTP_and_with_or_without_params) {
		return executeRaw(webserviceUrl_with_HTTP_and_with_or_without_params,
				null, null);
	}

	public static String executeRaw(
			String webserviceUrl_with_HTTP_and_with_or_without_params,
			String[] keys, String[] values) {
		DWebServiceInstance wsInstance = new DWebServiceInstance(webserviceUrl_with_HTTP_and_with_or_without_params);

        // values must be at least as long as keys, or values[i] throws
        // ArrayIndexOutOfBoundsException; extra values are ignored. Null keys sends no parameters.
        if(keys!=null) {
            for (int i = 0; i < keys.length; i++)
                wsInstance.addParam(keys[i], values[i]);
        }

		try {
			// Every execute variant sends POST, even with no parameters.
			return wsInstance.execute(DWebServiceInstance.DRequestMethod.POST);
		}
        catch (Exception e) {
            // Any request failure is rethrown unchecked, so callers get no null or error string
            // back.
            throw new RuntimeException(e);
        }
    }
}
