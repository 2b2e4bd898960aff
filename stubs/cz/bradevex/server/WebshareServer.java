/*
 * Stand-in for the Webshare API (salt, login, user_data, search, file_link) and its download
 * addresses, on the JDK's own HTTP server on 127.0.0.1: the users it was started with (a JSON file)
 * and the media files of a folder. api() is the base that the webshare.api setting takes.
 */
package cz.bradevex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class WebshareServer {
    final HttpServer http;
    final File media;

    private WebshareServer(File users, File media) throws IOException {
        this.media = media;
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
        Http.send(exchange, 404, "text/xml", "<response><status>FATAL</status><message>not written yet</message></response>");
    }
}
