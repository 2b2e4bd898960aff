/*
 * Stand-in native library (see bradevex.h): VideoCodec, an FFmpeg video decoder per picture stream
 * that takes Annex B packets as the demuxer gives them and hands out owned frames. Drawing a frame
 * into a Surface is a plain stand-in: no ANativeWindow here, so 8-bit 4:2:0 frames are turned into
 * ARGB and drawn with Surface.lockCanvas, Canvas.drawBitmap and unlockCanvasAndPost.
 */
#include "bradevex.h"

#include <stdlib.h>

jlong JNI(VideoCodec, nOpen)(JNIEnv *env, jclass c, jlong demuxer, jint stream) {
    const AVCodecParameters *p = bradevex_params((Demux *) (intptr_t) demuxer, stream);
    const AVCodec *codec = p ? avcodec_find_decoder(p->codec_id) : NULL;
    if (!codec || p->codec_type != AVMEDIA_TYPE_VIDEO) return 0;
    AVCodecContext *ctx = avcodec_alloc_context3(codec);
    if (avcodec_parameters_to_context(ctx, p) < 0) goto fail;
    ctx->pkt_timebase = AV_TIME_BASE_Q;
    ctx->thread_count = 2;
    if (avcodec_open2(ctx, codec, NULL) < 0) goto fail;
    return (jlong) (intptr_t) ctx;
fail:
    avcodec_free_context(&ctx);
    return 0;
}

jint JNI(VideoCodec, nSend)(JNIEnv *env, jclass c, jlong h, jobject data, jint size, jlong time, jboolean noPts) {
    AVCodecContext *ctx = (AVCodecContext *) (intptr_t) h;
    int err;
    if (size <= 0) {
        err = avcodec_send_packet(ctx, NULL);
    } else {
        AVPacket *pkt = bradevex_packet(env, data, size);
        pkt->pts = noPts ? AV_NOPTS_VALUE : time;
        pkt->dts = noPts ? time : AV_NOPTS_VALUE;
        err = avcodec_send_packet(ctx, pkt);
        av_packet_free(&pkt);
    }
    return err == AVERROR(EAGAIN) ? 1 : err == AVERROR_EOF ? 0 : err;
}

jlong JNI(VideoCodec, nReceive)(JNIEnv *env, jclass c, jlong h, jlongArray out) {
    AVCodecContext *ctx = (AVCodecContext *) (intptr_t) h;
    AVFrame *f = av_frame_alloc();
    if (avcodec_receive_frame(ctx, f) < 0) {
        av_frame_free(&f);
        return 0;
    }
    AVRational sar = f->sample_aspect_ratio;
    jlong info[4] = {f->best_effort_timestamp == AV_NOPTS_VALUE ? INT64_MIN : f->best_effort_timestamp,
        f->width, f->height, sar.num > 0 && sar.den > 0 ? av_rescale(1000000, sar.num, sar.den) : 1000000};
    (*env)->SetLongArrayRegion(env, out, 0, 4, info);
    return (jlong) (intptr_t) f;
}

void JNI(VideoCodec, nFree)(JNIEnv *env, jclass c, jlong frame) {
    AVFrame *f = (AVFrame *) (intptr_t) frame;
    av_frame_free(&f);
}

void JNI(VideoCodec, nFlush)(JNIEnv *env, jclass c, jlong h) {
    avcodec_flush_buffers((AVCodecContext *) (intptr_t) h);
}

void JNI(VideoCodec, nHurry)(JNIEnv *env, jclass c, jlong h, jboolean on) {
    AVCodecContext *ctx = (AVCodecContext *) (intptr_t) h;
    __atomic_store_n(&ctx->skip_loop_filter, on ? AVDISCARD_ALL : AVDISCARD_DEFAULT, __ATOMIC_RELAXED);
    __atomic_store_n(&ctx->skip_frame, on ? AVDISCARD_NONREF : AVDISCARD_DEFAULT, __ATOMIC_RELAXED);
}

/* The stand-in holds no native window, so there is nothing to drop. */
void JNI(VideoCodec, nRelease)(JNIEnv *env, jclass c, jlong h) {
}

static int clamp(int v) {
    return v < 0 ? 0 : v > 255 ? 255 : v;
}

jboolean JNI(VideoCodec, nRender)(JNIEnv *env, jclass c, jlong h, jlong frame, jobject surface) {
    AVFrame *f = (AVFrame *) (intptr_t) frame;
    if (!f || !surface || (f->format != AV_PIX_FMT_YUV420P && f->format != AV_PIX_FMT_YUVJ420P)) return JNI_FALSE;
    int w = f->width, hgt = f->height;
    jintArray pixels = (*env)->NewIntArray(env, w * hgt);
    if (!pixels) return (*env)->ExceptionClear(env), JNI_FALSE;
    jint *argb = (*env)->GetPrimitiveArrayCritical(env, pixels, NULL);
    for (int y = 0; y < hgt; y++) {
        const uint8_t *ly = f->data[0] + y * f->linesize[0];
        const uint8_t *lu = f->data[1] + (y / 2) * f->linesize[1], *lv = f->data[2] + (y / 2) * f->linesize[2];
        for (int x = 0; x < w; x++) {
            int l = (ly[x] - 16) * 298, u = lu[x / 2] - 128, v = lv[x / 2] - 128;
            argb[y * w + x] = (jint) (0xff000000u | clamp((l + 409 * v + 128) >> 8) << 16
                | clamp((l - 100 * u - 208 * v + 128) >> 8) << 8 | clamp((l + 516 * u + 128) >> 8));
        }
    }
    (*env)->ReleasePrimitiveArrayCritical(env, pixels, argb, 0);
    jclass sc = (*env)->GetObjectClass(env, surface);
    jobject canvas = (*env)->CallObjectMethod(env, surface,
        (*env)->GetMethodID(env, sc, "lockCanvas", "(Landroid/graphics/Rect;)Landroid/graphics/Canvas;"), NULL);
    jboolean drawn = JNI_FALSE;
    if (!(*env)->ExceptionCheck(env) && canvas) {
        jclass cc = (*env)->GetObjectClass(env, canvas);
        /* the frame fills the window */
        jint cw = (*env)->CallIntMethod(env, canvas, (*env)->GetMethodID(env, cc, "getWidth", "()I"));
        jint ch = (*env)->CallIntMethod(env, canvas, (*env)->GetMethodID(env, cc, "getHeight", "()I"));
        if (cw > 0 && ch > 0) (*env)->CallVoidMethod(env, canvas, (*env)->GetMethodID(env, cc, "scale", "(FF)V"), cw / (float) w, ch / (float) hgt);
        (*env)->CallVoidMethod(env, canvas, (*env)->GetMethodID(env, cc, "drawBitmap", "([IIIFFIIZLandroid/graphics/Paint;)V"),
            pixels, 0, w, 0.0f, 0.0f, w, hgt, JNI_FALSE, NULL);
        drawn = !(*env)->ExceptionCheck(env);
        (*env)->ExceptionClear(env);
        (*env)->CallVoidMethod(env, surface,
            (*env)->GetMethodID(env, sc, "unlockCanvasAndPost", "(Landroid/graphics/Canvas;)V"), canvas);
    }
    (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, pixels);
    return drawn && !(*env)->ExceptionCheck(env);
}

void JNI(VideoCodec, nClose)(JNIEnv *env, jclass c, jlong h) {
    AVCodecContext *ctx = (AVCodecContext *) (intptr_t) h;
    avcodec_free_context(&ctx);
}
