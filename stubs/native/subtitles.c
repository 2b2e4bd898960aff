/*
 * Stand-in native library (see bradevex.h): Subtitles, a libass renderer. Text subtitle streams
 * (SubRip, ASS/SSA, WebVTT, mov_text...) go through their FFmpeg decoder, which gives ASS events,
 * into a libass track; render blends libass's images into ARGB and copies the drawn rectangle into
 * the caller's Bitmap with Bitmap.setPixels (no jnigraphics here). Bitmap subtitle streams (PGS,
 * DVD, DVB) are decoded to their pictures, which render scales into the picture rectangle.
 */
#include "bradevex.h"

#include <stdlib.h>
#include <string.h>
#include <ass/ass.h>

#define PICTURES 32

/* One decoded bitmap subtitle and when it shows, in milliseconds. */
typedef struct {
    int64_t start, end;
    AVSubtitle sub;
} Picture;

typedef struct {
    ASS_Library *lib;
    ASS_Renderer *renderer;
    ASS_Track *track;
    AVCodecContext *dec;
    int frameW, frameH;     /* the picture of the open track */
    int x, y, w, h, fw, fh; /* nPlace */
    double scale;
    int width, height;      /* of the bitmap last drawn into */
    int dirty;              /* placement or scale changed since the last render */
    Picture pictures[PICTURES]; /* of a bitmap track, in the order they start */
    int count;
    int64_t drawn;          /* start of the picture drawn last, INT64_MIN for none */
} Subs;

static void forget(Subs *s) {
    for (int i = 0; i < s->count; i++) avsubtitle_free(&s->pictures[i].sub);
    s->count = 0;
    s->drawn = INT64_MIN;
}

static void fonts(Subs *s, JNIEnv *env, jstring font, jstring family) {
    const char *path = (*env)->GetStringUTFChars(env, font, NULL);
    const char *name = (*env)->GetStringUTFChars(env, family, NULL);
    ass_set_fonts(s->renderer, path, name, ASS_FONTPROVIDER_NONE, NULL, 0);
    (*env)->ReleaseStringUTFChars(env, font, path);
    (*env)->ReleaseStringUTFChars(env, family, name);
}

jlong JNI(Subtitles, nCreate)(JNIEnv *env, jclass c, jstring font, jstring family) {
    Subs *s = calloc(1, sizeof *s);
    s->lib = ass_library_init();
    s->renderer = s->lib ? ass_renderer_init(s->lib) : NULL;
    if (!s->renderer) {
        if (s->lib) ass_library_done(s->lib);
        free(s);
        return 0;
    }
    s->scale = 1;
    s->drawn = INT64_MIN;
    fonts(s, env, font, family);
    return (jlong) (intptr_t) s;
}

void JNI(Subtitles, nAddFont)(JNIEnv *env, jclass c, jlong h, jstring name, jlong demuxer, jint stream) {
    Subs *s = (Subs *) (intptr_t) h;
    const AVCodecParameters *p = bradevex_params((Demux *) (intptr_t) demuxer, stream);
    if (!p || p->extradata_size <= 0) return;
    const char *file = (*env)->GetStringUTFChars(env, name, NULL);
    ass_add_font(s->lib, file, (const char *) p->extradata, p->extradata_size);
    (*env)->ReleaseStringUTFChars(env, name, file);
}

void JNI(Subtitles, nFontsReady)(JNIEnv *env, jclass c, jlong h, jstring font, jstring family) {
    fonts((Subs *) (intptr_t) h, env, font, family);
}

void JNI(Subtitles, nCloseTrack)(JNIEnv *env, jclass c, jlong h) {
    Subs *s = (Subs *) (intptr_t) h;
    if (s->track) ass_free_track(s->track);
    s->track = NULL;
    avcodec_free_context(&s->dec);
    forget(s);
    s->dirty = 1;
}

jboolean JNI(Subtitles, nOpenTrack)(JNIEnv *env, jclass c, jlong h, jlong demuxer, jint stream, jint frameW, jint frameH) {
    Subs *s = (Subs *) (intptr_t) h;
    JNI(Subtitles, nCloseTrack)(env, c, h);
    const AVCodecParameters *p = bradevex_params((Demux *) (intptr_t) demuxer, stream);
    const AVCodecDescriptor *desc = p ? avcodec_descriptor_get(p->codec_id) : NULL;
    const AVCodec *codec = p ? avcodec_find_decoder(p->codec_id) : NULL;
    if (!codec || p->codec_type != AVMEDIA_TYPE_SUBTITLE || !desc) return JNI_FALSE;
    int bitmap = (desc->props & AV_CODEC_PROP_BITMAP_SUB) != 0;
    s->dec = avcodec_alloc_context3(codec);
    avcodec_parameters_to_context(s->dec, p);
    s->dec->pkt_timebase = AV_TIME_BASE_Q;
    if (avcodec_open2(s->dec, codec, NULL) < 0 || (!bitmap && !s->dec->subtitle_header)) {
        avcodec_free_context(&s->dec);
        return JNI_FALSE;
    }
    if (!bitmap) {
        s->track = ass_new_track(s->lib);
        ass_process_codec_private(s->track, (char *) s->dec->subtitle_header, s->dec->subtitle_header_size);
    }
    s->frameW = frameW;
    s->frameH = frameH;
    return JNI_TRUE;
}

/* A replayed packet gives the same event again: the copy is dropped. */
static void dedupe(ASS_Track *t, int before) {
    for (int n = t->n_events - 1; n >= before && n > 0; n--) {
        ASS_Event *e = &t->events[n];
        for (int k = 0; k < n; k++) {
            ASS_Event *o = &t->events[k];
            if (o->Start == e->Start && o->Duration == e->Duration && o->Text && e->Text && !strcmp(o->Text, e->Text)) {
                ass_free_event(t, n);
                memmove(&t->events[n], &t->events[n + 1], (t->n_events - n - 1) * sizeof *e);
                t->n_events--;
                break;
            }
        }
    }
}

/* Keeps a decoded picture; a picture with no end ends at the next one, and one with no rects only ends the one before. */
static void keep(Subs *s, AVSubtitle *sub, int64_t pts, int64_t duration) {
    int64_t start = pts + sub->start_display_time;
    int64_t end = sub->end_display_time && sub->end_display_time != UINT32_MAX ? pts + sub->end_display_time
        : duration > 0 ? start + duration : INT64_MAX;
    int known = 0;
    for (int i = 0; i < s->count; i++) {
        if (s->pictures[i].start == start) known = 1;
        else if (s->pictures[i].start < start && s->pictures[i].end > start) s->pictures[i].end = start;
    }
    if (known || sub->num_rects == 0) {
        avsubtitle_free(sub);
        return;
    }
    if (s->count == PICTURES) {
        avsubtitle_free(&s->pictures[0].sub);
        memmove(&s->pictures[0], &s->pictures[1], (PICTURES - 1) * sizeof (Picture));
        s->count--;
    }
    s->pictures[s->count++] = (Picture) {start, end, *sub};
}

void JNI(Subtitles, nFeed)(JNIEnv *env, jclass c, jlong h, jobject buffer, jint size, jlong pts, jlong duration) {
    Subs *s = (Subs *) (intptr_t) h;
    if (!s->dec || size <= 0) return;
    AVPacket *pkt = bradevex_packet(env, buffer, size);
    pkt->pts = pkt->dts = pts;
    pkt->duration = duration;
    AVSubtitle sub;
    int got = 0;
    if (avcodec_decode_subtitle2(s->dec, &sub, &got, pkt) >= 0 && got) {
        if (!s->track) {
            keep(s, &sub, pts / 1000, duration / 1000);
        } else {
            int before = s->track->n_events;
            for (unsigned i = 0; i < sub.num_rects; i++) {
                if (!sub.rects[i]->ass) continue;
                long long end = sub.end_display_time != UINT32_MAX && sub.end_display_time > 0 ? sub.end_display_time : duration / 1000;
                ass_process_chunk(s->track, sub.rects[i]->ass, strlen(sub.rects[i]->ass), pts / 1000, end);
            }
            dedupe(s->track, before);
            avsubtitle_free(&sub);
        }
    }
    av_packet_free(&pkt);
}

void JNI(Subtitles, nFlush)(JNIEnv *env, jclass c, jlong h) {
    Subs *s = (Subs *) (intptr_t) h;
    if (s->track) ass_flush_events(s->track);
    if (s->dec) avcodec_flush_buffers(s->dec);
    forget(s);
    s->dirty = 1;
}

void JNI(Subtitles, nPlace)(JNIEnv *env, jclass c, jlong h, jint x, jint y, jint w, jint hh, jint fw, jint fh) {
    Subs *s = (Subs *) (intptr_t) h;
    s->x = x, s->y = y, s->w = w, s->h = hh, s->fw = fw, s->fh = fh;
    s->dirty = 1;
}

void JNI(Subtitles, nScale)(JNIEnv *env, jclass c, jlong h, jdouble factor) {
    Subs *s = (Subs *) (intptr_t) h;
    s->scale = factor;
    s->dirty = 1;
}

/* Blends one libass image (an alpha mask of one colour) over non-premultiplied ARGB. */
static void blend(uint32_t *out, int stride, int left, int top, const ASS_Image *img) {
    unsigned r = img->color >> 24, g = img->color >> 16 & 255, b = img->color >> 8 & 255, opacity = 255 - (img->color & 255);
    for (int y = 0; y < img->h; y++) {
        uint32_t *row = out + (img->dst_y - top + y) * stride + img->dst_x - left;
        const unsigned char *mask = img->bitmap + y * img->stride;
        for (int x = 0; x < img->w; x++) {
            unsigned a = mask[x] * opacity / 255;
            if (!a) continue;
            uint32_t d = row[x];
            unsigned da = d >> 24, keep = da * (255 - a) / 255, oa = a + keep;
            unsigned or = (r * a + (d >> 16 & 255) * keep) / oa, og = (g * a + (d >> 8 & 255) * keep) / oa,
                ob = (b * a + (d & 255) * keep) / oa;
            row[x] = oa << 24 | or << 16 | og << 8 | ob;
        }
    }
}

/* Copies the drawn rectangle into the Bitmap and gives its bounds: the result 1 of render. */
static jint copy(JNIEnv *env, jobject bitmap, jclass bc, jintArray bounds, uint32_t *argb, int left, int top, int w, int h) {
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    if (pixels) {
        (*env)->SetIntArrayRegion(env, pixels, 0, w * h, (const jint *) argb);
        (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V"),
            pixels, 0, w, left, top, w, h);
        (*env)->DeleteLocalRef(env, pixels);
    }
    free(argb);
    if (!pixels || (*env)->ExceptionCheck(env)) return (*env)->ExceptionClear(env), 2;
    jint box[4] = {left, top, left + w, top + h};
    (*env)->SetIntArrayRegion(env, bounds, 0, 4, box);
    return 1;
}

/* The bitmap picture showing now, scaled from the stream's size into the picture rectangle. */
static jint picture(JNIEnv *env, Subs *s, jlong now, jobject bitmap, jclass bc, jintArray bounds, int px, int py, int pw, int ph) {
    Picture *p = NULL;
    for (int i = 0; i < s->count; i++) if (s->pictures[i].start <= now && now < s->pictures[i].end) p = &s->pictures[i];
    int64_t start = p ? p->start : INT64_MIN;
    if (start == s->drawn && !s->dirty) return 0;
    s->drawn = start;
    s->dirty = 0;
    if (!p) return 2;
    int sw = s->dec->width > 0 ? s->dec->width : s->frameW, sh = s->dec->height > 0 ? s->dec->height : s->frameH;
    if (sw <= 0 || sh <= 0) return 2;
    int left = INT32_MAX, top = INT32_MAX, right = INT32_MIN, bottom = INT32_MIN;
    for (unsigned i = 0; i < p->sub.num_rects; i++) {
        AVSubtitleRect *r = p->sub.rects[i];
        if (r->type != SUBTITLE_BITMAP || r->w <= 0 || r->h <= 0) continue;
        int x0 = px + (int) ((int64_t) r->x * pw / sw), y0 = py + (int) ((int64_t) r->y * ph / sh);
        int x1 = px + (int) ((int64_t) (r->x + r->w) * pw / sw), y1 = py + (int) ((int64_t) (r->y + r->h) * ph / sh);
        if (x0 < left) left = x0;
        if (y0 < top) top = y0;
        if (x1 > right) right = x1;
        if (y1 > bottom) bottom = y1;
    }
    if (left < 0) left = 0;
    if (top < 0) top = 0;
    if (right > s->width) right = s->width;
    if (bottom > s->height) bottom = s->height;
    if (right <= left || bottom <= top) return 2;
    int w = right - left, h = bottom - top;
    uint32_t *argb = calloc((size_t) w * h, sizeof *argb);
    for (unsigned i = 0; i < p->sub.num_rects; i++) {
        AVSubtitleRect *r = p->sub.rects[i];
        if (r->type != SUBTITLE_BITMAP || r->w <= 0 || r->h <= 0) continue;
        const uint32_t *palette = (const uint32_t *) r->data[1];
        for (int y = top; y < bottom; y++) {
            int sy = (int) ((int64_t) (y - py) * sh / ph) - r->y;
            if (sy < 0 || sy >= r->h) continue;
            for (int x = left; x < right; x++) {
                int sx = (int) ((int64_t) (x - px) * sw / pw) - r->x;
                if (sx < 0 || sx >= r->w) continue;
                uint32_t c = palette[r->data[0][sy * r->linesize[0] + sx]];
                if (c >> 24) argb[(y - top) * w + x - left] = c;
            }
        }
    }
    return copy(env, bitmap, bc, bounds, argb, left, top, w, h);
}

jint JNI(Subtitles, nRender)(JNIEnv *env, jclass c, jlong h, jlong now, jobject bitmap, jintArray bounds) {
    Subs *s = (Subs *) (intptr_t) h;
    jclass bc = (*env)->GetObjectClass(env, bitmap);
    int width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getWidth", "()I"));
    int height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getHeight", "()I"));
    if (!s->dec || width <= 0 || height <= 0) return 2;
    if (width != s->width || height != s->height) s->dirty = 1;
    s->width = width, s->height = height;
    int pw = s->w > 0 ? s->w : width, ph = s->h > 0 ? s->h : height;
    int px = s->w > 0 ? s->x : 0, py = s->h > 0 ? s->y : 0;
    if (!s->track) return picture(env, s, now, bitmap, bc, bounds, px, py, pw, ph);
    ass_set_frame_size(s->renderer, width, height);
    ass_set_margins(s->renderer, py, height - py - ph, px, width - px - pw);
    ass_set_use_margins(s->renderer, 0);
    ass_set_storage_size(s->renderer, s->fw > 0 ? s->fw : s->frameW, s->fh > 0 ? s->fh : s->frameH);
    ass_set_font_scale(s->renderer, s->scale);
    int change = 0;
    ASS_Image *img = ass_render_frame(s->renderer, s->track, now, &change);
    if (!change && !s->dirty) return 0;
    s->dirty = 0;
    if (!img) return 2;
    int left = width, top = height, right = 0, bottom = 0;
    for (ASS_Image *i = img; i; i = i->next) {
        if (i->w <= 0 || i->h <= 0) continue;
        if (i->dst_x < left) left = i->dst_x;
        if (i->dst_y < top) top = i->dst_y;
        if (i->dst_x + i->w > right) right = i->dst_x + i->w;
        if (i->dst_y + i->h > bottom) bottom = i->dst_y + i->h;
    }
    if (right <= left || bottom <= top) return 2;
    uint32_t *argb = calloc((size_t) (right - left) * (bottom - top), sizeof *argb);
    for (ASS_Image *i = img; i; i = i->next) if (i->w > 0 && i->h > 0) blend(argb, right - left, left, top, i);
    return copy(env, bitmap, bc, bounds, argb, left, top, right - left, bottom - top);
}

void JNI(Subtitles, nClose)(JNIEnv *env, jclass c, jlong h) {
    Subs *s = (Subs *) (intptr_t) h;
    JNI(Subtitles, nCloseTrack)(env, c, h);
    ass_renderer_done(s->renderer);
    ass_library_done(s->lib);
    free(s);
}
