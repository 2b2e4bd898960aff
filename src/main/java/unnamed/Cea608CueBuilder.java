/*
 * Accumulates one CEA-608 caption. It holds a current line of at most 32 characters, earlier
 * completed lines, style markers at character positions, and the row, indent and tab offset.
 * buildCue joins the completed lines with newlines, appends the styled current line, and derives
 * the horizontal position, anchor and vertical line from the columns and row. It returns null when
 * no text exists.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import androidx.media3.common.text.Cue;

import java.util.ArrayList;

public final class Cea608CueBuilder {
    /**
     * The starting row; buildCue maps rows above 7 by subtracting 17, so row 15 becomes line -2.
     */
    static final int BASE_ROW = 15;
    public byte captionMode;
    public byte channel;
    public final ArrayList styleSpans = new ArrayList<>();
    public final ArrayList completedLines = new ArrayList<>();
    public int row;
    public int indent;
    public int tabOffset;
    public final StringBuilder buffer = new StringBuilder();

    public Cea608CueBuilder(int captionMode, int channel) {
        this.captionMode = (byte) captionMode;
        this.styleSpans.clear();
        this.completedLines.clear();
        this.buffer.setLength(0);
        this.row = BASE_ROW;
        this.indent = 0;
        this.tabOffset = 0;
        this.channel = (byte) channel;
    }

    public final void append(char character) {
        // Characters past the 32nd column are dropped without error.
        if (this.buffer.length() < 32) {
            this.buffer.append(character);
        }
    }

    /**
     * Removes the last character and pulls back the markers that sat at the old end, walking from
     * the newest marker. The walk stops at the first marker elsewhere. Example: buffer "AB" with
     * markers at 1 and 2 moves the marker at 2 to 1 and leaves the other one alone.
     */
    public final void backspace() {
        int length = this.buffer.length();
        if (length > 0) {
            this.buffer.delete(length - 1, length);
            for (int i = this.styleSpans.size() - 1; i >= 0; i--) {
                StyleSpanMarker styleSpanMarker = (StyleSpanMarker) this.styleSpans.get(i);
                int position = styleSpanMarker.position;
                if (position != length) {
                    return;
                }
                styleSpanMarker.position = position - 1;
            }
        }
    }

    public final Cue buildCue(int positionAnchor) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (int i = 0; i < this.completedLines.size(); i++) {
            spannableStringBuilder.append((CharSequence) this.completedLines.get(i));
            spannableStringBuilder.append('\n');
        }
        spannableStringBuilder.append(buildStyledText());
        if (spannableStringBuilder.length() == 0) {
            return null;
        }
        // Example: indent 4, tab offset 0 and 10 characters give startColumn 4, remaining 32-4-10
        // = 18 and offset 4-18 = -14, which is the left margin minus the right margin.
        int startColumn = this.indent + this.tabOffset;
        int remaining = (32 - startColumn) - spannableStringBuilder.length();
        int offset = startColumn - remaining;
        // A caller-supplied anchor is kept unless it is Cue.TYPE_UNSET. In that case mode 2
        // centres the cue (middle anchor) when the margins differ by less than 3 or the text
        // overflows, uses end anchoring when the left margin is larger, and otherwise uses start
        // anchoring. Every other mode always gets start anchoring.
        if (positionAnchor == Cue.TYPE_UNSET) {
            positionAnchor = (this.captionMode == 2 && (Math.abs(offset) < 3 || remaining < 0)) ? Cue.ANCHOR_TYPE_MIDDLE : (this.captionMode == 2 && offset > 0) ? Cue.ANCHOR_TYPE_END : Cue.ANCHOR_TYPE_START;
        }
        // Horizontal position as a fraction of the 32-column caption area.
        float position = positionAnchor != Cue.ANCHOR_TYPE_MIDDLE ? (positionAnchor == Cue.ANCHOR_TYPE_END ? 32 - remaining : startColumn) / 32.0f * 0.8f + 0.1f : 0.5f;
        // The position above maps columns into 0.1–0.9, so a start anchor with startColumn 4 gives
        // 4/32*0.8+0.1 = 0.2.
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        int line = this.row;
        // Rows 1–7 stay top-relative and, in mode 1, shift up by channel-1. Later rows become
        // negative, bottom-relative lines.
        if (line <= 7) {
            if (this.captionMode == 1) {
                line -= this.channel - 1;
            }
        } else {
            line -= 17;
        }
        return new Cue.Builder().setText(spannableStringBuilder).setTextAlignment(alignment).setLine(line, Cue.LINE_TYPE_NUMBER).setPosition(position).setPositionAnchor(positionAnchor).build();
    }

    /**
     * Turns the marker list into Android spans over the buffer. Style 8 leaves colour and italics
     * unchanged, style 7 turns italics on, and any other style picks a colour from COLORS and
     * turns italics off. Spans start at a marker position and close at a later marker that clears
     * them. Anything still open closes at the buffer end.
     */
    public final SpannableString buildStyledText() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(this.buffer);
        int length = spannableStringBuilder.length();
        int underlineStart = -1;
        int italicStart = -1;
        int color = -1;
        int nextColor = -1;
        int colorStart = 0;
        boolean italic = false;
        for (int i = 0; i < this.styleSpans.size(); i++) {
            StyleSpanMarker styleSpanMarker = (StyleSpanMarker) this.styleSpans.get(i);
            boolean underline = styleSpanMarker.underline;
            int style = styleSpanMarker.style;
            if (style != 8) {
                if (style == 7) {
                    italic = true;
                } else {
                    nextColor = Cea608Colors.COLORS[style];
                    italic = false;
                }
            }
            int position = styleSpanMarker.position;
            int next = i + 1;
            int spanEnd;
            if (next < this.styleSpans.size()) {
                spanEnd = ((StyleSpanMarker) this.styleSpans.get(next)).position;
            } else {
                spanEnd = length;
            }
            // A marker followed by another marker at the same position covers no text and is
            // skipped, so only the last marker at a position takes effect.
            if (position != spanEnd) {
                if (underlineStart != -1) {
                    if (!underline) {
                        // SPAN_EXCLUSIVE_EXCLUSIVE: text inserted at either edge does not join
                        // the span.
                        spannableStringBuilder.setSpan(new UnderlineSpan(), underlineStart, position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        underlineStart = -1;
                    }
                } else if (underline) {
                    underlineStart = position;
                }
                if (italicStart != -1) {
                    if (!italic) {
                        spannableStringBuilder.setSpan(new StyleSpan(Typeface.ITALIC), italicStart, position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        italicStart = -1;
                    }
                } else if (italic) {
                    italicStart = position;
                }
                if (nextColor != color) {
                    if (color != -1) {
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(color), colorStart, position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    color = nextColor;
                    colorStart = position;
                }
            }
        }
        // Spans still open are closed at the end of the text, unless they would be empty.
        if (underlineStart != -1 && underlineStart != length) {
            spannableStringBuilder.setSpan(new UnderlineSpan(), underlineStart, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (italicStart != -1 && italicStart != length) {
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.ITALIC), italicStart, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (colorStart != length && color != -1) {
            spannableStringBuilder.setSpan(new ForegroundColorSpan(color), colorStart, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return new SpannableString(spannableStringBuilder);
    }

    /**
     * A lone style marker counts as content here, although buildCue would still return null for
     * it.
     */
    public final boolean isEmpty() {
        return this.styleSpans.isEmpty() && this.completedLines.isEmpty() && this.buffer.length() == 0;
    }
}
