/*
 * besta_mad: MadDec.decode through libmad. Each decoded frame goes to MadDec.audioOut as
 * signed 16-bit little-endian PCM, channels interleaved.
 */
#include <jni.h>
#include <mad.h>
#include <stdlib.h>
#include <string.h>

/* Rounds a libmad fixed-point sample to 16 bits, clipping at full scale. */
static int scale(mad_fixed_t sample)
{
	sample += (1L << (MAD_F_FRACBITS - 16));
	if (sample >= MAD_F_ONE)
		sample = MAD_F_ONE - 1;
	else if (sample < -MAD_F_ONE)
		sample = -MAD_F_ONE;
	return sample >> (MAD_F_FRACBITS + 1 - 16);
}

/* Bytes taken by an ID3v2 tag at the start of buf, 0 when there is none. */
static long id3v2_size(const unsigned char *buf, long len)
{
	long size = 0;
	int i;
	if (len < 10 || memcmp(buf, "ID3", 3) != 0)
		return 0;
	for (i = 6; i < 10; i++) {
		if (buf[i] & 0x80)
			return 0;
		size = (size << 7) | buf[i];
	}
	size += 10 + ((buf[5] & 0x10) ? 10 : 0);
	return size <= len ? size : 0;
}

JNIEXPORT jint JNICALL Java_com_dravoro_media_audio_decoder_mad_MadDec_decode(JNIEnv *env, jobject self,
		jbyteArray data, jlong len, jobject mdd)
{
	struct mad_stream stream;
	struct mad_frame frame;
	struct mad_synth synth;
	unsigned char *in;
	unsigned char pcm[1152 * 2 * 2];
	jclass cls;
	jmethodID audioIn, audioOut;
	jint frames = 0;
	long skip;

	if (data == NULL || mdd == NULL)
		return -1;
	if (len > (*env)->GetArrayLength(env, data))
		len = (*env)->GetArrayLength(env, data);
	if (len <= 0)
		return 0;
	cls = (*env)->GetObjectClass(env, mdd);
	audioIn = (*env)->GetMethodID(env, cls, "audioIn", "([BI)I");
	audioOut = (*env)->GetMethodID(env, cls, "audioOut", "([BI)I");
	(*env)->DeleteLocalRef(env, cls);
	if (audioIn == NULL || audioOut == NULL)
		return -1;

	if ((*env)->CallIntMethod(env, mdd, audioIn, data, (jint)len) == 0 || (*env)->ExceptionCheck(env))
		return 0;

	/* libmad needs MAD_BUFFER_GUARD zero bytes after the last frame to decode it. */
	in = malloc(len + MAD_BUFFER_GUARD);
	if (in == NULL)
		return -1;
	(*env)->GetByteArrayRegion(env, data, 0, (jsize)len, (jbyte *)in);
	memset(in + len, 0, MAD_BUFFER_GUARD);
	skip = id3v2_size(in, len);

	mad_stream_init(&stream);
	mad_frame_init(&frame);
	mad_synth_init(&synth);
	mad_stream_buffer(&stream, in + skip, len - skip + MAD_BUFFER_GUARD);

	for (;;) {
		unsigned int nch, n, i, c;
		unsigned char *out = pcm;
		jbyteArray arr;
		jint ret;

		if (mad_frame_decode(&frame, &stream) != 0) {
			if (MAD_RECOVERABLE(stream.error))
				continue;
			break; /* MAD_ERROR_BUFLEN: all input used; anything else: give up */
		}
		mad_synth_frame(&synth, &frame);
		nch = synth.pcm.channels;
		n = synth.pcm.length;
		for (i = 0; i < n; i++) {
			for (c = 0; c < nch; c++) {
				int s = scale(synth.pcm.samples[c][i]);
				*out++ = s & 0xff;
				*out++ = (s >> 8) & 0xff;
			}
		}
		arr = (*env)->NewByteArray(env, (jsize)(out - pcm));
		if (arr == NULL)
			break;
		(*env)->SetByteArrayRegion(env, arr, 0, (jsize)(out - pcm), (jbyte *)pcm);
		ret = (*env)->CallIntMethod(env, mdd, audioOut, arr, (jint)(out - pcm));
		(*env)->DeleteLocalRef(env, arr);
		frames++;
		if (ret == 0 || (*env)->ExceptionCheck(env))
			break;
	}

	mad_synth_finish(&synth);
	mad_frame_finish(&frame);
	mad_stream_finish(&stream);
	free(in);
	return frames;
}
