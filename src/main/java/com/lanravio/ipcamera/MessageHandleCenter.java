/*
 * Turns the raw byte stream of a MINA session into command packets for one IPCamera. Each received
 * chunk is appended to a 256 KiB buffer, and each complete packet's command and payload go to
 * parse_op_stream. A trailing partial packet waits for the next chunk. Opening the session stores
 * it for send_message and sends a login request. Oversized chunks or payload lengths close both
 * the session and the camera's connector, and a closed session resets the parse state.
 */
package com.lanravio.ipcamera;

import net.lanravio.ipcamera.utils.LibcMisc;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

public class MessageHandleCenter extends IoHandlerAdapter {
	public static final int BUFFER_LENGTH = 256 * 1024;
	private IoSession session;
	/**
	 * Holds unparsed bytes across calls: cur_pos is where the next packet starts and total_length
	 * is how many unparsed bytes follow it. Every exit from messageReceived leaves cur_pos at 0,
	 * which is why new bytes are copied in at offset total_length.
	 */
	private byte[] data_buffer = new byte[BUFFER_LENGTH];
	private int total_length; //the buffer data length
	private int cur_pos; //current read position of buffer
	private IPCamera ipcamera = null;
	private byte[] data;
	
	public MessageHandleCenter(IPCamera ipCamera) {
		ipcamera = ipCamera;
		cur_pos = 0;
	}

	@Override
	public void messageReceived(IoSession ioSession, Object message)
			throws Exception {
		ipcamera.refresh_receive_time();
		IoBuffer receiveBuf = (IoBuffer)message; 
		
		int tmpLen = receiveBuf.limit();
		// A chunk that would not fit in the space left after the pending bytes drops the
		// connection instead of writing past data_buffer.
		if (tmpLen < 0 || tmpLen > BUFFER_LENGTH - total_length) {
			receiveBuf.clear();
			drop_connection(ioSession);
			return;
		}
		receiveBuf.get(data_buffer, total_length, tmpLen);
		receiveBuf.clear();
		short cmd;
		int length;
		total_length += tmpLen;
		// each packet: 10-byte header (cmd at offset 4, payload length at offset 6) followed by payload
		while  (total_length >= 10) {
			cmd = LibcMisc.get_short(data_buffer, cur_pos + 4, 2);
			length = LibcMisc.get_int(data_buffer, cur_pos + 6, 4);
			if (length < 0 || length > BUFFER_LENGTH - 10) {
				drop_connection(ioSession);
				return;
			}
			// The packet is incomplete, so the pending bytes go through LibcMisc.delete_data with
			// cur_pos and total_length, and the next chunk is parsed from offset 0.
			if (total_length < 10 + length) {
				data_buffer = LibcMisc.delete_data(data_buffer, cur_pos, total_length);
				cur_pos = 0;
				break;
			}
			else {
				data = LibcMisc.get_data(data_buffer, cur_pos + 10, length);
				ipcamera.parse_op_stream(cmd , data, length);
				// Example: 30 pending bytes holding a packet with length 12 leave total_length 8
				// and cur_pos 22. Eight bytes cannot hold a 10-byte header, so they are kept and
				// the loop stops.
				total_length = total_length - length - 10;
				cur_pos = cur_pos + length + 10;
				if (total_length < 10) {
					if (total_length != 0) {
						data_buffer = LibcMisc.delete_data(data_buffer, cur_pos, total_length);
					}
					cur_pos  = 0;
					break;
				}
			}
		}
	}
	
	private void drop_connection(IoSession ioSession) {
		total_length = 0;
		cur_pos = 0;
		if (ioSession != null) {
			ioSession.close(true);
			ipcamera.close_tcp_connector();
		}
	}
	
	@Override
	public void sessionOpened(IoSession ioSession) throws Exception {
		session = ioSession;
		ipcamera.login_req();
	}
	
	/**
	 * Outgoing data is dropped until sessionOpened has stored the session; the buffer is flipped
	 * so the write covers exactly what was put.
	 */
	public void send_message(byte msg[], int length) {
		IoBuffer sendBuf = IoBuffer.allocate(length);
		sendBuf.put(msg);
		sendBuf.flip();
		if (session != null) {
			session.write(sendBuf);
		}
		
	}
	@Override
	public void sessionCreated(IoSession session) throws Exception {
		super.sessionCreated(session);
	}
	@Override
	public void exceptionCaught(IoSession ioSession, Throwable throwable)
			throws Exception {
		if (ioSession != null) {
			ioSession.close(true);
			ipcamera.close_tcp_connector();
		}
	}
	@Override
	public void sessionClosed(IoSession session) throws Exception {
		total_length = 0;
		cur_pos = 0;
		super.sessionClosed(session);
	}
	
	

}
