// Stands in for the game server's 工部 houses: requests 0x6360-0x6362 are answered from
// stubs/server/world/gongbu.properties (the houses, the generals' roster details) and the house
// tables of the internal-affairs world (script.house.*, which the internal-script reply also sends,
// and script.slotCodes, the 工部 level each house needs). Building, upgrading, repairing and
// rewarding change that world in memory, so the next reply shows the change; a build or upgrade
// ends when its time has passed. The 工部 level, the officers and the salary stock are the
// internal-affairs area's; the generals are the treasure world's army roster; gold starts from the
// internal-affairs world and is kept here.
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Properties;

import valneRen.packet.PacketBuilder;

final class Gongbu {
    private static final short WORKS = 5;

    private static final class House {
        int level;
        int built;
        long readyAt;
        long repairedUntil;
        int kind;
        long target;
    }

    private final Properties world;
    private final Properties internal;
    private final Properties army;
    private final House[] houses;
    private int gold;

    private Gongbu(StubServer server) {
        world = server.world("gongbu");
        internal = server.world("internal");
        army = server.world("treasure");
        houses = new House[StubServer.count(world, "house.")];
        for (int i = 0; i < houses.length; i++) {
            String[] f = StubServer.fields(world, "house." + (i + 1));
            House h = new House();
            h.level = Integer.parseInt(f[0]);
            h.built = Integer.parseInt(f[1]);
            h.readyAt = StubServer.at(Integer.parseInt(f[2]));
            h.repairedUntil = StubServer.at(Integer.parseInt(f[3]));
            h.kind = Integer.parseInt(f[4]);
            h.target = Long.parseLong(f[5]);
            houses[i] = h;
        }
        gold = StubServer.number(internal, "player.gold");
    }

    static void register(StubServer server) {
        final Gongbu area = new Gongbu(server);
        server.on(PacketBuilder.OP_6360, in -> area.info());
        server.on(PacketBuilder.OP_6361, area::levelUp);
        server.on(PacketBuilder.OP_6362, area::reward);
    }

    /**
     * The house-level table of the internal-script reply: byte n + n x (byte level, short upgrade
     * cost, short build minutes, short repair cost, short repair gold, string description).
     */
    static void writeRanks(StubServer.Reply r, Properties internal) throws IOException {
        int n = StubServer.count(internal, "script.house.");
        r.writeByte(n);
        for (int i = 1; i <= n; i++) {
            String[] f = StubServer.fields(internal, "script.house." + i);
            r.writeByte(Integer.parseInt(f[0]));
            for (int j = 1; j <= 4; j++) {
                r.writeShort(Short.parseShort(f[j]));
            }
            r.writeUTF(f[5]);
        }
    }

    /**
     * 0x6360: int salary, int repair discount %, int build time cut s, byte n + n x (byte -1 for an
     * empty house | the house record); then the generals' roster.
     */
    private byte[] info() throws IOException {
        StubServer.Reply r = ok("message.ok");
        r.writeInt(Internal.addSalary(0));
        r.writeInt(number("discount"));
        r.writeInt(number("time.cut"));
        r.writeByte(houses.length);
        for (int i = 0; i < houses.length; i++) {
            House h = house(i);
            if (h.level <= 0 && h.readyAt == 0) {
                r.writeByte(-1);
            } else {
                writeHouse(r, i);
            }
        }
        int n = generals();
        r.writeByte(n);
        for (int i = 0; i < n; i++) {
            String[] general = StubServer.fields(army, "general." + i);
            String[] detail = StubServer.fields(world, "general." + general[0]);
            r.writeLong(Long.parseLong(general[0]));
            r.writeShort(Short.parseShort(general[1]));
            r.writeUTF(general[2]);
            r.writeShort(Short.parseShort(detail[0]));
            r.writeByte(Integer.parseInt(detail[1]));
            r.writeShort(Short.parseShort(detail[2]));
            r.writeUTF(detail[3]);
            r.writeInt(Integer.parseInt(detail[4]));
        }
        return r.bytes();
    }

    /**
     * 0x6361: byte house, byte action (0 build or upgrade, 1 repair), byte payment (repair: 0 salary
     * stock, 1 gold). Reply: the house record, long gold, int salary.
     */
    private byte[] levelUp(DataInputStream in) throws IOException {
        int index = in.readByte();
        int action = in.readByte();
        boolean inGold = in.readByte() == 1;
        if (index < 0 || index >= houses.length) {
            return fail("message.unknownHouse");
        }
        House h = house(index);
        String message;
        if (action == 0) {
            if (unlockLevel(index) > worksLevel()) {
                return fail("message.locked");
            }
            if (h.readyAt != 0) {
                return fail("message.busy");
            }
            String[] next = rank(h.level + 1);
            if (next == null) {
                return fail("message.maxLevel");
            }
            int cost = Integer.parseInt(next[1]);
            if (Internal.addSalary(0) < cost) {
                return fail("message.noSalary");
            }
            Internal.addSalary(-cost);
            h.readyAt = StubServer.at(Math.max(1, Integer.parseInt(next[2]) * 60 - number("time.cut")));
            if (h.level == 0) {
                h.level = 1;
                h.built = 0;
                message = "message.building";
            } else {
                message = "message.upgrading";
            }
        } else {
            if (h.built == 0) {
                return fail("message.notBuilt");
            }
            if (h.target <= 0) {
                return fail("message.noTarget");
            }
            String[] row = rank(h.level);
            int cost = Integer.parseInt(row[inGold ? 4 : 3]) * (100 - number("discount")) / 100;
            if (inGold ? gold < cost : Internal.addSalary(0) < cost) {
                return fail(inGold ? "message.noGold" : "message.noSalary");
            }
            if (inGold) {
                gold -= cost;
            } else {
                Internal.addSalary(-cost);
            }
            long from = Math.max(h.repairedUntil, System.currentTimeMillis());
            h.repairedUntil = from + number("repair.minutes") * 60000L;
            message = "message.repaired";
        }
        StubServer.Reply r = ok(message);
        writeHouse(r, index);
        r.writeLong(gold);
        r.writeInt(Internal.addSalary(0));
        return r.bytes();
    }

    /** 0x6362: byte house, byte kind (0 officer, 1 general), long target. Reply: the house record. */
    private byte[] reward(DataInputStream in) throws IOException {
        int index = in.readByte();
        int kind = in.readByte();
        long target = in.readLong();
        if (index < 0 || index >= houses.length) {
            return fail("message.unknownHouse");
        }
        House h = house(index);
        if (h.built == 0) {
            return fail("message.notBuilt");
        }
        if (targetName(kind, target) == null) {
            return fail("message.unknownTarget");
        }
        for (House other : houses) {
            if (other != h && other.target == target) {
                return fail("message.granted");
            }
        }
        h.kind = kind;
        h.target = target;
        StubServer.Reply r = ok("message.rewarded");
        writeHouse(r, index);
        return r.bytes();
    }

    /**
     * The house record: byte index, byte kind, byte level, long target, string target name, byte
     * built, int build or upgrade seconds left, int repair seconds left.
     */
    private void writeHouse(StubServer.Reply r, int index) throws IOException {
        House h = houses[index];
        r.writeByte(index);
        String name = h.target > 0 ? targetName(h.kind, h.target) : null;
        r.writeByte(h.kind);
        r.writeByte(h.level);
        r.writeLong(h.target);
        r.writeUTF(name == null ? "" : name);
        r.writeByte(h.built);
        r.writeInt(StubServer.left(h.readyAt));
        r.writeInt(StubServer.left(h.repairedUntil));
    }

    /** The house with a build or upgrade whose time has passed finished. */
    private House house(int index) {
        House h = houses[index];
        if (h.readyAt != 0 && h.readyAt <= System.currentTimeMillis()) {
            if (h.built == 0) {
                h.built = 1;
            } else {
                h.level++;
            }
            h.readyAt = 0;
        }
        return h;
    }

    /** The name of an officer (kind 0) or general (kind 1), null when there is none. */
    private String targetName(int kind, long id) {
        if (kind == 0) {
            Internal.Officer o = Internal.officerOf(id);
            return o == null ? null : o.name;
        } else if (kind == 1) {
            int n = generals();
            for (int i = 0; i < n; i++) {
                String[] general = StubServer.fields(army, "general." + i);
                if (Long.parseLong(general[0]) == id) {
                    return general[2];
                }
            }
        }
        return null;
    }

    /** The house-level row of a level, null past the table. */
    private String[] rank(int level) {
        for (int i = 1; internal.getProperty("script.house." + i) != null; i++) {
            String[] f = StubServer.fields(internal, "script.house." + i);
            if (Integer.parseInt(f[0]) == level) {
                return f;
            }
        }
        return null;
    }

    /** The 工部 level a house needs: its slot code, or its number past the code table. */
    private int unlockLevel(int index) {
        String[] codes = StubServer.fields(internal, "script.slotCodes");
        return index < codes.length ? Integer.parseInt(codes[index]) : index + 1;
    }

    /** The 工部 level, the internal-affairs area's. */
    private static int worksLevel() {
        Internal.Dept d = Internal.departmentOf(WORKS);
        return d == null ? 0 : d.level;
    }

    private StubServer.Reply ok(String message) throws IOException {
        return StubServer.reply(world, 0, message);
    }

    private byte[] fail(String message) throws IOException {
        return StubServer.fail(world, message);
    }

    /** The generals of the treasure world's army roster, general.0 to general.<count - 1>. */
    private int generals() {
        return Integer.parseInt(army.getProperty("general.count", "0").trim());
    }

    private int number(String name) {
        return StubServer.number(world, name);
    }
}
