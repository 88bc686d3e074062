/*
 * Drives the ministry screen opened as "刑部" in a rendered game connected to a StubServer. After
 * each tap it checks OfficerPanel2's static fields, which GameDriver.get reads by reflection. The
 * one test is a single sequence: a refused list, a loaded list, an item used on a target, the same
 * use refused at the daily limit, a target given up, a roster used and the log opened. Each step
 * starts from the overlay and list the step before it left, so the steps cannot be reordered.
 */
package valneRen.game.Internal;

import static main.GameDriver.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import main.GameDriver;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stub.StubServer;
import valneRen.game.Commands;
import valneRen.game.GameMenu;
import valneRen.game.Painter;
import valneRen.game.Internal.cache.TimedEvents;
import valneRen.game.Internal.protocol.InternalProtocol;
import valneRen.game.Internal.protocol.XingbuProtocol;
import valneRen.game.comUI.ItemList;
import valneRen.packet.PacketBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfficerPanel2Test {
    private GameDriver game;

    @After
    public void stop() {
        if (game != null) {
            game.stop();
        }
    }

    private static Object panel(String name) {
        return get(OfficerPanel2.class, name);
    }

    private int overlay() {
        return (Byte) panel("overlay");
    }

    /**
     * Rects are x, y, width, height, and the tap lands at the centre: {100, 50, 40, 20} taps (120,
     * 60).
     */
    private void tapRect(short[] r) {
        game.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
    }

    /** Taps the row button of row index in the list under key, where the screen draws it. */
    private void tapRow(String key, int index) {
        short[] b = ItemList.getBounds(key);
        // Each row's height is b[5] shared evenly over the items, less 2. For example, b[5] of 200
        // with 4 items gives 48.
        int rowHeight = b[5] / ItemList.getItemCount(key) - 2;
        int bw = Painter.getButtonWidth(8);
        int bh = Painter.getButtonHeight(8);
        // The button's left edge is bw + 15 in from the list's right edge b[0] + b[2], and 20
        // further right when b[3] is not below b[5].
        int x = b[0] + b[2] + (b[3] < b[5] ? 0 : 20) - bw - 15;
        // The row's offset, less b[4], plus half the gap between row height and button height
        // centres the tap point vertically on the row's button.
        int y = b[1] + ItemList.getItemOffset(key, index) - b[4] + (rowHeight - bh) / 2;
        game.tap(x + bw / 2, y + bh / 2);
    }

    private void openDetail(int row) {
        tapRow("punishList", row);
        // Overlay 4 is the detail view. It is checked right after the tap, and one frame is drawn
        // before any of its buttons are tapped.
        assertEquals(4, overlay());
        game.frames(1);
    }

    /** Opens the item picker from the detail, picks its first item and confirms. */
    private void useFirstItem() {
        tapRect((short[]) panel("dismissButton"));
        game.frames(1);
        // Commands' x and y are read only after the frame that draws the picker. The first item is
        // then tapped 100 right and 30 down from them.
        int x = (Integer) get(Commands.class, "x");
        int y = (Integer) get(Commands.class, "y");
        game.tap(x + 100, y + 10 + 20);
        tapRect((short[]) get(Commands.class, "confirmRect"));
        // Waits up to 200 frames for the use reply to set useItemResponseTime.
        assertTrue(game.until(() -> InternalProtocol.useItemResponseTime > 0, 200));
        game.frames(1);
    }

    @Test
    public void incitingOfficersThroughTheMinistryOfJustice() {
        game = new GameDriver().launch();
        game.toMenu();

        // a refused officer list shows its message and closes the ministry
        StubServer.Handler officers = game.server.handler(PacketBuilder.OP_6306);
        game.server.on(PacketBuilder.OP_6306, GameDriver.refusal("文官数据繁忙"));
        game.openScreen("刑部");
        assertEquals("文官数据繁忙", game.message());
        assertFalse(GameMenu.isScreenOpen());
        game.server.on(PacketBuilder.OP_6306, officers);

        game.openScreen("刑部");
        // State 2 is awaited before the officer arrays are read, because the list comes from a
        // server reply.
        assertTrue(game.until(() -> (Integer) panel("state") == 2, 300));
        long[] ids = (long[]) panel("officerIds");
        assertEquals(2, ids.length);
        assertEquals("严嵩", ((String[]) panel("officerNames"))[0]);
        assertEquals("李四", ((String[]) panel("officerBelongs"))[0]);
        assertEquals("吏部郎中", ((String[]) panel("officerTitles"))[0]);

        // an item lowers the target's loyalty and counts the incite
        openDetail(0);
        useFirstItem();
        assertEquals(0, overlay());
        assertEquals(45, ((short[]) panel("officerLoyalty"))[0]);
        assertEquals(1, ((short[]) panel("inciteCounts"))[0]);
        assertEquals(1, TimedEvents.countA);
        game.tapDialog(0);

        // the daily maximum (the department level, 1) is reached: the refusal shows its message
        openDetail(0);
        useFirstItem();
        // The second use on the same day gets result -1. The overlay stays on the detail and the
        // loyalty stays at 45, so the refusal changed nothing.
        assertEquals(-1, InternalProtocol.useItemResult);
        assertEquals("今日策反次数已用完", InternalProtocol.useItemMessage);
        assertTrue(Painter.dialogShowing);
        assertEquals(4, overlay());
        assertEquals(45, ((short[]) panel("officerLoyalty"))[0]);
        game.tapDialog(0);

        // giving the target up drops it from the list
        tapRect((short[]) panel("punishButton"));
        game.frames(1);
        game.tapDialog(0);
        assertTrue(game.until(() -> overlay() == 0, 200));
        assertEquals(1, ((long[]) panel("officerIds")).length);
        assertEquals(40003L, ((long[]) panel("officerIds"))[0]);
        game.tapDialog(0);

        // a roster lists its officers again
        tapRect((short[]) panel("rewardRect"));
        // Overlay 5 is the roster picker. Using its first roster brings the list from one id to
        // three.
        assertEquals(5, overlay());
        game.frames(1);
        tapRow("officerRosterList", 0);
        assertTrue(game.until(() -> overlay() == 0, 200));
        assertEquals(0, XingbuProtocol.useRosterResult);
        assertEquals(3, ((long[]) panel("officerIds")).length);
        game.tapDialog(0);

        // the log shows the day's actions, newest first
        tapRect((short[]) panel("assignRect"));
        // Waits until logTypes is set and logState is 1 before the log arrays are read.
        assertTrue(game.until(() -> panel("logTypes") != null && (Integer) panel("logState") == 1, 200));
        String[] details = (String[]) panel("logSubjects");
        assertEquals(4, details.length);
        assertTrue(details[0].startsWith("使用名册"));
        assertFalse(Painter.dialogShowing);
    }
}
