/*
 * The user's channels. Each channel is an Account row of entity "channel", mirrored in
 * <directory>/<key>.json and kept in channels (key -> Channel). channelIds maps a channel's uuid to
 * its numeric id on the app server (filled by the channel-list load), and programs keeps each
 * channel's program as the server sent it. Every change runs actions on the main thread.
 */
package unnamed;

import cz.bradevex.plugin.PluginHost;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function0;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChannelStore {
    public final PluginHost host;
    public final TaskExecutor executor;
    public final AppServerClient api;
    public final AccountHolder repository;
    public final File directory;
    public final Map<String, Integer> channelIds = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Channel> channels = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, ArrayList<JSONObject>> programs = new ConcurrentHashMap<>();
    public Function0 actions;

    public ChannelStore(PluginHost host, TaskExecutor executor, AppServerClient api, AccountHolder repository) {
        this.host = host;
        this.executor = executor;
        this.api = api;
        this.repository = repository;
        this.directory = new File(host.files(), "channels");
        directory.mkdirs();
        File[] files = directory.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            try {
                Channel channel = new Channel(new JSONObject(new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8)));
                channels.put(channel.id, channel);
            } catch (Exception ignored) {
                // An unreadable file is left out; the account row brings the channel back.
            }
        }
        repository.observation = repository.account.observe("channel", this::refresh);
    }

    /** Reads the account rows of every known channel again. */
    public final void refresh() {
        HashSet<String> keys = new HashSet<>(channels.keySet());
        keys.addAll(channelIds.keySet());
        for (String key : keys) {
            load(key);
        }
        changed();
    }

    /** Takes the account row of the channel into channels and its file; null when there is none. */
    public final Channel load(String key) {
        try {
            String row = repository.account.row("channel", key);
            File file = new File(directory, key.concat(".json"));
            if (row == null) {
                channels.remove(key);
                file.delete();
                return null;
            }
            Channel channel = new Channel(new JSONObject(row));
            channels.put(key, channel);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(row.getBytes(StandardCharsets.UTF_8));
            }
            return channel;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final Channel find(String id) {
        Channel channel = channels.get(id);
        return channel != null ? channel : load(id);
    }

    /** The channel's program, first entry first; empty until it is loaded. */
    public final ArrayList<JSONObject> entries(String id) {
        ArrayList<JSONObject> program = programs.get(id);
        return program != null ? new ArrayList<>(program) : new ArrayList<>();
    }

    /** Channels of the type, by position. */
    public final Iterable<Channel> channels(String type) {
        ArrayList<Channel> list = new ArrayList<>();
        for (Channel channel : channels.values()) {
            if (channel.type.equals(type)) {
                list.add(channel);
            }
        }
        list.sort(Comparator.comparingInt(channel -> channel.position));
        return list;
    }

    /** Keeps a program reply ({"program":[...]}) of the channel. */
    public final void setProgram(String id, String reply) {
        try {
            JSONArray array = new JSONObject(reply).optJSONArray("program");
            ArrayList<JSONObject> program = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                program.add(array.getJSONObject(i));
            }
            programs.put(id, program);
            changed();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /** Blocking: loads the program of the channel from the app server, when its id is known. */
    public final void loadProgram(String id) throws Exception {
        Integer serverId = channelIds.get(id);
        if (serverId != null) {
            setProgram(id, api.request("GET", "channels/" + serverId + "/program", null, 20000));
        }
    }

    /** Adds a title to the channel (unless it is there), pushes the channel row to the account and reloads the programs. */
    public final void addItem(String channelKey, JSONObject item) {
        try {
            Channel channel = find(channelKey);
            if (channel == null) {
                return;
            }
            JSONObject row = new JSONObject(channel.row.toString());
            JSONArray items = row.optJSONArray("items");
            if (items == null) {
                items = new JSONArray();
            }
            for (int i = 0; i < items.length(); i++) {
                JSONObject old = items.getJSONObject(i);
                if (old.optString("media_type").equals(item.optString("media_type")) && old.optInt("tmdb_id") == item.optInt("tmdb_id")) {
                    return;
                }
            }
            row.put("items", items.put(item));
            channels.put(channelKey, new Channel(row));
            try (FileOutputStream out = new FileOutputStream(new File(directory, channelKey.concat(".json")))) {
                out.write(row.toString().getBytes(StandardCharsets.UTF_8));
            }
            host.account().push("channel_update", channelKey, new JSONObject().put("items", items).put("_entity", "channel").put("_row", row).toString());
            changed();
            // The program holds the new title once the server has it.
            executor.execute(new LoaderResultHandler(this, channel.type, null, (byte) 2), new LoadResultCallback((byte) 15), new LoadResultCallback((byte) 14));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final void changed() {
        Function0 actions = this.actions;
        if (actions != null) {
            executor.enqueue(actions);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
