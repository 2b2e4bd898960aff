/*
 * Builds a rounded card overlay from stacked layers: a cover image, a bottom gradient scrim, a
 * three-line caption, a pill showing what plays next, and a border drawn as foreground. bind reads
 * a JSON object to set the accent color, the caption texts, a forced focus flag and the optional
 * next pill, then calls updateFocusState. updateFocusState thickens and tints the border while the
 * view or the bound flag is focused. It fades the caption and scrim out only when nothing keeps
 * them visible, and queues hideRunnable three seconds after focus is lost. D-pad keys are either
 * consumed or handed to the host for focus moves and expansion.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

public final class MiniCardView extends FrameLayout {
    public static final int DEFAULT_STATE;
    public final ImageView coverView;
    public final View scrim;
    public final LinearLayout captionLayout;
    public final TextView codeView;
    public final TextView titleView;
    public final TextView subtitleView;
    /**
     * Default accent until bind parses one. bind keeps the current value whenever the incoming
     * accent is empty or cannot be parsed, and updateFocusState paints the focused border with it.
     */
    public int accentColor = 0xFFC49A45;
    public final LinearLayout nextLayout;
    public final TextView noteView;
    public final TextView episodeView;
    public final GradientDrawable focusBorder;
    /**
     * Posted by updateFocusState three seconds after focus is lost and removed again on every
     * focus update, so at most one post made there is pending.
     */
    public final HideTask hideRunnable = new HideTask(this, (byte)1);
    /**
     * Set from the bound JSON. It counts as focus for the border and the caption fade even when
     * the view itself has no focus.
     */
    public boolean focused;
    public final BoundAction host;

    static {
        DEFAULT_STATE = 0;
    }

    public MiniCardView(Context context, BoundAction host) {
        super(context);
        this.host = host;
        // Starts out of the focus order; setSelectable turns it on.
        setFocusable(false);
        setContentDescription("mini");
        // Clipping to the 14 dp round outline trims the cover and scrim to the same corners the
        // border draws.
        setOutlineProvider(new RoundOutlineProvider((float)dpToPx(context, 14)));
        setClipToOutline(true);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Hidden until setCover gets a non-null drawable.
        coverView.setVisibility(View.GONE);
        addView(coverView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        scrim = new View(context);
        scrim.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, -1728053248, -436207616}));
        // The scrim covers only the bottom 100 dp, and the caption is added after it, so the
        // caption draws on top.
        addView(scrim, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(context, 100), Gravity.BOTTOM));
        captionLayout = new LinearLayout(context);
        captionLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = dpToPx(context, 14);
        captionLayout.setPadding(padding, 0, padding, dpToPx(context, 14));
        codeView = createTextView(context, 11f, true);
        captionLayout.addView(codeView);
        titleView = createTextView(context, 15f, true);
        captionLayout.addView(titleView);
        subtitleView = createTextView(context, 11f, false);
        subtitleView.setTextColor(0xB8E7E7E8);
        captionLayout.addView(subtitleView);
        addView(captionLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        nextLayout = new LinearLayout(context);
        nextLayout.setOrientation(LinearLayout.VERTICAL);
        nextLayout.setPadding(dpToPx(context, 12), dpToPx(context, 7), dpToPx(context, 14), dpToPx(context, 7));
        GradientDrawable nextBg = new GradientDrawable();
        nextBg.setColor(0xD9101420);
        // A radius far above the pill's height makes both short ends fully round.
        nextBg.setCornerRadius(dpToPx(context, 999));
        nextBg.setStroke(dpToPx(context, 1), 0x33FFFFFF);
        nextLayout.setBackground(nextBg);
        noteView = createTextView(context, 10f, true);
        nextLayout.addView(noteView);
        episodeView = createTextView(context, 11f, false);
        nextLayout.addView(episodeView);
        FrameLayout.LayoutParams nextParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        int margin = dpToPx(context, 10);
        nextParams.rightMargin = margin;
        nextParams.bottomMargin = margin;
        // Stays hidden until bind receives a card whose id starts with next.
        nextLayout.setVisibility(View.GONE);
        addView(nextLayout, nextParams);
        focusBorder = new GradientDrawable();
        focusBorder.setColor(0);
        focusBorder.setCornerRadius(dpToPx(context, 14));
        focusBorder.setStroke(dpToPx(context, 1), 0x24FFFFFF);
        // Drawn as foreground so the border sits above the cover and the text; later only its
        // stroke changes.
        setForeground(focusBorder);
        setOnFocusChangeListener(new FocusChangeListener(this, (byte)0));
    }

    /**
     * Rounds the dip-to-pixel conversion; at a density of 2.0, 14 dp gives 28 px.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static TextView createTextView(Context context, float textSize, boolean bold) {
        TextView text = new TextView(context);
        // Sizes in dip rather than sp, so the text does not follow the user's font scale.
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        text.setTextColor(0xFFE7E7E8);
        // One line each, cut with an ellipsis at the end, so long titles never make the caption
        // taller.
        text.setSingleLine(true);
        text.setEllipsize(TextUtils.TruncateAt.END);
        if (bold) {
            text.setTypeface(text.getTypeface(), Typeface.BOLD);
        }
        return text;
    }

    /**
     * hasFocus also covers a focused child, and the bound focused flag forces the same look.
     */
    public final void updateFocusState() {
        boolean isFocused = hasFocus() || focused;
        focusBorder.setStroke(dpToPx(getContext(), isFocused ? 3 : 1), isFocused ? accentColor : 0x24FFFFFF);
        invalidate();
        // Clearing the pending hide first keeps an older post from firing after focus returns.
        removeCallbacks(hideRunnable);
        animateVisibility(isFocused);
        if (!isFocused) {
            postDelayed(hideRunnable, 3000L);
        }
    }

    /**
     * Caption and scrim also stay shown while the controller reports paused, even without focus.
     * The cast requires host.target to be a MiniCardHolder, or it throws ClassCastException.
     */
    public final void animateVisibility(boolean isFocused) {
        boolean visible = isFocused || hasFocus() || focused || ((MiniCardHolder)host.target).controller.isPaused();
        captionLayout.animate().alpha(visible ? 1.0f : 0.0f).setDuration(220L).start();
        scrim.animate().alpha(visible ? 1.0f : 0.0f).setDuration(220L).start();
    }

    /**
     * Every call ends in updateFocusState, so a new accent or focused flag shows at once.
     */
    public final void bind(JSONObject data) {
        String accent = data.optString("accent");
        int newAccent = accentColor;
        if (accent != null) {
            try {
                if (!accent.isEmpty()) {
                    // Hex forms go to Color.parseColor, which throws IllegalArgumentException on
                    // bad input; the catch below then keeps the old accent.
                    if (accent.startsWith("#")) {
                        newAccent = Color.parseColor(accent);
                    } else {
                        // Other forms (e.g. "rgb(r, g, b)") keep only digits, dots and commas
                        String[] parts = accent.replaceAll("[^0-9.,]", "").split(",");
                        // Example: rgb(12.5, 200, 3) filters to 12.5,200,3, and each part is cut
                        // at its first dot, giving Color.rgb(12, 200, 3). Fewer than three parts
                        // keeps the previous accent.
                        if (parts.length >= 3) {
                            newAccent = Color.rgb(Integer.parseInt(parts[0].split("\\.")[0]),
                                    Integer.parseInt(parts[1].split("\\.")[0]), Integer.parseInt(parts[2].split("\\.")[0]));
                        }
                    }
                }
            } catch (RuntimeException ignored) {
                // Unparseable accent keeps the previous color
            }
        }
        accentColor = newAccent;
        codeView.setTextColor(newAccent);
        JSONObject caption = data.optJSONObject("caption");
        // Without a caption object the previous texts stay as they were.
        if (caption != null) {
            codeView.setText(caption.optString("code"));
            titleView.setText(caption.optString("title"));
            subtitleView.setText(caption.optString("text"));
        }
        // A missing key reads as false, so a later bind without it drops forced focus.
        focused = data.optBoolean("focused", false);
        JSONObject nextData = data.optJSONObject("card");
        // Only a card whose id starts with next shows the pill; any other card, or none, hides it.
        boolean isNext = nextData != null && nextData.optString("id").startsWith("next");
        nextLayout.setVisibility(isNext ? View.VISIBLE : View.GONE);
        if (isNext) {
            // Falls back to kicker for the note and to title for the episode when the primary keys
            // are absent.
            noteView.setText(nextData.optString("note", nextData.optString("kicker")));
            noteView.setTextColor(accentColor);
            episodeView.setText(nextData.optString("episode", nextData.optString("title")));
        }
        updateFocusState();
    }

    /**
     * Drops focus when made unselectable, so a non-focusable view does not keep holding it.
     */
    public void setSelectable(boolean selectable) {
        setFocusable(selectable);
        if (!selectable && hasFocus()) {
            clearFocus();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Up and right are consumed and do nothing. Down and left pass View.FOCUS_DOWN or
        // View.FOCUS_LEFT to focusScreen. Center and enter dispatch mini.expand.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                int direction = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : View.FOCUS_DOWN;
                ((MiniCardHolder) host.target).app.ui().focusScreen(direction);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                host.dispatch("mini.expand");
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Cancels any running fade on the cover first, so it cannot overwrite the alpha reset; a null
     * drawable hides the cover.
     */
    public void setCover(Drawable resource) {
        coverView.animate().cancel();
        coverView.setImageDrawable(resource);
        coverView.setAlpha(1.0f);
        coverView.setVisibility(resource == null ? View.GONE : View.VISIBLE);
    }
}
