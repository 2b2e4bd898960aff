/*
 * Stand-in for media3's SimpleSubtitleOutputBuffer: a CueOutputBuffer that hands itself back to its
 * decoder's pool when released.
 */
package unnamed;

public final class RecyclingCueBuffer extends CueOutputBuffer {
  public final CueDecoder owner;

  public RecyclingCueBuffer(CueDecoder owner) {
    this.owner = owner;
  }

  @Override
  public void release() {
    owner.releaseOutputBuffer(this);
  }
}
