/*
 * Drives the building screen through its house flows. It covers a refused officer list, a locked
 * house, building and upgrading, rewarding a house to an officer or a general, and a refused
 * grant. It then covers an upgrade the stock cannot pay for, raising the officer level to unlock a
 * house, and a build that finishes while a reward list is open. A refusal is staged by saving the
 * server's handler for an opcode, installing GameDriver.refusal and putting the saved handler back
 * afterwards. The stock read through TaskRegistry.getLimit falls by each cost in turn. Every step
 * starts from the UI state the previous one left, so the order matters.
 */
package valneRen.game.Internal;

import static main.GameDriver.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import main.GameDriver;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import scriptAPI.core.HitTester;
import stub.StubServer;
import valneRen.Clock;
import valneRen.game.GameMenu;
import valneRen.game.Painter;
import valneRen.game.comUI.CommandList;
import valneRen.game.comUI.ItemList;
import valneRen.game.Internal.cache.ListingTable;
import valneRen.game.Internal.cache.TaskRegistry;
import valneRen.packet.PacketBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HouseUiTest {
    /**
     * Values of HouseUi's uiState byte seen in this test.
     */
    private static final int IDLE = 0;
    private static final int REWARD = 4;
    private static final int LEVEL = 5;
    private GameDriver game;

    @After
    public void stop() {
        if (game != null) {
            game.stop();
        }
    }

    /**
     * Reads a static field of HouseUi by name; callers cast it to the field's real type.
     */
    private static Object house(String name) {
        return get(HouseUi.class, name);
    }

    private static int uiState() {
        return (Byte) house("uiState");
    }

    private static int rewardPhase() {
        return (Integer) house("rewardPhase");
    }

    private void touchRect(String field) {
        short[] r = (short[]) house(field);
        // touch runs no frames, unlike the tap helpers in the other tests; following asserts read
        // state straight after.
        game.touch(r[0] + r[2] / 2, r[1] + r[3] / 2);
    }

    private void touchHouse(int index) {
        short[] r = ((short[][]) house("houseSlots"))[index];
        // The scroll offset is added to the slot's y, so a scrolled list is still hit in the
        // middle of the house.
        game.touch(r[0] + r[2] / 2, r[1] + (Integer) house("scrollOffset") + r[3] / 2);
    }

    /** A reply refusing the request with the message. */
    /** The grant button of a row of the reward list. */
    private void touchGrant(int row) {
        String list = "houseRewardList";
        short[] s = ItemList.state(list);
        // Row height is the list height s[5] split over its rows, less 2: a 300-pixel list of 5
        // rows gives 58, so the touch lands 29 below the row's top.
        int rowH = s[5] / ItemList.size(list) - 2;
        // The grant button starts 280 pixels into the row, and the touch goes to half the width of
        // Painter.buttonWidth(8) past that.
        game.touch(s[0] + 280 + Painter.buttonWidth(8) / 2, s[1] + ItemList.itemY(list, row) - s[4] + rowH / 2);
    }

    @Test
    public void buildUpgradeRewardAndRepairHouses() {
        game = new GameDriver().launch();
        game.toMenu();

        // a refused officer list shows its message and leaves for the menu
        StubServer.Handler officers = game.server.handler(PacketBuilder.OP_6306);
        game.server.on(PacketBuilder.OP_6306, GameDriver.refusal("名册暂不可用"));
        game.openScreen("工部");
        assertEquals("名册暂不可用", game.message());
        assertTrue(game.until(() -> !GameMenu.isScreenOpen(), 20));
        game.server.on(PacketBuilder.OP_6306, officers);

        game.openScreen("工部");
        assertTrue(game.until(() -> (Integer) house("loadStage") == 2, 300));
        assertArrayEquals(new byte[]{2, 1, 0, 0, 0, 0}, ListingTable.levels);
        assertArrayEquals(new byte[]{1, 1, 1, 2, 3, 4}, ListingTable.codes);
        assertEquals(1, house("officerLevel"));
        assertEquals(30001L, ListingTable.values[0]);
        // Starting stock; building costs 200 (5000 → 4800), upgrading 400 (4800 → 4400) and repair
        // 100 (4400 → 4300).
        assertEquals(5000, TaskRegistry.getLimit());

        // a locked house only names the level it needs
        touchHouse(4);
        assertEquals(IDLE, uiState());
        assertTrue(Painter.dialogShowing);
        game.tapDialog(0);

        // build the empty house 3, unlocked at 工部 level 1
        touchHouse(2);
        assertEquals(LEVEL, uiState());
        touchRect("confirmBtnRect");
        assertEquals("开始建造", game.message());
        assertEquals(IDLE, uiState());
        assertEquals(1, ListingTable.levels[2]);
        // The build starts at level 1 with its flag at 0 and a deadline 55 to 60 seconds ahead.
        assertEquals(0, ListingTable.flags[2]);
        long left = ListingTable.deadlines[2] - Clock.now();
        assertTrue(left > 55000 && left <= 60000);
        assertEquals(4800, TaskRegistry.getLimit());

        // upgrade house 2 from its panel: the level rises when the time is up
        touchHouse(1);
        assertEquals(REWARD, uiState());
        touchRect("repairBtnRect");
        assertEquals(1, rewardPhase());
        touchRect("confirmBtnRect");
        assertEquals("开始升级", game.message());
        // The level stays at 1 while the upgrade runs; its deadline lies more than 115 seconds
        // ahead.
        assertEquals(1, ListingTable.levels[1]);
        assertTrue(ListingTable.deadlines[1] - Clock.now() > 115000);
        assertEquals(4400, TaskRegistry.getLimit());

        // reward it to the officer 海瑞; repair is offered at once and paid from the stock
        touchRect("viewBtnRect");
        assertEquals(2, rewardPhase());
        touchGrant(1);
        // Phase 3 follows the grant; its dialog's first button confirms the repair.
        assertTrue(game.until(() -> rewardPhase() == 3, 200));
        assertEquals(30002L, ListingTable.values[1]);
        assertEquals(0, ListingTable.types[1]);
        assertEquals("海瑞", ListingTable.texts[1]);
        game.tapDialog(0);
        assertEquals("修缮成功", game.message());
        assertEquals(4300, TaskRegistry.getLimit());
        // After repair the house is held for more than 86,000,000 ms, just under 24 hours.
        assertTrue(ListingTable.expiresAt[1] - Clock.now() > 86000000L);
        assertEquals(REWARD, uiState());
        assertEquals(0, rewardPhase());
        touchRect("panelCloseRect");
        assertEquals(IDLE, uiState());

        // reward house 1 to the general 关云长 instead of its officer
        touchHouse(0);
        touchRect("viewBtnRect");
        touchRect("generalBtnRect");
        // rewardSource 1 switches the list to generals, and the grant sets the house type to 1
        // instead of 0.
        assertEquals(1, house("rewardSource"));
        touchGrant(0);
        assertTrue(game.until(() -> ListingTable.values[0] == 900001L, 200));
        assertEquals(1, ListingTable.types[0]);
        assertEquals("关云长", ListingTable.texts[0]);
        assertEquals("赏赐成功", game.message());
        assertEquals(0, rewardPhase());

        // a refused grant shows its message over the list, which is back for another pick
        StubServer.Handler grants = game.server.handler(PacketBuilder.OP_6362);
        game.server.on(PacketBuilder.OP_6362, GameDriver.refusal("赏赐失败"));
        touchRect("viewBtnRect");
        touchGrant(0);
        assertTrue(game.until(() -> Painter.dialogShowing, 200));
        // The refusal leaves rewardListPhase at 0 and rewardPhase at 2, so the list is back for
        // another pick.
        assertEquals(0, house("rewardListPhase"));
        assertEquals("赏赐失败", game.message());
        assertEquals(2, rewardPhase());
        touchRect("rewardPanelRects");
        assertEquals(0, rewardPhase());
        game.server.on(PacketBuilder.OP_6362, grants);

        // an upgrade the stock cannot pay is refused with the server's message
        game.server.world("internal").setProperty("script.house.3", "3|60000|5|200|20|-");
        touchRect("repairBtnRect");
        touchRect("confirmBtnRect");
        assertEquals("俸禄不足", game.message());
        assertEquals(0, house("levelUpPhase"));
        assertEquals(2, ListingTable.levels[0]);
        assertEquals(4300, TaskRegistry.getLimit());
        touchRect("cancelBtnRect");
        touchRect("panelCloseRect");
        assertEquals(IDLE, uiState());

        // raising 工部 to level 2 unlocks house 4, which blinks for 2 s
        touchRect("officerBtnRect");
        String commands = "OfficerLevelUpCMD";
        // The command button is found by its id, the list name followed by "0", and touched 10
        // pixels inside its corner.
        game.touch(CommandList.buttonX(commands, commands + "0") + 10, CommandList.buttonY(commands, commands + "0") + 10);
        game.tapDialog(0);
        assertTrue(game.until(() -> uiState() == IDLE, 300));
        assertEquals(2, house("officerLevel"));
        long blink = HitTester.uptime() - ((long[]) house("flashStarts"))[3];
        // The unlocked house's blink start is less than 2 seconds old.
        assertTrue(blink >= 0 && blink < 2000);
        game.frames(50);
        // After 50 frames the blink is over and its start is reset to 0.
        assertEquals(0L, ((long[]) house("flashStarts"))[3]);

        // house 4 is built while house 2's reward list is open; the list stays open
        game.server.world("gongbu").setProperty("time.cut", "59");
        assertEquals("升级成功", game.message());
        touchHouse(3);
        touchRect("confirmBtnRect");
        assertEquals("开始建造", game.message());
        touchHouse(1);
        touchRect("viewBtnRect");
        // The build finishes while the reward list is open; once the flag is set and no level-up
        // is pending, the list must still be at phase 2.
        assertTrue(game.until(() -> ListingTable.flags[3] == 1 && !(Boolean) house("levelUpPending"), 300));
        assertEquals(2, rewardPhase());
    }
}
