/*
 * Records camera video and optionally audio into a file through VideoPlayer's static native
 * recorder. init stores the settings, and start subscribes to the camera's video data. The native
 * recording is opened only when the first video frame arrives, and audio is subscribed only then,
 * so a recording without video never starts. stop ends the subscriptions and closes the native
 * file, and each stream's ticks are written relative to its own first tick.
 */
package net.lanravio.ipcamera.core;

import com.lanravio.ipcamera.IPCamera;

import java.io.File;

import net.lanravio.ipcamera.utils.NSDictionary;
import net.lanravio.ipcamera.utils.NSNotification;
import net.lanravio.ipcamera.utils.NSNotificationCenter;
import net.lanravio.ipcamera.utils.NSSelector;

public class VideoRecord {
	private long video_record_start_time = 0, audio_record_start_time = 0;
	private boolean record_audio = false, record_video = false;
	private String file_name = null;
	private boolean start_init = false;
	private IPCamera camera;
	
	public VideoRecord( IPCamera camera_obj ) {
		camera = camera_obj;
	}
	
	/**
	 * Stores the path and stream choices and marks that the native recording still has to be
	 * opened; always returns true.
	 */
	public boolean init( File file, boolean audio_record, boolean video_record ) {
		record_video = video_record;
		record_audio = audio_record;
		file_name = file.getAbsolutePath();
		start_init = true;
		return true;
	}
	
	
	/**
	 * Subscribes only to this camera's video data and only when video is to be recorded.
	 */
	public void start() {
		if( record_video ) {
			NSNotificationCenter.defaultCenter().addObserver( this, new NSSelector("receive_video_data"), "IPCamera_Video_Data_Notification", camera );
		}
	}
	
	/**
	 * Clears the flags before calling receive_video_data with null, so that call takes the stop
	 * path and closes the native recording.
	 */
	public void stop() {
		record_video = false;
		record_audio = false;
		start_init = false;
		NSNotificationCenter.defaultCenter().removeObserver( this );
		receive_video_data( null );
		video_record_start_time = 0;
		audio_record_start_time = 0;
	}
	
	/**
	 * Synchronized on the instance, so opening, frame writes and closing never run at once.
	 */
	public synchronized void receive_video_data( NSNotification note ) {
		if( start_init ) {
			start_init = false;
			try {
				VideoPlayer.startRecord( file_name,  record_audio, record_video );
			}
			catch( Throwable e ) {
				e.printStackTrace();
			}
			if( record_audio ) {
				NSNotificationCenter.defaultCenter().addObserver( this, new NSSelector("receive_audio_data"), "IPCamera_Audio_Data_Notification", camera );
			}
		}
		// With video recording off, a null note means stop, while a real note is simply ignored.
		if( record_video == false ) {
			if( note == null ) {
				try {
					VideoPlayer.stopRecord();
				}
				catch( Throwable e ) {
					e.printStackTrace();
				}
			}
			return;
		}
		long tick;
		int count;
		byte[] buffer;
		NSDictionary dictionary = note.userInfo();
		tick = (Integer)dictionary.get( "video_tick" );
		buffer = (byte[])dictionary.get( "video_data" );
		if( video_record_start_time == 0 ) {
			video_record_start_time = tick;
		}

		count = buffer.length;
		// Makes ticks relative to the first frame, e.g. a first tick of 1200 then 1210 are written
		// as 0 and 10.
		tick -= video_record_start_time;
		try {
			VideoPlayer.addVideoFrame( buffer, count, tick );
		}
		catch( Throwable e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Receives audio only after the first video frame has opened the recording; ticks are rebased
	 * against the first audio tick in the same way as video.
	 */
	public synchronized void receive_audio_data( NSNotification note ) {
		long tick;
		int count;
		byte[] buffer;
		NSDictionary dictionary = note.userInfo();
		tick = (Integer)dictionary.get( "audio_tick" );
		buffer = (byte[])dictionary.get( "audio_data" );
		if( audio_record_start_time == 0 ) {
			audio_record_start_time = tick;
		}

		count = buffer.length;
		tick -= audio_record_start_time;

		try {
			VideoPlayer.addAudioFrame( buffer, count, tick );		
		}
		catch( Throwable e ) {
			e.printStackTrace();
		}
	}
}
