package valneRen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import main.GameDriver;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TreasureHuntPanelTest {
    private GameDriver game;

    @After
    public void stop() {
        if (game != null) {
            game.stop();
        }
    }

    private static Object get(String name) {
        try {
            Field f = TreasureHuntPanel.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void probe() {
        game = new GameDriver().launch().toMenu();
        game.openScreen("寻宝");
        assertTrue(game.until(() -> (Integer) get("treasureState") == 1, 200));
        game.frames(2);
        game.tap(510, 75);
        game.frames(20);
        System.out.println("PROBE mainState=" + get("mainState") + " use=" + get("itemUseState") + " shown=" + Painter.isDialogShown());
        game.tap(400, 262);
        System.out.println("PROBE mainState=" + get("mainState") + " use=" + get("itemUseState") + " shown=" + Painter.isDialogShown());
        game.frames(5);
        System.out.println("PROBE mainState=" + get("mainState") + " use=" + get("itemUseState") + " shown=" + Painter.isDialogShown());
        game.press(300, 230);
        System.out.println("PROBE mainState=" + get("mainState") + " choice=" + get("mainChoice"));
        game.release(300, 230);
        System.out.println("PROBE mainState=" + get("mainState") + " action=" + get("actionState"));
        game.frames(2);
        System.out.println("PROBE mainState=" + get("mainState") + " action=" + get("actionState"));
    }
}
