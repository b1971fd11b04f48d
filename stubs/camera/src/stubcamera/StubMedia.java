package stubcamera;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The stand-in camera's pictures and sound: MJPEG frames drawn here (a moving bar and a frame
 * counter), the H.264 clip stubs/camera/clip.h264 split into access units, and a 400 Hz tone.
 */
class StubMedia {
	/** clip.h264 is 320x240 at 10 fps: index 4 of CameraContants.width_heigth_talble. */
	static final int CLIP_RESOLUTION = 4;
	static final int CLIP_FPS = 10;
	final List<byte[]> clip = new ArrayList<byte[]>();
	final List<Boolean> clip_keys = new ArrayList<Boolean>();

	StubMedia(String clipPath) throws IOException {
		byte[] d = Files.readAllBytes(Paths.get(clipPath));
		// NAL units start after 00 00 01 (or 00 00 00 01); an access unit begins with an SPS, an
		// access unit delimiter, or a slice or SEI that follows a slice (one slice a picture).
		int au = -1;
		boolean slice = false, key = false;
		for (int i = 0; i + 3 < d.length; i++) {
			if (d[i] != 0 || d[i + 1] != 0 || d[i + 2] != 1) {
				continue;
			}
			int start = (i > 0 && d[i - 1] == 0) ? i - 1 : i;
			int type = d[i + 3] & 0x1f;
			if (au < 0 || type == 7 || type == 9 || (slice && (type == 1 || type == 5 || type == 6))) {
				if (au >= 0) {
					add(d, au, start, key);
				}
				au = start;
				slice = false;
				key = false;
			}
			slice |= type == 1 || type == 5;
			key |= type == 5;
			i += 3;
		}
		if (au >= 0) {
			add(d, au, d.length, key);
		}
	}

	private void add(byte[] d, int from, int to, boolean key) {
		byte[] unit = new byte[to - from];
		System.arraycopy(d, from, unit, 0, unit.length);
		clip.add(unit);
		clip_keys.add(key);
	}

	static byte[] jpeg(int w, int h, int n, String label) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(20, 60, 120));
		g.fillRect(0, 0, w, h);
		int bar = Math.max(4, w / 10);
		g.setColor(Color.YELLOW);
		g.fillRect((n * bar / 2) % w, 0, bar, h);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, Math.max(10, h / 12)));
		g.drawString(label + " #" + n, 4, h - 6);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	/** 320 samples (40 ms at 8 kHz) of the tone as 16-bit little-endian PCM, from sample number at. */
	static byte[] tone(long at) {
		byte[] pcm = new byte[640];
		for (int i = 0; i < 320; i++) {
			int v = (int) (8000 * Math.sin(2 * Math.PI * 400 * (at + i) / 8000));
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		return pcm;
	}
}
