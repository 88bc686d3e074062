/*
 * Plays the farm screen against the server: it plants, waters and harvests, then visits another
 * player's farm to pick. A pick beyond the server's daily limit is refused. The test reads private
 * static FarmPanel and PlayerPlantHandler fields by name through GameDriver.get and taps the
 * centres of the rectangles held in them. A second test fills ObjectTable and ItemCatalog by hand
 * and calls the private openSeedList, to check how the seed list is ordered.
 */
package valneRen.game.Internal;

import static main.GameDriver.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import main.GameDriver;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import valneRen.Clock;
import valneRen.data.ItemCatalog;
import valneRen.game.comUI.ItemList;
import valneRen.game.Internal.cache.MissionTable;
import valneRen.game.Internal.cache.ObjectTable;
import valneRen.game.Internal.protocol.HubuRequest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FarmPanelTest {
    private GameDriver game;

    @After
    public void stop() {
        if (game != null) {
            game.stop();
        }
    }

    /**
     * Reads a static field of FarmPanel by name; callers cast the result to the field's real type.
     */
    private static Object farm(String name) {
        return get(FarmPanel.class, name);
    }

    private static int stage() {
        // stage is stored as a Byte, so the cast fails if the field's type changes.
        return (Byte) farm("stage");
    }

    private void tapRect(short[] r) {
        // Rectangles are {x, y, width, height}; {100, 200, 60, 40} is tapped at (130, 220),
        // followed by two frames.
        game.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
        game.frames(2);
    }

    private void tapPlot(int plot) {
        tapRect(((short[][]) farm("plotRects"))[plot]);
    }

    private void tapRow(String list, int row) {
        short[] r = ItemList.getRect(list);
        // Taps 40 pixels into the list and 20 below the row's top; r[4] is subtracted from the row
        // offset, so a scrolled list still hits the row.
        game.tap(r[0] + 40, r[1] + ItemList.itemOffset(list, row) - r[4] + 20);
        game.frames(2);
    }

    @Test
    public void plantWaterHarvestAndPickFromAnotherFarm() {
        game = new GameDriver().launch();
        game.toMenu();
        game.openScreen("户部");
        // The plot fields are read only after loadStage reaches 2.
        assertTrue(game.until(() -> (Integer) farm("loadStage") == 2, 300));
        short[] plants = (short[]) farm("plotStates");
        assertEquals(8, plants.length);
        assertEquals(1, plants[0]);
        assertEquals(2, plants[1]);
        // Plot 2 starts at 0, the free plot used for planting below.
        assertEquals(0, plants[2]);
        assertEquals(3, ((short[]) farm("unlockLevels"))[6]);
        // salary is a long, so the expected value must be 5000L for assertEquals to match.
        assertEquals(5000L, farm("salary"));

        // plant the carrot from the bag on the free plot 2
        tapPlot(2);
        assertEquals(1, stage());
        // The seed list's order decides which seed row 1 picks.
        assertArrayEquals(new short[]{4, 1, 2, 3}, (short[]) farm("plantIds"));
        tapRow("plantList", 1);
        assertEquals("播种成功", confirmed());
        assertEquals("the plant reply is no longer awaited", 0L, HubuRequest.plantSentTime);
        assertTrue(game.until(() -> stage() == 0, 20));
        assertEquals(1, ((short[]) farm("plotStates"))[2]);
        long left = ((long[]) farm("plotDeadlines"))[2] - Clock.now();
        // The new plant's deadline lies between 10 and 15 seconds ahead.
        assertTrue(left > 10000 && left <= 15000);
        assertEquals(1, ItemCatalog.find(3101));

        // water it with one of the three 清水 held
        tapPlot(2);
        assertEquals(2, stage());
        tapRect((short[]) farm("waterRect"));
        assertEquals(3, ItemList.count("addHealthList"));
        tapRow("addHealthList", 0);
        assertEquals("浇水成功", confirmed());
        // One of the three items is used up: 3 → 2.
        assertEquals(2, ItemCatalog.find(3201));
        assertEquals(70, MissionTable.grades[2]);
        tapRect((short[]) farm("backRect"));
        assertEquals(0, stage());

        // harvest the ripe plot 0: 10 carrots at 5
        tapPlot(0);
        assertEquals("收获成功", game.message());
        assertTrue(game.until(() -> stage() == 0, 20));
        assertEquals(0, ((short[]) farm("plotStates"))[0]);
        // Harvest pays 10 × 5 = 50, taking salary from 5000 to 5050.
        assertEquals(5050L, farm("salary"));

        // visit 李四 and pick from the ripe plot
        tapRect((short[]) farm("plantRect"));
        assertEquals(3, stage());
        // Waits until the list of other players has two entries before picking row 0.
        assertTrue(game.until(() -> PlayerPlantHandler.playerIds.length == 2, 200));
        tapRow("plantPlayerList", 0);
        assertTrue(game.until(() -> PlayerPlantHandler.farmLoaded, 200));
        game.frames(1);
        tapRect(((short[][]) get(PlayerPlantHandler.class, "plotRects"))[0]);
        assertEquals("采摘成功", game.message());
        assertEquals(9, PlayerPlantHandler.counts[0][0]);

        // the daily limit reached, the next pick is refused with the server's message
        game.server.world("hubu").setProperty("harvest.limit", "1");
        tapRect(((short[][]) get(PlayerPlantHandler.class, "plotRects"))[0]);
        assertEquals("今日采摘次数已满", game.message());
        tapRect((short[]) get(PlayerPlantHandler.class, "backRect"));
        // The first back returns to the player list and the second to the farm, after which
        // exactly one harvest is counted.
        assertTrue(game.until(() -> PlayerPlantHandler.playerRipe[0] == 0, 200));
        tapRect((short[]) get(PlayerPlantHandler.class, "backRect"));
        assertTrue(game.until(() -> stage() == 0 && (Integer) farm("harvestCount") == 1, 200));
    }

    /** Confirms the open dialog and gives the reply's message. */
    private String confirmed() {
        // Taps the dialog's first button, then reads the message shown by the server's reply.
        game.tapDialog(0);
        return game.message();
    }

    @Test
    public void seedsOfThePlayersLevelAndAboveComeFirst() throws Exception {
        ObjectTable.ids = new short[]{1, 2, 3, 4};
        ObjectTable.names = new String[]{"a", "b", "c", "d"};
        // scores are the seed levels that the expected order follows; kinds are the item ids
        // stocked in ItemCatalog below.
        ObjectTable.scores = new short[]{1, 1, 2, 3};
        ObjectTable.xs = new int[]{5, 8, 20, 50};
        ObjectTable.ys = new int[4];
        ObjectTable.zs = new int[4];
        ObjectTable.kinds = new short[]{3101, 3102, 3103, 3104};
        ObjectTable.tags = new short[4];
        ObjectTable.states = new byte[4];
        ItemCatalog.put(3101, 0);
        // Only item 3102, seed 2, is in stock, with 3 held.
        ItemCatalog.put(3102, 3);
        ItemCatalog.put(3103, 0);
        ItemCatalog.put(3104, 0);
        Method open = FarmPanel.class.getDeclaredMethod("openSeedList", int.class, int.class);
        open.setAccessible(true);
        // The two int arguments are passed as 0 and 2.
        open.invoke(null, 0, 2);
        // the stocked 白菜 (level 1) stays behind the seeds of level 2 and 3
        assertArrayEquals(new short[]{3, 4, 2, 1}, (short[]) farm("plantIds"));
    }
}
