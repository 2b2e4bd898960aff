/*
 * The poster in the HUD's toast card: an ImageView that keeps the 2:3 shape of a poster, taking
 * its width from the height it is given.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

public final class PosterImageView extends ImageView {
    public PosterImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = Math.round(height * 2.0F / 3.0F);
        setMeasuredDimension(width, height);
    }
}
