/*
 * Sets the owner's frameAvailable flag to true each time the SurfaceTexture signals a new frame.
 * The flag is never cleared here.
 */
package unnamed;

import android.graphics.SurfaceTexture;

public final class FrameAvailableListener
implements SurfaceTexture.OnFrameAvailableListener {
    public final FrameOwner owner;

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        this.owner.frameAvailable.set(true);
    }

    public FrameAvailableListener(FrameOwner frameOwner) {
        this.owner = frameOwner;
    }
}
