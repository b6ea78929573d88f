/*
 * Stand-in for the native part of SimpleLame and SimpleLame2: a small JNI bridge that hands the
 * PCM samples on to Debian's LAME library (libmp3lame). Each class keeps an encoder of its own.
 * The Maven build compiles it with gcc into target/native/libsimplelame.so; the caller loads it.
 */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *encoders[2];

static void init(int which, jint inSampleRate, jint outChannels, jint outSampleRate, jint outBitrate, jint quality)
{
    if (encoders[which] != NULL) {
        lame_close(encoders[which]);
    }
    lame_global_flags *gf = lame_init();
    lame_set_in_samplerate(gf, inSampleRate);
    lame_set_num_channels(gf, outChannels);
    lame_set_out_samplerate(gf, outSampleRate);
    lame_set_brate(gf, outBitrate);
    lame_set_quality(gf, quality);
    lame_init_params(gf);
    encoders[which] = gf;
}

static jint encode(int which, JNIEnv *env, jshortArray left, jshortArray right, jint samples, jbyteArray mp3buf)
{
    jshort *l = (*env)->GetShortArrayElements(env, left, NULL);
    jshort *r = (*env)->GetShortArrayElements(env, right, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int size = (*env)->GetArrayLength(env, mp3buf);
    int result = lame_encode_buffer(encoders[which], l, r, samples, (unsigned char *) out, size);
    (*env)->ReleaseShortArrayElements(env, left, l, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, right, r, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return result;
}

static jint flush(int which, JNIEnv *env, jbyteArray mp3buf)
{
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int size = (*env)->GetArrayLength(env, mp3buf);
    int result = lame_encode_flush(encoders[which], (unsigned char *) out, size);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return result;
}

static void close_encoder(int which)
{
    if (encoders[which] != NULL) {
        lame_close(encoders[which]);
        encoders[which] = NULL;
    }
}

#define BRIDGE(CLASS, WHICH) \
JNIEXPORT void JNICALL Java_com_obrirex_alarmtab_##CLASS##_init(JNIEnv *env, jclass cls, \
        jint inSampleRate, jint outChannels, jint outSampleRate, jint outBitrate, jint quality) \
{ init(WHICH, inSampleRate, outChannels, outSampleRate, outBitrate, quality); } \
JNIEXPORT jint JNICALL Java_com_obrirex_alarmtab_##CLASS##_encode(JNIEnv *env, jclass cls, \
        jshortArray left, jshortArray right, jint samples, jbyteArray mp3buf) \
{ return encode(WHICH, env, left, right, samples, mp3buf); } \
JNIEXPORT jint JNICALL Java_com_obrirex_alarmtab_##CLASS##_flush(JNIEnv *env, jclass cls, jbyteArray mp3buf) \
{ return flush(WHICH, env, mp3buf); } \
JNIEXPORT void JNICALL Java_com_obrirex_alarmtab_##CLASS##_close(JNIEnv *env, jclass cls) \
{ close_encoder(WHICH); }

BRIDGE(SimpleLame, 0)
BRIDGE(SimpleLame2, 1)
