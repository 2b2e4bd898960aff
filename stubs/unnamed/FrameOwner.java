// Stand-in for media3's spherical SceneRenderer (package-private in exoplayer.video.spherical): the flag
// that its SurfaceTexture listener (FrameAvailableListener) sets when a new frame is available.
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FrameOwner {
    public final AtomicBoolean frameAvailable = new AtomicBoolean();
}
