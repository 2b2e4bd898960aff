/*
 * Plays a media file through a native demuxer as one media period, exposing the best video stream
 * and the accepted audio streams as sample queues. prepare starts a loader thread that opens the
 * container, builds the track groups and posts an OPEN task to the playback handler. It then
 * loops, reading packets into the queues of enabled tracks and passing packets of other streams to
 * subtitle handling. Player calls and the loader share state under two monitors: lock guards the
 * tracks and the resetting flag, and gate guards the loading handshake of mayLoad, finished and
 * pendingSeekUs. A seek is requested by setting pendingSeekUs and interrupting the reader; the
 * loader performs it, and streams deliver nothing while resetting is true.
 */
package cz.bradevex.tv.direct;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.LongConsumer;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.Util;
import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.exoplayer.FormatHolder;
import androidx.media3.exoplayer.LoadingInfo;
import androidx.media3.exoplayer.SeekParameters;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.SampleQueue;
import androidx.media3.exoplayer.source.SampleStream;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.upstream.Allocator;

final class DirectPeriod implements MediaPeriod {
	private static final String TAG = "BradevexTV.Direct";
	/**
	 * Once this many bytes (1 MiB) are stored, the loader clears mayLoad and posts LOAD, so it
	 * waits for the next continueLoading before reading more.
	 */
	private static final int CHECK_BYTES = 1024 * 1024;

	/**
	 * track is an index into tracks, which equals the track group index because open builds
	 * groups[i] from tracks.get(i).
	 */
	private final class Stream implements SampleStream {
		final int track;

		public Stream(int track) {
			this.track = track;
		}

		@Override
		public boolean isReady() {
			synchronized (lock) {
				// resetting stays true from requestSeek until seek() completes the matching seek,
				// so no stream reports ready in between.
				if (resetting)
					return false;

				return tracks.get(track).queue.isReady(isFinished());
			}
		}

		@Override
		public void maybeThrowError() throws IOException {
			synchronized (lock) {
				// Errors stored by the loader thread surface here, checked under lock.
				if (error != null)
					throw rethrow(error);

				tracks.get(track).queue.maybeThrowError();
			}
		}

		@Override
		public int readData(FormatHolder holder, DecoderInputBuffer buffer, int flags) {
			synchronized (lock) {
				// nothing can be read while a seek is pending
				if (resetting)
					return C.RESULT_NOTHING_READ;

				SampleQueue queue = tracks.get(track).queue;
				return queue.read(holder, buffer, flags, isFinished());
			}
		}

		@Override
		public int skipData(long position) {
			synchronized (lock) {
				if (resetting)
					return 0;

				SampleQueue queue = tracks.get(track).queue;
				int count = queue.getSkipCount(position, isFinished());
				queue.skip(count);
				return count;
			}
		}

		public int getFlags() {
			return 0;
		}
	}

	private static final class Track {
		final StreamInfo stream;
		final Format format;
		final SampleQueue queue;
		boolean enabled;

		public Track(StreamInfo stream, Format format, SampleQueue queue) {
			this.stream = stream;
			this.format = format;
			this.queue = queue;
		}
	}

	/**
	 * Wherever the two monitors nest (seek, isReady, getBufferedPositionUs), lock is taken before
	 * gate, so they cannot deadlock each other.
	 */
	private final Object lock;
	private final DirectSource source;
	private final Allocator allocator;
	private final Handler playback;

	private final List<Track> tracks;
	private final ParsableByteArray scratch;
	/**
	 * The loader waits on gate; every change that should wake it (selection, continueLoading, seek
	 * request, release) notifies here.
	 */
	private final Object gate;
	private final SubtitleMemory memory;

	private Thread thread;
	private MediaPeriod.Callback callback;

	private Demuxer demuxer;
	private TrackGroupArray groups;
	private boolean emulator;
	private int videoStream;
	/**
	 * Serializes subtitle delivery, flushes and stream switches, and keeps withDemuxer from
	 * running while the demuxer is closed.
	 */
	private final Object subtitleLock;
	/**
	 * Demuxer index of the subtitle stream shown, or -1 for none; volatile because store reads it
	 * without subtitleLock.
	 */
	private volatile int subtitleStream;

	private long startUs;
	/**
	 * C.TIME_UNSET marks no pending seek here, and an unknown duration in durationUs.
	 */
	private long pendingSeekUs;
	private long durationUs;

	private boolean selected;
	private boolean released;
	private boolean prepared;
	private boolean resetting;
	private boolean mayLoad;
	private boolean discontinuity;
	private boolean finished;

	private IOException error;

	public DirectPeriod(DirectSource source, Allocator allocator) {
		this.playback = Util.createHandlerForCurrentLooper(null);
		this.lock = new Object();
		this.gate = new Object();
		this.scratch = new ParsableByteArray();
		this.tracks = new ArrayList<>();
		this.groups = TrackGroupArray.EMPTY;
		this.pendingSeekUs = C.TIME_UNSET;
		this.durationUs = C.TIME_UNSET;
		this.subtitleStream = -1;
		this.videoStream = -1;
		this.subtitleLock = new Object();
		this.memory = new SubtitleMemory();

		this.source = source;
		this.allocator = allocator;
	}

	public List getStreamKeys(List selection) {
		return Collections.emptyList();
	}

	@Override
	public void prepare(MediaPeriod.Callback callback, long position) {
		// Returns at once; preparation is reported later through the OPEN task, and failures only
		// through maybeThrowPrepareError.
		this.callback = callback;
		this.startUs = position;

		this.thread = new Thread(new PeriodTask(PeriodTask.RUN), "bradevex-demux");
		this.thread.start();
	}

	@Override
	public void maybeThrowPrepareError() {
		synchronized (lock) {
			if (error != null) {
				throw rethrow(error);
			}
		}
	}

	@Override
	public TrackGroupArray getTrackGroups() {
		return groups;
	}

	@Override
	public long selectTracks(ExoTrackSelection[] selections,
							 boolean[] retain,
							 SampleStream[] streams,
							 boolean[] reset,
							 long wanted) {
		// preserve ends true only when no track was enabled before this call, that is, on the
		// first selection.
		boolean preserve;
		boolean change = false;
		synchronized (lock) {
			preserve = true;
			for (Track track : tracks) {
				if (track.enabled)
					preserve = false;
			}

			for (int i = 0; i < selections.length; i++) {
				// A stream whose selection is gone or not retained has its track disabled and is
				// deselected in the demuxer.
				if (streams[i] != null && (selections[i] == null || !retain[i])) {
					Track track = tracks.get(((Stream) streams[i]).track);
					track.enabled = false;
					track.queue.discardToEnd();

					demuxer.select(track.stream.index, false);

					streams[i] = null;
				}
			}

			for (int i = 0; i < selections.length; i++) {
				if (selections[i] != null && streams[i] == null) {
					// The group index found here is used directly as an index into tracks.
					int group = groups.indexOf(selections[i].getTrackGroup());
					Track track = tracks.get(group);
					track.enabled = true;
					demuxer.select(track.stream.index, true);

					streams[i] = new Stream(group);
					reset[i] = true;
					change = true;
				}
			}
		}

		Log.i(TAG, "select: " + tracks.size() + " tracks, added " +
				change + ", first " + preserve + " at " + wanted / 1000 + " ms");

		synchronized (gate) {
			selected = true;
		}

		// A track added after the first selection, or a first selection at a nonzero position,
		// restarts every stream from wanted through a seek. A first selection at 0 only lets the
		// loader continue from where open left the demuxer. Example: enabling an audio track at 30
		// s seeks to 30,000,000 µs.
		if (change) {
			if (!preserve || wanted > 0) {
				for (int i = 0; i < streams.length; i++) {
					if (streams[i] != null)
						reset[i] = true;
				}

				requestSeek(wanted);
			} else {
				synchronized (gate) {
					mayLoad = true;
					gate.notifyAll();
				}
			}
		}

		return wanted;
	}

	@Override
	public boolean continueLoading(LoadingInfo info) {
		// Returns false before any selection, after the end or after an error; otherwise true only
		// when this call turns loading on, though the loader is notified either way.
		synchronized (gate) {
			if (!selected ||
					finished ||
					error != null) {
				return false;
			}

			boolean start = !mayLoad;
			mayLoad = true;
			gate.notifyAll();
			return start;
		}
	}

	@Override
	public long getBufferedPositionUs() {
		synchronized (lock) {
			if (!prepared) {
				return startUs;
			}

			if (resetting)
				return startUs;

			if (isFinished())
				return C.TIME_END_OF_SOURCE;

			// With no enabled track, low stays Long.MAX_VALUE and the method returns startUs.
			long low = Long.MAX_VALUE;
			long high = Long.MIN_VALUE;
			for (Track track : tracks) {
				if (track.enabled) {
					long time = track.queue.getLargestQueuedTimestampUs();
					low = Math.min(low, time);
					high = Math.max(high, time);
				}
			}

			// a track lagging far behind must not hold the position back
			if (high != Long.MIN_VALUE &&
					(low == Long.MIN_VALUE || high - low > 20 * 1000000)) {
				low = high - 10 * 1000000;
			}

			return low != Long.MAX_VALUE &&
					low != Long.MIN_VALUE ?
					Math.max(startUs, low) :
					startUs;
		}
	}

	@Override
	public long getNextLoadPositionUs() {
		synchronized (gate) {
			if (finished)
				return C.TIME_END_OF_SOURCE;
		}

		return getBufferedPositionUs();
	}

	@Override
	public long readDiscontinuity() {
		return C.TIME_UNSET;
	}

	@Override
	public long seekToUs(long to) {
		// Keeps seeks half a second before the end: with a 120 s duration, a seek to 125 s becomes
		// 119.5 s; durations under 0.5 s clamp to 0.
		if (durationUs != C.TIME_UNSET)
			to = Math.min(to, Math.max(0L, durationUs - 500 * 1000));

		synchronized (lock) {
			// When no seek is pending and insideBuffer passes for the target, no demuxer seek is
			// requested.
			if (!resetting &&
					insideBuffer(to)) {
				return to;
			}
		}

		requestSeek(to);
		return to;
	}

	private void requestSeek(long to) {
		synchronized (lock) {
			// resetting is set under lock first, so streams stop delivering before the loader
			// learns of the seek.
			resetting = true;
			startUs = to;

			for (Track track : tracks) {
				track.queue.discardToEnd();
			}
		}

		synchronized (gate) {
			pendingSeekUs = to;
			finished = false;
			gate.notifyAll();
		}

		// Interrupting the reader ends a blocking read; load ignores the resulting IOException
		// while a seek is pending.
		source.reader.interrupt();
	}

	/**
	 * Returns true when no track is enabled.
	 */
	private boolean insideBuffer(long time) {
		for (Track track : tracks) {
			if (track.enabled &&
					!track.queue.seekTo(time, false)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public long getAdjustedSeekPositionUs(long to, SeekParameters parameters) {
		return to;
	}

	@Override
	public void reevaluateBuffer(long position) {
	}

	@Override
	public void discardBuffer(long position, boolean toKeyFrame) {
		synchronized (lock) {
			if (resetting)
				return;

			for (Track track : tracks) {
				if (track.enabled) {
					track.queue.discardTo(position, toKeyFrame, true);
				}
			}
		}
	}

	public long setEndPositionUs(long pos) {
		return Long.MIN_VALUE;
	}

	public void setUsesStreamPrerollFlags() {
	}

	public void release() {
		// released is written outside any monitor; the loader notices it after the gate notify
		// wakes it or after the abort and interrupts end a blocked read.
		released = true;

		synchronized (gate) {
			gate.notifyAll();
		}

		// Read once, since the loader's exit drops the field.
		Demuxer d = demuxer;
		if (d != null)
			d.abort();

		source.reader.interrupt();

		if (thread != null)
			thread.interrupt();

		synchronized (lock) {
			for (Track track : tracks) {
				track.queue.discardToEnd();
				// also drops the session the queue still holds
				track.queue.release();
			}
		}
	}

	@Override
	public boolean isLoading() {
		synchronized (gate) {
			return mayLoad && !finished;
		}
	}

	/**
	 * Runs on the loader thread. released is checked after the demuxer is published and again
	 * after the listener callback, so a release during a slow open ends the thread with an
	 * IOException before tracks are built.
	 */
	private void open() throws IOException, JSONException {
		long start = SystemClock.elapsedRealtime();
		source.reader.open();
		long data = SystemClock.elapsedRealtime();

		Demuxer d = new Demuxer(source.reader);
		synchronized (lock) {
			demuxer = d;
		}
		if (released)
			throw new IOException("released");

		d.open(source.name);
		source.reader.opened();

		JSONObject description = d.describe();
		List<StreamInfo> infos = StreamInfo.list(description);
		long end = SystemClock.elapsedRealtime();

		Log.i(TAG, "open: data " + (data - start) + " ms" +
				", container " + (end - data) + " ms" +
				", " + description.optString("container") +
				", " + infos.size() + " streams");

		// A default-flagged stream beats any stream without the flag; among equal flags the larger
		// area wins. Example: a default 640x480 stream is chosen over a non-default 1920x1080 one.
		StreamInfo best = null;
		for (StreamInfo stream : infos) {
			if (stream.video()) {
				if (best == null || (stream.flag("default") && !best.flag("default")) ||
						stream.flag("default") == best.flag("default") && area(stream) > area(best)) {
					best = stream;
				}
			}
		}

		if (best != null && source.software)
			best.forceSoftware = true;

		DecoderChooser.Choice video = null;
		if (best != null) {
			best.noPts = description.optString("container").equals("avi");
			video = DecoderChooser.choose(source.context, best);
		}
		// chosen[0] is matched against audio stream order and chosen[1] against subtitle stream
		// order.
		int[] chosen = source.listener.onStreams(description, infos, video);

		synchronized (lock) {
			if (released)
				throw new IOException("released");

			if (best != null) {
				videoStream = best.index;
				// emulator makes store rewrite h264 packets with longStarts.
				emulator = video != null && video.name.contains("goldfish");
				tracks.add(track(best, Formats.video(best, video, d.extradata(best.index))));
			}

			for (StreamInfo stream : infos) {
				if (stream.audio() &&
						AudioCodec.known(d.handle(), stream.index)) {
					tracks.add(track(stream, Formats.audio(stream, stream.order == chosen[0])));
				}
			}

			int size = tracks.size();
			TrackGroup[] groups = new TrackGroup[size];
			for (int i = 0; i < size; i++) {
				groups[i] = new TrackGroup(String.valueOf(i), tracks.get(i).format);
			}
			this.groups = new TrackGroupArray(groups);

			long duration = description.optLong("duration", -1);
			this.durationUs = duration > 0 ? duration : C.TIME_UNSET;

			// Subtitle streams are turned on and every other stream off; audio and video are
			// turned on only in selectTracks.
			for (StreamInfo stream : infos) {
				d.select(stream.index, stream.subtitle());
				if (stream.subtitle() &&
						stream.order == chosen[1]) {
					subtitleStream = stream.index;
				}
			}

			// Thrown after groups and duration are set but before prepared, so the period never
			// reports prepared.
			if (size == 0) {
				throw new IOException("no picture and no sound in the file");
			}

			prepared = true;
		}

		playback.post(new PeriodTask(PeriodTask.OPEN));
	}

	private static long area(StreamInfo stream) {
		return (long) stream.width() * stream.height();
	}

	private void await(Object monitor) {
		try {
			monitor.wait();
		} catch (InterruptedException e) {
			// an interrupt only wakes the loader, which then re-checks its state
		}
	}

	private void load() throws IOException {
		long loaded = 0;
		Demuxer.Packet packet = new Demuxer.Packet();
		while (true) {
			long seek;
			synchronized (gate) {
				// Sleeps while not released, no seek is pending, and loading is disallowed or the
				// end was reached.
				while (!released && pendingSeekUs == C.TIME_UNSET &&
						(!mayLoad || finished)) {
					await(gate);
				}

				if (released)
					break;

				seek = pendingSeekUs;
			}

			// A pending seek always runs before the next read and restarts the byte count.
			if (seek != C.TIME_UNSET) {
				seek(seek);
				loaded = 0;
				continue;
			}

			boolean success;
			try {
				success = demuxer.read(packet);
			} catch (IOException e) {
				if (released)
					break;

				synchronized (gate) {
					if (pendingSeekUs == C.TIME_UNSET) {
						throw e;
					}
				}
				continue;
			}

			// End of stream counts only when no seek is pending; otherwise the loop performs the
			// seek instead of setting finished.
			if (!success) {
				synchronized (gate) {
					if (pendingSeekUs == C.TIME_UNSET)
						finished = true;
					else continue;
				}

				playback.post(new PeriodTask(PeriodTask.FINISH));
				continue;
			}

			loaded += store(packet);
			if (loaded >= CHECK_BYTES) {
				synchronized (gate) {
					mayLoad = false;
				}

				loaded = 0;
				playback.post(new PeriodTask(PeriodTask.LOAD));
			}
		}
	}

	// Turns three-byte start codes into four-byte ones.
	private static byte[] longStarts(byte[] bytes) {
		// Example: 00 00 01 65 becomes 00 00 00 01 65, while 00 00 00 01 stays as it is because
		// the byte before its short code is already zero.
		ByteArrayOutputStream result = new ByteArrayOutputStream(bytes.length + 64);

		for (int i = 0; i < bytes.length; i++) {
			if (i + 2 < bytes.length &&
					bytes[i] == 0 && bytes[i + 1] == 0 &&
					bytes[i + 2] == 1 && (i == 0 || bytes[i - 1] != 0)) {
				result.write(0);
			}

			result.write(bytes[i]);
		}

		return result.toByteArray();
	}

	/**
	 * Returns the packet's original size for the 1 MiB count, or 0 when the packet's track is
	 * disabled.
	 */
	private int store(Demuxer.Packet packet) {
		int streamIndex = packet.stream();

		Track track = null;
		for (Track t : tracks) {
			if (t.stream.index == streamIndex)
				track = t;
		}

		if (track != null) {
			synchronized (lock) {
				if (track.enabled) {
					long timeUs = packet.timeUs();
					// A packet without a timestamp is placed after the queue's last time by its
					// duration, at least 1 ms, and never before startUs. Example: last 40,000 µs
					// with duration 0 gives 41,000 µs.
					if (timeUs == Demuxer.NO_TIME) {
						long base = track.queue.getLargestQueuedTimestampUs();
						timeUs = Math.max(startUs, base == Long.MIN_VALUE ?
								startUs :
								base + Math.max(1000,
										packet.durationUs()));
					}

					int additional = 0;
					if (track.stream.codec.equals("vc1") &&
							!startsVc1(packet)) {
						// prefix the frame start code the packet lacks
						scratch.reset(new byte[]{0, 0, 1, 13}, 4);
						track.queue.sampleData(scratch, 4, 0);
						// Counted into the sample size so the sample covers both the prefix and
						// the payload.
						additional = 4;
					}

					byte[] bytes = new byte[packet.size];
					packet.buffer.get(bytes);

					if (emulator &&
							track.stream.codec.equals("h264")) {
						bytes = longStarts(bytes);
					}

					// bytes.length is used for the sample because longStarts may have lengthened
					// the payload.
					scratch.reset(bytes, bytes.length);
					track.queue.sampleData(scratch, bytes.length, 0);

					int flags = packet.key() || track.stream.audio() ? C.BUFFER_FLAG_KEY_FRAME : 0;
					track.queue.sampleMetadata(timeUs, flags, bytes.length + additional, 0, null);
					return packet.size;
				}
			}
		} else {
			// Packets of streams without a track are kept in memory and also passed to the
			// listener when they belong to the shown subtitle stream.
			memory.add(packet);

			if (streamIndex == subtitleStream) {
				synchronized (subtitleLock) {
					source.listener.onSubtitle(packet);
				}
			}

			return packet.size;
		}

		return 0;
	}

	// VC-1 frame or sequence header start code
	private static boolean startsVc1(Demuxer.Packet packet) {
		return packet.size >= 4 && packet.buffer.get(0) == 0 && packet.buffer.get(1) == 0 && packet.buffer.get(2) == 1 &&
				(packet.buffer.get(3) == 0x0D || packet.buffer.get(3) == 0x0F);
	}

	private boolean isFinished() {
		synchronized (gate) {
			return finished;
		}
	}

	/**
	 * Runs on the loader thread. A failed demuxer seek only warns, and the queues still restart at
	 * position.
	 */
	private void seek(long position) {
		source.reader.resume();

		long start = SystemClock.elapsedRealtime();
		if (!demuxer.seek(position, videoStream)) {
			source.warn("seek to " + position / 1000 + " ms failed");
		}

		synchronized (lock) {
			synchronized (gate) {
				// A newer request arrived during the demuxer seek; returning leaves resetting set,
				// and the loop then seeks to the new target.
				if (pendingSeekUs != position) {
					return;
				}

				pendingSeekUs = C.TIME_UNSET;
				finished = false;
				mayLoad = true;
			}

			for (Track track : tracks) {
				track.queue.reset(false);
				track.queue.setStartTimeUs(0);
			}

			startUs = position;
			resetting = false;
		}

		synchronized (subtitleLock) {
			source.listener.onFlush();
		}

		long end = SystemClock.elapsedRealtime();
		Log.i(TAG, "seek to " + position / 1000 + " ms: " + (end - start) + " ms");
	}

	/**
	 * The switch and update run under subtitleLock, so store cannot deliver a packet of the old
	 * stream after update; for a stream of 0 or more, memory.feed then gets the listener.
	 */
	public void showSubtitle(int stream, Runnable update) {
		synchronized (subtitleLock) {
			subtitleStream = stream;
			update.run();

			if (stream >= 0) {
				memory.feed(stream, source.listener);
			}
		}
	}

	private Track track(StreamInfo stream, Format format) {
		SampleQueue queue = SampleQueue.createWithoutDrm(allocator);
		queue.format(format);
		return new Track(stream, format, queue);
	}

	public boolean withDemuxer(LongConsumer consumer) {
		// Holds the same monitor as the demuxer close in RUN's finally, so consumer never runs
		// during that close.
		synchronized (subtitleLock) {
			if (demuxer == null ||
					released) {
				return false;
			}

			consumer.accept(demuxer.handle());
			return true;
		}
	}

	// Throws a checked exception from a method that does not declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * RUN is the body of the loader thread; the other actions are posted to the playback handler
	 * by that thread, and each skips its work once released.
	 */
	private final class PeriodTask implements Runnable {
		static final int LOAD = 0;
		static final int FINISH = 1;
		static final int OPEN = 2;
		static final int RUN = 3;

		final int action;

		PeriodTask(int action) {
			this.action = action;
		}

		@Override
		public void run() {
			switch (action) {
				case LOAD -> {
					if (!released) {
						callback.onContinueLoadingRequested(DirectPeriod.this);
					}
				}
				case FINISH -> {
					if (!released) {
						callback.onContinueLoadingRequested(DirectPeriod.this);
					}
				}
				case OPEN -> {
					if (!released) {
						source.onDuration(durationUs, true);
						callback.onPrepared(DirectPeriod.this);
					}
				}
				case RUN -> {
					try {
						open();
						load();
					} catch (Throwable t) {
						if (!released) {
							Log.w(TAG, "loading failed", t);
							synchronized (lock) {
								// Any failure, open included, is stored as an IOException for
								// maybeThrowPrepareError and maybeThrowError; after release it is
								// dropped.
								error = DirectSource.ioError(t);
							}
						}
					} finally {
						// Runs on every exit from open or load, so the listener learns the stream
						// closed and the demuxer is closed whether loading ended by release or by
						// failure; it is dropped too, so withDemuxer never hands on its closed handle.
						synchronized (subtitleLock) {
							source.listener.onClosed();
							if (demuxer != null)
								demuxer.close();
							demuxer = null;
						}
					}
				}
			}
		}
	}
}
