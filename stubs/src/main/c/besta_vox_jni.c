/*
 * STAND-IN for the proprietary Voxware VOX codec (libbesta_vox_jni), which no package registry
 * serves. It does not decode VOX: it takes the input as 16-bit PCM (8000 Hz mono) already and
 * passes it through to Decoder.audioback in chunks of 320 bytes (20 ms), stopping when
 * audioback returns 0.
 */
#include <jni.h>

#define CHUNK 320

JNIEXPORT jint JNICALL Java_com_dravoro_media_audio_decoder_voxware_Decoder_voxdec(JNIEnv *env, jobject self,
		jbyteArray input, jint size, jobject d)
{
	jclass cls;
	jmethodID audioback;
	jint pos = 0;

	if (input == NULL || d == NULL)
		return -1;
	if (size > (*env)->GetArrayLength(env, input))
		size = (*env)->GetArrayLength(env, input);
	cls = (*env)->GetObjectClass(env, d);
	audioback = (*env)->GetMethodID(env, cls, "audioback", "([BI)I");
	(*env)->DeleteLocalRef(env, cls);
	if (audioback == NULL)
		return -1;

	while (pos < size) {
		jint n = size - pos < CHUNK ? size - pos : CHUNK;
		jint ret;
		jbyteArray chunk = (*env)->NewByteArray(env, n);
		jbyte buf[CHUNK];
		if (chunk == NULL)
			return -1;
		(*env)->GetByteArrayRegion(env, input, pos, n, buf);
		(*env)->SetByteArrayRegion(env, chunk, 0, n, buf);
		ret = (*env)->CallIntMethod(env, d, audioback, chunk, n);
		(*env)->DeleteLocalRef(env, chunk);
		if (ret == 0 || (*env)->ExceptionCheck(env))
			break;
		pos += n;
	}
	return pos;
}
