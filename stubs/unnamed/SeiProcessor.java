/*
 * Stand-in for media3's ts.SeiReader with its reordering queue exposed (private in media3):
 * SEI messages queued there are written as closed captions to one text track per caption format.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.container.ReorderingBufferQueue;
import androidx.media3.extractor.CeaUtil;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.TrackOutput;
import java.util.List;

public final class SeiProcessor {
  public final List<Format> closedCaptionFormats;
  public final TrackOutput[] outputs;
  public final ReorderingBufferQueue reorderingQueue;

  public SeiProcessor(List<Format> closedCaptionFormats) {
    this.closedCaptionFormats = closedCaptionFormats;
    this.outputs = new TrackOutput[closedCaptionFormats.size()];
    this.reorderingQueue =
        new ReorderingBufferQueue(
            (presentationTimeUs, seiBuffer) -> CeaUtil.consume(presentationTimeUs, seiBuffer, outputs));
  }

  public void init(ExtractorOutput output, IdGenerator idGenerator) {
    for (int i = 0; i < outputs.length; i++) {
      idGenerator.generateNewId();
      idGenerator.ensureGenerated();
      TrackOutput trackOutput = output.track(idGenerator.counter, C.TRACK_TYPE_TEXT);
      // Unlike media3's SeiReader, the format is not checked to be CEA-608 or CEA-708, and the
      // generated id replaces any id the format already has.
      Format channelFormat = closedCaptionFormats.get(i);
      trackOutput.format(
          new Format.Builder()
              .setId(idGenerator.id)
              .setSampleMimeType(channelFormat.sampleMimeType)
              .setSelectionFlags(channelFormat.selectionFlags)
              .setLanguage(channelFormat.language)
              .setAccessibilityChannel(channelFormat.accessibilityChannel)
              .setInitializationData(channelFormat.initializationData)
              .build());
      outputs[i] = trackOutput;
    }
  }
}
