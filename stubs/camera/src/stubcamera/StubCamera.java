package stubcamera;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.lanravio.ipcamera.core.CameraContants;

/**
 * Stands in for the network camera (the device) that the app searches for, logs in to, watches
 * and sets up, which can't be had here. Loopback only. On one TCP port it speaks the binary
 * protocol (login, params, status notifications, video, audio, talk, PTZ) and, for a connection
 * that begins "GET ", the HTTP CGI (get_properties, get_params, set_params, wifi_scan, snapshot),
 * the E-domain look-up /api/getdevinfo.asp and, on any other path, a DDNS page pointing at
 * itself. On UDP 127.0.0.1:10000 it answers the search request.
 * <p>
 * Streams (play_video 0..3): 0 MJPEG 640x480, 1 H.264 320x240 (the clip stubs/camera/clip.h264,
 * looping; another clip: system property stubcamera.clip), 2 MJPEG 160x120, 3 MJPEG 320x240; a
 * model 2 (RC2409H) camera has 0 H.264 and 1 MJPEG.
 * <p>
 * Run: java stubcamera.StubCamera PORT IDENTITY USER PASSWORD MODEL (until killed); from tests:
 * new StubCamera(...).start() ... stop().
 */
public class StubCamera {
	public static final int SEARCH_PORT = 10000;
	static final String KEY = "BLOWFISH_KEY_PLACEHOLDER";
	private static final byte[] SEARCH_MAGIC = { (byte) 0xB4, (byte) 0x9A, 0x70, 0x4D };
	private static final List<String> QUOTED = Arrays.asList("id", "alias", "ap_ssid", "ap_wpapsk",
			"dhcpd_start_ip", "dhcpd_end_ip", "wifi_ssid", "wifi_wpapsk");

	final String identity, user, pwd;
	final int model;
	private int port;
	final StubMedia media;
	final List<StubSession> sessions = new CopyOnWriteArrayList<StubSession>();
	final Map<String, String> params = new LinkedHashMap<String, String>();
	final Map<String, String> props = new LinkedHashMap<String, String>();
	volatile int alarm = 0, temperature = 2350, humidity = 4500;
	volatile Boolean last_login_ok = null;
	private final List<String> set_log = new CopyOnWriteArrayList<String>();
	private final List<int[]> ptz_log = new CopyOnWriteArrayList<int[]>();
	private final ByteArrayOutputStream talk = new ByteArrayOutputStream();
	private int talk_frames = 0;
	private volatile int reboots = 0;
	private ServerSocket server;
	private DatagramSocket udp;

	/** port 0 takes a free one (see get_port). model: 0 RC9264, 1 RC2409M, 2 RC2409H. */
	public StubCamera(int port, String identity, String user, String pwd, int model) throws IOException {
		this.port = port;
		this.identity = identity;
		this.user = user;
		this.pwd = pwd;
		this.model = model;
		media = new StubMedia(System.getProperty("stubcamera.clip", "stubs/camera/clip.h264"));
		String[] res = model == 2 ? new String[] { "4", "6", "2", "4" } : new String[] { "6", "4", "2", "4" };
		String[] bitrate = { "1024", "512", "128", "256" };
		params.put("id", identity);
		params.put("alias", "stubcam");
		for (int i = 0; i < 4; i++) {
			String s = "stream" + (i + 1) + "_";
			params.put(s + "resolution", res[i]);
			params.put(s + "codec", (model == 2 ? i == 0 : i == 1) ? "2" : "0");
			params.put(s + "bitrate", bitrate[i]);
			params.put(s + "fps", "10");
			params.put(s + "gop", "10");
			params.put(s + "rate_ctrl", "0");
			params.put(s + "quality", "5");
		}
		String[] more = { "flip", "0", "sd_armed", "0", "sd_sensitivity", "5", "temperature_armed", "0",
				"temperature_low", "1000", "temperature_high", "3000", "humidity_armed", "0", "humidity_low",
				"2000", "humidity_high", "8000", "wifi", "0", "ap_ssid", "stubcam_ap", "ap_safe", "1",
				"ap_wpapsk", "12345678", "dhcpd_start_ip", "192.168.1.100", "dhcpd_end_ip", "192.168.1.200" };
		for (int i = 0; i < more.length; i += 2) {
			params.put(more[i], more[i + 1]);
		}
		String[] p = { "max_streams_number", "4", "temperature", "1", "humidity", "1", "ptz", "1",
				"brightness_min", "0" };
		for (int i = 0; i < p.length; i += 2) {
			props.put(p[i], p[i + 1]);
		}
	}

	public synchronized void start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		port = server.getLocalPort();
		final ServerSocket ss = server;
		spawn(() -> {
			while (!ss.isClosed()) {
				try {
					final Socket s = ss.accept();
					spawn(() -> serve(s));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		try {
			final DatagramSocket ds = udp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), SEARCH_PORT));
			spawn(() -> search_loop(ds));
		} catch (IOException e) {
			System.err.println("stubcamera: no search answers, UDP " + SEARCH_PORT + " is taken: " + e);
		}
	}

	/** Daemon threads: a test that forgets stop() doesn't keep its JVM alive. */
	static void spawn(Runnable r) {
		Thread t = new Thread(r, "stubcamera");
		t.setDaemon(true);
		t.start();
	}

	public synchronized void stop() {
		try {
			if (server != null) {
				server.close();
			}
		} catch (IOException e) {
		}
		if (udp != null) {
			udp.close();
		}
		drop_connections();
	}

	public int get_port() {
		return port;
	}

	// ---- for runs and tests ----

	/** 0 none, 3 sound detect, any other a trigger; a change is notified to monitoring clients. */
	public void set_alarm(int value) {
		int old = alarm;
		alarm = value;
		if (old != value) {
			notify_status("alarm", "" + value);
		}
	}

	/** In hundredths of a degree, e.g. 2350 for 23.50. */
	public void set_temperature(int hundredths) {
		int old = temperature;
		temperature = hundredths;
		if (old != hundredths) {
			notify_status("temperature", "" + hundredths);
		}
	}

	/** In hundredths of a percent. */
	public void set_humidity(int hundredths) {
		int old = humidity;
		humidity = hundredths;
		if (old != hundredths) {
			notify_status("humidity", "" + hundredths);
		}
	}

	/** The talk audio received so far, decoded: 16-bit little-endian PCM, 8 kHz. */
	public synchronized byte[] get_talk_audio() {
		return talk.toByteArray();
	}

	public synchronized int get_talk_frames() {
		return talk_frames;
	}

	/** Each PTZ request as {command, value}, in order. */
	public List<int[]> get_ptz_commands() {
		return new ArrayList<int[]>(ptz_log);
	}

	/** Every parameter set (binary set_params and set_params.cgi) as "name=value", in order. */
	public List<String> get_set_params() {
		return new ArrayList<String>(set_log);
	}

	/** A parameter's current value (null when unknown). */
	public String get_param(String name) {
		return value(name);
	}

	public int get_reboot_count() {
		return reboots;
	}

	/** Whether the last login 2 gave the right user and password; null before any. */
	public Boolean get_last_login_ok() {
		return last_login_ok;
	}

	/** Drops every live binary connection, as a reboot does. */
	public void drop_connections() {
		for (StubSession s : sessions) {
			s.close();
		}
	}

	// ---- shared with the sessions ----

	String value(String name) {
		if (name.equals("alarm")) {
			return "" + alarm;
		} else if (name.equals("temperature")) {
			return "" + temperature;
		} else if (name.equals("humidity")) {
			return "" + humidity;
		}
		synchronized (params) {
			return params.get(name);
		}
	}

	void set_param(String name, String value) {
		set_log.add(name + "=" + value);
		if (name.equals("reboot")) {
			if (value.equals("1")) {
				reboots++;
				drop_connections();
			}
			return;
		}
		synchronized (params) {
			params.put(name, value);
		}
	}

	private int stream_param(int stream, String name, int fallback) {
		try {
			return Integer.parseInt(value("stream" + (stream + 1) + "_" + name));
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	int codec(int stream) {
		return stream_param(stream, "codec", 0) == 2 ? 2 : 0;
	}

	int resolution(int stream) {
		int r = stream_param(stream, "resolution", 6);
		return r >= 0 && r < CameraContants.width_heigth_talble.length ? r : 6;
	}

	int fps(int stream) {
		return Math.max(1, Math.min(30, stream_param(stream, "fps", 10)));
	}

	synchronized void talk_received(byte[] pcm) {
		talk.write(pcm, 0, pcm.length);
		talk_frames++;
	}

	void ptz_received(int command, int value) {
		ptz_log.add(new int[] { command, value });
	}

	private void notify_status(String name, String value) {
		for (StubSession s : sessions) {
			try {
				s.notify_status(name, value);
			} catch (IOException e) {
				s.close();
			}
		}
	}

	// ---- TCP: binary protocol or HTTP ----

	private void serve(Socket s) {
		try {
			PushbackInputStream in = new PushbackInputStream(s.getInputStream(), 4);
			byte[] first = new byte[4];
			int n = 0;
			for (int r; n < 4 && (r = in.read(first, n, 4 - n)) > 0;) {
				n += r;
			}
			if (n == 4 && new String(first, StandardCharsets.ISO_8859_1).equals("GET ")) {
				http(s, in);
				s.close();
				return;
			}
			in.unread(first, 0, n);
			StubSession session = new StubSession(this, s, in);
			sessions.add(session);
			session.run();
		} catch (IOException e) {
			try {
				s.close();
			} catch (IOException e2) {
			}
		}
	}

	private String list(Map<String, String> all, Map<String, String> query, boolean live) {
		List<String> names = new ArrayList<String>(query.keySet());
		if (names.isEmpty()) {
			synchronized (params) {
				names.addAll(all.keySet());
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			String v = live ? value(name) : all.get(name);
			if (v != null) {
				sb.append(name).append('=').append(QUOTED.contains(name) ? "'" + v + "'" : v).append(";\n");
			}
		}
		return sb.toString();
	}

	private void http(Socket s, InputStream in) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
		String target = r.readLine().split(" ")[0];
		for (String line = r.readLine(); line != null && !line.isEmpty(); line = r.readLine()) {
		}
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		Map<String, String> query = new LinkedHashMap<String, String>();
		for (String kv : q < 0 ? new String[0] : target.substring(q + 1).split("&")) {
			int e = kv.indexOf('=');
			if (!kv.isEmpty()) {
				query.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8"),
						e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
			}
		}
		boolean auth = user.equals(query.remove("user")) & pwd.equals(query.remove("pwd"));
		String status = "200 OK", type = "text/plain";
		String text = null;
		byte[] body = null;
		boolean reboot = false;
		if (path.endsWith(".cgi") && !auth) {
			status = "401 Unauthorized";
			text = "result=-1;\n";
		} else if (path.equals("/get_properties.cgi")) {
			text = list(props, query, false);
		} else if (path.equals("/get_params.cgi")) {
			text = list(params, query, true);
		} else if (path.equals("/set_params.cgi")) {
			for (Map.Entry<String, String> e : query.entrySet()) {
				if (e.getKey().equals("reboot")) {
					reboot = e.getValue().equals("1");
				} else {
					set_param(e.getKey(), e.getValue());
				}
			}
			text = "result=0;\n";
		} else if (path.equals("/wifi_scan.cgi")) {
			text = "result=3;\n" + net(0, "HomeNet", 0, 3, 4) + net(1, "Office", 0, 1, 1) + net(2, "OpenCafe", 0, 0, 0);
		} else if (path.equals("/snapshot.cgi")) {
			type = "image/jpeg";
			body = StubMedia.jpeg(640, 480, (int) (System.currentTimeMillis() / 100 % 100000), "snapshot");
		} else if (path.equals("/api/getdevinfo.asp")) {
			// fields split by char 5: the 3rd separator opens the ip, the 5th the port; an unknown id
			// gets a short error reply
			text = !identity.equalsIgnoreCase(query.get("id")) ? "-1\005no such device" : String.join("\005", "0", query.get("id"), "online", "127.0.0.1", identity, "" + port, "");
		} else if (path.endsWith(".cgi")) {
			status = "404 Not Found";
			text = "";
		} else {
			type = "text/html";
			text = "<html><head><script>location='http://127.0.0.1:" + port + "';</script></head></html>\n";
		}
		if (body == null) {
			body = text.getBytes(StandardCharsets.UTF_8);
		}
		OutputStream out = s.getOutputStream();
		out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
		if (reboot) {
			set_param("reboot", "1");
		}
	}

	private static String net(int i, String ssid, int type, int encrypt, int auth) {
		return "ssid[" + i + "]='" + ssid + "';\ntype[" + i + "]=" + type + ";\nencrypt[" + i + "]=" + encrypt
				+ ";\nauth[" + i + "]=" + auth + ";\n";
	}

	// ---- UDP search ----

	private void search_loop(DatagramSocket ds) {
		byte[] buf = new byte[64];
		while (!ds.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				ds.receive(p);
				if (p.getLength() == 5 && buf[4] == 0 && Arrays.equals(Arrays.copyOf(buf, 4), SEARCH_MAGIC)) {
					byte[] rec = search_record();
					ds.send(new DatagramPacket(rec, rec.length, p.getSocketAddress()));
				}
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** Magic, 1, id, firmware, webui, alias (length-prefixed), ips, dhcp, port (2 LE), https, model (4 LE). */
	private byte[] search_record() {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(SEARCH_MAGIC, 0, 4);
		o.write(1);
		for (String str : new String[] { identity, "1.0.0.1", "1.0.0.1", value("alias") }) {
			byte[] b = str.getBytes(StandardCharsets.UTF_8);
			o.write(b.length);
			o.write(b, 0, b.length);
		}
		byte[] lo = { 127, 0, 0, 1 }, mask = { (byte) 255, 0, 0, 0 };
		o.write(lo, 0, 4); // current ip
		o.write(mask, 0, 4);
		o.write(0); // dhcp
		for (byte[] ip : new byte[][] { lo, mask, lo, lo, lo }) { // ip, mask, gateway, dns1, dns2
			o.write(ip, 0, 4);
		}
		o.write(port & 0xff);
		o.write(port >> 8);
		o.write(0); // https
		for (int i = 0; i < 4; i++) {
			o.write(model >> (8 * i));
		}
		return o.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 5) {
			System.err.println("usage: java stubcamera.StubCamera PORT IDENTITY USER PASSWORD MODEL");
			return;
		}
		StubCamera cam = new StubCamera(Integer.parseInt(args[0]), args[1], args[2], args[3], Integer.parseInt(args[4]));
		cam.start();
		System.out.println("stubcamera " + args[1] + " listening on 127.0.0.1:" + cam.get_port()
				+ " (TCP protocol and HTTP), UDP search on 127.0.0.1:" + SEARCH_PORT);
		Thread.currentThread().join();
	}
}
