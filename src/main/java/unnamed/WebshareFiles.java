/*
 * The Webshare side of source finding: the file search (queries run in parallel on the pool), the
 * cache that keeps one instance per found file across searches, and the history of played and
 * unavailable files, kept in history.json of the plug-in's folder.
 */
package unnamed;

import cz.bradevex.tv.direct.WebshareApi;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class WebshareFiles {
    public final WebshareApi api;
    public final WebshareSession account;
    public final ExecutorService pool;
    public final File directory;
    public final Cache cache;
    public final History history;

    public WebshareFiles(WebshareApi api, WebshareSession account, ExecutorService pool, File directory) {
        this.api = api;
        this.account = account;
        this.pool = pool;
        this.directory = directory;
        this.cache = new Cache();
        this.history = new History(new File(directory, "history.json"));
    }

    /**
     * Runs every query at once and returns the files found, each ident once. stats counts the
     * queries that got an answer and notes a rejected token.
     */
    public final List search(SearchRequest request, List queries, SearchQuery plan, String token, SearchStats stats) {
        ArrayList<Future<List<WebshareApi.File>>> pending = new ArrayList<>();
        for (Object query : queries) {
            pending.add(pool.submit(() -> api.search((String) query, token, 50)));
        }
        LinkedHashMap<String, WebshareApi.File> found = new LinkedHashMap<>();
        for (Future<List<WebshareApi.File>> future : pending) {
            try {
                for (WebshareApi.File file : future.get()) {
                    found.putIfAbsent(file.getIdent(), file);
                }
                stats.answered++;
            } catch (Exception thrown) {
                Throwable cause = thrown.getCause();
                // A network or HTTP failure is no answer from Webshare.
                if (cause instanceof WebshareApi.Failure) {
                    String code = ((WebshareApi.Failure) cause).getCode();
                    if (!code.equals("network") && !code.equals("http_error")) stats.answered++;
                    if (code.equals("invalid_token")) {
                        stats.unauthorized = true;
                    }
                }
            }
        }
        return new ArrayList<>(found.values());
    }

    public final void submit(Function0 task) {
        pool.execute(task::invoke);
    }

    /** One instance per key across searches, so a file found again stays the same object. */
    public static final class Cache {
        public final LinkedHashMap<Object, Object> entries = new LinkedHashMap<>();

        /** The ranked list with each item replaced by the instance already kept for its key. */
        public final ArrayList merge(ArrayList ranked, Function1 key) {
            ArrayList merged = new ArrayList<>(ranked.size());
            for (Object item : ranked) {
                Object itemKey = key.invoke(item);
                Object kept = entries.get(itemKey);
                if (kept == null) {
                    entries.put(itemKey, item);
                    kept = item;
                }
                merged.add(kept);
            }
            return merged;
        }
    }

    /** {ident: {played: n, unavailable: true}} of the files tried. */
    public static final class History {
        public final File file;
        public final Object data;

        public History(File file) {
            this.file = file;
            JSONObject read;
            try {
                read = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (Exception missing) {
                read = new JSONObject();
            }
            this.data = read;
        }

        public final boolean isFlagged(String ident) {
            JSONObject entry = ((JSONObject) data).optJSONObject(ident);
            return entry != null && entry.optBoolean("unavailable");
        }

        /** Marks the file unavailable and writes the history out. */
        public final synchronized void flag(String ident) {
            try {
                JSONObject all = (JSONObject) data;
                JSONObject entry = all.optJSONObject(ident);
                if (entry == null) {
                    entry = new JSONObject();
                    all.put(ident, entry);
                }
                entry.put("unavailable", true);
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
