/*
 * Covers the ministry screen opened as "吏部" and the TaskRegistry cache of officers it fills. The
 * first test clicks through recruiting, paying salary, rewarding, renaming and dismissing against
 * the StubServer. It follows OfficerPanel.screenState by reflection; as its waits show, 1 is the
 * list, 5 and 6 are the recruit steps, 8 the salary view, 7 the officer detail and 4 the appoint
 * list. The second test writes an officer list and a salary reply byte by byte and feeds them to
 * TaskRegistry through ScriptReader buffers, so it checks parsing without any screen.
 */
package valneRen.game.Internal;

import static main.GameDriver.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import main.GameDriver;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import scriptAPI.core.ScriptReader;
import valneRen.GameMain;
import valneRen.game.GameMenu;
import valneRen.game.Painter;
import valneRen.game.Internal.cache.TaskRegistry;
import valneRen.game.comUI.CommandList;
import valneRen.game.comUI.ItemList;
import valneRen.gameHD.HdBridge;
import valneRen.packet.PacketBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfficerPanelTest {
    private GameDriver game;

    @After
    public void stop() {
        if (game != null) {
            game.stop();
        }
    }

    private static int state() {
        return (Integer) get(OfficerPanel.class, "screenState");
    }

    private void tapRect(Class<?> c, String name) {
        short[] r = (short[]) get(c, name);
        // Taps 10 px inside the rect's top-left corner, not its centre, so every rect used here
        // must be wider and taller than 10.
        game.tap(r[0] + 10, r[1] + 10);
    }

    /** Confirms the message box the screen shows after a reply. */
    private void confirmMessage() {
        // The message box's button sits at a fixed point on the 800 by 480 layout set by the
        // @Config qualifiers. Two frames are drawn so the box is gone before the next tap.
        game.tap(400, 262);
        game.frames(2);
    }

    private static boolean listed(long id) {
        for (long each : TaskRegistry.getSortedIds()) {
            if (each == id) {
                return true;
            }
        }
        return false;
    }

    private void rename(String name) {
        tapRect(OfficerAppoint.class, "skillButtonRect");
        game.frames(2);
        // The new name is typed after tapping nameRects[0][0]. Tapping nameRects[1][0] then sends
        // it, and the test waits for the cached name to change.
        short[][][] fields = (short[][][]) get(OfficerAppoint.class, "nameRects");
        game.tap(fields[0][0][0] + 10, fields[0][0][1] + 10);
        game.type(name);
        game.tap(fields[1][0][0] + 10, fields[1][0][1] + 10);
    }

    @Test
    public void recruitPaySalaryAndRenameAgainstTheServer() {
        game = new GameDriver().launch();
        game.toMenu();
        game.openScreen("吏部");
        assertTrue(game.until(() -> state() == 1, 200));
        // The three officers and the limit of 5000 come from the StubServer's officer reply.
        assertEquals(3, TaskRegistry.getCount());
        assertEquals("张居正", TaskRegistry.getName(30001L));
        assertEquals(5000, TaskRegistry.getLimit());

        tapRect(OfficerPanel.class, "recruitButtonRect");
        // Recruiting goes from the list to 5, then 6, then back to 1. The reply adds officer
        // 31001, and its message is confirmed before the next button is tapped.
        assertTrue(game.until(() -> state() == 5, 20));
        tapRect(OfficerPanel.class, "slotRectA");
        assertTrue(game.until(() -> state() == 6, 20));
        tapRect(OfficerPanel.class, "appointButtonRect");
        assertTrue(game.until(() -> state() == 1, 200));
        assertTrue(listed(31001L));
        assertEquals("徐阶", TaskRegistry.getName(31001L));
        confirmMessage();

        tapRect(OfficerPanel.class, "hireButtonRect");
        assertTrue(game.until(() -> state() == 8, 20));
        // One officer's salary box is ticked. After the confirm at the fixed point 254, 261,
        // payment shows as getSpecial 1 for 30001, the limit falling from 5000 to 4700 (300 paid)
        // and rank 90.
        game.tap(CommandList.buttonX("salaryProvie_COMMANDLIST", "salaryProvie_check0") + 5,
                CommandList.buttonY("salaryProvie_COMMANDLIST", "salaryProvie_check0") + 5);
        tapRect(OfficerPanel.class, "backRect");
        game.frames(2);
        game.tap(254, 261);
        assertTrue(game.until(() -> TaskRegistry.getSpecial(30001L) == 1, 200));
        assertEquals(4700, TaskRegistry.getLimit());
        assertEquals(90, TaskRegistry.getRank(30001L));
        confirmMessage();
        tapRect(OfficerPanel.class, "closeRect");
        assertTrue(game.until(() -> state() == 1, 20));

        // The first detail command opens state 7 for officer 30001, whose name the rename below
        // changes.
        game.tap(CommandList.buttonX("OFFICER_COMMANDLIST", "detail_command0") + 5,
                CommandList.buttonY("OFFICER_COMMANDLIST", "detail_command0") + 5);
        assertTrue(game.until(() -> state() == 7, 20));
        tapRect(OfficerAppoint.class, "rewardButtonRect");
        game.frames(3);
        game.tap(400, 164);
        game.tap(250, 318);
        // Painter.text holding the reward message shows that the reward reply has arrived.
        assertTrue(game.until(() -> "赏赐成功".equals(get(Painter.class, "text")), 200));
        game.frames(1);
        int x = (Integer) get(Painter.class, "boxX") + 30;
        int y = (Integer) get(Painter.class, "boxY") + (Integer) get(Painter.class, "boxH") - 8;
        // The pixel just inside the bottom edge of the message box must have the box colour. That
        // shows the reply box is drawn over the detail view rather than under it.
        assertEquals("the reply's box is on top", 0xFF2B1D12, GameMain.getScreen().getPixel(x, y));
        confirmMessage();
        game.tap(550, 318);
        rename("居正");
        assertTrue(game.until(() -> "居正".equals(TaskRegistry.getName(30001L)), 200));

        // With OP_6308 now answering with a refusal, the rename shows the refusal text and the
        // cached name keeps the value from the rename before.
        game.server.on(PacketBuilder.OP_6308, GameDriver.refusal("名字已被使用"));
        rename("太岳");
        assertTrue(game.until(() -> "名字已被使用".equals(get(Painter.class, "text")), 200));
        assertEquals("居正", TaskRegistry.getName(30001L));
        confirmMessage();

        tapRect(OfficerAppoint.class, "appointButtonRect");
        assertTrue(game.until(() -> state() == 1, 20));

        // an officer dismissed from the appoint list's detail leaves the list
        game.tapButton("officeBase_CommandName", "officeDetart_appointBtn");
        // State 4 is checked with no wait, so this button switches the screen within the tap
        // itself.
        assertEquals(4, state());
        // The first row's id is kept so the test can check afterwards that dismissal removed it
        // from both TaskRegistry and the screen's own itemIds.
        long first = ((long[]) get(OfficerAppoint.class, "itemIds"))[0];
        short[] rows = ItemList.getArea("OFFICERAPPOINT_ITEMLIST");
        game.tap(rows[0] + 40, rows[1] + 20);
        assertEquals(4, get(OfficerAppoint.class, "appointPhase"));
        game.frames(1);
        tapRect(OfficerAppoint.class, "dismissButtonRect");
        game.frames(1);
        game.tapDialog(0);
        assertEquals("已解雇", game.message());
        assertFalse(listed(first));
        for (long each : (long[]) get(OfficerAppoint.class, "itemIds")) {
            assertTrue(each != first);
        }
        tapRect(OfficerAppoint.class, "closeButtonRect");
        assertTrue(game.until(() -> state() == 1, 20));

        tapRect(HdBridge.class, "closeRect");
        assertTrue(game.until(() -> !GameMenu.isScreenOpen(), 20));
    }

    /**
     * Writes one officer record in the order TaskRegistry.loadTasks reads it: id, a short, a name,
     * level 3, loyalty, three ints, a byte, then a skill count of 0, so no skill ids follow, a
     * zero specialty and the remaining fixed fields.
     */
    private static void officer(DataOutputStream out, long id, int loyalty) throws IOException {
        out.writeLong(id);
        out.writeShort(1);
        out.writeUTF("officer" + id);
        out.writeByte(3);
        out.writeByte(loyalty);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeByte(0);
        out.writeByte(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeInt(0);
        out.writeByte(0);
        out.writeShort(100);
        out.writeByte(0);
    }

    @Test
    public void batchSalaryReplyWithAnUnknownOfficerKeepsTheOthersRight() throws IOException {
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(list);
        // The leading byte counts the officer records that follow.
        out.writeByte(2);
        officer(out, 1L, 40);
        officer(out, 2L, 50);
        ScriptReader.load("officers", list.toByteArray());
        TaskRegistry.loadTasks("officers", 0);
        ScriptReader.release("officers");

        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        out = new DataOutputStream(reply);
        // The reply gives the new limit of 900, then three entries of id, value and flag. The
        // middle entry's id, 99, is not in the cache.
        out.writeInt(900);
        out.writeByte(3);
        out.writeLong(1L);
        out.writeByte(50);
        out.writeByte(1);
        out.writeLong(99L);
        out.writeByte(77);
        out.writeByte(1);
        out.writeLong(2L);
        out.writeByte(60);
        out.writeByte(1);
        ScriptReader.load("paid", reply.toByteArray());
        TaskRegistry.applyUpdate((short) 3, -1L, "paid");
        ScriptReader.release("paid");

        assertEquals(900, TaskRegistry.getLimit());
        assertEquals(50, TaskRegistry.getRank(1L));
        // Officer 2 reads 60 and flag 1 only if the unknown id's two bytes are read along with it.
        // If they were not, they would shift onto the next entry.
        assertEquals(60, TaskRegistry.getRank(2L));
        assertEquals(1, TaskRegistry.getSpecial(2L));
    }
}
