/*
 * Bundles an owner, a channel key, a payload and an extra value, and acts on them in one of three
 * roles: a layout step that marks which sized items suit a viewport, a one-argument callback whose
 * branch is picked by kind, and a no-argument callback that starts playback. The constructor used
 * decides what owner, payload and extra hold, and each branch casts them back to the types it
 * expects, so a kind paired with the wrong fields fails with a ClassCastException. Kinds 7, 6 and
 * 5 form a login chain: kind 7 hands the executor a login task and a new kind 6 task, which
 * completes the login once it receives the token.
 */
package unnamed;

import android.graphics.Point;
import android.os.Handler;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import com.google.common.collect.ImmutableList;

import cz.bradevex.plugin.PluginHost;
import cz.bradevex.plugin.Ui;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class ChannelTask implements Function1, Function0 {
    /**
     * Picks the branch of execute(Object). The list constructor sets 1, the option constructor
     * sets 2, and the general constructor accepts any value; values without their own case fall to
     * the default branch.
     */
    public final byte kind;
    public final Object owner;
    public final String channelKey;
    public final Object payload;
    public final Object extra;

    public ChannelTask(List items, ChannelMenu channelMenu, String channelKey, String mediaType) {
        this.kind = 1;
        this.payload = items;
        this.owner = channelMenu;
        this.channelKey = channelKey;
        this.extra = mediaType;
    }

    public ChannelTask(Object owner, String channelKey, Object payload, Object extra, byte kind) {
        this.kind = kind;
        this.owner = owner;
        this.channelKey = channelKey;
        this.payload = payload;
        this.extra = extra;
    }

    public ChannelTask(ChannelMenu channelMenu, String channelKey, String option, JSONObject item) {
        this.kind = 2;
        this.owner = channelMenu;
        this.channelKey = channelKey;
        this.extra = option;
        this.payload = item;
    }

    /**
     * Expects owner to be DefaultTrackSelector.Parameters, payload an int[] of support flags
     * indexed by index, and extra an optional Point that overrides the configured viewport size.
     */
    public final ImmutableList computeLayout(int index, TrackGroup group, int[] supports) {
        int viewportWidth;
        int viewportHeight;
        int maxPixels;
        DefaultTrackSelector.Parameters parameters = (DefaultTrackSelector.Parameters) this.owner;
        int supportFlags = ((int[]) this.payload)[index];
        Point point = (Point) this.extra;
        int count = group.length;
        ImmutableList.Builder builder = ImmutableList.builder();
        if (point != null) {
            viewportWidth = point.x;
            viewportHeight = point.y;
        } else {
            viewportWidth = parameters.viewportWidth;
            viewportHeight = parameters.viewportHeight;
        }
        boolean orientationMayChange = parameters.viewportOrientationMayChange;
        // If either viewport side is Integer.MAX_VALUE, maxPixels stays unbounded, and the second
        // loop then marks every item suitable.
        if (viewportWidth == Integer.MAX_VALUE || viewportHeight == Integer.MAX_VALUE) {
            maxPixels = Integer.MAX_VALUE;
        } else {
            maxPixels = Integer.MAX_VALUE;
            // Finds the smallest pixel count among items that nearly fill the viewport after an
            // aspect-preserving fit. Items whose width or height is not positive are skipped.
            for (int itemIndex = 0; itemIndex < count; itemIndex++) {
                Format format = group.getFormat(itemIndex);
                int width = format.width;
                int height = format.height;
                if (width > 0 && height > 0) {
                    // The viewport axes are swapped when its orientation may change and differs from the item's.
                    boolean swap = orientationMayChange && (width > height) != (viewportWidth > viewportHeight);
                    int targetWidth = swap ? viewportHeight : viewportWidth;
                    int targetHeight = swap ? viewportWidth : viewportHeight;
                    int scaledByHeight = width * targetHeight;
                    int scaledByWidth = height * targetWidth;
                    // The comparison of the two cross products decides which side limits the fit.
                    // For example, a 1920x1080 item in a 1920x1080 viewport gives two equal
                    // products, so fitted is (1920, ceil(2073600/1920)) = (1920, 1080).
                    Point fitted = scaledByHeight >= scaledByWidth
                            ? new Point(targetWidth, Util.ceilDivide(scaledByWidth, width))
                            : new Point(Util.ceilDivide(scaledByHeight, height), targetHeight);
                    int pixels = format.width * height;
                    // The 0.98 factor allows a 2% shortfall. For a 1920x1080 fit, a 1280x720 item
                    // fails because 1280 < 1881, while the 1920x1080 item passes and sets
                    // maxPixels to 2073600.
                    if (format.width >= ((int) (fitted.x * 0.98f)) && height >= ((int) (fitted.y * 0.98f)) && pixels < maxPixels) {
                        maxPixels = pixels;
                    }
                }
            }
        }
        for (int itemIndex = 0; itemIndex < count; itemIndex++) {
            Format format = group.getFormat(itemIndex);
            int width = format.width;
            // An unset width or height marks the size as unknown. Such an item is suitable only
            // when no bound was found.
            int pixels = (width == Format.NO_VALUE || format.height == Format.NO_VALUE) ? Format.NO_VALUE : width * format.height;
            boolean suitable = maxPixels == Integer.MAX_VALUE || (pixels != Format.NO_VALUE && pixels <= maxPixels);
            // Adds one VideoTrackInfo per group item, in group order, each with its own supports
            // entry and the shared supportFlags.
            builder.add(new VideoTrackInfo(index, group, itemIndex, parameters, supports[itemIndex], this.channelKey, supportFlags, suitable));
        }
        return builder.build();
    }

    @Override
    public final Object invoke(Object input) {
        // Every branch returns Unit.INSTANCE. Any exception, checked JSONException included, is passed to
        // sneakyThrow and rethrown unchanged.
        try {
            switch (this.kind) {
                case 0: {
                    ChannelMenu channelMenu = (ChannelMenu) this.owner;
                    JSONObject item = (JSONObject) this.payload;
                    Function0 handler = (Function0) this.extra;
                    String text = (String) input;
                    // Throws NullPointerException on null input before any matching is done.
                    text.getClass();
                    // Reads the first two numbers found in the input.
                    Regex pattern = new Regex("(\\d+)\\D+(\\d+)");
                    MatchResult match = pattern.find(text, 0);
                    // For input "S02E05", the digit runs "02" and "05" give season 2 and episode
                    // 5. Input without two digit runs separated by a non-digit does nothing, and a
                    // digit run too large for parseInt throws NumberFormatException.
                    if (match != null) {
                        int season = Integer.parseInt(match.getGroupValues().get(1));
                        int episode = Integer.parseInt(match.getGroupValues().get(2));
                        channelMenu.reportProgress(this.channelKey, item, season, episode, handler);
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    List list = (List) this.payload;
                    ChannelMenu channelMenu = (ChannelMenu) this.owner;
                    String mediaType = (String) this.extra;
                    JSONObject selected = (JSONObject) input;
                    selected.getClass();
                    JSONObject match = null;
                    // Compares each list item's integer id, converted to a string, with the
                    // selected item's string id, so 550 matches "550". The first match wins, and
                    // if nothing matches nothing is stored and no toast is shown.
                    for (Object candidate : list) {
                        if (Intrinsics.areEqual(String.valueOf(((JSONObject) candidate).optInt("id")), selected.optString("id"))) {
                            match = (JSONObject) candidate;
                            break;
                        }
                    }
                    if (match != null) {
                        ChannelStore channelStore = (ChannelStore) channelMenu.accounts;
                        JSONObject record = new JSONObject().put("media_type", mediaType).put("tmdb_id", match.optInt("id"));
                        // The "movie" type reads title and release_date; any other type reads name
                        // and first_air_date.
                        Object title = match.optString(mediaType.equals("movie") ? "title" : "name");
                        record.put("title", title);
                        Object posterPath = match.optString("poster_path");
                        // The text "null" becomes JSONObject.NULL, because org.json's put removes
                        // a key when given a plain null. The stored record therefore always has
                        // the key, holding a JSON null.
                        if (Intrinsics.areEqual(posterPath, "null")) {
                            posterPath = null;
                        }
                        if (posterPath == null) {
                            posterPath = JSONObject.NULL;
                        }
                        record.put("poster_path", posterPath);
                        Object backdropPath = match.optString("backdrop_path");
                        if (Intrinsics.areEqual(backdropPath, "null")) {
                            backdropPath = null;
                        }
                        if (backdropPath == null) {
                            backdropPath = JSONObject.NULL;
                        }
                        record.put("backdrop_path", backdropPath);
                        String releaseDate = match.optString(mediaType.equals("movie") ? "release_date" : "first_air_date");
                        releaseDate.getClass();
                        record.put("year", StringsKt.take(releaseDate, 4));
                        // The toast is shown only after addItem returns, so an exception from
                        // addItem skips it.
                        channelStore.addItem(this.channelKey, record);
                        LocalizedStrings stringHost = (LocalizedStrings) channelMenu.strings;
                        ((PluginHost) channelMenu.host).ui().toast(stringHost.text("channels.added", null));
                    }
                    return Unit.INSTANCE;
                }
                case 2: {
                    JSONObject selected = (JSONObject) input;
                    ChannelMenu channelMenu = (ChannelMenu) this.owner;
                    String option = (String) this.extra;
                    JSONObject item = (JSONObject) this.payload;
                    selected.getClass();
                    ContinuationTask action = new ContinuationTask(channelMenu, option, item, (byte) 0);
                    String selectedId = selected.optString("id");
                    // The id "new" is sent through promptNewChannel with the same ContinuationTask, so
                    // both paths end in that callback; any other id runs the callback at once with
                    // that id.
                    if (Intrinsics.areEqual(selectedId, "new")) {
                        channelMenu.promptNewChannel(this.channelKey, action);
                    } else {
                        String id = selected.optString("id");
                        id.getClass();
                        action.invoke(id);
                    }
                    return Unit.INSTANCE;
                }
                case 5: {
                    WebshareSession session = (WebshareSession) this.owner;
                    JSONObject json = (JSONObject) this.payload;
                    Function1 onLoginSuccess = (Function1) this.extra;
                    ((String) input).getClass();
                    session.secrets.login(this.channelKey, json.optString("wspass"), json.optString("token"));
                    onLoginSuccess.invoke(Boolean.TRUE);
                    return Unit.INSTANCE;
                }
                case 6: {
                    WebshareSession session = (WebshareSession) this.owner;
                    String username = (String) this.payload;
                    Function1 onLoginSuccess = (Function1) this.extra;
                    String password = (String) input;
                    password.getClass();
                    // Here payload is the username and input the password. channelKey is passed
                    // through StringsKt.trim before it is used as the profile.
                    session.secrets.login(StringsKt.trim((CharSequence) this.channelKey).toString(), username, password);
                    onLoginSuccess.invoke(Boolean.TRUE);
                    return Unit.INSTANCE;
                }
                case 7: {
                    WebshareSession session = (WebshareSession) this.owner;
                    Function1 onLoginResult = (Function1) this.payload;
                    Ui ui = (Ui) this.extra;
                    String username = (String) input;
                    username.getClass();
                    String profile = this.channelKey;
                    // The kind 6 task carries profile and username, so that whichever callback
                    // the executor invokes with the login result can finish the login and report
                    // Boolean.TRUE to onLoginResult.
                    session.executor.execute(new ContinuationTask(session, profile, username, (byte) 8),
                            new ChannelTask(session, profile, username, onLoginResult, (byte) 6),
                            new ActionDispatcher(ui, onLoginResult, (byte) 7));
                    return Unit.INSTANCE;
                }
                default: {
                    Ui ui = (Ui) this.owner;
                    Handler handler = (Handler) this.payload;
                    Runnable refresh = (Runnable) this.extra;
                    String response = (String) input;
                    response.getClass();
                    // The response must be valid JSON, or the JSONException is rethrown. A
                    // "failed" status shows the Kodi error text when channelKey is "kodi" and the
                    // PC error text otherwise.
                    if (Intrinsics.areEqual(new JSONObject(response).optString("status"), "failed")) {
                        ui.toast(ui.text(this.channelKey.equals("kodi") ? "kodiRemote.error" : "pcRemote.error", null));
                    }
                    // Removing pending posts of refresh first leaves exactly one queued run,
                    // whether or not the request failed.
                    handler.removeCallbacks(refresh);
                    handler.post(refresh);
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object invoke() {
        // Expects owner to be a PlaybackLauncher, payload the item and extra the launch argument.
        PlaybackLauncher launcher = (PlaybackLauncher) this.owner;
        JSONObject item = (JSONObject) this.payload;
        String launchArg = (String) this.extra;
        PluginHost pluginHost = launcher.host;
        Map map = launcher.store.channelIds;
        String key = this.channelKey;
        // A channel key with no entry in the channel id map shows the play error toast instead of
        // starting playback.
        if (map.get(key) == null) {
            pluginHost.ui().toast(pluginHost.ui().text("channels.playError", null));
        } else {
            launcher.startPlayback(key, item, launchArg);
        }
        return Unit.INSTANCE;
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the compiler accept the throw. The RuntimeException return type
        // lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
