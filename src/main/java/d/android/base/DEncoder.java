package d.android.base;

public class DEncoder {

	private static final String BASE64_CHAR_TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	private static final int splitLinesAt = 76;
	private final static byte[] HEX_CHAR_TABLE = { (byte) '0', (byte) '1',
			(byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6',
			(byte) '7', (byte) '8', (byte) '9', (byte) 'a', (byte) 'b',
			(byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f' };
	private static byte[] CHAR_HEX_TABLE = new byte[256];
	private static byte[] CHAR_BASE64_TABLE = new byte[256];

	static {
		for (int i = '0'; i < '9' + 1; i++) {
			// Table entries for characters that are not hex digits stay 0, so invalid input
			// decodes to zero nibbles instead of failing.
			CHAR_HEX_TABLE[i] = (byte) (i - '0');
		}
		for (int i = 'A'; i < 'F' + 1; i++) {
			CHAR_HEX_TABLE[i] = (byte) (i - 'A' + 10);
		}
		for (int i = 'a'; i < 'f' + 1; i++) {
			CHAR_HEX_TABLE[i] = (byte) (i - 'a' + 10);
		}

		for (int i = 0; i < CHAR_BASE64_TABLE.length; i++) {
			// Entries for characters outside the alphabet, including '=', stay 0, the same value
			// as 'A'.
			int pos = BASE64_CHAR_TABLE.indexOf((char) i);
			if (pos >= 0)
				CHAR_BASE64_TABLE[i] = (byte) pos;
		}
	}

	/**
	 * 
	 * @param byteStr
	 * @return String of given byte array
	 */
	public static String bytesToStr(byte[] byteStr) {
		return new String(byteStr);
	}

	/**
	 * 
	 * @param str
	 * @return Byte Array of given String
	 */
	public static byte[] strToBytes(String str) {
		return str.getBytes();
	}

	/**
	 * 
	 * @param bytes
	 * @return Hex-number Byte Array of given byte array
	 */
	public static byte[] bytesToHexBytes(byte[] bytes) {
		byte[] retValue = new byte[bytes.length * 2];
		int retIdx = 0;

		for (byte b : bytes) {
			int i = b & 0xFF;
			retValue[retIdx++] = HEX_CHAR_TABLE[i >>> 4];
			retValue[retIdx++] = HEX_CHAR_TABLE[i & 0x0F];
		}

		return retValue;
	}

	/**
	 * 
	 * @param hexBytes
	 * @return Byte array of given Hex-number Byte Array
	 */
	public static byte[] hexBytesToBytes(byte[] hexBytes) {
		// An odd-length input throws ArrayIndexOutOfBoundsException when the last pair is read.
		byte[] b = new byte[hexBytes.length / 2];
		for (int i = 0; i < hexBytes.length; i += 2) {
			// A byte at or above 0x80 is negative and throws when used as the table index.
			b[i / 2] = (byte) (CHAR_HEX_TABLE[hexBytes[i]] << 4 | CHAR_HEX_TABLE[hexBytes[i + 1]]);
		}
		return b;
	}

	/**
	 * 
	 * @param bytes
	 * @return Hex-number String representation of given byte array
	 */
	public static String bytesToHexStr(byte[] bytes) {
		byte[] retValue = new byte[bytes.length * 2];
		int retIdx = 0;

		for (byte b : bytes) {
			int i = b & 0xFF;
			retValue[retIdx++] = HEX_CHAR_TABLE[i >>> 4];
			retValue[retIdx++] = HEX_CHAR_TABLE[i & 0x0F];
		}

		return new String(retValue);
	}

	/**
	 * 
	 * @param hexString
	 * @return Byte array representation of given Hex-number String
	 */
	public static byte[] hexStrToBytes(String hexString) {
		int len = hexString.length();
		byte[] b = new byte[len / 2];

		for (int i = 0; i < len; i += 2) {
			b[i / 2] = (byte) (CHAR_HEX_TABLE[hexString.charAt(i)] << 4 | CHAR_HEX_TABLE[hexString
					.charAt(i + 1)]);
		}

		return b;
	}

	private static byte[] zeroPad(int length, byte[] bytes) {
		byte[] padded = new byte[length]; // initialized to zero by JVM
		// Zero bytes fill the tail so the encoder can always read full 3-byte groups.
		System.arraycopy(bytes, 0, padded, 0, bytes.length);
		return padded;
	}

	private static String splitLines(String string) {
		String lines = "";
		for (int i = 0; i < string.length(); i += splitLinesAt) {
			lines += string.substring(i,
					Math.min(string.length(), i + splitLinesAt));
			lines += "\r\n";
		}
		return lines;
	}

	/**
	 * 
	 * @param binaryData
	 * @return Base64 String of given byte array
	 */
	public static String bytesToBase64Str(byte[] binaryData) {
		String retVal = "";
		// Gives the count of bytes needed to reach a multiple of 3, for example length 4 gives pad
		// 2.
		int pad = (3 - binaryData.length % 3) % 3;
		binaryData = zeroPad(binaryData.length + pad, binaryData);
		for (int i = 0; i < binaryData.length; i += 3) {
			int j = ((binaryData[i] & 0xff) << 16) + ((binaryData[i + 1] & 0xff) << 8)
					+ (binaryData[i + 2] & 0xff);

			retVal += BASE64_CHAR_TABLE.charAt((j >> 18) & 0x3f);
			retVal += BASE64_CHAR_TABLE.charAt((j >> 12) & 0x3f);
			retVal += BASE64_CHAR_TABLE.charAt((j >> 6) & 0x3f);
			retVal += BASE64_CHAR_TABLE.charAt(j & 0x3f);
		}
		// Swaps the last pad characters, which encode the zero fill, for '='. The result is
		// wrapped every 76 characters, and each line ends with CRLF.
		return splitLines(retVal.substring(0, retVal.length() - pad)
				+ "==".substring(0, pad));
	}

	/**
	 * 
	 * @param base64
	 * @return Byte array of Base64 String
	 */
	public static byte[] base64StrToBytes(String base64) {
		int l = base64.length();
		// The input length is always at least the decoded size, so this buffer never overflows.
		byte[] out = new byte[l];

		// remove all chars that are not part of the base64 code
		// especially '\r' and '\n'
		base64 = base64.replaceAll("[^ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=]",
				"");

		String padding;

		// An empty string after filtering throws StringIndexOutOfBoundsException at this point.
		if (base64.charAt(base64.length() - 1) == '=')
			if (base64.charAt(base64.length() - 2) == '=')
				padding = "AA";
			else
				padding = "A";
		else {
			padding = "";
		}

		// Each '=' becomes 'A', a zero value, so the group decodes normally, and one byte per '='
		// is dropped afterwards.
		base64 = base64.substring(0, base64.length() - padding.length())
				+ padding;

		int outLen = 0;
		// Expects the filtered length to be a multiple of 4. A shorter final group throws.
		for (int c = 0; c < base64.length(); c += 4) {
			int n = CHAR_BASE64_TABLE[base64.charAt(c)] << 18
					| CHAR_BASE64_TABLE[base64.charAt(c + 1)] << 12
					| CHAR_BASE64_TABLE[base64.charAt(c + 2)] << 6
					| CHAR_BASE64_TABLE[base64.charAt(c + 3)];

			out[outLen++] = (byte) ((n >>> 16) & 0xFF);
			out[outLen++] = (byte) ((n >>> 8) & 0xFF);
			out[outLen++] = (byte) (n & 0xFF);
		}

		// drop unused buffer space and the bytes decoded from padding
		int resultLen = Math.max(0, outLen - padding.length());
		byte[] result = new byte[resultLen];
		System.arraycopy(out, 0, result, 0, resultLen);
		return result;
	}

}
