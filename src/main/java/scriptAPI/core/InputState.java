/*
 * Collects touch and key input from the view and hands it to the game one frame at a time. The
 * synchronized queuePointer and queueKey fill queues that nextFrame drains. nextFrame must run
 * once at the start of every frame, before any test: it advances the frame counter, latches the
 * key bits and pops at most one pointer event. The query methods then read only this latched
 * state, and reset() throws it away. Text input works apart from this: openInput shows an Android
 * dialog whose OK button stores the text that readInput returns.
 */
package scriptAPI.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

import java.util.Hashtable;
import java.util.Vector;

import main.MainMIDlet;

/**
 * Touch, key and text input. The view queues events; nextFrame() at the start of each frame turns
 * the queue into this frame's state, one pointer event per frame (moves in a row merge into the
 * last one) and all key presses queued since the last frame.
 *
 * Pointer tests take a type, a mask of:
 *   1 PRESSED  the pointer is down inside the rectangle (the frame of the press and every frame it
 *              is held, until release);
 *   2 RELEASED the pointer was lifted inside the rectangle this frame;
 *   8 DRAGGED  the pointer moved inside the rectangle this frame while down.
 * Buttons record the control under a PRESSED pointer and act on the release frame.
 * pointerX()/pointerY() are the position while the pointer is down, -1 when it is up (so -1 on the
 * release frame).
 */
public class InputState {

    /**
     * Bits can be combined: PRESSED | RELEASED (3) is true on every frame the pointer is held in
     * the rectangle and also on the frame it lifts there, since down is already false on the
     * release frame.
     */
    public static final int PRESSED = 1;
    public static final int RELEASED = 2;
    public static final int DRAGGED = 8;

    /** Events queued by the view: 0 press, 1 drag, 2 release. */
    public static final int EVENT_NONE = -1;
    public static final int EVENT_PRESS = 0;
    public static final int EVENT_DRAG = 1;
    public static final int EVENT_RELEASE = 2;

    // Key bits the code tests: arrows 1..8, digits 0..9 16..8192, star, pound, fire, left and
    // right soft keys (right soft = back).
    private static final int[][] KEYS = {
            {KeyEvent.KEYCODE_DPAD_UP, 1},
            {KeyEvent.KEYCODE_DPAD_DOWN, 2},
            {KeyEvent.KEYCODE_DPAD_LEFT, 4},
            {KeyEvent.KEYCODE_DPAD_RIGHT, 8},
            {KeyEvent.KEYCODE_0, 16},
            {KeyEvent.KEYCODE_1, 32},
            {KeyEvent.KEYCODE_2, 64},
            {KeyEvent.KEYCODE_3, 128},
            {KeyEvent.KEYCODE_4, 256},
            {KeyEvent.KEYCODE_5, 512},
            {KeyEvent.KEYCODE_6, 1024},
            {KeyEvent.KEYCODE_7, 2048},
            {KeyEvent.KEYCODE_8, 4096},
            {KeyEvent.KEYCODE_9, 8192},
            {KeyEvent.KEYCODE_STAR, 16384},
            {KeyEvent.KEYCODE_POUND, 32768},
            {KeyEvent.KEYCODE_DPAD_CENTER, 65536},
            {KeyEvent.KEYCODE_ENTER, 65536},
            {KeyEvent.KEYCODE_SOFT_LEFT, 131072},
            {KeyEvent.KEYCODE_MENU, 131072},
            {KeyEvent.KEYCODE_SOFT_RIGHT, 262144},
            {KeyEvent.KEYCODE_BACK, 262144},
    };

    // queued pointer events, each {type, x, y}
    private static final Vector pointerQueue = new Vector();
    /**
     * Key bits pressed since the last nextFrame; only presses set bits and releases are ignored,
     * so a press counts in exactly one frame.
     */
    private static int queuedKeys;

    /**
     * Counts nextFrame calls; openInput compares it with the frame of its previous call for the
     * same name.
     */
    private static int frame;
    private static int event = EVENT_NONE;
    /**
     * Position of the last popped pointer event. It is kept after a release so the RELEASED test
     * can check where the pointer lifted, while pointerX and pointerY hide it behind down; reset()
     * sets both to -1.
     */
    private static int eventX = -1;
    private static int eventY = -1;
    /**
     * True from a popped press until a popped release or reset(); drags and releases popped while
     * it is false produce no event.
     */
    private static boolean down;
    /**
     * Key bits latched by nextFrame for the whole frame.
     */
    private static int keys;

    // text input: <String name, String text> confirmed texts, <String name, Integer frame> last call
    private static final Hashtable texts = new Hashtable();
    /**
     * Frame of the most recent openInput call for each name, used to tell a field kept open every
     * frame from a new request.
     */
    private static final Hashtable openFrames = new Hashtable();
    /**
     * The last dialog created; while it shows, further openInput calls open nothing.
     */
    private static AlertDialog dialog;

    // ---- fed by the view

    public static synchronized void queuePointer(int type, int x, int y) {
        int size = pointerQueue.size();
        // A drag straight after a queued drag replaces it, so a burst of moves costs one frame:
        // press, drag (10,10), drag (12,14), release queues three events and the drag reports
        // (12,14). Presses and releases are never merged.
        if (type == EVENT_DRAG && size > 0 && ((int[]) pointerQueue.lastElement())[0] == EVENT_DRAG) {
            pointerQueue.setElementAt(new int[]{type, x, y}, size - 1);
        } else {
            pointerQueue.addElement(new int[]{type, x, y});
        }
    }

    /**
     * Bits are ORed, so two different keys pressed before the same frame both show in that frame.
     */
    public static synchronized void queueKey(int bits, boolean down) {
        if (down) {
            queuedKeys |= bits;
        }
    }

    /**
     * Looks the code up in KEYS, first match wins; a code not in the table gives 0. DPAD_CENTER
     * and ENTER share a bit, as do the two pairs of soft keys.
     */
    public static int keyBits(int androidKeyCode) {
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i][0] == androidKeyCode) {
                return KEYS[i][1];
            }
        }
        return 0;
    }

    /** Turns the queue into this frame's input. */
    public static synchronized void nextFrame() {
        // All queued key presses are taken but only one pointer event, and the rest stay queued. A
        // press and a release queued within one frame therefore show on two frames in a row, so a
        // quick tap is still seen as PRESSED and then as RELEASED.
        frame++;
        keys = queuedKeys;
        queuedKeys = 0;
        event = EVENT_NONE;
        if (pointerQueue.size() > 0) {
            int[] e = (int[]) pointerQueue.elementAt(0);
            pointerQueue.removeElementAt(0);
            // The position is taken even when the event is ignored: a drag after reset() moves
            // eventX and eventY but leaves event at EVENT_NONE and down false.
            eventX = e[1];
            eventY = e[2];
            if (e[0] == EVENT_PRESS) {
                down = true;
                event = EVENT_PRESS;
            } else if (e[0] == EVENT_DRAG) {
                if (down) {
                    event = EVENT_DRAG;
                }
            } else if (e[0] == EVENT_RELEASE) {
                // A release counts only after a seen press, so after reset() the release of the
                // touch under way clears down without an event and a button does not act on it.
                if (down) {
                    event = EVENT_RELEASE;
                }
                down = false;
            }
        }
    }

    // ---- pointer

    /** This frame's pointer event: EVENT_NONE, EVENT_PRESS, EVENT_DRAG or EVENT_RELEASE. */
    public static int pointerEvent() {
        return event;
    }

    /** True when this frame's pointer matches a type bit (PRESSED, RELEASED, DRAGGED) inside the rectangle. */
    public static boolean isPointerIn(int type, int x, int y, int w, int h) {
        // Every type is tested against the last popped position, including on the release frame,
        // where pointerX() already returns -1.
        boolean inside = HitTester.contains(eventX, eventY, x, y, w, h);
        if (!inside) {
            return false;
        }
        // PRESSED tests down rather than the event, so it stays true on frames with no new event
        // while the pointer is held still.
        return (type & PRESSED) != 0 && down
                || (type & RELEASED) != 0 && event == EVENT_RELEASE
                || (type & DRAGGED) != 0 && event == EVENT_DRAG;
    }

    /**
     * isTouched, hit, isHit, isPressedIn and isPointerDownIn all pass their arguments unchanged to
     * isPointerIn; none of them narrows the type mask.
     */
    public static boolean isTouched(int type, int x, int y, int w, int h) {
        return isPointerIn(type, x, y, w, h);
    }

    public static boolean hit(int type, int x, int y, int w, int h) {
        return isPointerIn(type, x, y, w, h);
    }

    public static boolean isHit(int type, int x, int y, int w, int h) {
        return isPointerIn(type, x, y, w, h);
    }

    public static boolean isPressedIn(int type, int x, int y, int w, int h) {
        return isPointerIn(type, x, y, w, h);
    }

    public static boolean isPointerDownIn(int type, int x, int y, int w, int h) {
        return isPointerIn(type, x, y, w, h);
    }

    /** x of the pointer while it is down, else -1. */
    public static int pointerX() {
        return down ? eventX : -1;
    }

    /** y of the pointer while it is down, else -1. */
    public static int pointerY() {
        return down ? eventY : -1;
    }

    public static int getTouchX() {
        return pointerX();
    }

    public static int getTouchY() {
        return pointerY();
    }

    /**
     * currentKey and getTouchIndex also return the pointer x, or -1 while the pointer is up.
     */
    public static int currentKey() {
        return pointerX();
    }

    public static int getTouchIndex() {
        return pointerX();
    }

    // ---- keys

    /** True when a key of the bits was pressed this frame. */
    public static boolean isKeyPressed(int bits) {
        // Any overlap counts: isKeyPressed(1 | 2) is true if up or down was pressed this frame.
        return (keys & bits) != 0;
    }

    public static boolean isPressed(int bits) {
        return isKeyPressed(bits);
    }

    /**
     * Uses up this frame's input: key presses and the pointer event are dropped, and the touch
     * under way counts as up until the next press.
     */
    public static synchronized void reset() {
        // Clearing down makes later drags and the release of the current touch produce no event.
        // The queues are untouched, so presses queued after this frame's nextFrame still arrive on
        // the next frame.
        keys = 0;
        event = EVENT_NONE;
        down = false;
        eventX = -1;
        eventY = -1;
    }

    /**
     * consume, consumeInput and clearKeys all call reset(), so clearKeys drops the pointer state
     * as well.
     */
    public static void consume() {
        reset();
    }

    public static void consumeInput() {
        reset();
    }

    public static void clearKeys() {
        reset();
    }

    // ---- text input

    /**
     * Opens a text dialog for the input called name, showing title and text. OK stores the typed
     * text under name. mode is 1 on touch devices, 0 otherwise; both open the dialog. The other
     * arguments set the field's place and limits in the original engine; here the callers check
     * the text themselves. A caller that keeps its field open calls this every frame: such a call
     * right after one of the previous frame, or while a dialog is showing, opens nothing, so a
     * confirmed dialog does not come back; a second call within one frame opens it again.
     */
    public static void openInput(int mode, final String name, String title, String text,
                                 int x, int minLength, int maxLength, int constraint, boolean password) {
        Integer last = (Integer) openFrames.get(name);
        // The frame is stored before the check, so a caller that calls on every frame keeps
        // suppressing itself: calls on frames 5, 6 and 7 open the dialog only on frame 5. A second
        // call on frame 5 finds last equal to frame, not frame - 1, so that check does not stop
        // it.
        openFrames.put(name, Integer.valueOf(frame));
        if (last != null && last.intValue() == frame - 1 || dialog != null && dialog.isShowing()) {
            return;
        }
        final EditText field = new EditText(MainMIDlet.instance);
        field.setText(text == null ? "" : text);
        dialog = new AlertDialog.Builder(MainMIDlet.instance)
                .setTitle(title)
                .setView(field)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        // Only OK stores text; a dialog dismissed any other way leaves an earlier
                        // confirmed text for the name in place.
                        texts.put(name, field.getText().toString());
                    }
                })
                .create();
        dialog.show();
    }

    /** The confirmed text of the input called name, else fallback. */
    public static String readInput(String name, String fallback) {
        String text = (String) texts.get(name);
        // A stored text wins over fallback even when it is empty; only clearInput brings the
        // fallback back.
        return text == null ? fallback : text;
    }

    /** The confirmed text of the input called name, "" when none. */
    public static String inputText(String name) {
        return readInput(name, "");
    }

    public static String getInput(String name) {
        return inputText(name);
    }

    public static void clearInput(String name) {
        // openFrames keeps the name's last frame, so this does not change when the dialog may
        // reopen.
        texts.remove(name);
    }
}
