// Stands in for the game server's 刑部 (inciting other players' officers): requests 0x6366-0x6368
// and the 刑部 use of an item (0x6307 whose owner is a roster, not the player) are answered from
// stubs/server/world/xingbu.properties. Using an item lowers the target's loyalty and counts the
// incite, giving up drops the target, and using a roster lists its officers; each is logged. The
// department level, its cooldown and the salary stock are asked of the internal-affairs area, as
// its own replies give them.
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import valneRen.packet.PacketBuilder;

final class Xingbu {
    private static final short JUSTICE = 6;

    private static final class Officer {
        long id;
        long roster;
        String title;
        String name;
        int level;
        short icon;
        short[] jobs;
        short[] skills;
        short specialty;
        int loyalty;
        int incited;
    }

    private static final class Roster {
        long id;
        String name;
        String belongs;
        int held;
    }

    private final StubServer server;
    private final Properties world;
    private final Properties internal;
    private final List<Officer> officers = new ArrayList<Officer>();
    private final List<Roster> rosters = new ArrayList<Roster>();
    private final StubServer.Log log = new StubServer.Log();
    private final Map<Short, Integer> items = new HashMap<Short, Integer>();
    private final Officer[] slots;
    private int incitedToday;

    private Xingbu(StubServer server) {
        this.server = server;
        world = server.world("xingbu");
        internal = server.world("internal");
        for (int i = 1; world.getProperty("officer." + i) != null; i++) {
            String[] f = StubServer.fields(world, "officer." + i);
            Officer o = new Officer();
            o.id = Long.parseLong(f[0]);
            o.roster = Long.parseLong(f[1]);
            o.title = f[2];
            o.name = f[3];
            o.level = Integer.parseInt(f[4]);
            o.icon = Short.parseShort(f[5]);
            o.jobs = Internal.shorts(f[6]);
            o.skills = Internal.shorts(f[7]);
            o.specialty = Short.parseShort(f[8]);
            o.loyalty = Integer.parseInt(f[9]);
            officers.add(o);
        }
        for (int i = 1; world.getProperty("roster." + i) != null; i++) {
            String[] f = StubServer.fields(world, "roster." + i);
            Roster r = new Roster();
            r.id = Long.parseLong(f[0]);
            r.name = f[1];
            r.belongs = f[2];
            r.held = Integer.parseInt(f[3]);
            rosters.add(r);
        }
        long now = StubServer.seconds();
        for (int i = 1; world.getProperty("log." + i) != null; i++) {
            String[] f = StubServer.fields(world, "log." + i);
            addLog(now - Long.parseLong(f[0]), Integer.parseInt(f[1]), f[2], f[3]);
        }
        for (int i = 1; internal.getProperty("script.punish." + i) != null; i++) {
            short item = Short.parseShort(StubServer.fields(internal, "script.punish." + i)[0]);
            String[] held = StubServer.fields(internal, "item." + item);
            if (held.length > 0) {
                items.put(Short.valueOf(item), Integer.valueOf(held[0]));
            }
        }
        slots = new Officer[number("slots")];
        String[] listed = StubServer.fields(world, "targets");
        for (int i = 0; i < listed.length && i < slots.length; i++) {
            slots[i] = officer(Long.parseLong(listed[i]));
        }
    }

    static void register(StubServer server) {
        final Xingbu area = new Xingbu(server);
        final StubServer.Handler internalUse = server.handler(PacketBuilder.OP_6307);
        server.on(PacketBuilder.OP_6366, in -> area.info());
        server.on(PacketBuilder.OP_6367, area::useRoster);
        server.on(PacketBuilder.OP_6368, in -> area.log());
        server.on(PacketBuilder.OP_6307, in -> {
            in.mark(64);
            in.skipBytes(4);
            long owner = in.readLong();
            in.reset();
            return owner != StubServer.roleId() || internalUse == null ? area.useItem(in) : internalUse.handle(in);
        });
    }

    /**
     * 0x6366: byte level, int cooldown left (s), int delay, int salary stock, byte incites today,
     * byte daily maximum (the level), byte maximum per officer, the targets, the rosters.
     */
    private byte[] info() throws IOException {
        int[] dept = department();
        StubServer.Reply r = new StubServer.Reply();
        r.writeByte(0);
        r.writeUTF("");
        r.writeByte(dept[0]);
        r.writeInt(dept[1]);
        r.writeInt(0);
        r.writeInt(salary());
        r.writeByte(incitedToday);
        r.writeByte(dept[0]);
        r.writeByte(number("incite.perOfficer"));
        writeTargets(r);
        writeRosters(r);
        return r.bytes();
    }

    /** 0x6367: long roster. Its officers not yet listed fill the free slots. */
    private byte[] useRoster(DataInputStream in) throws IOException {
        Roster roster = roster(in.readLong());
        String message;
        int result = -1;
        if (roster == null) {
            message = "message.unknownRoster";
        } else if (roster.held <= 0) {
            message = "message.noRoster";
        } else {
            int added = 0;
            for (Officer o : officers) {
                int free = freeSlot();
                if (o.roster == roster.id && o.loyalty > 0 && slotOf(o) < 0 && free >= 0) {
                    slots[free] = o;
                    added++;
                }
            }
            if (added == 0) {
                message = freeSlot() < 0 ? "message.noSlot" : "message.rosterListed";
            } else {
                roster.held--;
                result = 0;
                message = "message.rosterUsed";
                addLog(StubServer.seconds(), 2, roster.name, text("log.roster", roster.belongs, "" + added));
            }
        }
        StubServer.Reply r = StubServer.reply(world, result, message);
        writeTargets(r);
        writeRosters(r);
        return r.bytes();
    }

    /** 0x6368: short n + n x (long time s, byte level, string subject, string detail), newest first. */
    private byte[] log() throws IOException {
        StubServer.Reply r = new StubServer.Reply();
        r.writeShort(log.size());
        log.write(r);
        return r.bytes();
    }

    /**
     * 0x6307 on a target: short item, short count, long roster, long officer, byte mode (0 use the
     * item, 1 give the target up). The reply is type 1: incites today and the targets.
     */
    private byte[] useItem(DataInputStream in) throws IOException {
        short item = in.readShort();
        short count = in.readShort();
        long owner = in.readLong();
        long id = in.readLong();
        boolean giveUp = in.readByte() == 1;
        Officer o = officer(id);
        int slot = o == null ? -1 : slotOf(o);
        Integer held = items.get(Short.valueOf(item));
        String message;
        if (slot < 0) {
            return failedUse(owner, "message.unknownTarget");
        }
        if (giveUp) {
            slots[slot] = null;
            message = "message.givenUp";
            addLog(StubServer.seconds(), 2, o.name, text("log.givenUp", o.title, o.name));
        } else {
            if (held == null || held.intValue() < count || count <= 0) {
                return failedUse(owner, "message.noItem");
            }
            if (incitedToday >= department()[0]) {
                return failedUse(owner, "message.dailyMax");
            }
            if (o.incited >= number("incite.perOfficer")) {
                return failedUse(owner, "message.officerMax");
            }
            items.put(Short.valueOf(item), Integer.valueOf(held.intValue() - count));
            o.loyalty = Math.max(0, o.loyalty - loss(item) * count);
            o.incited++;
            incitedToday++;
            if (o.loyalty == 0) {
                slots[slot] = null;
                message = "message.incited";
                addLog(StubServer.seconds(), 0, o.name, text("log.incited", o.title, o.name));
            } else {
                message = "message.used";
                addLog(StubServer.seconds(), 1, o.name, text("log.used", o.name, "" + o.loyalty));
            }
        }
        StubServer.Reply r = StubServer.reply(world, 0, message);
        writeItem(r, item);
        r.writeLong(owner);
        r.writeLong(id);
        r.writeByte(o.loyalty);
        r.writeByte(1);
        r.writeByte(incitedToday);
        writeTargets(r);
        return r.bytes();
    }

    /** A refused use: no item change, no officer, and type 0 with no department. */
    private byte[] failedUse(long owner, String message) throws IOException {
        StubServer.Reply r = StubServer.reply(world, -1, message);
        r.writeShort(0);
        r.writeLong(owner);
        r.writeLong(0);
        r.writeByte(0);
        r.writeByte(0);
        return r.bytes();
    }

    /**
     * short slots, then per slot long -1 when empty, else long id, long roster, string belongs,
     * string title, string name, byte level, short icon, byte n + n x short jobs, byte n + n x
     * short skills, short specialty, byte loyalty, byte incites.
     */
    private void writeTargets(StubServer.Reply r) throws IOException {
        r.writeShort(slots.length);
        for (Officer o : slots) {
            if (o == null) {
                r.writeLong(-1);
                continue;
            }
            r.writeLong(o.id);
            r.writeLong(o.roster);
            r.writeUTF(roster(o.roster) == null ? "" : roster(o.roster).belongs);
            r.writeUTF(o.title);
            r.writeUTF(o.name);
            r.writeByte(o.level);
            r.writeShort(o.icon);
            Internal.writeShorts(r, o.jobs);
            Internal.writeShorts(r, o.skills);
            r.writeShort(o.specialty);
            r.writeByte(o.loyalty);
            r.writeByte(o.incited);
        }
    }

    /** short n, then per roster long id, string name, string belongs, byte officers, short held. */
    private void writeRosters(StubServer.Reply r) throws IOException {
        r.writeShort(rosters.size());
        for (Roster roster : rosters) {
            int members = 0;
            for (Officer o : officers) {
                if (o.roster == roster.id) {
                    members++;
                }
            }
            r.writeLong(roster.id);
            r.writeUTF(roster.name);
            r.writeUTF(roster.belongs);
            r.writeByte(members);
            r.writeShort(roster.held);
        }
    }

    /** The item the use changed, as the bag reads it: short n + (short item, int held, string name, short icon). */
    private void writeItem(StubServer.Reply r, short item) throws IOException {
        StubServer.writeHeld(r, items, internal, item);
    }

    /** {level, cooldown left in s} of 刑部, from the internal-affairs department reply (0x6300). */
    private int[] department() throws IOException {
        long[] d = Internal.departmentReply(server, JUSTICE);
        return d == null ? new int[]{0, 0} : new int[]{(int) d[0], (int) d[1]};
    }

    /** The salary stock, from the internal-affairs base-info reply (0x6301). */
    private int salary() throws IOException {
        DataInputStream in = server.ask(PacketBuilder.OP_6301);
        in.readByte();
        in.readUTF();
        in.readByte();
        in.readShort();
        in.readShort();
        in.readShort();
        return in.readInt();
    }

    private int loss(short item) {
        String[] f = StubServer.find(internal, "script.punish.", item);
        return f == null ? 0 : Integer.parseInt(f[3]);
    }

    private void addLog(long time, int level, String subject, String detail) {
        log.add(time, level, subject, detail);
    }

    /** The world's text under name with {0}, {1}, ... replaced by the values. */
    private String text(String name, String... values) {
        return StubServer.text(world, name, values);
    }

    private int freeSlot() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                return i;
            }
        }
        return -1;
    }

    private int slotOf(Officer o) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == o) {
                return i;
            }
        }
        return -1;
    }

    private Officer officer(long id) {
        for (Officer o : officers) {
            if (o.id == id) {
                return o;
            }
        }
        return null;
    }

    private Roster roster(long id) {
        for (Roster r : rosters) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    private int number(String name) {
        return StubServer.number(world, name);
    }
}
