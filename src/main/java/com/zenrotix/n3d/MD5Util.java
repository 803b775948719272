/*
 * Computes lowercase hex MD5 digests of a byte array or of a whole file; the file is read fully
 * into memory through ToByteArray and readStream. Both digest methods return null instead of
 * throwing, for null or empty input or any error.
 */
package com.zenrotix.n3d;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Util {
	/**
	 * Maps a 4-bit value to its lowercase hex character.
	 */
	protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String getBytesMD5String(byte[] bytes) {
		try {
			if (bytes != null && bytes.length > 0) {
				MessageDigest messagedigest = MessageDigest.getInstance("MD5");
				messagedigest.update(bytes);
				byte[] byteArray = messagedigest.digest();
				int l = byteArray.length;
				// Two characters per digest byte, so the 16-byte MD5 digest gives 32 characters.
				char[] out = new char[l << 1];
				for (int i = 0, j = 0; i < l; i++) {
					// Masking before the shift keeps sign extension out. Byte 0xAB is -85, 0xF0 &
					// -85 is 0xA0, and >>> 4 gives 10, so the output is 'a' and then 'b'.
					out[j++] = hexDigits[(0xF0 & byteArray[i]) >>> 4];
					out[j++] = hexDigits[0x0F & byteArray[i]];
				}
				return new String(out);
			}
		} catch (Exception e) {

		}
		return null;
	}

	public static String getFileMD5String(File file) {
		try {
			// A missing file gives null bytes and an empty file gives zero bytes; both fall
			// through to the null result.
			byte[] bytes = ToByteArray(file);
			if (bytes != null && bytes.length > 0) {
				MessageDigest messagedigest = MessageDigest.getInstance("MD5");
				messagedigest.update(bytes);
				byte[] byteArray = messagedigest.digest();
				int l = byteArray.length;
				char[] out = new char[l << 1];
				for (int i = 0, j = 0; i < l; i++) {
					out[j++] = hexDigits[(0xF0 & byteArray[i]) >>> 4];
					out[j++] = hexDigits[0x0F & byteArray[i]];
				}
				return new String(out);
			}
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * The whole stream is buffered in memory and the input is closed on success and on failure.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		try {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			byte[] data = outStream.toByteArray();
			outStream.close();
			inStream.close();
			return data;
		} catch (Exception e) {
			inStream.close();
			throw e;
		}
	}

	/**
	 * Returns null for a null or nonexistent file; read failures propagate to the caller.
	 */
	public static byte[] ToByteArray(File file) throws Exception {
		try {
			if (file != null && file.exists()) {
				return readStream(new FileInputStream(file));
			}
		} catch (Exception e) {
			throw e;
		}
		return null;
	}
}
