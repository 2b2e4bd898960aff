/*
 * Stand-in for the Webshare API (salt, login, user_data, search, file_link) and its download
 * addresses, on the JDK's own HTTP server on 127.0.0.1: the users it was started with (a JSON file)
 * and the media files of a folder. api() is the base that the webshare.api setting takes.
 */
package cz.bradevex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.codec.digest.Md5Crypt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class WebshareServer {
    final HttpServer http;
    final File media;
    /** The users by name: password, salt (its own, made at start), vip, vip_until. */
    final Map<String, String[]> users = new ConcurrentHashMap<>();
    /** The tokens that login gave, to their user's name. */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    final SecureRandom random = new SecureRandom();
    static final Set<String> VIDEO = Set.of("mkv", "mp4", "avi", "m4v", "ts", "webm");

    private WebshareServer(File users, File media) throws IOException {
        this.media = media;
        try {
            JSONArray list = new JSONObject(new String(Files.readAllBytes(users.toPath()), StandardCharsets.UTF_8)).getJSONArray("users");
            for (int i = 0; i < list.length(); i++) {
                JSONObject user = list.getJSONObject(i);
                this.users.put(user.getString("username"), new String[] {user.getString("password"), random(4), user.optBoolean("vip") ? "1" : "0", user.optString("vip_until", "")});
            }
        } catch (JSONException e) {
            throw new IOException("bad users file " + users, e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api/", this::api);
        http.createContext("/file/", exchange -> Http.serve(exchange, new File(media, exchange.getRequestURI().getPath().substring(6))));
        http.start();
    }

    public static WebshareServer start(File users, File media) throws IOException {
        return new WebshareServer(users, media);
    }

    /** The API's base address, ending in a slash. */
    public String api() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void stop() {
        http.stop(0);
    }

    void api(HttpExchange exchange) throws IOException {
        Map<String, String> form = Http.form(exchange.getRequestURI().getRawQuery());
        form.putAll(Http.form(Http.body(exchange)));
        String name = exchange.getRequestURI().getPath().substring(5).replace("/", "");
        String xml;
        switch (name) {
            case "salt": xml = salt(form); break;
            case "login": xml = login(form); break;
            case "user_data": xml = userData(form); break;
            case "search": xml = search(form); break;
            case "file_link": xml = fileLink(form, exchange); break;
            default:
                Http.send(exchange, 404, "text/xml", fail("NOT_FOUND", "No such call."));
                return;
        }
        Http.send(exchange, 200, "text/xml", xml);
    }

    String salt(Map<String, String> form) {
        String[] user = users.get(form.getOrDefault("username_or_email", ""));
        if (user == null) return fail("SALT_FATAL_1", "User not found.");
        return ok("<salt>" + user[1] + "</salt>");
    }

    /** The password is the SHA-1 of the MD5-crypt of the user's password with its salt, with a matching digest. */
    String login(Map<String, String> form) {
        String username = form.getOrDefault("username_or_email", "");
        String[] user = users.get(username);
        if (user == null) return fail("LOGIN_FATAL_1", "Bad username or password.");
        String salted = DigestUtils.sha1Hex(Md5Crypt.md5Crypt(user[0].getBytes(StandardCharsets.UTF_8), "$1$" + user[1]));
        String digest = DigestUtils.md5Hex(username + ":Webshare:" + salted);
        if (!salted.equals(form.get("password")) || !digest.equals(form.get("digest"))) return fail("LOGIN_FATAL_1", "Bad username or password.");
        String token = random(16);
        tokens.put(token, username);
        return ok("<token>" + token + "</token>");
    }

    String userData(Map<String, String> form) {
        String username = tokens.get(form.getOrDefault("wst", ""));
        if (username == null) return fail("USER_DATA_FATAL_1", "Invalid token.");
        String[] user = users.get(username);
        String until = user[3];
        boolean vip = user[2].equals("1") && (until.isEmpty() || until.compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date())) > 0);
        return ok("<username>" + esc(username) + "</username><vip>" + (vip ? 1 : 0) + "</vip><vip_until>" + (vip ? esc(until) : "") + "</vip_until>");
    }

    /** The files of the media folder whose names hold every word of the query. */
    String search(Map<String, String> form) {
        List<String> what = words(form.getOrDefault("what", ""));
        String category = form.getOrDefault("category", "");
        List<File> found = new ArrayList<>();
        for (File file : files()) {
            String name = file.getName();
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            if (!category.isEmpty() && !(category.equals("video") && VIDEO.contains(extension))) continue;
            if (!what.isEmpty() && words(name).containsAll(what)) found.add(file);
        }
        int offset = Math.min(found.size(), number(form.get("offset"), 0));
        int limit = number(form.get("limit"), found.size());
        StringBuilder xml = new StringBuilder("<total>" + found.size() + "</total>");
        for (File file : found.subList(offset, Math.min(found.size(), offset + limit))) {
            xml.append("<file><ident>").append(ident(file)).append("</ident><name>").append(esc(file.getName()))
                    .append("</name><size>").append(file.length()).append("</size><positive_votes>0</positive_votes><negative_votes>0</negative_votes></file>");
        }
        return ok(xml.toString());
    }

    String fileLink(Map<String, String> form, HttpExchange exchange) {
        if (!tokens.containsKey(form.getOrDefault("wst", ""))) return fail("FILE_LINK_FATAL_3", "Invalid token.");
        for (File file : files()) {
            if (ident(file).equals(form.get("ident"))) {
                return ok("<link>http://127.0.0.1:" + http.getAddress().getPort() + "/file/" + esc(file.getName()) + "</link>");
            }
        }
        return fail("FILE_LINK_FATAL_1", "File not found.");
    }

    List<File> files() {
        File[] files = media.listFiles(File::isFile);
        if (files == null) return new ArrayList<>();
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    static String ident(File file) {
        return DigestUtils.sha1Hex(file.getName()).substring(0, 10);
    }

    /** The lower-case words of a text, split at anything but letters and digits. */
    static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) if (!word.isEmpty()) words.add(word);
        return words;
    }

    static int number(String text, int otherwise) {
        try {
            return Math.max(0, Integer.parseInt(text));
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    String random(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    static String ok(String fields) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>OK</status>" + fields + "</response>";
    }

    static String fail(String code, String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>FATAL</status><code>" + code + "</code><message>" + message + "</message></response>";
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
