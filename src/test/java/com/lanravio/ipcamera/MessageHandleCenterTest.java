package com.lanravio.ipcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lanravio.ipcamera.utils.LibcMisc;

import org.apache.mina.core.buffer.IoBuffer;
import org.junit.Test;

public class MessageHandleCenterTest {
	static class RecordingCamera extends IPCamera {
		final List<byte[]> packets = new ArrayList<byte[]>();

		@Override
		protected void parse_op_stream(short opCode, byte[] dataBuf, int length) {
			assertEquals(dataBuf.length, length);
			packets.add(dataBuf);
			assertEquals(packets.size(), opCode);
		}
	}

	private static byte[] packet(int cmd, int payloadLength) {
		byte[] p = new byte[10 + payloadLength];
		LibcMisc.memcpy(p, 0, 294335237, 4);
		LibcMisc.memcpy(p, 4, cmd, 2);
		LibcMisc.memcpy(p, 6, payloadLength, 4);
		Arrays.fill(p, 10, p.length, (byte) cmd);
		return p;
	}

	@Test
	public void splitsPacketsThatComeInPieces() throws Exception {
		RecordingCamera camera = new RecordingCamera();
		MessageHandleCenter center = new MessageHandleCenter(camera);
		byte[] p1 = packet(1, 3), p2 = packet(2, 0), p3 = packet(3, 8), p4 = packet(4, 20);
		// two whole packets and the header of a third in one read
		byte[] read1 = new byte[13 + 10 + 12];
		System.arraycopy(p1, 0, read1, 0, 13);
		System.arraycopy(p2, 0, read1, 13, 10);
		System.arraycopy(p3, 0, read1, 23, 12);
		center.messageReceived(null, IoBuffer.wrap(read1));
		assertEquals(2, camera.packets.size());
		// the rest of the third and the start of a fourth's header
		byte[] read2 = new byte[6 + 4];
		System.arraycopy(p3, 12, read2, 0, 6);
		System.arraycopy(p4, 0, read2, 6, 4);
		center.messageReceived(null, IoBuffer.wrap(read2));
		assertEquals(3, camera.packets.size());
		center.messageReceived(null, IoBuffer.wrap(Arrays.copyOfRange(p4, 4, p4.length)));
		assertEquals(4, camera.packets.size());
		byte[][] expected = { p1, p2, p3, p4 };
		for (int i = 0; i < 4; i++) {
			assertArrayEquals(Arrays.copyOfRange(expected[i], 10, expected[i].length), camera.packets.get(i));
		}
	}
}
