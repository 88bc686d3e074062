// Stands in for the game server's internal affairs (吏部 and the department table): requests
// 0x6300-0x6308, 0x6311 and the department help texts (0x6010) are answered from
// stubs/server/world/internal.properties, and recruit, dismiss, salary, item use, rename,
// appointment, department level-up and candidate refresh change that world in memory, so the next
// reply shows the change.
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import valneRen.packet.PacketBuilder;

/**
 * Builds one in-memory world from the internal properties at construction (officers, a candidate
 * pool, departments, bag items, alert ids, salary stock and gold), then answers each registered
 * opcode. Each handler reads or changes those lists and counters, then writes a StubServer.Reply,
 * or a failure reply keyed by a message property. register creates the single instance and stores
 * it in the static current field, which static helpers such as officerOf, addSalary and addExp
 * read, so register must run before any of them. Candidates are drawn up to three at a time,
 * cycling through the pool from a saved index and skipping ids already among the officers.
 * Department levels, the capacity list and the level tables under script.dept drive the level-up,
 * unlock and recruit-limit checks.
 */
final class Internal {
    private static final short MAIN = 1;
    private static final short RITES = 3;
    private static final short WAR = 4;
    private static final short WORKS = 5;
    private static final short JUSTICE = 6;
    private static final short JADE = 399;

    static final class Officer {
        long id;
        short head;
        String name;
        int level;
        int loyalty;
        int exp;
        int expTime;
        int loyaltyTime;
        short[] jobs;
        short[] skills;
        short specialty;
        short post;
        int task;
        int paid;
        short salary;
        int subverted;
        boolean recruited;
    }

    static final class Dept {
        short key;
        String name;
        int unlock;
        int level;
        long head;
        int badge;
        long readyAt;
        int appointAt;
    }

    private final Properties world;
    private final List<Officer> officers = new ArrayList<Officer>();
    private final List<Officer> pool = new ArrayList<Officer>();
    private final List<Officer> candidates = new ArrayList<Officer>();
    private final List<Dept> depts = new ArrayList<Dept>();
    private final Map<Short, Integer> items = new HashMap<Short, Integer>();
    private final long[] alerts;
    private int salary;
    private int gold;
    private int refreshes;
    private int nextCandidate;

    private Internal(Properties world) {
        this.world = world;
        int now = seconds();
        for (int i = 1; world.getProperty("officer." + i) != null; i++) {
            String[] f = fields("officer." + i);
            Officer o = new Officer();
            o.id = Long.parseLong(f[0]);
            o.head = Short.parseShort(f[1]);
            o.name = f[2];
            o.level = Integer.parseInt(f[3]);
            o.loyalty = Integer.parseInt(f[4]);
            o.exp = Integer.parseInt(f[5]);
            o.jobs = shorts(f[6]);
            o.skills = shorts(f[7]);
            o.specialty = Short.parseShort(f[8]);
            o.post = Short.parseShort(f[9]);
            o.task = Integer.parseInt(f[10]);
            o.paid = Integer.parseInt(f[11]);
            o.salary = Short.parseShort(f[12]);
            o.subverted = Integer.parseInt(f[13]);
            o.expTime = now;
            o.loyaltyTime = now;
            officers.add(o);
        }
        for (int i = 1; world.getProperty("candidate." + i) != null; i++) {
            String[] f = fields("candidate." + i);
            Officer o = new Officer();
            o.id = Long.parseLong(f[0]);
            o.head = Short.parseShort(f[1]);
            o.name = f[2];
            o.level = Integer.parseInt(f[3]);
            o.jobs = shorts(f[4]);
            o.skills = shorts(f[5]);
            o.specialty = Short.parseShort(f[6]);
            o.salary = Short.parseShort(f[7]);
            pool.add(o);
        }
        drawCandidates();
        for (int i = 1; world.getProperty("dept." + i) != null; i++) {
            String[] f = fields("dept." + i);
            Dept d = new Dept();
            d.key = Short.parseShort(f[0]);
            d.name = f[1];
            d.unlock = Integer.parseInt(f[2]);
            d.level = Integer.parseInt(f[3]);
            d.head = Long.parseLong(f[4]);
            d.badge = Integer.parseInt(f[5]);
            int wait = Integer.parseInt(f[6]);
            d.readyAt = StubServer.at(wait);
            depts.add(d);
        }
        StubServer.readItems(world, items);
        String alertText = world.getProperty("alerts", "").trim();
        String[] alertIds = alertText.length() == 0 ? new String[0] : alertText.split(",");
        alerts = new long[alertIds.length];
        for (int i = 0; i < alerts.length; i++) {
            alerts[i] = Long.parseLong(alertIds[i].trim());
        }
        salary = number("player.salary");
        gold = number("player.gold");
    }

    static void register(StubServer server) {
        final Internal area = new Internal(server.world("internal"));
        current = area;
        server.on(PacketBuilder.OP_6300, in -> area.internalInfo());
        server.on(PacketBuilder.OP_6301, in -> area.baseInfo());
        server.on(PacketBuilder.OP_6302, area::levelUp);
        server.on(PacketBuilder.OP_6303, area::refresh);
        server.on(PacketBuilder.OP_6304, area::appoint);
        server.on(PacketBuilder.OP_6305, area::control);
        server.on(PacketBuilder.OP_6306, in -> area.officerList());
        server.on(PacketBuilder.OP_6307, area::useItem);
        server.on(PacketBuilder.OP_6308, area::rename);
        server.on(PacketBuilder.OP_6311, in -> area.script());
        server.on(PacketBuilder.OP_6010, area::help);
    }

    /** The area as the 礼部 tasks (stub.Libu) reach it. */
    private static Internal current;

    /** An officer of the player, or null. */
    static Officer officerOf(long id) {
        return current.officer(id);
    }

    static Dept departmentOf(short key) {
        return current.dept(key);
    }

    /** The salary stock after adding amount. */
    static int addSalary(int amount) {
        current.salary += amount;
        return current.salary;
    }

    /** Adds exp to an officer; each exp cap passed (script.levelCaps) is a level up. */
    static void addExp(Officer o, int exp) {
        String[] caps = current.list("script.levelCaps");
        o.exp += exp;
        while (o.level >= 1 && o.level < caps.length && o.exp >= Integer.parseInt(caps[o.level - 1])) {
            o.exp -= Integer.parseInt(caps[o.level - 1]);
            o.level++;
        }
        o.expTime = seconds();
    }

    /** Adds the items to the bag and writes them as the bag reads them (see writeResources). */
    static void addItems(StubServer.Reply r, short[] ids, int[] counts) throws IOException {
        r.writeShort(ids.length);
        for (int i = 0; i < ids.length; i++) {
            Integer held = current.items.get(Short.valueOf(ids[i]));
            int now = (held == null ? 0 : held.intValue()) + counts[i];
            current.items.put(Short.valueOf(ids[i]), Integer.valueOf(now));
            String[] f = current.fields("item." + ids[i]);
            StubServer.writeItem(r, ids[i], now, f[1], Short.parseShort(f[2]));
        }
    }

    static void writeProgressOf(StubServer.Reply r, Officer o) throws IOException {
        current.writeProgress(r, o);
    }

    /**
     * {level, level-up wait s, head officer id} of a department as the department reply (0x6300)
     * gives it, for the areas that ask that reply; null when the reply has no such department.
     */
    static long[] departmentReply(StubServer server, short department) throws IOException {
        DataInputStream in = server.ask(PacketBuilder.OP_6300);
        in.readByte();
        in.readUTF();
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            int key = in.readByte();
            in.readUTF();
            in.readByte();
            int level = in.readByte();
            long head = in.readLong();
            in.readByte();
            int wait = in.readInt();
            in.readInt();
            if (key == department) {
                return new long[]{level, wait, head};
            }
        }
        return null;
    }

    /** 0x6010: byte page; the reply carries the page back with its help text. */
    private byte[] help(DataInputStream in) throws IOException {
        byte page = in.readByte();
        String text = world.getProperty("help." + page);
        if (text == null) {
            return fail("message.noHelp");
        }
        StubServer.Reply r = ok("message.ok");
        r.writeByte(page);
        r.writeUTF(text);
        return r.bytes();
    }

    /** 0x6300: the department states and the officer capacity. */
    private byte[] internalInfo() throws IOException {
        StubServer.Reply r = ok("message.ok");
        r.writeByte(depts.size());
        for (Dept d : depts) {
            r.writeByte(d.key);
            r.writeUTF(d.name);
            r.writeByte(d.unlock);
            r.writeByte(d.level);
            r.writeLong(d.head);
            r.writeByte(d.badge);
            r.writeInt(StubServer.left(d.readyAt));
            r.writeInt(d.appointAt);
        }
        r.writeShort(capacity());
        return r.bytes();
    }

    /** 0x6301: refresh settings, salary stock, officers, candidates, subversion alerts. */
    private byte[] baseInfo() throws IOException {
        StubServer.Reply r = ok("message.ok");
        r.writeByte(number("refresh.hour"));
        writeRefresh(r);
        writeOfficers(r);
        writeCandidates(r);
        r.writeByte(alerts.length);
        for (long id : alerts) {
            r.writeLong(id);
        }
        return r.bytes();
    }

    /** 0x6306: the officers. */
    private byte[] officerList() throws IOException {
        StubServer.Reply r = ok("message.ok");
        writeOfficers(r);
        return r.bytes();
    }

    /** 0x6302: byte department, byte payment (2 jade, 1 gold). */
    private byte[] levelUp(DataInputStream in) throws IOException {
        short key = in.readByte();
        boolean jade = in.readByte() == 2;
        Dept d = dept(key);
        String[] levels = d == null ? new String[0] : levels(key);
        if (d == null || d.level >= levels.length) {
            return fail("message.maxLevel");
        }
        String[] next = levels[d.level].split(";");
        int price = Integer.parseInt(next[jade ? 1 : 2].trim());
        if (!pay(jade, price)) {
            return fail(jade ? "message.noJade" : "message.noGold");
        }
        d.level++;
        int wait = Integer.parseInt(next[3].trim()) * 60;
        d.readyAt = StubServer.at(wait);
        StubServer.Reply r = ok("message.levelUp");
        r.writeByte(key);
        r.writeByte(d.level);
        r.writeInt(wait);
        if (key == MAIN) {
            r.writeShort(capacity());
            for (Dept other : depts) {
                if (other.key >= RITES && other.level <= 0 && d.level >= other.unlock) {
                    other.level = 1;
                }
            }
        } else if (key == WAR) {
            writeStock(r);
        } else if (key == JUSTICE) {
            r.writeByte(d.level);
        }
        writeResources(r, JADE);
        return r.bytes();
    }

    /** 0x6303: byte payment (0 jade, 1 gold); the first refresh of the day is free. */
    private byte[] refresh(DataInputStream in) throws IOException {
        boolean jade = in.readByte() == 0;
        if (refreshes > 0 && !pay(jade, number(jade ? "refresh.jade" : "refresh.gold"))) {
            return fail(jade ? "message.noJade" : "message.noGold");
        }
        refreshes++;
        drawCandidates();
        StubServer.Reply r = ok("message.refreshed");
        writeRefresh(r);
        writeCandidates(r);
        writeResources(r, JADE);
        return r.bytes();
    }

    /** 0x6304: byte department, byte action (1 appoint, 2 remove), long officer. */
    private byte[] appoint(DataInputStream in) throws IOException {
        short key = in.readByte();
        byte action = in.readByte();
        long id = in.readLong();
        Officer o = officer(id);
        Dept d = dept(key);
        if (o == null || d == null) {
            return fail("message.unknownOfficer");
        }
        if (action == 1) {
            Officer old = officer(d.head);
            if (old != null) {
                old.post = 0;
            }
            d.head = id;
            d.appointAt = seconds();
            o.post = key;
        } else {
            d.head = 0;
            o.post = 0;
        }
        StubServer.Reply r = ok(action == 1 ? "message.appointed" : "message.removed");
        r.writeByte(key);
        r.writeByte(action);
        r.writeLong(id);
        writeProgress(r, o);
        r.writeInt(d.appointAt);
        writeDepartmentTail(r, key, true);
        if (key == MAIN) {
            r.writeShort(capacity());
        }
        return r.bytes();
    }

    /**
     * 0x6305: byte action (0 recruit, 1 dismiss, 2 pay one, 3 pay a list; an empty list pays
     * every officer not yet paid), long officer, [action 3: byte n + n x long], byte mode (salary:
     * 0 from the stock, 1 in gold).
     */
    private byte[] control(DataInputStream in) throws IOException {
        byte action = in.readByte();
        long id = in.readLong();
        List<Officer> listed = new ArrayList<Officer>();
        if (action == 3) {
            int n = in.readByte();
            for (int i = 0; i < n; i++) {
                Officer o = officer(in.readLong());
                if (o != null) {
                    listed.add(o);
                }
            }
            if (n == 0) {
                for (Officer o : officers) {
                    if (o.paid == 0) {
                        listed.add(o);
                    }
                }
            }
        }
        boolean stock = in.readByte() == 0;
        String message;
        if (action == 0) {
            Officer c = candidate(id);
            if (c == null || c.recruited) {
                return fail("message.unknownOfficer");
            }
            if (officers.size() >= capacity()) {
                return fail("message.full");
            }
            c.recruited = true;
            officers.add(recruit(c));
            message = "message.recruited";
        } else if (action == 1) {
            Officer o = officer(id);
            if (o == null) {
                return fail("message.unknownOfficer");
            }
            officers.remove(o);
            message = "message.dismissed";
        } else if (action == 2) {
            Officer o = officer(id);
            if (o == null) {
                return fail("message.unknownOfficer");
            }
            listed.add(o);
            message = "message.paid";
        } else {
            message = "message.paid";
        }
        if (action >= 2) {
            int total = 0;
            for (Officer o : listed) {
                total += salaryDue(o);
            }
            if (stock ? total > salary : total / number("script.salaryPerGold") > gold) {
                return fail(stock ? "message.noSalary" : "message.noGold");
            }
            if (stock) {
                salary -= total;
            } else {
                gold -= total / number("script.salaryPerGold");
            }
            for (Officer o : listed) {
                o.loyalty = Math.min(number("script.maxLoyalty"), o.loyalty + number("script.loyaltyPerPay"));
                o.paid = 1;
            }
        }
        StubServer.Reply r = ok(message);
        r.writeByte(action);
        r.writeLong(id);
        if (action <= 1) {
            writeOfficers(r);
        } else if (action == 2) {
            r.writeInt(salary);
            r.writeByte(listed.get(0).loyalty);
            r.writeByte(listed.get(0).paid);
        } else {
            r.writeInt(salary);
            r.writeByte(listed.size());
            for (Officer o : listed) {
                r.writeLong(o.id);
                r.writeByte(o.loyalty);
                r.writeByte(o.paid);
            }
        }
        return r.bytes();
    }

    /** 0x6307: short item, short count, long owner, long officer, byte mode. */
    private byte[] useItem(DataInputStream in) throws IOException {
        short item = in.readShort();
        short count = in.readShort();
        long owner = in.readLong();
        long id = in.readLong();
        in.readByte();
        Officer o = officer(id);
        int gain = 0;
        for (int i = 1; world.getProperty("script.reward." + i) != null; i++) {
            String[] f = fields("script.reward." + i);
            if (Short.parseShort(f[0]) == item) {
                gain = Integer.parseInt(f[3]);
            }
        }
        Integer held = items.get(Short.valueOf(item));
        String message = "message.rewarded";
        int result = 0;
        if (o == null || gain == 0 || count <= 0) {
            message = "message.unknownOfficer";
            result = -1;
        } else if (held == null || held.intValue() < count) {
            message = "message.noItem";
            result = -1;
        } else {
            items.put(Short.valueOf(item), Integer.valueOf(held.intValue() - count));
            o.loyalty = Math.min(number("script.maxLoyalty"), o.loyalty + gain * count);
        }
        StubServer.Reply r = StubServer.reply(world, result, message);
        writeResources(r, item);
        r.writeLong(owner);
        r.writeLong(o == null ? 0 : id);
        if (o != null) {
            r.writeByte(o.loyalty);
        }
        r.writeByte(0);
        short key = o == null ? 0 : o.post;
        r.writeByte(key);
        writeDepartmentTail(r, key, false);
        return r.bytes();
    }

    /** 0x6308: long officer, string name. */
    private byte[] rename(DataInputStream in) throws IOException {
        long id = in.readLong();
        String name = in.readUTF();
        Officer o = officer(id);
        if (o == null) {
            return fail("message.unknownOfficer");
        }
        o.name = name;
        StubServer.Reply r = ok("message.renamed");
        r.writeLong(id);
        r.writeUTF(name);
        return r.bytes();
    }

    /** 0x6311: byte result, then the tables OfficerText and the cache tables read. */
    private byte[] script() throws IOException {
        StubServer.Reply r = new StubServer.Reply();
        r.writeByte(0);
        r.writeByte(depts.size());
        for (Dept d : depts) {
            String[] f = world.getProperty("script.dept." + d.key).split("\\|");
            r.writeByte(d.key);
            r.writeUTF(d.name);
            r.writeUTF(f[0].trim());
            r.writeShort(Short.parseShort(f[1].trim()));
            r.writeByte(f.length - 2);
            for (int i = 2; i < f.length; i++) {
                String[] level = f[i].split(";");
                r.writeUTF(level[0].trim());
                for (int j = 1; j <= 4; j++) {
                    r.writeShort(Short.parseShort(level[j].trim()));
                }
            }
        }
        r.writeInt(number("script.appointCooldown"));
        int attrs = count("script.attr.");
        r.writeShort(attrs);
        for (int i = 1; i <= attrs; i++) {
            String[] f = fields("script.attr." + i);
            r.writeShort(Short.parseShort(f[0]));
            r.writeUTF(f[1]);
            r.writeUTF(f[2]);
            r.writeInt(Integer.decode(f[3]).intValue());
            r.writeByte(Integer.parseInt(f[4]));
            r.writeShort(Short.parseShort(f[5]));
            r.writeShort(Short.parseShort(f[6]));
            r.writeShort(Short.parseShort(f[7]));
            writeShorts(r, f[8]);
        }
        String[] caps = list("script.levelCaps");
        r.writeByte(caps.length);
        for (String cap : caps) {
            r.writeInt(Integer.parseInt(cap));
        }
        String[] colors = list("script.loyaltyColors");
        r.writeByte(colors.length);
        for (String color : colors) {
            String[] f = color.split(",");
            r.writeShort(Short.parseShort(f[0].trim()));
            r.writeInt(Integer.decode(f[1].trim()).intValue());
        }
        r.writeShort(number("script.maxLoyalty"));
        r.writeShort(number("script.loyaltyPerPay"));
        r.writeShort(number("script.salaryPerGold"));
        r.writeInt(number("script.tickStep"));
        r.writeShort(number("script.gainRate"));
        r.writeInt(number("script.rankInterval"));
        r.writeShort(number("script.rankDecay"));
        int rewards = count("script.reward.");
        r.writeByte(rewards);
        for (int i = 1; i <= rewards; i++) {
            String[] f = fields("script.reward." + i);
            r.writeShort(Short.parseShort(f[0]));
            r.writeUTF(f[1]);
            r.writeShort(Short.parseShort(f[2]));
        }
        writePairs(r, list("script.plots"));
        writePairs(r, list("script.seeds"));
        String[] codes = list("script.slotCodes");
        r.writeByte(codes.length);
        for (String code : codes) {
            r.writeByte(Integer.parseInt(code));
        }
        int punishes = count("script.punish.");
        r.writeByte(punishes);
        for (int i = 1; i <= punishes; i++) {
            String[] f = fields("script.punish." + i);
            r.writeShort(Short.parseShort(f[0]));
            r.writeUTF(f[1]);
            r.writeShort(Short.parseShort(f[2]));
        }
        Hubu.writeSeeds(r, world);
        Hubu.writeFarmItems(r, world);
        writeNamed(r, list("script.rites.grades"), true);
        String[] codesOfTasks = list("script.rites.codes");
        r.writeShort(codesOfTasks.length);
        for (String task : codesOfTasks) {
            String[] f = task.split(",");
            r.writeShort(Short.parseShort(f[0].trim()));
            r.writeUTF(f[1].trim());
            r.writeByte(Integer.parseInt(f[2].trim()));
        }
        writeNamed(r, list("script.rites.categories"), false);
        for (String table : new String[] {"terrains", "targets", "conditions", "conditionBonus"}) {
            String[] entries = list("script.rites." + table);
            r.writeByte(entries.length);
            for (String entry : entries) {
                String[] f = entry.split(",");
                r.writeByte(Integer.parseInt(f[0].trim()));
                if (table.equals("conditionBonus")) {
                    r.writeByte(Integer.parseInt(f[1].trim()));
                } else {
                    r.writeUTF(f[1].trim());
                }
            }
        }
        for (String bonus : list("script.rites.bonus")) {
            r.writeByte(Integer.parseInt(bonus));
        }
        r.writeUTF(world.getProperty("script.rites.title", ""));
        Gongbu.writeRanks(r, world);
        String[] scalars = list("script.scalars");
        r.writeInt(Integer.parseInt(scalars[0]));
        r.writeShort(Short.parseShort(scalars[1]));
        r.writeInt(Integer.parseInt(scalars[2]));
        r.writeShort(Short.parseShort(scalars[3]));
        r.writeInt(Integer.parseInt(scalars[4]));
        r.writeInt(Integer.parseInt(scalars[5]));
        r.writeInt(Integer.parseInt(scalars[6]));
        r.writeInt(Integer.parseInt(scalars[7]));
        r.writeByte(Integer.parseInt(scalars[8]));
        return r.bytes();
    }

    /** short refreshes today, short jade price (0 while the free refresh is left), short gold price, int salary. */
    private void writeRefresh(StubServer.Reply r) throws IOException {
        r.writeShort(refreshes);
        r.writeShort(refreshes == 0 ? 0 : number("refresh.jade"));
        r.writeShort(refreshes == 0 ? 0 : number("refresh.gold"));
        r.writeInt(salary);
    }

    private void writeOfficers(StubServer.Reply r) throws IOException {
        r.writeByte(officers.size());
        for (Officer o : officers) {
            r.writeLong(o.id);
            r.writeShort(o.head);
            r.writeUTF(o.name);
            r.writeByte(o.level);
            r.writeByte(o.loyalty);
            r.writeInt(o.exp);
            r.writeInt(o.expTime);
            r.writeInt(o.loyaltyTime);
            writeShorts(r, o.jobs);
            writeShorts(r, o.skills);
            r.writeShort(o.specialty);
            r.writeShort(o.post);
            r.writeInt(o.task);
            r.writeByte(o.paid);
            r.writeShort(o.salary);
            r.writeByte(o.subverted);
        }
    }

    private void writeCandidates(StubServer.Reply r) throws IOException {
        r.writeByte(candidates.size());
        for (Officer c : candidates) {
            r.writeLong(c.id);
            r.writeShort(c.head);
            r.writeUTF(c.name);
            r.writeByte(c.level);
            writeShorts(r, c.jobs);
            writeShorts(r, c.skills);
            r.writeShort(c.specialty);
            r.writeByte(c.recruited ? 1 : 0);
            r.writeShort(c.salary);
        }
    }

    /** byte level, int exp, int exp time, byte loyalty, int loyalty time. */
    private void writeProgress(StubServer.Reply r, Officer o) throws IOException {
        r.writeByte(o.level);
        r.writeInt(o.exp);
        r.writeInt(o.expTime);
        r.writeByte(o.loyalty);
        r.writeInt(o.loyaltyTime);
    }

    /** What a department's head gives: 工部 (byte discount if asked,) int time cut; 兵部 int, int; 礼部 int. */
    private void writeDepartmentTail(StubServer.Reply r, short key, boolean discount) throws IOException {
        if (key == WORKS) {
            if (discount) {
                r.writeByte(0);
            }
            r.writeInt(0);
        } else if (key == WAR) {
            r.writeInt(0);
            r.writeInt(0);
        } else if (key == RITES) {
            r.writeInt(0);
        }
    }

    /** The 兵部 stock block after its level-up: int salary, short, short, byte, int, byte n (no entries). */
    private void writeStock(StubServer.Reply r) throws IOException {
        r.writeInt(salary);
        r.writeShort(0);
        r.writeShort(0);
        r.writeByte(0);
        r.writeInt(0);
        r.writeByte(0);
    }

    /**
     * The player's items an action changed, as the bag reads them: short n + n x (short item, int
     * count held, string name, short icon).
     */
    private void writeResources(StubServer.Reply r, short item) throws IOException {
        StubServer.writeHeld(r, items, world, item);
    }

    static void writeShorts(StubServer.Reply r, short[] values) throws IOException {
        r.writeByte(values.length);
        for (short v : values) {
            r.writeShort(v);
        }
    }

    private static void writeShorts(StubServer.Reply r, String values) throws IOException {
        writeShorts(r, shorts(values));
    }

    private static void writePairs(StubServer.Reply r, String[] pairs) throws IOException {
        r.writeByte(pairs.length);
        for (String pair : pairs) {
            String[] f = pair.split(",");
            r.writeShort(Short.parseShort(f[0].trim()));
            r.writeShort(Short.parseShort(f[1].trim()));
        }
    }

    /** byte n + n x (short id, string name[, int colour]). */
    private static void writeNamed(StubServer.Reply r, String[] entries, boolean colour) throws IOException {
        r.writeByte(entries.length);
        for (String entry : entries) {
            String[] f = entry.split(",");
            r.writeShort(Short.parseShort(f[0].trim()));
            r.writeUTF(f[1].trim());
            if (colour) {
                r.writeInt(Integer.decode(f[2].trim()).intValue());
            }
        }
    }

    private boolean pay(boolean jade, int price) {
        if (jade) {
            int held = items.get(Short.valueOf(JADE)).intValue();
            if (held < price) {
                return false;
            }
            items.put(Short.valueOf(JADE), Integer.valueOf(held - price));
        } else {
            if (gold < price) {
                return false;
            }
            gold -= price;
        }
        return true;
    }

    /** The salary of one payment: the part of the loyalty gain still below the maximum is paid for. */
    private int salaryDue(Officer o) {
        int gain = number("script.loyaltyPerPay");
        int room = number("script.maxLoyalty") - o.loyalty;
        return gain > room ? o.salary * Math.max(room, 0) / gain : o.salary;
    }

    private Officer recruit(Officer c) {
        Officer o = new Officer();
        o.id = c.id;
        o.head = c.head;
        o.name = c.name;
        o.level = c.level;
        o.loyalty = number("recruit.loyalty");
        o.jobs = c.jobs;
        o.skills = c.skills;
        o.specialty = c.specialty;
        o.salary = c.salary;
        o.expTime = seconds();
        o.loyaltyTime = o.expTime;
        return o;
    }

    /** The next three of the pool, skipping those already serving. */
    private void drawCandidates() {
        candidates.clear();
        for (int tried = 0; tried < pool.size() && candidates.size() < 3; tried++) {
            Officer c = pool.get(nextCandidate);
            nextCandidate = (nextCandidate + 1) % pool.size();
            if (officer(c.id) == null) {
                c.recruited = false;
                candidates.add(c);
            }
        }
    }

    private int capacity() {
        String[] caps = list("capacity");
        Dept main = dept(MAIN);
        int level = main == null ? 1 : Math.max(main.level, 1);
        return Integer.parseInt(caps[Math.min(level, caps.length) - 1]);
    }

    private String[] levels(short key) {
        String[] f = world.getProperty("script.dept." + key).split("\\|");
        String[] levels = new String[f.length - 2];
        System.arraycopy(f, 2, levels, 0, levels.length);
        return levels;
    }

    private Officer officer(long id) {
        for (Officer o : officers) {
            if (o.id == id) {
                return o;
            }
        }
        return null;
    }

    private Officer candidate(long id) {
        for (Officer c : candidates) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private Dept dept(short key) {
        for (Dept d : depts) {
            if (d.key == key) {
                return d;
            }
        }
        return null;
    }

    private StubServer.Reply ok(String message) throws IOException {
        return StubServer.reply(world, 0, message);
    }

    private byte[] fail(String message) throws IOException {
        return StubServer.fail(world, message);
    }

    private String[] fields(String name) {
        return StubServer.fields(world, name);
    }

    private String[] list(String name) {
        return StubServer.fields(world, name);
    }

    private int count(String prefix) {
        return StubServer.count(world, prefix);
    }

    private int number(String name) {
        return StubServer.number(world, name);
    }

    static short[] shorts(String values) {
        String v = values.trim();
        if (v.length() == 0) {
            return new short[0];
        }
        String[] f = v.split(",");
        short[] s = new short[f.length];
        for (int i = 0; i < f.length; i++) {
            s[i] = Short.parseShort(f[i].trim());
        }
        return s;
    }

    private static int seconds() {
        return (int) StubServer.seconds();
    }
}
