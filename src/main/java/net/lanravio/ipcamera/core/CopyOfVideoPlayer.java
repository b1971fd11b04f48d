/*
 * Receives camera video packets through notifications, parses each into a frame record, and hands
 * it to a background decode thread that draws it and posts the bitmap as
 * IPCamera_Image_Notification. receive_video_data queues raw packets and passes them to
 * parse_video_stream. parse_video_stream times each frame against the first key frame and drops
 * frames when the decode queue grows. The thread from playVideo drains queue_video_data, reopens
 * the native decoder when codec or resolution changes, and waits until each frame's tick before
 * posting. When audio is playing, video start is held back by the camera's audio buffer time, and
 * audio status notifications reset the queues and timing.
 */
package net.lanravio.ipcamera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanravio.ipcamera.IPCamera;

import java.util.concurrent.ConcurrentLinkedQueue;

import net.lanravio.ipcamera.utils.LibcMisc;
import net.lanravio.ipcamera.utils.NSDictionary;
import net.lanravio.ipcamera.utils.NSNotification;
import net.lanravio.ipcamera.utils.NSNotificationCenter;
import net.lanravio.ipcamera.utils.NSSelector;

public class CopyOfVideoPlayer {
	static {
		/* 加载库 */
		System.loadLibrary("mpeg4");
	}
	
	public IPCamera camera;

	/**
	 * Device tick of the key frame that set the timing baseline.
	 */
	private int video_start_time;
	/**
	 * Local clock value when that key frame was parsed; 0 means there is no baseline, so the next
	 * key frame sets one.
	 */
	private long video_local_start_time;
	
	/**
	 * Static, so every instance shares it; clearing it ends the decode loop at its next check.
	 */
	public static boolean playing_flag = false;
	
	/**
	 * Packets from notifications; during the audio sync delay they stay here, and afterwards each
	 * new packet parses only the oldest one.
	 */
	private ConcurrentLinkedQueue<byte[]> queue_raw_data = new ConcurrentLinkedQueue<byte[]>();
	private ConcurrentLinkedQueue<NSDictionary> queue_video_data = new ConcurrentLinkedQueue<NSDictionary>();
	
	/**
	 * False while the audio sync delay runs; receive_video_data parses nothing then.
	 */
	private boolean start_video = true;
	/**
	 * Set when audio is playing at start or reset, so the next packet starts the sync delay.
	 */
	private boolean isSycn=false;
	private Thread decodeThread;
	
	/**
	 * When this or need_record is true, each parsed frame is also posted as
	 * IPCamera_Video_Data_Notification with the camera as sender.
	 */
	public boolean need_rawdata;
	public boolean need_record;
	
	private Bitmap image_bitmap;
	
	/**
	 * Both start at -1 so the first frame always differs and opens the native decoder.
	 */
	private int last_decoded_id = -1;
	private int last_resolution = -1;
	
	private int video_codec = -1;
	
	//decode param
	int resolution;
	
	private int camera_id;
	
	private boolean need_lose_frame = false;
	
	/**
	 * While true, incoming packets are ignored before they are queued or parsed.
	 */
	public boolean pauseStatus=false;
	
	public native void dealloc()throws Throwable;
	public native int openFile(int vpt, int vw,int vh)throws Throwable;
	/**
	 * Native decode into the given bitmap; decode treats a return of -1 as failure.
	 */
	public static native int drawFrameAt(final Bitmap bitmap, byte[] el_frm_ptr,int len)throws Throwable; 
	
	/**
	 *  Camera_Record
	 */

	public static native void startRecord(String filename, boolean handle_video, boolean handle_audio) throws Throwable;

	public static native void stopRecord() throws Throwable;

	public static native void addVideoFrame(byte[] buffer, int length,long tick) throws Throwable;

	public static native void addAudioFrame(byte[] buffer, int length,long tick) throws Throwable;

	/**
	 * Registers for raw video data and audio status notifications, dispatched by selector name to
	 * receive_video_data and audioStatusChanged.
	 */
	public CopyOfVideoPlayer(IPCamera camera_obj){
		this.camera=camera_obj;
		NSNotificationCenter.defaultCenter().addObserver(this, new NSSelector("receive_video_data"), "IPCamera_Video_Raw_Data_Notification", null);
		NSNotificationCenter.defaultCenter().addObserver(this, new NSSelector("audioStatusChanged"), "IPCamera_Audio_Status_Changed_Notification", null);
	}
	
	/**
	 * Looks up width and height for the resolution index and opens the native decoder with them;
	 * errors are only printed and 0 is always returned.
	 */
	public int init(int resolution,int codec_id){
		int width = CameraContants.width_heigth_talble[resolution][0];
		int height = CameraContants.width_heigth_talble[resolution][1];
		this.resolution = resolution;
		try {
			openFile(codec_id,width,height);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	/**
	 * Allocates a fresh ARGB_8888 bitmap sized from the current resolution entry and lets the
	 * native decoder draw into it; a -1 result gives null.
	 */
	private Bitmap decode(byte[] video_data) {
		int state = 0;
		int resolution_h=0;
		int resolution_w=0;
		Bitmap mBitmap = null;
		try {
			resolution_h = CameraContants.width_heigth_talble[this.resolution][0];
			resolution_w = CameraContants.width_heigth_talble[this.resolution][1];
			mBitmap = Bitmap.createBitmap(resolution_h, resolution_w, Bitmap.Config.ARGB_8888);
			state = drawFrameAt(mBitmap, video_data, video_data.length);
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
		if(state==-1){
			mBitmap=null;
		}
		return mBitmap;
	}  
	
	private void release() {
		try {
			dealloc();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * playVideo must have run first, since this synchronizes on decodeThread.
	 */
	public void receive_video_data(NSNotification note) {
		if(pauseStatus) return;
		byte[] raw_data = (byte[]) note.userInfo().get("video_data");
		int total_length = raw_data.length;
		
		queue_raw_data.add(raw_data);

		// Wakes the decode thread if it is waiting on an empty queue.
		synchronized (decodeThread) {
			decodeThread.notify();
		}
		
		// First packet after a sync request: stop parsing, clear the baseline, and resume after
		// camera.audio_buffer_time milliseconds so video lines up with buffered audio.
		if (isSycn) {
			isSycn=false;
			start_video= false;
			//keep video with audio
			video_local_start_time = 0;
			Thread thread = new Thread(){
				@Override
				public void run() {
					try {
						Thread.sleep(camera.audio_buffer_time);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					start_video=true;
				}
			};
			thread.start();

		}
		
		if (start_video){
			parse_video_stream(queue_raw_data.poll(), total_length);
		}
		
	}
	
	/**
	 * Flags playback, requests audio sync if audio is already playing, then starts the decode
	 * thread.
	 */
	public void startVideo(){
		playing_flag=true;
		if(camera.audio_status== CameraContants.PLAY_STATUS.PLAYING){
			isSycn = true;
		}
		playVideo();
	}
	
	public void playVideo() {
		
		// Consumer loop; when the queue is empty it waits on itself until receive_video_data
		// notifies it.
		decodeThread = new Thread(){
			NSDictionary params;
			int resolution;
			int decoded_id;
			long tick;
			byte[] data;
			@Override
			public void run() {
				while (playing_flag) {
					if (!queue_video_data.isEmpty()) {
						try {
							params = queue_video_data.poll();
							resolution = (Integer) params.get("video_resolution");
							decoded_id = (Integer) params.get("video_codec");
							tick = (Long) params
									.get("video_tick");
							data = (byte[]) params
									.get("video_data");

						} catch (NullPointerException e) {
							 e.printStackTrace();
							 continue;
						}
						// A change in either value tears down the native decoder and reopens it
						// with the new size and codec.
						if (resolution != last_resolution
								|| decoded_id != last_decoded_id) { 
							last_resolution = resolution;
							last_decoded_id = decoded_id;
							release();
							init(resolution,decoded_id);
						}
						
						// Codec 0 is decoded as JPEG by BitmapFactory; any other codec goes to the
						// native decoder.
						if(decoded_id==0){
							play_mjpeg(data,tick);
						}else{
							play_H264_mpeg4(data,tick);
						}
					} else {
						synchronized (this) {
							try {
								this.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		};
		
		decodeThread.start();
	}
	
	/**
	 * Spins until the local clock reaches the frame tick, then shows the frame only if it is at
	 * most 100 clock units late; late frames are dropped but still return 1.
	 */
	public int play_mjpeg(byte[] data,long tick){//play MJPEG
		
		
		long cur_time = LibcMisc.get_cur_time_tenmillis();
		
		while(cur_time < tick){
			cur_time = LibcMisc.get_cur_time_tenmillis();
		}
		
		if(cur_time >= tick && (cur_time - tick) <= 100){
			try{
				image_bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}catch(OutOfMemoryError e){
				e.printStackTrace();
				return 0;
			}
			
			NSDictionary params = new NSDictionary();
			params.put("bitmap", image_bitmap);
			NSNotificationCenter.defaultCenter().postNotification("IPCamera_Image_Notification", null, params);
		}
		
		return 1;
		
	}
	
	/**
	 * Unlike play_mjpeg, decodes before waiting and posts however late the frame is; returns 0 on
	 * a failed decode or when out of memory.
	 */
	private int play_H264_mpeg4(byte[] data,long tick) {

		
		try {
			image_bitmap = decode(data);
			if (image_bitmap == null)
				return 0;
		} catch (OutOfMemoryError e) {
			image_bitmap = null;
			e.printStackTrace();
			System.gc();
			return 0;
		}
		
		long cur_time = LibcMisc.get_cur_time_tenmillis();
		while(cur_time < tick){
			cur_time = LibcMisc.get_cur_time_tenmillis();
		}
		
		NSDictionary params = new NSDictionary();
		params.put("bitmap", image_bitmap);
		NSNotificationCenter.defaultCenter().postNotification("IPCamera_Image_Notification", null, params);

		return 1;
	}
	
	/**
	 * Pauses intake and empties both queues, ends frame dropping, clears the timing baseline and
	 * re-arms audio sync if audio is playing; the caller must clear pauseStatus to resume.
	 */
	public void resetValue(){
		pauseStatus=true;
		queue_raw_data.clear();
		queue_video_data.clear();
		start_video=true;
		need_lose_frame = false;
		if(camera.audio_status== CameraContants.PLAY_STATUS.PLAYING){
			isSycn = true;
		}else{
			isSycn = false;
		}
		
		video_local_start_time = 0;
		video_start_time = 0;
	}
	
	/**
	 * Only PLAYING and STOPPED reset and resume; other statuses change nothing.
	 */
	public void audioStatusChanged(NSNotification note){
		String audioStatus=note.userInfo().get("audio_status").toString();
		if(audioStatus.equals("PLAYING")){
			resetValue();
			pauseStatus=false;
		}else if(audioStatus.equals("STOPPED")){
			resetValue();
			pauseStatus=false;
		}
	}
	
	
	/**
	 * Header is five one-byte fields (codec, resolution, stream, snapshot, key) then three
	 * four-byte fields (tick, time, payload length), so the payload starts at byte 17.
	 */
	private void parse_video_stream(byte[] data, int total_length) {
		if(pauseStatus) return;
		int index = 0;
		int video_codec = LibcMisc.get_int(data, index, 1);
		index ++;
		
		int video_resolution = LibcMisc.get_int(data, index, 1);
		index ++;
		
		int video_stream = LibcMisc.get_int(data, index, 1);
		index ++;
		
		int video_snapshot = LibcMisc.get_int(data, index, 1);
		index ++;
		
		int video_key = LibcMisc.get_int(data, index, 1);
		index ++;
		
		int video_tick = LibcMisc.get_int(data, index, 4);
		index += 4;
		
		int video_time = LibcMisc.get_int(data, index, 4);
		index += 4;
		
		int video_length = LibcMisc.get_int(data, index, 4);
		index += 4;
		
		// Rejects a negative length or one longer than the bytes after the header.
		if (video_length < 0 || video_length > data.length - index) {
			return;
		}
		
		// The payload is copied with 8 zero bytes appended.
		byte[] video_data = new byte[video_length + 8];
		byte[] end = new byte[8];
		
		System.arraycopy(data, index, video_data, 0, video_length);
		System.arraycopy(end, 0, video_data, video_length, 8);

		
		// Frames before the first key frame are discarded, since later frames need a baseline and
		// a key frame to decode from.
		if(video_local_start_time==0){
			if(video_key!=1) return;
			video_local_start_time = LibcMisc.get_cur_time_tenmillis();
			video_start_time = video_tick;
		}
		
		
		if (need_record || need_rawdata) {
			NSDictionary dictionary = new NSDictionary();
            dictionary.put("video_codec", video_codec);
            dictionary.put("video_resolution", video_resolution);
			dictionary.put("video_stream", video_stream);
			dictionary.put("video_snapshot", video_snapshot);
			dictionary.put("video_key", video_key);
			dictionary.put("video_tick", video_tick);
			dictionary.put("video_time", video_time);
			dictionary.put("video_data", video_data);
			NSNotificationCenter.defaultCenter().postNotification("IPCamera_Video_Data_Notification", camera, dictionary);
		}

		// Maps device tick to local clock: with local baseline 1000 and start tick 500, a frame
		// with tick 520 is due at local 1020.
		long tmpTic = (video_local_start_time
				+ (video_tick - video_start_time));
		
		NSDictionary all_data = new NSDictionary();
		all_data.put("video_codec", video_codec);
		all_data.put("video_resolution", video_resolution);
		all_data.put("video_tick",tmpTic );
		all_data.put("video_data", video_data);
		if(video_key==0){//p frame
			if(!need_lose_frame){
				if(queue_video_data.size()<CameraContants.MAX_NO_KEY_NUM){
					queue_video_data.add(all_data);
				}else{
					need_lose_frame = true;
				}
			}
		}else{//i frame
			if(queue_video_data.size()<CameraContants.MAX_KEY_NUM){
				need_lose_frame = false;
				queue_video_data.add(all_data);
			}
			else{
				need_lose_frame = true;
			}
		}
		
		
	}
	
}
