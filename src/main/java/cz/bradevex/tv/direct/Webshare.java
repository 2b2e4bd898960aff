/*
 * Turns a Webshare file ident into a time-limited download address (the API's file_link call) with
 * the stored login: the token, or a fresh login from the stored user and password when there is
 * no token or Webshare rejects it. The last address of a file is kept and given again until the
 * caller asks to renew it. A refusal is thrown as Refused, whose code is one of the page's error
 * keys (webshare_token_missing, webshare_login, webshare_limit, file_unavailable).
 */
package cz.bradevex.tv.direct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The Webshare file-link resolver of the direct player. */
public final class Webshare {

    /** Webshare refuses the file or the login; code says why, for the page. */
    public static final class Refused extends IOException {
        public final String code;

        public Refused(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final SecretStore secrets;
    private final String base = System.getProperty("webshare.api", "https://webshare.cz/api/");
    /** The last address of each file asked for. */
    private final Map<String, String> links = new HashMap<>();

    public Webshare(SecretStore secrets) {
        this.secrets = secrets;
    }

    /** The download address of the file; renew asks Webshare for a new one. */
    public synchronized String link(String ident, boolean renew) throws IOException {
        String known = links.get(ident);
        if (!renew && known != null) return known;
        String token = secrets.get("token");
        if (token.isEmpty()) token = login();
        String xml = fileLink(ident, token);
        if (!ok(xml) && refusal(xml).equals("webshare_login")) {
            // the token has expired: log in again once with the stored user
            secrets.put("token", "");
            xml = fileLink(ident, login());
        }
        if (!ok(xml)) throw new Refused(refusal(xml), "Webshare refuses the file: " + field(xml, "message"));
        String link = field(xml, "link");
        if (link.isEmpty()) throw new Refused("file_unavailable", "Webshare gave no address");
        links.put(ident, link);
        return link;
    }

    /** A new token from the stored user and password, which is stored too. */
    private String login() throws IOException {
        String user = secrets.get("wsuser");
        String pass = secrets.get("wspass");
        if (user.isEmpty()) throw new Refused("webshare_token_missing", "no Webshare login");
        String token;
        try {
            token = new WebshareApi(base).login(user, pass);
        } catch (Exception e) {
            // Kotlin declares no exceptions; a refused login comes as WebshareApi.Failure
            if (e instanceof WebshareApi.Failure) throw new Refused("webshare_login", e.getMessage());
            throw e;
        }
        secrets.login(user, pass, token);
        return token;
    }

    private String fileLink(String ident, String token) throws IOException {
        return post("file_link", "ident", ident, "wst", token, "download_type", "video_stream", "force_https", "1");
    }

    /** The error key for a refused answer, judged by Webshare's code and message. */
    private static String refusal(String xml) {
        String why = (field(xml, "code") + " " + field(xml, "message")).toLowerCase(Locale.ROOT);
        if (why.contains("login") || why.contains("token") || why.contains("wst")) return "webshare_login";
        if (why.contains("limit") || why.contains("quota") || why.contains("vip")) return "webshare_limit";
        return "file_unavailable";
    }

    private static boolean ok(String xml) {
        return field(xml, "status").equals("OK");
    }

    private static String field(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([\\s\\S]*?)</" + name + ">").matcher(xml);
        if (!m.find()) return "";
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    /** POSTs the form pairs to the endpoint and returns the answer's text. */
    private String post(String name, String... pairs) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(base + name + "/").openConnection();
        try {
            conn.setConnectTimeout(15_000);
            conn.setReadTimeout(15_000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            if (code >= 400) throw new IOException("Webshare request failed (" + code + ")");
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) read.write(buffer, 0, n);
            }
            return read.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
