/*
 * Round-trips bytes through hex and Base64 text and checks padding, line breaks and rejected
 * input.
 */
package d.android.base.classes_util;

import static org.junit.Assert.*;

import d.android.base.activity.DApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DEncoderTest {

	/** Bytes to hex and Base64 and back, with padding, line ends and bad input. */
	@Test
	public void hexAndBase64() {
		// The bytes 0, 127 and -1 give 00, 7f and ff, so hex output is lowercase, while the parser
		// also accepts uppercase.
		byte[] bytes = {0, 127, -1};
		assertEquals("007fff", DEncoder.bytesToHexStr(bytes));
		assertArrayEquals(bytes, DEncoder.hexStrToBytes("007FFF"));
		assertArrayEquals(bytes, DEncoder.hexBytesToBytes(DEncoder.bytesToHexBytes(bytes)));
		// Three bytes make four characters with no padding, and two bytes need one '='; each
		// encoded text ends with CRLF, and the decoder accepts input with or without it.
		assertEquals("TWFu\r\n", DEncoder.bytesToBase64Str(DEncoder.strToBytes("Man")));
		assertEquals("TWE=\r\n", DEncoder.bytesToBase64Str(DEncoder.strToBytes("Ma")));
		assertEquals("Ma", DEncoder.bytesToStr(DEncoder.base64StrToBytes("TWE=\r\n")));
		assertEquals("M", DEncoder.bytesToStr(DEncoder.base64StrToBytes("TQ==")));
		// Sixty zero bytes encode to 80 characters, so the first line break comes after 76
		// characters.
		String longText = DEncoder.bytesToBase64Str(new byte[60]);
		assertEquals(76, longText.indexOf("\r\n"));
		assertArrayEquals(new byte[60], DEncoder.base64StrToBytes(longText));
		try {
			// "!!" holds no Base64 characters, so decoding must throw.
			DEncoder.base64StrToBytes("!!");
			fail("nothing left after cleaning");
		} catch (RuntimeException expected) {
		}
	}
}
