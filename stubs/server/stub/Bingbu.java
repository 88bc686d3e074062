// Stands in for the game server's 兵部 (soldier ministry) timed states: 0x6350 the states with the
// salary stock and prices, 0x6351 activating or extending a state (paid from the salary stock or
// in gold, less the discount) and cancelling one. The states come from
// stubs/server/world/bingbu.properties, the starting salary stock and gold from internal.properties;
// changes stay in memory, so the next reply shows them.
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import valneRen.packet.PacketBuilder;

final class Bingbu {
    private static final class State {
        short id;
        String name;
        long expiry;
        short icon;
    }

    private final Properties world;
    private final List<State> states = new ArrayList<State>();
    private int salary;
    private long gold;

    private Bingbu(Properties world, Properties internal) {
        this.world = world;
        for (int i = 1; world.getProperty("state." + i) != null; i++) {
            String[] f = StubServer.fields(world, "state." + i);
            State s = new State();
            s.id = Short.parseShort(f[0]);
            s.name = f[1];
            s.expiry = StubServer.at(Integer.parseInt(f[2]));
            s.icon = Short.parseShort(f[3]);
            states.add(s);
        }
        salary = StubServer.number(internal, "player.salary");
        gold = Long.parseLong(internal.getProperty("player.gold").trim());
    }

    static void register(StubServer server) {
        final Bingbu area = new Bingbu(server.world("bingbu"), server.world("internal"));
        server.on(PacketBuilder.OP_6350, in -> area.info());
        server.on(PacketBuilder.OP_6351, area::refresh);
    }

    /** 0x6350: the states block. */
    private byte[] info() throws IOException {
        StubServer.Reply r = reply(0, "message.ok");
        writeStates(r);
        return r.bytes();
    }

    /** 0x6351: byte kind (0 activate or extend, 1 cancel), byte payment (0 salary, 1 gold), short state. */
    private byte[] refresh(DataInputStream in) throws IOException {
        byte kind = in.readByte();
        byte payment = in.readByte();
        short id = in.readShort();
        State s = null;
        for (State each : states) {
            if (each.id == id) {
                s = each;
            }
        }
        if (s == null) {
            return reply(-1, "message.unknown").bytes();
        }
        long now = System.currentTimeMillis();
        boolean active = s.expiry > now;
        String message;
        if (kind == 1) {
            if (!active) {
                return reply(-1, "message.notActive").bytes();
            }
            s.expiry = 0L;
            message = "message.cancelled";
        } else {
            if (!active && activeCount(now) >= number("maxActive")) {
                return reply(-1, "message.full").bytes();
            }
            int price = (payment == 0 ? number("cost.salary") : number("cost.gold")) * (100 - number("discount")) / 100;
            if (payment == 0) {
                if (salary < price) {
                    return reply(-1, "message.noSalary").bytes();
                }
                salary -= price;
            } else {
                if (gold < price) {
                    return reply(-1, "message.noGold").bytes();
                }
                gold -= price;
            }
            s.expiry = (active ? s.expiry : now) + number("duration") * 1000L;
            message = active ? "message.extended" : "message.activated";
        }
        StubServer.Reply r = reply(0, message);
        writeStates(r);
        r.writeLong(gold);
        return r.bytes();
    }

    /**
     * int salary stock, short salary price, short gold price, byte states active at most, int
     * discount, byte n + n x (short id, string name, int seconds left (0 inactive), short icon).
     */
    private void writeStates(StubServer.Reply r) throws IOException {
        long now = System.currentTimeMillis();
        r.writeInt(salary);
        r.writeShort(number("cost.salary"));
        r.writeShort(number("cost.gold"));
        r.writeByte(number("maxActive"));
        r.writeInt(number("discount"));
        r.writeByte(states.size());
        for (State s : states) {
            r.writeShort(s.id);
            r.writeUTF(s.name);
            r.writeInt(s.expiry > now ? (int) ((s.expiry - now + 999) / 1000) : 0);
            r.writeShort(s.icon);
        }
    }

    private int activeCount(long now) {
        int n = 0;
        for (State s : states) {
            if (s.expiry > now) {
                n++;
            }
        }
        return n;
    }

    private StubServer.Reply reply(int code, String message) throws IOException {
        return StubServer.reply(world, code, message);
    }

    private int number(String name) {
        return StubServer.number(world, name);
    }
}
