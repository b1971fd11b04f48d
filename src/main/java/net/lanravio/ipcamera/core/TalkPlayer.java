/*
 * Captures microphone audio as 8 kHz mono 16-bit PCM and forwards each chunk with a local clock
 * tick to IPCamera.send_talk_data. The constructor builds the recorder. run records while
 * iscapturing is true, so set that before the thread starts and clear it to stop.
 */
package net.lanravio.ipcamera.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.lanravio.ipcamera.IPCamera;

import net.lanravio.ipcamera.utils.LibcMisc;

public class TalkPlayer implements Runnable {
	
	public volatile boolean iscapturing=false;
	private byte[] buffer;
	private IPCamera ipcamera;
	private AudioRecord audio_record=null;
	
	public TalkPlayer(IPCamera ipcamera) {
		this.ipcamera = ipcamera;
		init();
	}

	private void init(){
		int sample_rate=8000;
		int audio_encodingbit=AudioFormat.ENCODING_PCM_16BIT;
		int audio_data_buffer_size = CameraContants.AUDIO_BUFFER_SIZE;
		buffer=new byte[audio_data_buffer_size];
		int channel_config = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		// The recorder's buffer is twice the platform minimum.
		int recBufSize = AudioRecord.getMinBufferSize(sample_rate,channel_config,
				audio_encodingbit)*2;
		audio_record  = new AudioRecord(MediaRecorder.AudioSource.MIC,sample_rate,
				channel_config,audio_encodingbit,recBufSize);
	}

	public void run() {
		audio_record.startRecording();
		int audio_data_buffer_size = buffer.length;
		while (iscapturing) {
			// Blocks until a chunk is read; the same buffer is reused for every chunk.
			int read_len = audio_record.read(buffer, 0,audio_data_buffer_size);
			int talk_tick=(int)LibcMisc.get_cur_time_tenmillis();
			ipcamera.send_talk_data(talk_tick,read_len,buffer);
		}
		audio_record.stop();
	}

}
