// Stand-in for every server the code names (game server, ad config and analytics servers, the ad
// server, tracking hosts): one small HTTP proxy on this machine. The JVM's http.proxyHost and
// http.proxyPort point the code's plain http requests at it, so no URL in the code changes.
// A request for http://HOST/PATH (or, made to this server directly, for /HOST/PATH) answers the
// file HOST/PATH under the data folder; the config server's answer, kept there as plain JSON, is
// encrypted with the project's ZYAGSecurity as its client expects (other bytes go out as they
// are); anything else answers 200 with an empty body. Each request is recorded as "METHOD URL".
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telnodex.zyadaggregate.ZYAGSecurity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class StandInServer {
    public static final String CONFIG_HOST = "adconfig.example:8080";

    private final HttpServer server;
    private final File root;
    private final List<String> requests = new ArrayList<>();

    private StandInServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on a free port and points the JVM's http proxy settings at it. */
    public static StandInServer start(File root) throws IOException {
        StandInServer s = new StandInServer(root);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        synchronized (this) {
            requests.add(exchange.getRequestMethod() + " " + uri);
        }
        byte[] body = new byte[0];
        // A request made to this server directly names the host as its first path segment.
        String target = uri.getRawAuthority() != null ? uri.getRawAuthority() + uri.getPath() : uri.getPath().substring(1);
        File file = new File(root, target);
        if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
            if (target.startsWith(CONFIG_HOST + "/") && body.length > 0 && body[0] == '{') {
                body = ZYAGSecurity.encryptData(body);
            }
        }
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
