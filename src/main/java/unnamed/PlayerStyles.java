/*
 * The player HUD's look: the accent colour (with the drawables that follow it), dp conversion, and
 * the text, background and icon-button factories that PlayerOverlay, PlayerControlsView and
 * OptionsPanel build their views with. Icon buttons carry a LayerDrawable background whose layer 1
 * is the icon, so PlayerOverlay can swap the icon in place.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.bradevex.tv.R;

import java.util.ArrayList;

public final class PlayerStyles {
    public static Typeface bodyTypeface = Typeface.DEFAULT;
    public static Typeface boldTypeface = Typeface.DEFAULT_BOLD;

    public final Context context;
    public int accent = 0xFFC49A45;
    /** Focus fills drawn in the accent; PlayerOverlay recolours them when the accent changes. */
    public final ArrayList<GradientDrawable> accentDrawables = new ArrayList<>();

    public PlayerStyles(Context context) {
        this.context = context;
        try {
            Typeface base = context.getResources().getFont(R.font.noto_sans);
            bodyTypeface = base;
            boldTypeface = Typeface.create(base, Typeface.BOLD);
        } catch (RuntimeException e) {
            // The plain system faces stay when the font cannot be loaded.
        }
    }

    public final int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics()));
    }

    public final TextView createTextView(float sp, Typeface typeface, int color) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setTypeface(typeface);
        text.setTextColor(color);
        text.setIncludeFontPadding(false);
        return text;
    }

    public final GradientDrawable roundedBackground(int fill, float radiusDp, int stroke, float strokeDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setCornerRadius(dp(radiusDp));
        if (strokeDp > 0.0F) {
            drawable.setStroke(dp(strokeDp), stroke);
        }
        return drawable;
    }

    /**
     * A focusable button of the given height. Layer 0 of its background is the accent fill while
     * focused (registered in accentDrawables), layer 1 the icon. Without a label it is a square
     * with the icon centred; with one, the icon sits at the start and the label follows it.
     */
    public final TextView createIconButton(int iconRes, String label, float heightDp) {
        int height = dp(heightDp);
        TextView button = createTextView(15.0F, boldTypeface, 0xFFFFFFFF);
        button.setTextColor(iconTint());
        button.setFocusable(true);
        button.setClickable(true);
        button.setSingleLine(true);
        button.setGravity(Gravity.CENTER);
        button.setText(label);

        StateListDrawable fill = new StateListDrawable();
        GradientDrawable focused = roundedBackground(accent, heightDp / 2.0F, 0, 0.0F);
        accentDrawables.add(focused);
        fill.addState(new int[]{android.R.attr.state_focused}, focused);
        fill.addState(new int[0], new ColorDrawable(0));
        Drawable icon = context.getDrawable(iconRes);
        if (icon == null) {
            icon = new ColorDrawable(0);
        }
        icon.setTintList(iconTint());
        LayerDrawable background = new LayerDrawable(new Drawable[]{fill, icon});
        int iconSize = Math.round(height * 0.5F);
        background.setLayerSize(1, iconSize, iconSize);
        if (label.isEmpty()) {
            background.setLayerGravity(1, Gravity.CENTER);
            button.setMinWidth(height);
            button.setPadding(0, 0, 0, 0);
        } else {
            int inset = Math.round(height * 0.3F);
            background.setLayerGravity(1, Gravity.START | Gravity.CENTER_VERTICAL);
            background.setLayerInsetStart(1, inset);
            button.setPadding(inset + iconSize + dp(8.0F), 0, dp(16.0F), 0);
        }
        button.setBackground(background);
        button.setLayoutParams(new LinearLayout.LayoutParams(label.isEmpty() ? height : LinearLayout.LayoutParams.WRAP_CONTENT, height));
        return button;
    }

    /** The scrim behind a bar: dark at the screen edge, clear toward the middle. */
    public static Drawable createGradient(boolean bottom) {
        return new GradientDrawable(bottom ? GradientDrawable.Orientation.BOTTOM_TOP : GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xCC000000, 0x66000000, 0x00000000});
    }

    /** Dark on the accent fill while focused, white otherwise. */
    public static ColorStateList iconTint() {
        return new ColorStateList(new int[][]{new int[]{android.R.attr.state_focused}, new int[0]},
                new int[]{0xFF0D0B10, 0xFFFFFFFF});
    }
}
