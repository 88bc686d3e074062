/*
 * Plays one long session of the treasure hunt panel against the stub server. It goes from the
 * first list through a find, paging and the mine-only view, then a treasure's army popup, giving
 * up, the record, the free search and a refused item use. Before launch the treasure world gets
 * one garrison and one march, so the action list has armies to act on. Each step taps a rect or
 * list row the panel exposes, then waits with until for the panel's fields to settle. Later steps
 * rely on the list, bag and counts left by earlier ones, so the order of steps matters.
 */
package valneRen.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import main.GameDriver;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import valneRen.GameMain;
import valneRen.data.ArmyData;
import valneRen.data.Bag;
import valneRen.data.Role;
import valneRen.game.comUI.ScrollList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TreasureHuntPanelTest {
    /**
     * The item id of map A; each successful use takes one from the bag, and a refused use leaves
     * the count as it was.
     */
    private static final short MAP_A = 4101;
    private GameDriver game;

    @After
    public void stop() {
        // This is null only when the GameDriver constructor itself failed.
        if (game != null) {
            game.stop();
        }
    }

    private static Object get(String name) {
        return GameDriver.get(TreasureHuntPanel.class, name);
    }

    private static int state(String name) {
        // Values are read as Number, so any numeric field compares as an int whatever its width.
        return ((Number) get(name)).intValue();
    }

    private void tapRect(String name) {
        short[] r = (short[]) get(name);
        // The rect is read as x, y, width, height and tapped at its centre.
        game.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
    }

    private void tapRow(String list, int row) {
        short[] area = ScrollList.getArea(list);
        // The row is hit at the list's top plus the row's offset less area[4], plus 10, and 40 in
        // from the left: top 100, offset 60 and area[4] 20 give y 150.
        game.tap(area[0] + 40, area[1] + ScrollList.getItemOffset(list, row) - area[4] + 10);
    }

    private void tapPopup(String key) {
        game.tapButton("actionpop", key);
    }

    /**
     * Gives the position of id among the ids, or -1, so taps follow an id rather than a fixed row.
     */
    private static int indexOf(long id, Object ids) {
        long[] a = (long[]) ids;
        for (int i = 0; i < a.length; i++) {
            if (a[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /** The server's armies of that kind end, and a list reply tells the client while a popup is open. */
    private void endArmies(String kind, BooleanSupplier gone) {
        // The popup must be open, as actionState 2, before its armies are ended.
        assertEquals(2, state("actionState"));
        game.server.world("treasure").setProperty(kind + ".count", "0");
        // Asks again for the current view and page, so the reply carries the emptied armies.
        TreasureHuntPanel.requestTreasureInfo(state("viewMode"), state("currentIndex"));
        assertTrue(game.until(gone, 200));
    }

    private boolean listShown() {
        // mainState 0 with no dialog counts as the list being back; the result is false if that
        // does not come within 200.
        return game.until(() -> state("mainState") == 0 && !Painter.isDialogShown(), 200);
    }

    @Test
    public void findPageGiveUpRecordFreeSearchAndARefusedItemUse() {
        game = new GameDriver();
        // 9001 and 7002, the first fields of these entries, are the army ids the action list is
        // later searched for.
        game.server.world("treasure").setProperty("garrison.0", "9001|6|4|-90|1|900003");
        game.server.world("treasure").setProperty("march.1", "7002|1|6|4|0|12|0|900002");
        game.launch().toMenu();
        long me = Role.getId();
        game.openScreen("寻宝");
        assertTrue(game.until(() -> state("treasureState") == 1, 200));
        // Four treasures are on the first page, the first one owned by the signed-in role, and the
        // bag holds three of map A.
        assertArrayEquals(new long[]{4, 1, 2, 3}, (long[]) get("listIds"));
        assertEquals(me, ((long[]) get("listOwnerIds"))[0]);
        assertEquals(3, Bag.getCount(MAP_A));

        // map item A finds treasure 7, listed as mine, one map fewer
        tapRect("treasureARect");
        assertTrue(game.until(() -> state("itemUseState") == 1, 200));
        assertEquals(7L, get("foundId"));
        game.tapDialog(0);
        assertTrue(listShown());
        // Treasure 7 is looked up by id, since the test does not fix where it lands in the list.
        int found = indexOf(7, get("listIds"));
        assertEquals(me, ((long[]) get("listOwnerIds"))[found]);
        assertEquals(2, Bag.getCount(MAP_A));
        // Two are owned now: 4 from the start and the 7 just found, the same pair the mine-only
        // view lists below.
        assertEquals(2, state("ownedCount"));

        // the next page, then only mine
        tapRect("rightRect");
        assertTrue(listShown());
        assertEquals(2, state("currentIndex"));
        tapRect("myRect");
        assertTrue(listShown());
        // viewMode 1 lists only the two owned treasures.
        assertEquals(1, state("viewMode"));
        assertArrayEquals(new long[]{4, 7}, (long[]) get("listIds"));

        // treasure 4's action panel: the alert's detail, then the garrison's battle
        tapRow((String) get("treasureListKey"), 0);
        assertEquals(2, state("mainState"));
        String armies = (String) get("ARMY_ACTION_LIST");
        tapRow(armies, indexOf(8001, get("actionIds")));
        tapPopup("actionpop_warncheck");
        assertEquals(6, state("actionState"));
        // The alert detail opens on 8001's index among ArmyData's alerts, as actionState 6, and
        // BACK returns to 0.
        assertEquals(ArmyData.indexOfAlert(8001), ArmyDetail.armyIndex);
        game.key("BACK");
        assertEquals(0, state("actionState"));
        tapRow(armies, indexOf(9001, get("actionIds")));
        tapPopup("actionpop_infoBattle");
        assertEquals(0, state("actionState"));
        // The battle choice closes the popup and hands the garrison to BattleView, whose log line
        // names army 9001 and mode 1.
        assertTrue(ShadowLog.getLogsForTag("game").stream().anyMatch(l -> l.msg.equals("battle view 9001 mode 1")));
        tapRow(armies, indexOf(9001, get("actionIds")));
        tapPopup("actionpop_callback");
        assertEquals(0, state("actionState"));

        // an alert, then a march, ends while its popup is open
        tapRow(armies, indexOf(8001, get("actionIds")));
        // Once alert 8001 has ended, the attack choice from its still-open popup must only bring
        // actionState back to 0; the march then gets the same check with speed-up.
        endArmies("alert", () -> ArmyData.indexOfAlert(8001) < 0);
        tapPopup("actionpop_attack");
        assertEquals(0, state("actionState"));
        tapRow(armies, indexOf(7002, get("actionIds")));
        endArmies("march", () -> ArmyData.indexOfMarch(7002) < 0);
        tapPopup("actionpop_speedup");
        assertEquals(0, state("actionState"));
        tapRect("backRect");
        assertEquals(0, state("mainState"));

        // give treasure 7 up
        tapRow((String) get("treasureListKey"), 1);
        tapRect("giveUpRect");
        game.tapDialog(0);
        // Giving up takes a confirm, then shows a result dialog with 已放弃宝藏 as Painter's text,
        // which needs a second tap to close.
        assertTrue(game.until(() -> "已放弃宝藏".equals(GameDriver.get(Painter.class, "text")), 200));
        game.tapDialog(0);
        assertTrue(listShown());
        assertArrayEquals(new long[]{4}, (long[]) get("listIds"));
        assertEquals(1, state("ownedCount"));

        // the record tells both
        tapRect("recordRect");
        assertTrue(game.until(() -> state("mainState") == 6, 200));
        String record = (String) get("recordText");
        // The record must carry both the find and the give-up; the record text is passed as the
        // failure message.
        assertTrue(record, record.contains("寻得秘银宝藏【邺城】") && record.contains("放弃秘银宝藏【邺城】"));
        game.key("BACK");
        assertEquals(0, state("mainState"));

        // the free search: unknown treasures and a two-hour countdown; one search reveals one
        tapRect("randomRect");
        assertTrue(game.until(() -> state("freeSearchState") == 1 && !Painter.isDialogShown(), 200));
        assertArrayEquals(new long[]{10, 11, 12}, (long[]) get("freeIds"));
        // Entries not yet revealed carry this name until a search reveals them.
        assertEquals("di_未知宝藏", ((String[]) get("freeNames"))[0]);
        long left = (Long) get("freeEnd") - GameMain.getServerTime();
        // freeEnd is an absolute server time in ms, so what is left must lie within 2 * 3600000.
        // For example, freeEnd 10,000,000 at server time 3,000,000 leaves 7,000,000, which is
        // under 7,200,000.
        assertTrue(left > 0 && left <= 2 * 3600000L);
        tapRect("freeGetRect");
        assertTrue(game.until(() -> state("freeState") == 0 && !Painter.isDialogShown(), 200));
        // After one search the first entry has its real name and freeCount is 1.
        assertEquals("青铜宝藏", ((String[]) get("freeNames"))[0]);
        assertEquals(1, state("freeCount"));
        tapRect("freeCloseRect");
        assertTrue(listShown());

        // a refused item use shows the server's message and keeps the map
        game.server.world("treasure").setProperty("owned.max", "1");
        tapRect("treasureARect");
        assertTrue(game.until(() -> state("itemUseState") == 1, 200));
        assertEquals("拥有的宝藏已达上限", GameDriver.get(Painter.class, "text"));
        // The bag still holds the 2 maps left after the first find.
        assertEquals(2, Bag.getCount(MAP_A));
    }
}
