package valneRen.game;

import scriptAPI.core.HitTester;
import valneRen.game.comUI.CommandList;
import valneRen.game.comUI.UiButtons;

/**
 * The in-game state: one list of the game's screens. Picking one opens it, then runs its update
 * and drawing each frame until it reports closed or Clock.exitPage() is called.
 */
public class GameMenu {
    private static final String LIST = "gameMenu";
    private static final int BUTTON_STYLE = 11;
    private static final int GAP = 8;

    /** A screen of the menu: its name, opening method, update (false once closed) and drawing. */
    abstract static class Screen {
        final String name;

        Screen(String name) {
            this.name = name;
        }

        abstract void open();

        abstract boolean update();

        abstract void draw();
    }

    /** The screens, each added with its opening, update and drawing calls. */
    static final Screen[] SCREENS = {
    };
    private static Screen current;

    /** Builds the menu's buttons, in two columns. */
    public static void open() {
        current = null;
        CommandList.reset(LIST, true);
        CommandList.begin(LIST);
        int w = Painter.buttonWidth(BUTTON_STYLE);
        int h = Painter.buttonHeight(BUTTON_STYLE);
        int rows = (SCREENS.length + 1) / 2;
        int top = (HitTester.screenHeight() - rows * (h + GAP)) / 2;
        int left = (HitTester.screenWidth() - 2 * w - GAP) / 2;
        for (int i = 0; i < SCREENS.length; i++) {
            UiButtons.create(SCREENS[i].name, BUTTON_STYLE, -1, -1, SCREENS[i].name, w);
            CommandList.add(LIST, SCREENS[i].name, left + (i % 2) * (w + GAP), top + (i / 2) * (h + GAP));
        }
    }

    public static boolean isScreenOpen() {
        return current != null;
    }

    public static void closeScreen() {
        current = null;
    }

    public static void update() {
        if (current != null) {
            Screen screen = current;
            if (!screen.update()) {
                current = null;
            }
            return;
        }
        String event = CommandList.event(LIST, 3);
        if (event.endsWith("3")) {
            String key = event.substring(0, event.length() - 1);
            for (int i = 0; i < SCREENS.length; i++) {
                if (SCREENS[i].name.equals(key)) {
                    current = SCREENS[i];
                    current.open();
                }
            }
        }
    }

    public static void draw() {
        if (current != null) {
            current.draw();
        } else {
            CommandList.draw(LIST, true, true);
        }
    }
}
