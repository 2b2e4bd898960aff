/*
 * Runs one playback session and its on-screen player, either as a full-screen HUD or as a floating
 * mini card. The constructor builds a black root layout around the video container, opens the
 * matching window and renders the shared ContentInfo state, which every later change redraws
 * through pushState. start plays the first ranked source through playFile. playFile either opens a
 * DirectPlayer session on the device or asks the API client for a server session, and attachPlayer
 * then mounts the video view and restarts the refresh task. Player callbacks pick tracks in
 * onTracks, and onPlaybackFailed moves to the next source or shows a recovery dialog. close works
 * only while active is true: it saves progress, releases the session and player, updates the
 * watch-next row, then runs a queued continuation or posts a resume snapshot.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.session.MediaSession;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.exoplayer.ExoPlayer;

import cz.bradevex.plugin.Handle;
import cz.bradevex.plugin.Log;
import cz.bradevex.plugin.Net;
import cz.bradevex.plugin.PluginHost;
import cz.bradevex.plugin.Ui;
import cz.bradevex.plugin.Window;
import cz.bradevex.plugin.WindowEvents;
import cz.bradevex.tv.direct.DirectPlayer;
import cz.bradevex.tv.direct.Webshare;
import cz.bradevex.tv.direct.WebshareApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import kotlin.Pair;
import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlaybackController implements DirectPlayer.Events, WindowEvents, KeyHandler {
    /**
     * The current video view. It is null before attachPlayer, while playFile swaps sources and
     * after close; the position, duration, pause and seek helpers then act as if nothing is
     * playing.
     */
    public PlayerVideoView playerView;
    public WatchProgress watchProgress;
    /**
     * The file now playing. Sources are matched against it by identity (==), to mark the checked
     * item in the source picker and to find which sources follow it after a failure.
     */
    public WebshareApi.File currentFile;
    /**
     * When non-null, it is told about each audio, subtitle or step change through applyChange, and
     * its store supplies the saved track choices that onTracks prefers.
     */
    public PlaybackHelper titleSettings;
    public AutoplayState nextUpState;
    public final PluginHost pluginHost;
    public final WebshareFiles webshareFiles;
    public final Webshare webshare;
    public final PlayerPrefs featureFlags;
    public final AppServerClient apiClient;
    public final TaskExecutor executor;
    public final ResumeTask sessionState;
    public final Handler mainHandler;
    public final Context context;
    public final FrameLayout rootLayout;
    public final VideoContainer playerContainer;
    public final LazyValue overlayHolder;
    public final HudJsonBuilder stateSerializer;
    public final ContentInfo playbackState;
    public final SubtitleCueProvider mediaSessionHolder;
    /**
     * Ordered ScoredRelease candidates for this title. Only the part from the current file onward
     * matters for fallback, and onPlaybackFailed can shorten it to the remaining tail.
     */
    public List sources;
    /**
     * The first non-empty list handed to start, or the source list at the first failure. It is
     * kept so the failure dialog can offer another source even after sources has been shortened.
     */
    public List fallbackSources;
    /**
     * True from construction until the first close; pushState and close do nothing once it is
     * false, so teardown cannot run twice.
     */
    public boolean active;
    public final String sessionId;
    /**
     * Read once from the UI theme JSON and passed to every HUD serialization.
     */
    public final String accentColor;
    /**
     * Periodic refresh posted on mainHandler by attachPlayer and removed in close; removing it
     * before each post keeps at most one copy pending.
     */
    public final TaskRunnable refreshTask;
    /**
     * True while shown as the mini card. It decides whether pushState renders the full HUD or
     * binds the card caption, and which branch of key runs.
     */
    public boolean floating;
    public Window window;

    public PlaybackController(PluginHost host, WebshareFiles webshareFiles, Webshare webshare, PlayerPrefs featureFlags, Drawable cover, AppServerClient apiClient, TaskExecutor executor, ResumeTask sessionState) {
        try {
            this.pluginHost = host;
            this.webshareFiles = webshareFiles;
            this.webshare = webshare;
            this.featureFlags = featureFlags;
            this.apiClient = apiClient;
            this.executor = executor;
            this.sessionState = sessionState;
            // Bound to the main looper so tasks posted from player callbacks run on the UI thread.
            this.mainHandler = new Handler(Looper.getMainLooper());
            this.context = host.context();
            FrameLayout layout = new FrameLayout(this.context);
            layout.setBackgroundColor(Color.BLACK);
            this.rootLayout = layout;

            this.playerContainer = new VideoContainer(this.context, this);
            // The mini card holder is built on demand through getOverlay, not here.
            this.overlayHolder = new LazyValue(new ActionCallback(this, (byte) 1));
            this.stateSerializer = new HudJsonBuilder(Objects.requireNonNull(host.ui()));

            // Defaults: empty texts, direct playback, subtitle size 100 and aspect "normal". These
            // are the same values a zero step in handleCommand resets to.
            ContentInfo contentInfo = new ContentInfo();
            contentInfo.title = "";
            contentInfo.originalTitle = "";
            contentInfo.overview = "";
            contentInfo.episodeTitle = "";
            contentInfo.year = "";
            contentInfo.posterUrl = "";
            contentInfo.fanartUrl = "";
            contentInfo.direct = true;
            contentInfo.subtitleSize = 100;
            contentInfo.aspect = "normal";
            this.playbackState = contentInfo;

            this.mediaSessionHolder = new SubtitleCueProvider(host, this);
            // Both lists start empty, so the first call to start stores its list as
            // fallbackSources.
            this.fallbackSources = this.sources = CollectionsKt.emptyList();
            this.active = true;

            this.sessionId = UUID.randomUUID().toString();
            this.accentColor = new JSONObject(host.ui().theme()).optString("accent");
            this.refreshTask = new TaskRunnable(this, (byte) 3);

            // The container is added first; attachPlayer later inserts the video view at index 0
            // so the container and its overlay stay on top of it.
            rootLayout.addView(playerContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            host.device().keepScreenOn(true);

            // A cover drawable means the session starts straight in floating mode. The full-screen
            // container is hidden, and its descendants are blocked from taking focus.
            if (cover != null) {
                floating = true;
                playerContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                playerContainer.setVisibility(View.GONE);
                getOverlay().show(getCaption());
                MiniCardView card = getOverlay().card;
                Drawable shown = cover;
                // The cover is copied through its ConstantState and mutated so the card can change
                // its copy without touching other users of the same drawable; when any step
                // returns null, the original drawable is used.
                Drawable.ConstantState constantState = cover.getConstantState();
                if (constantState != null) {
                    Drawable copy = constantState.newDrawable();
                    if (copy != null) {
                        Drawable mutated = copy.mutate();
                        if (mutated != null) {
                            shown = mutated;
                        }
                    }
                }
                card.setCover(shown);
                // The black background is cleared so only the card shows in the floating window.
                rootLayout.setBackground(null);
                window = host.ui().floating(rootLayout, this);
                getOverlay().card.requestFocus();
            } else {
                // In full-screen mode the overlay is shown at once, and its tick task is removed
                // and re-posted so exactly one tick is pending.
                window = host.ui().full(rootLayout, this);
                PlayerOverlay overlay = playerContainer.contentView;
                overlay.setShown(true);
                Handler overlayHandler = overlay.handler;
                TaskRunnable overlayRefresh = overlay.tickTask;
                overlayHandler.removeCallbacks(overlayRefresh);
                overlayHandler.post(overlayRefresh);
            }

            // First render of the initial state; in floating mode this binds the card caption.
            pushState();
        } catch (Throwable thrown) {
            // Every throwable, checked JSON errors included, is rethrown unchanged without being
            // declared.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Commands have the form kind or kind:argument, and step commands carry a third field, the
     * amount. Most branches end in pushState, but next.play, player.back, player.stop and
     * player.pip return early, and an unknown command returns without touching state. For example,
     * "step:subtitleSize:2" with size 100 gives 120, while "step:subtitleSize:20" gives 300, which
     * is clamped to 200.
     */
    public final void handleCommand(String command) {
        // A limit of 0 means no limit, so parts always has a first element, even for an empty
        // command.
        List parts = StringsKt.split(command, new char[]{':'}, false, 0);
        String kind = (String) parts.get(0);
        String argument = (String) CollectionsKt.getOrNull(parts, 1);
        PlayerVideoView view = this.playerView;
        Integer subtitle = null;
        PlayerHolder stepPlayer = null;
        String fileName = null;
        PlayerHolder player;
        if (view != null) {
            player = view.getPlayer();
        } else {
            player = null;
        }
        ContentInfo state = this.playbackState;
        if (Intrinsics.areEqual(kind, "audio")) {
            Integer audio;
            // A missing or non-numeric argument selects audio track 0.
            if (argument == null || (audio = NumberParser.toIntOrNull(argument)) == null) {
                audio = 0;
            }
            state.selectedAudio = audio;
            if (player != null) {
                player.selectAudio(audio);
            }
            PlaybackHelper helper = this.titleSettings;
            if (helper != null) {
                helper.applyChange(state, kind);
            }
        } else if (Intrinsics.areEqual(kind, "subtitle")) {
            // A missing or non-numeric argument stores null, meaning subtitles off, and the player
            // receives -1.
            if (argument != null) {
                subtitle = NumberParser.toIntOrNull(argument);
            }
            state.selectedSubtitle = subtitle;
            if (player != null) {
                player.selectSubtitle(subtitle != null ? subtitle.intValue() : -1);
            }
            PlaybackHelper helper = this.titleSettings;
            if (helper != null) {
                helper.applyChange(state, kind);
            }
        } else if (command.equals("start.restart")) {
            // Restarting seeks to 0 ms and hides the resume prompt that start raised.
            seekTo(0L);
            state.showStartPrompt = false;
        } else if (command.equals("start.close")) {
            state.showStartPrompt = false;
        } else if (command.equals("next.play")) {
            // Starts the next episode only when a next-up card exists; nextFired is set before
            // navigation, and the method returns without pushState.
            AutoplayState autoplay = this.nextUpState;
            if (autoplay != null) {
                NextEpisodeState next = autoplay.nextState;
                if (next != null) {
                    CardInfo card = next.episode;
                    if (card != null) {
                        autoplay.nextFired = true;
                        autoplay.navigator.playEpisode(card.seasonNo, card.episodeNo);
                    }
                }
            }
            return;
        } else if (command.equals("next.dismiss")) {
            // Dismissing marks the autoplay state and removes the card from the HUD state.
            AutoplayState autoplay = this.nextUpState;
            if (autoplay != null) {
                autoplay.dismissed = true;
                state.nextCard = null;
            }
        } else if (command.equals("player.back") || command.equals("player.stop")) {
            close();
            return;
        } else if (command.equals("player.pip")) {
            switchToFloating();
            return;
        } else if (Intrinsics.areEqual(kind, "step")) {
            String stepKey = argument;
            if (stepKey == null) {
                stepKey = "";
            }
            // The command is split again to read the third field; a missing or bad amount counts
            // as 0, which resets the value.
            String amountText = (String) CollectionsKt.getOrNull(StringsKt.split(command, new char[]{':'}, false, 0), 2);
            Integer parsedAmount;
            int amount;
            if (amountText != null && (parsedAmount = NumberParser.toIntOrNull(amountText)) != null) {
                amount = parsedAmount;
            } else {
                amount = 0;
            }
            // A zero step resets the value to its default.
            switch (stepKey) {
                case "subtitleSize":
                    // Size moves 10 per unit within 50..200.
                    state.subtitleSize = amount != 0 ? RangesKt.coerceIn(amount * 10 + state.subtitleSize, 50, 200) : 100;
                    break;
                case "aspect": {
                    String aspect;
                    if (amount == 0) {
                        aspect = "normal";
                    } else {
                        List shapes = HudJsonBuilder.aspectModes;
                        // Aspect modes cycle. indexOf gives -1 for an unknown aspect, so +1 lands
                        // on index 0. Adding the list size before the modulo keeps a step of -1
                        // from index 0 positive: with 4 modes, (4 - 1) % 4 = 3, the last mode.
                        int next = shapes.indexOf(state.aspect) + amount;
                        aspect = (String) shapes.get((shapes.size() + next) % shapes.size());
                    }
                    state.aspect = aspect;
                    break;
                }
                case "subtitleDelay": {
                    int delay = state.subtitleDelay;
                    // Delays are in milliseconds, clamped to ±20000: subtitles move 100 ms per
                    // unit, so amount 3 from 0 gives 300.
                    state.subtitleDelay = amount != 0 ? RangesKt.coerceIn(amount * 100 + delay, -20000, 20000) : 0;
                    break;
                }
                case "audioDelay": {
                    int delay = state.audioDelay;
                    // Audio delay moves 50 ms per unit, so amount -2 from 0 gives -100.
                    state.audioDelay = amount != 0 ? RangesKt.coerceIn(amount * 50 + delay, -20000, 20000) : 0;
                    break;
                }
                default:
                    break;
            }
            PlaybackHelper helper = this.titleSettings;
            if (helper != null) {
                // The helper gets the literal kind "step", not the step key, together with the
                // whole updated state.
                helper.applyChange(state, "step");
            }
            PlayerVideoView currentView = this.playerView;
            if (currentView != null) {
                stepPlayer = currentView.getPlayer();
            }
            // The new value is applied after the state update. Size and delays go to the player,
            // aspect goes to the view, and each is skipped when there is no player or view.
            switch (stepKey) {
                case "subtitleSize":
                    if (stepPlayer != null) {
                        stepPlayer.setSubtitleSize(state.subtitleSize);
                    }
                    break;
                case "aspect": {
                    PlayerVideoView shapeView = this.playerView;
                    if (shapeView != null) {
                        shapeView.setShape(state.aspect);
                    }
                    break;
                }
                case "subtitleDelay":
                    if (stepPlayer != null) {
                        stepPlayer.setSubtitleDelay(state.subtitleDelay);
                    }
                    break;
                case "audioDelay":
                    if (stepPlayer != null) {
                        stepPlayer.setAudioDelay(state.audioDelay);
                    }
                    break;
                default:
                    break;
            }
        } else if (command.equals("hud.facts")) {
            // Flips the facts panel flag.
            state.showFacts ^= true;
        } else if (command.equals("hud.report")) {
            // The report menu flag is set here, and menu.closed clears it.
            state.reportOpen = true;
        } else if (command.equals("menu.closed")) {
            state.reportOpen = false;
        } else {
            if (!Intrinsics.areEqual(kind, "report")) {
                return;
            }
            if (argument != null) {
                // Report arguments are category.reason. They are logged with the current file
                // name, or with nothing when no file is playing.
                List reportParts = StringsKt.split(argument, new char[]{'.'}, false, 0);
                String category = (String) reportParts.get(0);
                String reason = (String) reportParts.get(1);
                Log log = this.pluginHost.log();
                WebshareApi.File file = this.currentFile;
                if (file != null) {
                    fileName = file.getName();
                }
                log.report(reason, category + "." + reason + " " + (fileName != null ? fileName : ""));
            }
        }
        pushState();
    }

    /**
     * Shows the source picker. Each item carries its position as a string, the file name as label,
     * and its non-blank details (quality, language label, size, verified mark) joined as the
     * value. The item for the current file is checked. onPick receives the list, the target and
     * the position, so a pick can restart there. A positive countdown adds a timer that preselects
     * item "0", the first source.
     */
    public final void showSources(List sources, WatchProgress target, double position, int countdown) {
        try {
            PluginHost host = this.pluginHost;
            WebshareFiles files = this.webshareFiles;
            String title = playbackState.title;
            WebshareApi.File current = this.currentFile;
            SourcePickCallback onPick = new SourcePickCallback(this, sources, target, position);
            ActionCallback onCancel = new ActionCallback(this, (byte) 5);
            ArrayList items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sources, 10));
            Iterator iterator = sources.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                Object next = iterator.next();
                int nextIndex = index + 1;
                // Counter wrap-around guard from the indexed iteration: the index would go
                // negative only after more than Int.MAX_VALUE items.
                if (index < 0) {
                    throw new ArithmeticException("Index overflow has happened.");
                }
                ScoredRelease release = (ScoredRelease) next;
                ParsedRelease info = release.info;
                String quality = info.quality;
                String source = (String) ReleaseParser.languageLabels.get(info.language);
                if (source == null) {
                    source = "";
                }
                // A size of 0 or less shows no size text. Otherwise bytes are divided by 2^30
                // (1.073741824E9) before formatting, and any dot is replaced by a comma.
                long size = release.info.size;
                String sizeText;
                if (size <= 0L) {
                    sizeText = "";
                } else {
                    sizeText = String.format(Locale.ROOT, "",
                            Arrays.copyOf(new Object[]{Double.valueOf(size / 1.073741824E09)}, 1)).replace('.', ',');
                }
                String ident = ((WebshareApi.File) release.file).getIdent();
                boolean verified;
                // History is read under its own lock. A source counts as verified only when its
                // entry has a positive played count and its ident is not flagged.
                synchronized (files.history) {
                    WebshareFiles.History history = files.history;
                    JSONObject entry = ((JSONObject) history.data).optJSONObject(ident);
                    verified = entry != null && (entry.optLong("played", 0L) > 0L && !history.isFlagged(ident));
                }
                Iterable details = CollectionsKt.listOf(new String[]{quality, source, sizeText, verified ? host.ui().text("sources.verified", null) : ""});
                JSONObject item = new JSONObject().put("", String.valueOf(index))
                        .put("label", ((WebshareApi.File) release.file).getName());
                ArrayList nonEmpty = new ArrayList<>();
                for (Object detail : details) {
                    String text = (String) detail;
                    if (text.length() > 0) {
                        nonEmpty.add(detail);
                    }
                }
                items.add(item.put("value", CollectionsKt.joinToString(nonEmpty, "", "", "", -1, "...", null)).put("checked", release.file == current));
                index = nextIndex;
            }
            JSONArray array = new JSONArray(items);
            JSONObject dialog = new JSONObject().put("title", host.ui().text("sources.title", null)).put("text", title)
                    .put("items", array);
            if (countdown > 0) {
                dialog.put("countdown",
                        new JSONObject().put("seconds", countdown).put("item", "0")
                        .put("text", host.ui().text("addon.32147", null)));
            }
            host.ui().dialogList(dialog.toString(), new SourceDialogCallback(onPick, onCancel));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Back is handled in a fixed order: floating mode closes, an open options panel hides, and a
     * visible card with a pending back command dispatches it. Then a visible overlay hides, the
     * tvMiniOnBack preference switches to floating, and otherwise the session closes. It always
     * returns true, so the host never handles back itself.
     */
    public final boolean back() {
        if (floating) {
            close();
            return true;
        }
        PlayerOverlay overlay = playerContainer.contentView;
        if (overlay.optionsView.isShowing()) {
            overlay.hide();
            return true;
        }
        if (overlay.cardView.getVisibility() == View.VISIBLE && !overlay.backId.isEmpty()) {
            // backId is cleared before dispatching, so the stored command runs only once even if
            // the dispatch leads back here.
            String pending = overlay.backId;
            overlay.backId = "";
            overlay.commands.dispatch(pending);
            return true;
        }
        if (overlay.visible) {
            overlay.setShown(false);
            return true;
        }
        if (featureFlags.getBoolean("tvMiniOnBack")) {
            switchToFloating();
            return true;
        }
        close();
        return true;
    }

    /**
     * Everything after the active check runs at most once. Position and duration are taken in
     * seconds before the player is released, because the getters return 0 once playerView is null.
     */
    public final void close() {
        if (!active) {
            return;
        }
        active = false;
        double position = getPosition() / 1000.0;
        double duration = getDuration() / 1000.0;
        WatchProgress current = this.watchProgress;
        if (current != null) {
            // The final progress report is flagged as final (true), unlike the one sent on pause.
            WatchProgress.reportProgress(current, position, duration, true);
        }
        this.mainHandler.removeCallbacks(refreshTask);
        WatchProgress finished = this.watchProgress;
        String title = playbackState.title;
        SubtitleCueProvider sessionHolder = this.mediaSessionHolder;
        PluginHost sessionHost = (PluginHost) sessionHolder.parser;
        Context sessionContext = (Context) sessionHolder.encodedImages;
        // The media session is released and the field cleared before the regions handle is closed.
        MediaSession session = (MediaSession) sessionHolder.eventTimesUs;
        if (session != null) {
            session.release();
        }
        sessionHolder.eventTimesUs = null;
        ((Handle) sessionHolder.regions).close();
        if (finished != null) {
            int tmdbId = finished.tmdbId;
            String mediaType = finished.mediaType;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The provider id combines the media type marker with tmdbId and identifies this
                // title's watch-next rows.
                String providerId = (mediaType.equals("") ? "" : "movie:") + tmdbId;
                // Remove any existing watch-next entry for this title.
                Object cleanup;
                try {
                    // Column 0 is the row id used in the delete URI, and column 1 is compared with
                    // the provider id, so every old row for this title is removed before a new one
                    // may be added.
                    Cursor cursor = sessionContext.getContentResolver()
                            .query(TvContract.WatchNextPrograms.CONTENT_URI,
                            new String[]{"", "internal_provider_id"}, null, null, null);
                    if (cursor == null) {
                        cleanup = null;
                    } else {
                        try {
                            while (cursor.moveToNext()) {
                                if (Intrinsics.areEqual(cursor.getString(1), providerId)) {
                                    sessionContext.getContentResolver()
                                            .delete(ContentUris.withAppendedId(TvContract.WatchNextPrograms.CONTENT_URI,
                                            cursor.getLong(0)), null, null);
                                }
                            }
                        } catch (Throwable error) {
                            // On an error the cursor is closed with that error attached, then the
                            // error is rethrown to the outer handler; on success it is closed
                            // normally.
                            CloseableKt.closeFinally(cursor, error);
                            throw error;
                        }
                        cursor.close();
                        cleanup = Unit.INSTANCE;
                    }
                } catch (Throwable error) {
                    // A query or delete failure is kept as a Result.Failure and logged by
                    // exception class name only. Cleanup never stops the rest of close.
                    cleanup = new Result.Failure(error);
                }
                Throwable cleanupError;
                if (cleanup instanceof Result.Failure) {
                    cleanupError = ((Result.Failure) cleanup).exception;
                } else {
                    cleanupError = null;
                }
                if (cleanupError != null) {
                    sessionHost.log().warn("watch next: ".concat(cleanupError.getClass().getSimpleName()));
                }
                // A row is inserted only for "resume": at least 180 s watched and not past 90% of
                // a known duration. For example, 600 s of 1300 s (46%) gives resume, 1200 s of
                // 1300 s (92%) gives watched, and 120 s gives short.
                if ((position < 180.0 ? "short" : duration > 0.0 && position / duration * 100.0 >= 90.0 ? "watched" : "resume").equals("resume")) {
                    ContentValues values = new ContentValues();
                    values.put("type", Integer.valueOf(mediaType.equals("") ? TvContract.WatchNextPrograms.TYPE_TV_EPISODE : TvContract.WatchNextPrograms.TYPE_MOVIE));
                    values.put("watch_next_type", Integer.valueOf(TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE));
                    values.put("title", title);
                    // Positions and durations are stored in milliseconds, so 600.5 s becomes
                    // 600500.
                    values.put("last_playback_position_millis", Integer.valueOf((int) (position * 1000.0)));
                    values.put("duration_millis", Integer.valueOf((int) (duration * 1000.0)));
                    values.put("last_engagement_time_utc_millis", Long.valueOf(System.currentTimeMillis()));
                    // The intent URI encodes the media type and tmdbId so the row can reopen this
                    // title.
                    values.put("intent_uri", "bradevex://title/" + mediaType + "/" + tmdbId);
                    values.put("internal_provider_id", providerId);
                    Object inserted;
                    try {
                        // An insert failure is logged like the cleanup failure; the new row id is
                        // not used.
                        Uri uri = sessionContext.getContentResolver().insert(TvContract.WatchNextPrograms.CONTENT_URI, values);
                        if (uri != null) {
                            inserted = ContentUris.parseId(uri);
                        } else {
                            inserted = null;
                        }
                    } catch (Throwable error) {
                        inserted = new Result.Failure(error);
                    }
                    Throwable insertError;
                    if (inserted instanceof Result.Failure) {
                        insertError = ((Result.Failure) inserted).exception;
                    } else {
                        insertError = null;
                    }
                    if (insertError != null) {
                        sessionHost.log().warn("watch next: ".concat(insertError.getClass().getSimpleName()));
                    }
                }
            }
        }
        PlayerVideoView view = this.playerView;
        if (view != null) {
            // The engine is released only after the progress and watch-next steps have read the
            // position.
            view.engine.release();
        }
        this.playerView = null;
        PlayerOverlay overlay = this.playerContainer.contentView;
        // The overlay is reset, and its helper's executor is shut down with its cache emptied.
        overlay.reset();
        PlaybackHelper helper = overlay.helper;
        ((ExecutorService) helper.executor).shutdownNow();
        ((LruCache) helper.store).evictAll();
        PluginHost host = this.pluginHost;
        host.device().keepScreenOn(false);
        // The display mode is reset only when refresh-rate matching was enabled, since only then
        // did onTracks change it.
        if (this.featureFlags.getBoolean("tvRefreshRate")) {
            host.device().displayMode(0.0F, 0, 0);
        }
        Window currentWindow = this.window;
        if (currentWindow != null) {
            currentWindow.close();
        }
        this.window = null;
        ResumeTask resume = this.sessionState;
        MediaLoader mediaLoader = (MediaLoader) resume.owner;
        String resumeMediaType = (String) resume.name;
        int resumeTmdbId = resume.index;
        Integer season = (Integer) resume.data;
        Integer episode = (Integer) resume.extra;
        ChannelStart queue = (ChannelStart) resume.callback;
        // Clears the loader's reference to this player before deciding what follows.
        mediaLoader.player = null;
        // With a known duration and the position within the last 60 s, the queued continuation
        // runs; for example, 2950 s of 3000 s is at least 2940 and counts as finished. Otherwise a
        // positive position is posted as a resume snapshot for this title and episode.
        if (!(duration <= 0.0) && !(position < duration - 60.0)) {
            if (queue != null) {
                ContinuationTask pending = queue.next;
                if (pending != null) {
                    pending.invoke();
                }
            }
        } else {
            SnapshotCache snapshots = mediaLoader.snapshots;
            if (snapshots != null) {
                SimpleAction done = new SimpleAction((byte) 6);
                if (!(position <= 0.0)) {
                    Net net = snapshots.host.net();
                    String path = "tv/api/playback/snapshot/" + SnapshotCache.buildKey(resumeMediaType, resumeTmdbId, season, episode) + "?position="
                            + String.format(Locale.ROOT, "", Arrays.copyOf(new Object[]{position}, 1));
                    ActionDispatcher callback = new ActionDispatcher(snapshots, done, (byte) 15);
                    net.request("POST", path, null, new DialogAdapter(snapshots, callback, (byte) 2));
                }
            }
        }
    }

    /**
     * Window callback. The active check makes a second call do nothing, even after close has
     * already run.
     */
    public final void closed() {
        if (active) {
            close();
        }
    }

    /**
     * Redraws from playbackState. In full-screen mode the whole HUD JSON is rebuilt and rendered.
     * In floating mode the caption is rebuilt and bound only while the card is shown.
     */
    public final void pushState() {
        if (active) {
            if (!floating) {
                JSONObject state = stateSerializer.toHudJson(playbackState, accentColor);
                PlayerOverlay overlay = playerContainer.contentView;
                overlay.data = state;
                overlay.render();
                return;
            }
            MiniCardHolder holder = getOverlay();
            JSONObject caption = getCaption();
            if (holder.shown) {
                holder.card.bind(caption);
            }
        }
    }

    /**
     * Returns the duration in ms. A value of 0 or less, such as the player's unknown-duration
     * marker, becomes 0, as does a missing player.
     */
    public final long getDuration() {
        PlayerVideoView view = this.playerView;
        long duration = 0L;
        if (view != null) {
            PlayerHolder player = view.getPlayer();
            if (player != null) {
                ExoPlayer exoPlayer = player.exoPlayer();
                if (exoPlayer != null) {
                    long value = exoPlayer.getDuration();
                    Long known = value;
                    if (value <= 0L) {
                        known = null;
                    }
                    if (known != null) {
                        duration = known;
                    }
                }
            }
        }
        return duration;
    }

    /**
     * The sources from the failed file onward are collected by identity, and the failed file
     * itself is dropped, giving remaining. If the failed file is not in the list, remaining is
     * empty. For file_unavailable the ident is flagged in the background, and if remaining is not
     * empty, playback moves to its first entry at the current position. Any other case shows the
     * recovery dialog.
     */
    public final void onPlaybackFailed(String reason, String detail) {
        try {
            PluginHost host = this.pluginHost;
            host.log().warn("player failed: " + reason + " " + detail);
            WebshareApi.File failed = this.currentFile;
            Iterable sources = this.sources;
            ArrayList fromFailed = new ArrayList<>();
            boolean found = false;
            for (Object source : sources) {
                if (found) {
                    fromFailed.add(source);
                    continue;
                }
                if (((ScoredRelease) source).file == failed) {
                    fromFailed.add(source);
                    found = true;
                }
            }
            List remaining = CollectionsKt.drop(fromFailed, 1);
            if (reason.equals("file_unavailable") && failed != null) {
                String ident = failed.getIdent();
                WebshareFiles files = this.webshareFiles;
                files.submit(new FlagUnavailableTask(files, ident, (byte) 1));
            }
            List fallback = this.fallbackSources;
            // fallbackSources is filled from sources the first time a failure finds it empty,
            // before the other-source choice is decided.
            this.fallbackSources = fallback.isEmpty() ? this.sources : fallback;
            if (reason.equals("file_unavailable") && !remaining.isEmpty()) {
                this.sources = remaining;
                // getPosition is evaluated before playFile releases the old view, so the next
                // source starts at the same point.
                playFile((WebshareApi.File) ((ScoredRelease) CollectionsKt.first(remaining)).file, getPosition());
                return;
            }
            ContentInfo state = this.playbackState;
            // The status line is cleared and redrawn before the dialog opens.
            state.status = null;
            pushState();
            FileLink retry = new FileLink(this, failed);
            FailureDialogTexts texts = new FailureDialogTexts(host, state);
            // Another source is offered only when more than one fallback exists; playing on the
            // server is offered only for direct playback.
            boolean otherSources = this.fallbackSources.size() > 1;
            FailureAction onRetry = new FailureAction(retry, (byte) 0);
            FailureAction onServer = new FailureAction(retry, (byte) 1);
            ActionCallback onSource = new ActionCallback(this, (byte) 0);
            ActionTask onClose = new ActionTask(0, this, PlaybackController.class, "close", "close()V", (byte) 5);
            JSONArray array = new JSONArray();
            JSONArray items = array.put(FailureDialogTexts.item("retry", texts.text("watch.retry")));
            if (state.direct) {
                items.put(FailureDialogTexts.item("server", texts.text("watch.playOnServer")));
            }
            if (otherSources) {
                items.put(FailureDialogTexts.item("source", texts.text("tvapp.webshare.otherSource")));
            }
            JSONArray withReport = items.put(FailureDialogTexts.item("report", texts.text("report.title")));
            withReport.put(FailureDialogTexts.item("close", texts.text("watch.close")));
            // A reason-specific title key is used when known; otherwise direct and server playback
            // get different generic titles.
            String titleKey = (String) HudJsonBuilder.errorKeys.get(reason);
            if (titleKey == null) {
                if (state.direct) {
                    titleKey = "watch.directFailed";
                } else {
                    titleKey = "watch.error";
                }
            }
            String dialogTitle = texts.text(titleKey);
            host.ui().dialogList(new JSONObject().put("title", dialogTitle).put("text", state.title).put("items", items).toString(),
                    new FailureDialogCallback(onRetry, onServer, onSource, texts, reason, onClose));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final MiniCardHolder getOverlay() {
        return (MiniCardHolder) overlayHolder.get();
    }

    /**
     * Builds the mini-card JSON: the HUD JSON marked as mini and unfocused, plus a caption with
     * code, title and text. The code comes from season and episode when both are set, and from
     * year otherwise. The title is the episode title when there is one and it is not empty.
     */
    public final JSONObject getCaption() {
        try {
            ContentInfo state = this.playbackState;
            JSONObject base = stateSerializer.toHudJson(state, accentColor).put("mode", "mini");
            boolean hasEpisode = false;
            JSONObject withFocus = base.put("focused", false);
            MiniCardHolder holder = getOverlay();
            long position = getPosition();
            long duration = getDuration();
            if (state.season != null && state.episode != null) {
                hasEpisode = true;
            }
            String text;
            // With an unknown duration, the text is the runtime text or nothing.
            if (duration <= 0L) {
                text = state.runtimeText;
                if (text == null) {
                    text = "";
                }
            } else if (position > 0L) {
                // Once playback has moved past 0, the text shows progress in seconds.
                text = JsonUtils.formatProgress(position / 1000.0, duration / 1000.0, new MessageFormatter(holder, (byte) 27));
            } else {
                String template = holder.app.ui().text("addon.35731", null);
                // Before playback starts, the runtime template gets the duration in minutes, at
                // least 1: 5400000 ms gives 90, and 20000 ms rounds to 0 and becomes 1.
                text = StringsKt.replace(template, "{}", String.valueOf(Math.max(1L, Math.round(duration / 60000.0))), false);
            }
            JSONObject caption = new JSONObject();
            String code;
            if (hasEpisode) {
                Integer season = state.season;
                Integer episode = state.episode;
                code = "" + season + "" + episode;
            } else {
                code = state.year;
            }
            JSONObject withCode = caption.put("code", code);
            String heading;
            if (!hasEpisode || (heading = state.episodeTitle).length() == 0) {
                heading = state.title;
            }
            JSONObject filled = withCode.put("title", heading).put("text", text);
            return withFocus.put("caption", filled);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Switches playback to file at positionMs. The old view is removed and released first, so
     * playerView stays null until a new player is attached. Direct mode opens the file on the
     * device at once. Server mode shows a starting status and runs a session request in the
     * background, and that callback attaches the player.
     */
    public final void playFile(WebshareApi.File file, long positionMs) {
        try {
            this.currentFile = file;
            WatchProgress current = this.watchProgress;
            if (current != null) {
                // The ident and name are copied into the progress record so later reports refer to
                // this file.
                current.ident = file.getIdent();
            }
            WatchProgress named = this.watchProgress;
            if (named != null) {
                named.fileName = file.getName();
            }
            PlayerVideoView view = this.playerView;
            if (view != null) {
                rootLayout.removeView(view);
                view.engine.release();
            }
            this.playerView = null;
            ContentInfo state = this.playbackState;
            boolean direct = state.direct;
            Context context = this.context;
            if (direct) {
                // Direct options come from the audio output preference and the current delays and
                // subtitle size, so a switched source keeps the user's adjustments.
                DirectPlayer.Options options = new DirectPlayer.Options();
                options.audioOutput = featureFlags.getString("tvAudio");
                options.audioDelayMs = state.audioDelay;
                options.subtitleDelayMs = state.subtitleDelay;
                options.subtitleSize = state.subtitleSize;
                DirectSession session = new DirectSession(context, options, this);
                FileLink source = new FileLink(this, file);
                session.player.open(source, file.getName(), positionMs, true);
                attachPlayer(session);
                return;
            }
            state.status = this.pluginHost.ui().text("sources.starting", null);
            pushState();
            String ident = file.getIdent();
            Iterable sources = this.sources;
            // Sources after the current file, matched by identity, are sent as ident fallbacks the
            // server may use.
            ArrayList fromCurrent = new ArrayList<>();
            boolean found = false;
            for (Object source : sources) {
                if (found) {
                    fromCurrent.add(source);
                    continue;
                }
                if (((ScoredRelease) source).file == file) {
                    fromCurrent.add(source);
                    found = true;
                }
            }
            Iterable following = CollectionsKt.drop(fromCurrent, 1);
            ArrayList idents = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(following, 10));
            for (ScoredRelease release : (Iterable<ScoredRelease>) following) {
                idents.add(((WebshareApi.File) release.file).getIdent());
            }
            WatchProgress target = this.watchProgress;
            ActionCallback startPlayback = new ActionCallback(this, (byte) 2);
            ActionCallback onError = new ActionCallback(this, (byte) 3);
            JSONObject body = new JSONObject().put("mediaType", target != null ? target.mediaType : null).put("title", state.title)
                    .put("year", state.year).put("", target != null ? Integer.valueOf(target.tmdbId) : null).putOpt("season", state.season)
                    .putOpt("episode", state.episode);
            JSONObject params = JsonUtils.baseParams();
            // The direct flag is removed from the base parameters for this request.
            params.remove("direct");
            CreatePlaybackSessionTask task = new CreatePlaybackSessionTask(apiClient, ident, idents, params, body);
            // The task runs on the executor. Success goes to PlaybackStart with the start
            // position, and an error goes to the error callback.
            this.executor.execute(task, new PlaybackStart(startPlayback, context, apiClient, this.executor, this, positionMs), new ForwardingCallback(onError, (byte) 4));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns true when there is no player or playWhenReady is off, so a buffering player that is
     * set to play counts as not paused.
     */
    public final boolean isPaused() {
        PlayerVideoView view = this.playerView;
        boolean playing = false;
        if (view != null) {
            PlayerHolder player = view.getPlayer();
            if (player != null) {
                ExoPlayer exoPlayer = player.exoPlayer();
                if (exoPlayer != null && exoPlayer.getPlayWhenReady()) {
                    playing = true;
                }
            }
        }
        return !playing;
    }

    /**
     * Records the sources and progress target, stores the resume point in seconds, and raises the
     * start prompt when it is above 0. It plays the first source at playAt converted to ms, so
     * 754.5 s becomes 754500. An empty list updates the state but plays nothing.
     */
    public final void start(List sources, WatchProgress watchProgress, double playAt) {
        // Only the first non-empty list is kept as fallbackSources.
        if (this.fallbackSources.isEmpty()) {
            this.fallbackSources = sources;
        }
        this.sources = sources;
        this.watchProgress = watchProgress;
        ContentInfo state = this.playbackState;
        state.status = null;
        state.resumePosition = playAt;
        state.showStartPrompt = state.resumePosition > 0;
        ScoredRelease first = (ScoredRelease) CollectionsKt.firstOrNull(sources);
        if (first != null) {
            playFile((WebshareApi.File) first.file, (long) (playAt * 1000.0));
        }
    }

    /**
     * Routes remote keys. In floating mode, media keys control playback directly, and other keys
     * are consumed only when they are in the mini card's key set. In full-screen mode, focus and
     * overlay visibility decide whether a key seeks, reveals the controls or goes on to normal
     * view navigation, and returning false leaves it to the views.
     */
    public final boolean key(KeyEvent event) {
        if (floating) {
            MiniCardView card = getOverlay().card;
            int keyCode = event.getKeyCode();
            if (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY && keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE && keyCode != KeyEvent.KEYCODE_MEDIA_FAST_FORWARD && keyCode != KeyEvent.KEYCODE_MEDIA_REWIND && keyCode != KeyEvent.KEYCODE_MEDIA_STOP) {
                // A listed key is forwarded to the card on key down, and its up event is also
                // reported as handled.
                boolean handled = MiniCardHolder.KEYS.contains(event.getKeyCode());
                if (handled && event.getAction() == KeyEvent.ACTION_DOWN) {
                    card.onKeyDown(event.getKeyCode(), event);
                }
                return handled;
            }
            BoundAction cardHost = card.host;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int pressed = event.getKeyCode();
                if (pressed != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    if (pressed == KeyEvent.KEYCODE_MEDIA_STOP) {
                        cardHost.dispatch("mini.close");
                        return true;
                    }
                    if (pressed == KeyEvent.KEYCODE_MEDIA_REWIND) {
                        PlaybackController controller = ((MiniCardHolder) cardHost.target).controller;
                        // Rewind and fast-forward move 10 s, and the result is clamped at 0.
                        controller.seekTo(Math.max(0L, controller.getPosition() - 10000L));
                        return true;
                    }
                    if (pressed == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                        PlaybackController controller = ((MiniCardHolder) cardHost.target).controller;
                        controller.seekTo(Math.max(0L, controller.getPosition() + 10000L));
                        return true;
                    }
                    if (pressed != KeyEvent.KEYCODE_MEDIA_PLAY && pressed != KeyEvent.KEYCODE_MEDIA_PAUSE) {
                        return false;
                    }
                }
                PlaybackController controller = ((MiniCardHolder) cardHost.target).controller;
                // Play and pause change the state only when it differs; play-pause always toggles.
                if (pressed == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || controller.isPaused() == (pressed == KeyEvent.KEYCODE_MEDIA_PLAY)) {
                    controller.togglePlayPause();
                }
                // After any media action the card is shown, and its hide timer is restarted for 3
                // s.
                card.animateVisibility(true);
                HideTask hideTask = card.hideRunnable;
                card.removeCallbacks(hideTask);
                card.postDelayed(hideTask, 3000L);
                return true;
            }
            // Media key up events are consumed so they do not reach other handlers.
            return true;
        }
        PlayerOverlay overlay = this.playerContainer.contentView;
        OptionsPanel options = overlay.optionsView;
        BoundAction host = overlay.commands;
        HudCardView menuBar = overlay.cardView;
        PlayerControlsView controls = overlay.controls;
        int keyCode = event.getKeyCode();
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
                // Stop acts only on the first key down, not on auto-repeat; the up event and
                // repeats are still consumed.
                if (down && event.getRepeatCount() == 0) {
                    ((PlaybackController) host.target).handleCommand("player.stop");
                    return true;
                }
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                if (down) {
                    // The seek step depends on the key event, and rewind uses it negated.
                    long step = PlayerOverlay.seekStep(event);
                    overlay.seekBy(keyCode == KeyEvent.KEYCODE_MEDIA_REWIND ? -step : step);
                    return true;
                }
                return true;
            }
            if (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY && keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE) {
                // While the overlay lacks focus, any key down first closes an open options panel
                // or reveals the overlay and restores focus, and the key is consumed.
                if (!overlay.hasFocus()) {
                    if (down) {
                        if (options.isShowing()) {
                            overlay.hide();
                            return true;
                        }
                        overlay.setShown(true);
                        overlay.restoreFocus();
                        return true;
                    }
                    return true;
                }
                // With the options panel showing, keys go to the panel's own views.
                if (!options.isShowing()) {
                    if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT && keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN && keyCode != KeyEvent.KEYCODE_DPAD_CENTER
                            && keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER && keyCode != KeyEvent.KEYCODE_BUTTON_A) {
                        return false;
                    }
                    boolean horizontal = keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
                    // With the overlay hidden but the menu bar focused, up and down reveal the
                    // controls, and focus moves to the back button for up or the progress bar for
                    // down. Left, right and confirm keys go to the menu bar.
                    if (!overlay.visible && menuBar.hasFocus()) {
                        if (!horizontal && keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER && keyCode != KeyEvent.KEYCODE_BUTTON_A) {
                            if (down && event.getRepeatCount() == 0) {
                                overlay.setShown(true);
                                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                    controls.backButton.requestFocus();
                                } else {
                                    controls.progressBar.requestFocus();
                                }
                                overlay.setShown(true);
                                return true;
                            }
                            return true;
                        }
                        return false;
                    }
                    // With the overlay visible, navigation is left to the views and the overlay is
                    // kept shown, unless a left or right key arrives while the progress bar has
                    // focus.
                    if (overlay.visible && (!horizontal || !controls.progressBar.isFocused())) {
                        overlay.setShown(true);
                        return false;
                    }
                    if (down) {
                        // Left or right here seeks right away and keeps focus on the progress bar.
                        if (horizontal) {
                            long step = PlayerOverlay.seekStep(event);
                            overlay.seekBy(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -step : step);
                            controls.progressBar.requestFocus();
                            return true;
                        }
                        // A first press of up, down or confirm reveals the controls. Up focuses
                        // the menu bar's current item when the bar is visible, and anything else
                        // focuses the play/pause button.
                        if (event.getRepeatCount() == 0) {
                            overlay.setShown(true);
                            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && menuBar.getVisibility() == View.VISIBLE) {
                                View target = menuBar.currentFocus();
                                if (target != menuBar) {
                                    target.requestFocus();
                                }
                            } else {
                                controls.playPauseButton.requestFocus();
                            }
                            overlay.setShown(true);
                            return true;
                        }
                    }
                    return true;
                }
                return false;
            }
        }
        // Play, pause and play-pause reach this point. Only the first key down acts, using the
        // same rule as floating mode: play-pause always toggles, and play or pause toggles only
        // when the state differs.
        if (down && event.getRepeatCount() == 0) {
            boolean paused = ((PlaybackController) host.target).isPaused();
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || paused == (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY)) {
                ((PlaybackController) host.target).togglePlayPause();
            }
            overlay.setShown(true);
        }
        return true;
    }

    /**
     * Returns the position in ms, with a negative value or a missing player giving 0.
     */
    public final long getPosition() {
        PlayerVideoView view = this.playerView;
        if (view != null) {
            PlayerHolder player = view.getPlayer();
            if (player != null) {
                ExoPlayer exoPlayer = player.exoPlayer();
                if (exoPlayer != null) {
                    long position = exoPlayer.getCurrentPosition();
                    if (position >= 0L) {
                        return position;
                    }
                }
            }
        }
        return 0L;
    }

    /**
     * Seeks to the given position in ms, and does nothing when there is no player.
     */
    public final void seekTo(long position) {
        PlayerVideoView view = this.playerView;
        if (view != null) {
            PlayerHolder player = view.getPlayer();
            if (player != null) {
                ExoPlayer exoPlayer = player.exoPlayer();
                if (exoPlayer != null) {
                    exoPlayer.seekTo(position);
                }
            }
        }
    }

    /**
     * Mounts a ready player: applies the stored aspect and the floating flag, and sets a
     * first-frame callback that reveals the mini card. It inserts the view beneath the container,
     * restarts the single refresh task and redraws.
     */
    public final void attachPlayer(PlayerHolder player) {
        ExoPlayer exoPlayer = player.exoPlayer();
        // Movie sound, with audio focus handled by the player.
        exoPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build(), true);
        PlayerVideoView view = new PlayerVideoView(Objects.requireNonNull(context), player);
        view.setShape(playbackState.aspect);
        view.setFloating(floating);
        view.setFirstFrame(new ActionTask(0, getOverlay(), MiniCardHolder.class, "reveal", "reveal()V", (byte) 8));
        this.playerView = view;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Index 0 keeps the video view below the container and its overlay.
        rootLayout.addView(view, 0, params);
        Handler handler = this.mainHandler;
        TaskRunnable refresh = refreshTask;
        handler.removeCallbacks(refresh);
        handler.post(refresh);
        pushState();
    }

    /**
     * floating is set before the caption is built and shown, so getCaption and the later pushState
     * calls use mini mode. The same root layout then goes into a new floating window, and focus
     * moves to the left screen. The full overlay is reset, hidden and blocked from taking focus,
     * and the video view switches to floating layout.
     */
    public final void switchToFloating() {
        floating = true;
        getOverlay().show(getCaption());
        PluginHost host = this.pluginHost;
        Ui ui = host.ui();
        View root = this.rootLayout;
        window = ui.floating(root, this);
        host.ui().focusScreen(View.FOCUS_LEFT);
        VideoContainer container = this.playerContainer;
        container.contentView.reset();
        container.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        container.setVisibility(View.GONE);
        PlayerVideoView view = this.playerView;
        if (view != null) {
            view.setFloating(true);
        }
        root.setBackground(null);
    }

    /**
     * The failure is handed to the main thread through mainHandler as a task.
     */
    @Override
    public final void onFailed(String title, String message) {
        FailureTask task = new FailureTask(this, title, message, (byte) 2);
        mainHandler.post(task);
    }

    @Override
    public final void onNote(String title) {
        pluginHost.log().info(title);
    }

    /**
     * Chooses the starting audio and subtitle tracks. Audio takes a saved choice from the helper's
     * TrackChoice first, then a ranked pick, then index 0. Subtitles take -1 when saved as off,
     * and otherwise a saved match, then a ranked pick, then -1. Without a helper, audio 0 and
     * subtitles -1 are used. The choice goes to the player, and a TrackUpdate is posted to the
     * main thread.
     */
    @Override
    public final void onTracks(JSONObject tracks) {
        try {
            Integer subtitleIndex = -1;
            boolean matchRefreshRate = this.featureFlags.getBoolean("tvRefreshRate");
            Handler handler = this.mainHandler;
            // Refresh-rate matching runs on the main thread only when its preference is on; close
            // resets the display mode under the same preference.
            if (matchRefreshRate) {
                handler.post(new ReplyTask(this, tracks, (byte) 16));
            }
            PlaybackHelper helper = this.titleSettings;
            Pair selection;
            if (helper != null) {
                ArrayList audio = AudioTrackHelper.parseTrackObjects(tracks.optJSONArray("audio"));
                ArrayList subtitles = AudioTrackHelper.parseTrackObjects(tracks.optJSONArray("subtitles"));
                int size = audio.size();
                int index = 0;
                Object defaultAudio;
                // The current audio is the first track flagged isdefault, falling back to the
                // first track, or null when there are none.
                do {
                    if (index >= size) {
                        defaultAudio = null;
                        break;
                    }
                    defaultAudio = audio.get(index);
                    index++;
                } while (!((JSONObject) defaultAudio).optBoolean("isdefault"));
                Object currentAudio = (JSONObject) defaultAudio;
                if (currentAudio == null) {
                    currentAudio = (JSONObject) CollectionsKt.firstOrNull(audio);
                }
                AudioTrackHelper ranking = AudioTrackHelper.INSTANCE;
                JSONObject summary = new JSONObject().put("audiostreams", new JSONArray(audio))
                        .put("currentaudiostream", currentAudio == null ? JSONObject.NULL : currentAudio)
                        .put("subtitles", new JSONArray(subtitles));
                ArrayList streams = AudioTrackHelper.parseTrackObjects(summary.optJSONArray("audiostreams"));
                Iterator languages = CollectionsKt.listOf(new String[]{"", ""}).iterator();
                JSONObject preferredAudio;
                // Each entry of the fixed language list is tried in order, and the first one with
                // matching streams picks the best of them by audioRank. If none matches, the best
                // of the streams not matching the checked language is chosen, ranked against the
                // current stream's index when it has one.
                while (true) {
                    if (!languages.hasNext()) {
                        ArrayList others = new ArrayList<>();
                        int count = streams.size();
                        int position = 0;
                        while (position < count) {
                            Object stream = streams.get(position);
                            position++;
                            if (!AudioTrackHelper.matchesLanguage("", (JSONObject) stream)) {
                                others.add(stream);
                            }
                        }
                        JSONObject current = summary.optJSONObject("currentaudiostream");
                        Long currentIndex;
                        if (current != null) {
                            if (!current.has("index")) {
                                current = null;
                            }
                            if (current != null) {
                                currentIndex = current.optLong("index");
                            } else {
                                currentIndex = null;
                            }
                        } else {
                            currentIndex = null;
                        }
                        if (others.isEmpty()) {
                            preferredAudio = null;
                        } else {
                            preferredAudio = AudioTrackHelper.selectBestTrack(others, new ForwardingCallback(currentIndex, (byte) 7));
                        }
                        break;
                    }
                    String language = (String) languages.next();
                    ArrayList matching = new ArrayList<>();
                    int count = streams.size();
                    int position = 0;
                    while (position < count) {
                        Object stream = streams.get(position);
                        position++;
                        if (AudioTrackHelper.matchesLanguage(language, (JSONObject) stream)) {
                            matching.add(stream);
                        }
                    }
                    if (!matching.isEmpty()) {
                        preferredAudio = AudioTrackHelper.selectBestTrack(matching,
                                new ActionTask(1, ranking, AudioTrackHelper.class, "audioRank",
                                "audioRank(Lorg/json/JSONObject;)Ljava/util/List;", (byte) 9));
                        break;
                    }
                }
                JSONObject preferredSubtitle;
                // A subtitle is ranked only when no preferred audio was found or it does not match
                // the checked language; otherwise subtitles default to off.
                if (preferredAudio == null || !AudioTrackHelper.matchesLanguage("", preferredAudio)) {
                    ArrayList subtitleStreams = AudioTrackHelper.parseTrackObjects(summary.optJSONArray("subtitles"));
                    ArrayList matching = new ArrayList<>();
                    int count = subtitleStreams.size();
                    int position = 0;
                    while (position < count) {
                        Object stream = subtitleStreams.get(position);
                        position++;
                        if (AudioTrackHelper.matchesLanguage("", (JSONObject) stream)) {
                            matching.add(stream);
                        }
                    }
                    if (!matching.isEmpty()) {
                        preferredSubtitle = AudioTrackHelper.selectBestTrack(matching, new SimpleAction((byte) 24));
                    } else {
                        preferredSubtitle = null;
                    }
                } else {
                    preferredSubtitle = null;
                }
                TrackSpec audioQuery = ((TrackChoice) helper.store).audioQuery;
                Integer savedAudio;
                if (audioQuery != null) {
                    // findTrackIndex may return null when the saved query matches nothing, and the
                    // ranked pick is then used.
                    savedAudio = SubtitleUtils.findTrackIndex(audioQuery, audio);
                } else {
                    savedAudio = null;
                }
                TrackChoice trackChoice = (TrackChoice) helper.store;
                // When subtitles were saved as off, subtitleIndex keeps its initial -1, so the
                // ranked subtitle is not used.
                if (!trackChoice.subtitlesOff) {
                    TrackSpec subtitleQuery = trackChoice.subtitleQuery;
                    if (subtitleQuery != null) {
                        subtitleIndex = SubtitleUtils.findTrackIndex(subtitleQuery, subtitles);
                    } else {
                        subtitleIndex = null;
                    }
                }
                int audioValue;
                if (savedAudio != null) {
                    audioValue = savedAudio;
                } else {
                    Integer rankedAudio;
                    if (preferredAudio != null) {
                        rankedAudio = preferredAudio.optInt("index");
                    } else {
                        rankedAudio = null;
                    }
                    audioValue = rankedAudio != null ? rankedAudio.intValue() : 0;
                }
                int subtitleValue;
                if (subtitleIndex != null) {
                    subtitleValue = subtitleIndex;
                } else {
                    Integer rankedSubtitle;
                    if (preferredSubtitle != null) {
                        rankedSubtitle = preferredSubtitle.optInt("index");
                    } else {
                        rankedSubtitle = null;
                    }
                    subtitleValue = rankedSubtitle != null ? rankedSubtitle.intValue() : -1;
                }
                selection = new Pair(audioValue, subtitleValue);
            } else {
                selection = new Pair(0, subtitleIndex);
            }
            int audioTrack = ((Number) selection.getFirst()).intValue();
            int subtitleTrack = ((Number) selection.getSecond()).intValue();
            PlayerVideoView view = this.playerView;
            if (view != null) {
                PlayerHolder player = view.getPlayer();
                if (player != null) {
                    player.selectTracks(audioTrack, subtitleTrack);
                }
            }
            handler.post(new TrackUpdate(this, tracks, audioTrack, subtitleTrack));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Flips playWhenReady. When the result is paused, a non-final progress report is sent with the
     * position and duration in seconds.
     */
    public final void togglePlayPause() {
        PlayerVideoView view = this.playerView;
        if (view != null) {
            PlayerHolder player = view.getPlayer();
            if (player != null) {
                ExoPlayer exoPlayer = player.exoPlayer();
                if (exoPlayer != null) {
                    boolean play = !exoPlayer.getPlayWhenReady();
                    exoPlayer.setPlayWhenReady(play);
                    if (!exoPlayer.getPlayWhenReady()) {
                        WatchProgress current = this.watchProgress;
                        if (current != null) {
                            WatchProgress.reportProgress(current, getPosition() / 1000.0, getDuration() / 1000.0, false);
                        }
                    }
                }
            }
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
