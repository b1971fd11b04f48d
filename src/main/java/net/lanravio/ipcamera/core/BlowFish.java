package net.lanravio.ipcamera.core;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish ECB of the login strings: a text with its closing NUL, padded with zeros to whole blocks.
 */
public class BlowFish {
	private static final Charset CHARSET = Charset.forName("ISO-8859-1");

	private static byte[] crypt(int mode, byte[] data, int len, String key) {
		try {
			Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(key.getBytes(CHARSET), "Blowfish"));
			return cipher.doFinal(data, 0, len);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static byte[] encipher(String text, String key) {
		byte[] ptx = text.getBytes(CHARSET);
		// closing NUL and zero padding to a multiple of 8
		return crypt(Cipher.ENCRYPT_MODE, Arrays.copyOf(ptx, (ptx.length + 8) / 8 * 8), (ptx.length + 8) / 8 * 8, key);
	}

	/** The first ptxLen bytes of the plain text, less the closing NUL. */
	public static byte[] decipher(byte[] ctx, int ptxLen, String key) {
		byte[] ptx = crypt(Cipher.DECRYPT_MODE, ctx, ctx.length / 8 * 8, key);
		int len = Math.min(ptxLen, ptx.length);
		for (int i = 0; i < len; i++) {
			if (ptx[i] == 0) {
				len = i;
			}
		}
		return Arrays.copyOf(ptx, len);
	}
}
