/*
 * Stand-in for the app's JSON servers, which can't be reached here: a small HTTPS file server on
 * 127.0.0.1 that answers GET host/path with the file folder/host/path, and 404 when there is none.
 * stubs/hosts points the app's host names at it; the build makes its certificate
 * (target/stubs/keystore.p12) and the trust store that the test JVM and the start use.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ConfigServer {
    private final HttpsServer server;
    private final Path folder;

    private ConfigServer(HttpsServer server, Path folder) {
        this.server = server;
        this.folder = folder;
    }

    /** Serves folder on 127.0.0.1:port over HTTPS until stop() is called. */
    public static ConfigServer start(Path folder, int port) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stubs.keystore", "target/stubs/keystore.p12")))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4));
        ConfigServer configServer = new ConfigServer(server, folder.toAbsolutePath().normalize());
        server.createContext("/", configServer::handle);
        server.start();
        return configServer;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        Path file = folder.resolve(host + exchange.getRequestURI().getPath()).normalize();
        byte[] body;
        int status;
        if (file.startsWith(folder) && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
            status = 200;
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else {
            body = "not found".getBytes();
            status = 404;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Serves the folder given as the first argument (stubs/data by default) on port 443. */
    public static void main(String[] args) throws Exception {
        start(Paths.get(args.length > 0 ? args[0] : "stubs/data"), 443);
    }
}
