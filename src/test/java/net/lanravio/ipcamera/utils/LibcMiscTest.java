/*
 * Checks two LibcMisc codecs: a name/value list composed and then parsed from inside a larger
 * buffer comes back in reverse order, and ADPCM encoding of a 440 Hz tone decodes close to the
 * input, with encoder and decoder state in step.
 */
package net.lanravio.ipcamera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class LibcMiscTest {
	@Test
	public void nameValueListComesBackReversed() {
		byte[] list = LibcMisc.compose_name_value_list(Arrays.asList("id", "stream1_resolution"), Arrays.asList("CAM1", "6"));
		byte[] resp = new byte[5 + list.length];
		// Placing the list at offset 5 checks that parsing honours the given offset and length.
		System.arraycopy(list, 0, resp, 5, list.length);
		Map<String, List<String>> map = LibcMisc.get_name_value_list(resp, 5, list.length);
		assertEquals(Arrays.asList("stream1_resolution", "id"), map.get("name_list"));
		assertEquals(Arrays.asList("6", "CAM1"), map.get("value_list"));
	}

	@Test
	public void adpcmToneSurvivesEncodeAndDecode() {
		RefInteger encSample = new RefInteger(0), encIndex = new RefInteger(0);
		byte[] pcm = new byte[640], adpcm = new byte[160], decoded = new byte[640];
		double err = 0;
		// Three blocks of 320 samples, 640 PCM bytes to 160 ADPCM bytes, that is 4 bits a sample;
		// the tone's phase carries across blocks.
		for (int block = 0; block < 3; block++) {
			for (int i = 0; i < 320; i++) {
				LibcMisc.memcpy(pcm, 2 * i, (int) (8000 * Math.sin(2 * Math.PI * 440 * (block * 320 + i) / 8000)), 2);
			}
			// the decoder starts each block from the state sent in the talk packet's header
			RefInteger decSample = new RefInteger(encSample.getValue()), decIndex = new RefInteger(encIndex.getValue());
			LibcMisc.adpcm_encode(pcm, 640, adpcm, 0, encSample, encIndex);
			LibcMisc.adpcm_decode(adpcm, 0, 160, decoded, decSample, decIndex);
			assertEquals(encSample.getValue(), decSample.getValue());
			assertEquals(encIndex.getValue(), decIndex.getValue());
			// Only blocks 1 and 2 are scored (640 samples), so the first block, which starts from
			// index 0, isn't counted.
			for (int i = 0; block > 0 && i < 320; i++) {
				double d = LibcMisc.get_short(pcm, 2 * i) - LibcMisc.get_short(decoded, 2 * i);
				err += d * d;
			}
		}
		assertTrue("rms " + Math.sqrt(err / 640), Math.sqrt(err / 640) < 400);
	}
}
