/*
 * Manages one networked camera session: it checks connection settings, opens a session through
 * ConnectorManager, runs a two-step login, and then lets callers request video, audio, two-way
 * talk, PTZ moves, parameter reads and writes, and recording. Every outgoing request is framed by
 * compose_send_package. Incoming frames are routed by opcode in parse_op_stream to parse_*
 * handlers, which update the public status fields and post results through NSNotificationCenter. A
 * one-second Timer started by start_connect sends keep-alives, drops silent or stalled sessions,
 * reconnects, and starts a pending recording. Calls follow a status machine: start_connect only
 * from IDLE, most requests only once CONNECTED, and stop_connect to return to IDLE.
 */
package com.lanravio.ipcamera;

import android.util.Log;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.lanravio.ipcamera.core.AudioPlayer;
import net.lanravio.ipcamera.core.BlowFish;
import net.lanravio.ipcamera.core.CamProperties;
import net.lanravio.ipcamera.core.CameraContants;
import net.lanravio.ipcamera.core.CameraContants.CAMERA_ALARM;
import net.lanravio.ipcamera.core.CameraContants.CAMERA_ERROR;
import net.lanravio.ipcamera.core.CameraContants.CAMERA_STATUS;
import net.lanravio.ipcamera.core.CameraContants.PLAY_STATUS;
import net.lanravio.ipcamera.core.CameraContants.VIDEO_CODEC;
import net.lanravio.ipcamera.core.ConnectorManager;
import net.lanravio.ipcamera.core.SearchCamera;
import net.lanravio.ipcamera.core.TalkPlayer;
import net.lanravio.ipcamera.core.VideoPlayer;
import net.lanravio.ipcamera.core.VideoRecord;
import net.lanravio.ipcamera.utils.LibcMisc;
import net.lanravio.ipcamera.utils.NSDictionary;
import net.lanravio.ipcamera.utils.NSNotificationCenter;
import net.lanravio.ipcamera.utils.RefInteger;

public class IPCamera implements Serializable {

	/**
	 * Names under which results are posted to NSNotificationCenter. The handlers below pass the
	 * same text as string literals, so a renamed constant must be changed there too. Raw stream
	 * data is posted as "IPCamera_Video_Raw_Data_Notification" and
	 * "IPCamera_Audio_Raw_Data_Notification", which have no constant here.
	 */
	public static final String IPCamera_Audio_Data_Notification = "IPCamera_Audio_Data_Notification";
	public static final String IPCamera_Audio_Status_Changed_Notification = "IPCamera_Audio_Status_Changed_Notification";
	public static final String IPCamera_Camera_Searched_Notification = "IPCamera_Camera_Searched_Notification";
	public static final String IPCamera_Camera_Status_Changed_Notification = "IPCamera_Camera_Status_Changed_Notification";
	public static final String IPCamera_Camera_Streams_Info_Notification = "IPCamera_Camera_Streams_Info_Notification";
	public static final String IPCamera_Get_Params_Result_Notification = "IPCamera_Get_Params_Result_Notification";
	public static final String IPCamera_Get_Properties_Result_Notification = "IPCamera_Get_Properties_Result_Notification";
	public static final String IPCamera_Image_Notification = "IPCamera_Image_Notification";
	public static final String IPCamera_Monitor_Status_Result_Notification = "IPCamera_Monitor_Status_Result_Notification";
	public static final String IPCamera_Monitored_Status_Changed_Notification = "IPCamera_Monitored_Status_Changed_Notification";
	public static final String IPCamera_PTZ_Control_Result_Notification = "IPCamera_PTZ_Control_Result_Notification";
	public static final String IPCamera_Record_Status_Changed_Notification = "IPCamera_Record_Status_Changed_Notification";
	public static final String IPCamera_Search_Ended_Notification = "IPCamera_Search_Ended_Notification";
	public static final String IPCamera_Set_Params_Result_Notification = "IPCamera_Set_Params_Result_Notification";
	public static final String IPCamera_Talk_Status_Changed_Notification = "IPCamera_Talk_Status_Changed_Notification";
	public static final String IPCamera_Video_Data_Notification = "IPCamera_Video_Data_Notification";
	public static final String IPCamera_Video_Status_Changed_Notification = "IPCamera_Video_Status_Changed_Notification";

	private static final long serialVersionUID = 1693364472586999561L;
	/**
	 * Created in start_connect and null until then. compose_send_package dereferences it, so no
	 * request can be sent before a connect.
	 */
	private ConnectorManager connecManager;
	public String identity;
	public String name;
	public String host;
	public int port;
	public String user;
	public String pwd;
	public int model;
	public int audio_buffer_time;
	public int host_type;

	/**
	 * Session state that listeners read after a notification. init sets these fields, except
	 * record_status, which init leaves unset.
	 */
	public CAMERA_STATUS camera_status;
	public CAMERA_ERROR camera_error;
	public PLAY_STATUS video_status;
	public PLAY_STATUS audio_status;
	public PLAY_STATUS talk_status;
	public CAMERA_ALARM alarm_status;
	public PLAY_STATUS record_status;
	/**
	 * Choices passed to play_video and play_audio, held until the camera's reply arrives and then
	 * copied into the players.
	 */
	protected boolean need_video_rawdata = false;
	protected boolean need_decoded = false;
	private boolean need_audio_rawdata = false;
	

	public List<String> camera_init_alarm_status;
	public int volume_grade;
	public int tempeture_grade;
	public List<String> stream_bitrate_list;
	public List<String> stream_codec_list;
	public List<String> stream_fps_list;
	public List<String> stream_gop_list;
	public List<String> stream_quality_list;
	public List<String> stream_ratectrl_list;
	public List<String> stream_resolution_list;
	public String temp_ip;
	public int temp_port;
	private Timer timer = null;
	
	/**
	 * Times in whole seconds from LibcMisc.get_cur_time_second. check_camera_status_change
	 * compares them with the current time to decide on keep-alives, timeouts, reconnects and the
	 * delayed recording start.
	 */
	private boolean need_auto_connect;
	private int reconnect_delay_time;
	private long pre_receive_time;
	private long pre_send_time;
	private long pre_status_changed_time;
	private long pre_record_time;

	/**
	 * ADPCM encoder state kept across talk packets. Each packet's header carries these values, and
	 * adpcm_encode receives the RefIntegers so it can update them for the next packet.
	 */
	private RefInteger adpcm_encode_sample = new RefInteger(0);
	private RefInteger adpcm_encode_index = new RefInteger(0);
	private TalkPlayer talkPlayer = null;
	private AudioPlayer audioPlayer = null;
	public CamProperties camProperties = null;
	/**
	 * Static, so one video player is shared by every IPCamera instance. parse_video_resp points
	 * its camera field at whichever instance last started video.
	 */
	public static VideoPlayer videoPlayer = null;
	
	private boolean to_speaker = false;
	private boolean from_mic = false;
	/**
	 * Reset to 0 when a talk session starts and incremented before each packet, so the first
	 * packet carries 1.
	 */
	private int talk_seq = 0;
	/**
	 * Set by parse_init_useful_info_resp in the form
	 * "<stream>/<width>*<height>/<codec>/<fps>fps/<bitrate>kbs". For example, fps "25" and bitrate
	 * "2048" give "1/<w>*<h>/<codec>/25fps/2048kbs".
	 */
	public String stream_one_info = null;
	public String stream_two_info = null;
	public String stream_three_info = null;
	public String stream_four_info = null;
	private VIDEO_CODEC video_code_type = null;
	public int cur_using_stream;
	/**
	 * When true, the next GET_PARAMS reply is treated as the stream-info reply requested after
	 * login, not as a caller's result. parse_login2_resp sets it and parse_get_params_resp clears
	 * it.
	 */
	private boolean get_all_stream_info_flag = true;
	/**
	 * Scratch values written by init_resolution_size and read right after it to build each stream
	 * info string.
	 */
	private int width = 0;
	private int height = 0;
	private VideoRecord videoRecord;
	private File videoFile;

	public IPCamera() {
		init();
	}

	/**
	 * An identity of "" is allowed: parse_login1_resp then adopts the identity the camera reports.
	 * start_connect rejects null in any of the text fields.
	 */
	public IPCamera(String identity, String name, String host, int port,
			String user, String pwd, int model, int audio_buf_time) {
		init();
		this.identity = identity;
		this.host = host;
		this.port = port;
		this.name = name;
		this.user = user;
		this.pwd = pwd;
		this.model = model;
		this.audio_buffer_time = audio_buf_time;
	}

	/**
	 * Resets identity, credentials and statuses to a fresh, unconnected state. It leaves port,
	 * model, audio_buffer_time and record_status untouched.
	 */
	private void init() {
		this.identity = null;
		this.name = null;
		this.host = null;
		this.user = null;
		this.pwd = null;
		this.host_type = 0;
		this.camera_status = CAMERA_STATUS.IDLE;
		this.video_status = PLAY_STATUS.STOPPED;
		this.audio_status = PLAY_STATUS.STOPPED;
		this.talk_status = PLAY_STATUS.STOPPED;
		this.alarm_status = CAMERA_ALARM.ALARM_NONE;
		this.camera_error = CAMERA_ERROR.OK;
		this.stream_one_info = null;
		this.stream_two_info = null;
		this.stream_three_info = null;
		this.stream_four_info = null;
	}

	public String get_identity() {
		return this.identity;
	}

	public void set_identity(String identity) {
		this.identity = identity;
	}

	public String get_name() {
		return this.name;
	}

	public void set_name(String name) {
		this.name = name;
	}

	public String get_host() {
		return this.host;
	}

	public void set_host(String host) {
		this.host = host;
	}

	public int get_port() {
		return this.port;
	}

	public void set_port(int port) {
		this.port = port;
	}

	public String get_user() {
		return this.user;
	}

	public void set_user(String user) {
		this.user = user;
	}

	public String get_pwd() {
		return pwd;
	}

	public void set_pwd(String pwd) {
		this.pwd = pwd;
	}

	public int get_model() {
		return model;
	}

	public void set_model(int model) {
		this.model = model;
	}

	public int get_audio_buf_time() {
		return audio_buffer_time;
	}

	public void set_audio_buf_time(int audio_buf_time) {
		this.audio_buffer_time = audio_buf_time;
	}

	public int get_cur_using_stream() {
		return cur_using_stream;
	}

	public void set_cur_using_stream(int current_using_stream) {
		this.cur_using_stream = current_using_stream;
	}

	/**
	 * Timeouts below 500 are rejected, so 499 returns BAD_PARAMS and 500 starts a search. The
	 * method returns OK once start has been called on a new SearchCamera.
	 */
	public static CAMERA_ERROR search(int timeout) {

		if (timeout < 500) {
			return CAMERA_ERROR.BAD_PARAMS;
		} else {
			SearchCamera searchCamera = new SearchCamera(timeout);
			searchCamera.start();
			return CAMERA_ERROR.OK;
		}
	}

	/**
	 * Checks the settings in order: no null text fields, non-empty host and user, a port from 1 to
	 * 65535, and an audio buffer time from 0 to 65535. An empty password passes. It then builds
	 * the connector, starts the status timer, and opens the session. The reconnect interval is in
	 * seconds and is compared with a strict greater-than in check_camera_status_change.
	 */
	public CAMERA_ERROR start_connect(boolean auto_reconnect, int reconnect_interval_seconds) {
		if (identity == null || name == null || host == null || user == null
				|| pwd == null) {
			return CAMERA_ERROR.BAD_PARAMS;
		}
		if (host.equals("") || user.equals("")) {
			return CAMERA_ERROR.BAD_PARAMS;
		}
		if (port <= 0 || port > 65535) {
			return CAMERA_ERROR.BAD_PARAMS;
		}

		if (audio_buffer_time < 0 || audio_buffer_time > 65535) {
			return CAMERA_ERROR.BAD_PARAMS;
		}
		// Only an IDLE camera may connect. A second call while connecting or connected returns
		// BAD_STATUS, so a second status timer is never created.
		if(camera_status!=CAMERA_STATUS.IDLE){
			return CAMERA_ERROR.BAD_STATUS;
		}
		need_auto_connect = auto_reconnect;
		reconnect_delay_time = reconnect_interval_seconds;
		connecManager = new ConnectorManager(this, this.host, this.port);
		connecManager.createConnector();
		// The timer is started before the session opens. Its first tick, with no delay, can see
		// IDLE, and then it checks no connection status.
		monitor_camera_status();
		create_tcp_connector();
		return CAMERA_ERROR.OK;
	}

	private void monitor_camera_status() {
		
			timer = new Timer();
			TimerTask task = new TimerTask() {		 
			    @Override
			    public void run() {
			    	check_camera_status_change();   
			    }
			};
			// java.util.Timer runs the task on its own thread every 1000 ms, so status checks run
			// at the same time as caller threads and the receive path.
			timer.schedule(task, 0, 1000);

		
		
	}
	
	/**
	 * Runs once a second. While connected, it sends a keep-alive after 30 s without a send and
	 * closes the session after 90 s without a receive. While disconnected, it reconnects or stops
	 * for good. In CONNECTING or VERIFYING it gives up after 10 s. Example: with a reconnect delay
	 * of 5 and a status change at second 200, the reconnect happens on the first tick at 206 or
	 * later.
	 */
	private void check_camera_status_change(){
		long cur_time = LibcMisc.get_cur_time_second();
		if (camera_status == CAMERA_STATUS.CONNECTED) {
			// The keep-alive goes through compose_send_package, which refreshes pre_send_time. The
			// next one therefore comes 30 s later unless other requests are sent in between.
			if ((cur_time - pre_send_time) >= 30) {
				// call send heartbeat pack
				compose_send_package(CameraContants.OP_KEEP_ALIVE_REQ, null, 0);
			}

			// pre_receive_time moves forward only through refresh_receive_time.
			if ((cur_time - pre_receive_time) >= 90) {
				// close the connection
				close_tcp_connector();
			}
		} else if (camera_status == CAMERA_STATUS.DISCONNECTED) {
			if (need_auto_connect) {
				if ((cur_time - pre_status_changed_time) > reconnect_delay_time) {
					create_tcp_connector();
				}
			} else {
				// Without auto-reconnect, a dropped session goes back to IDLE. stop_connect
				// cancels this same timer from inside its own task, and that tick is the last to
				// run.
				stop_connect();
			}	
		} else if (camera_status != CAMERA_STATUS.IDLE) {
			// Covers the in-between states CONNECTING and VERIFYING. create_tcp_connector and the
			// login steps refresh pre_status_changed_time through their notifications, so each
			// step gets its own 10 s.
			if ((cur_time - pre_status_changed_time) >= 10) {
				// close the connection
				close_tcp_connector();
			}
		}
		// start_record stamps pre_record_time. The actual recording starts on a tick that falls 2
		// to just under 3 seconds after that stamp.
		if((record_status == PLAY_STATUS.PLAYING) && ((cur_time-pre_record_time)<3)){
			if((cur_time - pre_record_time)>=2){
				recordStart();
			}
		}
		
	}

	/**
	 * Turns on need_record only for the audio or video stream that is currently PLAYING, then
	 * opens a VideoRecord on the file given to start_record. If init fails, stop_record clears the
	 * flags and reports the record status as STOPPED.
	 */
	private void recordStart() {
		boolean isAudioPlay = false;
		boolean isVideoPlay = false;
		
		if (audio_status == PLAY_STATUS.PLAYING) {
			isAudioPlay = true;
			audioPlayer.need_record= true;
		}
		
		if (video_status == PLAY_STATUS.PLAYING)  {
			isVideoPlay = true;
			videoPlayer.need_record = true;
		}
		videoRecord = new VideoRecord(this);
		boolean result = videoRecord.init(videoFile, isAudioPlay, isVideoPlay);
		if(!result){
			stop_record();
			return;
		}
		if (videoRecord != null) {

			videoRecord.start();
		}
	}
	

	/**
	 * Opens the session and reports CONNECTING. The handshake goes on when login_req sends LOGIN1
	 * and the camera's reply reaches parse_login1_resp.
	 */
	private CAMERA_ERROR create_tcp_connector() {
		connecManager.openSession();
		camera_status = CAMERA_STATUS.CONNECTING;
		camera_status_changed_notify(camera_status, CAMERA_ERROR.OK);
		return CAMERA_ERROR.OK;
	}

	/**
	 * Each status post also refreshes pre_status_changed_time. That restarts the 10 s step timeout
	 * and the reconnect delay used by the timer. The keys are "camera_status" and "error".
	 */
	protected void camera_status_changed_notify(CAMERA_STATUS camera_status,
			CAMERA_ERROR error) {
		refresh_status_changed_time();
		NSDictionary params = new NSDictionary();
		params.put("camera_status", camera_status);
		params.put("error", error);
		NSNotificationCenter.defaultCenter().postNotification(
				"IPCamera_Camera_Status_Changed_Notification", this, params);
	}

	/**
	 * playName is the dictionary key, for example "video_status" or "talk_status". The value is
	 * the new PLAY_STATUS.
	 */
	private void send_play_status_change_notify(String notifyName,
			String playName, PLAY_STATUS play_status, CAMERA_ERROR error) {
		NSDictionary params = new NSDictionary();
		params.put(playName, play_status);
		params.put("error", error);
		NSNotificationCenter.defaultCenter().postNotification(notifyName, this,
				params);
	}

	/**
	 * set_stop_status must run while camera_status is still CONNECTED. Every stop_* method returns
	 * BAD_STATUS otherwise, and its stop request would not be sent before closeSession.
	 */
	protected void close_tcp_connector() {
		set_stop_status();
		connecManager.closeSession();
		camera_status = CAMERA_STATUS.DISCONNECTED;
		camera_status_changed_notify(camera_status, CAMERA_ERROR.SOCKET_ERROR);
	}

	/**
	 * The timer is cancelled first so no tick can reconnect during teardown. Listeners get two
	 * posts: DISCONNECTED with SOCKET_ERROR from close_tcp_connector, then IDLE with OK. Calling
	 * it on an IDLE camera returns BAD_STATUS.
	 */
	public CAMERA_ERROR stop_connect() {
		if (camera_status == CAMERA_STATUS.IDLE) {
			return CAMERA_ERROR.BAD_STATUS;
		}
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		close_tcp_connector();
		release();
		camera_status = CAMERA_STATUS.IDLE;
		camera_status_changed_notify(camera_status, CAMERA_ERROR.OK);
		NSNotificationCenter.defaultCenter().removeObserver(this);
		System.gc();
		return CAMERA_ERROR.OK;
	}

	/**
	 * Drops this instance's audio and talk players so the next session builds new ones. The static
	 * videoPlayer is kept.
	 */
	private void release() {
		connecManager.closeConnector();
		if(audioPlayer != null){
			audioPlayer = null;
		}
		if(talkPlayer != null){
			talkPlayer = null;
		}
	}

	/**
	 * Both lists must be non-empty and of equal length, and they are paired by position. A null
	 * list throws NullPointerException on isEmpty. The reply comes back through
	 * parse_set_params_resp.
	 */
	public CAMERA_ERROR set_params(List<String> name_list,
			List<String> value_list) {
		if (camera_status != CAMERA_STATUS.CONNECTED) {
			return CAMERA_ERROR.BAD_STATUS;
		}
		if (name_list.isEmpty() || value_list.isEmpty()
				|| name_list.size() != value_list.size()) {
			return CAMERA_ERROR.BAD_PARAMS;
		}
		byte[] data = LibcMisc.compose_name_value_list(name_list, value_list);
		compose_send_package(CameraContants.OP_SET_PARAMS_REQ, data, data.length);
		return CAMERA_ERROR.OK;
	}

	/**
	 * Unlike set_params, the name list is not checked for emptiness. The reply comes back through
	 * parse_get_params_resp.
	 */
	public CAMERA_ERROR get_params(List<String> name_list) {

		if (camera_status != CAMERA_STATUS.CONNECTED) {
			return CAMERA_ERROR.BAD_STATUS;
		}

		byte[] data = LibcMisc.compose_name_value_list(name_list, null);
		compose_send_package(CameraContants.OP_GET_PARAMS_REQ, data, data.length);
		return CAMERA_ERROR.OK;
	}

	/**
	 * The reply comes back through parse_get_properties_resp.
	 */
	public CAMERA_ERROR get_property(List<String> name_list) {
		if (camera_status != CAMERA_STATUS.CONNECTED) {
			return CAMERA_ERROR.BAD_STATUS;
		}

		byte[] data = LibcMisc.compose_name_value_list(name_list, null);
		compose_send_package(CameraContants.OP_GET_PROPERTIES_REQ, data,
				data.length);
		return CAMERA_ERROR.OK;
	}

	/**
	 * Subscribes to changes of the named values. Later changes arrive as OP_STATUS_CHANGED_NOTIFY
	 * frames, handled by parse_monitor_status_changed_notify.
	 */
	public CAMERA_ERROR monitor_status(List<String> name_list) {

		if (camera_status != CAMERA_STATUS.CONNECTED) {
			return CAMERA_ERROR.BAD_STATUS;
		}
		byte[] data = LibcMisc.compose_name_value_list(name_list, null);
		compose_send_package(CameraContants.OP_MONITOR_STATUS_REQ, data,
				data.length);
		return CAMERA_ERROR.OK;
	}

	/**
	 * The payload is 8 bytes: the command in bytes 0 to 3 and the value in bytes 4 to 7, each
	 * written with LibcMisc.memcpy.
	 */
	public CAMERA_ERROR ptz_control(int ptz_command, int data_value) {
		if (camera_status != CAMERA_STATUS.CONNECTED) {
			return CAMERA_ERROR.BAD_STATUS;
		}
		byte[] data = new byte[8];
		byte[] byte_cmd = new byte[4];
		LibcMisc.memcpy(byte_cmd, 0, ptz_command, 4);
		byte[] byte_value = new byte[4];
		LibcMisc.memcpy(byte_value, 0, data_value, 4);
		System.arraycopy(byte_cmd, 0, data, 0, 4);
		System.arraycopy(byte_value, 0, data, 4, 4);
		compose_send_package(CameraContants.OP_PTZ_CONTROL_REQ, data, data.length);
		return CAMERA_ERROR.OK;
	}

	/**
	 * Accepts stream numbers from 0 to 4 and needs at least one of raw data or decoded output.
	 * Each failed check returns BAD_STATUS. The status becomes REQUESTING, and parse_video_resp
	 * later moves it to PLAYING or STOPPED.
	 */
	public CAMERA_ERROR play_video(int stream, boolean data_need_rawdata, boolean data_need_decoded) {
		if (camera_status != CAMERA_STATUS.CONNECTED
				|| video_status != PLAY_STATUS.STOPPED) {
			return CAMERA_ERROR.BAD_STATUS;
		}
		if (stream > 4 || stream < 0) {
			return CAMERA_ERROR.BAD_STATUS;
		}
		if (!data_need_decoded && !data_need_rawdata) {
			return CAMERA_ERROR.BAD_STATUS;
		}
		cur_using_stream = stream;
		need_video_rawdata = data_need_rawdata;
		this.need_decoded = data_need_decoded;
		byte[] byte_stream = new byte[4];
		LibcMisc.memcpy(byte_stream, 0, stream, 4);
		video_status = PLAY_STATUS.REQUESTING;
		send_play_status_change_notify(
				"IPCamera_Video_Status_Changed_Notification", "video_status",
				video_status, CAMERA_ERROR.OK);
		compose_send_package(CameraContants.OP_PLAY_VIDEO_REQ, byte_stream, 4);

		return CAMERA_ERROR.OK;
	}

	/**
	 * The shared player is reset, not thrown away. A later play_video reuses it through the else
	 * branch of parse_video_resp.
	 */
	public CAMERA_ERROR stop_video() {
		if (camera_status != CAMERA_STATUS.CONNECTED
				|| video_status == PLAY_STATUS.STOPPED) {
			return CAMERA_ERROR.BAD_STATUS;
		}
		compose_send_package(CameraContants.OP_STOP_VIDEO_REQ, new byte[0], 0);
		video_status = PLAY_STATUS.STOPPED;
		send_play_status_change_notify(
				"IPCamera_Video_Status_Changed_Notification", "video_status",
				video_status, CAMERA_ERROR.OK);
		if(videoPlayer != null){
			videoPlayer.resetValue();
		}
		return CAMERA_ERROR.OK;
	}

	/**
	 * Rejects the call only while PLAYING, so a call during REQUESTING sends another request. The
	 * flags are used only when parse_audio_resp first builds the audio player.
	 */
	public CAMERA_ERROR play_audio(boolean data_need_rawdata, boolean to_speaker) {
		if (camera_status != CAMERA_STATUS.CONNECTED
				|| audio_status == PLAY_STATUS.PLAYING) {
			return CAMERA_ERROR.BAD_STATUS;
		}

		this.need_audio_rawdata = data_need_rawdata;
		this.to_speaker = to_speaker;
		audio_status = PLAY_STATUS.REQUESTING;
		send_play_status_change_notify(
				"IPCamera_Audio_Status_Changed_Notification", "audio_status",
				audio_status, CAMERA_ERROR.OK);
		compose_send_package(CameraContants.OP_PLAY_AUDIO_REQ, null, 0);
		return CAMERA_ERROR.OK;
	}

	/**
	 * The local player is stopped before the stop request is sent. The player object is kept, and
	 * parse_audio_resp starts it again on the next successful reply.
	 */
	public CAMERA_ERROR stop_audio() {
		if (camera_status != CAMERA_STATUS.CONNECTED
				|| audio_status == PLAY_STATUS.STOPPED) {
			return CAMERA_ERROR.BAD_STATUS;
		}
		if(audioPlayer != null){
			audioPlayer.stop();
		}
		compose_send_package(CameraContants.OP_STOP_AUDIO_REQ, new byte[0], 0);
		audio_status = PLAY_STATUS.STOPPED;
		send_play_status_change_notify(
				"IPCamera_Audio_Status_Changed_Notification", "audio_status",
				audio_status, CAMERA_ERROR.OK);
		return CAMERA_ERROR.OK;
	}

	/**
	 * The request payload is the fixed value 40, written as 4 bytes. Microphone capture starts
	 * only after parse_talk_resp sees a success reply.
	 */
	public CAMERA_ERROR start_talk(boolean from_mic) {
			if(camera_status != CAMERA_STATUS.CONNECTED
					|| talk_status == PLAY_STATUS.PLAYING) {
				return CAMERA_ERROR.BAD_STATUS;
			}
			this.from_mic = from_mic;
			talk_status = PLAY_STATUS.REQUESTING;
			send_play_status_change_notify(
					"IPCamera_Talk_Status_Changed_Notification", "talk_status",
					talk_status, CAMERA_ERROR.OK);
			int buffer_timer = 40;
			byte[] byte_buffer_time = new byte[4];
			LibcMisc.memcpy(byte_buffer_time, 0, buffer_timer, 4);
			compose_send_package(CameraContants.OP_START_TALK_REQ, byte_buffer_time, 4);
			return CAMERA_ERROR.OK;
	}

	/**
	 * Each call sends one 184-byte packet built by package_talk_data. It is allowed only while
	 * talk is PLAYING and started with from_mic.
	 */
	public CAMERA_ERROR send_talk_data(int audio_tick, int audio_data_len,
			byte[] audio_data) {
		if (camera_status != CAMERA_STATUS.CONNECTED
				|| talk_status != PLAY_STATUS.PLAYING|| !from_mic) {
			return CAMERA_ERROR.BAD_STATUS;
		}
		
		byte[] temp_data = package_talk_data(audio_tick, audio_data_len,
				audio_data);
		compose_send_package(CameraContants.OP_TALK_DATA, temp_data,
				temp_data.length);

		return CAMERA_ERROR.OK;
	}

	/**
	 * Clears iscapturing, the flag that parse_talk_resp sets before it starts the capture thread
	 * on talkPlayer.
	 */
	public CAMERA_ERROR stop_talk() {
		if (camera_status != CAMERA_STATUS.CONNECTED) {
			return CAMERA_ERROR.BAD_STATUS;
		}
		if(talk_status == PLAY_STATUS.STOPPED){
			return CAMERA_ERROR.BAD_STATUS;
		}
		if(talkPlayer != null){
			talkPlayer.iscapturing = false;
		}
		compose_send_package(CameraContants.OP_STOP_TALK_REQ, null, 0);
		talk_status = PLAY_STATUS.STOPPED;
		send_play_status_change_notify(
				"IPCamera_Talk_Status_Changed_Notification", "talk_status",
				talk_status, CAMERA_ERROR.OK);
		return CAMERA_ERROR.OK;
	}

	
	/**
	 * First step of the handshake, with an empty payload. The camera's reply is handled by
	 * parse_login1_resp.
	 */
	protected void login_req() {
		compose_send_package(CameraContants.OP_LOGIN1_REQ, null, 0);
	}

	/**
	 * Builds a frame of 10 + dataLength bytes: a fixed 4-byte header value, a 2-byte opcode, a
	 * 4-byte payload length, then the payload. For example, a PTZ request is 18 bytes. Every send
	 * refreshes pre_send_time, which pushes back the next keep-alive.
	 */
	private void compose_send_package(int opCode, byte[] data, int dataLength) {
		refresh_send_time();
		if (data == null) {
			data = new byte[0];
		}
		byte[] message = new byte[10 + dataLength];
		int head = 294335237;
		LibcMisc.memcpy(message, 0, head, 4);
		LibcMisc.memcpy(message, 4, opCode, 2);
		LibcMisc.memcpy(message, 6, dataLength, 4);
		// Copies dataLength bytes, so a null payload must come with a length of 0.
		LibcMisc.memcpy(message, 10, data, 0, dataLength);
		connecManager.dataHandler.send_message(message, message.length);

	}

	/**
	 * Opcodes not listed here are ignored. Video and audio data frames are posted unparsed under
	 * the "dataBuf" keys "video_data" and "audio_data". The video post passes null as the sender,
	 * while the audio post passes this instance.
	 */
	protected void parse_op_stream(short opCode, byte[] dataBuf, int length) {
		switch (opCode) {
		case CameraContants.OP_LOGIN1_RESP:
			parse_login1_resp(dataBuf, length);
			break;
		case CameraContants.OP_LOGIN2_RESP:
			parse_login2_resp(dataBuf, length);
			break;
		case CameraContants.OP_GET_PROPERTIES_RESP:
			parse_get_properties_resp(dataBuf, length);
			break;
		case CameraContants.OP_GET_PARAMS_RESP:
			parse_get_params_resp(dataBuf, length);
			break;
		case CameraContants.OP_SET_PARAMS_RESP:
			parse_set_params_resp(dataBuf, length);
			break;
		case CameraContants.OP_MONITOR_STATUS_RESP:
			parse_monitor_status_resp(dataBuf, length);
			break;
		case CameraContants.OP_STATUS_CHANGED_NOTIFY:
			parse_monitor_status_changed_notify(dataBuf, length);
			break;
		case CameraContants.OP_PLAY_VIDEO_RESP:
			parse_video_resp(dataBuf, length);
			break;
		case CameraContants.OP_VIDEO_DATA:
			NSDictionary raw_video_params = new NSDictionary();
			raw_video_params.put("video_data", dataBuf);
			NSNotificationCenter.defaultCenter().postNotification(
					"IPCamera_Video_Raw_Data_Notification", null, raw_video_params);
			break;
		case CameraContants.OP_PLAY_AUDIO_RESP:
			parse_audio_resp(dataBuf, length);
			break;
		case CameraContants.OP_AUDIO_DATA:
			NSDictionary raw_audio_params = new NSDictionary();
			raw_audio_params.put("audio_data", dataBuf);
			NSNotificationCenter.defaultCenter().postNotification(
					"IPCamera_Audio_Raw_Data_Notification", this, raw_audio_params);
			break;
		case CameraContants.OP_START_TALK_RESP:
			parse_talk_resp(dataBuf, length);
			break;
		case CameraContants.OP_PTZ_CONTROL_RESP:
			parse_ptz_control_resp(dataBuf, length);
			break;
		}
	}

	/**
	 * Stops recording, audio, talk and video in that order, each only if not already STOPPED. An
	 * active alarm is cleared and a monitored-status post is sent with null parameters.
	 */
	private void set_stop_status() {
		if (record_status != PLAY_STATUS.STOPPED) {
			stop_record();
		}
		if (audio_status != PLAY_STATUS.STOPPED) {
			stop_audio();
		}
		if (talk_status != PLAY_STATUS.STOPPED) {
			stop_talk();
		}
		if (video_status != PLAY_STATUS.STOPPED) {
			stop_video();
		}
		if (alarm_status != CAMERA_ALARM.ALARM_NONE) {
			alarm_status = CAMERA_ALARM.ALARM_NONE;
			NSNotificationCenter.defaultCenter().postNotification(
					"IPCamera_Monitored_Status_Changed_Notification", this,
					null);
		}
	}

	/**
	 * Packet layout: byte 0 is 1; bytes 1 to 4 hold the sequence number; 5 to 8 the caller's tick;
	 * 9 to 12 the time in ten-millisecond units; 13 to 14 the sample; 15 the index; 16 to 19 the
	 * media length, 164; 20 to 21 the sample again; 22 to 23 the index again. The ADPCM output
	 * starts at offset 24.
	 */
	private byte[] package_talk_data(int audio_tick, int audio_data_len,
			byte[] audio_data) {

		byte[] temp_data = new byte[184];
		int mediaDataLen = 164;
		temp_data[0] = 1;
		talk_seq++;
		if (talk_seq > Integer.MAX_VALUE) {
			talk_seq = 0;
		}
		int tenmillis_time = (int) LibcMisc.get_cur_time_tenmillis();
		LibcMisc.memcpy(temp_data, 1, talk_seq, 4);
		LibcMisc.memcpy(temp_data, 5, audio_tick, 4);
		LibcMisc.memcpy(temp_data, 9, tenmillis_time, 4);

		// The state is read before adpcm_encode runs, so the header describes the encoder state at
		// the start of this block.
		int sample = adpcm_encode_sample.getValue();
		int index = adpcm_encode_index.getValue();
		LibcMisc.memcpy(temp_data, 13, sample, 2);
		LibcMisc.memcpy(temp_data, 15, index, 1);
		LibcMisc.memcpy(temp_data, 16, mediaDataLen, 4);
		LibcMisc.memcpy(temp_data, 20, sample, 2);
		LibcMisc.memcpy(temp_data, 22, index, 2);
		LibcMisc.adpcm_encode(audio_data, audio_data_len, temp_data, 24,
				adpcm_encode_sample, adpcm_encode_index);
		return temp_data;
	}

	/**
	 * The reply's first byte is the ciphertext length and the rest is the ciphertext, so length
	 * must be at least 1 or the array allocation throws. The deciphered ASCII text is the camera's
	 * identity. If it matches, or if no identity was set, the method sends LOGIN2 with the
	 * encrypted credentials.
	 */
	private void parse_login1_resp(byte[] dataBuf, int length) {
		camera_status = CAMERA_STATUS.VERIFYING;
		camera_status_changed_notify(camera_status, CAMERA_ERROR.OK);
		String key = "BLOWFISH_KEY_PLACEHOLDER";
		byte[] ctx_data = new byte[length - 1];
		System.arraycopy(dataBuf, 1, ctx_data, 0, length - 1);
		int ctx_len = dataBuf[0];
		byte[] ptx_data = BlowFish.decipher(ctx_data, ctx_len, key);
		String ptx = null;
		try {
			ptx = new String(ptx_data, "ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// identity cannot be null here because start_connect rejects null. An empty identity takes
		// the camera's value instead of being compared.
		if (this.identity.equals("")) {
			this.identity = ptx;
		} else {
			if (!ptx.equals(this.identity)) {

				// On a mismatch, LOGIN2 is not sent. The DISCONNECTED status then leads the timer
				// to reconnect or stop, depending on need_auto_connect.
				camera_status = CAMERA_STATUS.DISCONNECTED;
				camera_status_changed_notify(camera_status, CAMERA_ERROR.DEVICE_BAD_AUTH);
				Log.e("IPCamera parse_login1_resp", "IPCamera identity error");
				return;
			}
		}

		// Each plaintext length counts one extra byte. For example, user "admin" gives a length
		// byte of 6.
		int user_ptx_len = this.user.length() + 1;

		int pwd_ptx_len = this.pwd.length() + 1;

		byte[] user_ctx = BlowFish.encipher(this.user, key);

		byte[] pwd_ctx = BlowFish.encipher(this.pwd, key);

		// Payload: [user length][user ciphertext][password length][password ciphertext].
		byte[] data = new byte[2
		                       + user_ctx.length
		                       + pwd_ctx.length];

		data[0] = (byte) user_ptx_len;

		System.arraycopy(user_ctx, 0, data, 1, user_ctx.length);

		data[1 + user_ctx.length] = (byte) pwd_ptx_len;

		System.arraycopy(pwd_ctx, 0, data, 2 + user_ctx.length, pwd_ctx.length);

		compose_send_package(CameraContants.OP_LOGIN2_REQ, data, data.length);
	}

	/**
	 * A first byte of 0 means the login succeeded. Any other value is mapped to a CAMERA_ERROR by
	 * request_result_invert and ends the session as DISCONNECTED. On success, camera_status must
	 * become CONNECTED before the follow-up requests, because monitor_status and get_params return
	 * BAD_STATUS otherwise.
	 */
	private void parse_login2_resp(byte[] dataBuf, int length) {
		int result = dataBuf[0];
		if (result != 0) {
			Log.e("IPCamera parse_login2_resp", "IPCamera UserorPwd error");
			camera_status = CAMERA_STATUS.DISCONNECTED;
			CAMERA_ERROR error = LibcMisc.request_result_invert(result);
			camera_status_changed_notify(camera_status, error);
		} else {
			camera_status = CAMERA_STATUS.CONNECTED;
			camera_status_changed_notify(camera_status, CAMERA_ERROR.OK);
			List<String> alarm_list = new ArrayList<String>();
			alarm_list.add("alarm");
			monitor_status(alarm_list);
			// Set before useful_info_req so that the reply to its get_params is sent to
			// parse_init_useful_info_resp.
			get_all_stream_info_flag = true;
			useful_info_req();
			camProperties = new CamProperties(this);
			camProperties.init();
			
			
		}
	}

	/**
	 * Requests 29 names: "id" plus seven settings for each of four streams.
	 * parse_init_useful_info_resp reads the values from the end: index 28 is the id, 27 down to 24
	 * are the stream 1 to 4 resolutions, and so on. It also asks for the max_streams_number
	 * property.
	 */
	private void useful_info_req() {
		List<String> video_params = new ArrayList<String>();
		video_params.add("id");
		video_params.add("stream1_resolution");
		video_params.add("stream2_resolution");
		video_params.add("stream3_resolution");
		video_params.add("stream4_resolution");
		video_params.add("stream1_codec");
		video_params.add("stream2_codec");
		video_params.add("stream3_codec");
		video_params.add("stream4_codec");
		video_params.add("stream1_bitrate");
		video_params.add("stream2_bitrate");
		video_params.add("stream3_bitrate");
		video_params.add("stream4_bitrate");
		video_params.add("stream1_fps");
		video_params.add("stream2_fps");
		video_params.add("stream3_fps");
		video_params.add("stream4_fps");
		video_params.add("stream1_gop");
		video_params.add("stream2_gop");
		video_params.add("stream3_gop");
		video_params.add("stream4_gop");
		video_params.add("stream1_rate_ctrl");
		video_params.add("stream2_rate_ctrl");
		video_params.add("stream3_rate_ctrl");
		video_params.add("stream4_rate_ctrl");
		video_params.add("stream1_quality");
		video_params.add("stream2_quality");
		video_params.add("stream3_quality");
		video_params.add("stream4_quality");
		get_params(video_params);
		List<String> streams_number = new ArrayList<String>();
		streams_number.add("max_streams_number");
		get_property(streams_number);
	}

	/**
	 * Each list is filled in stream order 1 to 4 from indexes that count down. For example,
	 * quality for stream 1 is index 3 and for stream 4 is index 0. init_resolution_size overwrites
	 * width and height, so each info string must be built right after its own call.
	 */
	private void parse_init_useful_info_resp(List<String> value_list) {

		identity = value_list.get(28);

		this.stream_resolution_list = new ArrayList<String>();
		stream_resolution_list.add(value_list.get(27));
		stream_resolution_list.add(value_list.get(26));
		stream_resolution_list.add(value_list.get(25));
		stream_resolution_list.add(value_list.get(24));

		this.stream_codec_list = new ArrayList<String>();
		stream_codec_list.add(value_list.get(23));
		stream_codec_list.add(value_list.get(22));
		stream_codec_list.add(value_list.get(21));
		stream_codec_list.add(value_list.get(20));

		this.stream_bitrate_list = new ArrayList<String>();
		stream_bitrate_list.add(value_list.get(19));
		stream_bitrate_list.add(value_list.get(18));
		stream_bitrate_list.add(value_list.get(17));
		stream_bitrate_list.add(value_list.get(16));

		this.stream_fps_list = new ArrayList<String>();
		stream_fps_list.add(value_list.get(15));
		stream_fps_list.add(value_list.get(14));
		stream_fps_list.add(value_list.get(13));
		stream_fps_list.add(value_list.get(12));

		this.stream_gop_list = new ArrayList<String>();
		stream_gop_list.add(value_list.get(11));
		stream_gop_list.add(value_list.get(10));
		stream_gop_list.add(value_list.get(9));
		stream_gop_list.add(value_list.get(8));

		this.stream_ratectrl_list = new ArrayList<String>();
		stream_ratectrl_list.add(value_list.get(7));
		stream_ratectrl_list.add(value_list.get(6));
		stream_ratectrl_list.add(value_list.get(5));
		stream_ratectrl_list.add(value_list.get(4));

		this.stream_quality_list = new ArrayList<String>();
		stream_quality_list.add(value_list.get(3));
		stream_quality_list.add(value_list.get(2));
		stream_quality_list.add(value_list.get(1));
		stream_quality_list.add(value_list.get(0));

		// Integer.parseInt throws on a non-numeric value, and the resolution value is used
		// directly as a row index into width_heigth_talble.
		init_resolution_size(Integer.parseInt(value_list.get(27)));
		video_code_type = LibcMisc.init_video_codec(Integer.parseInt(value_list
				.get(23)));
		stream_one_info = "1/" + this.width + "*" + this.height + "/"
				+ video_code_type + "/" + value_list.get(15) + "fps/"
				+ value_list.get(19) + "kbs";

		init_resolution_size(Integer.parseInt(value_list.get(26)));
		video_code_type = LibcMisc.init_video_codec(Integer.parseInt(value_list
				.get(22)));
		stream_two_info = "2/" + this.width + "*" + this.height + "/"
				+ video_code_type + "/" + value_list.get(14) + "fps/"
				+ value_list.get(18) + "kbs";

		init_resolution_size(Integer.parseInt(value_list.get(25)));
		video_code_type = LibcMisc.init_video_codec(Integer.parseInt(value_list
				.get(21)));
		stream_three_info = "3/" + this.width + "*" + this.height + "/"
				+ video_code_type + "/" + value_list.get(13) + "fps/"
				+ value_list.get(17) + "kbs";

		init_resolution_size(Integer.parseInt(value_list.get(24)));
		video_code_type = LibcMisc.init_video_codec(Integer.parseInt(value_list
				.get(20)));
		stream_four_info = "4/" + this.width + "*" + this.height + "/"
				+ video_code_type + "/" + value_list.get(12) + "fps/"
				+ value_list.get(16) + "kbs";
		NSNotificationCenter.defaultCenter().postNotification(
				"IPCamera_Camera_Streams_Info_Notification", this, null);
	}

	/**
	 * Only the result byte is reported, under "result".
	 */
	private void parse_set_params_resp(byte[] dataBuf, int length) {
		int result = dataBuf[0];
		NSDictionary params = new NSDictionary();
		params.put("result", result);
		NSNotificationCenter.defaultCenter().postNotification(
				"IPCamera_Set_Params_Result_Notification", this, params);
	}

	/**
	 * Reply layout: result byte at 0, body length as an int at 1, name/value list from offset 5.
	 * The first reply after login is used for stream info. With 29 values it fills the stream
	 * fields; otherwise it posts the streams-info notification with nothing filled. The flag is
	 * cleared either way.
	 */
	private void parse_get_params_resp(byte[] dataBuf, int length) {
		int result = dataBuf[0];
		int bodyLength = LibcMisc.get_int(dataBuf, 1);

		Map<String, List<String>> paramsList = LibcMisc.get_name_value_list(
				dataBuf, 5, bodyLength);
		if (get_all_stream_info_flag) {
			get_all_stream_info_flag = false;
			List<String> value_list = paramsList.get("value_list");
			if (value_list.size() == 29) {
				parse_init_useful_info_resp(value_list);
			} else {
				NSNotificationCenter
						.defaultCenter()
						.postNotification(
								"IPCamera_Camera_Streams_Info_Notification",
								this, null);
			}

		} else {
			List<String> name_list = paramsList.get("name_list");
			List<String> value_list = paramsList.get("value_list");

			NSDictionary params = new NSDictionary();
			params.put("result", result);
			params.put("name_list", name_list);
			params.put("value_list", value_list);
			NSNotificationCenter.defaultCenter().postNotification(
					"IPCamera_Get_Params_Result_Notification", this, params);
		}
	}

	/**
	 * Same layout as the params reply. The whole name and value lists go to listeners, including
	 * the max_streams_number reply requested after login.
	 */
	private void parse_get_properties_resp(byte[] dataBuf, int length) {
		int result = dataBuf[0];
		int bodyLength = LibcMisc.get_int(dataBuf, 1);

		Map<String, List<String>> propertiesList = LibcMisc.get_name_value_list(
				dataBuf, 5, bodyLength);
		List<String> name_list = propertiesList.get("name_list");
		List<String> value_list = propertiesList.get("value_list");

		NSDictionary params = new NSDictionary();
		params.put("result", result);
		params.put("name_list", name_list);
		params.put("value_list", value_list);
		NSNotificationCenter.defaultCenter().postNotification(
				"IPCamera_Get_Properties_Result_Notification", this, params);
	}

	/**
	 * 发送提交监视设备状态的结果
	 */
	private void parse_monitor_status_resp(byte[] dataBuf, int length) {
		// 请求结果
		int result = dataBuf[0];
		NSDictionary params = new NSDictionary();
		params.put("result", result);
		NSNotificationCenter.defaultCenter().postNotification(
				"IPCamera_Monitor_Status_Result_Notification", this, params);
	}

	/**
	 * Unlike the other replies, this frame has no result byte, so the whole buffer is parsed from
	 * offset 0. Only the first name/value pair is used.
	 */
	private void parse_monitor_status_changed_notify(byte[] dataBuf, int length) {
		Map<String, List<String>> monitorList = LibcMisc.get_name_value_list(
				dataBuf, 0, dataBuf.length);
		String name = monitorList.get("name_list").get(0);
		String value = monitorList.get("value_list").get(0);
		NSDictionary params = new NSDictionary();
		params.put("name", name);
		params.put("value", value);
		// A non-numeric value throws NumberFormatException before anything is posted.
		int monitor_value = Integer.valueOf(value);
		// For "alarm": 0 clears it, 3 is sound detection, and any other value is a trigger. For
		// "temperature": 0 clears it, 4 is temperature detection, and other values leave
		// alarm_status unchanged. The notification is posted for every name.
		if (name.equals("alarm")) {
			if (monitor_value == 0) {
				this.alarm_status = CAMERA_ALARM.ALARM_NONE;
			} else if (monitor_value == 3) {
				this.alarm_status = CAMERA_ALARM.ALARM_SOUND_DETECT;
			} else {
				this.alarm_status = CAMERA_ALARM.ALARM_TRIGGER;
			}
		} else if (name.equals("temperature")) {
			if (monitor_value == 0) {
				this.alarm_status = CAMERA_ALARM.ALARM_NONE;
			} else if (monitor_value == 4) {
				this.alarm_status = CAMERA_ALARM.ALARM_TEMPERATURE_DETECT;
			}
		}
		NSNotificationCenter.defaultCenter().postNotification(
				"IPCamera_Monitored_Status_Changed_Notification", this, params);

	}

	/**
	 * Only the result byte is reported, under "result".
	 */
	private void parse_ptz_control_resp(byte[] dataBuf, int length) {
		int result = dataBuf[0];
		NSDictionary params = new NSDictionary();
		params.put("result", result);
		NSNotificationCenter.defaultCenter().postNotification(
				"IPCamera_PTZ_Control_Result_Notification", this, params);
	}

	/**
	 * Reports PLAYING at once, but the VideoRecord is created later by the timer, inside its
	 * 2-to-3-second window. A file given while recording is already PLAYING is rejected.
	 */
	public CAMERA_ERROR start_record(File aviFileName) {
		if (camera_status != CAMERA_STATUS.CONNECTED
				|| record_status == PLAY_STATUS.PLAYING) {
			return CAMERA_ERROR.BAD_STATUS;
		}
		record_status = PLAY_STATUS.PLAYING;
		send_play_status_change_notify(
				"IPCamera_Record_Status_Changed_Notification", "record_status",
				record_status, CAMERA_ERROR.OK);
		this.pre_record_time = LibcMisc.get_cur_time_second();
		this.videoFile = aviFileName;
		return CAMERA_ERROR.OK;
	}

	/**
	 * Needs CONNECTED, which is why set_stop_status calls it before the status changes. If the
	 * timer has not yet created videoRecord, only the status is reset.
	 */
	public CAMERA_ERROR stop_record() {

		if (camera_status != CAMERA_STATUS.CONNECTED
				|| record_status == PLAY_STATUS.STOPPED) {
			return CAMERA_ERROR.BAD_STATUS;
		}
		if (videoRecord != null) {
			if (videoPlayer != null) {
				videoPlayer.need_record = false;
			}
			if (audioPlayer != null) {
				audioPlayer.need_record = false;
			}
			videoRecord.stop();
			videoRecord = null;
		}
		record_status = PLAY_STATUS.STOPPED;
		send_play_status_change_notify(
				"IPCamera_Record_Status_Changed_Notification", "record_status",
				record_status, CAMERA_ERROR.OK);
		return CAMERA_ERROR.OK;
	}

	/**
	 * Row resolution_return_value of the table holds the width in column 0 and the height in
	 * column 1.
	 */
	private void init_resolution_size(int resolution_return_value) {
		this.width = CameraContants.width_heigth_talble[resolution_return_value][0];
		this.height = CameraContants.width_heigth_talble[resolution_return_value][1];
	}

	/**
	 * A non-zero result byte sets video to STOPPED with the mapped error. On success, the shared
	 * player is created and started the first time. Later, it is rebound to this instance, given
	 * the current flags, and unpaused.
	 */
	private void parse_video_resp(byte[] data, int length) {

		int result = data[0];
		if (result != 0) {
			this.video_status = PLAY_STATUS.STOPPED;
			CAMERA_ERROR error = LibcMisc.request_result_invert(result);
			send_play_status_change_notify(
					"IPCamera_Video_Status_Changed_Notification",
					"video_status", this.video_status, error);
		} else {
			if (videoPlayer == null) {
				videoPlayer = new VideoPlayer(this);
				Log.e("IPCamera", "data comming..");
				videoPlayer.need_rawdata = this.need_video_rawdata;
				videoPlayer.need_decoded = this.need_decoded;
				videoPlayer.startVideo();
			} else {
				videoPlayer.camera = this;
				videoPlayer.need_rawdata = this.need_video_rawdata;
				videoPlayer.need_decoded = this.need_decoded;
				videoPlayer.pauseStatus = false;
			}

			// If stop_video ran while the request was pending, the status stays STOPPED and no
			// PLAYING post is sent.
			if (!this.video_status.equals(PLAY_STATUS.STOPPED)) {
				this.video_status = PLAY_STATUS.PLAYING;
				send_play_status_change_notify(
						"IPCamera_Video_Status_Changed_Notification",
						"video_status", this.video_status,
						CAMERA_ERROR.OK);
			}
		}
	}

	/**
	 * On success, and only when talk was started with from_mic, the method resets the sequence,
	 * sets iscapturing, and runs talkPlayer on a new thread. This happens on each successful
	 * reply.
	 */
	private void parse_talk_resp(byte[] data, int length) {
		int result = data[0];
		if (result != 0) {
			this.talk_status = PLAY_STATUS.STOPPED;
			CAMERA_ERROR error = LibcMisc.request_result_invert(result);
			send_play_status_change_notify(
					"IPCamera_Talk_Status_Changed_Notification",
					"talk_status", this.talk_status, error);
		} else {
			if (!this.talk_status.equals(PLAY_STATUS.STOPPED)) {
				this.talk_status = PLAY_STATUS.PLAYING;
				send_play_status_change_notify(
						"IPCamera_Talk_Status_Changed_Notification",
						"talk_status", this.talk_status,
						CAMERA_ERROR.OK);
			} else {
				System.out.println("talk_status change but not send notificatation");
			}
			if (this.from_mic) {
				if (talkPlayer == null) {
					talkPlayer = new TalkPlayer(this);
				}
				this.talk_seq = 0;
				this.talkPlayer.iscapturing = true;
				Thread recordThread = new Thread(talkPlayer);
				recordThread.start();
			}
		}
	}

	/**
	 * The audio player is built only once per session, with the rawdata and speaker flags of the
	 * play_audio call that created it. Later calls reuse it and call start again.
	 */
	private void parse_audio_resp(byte[] data, int length) {
		int result = data[0];
		if (result != 0) {
			this.audio_status = PLAY_STATUS.STOPPED;
			CAMERA_ERROR error = LibcMisc.request_result_invert(result);
			send_play_status_change_notify(
					"IPCamera_Audio_Status_Changed_Notification",
					"audio_status", this.audio_status, error);
		} else {
			if (!this.audio_status.equals(PLAY_STATUS.STOPPED)) {
				this.audio_status = PLAY_STATUS.PLAYING;
				send_play_status_change_notify(
						"IPCamera_Audio_Status_Changed_Notification",
						"audio_status", this.audio_status,
						CAMERA_ERROR.OK);
			}
			if (audioPlayer == null) {
				audioPlayer = new AudioPlayer(this, this.need_audio_rawdata,
						this.to_speaker);
				if(!audioPlayer.init()){
					// a player that can't start is dropped and the audio reported stopped
					audioPlayer = null;
					this.audio_status = PLAY_STATUS.STOPPED;
					send_play_status_change_notify(
							"IPCamera_Audio_Status_Changed_Notification",
							"audio_status", this.audio_status, CAMERA_ERROR.INTERNAL_ERROR);
					return;
				}
			}
			audioPlayer.start();
		}
	}

	/**
	 * Called from outside this class. It is the only thing that moves the 90 s receive timeout
	 * forward.
	 */
	protected void refresh_receive_time() {
		pre_receive_time = LibcMisc.get_cur_time_second();
	}

	protected void refresh_send_time() {
		pre_send_time = LibcMisc.get_cur_time_second();
	}

	protected void refresh_status_changed_time() {
		pre_status_changed_time = LibcMisc.get_cur_time_second();
	}

}
