// Stand-in for the surface part of media3's ExoPlayerImpl (package-private there), which
// VideoSurfaceCallbacks drives: the video surface is set on the wrapped player, and the surface this
// listener created, whether a SurfaceHolder is in use, and the last surface size are kept here.
package unnamed;

import android.view.Surface;

import androidx.media3.exoplayer.ExoPlayer;

public final class PlayerImpl {
    public final ExoPlayer player;
    public Surface ownedSurface;
    public boolean surfaceHolderSet;
    public int surfaceWidth;
    public int surfaceHeight;

    public PlayerImpl(ExoPlayer player) {
        this.player = player;
    }

    public void setVideoSurface(Surface surface) {
        player.setVideoSurface(surface);
    }

    public void handleSurfaceSizeChanged(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }
}
