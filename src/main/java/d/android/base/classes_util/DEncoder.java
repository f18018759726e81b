/*
 * Converts between raw bytes and their hexadecimal or Base64 text forms, and between strings and
 * bytes in the platform default charset. The static block builds reverse lookup tables from
 * character code to digit value, which the hex and Base64 decoders index directly with each input
 * character. Base64 output is padded with '=' and broken into CRLF-terminated lines of 76
 * characters, and the decoder strips every character outside the alphabet first, so it accepts
 * that output.
 */
package d.android.base.classes_util;

public class DEncoder
{
	private static final byte[] HEX_CHAR_TABLE = { (byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd',
			(byte) 'e', (byte) 'f' };
	/**
	 * Indexed by character code: '0'-'9', 'A'-'F' and 'a'-'f' hold 0 to 15, and every other entry
	 * stays 0.
	 */
	private static byte[] CHAR_HEX_TABLE = new byte[256];
	private static byte[] CHAR_BASE64_TABLE = new byte[256];
	private static final String BASE64_CHAR_TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	// RFC 2045 (MIME) LINES ARE AT MOST 76 CHARS, NOT COUNTING THE \r\n
	private static final int splitLinesAt = 76;
	static
	{
		for(int i = '0'; i < '9' + 1; i++)
			CHAR_HEX_TABLE[i] = (byte) (i - '0');
		for(int i = 'A'; i < 'F' + 1; i++)
			CHAR_HEX_TABLE[i] = (byte) (i - 'A' + 10);
		for(int i = 'a'; i < 'f' + 1; i++)
			CHAR_HEX_TABLE[i] = (byte) (i - 'a' + 10);
		// Inverts BASE64_CHAR_TABLE, so the entry for 'A' is 0 and for '/' is 63; '=' and every
		// other character stay 0.
		for(int i = 0; i < CHAR_BASE64_TABLE.length; i++)
		{
			int pos = BASE64_CHAR_TABLE.indexOf((char) i);
			if (pos >= 0)
				CHAR_BASE64_TABLE[i] = (byte) pos;
		}
	}

	public static String bytesToStr(byte[] bytesDataArray)
	{
		return new String(bytesDataArray);
	}

	public static byte[] strToBytes(String str)
	{
		return str.getBytes();
	}

	public static byte[] bytesToHexBytes(byte[] bytesDataArray)
	{
		byte[] data = new byte[bytesDataArray.length * 2];
		int dataIdx = 0;
		for(byte d : bytesDataArray)
		{
			// Masking with 0xFF maps negative bytes to 0-255, so byte -1 becomes 255 and emits
			// "ff".
			int i = d & 0xFF;
			data[dataIdx++] = HEX_CHAR_TABLE[i >>> 4];
			data[dataIdx++] = HEX_CHAR_TABLE[i & 0xF];
		}
		return data;
	}

	public static byte[] hexBytesToBytes(byte[] bytesDataArray)
	{
		// Each pair of input characters yields one byte, so the input is expected to have an even
		// length.
		byte[] data = new byte[bytesDataArray.length / 2];
		for(int i = 0; i < bytesDataArray.length; i = i + 2)
		{
			data[i / 2] = (byte) ((CHAR_HEX_TABLE[bytesDataArray[i]] << 4) + CHAR_HEX_TABLE[bytesDataArray[i + 1]]);
		}
		return data;
	}

	public static String bytesToHexStr(byte[] bytesDataArray)
	{
		byte[] data = new byte[bytesDataArray.length * 2];
		int dataIdx = 0;
		for(byte d : bytesDataArray)
		{
			int i = d & 0xFF;
			data[dataIdx++] = HEX_CHAR_TABLE[i >>> 4];
			data[dataIdx++] = HEX_CHAR_TABLE[i & 0xF];
		}
		return new String(data);
	}

	public static byte[] hexStrToBytes(String hexDataString)
	{
		byte[] data = new byte[hexDataString.length() / 2];
		for(int i = 0; i < hexDataString.length(); i = i + 2)
		{
			data[i / 2] = (byte) ((CHAR_HEX_TABLE[hexDataString.charAt(i)] << 4) + CHAR_HEX_TABLE[hexDataString.charAt(i + 1)]);
		}
		return data;
	}

	private static byte[] zeroPad(int length, byte[] bytes)
	{
		byte[] padded = new byte[length]; // initialized to zero by JVM
		System.arraycopy(bytes, 0, padded, 0, bytes.length);
		return padded;
	}

	private static String splitLines(String string)
	{
		String lines = "";
		// Every line, including the last, is followed by \r\n; an empty string yields an empty
		// result.
		for(int i = 0; i < string.length(); i = i + splitLinesAt)
		{
			lines += string.substring(i, Math.min(string.length(), i + splitLinesAt));
			lines += "\r\n";
		}
		return lines;
	}

	public static String bytesToBase64Str(byte[] stringArray)
	{
		String result = "";
		// Do padding
		int pad = (3 - stringArray.length % 3) % 3;
		stringArray = zeroPad(stringArray.length + pad, stringArray);
		for(int i = 0; i < stringArray.length; i += 3)
		{
			// Packs three bytes into a 24-bit value, which is then split into four 6-bit indexes
			// into the alphabet.
			int j = ((stringArray[i] & 0xff) << 16) + ((stringArray[i + 1] & 0xff) << 8) + (stringArray[i + 2] & 0xff);
			result += "" + BASE64_CHAR_TABLE.charAt((j >> 18) & 0x3f) + BASE64_CHAR_TABLE.charAt((j >> 12) & 0x3f) + BASE64_CHAR_TABLE.charAt((j >> 6) & 0x3f) + BASE64_CHAR_TABLE.charAt(j & 0x3f);
		}
		// Replace the padded characters with '='
		result = result.substring(0, result.length() - pad) + "==".substring(0, pad);
		return splitLines(result);
	}

	public static byte[] base64StrToBytes(String s)
	{
		byte[] res = new byte[s.length()];

		int sPos = 0;
		String p = "";
		s = s.replaceAll("[^ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=]", ""); // CLEAN NOT VALID CHARS
		// Trailing '=' characters are swapped for 'A', which decodes to 0, and p records how many
		// bytes that adds so they are cut off after decoding: "xy==" decodes to 3 bytes, of which
		// 1 is kept.
		if (s.charAt(s.length() - 1) == '=')
		{
			if (s.charAt(s.length() - 2) == '=')
				p = "AA";
			else
				p = "A";
		}
		s = s.substring(0, s.length() - p.length()) + p;
		
		for(int c = 0; c < s.length(); c = c + 4)
		{
			int n = (CHAR_BASE64_TABLE[s.charAt(c)] << 18) + (CHAR_BASE64_TABLE[s.charAt(c + 1)] << 12) + (CHAR_BASE64_TABLE[s.charAt(c + 2)] << 6) + (CHAR_BASE64_TABLE[s.charAt(c + 3)]);
			res[sPos++] = (byte) ((n >>> 16) & 0xFF);
			res[sPos++] = (byte) ((n >>> 8) & 0xFF);
			res[sPos++] = (byte) (n & 0xFF);
		}

		// keep only the decoded bytes, without the ones coming from the padding
		byte[] out = new byte[sPos - p.length()];
		System.arraycopy(res, 0, out, 0, out.length);
		return out;
	}
}
