/*
 * Stand-in for media3's text.SubtitleDecoder as CueDecoder implements it: the real interface is
 * typed over SubtitleInputBuffer and SubtitleOutputBuffer, which CueDecoder's buffers are not.
 */
package unnamed;

public interface PositionAwareDecoder {
  void setPositionUs(long positionUs);
}
