/*
 * Keeps named button lists in a static table; any lookup creates a list on first use. event turns
 * each frame's pointer and key input into button events. Each button is a UiButtons key with a
 * position, hit-tested against UiButtons' sizes. draw records which lists were shown in the
 * current draw pass. buttonAt uses that, with the build counter shared with ItemList, so taps on
 * list rows give way to buttons lying over them. The many alias methods all lead to create, add,
 * size, moveTo, selectedIndex, event and draw.
 */
package valneRen.game.comUI;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import scriptAPI.core.HitTester;
import scriptAPI.core.InputState;
import scriptAPI.core.TextRenderer;
import valneRen.game.GameConfig;

/**
 * Named lists of UiButtons buttons, each placed at a position. A list has a selected button (set
 * by select(), by a press or by the keys) and handles this frame's input in event():
 * a press on a button highlights it and lifting the pointer over it fires it; the keys move the
 * selection and the fire key fires the selected button.
 *
 * event(list, mode) takes mode 1 for the keys, 2 for the pointer (3 both) and returns the key of
 * the button concerned followed by the event's digit, or "" when nothing happened:
 *   "1" the pointer is held on the button (it is the selected button now; it fires when the
 *       pointer lifts over it, or is cancelled when the pointer moves away);
 *   "2" a key moved the selection (the input is used up);
 *   "3" the button fired: the pointer lifted over it, or the fire key.
 */
public class CommandList {

    /**
     * Key bit masks for InputState.isKeyPressed; either bit of a pair moves the selection the same
     * way.
     */
    private static final int KEY_PREV = 1 | 4;
    private static final int KEY_NEXT = 2 | 8;
    private static final int KEY_FIRE = 65536;

    /** One list: its buttons' keys and positions, selection and press. */
    private static class Entries {
        /**
         * keys and positions are parallel: index i of one belongs to index i of the other.
         */
        final Vector keys = new Vector();
        final Vector positions = new Vector();
        int selected;
        /**
         * Index of the button under a press that is still held, or -1; pressX and pressY hold
         * where that press began.
         */
        int pressed = -1;
        int pressX, pressY;
        boolean visible = true;
        /**
         * drawPass is the pass in which the list was last shown. built is the build number from
         * when it was last emptied.
         */
        int drawPass;
        int built;
    }

    // <String name, Entries>
    private static final Hashtable lists = new Hashtable();

    // Draw passes: the lists drawn since the last input call carry the current pass number, so
    // the lists on screen are those of the latest pass.
    private static int pass;
    /**
     * Starts true so the first draw opens pass 1.
     */
    private static boolean inputSinceDraw = true;
    // Counts list (re)builds and ItemList layouts, to tell which lists came after a layout.
    private static int builds;

    /**
     * Shared with ItemList.setBounds, so list rebuilds and row layouts draw from one rising
     * sequence and can be compared.
     */
    static int nextBuild() {
        return ++builds;
    }

    /**
     * Any lookup creates the list, so reads of an unknown name return an empty list's values
     * instead of failing.
     */
    private static Entries list(String name) {
        Entries l = (Entries) lists.get(name);
        if (l == null) {
            l = new Entries();
            lists.put(name, l);
        }
        return l;
    }

    /** Creates the list name if needed; with clear, empties it. */
    public static void create(String name, boolean clear) {
        if (clear) {
            removeAll(name);
        } else {
            list(name);
        }
    }

    public static void reset(String name, boolean clear) {
        create(name, clear);
    }

    public static void setActive(String name, boolean clear) {
        create(name, clear);
    }

    /** Removes every button; the selection goes back to 0. */
    public static void removeAll(String name) {
        Entries l = list(name);
        l.keys.removeAllElements();
        l.positions.removeAllElements();
        l.selected = 0;
        l.pressed = -1;
        // Stamps the rebuild so buttonAt can tell whether this list came after an ItemList layout.
        l.built = nextBuild();
    }

    public static void begin(String name) {
        removeAll(name);
    }

    /** Appends the UiButtons button key at (x, y). */
    public static void add(String name, String key, int x, int y) {
        Entries l = list(name);
        l.keys.addElement(key);
        l.positions.addElement(new int[]{x, y});
    }

    public static void addCommand(String name, String key, int x, int y) {
        add(name, key, x, y);
    }

    public static void placeCommand(String name, String key, int x, int y) {
        add(name, key, x, y);
    }

    public static int size(String name) {
        return list(name).keys.size();
    }

    public static int itemCount(String name) {
        return size(name);
    }

    public static int buttonCount(String name) {
        return size(name);
    }

    public static int getCommandCount(String name) {
        return size(name);
    }

    /** Key of the button at index, "" when there is none. */
    public static String getCommandName(String name, int index) {
        Vector keys = list(name).keys;
        // An out-of-range index gives "", so event then returns the bare digit, for example "3".
        return index >= 0 && index < keys.size() ? (String) keys.elementAt(index) : "";
    }

    private static int[] position(String name, String key) {
        Entries l = list(name);
        int i = l.keys.indexOf(key);
        // indexOf takes the first match, so a key added twice always resolves to its first
        // position.
        return i < 0 ? null : (int[]) l.positions.elementAt(i);
    }

    public static int buttonX(String name, String key) {
        int[] p = position(name, key);
        // An unknown key reads as 0.
        return p == null ? 0 : p[0];
    }

    public static int getX(String name, String key) {
        return buttonX(name, key);
    }

    public static int buttonY(String name, String key) {
        int[] p = position(name, key);
        return p == null ? 0 : p[1];
    }

    public static int getY(String name, String key) {
        return buttonY(name, key);
    }

    /** Moves the button key to (x, y). */
    public static void moveTo(String name, String key, int x, int y) {
        // position returns the stored array itself, so writing into it moves the button in place.
        int[] p = position(name, key);
        if (p != null) {
            p[0] = x;
            p[1] = y;
        }
    }

    public static void moveCommand(String name, String key, int x, int y) {
        moveTo(name, key, x, y);
    }

    public static void setPosition(String name, String key, int x, int y) {
        moveTo(name, key, x, y);
    }

    public static void select(String name, int index) {
        list(name).selected = index;
    }

    /** Index of the selected button: the one last pressed, moved to with the keys or selected. */
    public static byte selectedIndex(String name) {
        // Cast to byte, so an index above 127 wraps negative.
        return (byte) list(name).selected;
    }

    public static byte getSelectedIndex(String name) {
        return selectedIndex(name);
    }

    public static byte getPressedIndex(String name) {
        return selectedIndex(name);
    }

    public static byte selected(String name) {
        return selectedIndex(name);
    }

    private static boolean inside(Entries l, int i, int x, int y) {
        String key = (String) l.keys.elementAt(i);
        int[] p = (int[]) l.positions.elementAt(i);
        return HitTester.contains(x, y, p[0], p[1], UiButtons.width(key), UiButtons.height(key));
    }

    private static boolean releasedOn(Entries l, int i) {
        String key = (String) l.keys.elementAt(i);
        int[] p = (int[]) l.positions.elementAt(i);
        return InputState.isPointerIn(InputState.RELEASED, p[0], p[1], UiButtons.width(key), UiButtons.height(key));
    }

    private static int indexAt(Entries l, int x, int y) {
        // Scans from the last added button down, so a later button drawn over an earlier one gets
        // the hit.
        for (int i = l.keys.size() - 1; i >= 0; i--) {
            if (inside(l, i, x, y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when (x, y) lies on a button that covers what is under it: a button of a list shown in
     * the latest draw pass, or an area button of a list built after the build count since.
     */
    static boolean buttonAt(int x, int y, int since) {
        // Any input call marks that the next draw opens a new pass.
        inputSinceDraw = true;
        for (Enumeration e = lists.elements(); e.hasMoreElements(); ) {
            Entries l = (Entries) e.nextElement();
            int i = indexAt(l, x, y);
            // A hidden list never blocks. A shown list blocks when it was drawn in the current
            // pass. It also blocks through an area button when it was rebuilt after since, even if
            // not yet drawn.
            if (i >= 0 && l.visible && (l.drawPass == pass
                    || l.built > since && UiButtons.isArea((String) l.keys.elementAt(i)))) {
                return true;
            }
        }
        return false;
    }

    /** Runs the list on this frame's input; see the class comment for mode and result. */
    public static String event(String name, int mode) {
        inputSinceDraw = true;
        Entries l = list(name);
        int n = l.keys.size();
        if ((mode & 2) != 0) {
            int x = InputState.pointerX();
            int y = InputState.pointerY();
            // A negative x is taken as the pointer being up this frame.
            if (x >= 0) {
                if (InputState.pointerEvent() == InputState.EVENT_PRESS) {
                    // A press on empty space sets pressed to -1, dropping any earlier hold.
                    l.pressed = indexAt(l, x, y);
                    l.pressX = x;
                    l.pressY = y;
                } else if (l.pressed >= 0 && (!inside(l, l.pressed, x, y)
                        || Math.abs(x - l.pressX) + Math.abs(y - l.pressY) > PanelLayout.SLOP)) {
                    l.pressed = -1;
                }
                if (l.pressed >= 0) {
                    l.selected = l.pressed;
                    // For as long as the hold lasts, every frame returns key + "1" and keeps that
                    // button selected.
                    return getCommandName(name, l.pressed) + "1";
                }
            } else if (l.pressed >= 0) {
                int i = l.pressed;
                l.pressed = -1;
                // With the pointer up, the held button fires unless this frame's release landed
                // off it. The i < n check covers a list that shrank since the press.
                if (i < n && (InputState.pointerEvent() != InputState.EVENT_RELEASE || releasedOn(l, i))) {
                    l.selected = i;
                    return getCommandName(name, i) + "3";
                }
            }
        }
        if ((mode & 1) != 0 && n > 0) {
            if (InputState.isKeyPressed(KEY_FIRE)) {
                // Fire returns the selected key even when the selection points past the end, which
                // gives just "3".
                return getCommandName(name, l.selected) + "3";
            }
            // Adding n - 1 steps back modulo n: with 4 buttons and selection 0, (0 + 3) % 4 = 3
            // wraps to the last. Prev is tested first, so it wins when both are held.
            int step = InputState.isKeyPressed(KEY_PREV) ? n - 1 : InputState.isKeyPressed(KEY_NEXT) ? 1 : 0;
            if (step != 0) {
                l.selected = (l.selected + step) % n;
                return getCommandName(name, l.selected) + "2";
            }
        }
        return "";
    }

    public static String run(String name, int mode) {
        return event(name, mode);
    }

    public static String handleInput(String name, int mode) {
        return event(name, mode);
    }

    public static String pollEvent(String name, int mode) {
        return event(name, mode);
    }

    public static String getCommandId(String name, int mode) {
        return event(name, mode);
    }

    /**
     * Draws the list's buttons when show is true: a held button in its pressed look and, with
     * focus, a frame round the selected one. The buttons drawn in the latest pass cover the
     * ItemList rows under them.
     */
    public static void draw(String name, boolean show, boolean focus) {
        Entries l = list(name);
        // visible is updated even when hiding, so buttonAt stops counting a list as soon as it is
        // drawn with show false.
        l.visible = show;
        if (!show) {
            return;
        }
        // Every draw after one input call shares one pass number, so lists not drawn since that
        // input drop out of the current pass.
        if (inputSinceDraw) {
            pass++;
            inputSinceDraw = false;
        }
        l.drawPass = pass;
        int px = InputState.pointerX();
        int py = InputState.pointerY();
        for (int i = 0; i < l.keys.size(); i++) {
            String key = (String) l.keys.elementAt(i);
            int[] p = (int[]) l.positions.elementAt(i);
            // The pressed look also needs the pointer still down and over the button.
            UiButtons.draw(key, p[0], p[1], i == l.pressed && px >= 0 && inside(l, i, px, py));
            if (focus && i == l.selected) {
                TextRenderer.setColor(GameConfig.colors[1]);
                // The frame is drawn just outside the button's bounds.
                TextRenderer.drawRect(p[0] - 2, p[1] - 2, UiButtons.width(key) + 3, UiButtons.height(key) + 3);
            }
        }
    }

    public static void draw(String name, boolean show) {
        draw(name, show, false);
    }

    public static void setVisible(String name, boolean show) {
        draw(name, show, false);
    }
}
