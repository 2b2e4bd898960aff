/*
 * Turns touch drags into view rotation for a SceneRenderer. GestureDetector calls onDown and
 * onScroll, which track the last touch point, scale the movement by sensitivity and rotate it by
 * the current yaw before adding it to the rotation. The new pitch and yaw matrices are written
 * under a lock on the renderer, and taps are forwarded as clicks on the renderer's view.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class TouchRotationListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener, OrientationListener {
    public final float sensitivity;
    public final SceneRenderer renderer;
    /**
     * Volatile so that a value written by setYawOffset on one thread is seen by onScroll on
     * another.
     */
    public volatile float yaw;
    public final PointF lastTouch = new PointF();
    public final PointF rotation = new PointF();
    public final GestureDetector gestureDetector;

    public TouchRotationListener(Context context, SceneRenderer sceneRenderer) {
        this.renderer = sceneRenderer;
        this.sensitivity = 25.0f;
        this.gestureDetector = new GestureDetector(context, this);
        // Starts at π until setYawOffset supplies an offset.
        this.yaw = (float) Math.PI;
    }

    @Override
    public final void setYawOffset(float[] deviceOrientationFreeMatrix, float yawOffsetRadians) {
        // Only the offset is used; the matrix argument is ignored.
        this.yaw = -yawOffsetRadians;
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        this.lastTouch.set(x, y);
        // Returning true is required for GestureDetector to go on delivering scroll events for
        // this gesture.
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Movement is measured from lastTouch, not from distanceX or distanceY. A 50-pixel drag
        // becomes 2 units at sensitivity 25.
        float dx = (e2.getX() - this.lastTouch.x) / this.sensitivity;
        float dy = (e2.getY() - this.lastTouch.y) / this.sensitivity;

        this.lastTouch.set(e2.getX(), e2.getY());

        double currentYaw = this.yaw;
        float cosYaw = (float) Math.cos(currentYaw);
        float sinYaw = (float) Math.sin(currentYaw);

        // Pitch is clamped to +/-45 degrees.
        this.rotation.x -= cosYaw * dx - sinYaw * dy;
        // For example, with yaw 0 a 2-unit rightward drag lowers rotation.x by 2. With yaw π, cos
        // is -1, so the same drag raises it by 2.
        this.rotation.y = Math.max(-45.0f, Math.min(45.0f, cosYaw * dy + sinYaw * dx + this.rotation.y));

        SceneRenderer renderer = this.renderer;
        PointF rotation = this.rotation;
        // The lock keeps the renderer from reading pitch and the two matrices partway through an
        // update. The pitch axis uses the renderer's own yaw, not this.yaw.
        synchronized (renderer) {
            renderer.pitch = rotation.y;
            Matrix.setRotateM(
                    renderer.pitchMatrix,
                    0,
                    -renderer.pitch,
                    (float) Math.cos(renderer.yaw),
                    (float) Math.sin(renderer.yaw),
                    0.0f
            );
            Matrix.setRotateM(
                    renderer.yawMatrix,
                    0,
                    -rotation.x,
                    0.0f,
                    1.0f,
                    0.0f
            );
        }
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        return this.renderer.view.performClick();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
