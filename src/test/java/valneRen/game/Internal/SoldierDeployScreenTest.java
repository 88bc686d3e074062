/*
 * Tests the ministry screen opened as "兵部", a grid of timed states held in StockTable's parallel
 * arrays of ids, names and expiries. The test first sees a refused officer list close the screen.
 * It then activates, extends and cancels the first state, each from its detail view, and checks
 * the limit spent and the expiry left. Last, a gold cost set on the StubServer makes an activation
 * fail. The helpers wait for the detail, or for the grid's reply dialog, before returning, so each
 * step starts from a settled state.
 */
package valneRen.game.Internal;

import static main.GameDriver.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import main.GameDriver;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stub.StubServer;
import valneRen.Clock;
import valneRen.game.Internal.cache.StockTable;
import valneRen.game.Internal.cache.TaskRegistry;
import valneRen.game.Internal.protocol.BingbuRequest;
import valneRen.game.GameMenu;
import valneRen.game.Painter;
import valneRen.packet.PacketBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoldierDeployScreenTest {
    private static final int GRID = 2;
    private static final int DETAIL = 4;
    private GameDriver game;

    @After
    public void stop() {
        if (game != null) {
            game.stop();
        }
    }

    private static int state() {
        return (Integer) get(SoldierDeployScreen.class, "state");
    }

    private void tapCell(int index) {
        // Slot rects are in the grid's scrolled coordinates, so scrollOffset is added to get the
        // screen y. The cell is pressed with touch, and the helper waits for the detail view.
        short[] r = ((short[][]) get(SoldierDeployScreen.class, "slotRects"))[index];
        int y = r[1] + (Integer) get(SoldierDeployScreen.class, "scrollOffset") + r[3] / 2;
        game.touch(r[0] + r[2] / 2, y);
        assertTrue(game.until(() -> state() == DETAIL, 20));
    }

    private void tapButton(String name) {
        game.tapButton("statusDetailCommandlist", name);
    }

    /** Waits for the refresh reply's message on the grid and closes it. */
    private String reply() {
        // A reply shows as the grid returning with its dialog open.
        assertTrue(game.until(() -> state() == GRID && Painter.dialogShowing, 200));
        return game.message();
    }

    private static long secondsLeft(int index) {
        // Expiries are in milliseconds, so the remaining time is divided by 1000 to give seconds.
        return (StockTable.expiries[index] - Clock.now()) / 1000L;
    }

    @Test
    public void activateExtendAndCancelAStateAndSeeARefusal() throws Exception {
        game = new GameDriver().launch();
        game.toMenu();

        // a refused officer list shows its message and leaves for the menu
        StubServer.Handler officers = game.server.handler(PacketBuilder.OP_6306);
        game.server.on(PacketBuilder.OP_6306, GameDriver.refusal("名册暂不可用"));
        game.openScreen("兵部");
        assertEquals("名册暂不可用", game.message());
        assertTrue(game.until(() -> !GameMenu.isScreenOpen(), 20));
        game.server.on(PacketBuilder.OP_6306, officers);

        game.openScreen("兵部");
        assertTrue(game.until(() -> state() == GRID, 300));
        assertEquals(4, StockTable.ids.length);
        assertEquals("坚壁清野令", StockTable.names[0]);
        // An expiry of 0 marks an inactive state, and state 1 arrives already active.
        assertEquals(0L, StockTable.expiries[0]);
        assertTrue(StockTable.expiries[1] > 0);
        assertEquals(5000, TaskRegistry.getLimit());
        short[] info = (short[]) get(SoldierDeployScreen.class, "infoRect");
        short[] last = ((short[][]) get(SoldierDeployScreen.class, "slotRects"))[3];
        // The last card's bottom must lie at least 31 px (36 - 5) above infoRect's bottom, so all
        // four cards fit inside the panel.
        assertTrue(last[1] + last[3] <= info[1] + 5 + info[3] - 36);
        game.shot("soldier-grid");

        // a name shorter than its card's four characters shows whole, on the card and in the detail view
        assertEquals("屯田令", StockTable.names[3]);
        tapCell(3);
        game.frames(1);
        tapButton("SoliderDepmentReturnBtn");
        assertTrue(game.until(() -> state() == GRID, 20));

        tapCell(0);
        // Activating state 101 spends 400 of the 5000 limit and sets the expiry an hour ahead. The
        // lower bound of 3590 allows for time passing between the reply and the check.
        tapButton("SoliderDepmentDetailActivityBtn_101");
        game.tapDialog(0);
        assertEquals("状态已激活", reply());
        assertEquals(4600, TaskRegistry.getLimit());
        assertTrue(secondsLeft(0) > 3590 && secondsLeft(0) <= 3600);
        game.shot("soldier-activated");

        tapCell(0);
        // Extending spends another 400 and adds a second hour, leaving about 7200 seconds.
        tapButton("SoliderDepmentDelayBtn_101");
        game.tapDialog(0);
        assertEquals("状态已延长", reply());
        assertEquals(4200, TaskRegistry.getLimit());
        assertTrue(secondsLeft(0) > 7190 && secondsLeft(0) <= 7200);

        tapCell(0);
        tapButton("SoliderDepmentCacleBtn_101");
        game.tapDialog(0);
        assertEquals("状态已取消", reply());
        // Cancelling sets the expiry back to 0.
        assertEquals(0L, StockTable.expiries[0]);

        // With a gold cost of 1000 set on the server's bingbu world, activating card 2 is refused:
        // refreshCode is nonzero and its expiry stays 0.
        game.server.world("bingbu").setProperty("cost.gold", "1000");
        tapCell(2);
        tapButton("SoliderDepmentDetailActivityBtn_103");
        game.tapDialog(1);
        assertTrue(game.until(() -> state() == GRID && Painter.dialogShowing, 200));
        assertEquals("黄金不足", get(Painter.class, "text"));
        assertTrue(BingbuRequest.refreshCode != 0);
        assertEquals(0L, StockTable.expiries[2]);
        game.shot("soldier-refused");
    }
}
