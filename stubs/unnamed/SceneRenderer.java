// Stand-in for media3's SphericalGLSurfaceView.Renderer (a private class there): the touch pitch and
// yaw with their rotation matrices, which TouchRotationListener writes under a lock on this object,
// and the view that taps are passed to as clicks.
package unnamed;

import android.view.View;

public final class SceneRenderer {
    public final View view;
    public float pitch;
    public float yaw;
    public final float[] pitchMatrix = new float[16];
    public final float[] yawMatrix = new float[16];

    public SceneRenderer(View view) {
        this.view = view;
        android.opengl.Matrix.setIdentityM(pitchMatrix, 0);
        android.opengl.Matrix.setIdentityM(yawMatrix, 0);
    }
}
