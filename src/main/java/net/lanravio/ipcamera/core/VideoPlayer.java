/*
 * Receives raw camera video packets through notifications, parses each packet's 17-byte header and
 * queues frames for a background decode thread, which turns them into bitmaps and posts them as
 * image notifications at their scheduled local time. Packet ticks are rebased onto the local clock
 * from the first accepted key frame. While audio is playing, video intake is held back for the
 * camera's audio buffer time so the two line up. The frame queues and the pause and sync flags are
 * shared by the notification thread and the decode thread, and init must open the native decoder
 * before frames are drawn.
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

public class VideoPlayer
{
    public native int openFile( int codec_id, int width, int height ) throws Throwable;
	public native static int drawFrameAt( Bitmap bitmap, byte[] stream_data, int length) throws Throwable;
	public native static void startRecord( String file_name, boolean record_audio, boolean record_video ) throws Throwable;
	public native static void addVideoFrame( byte[] stream_data, int count, long tick) throws Throwable;
	public native static void addAudioFrame( byte[] stream_data, int count, long tick) throws Throwable;
	public native static void stopRecord() throws Throwable;
	public native void dealloc() throws Throwable;

	static {
		// Loads the native library behind the native methods above, before any of them can be
		// called.
		System.loadLibrary("mpeg4");
	}

	/**
	 * Raw packets waiting to be parsed; each notification adds one and, when start_video is true,
	 * polls the oldest one.
	 */
	private ConcurrentLinkedQueue<byte[]> queue_raw_data = new ConcurrentLinkedQueue<byte[]>();
	/**
	 * Parsed frames for the decode thread, each holding codec, resolution, rebased local tick and
	 * payload.
	 */
	private ConcurrentLinkedQueue<NSDictionary> queue_video_data = new ConcurrentLinkedQueue<NSDictionary>();
	/**
	 * Local time and camera tick of the first accepted key frame; a zero video_local_start_time
	 * means no base is set yet and non-key frames are skipped.
	 */
	private long video_local_start_time;
	private int video_start_time;
	private Bitmap image_bitmap;
	private int camera_id;
	/**
	 * Static, so it is shared by every VideoPlayer; the decode loop runs only while it is true.
	 */
	public static boolean playing_flag = false;
	private boolean start_video = true;
	private boolean isSycn = false;
	public boolean need_record = false;
	public boolean need_rawdata = false;
	public boolean need_decoded = false;
	private int last_decoded_id = -1;
	private int last_resolution = -1;
	public IPCamera camera;
	private Thread decodeThread;
	private int video_codec = - 1 ;
	/**
	 * Set when the frame queue is full; from then on non-key frames are dropped until a key frame
	 * fits in the queue again.
	 */
	private boolean need_lose_frame = false;

	public Bitmap[] bitmap = new Bitmap[20];

	public VideoPlayer(IPCamera camera_obj) {
		camera = camera_obj;
		// Registers receive_video_data for raw packets and audioStatusChanged for audio status
		// changes, both named by selector strings.
		NSNotificationCenter.defaultCenter().addObserver(this, new NSSelector("receive_video_data"), "IPCamera_Video_Raw_Data_Notification", null);
		NSNotificationCenter.defaultCenter().addObserver(this, new NSSelector("audioStatusChanged"), "IPCamera_Audio_Status_Changed_Notification", null);
	}

	/**
	 * Looks up the frame size for the resolution index, stores the index for decode, and opens the
	 * native decoder; failures are only printed and 0 is returned in every case.
	 */
	public int init(int resolution, int codec_id) {
		int width = CameraContants.width_heigth_talble[resolution][0];
		int height = CameraContants.width_heigth_talble[resolution][1];
		this.resolution = resolution;
		try {
			openFile(codec_id, width, height);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Allocates a new ARGB bitmap sized for the current resolution for each frame and lets native
	 * code draw into it; a native result of -1 yields null.
	 */
	private Bitmap decode(byte[] stream_data) {
		int iRet = 0;
		Bitmap init_bitmap = null;
		try {
			int width = CameraContants.width_heigth_talble[resolution][0];
			int height = CameraContants.width_heigth_talble[resolution][1];
			init_bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			iRet = drawFrameAt(init_bitmap, stream_data, stream_data.length);
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		if( iRet == -1 ) {
			init_bitmap = null;
		}
		return init_bitmap;
	}

	private void release(){
		try {
			dealloc();
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}

	int resolution;

	/**
	 * Ignores packets while paused, queues the packet and wakes the decode thread so it rechecks
	 * its queue.
	 */
	public void receive_video_data(NSNotification note) {
		if(pauseStatus)return;
		byte[] raw_data = (byte[])note.userInfo().get("video_data");
		int iLen = raw_data.length;
		if( decodeThread != null )
		{
			synchronized( decodeThread )
			{
				decodeThread.notify();
			}
		}
		queue_raw_data.add( raw_data );
		// The first packet after a sync request stops video intake and clears the time base; a
		// helper thread restarts intake after camera.audio_buffer_time, and the packets that
		// arrive meanwhile stay queued.
		if(isSycn)
		{
			isSycn = false;
			start_video = false;
			video_local_start_time = 0;
			Thread thread = new Thread()
			{
				public void run()
				{
					try
					{
						Thread.sleep(camera.audio_buffer_time);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					start_video = true;
				}
			};
			thread.start();
		}
		if(start_video )
		{
			// iLen is the length of the packet just received, not of the polled one;
			// parse_video_stream does not read it.
			parse_video_stream( queue_raw_data.poll(), iLen );
		}
	}

	/**
	 * With audio already playing, requests the audio sync delay; the decode thread starts only
	 * when need_decoded is set.
	 */
	public void startVideo()
	{
		playing_flag = true;
		if(camera.audio_status == CameraContants.PLAY_STATUS.PLAYING)
		{
			isSycn = true;
		}
		if(need_decoded)playVideo();
	}

	public void playVideo()
	{
		decodeThread = new Thread()
		{
			int resolution;
			int decoded_id;
			long tick;
			byte[] data;
			NSDictionary params ;

			public void run()
			{
				for(;playing_flag;){
					if(!queue_video_data.isEmpty()){
						try{
							params = queue_video_data.poll();
							resolution = (Integer) params.get("video_resolution");
							decoded_id = (Integer) params.get("video_codec");
							tick = (Long) params.get("video_tick");
							data = (byte[]) params.get("video_data");
						}catch(NullPointerException e){
							e.printStackTrace();
							continue;
						}
						// A change in resolution or codec frees the native decoder and opens a new
						// one with the new values.
						if( resolution != last_resolution || decoded_id != last_decoded_id) {
							last_resolution = resolution;
							last_decoded_id = decoded_id;
							release();
							init(resolution, decoded_id);
						}
						// Codec 0 is decoded as JPEG by BitmapFactory; any other codec goes
						// through the native decoder.
						if(decoded_id == 0x00){
							play_mjpeg(data , tick);
						}else{
							play_H264_mpeg4(data , tick);
						}
					}else{
						// Waits on the thread object itself, the same object receive_video_data
						// notifies.
						synchronized(this){
							try{
								wait();
							}catch (InterruptedException e){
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
	 * Busy-waits until the frame's local tick; after the loop cur_time is at least tick, so the
	 * frame is shown only if at most 100 clock units late, e.g. tick 5000 at time 5100 is shown,
	 * at 5101 it is skipped.
	 */
	public int play_mjpeg(byte[] bitmap_data , long tick){

		long cur_time;
		for( cur_time = LibcMisc.get_cur_time_tenmillis(); cur_time < tick; cur_time = LibcMisc.get_cur_time_tenmillis() );
		if((cur_time >= tick) && (cur_time - tick <= 100))
		{
			try {
				image_bitmap = BitmapFactory.decodeByteArray(bitmap_data, 0, bitmap_data.length);
			}
			catch( OutOfMemoryError e ) {
				e.printStackTrace();
				return 0;
			}
			NSDictionary params = new NSDictionary();
			params.put( "bitmap", image_bitmap );
			NSNotificationCenter.defaultCenter().postNotification( "IPCamera_Image_Notification", null, params );
		}
		return 1;
	}

	/**
	 * Decodes first, then busy-waits until tick and posts the bitmap; out of memory clears the
	 * bitmap, requests garbage collection and returns 0.
	 */
	private int play_H264_mpeg4( byte[] stream_data , long tick )
	{

		try
		{
			image_bitmap = decode( stream_data );
			if( image_bitmap == null ) {
				return 0;
			}
		}
		catch( OutOfMemoryError e ) {
			image_bitmap = null;
			e.printStackTrace();
			System.gc();
			return 0;
		}
		while( LibcMisc.get_cur_time_tenmillis() < tick );
		NSDictionary params = new NSDictionary();
		params.put( "bitmap", image_bitmap );
		NSNotificationCenter.defaultCenter().postNotification( "IPCamera_Image_Notification", null, params );
		return 1;
	}

	public boolean pauseStatus = false;

	/**
	 * Pauses intake, drops all queued packets and frames, and clears the time base so the next
	 * accepted frame must be a key frame; a sync delay is requested again if audio is playing.
	 */
	public void resetValue()
	{
		pauseStatus = true;
		queue_raw_data.clear();
		queue_video_data.clear();
		start_video = true;
		need_lose_frame = false;
		need_decoded = false;

		if(camera.audio_status == CameraContants.PLAY_STATUS.PLAYING)
			isSycn = true;
		else
			isSycn = false;

		video_local_start_time = 0;
		video_start_time = 0;
	}

	/**
	 * Both PLAYING and STOPPED reset state and then resume intake; other statuses are ignored.
	 */
	public void audioStatusChanged(NSNotification note)
	{
		String audioStatus = note.userInfo().get("audio_status").toString();
		if(audioStatus.equals("PLAYING"))
		{
			resetValue();
			pauseStatus = false;
		}
		else if(audioStatus.equals("STOPPED"))
		{
			resetValue();
			pauseStatus = false;
		}
	}


	/**
	 * Header layout: codec, resolution, stream, snapshot and key flag of one byte each, then tick,
	 * time and payload length of four bytes each.
	 */
	private void parse_video_stream( byte[] raw_data, int count )
	{
		if(!pauseStatus ) {
			// 17 is the header size: five one-byte fields plus three four-byte fields.
			if( raw_data == null || raw_data.length < 17 ) {
				return;
			}
			int i = 0;
			int video_codec = LibcMisc.get_int( raw_data, i, 1 );
			i += 1;
			int video_resolution = LibcMisc.get_int( raw_data, i, 1 );
			i += 1;
			int video_stream = LibcMisc.get_int( raw_data, i, 1 );
			i += 1;
			int video_snapshot = LibcMisc.get_int( raw_data, i, 1 );
			i += 1;
			int video_key = LibcMisc.get_int( raw_data, i, 1 );
			i += 1;
			int video_tick = LibcMisc.get_int( raw_data, i, 4 );
			i += 4;
			int video_time = LibcMisc.get_int( raw_data, i, 4 );
			i += 4;
			int video_length = LibcMisc.get_int( raw_data, i, 4 );
			i += 4;
			// Rejects a negative length or one longer than the bytes left after the header.
			if( video_length < 0 || video_length > raw_data.length - i ) {
				return;
			}

			// frame data followed by 8 zero bytes
			byte[] video_data = new byte[video_length + 8];

			// Zero-filled by Java, so copying it onto the tail leaves the 8 trailing bytes zero.
			byte[] extra_data = new byte[8];
			System.arraycopy(raw_data , i, video_data, 0, video_length);
			System.arraycopy(extra_data, 0, video_data, video_data.length - 8, 8);

			if( video_local_start_time == 0 )
			{
				if( video_key != 1 ) {
					return;
				}
				video_local_start_time = LibcMisc.get_cur_time_tenmillis();
				video_start_time = video_tick;
			}

			// Recording and raw-data listeners get the camera's original tick, not the rebased
			// one.
			if( need_rawdata || need_record ) {
				NSDictionary dictionary = new NSDictionary();
				dictionary.put( "video_codec", video_codec );
				dictionary.put( "video_resolution", video_resolution );
				dictionary.put( "video_stream", video_stream );
				dictionary.put( "video_snapshot", video_snapshot );
				dictionary.put( "video_key", video_key );
				dictionary.put( "video_tick", video_tick );
				dictionary.put( "video_time", video_time );
				dictionary.put( "video_data",video_data);
				NSNotificationCenter.defaultCenter().postNotification( "IPCamera_Video_Data_Notification", camera, dictionary );
			}
				// Rebases the camera tick onto the local clock, e.g. local start 5000, start tick
				// 200 and tick 250 give 5050.
				long tmpTic = video_local_start_time + video_tick- video_start_time ;
			NSDictionary all_data = new NSDictionary();
			all_data.put("video_codec",video_codec);
			all_data.put("video_resolution",video_resolution);
			all_data.put("video_tick", tmpTic);
			all_data.put("video_data",video_data);

			// Non-key frames are queued only below MAX_NO_KEY_NUM and while no frame is being
			// dropped; key frames are queued below MAX_KEY_NUM and end dropping.
			if(video_key == 0)
			{
				if(!need_lose_frame){
					if(queue_video_data.size() < CameraContants.MAX_NO_KEY_NUM)
						queue_video_data.add(all_data);
					else {
						need_lose_frame = true;
					}
				}
			}else {
				if(queue_video_data.size() < CameraContants.MAX_KEY_NUM){
					need_lose_frame = false;
					queue_video_data.add(all_data);
				}else{
					need_lose_frame = true;
				}
			}
		}
	}

}
