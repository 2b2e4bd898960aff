/*
 * Builds CEA-708 caption text as styled rows. Characters go into currentRow, and the italic,
 * underline, foreground and background spans are tracked as open start offsets, where -1 means none
 * is open. updateStyles and updateColors close spans onto currentRow when a setting changes, and
 * toSpannable closes whatever is still open at the row's end. A newline stores that snapshot in
 * rows, carries open styles into the next row from offset 0, and trims old rows. The static tables
 * hold the seven predefined window and pen styles, indexed in parallel.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.google.common.base.Preconditions;
import java.util.ArrayList;

public final class Cea708CueInfoBuilder {

  public static final int COLOR_WHITE = Cea708CueInfoBuilder.makeColor(2, 2, 2, 0);
  public static final int COLOR_SOLID_BLACK;
  public static final int[] WINDOW_STYLE_JUSTIFICATION;
  public static final int[] WINDOW_STYLE_PRINT_DIRECTION;
  public static final int[] WINDOW_STYLE_SCROLL_DIRECTION;
  public static final boolean[] WINDOW_STYLE_WORD_WRAP;
  public static final int[] WINDOW_STYLE_FILL;
  public static final int[] PEN_STYLE_FONT_STYLE;
  public static final int[] PEN_STYLE_EDGE_TYPE;
  public static final int[] PEN_STYLE_BACKGROUND;

  public boolean defined;
  public boolean visible;
  public int priority;
  public boolean relativePositioning;
  public int verticalAnchor;
  public int horizontalAnchor;
  public int anchorId;
  public int maxRows;
  public int justification;
  public int windowStyleId;
  public int penStyleId;
  public int windowFillColor;
  public int italicStart; // Start of the open italic span, or -1.
  public int underlineStart; // Start of the open underline span, or -1.
  public int foregroundStart; // Start of the open foreground span, or -1.
  public int foreground;
  public int backgroundStart; // Start of the open background span, or -1.
  public int background;
  public int captionRowCount;
  public final ArrayList rows = new ArrayList<>();
  public final SpannableStringBuilder currentRow = new SpannableStringBuilder();

  static {
    // makeColor(0, 0, 0, 0) gives opaque black because alpha code 0 maps to 255; transparent uses
    // alpha code 3 and so is fully transparent black, 0x00000000.
    COLOR_SOLID_BLACK = Cea708CueInfoBuilder.makeColor(0, 0, 0, 0);
    int transparent = Cea708CueInfoBuilder.makeColor(0, 0, 0, 3);
    WINDOW_STYLE_JUSTIFICATION = new int[] {0, 0, 0, 0, 0, 2, 0};
    WINDOW_STYLE_PRINT_DIRECTION = new int[] {0, 0, 0, 0, 0, 0, 2};
    WINDOW_STYLE_SCROLL_DIRECTION = new int[] {3, 3, 3, 3, 3, 3, 1};
    WINDOW_STYLE_WORD_WRAP = new boolean[] {false, false, false, true, true, true, false};
    WINDOW_STYLE_FILL = new int[] {
      COLOR_SOLID_BLACK, transparent, COLOR_SOLID_BLACK, COLOR_SOLID_BLACK, transparent, COLOR_SOLID_BLACK, COLOR_SOLID_BLACK
    };
    PEN_STYLE_FONT_STYLE = new int[] {0, 1, 2, 3, 4, 3, 4};
    PEN_STYLE_EDGE_TYPE = new int[] {0, 0, 0, 0, 0, 3, 3};
    PEN_STYLE_BACKGROUND = new int[] {
      COLOR_SOLID_BLACK, COLOR_SOLID_BLACK, COLOR_SOLID_BLACK, COLOR_SOLID_BLACK,
      COLOR_SOLID_BLACK, transparent, transparent
    };
  }

  public Cea708CueInfoBuilder() {
    resetState();
  }

  /**
   * Each argument must be 0 to 3, or checkElementIndex fails. A colour channel becomes 255 when its
   * code is 2 or 3 and 0 otherwise. Alpha code 2 gives 127, code 3 gives 0, and codes 0 and 1 give 255.
   * For example makeColor(2, 2, 2, 0) is opaque white, 0xFFFFFFFF.
   */
  public static int makeColor(int r, int g, int b, int a) {
    Preconditions.checkElementIndex(r, 4);
    Preconditions.checkElementIndex(g, 4);
    Preconditions.checkElementIndex(b, 4);
    Preconditions.checkElementIndex(a, 4);
    int alpha;
    switch (a) {
      case 2:
        alpha = 127;
        break;
      case 0:
      case 1:
        alpha = 255;
        break;
      case 3:
        alpha = 0;
        break;
      default:
        alpha = 255;
        break;
    }
    return Color.argb(alpha, r > 1 ? 255 : 0, g > 1 ? 255 : 0, b > 1 ? 255 : 0);
  }

  public final void appendChar(char ch) {
    if (ch == '\n') {
      // Take a copy of the current row to go with the newline.
      SpannableString toAdd = toSpannable();
      // The snapshot already has the open spans closed at the row end, so the stored row keeps its
      // styling after currentRow is cleared on the next line.
      rows.add(toAdd);
      currentRow.clear();

      // Re-apply any styles / colors that were open at the point of the newline.
      if (italicStart != -1) {
        italicStart = 0;
      }
      if (underlineStart != -1) {
        underlineStart = 0;
      }
      if (foregroundStart != -1) {
        foregroundStart = 0;
      }
      if (backgroundStart != -1) {
        backgroundStart = 0;
      }
      // Keeps at most min(maxRows, 15) - 1 stored rows, dropping the oldest first: with maxRows
      // 15, 15 rows after the add become 14.
      while (rows.size() >= maxRows || rows.size() >= 15) {
        rows.remove(0);
      }
      // captionRowCount mirrors rows.size() after trimming; outside this branch only resetState
      // sets it.
      captionRowCount = rows.size();
    } else {
      currentRow.append(ch);
    }
  }

  /**
   * Works on a copy, so closing the open spans at the current end leaves currentRow untouched;
   * spans already set by updateStyles or updateColors come along in the copy. An empty row gets no
   * added spans.
   */
  public final SpannableString toSpannable() {
    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(currentRow);
    int position = spannableStringBuilder.length();
    if (position > 0) {
      if (italicStart != -1) {
        spannableStringBuilder.setSpan(
            new StyleSpan(Typeface.ITALIC), italicStart, position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      if (underlineStart != -1) {
        spannableStringBuilder.setSpan(
            new UnderlineSpan(), underlineStart, position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      if (foregroundStart != -1) {
        spannableStringBuilder.setSpan(
            new ForegroundColorSpan(foreground), foregroundStart, position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      if (backgroundStart != -1) {
        spannableStringBuilder.setSpan(
            new BackgroundColorSpan(background), backgroundStart, position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }
    return new SpannableString(spannableStringBuilder);
  }

  /**
   * The constructor calls this, so a new builder starts with no rows, no open spans, a white
   * foreground and a background equal to windowFillColor. windowFillColor must be set before
   * background reads it.
   */
  public final void resetState() {
    rows.clear();
    currentRow.clear();
    italicStart = -1;
    underlineStart = -1;
    foregroundStart = -1;
    backgroundStart = -1;
    captionRowCount = 0;

    defined = false;
    visible = false;
    priority = 4;
    relativePositioning = false;
    verticalAnchor = 0;
    horizontalAnchor = 0;
    anchorId = 0;
    maxRows = 15;

    justification = 0;
    windowStyleId = 0;
    penStyleId = 0;
    windowFillColor = COLOR_SOLID_BLACK;
    foreground = COLOR_WHITE;
    background = windowFillColor;
  }

  /**
   * Turning on a style that is off records its start at the current length; turning off an open
   * one sets a span from that start to the current length. Repeating the same state changes
   * nothing, so the first start is kept. For example, italic on at length 3 and off at length 8
   * gives an italic span over 3 to 8.
   */
  public final void updateStyles(boolean italicEnabled, boolean underlineEnabled) {
    if (italicStart != -1) {
      if (!italicEnabled) {
        currentRow.setSpan(
            new StyleSpan(Typeface.ITALIC), italicStart, currentRow.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        italicStart = -1;
      }
    } else if (italicEnabled) {
      italicStart = currentRow.length();
    }
    if (underlineStart != -1) {
      if (!underlineEnabled) {
        currentRow.setSpan(
            new UnderlineSpan(), underlineStart, currentRow.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        underlineStart = -1;
      }
    } else if (underlineEnabled) {
      underlineStart = currentRow.length();
    }
  }

  /**
   * A change of foreground closes the open span at the current length, then any colour other than
   * COLOR_WHITE opens a new span there; the same colour again keeps its open span. For example,
   * red opened at 2 and green set at 6 leave a red span over 2 to 6, with green starting at 6. The
   * background takes the same steps, with COLOR_SOLID_BLACK as the colour that opens nothing.
   */
  public final void updateColors(int foregroundColorCode, int backgroundColorCode) {
    if (foregroundStart != -1 && foreground != foregroundColorCode) {
      currentRow.setSpan(
          new ForegroundColorSpan(foreground), foregroundStart, currentRow.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      foregroundStart = -1;
    }
    if (foregroundColorCode != COLOR_WHITE && foregroundStart == -1) {
      foregroundStart = currentRow.length();
      foreground = foregroundColorCode;
    }

    if (backgroundStart != -1 && background != backgroundColorCode) {
      currentRow.setSpan(
          new BackgroundColorSpan(background), backgroundStart, currentRow.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      backgroundStart = -1;
    }
    if (backgroundColorCode != COLOR_SOLID_BLACK && backgroundStart == -1) {
      backgroundStart = currentRow.length();
      background = backgroundColorCode;
    }
  }
}
