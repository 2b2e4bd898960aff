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

    public VideoSurfaceCallbacks(PlayerImpl playerImpl) {
        this.player = playerImpl;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i2) {
        // A new Surface wraps the texture and is also stored in ownedSurface, which marks it as
        // created by this listener.
        Surface surface = new Surface(surfaceTexture);
        PlayerImpl playerImpl = this.player;
        playerImpl.setVideoSurface(surface);
        playerImpl.ownedSurface = surface;
        playerImpl.handleSurfaceSizeChanged(i, i2);
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        PlayerImpl playerImpl = this.player;
        playerImpl.setVideoSurface(null);
        playerImpl.handleSurfaceSizeChanged(0, 0);
        // Returning true tells TextureView that the SurfaceTexture may be released once this
        // method returns.
        return true;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {
        this.player.handleSurfaceSizeChanged(i, i2);
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
        // The pixel format i is ignored; only the width and height are passed on.
        this.player.handleSurfaceSizeChanged(i2, i3);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        PlayerImpl playerImpl = this.player;
        // Holder events change the surface only while surfaceHolderSet is true, but
        // surfaceDestroyed always reports a size of 0x0.
        if (playerImpl.surfaceHolderSet) {
            playerImpl.setVideoSurface(surfaceHolder.getSurface());
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        PlayerImpl playerImpl = this.player;
        if (playerImpl.surfaceHolderSet) {
            playerImpl.setVideoSurface(null);
        }
        playerImpl.handleSurfaceSizeChanged(0, 0);
    }
}
