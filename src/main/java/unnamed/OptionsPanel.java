/*
 * Builds a dimmed full-screen overlay holding a fixed-width panel in the top-end corner, with a
 * title and a scrolling list of option rows built from JSON. The constructor lays out the views
 * once and hides the overlay. populate then rebuilds the rows from a sections/items object, wires
 * each row to listeners carrying its id, and returns the row that should take focus.
 * createItemView supplies the shared row style, whose text, icon and background change while the
 * row is focused.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cz.bradevex.tv.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OptionsPanel extends FrameLayout {
    public final PlayerStyles theme;
    public final Listener    listener;
    public final TextView    titleView;
    public final ScrollView  scrollView;
    public final LinearLayout itemsLayout;
    /**
     * The last action object passed to populate, kept as text; empty until the first call.
     */
    public String optionsJson = "";

    public OptionsPanel(Context context, PlayerStyles theme, Listener listener) {
        super(context);
        this.theme    = theme;
        this.listener = listener;

        setBackgroundColor(0x66000000);
        // Taps on the dim backdrop outside the panel reach the listener with code 2.
        setOnClickListener(new ClickListener(listener, (byte) 2));

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackground(theme.roundedBackground(
            0xF214141A,
            14,
            0x24FFFFFF,
            1
        ));
        int pad = theme.dp(14);
        panel.setPadding(pad, pad, pad, pad);

        titleView = theme.createTextView(17, PlayerStyles.boldTypeface, Color.WHITE);
        titleView.setPadding(theme.dp(6), 0, 0, theme.dp(8));
        panel.addView(titleView);

        scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFocusable(false);

        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(itemsLayout, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ));
        panel.addView(scrollView, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        // The panel is 320dp wide, wraps its height, and is anchored top-end with margins so it
        // floats over the content.
        FrameLayout.LayoutParams panelLp = new FrameLayout.LayoutParams(
            theme.dp(320),
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.TOP | Gravity.END
        );
        panelLp.topMargin    = theme.dp(64);
        panelLp.rightMargin  = theme.dp(24);
        panelLp.bottomMargin = theme.dp(24);
        addView(panel, panelLp);
        // Starts hidden; isShowing reports true only after some caller makes it VISIBLE.
        setVisibility(FrameLayout.GONE);
    }

    public final View populate(String title, JSONObject actions, String defaultId) {
        optionsJson = actions.toString();
        titleView.setText(title);
        setFocusable(true);

        // If focus sits inside a row that is about to be removed, it first moves to the overlay
        // itself, which setFocusable has just allowed, so focus is not dropped.
        boolean hadFocus = itemsLayout.hasFocus();
        if (hadFocus) requestFocus();

        itemsLayout.removeAllViews();

        View firstFocusable = null;

        JSONArray sections = actions.optJSONArray("sections");
        // A missing sections array or a non-object entry yields no rows rather than an error.
        for (int i = 0; sections != null && i < sections.length(); ++i) {
            JSONObject section = sections.optJSONObject(i);
            if (section == null) continue;

            TextView header = theme.createTextView(12, PlayerStyles.boldTypeface, 0xC7FFFFFF);
            header.setAllCaps(true);
            header.setLetterSpacing(0.08f);
            header.setText(section.optString("title"));
            // The first header gets 2dp of top padding and later headers get 14dp, which separates
            // the sections.
            header.setPadding(theme.dp(8), theme.dp(i == 0 ? 2 : 14), 0, theme.dp(6));
            itemsLayout.addView(header);

            JSONArray items = section.optJSONArray("items");
            for (int j = 0; items != null && j < items.length(); ++j) {
                JSONObject item = items.optJSONObject(j);
                if (item == null) continue;

                String itemId = item.optString("id");
                boolean stay = item.optBoolean("stay");

                View row;
                // Rows with a value stack the label and a right-aligned value in one FrameLayout.
                // The label gives up its background to the wrapper so the focus highlight covers
                // the whole row, and both children copy the wrapper's state so their text darkens
                // together.
                if (item.has("value")) {
                    String itemTitle = item.optString("label");
                    String value     = item.optString("value");
                    TextView rowLabel = createItemView(itemTitle, false);

                    TextView valueView = theme.createTextView(15, PlayerStyles.boldTypeface, Color.WHITE);
                    valueView.setShadowLayer(0f, 0f, 0f, 0);
                    // A value of 2 is shown as ‹ 2 ›; tabular figures keep its width steady as the
                    // digits change.
                    valueView.setText(new StringBuilder()
                        .append("\u2039 ").append(value).append(" \u203a")
                        .toString());
                    valueView.setFontFeatureSettings("tnum");
                    valueView.setTextColor(rowLabel.getTextColors());
                    valueView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    valueView.setPadding(0, 0, theme.dp(12), 0);
                    valueView.setDuplicateParentStateEnabled(true);

                    rowLabel.setDuplicateParentStateEnabled(true);
                    rowLabel.setFocusable(false);

                    FrameLayout wrapper = new FrameLayout(getContext());
                    wrapper.setBackground(rowLabel.getBackground());
                    rowLabel.setBackground(null);

                    wrapper.addView(rowLabel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    wrapper.addView(valueView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    wrapper.setFocusable(true);
                    wrapper.setContentDescription(itemTitle + " " + value);
                    wrapper.setOnClickListener(new ItemClickListener(this, itemId, (byte) 3));
                    wrapper.setOnKeyListener(new ItemKeyListener(this, itemId));
                    row = wrapper;
                } else {
                    row = createItemView(item.optString("label"), item.optBoolean("active"));
                }

                // Only plain rows get ItemListener, which carries the stay flag; value rows
                // already have their own click and key listeners.
                if (!item.has("value")) {
                    row.setOnClickListener(new ItemListener(this, stay, itemId));
                }
                row.setTag(itemId);
                itemsLayout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, theme.dp(40)));

                // Focus the row whose id matches defaultId, else the first active row
                if (!itemId.equals(defaultId) &&
                    (firstFocusable != null || !defaultId.isEmpty() || !item.optBoolean("active"))) {
                    continue;
                }
                // A row is chosen when its id equals defaultId, and later matches replace earlier
                // ones; with an empty defaultId the first active row wins. An item without an id
                // has the id "", so it matches an empty defaultId. A non-empty defaultId with no
                // match returns null, and defaultId must not be null.
                firstFocusable = row;
            }
        }
        return firstFocusable;
    }

    public final boolean isShowing() { return getVisibility() == FrameLayout.VISIBLE; }

    /**
     * Active rows get bold accent text and a check icon; other rows get regular white text.
     */
    public final TextView createItemView(String text, boolean active) {
        Typeface font      = active ? PlayerStyles.boldTypeface : PlayerStyles.bodyTypeface;
        int      textColor = active ? theme.accent : Color.WHITE;
        TextView item = theme.createTextView(15, font, textColor);
        item.setShadowLayer(0f, 0f, 0f, 0);

        // This state list replaces the color passed to createTextView: near-black while focused so
        // it reads on the accent fill, accent or white otherwise.
        item.setTextColor(new ColorStateList(
            new int[][]{new int[]{android.R.attr.state_focused}, new int[0]},
            new int[]{0xFF0D0B10, active ? theme.accent : Color.WHITE}
        ));
        item.setText(text);

        if (active) {
            // The check icon is drawn only if the drawable resolves; it is sized to 18dp at the
            // right edge and tinted like the text.
            Drawable icon = getContext().getDrawable(R.drawable.check_icon);
            if (icon != null) {
                icon.setBounds(0, 0, theme.dp(18), theme.dp(18));
                icon.setTintList(new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_focused}, new int[0]},
                    new int[]{0xFF0D0B10, theme.accent}
                ));
                item.setCompoundDrawables(null, null, icon, null);
            }
        }

        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setSingleLine(true);
        item.setPadding(theme.dp(12), 0, theme.dp(12), 0);
        item.setFocusable(true);

        // item list row background
        StateListDrawable bg = new StateListDrawable();
        // Each built row adds its focused drawable to theme.accentDrawables, one entry per call.
        GradientDrawable focusedBg = theme.roundedBackground(theme.accent, 10, 0, 0);
        theme.accentDrawables.add(focusedBg);
        bg.addState(
            new int[]{android.R.attr.state_focused},
            focusedBg
        );
        bg.addState(new int[0], theme.roundedBackground(Color.TRANSPARENT, 10, Color.TRANSPARENT, 0));
        item.setBackground(bg);

        return item;
    }
}
