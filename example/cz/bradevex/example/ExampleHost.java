/*
 * The example host: does the host's part of the plug-in host API (cz.bradevex.plugin, stand-ins in
 * stubs/) in memory and prints what the plug-in shows. Account rows, secrets and the catalogue come
 * from example/catalogue.json; files go to target/example-files (emptied at start). It starts the two
 * stand-in servers (stubs/cz/bradevex/server) on 127.0.0.1 before the plug-in: the Webshare API, which
 * the webshare.api setting points at, with the users of example/webshare-users.json and the files of
 * example/media, and the app server, which net() sends its requests to over HTTP and which shares the
 * account rows. Replies arrive on the main looper, as from a host.
 */
package cz.bradevex.example;

import android.app.Activity;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cz.bradevex.plugin.Account;
import cz.bradevex.plugin.ActionRunner;
import cz.bradevex.plugin.CardDecorator;
import cz.bradevex.plugin.Catalogue;
import cz.bradevex.plugin.Device;
import cz.bradevex.plugin.Handle;
import cz.bradevex.plugin.HeroPanel;
import cz.bradevex.plugin.Log;
import cz.bradevex.plugin.Net;
import cz.bradevex.plugin.PluginHost;
import cz.bradevex.plugin.Registry;
import cz.bradevex.plugin.Reply;
import cz.bradevex.plugin.ScreenHandle;
import cz.bradevex.plugin.ScreenSource;
import cz.bradevex.plugin.Secrets;
import cz.bradevex.plugin.Ui;
import cz.bradevex.plugin.Window;
import cz.bradevex.plugin.WindowEvents;
import cz.bradevex.server.AppServer;
import cz.bradevex.server.WebshareServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

public final class ExampleHost implements PluginHost {
    public final Context context;
    public final PrintStream out;
    public final File files = new File("target/example-files");
    public final JSONObject data;
    public final Handler main = new Handler(Looper.getMainLooper());
    /** What the plug-in registered, in order; each is the Handle returned for it. */
    public final List<Registration> registrations = new CopyOnWriteArrayList<>();
    public final Map<String, Map<String, String>> rows = new ConcurrentHashMap<>();
    public final Map<String, List<Runnable>> observers = new ConcurrentHashMap<>();
    public final Map<String, String> secretValues = new ConcurrentHashMap<>();
    /** The TV app's account-wide secrets (a Webshare login to take over), none unless a test sets them. */
    public String accountSecrets = "{}";
    public final String settings;
    public final WebshareServer webshare;
    public final AppServer server;
    /** The open dialog's answer, the open screen, the open player window. */
    public Reply dialog;
    public ScreenHandle screen;
    public View windowView;
    public Activity screenActivity;
    public WindowEvents windowEvents;

    public ExampleHost(Context context, PrintStream out) throws Exception {
        this.context = context;
        this.out = out;
        // A TV's screen: 1920x1080.
        RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-xhdpi");
        delete(files);
        files.mkdirs();
        webshare = WebshareServer.start(new File("example/webshare-users.json"), new File("example/media"));
        System.setProperty("webshare.api", webshare.api());
        server = AppServer.start(rows, new File("example/media"));
        data = new JSONObject(new String(Files.readAllBytes(new File("example/catalogue.json").toPath()), StandardCharsets.UTF_8));
        JSONObject account = data.getJSONObject("account");
        for (Iterator<String> entities = account.keys(); entities.hasNext(); ) {
            String entity = entities.next();
            JSONObject table = account.getJSONObject(entity);
            for (Iterator<String> keys = table.keys(); keys.hasNext(); ) {
                String key = keys.next();
                rows.computeIfAbsent(entity, e -> new ConcurrentHashMap<>()).put(key, table.getJSONObject(key).toString());
            }
        }
        settings = data.getJSONObject("settings").toString();
        decoder("video/avc");
        decoder("audio/mp4a-latm");
    }

    /**
     * The device's media decoders, which Robolectric's shadows leave empty (a device stand-in): one
     * plain decoder of the mime type, which passes the picture on as it came and makes the sound
     * silence, so that ExoPlayer plays.
     */
    static void decoder(String mime) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        String name = "example.decoder." + mime;
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setIsEncoder(false);
        if (mime.startsWith("video/")) {
            MediaCodecInfo.CodecProfileLevel high = new MediaCodecInfo.CodecProfileLevel();
            high.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
            high.level = MediaCodecInfo.CodecProfileLevel.AVCLevel52;
            capabilities.setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{high})
                    .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible});
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(capabilities.build()).build());
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(200_000, 200_000, new ShadowMediaCodec.CodecConfig.Codec() {
            /** The bytes of one decoded audio frame (1024 16-bit samples a channel); 0 for video. */
            int frame;

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                frame = mime.startsWith("audio/") ? 1024 * 2 * format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 0;
            }

            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                if (frame == 0) {
                    out.put(in);
                } else {
                    in.position(in.limit());
                    out.put(new byte[frame]);
                }
            }
        }));
    }

    /** Each run starts with empty files, as its account rows start from the data file. */
    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    public final class Registration implements Handle {
        public final String kind;
        public final String key;
        public final Object target;
        public final String text;
        public boolean closed;
        String last;

        Registration(String kind, String key, Object target, String text) {
            this.kind = kind;
            this.key = key;
            this.target = target;
            this.text = text;
        }

        String name() {
            return key.isEmpty() ? kind : kind + " " + key;
        }

        @Override
        public void update(String json) {
            if (!json.equals(last)) {
                last = json;
                out.println("update " + name() + ": " + json);
            }
        }

        @Override
        public void close() {
            closed = true;
            out.println("closed " + name());
        }
    }

    Registration register(String kind, String key, Object target, String text) {
        Registration r = new Registration(kind, key, target, text);
        registrations.add(r);
        String line = text == null ? "" : " " + text.replaceAll("\\s+", " ");
        out.println("registered " + r.name() + (line.length() > 160 ? line.substring(0, 160) + "..." : line));
        return r;
    }

    /** The open registration of the kind whose key is the route's prefix (any key when route is null). */
    public Registration find(String kind, String route) {
        for (Registration r : registrations) {
            if (!r.closed && r.kind.equals(kind) && (route == null || route.startsWith(r.key))) return r;
        }
        throw new IllegalStateException("nothing registered: " + kind + (route == null ? "" : " " + route));
    }

    /** Opens the screen of the route; what it shows is printed. */
    public void open(String route) {
        if (screen != null) screen.close();
        screen = ((ScreenSource) find("screens", route).target).open(route, json -> out.println("screen " + route + ": " + json));
    }

    void reply(Reply reply, JSONObject result, String error) {
        main.post(() -> {
            if (result != null) reply.ok(result.toString());
            else reply.failed(error, error);
        });
    }

    final Ui ui = new Ui() {
        public String text(String key, String paramsJson) { return paramsJson == null ? key : key + " " + paramsJson; }
        public String language() { return "en"; }
        public String theme() { return "{\"accent\":\"#3D7BF7\"}"; }
        public void toast(String text) { out.println("toast: " + text); }
        public void dialogConfirm(String json, Reply reply) { dialog("confirm", json, reply); }
        public void dialogText(String json, Reply reply) { dialog("text", json, reply); }
        public void dialogList(String json, Reply reply) { dialog("list", json, reply); }
        public void navigate(String route) {
            out.println("navigate: " + route);
            for (Registration r : registrations) {
                if (!r.closed && r.kind.equals("screens") && route.startsWith(r.key)) { open(route); return; }
            }
        }
        public void back() {
            out.println("back");
            if (screen != null) screen.close();
            screen = null;
        }
        public void focusScreen(int direction) { out.println("focus screen " + direction); }
        public Window full(View view, WindowEvents events) { return window("full", view, events); }
        public Window floating(View view, WindowEvents events) { return window("floating", view, events); }
    };

    void dialog(String kind, String json, Reply reply) {
        out.println("dialog " + kind + ": " + json);
        dialog = reply;
    }

    /**
     * Shows the view in the TV's screen (an activity, the one screen of this host): full
     * windows fill it, floating ones sit in its bottom-end corner at a quarter of its size.
     */
    Window window(String kind, View view, WindowEvents events) {
        out.println("window " + kind + " opened: " + view.getClass().getSimpleName());
        if (screenActivity == null) {
            ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
            controller.get().setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            screenActivity = controller.setup().get();
            // A TV is driven by keys, not touch.
            screenActivity.getWindow().getDecorView().getViewRootImpl().touchModeChanged(false);
        }
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        screenActivity.addContentView(view, kind.equals("full") ? new FrameLayout.LayoutParams(-1, -1)
                : new FrameLayout.LayoutParams(480, 270, Gravity.BOTTOM | Gravity.END));
        windowView = view;
        windowEvents = events;
        return new Window() {
            boolean closed;

            public void close() {
                if (closed) return;
                closed = true;
                out.println("window " + kind + " closed");
                if (windowView == view && view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
                if (windowEvents == events) {
                    windowView = null;
                    windowEvents = null;
                }
                events.closed();
            }
        };
    }

    final Account account = new Account() {
        public String row(String entity, String key) {
            Map<String, String> table = rows.get(entity);
            return table == null ? null : table.get(key);
        }

        public void push(String op, String key, String json) {
            try {
                JSONObject change = new JSONObject(json);
                String entity = change.optString("_entity");
                Map<String, String> table = rows.computeIfAbsent(entity, e -> new ConcurrentHashMap<>());
                if (change.isNull("_row")) table.remove(key);
                else table.put(key, change.get("_row").toString());
                out.println("push " + op + " " + entity + "/" + key + ": " + change.opt("_row"));
                for (Runnable observer : observers.getOrDefault(entity, new ArrayList<>())) observer.run();
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }

        public Handle observe(String entity, Runnable onChange) {
            List<Runnable> list = observers.computeIfAbsent(entity, e -> new CopyOnWriteArrayList<>());
            list.add(onChange);
            return new Handle() {
                public void update(String json) {}
                public void close() { list.remove(onChange); }
            };
        }

        public String settings() { return settings; }
    };

    final Secrets secrets = new Secrets() {
        public String get(String id) { return secretValues.get(id); }
        public void put(String id, String value) { secretValues.put(id, value); }
        public void remove(String id) { secretValues.remove(id); }
        public String accountSecrets() { return accountSecrets; }
    };

    final Registry registry = new Registry() {
        public Handle sections(String json) { return register("sections", "", null, json); }
        public Handle settings(String schemaJson, ActionRunner handler) { return register("settings", "", handler, schemaJson); }
        public Handle actions(String actionsJson, ActionRunner runner) { return register("actions", "", runner, actionsJson); }
        public Handle screens(String routePrefix, ScreenSource source) { return register("screens", routePrefix, source, null); }
        public Handle guideStep(String id, ActionRunner step) { return register("guideStep", id, step, null); }
        public Handle decorate(CardDecorator decorator) { return register("decorate", "", decorator, null); }
        public Handle heroPanel(HeroPanel panel) { return register("heroPanel", "", panel, null); }
        public Handle capabilities(String json) { return register("capabilities", "", null, json); }
        public Handle messages(String channel, Reply listener) { return register("messages", channel, listener, null); }
        public Handle reports(String categoryJson, CardDecorator source) { return register("reports", "", source, categoryJson); }
    };

    final Catalogue catalogue = new Catalogue() {
        public void title(String media, int tmdbId, Reply reply) {
            JSONObject title = data.optJSONObject("titles").optJSONObject(media + ":" + tmdbId);
            reply(reply, title == null ? null : details("details", title), "not_found");
        }

        public void season(int tmdbId, int season, Reply reply) {
            JSONObject found = data.optJSONObject("seasons").optJSONObject("tv:" + tmdbId + ":" + season);
            reply(reply, found == null ? null : details("details", found), "not_found");
        }

        public void search(String query, Reply reply) {
            try {
                JSONArray results = new JSONArray();
                JSONObject titles = data.getJSONObject("titles");
                for (Iterator<String> keys = titles.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    JSONObject title = titles.getJSONObject(key);
                    String name = title.optString("title", title.optString("name"));
                    if (name.toLowerCase().contains(query.toLowerCase())) {
                        results.put(new JSONObject(title.toString()).put("media_type", key.substring(0, key.indexOf(':'))));
                    }
                }
                reply(reply, details("results", results), null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        JSONObject details(String name, Object value) {
            try {
                return new JSONObject().put(name, value);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    };

    final Net net = new Net() {
        /** Sends the request to the app server on a thread of its own; the answer or failure reaches reply on the main looper. */
        public void request(String method, String path, String body, Reply reply) {
            new Thread(() -> {
                String answer = null;
                String error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl() + path).openConnection();
                    conn.setRequestMethod(method);
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(30000);
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json");
                        try (OutputStream os = conn.getOutputStream()) {
                            os.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    int code = conn.getResponseCode();
                    try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                        answer = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                    if (code >= 400) error = "http_" + code;
                } catch (Exception e) {
                    error = "network";
                    answer = String.valueOf(e);
                }
                String result = answer;
                String failure = error;
                out.println("net " + method + " " + path + (body == null ? "" : " " + body) + " -> " + (failure == null ? "" : failure + " ") + result);
                main.post(() -> {
                    if (failure == null) reply.ok(result);
                    else reply.failed(failure, result);
                });
            }, "net " + path).start();
        }

        public String serverUrl() { return server.url(); }
    };

    final Log log = new Log() {
        public void info(String text) { out.println("log info: " + text); }
        public void warn(String text) { out.println("log warn: " + text); }
        public void report(String reason, String text) { out.println("log report " + reason + ": " + text); }
    };

    final Device device = new Device() {
        public void keepScreenOn(boolean on) { out.println("device keep screen on: " + on); }
        public void displayMode(float refreshRate, int width, int height) { out.println("device display mode: " + refreshRate + " " + width + "x" + height); }
        public Handle lifecycle(Reply callback) {
            return new Handle() {
                public void update(String json) {}
                public void close() {}
            };
        }
    };

    public Context context() { return context; }
    public Ui ui() { return ui; }
    public Account account() { return account; }
    public Secrets secrets() { return secrets; }
    public Registry registry() { return registry; }
    public Catalogue catalogue() { return catalogue; }
    public Net net() { return net; }
    public Log log() { return log; }
    public Device device() { return device; }
    public File files() { return files; }
}
