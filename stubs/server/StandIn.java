// Stand-in for the app's servers (api.example, modules.example, www.contentbackend.example, the appvendor hosts,
// www.data-mirror.example, cdn.example and the outside hosts the code names): one small HTTP server on this machine.
package server;

import com.dalmeren.request.ServerSetting;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * The servers' stand-in. The app's setting ({@link ServerSetting}) sends a request for https://HOST/PATH here as
 * /HOST/PATH. The request goes to the handler of its host: the class server.hosts.NAME, NAME being the host's site
 * label (the one before the last) in capitals, dashes dropped (api.example: Api; www.data-mirror.example:
 * DataMirror; tts.appvendor.example: Appvendor), or Ip and the address's numbers for an address (Ip203_0_113_7).
 * GET /HOST/files/PATH serves the file data/HOST/files/PATH. The handlers answer from their data folder
 * (stubs/server/data/HOST, read only) and keep what is posted in the store folder (a new folder for each start).
 */
public final class StandIn {
    public static final File DATA = new File("stubs/server/data");
    /** The port of the tests' starts: 0 until the first. */
    private static int port;

    private final HttpServer http;
    final File data;
    final File store;
    private final Map<String, Host> hosts = new ConcurrentHashMap<>();

    private StandIn(int port, File data, File store) throws IOException {
        this.data = data;
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::dispatch);
        http.start();
    }

    /**
     * Starts the stand-in with a new store folder, and sets the app's setting to it (for tests): on a free port the first
     * time, then on that port again (a free one if another program took it), as a server keeps its address, so that the
     * file addresses in the answers that the app keeps from an earlier start still lead to the stand-in.
     */
    public static StandIn start() throws IOException {
        File store = Files.createTempDirectory("standin").toFile();
        StandIn server;
        try {
            server = new StandIn(port, DATA, store);
        } catch (BindException e) {
            server = new StandIn(0, DATA, store);
        }
        port = server.http.getAddress().getPort();
        System.setProperty(ServerSetting.PROPERTY, server.address());
        return server;
    }

    /** Stops it and clears the setting. */
    public void stop() {
        System.clearProperty(ServerSetting.PROPERTY);
        http.stop(0);
    }

    /** host:port. */
    public String address() {
        return http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    /** The store folder of a host: what its handler keeps. */
    public File store(String host) {
        return new File(store, host);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Call call = new Call(this, exchange);
        try {
            if (call.host().isEmpty()) {
                call.reply(404, null);
            } else if ("GET".equals(call.method()) && call.path().startsWith("/files/")) {
                call.file(call.path().substring("/files/".length()));
            } else {
                Host host = host(handlerName(call.host()));
                if (host == null || !host.handle(call)) {
                    call.reply(404, null);
                }
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            call.reply(500, null);
        } finally {
            exchange.close();
        }
    }

    private Host host(String simple) {
        Host host = hosts.get(simple);
        if (host == null) {
            try {
                host = (Host) Class.forName("server.hosts." + simple).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                return null;
            }
            hosts.putIfAbsent(simple, host);
        }
        return hosts.get(simple);
    }

    static String handlerName(String host) {
        if (host.matches("[0-9.]+")) {
            return "Ip" + host.replace('.', '_');
        }
        String[] labels = host.split("\\.");
        String site = labels.length > 1 ? labels[labels.length - 2] : labels[0];
        StringBuilder name = new StringBuilder();
        for (String part : site.split("-")) {
            if (!part.isEmpty()) {
                name.append(part.substring(0, 1).toUpperCase(Locale.ROOT)).append(part.substring(1));
            }
        }
        return name.toString();
    }

    /** Runs the stand-in until stopped: java -cp CLASSPATH server.StandIn [PORT [DATA-FOLDER]]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = args.length > 1 ? new File(args[1]) : DATA;
        StandIn server = new StandIn(port, data, Files.createTempDirectory("standin").toFile());
        System.out.println(ServerSetting.PROPERTY + "=" + server.address());
    }
}
