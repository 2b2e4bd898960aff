/*
 * Decodes one chunk of bitmap-subtitle segments into image cues and passes them to the consumer as
 * a single event. parse reads from the reader held in buffer. When the chunk inflates, it reads
 * the reader held in inflated instead. It then walks segments made of a one-byte type, a two-byte
 * length and a body. Palette, bitmap-data and placement segments fill the shared DisplayState, and
 * a type-128 segment turns that state into a Cue and clears it. The other constructors store
 * unrelated objects in the same four Object fields, but parse casts them, so it needs an instance
 * built by the no-argument constructor.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.os.Handler;
import androidx.media3.common.Format;
import androidx.media3.common.text.Cue;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.audio.AudioCapabilitiesReceiver;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.SubtitleParser;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.Inflater;

public final class PgsDecoder implements SubtitleParser {
  public final Object buffer;
  public Object inflated;
  public Object state;
  /**
   * Created on the first parse call and reused by every later call.
   */
  public Object inflater;

  public PgsDecoder() {
    buffer = new ParsableByteArray();
    inflated = new ParsableByteArray();
    state = new DisplayState();
  }

  @Override
  public final void parse(final byte[] input, final int offset, int length, SubtitleParser.OutputOptions ignored, Consumer consumer) {
    DisplayState displayState = (DisplayState) this.state;
    int[] colors = displayState.colors;
    ParsableByteArray rle = displayState.rle;
    ParsableByteArray byteReader2 = (ParsableByteArray) this.inflated;
    ParsableByteArray byteReader3 = (ParsableByteArray) this.buffer;
    // The limit is set to offset + length before the position, so reading stops at the end of this
    // chunk rather than at the end of the array.
    byteReader3.reset(input, offset + length);
    byteReader3.setPosition(offset);
    Inflater inflater = (Inflater) this.inflater;
    // Lazily created so instances that never decode never allocate one.
    if (inflater == null) {
      inflater = new Inflater();
      this.inflater = inflater;
    }
    String str = Util.DEVICE_DEBUG_INFO;
    // A leading byte of 120 starts an attempt to inflate the chunk. The main reader is pointed at
    // the inflated bytes only when inflate reports success; otherwise the raw bytes are parsed.
    if (byteReader3.bytesLeft() > 0 && byteReader3.peekUnsignedByte() == 120) {
      if (Util.inflate(byteReader3, byteReader2, inflater)) {
        byteReader3.reset(byteReader2.getData(), byteReader2.limit());
      }
    }
    // State is cleared up front so nothing left from an earlier call can complete a cue in this
    // one.
    displayState.videoWidth = 0;
    displayState.videoHeight = 0;
    displayState.x = 0;
    displayState.y = 0;
    displayState.width = 0;
    displayState.height = 0;
    rle.setLimit(0);
    displayState.paletteValid = false;
    ArrayList cues = new ArrayList();
    // Each segment needs at least its type byte and two-byte length, so a shorter tail ends the
    // loop.
    while (byteReader3.bytesLeft() >= 3) {
      int limit2 = byteReader3.limit();
      int i2 = byteReader3.readUnsignedByte();
      int i3 = byteReader3.readUnsignedShort();
      // i4 is the end of this segment's body, and the reader is moved there after the switch, so a
      // case may read less than the body without shifting the next segment.
      int i4 = byteReader3.getPosition() + i3;
      Cue cue = null;
      // A length running past the chunk jumps the reader to the end, which stops the loop and
      // drops the rest.
      if (i4 > limit2) {
        byteReader3.setPosition(limit2);
      } else {
        if (i2 != 128) {
          switch (i2) {
            case 20:
              // The body must be two header bytes plus five bytes per entry: a length of 12 passes
              // and gives 12 / 5 = 2 entries.
              if (i3 % 5 == 2) {
                byteReader3.skipBytes(2);
                // Indexes this segment does not list fall back to 0, which has zero alpha.
                Arrays.fill(colors, 0);
                int i5 = i3 / 5;
                for (int i6 = 0; i6 < i5; i6++) {
                  int unsignedByte = byteReader3.readUnsignedByte();
                  int unsignedByte2 = byteReader3.readUnsignedByte();
                  int unsignedByte3 = byteReader3.readUnsignedByte();
                  int unsignedByte4 = byteReader3.readUnsignedByte();
                  int unsignedByte5 = byteReader3.readUnsignedByte();
                  // Palette entries are Y, Cr, Cb and alpha; convert them to ARGB.
                  double d = (double) unsignedByte2;
                  double d1 = (double) (unsignedByte3 - 128);
                  double d2 = (double) (unsignedByte4 - 128);
                  // Example: Y=128, Cr=128, Cb=128 gives d1 = d2 = 0 and red = green = blue = 128,
                  // a mid gray with the alpha taken from the fifth byte.
                  colors[unsignedByte] = (unsignedByte5 << 24) | (Util.constrainValue((int) (1.402d * d1 + d), 0, 255) << 16) | (Util.constrainValue((int) (d - 0.34414d * d2 - d1 * 0.71414d), 0, 255) << 8) | Util.constrainValue((int) (d2 * 1.772d + d), 0, 255);
                }
                displayState.paletteValid = true;
                break;
              }
              break;
            case 21:
              if (i3 >= 4) {
                byteReader3.skipBytes(3);
                // The high bit of this byte marks a fragment that starts a new bitmap and carries
                // a size header.
                boolean z = (byteReader3.readUnsignedByte() & 0x80) != 0;
                int i7 = i3 - 4;
                if (z) {
                  if (i7 < 7) {
                    break;
                  }
                  // The three-byte length also counts the 4 bytes of width and height, so rle is
                  // reset to readInt - 4 pixel bytes, written from 0; a value below 4 drops the
                  // segment.
                  int readInt = byteReader3.readUnsignedInt24();
                  if (readInt >= 4) {
                    displayState.width = byteReader3.readUnsignedShort();
                    displayState.height = byteReader3.readUnsignedShort();
                    rle.reset(readInt - 4);
                    i7 = i3 - 11;
                  } else {
                    break;
                  }
                }
                // rle.position is a write cursor kept across fragments, and each copy takes the
                // smaller of the fragment size and the space left, so bytes beyond the declared
                // limit are ignored.
                int i8 = rle.getPosition();
                int i9 = rle.limit();
                if (i8 < i9 && i7 > 0) {
                  int min = Math.min(i7, i9 - i8);
                  byteReader3.readBytes(rle.getData(), i8, min);
                  rle.setPosition(i8 + min);
                  break;
                }
              }
              break;
            case 22:
              // A body of at least 19 bytes gives the video width and height, then 11 skipped
              // bytes, then the bitmap's x and y.
              if (i3 >= 19) {
                displayState.videoWidth = byteReader3.readUnsignedShort();
                displayState.videoHeight = byteReader3.readUnsignedShort();
                byteReader3.skipBytes(11);
                displayState.x = byteReader3.readUnsignedShort();
                displayState.y = byteReader3.readUnsignedShort();
                break;
              }
              break;
          }
        } else {
          // A cue needs a placement, a bitmap size, a complete bitmap (every declared byte
          // received, so position equals limit) and a palette. The long product keeps width *
          // height from overflowing the array size.
          if (displayState.videoWidth != 0 && displayState.videoHeight != 0 && displayState.width != 0 && displayState.height != 0 && (long) displayState.width * displayState.height <= Integer.MAX_VALUE && rle.limit() != 0 && rle.getPosition() == rle.limit() && displayState.paletteValid) {
            rle.setPosition(0);
            // Run-length decode the bitmap into palette colors.
            int[] iArr = new int[(displayState.width * displayState.height)];
            int i10 = 0;
            // Decoding stops when either the pixel array or the RLE data runs out, and pixels
            // never written stay 0.
            while (i10 < iArr.length && rle.bytesLeft() > 0) {
              int readUnsignedByte = rle.readUnsignedByte();
              if (readUnsignedByte != 0) {
                iArr[i10] = colors[readUnsignedByte];
                i10++;
              } else {
                int readUnsignedByte2 = rle.readUnsignedByte();
                if (readUnsignedByte2 != 0) {
                  // Example: bytes 0x00, 0xC1, 0x2C, 0x05. Flag 0xC1 has 0x40 set, so the length
                  // is (1 << 8) | 0x2C = 300, and it has 0x80 set, so the run uses colors[5]. A
                  // zero flag byte writes nothing.
                  int readUnsignedByte3 = (readUnsignedByte2 & 0x40) == 0 ? readUnsignedByte2 & 63 : ((readUnsignedByte2 & 63) << 8) | rle.readUnsignedByte();
                  // Runs are clipped to the pixels left so Arrays.fill never runs past the array.
                  readUnsignedByte3 = Math.min(readUnsignedByte3, iArr.length - i10);
                  if ((readUnsignedByte2 & 0x80) == 0) {
                    readUnsignedByte = colors[0];
                  } else {
                    readUnsignedByte = colors[rle.readUnsignedByte()];
                  }
                  Arrays.fill(iArr, i10, i10 + readUnsignedByte3, readUnsignedByte);
                  i10 += readUnsignedByte3;
                }
              }
            }
            Bitmap createBitmap = Bitmap.createBitmap(iArr, displayState.width, displayState.height, Bitmap.Config.ARGB_8888);
            float f = (float) displayState.x;
            float f2 = (float) displayState.videoWidth;
            float f3 = (float) displayState.y;
            float f4 = (float) displayState.videoHeight;
            float f5 = (float) displayState.width;
            // Positions and sizes become fractions of the video size: x = 480 with a video width
            // of 1920 gives a position of 0.25.
            float f6 = f5 / f2;
            float f7 = (float) displayState.height;
            float f8 = f7 / f4;
            cue = new Cue.Builder().setBitmap(createBitmap).setPosition(f / f2).setPositionAnchor(0).setLine(f3 / f4, 0).setLineAnchor(0).setSize(f6).setBitmapHeight(f8).build();
          }
          // The reset follows every end segment, whether or not a cue was built.
          displayState.videoWidth = 0;
          displayState.videoHeight = 0;
          displayState.x = 0;
          displayState.y = 0;
          displayState.width = 0;
          displayState.height = 0;
          rle.setLimit(0);
          displayState.paletteValid = false;
        }
        byteReader3.setPosition(i4);
      }
      if (cue != null) {
        cues.add(cue);
      }
    }
    // All cues from this chunk go out in one event, even when the list is empty.
    consumer.accept(new CuesWithTiming(cues, -9223372036854775807L, -9223372036854775807L));
  }

  /**
   * Each event replaces the cues of the one before (SubtitleParser's cue replacement behavior).
   */
  @Override
  public final int getCueReplacementBehavior() {
    return Format.CUE_REPLACEMENT_BEHAVIOR_REPLACE;
  }

  /**
   * Keeps the application context rather than the one passed in; without a context, inflater falls
   * back to Defaults.DEFAULT.
   */
  public PgsDecoder(Context context) {
    this.buffer = context != null ? context.getApplicationContext() : null;
    this.state = StateDefaults.INITIAL;
    if (context == null) {
      this.inflater = Defaults.DEFAULT;
    }
  }

  public PgsDecoder(BufferSource bufferSource, DataSpec dataSpecRequest, StateHolder form) {
    this.buffer = bufferSource;
    this.inflated = dataSpecRequest;
    this.state = form;
  }

  public PgsDecoder(Pipeline segmentIterable, InputSource input, byte[] key, Rendition[] renditions) {
    this.buffer = segmentIterable;
    this.inflated = input;
    this.state = key;
    this.inflater = renditions;
  }

  public PgsDecoder(ImmutableList keys,
                    IndexHolder primary,
                    IndexHolder secondary,
                    IndexHolder tertiary) {
    ImmutableList sources;
    if (keys != null) {
      sources = ImmutableList.copyOf(keys);
    } else {
      sources = ImmutableList.of();
    }
    this.buffer = sources;
    this.inflated = primary;
    this.state = secondary;
    this.inflater = tertiary;
  }

  /**
   * The routing listener is registered on the track to run on the handler made here, and both are
   * kept in fields.
   */
  public PgsDecoder(AudioTrack audioTrack, AudioCapabilitiesReceiver entries) {
    this.buffer = audioTrack;
    this.inflated = entries;
    Handler createHandler = Util.createHandlerForCurrentOrMainLooper(null);
    this.state = createHandler;
    RoutingListener routingListener = new RoutingListener(this);
    this.inflater = routingListener;
    audioTrack.addOnRoutingChangedListener(routingListener, createHandler);
  }

  /**
   * Both new arrays get one slot per track, starting false.
   */
  public PgsDecoder(TrackGroupArray trackList, boolean[] flags) {
    this.buffer = trackList;
    this.inflated = flags;
    int i = trackList.length;
    this.state = new boolean[i];
    this.inflater = new boolean[i];
  }
}
