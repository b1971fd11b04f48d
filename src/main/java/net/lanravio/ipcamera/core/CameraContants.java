/*
 * Shared constants for the camera protocol: status and command enums, 16-bit message opcodes,
 * string keys for NSDictionary notification payloads, audio sizes and numeric lookup tables.
 * AudioPlayer relies on the AUDIO_* keys, the raw audio notification name and AUDIO_BUFFER_SIZE.
 */
package net.lanravio.ipcamera.core;

public class CameraContants
{
	
	public enum CAMERA_ALARM
	{
		ALARM_NONE,				// 无报警
		ALARM_MOTION_DETECT,	// 移动侦测
		ALARM_TRIGGER,			// 外部触发
		ALARM_SOUND_DETECT,		// 声音侦测
		ALARM_TEMPERATURE_DETECT,
		ALARM_HUMIDITY_DETECT,
	}

	
	public enum PTZ_COMMAND
	{
		T_STOP,				//停止
		T_UP,				//上
		T_DOWN,				//下
		P_STOP,
		P_LEFT,				//左
		P_RIGHT,			//右
		PT_STOP,
		PT_UP_LEFT,			//上左
		PT_UP_RIGHT,		//上右
		PT_DOWN_LEFT,		//下左
		PT_DOWN_RIGHT,		//下右
		PT_CALIBRATION,
		PT_CENTER,
		T_PATROL,
		P_PATROL,
		TRACK_PATROL,
		SET_PRESET,
		GO_PRESET,
		Z_STOP,
		Z_WIDE,
		Z_TELE,
		I_STOP,
		I_LARGE,
		I_SMALL,
		I_CLOSE,
		ALARM_IOOUT,
		F_STOP,
		F_NEAR,
		F_FAR,
	};
	
	
	/**
	 * 错误代码
	 */
	public enum CAMERA_ERROR
	{
		OK, 
		INTERNAL_ERROR, 
		BAD_PARAMS, 
		BAD_STATUS, 
		SOCKET_ERROR, 
		CANT_CONNECT, 
		PEER_CLOSED, 
		TIMEOUT, 
		BAD_ID, 
		UNKNOWN_ERROR,
		DEVICE_BAD_AUTH, 	// 设备验证失败
		DEVICE_MAX_SESSION,	// 设备端已经达到最大SESSION连接数
		DEVICE_INTERNAL_ERROR, 
		DEVICE_BAD_PARAMS, 
		DEVICE_FORBIDDEN, 
		DEVICE_OPERATION_FAILED, 
		DEVICE_BAD_STATUS,
	}
	
	/**
	 * 摄像头连接状态
	 */
	public enum CAMERA_STATUS
	{
		DISCONNECTED,	// 已断开
		CONNECTING,		// 正在连接
		VERIFYING,		// 正在验证
		CONNECTED,		// 已连接
		IDLE,			// 已停止所有播放，但仍保留连接
	}

	public enum CAMERA_MODEL
	{
		RC9264, 		// 早期的定点摄像头
		RC2409M,		// 球形摄像头，有云台控制
		RC2409H,		// 弹形摄像头
	}
	
	public enum VIDEO_CODEC
	{
		MJPEG,
		MPEG4,
		H264,		// 接口命令带h.264的为该编码类型
	}
	
	public enum PLAY_STATUS
	{
		STOPPED, 
		REQUESTING, 
		PLAYING,
	}
	
	/**
	 * access model, identify the access address type of camera.
	 *
	 */
	public enum ACCESS_MODEL
	{
		M_DEFAULT,
		M_E,
		M_9299,
	};
	
	/**
	 * Requests and their responses take consecutive codes, such as login1 at 0x0000 and 0x0001;
	 * keep-alive and the stop requests have no response code.
	 */
	public static final short OP_LOGIN1_REQ = 0x0000; 				// 登录摄像机1
	public static final short OP_LOGIN1_RESP = 0x0001;
	public static final short OP_LOGIN2_REQ = 0x0002; 				// 登录摄像机2
	public static final short OP_LOGIN2_RESP = 0x0003;
	public static final short OP_KEEP_ALIVE_REQ = 0x0004; 			// 链接状态保持
	public static final short OP_GET_PROPERTIES_REQ = 0x0005; 		// 获取属性设置情况
	public static final short OP_GET_PROPERTIES_RESP = 0x0006;		// 获取属性设置情况回应
	public static final short OP_GET_PARAMS_REQ = 0x0007; 			// 获取参数
	public static final short OP_GET_PARAMS_RESP = 0x0008;			// 获取参数回应
	public static final short OP_SET_PARAMS_REQ = 0x0009; 			// 设置参数
	public static final short OP_SET_PARAMS_RESP = 0x000A;			// 设置参数回应
	public static final short OP_MONITOR_STATUS_REQ = 0x000B; 		// 传感器监控
	public static final short OP_MONITOR_STATUS_RESP = 0x000C;		// 传感器监控回应

	public static final short OP_PLAY_VIDEO_REQ = 0x000E; 			// 播放视频请求	
	public static final short OP_PLAY_VIDEO_RESP = 0x000F;			// 播放视频回应
	public static final short OP_STOP_VIDEO_REQ = 0x0010;			// 停止视频
	public static final short OP_PLAY_AUDIO_REQ = 0x0012; 			// 播放音频请求
	public static final short OP_PLAY_AUDIO_RESP = 0x0013;			// 播放音频回应
	public static final short OP_STOP_AUDIO_REQ = 0x0014;			// 停止音频
	
	public static final short OP_START_TALK_REQ = 0x0016;			// 开始说话
	public static final short OP_START_TALK_RESP = 0x0017;			// 开始说话回应
	public static final short OP_STOP_TALK_REQ = 0x0018;			// 停止说话
	public static final short OP_PTZ_CONTROL_REQ = 0x001A;			// 控制云台请求
	public static final short OP_PTZ_CONTROL_RESP = 0x001B;			// 控制云台回应

	/**
	 * Unsolicited messages fill the gaps between request groups: 0x000D follows monitor status,
	 * and 0x0011, 0x0015 and 0x0019 each follow a stop request.
	 */
	public static final short OP_STATUS_CHANGED_NOTIFY = 0x000D; 	// 报警信息通知
	public static final short OP_VIDEO_DATA = 0x0011; 				// 视频数据
	public static final short OP_AUDIO_DATA = 0x0015; 				// 音频数据
	public static final short OP_TALK_DATA = 0x0019; 				// 说话数据
	
	/**
	 * Keys for values carried in notification dictionaries.
	 */
	public final static String TALK_STATUS = "talk_status";
	public final static String RECORD_STATUS = "record_status";
	public final static String VIDEO_STATUS = "video_status";
	public final static String AUDIO_STATUS = "audio_status";
	public final static String CNNECT_STATUS = "camera_status";

	public final static String RESULT = "result";
	
	public final static String VIDEO_STREAM = "video_stream";
	public final static String VIDEO_RESOLUTION = "video_resolution";
	public final static String VIDEO_TIME = "video_time";
	public final static String VIDEO_KEY = "video_key";
	public final static String VIDEO_SNAPSHOT = "video_snapshot";
	public final static String VIDEO_TICK = "video_tick";
	public final static String VIDEO_DECODC = "video_codec";
	public final static String VIDEO_DATA = "video_data";
	
	/**
	 * AudioPlayer copies a parsed audio header into a dictionary under these keys.
	 */
	public final static String AUDIO_FORMAT = "audio_format";
	public final static String AUDIO_SEQ = "audio_seq";
	public final static String AUDIO_TICK = "audio_tick";
	public final static String AUDIO_TIME = "audio_time";
	public final static String AUDIO_SAMPLE = "audio_sample_in";
	public final static String AUDIO_INDEX = "audio_index_in";
	public final static String AUDIO_LENGTH = "audio_length";
	/**
	 * Holds raw packet bytes in the raw audio notification, but decoded PCM in the notification
	 * AudioPlayer posts.
	 */
	public final static String AUDIO_DATA = "audio_data";
	
	public final static String ERROR = "error";
	public final static String NAME = "name";
	public final static String VALUE = "value";
	public final static String NAME_LIST = "name_list";
	public final static String VALUE_LIST = "value_list";
	
	
	public final static String IPCamera_Video_Raw_Data_Notification = "IPCamera_Video_Raw_Data_Notification";
	/**
	 * AudioPlayer observes this name; the name it posts itself is a literal not listed here.
	 */
	public final static String IPCamera_Audio_Raw_Data_Notification = "IPCamera_Audio_Raw_Data_Notification";
	
	public final static String TEMPETRUE = "temperature";
	public final static String HUMIDITY = "humidity";

	public final static String ALARM = "alarm";
	
	/**
	 * One decoded audio frame: 160 payload bytes become 640 bytes, 320 16-bit samples or 40 ms at
	 * 8000 Hz mono.
	 */
	public static final int AUDIO_BUFFER_SIZE = 640;
	
	public static final int MAX_KEY_NUM = 20;
	
	public static final int MAX_NO_KEY_NUM = 15;
	
	/**
	 * Equals Integer.MAX_VALUE, 2^31 - 1.
	 */
	public static final int SEQ_MAX_VALUE = 2147483647;
	
	public static final long serialVersionUID = 1693364472586999561L;
	
	
	/**
	 * Eight entries: the first four lower by one, the last four raise by 2, 4, 6 and 8.
	 */
	public static int[] index_adjust = {
		-1, -1, -1, -1,
		2, 4, 6, 8,
	};
	
	/**
	 * 89 ascending entries from 7 to 32767, so an index into it must stay within 0..88.
	 */
	public static int[] step_table = {
		7,		8,		9,		10,		11,		12,		13,		14,
		16,		17,		19,		21,		23,		25,		28,		31,
		34,		37,		41,		45,		50,		55,		60,		66,
		73,		80,		88,		97,		107,	118,	130,	143,
		157,	173,	190,	209,	230,	253,	279,	307,
		337,	371,	408,	449,	494,	544,	598,	658,
		724,	796,	876,	963,	1060,	1166,	1282,	1411,
		1552,	1707,	1878,	2066,	2272,	2499,	2749,	3024,
		3327,	3660,	4026,	4428,	4871,	5358,	5894,	6484,
		7132,	7845,	8630,	9493,	10442,	11487,	12635,	13899,
		15289,	16818,	18500,	20350,	22385,	24623,	27086,	29794,
		32767 
	};
	
	/**
	 * 19 {width, height} pairs, 12 of mixed shape followed by 7 at 16:9; index 4 gives 320 x 240.
	 */
	public static int[][] width_heigth_talble = {
		{ 128, 96, }, 		{ 160, 112, },
		{ 160, 120, }, 		{ 176, 114, }, 
		{ 320, 240, }, 		{ 352, 288, }, 
		{ 640, 480, }, 		{ 704, 576, }, 
		{ 720, 576, }, 		{ 800, 600, }, 
		{ 1024, 768, }, 	{ 1280, 720, }, 
		
		// 16 : 9
		{ 256, 144, }, 		{ 384, 216, },
		{ 512, 288, }, 		{ 640, 360, }, 
		{ 768, 432, }, 		{ 896, 504, }, 
		{ 1024, 576, },
	};
}
