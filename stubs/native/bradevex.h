/*
 * Stand-in for the direct player's native library ("bradevex"), which the Android app bundles and
 * which can't be had here: C over JNI, built by the Maven build with gcc against Debian's FFmpeg
 * (libavformat, libavcodec, libavutil, libswresample) and libass, which do the real demuxing,
 * decoding and subtitle work. The native methods of cz.bradevex.tv.direct are written from their
 * Java callers. Drawing a video frame into a Surface is a plain stand-in (Canvas through JNI).
 * This header holds what the files share: the demuxer, whose handle opens the decoders.
 */
#ifndef BRADEVEX_H
#define BRADEVEX_H

#include <jni.h>
#include <stdint.h>
#include <string.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libavcodec/bsf.h>

#define JNI(cls, name) JNICALL Java_cz_bradevex_tv_direct_##cls##_##name

typedef struct Demux {
    AVFormatContext *fmt;
    AVIOContext *pb;
    JNIEnv *env;            /* of the thread inside nOpen, nRead or nSeek */
    jobject input;          /* global ref to the Demuxer.Input */
    jmethodID read, seek;
    jthrowable thrown;      /* what Input threw, given back to Java unchanged */
    int abort;              /* set by nAbort from another thread */
    unsigned count;         /* streams known at open; streams that appear later are skipped */
    int *selected;          /* per stream, written by nSelect from the player thread */
    AVBSFContext **bsf;     /* mp4toannexb per h264/hevc stream that needs it */
    AVPacket *pkt, *pending;/* pending: a packet that did not fit the caller's buffer */
    int64_t start;          /* file start in microseconds, taken off every time */
    char error[256];
} Demux;

/* The stream's parameters as the packets come out of nRead (Annex B after the filter). */
const AVCodecParameters *bradevex_params(Demux *d, int stream);

/* A copy of size bytes of a direct buffer with the zero padding that FFmpeg's decoders read past the end. */
static inline AVPacket *bradevex_packet(JNIEnv *env, jobject buffer, int size) {
    AVPacket *pkt = av_packet_alloc();
    void *data = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    if (data && av_new_packet(pkt, size) == 0) memcpy(pkt->data, data, size);
    return pkt;
}

#endif
