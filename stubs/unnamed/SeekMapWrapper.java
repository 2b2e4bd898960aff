/*
 * Stand-in for the seek map that media3's jpeg StartOffsetExtractorOutput wraps around each seek
 * map it forwards (an anonymous class): every seek point's byte position is moved by the owner's
 * start offset.
 */
package unnamed;

import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.SeekMap.SeekPoints;
import androidx.media3.extractor.SeekPoint;

public final class SeekMapWrapper extends ForwardingSeekMap {
  public final PositionTrackingInput owner;
  public final SeekMap seekMap;

  public SeekMapWrapper(PositionTrackingInput owner, SeekMap delegate, SeekMap seekMap) {
    super(delegate);
    this.owner = owner;
    this.seekMap = seekMap;
  }

  @Override
  public SeekPoints getSeekPoints(long timeUs) {
    SeekPoints seekPoints = seekMap.getSeekPoints(timeUs);
    return new SeekPoints(
        new SeekPoint(seekPoints.first.timeUs, seekPoints.first.position + owner.value),
        new SeekPoint(seekPoints.second.timeUs, seekPoints.second.position + owner.value));
  }
}
