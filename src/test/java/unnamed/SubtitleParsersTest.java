/*
 * Tests Cea708CueInfoBuilder's colour spans and PgsDecoder's bitmap cues. The helpers build the
 * inputs: hand-made segment streams for the decoder, and a per-character list of span colours for
 * the builder.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import androidx.media3.common.text.Cue;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.SubtitleParser;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The caption row's colour spans and the bitmap subtitle decoder. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleParsersTest {

    /**
     * Lists the foreground, then the background, colours of all spans covering the character at,
     * so a doubled span shows as a repeated entry.
     */
    private static String colours(SpannableString row, int at) {
        List<Integer> found = new ArrayList<>();
        for (ForegroundColorSpan span : row.getSpans(at, at + 1, ForegroundColorSpan.class)) found.add(span.getForegroundColor());
        for (BackgroundColorSpan span : row.getSpans(at, at + 1, BackgroundColorSpan.class)) found.add(span.getBackgroundColor());
        return found.toString();
    }

    @Test
    public void aColourSetTwiceKeepsItsSpanAndPlainColoursEndIt() {
        int red = Cea708CueInfoBuilder.makeColor(2, 0, 0, 0);
        int blue = Cea708CueInfoBuilder.makeColor(0, 0, 2, 0);
        Cea708CueInfoBuilder builder = new Cea708CueInfoBuilder();
        builder.updateColors(red, blue);
        builder.appendChar('a');
        builder.updateColors(red, blue);
        builder.appendChar('b');
        // White on solid black is the plain case, so c must carry no span at all.
        builder.updateColors(Cea708CueInfoBuilder.COLOR_WHITE, Cea708CueInfoBuilder.COLOR_SOLID_BLACK);
        builder.appendChar('c');
        SpannableString row = builder.toSpannable();
        // Both a and b must each find exactly one foreground span and one background span, despite
        // the repeated update.
        assertEquals(List.of(red, blue).toString(), colours(row, 0));
        assertEquals(List.of(red, blue).toString(), colours(row, 1));
        assertEquals("[]", colours(row, 2));
    }

    /**
     * Writes the type byte, the body length as two big-endian bytes (write keeps only the low
     * eight bits), then the body.
     */
    private static void segment(ByteArrayOutputStream out, int type, int... body) {
        out.write(type);
        out.write(body.length >> 8);
        out.write(body.length);
        for (int b : body) out.write(b);
    }

    /** A chunk of one width x height bitmap, all of palette colour 1, at 10, 20 of a 320 x 180 picture. */
    private static byte[] chunk(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Palette entry 1 with luma 235, neutral chroma and full alpha, which the test reads back
        // as 0xffebebeb.
        segment(out, 20, 0, 0, 1, 235, 128, 128, 255);
        // Carries the 320 x 180 picture size in its first four bytes and the 10, 20 position in
        // its last four.
        segment(out, 22, 1, 64, 0, 180, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 0, 20);
        int[] object = new int[11 + width * height];
        // id, version, first-fragment flag, a three-byte length of the pixels plus width and height
        int length = width * height + 4;
        int[] header = {0, 0, 0, 0x80, length >> 16, (length >> 8) & 255, length & 255, 0, width, 0, height};
        System.arraycopy(header, 0, object, 0, header.length);
        // Each nonzero pixel byte is one pixel of that palette colour in the run-length coding.
        Arrays.fill(object, 11, object.length, 1);
        segment(out, 21, object);
        segment(out, 128);
        return out.toByteArray();
    }

    @Test
    public void eachBitmapIsReadWholeAndALargerOneAfterItToo() {
        PgsDecoder decoder = new PgsDecoder();
        List<Cue> cues = new ArrayList<>();
        // One decoder reads both chunks in turn, the 8 x 4 after the 4 x 2.
        for (int[] size : new int[][] {{4, 2}, {8, 4}}) {
            byte[] bytes = chunk(size[0], size[1]);
            decoder.parse(bytes, 0, bytes.length, SubtitleParser.OutputOptions.allCues(), c -> cues.addAll(((CuesWithTiming) c).cues));
        }
        assertEquals(2, cues.size());
        Bitmap second = cues.get(1).bitmap;
        assertEquals("8 x 4", second.getWidth() + " x " + second.getHeight());
        // (7, 3) is the last pixel of the 8 x 4 bitmap, so its colour shows the whole bitmap was
        // read.
        assertEquals(0xffebebeb, second.getPixel(7, 3));
        // Position is the object's x over the picture width: 10 / 320 = 0.03125.
        assertEquals(10 / 320f, cues.get(1).position, 1e-6);
    }
}
