/*
 * Drives several repeating or one-shot jobs from one Runnable: fading an animator's value to zero,
 * refreshing, ticking the player overlay every 250 ms, ticking playback every second, draining a
 * list's queued animations, and reporting state every 2 s. Any other kind calls K on a grid layout
 * manager. The looping kinds repost this same instance to their target's handler at the end of a
 * run, so one object is both the job and its next schedule. The playback tick saves progress,
 * drives the autoplay countdown and the next-episode card, and mirrors title, position and play
 * state into a MediaSession.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.json.JSONObject;

// Runs one of several periodic or deferred tasks on the target, selected by kind.
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(); values 0 to 5 have their own cases, and every other value falls
     * through to the grid layout call.
     */
    public final byte kind;
    /**
     * Cast to the type each kind expects, so a mismatched target and kind fails with
     * ClassCastException on the first run.
     */
    public final Object target;

    public TaskRunnable(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        Object target = this.target;
        switch (kind) {
            // Fades out only from state 1 or 2. State 1 has an animation running that is cancelled
            // first, state 2 is reused as is, and any other state, including 3, leaves the
            // animator alone.
            case 0: {
                FadeState fadeState = (FadeState) target;
                ValueAnimator animator = fadeState.animator;
                byte state = fadeState.state;
                if (state != 1) {
                    if (state != 2) {
                        return;
                    }
                } else {
                    animator.cancel();
                }
                // Marks fading-out before restarting, so a second post of this task sees state 3
                // and returns without touching the animator.
                fadeState.state = 3;
                // Starts from the current animated value, so a fade interrupted at 0.6 runs from
                // 0.6 to 0 over 500 ms with no jump. The cast requires a float-valued animator.
                animator.setFloatValues(((Float) animator.getAnimatedValue()).floatValue(), 0.0f);
                animator.setDuration(500);
                animator.start();
                return;
            }
            case 1:
                ((Refresher) target).refresh();
                return;
            // Runs every 250 ms. The text block is rebuilt at most once a second, while the
            // progress bar advances on every tick.
            case 2: {
                PlayerOverlay overlay = (PlayerOverlay) target;
                BoundAction commands = overlay.commands;
                overlay.updateProgress();
                long elapsed = SystemClock.elapsedRealtime();
                // statsUpdatedAt throttles the rebuild: with statsUpdatedAt at 10,000, a tick at
                // 10,750 is skipped and one at 11,000 rebuilds.
                if (elapsed - overlay.statsUpdatedAt >= 1000) {
                    overlay.statsUpdatedAt = elapsed;
                    // facts holds the localized labels. When it is absent the player is not
                    // queried and the overlay is hidden.
                    JSONObject facts = overlay.data.optJSONObject("facts");
                    StatsHolder statsHolder = overlay.stats;
                    JSONObject info = null;
                    if (facts != null) {
                        PlayerVideoView playerView = ((PlaybackController) commands.target).playerView;
                        if (playerView != null) {
                            PlayerHolder player = playerView.getPlayer();
                            if (player != null) {
                                info = player.getInfo();
                            }
                        }
                    }
                    TextView textView = (TextView) statsHolder.content;
                    // Hidden both when labels are missing and when the player yields no info, so
                    // old text is never left on screen.
                    if (facts == null) {
                        textView.setVisibility(View.GONE);
                    } else if (info != null) {
                        // Lines are gathered in the order picture, frames, sound, subtitles, file,
                        // network, then joined with newlines into one text.
                        ArrayList lines = new ArrayList();
                        String video = info.optString("video");
                        Locale locale = Locale.ROOT;
                        String code = video.toUpperCase(locale).replace('_', ' ');
                        String profile = info.optString("videoProfile");
                        String formatStr = StatsHolder.join(" ", code, profile);
                        // Missing or zero values become empty strings. For example, width 1920 and
                        // height 1080 give 1920×1080, while width 0 gives an empty part.
                        String resolution = info.optInt("width") > 0 ? (info.optInt("width") + "×") + info.optInt("height") : "";
                        String fpsStr = info.optDouble("fps") > 0 ? StatsHolder.formatDecimal(info.optDouble("fps"), 3) + " fps" : "";
                        String depth = info.optInt("depth") > 0 ? info.optInt("depth") + " bit" : "";
                        String hdr = info.optString("hdr");
                        // The hardware flag picks which key, chip or software, is looked up in
                        // facts, so the decoder part is localized text followed by the decoder
                        // name.
                        String chipLabel = info.optBoolean("hardware") ? "chip" : "software";
                        String hwLabel = facts.optString(chipLabel);
                        String decoder = info.optString("decoder");
                        String decoderStr = hwLabel + " " + decoder;
                        StatsHolder.addLine(lines, facts, "picture", StatsHolder.join(" · ", formatStr, resolution, fpsStr, depth, hdr, decoderStr));
                        // rendered is shown as a bare number, while dropped and stalls each follow
                        // their localized label.
                        String rendered = String.valueOf(info.optInt("rendered"));
                        String droppedLabel = facts.optString("dropped");
                        String droppedVal = info.optInt("dropped") + "";
                        String dropped = droppedLabel + " " + droppedVal;
                        String stallsLabel = facts.optString("stalls");
                        String stallsVal = info.optInt("stalls") + "";
                        String stalls = stallsLabel + " " + stallsVal;
                        StatsHolder.addLine(lines, facts, "frames", StatsHolder.join(" · ", rendered, dropped, stalls));
                        String audioCodec = StatsHolder.join(" ", info.optString("audio").toUpperCase(locale).replace('_', ' '), info.optString("audioProfile"));
                        int channels = info.optInt("channels");
                        // Channel counts map to layout names: 6 gives 5.1, 8 gives 7.1, 2 gives
                        // 2.0, and zero or less gives an empty string.
                        String channelStr = channels <= 0 ? "" : channels == 6 ? "5.1" : channels == 8 ? "7.1" : channels + ".0";
                        // Sample rate is shown in kHz with one decimal, so 48000 becomes 48000 /
                        // 1000.0 = 48.0 before formatting.
                        String sample = info.optInt("sampleRate") > 0 ? StatsHolder.formatDecimal(info.optInt("sampleRate") / 1000.0, 1) + " kHz" : "";
                        String audioDecoder = info.optString("audioDecoder");
                        StatsHolder.addLine(lines, facts, "sound", StatsHolder.join(" · ", audioCodec, channelStr, sample, audioDecoder));
                        StatsHolder.addLine(lines, facts, "subtitles", info.optString("subtitle"));
                        String container = info.optString("container");
                        String size = StatsHolder.formatBytes(info.optLong("size"));
                        // Bit rate is divided by a million for Mb/s and omitted when zero or less,
                        // so 8,000,000 gives 8.0 Mb/s.
                        String bitRate = info.optLong("bitRate") > 0 ? StatsHolder.formatDecimal(info.optLong("bitRate") / 1000000.0, 1) + " Mb/s" : "";
                        StatsHolder.addLine(lines, facts, "file", StatsHolder.join(" · ", container, size, bitRate));
                        // Unlike bitRate, rate is shifted left by 3 (multiplied by 8) before the
                        // division, and it is shown even at zero: rate 1,250,000 gives 10.0 Mb/s.
                        String rateStr = StatsHolder.formatDecimal((info.optLong("rate") << 3) / 1000000.0, 1) + " Mb/s";
                        // Buffered seconds and cache size are joined with a plus into one part, so
                        // the network line always has two parts.
                        String bufferStr = facts.optString("buffer") + " " + StatsHolder.formatDecimal(info.optDouble("buffered"), 1) + " s";
                        StatsHolder.addLine(lines, facts, "network", StatsHolder.join(" · ", rateStr, bufferStr + " + " + StatsHolder.formatBytes(info.optLong("cache"))));
                        textView.setText(StatsHolder.join("\n", (String[]) lines.toArray(new String[0])));
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setVisibility(View.GONE);
                    }
                }
                HudCardView cardView = overlay.cardView;
                // Progress only advances while a duration is set, the indicator is visible and
                // playback is not paused. Pausing freezes elapsed rather than resetting it.
                if (overlay.timerMs > 0 && cardView.getVisibility() == View.VISIBLE && !((PlaybackController) commands.target).isPaused()) {
                    overlay.elapsed += 250;
                    // Clamped to 0..1 so the last tick cannot overfill. With timerMs 5000,
                    // after 10 ticks elapsed is 2500 and the scale is 0.5.
                    float ratio = (float) overlay.elapsed / overlay.timerMs;
                    cardView.progressLine.setScaleX(Math.max(0f, Math.min(1f, ratio)));
                    if (overlay.elapsed >= overlay.timerMs && !overlay.timeoutAction.isEmpty()) {
                        String text = overlay.timeoutAction;
                        // Cleared before dispatch, so the text is handed over once even though
                        // elapsed stays at or past timerMs on later ticks.
                        overlay.timeoutAction = "";
                        commands.dispatch(text);
                    }
                }
                // Reposted on every run, including runs that hid the overlay, so the tick
                // continues whatever this run did.
                overlay.handler.postDelayed(this, 250);
                return;
            }
            // Does nothing and is not reposted unless a player view, a wrapper and an ExoPlayer
            // all exist, so the one-second loop stops once the player is gone.
            case 3: {
                PlaybackController playbackController = (PlaybackController) target;
                ContentInfo contentInfo = playbackController.playbackState;
                PlayerVideoView player = playbackController.playerView;
                PlayerHolder wrapper = player != null ? player.getPlayer() : null;
                if (wrapper != null) {
                    ExoPlayer exoPlayer = wrapper.exoPlayer();
                    if (exoPlayer != null) {
                        if (exoPlayer.isPlaying()) {
                            WatchProgress watchProgress = playbackController.watchProgress;
                            if (watchProgress != null) {
                                double posSeconds = playbackController.getPosition() / 1000.0;
                                double durationSeconds = playbackController.getDuration() / 1000.0;
                                // Saves only while playing, and only after the position has moved
                                // at least 10 s from the last saved one in either direction. With
                                // lastSaved 120, position 131.5 saves and 125 does not.
                                if (Math.abs(posSeconds - watchProgress.lastSaved) >= 10) {
                                    WatchProgress.reportProgress(watchProgress, posSeconds, durationSeconds, false);
                                }
                            }
                        }
                        AutoplayState autoplayState = playbackController.nextUpState;
                        if (autoplayState != null) {
                            NextCard existingCard = contentInfo.nextCard;
                            // Null when the duration is zero or unknown, which keeps the countdown
                            // window closed until a duration is known.
                            Double remainingSeconds = playbackController.getDuration() > 0 ? Double.valueOf((playbackController.getDuration() - playbackController.getPosition()) / 1000.0) : null;
                            // Ending opens the same paths as entering the window.
                            int playbackEnded = exoPlayer.getPlaybackState() == Player.STATE_ENDED ? 1 : 0;
                            PlayerPrefs prefs = autoplayState.prefs;
                            String enabledRaw = String.valueOf(prefs.getBoolean("autoplayNext"));
                            String delaySecondsRaw = String.valueOf(prefs.getInt("nextCountdownSeconds"));
                            String triggerSecondsRaw = String.valueOf(prefs.getInt("nextTriggerSeconds"));
                            if (enabledRaw == null || enabledRaw.length() == 0) enabledRaw = null;
                            if (enabledRaw == null) enabledRaw = "true";
                            boolean autoplayEnabled = enabledRaw.equals("true");
                            if (delaySecondsRaw == null || delaySecondsRaw.length() == 0) delaySecondsRaw = null;
                            if (delaySecondsRaw == null) delaySecondsRaw = "45.0";
                            Number delayNum = StringsKt.toDoubleOrNull(delaySecondsRaw);
                            // The countdown delay is clamped to 10..120 s, so 200 becomes 120 and
                            // 5 becomes 10. Unparsable text falls back to 45.
                            double delaySeconds = delayNum != null ? Math.max(10.0, Math.min(120.0, delayNum.doubleValue())) : 45.0;
                            if (triggerSecondsRaw == null || triggerSecondsRaw.length() == 0) triggerSecondsRaw = null;
                            if (triggerSecondsRaw == null) triggerSecondsRaw = "15.0";
                            Number triggerNum = StringsKt.toDoubleOrNull(triggerSecondsRaw);
                            // The trigger only has a lower bound of 3 s here. Its upper bound
                            // comes from the delay a few lines below.
                            double triggerSeconds = triggerNum != null ? Math.max(3.0, triggerNum.doubleValue()) : 15.0;
                            // Non-finite values (including NaN) fall back to the defaults.
                            if (!(Math.abs(delaySeconds) <= Double.MAX_VALUE)) delaySeconds = 45.0;
                            if (!(Math.abs(triggerSeconds) <= Double.MAX_VALUE)) triggerSeconds = 15.0;
                            // Keeps the trigger under the delay. Delay 10 with trigger 20 gives
                            // max(3, 5) = 5, and delay 10 with trigger 10 also gives 5.
                            if (triggerSeconds >= delaySeconds) triggerSeconds = Math.max(3.0, delaySeconds - 5);
                            // The window opens once remaining time is at most the delay. For
                            // example, duration 3600 s at position 3570 s leaves 30 s, which is
                            // within a 45 s delay.
                            boolean windowOpen = remainingSeconds != null && remainingSeconds.doubleValue() <= delaySeconds;
                            // scheduled is set before scheduling, so later ticks inside the window
                            // do not queue a second request while nextState is still null.
                            if ((windowOpen || playbackEnded != 0) && autoplayState.nextState == null && !autoplayState.scheduled) {
                                autoplayState.scheduled = true;
                                autoplayState.scheduler.schedule(autoplayState.delay, new AutoplayRunnable(autoplayState, (byte) 29));
                            }
                            NextEpisodeState autoplayHead = autoplayState.nextState;
                            boolean headIsNext = Intrinsics.areEqual(autoplayHead != null ? autoplayHead.kind : null, "next");
                            Pair countdown;
                            // A countdown exists only while the head is of kind next, the window
                            // is open, autoplay is on and the user has not dismissed it. Otherwise
                            // it is dropped and rebuilt fresh on the next qualifying tick.
                            if (headIsNext && windowOpen && autoplayEnabled && !autoplayState.dismissed) {
                                countdown = autoplayState.countdown;
                                if (countdown == null) {
                                    // remainingSeconds is non-null because an open window requires
                                    // it. Computed once and then kept: remaining 40, trigger 15
                                    // and delay 45 give min(25, 30) = 25, never below 3, and
                                    // fireAt = 40 - 25 = 15 s of remaining time.
                                    int waitSeconds = (int) Math.max(3.0, Math.min(remainingSeconds.doubleValue() - triggerSeconds, delaySeconds - triggerSeconds));
                                    Double fireAt = remainingSeconds - waitSeconds;
                                    countdown = new Pair(fireAt, waitSeconds);
                                    autoplayState.countdown = countdown;
                                }
                            } else {
                                autoplayState.countdown = null;
                                countdown = null;
                            }
                            // Seconds left on the countdown, floored at 0. With fireAt 15 and 27.2
                            // s remaining this is 12.2, which ceil turns into 13.
                            Double remaining = countdown != null ? Double.valueOf(Math.max(0.0, remainingSeconds.doubleValue() - ((Number) countdown.getFirst()).doubleValue())) : null;
                            Integer remainingSec = remaining != null ? Integer.valueOf((int) Math.ceil(remaining.doubleValue())) : null;
                            CardInfo currentEpisode = autoplayHead != null ? autoplayHead.episode : null;
                            // Plays the next episode once, when the countdown reaches 0 or
                            // playback ends. nextFired blocks any repeat, and in this branch the
                            // card field keeps its previous value.
                            if (currentEpisode != null && headIsNext && !autoplayState.dismissed && autoplayEnabled && !autoplayState.nextFired
                                    && (playbackEnded != 0 || remainingSec != null && remainingSec.intValue() == 0)) {
                                autoplayState.nextFired = true;
                                autoplayState.navigator.playEpisode(currentEpisode.seasonNo, currentEpisode.episodeNo);
                            } else {
                                NextCard card = null;
                                // A card is built for heads of kind next or upcoming, so an
                                // upcoming episode gets a card but never autoplays through the
                                // branch above.
                                if (prefs.getBoolean("nextCard") && autoplayHead != null && autoplayHead.episode != null && !autoplayState.dismissed && (windowOpen || playbackEnded != 0)) {
                                    String headKind = autoplayHead.kind;
                                    boolean showCard = Intrinsics.areEqual(headKind, "next") || Intrinsics.areEqual(headKind, "upcoming");
                                    if (showCard) {
                                        CardInfo episode = autoplayHead.episode;
                                        String airDate = episode.airDate;
                                        String posterPath = episode.posterPath;
                                        int seasonNo = episode.seasonNo;
                                        int episodeNo = episode.episodeNo;
                                        String title = episode.episodeTitle;
                                        String subtitle = CardFormatter.formatSubtitle(seasonNo, episode.episodeNo, airDate, episode.genre, episode.rating, autoplayState.labels);
                                        // An empty poster path yields an empty image URL rather
                                        // than the bare base address.
                                        String imageUrl = posterPath.length() == 0 ? "" : "https://image.tmdb.org/t/p/w780".concat(posterPath);
                                        String overview = prefs.getBoolean("startCardPlot") ? episode.plot : "";
                                        Pattern datePattern = Pattern.compile("^(\\d{4})-(\\d{2})-(\\d{2})");
                                        Matcher dateMatcher = datePattern.matcher(airDate);
                                        MatchResult dateResult = new Regex(datePattern).find(airDate, 0);
                                        // Reads day and month from a leading year-month-day prefix
                                        // as integers, so groups 07 and 03 give 7. 3. An air date
                                        // without that prefix gives an empty label.
                                        String dateLabel = dateResult != null ? Integer.parseInt(dateResult.getGroupValues().get(3)) + ". " + Integer.parseInt(dateResult.getGroupValues().get(2)) + "." : null;
                                        String dateStr = dateLabel != null ? dateLabel : "";
                                        // Countdown seconds and progress are left null once the
                                        // next episode has fired.
                                        Integer countdownSecondsVal = autoplayState.nextFired ? null : remainingSec;
                                        Double progress = null;
                                        if (!autoplayState.nextFired && remaining != null) {
                                            Pair activeCountdown = autoplayState.countdown;
                                            // Fraction of the countdown already elapsed: total 25
                                            // with 10 s remaining gives 0.6.
                                            progress = 1.0 - remaining / ((Number) activeCountdown.getSecond()).doubleValue();
                                        }
                                        card = new NextCard(headKind, seasonNo, episodeNo, title, subtitle, imageUrl, overview, dateStr, countdownSecondsVal, progress);
                                    }
                                }
                                contentInfo.nextCard = card;
                            }
                            // Pushes while a card is shown and once more on the tick it
                            // disappears, then stays quiet while both the old and new card are
                            // null.
                            if (existingCard != null || contentInfo.nextCard != null) {
                                playbackController.pushState();
                            }
                        }
                        SubtitleCueProvider sessionHolder = playbackController.mediaSessionHolder;
                        String title = contentInfo.title;
                        long position = playbackController.getPosition();
                        long duration = playbackController.getDuration();
                        boolean isPlaying = exoPlayer.isPlaying();
                        // The session is created on the first tick and kept in the holder, so
                        // later ticks only update its metadata and state.
                        MediaSession session = (MediaSession) sessionHolder.eventTimesUs;
                        if (session == null) {
                            Context context = (Context) sessionHolder.encodedImages;
                            session = new MediaSession(context, "bradevex-webshare");
                            session.setCallback(new SessionCallback(sessionHolder));
                            sessionHolder.eventTimesUs = session;
                        }
                        session.setMetadata(new MediaMetadata.Builder().putString("android.media.metadata.TITLE", title).putLong("android.media.metadata.DURATION", duration).build());
                        // Reports playing at speed 1 while playing and paused at speed 0
                        // otherwise, with the current position in milliseconds.
                        session.setPlaybackState(new PlaybackState.Builder().setState(isPlaying ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED, position, isPlaying ? 1 : 0)
                                .setActions(PlaybackState.ACTION_STOP | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY | PlaybackState.ACTION_SEEK_TO | PlaybackState.ACTION_PLAY_PAUSE).build());
                        session.setActive(true);
                        // In floating mode the caption is built on every tick but only written
                        // when the overlay is enabled.
                        if (playbackController.floating) {
                            MiniCardHolder overlay = playbackController.getOverlay();
                            JSONObject data = playbackController.getCaption();
                            if (overlay.shown) {
                                overlay.card.bind(data);
                            }
                        }
                        playbackController.mainHandler.postDelayed(this, 1000);
                    }
                }
                return;
            }
            case 4: {
                // Runs the list's queued item animations.
                RecyclerView.ItemAnimator animator = ((RecyclerView) target).getItemAnimator();
                if (animator != null) {
                    animator.runPendingAnimations();
                }
                return;
            }
            // Reports state, then reposts itself every 2 s with no stop condition in this branch.
            case 5: {
                PlaybackSync playback = (PlaybackSync) target;
                playback.reportState();
                playback.mainHandler.postDelayed(this, 2000);
                return;
            }
        }
        ((StaggeredGridLayoutManager) target).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }
}
