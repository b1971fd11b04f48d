/*
 * Stand-in for libmpeg4, the app's native MPEG-4/H.264 decoder and recorder library
 * (loaded by net.lanravio.ipcamera.core.VideoPlayer), which is not available here.
 * It hands the work to FFmpeg: libavcodec decodes the frames VideoPlayer passes into the
 * Bitmap's pixels; libavformat records the frames VideoRecord passes into a QuickTime .mov
 * (video stream-copied, audio as 16-bit 8 kHz mono PCM; ticks in 10 ms units). An H.264 or
 * MPEG-4 file starts at the first key frame, with the stream's headers as the track's extradata.
 * One decoder and one recording at a time, kept in static variables.
 */
#include <jni.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libswscale/swscale.h>

/* VideoPlayer's codec ids, in CameraContants.VIDEO_CODEC's order */
static const enum AVCodecID codec_ids[] = { AV_CODEC_ID_MJPEG, AV_CODEC_ID_MPEG4, AV_CODEC_ID_H264 };

static AVCodecContext *dec;
static AVFrame *frame, *picture;
static AVPacket *pkt;
static struct SwsContext *sws;
static int codec_id = -1, open_width, open_height;

static AVFormatContext *rec;
static AVStream *rec_video, *rec_audio;
static int rec_with_audio, rec_failed, rec_codec;
static int64_t last_video_pts = -1, next_audio_pts, start_tick;

JNIEXPORT jint JNICALL Java_net_lanravio_ipcamera_core_VideoPlayer_openFile(JNIEnv *env, jobject obj, jint id, jint width, jint height)
{
	const AVCodec *codec;
	if (id < 0 || id > 2)
		return -1;
	codec_id = id;
	open_width = width;
	open_height = height;
	avcodec_free_context(&dec);
	codec = avcodec_find_decoder(codec_ids[id]);
	dec = avcodec_alloc_context3(codec);
	dec->width = width;
	dec->height = height;
	if (avcodec_open2(dec, codec, NULL) < 0) {
		avcodec_free_context(&dec);
		return -1;
	}
	if (!frame) {
		frame = av_frame_alloc();
		picture = av_frame_alloc();
	}
	if (!pkt)
		pkt = av_packet_alloc();
	return 0;
}

JNIEXPORT void JNICALL Java_net_lanravio_ipcamera_core_VideoPlayer_dealloc(JNIEnv *env, jobject obj)
{
	avcodec_free_context(&dec);
	sws_freeContext(sws);
	sws = NULL;
}

JNIEXPORT jint JNICALL Java_net_lanravio_ipcamera_core_VideoPlayer_drawFrameAt(JNIEnv *env, jclass cls, jobject bitmap, jbyteArray data, jint length)
{
	jclass bitmap_class;
	jint width, height;
	jintArray pixels;
	int got = 0;

	if (!dec)
		return -1;
	pkt->data = (uint8_t *)(*env)->GetByteArrayElements(env, data, NULL);
	pkt->size = length;
	if (avcodec_send_packet(dec, pkt) < 0) {
		(*env)->ReleaseByteArrayElements(env, data, (jbyte *)pkt->data, JNI_ABORT);
		return -1;
	}
	(*env)->ReleaseByteArrayElements(env, data, (jbyte *)pkt->data, JNI_ABORT);
	while (avcodec_receive_frame(dec, frame) == 0) {
		av_frame_unref(picture);
		av_frame_move_ref(picture, frame);
		got = 1;
	}
	if (!got)
		return -1;

	bitmap_class = (*env)->GetObjectClass(env, bitmap);
	width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmap_class, "getWidth", "()I"));
	height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmap_class, "getHeight", "()I"));
	/* Bitmap's ints are 0xAARRGGBB: in memory (little-endian) B, G, R, A */
	sws = sws_getCachedContext(sws, picture->width, picture->height, picture->format,
		width, height, AV_PIX_FMT_BGRA, SWS_BILINEAR, NULL, NULL, NULL);
	if (!sws)
		return -1;
	pixels = (*env)->NewIntArray(env, width * height);
	{
		jint *dst = (*env)->GetIntArrayElements(env, pixels, NULL);
		uint8_t *planes[1] = { (uint8_t *)dst };
		int strides[1] = { width * 4 };
		sws_scale(sws, (const uint8_t * const *)picture->data, picture->linesize, 0, picture->height, planes, strides);
		(*env)->ReleaseIntArrayElements(env, pixels, dst, 0);
	}
	(*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmap_class, "setPixels", "([IIIIIII)V"),
		pixels, 0, width, 0, 0, width, height);
	(*env)->DeleteLocalRef(env, pixels);
	return (*env)->ExceptionCheck(env) ? -1 : 0;
}

JNIEXPORT void JNICALL Java_net_lanravio_ipcamera_core_VideoPlayer_stopRecord(JNIEnv *env, jclass cls)
{
	if (!rec)
		return;
	if (rec_video && !rec_failed)
		av_write_trailer(rec);
	avio_closep(&rec->pb);
	avformat_free_context(rec);
	rec = NULL;
}

JNIEXPORT void JNICALL Java_net_lanravio_ipcamera_core_VideoPlayer_startRecord(JNIEnv *env, jclass cls, jstring file_name, jboolean record_audio, jboolean record_video)
{
	const char *name = (*env)->GetStringUTFChars(env, file_name, NULL);
	if (rec)
		Java_net_lanravio_ipcamera_core_VideoPlayer_stopRecord(env, cls);
	rec_failed = avformat_alloc_output_context2(&rec, NULL, "mov", name) < 0
		|| avio_open(&rec->pb, name, AVIO_FLAG_WRITE) < 0;
	(*env)->ReleaseStringUTFChars(env, file_name, name);
	rec_with_audio = record_audio;
	rec_video = rec_audio = NULL;
	last_video_pts = -1;
	next_audio_pts = 0;
}

/* width and height from a JPEG's SOF marker */
static void jpeg_size(const uint8_t *p, int n, int *width, int *height)
{
	int i;
	for (i = 2; i + 9 < n && p[i] == 0xFF; i += 2 + (p[i + 2] << 8 | p[i + 3])) {
		if (p[i + 1] >= 0xC0 && p[i + 1] <= 0xC3) {
			*height = p[i + 5] << 8 | p[i + 6];
			*width = p[i + 7] << 8 | p[i + 8];
			return;
		}
	}
}

/*
 * Where an H.264 or MPEG-4 frame's picture (its first slice or VOP start code) begins: the
 * stream's headers (SPS and PPS, or the part before the VOP) stand before it. *key: an IDR
 * slice or an I-VOP.
 */
static int picture_start(const uint8_t *p, int n, int id, int *key)
{
	int i, type;
	for (i = 0; i + 4 < n; i++) {
		if (p[i] != 0 || p[i + 1] != 0 || p[i + 2] != 1)
			continue;
		type = p[i + 3] & 0x1F;
		if (id == 2 ? type >= 1 && type <= 5 : p[i + 3] == 0xB6) {
			*key = id == 2 ? type == 5 : (p[i + 4] >> 6) == 0;
			return i > 0 && p[i - 1] == 0 ? i - 1 : i;
		}
	}
	*key = 0;
	return n;
}

/* the streams and header, at the first key frame; headers: the extradata's length */
static int start_file(const uint8_t *p, int n, int id, int headers)
{
	AVStream *st;
	int width = open_width, height = open_height;

	if (id == 0)
		jpeg_size(p, n, &width, &height);
	st = rec_video = avformat_new_stream(rec, NULL);
	if (headers > 0) {
		st->codecpar->extradata = av_mallocz(headers + AV_INPUT_BUFFER_PADDING_SIZE);
		memcpy(st->codecpar->extradata, p, headers);
		st->codecpar->extradata_size = headers;
	}
	st->time_base = (AVRational){ 1, 100 };
	st->codecpar->codec_type = AVMEDIA_TYPE_VIDEO;
	st->codecpar->codec_id = codec_ids[id];
	st->codecpar->width = width > 0 ? width : 640;
	st->codecpar->height = height > 0 ? height : 480;
	if (rec_with_audio) {
		st = rec_audio = avformat_new_stream(rec, NULL);
		st->time_base = (AVRational){ 1, 8000 };
		st->codecpar->codec_type = AVMEDIA_TYPE_AUDIO;
		st->codecpar->codec_id = AV_CODEC_ID_PCM_S16LE;
		st->codecpar->sample_rate = 8000;
		st->codecpar->ch_layout = (AVChannelLayout)AV_CHANNEL_LAYOUT_MONO;
		st->codecpar->bits_per_coded_sample = 16;
		st->codecpar->block_align = 2;
	}
	return avformat_write_header(rec, NULL) < 0 ? -1 : 0;
}

static void write_packet(AVStream *st, const uint8_t *p, int n, int64_t pts, int64_t duration, int key)
{
	AVPacket *out = av_packet_alloc();
	out->data = (uint8_t *)p;
	out->size = n;
	out->pts = out->dts = pts;
	out->duration = duration;
	out->stream_index = st->index;
	out->flags = key ? AV_PKT_FLAG_KEY : 0;
	if (av_interleaved_write_frame(rec, out) < 0)
		rec_failed = 1;
	av_packet_free(&out);
}

JNIEXPORT void JNICALL Java_net_lanravio_ipcamera_core_VideoPlayer_addVideoFrame(JNIEnv *env, jclass cls, jbyteArray data, jint count, jlong tick)
{
	uint8_t *p;
	int n = count, key = 1, headers = 0;
	int64_t pts, duration;

	if (!rec || rec_failed)
		return;
	p = (uint8_t *)(*env)->GetByteArrayElements(env, data, NULL);
	while (n > 0 && p[n - 1] == 0)	/* VideoPlayer's 8 zero bytes */
		n--;
	if (!rec_video)	/* a JPEG is MJPEG; else the codec of the decoder last opened (H.264 when none was yet) */
		rec_codec = n > 1 && p[0] == 0xFF && p[1] == 0xD8 ? 0 : codec_id > 0 ? codec_id : 2;
	/* key frame: JPEG, or one holding an H.264 IDR slice / MPEG-4 I-VOP; the file starts at one */
	if (rec_codec != 0)
		headers = picture_start(p, n, rec_codec, &key);
	if (!rec_video && key) {
		start_tick = tick;
		if (start_file(p, n, rec_codec, headers) < 0)
			rec_failed = 1;
	}
	if (rec_video && !rec_failed) {
		tick -= start_tick;
		pts = tick > last_video_pts ? tick : last_video_pts + 1;
		/* a frame lasts as long as the one before it (the muxer takes the next frame's time instead) */
		duration = last_video_pts < 0 ? 0 : pts - last_video_pts;
		last_video_pts = pts;
		write_packet(rec_video, p, n, av_rescale_q(pts, (AVRational){ 1, 100 }, rec_video->time_base),
			av_rescale_q(duration, (AVRational){ 1, 100 }, rec_video->time_base), key);
	}
	(*env)->ReleaseByteArrayElements(env, data, (jbyte *)p, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_net_lanravio_ipcamera_core_VideoPlayer_addAudioFrame(JNIEnv *env, jclass cls, jbyteArray data, jint count, jlong tick)
{
	jbyte *p;
	int64_t pts;

	if (!rec || rec_failed || !rec_audio)
		return;
	pts = av_rescale_q(tick - start_tick, (AVRational){ 1, 100 }, rec_audio->time_base);
	if (pts < next_audio_pts)
		pts = next_audio_pts;
	next_audio_pts = pts + av_rescale_q(count / 2, (AVRational){ 1, 8000 }, rec_audio->time_base);
	p = (*env)->GetByteArrayElements(env, data, NULL);
	write_packet(rec_audio, (uint8_t *)p, count, pts, next_audio_pts - pts, 1);
	(*env)->ReleaseByteArrayElements(env, data, p, JNI_ABORT);
}
