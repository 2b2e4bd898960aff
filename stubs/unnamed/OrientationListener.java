// Stand-in for media3's OrientationListener.Listener (package-private in exoplayer.video.spherical),
// under the name and member TouchRotationListener uses: the device orientation and its yaw offset.
package unnamed;

public interface OrientationListener {
    void setYawOffset(float[] deviceOrientationFreeMatrix, float yawOffsetRadians);
}
