/*
 * The video surface of one PlayerHolder, laid out by aspect mode (normal, zoom, stretch, 16:9,
 * 4:3), with the holder's own view (subtitles) over it. The first rendered frame runs the
 * first-frame hook once.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import kotlin.jvm.functions.Function0;

/**
 * Stacks the SurfaceView under the holder's overlay, both filling the frame at first; onLayout
 * then resizes only the surface, while the overlay always keeps the full frame.
 */
public final class PlayerVideoView extends FrameLayout {
    public final PlayerHolder engine;
    public final SurfaceView surface;
    public final View overlay;
    public String shape = "normal";
    public boolean floating;
    /**
     * Video width over height, written by PlayerVideoViewListener when the size changes; it stays
     * 0 until then, so modes that use it leave the surface filling the frame.
     */
    public float videoAspectRatio;
    public Function0 firstFrame;
    /**
     * Set once by markRendered and never cleared, so a hook that setFirstFrame receives later runs
     * at once.
     */
    public boolean rendered;

    public PlayerVideoView(Context context, PlayerHolder engine) {
        super(context);
        this.engine = engine;
        this.surface = new SurfaceView(context);
        addView(surface, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.overlay = engine.view();
        if (overlay != null) {
            addView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        engine.exoPlayer().setVideoSurfaceView(surface);
        // The listener reports the first frame through getFirstFrame().markRendered() and stores
        // new aspect ratios here before asking for a layout.
        engine.exoPlayer().addListener(new PlayerVideoViewListener(this));
    }

    public final PlayerHolder getPlayer() {
        return engine;
    }

    public final PlayerVideoView getFirstFrame() {
        return this;
    }

    /** Runs the first-frame hook once. */
    public final void markRendered() {
        if (rendered) return;
        rendered = true;
        Function0 hook = firstFrame;
        if (hook != null) hook.invoke();
    }

    public final void setFirstFrame(Function0 hook) {
        this.firstFrame = hook;
        // A hook set after the first frame has rendered runs straight away, because markRendered
        // returns early on any later call.
        if (rendered && hook != null) hook.invoke();
    }

    public final void setShape(String shape) {
        this.shape = shape;
        updateLayout();
    }

    public final void setFloating(boolean floating) {
        this.floating = floating;
        updateLayout();
    }

    public final void updateLayout() {
        // Only requests a pass; the shape and ratio take effect in onLayout.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        float ratio;
        switch (shape) {
            case "16:9": ratio = 16f / 9f; break;
            case "4:3": ratio = 4f / 3f; break;
            case "stretch": ratio = 0f; break;
            // "normal", "zoom" and any unknown mode use the video's own ratio.
            default: ratio = videoAspectRatio; break;
        }
        int w = width;
        int h = height;
        // A ratio of 0 (stretch, or no video size yet) or an empty frame leaves the surface at the
        // full frame size.
        if (ratio > 0f && width > 0 && height > 0) {
            boolean wider = ratio > (float) width / height;
            // Zoom fills the screen and crops; the other modes fit inside it.
            if (wider != shape.equals("zoom")) {
                h = Math.round(width / ratio);
            } else {
                w = Math.round(height * ratio);
            }
        }
        // Centres the surface; in zoom the offsets go negative (y = (1080 - 1440) / 2 = -180), so
        // the surface runs past the frame on both sides.
        int x = (width - w) / 2;
        int y = (height - h) / 2;
        surface.layout(x, y, x + w, y + h);
        if (overlay != null) {
            overlay.layout(0, 0, width, height);
        }
        // The holder receives the same rectangle the surface was given.
        engine.place(new Rect(x, y, x + w, y + h));
    }
}
