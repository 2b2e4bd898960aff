/*
 * Stand-in native library (see bradevex.h): AudioCodec, one FFmpeg audio decoder per stream of a
 * demuxer, resampled by libswresample to interleaved 16-bit (or float) PCM, downmixed to stereo
 * when asked.
 */
#include "bradevex.h"

#include <string.h>
#include <libswresample/swresample.h>
#include <libavutil/opt.h>

typedef struct {
    AVCodecContext *ctx;
    SwrContext *swr;
    AVFrame *frame;
    int stereo, floating;
    int rate, channels;     /* of the output; 0 until known */
    uint8_t *pcm;
    int bytes, cap;
} Audio;

jboolean JNI(AudioCodec, nKnown)(JNIEnv *env, jclass c, jlong demuxer, jint index) {
    const AVCodecParameters *p = bradevex_params((Demux *) (intptr_t) demuxer, index);
    return p && p->codec_type == AVMEDIA_TYPE_AUDIO && avcodec_find_decoder(p->codec_id) != NULL;
}

jlong JNI(AudioCodec, nOpen)(JNIEnv *env, jclass c, jlong demuxer, jint index, jboolean stereo, jboolean floating) {
    const AVCodecParameters *p = bradevex_params((Demux *) (intptr_t) demuxer, index);
    const AVCodec *codec = p ? avcodec_find_decoder(p->codec_id) : NULL;
    if (!codec || p->codec_type != AVMEDIA_TYPE_AUDIO) return 0;
    Audio *a = av_mallocz(sizeof *a);
    a->ctx = avcodec_alloc_context3(codec);
    a->frame = av_frame_alloc();
    a->stereo = stereo;
    a->floating = floating;
    if (avcodec_parameters_to_context(a->ctx, p) < 0 || (a->ctx->pkt_timebase = AV_TIME_BASE_Q,
            avcodec_open2(a->ctx, codec, NULL)) < 0) {
        avcodec_free_context(&a->ctx);
        av_frame_free(&a->frame);
        av_free(a);
        return 0;
    }
    return (jlong) (intptr_t) a;
}

/* Appends one decoded frame to the PCM, setting the resampler up for its format. */
static void convert(Audio *a, AVFrame *f) {
    AVChannelLayout out;
    if (a->stereo || f->ch_layout.nb_channels == 0) out = (AVChannelLayout) AV_CHANNEL_LAYOUT_STEREO;
    else av_channel_layout_default(&out, f->ch_layout.nb_channels);
    enum AVSampleFormat format = a->floating ? AV_SAMPLE_FMT_FLT : AV_SAMPLE_FMT_S16;
    if (!a->swr || a->rate != f->sample_rate || a->channels != out.nb_channels) {
        swr_free(&a->swr);
        if (swr_alloc_set_opts2(&a->swr, &out, format, f->sample_rate, &f->ch_layout, f->format,
                f->sample_rate, 0, NULL) < 0 || swr_init(a->swr) < 0) {
            swr_free(&a->swr);
            return;
        }
        a->rate = f->sample_rate;
        a->channels = out.nb_channels;
    }
    int frame = a->channels * av_get_bytes_per_sample(format);
    int room = swr_get_out_samples(a->swr, f->nb_samples);
    if (a->bytes + room * frame > a->cap) {
        a->cap = a->bytes + room * frame + 65536;
        a->pcm = av_realloc(a->pcm, a->cap);
    }
    uint8_t *to = a->pcm + a->bytes;
    int n = swr_convert(a->swr, &to, room, (const uint8_t **) f->extended_data, f->nb_samples);
    if (n > 0) a->bytes += n * frame;
}

jint JNI(AudioCodec, nDecode)(JNIEnv *env, jclass c, jlong h, jobject input, jint size, jintArray info) {
    Audio *a = (Audio *) (intptr_t) h;
    a->bytes = 0;
    AVPacket *pkt = bradevex_packet(env, input, size);
    for (int sent = 0; !sent;) {
        int err = avcodec_send_packet(a->ctx, pkt);
        sent = err != AVERROR(EAGAIN);
        while (avcodec_receive_frame(a->ctx, a->frame) >= 0) {
            convert(a, a->frame);
            av_frame_unref(a->frame);
        }
        if (err < 0 && sent) break;
    }
    av_packet_free(&pkt);
    jint out[2] = {a->rate, a->channels};
    (*env)->SetIntArrayRegion(env, info, 0, 2, out);
    return a->bytes;
}

void JNI(AudioCodec, nCopy)(JNIEnv *env, jclass c, jlong h, jobject pcm, jint bytes) {
    Audio *a = (Audio *) (intptr_t) h;
    memcpy((*env)->GetDirectBufferAddress(env, pcm), a->pcm, bytes < a->bytes ? bytes : a->bytes);
}

void JNI(AudioCodec, nFlush)(JNIEnv *env, jclass c, jlong h) {
    Audio *a = (Audio *) (intptr_t) h;
    avcodec_flush_buffers(a->ctx);
    swr_free(&a->swr);
    a->bytes = 0;
}

void JNI(AudioCodec, nClose)(JNIEnv *env, jclass c, jlong h) {
    Audio *a = (Audio *) (intptr_t) h;
    avcodec_free_context(&a->ctx);
    swr_free(&a->swr);
    av_frame_free(&a->frame);
    av_free(a->pcm);
    av_free(a);
}
