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
import androidx.media3.common.C;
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
    ParsableByteArray inflatedBuffer = (ParsableByteArray) this.inflated;
    ParsableByteArray segments = (ParsableByteArray) this.buffer;
    // The limit is set to offset + length before the position, so reading stops at the end of this
    // chunk rather than at the end of the array.
    segments.reset(input, offset + length);
    segments.setPosition(offset);
    Inflater inflater = (Inflater) this.inflater;
    // Lazily created so instances that never decode never allocate one.
    if (inflater == null) {
      inflater = new Inflater();
      this.inflater = inflater;
    }
    // A leading byte of 120 starts an attempt to inflate the chunk. The main reader is pointed at
    // the inflated bytes only when inflate reports success; otherwise the raw bytes are parsed.
    if (segments.bytesLeft() > 0 && segments.peekUnsignedByte() == 120) {
      if (Util.inflate(segments, inflatedBuffer, inflater)) {
        segments.reset(inflatedBuffer.getData(), inflatedBuffer.limit());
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
    while (segments.bytesLeft() >= 3) {
      int chunkLimit = segments.limit();
      int segmentType = segments.readUnsignedByte();
      int segmentLength = segments.readUnsignedShort();
      // segmentEnd is the end of this segment's body, and the reader is moved there after the
      // switch, so a case may read less than the body without shifting the next segment.
      int segmentEnd = segments.getPosition() + segmentLength;
      Cue cue = null;
      // A length running past the chunk jumps the reader to the end, which stops the loop and
      // drops the rest.
      if (segmentEnd > chunkLimit) {
        segments.setPosition(chunkLimit);
      } else {
        if (segmentType != 128) {
          switch (segmentType) {
            case 20:
              // The body must be two header bytes plus five bytes per entry: a length of 12 passes
              // and gives 12 / 5 = 2 entries.
              if (segmentLength % 5 == 2) {
                segments.skipBytes(2);
                // Indexes this segment does not list fall back to 0, which has zero alpha.
                Arrays.fill(colors, 0);
                int entryCount = segmentLength / 5;
                for (int i = 0; i < entryCount; i++) {
                  int index = segments.readUnsignedByte();
                  int luma = segments.readUnsignedByte();
                  int redDiff = segments.readUnsignedByte();
                  int blueDiff = segments.readUnsignedByte();
                  int alpha = segments.readUnsignedByte();
                  // Palette entries are Y, Cr, Cb and alpha; convert them to ARGB.
                  double y = (double) luma;
                  double cr = (double) (redDiff - 128);
                  double cb = (double) (blueDiff - 128);
                  // Example: Y=128, Cr=128, Cb=128 gives cr = cb = 0 and red = green = blue = 128,
                  // a mid gray with the alpha taken from the fifth byte.
                  colors[index] = (alpha << 24) | (Util.constrainValue((int) (1.402d * cr + y), 0, 255) << 16) | (Util.constrainValue((int) (y - 0.34414d * cb - cr * 0.71414d), 0, 255) << 8) | Util.constrainValue((int) (cb * 1.772d + y), 0, 255);
                }
                displayState.paletteValid = true;
                break;
              }
              break;
            case 21:
              if (segmentLength >= 4) {
                segments.skipBytes(3);
                // The high bit of this byte marks a fragment that starts a new bitmap and carries
                // a size header.
                boolean firstFragment = (segments.readUnsignedByte() & 0x80) != 0;
                int fragmentLength = segmentLength - 4;
                if (firstFragment) {
                  if (fragmentLength < 7) {
                    break;
                  }
                  // The three-byte length also counts the 4 bytes of width and height, so rle is
                  // reset to totalLength - 4 pixel bytes, written from 0; a value below 4 drops the
                  // segment.
                  int totalLength = segments.readUnsignedInt24();
                  if (totalLength >= 4) {
                    displayState.width = segments.readUnsignedShort();
                    displayState.height = segments.readUnsignedShort();
                    rle.reset(totalLength - 4);
                    fragmentLength = segmentLength - 11;
                  } else {
                    break;
                  }
                }
                // rle.position is a write cursor kept across fragments, and each copy takes the
                // smaller of the fragment size and the space left, so bytes beyond the declared
                // limit are ignored.
                int writePosition = rle.getPosition();
                int rleLimit = rle.limit();
                if (writePosition < rleLimit && fragmentLength > 0) {
                  int copyLength = Math.min(fragmentLength, rleLimit - writePosition);
                  segments.readBytes(rle.getData(), writePosition, copyLength);
                  rle.setPosition(writePosition + copyLength);
                  break;
                }
              }
              break;
            case 22:
              // A body of at least 19 bytes gives the video width and height, then 11 skipped
              // bytes, then the bitmap's x and y.
              if (segmentLength >= 19) {
                displayState.videoWidth = segments.readUnsignedShort();
                displayState.videoHeight = segments.readUnsignedShort();
                segments.skipBytes(11);
                displayState.x = segments.readUnsignedShort();
                displayState.y = segments.readUnsignedShort();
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
            int[] pixels = new int[(displayState.width * displayState.height)];
            int pixelIndex = 0;
            // Decoding stops when either the pixel array or the RLE data runs out, and pixels
            // never written stay 0.
            while (pixelIndex < pixels.length && rle.bytesLeft() > 0) {
              int value = rle.readUnsignedByte();
              if (value != 0) {
                pixels[pixelIndex] = colors[value];
                pixelIndex++;
              } else {
                int runFlags = rle.readUnsignedByte();
                if (runFlags != 0) {
                  // Example: bytes 0x00, 0xC1, 0x2C, 0x05. Flag 0xC1 has 0x40 set, so the length
                  // is (1 << 8) | 0x2C = 300, and it has 0x80 set, so the run uses colors[5]. A
                  // zero flag byte writes nothing.
                  int runLength = (runFlags & 0x40) == 0 ? runFlags & 63 : ((runFlags & 63) << 8) | rle.readUnsignedByte();
                  // Runs are clipped to the pixels left so Arrays.fill never runs past the array.
                  runLength = Math.min(runLength, pixels.length - pixelIndex);
                  if ((runFlags & 0x80) == 0) {
                    value = colors[0];
                  } else {
                    value = colors[rle.readUnsignedByte()];
                  }
                  Arrays.fill(pixels, pixelIndex, pixelIndex + runLength, value);
                  pixelIndex += runLength;
                }
              }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, displayState.width, displayState.height, Bitmap.Config.ARGB_8888);
            float x = (float) displayState.x;
            float videoWidth = (float) displayState.videoWidth;
            float y = (float) displayState.y;
            float videoHeight = (float) displayState.videoHeight;
            float width = (float) displayState.width;
            // Positions and sizes become fractions of the video size: x = 480 with a video width
            // of 1920 gives a position of 0.25.
            float size = width / videoWidth;
            float height = (float) displayState.height;
            float bitmapHeight = height / videoHeight;
            cue = new Cue.Builder().setBitmap(bitmap).setPosition(x / videoWidth).setPositionAnchor(Cue.ANCHOR_TYPE_START).setLine(y / videoHeight, Cue.LINE_TYPE_FRACTION).setLineAnchor(Cue.ANCHOR_TYPE_START).setSize(size).setBitmapHeight(bitmapHeight).build();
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
        segments.setPosition(segmentEnd);
      }
      if (cue != null) {
        cues.add(cue);
      }
    }
    // All cues from this chunk go out in one event, even when the list is empty.
    consumer.accept(new CuesWithTiming(cues, C.TIME_UNSET, C.TIME_UNSET));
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

  public PgsDecoder(BufferSource bufferSource, DataSpec dataSpec, StateHolder stateHolder) {
    this.buffer = bufferSource;
    this.inflated = dataSpec;
    this.state = stateHolder;
  }

  public PgsDecoder(Pipeline pipeline, InputSource input, byte[] key, Rendition[] renditions) {
    this.buffer = pipeline;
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
  public PgsDecoder(AudioTrack audioTrack, AudioCapabilitiesReceiver capabilitiesReceiver) {
    this.buffer = audioTrack;
    this.inflated = capabilitiesReceiver;
    Handler handler = Util.createHandlerForCurrentOrMainLooper(null);
    this.state = handler;
    RoutingListener routingListener = new RoutingListener(this);
    this.inflater = routingListener;
    audioTrack.addOnRoutingChangedListener(routingListener, handler);
  }

  /**
   * Both new arrays get one slot per track, starting false.
   */
  public PgsDecoder(TrackGroupArray trackList, boolean[] flags) {
    this.buffer = trackList;
    this.inflated = flags;
    int trackCount = trackList.length;
    this.state = new boolean[trackCount];
    this.inflater = new boolean[trackCount];
  }
}
