/*
 * Builds a two-column button list of screens and, each frame, either forwards update and draw to
 * the open screen or reads the list for a tap. A tap opens the matching Screen, hides the list and
 * calls its open; the screen's update is then polled until it returns false, which clears current.
 * Screens are found by button name, so each name must be unique. TaskRegistry ticks every frame
 * whether or not a screen is open.
 */
package valneRen.game;

import scriptAPI.core.HitTester;
import valneRen.game.Internal.FarmPanel;
import valneRen.game.Internal.HouseUi;
import valneRen.game.Internal.OfficerPanel;
import valneRen.game.Internal.OfficerPanel2;
import valneRen.game.Internal.RitesDepartmentManager;
import valneRen.game.Internal.SoldierDeployScreen;
import valneRen.game.Internal.cache.TaskRegistry;
import valneRen.game.Internal.protocol.InternalProtocol;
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
        /**
         * The name is both the button's label and its key in the list, so the lookup in update
         * matches on it.
         */
        final String name;

        Screen(String name) {
            this.name = name;
        }

        abstract void open();

        abstract boolean update();

        abstract void draw();
    }

    /** Internal affairs first load the internal-script tables and the department states. */
    private static void loadInternal() {
        // Each internal screen asks for the script, department and officer data again every time
        // it is opened.
        InternalProtocol.requestInternalScript();
        InternalProtocol.requestInternalInfo();
        InternalProtocol.requestOfficerList();
    }

    /** The protocol of the type, fetched, shown and accepted on its own. */
    private static Screen agreement(String name, final int type) {
        return new Screen(name) {
            void open() { AgreementPage.start(type, 1, true, true); }
            // A runStep result below 0 keeps the page open and 0 or more closes it; drawing goes
            // through AgreementPage.update.
            boolean update() { return AgreementPage.runStep() < 0; }
            void draw() { AgreementPage.update(); }
        };
    }

    /** The screens, each added with its opening, update and drawing calls. */
    static final Screen[] SCREENS = {
        new Screen("吏部") {
            void open() { loadInternal(); OfficerPanel.openOfficerScreen(); }
            // For these screens a nonzero update result keeps them open and 0 closes them.
            boolean update() { return OfficerPanel.update() != 0; }
            void draw() { OfficerPanel.drawScreen(); }
        },
        new Screen("户部") {
            void open() { loadInternal(); FarmPanel.enter(); }
            boolean update() { return FarmPanel.update() != 0; }
            void draw() { FarmPanel.draw(); }
        },
        new Screen("礼部") {
            void open() { loadInternal(); RitesDepartmentManager.Init(); }
            boolean update() { return RitesDepartmentManager.Run() != 0; }
            void draw() { RitesDepartmentManager.Draw(); }
        },
        new Screen("兵部") {
            void open() { loadInternal(); SoldierDeployScreen.init(); }
            boolean update() { return SoldierDeployScreen.update() != 0; }
            void draw() { SoldierDeployScreen.draw(); }
        },
        new Screen("工部") {
            void open() { loadInternal(); HouseUi.init(); }
            boolean update() { return HouseUi.update() != 0; }
            void draw() { HouseUi.draw(); }
        },
        new Screen("刑部") {
            void open() { loadInternal(); OfficerPanel2.open(); }
            boolean update() { return OfficerPanel2.update() != 0; }
            void draw() { OfficerPanel2.draw(); }
        },
        new Screen("寻宝") {
            void open() { TreasureHuntPanel.open(0); }
            boolean update() { return TreasureHuntPanel.tickTreasureState() != 0; }
            void draw() { TreasureHuntPanel.drawTreasureState(); }
        },
        new Screen("邮件设置") {
            void open() { MailSetPanel.reset(); }
            boolean update() { return MailSetPanel.update() != 0; }
            void draw() { MailSetPanel.render(); }
        },
        new Screen("账号") {
            void open() { AccountPage.initLayout(); }
            boolean update() { return AccountPage.update() != 0; }
            void draw() { AccountPage.draw(); }
        },
        agreement("协议", AgreementPage.TYPE_USER),
        agreement("隐私协议", AgreementPage.TYPE_PRIVACY),
        agreement("注销协议", AgreementPage.TYPE_DELETE),
    };
    private static Screen current;

    /** Builds the menu's buttons, in two columns. */
    public static void open() {
        // Reopening drops any open screen and rebuilds the list from scratch.
        current = null;
        CommandList.reset(LIST, true);
        CommandList.begin(LIST);
        int w = Painter.buttonWidth(BUTTON_STYLE);
        int h = Painter.buttonHeight(BUTTON_STYLE);
        // the first five rows stand centred, the rest below them: a button keeps its place as the list grows
        int top = (HitTester.screenHeight() - 5 * (h + GAP)) / 2;
        // Two columns centred with GAP between them: with 160 px buttons on an 800 px screen, left
        // is (800 - 328) / 2 = 236.
        int left = (HitTester.screenWidth() - 2 * w - GAP) / 2;
        for (int i = 0; i < SCREENS.length; i++) {
            UiButtons.create(SCREENS[i].name, BUTTON_STYLE, -1, -1, SCREENS[i].name, w);
            // Index i goes to column i % 2 and row i / 2: i = 6 is the left button of the fourth
            // row, and twelve screens fill six rows.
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
        TaskRegistry.tick();
        if (current != null) {
            Screen screen = current;
            // The screen's update runs before it may be dropped; once it reports closed, the next
            // frame reads the list again.
            if (!screen.update()) {
                current = null;
            }
            return;
        }
        String event = CommandList.event(LIST, 3);
        if (event.endsWith("3")) {
            // Drops the trailing event code to get the button key: "户部3" gives "户部".
            String key = event.substring(0, event.length() - 1);
            // The loop does not stop at a match, so with two equal names both would be opened and
            // the last would stay current.
            for (int i = 0; i < SCREENS.length; i++) {
                if (SCREENS[i].name.equals(key)) {
                    current = SCREENS[i];
                    CommandList.setVisible(LIST, false);
                    current.open();
                }
            }
        }
    }

    public static void draw() {
        // While a screen is open only it is drawn; the list is drawn only when none is.
        if (current != null) {
            current.draw();
        } else {
            CommandList.draw(LIST, true, true);
        }
    }
}
