/*
 * Static helpers that read the scaled horizontal and vertical scroll factors from an Android
 * ViewConfiguration; these platform methods exist from API level 26.
 */
package unnamed;

import android.view.ViewConfiguration;

public abstract class ViewScrollFactors {
    public static float getHorizontalScrollFactor(ViewConfiguration viewConfiguration) {
        return viewConfiguration.getScaledHorizontalScrollFactor();
    }
    public static float getVerticalScrollFactor(ViewConfiguration viewConfiguration) {
        return viewConfiguration.getScaledVerticalScrollFactor();
    }
}
