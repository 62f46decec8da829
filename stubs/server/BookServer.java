// Stands in for the book server dl.bookstore.example: HTTPS static files (book zips, covers) on 127.0.0.1.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the files under a root folder (stubs/server/www) over HTTPS: GET /file/maktab/db/1.zip
 * sends root/file/maktab/db/1.zip with its Content-Length; a missing file gets 404, a path with
 * ".." gets 400.
 * <p>
 * Run alone from the project dir: {@code java stubs/server/BookServer.java [port]} (port 443 unless
 * given, or -Dbookserver.port). From tests: {@code HttpsServer s = BookServer.start(root, keyStore,
 * port)} (or {@code start(root, keyStore)} on 443), then {@code s.stop(0)}.
 * <p>
 * The key (CN and SAN dl.bookstore.example) is made by keytool when the key store file is missing:
 * {@link #KEY_STORE} (target/bookserver.p12), PKCS12, password {@link #PASSWORD}. Clients trust it
 * and find the host with: -Djdk.net.hosts.file=stubs/server/hosts
 * -Djavax.net.ssl.trustStore=target/bookserver.p12 -Djavax.net.ssl.trustStorePassword=bookserver
 * -Djavax.net.ssl.trustStoreType=PKCS12
 */
public class BookServer {

    public static final String HOST = "dl.bookstore.example";
    public static final String PASSWORD = "bookserver";
    public static final Path ROOT = Paths.get("stubs/server/www");
    public static final Path KEY_STORE = Paths.get("target/bookserver.p12");

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("bookserver.port", 443);
        start(ROOT, KEY_STORE, port);
        System.out.println("BookServer: https://" + HOST + ":" + port + "/ from " + ROOT.toAbsolutePath());
    }

    public static HttpsServer start(Path root, Path keyStore) throws Exception {
        return start(root, keyStore, 443);
    }

    public static synchronized HttpsServer start(Path root, Path keyStore, int port) throws Exception {
        makeKey(keyStore);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            try {
                serve(exchange, root);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    static void serve(HttpExchange exchange, Path root) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.contains("..")) {
            exchange.sendResponseHeaders(400, -1);
            return;
        }
        Path file = root.resolve(path.substring(1));
        if (!Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String name = file.getFileName().toString();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".zip") ? "application/zip" : "application/octet-stream");
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", Long.toString(Files.size(file)));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    /** Runs the JDK's keytool to make the server key when the key store file is missing. */
    static void makeKey(Path keyStore) throws IOException, InterruptedException {
        if (Files.exists(keyStore)) {
            return;
        }
        if (keyStore.toAbsolutePath().getParent() != null) {
            Files.createDirectories(keyStore.toAbsolutePath().getParent());
        }
        File keytool = new File(System.getProperty("java.home"), "bin/keytool");
        Process p = new ProcessBuilder(keytool.exists() ? keytool.getPath() : "keytool",
                "-genkeypair", "-alias", "bookserver", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-storetype", "PKCS12", "-keystore", keyStore.toString(),
                "-storepass", PASSWORD, "-keypass", PASSWORD, "-dname", "CN=" + HOST,
                "-ext", "SAN=dns:" + HOST)
                .inheritIO().start();
        if (p.waitFor() != 0 || !Files.exists(keyStore)) {
            throw new IOException("keytool failed to make " + keyStore);
        }
    }
}
