/*
 * The HUD's card: the next-episode card ("card" layout, bottom end, the image filling the card
 * under the texts) and the start toast ("toast" layout, top start, a poster beside the texts).
 * It holds the kicker, title, meta, episode, plot and note lines, a row of buttons whose clicks go
 * to the callback with the button id, and a progress line along the bottom edge that PlayerOverlay
 * scales from 0 to 1.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.functions.Function1;

public final class HudCardView extends FrameLayout {
    public boolean toast;
    public final PlayerStyles styles;
    public final PlaybackHelper loader;
    public final Function1 callback;
    public final FrameLayout imageFrame;
    public final ImageView image;
    public final PosterImageView poster;
    public final View scrim;
    public final LinearLayout column;
    public final TextView kicker;
    public final TextView title;
    public final TextView meta;
    public final TextView episode;
    public final TextView plot;
    public final TextView noteText;
    public final LinearLayout buttons;
    public final View progressLine;
    /** Layout flag and button JSON of the buttons built last; "" before the first build. */
    public String buttonsKey = "";

    public HudCardView(Context context, PlayerStyles styles, PlaybackHelper loader, Function1 callback) {
        super(context);
        this.styles = styles;
        this.loader = loader;
        this.callback = callback;
        setBackground(styles.roundedBackground(0xF214141A, 14.0F, 0x24FFFFFF, 1.0F));
        setOutlineProvider(new RoundOutlineProvider(styles.dp(14.0F)));
        setClipToOutline(true);

        imageFrame = new FrameLayout(context);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageFrame.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scrim = new View(context);
        scrim.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x00000000, 0x9914141A, 0xF214141A}));
        imageFrame.addView(scrim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        poster = new PosterImageView(context);
        imageFrame.addView(poster, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(imageFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        kicker = line(12.0F, PlayerStyles.boldTypeface, styles.accent, 1);
        title = line(17.0F, PlayerStyles.boldTypeface, 0xFFFFFFFF, 1);
        meta = line(12.0F, PlayerStyles.bodyTypeface, 0xC7FFFFFF, 1);
        episode = line(14.0F, PlayerStyles.bodyTypeface, 0xFFFFFFFF, 1);
        plot = line(12.0F, PlayerStyles.bodyTypeface, 0xC7FFFFFF, 2);
        noteText = line(12.0F, PlayerStyles.boldTypeface, styles.accent, 1);
        buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = styles.dp(8.0F);
        column.addView(buttons, buttonsParams);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        progressLine = new View(context);
        progressLine.setPivotX(0.0F);
        progressLine.setBackgroundColor(styles.accent);
        progressLine.setVisibility(GONE);
        addView(progressLine, new LayoutParams(LayoutParams.MATCH_PARENT, styles.dp(3.0F), Gravity.BOTTOM));
        setVisibility(GONE);
        applyLayout();
    }

    private TextView line(float sp, android.graphics.Typeface typeface, int color, int maxLines) {
        TextView text = styles.createTextView(sp, typeface, color);
        text.setMaxLines(maxLines);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setPadding(0, styles.dp(2.0F), 0, 0);
        column.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return text;
    }

    /**
     * "card": the image fills the card under a scrim and the texts sit at the bottom; "toast": a
     * poster strip at the start and the texts beside it.
     */
    public final void applyLayout() {
        int pad = styles.dp(toast ? 12.0F : 16.0F);
        LayoutParams frameParams = (LayoutParams) imageFrame.getLayoutParams();
        LayoutParams columnParams = (LayoutParams) column.getLayoutParams();
        if (toast) {
            frameParams.width = LayoutParams.WRAP_CONTENT;
            frameParams.height = LayoutParams.MATCH_PARENT;
            columnParams.gravity = Gravity.CENTER_VERTICAL;
            columnParams.setMarginStart(styles.dp(100.0F));
            scrim.setVisibility(GONE);
        } else {
            frameParams.width = LayoutParams.MATCH_PARENT;
            frameParams.height = LayoutParams.MATCH_PARENT;
            columnParams.gravity = Gravity.BOTTOM;
            columnParams.setMarginStart(0);
            scrim.setVisibility(VISIBLE);
        }
        column.setPadding(pad, pad, pad, pad);
        imageFrame.setLayoutParams(frameParams);
        column.setLayoutParams(columnParams);
    }

    public static void setTextOrHide(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    /** Gives focus to the button whose tag is the id, if there is one. */
    public final void focusButton(String id) {
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i);
            if (id.equals(button.getTag()) && button.isFocusable() && button.isEnabled()) {
                button.requestFocus();
                return;
            }
        }
    }

    /**
     * The view that focus should go to inside the card: the focused button, else the first enabled
     * button, else the card itself when it has none.
     */
    public final View currentFocus() {
        View focused = buttons.findFocus();
        if (focused != null) {
            return focused;
        }
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i);
            if (button.getVisibility() == VISIBLE && button.isFocusable() && button.isEnabled()) {
                return button;
            }
        }
        return this;
    }
}
