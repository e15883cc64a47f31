/*
 * Stand-in for the advert server (the maker's advert service, not rebuilt): a small HTTP server on
 * this machine, at the port of the app's advert-server setting, serving the files of a folder (the
 * advert list and the pictures it names). stubs/advert-sample is one such folder.
 */
package advertserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class AdvertServer {

    /**
     * Serves folder at the port of settingUrl (fhad_advert_url); stop() the server returned.
     */
    public static HttpServer start(String settingUrl, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(settingUrl).getPort()), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }
}
