/*
 * Maps each animation frame's float value to an integer alpha, for example 0.5 to 127. It applies
 * that alpha to both drawables of the shared fade state and redraws the view.
 */
package unnamed;

import android.animation.ValueAnimator;

public final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final FadeState state;

    public AlphaUpdateListener(FadeState state) {
        super();
        this.state = state;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        int alpha = (int) ((Float) animator.getAnimatedValue() * 255.0F);
        FadeState fadeState = this.state;
        fadeState.primary.setAlpha(alpha);
        fadeState.secondary.setAlpha(alpha);
        fadeState.view.invalidate();
    }
}
