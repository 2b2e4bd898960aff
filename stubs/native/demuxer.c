/*
 * Stand-in native library (see bradevex.h): NativeLib's off-heap buffers and the Demuxer, which
 * reads the file through the Java Demuxer.Input it is given (a custom AVIOContext), describes its
 * streams as JSON and hands out packets of the selected streams, h264/hevc in Annex B form.
 */
#include "bradevex.h"

#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <libavutil/dovi_meta.h>
#include <libavutil/pixdesc.h>

#define IO_SIZE (256 * 1024)

jobject JNI(NativeLib, nAlloc)(JNIEnv *env, jclass c, jint capacity) {
    void *memory = capacity > 0 ? malloc(capacity) : NULL;
    return memory ? (*env)->NewDirectByteBuffer(env, memory, capacity) : NULL;
}

void JNI(NativeLib, nFree)(JNIEnv *env, jclass c, jobject buffer) {
    if (buffer) free((*env)->GetDirectBufferAddress(env, buffer));
}

/* Takes an exception that Input threw, so the native call can throw it again on its way out. */
static int caught(Demux *d) {
    JNIEnv *env = d->env;
    jthrowable t = (*env)->ExceptionOccurred(env);
    if (!t) return 0;
    (*env)->ExceptionClear(env);
    if (!d->thrown) d->thrown = (*env)->NewGlobalRef(env, t);
    (*env)->DeleteLocalRef(env, t);
    return 1;
}

/* Throws what Input threw, if anything; returns whether it did. */
static int rethrow(Demux *d) {
    if (!d->thrown) return 0;
    JNIEnv *env = d->env;
    (*env)->Throw(env, d->thrown);
    (*env)->DeleteGlobalRef(env, d->thrown);
    d->thrown = NULL;
    return 1;
}

static int io_read(void *opaque, uint8_t *buf, int size) {
    Demux *d = opaque;
    JNIEnv *env = d->env;
    jobject view = (*env)->NewDirectByteBuffer(env, buf, size);
    jint got = view ? (*env)->CallIntMethod(env, d->input, d->read, view, size) : -1;
    if (view) (*env)->DeleteLocalRef(env, view);
    if (caught(d)) return AVERROR(EIO);
    return got > 0 ? got : AVERROR_EOF;
}

static int64_t io_seek(void *opaque, int64_t offset, int whence) {
    Demux *d = opaque;
    JNIEnv *env = d->env;
    jlong at = (*env)->CallLongMethod(env, d->input, d->seek, (jlong) offset, (jint) (whence & ~AVSEEK_FORCE));
    if (caught(d)) return AVERROR(EIO);
    return at;
}

static int interrupted(void *opaque) {
    return __atomic_load_n(&((Demux *) opaque)->abort, __ATOMIC_RELAXED);
}

/* Clears what a broken or aborted read left in the reader, so the next call starts clean. */
static void enter(Demux *d, JNIEnv *env) {
    d->env = env;
    if (d->pb) d->pb->error = 0, d->pb->eof_reached = 0;
}

static int failed(Demux *d, int err) {
    if (__atomic_load_n(&d->abort, __ATOMIC_RELAXED)) snprintf(d->error, sizeof d->error, "aborted");
    else av_strerror(err, d->error, sizeof d->error);
    return err;
}

jlong JNI(Demuxer, nCreate)(JNIEnv *env, jclass c, jobject input) {
    Demux *d = av_mallocz(sizeof *d);
    uint8_t *buffer = av_malloc(IO_SIZE);
    jclass type = (*env)->GetObjectClass(env, input);
    if (!d || !buffer) goto fail;
    d->read = (*env)->GetMethodID(env, type, "read", "(Ljava/nio/ByteBuffer;I)I");
    d->seek = (*env)->GetMethodID(env, type, "seek", "(JI)J");
    if (!d->read || !d->seek) goto fail;
    d->pb = avio_alloc_context(buffer, IO_SIZE, 0, d, io_read, NULL, io_seek);
    d->fmt = avformat_alloc_context();
    d->pkt = av_packet_alloc();
    d->pending = av_packet_alloc();
    if (!d->pb || !d->fmt || !d->pkt || !d->pending) goto fail;
    d->fmt->pb = d->pb;
    d->fmt->flags |= AVFMT_FLAG_CUSTOM_IO;
    d->fmt->interrupt_callback.callback = interrupted;
    d->fmt->interrupt_callback.opaque = d;
    d->input = (*env)->NewGlobalRef(env, input);
    return (jlong) (intptr_t) d;
fail:
    (*env)->ExceptionClear(env);
    if (d && d->pb) buffer = NULL, av_freep(&d->pb->buffer), avio_context_free(&d->pb);
    av_free(buffer);
    if (d) avformat_free_context(d->fmt), av_packet_free(&d->pkt), av_packet_free(&d->pending);
    av_free(d);
    return 0;
}

jint JNI(Demuxer, nOpen)(JNIEnv *env, jclass c, jlong h, jstring uri) {
    Demux *d = (Demux *) (intptr_t) h;
    const char *name = (*env)->GetStringUTFChars(env, uri, NULL);
    enter(d, env);
    int err = avformat_open_input(&d->fmt, name, NULL, NULL);
    (*env)->ReleaseStringUTFChars(env, uri, name);
    if (err >= 0) err = avformat_find_stream_info(d->fmt, NULL);
    if (rethrow(d)) return -1;
    if (err < 0) return failed(d, err);
    unsigned n = d->count = d->fmt->nb_streams;
    d->selected = av_calloc(n, sizeof *d->selected);
    d->bsf = av_calloc(n, sizeof *d->bsf);
    for (unsigned i = 0; i < n; i++) {
        AVCodecParameters *p = d->fmt->streams[i]->codecpar;
        const char *filter = p->codec_id == AV_CODEC_ID_H264 ? "h264_mp4toannexb"
                : p->codec_id == AV_CODEC_ID_HEVC ? "hevc_mp4toannexb" : NULL;
        /* avcC/hvcC extradata starts with 1; Annex B streams need no filter */
        if (!filter || p->extradata_size < 1 || p->extradata[0] != 1) continue;
        AVBSFContext *bsf;
        if (av_bsf_alloc(av_bsf_get_by_name(filter), &bsf) < 0) continue;
        avcodec_parameters_copy(bsf->par_in, p);
        bsf->time_base_in = d->fmt->streams[i]->time_base;
        if (av_bsf_init(bsf) < 0) av_bsf_free(&bsf);
        else d->bsf[i] = bsf;
    }
    d->start = d->fmt->start_time != AV_NOPTS_VALUE ? d->fmt->start_time : 0;
    return 0;
}

const AVCodecParameters *bradevex_params(Demux *d, int stream) {
    if (!d || !d->fmt || stream < 0 || stream >= (int) d->count) return NULL;
    return d->bsf && d->bsf[stream] ? d->bsf[stream]->par_out : d->fmt->streams[stream]->codecpar;
}

/* A growing JSON text. */
typedef struct { char *s; size_t len, cap; } Text;

static void put(Text *t, const char *f, ...) {
    va_list a;
    for (;;) {
        va_start(a, f);
        int n = vsnprintf(t->s + t->len, t->cap - t->len, f, a);
        va_end(a);
        if (n >= 0 && t->len + n < t->cap) { t->len += n; return; }
        t->cap = t->cap * 2 + n + 64;
        t->s = realloc(t->s, t->cap);
    }
}

static void quoted(Text *t, const char *key, const char *v) {
    put(t, ",\"%s\":\"", key);
    for (const unsigned char *p = (const unsigned char *) (v ? v : ""); *p; p++) {
        if (*p == '"' || *p == '\\') put(t, "\\%c", *p);
        else if (*p < 0x20) put(t, "\\u%04x", *p);
        else put(t, "%c", *p);
    }
    put(t, "\"");
}

static const char *tag(AVDictionary *m, const char *key) {
    AVDictionaryEntry *e = av_dict_get(m, key, NULL, 0);
    return e ? e->value : NULL;
}

static int64_t us(int64_t t, AVRational base) {
    return t == AV_NOPTS_VALUE ? AV_NOPTS_VALUE : av_rescale_q(t, base, AV_TIME_BASE_Q);
}

jbyteArray JNI(Demuxer, nDescribe)(JNIEnv *env, jclass c, jlong h) {
    Demux *d = (Demux *) (intptr_t) h;
    AVFormatContext *f = d->fmt;
    Text t = {malloc(4096), 0, 4096};
    put(&t, "{\"duration\":%lld,\"bitRate\":%lld", (long long) (f->duration > 0 ? f->duration : -1), (long long) f->bit_rate);
    quoted(&t, "container", f->iformat ? f->iformat->name : "");
    put(&t, ",\"streams\":[");
    for (unsigned i = 0; i < f->nb_streams; i++) {
        AVStream *s = f->streams[i];
        AVCodecParameters *p = s->codecpar;
        const char *type = av_get_media_type_string(p->codec_type);
        const AVCodecDescriptor *desc = avcodec_descriptor_get(p->codec_id);
        put(&t, "%s{\"index\":%u", i ? "," : "", i);
        quoted(&t, "type", type ? type : "unknown");
        quoted(&t, "codec", avcodec_get_name(p->codec_id));
        quoted(&t, "language", tag(s->metadata, "language"));
        quoted(&t, "title", tag(s->metadata, "title"));
        put(&t, ",\"default\":%s,\"forced\":%s,\"impaired\":%s",
            s->disposition & AV_DISPOSITION_DEFAULT ? "true" : "false",
            s->disposition & AV_DISPOSITION_FORCED ? "true" : "false",
            s->disposition & AV_DISPOSITION_HEARING_IMPAIRED ? "true" : "false");
        put(&t, ",\"profile\":%d", p->profile);
        quoted(&t, "profileName", avcodec_profile_name(p->codec_id, p->profile));
        if (s->duration != AV_NOPTS_VALUE) put(&t, ",\"duration\":%lld", (long long) us(s->duration, s->time_base));
        if (p->codec_type == AVMEDIA_TYPE_VIDEO) {
            AVRational fps = s->avg_frame_rate.num ? s->avg_frame_rate : s->r_frame_rate;
            AVRational sar = p->sample_aspect_ratio.num ? p->sample_aspect_ratio : s->sample_aspect_ratio;
            const AVPixFmtDescriptor *pix = av_pix_fmt_desc_get(p->format);
            put(&t, ",\"width\":%d,\"height\":%d,\"fps\":%.3f,\"sar\":%.4f,\"depth\":%d,\"transfer\":%d,\"hdr10plus\":false",
                p->width, p->height, fps.den ? av_q2d(fps) : 0.0, sar.num && sar.den ? av_q2d(sar) : 1.0,
                pix ? pix->comp[0].depth : p->bits_per_raw_sample > 0 ? p->bits_per_raw_sample : 8, p->color_trc);
            for (int k = 0; k < s->nb_side_data; k++) {
                if (s->side_data[k].type != AV_PKT_DATA_DOVI_CONF) continue;
                const AVDOVIDecoderConfigurationRecord *dovi = (const void *) s->side_data[k].data;
                put(&t, ",\"doviProfile\":%d,\"doviCompatible\":%d", dovi->dv_profile, dovi->dv_bl_signal_compatibility_id);
            }
        } else if (p->codec_type == AVMEDIA_TYPE_AUDIO) {
            put(&t, ",\"channels\":%d,\"sampleRate\":%d", p->ch_layout.nb_channels, p->sample_rate);
        } else if (p->codec_type == AVMEDIA_TYPE_SUBTITLE) {
            put(&t, ",\"bitmap\":%s", desc && desc->props & AV_CODEC_PROP_BITMAP_SUB ? "true" : "false");
        } else if (p->codec_type == AVMEDIA_TYPE_ATTACHMENT) {
            quoted(&t, "mime", tag(s->metadata, "mimetype"));
            quoted(&t, "file", tag(s->metadata, "filename"));
        }
        put(&t, "}");
    }
    put(&t, "],\"chapters\":[");
    for (unsigned i = 0; i < f->nb_chapters; i++) {
        AVChapter *ch = f->chapters[i];
        put(&t, "%s{\"start\":%lld,\"end\":%lld", i ? "," : "",
            (long long) (us(ch->start, ch->time_base) - d->start), (long long) (us(ch->end, ch->time_base) - d->start));
        quoted(&t, "title", tag(ch->metadata, "title"));
        put(&t, "}");
    }
    put(&t, "]}");
    jbyteArray out = (*env)->NewByteArray(env, t.len);
    if (out) (*env)->SetByteArrayRegion(env, out, 0, t.len, (const jbyte *) t.s);
    free(t.s);
    return out;
}

jstring JNI(Demuxer, nError)(JNIEnv *env, jclass c, jlong h) {
    return (*env)->NewStringUTF(env, ((Demux *) (intptr_t) h)->error);
}

jbyteArray JNI(Demuxer, nExtradata)(JNIEnv *env, jclass c, jlong h, jint stream) {
    const AVCodecParameters *p = bradevex_params((Demux *) (intptr_t) h, stream);
    if (!p || p->extradata_size <= 0) return NULL;
    jbyteArray out = (*env)->NewByteArray(env, p->extradata_size);
    if (out) (*env)->SetByteArrayRegion(env, out, 0, p->extradata_size, (const jbyte *) p->extradata);
    return out;
}

/* Reads the next packet of a selected stream into d->pending, through the filter where there is one. */
static int next(Demux *d) {
    for (;;) {
        int err = av_read_frame(d->fmt, d->pkt);
        if (err < 0) return err;
        int i = d->pkt->stream_index;
        if (i >= (int) d->count || !__atomic_load_n(&d->selected[i], __ATOMIC_RELAXED) || d->pkt->size == 0) {
            av_packet_unref(d->pkt);
            continue;
        }
        if (d->bsf[i]) {
            if (av_bsf_send_packet(d->bsf[i], d->pkt) < 0) {
                av_packet_unref(d->pkt);
                continue;
            }
            err = av_bsf_receive_packet(d->bsf[i], d->pending);
            if (err < 0) continue;
            d->pending->stream_index = i;
        } else {
            av_packet_move_ref(d->pending, d->pkt);
        }
        if (d->pending->size > 0) return 0;
        av_packet_unref(d->pending);
    }
}

jint JNI(Demuxer, nRead)(JNIEnv *env, jclass c, jlong h, jobject buffer, jint capacity, jlongArray meta) {
    Demux *d = (Demux *) (intptr_t) h;
    enter(d, env);
    if (d->pending->size == 0) {
        int err = next(d);
        if (rethrow(d)) return -1;
        if (err == AVERROR_EOF) return 0;
        if (err < 0) return failed(d, err), -1;
    }
    AVPacket *p = d->pending;
    if (p->size > capacity) return -p->size;
    memcpy((*env)->GetDirectBufferAddress(env, buffer), p->data, p->size);
    AVRational base = d->fmt->streams[p->stream_index]->time_base;
    jlong m[5] = {p->stream_index,
        p->pts == AV_NOPTS_VALUE ? INT64_MIN : us(p->pts, base) - d->start,
        p->dts == AV_NOPTS_VALUE ? INT64_MIN : us(p->dts, base) - d->start,
        p->duration > 0 ? us(p->duration, base) : 0,
        (p->flags & AV_PKT_FLAG_KEY) != 0};
    (*env)->SetLongArrayRegion(env, meta, 0, 5, m);
    int size = p->size;
    av_packet_unref(p);
    return size;
}

jint JNI(Demuxer, nSeek)(JNIEnv *env, jclass c, jlong h, jlong timeUs, jint stream) {
    Demux *d = (Demux *) (intptr_t) h;
    enter(d, env);
    av_packet_unref(d->pending);
    int64_t at = timeUs + d->start;
    int err = stream >= 0 && stream < (int) d->count
        ? av_seek_frame(d->fmt, stream, av_rescale_q(at, AV_TIME_BASE_Q, d->fmt->streams[stream]->time_base), AVSEEK_FLAG_BACKWARD)
        : av_seek_frame(d->fmt, -1, at, AVSEEK_FLAG_BACKWARD);
    for (unsigned i = 0; i < d->count; i++) if (d->bsf[i]) av_bsf_flush(d->bsf[i]);
    /* Demuxer.seek declares no exception: a failure of Input only fails the seek. */
    if (d->thrown) (*env)->DeleteGlobalRef(env, d->thrown), d->thrown = NULL;
    return err < 0 ? failed(d, err) : 0;
}

void JNI(Demuxer, nSelect)(JNIEnv *env, jclass c, jlong h, jint stream, jboolean on) {
    Demux *d = (Demux *) (intptr_t) h;
    if (!d->selected || stream < 0 || stream >= (int) d->count) return;
    __atomic_store_n(&d->selected[stream], on ? 1 : 0, __ATOMIC_RELAXED);
    __atomic_store_n(&d->fmt->streams[stream]->discard, on ? AVDISCARD_DEFAULT : AVDISCARD_ALL, __ATOMIC_RELAXED);
}

void JNI(Demuxer, nAbort)(JNIEnv *env, jclass c, jlong h) {
    __atomic_store_n(&((Demux *) (intptr_t) h)->abort, 1, __ATOMIC_RELAXED);
}

void JNI(Demuxer, nClose)(JNIEnv *env, jclass c, jlong h) {
    Demux *d = (Demux *) (intptr_t) h;
    if (d->bsf) for (unsigned i = 0; i < d->count; i++) av_bsf_free(&d->bsf[i]);
    av_free(d->bsf);
    av_free(d->selected);
    avformat_close_input(&d->fmt);
    if (d->pb) av_freep(&d->pb->buffer);
    avio_context_free(&d->pb);
    av_packet_free(&d->pkt);
    av_packet_free(&d->pending);
    if (d->thrown) (*env)->DeleteGlobalRef(env, d->thrown);
    (*env)->DeleteGlobalRef(env, d->input);
    av_free(d);
}
