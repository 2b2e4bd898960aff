/*
 * Builds a player overlay with a gradient top bar holding back, title and subtitle, skip and more,
 * and a gradient bottom bar holding a progress bar above a row of play/pause, two seek buttons,
 * time, a hint, pip and stop. Most clicks go to the Listener through small click wrappers, while
 * buttons from createButton go through ItemClickListener with their tag string. Five buttons get a
 * FocusWatcher, and updateButtonDescriptions reads which one has focus to fill the hint and
 * content descriptions from the strings JSON. animateVisibility fades both bars together, and the
 * view starts hidden.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.bradevex.tv.R;

import java.util.Locale;

import org.json.JSONObject;

public final class PlayerControlsView extends FrameLayout {
    public final TextView playPauseButton;
    public TextView skipButton;
    public final SeekBarView progressBar;
    public final TextView timeView;
    public final TextView hintView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView stopButton;
    public final Listener listener;
    public final PlayerStyles styles;
    public final LinearLayout topBar;
    public final LinearLayout bottomBar;
    public final LinearLayout controlRow;
    public final TextView backButton;
    public final TextView pipButton;
    public final TextView moreButton;
    public String label = "";
    /**
     * Key-to-text table; optString yields an empty string for a missing key, so an unfilled table
     * leaves hints and descriptions blank.
     */
    public JSONObject strings = new JSONObject();
    /**
     * Picks between the play and pause keys in updateButtonDescriptions.
     */
    public boolean playing = true;
    public String lastLabel = "";

    public PlayerControlsView(Context context, PlayerStyles styles, Listener listener) {
        super(context);
        this.styles = styles;
        this.listener = listener;
        int barPadding = styles.dp(24.0f);

        this.topBar = new LinearLayout(context);
        this.topBar.setOrientation(LinearLayout.HORIZONTAL);
        this.topBar.setGravity(Gravity.CENTER_VERTICAL);
        this.topBar.setBackground(PlayerStyles.createGradient(false));
        this.topBar.setPadding(barPadding, styles.dp(20.0f), barPadding, styles.dp(48.0f));

        this.backButton = createButton(R.drawable.ic_back, "player.back");
        this.topBar.addView(this.backButton);

        LinearLayout infoContainer = new LinearLayout(context);
        infoContainer.setOrientation(LinearLayout.VERTICAL);
        this.titleView = styles.createTextView(18.0f, PlayerStyles.boldTypeface, 0xFFFFFFFF);
        this.subtitleView = styles.createTextView(14.0f, PlayerStyles.bodyTypeface, 0xC7FFFFFF);

        TextView[] infoViews = new TextView[]{this.titleView, this.subtitleView};
        for (int i = 0; i < infoViews.length; i++) {
            TextView infoView = infoViews[i];
            infoView.setSingleLine(true);
            infoView.setEllipsize(TextUtils.TruncateAt.END);
            infoContainer.addView(infoView);
        }

        // Read after addView, when LinearLayout has already given the subtitle
        // LinearLayout.LayoutParams, so the cast holds.
        LinearLayout.LayoutParams subtitleParams = (LinearLayout.LayoutParams) this.subtitleView.getLayoutParams();
        subtitleParams.topMargin = styles.dp(4.0f);

        // Zero width with weight 1 gives the title block all leftover width, pushing skip and more
        // to the bar's end.
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        infoParams.leftMargin = styles.dp(14.0f);
        this.topBar.addView(infoContainer, infoParams);

        this.skipButton = styles.createIconButton(R.drawable.ic_skip, "", 44.0f);
        this.skipButton.setOnClickListener(new ControlClickListener(listener, (byte) 0));
        this.topBar.addView(this.skipButton);

        this.moreButton = styles.createIconButton(R.drawable.ic_more, "", 44.0f);
        this.moreButton.setOnClickListener(new ControlClickListener(listener, (byte) 1));

        LinearLayout.LayoutParams moreParams;
        // The icon button's params may be of another type, in which case fresh ones are used; the
        // margin is set on the same object after setLayoutParams and still applies when the view
        // is added.
        if (this.moreButton.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            moreParams = (LinearLayout.LayoutParams) this.moreButton.getLayoutParams();
        } else {
            moreParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        this.moreButton.setLayoutParams(moreParams);
        moreParams.leftMargin = styles.dp(10.0f);
        this.topBar.addView(this.moreButton);

        addView(this.topBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        this.bottomBar = new LinearLayout(context);
        this.bottomBar.setOrientation(LinearLayout.VERTICAL);
        this.bottomBar.setBackground(PlayerStyles.createGradient(true));
        // The left inset is cut by 10dp because controlRow adds 10dp of left padding, so the
        // controls line up with the top bar while the progress bar reaches 10dp further left.
        this.bottomBar.setPadding(barPadding - styles.dp(10.0f), styles.dp(56.0f), barPadding, styles.dp(20.0f));

        this.progressBar = new SeekBarView(context, styles);
        this.bottomBar.addView(this.progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, styles.dp(28.0f)));

        this.controlRow = new LinearLayout(context);
        this.controlRow.setOrientation(LinearLayout.HORIZONTAL);
        this.controlRow.setGravity(Gravity.CENTER_VERTICAL);
        this.controlRow.setPadding(styles.dp(10.0f), styles.dp(4.0f), 0, 0);

        this.playPauseButton = styles.createIconButton(R.drawable.ic_play, "", 44.0f);
        this.playPauseButton.setOnClickListener(new ControlClickListener(listener, (byte) 2));
        this.controlRow.addView(this.playPauseButton);

        this.controlRow.addView(createSeekButton(R.drawable.ic_seek_back, new ControlAction(listener, (byte) 0)));
        this.controlRow.addView(createSeekButton(R.drawable.ic_seek_forward, new ControlAction(listener, (byte) 1)));

        this.timeView = styles.createTextView(15.0f, PlayerStyles.bodyTypeface, 0xFFFFFFFF);
        // Tabular figures keep digits the same width, so the text does not shift as the time
        // changes.
        this.timeView.setFontFeatureSettings("tnum");
        LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        timeParams.leftMargin = styles.dp(16.0f);
        this.controlRow.addView(this.timeView, timeParams);

        this.hintView = styles.createTextView(14.0f, PlayerStyles.bodyTypeface, 0xC7FFFFFF);
        this.hintView.setGravity(Gravity.END);
        this.hintView.setSingleLine(true);
        // Zero width with weight 1 lets the hint fill the space between the time and the pip
        // button, its text aligned to the end.
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        hintParams.rightMargin = styles.dp(14.0f);
        this.controlRow.addView(this.hintView, hintParams);

        this.pipButton = createButton(R.drawable.ic_pip, "player.pip");
        this.controlRow.addView(this.pipButton);

        this.stopButton = createButton(R.drawable.ic_stop, "player.stop");
        LinearLayout.LayoutParams stopParams = (LinearLayout.LayoutParams) this.stopButton.getLayoutParams();
        stopParams.leftMargin = styles.dp(10.0f);
        this.controlRow.addView(this.stopButton);

        this.bottomBar.addView(this.controlRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(this.bottomBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        View[] focusableViews = new View[]{this.playPauseButton, this.backButton, this.pipButton, this.stopButton, this.moreButton};
        for (int i = 0; i < focusableViews.length; i++) {
            View focusView = focusableViews[i];
            focusView.setOnFocusChangeListener(new FocusWatcher(this, (byte) 2));
        }

        // Starts the hide animation, so the bars begin out of view.
        animateVisibility(false);
    }

    /**
     * Gives h:mm:ss from an hour up, else m:ss: 3725000 gives 1:02:05, 65000 gives 1:05, and
     * negative input clamps to 0:00; Locale.ROOT keeps ASCII digits.
     */
    public static String formatTime(long positionMs) {
        long totalSec = Math.max(0L, positionMs / 1000L);
        long h = totalSec / 3600L;
        long m = (totalSec % 3600L) / 60L;
        long s = totalSec % 60L;
        if (h > 0) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.ROOT, "%d:%02d", m, s);
    }

    /**
     * The label becomes the view tag, which updateButtonDescriptions strips of its prefix to find
     * the description key; it also goes to ItemClickListener for the click.
     */
    public final TextView createButton(int drawableResId, String label) {
        TextView button = this.styles.createIconButton(drawableResId, "", 44.0f);
        button.setTag(label);
        button.setOnClickListener(new ItemClickListener(this, label, (byte) 1));
        return button;
    }

    /**
     * Both bars are handled alike, and cancel stops any running animation so a new call replaces
     * it. Showing sets VISIBLE, then fades to full alpha at rest; hiding fades over 140 ms while
     * moving the top bar up and the bottom bar down by 8dp, then runs a WatchObserver on the bar.
     */
    public final void animateVisibility(boolean show) {
        LinearLayout[] bars = new LinearLayout[]{this.topBar, this.bottomBar};
        for (int i = 0; i < bars.length; i++) {
            View bar = bars[i];
            bar.animate().cancel();
            if (show) {
                bar.setVisibility(View.VISIBLE);
                bar.animate().alpha(1.0f).translationY(0.0f).setDuration(140L).start();
            } else {
                float yOffset = styles.dp(bar == this.topBar ? -8.0f : 8.0f);
                bar.animate().alpha(0.0f).translationY(yOffset).setDuration(140L).withEndAction(new WatchObserver(bar, (byte) 17)).start();
            }
        }
    }

    /**
     * Seek buttons show the text 10 in small type in a fixed 44dp square with a 10dp left margin,
     * and a click runs the given Runnable through a ClickListener.
     */
    public final TextView createSeekButton(int drawableResId, Runnable onClick) {
        TextView button = this.styles.createIconButton(drawableResId, "", 44.0f);
        button.setText("10");
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.5f);
        button.setTypeface(PlayerStyles.boldTypeface);
        button.setPadding(0, this.styles.dp(1.0f), 0, 0);
        button.setOnClickListener(new ClickListener(onClick, (byte) 1));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.styles.dp(44.0f), this.styles.dp(44.0f));
        params.leftMargin = this.styles.dp(10.0f);
        button.setLayoutParams(params);
        return button;
    }

    /**
     * The focused button picks the hint key, play/pause giving play while playing is true and
     * pause otherwise; with nothing focused the hint clears.
     */
    public final void updateButtonDescriptions() {
        String activeHint;
        if (this.playPauseButton.hasFocus()) {
            activeHint = this.playing ? "play" : "pause";
        } else if (this.backButton.hasFocus()) {
            activeHint = "back";
        } else if (this.pipButton.hasFocus()) {
            activeHint = "pip";
        } else if (this.stopButton.hasFocus()) {
            activeHint = "stop";
        } else if (this.moreButton.hasFocus()) {
            activeHint = "more";
        } else {
            activeHint = "";
        }

        this.hintView.setText(activeHint.isEmpty() ? "" : this.strings.optString(activeHint));

        // The more button is not in this list, so this method never sets its content description.
        for (View view : new View[]{this.playPauseButton, this.backButton, this.pipButton, this.stopButton}) {
            String desc;
            if (view == this.playPauseButton) {
                desc = this.playing ? "play" : "pause";
            } else {
                // A tag such as player.back becomes the key back.
                desc = String.valueOf(view.getTag()).replace("player.", "");
            }
            view.setContentDescription(this.strings.optString(desc));
        }
    }
}
