/*
 * The HUD's seek bar: a thin track with the buffered part, the played part in the accent colour,
 * and a marker at a pending seek target (a negative marker draws none). It is a focus target; the
 * track thickens while it holds focus.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public final class SeekBarView extends View {
    public final PlayerStyles styles;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Fractions of the duration, 0..1. */
    public float progress;
    public float buffered;
    public float marker = -1.0F;

    public SeekBarView(Context context, PlayerStyles styles) {
        super(context);
        this.styles = styles;
        setFocusable(true);
    }

    @Override
    protected final void onFocusChanged(boolean gainFocus, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        float left = getPaddingLeft() + styles.dp(10.0F);
        float right = getWidth() - getPaddingRight() - styles.dp(10.0F);
        float width = Math.max(0.0F, right - left);
        float centerY = getHeight() / 2.0F;
        float half = styles.dp(isFocused() ? 3.0F : 2.0F);
        paint.setColor(0x40FFFFFF);
        canvas.drawRoundRect(left, centerY - half, right, centerY + half, half, half, paint);
        paint.setColor(0x66FFFFFF);
        canvas.drawRoundRect(left, centerY - half, left + width * buffered, centerY + half, half, half, paint);
        paint.setColor(styles.accent);
        canvas.drawRoundRect(left, centerY - half, left + width * progress, centerY + half, half, half, paint);
        if (isFocused()) {
            canvas.drawCircle(left + width * progress, centerY, styles.dp(7.0F), paint);
        }
        if (marker >= 0.0F) {
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(left + width * marker, centerY, styles.dp(5.0F), paint);
        }
    }
}
