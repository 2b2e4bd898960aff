/*
 * Copies the bytes of each subtitle packet into a FIFO and replays the entries of one stream, in
 * arrival order, through a single reused packet. The total is capped at 6 MiB by charging each
 * entry 48 bytes plus its payload and evicting the oldest entries first.
 */
package cz.bradevex.tv.direct;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;

/** Keeps a bounded copy of recent subtitle packets so they can be replayed to a listener. */
final class SubtitleMemory {

  private static final int LIMIT = 6 << 20;

  private final ArrayDeque<Kept> packets = new ArrayDeque<>();
  private int bytes;

  public synchronized void add(Demuxer.Packet packet) {
    byte[] data = new byte[packet.size];
    // duplicate lets position and limit change without moving the caller's indices. The copy
    // always runs from 0 to size, whatever the current position is.
    ByteBuffer view = packet.buffer.duplicate();
    ((Buffer) view).position(0).limit(packet.size);
    view.get(data);
    packets.add(new Kept(packet.stream(), packet.timeUs(), packet.durationUs(), data));
    // For example, a 100-byte payload counts as 148. The eviction loop also removes the new entry
    // if it alone exceeds the limit.
    bytes += 48 + data.length;
    while (bytes > LIMIT && !packets.isEmpty()) bytes -= 48 + packets.poll().data.length;
  }

  public synchronized void feed(int stream, DirectSource.Listener out) {
    Demuxer.Packet packet = new Demuxer.Packet();
    for (Kept kept : packets) {
      // One Packet is reused for every entry. Its buffer is replaced by a larger direct buffer
      // only when a payload exceeds the capacity, so a listener that keeps the packet sees it
      // overwritten.
      if (kept.stream != stream) continue;
      if (kept.data.length > packet.buffer.capacity())
        packet.buffer = ByteBuffer.allocateDirect(kept.data.length);
      ((Buffer) packet.buffer).clear();
      packet.buffer.put(kept.data);
      ((Buffer) packet.buffer).flip();
      packet.size = kept.data.length;
      packet.meta[0] = stream;
      packet.meta[1] = packet.meta[2] = kept.time;
      packet.meta[3] = kept.duration;
      out.onSubtitle(packet);
    }
  }

  private static final class Kept {
    final int stream;
    final long time, duration;
    final byte[] data;

    public Kept(int stream, long time, long duration, byte[] data) {
      this.stream = stream;
      this.time = time;
      this.duration = duration;
      this.data = data;
    }
  }
}
