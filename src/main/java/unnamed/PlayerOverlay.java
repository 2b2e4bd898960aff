/*
 * Builds a full-screen player overlay that stacks the control bar, a loading spinner, a big play
 * icon, a note pill with an optional button, an info card, a stats text and an options panel, and
 * drives all of them from the JSON held in data. render() copies that JSON into the views and
 * finishes by calling updateProgress(), which reads the position, duration and pause state from
 * the PlaybackController found in commands.target. setShown() toggles the controls and posts
 * hideTask on the main-looper handler after 3 s of playback. seekBy() gathers key presses into
 * pendingSeek and posts seekTask after 650 ms. focusSearch() replaces default D-pad navigation
 * with a fixed route between the top bar, card or note, seek bar and control row.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.FocusFinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;

import cz.bradevex.tv.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlayerOverlay extends FrameLayout {

    /**
     * When the tick (TaskRunnable kind 2) last rebuilt the stats text; render() sets it back to 0,
     * so the next tick rebuilds it.
     */
    public long statsUpdatedAt;
    /**
     * Picks which JSON list the options panel shows: "more" when true, "tracks" when false.
     */
    public boolean moreMode;
    /**
     * Whether the control bar is shown; it decides where focus goes and how far the card is
     * shifted.
     */
    public boolean visible;
    /**
     * Set back to 0 whenever render() sees a card with a new id.
     */
    public long elapsed;
    /**
     * The card's "timer" value in milliseconds, e.g. "timer": 8 gives 8000.
     */
    public long timerMs;
    public final PlaybackHelper helper;
    public final Handler handler;
    public JSONObject data;
    /**
     * Target position of a seek that has not been applied yet; -1 means none, and any value of 0
     * or more replaces the player position in the time label.
     */
    public long pendingSeek;
    public String cardId;
    public String timeoutAction;
    /**
     * Button id from the card's "focus" key; restoreFocus() gives it focus when the controls are
     * hidden.
     */
    public String focusId;
    public String backId;
    public final OverlayTask hideTask;
    public final OverlayTask seekTask;
    public final TaskRunnable tickTask;
    public final BoundAction commands;
    public final PlayerStyles styles;
    public final PlayerControlsView controls;
    public final LinearLayout loadingPanel;
    public final TextView busyText;
    public final ImageView bigPlayIcon;
    public final LinearLayout note;
    public final TextView noteText;
    public final TextView noteButton;
    public final HudCardView cardView;
    public final OptionsPanel optionsView;
    public final StatsHolder stats;

    public PlayerOverlay(Context context, BoundAction commands) {
        super(context);
        this.helper = new PlaybackHelper();
        this.handler = new Handler(Looper.getMainLooper());
        this.data = new JSONObject();
        this.pendingSeek = -1L;
        this.cardId = "";
        this.timeoutAction = "";
        this.focusId = "";
        this.backId = "";
        this.hideTask = new OverlayTask(this, (byte) 0);
        this.seekTask = new OverlayTask(this, (byte) 1);
        this.tickTask = new TaskRunnable(this, (byte) 2);
        this.commands = commands;
        this.styles = new PlayerStyles(context);
        // Children are added in drawing order, so each later view sits on top of the earlier ones
        // and the options panel, added last at full size, covers them all.
        controls = new PlayerControlsView(context, styles, new ControlsCallback(this, commands));
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loadingPanel = new LinearLayout(context);
        loadingPanel.setOrientation(LinearLayout.VERTICAL);
        loadingPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminateTintList(ColorStateList.valueOf(styles.accent));
        loadingPanel.addView(spinner, new LinearLayout.LayoutParams(styles.dp(44.0F), styles.dp(44.0F)));
        Typeface typeface = PlayerStyles.bodyTypeface;
        busyText = styles.createTextView(15.0F, typeface, 0xFFFFFFFF);
        busyText.setPadding(0, styles.dp(12.0F), 0, 0);
        loadingPanel.addView(busyText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(loadingPanel, new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        bigPlayIcon = new ImageView(context);
        bigPlayIcon.setImageResource(R.drawable.ic_play);
        bigPlayIcon.setPadding(styles.dp(22.0F), styles.dp(22.0F), styles.dp(22.0F), styles.dp(22.0F));
        bigPlayIcon.setBackground(styles.roundedBackground(0xB314141A, 40.0F, 0x24FFFFFF, 1.0F));
        addView(bigPlayIcon, new LayoutParams(styles.dp(80.0F), styles.dp(80.0F), Gravity.CENTER));

        note = new LinearLayout(context);
        note.setOrientation(LinearLayout.HORIZONTAL);
        note.setGravity(Gravity.CENTER_VERTICAL);
        note.setBackground(styles.roundedBackground(0xD914141A, 22.0F, 0x24FFFFFF, 1.0F));
        note.setPadding(styles.dp(16.0F), styles.dp(6.0F), styles.dp(6.0F), styles.dp(6.0F));
        noteText = styles.createTextView(14.0F, typeface, 0xFFFFFFFF);
        note.addView(noteText);
        noteButton = styles.createIconButton(R.drawable.ic_restart, "", 32.0F);
        noteButton.setOnFocusChangeListener(new FocusChangeListener(commands, (byte) 1));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, styles.dp(32.0F));
        buttonParams.leftMargin = styles.dp(12.0F);
        note.addView(noteButton, buttonParams);
        LayoutParams noteParams = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        noteParams.topMargin = styles.dp(72.0F);
        addView(note, noteParams);

        cardView = new HudCardView(context, styles, helper, new ActionCallback(this, commands, (byte) 12));
        // The card's height is 360 × 0.7692308 ≈ 276.9 dp, the same height layoutCard() sets for
        // the non-toast layout.
        addView(cardView, new LayoutParams(styles.dp(360.0F), styles.dp(276.9231F)));
        // layoutCard() casts getLayoutParams() to FrameLayout.LayoutParams, so it can only run
        // after addView has attached the card with those params.
        layoutCard();

        optionsView = new OptionsPanel(context, styles, new ControlsCallback(this, commands));
        stats = new StatsHolder(styles);
        LayoutParams statsParams = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        statsParams.leftMargin = styles.dp(24.0F);
        statsParams.topMargin = styles.dp(76.0F);
        statsParams.rightMargin = styles.dp(24.0F);
        addView((TextView) stats.content, statsParams);
        addView(optionsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The overlay itself can take focus; restoreFocus() and render() focus it after blocking
        // descendants, so keys reach it while the controls are hidden.
        setFocusable(true);
        setFocusableInTouchMode(false);
        // Runs once with the empty JSON, which hides the spinner, the note and the card.
        render();
    }

    // The seek step grows the longer the key is held down.
    public static long seekStep(KeyEvent event) {
        // Example: repeat counts 0–7 give 10 s, 8–23 give 30 s, and 24 or more give 60 s.
        int repeat = event.getRepeatCount();
        if (repeat < 8) {
            return 10000L;
        }
        return repeat < 24 ? 30000L : 60000L;
    }

    /**
     * Applies the whole data object to the views. Focus is moved off any view before it is hidden
     * or replaced, and the call always ends with updateProgress().
     */
    public final void render() {
        String accent = data.optString("accent");
        PlayerStyles styles = this.styles;
        if (accent != null && !accent.isEmpty()) {
            int previousAccent = styles.accent;
            try {
                // Hex forms go to Color.parseColor. Other text is stripped to digits, dots and
                // commas, so "rgb(12.5, 34, 56)" becomes "12.5,34,56" and the integer parts 12, 34
                // and 56 are used.
                if (accent.startsWith("#")) {
                    styles.accent = Color.parseColor(accent);
                } else {
                    // Accepts forms like "rgb(12, 34, 56)"
                    String[] parts = accent.replaceAll("[^0-9.,]", "").split(",");
                    if (parts.length >= 3) {
                        styles.accent = Color.rgb(Integer.parseInt(parts[0].split("\\.")[0]),
                                Integer.parseInt(parts[1].split("\\.")[0]), Integer.parseInt(parts[2].split("\\.")[0]));
                    }
                }
            } catch (RuntimeException e) {
                // A malformed color keeps the previous accent.
            }
            // Drawables registered in accentDrawables are recolored in place, and only when the
            // parsed accent really changed, so existing views follow the new accent without being
            // rebuilt.
            if (previousAccent != styles.accent) {
                ArrayList<?> drawables = styles.accentDrawables;
                int size = drawables.size();
                for (int i = 0; i < size; i++) {
                    ((GradientDrawable) drawables.get(i)).setColor(styles.accent);
                }
            }
        }
        JSONObject json = data;
        PlayerControlsView view = controls;
        ViewGroup topBar = view.topBar;
        view.titleView.setText(json.optString("title"));
        String subtitle = json.optString("subtitle");
        TextView subtitleView = view.subtitleView;
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(subtitle.isEmpty() ? GONE : VISIBLE);
        JSONObject labels = json.optJSONObject("labels");
        view.strings = labels == null ? new JSONObject() : labels;
        // The labels object is replaced before the focus label is refreshed and the descriptions
        // are set, so both read the new labels; a missing object becomes an empty one.
        view.updateButtonDescriptions();
        view.moreButton.setContentDescription(view.strings.optString("more"));
        String tracksLabel = view.strings.optString("tracks");
        if (!tracksLabel.equals(view.label)) {
            // The tracks button is rebuilt in place when its label changes
            view.label = tracksLabel;
            boolean hadFocus = view.skipButton.hasFocus();
            // The new button is put back at the same index so the top-bar order is kept, and it
            // gets focus back if the old one had it.
            int index = topBar.indexOfChild(view.skipButton);
            topBar.removeView(view.skipButton);
            view.skipButton = view.styles.createIconButton(R.drawable.ic_skip, tracksLabel, 44.0F);
            view.skipButton.setOnClickListener(new ControlClickListener(view.listener, (byte) 0));
            topBar.addView(view.skipButton, index);
            if (hadFocus) {
                view.skipButton.requestFocus();
            }
        }
        boolean hasTracks = json.optJSONObject("tracks") != null;
        // Focus moves to play/pause before the tracks button is set to GONE, so it is not left on
        // a hidden view.
        if (!hasTracks && view.skipButton.hasFocus()) {
            view.playPauseButton.requestFocus();
        }
        view.skipButton.setVisibility(hasTracks ? VISIBLE : GONE);
        OptionsPanel panel = optionsView;
        LinearLayout list = panel.itemsLayout;
        if (panel.isShowing() && activeList() != null) {
            String title = currentTitle();
            JSONObject options = activeList();
            ScrollView scroll = panel.scrollView;
            // The list is rebuilt only when the serialized options differ from panel.optionsJson, so
            // an unchanged render leaves focus and scroll alone.
            if (panel.isShowing() && options != null && !options.toString().equals(panel.optionsJson)) {
                View focused = list.findFocus();
                String focusTag = focused == null ? "" : String.valueOf(focused.getTag());
                // The focused row keeps its place only if its tag still appears in the new JSON.
                // Slashes are escaped as "\/" because org.json's toString escapes '/' the same
                // way.
                boolean keepPosition = !focusTag.isEmpty() && options.toString().contains(focusTag.replace("/", "\\/"));
                int scrollY = scroll.getScrollY();
                View target = panel.populate(title, options, focusTag);
                // Without a kept position, focus goes to the first focusable row and the scroll
                // goes back to the top.
                if (target == null || !keepPosition) {
                    target = null;
                    for (int i = 0; i < list.getChildCount(); i++) {
                        if (list.getChildAt(i).isFocusable()) {
                            target = list.getChildAt(i);
                            break;
                        }
                    }
                }
                if (target != null) {
                    target.requestFocus();
                }
                scroll.scrollTo(0, keepPosition ? scrollY : 0);
            }
        }
        statsUpdatedAt = 0L;
        // isNull is checked first because optString on a JSON null gives the text "null", which
        // would otherwise show the spinner.
        String busy = json.isNull("busy") ? "" : json.optString("busy");
        busyText.setText(busy);
        loadingPanel.setVisibility(busy.isEmpty() ? GONE : VISIBLE);
        JSONObject noteJson = json.optJSONObject("note");
        JSONObject button = noteJson == null ? null : noteJson.optJSONObject("button");
        // If the note button is about to disappear while focused, focus goes to play/pause when
        // the controls are up, or to the overlay itself with its descendants blocked.
        if (button == null && noteButton.hasFocus()) {
            if (visible) {
                controls.playPauseButton.requestFocus();
            } else {
                setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
                requestFocus();
            }
        }
        note.setVisibility(noteJson == null ? GONE : VISIBLE);
        if (noteJson != null) {
            String text = noteJson.optString("text");
            noteText.setText(text);
            noteButton.setVisibility(button == null ? GONE : VISIBLE);
            // The right padding is 16 dp without a button and 6 dp with one, so the pill stays
            // balanced either way.
            note.setPadding(styles.dp(16.0F), styles.dp(6.0F), styles.dp(button == null ? 16.0F : 6.0F), styles.dp(6.0F));
            if (button != null) {
                noteButton.setText(button.optString("label"));
                noteButton.setEnabled(!button.optBoolean("disabled"));
                noteButton.setOnClickListener(new ItemClickListener(this, button, (byte) 0));
            }
        }
        JSONObject cardJson = json.optJSONObject("card");
        HudCardView card = cardView;
        // With no card, the focus and back ids are cleared and focus leaves the card by the same
        // rule as for the note button, before the card is hidden.
        if (cardJson == null) {
            focusId = "";
            backId = "";
            if (card.hasFocus()) {
                if (visible) {
                    controls.playPauseButton.requestFocus();
                } else {
                    setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
                    requestFocus();
                }
            }
            card.setVisibility(GONE);
            this.cardId = "";
        } else {
            String id = cardJson.optString("id");
            boolean sameCard = id.equals(this.cardId);
            // A changed id marks a new card: elapsed goes back to 0, and further down focus is
            // rearranged for it.
            if (!sameCard) {
                cardId = id;
                elapsed = 0L;
            }
            timerMs = cardJson.optLong("timer", 0L) * 1000L;
            timeoutAction = cardJson.optString("timeout");
            focusId = cardJson.optString("focus");
            backId = cardJson.optString("back");
            boolean wasToast = card.toast;
            View progressLine = card.progressLine;
            PlaybackHelper loader = card.loader;
            ImageView image = card.image;
            TextView cardNote = card.noteText;
            TextView kicker = card.kicker;
            LinearLayout buttons = card.buttons;
            PosterImageView poster = card.poster;
            PlayerStyles cardStyles = card.styles;
            boolean toast = "toast".equals(cardJson.optString("layout"));
            if (toast != card.toast) {
                card.toast = toast;
                // applyLayout runs only when the layout really switches. layoutCard() is called
                // further down by comparing against wasToast, which was saved before this switch.
                card.applyLayout();
            }
            HudCardView.setTextOrHide(kicker, cardJson.optString("kicker"));
            HudCardView.setTextOrHide(card.title, cardJson.optString("title"));
            HudCardView.setTextOrHide(card.meta, cardJson.optString("meta"));
            HudCardView.setTextOrHide(card.episode, cardJson.optString("episode"));
            HudCardView.setTextOrHide(card.plot, cardJson.optString("plot"));
            HudCardView.setTextOrHide(cardNote, cardJson.optString("note"));
            kicker.setTextColor(cardStyles.accent);
            cardNote.setTextColor(cardStyles.accent);
            String imageUrl = cardJson.optString("image");
            // The image is reloaded only when its URL differs from the view's current tag.
            if (!imageUrl.equals(image.getTag())) {
                loader.loadImage(image, imageUrl, cardStyles.dp(360.0F));
            }
            // Posters are only used in the toast layout; in the other layout the URL is forced to
            // "", which hides the poster.
            String posterUrl = card.toast ? cardJson.optString("poster") : "";
            poster.setVisibility(posterUrl.isEmpty() ? GONE : VISIBLE);
            if (!posterUrl.equals(poster.getTag())) {
                loader.loadImage(poster, posterUrl, cardStyles.dp(180.0F));
            }
            boolean noArtwork = imageUrl.isEmpty() && posterUrl.isEmpty();
            card.imageFrame.setVisibility(noArtwork ? GONE : VISIBLE);
            JSONArray items = cardJson.optJSONArray("buttons");
            // The key joins the layout flag and the button JSON, e.g. "true[{\"id\":\"a\"}]". A
            // switch to or from toast therefore also rebuilds the buttons, which are then
            // icon-only and 32 dp tall instead of labelled and 36 dp. A missing array gives "".
            String buttonsKey = items == null ? "" : card.toast + items.toString();
            if (!buttonsKey.equals(card.buttonsKey)) {
                // Rebuild the buttons and keep focus on the same button id
                View focused = buttons.findFocus();
                // The focused button's id tag is saved before the rows are cleared, so focusButton
                // can move focus to the rebuilt button with the same id.
                String focusedTag = focused != null && focused.getTag() instanceof String ? (String) focused.getTag() : null;
                card.buttonsKey = buttonsKey;
                buttons.removeAllViews();
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    if (item != null) {
                        String buttonId = item.optString("id");
                        float height = card.toast ? 32.0F : 36.0F;
                        String icon = item.optString("icon");
                        // "play" and "restart" pick their own icons; any other value, including
                        // none, uses the close icon.
                        int iconRes = icon.equals("play") ? R.drawable.ic_play : icon.equals("restart") ? R.drawable.ic_restart : R.drawable.ic_close;
                        TextView itemButton = cardStyles.createIconButton(iconRes, card.toast ? "" : item.optString("label"), height);
                        itemButton.setContentDescription(item.optString("label"));
                        itemButton.setEnabled(!item.optBoolean("disabled"));
                        // Disabled buttons are drawn at 40% opacity.
                        itemButton.setAlpha(itemButton.isEnabled() ? 1.0F : 0.4F);
                        itemButton.setTag(buttonId);
                        itemButton.setOnClickListener(new ItemClickListener(card, buttonId, (byte) 2));
                        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, cardStyles.dp(height));
                        itemParams.leftMargin = cardStyles.dp(card.toast ? 6.0F : 8.0F);
                        buttons.addView(itemButton, itemParams);
                    }
                }
                if (focusedTag != null) {
                    card.focusButton(focusedTag);
                }
            }
            // A missing progress defaults to -1, which hides the line. Other values are clamped
            // into the scale, e.g. 1.7 draws as 1.0 and 0.25 as a quarter-width line.
            double progress = cardJson.optDouble("progress", -1.0);
            progressLine.setVisibility(progress >= 0.0 ? VISIBLE : GONE);
            progressLine.setBackgroundColor(cardStyles.accent);
            if (progress >= 0.0) {
                progressLine.setScaleX(Math.max(0.0F, Math.min(1.0F, (float) progress)));
            }
            if (card.toast != wasToast) {
                layoutCard();
            }
            card.setVisibility(VISIBLE);
            // A new card that appears while the options panel is closed hides the controls if they
            // are up. Otherwise it re-runs restoreFocus(), so the card's focus id can take focus.
            if (!sameCard && !optionsView.isShowing()) {
                if (visible) {
                    setShown(false);
                } else {
                    restoreFocus();
                }
            }
        }
        updateProgress();
    }

    /**
     * Does nothing unless the options panel is showing. Clearing lastJson and the rows makes the
     * next showOptions() or render() rebuild the list from scratch.
     */
    public final void hide() {
        OptionsPanel panel = optionsView;
        if (!panel.isShowing()) {
            return;
        }
        panel.setVisibility(GONE);
        panel.optionsJson = "";
        panel.itemsLayout.removeAllViews();
        if (moreMode) {
            controls.moreButton.requestFocus();
        } else {
            // Outside more mode, focus returns to the tracks button if it is visible, or to
            // play/pause.
            View target = controls.skipButton.getVisibility() == VISIBLE ? controls.skipButton : controls.playPauseButton;
            target.requestFocus();
        }
        if (moreMode) {
            ((PlaybackController) commands.target).handleCommand("menu.closed");
        }
        // Shows the controls again and restarts the auto-hide delay, which showOptions() had
        // cancelled.
        setShown(true);
    }

    /**
     * Sets descendant focusability and picks the focus target. Priority is play/pause when the
     * controls are visible, then the card button named by focusId, then the overlay itself.
     */
    public final void restoreFocus() {
        // The card can take focus only if it has a focus id, is visible, and its currentFocus() is
        // something other than the card itself.
        boolean hasFocus = !focusId.isEmpty() && cardView.getVisibility() == VISIBLE && cardView.currentFocus() != cardView;
        // With no visible controls and no card to focus, descendants are blocked so key events
        // land on the overlay.
        setDescendantFocusability(visible || hasFocus ? FOCUS_AFTER_DESCENDANTS : FOCUS_BLOCK_DESCENDANTS);
        HudCardView card = cardView;
        // Focus already inside the card is left alone whenever descendants are allowed.
        if (card.hasFocus() && (visible || hasFocus)) {
            return;
        }
        if (visible) {
            controls.playPauseButton.requestFocus();
        } else if (hasFocus) {
            card.focusButton(focusId);
        } else {
            requestFocus();
        }
    }

    public final void updateCardOffset() {
        HudCardView card = cardView;
        boolean toast = card.toast;
        PlayerStyles styles = this.styles;
        // While the controls are visible, a toast card moves 56 dp down and a normal card 84 dp
        // up; when they hide, the offset returns to 0.
        float distance = toast ? styles.dp(56.0F) : -styles.dp(84.0F);
        card.setTranslationY(visible ? distance : 0.0F);
    }

    public final JSONObject activeList() {
        return data.optJSONObject(moreMode ? "more" : "tracks");
    }

    public final String currentTitle() {
        JSONObject labels = data.optJSONObject("labels");
        if (moreMode) {
            return activeList() == null ? "" : activeList().optString("title");
        }
        return labels == null ? "" : labels.optString("tracks");
    }

    /**
     * Replaces D-pad search with a fixed route. Any direction that has no route returns the
     * focused view itself, so focus stays put instead of escaping.
     */
    @Override
    public final View focusSearch(View focused, int direction) {
        if (focused == null) {
            return null;
        }
        if (optionsView.isShowing()) {
            // While the options panel is open, the search is confined to it; a null result keeps
            // focus on the current row.
            View result = FocusFinder.getInstance().findNextFocus(optionsView, focused, direction);
            return result != null ? result : focused;
        }
        boolean cardFocusable = cardView.getVisibility() == VISIBLE && cardView.currentFocus() != cardView;
        boolean noteFocusable = note.getVisibility() == VISIBLE && noteButton.getVisibility() == VISIBLE && noteButton.isEnabled();
        View candidate = focused;
        // Walks up the parents to tell whether the focused view sits anywhere inside the card.
        while (candidate != null && candidate != cardView) {
            candidate = candidate.getParent() instanceof View ? (View) candidate.getParent() : null;
        }
        // The card and the note button lead down to the progress bar and up to the back button
        if (candidate == cardView || focused == noteButton) {
            if (direction == FOCUS_DOWN) {
                return controls.progressBar;
            }
            if (direction == FOCUS_UP) {
                return controls.backButton;
            }
            return FocusFinder.getInstance().findNextFocus(this, focused, direction);
        }
        if (focused == controls.progressBar) {
            if (direction == FOCUS_UP) {
                // From the seek bar, up goes to the card's focused button, then to the note button
                // if it is visible and enabled, and otherwise to the back button.
                return cardFocusable ? cardView.currentFocus() : (noteFocusable ? noteButton : controls.backButton);
            }
            return direction == FOCUS_DOWN ? controls.playPauseButton : focused;
        }
        if (focused.getParent() == controls.controlRow) {
            if (direction == FOCUS_UP) {
                return controls.progressBar;
            }
            // In the control row, up reaches the seek bar, down stays, and sideways moves within
            // the row.
            return direction == FOCUS_DOWN ? focused : FocusFinder.getInstance().findNextFocus(this, focused, direction);
        }
        if (focused.getParent() == controls.topBar) {
            if (direction == FOCUS_DOWN) {
                // From the top bar, down takes the same choice as up from the seek bar, ending at
                // the seek bar rather than the back button.
                return cardFocusable ? cardView.currentFocus() : (noteFocusable ? noteButton : controls.progressBar);
            }
            if (direction == FOCUS_UP) {
                return focused;
            }
            return FocusFinder.getInstance().findNextFocus(this, focused, direction);
        }
        return focused;
    }

    /**
     * moreMode is set before the lookup because activeList() reads it; if that list is missing,
     * the call returns with moreMode already changed.
     */
    public final void showOptions(boolean more) {
        this.moreMode = more;
        if (activeList() == null) {
            return;
        }
        // The auto-hide delay is cancelled so the controls stay while the panel is open; hide()
        // re-arms it.
        handler.removeCallbacks(hideTask);
        String title = currentTitle();
        JSONObject options = activeList();
        OptionsPanel panel = optionsView;
        View target = panel.populate(title, options, "");
        panel.setVisibility(VISIBLE);
        if (target == null) {
            ViewGroup list = panel.itemsLayout;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).isFocusable()) {
                    target = list.getChildAt(i);
                    break;
                }
            }
        }
        if (target != null) {
            target.requestFocus();
        }
        panel.scrollView.scrollTo(0, 0);
    }

    /**
     * Places the card for its layout: toast sits top-start with 24 dp left and 20 dp top margins,
     * and the normal card sits bottom-end with 24 dp right and bottom margins.
     */
    public final void layoutCard() {
        HudCardView card = cardView;
        boolean toast = card.toast;
        PlayerStyles styles = this.styles;
        int margin = styles.dp(24.0F);
        LayoutParams cardParams = (LayoutParams) card.getLayoutParams();
        float aspectRatio = toast ? 0.3809524F : 0.7692308F;
        // The width stays 360 dp from the constructor; the height is 360 × 0.3809524 ≈ 137.1 dp
        // for toast and 360 × 0.7692308 ≈ 276.9 dp otherwise.
        cardParams.height = styles.dp(aspectRatio * 360.0F);
        cardParams.gravity = toast ? Gravity.TOP | Gravity.START : Gravity.BOTTOM | Gravity.END;
        if (toast) {
            cardParams.setMargins(margin, styles.dp(20.0F), 0, 0);
        } else {
            cardParams.setMargins(0, 0, margin, margin);
        }
        card.setLayoutParams(cardParams);
        updateCardOffset();
    }

    /**
     * Syncs the play icon, seek bar, time label and big play icon with the controller. Views are
     * only redrawn or relabelled when their values changed, so it is cheap to call on every tick.
     */
    public final void updateProgress() {
        boolean paused = ((PlaybackController) commands.target).isPaused();
        // The label shows the pending seek target when one exists, while the bar's first fraction
        // always follows the actual position.
        long shown = pendingSeek >= 0L ? pendingSeek : ((PlaybackController) commands.target).getPosition();
        long actual = ((PlaybackController) commands.target).getPosition();
        long playerPosition = 0L;
        PlayerVideoView playerView = ((PlaybackController) commands.target).playerView;
        PlayerHolder wrapper = playerView == null ? null : playerView.getPlayer();
        ExoPlayer player = wrapper == null ? null : wrapper.exoPlayer();
        if (player != null) {
            playerPosition = player.getBufferedPosition();
            // Negative positions from the player are clamped to 0.
            if (playerPosition < 0L) {
                playerPosition = 0L;
            }
        }
        long duration = ((PlaybackController) commands.target).getDuration();
        long pending = this.pendingSeek;
        PlayerControlsView view = controls;
        TextView time = view.timeView;
        View button = view.playPauseButton;
        if (paused != view.playing) {
            view.playing = paused;
            // The icon is swapped only when the pause state flips, by replacing layer 1 of the
            // button's LayerDrawable background.
            Drawable icon = view.getContext().getDrawable(view.playing ? R.drawable.ic_play : R.drawable.ic_pause);
            if (icon != null && button.getBackground() instanceof LayerDrawable) {
                icon.setTintList(PlayerStyles.iconTint());
                // The new icon takes the button's state, so a focused button keeps its dark icon.
                icon.setState(button.getDrawableState());
                ((LayerDrawable) button.getBackground()).setDrawable(1, icon);
                button.invalidate();
            }
            if (button.hasFocus()) {
                view.updateButtonDescriptions();
            }
        }
        SeekBarView bar = view.progressBar;
        float played;
        float buffered;
        if (duration > 0L) {
            float total = duration;
            // Example: with duration 120000 and position 30000, the fraction is 0.25. A zero or
            // unknown duration draws both fractions as 0.
            played = Math.max(0.0F, Math.min(1.0F, actual / total));
            buffered = Math.max(0.0F, Math.min(1.0F, playerPosition / total));
        } else {
            played = 0.0F;
            buffered = 0.0F;
        }
        // A negative marker hides the pending seek position
        float marker;
        if (pending >= 0L && duration > 0L) {
            // Example: with a pending seek of 90000 and duration 120000, the marker sits at 0.75;
            // -1 removes it.
            marker = Math.max(0.0F, Math.min(1.0F, (float) pending / duration));
        } else {
            marker = -1.0F;
        }
        if (played != bar.progress || buffered != bar.buffered || marker != bar.marker) {
            bar.progress = played;
            bar.buffered = buffered;
            bar.marker = marker;
            bar.invalidate();
        }
        String label = PlayerControlsView.formatTime(shown) + " / " + PlayerControlsView.formatTime(duration);
        if (!label.equals(view.lastLabel)) {
            view.lastLabel = label;
            time.setText(label);
            // While a seek is pending, the time is drawn in the accent color.
            time.setTextColor(pending >= 0L ? view.styles.accent : 0xFFFFFFFF);
        }
        // The big play icon appears only when playback is paused, the spinner is hidden and no
        // seek is pending.
        boolean showBigPlay = paused && loadingPanel.getVisibility() != VISIBLE && pendingSeek < 0L;
        bigPlayIcon.setVisibility(showBigPlay ? VISIBLE : GONE);
        // Pausing or opening the panel cancels auto-hide, so the controls stay on screen.
        if (paused || optionsView.isShowing()) {
            handler.removeCallbacks(hideTask);
        }
    }

    /**
     * The hide task is always cancelled first. Each call with true while playing and with the
     * panel closed restarts the full 3 s countdown, even when the controls are already visible.
     */
    public final void setShown(boolean shown) {
        handler.removeCallbacks(hideTask);
        if (shown) {
            if (!((PlaybackController) commands.target).isPaused() && !optionsView.isShowing()) {
                handler.postDelayed(hideTask, 3000L);
            }
        }
        // The timer is handled before this early return, so repeated shows keep extending the
        // delay without redoing the focus work.
        if (visible == shown) {
            return;
        }
        visible = shown;
        controls.animateVisibility(shown);
        updateCardOffset();
        // Focus is left alone while the options panel is open, so it stays inside the panel.
        if (!optionsView.isShowing()) {
            restoreFocus();
        }
    }

    /**
     * Repeated presses build on pendingSeek rather than the player position: from 50000, three
     * +10000 steps give a pending target of 80000.
     */
    public final void seekBy(long deltaMs) {
        long duration = ((PlaybackController) commands.target).getDuration();
        long base;
        if (pendingSeek >= 0L) {
            base = pendingSeek;
        } else {
            base = ((PlaybackController) commands.target).getPosition();
        }
        long target = Math.max(0L, base + deltaMs);
        if (duration > 0L) {
            // With a known duration the target stops one second before the end, e.g. 99000 for a
            // duration of 100000.
            target = Math.min(duration - 1000L, target);
        }
        pendingSeek = target;
        handler.removeCallbacks(seekTask);
        // Each press reposts seekTask, so it runs only 650 ms after the last press.
        handler.postDelayed(seekTask, 650L);
        setShown(true);
        updateProgress();
    }

    public final void reset() {
        // Removes every posted runnable and message, which covers hideTask, seekTask and tickTask.
        handler.removeCallbacksAndMessages(null);
        hide();
        pendingSeek = -1L;
        // visible is set directly, so controls.animateVisibility and restoreFocus are not run here.
        visible = false;
    }
}
