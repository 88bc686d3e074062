// Stands in for the game server: the game protocol (packets "short opcode, int length, payload")
// on the configured host and server port, one thread per client, and HTTP on the base URL's
// port serving stubs/server/files/** and registered dynamic paths. Each area registers its
// request handlers in registerAreas(); its world is read from stubs/server/world/<area>.properties.
// Paths are relative to the project root.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class StubServer {
    /** Answers one game request: reads its payload, returns the reply payload (null: no reply). */
    public interface Handler {
        byte[] handle(DataInputStream in) throws IOException;
    }

    /** Answers one HTTP GET: gets the raw query (or null), returns the body (null: 404). */
    public interface Http {
        String get(String query) throws IOException;
    }

    /** A reply payload being written; bytes() gives what was written. */
    public static class Reply extends DataOutputStream {
        public Reply() {
            super(new ByteArrayOutputStream());
        }

        public byte[] bytes() {
            return ((ByteArrayOutputStream) out).toByteArray();
        }
    }

    static final String ROOT = "stubs/server/";
    private static final ThreadLocal<Long> session = new ThreadLocal<Long>();

    private final Map<Short, Handler> handlers = new HashMap<Short, Handler>();
    private final Map<String, Http> paths = new HashMap<String, Http>();
    private final Map<String, Properties> worlds = new HashMap<String, Properties>();
    private final Vector<Socket> clients = new Vector<Socket>();
    private final ServerSocket game;
    private final HttpServer web;

    private StubServer(String host, int gamePort, int httpPort) throws IOException {
        game = new ServerSocket();
        game.setReuseAddress(true);
        game.bind(new InetSocketAddress(host, gamePort));
        web = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        web.createContext("/", this::serveHttp);
    }

    public static StubServer start() {
        Properties config = read("src/main/assets/config.properties");
        StubServer server;
        try {
            server = new StubServer(config.getProperty("server.host").trim(),
                    Integer.parseInt(config.getProperty("server.port").trim()),
                    new URL(config.getProperty("http.base").trim()).getPort());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.registerAreas();
        server.web.start();
        daemon(server::accept, "stub-accept");
        System.out.println("stub server: game " + server.game.getLocalSocketAddress()
                + ", http " + server.web.getAddress());
        return server;
    }

    /** One line per area. */
    void registerAreas() {
        Agreement.register(this);
        Login.register(this);
        Account.register(this);
        Internal.register(this);
        Libu.register(this);
        Treasure.register(this);
        Bingbu.register(this);
        Mail.register(this);
        Charge.register(this);
        Xingbu.register(this);
        Hubu.register(this);
        Gongbu.register(this);
    }

    public void on(short opcode, Handler handler) {
        handlers.put(Short.valueOf(opcode), handler);
    }

    /** The handler registered for opcode, or null. */
    public Handler handler(short opcode) {
        return handlers.get(Short.valueOf(opcode));
    }

    /** path without the leading "/", e.g. "system/gateway/access-url.action". */
    public void http(String path, Http handler) {
        paths.put(path, handler);
    }

    /** The area's world, read once from stubs/server/world/<area>.properties (UTF-8). */
    public synchronized Properties world(String area) {
        Properties world = worlds.get(area);
        if (world == null) {
            world = read(ROOT + "world/" + area + ".properties");
            worlds.put(area, world);
        }
        return world;
    }

    /** The role id the client of the current request signed in with (0 before a sign-in). */
    public static long roleId() {
        Long id = session.get();
        return id == null ? 0 : id.longValue();
    }

    static void setRoleId(long id) {
        session.set(Long.valueOf(id));
    }

    /** The decoded value of name in a raw query, or null. */
    public static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    /** 0x1xxx -> 0x8xxx, 0x3xxx -> 0xAxxx, 0x6xxx -> 0xExxx. */
    public static short replyOf(short opcode) {
        int group = (opcode >> 12) & 0xF;
        int reply = group == 1 ? 0x8 : group == 3 ? 0xA : group == 6 ? 0xE : group;
        return (short) ((reply << 12) | (opcode & 0xFFF));
    }

    public void stop() {
        web.stop(0);
        try {
            game.close();
            synchronized (clients) {
                for (Socket client : clients) {
                    client.close();
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    private void accept() {
        try {
            while (true) {
                final Socket client = game.accept();
                clients.addElement(client);
                daemon(() -> serve(client), "stub-client");
            }
        } catch (IOException e) {
            if (!game.isClosed()) {
                e.printStackTrace();
            }
        }
    }

    private void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            while (true) {
                short opcode = in.readShort();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                Handler handler = handlers.get(Short.valueOf(opcode));
                if (handler == null) {
                    System.err.println("stub server: no handler for 0x" + Integer.toHexString(opcode & 0xFFFF));
                    continue;
                }
                byte[] reply = null;
                try {
                    synchronized (this) {
                        reply = handler.handle(new DataInputStream(new ByteArrayInputStream(payload)));
                    }
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
                if (reply != null) {
                    out.writeShort(replyOf(opcode));
                    out.writeInt(reply.length);
                    out.write(reply);
                    out.flush();
                }
            }
        } catch (IOException e) {
            clients.removeElement(client);
        }
    }

    private void serveHttp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Http handler = paths.get(path);
        byte[] body = null;
        if (handler != null) {
            String text;
            synchronized (this) {
                text = handler.get(exchange.getRequestURI().getRawQuery());
            }
            body = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(ROOT + "files/" + path);
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private static Properties read(String file) {
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            properties.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return properties;
    }

    private static void daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }
}
