/*
 * Tests the ministry screen opened as "礼部", where officers are sent on tasks, and the success-rate
 * rule RitesDepartmentManager.getTaskSuccessPrecent. The first test dispatches a team through the
 * screen against the StubServer, is refused once, succeeds, waits and collects the award. The
 * other tests call the static methods directly: rule tables and officers are written as bytes and
 * fed through ScriptReader, so no game is launched. TaskRegistry is static, so it is cleared after
 * every test.
 */
package valneRen.game.Internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import main.GameDriver;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import scriptAPI.core.ScriptReader;
import valneRen.Clock;
import valneRen.data.Bag;
import valneRen.game.Internal.cache.OfficerText;
import valneRen.game.Internal.cache.TaskRegistry;
import valneRen.game.GameMenu;
import valneRen.gameHD.HdBridge;
import valneRen.packet.PacketBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RitesDepartmentManagerTest {
    /**
     * Values of RitesDepartmentManager.state that the first test waits for.
     */
    private static final int LIST = 1;
    private static final int DETAIL = 4;
    private static final int AWARD_DIALOG = 8;
    private static final long ZHANG = 30001;
    private static final long HAI = 30002;
    private static final long YU = 30003;
    private GameDriver game;

    @After
    public void stop() {
        if (game != null) {
            game.stop();
        }
        // Cleared even when no game ran, so officers loaded by one rate test never count in the
        // next.
        TaskRegistry.clear();
    }

    private static Object get(String name) {
        return GameDriver.get(RitesDepartmentManager.class, name);
    }

    private static int state() {
        return (Integer) get("state");
    }

    private static int detailStep() {
        return (Integer) get("detailStep");
    }

    private static short status(int row) {
        return ((short[]) get("taskStatus"))[row];
    }

    private void tapRect(String name) {
        short[] r = (short[]) get(name);
        game.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
        game.frames(2);
    }

    /** Ticks the picker's box of an officer (the rows are sorted by rate). */
    private void toggle(long officer) {
        // The picker rows are sorted by rate, so an officer's row, and with it the button's index
        // suffix, is looked up by id. An officer who is not listed fails at once.
        long[] rows = (long[]) get("dispatchTaskKeys");
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] == officer) {
                game.tapButton("TASKDISPATH_COMMANDLIST", "taskDispatch_check" + i);
                return;
            }
        }
        throw new AssertionError("officer not listed: " + officer);
    }

    private static int teamRate(long... officers) {
        // Recomputes the team rate from the selected task's fields, in the order
        // getTaskSuccessPrecent takes them, so it can be compared with the dispatchSuccessPrecent
        // the picker shows.
        return RitesDepartmentManager.getTaskSuccessPrecent(true, officers, (Short) get("selectedType"),
                (Short) get("selectedLevel"), (Short) get("selectedTypeLevel"), (Short) get("selectedGrade"),
                (short[]) get("selectedRewardIds"));
    }

    @Test
    public void dispatchTwoOfficersWaitAndCollectTheAward() throws Exception {
        game = new GameDriver().launch();
        game.toMenu();
        game.openScreen("礼部");
        assertTrue(game.until(() -> state() == LIST, 300));
        assertArrayEquals(new int[] {1, 2, 3}, (int[]) get("taskIds"));
        assertEquals("祭天大典", ((String[]) get("taskNames"))[0]);
        assertEquals("祭祀", ((String[]) get("taskTypeNames"))[0]);
        assertEquals("礼部任务", OfficerText.getTaskListTitle());
        // Task row 0 is -1 before dispatch. The later checks expect 0 while it runs and 1 when it
        // is done.
        assertEquals(-1, status(0));
        game.shot("rites-list");

        game.tapButton("TASK_COMMANDIST", "taskcommand_1");
        assertEquals(DETAIL, state());
        assertEquals("山地", OfficerText.getTerrainName((Short) get("selectedTypeLevel")));
        // detailCancelRect moves the detail to step 2, the officer picker.
        tapRect("detailCancelRect");
        assertEquals(2, detailStep());
        toggle(ZHANG);
        toggle(HAI);
        assertEquals(36, teamRate(ZHANG, HAI));
        assertEquals(36, get("dispatchSuccessPrecent"));
        game.shot("rites-picker");
        // dispatchCheckRect leaves both state and step unchanged.
        tapRect("dispatchCheckRect");
        assertEquals(DETAIL, state());
        assertEquals(2, detailStep());

        // meanwhile 海瑞 is sent on task 2 elsewhere: the stand-in refuses him
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Builds an OP_6342 body for task 2 with one officer, HAI, and hands it straight to the
        // server's handler. The server then holds HAI as busy before this screen sends its own
        // request.
        out.writeInt(2);
        out.writeByte(1);
        out.writeLong(HAI);
        game.server.handler(PacketBuilder.OP_6342).handle(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // dispatchCancelRect sends the dispatch. The refusal keeps the picker at step 2 and task
        // row 0 unstarted.
        tapRect("dispatchCancelRect");
        assertEquals("文官正忙", game.message());
        assertEquals(2, detailStep());
        assertEquals(-1, status(0));

        toggle(HAI);
        toggle(YU);
        // ZHANG with YU rates 28, against 36 with HAI.
        assertEquals(28, get("dispatchSuccessPrecent"));
        tapRect("dispatchCancelRect");
        assertEquals("委派成功", game.message());
        // Success moves the detail to step 1 and task row 0 to status 0, and marks both officers
        // as assigned to task 1.
        assertTrue(game.until(() -> detailStep() == 1 && status(0) == 0, 50));
        assertEquals(28, get("selectedPrecent"));
        assertEquals(1, TaskRegistry.getAssigned(ZHANG));
        assertEquals(1, TaskRegistry.getAssigned(YU));
        game.shot("rites-running");
        tapRect("detailCancelRect");
        assertEquals(1, detailStep());

        tapRect("detailConfirmRect");
        assertEquals(LIST, state());
        // Waits up to 2000 frames for task row 0 to reach status 1.
        assertTrue(game.until(() -> status(0) == 1, 2000));
        game.tapButton("TASK_COMMANDIST", "taskcommand_1");
        // Opening the finished task shows the award dialog. Task 1 leaves taskIds and ZHANG is
        // freed, with progress 170, limit 5300 and four of item 501.
        assertTrue(game.until(() -> state() == AWARD_DIALOG, 200));
        assertArrayEquals(new int[] {2, 3}, (int[]) get("taskIds"));
        assertEquals(0, TaskRegistry.getAssigned(ZHANG));
        assertEquals(170, TaskRegistry.getProgress(ZHANG));
        assertEquals(5300, TaskRegistry.getLimit());
        assertEquals(4, Bag.getCount(501));
        game.shot("rites-award");
        short[] ok = (short[]) GameDriver.get(HdBridge.class, "dialogButtonRect");
        game.tap(ok[0] + ok[2] / 2, ok[1] + ok[3] / 2);
        game.frames(2);
        assertEquals(LIST, state());
        tapRect("firstButtonRect");
        assertFalse(GameMenu.isScreenOpen());
    }

    @Test
    public void aPassedDailyResetRestoresThePaidRefreshesOncePerDay() throws Exception {
        set("refreshFlag", (byte) 1);
        set("refreshCount", (short) 3);
        long deadline = Clock.now() - 1000L;
        set("refreshDeadline", deadline);
        Method check = RitesDepartmentManager.class.getDeclaredMethod("checkAutoRefresh");
        check.setAccessible(true);
        // The first call returns 1, clears refreshCount and moves the deadline on by one day: now
        // - 1000 becomes now + 86399000. The second call returns -1 because the new deadline lies
        // ahead, so the reset happens once per day.
        assertEquals(1, check.invoke(null));
        assertEquals((short) 0, get("refreshCount"));
        assertEquals(deadline + 86400000L, get("refreshDeadline"));
        assertEquals(-1, check.invoke(null));
    }

    private static void set(String name, Object value) throws ReflectiveOperationException {
        // The fields are private and static, so the field is opened with setAccessible and set
        // with a null target.
        Field f = RitesDepartmentManager.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Feeds a reply body to a loader through a ScriptReader buffer. */
    private interface Loader {
        void load(String key);
    }

    /**
     * The writer fills a byte array, which ScriptReader holds under "rules" only while the loader
     * reads it. Releasing the key afterwards lets every later feed reuse it.
     */
    private static void feed(Loader loader, Writer writer) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writer.write(new DataOutputStream(bytes));
        ScriptReader.load("rules", bytes.toByteArray());
        loader.load("rules");
        ScriptReader.release("rules");
    }

    private interface Writer {
        void write(DataOutputStream out) throws IOException;
    }

    /**
     * Attributes: specialty 11 (trait type 1), 12 (type 2); skills 21 (type 1, bonus 1 at grade 1,
     * 3 from grade 2), 22 (type 3, bonus 0). Per matched condition 10 (one condition) or 6 (two);
     * level +2 a level above (cap 5), -3 a level below (cap 7); terrain 4, target 8.
     */
    private static void loadRules() throws IOException {
        // An office-name table with no entries.
        feed(OfficerText::readOfficeNames, out -> {
            out.writeByte(0);
            out.writeInt(0);
        });
        feed(OfficerText::readOfficerNames, out -> {
            // Each pair is an attribute id and its type. Only 21 writes a bonus count of 2,
            // followed by its bonuses 1 and 3.
            short[][] attrs = {{11, 1}, {12, 2}, {21, 1}, {22, 3}};
            out.writeShort(attrs.length);
            for (short[] a : attrs) {
                out.writeShort(a[0]);
                out.writeUTF("");
                out.writeUTF("");
                out.writeInt(0);
                out.writeByte(0);
                out.writeShort(0);
                out.writeShort(0);
                out.writeShort(a[1]);
                out.writeByte(a[0] == 21 ? 2 : 0);
                if (a[0] == 21) {
                    out.writeShort(1);
                    out.writeShort(3);
                }
            }
        });
        feed(OfficerText::readTips, out -> {
            out.writeByte(0);
            out.writeShort(0);
            for (int i = 0; i < 4; i++) {
                out.writeByte(0);
            }
            // Two pairs of condition count and score follow, then step and cap for levels above,
            // step and cap for levels below, and the terrain and target scores.
            out.writeByte(2);
            out.write(new byte[] {1, 10, 2, 6});
            out.write(new byte[] {2, 5, 3, 7, 4, 8});
            out.writeUTF("");
        });
        // Cleared so the registry holds only the officers loaded next.
        TaskRegistry.clear();
    }

    /** Officers: id, level, specialty, skills. */
    private static void loadOfficers(final int[][] officers) throws IOException {
        // Row o is id, level, specialty, then skill ids, and its length less 3 is written as the
        // skill count. For example, {2, 5, 11, 21, 22} gives level 5, specialty 11 and two skills.
        feed(key -> TaskRegistry.loadTasks(key, 0), out -> {
            out.writeByte(officers.length);
            for (int[] o : officers) {
                out.writeLong(o[0]);
                out.writeShort(0);
                out.writeUTF("");
                out.writeByte(o[1]);
                out.writeByte(100);
                out.writeInt(0);
                out.writeInt(0);
                out.writeInt(0);
                out.writeByte(0);
                out.writeByte(o.length - 3);
                for (int i = 3; i < o.length; i++) {
                    out.writeShort(o[i]);
                }
                out.writeShort(o[2]);
                out.writeShort(0);
                out.writeInt(0);
                out.writeByte(0);
                out.writeShort(0);
                out.writeByte(0);
            }
        });
    }

    private static int rate(boolean team, long[] officers, int grade, int level, int terrain, int target, short... conditions) {
        return RitesDepartmentManager.getTaskSuccessPrecent(team, officers, (short) grade, (short) level,
                (short) terrain, (short) target, conditions);
    }

    @Test
    public void levelsAboveAndBelowTheTaskAddStepsUpToTheirCaps() throws IOException {
        loadRules();
        loadOfficers(new int[][] {{1, 6, 0}, {2, 9, 0}, {3, 3, 0}, {4, 1, 0}});
        // The task level is 5 throughout. Officer 1 is one level above, for +2.
        assertEquals(2, rate(false, new long[] {1}, 1, 5, 0, 0));
        // Officer 2 is four levels above, for 8. Adding 2 gives 10, which is capped to 5.
        assertEquals(5, rate(false, new long[] {1, 2}, 1, 5, 0, 0));
        // Officer 3 is two levels below, for -6.
        assertEquals(-6, rate(false, new long[] {3}, 1, 5, 0, 0));
        // -6 and -12 make -18, which is capped to -7.
        assertEquals(-7, rate(false, new long[] {3, 4}, 1, 5, 0, 0));
        // The steps are summed before the cap: 8 alone exceeds the cap of 5, yet with -6 the
        // result is 2.
        assertEquals(8 - 6, rate(false, new long[] {2, 3}, 1, 5, 0, 0));
    }

    @Test
    public void specialtiesMatchTerrainAndTargetOnceAndSkillsEachConditionOnce() throws IOException {
        loadRules();
        loadOfficers(new int[][] {{1, 5, 11, 21}, {2, 5, 11, 21, 22}, {3, 5, 12}});
        // Terrain 1 matches specialty 11 (type 1) for 4, and target 2 matches specialty 12 (type
        // 2) for 8. Officer 1's skill 21 adds its grade-1 bonus of 1.
        assertEquals(4 + 8 + 1, rate(false, new long[] {1, 3}, 1, 5, 1, 2));
        // Both officers have specialty 11, yet terrain's 4 counts once. Each officer's skill 21
        // adds 1.
        assertEquals(4 + 1 + 1, rate(false, new long[] {1, 2}, 1, 5, 1, 3));
        // Skill 21 adds 1, and the single matched condition adds 10.
        assertEquals(1 + 10, rate(false, new long[] {1}, 1, 5, 0, 0, (short) 1));
        // At grade 2, skill 21 is worth 3 for each of the two officers. The two conditions score 6
        // each, once apiece.
        assertEquals(3 + 3 + 6 + 6, rate(false, new long[] {1, 2}, 2, 5, 0, 0, (short) 1, (short) 3));
    }

    @Test
    public void aTeamRateNeverGoesBelowZero() throws IOException {
        loadRules();
        loadOfficers(new int[][] {{1, 1, 0}});
        // Officer 1 is four levels below: -12, capped to -7. With team set, the result is raised
        // to 0, and an empty team also gives 0.
        assertEquals(-7, rate(false, new long[] {1}, 1, 5, 0, 0));
        assertEquals(0, rate(true, new long[] {1}, 1, 5, 0, 0));
        assertEquals(0, rate(true, new long[0], 1, 5, 0, 0));
    }

    @Test
    public void theDefaultRegistryAnswersForItsDepartments() {
        // With only the defaults loaded, updateFlag on CHAIN_ID_A leaves its flag and duration at
        // 0.
        TaskRegistry.initDefaults();
        TaskRegistry.updateFlag(OfficerText.CHAIN_ID_A);
        assertEquals(0, TaskRegistry.getFlag(OfficerText.CHAIN_ID_A));
        assertEquals(0, TaskRegistry.getDuration(OfficerText.CHAIN_ID_A));
    }
}
