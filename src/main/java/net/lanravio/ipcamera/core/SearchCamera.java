/*
 * Finds cameras on the local network by broadcasting a fixed UDP request to port 10000 twice and
 * collecting replies until a receive times out. Each valid reply from a camera id not yet seen is
 * parsed into an NSDictionary and posted as IPCamera_Camera_Searched_Notification. When the search
 * finishes, IPCamera_Search_Ended_Notification carries an error value. Run it as a thread; the
 * timeout given is the socket read timeout in milliseconds.
 */
package net.lanravio.ipcamera.core;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import net.lanravio.ipcamera.utils.LibcMisc;
import net.lanravio.ipcamera.utils.NSDictionary;
import net.lanravio.ipcamera.utils.NSNotificationCenter;

public class SearchCamera extends Thread {
	private final static int PORT = 10000;
	private final static String BROADCAST_ADDRESS = "255.255.255.255";
	/**
	 * Passed to setSoTimeout, where 0 makes receive block with no timeout.
	 */
	private int timeout = 0;
	/**
	 * Smallest reply with all four strings empty: 5 header bytes, 4 length bytes, 7 four-byte
	 * addresses, dhcp, 2-byte port and https give 41.
	 */
	private final static int MIN_MSG_LEN = 41;
	private final static int RECEIVE_BUF_LEN = 256;

	public SearchCamera(int timeout) {
		this.timeout = timeout;
	}

	public void run() {

		int search_times = 2;
		byte[] searchReqMsg = { (byte) 0xB4, (byte) 0x9A, 0x70, 0x4D, 0x00 };
		byte[] searchResultBuf = new byte[RECEIVE_BUF_LEN];

		DatagramSocket searchBroadcast = null;
		DatagramPacket searchPacket = null;
		DatagramPacket searchResultPacket = null;

		CameraContants.CAMERA_ERROR error = CameraContants.CAMERA_ERROR.OK;

		try {
			searchBroadcast = new DatagramSocket();
			searchBroadcast.setSoTimeout(timeout);
			searchBroadcast.setBroadcast(true);
			// The ipcamera.search.address system property can replace the broadcast address.
			InetAddress adress = InetAddress.getByName(System.getProperty("ipcamera.search.address", BROADCAST_ADDRESS));
			searchPacket = new DatagramPacket(searchReqMsg, searchReqMsg.length, adress, PORT);
		} catch (Exception e) {
			e.printStackTrace();
			error = CameraContants.CAMERA_ERROR.SOCKET_ERROR;
			handle_search_ended(error);
			return;
		}
		
		List<String> id_list = new ArrayList<String>();

		// Two rounds; the id list spans both, so a camera answering twice is reported once.
		while (search_times > 0) {
			search_times--;
			try {
				searchBroadcast.send(searchPacket);
			} catch (IOException e) {
				e.printStackTrace();
				error = CameraContants.CAMERA_ERROR.SOCKET_ERROR;
				break;
			}

			while (true) {
				
				// A new packet each time, because receive shrinks a packet's length to the last
				// datagram size.
				searchResultPacket = new DatagramPacket(searchResultBuf, searchResultBuf.length);
				try {
					searchBroadcast.receive(searchResultPacket);
				} catch (IOException e) {
					e.printStackTrace();
					error = CameraContants.CAMERA_ERROR.OK;
					break;
				}
				
				int result_length = searchResultPacket.getLength();
				if (result_length < MIN_MSG_LEN)
					continue;
				
				// A reply must echo the first four request bytes and carry 0x01 in byte 4.
				if ((searchResultBuf[0] != searchReqMsg[0]) || (searchResultBuf[1] != searchReqMsg[1]) || (searchResultBuf[2] != searchReqMsg[2])
						|| (searchResultBuf[3] != searchReqMsg[3]))
					continue;

				if ((searchResultBuf[4] != (byte) 0x01))
					continue;
				
				String id = get_id(searchResultBuf);
				
				if (!id_list.contains(id)){
					id_list.add(id);
					handle_camera_searched(searchResultBuf, result_length);
				}
				
			}

		}
				
		handle_search_ended(error);
		
		if(searchBroadcast != null)
			searchBroadcast.close();
		
		id_list.clear();
	}

	/**
	 * Byte 5 holds the id length and the id starts at byte 6, the same field parse_search_result
	 * reads first.
	 */
	private String get_id(byte[] searchResultData) {
		String string_id = new String(searchResultData, 6, searchResultData[5]);
		return string_id;
	}
	
	private void handle_camera_searched(byte[] searchResultData, int result_length) {
		NSDictionary params;
		
		params = parse_search_result(searchResultData, result_length);
		NSNotificationCenter.defaultCenter().postNotification("IPCamera_Camera_Searched_Notification", null, params);
		
		return;
	}

	private void handle_search_ended(CameraContants.CAMERA_ERROR error) {
		NSDictionary params = new NSDictionary();
		params.put("error", error);
		NSNotificationCenter.defaultCenter().postNotification("IPCamera_Search_Ended_Notification", null, params);
		return;
	}
	
	/**
	 * Reads four length-prefixed strings (id, firmware, web UI, alias), then current IP and mask,
	 * a dhcp byte, configured IP, mask, gateway, two DNS servers, a 2-byte port and an https byte;
	 * four trailing bytes give the model, otherwise RC9264 is assumed.
	 */
	private NSDictionary parse_search_result(byte[] searchResultBuf, int totalLength) {
		NSDictionary properties_list = new NSDictionary();
		int pos = 5;
		int len = searchResultBuf[pos++];
		String id = new String(searchResultBuf, pos, len);
		properties_list.put("id", id);
		pos += len;

		len = searchResultBuf[pos++];
		String firmware_ver = new String(searchResultBuf, pos, len);
		properties_list.put("firmware_ver", firmware_ver);
		pos += len;

		len = searchResultBuf[pos++];
		String webui_ver = new String(searchResultBuf, pos, len);
		properties_list.put("webui_ver", webui_ver);
		pos += len;

		len = searchResultBuf[pos++];
		String alias = new String(searchResultBuf, pos, len);
		properties_list.put("alias", alias);
		pos += len;

		String cur_ip = LibcMisc.get_string(searchResultBuf, pos);
		properties_list.put("cur_ip", cur_ip);
		pos += 4;

		String cur_mask = LibcMisc.get_string(searchResultBuf, pos);
		properties_list.put("cur_mask", cur_mask);
		pos += 4;

		byte dhcp = searchResultBuf[pos++];
		properties_list.put("dhcp", "" + dhcp);

		String ip = LibcMisc.get_string(searchResultBuf, pos);
		properties_list.put("ip", ip);
		pos += 4;

		String mask = LibcMisc.get_string(searchResultBuf, pos);
		properties_list.put("mask", mask);
		pos += 4;

		String gateway = LibcMisc.get_string(searchResultBuf, pos);
		properties_list.put("gateway", gateway);
		pos += 4;

		String dns1 = LibcMisc.get_string(searchResultBuf, pos);
		properties_list.put("dns1", dns1);
		pos += 4;

		String dns2 = LibcMisc.get_string(searchResultBuf, pos);
		properties_list.put("dns2", dns2);
		pos += 4;

		// Masked so the port reads as 0 to 65535.
		int port = LibcMisc.get_short(searchResultBuf, pos) & 0xffff;
		properties_list.put("port", "" + port);
		pos += 2;

		byte https = searchResultBuf[pos++];
		properties_list.put("https", "" + https);

		int leftlen = totalLength - pos;
		if (leftlen == 4) {
			int model_id = LibcMisc.get_int(searchResultBuf, pos);
			if (model_id == CameraContants.CAMERA_MODEL.RC2409M.ordinal()) {
				model_id = CameraContants.CAMERA_MODEL.RC2409M.ordinal();
			}
			properties_list.put("model", model_id);
		} else {
			properties_list.put("model",CameraContants.CAMERA_MODEL.RC9264.ordinal());
		}

		return properties_list;
	}

}
