/*
 * Drives the camera video screen against a StubCamera: each test saves a camera of a given model,
 * launches the app, waits for the camera to come online and taps it (openVideo). It then checks
 * frames in the image view, the settings the device logged, audio passing through Robolectric's
 * AudioTrack and AudioRecord shadows, and files written under /mnt/sdcard/DCIM. Saved files are
 * recognised because their names sort at or after the test's start time, and cleanSdcard deletes
 * them after each test. Helpers such as waitFor, click, screen and launch are inherited from
 * AppTestBase.
 */
package net.lanravio.ipcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityGroup;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioRecord;
import android.os.Environment;
import android.text.format.Time;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubcamera.StubCamera;

/** The video screen: live video, listen, talk, record, snapshot. */
public class VideoTest extends AppTestBase {
	private static final File DCIM = new File("/mnt/sdcard/DCIM");
	/**
	 * Read once per test, since JUnit 4 makes a new instance for each test, so cleanup removes
	 * only the DCIM folders this test created.
	 */
	private final boolean hadDcim = DCIM.exists();
	/**
	 * Fourteen digits from year down to second with no separators, so comparing two such strings
	 * as text gives the same order as comparing the times; made() relies on this.
	 */
	private final String start = now();

	private static String now() {
		Time t = new Time();
		t.setToNow();
		return t.format("%Y%m%d%H%M%S");
	}

	/** A file in DCIM/dir the app named (by the time) since the test began; null if none. */
	private File made(String dir) {
		// A name such as 14 digits plus ".mov" passes when its leading digits are the same second
		// as start or later; listFiles returns null when the folder doesn't exist, which made()
		// turns into null.
		File[] files = new File(DCIM, dir).listFiles((d, name) -> name.compareTo(start) >= 0);
		// When several files match, which one comes first is up to listFiles, which doesn't sort.
		return files == null || files.length == 0 ? null : files[0];
	}

	@After
	public void cleanSdcard() {
		for (String dir : new String[] { "video", "photo" }) {
			// Deletes one match at a time; the loop also stops when a delete fails, so a file that
			// can't be deleted doesn't make it spin forever.
			for (File f; (f = made(dir)) != null && f.delete();) {
			}
			// A folder that still holds files isn't removed by delete, so folders with other
			// content stay.
			if (!hadDcim) {
				new File(DCIM, dir).delete();
			}
		}
		if (!hadDcim) {
			DCIM.delete();
		}
	}

	/** A saved camera of the model comes Online and is tapped in the camera list. */
	private CameraVideo openVideo(int model) throws Exception {
		// Model 0 keeps the base class's device; any other model replaces it with a fresh device
		// on a free port (port 0) with the same identity and password.
		if (model != 0) {
			device.stop();
			device = new StubCamera(0, "STUB0001", USER, PWD, model);
			device.start();
		}
		saveCameras(camera("Hall", device.get_port(), PWD, model));
		launch();
		ExpandableListView list = (ExpandableListView) screen(CameraList.class).findViewById(R.id.alarm_online_offline_list);
		// The test expects the online camera as the single child of group 1.
		waitFor("online row", () -> list.getExpandableListAdapter().getChildrenCount(1) == 1, 10);
		// Turns the packed (group 1, child 0) position into a flat list position, which
		// performItemClick needs.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		return screen(CameraVideo.class);
	}

	/** Waits for a frame of the width in the image view. */
	private static Bitmap frame(CameraVideo video, int width) {
		ImageView image = (ImageView) video.findViewById(R.id.image);
		// Waits for the exact width rather than for any bitmap, so a stream switch is seen only
		// once frames of the new size arrive; frames of the previous stream don't count.
		waitFor(width + " wide frame", () -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == width, 10);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	private static String text(CameraVideo video, int id) {
		return ((TextView) video.findViewById(id)).getText().toString();
	}

	@Test
	public void liveVideoShowsMjpegAndH264StreamsPickedByRadioButtons() throws Exception {
		CameraVideo video = openVideo(0);
		// Model 0's default stream is MJPEG 640x480.
		assertEquals(480, frame(video, 640).getHeight());
		click(R.id.radioTwo);
		Bitmap h264 = frame(video, 320);
		Set<Integer> colours = new HashSet<Integer>();
		// Samples a 32 by 24 grid (768 points); more than 20 distinct colours means a frame of a
		// flat or blank colour fails.
		for (int x = 0; x < 320; x += 10) {
			for (int y = 0; y < 240; y += 10) {
				colours.add(h264.getPixel(x, y));
			}
		}
		assertTrue("blank picture", colours.size() > 20);
		click(R.id.radioThree);
		assertEquals(120, frame(video, 160).getHeight());
	}

	@Test
	public void videoScreenGivesTheKeyguardBackWhenDestroyed() throws Exception {
		CameraVideo video = openVideo(0);
		KeyguardManager km = (KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE);
		ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract(km.newKeyguardLock("test"));
		assertFalse(lock.isEnabled());
		((ActivityGroup) video.getParent()).getLocalActivityManager().destroyActivity(CameraVideo.class.toString(), true);
		assertTrue(lock.isEnabled());
	}

	@Test
	public void rc2409mResolutionGoesBySetParams() throws Exception {
		CameraVideo video = openVideo(1);
		frame(video, 640);
		click(R.id.radioTwo);
		// An RC2409M (model 1) must turn the radio choice into a resolution=4 entry in the
		// device's set_params log.
		waitFor("resolution=4", () -> device.get_set_params().contains("resolution=4"), 5);
	}

	@Test
	public void rc2409hSpinnersSendSetParamsCgi() throws Exception {
		CameraVideo video = openVideo(2);
		frame(video, 320);
		// Pairs of spinner id and item position, applied in order; idle() after each lets the
		// selection's handling run before the next pick.
		int[][] picks = { { R.id.resolutionSpinner, 2 }, { R.id.rateSpinner, 3 }, { R.id.fpsSpinner, 0 },
				{ R.id.resolutionSpinner, 0 }, { R.id.rateSpinner, 2 } };
		for (int[] pick : picks) {
			((Spinner) video.findViewById(pick[0])).setSelection(pick[1]);
			idle();
		}
		// the bitrate sent is the one shown
		List<String> want = Arrays.asList("stream1_resolution=6", "stream1_bitrate=2048", "stream1_fps=5", "stream1_bitrate=512");
		// containsAll ignores order and extra entries, so other settings may be logged as well.
		waitFor("set_params.cgi", () -> device.get_set_params().containsAll(want), 5);
		click(R.id.radioTwo);
		frame(video, 640);
		// Once the 640-wide stream is showing, the RC2409H settings layout must be hidden.
		assertFalse(shown(video.findViewById(R.id.m2409hLinearLayout)));
	}

	@Test
	public void listenPlaysDecodedAdpcmAndShowsStatus() throws Exception {
		// Written from the audio thread while the test thread reads its size, so a copy-on-write
		// list.
		List<byte[]> played = new CopyOnWriteArrayList<byte[]>();
		// The copy keeps each written buffer's samples as they were at that write, even if the
		// same array is filled again later.
		ShadowAudioTrack.OnAudioDataWrittenListener l = (track, data, format) -> played.add(data.clone());
		ShadowAudioTrack.addAudioDataListener(l);
		try {
			CameraVideo video = openVideo(0);
			click(R.id.btnAudio);
			waitFor("PLAYING", () -> text(video, R.id.audioStatus).equals("PLAYING"), 5);
			// More than 10 buffers, so index 10 exists and the first buffers written are skipped.
			waitFor("audio written", () -> played.size() > 10, 10);
			// the stand-in's 400 Hz tone, amplitude 8000: 16 whole periods in a frame of 320 samples
			assertTrue("far from the tone", offTone(played.get(10), 0, 320, 400, 8000) < 500);
			click(R.id.btnAudio);
			waitFor("STOPPED", () -> text(video, R.id.audioStatus).equals("STOPPED"), 5);
		} finally {
			// The listener is static in the shadow, so it is removed even on failure; otherwise
			// later tests would keep collecting.
			ShadowAudioTrack.removeAudioDataListener(l);
		}
	}

	/** RMS distance of 16-bit little-endian PCM samples from..to from a tone starting at sample 0. */
	private static double offTone(byte[] pcm, int from, int to, int hz, int amplitude) {
		double err = 0;
		for (int i = from; i < to; i++) {
			// Rebuilds each sample from a low byte masked to 0..255 and a high byte that carries
			// the sign, e.g. 0x40, 0x1F gives 0x1F40 = 8000; the expected value is the tone at an
			// 8 kHz sample rate, truncated to int.
			double d = (short) ((pcm[2 * i] & 0xff) | pcm[2 * i + 1] << 8) - (int) (amplitude * Math.sin(2 * Math.PI * hz * i / 8000));
			err += d * d;
		}
		// Root mean square over to - from samples; pcm must hold at least 2 * to bytes.
		return Math.sqrt(err / (to - from));
	}

	@Test
	public void talkSendsTheMicrophoneUntilToggledOff() throws Exception {
		AudioRecord[] mic = new AudioRecord[1];
		// Called for each AudioRecord the app creates; mic[0] keeps the last one so the test can
		// check its state later.
		ShadowAudioRecord.setSourceProvider(record -> {
			mic[0] = record;
			return new ShadowAudioRecord.AudioRecordSource() {
				// Counts samples across reads, so the tone continues without a jump from one
				// buffer to the next.
				long at = 0;

				@Override
				public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
					try {
						Thread.sleep(40); // a microphone gives 320 samples in 40 ms
					} catch (InterruptedException e) {
					}
					for (int i = 0; i < size / 2; i++) {
						// 500 Hz at amplitude 6000, written low byte then high byte, e.g. v = 6000
						// = 0x1770 gives 0x70, 0x17.
						int v = (int) (6000 * Math.sin(2 * Math.PI * 500 * at++ / 8000));
						b[off + 2 * i] = (byte) v;
						b[off + 2 * i + 1] = (byte) (v >> 8);
					}
					return size;
				}
			};
		});
		CameraVideo video = openVideo(0);
		click(R.id.btnTalk);
		waitFor("talk frames", () -> device.get_talk_frames() >= 10, 10);
		// once the ADPCM step has adapted
		assertTrue("far from the tone", offTone(device.get_talk_audio(), 640, 3200, 500, 6000) < 500);
		click(R.id.btnTalk);
		waitFor("mic stopped", () -> mic[0].getRecordingState() == AudioRecord.RECORDSTATE_STOPPED, 5);
		assertEquals("STOPPED", text(video, R.id.speakStatus));
	}

	@Test
	public void recordWritesMovWithVideoAndAudioWhileListening() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 50000 free and available blocks for the storage directory, so a recording has
		// room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		CameraVideo video = openVideo(0);
		// A 320-wide H.264 stream while listening, so the file should hold both a video and an
		// audio track.
		click(R.id.radioTwo);
		frame(video, 320);
		click(R.id.btnAudio);
		waitFor("PLAYING", () -> text(video, R.id.audioStatus).equals("PLAYING"), 5);
		click(R.id.btnRecord);
		long stop = System.currentTimeMillis() + 6000; // the recorder starts 2 to 3 s after the toggle
		// Succeeds only once a new file exists and at least 6 s have passed since the toggle,
		// giving the recorder time to start and write frames.
		waitFor("recording", () -> made("video") != null && System.currentTimeMillis() > stop, 15);
		click(R.id.btnRecord);
		File mov = made("video");
		assertTrue(mov.getPath(), mov.getPath().matches("/mnt/sdcard/DCIM/video/\\d{14}\\.mov"));
		// H.264 begun between key frames: the file starts at a key frame, its avcC filled
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-show_entries",
				"stream=codec_name,width,height,nb_read_frames", "-of", "csv=p=0", mov.getPath()).start();
		String[] streams = new String(p.getInputStream().readAllBytes()).trim().split("\n");
		assertEquals(2, streams.length);
		// [1-9]\d+ means at least two digits, so 10 or more video frames.
		assertTrue(streams[0], streams[0].matches("h264,320,240,[1-9]\\d+"));
		assertTrue(streams[1], streams[1].startsWith("pcm_s16le"));
	}

	@Test
	public void recordWithoutCardOrRoomToasts() throws Exception {
		CameraVideo video = openVideo(0);
		frame(video, 640);
		ToggleButton record = (ToggleButton) video.findViewById(R.id.btnRecord);
		// Storage figures are registered, but the card hasn't been set mounted here.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		click(R.id.btnRecord); // room, no card
		assertEquals("Please check SD card ...", ShadowToast.getTextOfLatestToast());
		assertFalse(record.isChecked());
		ShadowStatFs.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(R.id.btnRecord); // a card with no room
		// The second attempt must add a second toast; its text isn't checked.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(record.isChecked());
		assertNull(made("video"));
	}

	@Test
	public void snapshotPlaysShutterAndSavesTheNextFrame() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the shutter resource with the player shadow (300 ms long, no prepare delay),
		// so the app can create and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.shutter),
				new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer[] shutter = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shutter[0] = shadow);
		CameraVideo video = openVideo(0);
		frame(video, 640);
		click(R.id.btnSnapshot);
		// Checked right after the click, so the shutter must already have started by then.
		assertEquals(ShadowMediaPlayer.State.STARTED, shutter[0].getState());
		waitFor("saved", () -> "Save successfully ...".equals(ShadowToast.getTextOfLatestToast()), 5);
		File jpg = made("photo");
		assertTrue(jpg.getPath(), jpg.getPath().matches("/mnt/sdcard/DCIM/photo/\\d{14}\\.jpg"));
		byte[] saved = Files.readAllBytes(jpg.toPath());
		// A width of 640 shows that the saved picture is a frame from the 640x480 stream.
		assertEquals(640, BitmapFactory.decodeByteArray(saved, 0, saved.length).getWidth());
	}
}
