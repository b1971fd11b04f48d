package stubcamera;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.lanravio.ipcamera.core.BlowFish;
import net.lanravio.ipcamera.core.CameraContants;
import net.lanravio.ipcamera.utils.LibcMisc;
import net.lanravio.ipcamera.utils.RefInteger;

/**
 * One client of the stand-in camera on the binary protocol: packets of a 10-byte header (magic,
 * op, body length; little endian) and a body. Video and audio go out on threads of their own.
 */
class StubSession implements Runnable {
	static final int MAGIC = 294335237;
	private final StubCamera cam;
	private final Socket sock;
	private final DataInputStream in;
	private final OutputStream out;
	volatile boolean authed = false;
	final Set<String> monitored = ConcurrentHashMap.newKeySet();
	private volatile int video_gen = 0;
	private volatile int audio_gen = 0;
	private volatile boolean talking = false;

	StubSession(StubCamera cam, Socket sock, InputStream in) throws IOException {
		this.cam = cam;
		this.sock = sock;
		this.in = new DataInputStream(in);
		this.out = sock.getOutputStream();
	}

	public void run() {
		try {
			byte[] head = new byte[10];
			while (true) {
				in.readFully(head);
				int len = LibcMisc.get_int(head, 6);
				if (LibcMisc.get_int(head, 0) != MAGIC || len < 0 || len > (1 << 20)) {
					break;
				}
				byte[] body = new byte[len];
				in.readFully(body);
				handle(LibcMisc.get_short(head, 4), body);
			}
		} catch (Exception e) {
			// the peer closed or sent what can't be read: drop it
		} finally {
			close();
		}
	}

	void close() {
		video_gen++;
		audio_gen++;
		cam.sessions.remove(this);
		try {
			sock.close();
		} catch (IOException e) {
		}
	}

	synchronized void send(int op, byte[] body) throws IOException {
		byte[] msg = new byte[10 + body.length];
		LibcMisc.memcpy(msg, 0, MAGIC, 4);
		LibcMisc.memcpy(msg, 4, op, 2);
		LibcMisc.memcpy(msg, 6, body.length, 4);
		LibcMisc.memcpy(msg, 10, body, 0, body.length);
		out.write(msg);
		out.flush();
	}

	private static List<String> names(byte[] body) {
		List<String> names = new ArrayList<String>(LibcMisc.get_name_value_list(body, 0, body.length).get("name_list"));
		Collections.reverse(names);
		return names;
	}

	private static String text(byte[] ctx, int ptxLen) {
		return new String(BlowFish.decipher(ctx, ptxLen, StubCamera.KEY), StandardCharsets.ISO_8859_1);
	}

	private void handle(int op, byte[] b) throws IOException {
		byte[] ok = new byte[] { 0 };
		switch (op) {
		case 0: // login 1: the identity, enciphered
			byte[] ctx = BlowFish.encipher(cam.identity, StubCamera.KEY);
			byte[] r = new byte[1 + ctx.length];
			r[0] = (byte) (cam.identity.length() + 1);
			System.arraycopy(ctx, 0, r, 1, ctx.length);
			send(1, r);
			return;
		case 2: // login 2: user and password, each a plain length and its cipher blocks
			int user_len = b[0];
			int user_ctx = (user_len + 7) / 8 * 8;
			String user = text(Arrays.copyOfRange(b, 1, 1 + user_ctx), user_len);
			String pwd = text(Arrays.copyOfRange(b, 2 + user_ctx, b.length), b[1 + user_ctx]);
			authed = user.equals(cam.user) && pwd.equals(cam.pwd);
			cam.last_login_ok = authed;
			send(3, new byte[] { (byte) (authed ? 0 : 1) }); // 1: DEVICE_BAD_AUTH
			return;
		case 4: // keep-alive
			return;
		}
		if (!authed) {
			return;
		}
		switch (op) {
		case 5:
		case 7: // get properties / get params: result, body length, name/value list in request order
			List<String> names = names(b);
			List<String> values = new ArrayList<String>();
			for (String name : names) {
				String v = op == 5 ? cam.props.get(name) : cam.value(name);
				values.add(v == null ? "" : v);
			}
			byte[] list = LibcMisc.compose_name_value_list(names, values);
			byte[] resp = new byte[5 + list.length];
			LibcMisc.memcpy(resp, 1, list.length, 4);
			LibcMisc.memcpy(resp, 5, list, 0, list.length);
			send(op + 1, resp);
			break;
		case 9:
			Map<String, List<String>> m = LibcMisc.get_name_value_list(b, 0, b.length);
			for (int i = m.get("name_list").size() - 1; i >= 0; i--) {
				cam.set_param(m.get("name_list").get(i), m.get("value_list").get(i));
			}
			send(10, ok);
			break;
		case 11:
			List<String> watch = names(b);
			monitored.addAll(watch);
			send(12, ok);
			for (String name : watch) {
				if (!name.equals("alarm") || cam.alarm != 0) {
					notify_status(name, cam.value(name));
				}
			}
			break;
		case 14:
			int stream = LibcMisc.get_int(b, 0);
			if (stream < 0 || stream > 3) {
				send(15, new byte[] { 4 }); // DEVICE_BAD_PARAMS
			} else {
				send(15, ok);
				start_video(stream);
			}
			break;
		case 16:
			video_gen++;
			break;
		case 18:
			send(19, ok);
			start_audio();
			break;
		case 20:
			audio_gen++;
			break;
		case 22:
			talking = true;
			send(23, ok);
			break;
		case 24:
			talking = false;
			break;
		case 25: // talk frame: sample at 13, index at 15, 160 bytes of ADPCM at 24
			if (talking && b.length >= 184) {
				byte[] pcm = new byte[640];
				LibcMisc.adpcm_decode(b, 24, 160, pcm, new RefInteger(LibcMisc.get_short(b, 13)), new RefInteger(b[15] & 0xff));
				cam.talk_received(pcm);
			}
			break;
		case 26:
			cam.ptz_received(LibcMisc.get_int(b, 0), LibcMisc.get_int(b, 4));
			send(27, ok);
			break;
		}
	}

	void notify_status(String name, String value) throws IOException {
		if (authed && monitored.contains(name)) {
			send(13, LibcMisc.compose_name_value_list(Collections.singletonList(name), Collections.singletonList(value)));
		}
	}

	private static void sleep_until(long when) throws InterruptedException {
		long wait = when - System.currentTimeMillis();
		if (wait > 0) {
			Thread.sleep(wait);
		}
	}

	/** Frames: codec, resolution, stream, snapshot, key (1 byte each), tick (10 ms), time, length, data. */
	private void start_video(final int stream) {
		final int gen = ++video_gen;
		StubCamera.spawn(new Runnable() {
			public void run() {
				long t0 = System.currentTimeMillis(), due = t0;
				try {
					for (int n = 0; gen == video_gen; n++) {
						int codec = cam.codec(stream), res, fps;
						byte[] data;
						boolean key = true;
						if (codec == CameraContants.VIDEO_CODEC.H264.ordinal()) {
							data = cam.media.clip.get(n % cam.media.clip.size());
							key = cam.media.clip_keys.get(n % cam.media.clip.size());
							res = StubMedia.CLIP_RESOLUTION;
							fps = StubMedia.CLIP_FPS;
						} else {
							res = cam.resolution(stream);
							fps = cam.fps(stream);
							int[] size = CameraContants.width_heigth_talble[res];
							data = StubMedia.jpeg(size[0], size[1], n, "stream " + (stream + 1));
						}
						byte[] f = new byte[17 + data.length];
						f[0] = (byte) codec;
						f[1] = (byte) res;
						f[2] = (byte) stream;
						f[4] = (byte) (key ? 1 : 0);
						LibcMisc.memcpy(f, 5, (int) ((due - t0) / 10), 4);
						LibcMisc.memcpy(f, 9, (int) (System.currentTimeMillis() / 1000), 4);
						LibcMisc.memcpy(f, 13, data.length, 4);
						LibcMisc.memcpy(f, 17, data, 0, data.length);
						send(17, f);
						due += 1000 / fps;
						sleep_until(due);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/** Every 40 ms 184 bytes: format, seq, tick, time, sample, index, length 164, sample, index, ADPCM. */
	private void start_audio() {
		final int gen = ++audio_gen;
		StubCamera.spawn(new Runnable() {
			public void run() {
				RefInteger sample = new RefInteger(0), index = new RefInteger(0);
				long t0 = System.currentTimeMillis(), due = t0;
				try {
					for (int seq = 1; gen == audio_gen; seq++) {
						byte[] f = new byte[184];
						f[0] = 1;
						LibcMisc.memcpy(f, 1, seq, 4);
						LibcMisc.memcpy(f, 5, (int) ((due - t0) / 10), 4);
						LibcMisc.memcpy(f, 9, (int) LibcMisc.get_cur_time_tenmillis(), 4);
						LibcMisc.memcpy(f, 13, sample.getValue(), 2);
						LibcMisc.memcpy(f, 15, index.getValue(), 1);
						LibcMisc.memcpy(f, 16, 164, 4);
						LibcMisc.memcpy(f, 20, sample.getValue(), 2);
						LibcMisc.memcpy(f, 22, index.getValue(), 2);
						LibcMisc.adpcm_encode(StubMedia.tone(320L * (seq - 1)), 640, f, 24, sample, index);
						send(21, f);
						due += 40;
						sleep_until(due);
					}
				} catch (Exception e) {
				}
			}
		});
	}
}
