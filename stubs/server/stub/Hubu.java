// Stands in for the game server's 户部 farm: requests 0x6320-0x6326 are answered from
// stubs/server/world/hubu.properties (plots, bag items, other players' farms, the log) and the
// seed and farm-item tables of the internal-affairs world (script.seed.*, script.farmItem.*, which
// the internal-script reply also sends). Planting, watering, fertilizing, removing, harvesting and
// picking change that world in memory, so the next reply shows the change. The department level,
// its cooldown and its head come from the internal-affairs area's department reply; the salary
// stock, jade and gold start from the internal-affairs world and are kept here.
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import valneRen.packet.PacketBuilder;

final class Hubu {
    private static final short FARM = 2;
    private static final short JADE = 399;

    private static final class Plot {
        short plant;
        int grow;
        long ripeAt;
        int left;
        int total;
        int health;
        long waterAt;
        long loosenAt;
        int fertilized;
        long fertAt;
        int removeOutput;
    }

    private static final class Player {
        long id;
        String name;
        int level;
        Plot[] plots;
    }

    private final StubServer server;
    private final Properties world;
    private final Properties internal;
    private final Plot[] plots;
    private final List<Player> others = new ArrayList<Player>();
    private final Map<Short, Integer> bag = new LinkedHashMap<Short, Integer>();
    private final Map<Short, Integer> uses = new LinkedHashMap<Short, Integer>();
    private final Set<String> pickedPlots = new HashSet<String>();
    private final StubServer.Log log = new StubServer.Log();
    private int salary;
    private int gold;
    private int picks;

    private Hubu(StubServer server) {
        this.server = server;
        world = server.world("hubu");
        internal = server.world("internal");
        plots = readPlots(StubServer.fields(world, "plots"));
        for (int i = 1; world.getProperty("other." + i) != null; i++) {
            String[] f = StubServer.fields(world, "other." + i);
            Player p = new Player();
            p.id = Long.parseLong(f[0]);
            p.name = f[1];
            p.level = Integer.parseInt(f[2]);
            p.plots = readPlots(StubServer.fields(world, "farm." + p.id));
            others.add(p);
        }
        StubServer.readItems(world, bag);
        bag.put(Short.valueOf(JADE), Integer.valueOf(StubServer.fields(internal, "item." + JADE)[0]));
        salary = StubServer.number(internal, "player.salary");
        gold = StubServer.number(internal, "player.gold");
        picks = number("harvest.count");
        long now = StubServer.seconds();
        for (int i = 1; world.getProperty("log." + i) != null; i++) {
            String[] f = StubServer.fields(world, "log." + i);
            addLog(now - Long.parseLong(f[0]), Integer.parseInt(f[1]), f[2], f[3]);
        }
    }

    static void register(StubServer server) {
        final Hubu area = new Hubu(server);
        server.on(PacketBuilder.OP_6320, in -> area.info());
        server.on(PacketBuilder.OP_6321, area::plant);
        server.on(PacketBuilder.OP_6322, area::reapList);
        server.on(PacketBuilder.OP_6323, area::playerFarm);
        server.on(PacketBuilder.OP_6324, area::pick);
        server.on(PacketBuilder.OP_6325, in -> area.log());
        server.on(PacketBuilder.OP_6326, area::action);
    }

    /**
     * The seed table of the internal-script reply: short n + n x (short id, string name, int price,
     * int output, int salary cost, short seed item, byte flag).
     */
    static void writeSeeds(StubServer.Reply r, Properties internal) throws IOException {
        int n = StubServer.count(internal, "script.seed.");
        r.writeShort(n);
        for (int i = 1; i <= n; i++) {
            String[] f = StubServer.fields(internal, "script.seed." + i);
            r.writeShort(Short.parseShort(f[0]));
            r.writeUTF(f[1]);
            r.writeInt(Integer.parseInt(f[2]));
            r.writeInt(Integer.parseInt(f[3]));
            r.writeInt(Integer.parseInt(f[4]));
            r.writeShort(Short.parseShort(f[5]));
            r.writeByte(Integer.parseInt(f[6]));
        }
    }

    /**
     * The farm-item table of the internal-script reply: short n + n x (short id, string name, byte
     * kind, short health, int cooldown s, byte price type, byte amount, short price, short gold
     * price, short bag item).
     */
    static void writeFarmItems(StubServer.Reply r, Properties internal) throws IOException {
        int n = StubServer.count(internal, "script.farmItem.");
        r.writeShort(n);
        for (int i = 1; i <= n; i++) {
            String[] f = StubServer.fields(internal, "script.farmItem." + i);
            r.writeShort(Short.parseShort(f[0]));
            r.writeUTF(f[1]);
            r.writeByte(Integer.parseInt(f[2]));
            r.writeShort(Short.parseShort(f[3]));
            r.writeInt(Integer.parseInt(f[4]));
            r.writeByte(Integer.parseInt(f[5]));
            r.writeByte(Integer.parseInt(f[6]));
            r.writeShort(Short.parseShort(f[7]));
            r.writeShort(Short.parseShort(f[8]));
            r.writeShort(Short.parseShort(f[9]));
        }
    }

    /**
     * 0x6320: byte fertilize limit, int level-up wait s, int fertilize time s, int salary, byte
     * picks today, byte level, byte pick limit, short fertilize jade, short fertilize gold, string
     * head, byte n + n x (byte plot, short plant, empty: int loosen wait | the plot's fields), byte
     * n + n x (short item, short uses today); then the bag's farm items.
     */
    private byte[] info() throws IOException {
        long[] dept = department();
        StubServer.Reply r = ok("message.ok");
        r.writeByte(number("fertilize.limit"));
        r.writeInt((int) dept[1]);
        r.writeInt(number("fertilize.time"));
        r.writeInt(salary);
        r.writeByte(picks);
        r.writeByte((int) dept[0]);
        r.writeByte(number("harvest.limit"));
        r.writeShort(number("fertilize.jade"));
        r.writeShort(number("fertilize.gold"));
        r.writeUTF(headName(dept[2]));
        r.writeByte(plots.length);
        for (int i = 0; i < plots.length; i++) {
            Plot p = plots[i];
            r.writeByte(i);
            r.writeShort(p.plant);
            if (p.plant <= 0) {
                r.writeInt(StubServer.left(p.loosenAt));
            } else {
                writeFields(r, p);
            }
        }
        r.writeByte(uses.size());
        for (Map.Entry<Short, Integer> e : uses.entrySet()) {
            r.writeShort(e.getKey().shortValue());
            r.writeShort(e.getValue().intValue());
        }
        writeBag(r, bag.keySet());
        return r.bytes();
    }

    /** 0x6321: byte seed, byte buy (1 with salary, 0 from the bag), byte plot. */
    private byte[] plant(DataInputStream in) throws IOException {
        short seed = in.readByte();
        boolean buy = in.readByte() == 1;
        int index = in.readByte();
        String[] s = seed(seed);
        long[] dept = department();
        Plot p = index >= 0 && index < plots.length ? plots[index] : null;
        if (p == null || unlockLevel(index) > dept[0]) {
            return fail("message.locked");
        }
        if (s == null || seedLevel(seed) > dept[0]) {
            return fail("message.seedLocked");
        }
        if (p.plant > 0 || StubServer.left(p.loosenAt) > 0) {
            return fail("message.notFree");
        }
        short item = Short.parseShort(s[5]);
        int delta = 0;
        if (buy) {
            int cost = Integer.parseInt(s[4]);
            if (!s[6].equals("0")) {
                return fail("message.noSeed");
            }
            if (salary < cost) {
                return fail("message.noSalary");
            }
            salary -= cost;
        } else {
            if (held(item) <= 0) {
                return fail("message.noSeed");
            }
            bag.put(Short.valueOf(item), Integer.valueOf(held(item) - 1));
            delta = -1;
        }
        p.plant = seed;
        p.grow = number("grow." + seed);
        p.ripeAt = System.currentTimeMillis() + p.grow * 1000L;
        p.total = Integer.parseInt(s[3]);
        p.left = p.total;
        p.health = number("health.start");
        p.waterAt = 0;
        p.loosenAt = 0;
        p.fertilized = 0;
        p.fertAt = 0;
        p.removeOutput = Integer.parseInt(s[4]) / 2;
        addLog(StubServer.seconds(), 3, s[1], text("log.planted", s[1]));
        StubServer.Reply r = ok("message.planted");
        r.writeInt(salary);
        r.writeByte(index);
        writeEntry(r, p);
        r.writeShort(seed);
        r.writeInt(delta);
        return r.bytes();
    }

    /** 0x6322: byte page; byte n + n x (long id, string name, byte level, byte plots to pick). */
    private byte[] reapList(DataInputStream in) throws IOException {
        in.readByte();
        StubServer.Reply r = ok("message.ok");
        r.writeByte(others.size());
        for (Player o : others) {
            int ripe = 0;
            for (int i = 0; i < o.plots.length; i++) {
                if (pickable(o, i)) {
                    ripe++;
                }
            }
            r.writeLong(o.id);
            r.writeUTF(o.name);
            r.writeByte(o.level);
            r.writeByte(ripe);
        }
        return r.bytes();
    }

    /** 0x6323: long player; long id, string name, byte n + n plot records. */
    private byte[] playerFarm(DataInputStream in) throws IOException {
        Player o = other(in.readLong());
        if (o == null) {
            return fail("message.unknownPlayer");
        }
        StubServer.Reply r = ok("message.ok");
        r.writeLong(o.id);
        r.writeUTF(o.name);
        r.writeByte(o.plots.length);
        for (Plot p : o.plots) {
            writeEntry(r, p);
        }
        return r.bytes();
    }

    /**
     * 0x6324: byte plot, long owner. The player's own ripe plot is harvested whole; another
     * player's gives pick.amount of it while more than half is left, once per plot and up to the
     * daily limit. Reply: long owner, int salary, byte plot, the plot record.
     */
    private byte[] pick(DataInputStream in) throws IOException {
        int index = in.readByte();
        long owner = in.readLong();
        Plot p;
        String message;
        if (owner == StubServer.roleId()) {
            p = index >= 0 && index < plots.length ? plots[index] : null;
            if (p == null || p.plant <= 0 || StubServer.left(p.ripeAt) > 0) {
                return fail("message.notRipe");
            }
            String[] s = seed(p.plant);
            int income = p.left * Integer.parseInt(s[2]);
            salary += income;
            addLog(StubServer.seconds(), 2, s[1], text("log.harvested", s[1], "" + p.left, "" + income));
            empty(p);
            message = "message.harvested";
        } else {
            Player o = other(owner);
            p = o != null && index >= 0 && index < o.plots.length ? o.plots[index] : null;
            if (p == null || p.plant <= 0 || StubServer.left(p.ripeAt) > 0) {
                return fail("message.notRipe");
            }
            if (picks >= number("harvest.limit")) {
                return fail("message.pickLimit");
            }
            if (!pickable(o, index)) {
                return fail("message.picked");
            }
            String[] s = seed(p.plant);
            int amount = Math.min(number("pick.amount"), p.left);
            p.left -= amount;
            picks++;
            pickedPlots.add(owner + "/" + index);
            salary += amount * Integer.parseInt(s[2]);
            addLog(StubServer.seconds(), 4, o.name, text("log.picked", o.name, s[1], "" + amount));
            message = "message.pickedOne";
        }
        StubServer.Reply r = ok(message);
        r.writeLong(owner);
        r.writeInt(salary);
        r.writeByte(index);
        writeEntry(r, p);
        return r.bytes();
    }

    /** 0x6325: byte n + n x (long time s, byte type, string title, string text), newest first. */
    private byte[] log() throws IOException {
        StubServer.Reply r = ok("message.ok");
        r.writeByte(log.size());
        log.write(r);
        return r.bytes();
    }

    /**
     * 0x6326: byte action (0 water with an item, 1 fertilize, 3 remove), byte plot, byte item,
     * byte payment (0 the bag's item, 1 salary, 2 jade, 3 gold). Reply: int salary, byte plot, the
     * plot record, short item, short its uses today, then the bag items it changed.
     */
    private byte[] action(DataInputStream in) throws IOException {
        int action = in.readByte();
        int index = in.readByte();
        short itemId = in.readByte();
        int pay = in.readByte();
        Plot p = index >= 0 && index < plots.length ? plots[index] : null;
        if (p == null || p.plant <= 0 || (action != 3 && StubServer.left(p.ripeAt) <= 0)) {
            return fail("message.notGrowing");
        }
        String name = seed(p.plant)[1];
        Set<Short> changed = new HashSet<Short>();
        short slot = 0;
        String message;
        if (action == 0) {
            String[] item = farmItem(itemId);
            if (item == null) {
                return fail("message.unknownItem");
            }
            if (p.health >= 100) {
                return fail("message.healthy");
            }
            if (StubServer.left(p.waterAt) > 0) {
                return fail("message.waterWait");
            }
            short bagItem = Short.parseShort(item[9]);
            int amount = Integer.parseInt(item[6]);
            int price = Integer.parseInt(item[7]);
            int goldPrice = Integer.parseInt(item[8]);
            boolean salaryPrice = item[5].equals("1");
            if (pay == 0) {
                if (held(bagItem) <= 0) {
                    return fail("message.noItem");
                }
                amount = 0;
            } else if (pay == 1 && salaryPrice) {
                if (salary < price) {
                    return fail("message.noSalary");
                }
                salary -= price;
            } else if (pay == 2 && !salaryPrice) {
                if (held(JADE) < price) {
                    return fail("message.noJade");
                }
                bag.put(Short.valueOf(JADE), Integer.valueOf(held(JADE) - price));
                changed.add(Short.valueOf(JADE));
            } else if (pay == 3 && !salaryPrice) {
                if (gold < goldPrice) {
                    return fail("message.noGold");
                }
                gold -= goldPrice;
            } else {
                return fail("message.unknownItem");
            }
            bag.put(Short.valueOf(bagItem), Integer.valueOf(held(bagItem) + amount - 1));
            changed.add(Short.valueOf(bagItem));
            p.health = Math.min(100, p.health + Integer.parseInt(item[3]));
            p.waterAt = System.currentTimeMillis() + Integer.parseInt(item[4]) * 1000L;
            slot = itemId;
            Integer used = uses.get(Short.valueOf(slot));
            uses.put(Short.valueOf(slot), Integer.valueOf(used == null ? 1 : used.intValue() + 1));
            addLog(StubServer.seconds(), 5, name, text("log.watered", name, item[1], "" + p.health));
            message = "message.watered";
        } else if (action == 1) {
            if (p.fertilized >= number("fertilize.limit")) {
                return fail("message.fertilizeLimit");
            }
            if (StubServer.left(p.fertAt) > 0) {
                return fail("message.fertilizeWait");
            }
            if (pay == 2) {
                if (held(JADE) < number("fertilize.jade")) {
                    return fail("message.noJade");
                }
                bag.put(Short.valueOf(JADE), Integer.valueOf(held(JADE) - number("fertilize.jade")));
                changed.add(Short.valueOf(JADE));
            } else {
                if (gold < number("fertilize.gold")) {
                    return fail("message.noGold");
                }
                gold -= number("fertilize.gold");
            }
            p.fertilized++;
            p.fertAt = System.currentTimeMillis() + number("fertilize.wait") * 1000L;
            p.ripeAt = Math.max(System.currentTimeMillis(), p.ripeAt - number("fertilize.time") * 1000L);
            addLog(StubServer.seconds(), 6, name, text("log.fertilized", name));
            message = "message.fertilized";
        } else if (action == 3) {
            salary += p.removeOutput;
            addLog(StubServer.seconds(), 1, name, text("log.removed", name, "" + p.removeOutput));
            empty(p);
            message = "message.removed";
        } else {
            return fail("message.unknownItem");
        }
        StubServer.Reply r = ok(message);
        r.writeInt(salary);
        r.writeByte(index);
        writeEntry(r, p);
        Integer used = uses.get(Short.valueOf(slot));
        r.writeShort(slot);
        r.writeShort(used == null ? 0 : used.intValue());
        writeBag(r, changed);
        return r.bytes();
    }

    /** A plot record: short plant, then its fields. */
    private void writeEntry(StubServer.Reply r, Plot p) throws IOException {
        r.writeShort(p.plant);
        writeFields(r, p);
    }

    /**
     * int grow time s, int ripe in s, short left, short total, byte health, int water wait s, int
     * loosen wait s, short fertilized, int fertilize wait s, short remove output.
     */
    private void writeFields(StubServer.Reply r, Plot p) throws IOException {
        r.writeInt(p.plant > 0 ? p.grow : 0);
        r.writeInt(p.plant > 0 ? StubServer.left(p.ripeAt) : 0);
        r.writeShort(p.left);
        r.writeShort(p.total);
        r.writeByte(p.health);
        r.writeInt(StubServer.left(p.waterAt));
        r.writeInt(StubServer.left(p.loosenAt));
        r.writeShort(p.fertilized);
        r.writeInt(StubServer.left(p.fertAt));
        r.writeShort(p.removeOutput);
    }

    /** As the bag reads it: short n + n x (short item, int held, string name, short icon). */
    private void writeBag(StubServer.Reply r, Set<Short> items) throws IOException {
        r.writeShort(items.size());
        for (Short item : items) {
            String[] f = item.shortValue() == JADE ? StubServer.fields(internal, "item." + JADE) : StubServer.fields(world, "item." + item);
            StubServer.writeItem(r, item.shortValue(), held(item.shortValue()), f[1], Short.parseShort(f[2]));
        }
    }

    private void empty(Plot p) {
        p.plant = 0;
        p.grow = 0;
        p.ripeAt = 0;
        p.left = 0;
        p.total = 0;
        p.health = 0;
        p.waterAt = 0;
        p.fertilized = 0;
        p.fertAt = 0;
        p.removeOutput = 0;
        p.loosenAt = System.currentTimeMillis() + number("loosen") * 1000L;
    }

    /** Another player's ripe plot with more than half left that this player has not picked yet. */
    private boolean pickable(Player o, int index) {
        Plot p = o.plots[index];
        return p.plant > 0 && StubServer.left(p.ripeAt) <= 0 && p.left * 2 > p.total && !pickedPlots.contains(o.id + "/" + index);
    }

    /** "plant,ripe in s,left,health" per plot, "|" between plots; an empty plot is "0". */
    private Plot[] readPlots(String[] entries) {
        Plot[] result = new Plot[entries.length];
        for (int i = 0; i < entries.length; i++) {
            String[] f = entries[i].split(",");
            Plot p = new Plot();
            p.plant = Short.parseShort(f[0].trim());
            if (p.plant > 0) {
                String[] s = seed(p.plant);
                p.grow = number("grow." + p.plant);
                int ripeIn = Integer.parseInt(f[1].trim());
                p.ripeAt = System.currentTimeMillis() + ripeIn * 1000L;
                p.left = Integer.parseInt(f[2].trim());
                p.total = Integer.parseInt(s[3]);
                p.health = Integer.parseInt(f[3].trim());
                p.removeOutput = Integer.parseInt(s[4]) / 2;
            }
            result[i] = p;
        }
        return result;
    }

    /** The level of 户部 at which a plot opens, from the plot table (level, plots open). */
    private int unlockLevel(int index) {
        int best = -1;
        for (String pair : StubServer.fields(internal, "script.plots")) {
            String[] f = pair.split(",");
            int level = Integer.parseInt(f[0].trim());
            if (Integer.parseInt(f[1].trim()) > index && (best == -1 || level < best)) {
                best = level;
            }
        }
        return best;
    }

    private int seedLevel(short seed) {
        for (String pair : StubServer.fields(internal, "script.seeds")) {
            String[] f = pair.split(",");
            if (Short.parseShort(f[0].trim()) == seed) {
                return Integer.parseInt(f[1].trim());
            }
        }
        return 1;
    }

    /** {level, level-up wait s, head officer id} of 户部, from the department reply (0x6300). */
    private long[] department() throws IOException {
        long[] d = Internal.departmentReply(server, FARM);
        return d != null ? d : new long[]{1, 0, 0};
    }

    private String headName(long id) {
        for (int i = 1; internal.getProperty("officer." + i) != null; i++) {
            String[] f = StubServer.fields(internal, "officer." + i);
            if (Long.parseLong(f[0]) == id) {
                return f[2];
            }
        }
        return "";
    }

    private String[] seed(short id) {
        return StubServer.find(internal, "script.seed.", id);
    }

    private String[] farmItem(short id) {
        return StubServer.find(internal, "script.farmItem.", id);
    }

    private Player other(long id) {
        for (Player o : others) {
            if (o.id == id) {
                return o;
            }
        }
        return null;
    }

    private int held(short item) {
        Integer n = bag.get(Short.valueOf(item));
        return n == null ? 0 : n.intValue();
    }

    private void addLog(long time, int type, String title, String text) {
        log.add(time, type, title, text);
    }

    /** The world's text under name with {0}, {1}, ... replaced by the values. */
    private String text(String name, String... values) {
        return StubServer.text(world, name, values);
    }

    private StubServer.Reply ok(String message) throws IOException {
        return StubServer.reply(world, 0, message);
    }

    private byte[] fail(String message) throws IOException {
        return StubServer.fail(world, message);
    }

    private int number(String name) {
        return StubServer.number(world, name);
    }
}
