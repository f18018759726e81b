/*
 * Round-trips bytes through DEncoder's hex and Base64 helpers.
 */
package d.android.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DEncoderTest {

	@Test
	public void encodesAndDecodesHexAndBase64() {
		// 0, 10, 255 and 'a' (0x61) give "000aff61".
		byte[] bytes = {0, 10, (byte) 0xff, 'a'};
		assertEquals("000aff61", DEncoder.bytesToHexStr(bytes));
		assertEquals("000aff61", DEncoder.bytesToStr(DEncoder.bytesToHexBytes(bytes)));
		// Hex input is read in either case.
		assertArrayEquals(bytes, DEncoder.hexStrToBytes("000AfF61"));
		assertArrayEquals(bytes, DEncoder.hexBytesToBytes(DEncoder.strToBytes("000aff61")));

		// Each Base64 string ends in CRLF; one or two spare bytes are padded with "==" or "=".
		assertEquals("TWFu\r\n", DEncoder.bytesToBase64Str("Man".getBytes()));
		assertEquals("TWE=\r\n", DEncoder.bytesToBase64Str("Ma".getBytes()));
		assertEquals("TQ==\r\n", DEncoder.bytesToBase64Str("M".getBytes()));
		assertArrayEquals("M".getBytes(), DEncoder.base64StrToBytes("TQ=="));
		assertArrayEquals("Ma".getBytes(), DEncoder.base64StrToBytes("TWE="));
		byte[] long60 = new byte[60];
		for (int i = 0; i < 60; i++) long60[i] = (byte) (i * 7);
		String b64 = DEncoder.bytesToBase64Str(long60);
		// 60 bytes give 80 characters, broken after 76 like the MIME encoder, and a final CRLF.
		assertEquals(76, b64.indexOf("\r\n"));
		assertEquals(java.util.Base64.getMimeEncoder().encodeToString(long60) + "\r\n", b64);
		assertArrayEquals(long60, DEncoder.base64StrToBytes(b64));
	}
}
