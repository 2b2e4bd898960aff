/*
 * Wires the webshare plugin into its host. start builds one object graph from the host, two
 * bundled assets and a shared TaskExecutor, then registers sections, settings, card actions,
 * screens, a guide step, a decorator, a hero panel, player capabilities, messages and reports with
 * the host registry. Each returned Handle is collected in handles. The fields keep the objects
 * that stop must release: stop releases playback, observers and the account repository first, then
 * closes every handle, and finally empties the executor's queue and shuts down its pool. The
 * static initializer builds the action list and report category once, as JSON that is passed to
 * the registry as strings.
 */
package cz.bradevex.plugin.webshare;

import cz.bradevex.plugin.Account;
import cz.bradevex.plugin.Handle;
import cz.bradevex.plugin.BradevexPlugin;
import cz.bradevex.plugin.PluginHost;
import cz.bradevex.plugin.Registry;
import cz.bradevex.tv.direct.Webshare;
import cz.bradevex.tv.direct.WebshareApi;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AccountHolder;
import unnamed.AccountManager;
import unnamed.ChannelStore;
import unnamed.ActionDispatcher;
import unnamed.ActionTask;
import unnamed.ChannelMenu;
import unnamed.CompleteCallback;
import unnamed.ContinueWatchingDecorator;
import unnamed.ControllerHandle;
import unnamed.WebshareFiles;
import unnamed.AppServerClient;
import unnamed.GuideStep;
import unnamed.HudJsonBuilder;
import unnamed.JsonBuilder;
import unnamed.KodiRemoteScreen;
import unnamed.TaskExecutor;
import unnamed.MediaLoader;
import unnamed.MediaScreenSource;
import unnamed.MessageListener;
import unnamed.PlaybackController;
import unnamed.PlaybackSync;
import unnamed.PlaybackLauncher;
import unnamed.PlaybackRemoteActions;
import unnamed.PlayerPrefs;
import unnamed.ReportSource;
import unnamed.SettingsHandler;
import unnamed.SnapshotCache;
import unnamed.WatchHeroPanel;
import unnamed.WebshareSession;

/**
 * {@link BradevexPlugin} entry point of the {@code webshare} plugin: registers its
 * sections, settings, actions, screens and panels with the host and releases all of
 * them on {@code stop}.
 */
public final class Entry implements BradevexPlugin {

    /**
     * Every registration handle obtained in start, in registration order; stop closes each one and
     * clears the list, so a later start begins empty.
     */
    public final ArrayList<Handle> handles = new ArrayList<>();
    /**
     * Passed to nearly every object built in start; stop handles it last, after all handles are
     * closed, since those objects may still post work to it.
     */
    public TaskExecutor executor;
    public MediaLoader mediaLoader;
    public WatchHeroPanel heroPanel;
    public ContinueWatchingDecorator decorator;
    public ChannelMenu channelMenu;
    /**
     * Holds the ChannelStore built in start; stop closes its repository.
     */
    public ChannelStore channelStore;

    // Card actions the plugin offers, with the item kinds each one applies to.
    public static final JSONArray actions;
    /**
     * Subsets of the action ids above: next_source alone, and restart together with reset.
     */
    public static final Set<String> singleActions;
    public static final Set<String> resetActions;

    // Report category offered for playback failures, with its detail ids.
    public static final JSONObject reportDetails;
    static {
        // Going through rethrow lets the checked exceptions of the JSON calls leave the static
        // initializer without wrapping them here; class initialization then fails.
        try {
            // Each entry has an id and the item kinds it applies to; only play carries lead set to
            // true.
            actions = new JSONArray()
                    .put(JsonBuilder.of("id", "play").put("kinds", new JSONArray(ArraysKt.toList(new String[]{"movie", "episode", "series"}))).put("lead", true))
                    .put(JsonBuilder.of("id", "restart").put("kinds", new JSONArray(ArraysKt.toList(new String[]{"movie", "episode"}))))
                    .put(JsonBuilder.of("id", "source").put("kinds", new JSONArray(ArraysKt.toList(new String[]{"movie", "episode"}))))
                    .put(JsonBuilder.of("id", "reset").put("kinds", new JSONArray(ArraysKt.toList(new String[]{"movie", "episode"}))))
                    .put(JsonBuilder.of("id", "next_source").put("kinds", new JSONArray(CollectionsKt.listOf("series"))))
                    .put(JsonBuilder.of("id", "channel").put("kinds", new JSONArray(ArraysKt.toList(new String[]{"movie", "series"}))));
            singleActions = Collections.singleton("next_source");
            resetActions = SetsKt.setOf(new String[]{"restart", "reset"});

            JSONArray details = new JSONArray();
            // Takes the first element of HudJsonBuilder.reportCategories, reads its second as
            // strings, and makes each string a detail whose label key is that string appended to
            // report.detail.playback.
            for (String detail : (Iterable<String>) CollectionsKt.first(HudJsonBuilder.reportCategories).getSecond()) {
                details.put(JsonBuilder.of("id", detail).put("labelKey", "report.detail.playback." + detail));
            }
            reportDetails = new JSONObject().put("name", "webshare").put("labelKey", "report.category.playback").put("details", details);
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Objects are built before the registrations that need them, and each Handle is added to
     * handles right after it is obtained, so if a later step throws, stop can still close what was
     * registered so far.
     */
    @Override
    public final void start(PluginHost host) {
        try {
            // Created first because the session, Webshare files, loader and most later objects
            // take it.
            executor = new TaskExecutor((byte) 27);

            WebshareApi api = new WebshareApi();
            WebshareSession session = new WebshareSession(host, api, executor);
            WebshareFiles files = new WebshareFiles(api, session, executor.pool, host.files());

            // settings.json is read once and used twice: its player object seeds PlayerPrefs, and
            // the whole text is registered as the settings schema further down.
            String settingsJson = readAsset(host, "settings.json");
            PlayerPrefs prefs = new PlayerPrefs(host.account(), new JSONObject(settingsJson).getJSONObject("player"));

            Webshare webshare = new Webshare(session.secrets);
            MediaLoader mediaLoader = new MediaLoader(host, session, files, webshare, executor, prefs);
            // Kept so stop can release the active playback and end the observation reached through
            // tmdbClient.
            this.mediaLoader = mediaLoader;

            TaskExecutor hostExecutor = new TaskExecutor(host, executor, (byte) 16);
            Registry registry = host.registry();
            handles.add(registry.sections(readAsset(host, "registry.json")));

            AccountManager accountManager = new AccountManager(host, session, api, executor);
            SettingsHandler settingsHandler = new SettingsHandler(host, prefs, accountManager);
            handles.add(registry.settings(settingsJson, settingsHandler));

            handles.add(registry.actions(actions.toString(), new PlaybackRemoteActions(mediaLoader, host, this, hostExecutor)));

            AppServerClient apiClient = new AppServerClient(host);
            // requireNonNull makes start fail with a NullPointerException here when the host has
            // no account, although PlayerPrefs above took the same value unchecked.
            Account hostAccount = Objects.requireNonNull(host.account());
            AccountHolder accountStore = new AccountHolder(hostAccount);
            ChannelStore channelStore = new ChannelStore(host, executor, apiClient, accountStore);
            this.channelStore = channelStore;

            ChannelMenu channelMenu = new ChannelMenu(host, channelStore, apiClient, executor);
            PlaybackLauncher launcher = new PlaybackLauncher(host, apiClient, channelStore, executor, prefs);
            // The method name and signature strings describe MediaLoader.channel; keep them
            // matching if that method is renamed or its parameter changes.
            launcher.channelStart = new ActionTask(1, mediaLoader, MediaLoader.class, "channel", "channel(Lcz/bradevex/plugin/webshare/ChannelPlay$Start;)V", (byte) 3);

            ActionTask play = new ActionTask(3, launcher, PlaybackLauncher.class, "play", "play(Ljava/lang/String;Lorg/json/JSONObject;Ljava/lang/String;)V", (byte) 0);
            // One MediaScreenSource instance serves every prefix in SUPPORTED_PREFIXES, and each
            // prefix gets its own screen handle.
            Iterator<String> prefixIterator = MediaScreenSource.SUPPORTED_PREFIXES.iterator();
            MediaScreenSource screenSource = new MediaScreenSource(host, channelStore, channelMenu, play);

            while (prefixIterator.hasNext()) {
                handles.add(registry.screens(prefixIterator.next(), screenSource));
            }
            // The remote/ prefix is registered separately, with its own KodiRemoteScreen.
            handles.add(registry.screens("remote/", new KodiRemoteScreen(host, executor)));

            GuideStep guideStep = new GuideStep(host, session);
            // The registration handle is stored back on the guide step; the decorator, hero panel
            // and controller below get the same two-way link.
            String stepId = guideStep.stepId().toString();
            Handle guide = host.registry().guideStep(stepId, guideStep);
            guideStep.handle = guide;
            handles.add(guide);

            this.channelMenu = channelMenu;

            // One SnapshotCache is shared by the loader, the decorator and the hero panel; its
            // callback is set only once the panel exists, because the kind-5 ActionDispatcher takes
            // both the decorator and the panel.
            SnapshotCache snapshots = new SnapshotCache(host, executor, prefs);
            mediaLoader.snapshots = snapshots;
            ContinueWatchingDecorator continueWatching = new ContinueWatchingDecorator(host, executor, snapshots);
            decorator = continueWatching;
            Handle decorate = registry.decorate(continueWatching);
            continueWatching.handle = decorate;
            handles.add(decorate);

            ActionTask resume = new ActionTask(2, mediaLoader, MediaLoader.class, "small", "small(Lorg/json/JSONObject;Landroid/graphics/drawable/Drawable;)V", (byte) 2);
            WatchHeroPanel panel = new WatchHeroPanel(host, executor, mediaLoader.tmdbClient, snapshots, resume);
            heroPanel = panel;
            snapshots.callback = new ActionDispatcher(continueWatching, panel, (byte) 5);

            Handle updateHandle = registry.heroPanel(panel);
            panel.updateHandle = updateHandle;
            handles.add(updateHandle);

            CompleteCallback channelSwitcher = new CompleteCallback(launcher, (byte) 1);
            PlaybackSync remoteControl = new PlaybackSync(host, mediaLoader, channelSwitcher);
            Registry playerRegistry = host.registry();
            // Capabilities are sent as the text of buildUpdate, messages on player.v1 go to a
            // MessageListener, and posting reportLoop on mainHandler starts it. A ControllerHandle
            // joins the two registration handles, so the controller is handled together with them.
            Handle capabilitiesHandle = playerRegistry.capabilities(remoteControl.buildUpdate().toString());
            remoteControl.handle = capabilitiesHandle;
            Handle messageHandle = playerRegistry.messages("player.v1", new MessageListener(remoteControl));
            remoteControl.mainHandler.post(remoteControl.reportLoop);
            CollectionsKt.addAll(handles, ArraysKt.toList(new Handle[]{capabilitiesHandle, messageHandle, new ControllerHandle(remoteControl)}));

            // Reports use the static reportDetails category and are answered by a ReportSource
            // over the WebshareSession.
            handles.add(registry.reports(reportDetails.toString(), new ReportSource(session)));
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Each field is read into a local, released only when non-null and then nulled, so stop skips
     * anything start never set, and a second call finds nothing left to release.
     */
    @Override
    public final void stop() {
        MediaLoader mediaLoader = this.mediaLoader;
        if (mediaLoader != null) {
            PlaybackController playback = mediaLoader.player;
            if (playback != null) {
                playback.close();
            }
            // stop depends on tmdbClient.data being an AccountHolder; otherwise the cast throws
            // and none of the later steps run.
            AccountHolder data = (AccountHolder) mediaLoader.tmdbClient.data;
            data.observation.close();
        }

        this.mediaLoader = null;
        WatchHeroPanel panel = this.heroPanel;
        if (panel != null) {
            panel.watchObserver.close();
            panel.drawableCache.clear();
        }

        this.heroPanel = null;
        ContinueWatchingDecorator decorator = this.decorator;
        if (decorator != null) {
            decorator.watchObserver.close();
        }

        this.decorator = null;
        ChannelStore channelStore = this.channelStore;
        if (channelStore != null) {
            channelStore.repository.close();
        }

        this.channelStore = null;
        // Handles close in registration order; an exception from one close leaves the remaining
        // handles open and the list uncleared.
        Iterator<Handle> iterator = this.handles.iterator();
        while (iterator.hasNext()) {
            Handle handle = iterator.next();
            handle.close();
        }

        this.handles.clear();
        TaskExecutor executor = this.executor;
        // removeCallbacksAndMessages(null) drops everything still queued on the handler, and
        // shutdownNow cancels queued pool tasks and interrupts running ones.
        if (executor != null) {
            executor.handler.removeCallbacksAndMessages(null);
            executor.pool.shutdownNow();
        }
        this.executor = null;
    }

    /**
     * Reads a whole asset as text in Charsets.UTF_8 through an 8192-char buffer. If the read
     * fails, the reader is closed via closeFinally and the error is rethrown; if it succeeds, the
     * reader is closed and the text returned. An IOException from opening the asset escapes
     * unchecked through rethrow.
     */
    public static String readAsset(PluginHost host, String name) {
        try {
            InputStream stream = host.context().getAssets().open(name);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charsets.UTF_8), 8192);
            String text;
            try {
                text = TextStreamsKt.readText(reader);
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    CloseableKt.closeFinally(reader, e);
                }
            }
            reader.close();
            return text;
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * T is inferred as an unchecked type at each call, so checked exceptions pass through
     * undeclared; the RuntimeException return type lets callers write throw rethrow(ex), which
     * satisfies the final-field and return checks.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
