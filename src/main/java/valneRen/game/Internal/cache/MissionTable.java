/*
 * Keeps one mission set in static fields and parallel arrays, one slot per mission. load reads a
 * header, each mission and a list of id/value slots, replacing all arrays. After that, readEntry
 * overwrites one mission slot, addSlot sets or appends one slot value, and hasExpired scans the
 * deadlines. Relative times in seconds become absolute Clock milliseconds when read, and 0 means
 * unset.
 */
package valneRen.game.Internal.cache;

import scriptAPI.core.ArrayUtil;
import scriptAPI.core.HitTester;
import scriptAPI.core.ScriptReader;
import valneRen.Clock;

public class MissionTable {
    public static int kind;
    public static int phase;
    public static long baseTime;
    public static int duration;
    public static String title;
    public static int priority;
    public static int weight;
    public static int level;
    public static short[] chosenIds;
    public static short[] states;
    public static int[] amounts;
    public static long[] deadlines;
    public static short[] grades;
    public static short[][] pairs;
    public static int category;
    public static long[] startTimes;
    public static long[] endTimes;
    public static short[] bonusIds;
    public static long[] bonusTimes;
    public static short[] bonusFlags;
    public static short[] slotIds;
    public static short[] slotValues;
    public static int min;
    public static int max;

    /**
     * Reads a complete record before checking index, so the stream moves past it even when index
     * is outside the loaded arrays and nothing is stored. The leading id is written to states, and
     * chosenIds keeps its old value.
     */
    public static void readEntry(int index, String input) {
        short id = ScriptReader.readShort(input);
        long now = Clock.currentTimeMillis();
        int amount = ScriptReader.readInt(input) * 1000;
        long deadline = ScriptReader.readInt(input) * 1000;
        if (deadline > 0L) {
            deadline += now;
        }
        short[] pair = new short[]{ScriptReader.readShort(input), ScriptReader.readShort(input)};
        byte grade = ScriptReader.readByte(input);
        long startTime = ScriptReader.readInt(input) * 1000;
        if (startTime > 0L) {
            startTime += now;
        }
        long endTime = ScriptReader.readInt(input) * 1000;
        if (endTime > 0L) {
            endTime += now;
        }
        short bonusId = ScriptReader.readShort(input);
        long bonusTime = ScriptReader.readInt(input) * 1000;
        if (bonusTime > 0L) {
            bonusTime += now;
        }
        short flag = ScriptReader.readShort(input);
        if (index < states.length) {
            states[index] = id;
            amounts[index] = amount;
            deadlines[index] = deadline;
            pairs[index] = pair;
            grades[index] = grade;
            startTimes[index] = startTime;
            endTimes[index] = endTime;
            bonusIds[index] = bonusId;
            bonusTimes[index] = bonusTime;
            bonusFlags[index] = flag;
        }
    }

    /**
     * The header is read in the order kind, base time, phase, duration, weight, level, category,
     * min, max, title. Each mission then starts with a level byte and a state short.
     */
    public static void load(String input) {
        long now = Clock.currentTimeMillis();
        kind = ScriptReader.readByte(input);
        baseTime = ScriptReader.readInt(input) * 1000;
        if (baseTime > 0L) {
            baseTime += now;
        }
        phase = ScriptReader.readInt(input);
        duration = ScriptReader.readInt(input);
        weight = ScriptReader.readByte(input);
        level = ScriptReader.readByte(input);
        category = ScriptReader.readByte(input);
        min = ScriptReader.readShort(input);
        max = ScriptReader.readShort(input);
        title = ScriptReader.readString(input);

        byte missionCount = ScriptReader.readByte(input);
        chosenIds = new short[missionCount];
        states = new short[missionCount];
        amounts = new int[missionCount];
        deadlines = new long[missionCount];
        grades = new short[missionCount];
        pairs = new short[missionCount][];
        startTimes = new long[missionCount];
        endTimes = new long[missionCount];
        bonusIds = new short[missionCount];
        bonusTimes = new long[missionCount];
        bonusFlags = new short[missionCount];

        short[] ids = OfficerText.getIds();
        short[] levels = OfficerText.getLevels();

        // chosen holds each mission's picked id and is later reused as a temporary for slot
        // values.
        short chosen;
        for (int i = 0; i < missionCount; ++i) {
            // This local level hides the static level field, which keeps the header value.
            byte level = ScriptReader.readByte(input);
            chosen = -1;

            // lowest id whose level threshold lies above the entry's level
            for (int j = 0; j < levels.length; ++j) {
                short id = ids[j];
                if (levels[j] > level && (chosen == -1 || id < chosen)) {
                    chosen = id;
                }
            }

            chosenIds[i] = chosen;
            short state = ScriptReader.readShort(input);
            states[i] = state;
            // A state of zero or below carries only an end time, and the mission's other arrays
            // keep the zero or null values of the freshly built arrays.
            if (state <= 0) {
                int endTime = ScriptReader.readInt(input) * 1000;
                if (endTime > 0) {
                    endTimes[i] = endTime + now;
                } else {
                    endTimes[i] = 0L;
                }
            } else {
                // A positive state carries the full record, in the same field order that readEntry
                // reads after its id.
                amounts[i] = ScriptReader.readInt(input) * 1000;
                long deadline = ScriptReader.readInt(input) * 1000;
                if (deadline > 0L) {
                    deadline += now;
                }
                deadlines[i] = deadline;
                short first = ScriptReader.readShort(input);
                short second = ScriptReader.readShort(input);
                pairs[i] = new short[]{first, second};
                grades[i] = ScriptReader.readByte(input);
                int startTime = ScriptReader.readInt(input) * 1000;
                startTimes[i] = 0L;
                if (startTime > 0) {
                    startTimes[i] = startTime + now;
                }

                endTimes[i] = 0L;
                int endTime = ScriptReader.readInt(input) * 1000;
                if (endTime > 0) {
                    endTimes[i] = endTime + now;
                }

                bonusIds[i] = ScriptReader.readShort(input);
                bonusTimes[i] = 0L;
                int bonusTime = ScriptReader.readInt(input) * 1000;
                if (bonusTime > 0) {
                    bonusTimes[i] = bonusTime + now;
                }

                bonusFlags[i] = ScriptReader.readShort(input);
            }
        }

        // Slots follow the missions as id/value short pairs, with each id and its value kept at
        // the same index.
        byte slotCount = ScriptReader.readByte(input);
        slotIds = new short[slotCount];
        slotValues = new short[slotCount];

        for (int i = 0; i < slotCount; ++i) {
            slotIds[i] = ScriptReader.readShort(input);
            chosen = ScriptReader.readShort(input);
            slotValues[i] = chosen;
        }
    }

    /**
     * Returns true at the first deadline that is set and already earlier than now by HitTester's
     * clock. Deadlines of 0 are skipped, and false is returned when none have passed or load has
     * not run.
     */
    public static boolean hasExpired() {
        boolean result = false;
        long now = HitTester.currentTimeMillis();
        if (deadlines != null) {
            for (int i = 0; i < deadlines.length; ++i) {
                if (deadlines[i] > 0L && deadlines[i] - now < 0L) {
                    return true;
                }
            }
            return result;
        } else {
            return result;
        }
    }

    /**
     * Sets the value for a slot id. When ArrayUtil.indexOf gives a negative index, both slot
     * arrays grow by one and the id is appended. That path reads slotIds.length, so load must
     * already have set the arrays.
     */
    public static void addSlot(String input) {
        short id = ScriptReader.readShort(input);
        short value = ScriptReader.readShort(input);
        int index = ArrayUtil.indexOf(id, slotIds);
        if (index < 0) {
            index = slotIds.length;
            short[] ids = new short[index + 1];
            short[] values = new short[index + 1];

            for (int i = 0; i < index; ++i) {
                ids[i] = slotIds[i];
                values[i] = slotValues[i];
            }

            slotIds = ids;
            slotValues = values;
            slotIds[index] = id;
        }

        // New and existing slots both reach this line, so the value is stored the same way in
        // either case.
        slotValues[index] = value;
    }
}
