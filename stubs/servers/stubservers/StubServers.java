package stubservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The replacement servers of the hosts that the app calls (stubs/servers/hosts names them), in
 * one process on this machine: HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80, each request
 * handed to the server registered for its Host header. The tests' JVM reaches them through
 * -Djdk.net.hosts.file and trusts their certificate (tools/StubNet.java) through
 * -Djavax.net.ssl.trustStore; both are set in the pom.
 */
public final class StubServers {

    /** Each host's servers by the path prefix they answer. */
    private static final Map<String, Map<String, StubServer>> HOSTS = new ConcurrentHashMap<>();
    private static HttpsServer https;
    private static HttpServer http;

    private StubServers() {
    }

    /** Routes the requests for host whose path starts with pathPrefix to server. */
    public static void register(String host, String pathPrefix, StubServer server) {
        HOSTS.computeIfAbsent(host, h -> new ConcurrentHashMap<>()).put(pathPrefix, server);
    }

    /** Forgets what every server was sent, and the accounts they share. */
    public static void reset() {
        for (Map<String, StubServer> servers : HOSTS.values()) {
            for (StubServer server : servers.values()) {
                server.reset();
            }
        }
        PublisherAccounts.reset();
    }

    /**
     * Starts both listeners. A test class that Robolectric runs in another sandbox loads these
     * classes again: the listeners the earlier copy left (kept in the system properties, which
     * every class loader shares) are stopped first, so the ports go to this copy's servers.
     */
    public static synchronized void start() throws Exception {
        if (https != null) {
            return;
        }
        for (String key : new String[] {"stubservers.https", "stubservers.http"}) {
            Object earlier = System.getProperties().remove(key);
            if (earlier instanceof HttpServer) {
                ((HttpServer) earlier).stop(0);
            }
        }
        String dir = System.getProperty("stubnet.dir", "target/stubnet");
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = Files.newInputStream(Paths.get(dir, "server.p12"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        HttpsServer secure = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(context));
        HttpServer plain = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        for (HttpServer server : new HttpServer[] {secure, plain}) {
            server.createContext("/", StubServers::route);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        https = secure;
        http = plain;
        System.getProperties().put("stubservers.https", secure);
        System.getProperties().put("stubservers.http", plain);
    }

    private static void route(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
        String path = exchange.getRequestURI().getPath();
        StubServer handler = null;
        String longest = "";
        for (Map.Entry<String, StubServer> e : HOSTS.getOrDefault(host, new ConcurrentHashMap<>()).entrySet()) {
            if (path.startsWith(e.getKey()) && e.getKey().length() >= longest.length()) {
                longest = e.getKey();
                handler = e.getValue();
            }
        }
        try {
            if (handler == null) {
                Http.send(exchange, 404, "text/plain", "no server for " + host + path);
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            Http.send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** Runs the servers until the process is stopped. */
    public static void main(String[] args) throws Exception {
        Servers.registerAll();
        start();
        System.out.println("replacement servers on 127.0.0.1:443 and :80 for " + HOSTS.keySet());
        Thread.currentThread().join();
    }
}
