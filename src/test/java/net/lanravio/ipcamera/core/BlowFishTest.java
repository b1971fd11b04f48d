/*
 * Round-trips two texts with one key: the cipher is the text plus one byte, rounded up to whole
 * 8-byte blocks, e.g. 5 gives 8 and 8 gives 16.
 */
package net.lanravio.ipcamera.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BlowFishTest {
	@Test
	public void decipherWithIPCamerasLengthByteGivesTheText() throws Exception {
		String key = "BLOWFISH_KEY_PLACEHOLDER";
		for (String text : new String[] { "admin", "password" }) {
			byte[] ctx = BlowFish.encipher(text, key);
			assertEquals((text.length() + 8) / 8 * 8, ctx.length);
			assertEquals(text, new String(BlowFish.decipher(ctx, text.length() + 1, key), "ASCII"));
		}
	}
}
