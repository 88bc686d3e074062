/*
 * Holds the current game state and advances it once per frame through tick, which runs that
 * state's update and draw calls. States 90 and 91 are one-shot: setState remembers where to
 * return, and the next tick goes back there before it runs the SDK action or the payment. Time
 * comes from the local clock plus an offset taken from the server, so now() and its aliases all
 * follow server time.
 */
package valneRen;

import scriptAPI.extAPI.UcSdkHelper;
import valneRen.game.EntryFlow;
import valneRen.game.GameMenu;
import valneRen.game.InfoPage;
import valneRen.game.Preloader;
import valneRen.game.StartScreen;

/** The game's state machine and its clock (server time in milliseconds). */
public class Clock {
    public static final int STATE_START = 2;
    public static final int STATE_LOGIN = 4;
    public static final int STATE_INFO = 24;
    public static final int STATE_PRELOAD = 64;
    public static final int STATE_GAME = 80;
    public static final int STATE_SDK = 90;
    public static final int STATE_CHARGE = 91;

    /**
     * lastState is where the info page returns to; returnState is where the one-shot SDK and
     * charge states return to.
     */
    private static int state = STATE_START;
    private static int lastState = STATE_START;
    private static int returnState = STATE_START;
    /**
     * Set on the first start-screen tick so that StartScreen.init runs once; nothing shown resets
     * it.
     */
    private static boolean startScreenReady;
    private static long offset;

    public static int getState() {
        return state;
    }

    public static void setState(int value) {
        // The return point is recorded only when coming from an ordinary state. From GAME (80),
        // setState(90) stores 80, and a following setState(91) keeps 80 rather than 90.
        if ((value == STATE_SDK || value == STATE_CHARGE) && state != STATE_SDK && state != STATE_CHARGE) {
            returnState = state;
        }
        state = value;
    }

    /** Back to the start screen's menu, as after a logout. */
    public static void setMode(int value) {
        setState(value);
    }

    public static void setLastState(int value) {
        lastState = value;
    }

    /** Takes the server's time from the login reply; now() follows it from then on. */
    public static void setServerTime(long serverMillis) {
        // Example: a server time of 1,000,500 and a local time of 1,000,000 give an offset of 500,
        // so now() runs 500 ms ahead of the device clock.
        offset = serverMillis - System.currentTimeMillis();
    }

    public static long now() {
        return System.currentTimeMillis() + offset;
    }

    /**
     * currentTime, currentTimeMillis and serverTime are aliases of now().
     */
    public static long currentTime() {
        return now();
    }

    public static long currentTimeMillis() {
        return now();
    }

    public static long serverTime() {
        return now();
    }

    /** Leaves the open screen for the in-game menu. */
    public static void exitPage() {
        GameMenu.closeScreen();
    }

    /**
     * closePage, goBack, refresh, sync and update all do the same as exitPage.
     */
    public static void closePage() {
        exitPage();
    }

    public static void goBack() {
        exitPage();
    }

    public static void refresh() {
        exitPage();
    }

    public static void sync() {
        exitPage();
    }

    public static void update() {
        exitPage();
    }

    /** One frame: the current state's logic, then its drawing. */
    public static void tick() {
        switch (state) {
            case STATE_START:
                if (!startScreenReady) {
                    startScreenReady = true;
                    StartScreen.init();
                }
                StartScreen.handleKeys();
                StartScreen.drawScreen();
                break;
            case STATE_LOGIN:
                EntryFlow.update();
                StartScreen.drawScreen();
                EntryFlow.draw();
                break;
            case STATE_PRELOAD:
                Preloader.update();
                Preloader.draw();
                break;
            case STATE_GAME:
                GameMenu.update();
                GameMenu.draw();
                break;
            case STATE_INFO:
                // A negative result from InfoPage.update ends the page and restores the state
                // given to setLastState; the page is still drawn this frame.
                if (InfoPage.update() < 0) {
                    state = lastState;
                }
                InfoPage.draw();
                break;
            case STATE_SDK:
                // The state is restored before the action runs, so a setState made inside the
                // action takes effect; in the reverse order it would be overwritten.
                state = returnState;
                UcSdkHelper.runPendingAction();
                break;
            case STATE_CHARGE:
                // Same order as above, here for the payment.
                state = returnState;
                valneRen.game.Recharge.takePayment();
                break;
            default:
                break;
        }
    }
}
