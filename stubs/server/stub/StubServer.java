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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

    /** A log kept in memory: entries of long time s, byte kind, string title, string text. */
    static final class Log {
        private static final class Entry {
            long time;
            int kind;
            String title;
            String text;
        }

        private final List<Entry> entries = new ArrayList<Entry>();

        void add(long time, int kind, String title, String text) {
            Entry e = new Entry();
            e.time = time;
            e.kind = kind;
            e.title = title;
            e.text = text;
            entries.add(e);
        }

        int size() {
            return entries.size();
        }

        /** The entries, newest first: long time s, byte kind, string title, string text each. */
        void write(DataOutputStream r) throws IOException {
            for (int i = entries.size() - 1; i >= 0; i--) {
                Entry e = entries.get(i);
                r.writeLong(e.time);
                r.writeByte(e.kind);
                r.writeUTF(e.title);
                r.writeUTF(e.text);
            }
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

    /** The reply of the handler of opcode to an empty payload, to be read. */
    DataInputStream ask(short opcode) throws IOException {
        byte[] reply = handler(opcode).handle(new DataInputStream(new ByteArrayInputStream(new byte[0])));
        return new DataInputStream(new ByteArrayInputStream(reply));
    }

    /** A reply that starts with byte code and the world's message under name ("" when it has none). */
    static Reply reply(Properties world, int code, String message) throws IOException {
        Reply r = new Reply();
        r.writeByte(code);
        r.writeUTF(world.getProperty(message, ""));
        return r;
    }

    /** A refusal: byte -1 and the world's message under name. */
    static byte[] fail(Properties world, String message) throws IOException {
        return reply(world, -1, message).bytes();
    }

    /** A world line's fields: its value split at "|", each trimmed; none when the line is missing or blank. */
    static String[] fields(Properties world, String name) {
        String value = world.getProperty(name, "").trim();
        if (value.length() == 0) {
            return new String[0];
        }
        String[] f = value.split("\\|", -1);
        for (int i = 0; i < f.length; i++) {
            f[i] = f[i].trim();
        }
        return f;
    }

    /** The fields of the first of the lines prefix1, prefix2, ... whose first field is id, or null. */
    static String[] find(Properties world, String prefix, short id) {
        for (int i = 1; world.getProperty(prefix + i) != null; i++) {
            String[] f = fields(world, prefix + i);
            if (Short.parseShort(f[0]) == id) {
                return f;
            }
        }
        return null;
    }

    /** How many of the lines prefix1, prefix2, ... there are, counted up to the first missing one. */
    static int count(Properties world, String prefix) {
        int n = 0;
        while (world.getProperty(prefix + (n + 1)) != null) {
            n++;
        }
        return n;
    }

    /** A world line's value as an int. */
    static int number(Properties world, String name) {
        return Integer.parseInt(world.getProperty(name).trim());
    }

    /** The world's text under name with {0}, {1}, ... replaced by the values. */
    static String text(Properties world, String name, String... values) {
        String text = world.getProperty(name, "");
        for (int i = 0; i < values.length; i++) {
            text = text.replace("{" + i + "}", values[i]);
        }
        return text;
    }

    /** The world's item.<id> lines put into items: id -> count (the line's first field). */
    static void readItems(Properties world, Map<Short, Integer> items) {
        for (String name : world.stringPropertyNames()) {
            if (name.startsWith("item.")) {
                items.put(Short.valueOf(name.substring(5)), Integer.valueOf(fields(world, name)[0]));
            }
        }
    }

    /** An item as the bag reads it: short item, int held, string name, short icon. */
    static void writeItem(DataOutputStream r, short item, int held, String name, short icon) throws IOException {
        r.writeShort(item);
        r.writeInt(held);
        r.writeUTF(name);
        r.writeShort(icon);
    }

    /**
     * The item an action changed, as the bag reads it: short n (0 when items has none of it, else 1)
     * + the item, its name and icon from the world's item.<id> line.
     */
    static void writeHeld(DataOutputStream r, Map<Short, Integer> items, Properties world, short item) throws IOException {
        Integer held = items.get(Short.valueOf(item));
        r.writeShort(held == null ? 0 : 1);
        if (held != null) {
            String[] f = fields(world, "item." + item);
            writeItem(r, item, held.intValue(), f[1], Short.parseShort(f[2]));
        }
    }

    /** Now in seconds. */
    static long seconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /** Absolute ms, seconds from now; 0 for none. */
    static long at(int seconds) {
        return seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0L;
    }

    /** Seconds left until an absolute time in ms, rounded up; 0 once it has passed. */
    static int left(long at) {
        long left = at - System.currentTimeMillis();
        return left > 0 ? (int) ((left + 999) / 1000) : 0;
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
