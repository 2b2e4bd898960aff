/*
 * Stand-in for RecyclerView's package-private FastScroller (androidx.recyclerview.widget): only
 * the fade animator, its state (0 out, 1 fading in, 2 in, 3 fading out), the thumb and track
 * drawables and the view that TaskRunnable kind 0 and AlphaUpdateListener use.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;

public class FadeState {
    public ValueAnimator animator;
    public byte state;
    public Drawable primary;
    public Drawable secondary;
    public View view;
}
