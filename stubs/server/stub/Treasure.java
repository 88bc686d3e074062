// Stands in for the game server's treasure hunt, from stubs/server/world/treasure.properties:
// OP_627A the treasure list (with the troops at hand and the two map items), OP_627B using a map
// item (finds the next unfound treasure for the player, one item fewer), OP_627C the record,
// OP_627D giving a treasure up, OP_627E a treasure's detail, OP_6312 the free search list (kind 1
// spends a free search and reveals the next unknown treasure). The list reply carries the bag
// block (Bag.read) and the army block (ArmyData.read) after its own fields, the detail reply the
// army block. Owned treasures fall free when their time runs out.
package stub;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import valneRen.packet.PacketBuilder;

final class Treasure {
    private static final long MINUTE = 60000L;

    private static final class Spot {
        long id;
        short type;
        String name;
        short icon;
        String city;
        long cityId;
        long owner;
        String ownerName;
        String ownerTag;
        int storage;
        String storageInfo;
        String yield;
        int output;
        boolean found;
        long ownedUntil;
    }

    private final Properties world;
    private final Properties login;
    private final long start = System.currentTimeMillis();
    private final Vector<Spot> spots = new Vector<Spot>();
    private final Map<Long, Map<Short, Integer>> bags = new HashMap<Long, Map<Short, Integer>>();
    private final Map<Long, int[]> views = new HashMap<Long, int[]>();
    private final Map<Long, StringBuilder> records = new HashMap<Long, StringBuilder>();
    private final Map<Long, long[]> freeSearches = new HashMap<Long, long[]>();

    private Treasure(Properties world, Properties login) {
        this.world = world;
        this.login = login;
        for (String id : world.getProperty("treasure.ids").split(",")) {
            String[] f = world.getProperty("treasure." + id.trim()).split("\\|", -1);
            Spot spot = new Spot();
            spot.id = Long.parseLong(id.trim());
            spot.name = f[0];
            spot.type = Short.parseShort(f[1]);
            spot.icon = Short.parseShort(f[2]);
            spot.city = f[3];
            spot.cityId = Long.parseLong(f[4]);
            spot.owner = Long.parseLong(f[5]);
            spot.ownerName = f[6];
            spot.ownerTag = f[7];
            spot.storage = Integer.parseInt(f[8]);
            spot.storageInfo = f[9];
            spot.yield = f[10];
            spot.output = Integer.parseInt(f[11]);
            spot.found = f[12].equals("1");
            spot.ownedUntil = spot.owner >= 0 ? start + minutes("owned.minutes") : 0L;
            spots.addElement(spot);
        }
    }

    static void register(StubServer server) {
        final Treasure t = new Treasure(server.world("treasure"), server.world("login"));
        server.on(PacketBuilder.OP_627A, in -> t.info(in.readShort(), in.readShort()));
        server.on(PacketBuilder.OP_627B, in -> t.useItem(in.readByte()));
        server.on(PacketBuilder.OP_627C, in -> t.record());
        server.on(PacketBuilder.OP_627D, in -> t.giveUp(in.readLong()));
        server.on(PacketBuilder.OP_627E, in -> t.detail(in.readLong()));
        server.on(PacketBuilder.OP_6312, in -> t.freeSearch(in.readByte()));
    }

    private byte[] info(int mode, int index) throws IOException {
        views.put(StubServer.roleId(), new int[]{mode, index});
        StubServer.Reply out = new StubServer.Reply();
        writeTroops(out);
        out.writeShort(Short.parseShort(world.getProperty("item.a")));
        out.writeShort(Short.parseShort(world.getProperty("item.b")));
        writeList(out);
        out.writeLong(refreshEnd());
        writeBag(out);
        writeArmies(out);
        return out.bytes();
    }

    private byte[] useItem(int kind) throws IOException {
        long role = StubServer.roleId();
        short item = Short.parseShort(world.getProperty(kind == 1 ? "item.b" : "item.a"));
        Map<Short, Integer> bag = bag();
        int count = bag.containsKey(item) ? bag.get(item) : 0;
        int code = 0;
        String message = "";
        long foundId = -1L;
        if (count <= 0) {
            code = 1;
            message = world.getProperty("message.noItem");
        } else if (ownedBy(role) >= Integer.parseInt(world.getProperty("owned.max"))) {
            code = 2;
            message = world.getProperty("message.full");
        } else {
            bag.put(item, --count);
            Spot spot = nextUnfound(spots);
            if (spot != null) {
                spot.found = true;
                spot.owner = role;
                spot.ownerName = roleName(role);
                spot.ownerTag = world.getProperty("player.tag");
                spot.ownedUntil = System.currentTimeMillis() + minutes("owned.minutes");
                foundId = spot.id;
                addRecord("record.found", spot);
            }
        }
        StubServer.Reply out = new StubServer.Reply();
        out.writeInt(code);
        out.writeUTF(message);
        out.writeLong(foundId);
        out.writeShort(item);
        out.writeInt(count);
        writeBag(out);
        writeList(out);
        return out.bytes();
    }

    private byte[] record() throws IOException {
        StubServer.Reply out = new StubServer.Reply();
        out.writeUTF(world.getProperty("record.text") + records());
        return out.bytes();
    }

    private byte[] giveUp(long id) throws IOException {
        Spot spot = spot(id);
        StubServer.Reply out = new StubServer.Reply();
        if (spot != null && spot.owner == StubServer.roleId()) {
            addRecord("record.givenUp", spot);
            release(spot);
            out.writeInt(0);
            out.writeUTF(world.getProperty("message.givenUp"));
        } else {
            out.writeInt(1);
            out.writeUTF(world.getProperty("message.notOwner"));
        }
        writeList(out);
        return out.bytes();
    }

    private byte[] detail(long id) throws IOException {
        Spot spot = spot(id);
        StubServer.Reply out = new StubServer.Reply();
        writeTroops(out);
        if (spot == null || !spot.found) {
            out.writeLong(-1L);
            out.writeUTF(spot == null ? "" : spot.city);
            out.writeLong(spot == null ? -1L : spot.cityId);
        } else {
            out.writeLong(spot.id);
            out.writeUTF(spot.city);
            out.writeLong(spot.cityId);
            out.writeShort(spot.type);
            out.writeUTF(spot.name);
            out.writeShort(spot.icon);
            out.writeLong(endTime(spot));
            out.writeLong(spot.owner);
            out.writeUTF(spot.ownerName);
            out.writeUTF(spot.ownerTag);
            out.writeInt(spot.storage);
            out.writeUTF(spot.storageInfo);
            out.writeUTF(spot.yield);
        }
        writeArmies(out);
        return out.bytes();
    }

    private byte[] freeSearch(int kind) throws IOException {
        long now = System.currentTimeMillis();
        long total = minutes("free.minutes");
        long[] free = freeSearches.get(StubServer.roleId());
        if (free == null || now >= free[1] + total) {
            free = new long[]{Long.parseLong(world.getProperty("free.count")), free == null ? start : now};
            freeSearches.put(StubServer.roleId(), free);
        }
        Vector<Spot> rows = new Vector<Spot>();
        for (String id : world.getProperty("free.ids").split(",")) {
            rows.addElement(spot(Long.parseLong(id.trim())));
        }
        int result = 0;
        String message = "";
        if (kind == 1) {
            Spot spot = nextUnfound(rows);
            if (spot == null) {
                result = -1;
                message = world.getProperty("message.freeDone");
            } else if (free[0] <= 0) {
                result = -1;
                message = world.getProperty("message.noFreeSearch");
            } else {
                free[0]--;
                spot.found = true;
            }
        }
        StubServer.Reply out = new StubServer.Reply();
        out.writeInt(result);
        out.writeUTF(message);
        out.writeByte((int) free[0]);
        out.writeLong(total);
        out.writeLong(free[1]);
        out.writeByte(rows.size());
        for (Spot spot : rows) {
            out.writeLong(spot.id);
            out.writeUTF(spot.found ? spot.name : world.getProperty("free.unknown"));
            out.writeUTF(spot.city);
            out.writeLong(spot.cityId);
        }
        return out.bytes();
    }

    /** The list block: header, then the rows of the player's page, the player's own first. */
    private void writeList(DataOutputStream out) throws IOException {
        long role = StubServer.roleId();
        int[] view = views.containsKey(role) ? views.get(role) : new int[]{0, 0};
        Vector<Spot> rows = owned(role);
        if (view[0] == 0) {
            for (Spot spot : spots) {
                if (spot.found && spot.owner != role) {
                    rows.addElement(spot);
                }
            }
        }
        int size = Integer.parseInt(world.getProperty("page.size"));
        int pages = (rows.size() + size - 1) / size;
        int page = Math.max(Math.min(view[1], pages), Math.min(1, pages));
        int first = Math.max(0, (page - 1) * size);
        int last = Math.min(rows.size(), first + size);
        out.writeShort(ownedBy(role));
        out.writeShort(Integer.parseInt(world.getProperty("owned.max")));
        out.writeShort(view[0]);
        out.writeShort(page);
        out.writeShort(pages);
        out.writeShort(last - first);
        for (int i = first; i < last; i++) {
            Spot spot = rows.elementAt(i);
            out.writeLong(spot.id);
            out.writeShort(spot.type);
            out.writeUTF(spot.name);
            out.writeShort(spot.icon);
            out.writeLong(endTime(spot));
            out.writeUTF(spot.city);
            out.writeLong(spot.cityId);
            out.writeLong(spot.owner);
            out.writeUTF(spot.ownerName);
            out.writeUTF(spot.ownerTag);
            out.writeInt(spot.storage);
            out.writeUTF(spot.storageInfo);
            out.writeUTF(spot.yield);
            out.writeInt(spot.output);
            out.writeLong(0L);
            out.writeLong(0L);
        }
    }

    /** short n, n x {short troop type, int count}. */
    private void writeTroops(DataOutputStream out) throws IOException {
        String[] troops = world.getProperty("troops").split(",");
        out.writeShort(troops.length);
        for (String troop : troops) {
            String[] f = troop.split(":");
            out.writeShort(Short.parseShort(f[0].trim()));
            out.writeInt(Integer.parseInt(f[1].trim()));
        }
    }

    /** short n, n x {short item id, int count, string name, short icon}. */
    private void writeBag(DataOutputStream out) throws IOException {
        Map<Short, Integer> bag = bag();
        out.writeShort(bag.size());
        for (Map.Entry<Short, Integer> item : bag.entrySet()) {
            String[] f = world.getProperty("item." + item.getKey()).split("\\|");
            StubServer.writeItem(out, item.getKey(), item.getValue(), f[0], Short.parseShort(f[1]));
        }
    }

    /** Generals, presets, march state names, marches, alerts, garrisons (see ArmyData.read). */
    private void writeArmies(DataOutputStream out) throws IOException {
        int n = count("general");
        out.writeByte(n);
        for (int i = 0; i < n; i++) {
            String[] f = record("general", i);
            out.writeLong(Long.parseLong(f[0]));
            out.writeShort(Short.parseShort(f[1]));
            out.writeUTF(f[2]);
        }
        n = count("preset");
        out.writeByte(n);
        for (int i = 0; i < n; i++) {
            writeIds(out, world.getProperty("preset." + i));
        }
        String[] states = world.getProperty("march.states").split(",");
        out.writeByte(states.length);
        for (String state : states) {
            out.writeUTF(state);
        }
        n = count("march");
        out.writeShort(n);
        for (int i = 0; i < n; i++) {
            String[] f = record("march", i);
            out.writeLong(Long.parseLong(f[0]));
            out.writeByte(Integer.parseInt(f[1]));
            out.writeByte(Integer.parseInt(f[2]));
            out.writeLong(Long.parseLong(f[3]));
            out.writeByte(Integer.parseInt(f[4]));
            out.writeLong(sinceStart(f[5]));
            out.writeByte(Integer.parseInt(f[6]));
            writeIds(out, f[7]);
        }
        n = count("alert");
        out.writeShort(n);
        for (int i = 0; i < n; i++) {
            String[] f = record("alert", i);
            out.writeLong(Long.parseLong(f[0]));
            out.writeByte(Integer.parseInt(f[1]));
            out.writeLong(Long.parseLong(f[2]));
            out.writeUTF(f[3]);
            out.writeLong(sinceStart(f[4]));
        }
        n = count("garrison");
        out.writeShort(n);
        for (int i = 0; i < n; i++) {
            String[] f = record("garrison", i);
            out.writeLong(Long.parseLong(f[0]));
            out.writeByte(Integer.parseInt(f[1]));
            out.writeLong(Long.parseLong(f[2]));
            out.writeLong(sinceStart(f[3]));
            out.writeByte(Integer.parseInt(f[4]));
            writeIds(out, f[5]);
        }
    }

    /** byte n, n x long. */
    private static void writeIds(DataOutputStream out, String ids) throws IOException {
        String[] f = ids.split(",");
        out.writeByte(f.length);
        for (String id : f) {
            out.writeLong(Long.parseLong(id.trim()));
        }
    }

    private int count(String kind) {
        return Integer.parseInt(world.getProperty(kind + ".count"));
    }

    private String[] record(String kind, int i) {
        return world.getProperty(kind + "." + i).split("\\|", -1);
    }

    private long minutes(String key) {
        return Long.parseLong(world.getProperty(key)) * MINUTE;
    }

    /** The time (ms) a number of minutes after the start. */
    private long sinceStart(String minutes) {
        return start + Long.parseLong(minutes) * MINUTE;
    }

    /** The end of the current refresh period. */
    private long refreshEnd() {
        long period = minutes("refresh.minutes");
        return start + ((System.currentTimeMillis() - start) / period + 1) * period;
    }

    private long endTime(Spot spot) {
        return spot.owner >= 0 ? spot.ownedUntil : refreshEnd();
    }

    private void expire(Spot spot) {
        if (spot.owner >= 0 && System.currentTimeMillis() >= spot.ownedUntil) {
            release(spot);
        }
    }

    private static void release(Spot spot) {
        spot.owner = -1L;
        spot.ownerName = "";
        spot.ownerTag = "";
        spot.ownedUntil = 0L;
    }

    private int ownedBy(long role) {
        return owned(role).size();
    }

    /** The treasures the player owns, in list order; those whose time has run out fall free first. */
    private Vector<Spot> owned(long role) {
        Vector<Spot> owned = new Vector<Spot>();
        for (Spot spot : spots) {
            expire(spot);
            if (spot.found && spot.owner == role) {
                owned.addElement(spot);
            }
        }
        return owned;
    }

    private static Spot nextUnfound(Vector<Spot> list) {
        for (Spot spot : list) {
            if (!spot.found) {
                return spot;
            }
        }
        return null;
    }

    private Spot spot(long id) {
        for (Spot spot : spots) {
            if (spot.id == id) {
                return spot;
            }
        }
        return null;
    }

    /** The player's bag, filled from the world's bag line at the first request. */
    private Map<Short, Integer> bag() {
        Map<Short, Integer> bag = bags.get(StubServer.roleId());
        if (bag == null) {
            bag = new LinkedHashMap<Short, Integer>();
            for (String item : world.getProperty("bag").split(",")) {
                String[] f = item.split(":");
                bag.put(Short.valueOf(f[0].trim()), Integer.valueOf(f[1].trim()));
            }
            bags.put(StubServer.roleId(), bag);
        }
        return bag;
    }

    private String roleName(long role) {
        for (String key : login.stringPropertyNames()) {
            if (key.endsWith(".roleId") && Long.parseLong(login.getProperty(key).trim()) == role) {
                return login.getProperty(key.substring(0, key.length() - ".roleId".length()) + ".roleName");
            }
        }
        return "";
    }

    private void addRecord(String template, Spot spot) {
        StringBuilder lines = records.get(StubServer.roleId());
        if (lines == null) {
            lines = new StringBuilder();
            records.put(StubServer.roleId(), lines);
        }
        lines.append('\n').append(world.getProperty(template).replace("{name}", spot.name).replace("{city}", spot.city));
    }

    private String records() {
        StringBuilder lines = records.get(StubServer.roleId());
        return lines == null ? "" : lines.toString();
    }
}
