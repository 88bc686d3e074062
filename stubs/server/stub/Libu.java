// Stands in for the game server's 礼部 (rites ministry) tasks: 0x6340 the task board with the
// refresh state and the officers' extra bonuses, 0x6341 a refresh of the tasks not dispatched (free
// once the free refresh is due, else paid from the salary stock up to a daily limit), 0x6342
// dispatching officers to a task (they become busy on it and its timer runs) and 0x6343 collecting
// a finished task (it ends, its exp, salary and items are added and its officers come back). The
// tasks come from stubs/server/world/libu.properties; the officers, the salary stock, the bag and
// the tables the success rate is computed from are internal affairs' (stub.Internal,
// internal.properties). Changes stay in memory, so the next reply shows them.
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import valneRen.packet.PacketBuilder;

final class Libu {
    private static final short RITES = 3;

    private static final class Task {
        int id;
        short code;
        String name;
        int level;
        int grade;
        short[] conditions;
        short terrain;
        short target;
        int limit;
        int duration;
        int exp;
        short[] items;
        int[] counts;
        int salary;
        boolean dispatched;
        long endAt;
        long[] officers = new long[0];
        int rate;
    }

    private final Properties world;
    private final Properties internal;
    private final List<Task> tasks = new ArrayList<Task>();
    private int nextTemplate = 1;
    private int nextId = 1;
    private boolean free;
    private long freeAt;
    private int paid;
    private long resetAt;

    private Libu(Properties world, Properties internal) {
        this.world = world;
        this.internal = internal;
        free = number("refresh.free") == 1;
        freeAt = System.currentTimeMillis() + number("refresh.interval") * 1000L;
        resetAt = nextMidnight();
        fillBoard();
    }

    static void register(StubServer server) {
        final Libu area = new Libu(server.world("libu"), server.world("internal"));
        server.on(PacketBuilder.OP_6340, in -> area.info());
        server.on(PacketBuilder.OP_6341, in -> area.refresh());
        server.on(PacketBuilder.OP_6342, area::dispatch);
        server.on(PacketBuilder.OP_6343, area::award);
    }

    /** 0x6340: the head, the tasks, then byte n + n x (long officer, short extra bonus). */
    private byte[] info() throws IOException {
        StubServer.Reply r = ok("message.ok");
        writeHead(r);
        writeTasks(r);
        String[] bonus = StubServer.fields(world, "bonus");
        r.writeByte(bonus.length);
        for (String entry : bonus) {
            String[] f = entry.split(",");
            r.writeLong(Long.parseLong(f[0].trim()));
            r.writeShort(Short.parseShort(f[1].trim()));
        }
        return r.bytes();
    }

    /** 0x6341: new tasks in place of those not dispatched. */
    private byte[] refresh() throws IOException {
        dailyReset();
        long now = System.currentTimeMillis();
        if (free || now >= freeAt) {
            free = false;
            freeAt = now + number("refresh.interval") * 1000L;
        } else if (paid >= number("refresh.limit")) {
            return fail("message.refreshLimit");
        } else if (Internal.addSalary(0) < number("refresh.price")) {
            return fail("message.noSalary");
        } else {
            Internal.addSalary(-number("refresh.price"));
            paid++;
        }
        for (int i = tasks.size() - 1; i >= 0; i--) {
            if (!tasks.get(i).dispatched) {
                tasks.remove(i);
            }
        }
        fillBoard();
        StubServer.Reply r = ok("message.refreshed");
        writeHead(r);
        writeTasks(r);
        return r.bytes();
    }

    /** 0x6342: int task, byte n + n x long officer. */
    private byte[] dispatch(DataInputStream in) throws IOException {
        int id = in.readInt();
        int n = in.readByte();
        List<Internal.Officer> team = new ArrayList<Internal.Officer>();
        for (int i = 0; i < n; i++) {
            Internal.Officer o = Internal.officerOf(in.readLong());
            if (o == null) {
                return fail("message.unknownOfficer");
            }
            if (o.task != 0 || o.post != 0) {
                return fail("message.busy");
            }
            team.add(o);
        }
        Task t = task(id);
        if (t == null || t.dispatched) {
            return fail("message.unknownTask");
        }
        if (team.isEmpty() || team.size() > t.limit) {
            return fail("message.tooMany");
        }
        t.dispatched = true;
        t.endAt = System.currentTimeMillis() + t.duration * 1000L;
        t.officers = new long[team.size()];
        for (int i = 0; i < team.size(); i++) {
            team.get(i).task = id;
            t.officers[i] = team.get(i).id;
        }
        t.rate = rate(t, team);
        StubServer.Reply r = ok("message.dispatched");
        writeTask(r, t);
        r.writeInt(id);
        r.writeByte(team.size());
        for (Internal.Officer o : team) {
            r.writeLong(o.id);
            r.writeByte(o.loyalty);
        }
        return r.bytes();
    }

    /**
     * 0x6343: int task. The reply: int task, the tasks left, byte n + n x (long officer, level
     * block), the items added, int salary stock.
     */
    private byte[] award(DataInputStream in) throws IOException {
        int id = in.readInt();
        Task t = task(id);
        if (t == null || !t.dispatched) {
            return fail("message.unknownTask");
        }
        if (System.currentTimeMillis() < t.endAt) {
            return fail("message.notFinished");
        }
        tasks.remove(t);
        List<Internal.Officer> team = new ArrayList<Internal.Officer>();
        for (long officer : t.officers) {
            Internal.Officer o = Internal.officerOf(officer);
            if (o != null) {
                o.task = 0;
                Internal.addExp(o, t.exp);
                team.add(o);
            }
        }
        int salary = Internal.addSalary(t.salary);
        StubServer.Reply r = ok("message.awarded");
        r.writeInt(id);
        writeTasks(r);
        r.writeByte(team.size());
        for (Internal.Officer o : team) {
            r.writeLong(o.id);
            Internal.writeProgressOf(r, o);
        }
        Internal.addItems(r, t.items, t.counts);
        r.writeInt(salary);
        return r.bytes();
    }

    /**
     * int salary stock, byte free refresh, long next free refresh (ms), short paid refreshes
     * today, short price, long daily reset (ms), byte daily limit, int task time cut (s, none).
     */
    private void writeHead(StubServer.Reply r) throws IOException {
        dailyReset();
        r.writeInt(Internal.addSalary(0));
        r.writeByte(free ? 1 : 0);
        r.writeLong(freeAt);
        r.writeShort(paid);
        r.writeShort(number("refresh.price"));
        r.writeLong(resetAt);
        r.writeByte(number("refresh.limit"));
        r.writeInt(0);
    }

    private void writeTasks(StubServer.Reply r) throws IOException {
        r.writeByte(tasks.size());
        for (Task t : tasks) {
            writeTask(r, t);
        }
    }

    private void writeTask(StubServer.Reply r, Task t) throws IOException {
        r.writeInt(t.id);
        r.writeShort(t.code);
        r.writeUTF(t.name);
        r.writeByte(t.level);
        r.writeByte(t.grade);
        Internal.writeShorts(r, t.conditions);
        r.writeShort(t.terrain);
        r.writeShort(t.target);
        r.writeByte(t.limit);
        r.writeByte(t.dispatched ? 1 : 0);
        r.writeInt(t.duration);
        r.writeInt(t.dispatched ? StubServer.left(t.endAt) : 0);
        r.writeInt(t.exp);
        r.writeByte(t.items.length);
        for (int i = 0; i < t.items.length; i++) {
            r.writeShort(t.items[i]);
            r.writeByte(t.counts[i]);
        }
        r.writeInt(t.salary);
        r.writeByte(t.rate);
    }

    /**
     * The success rate the server reports for a team: each officer's level above or below the
     * task's (capped), the terrain and target matched by an officer's specialty, each condition
     * matched by a skill, the skills' bonuses at the task's grade, the officers' extra bonuses,
     * and the department's and its head's bonuses (script tables of internal.properties).
     */
    private int rate(Task t, List<Internal.Officer> team) {
        String[] bonus = StubServer.fields(internal, "script.rites.bonus");
        int levels = 0;
        int terrain = 0;
        int target = 0;
        int matched = 0;
        int skills = 0;
        int extra = 0;
        boolean[] met = new boolean[t.conditions.length];
        int perCondition = conditionBonus(t.conditions.length);
        for (Internal.Officer o : team) {
            int type = traitType(o.specialty);
            if (terrain == 0 && type == t.terrain) {
                terrain = Integer.parseInt(bonus[4]);
            }
            if (target == 0 && type == t.target) {
                target = Integer.parseInt(bonus[5]);
            }
            int diff = o.level - t.level;
            levels += diff * Integer.parseInt(bonus[diff > 0 ? 0 : 2]);
            for (short skill : o.skills) {
                skills += traitBonus(skill, t.grade);
                for (int k = 0; k < t.conditions.length; k++) {
                    if (!met[k] && traitType(skill) == t.conditions[k]) {
                        met[k] = true;
                        matched += perCondition;
                    }
                }
            }
            for (String entry : StubServer.fields(world, "bonus")) {
                String[] f = entry.split(",");
                if (Long.parseLong(f[0].trim()) == o.id) {
                    extra += Integer.parseInt(f[1].trim());
                }
            }
        }
        levels = Math.max(-Integer.parseInt(bonus[3]), Math.min(Integer.parseInt(bonus[1]), levels));
        Internal.Dept dept = Internal.departmentOf(RITES);
        int department = 0;
        int head = 0;
        if (dept != null) {
            String[] steps = internal.getProperty("script.dept." + RITES).split("\\|");
            int step = Math.min(dept.level, steps.length - 2);
            department = step >= 1 ? Integer.parseInt(steps[step + 1].split(";")[4].trim()) : 0;
            Internal.Officer h = Internal.officerOf(dept.head);
            if (h != null && h.post == RITES) {
                int sum = 0;
                for (short job : h.jobs) {
                    sum += traitBonus(job, h.level);
                }
                head = sum * h.loyalty / 100;
            }
        }
        return Math.max(0, levels + department + head + terrain + target + matched + skills + extra);
    }

    private int conditionBonus(int count) {
        for (String entry : StubServer.fields(internal, "script.rites.conditionBonus")) {
            String[] f = entry.split(",");
            if (Integer.parseInt(f[0].trim()) == count) {
                return Integer.parseInt(f[1].trim());
            }
        }
        return 0;
    }

    private String[] attribute(short id) {
        for (int i = 1; internal.getProperty("script.attr." + i) != null; i++) {
            String[] f = internal.getProperty("script.attr." + i).split("\\|", -1);
            if (Short.parseShort(f[0].trim()) == id) {
                return f;
            }
        }
        return null;
    }

    private int traitType(short id) {
        String[] f = attribute(id);
        return f == null ? -1 : Integer.parseInt(f[7].trim());
    }

    /** The attribute's bonus at a level or grade counted from 1, the last one past the end. */
    private int traitBonus(short id, int level) {
        String[] f = attribute(id);
        String bonuses = f == null ? "" : f[8].trim();
        if (bonuses.length() == 0 || level < 1) {
            return 0;
        }
        String[] steps = bonuses.split(",");
        return Integer.parseInt(steps[Math.min(level, steps.length) - 1].trim());
    }

    /** Fills the board up to board.size tasks, taking the world's tasks in turn. */
    private void fillBoard() {
        int size = number("board.size");
        while (tasks.size() < size && world.getProperty("task.1") != null) {
            if (world.getProperty("task." + nextTemplate) == null) {
                nextTemplate = 1;
            }
            String[] f = StubServer.fields(world, "task." + nextTemplate++);
            Task t = new Task();
            t.id = nextId++;
            t.code = Short.parseShort(f[0]);
            t.name = f[1];
            t.level = Integer.parseInt(f[2]);
            t.grade = Integer.parseInt(f[3]);
            t.conditions = Internal.shorts(f[4]);
            t.terrain = Short.parseShort(f[5]);
            t.target = Short.parseShort(f[6]);
            t.limit = Integer.parseInt(f[7]);
            t.duration = Integer.parseInt(f[8]);
            t.exp = Integer.parseInt(f[9]);
            String[] items = f[10].length() == 0 ? new String[0] : f[10].split(",");
            t.items = new short[items.length];
            t.counts = new int[items.length];
            for (int i = 0; i < items.length; i++) {
                String[] pair = items[i].split(":");
                t.items[i] = Short.parseShort(pair[0].trim());
                t.counts[i] = Integer.parseInt(pair[1].trim());
            }
            t.salary = Integer.parseInt(f[11]);
            tasks.add(t);
        }
    }

    private void dailyReset() {
        if (System.currentTimeMillis() >= resetAt) {
            paid = 0;
            resetAt = nextMidnight();
        }
    }

    private static long nextMidnight() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    private Task task(int id) {
        for (Task t : tasks) {
            if (t.id == id) {
                return t;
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

    private int number(String name) {
        return StubServer.number(world, name);
    }
}
