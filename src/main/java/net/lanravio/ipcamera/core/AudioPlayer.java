/*
 * Receives raw audio packets by notification, holds them for an initial buffering delay, then
 * parses each packet's header, decodes its payload to 16-bit PCM and queues each decoded frame
 * with a scheduled play time. A playback thread started by start() takes frames in that order,
 * waits until each frame's time and writes it to an AudioTrack, skipping frames that are too late.
 * init() must succeed before start(), since it registers the packet observer and creates the track
 * that the playback thread uses. stop() ends the thread and clears the queues and the timing
 * anchor, so the next start() buffers again.
 */
package net.lanravio.ipcamera.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.lanravio.ipcamera.IPCamera;

import java.util.concurrent.ConcurrentLinkedQueue;

import net.lanravio.ipcamera.utils.LibcMisc;
import net.lanravio.ipcamera.utils.NSDictionary;
import net.lanravio.ipcamera.utils.NSNotification;
import net.lanravio.ipcamera.utils.NSNotificationCenter;
import net.lanravio.ipcamera.utils.NSSelector;
import net.lanravio.ipcamera.utils.RefInteger;

public class AudioPlayer
{
	private IPCamera					ipcamera	= null;

	private AudioTrack					track		= null;

	/**
	 * Gates every path: incoming packets are ignored and the playback loop exits once this is
	 * false.
	 */
	private boolean						audio_playing_flag		= false;	// 是否正在播放
	private boolean						to_speaker				= false;					// 是否播放到扬声器
	
	private boolean						need_rawdata			= false;				// 是否通知原始数据
	private boolean						start_audio				= false;
	/**
	 * True after start() or stop(); the next packet starts the buffering delay thread and clears
	 * it.
	 */
	private boolean 					isSycn					=true;
	public boolean need_record = false;//是否录音
	private long						audio_local_start_time;
	private long						audio_start_time;

	/**
	 * Decoded frames and their scheduled ticks are added and polled in pairs, so the nth tick
	 * belongs to the nth frame.
	 */
	private ConcurrentLinkedQueue<byte[]>	queue_audio_data		= new ConcurrentLinkedQueue<byte[]>();
	private ConcurrentLinkedQueue<Long> queue_audio_tick = new ConcurrentLinkedQueue<Long>();
	
	/**
	 * Packets that arrive during the buffering delay stay here; afterwards each arrival adds one
	 * and polls one, so that backlog remains as a fixed lag.
	 */
	private ConcurrentLinkedQueue<byte[]>	queueRawAudipData		= new ConcurrentLinkedQueue<byte[]>();

	/**
	 * Decoder state for adpcm_decode, reseeded from each packet header before decoding.
	 */
	private RefInteger					adpcm_decode_sample		= new RefInteger(0);
	private RefInteger					adpcm_decode_index		= new RefInteger(0);
	
	public AudioPlayer(IPCamera ipcamera, boolean need_audio_rawdata, boolean to_speaker_flag)
	{
		this.ipcamera = ipcamera;

		this.to_speaker = to_speaker_flag;
		
		this.need_rawdata = need_audio_rawdata;
	}

	/**
	 * 将原始音频数据添加到原始数据队列 然后进行解码并添加到解码后的队列 解码采用adpcmdecode实现
	 * 
	 * @param note
	 */
	public void receive_raw_audio_data(NSNotification note) {

		
		if (!audio_playing_flag)
			return;
		
		byte[] raw_data = (byte[]) note.userInfo().get(
				CameraContants.AUDIO_DATA); // 音频数据
		int length = raw_data.length;
		/* 收到的原始数据先放入队列缓存，
		 * 首次收到数据时启动一个线程等待 audio_buffer_time，
		 * 等待结束后才开始从队列中取出数据进行解析，详见parse_audio_stream方法.
		 * */
		queueRawAudipData.add(raw_data);
		if (isSycn) {
			
			isSycn = false;
			start_audio = false;
			Thread starter = new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						Thread.sleep(ipcamera.audio_buffer_time);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					
					start_audio = true;
				}
			};
			starter.start();
			//等待指定的时间后播放音频
		}
	
		//等待时间过后，就可以去解析audio_stream了，
		if (start_audio) {
			// Polls one packet per arrival; an empty queue yields null, which parse_audio_stream
			// ignores.
			parse_audio_stream(queueRawAudipData.poll(), length);
		}

	}

	private void parse_audio_stream(byte[] dataBuf,int length) {

		if (!audio_playing_flag)
			return;

		// Needs 24 header bytes plus 160 payload bytes; shorter packets are dropped, and bytes
		// past 184 are ignored.
		if (dataBuf == null || dataBuf.length < 24 + 160)
			return;

		int nPos = 0;

		// Header layout: byte 0 format, 1-4 seq, 5-8 tick, 9-12 time, 13-14 sample, 15 index,
		// 16-19 length; bytes 20-23 are skipped because the payload copy starts at 24.
		int audio_format = LibcMisc.get_int(dataBuf, nPos, 1);
		nPos++;
		int audio_seq = LibcMisc.get_int(dataBuf, nPos, 4);
		nPos += 4;
		int audio_tick = LibcMisc.get_int(dataBuf, nPos, 4);// 获取的音频tick
		nPos += 4;
		int audio_time = LibcMisc.get_int(dataBuf, nPos, 4);
		nPos += 4;
		// Little-endian 16-bit value; the high byte is not masked, so it keeps its sign and the
		// result ranges from -32768 to 32767.
		int audio_sample_in = (dataBuf[1 + nPos] << 8) + (dataBuf[nPos] & 0xff);
		nPos += 2;
		int audio_index_in = LibcMisc.get_int(dataBuf, nPos, 1);
		nPos += 1;
		int audio_length = LibcMisc.get_int(dataBuf, nPos, 4);
		nPos += 4;
		byte[] audio_data = new byte[160];
		System.arraycopy(dataBuf, 24, audio_data, 0, 160);
		// Frames are decoded, queued and reported only when playing to the speaker.
		if (to_speaker) {
			// 语音播放
			
			if (audio_local_start_time == 0) {
				// The first frame anchors the clock: with tick 5000 at local time 120000, a later
				// frame with tick 5004 is scheduled at 120004.
				audio_local_start_time = LibcMisc.get_cur_time_tenmillis();
				audio_start_time = audio_tick;
			}

			// 确定每帧数据播放的时间
			Long tmpTic = audio_local_start_time + audio_tick
					- audio_start_time;
			
			adpcm_decode_sample.setValue(audio_sample_in);
			adpcm_decode_index.setValue(audio_index_in);

			// 160 payload bytes decode into 640 bytes, which at 8000 Hz 16-bit mono is 320
			// samples, or 40 ms.
			byte[] decodeData = new byte[CameraContants.AUDIO_BUFFER_SIZE];
			LibcMisc.adpcm_decode(audio_data, 0, 160, decodeData,
					adpcm_decode_sample, adpcm_decode_index);
			queue_audio_data.add(decodeData);
			queue_audio_tick.add(tmpTic);
			/*
			 * 如果需要通知原始数据则转发
			 */
			if (need_rawdata || need_record) {
				// 音频回调原始数据到监听者那里
				NSDictionary param = new NSDictionary();
				param.put(CameraContants.AUDIO_FORMAT, audio_format);
				param.put(CameraContants.AUDIO_SEQ, audio_seq);
				param.put(CameraContants.AUDIO_TICK, audio_tick);
				param.put(CameraContants.AUDIO_TIME, audio_time);
				param.put(CameraContants.AUDIO_SAMPLE, audio_sample_in);
				param.put(CameraContants.AUDIO_INDEX, audio_index_in);
				param.put(CameraContants.AUDIO_LENGTH, audio_length);
				// Listeners get the decoded PCM under AUDIO_DATA, not the raw payload.
				param.put(CameraContants.AUDIO_DATA, decodeData);
				
				NSNotificationCenter.defaultCenter().postNotification(
						"IPCamera_Audio_Data_Notification", ipcamera,
						param);
			}
		}
	}

	public boolean init() {
		boolean  flag = true ; //此值表示是否成功
		// The selector names receive_raw_audio_data, so the two must be renamed together; this
		// registration stays even if the track cannot be created.
		NSNotificationCenter.defaultCenter().addObserver(this,
			new NSSelector("receive_raw_audio_data"),
			CameraContants.IPCamera_Audio_Raw_Data_Notification, ipcamera);
		try
		{
			
			// 音频播放采样率为8000Hz，采样位数为16位，mono
			int bufsize = AudioTrack.getMinBufferSize(8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			// 媒体音频流
			track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufsize,
					AudioTrack.MODE_STREAM);
			
		}
		catch (Exception e)
		{
			// false here means track is still null, so start() must not be called.
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}

	public void start()
	{
		audio_playing_flag = true;
		isSycn = true;
		
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// Polls the queues without sleeping and writes a frame only after its scheduled
				// time.
				track.play();
				while (audio_playing_flag) {
					if (queue_audio_data.size() > 0 && queue_audio_tick.size() > 0) {
						// stop() may empty the queues after the size check
						Long tick = queue_audio_tick.poll();
						byte[] data = queue_audio_data.poll();
						if (tick == null || data == null) {
							continue;
						}
						
						// 等到该帧的播放时间
						long current = LibcMisc.get_cur_time_tenmillis();
						while(current < tick) {
							current = LibcMisc.get_cur_time_tenmillis();
						}
						
						// 超时过多的帧直接丢弃
						if (current - tick <=100) {
							// A frame scheduled at 120004 but reached at 120150 is 146 units late
							// and is skipped.
							try {
								track.write(data, 0, CameraContants.AUDIO_BUFFER_SIZE);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
					
				// stop() only clears the flag; the track is stopped here once the loop sees it.
				track.stop();
			}
		}).start();
	}

	public void stop()
	{
		audio_playing_flag = false;
		isSycn = true;
		queue_audio_data.clear();
		queue_audio_tick.clear();
		queueRawAudipData.clear();
		// Zeroing the anchor makes the next parsed frame set a new clock base.
		audio_local_start_time = 0;
		audio_start_time = 0;
	}
}
