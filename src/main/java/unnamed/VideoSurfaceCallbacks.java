/*
 * Forwards surface lifecycle events from both a SurfaceHolder and a TextureView to PlayerImpl.
 * Each event sets or clears the player's video surface and reports the surface size, which drops
 * to 0x0 once the surface is gone.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

public final class VideoSurfaceCallbacks implements VideoRendererEventListener, AudioRendererEventListener, SurfaceHolder.Callback, TextureView.SurfaceTextureListener {

    public final PlayerImpl player;

    public VideoSurfaceCallbacks(PlayerImpl player) {
        this.player = player;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A new Surface wraps the texture and is also stored in ownedSurface, which marks it as
        // created by this listener.
        Surface surface = new Surface(surfaceTexture);
        player.setVideoSurface(surface);
        player.ownedSurface = surface;
        player.handleSurfaceSizeChanged(width, height);
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        player.setVideoSurface(null);
        player.handleSurfaceSizeChanged(0, 0);
        // Returning true tells TextureView that the SurfaceTexture may be released once this
        // method returns.
        return true;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        this.player.handleSurfaceSizeChanged(width, height);
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // The pixel format is ignored; only the width and height are passed on.
        this.player.handleSurfaceSizeChanged(width, height);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Holder events change the surface only while surfaceHolderSet is true, but
        // surfaceDestroyed always reports a size of 0x0.
        if (player.surfaceHolderSet) {
            player.setVideoSurface(surfaceHolder.getSurface());
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (player.surfaceHolderSet) {
            player.setVideoSurface(null);
        }
        player.handleSurfaceSizeChanged(0, 0);
    }
}
