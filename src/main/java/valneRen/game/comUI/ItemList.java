/*
 * Keeps named scrollable row lists in a static table. Each list is a PanelLayout.Area extended
 * with row heights, the selected row and the build number of its last layout. Rows are only
 * heights, so itemY and rowAt find positions by summing heights on every call. setBounds stamps
 * the list with CommandList.nextBuild. handleInput passes that stamp to CommandList.buttonAt, so
 * buttons shown or rebuilt over the rows take the touch instead of the row.
 */
package valneRen.game.comUI;

import java.util.Hashtable;
import java.util.Vector;

import scriptAPI.core.InputState;

/**
 * Named scrolling lists of rows. The list keeps the rows' heights, the view rectangle, the scroll
 * and the selected row; its owner draws the rows at view y + itemY(row) - scroll. The state is
 * {x, y, w, h, scroll y, content height}.
 *
 * handleInput returns, for this frame:
 *   -100 - row   a touch that began in the list is held on row, not dragged (a tap on the row
 *                when the pointer lifts); a touch on a command button over the row (one drawn
 *                on the screen, or an area of a list built after the list's layout) is the
 *                button's, not the row's;
 *   row + 10000  the fire key chose the selected row (mode 1);
 *   -1           anything else (no touch, a drag scrolling the list).
 */
public class ItemList {

    /**
     * Key bits tested with InputState.isKeyPressed: 1 moves up, 2 moves down, and the fire bit
     * chooses the row.
     */
    private static final int KEY_UP = 1;
    private static final int KEY_DOWN = 2;
    private static final int KEY_FIRE = 65536;

    /** The view and scroll of one list, with its rows' heights and selected row. */
    private static class Rows extends PanelLayout.Area {
        final Vector heights = new Vector();
        int selected;
        /**
         * Build number taken at the last setBounds; buttonAt compares it with command list builds.
         */
        int laidOut;
    }

    // <String id, Rows>
    private static final Hashtable lists = new Hashtable();

    private static Rows rows(String id) {
        Rows r = (Rows) lists.get(id);
        if (r == null) {
            r = new Rows();
            lists.put(id, r);
        }
        return r;
    }

    public static void create(String id) {
        rows(id);
    }

    /** Creates the list id if needed, empty, at the top, row 0 selected. */
    public static void reset(String id) {
        clear(id);
        Rows r = rows(id);
        r.scrollY = 0;
        r.selected = 0;
    }

    /** Removes every row. */
    public static void clear(String id) {
        Rows r = rows(id);
        r.heights.removeAllElements();
        r.contentH = 0;
        // Dropping held ends any touch in progress, so it cannot go on to tap a row that is gone.
        r.held = false;
        // With content height 0, the clamp brings the scroll back to 0.
        r.clamp();
    }

    public static void clearItems(String id) {
        clear(id);
    }

    /** Sets the view rectangle {x, y, w, h}; returns the number of rows already in the list. */
    public static int setBounds(String id, short[] rect) {
        Rows r = rows(id);
        r.setRect(rect);
        // Content width follows the view width, so the list never scrolls sideways.
        r.contentW = r.w;
        // After this new number, command lists built earlier no longer cover these rows through
        // their area buttons unless they are drawn again.
        r.laidOut = CommandList.nextBuild();
        return r.heights.size();
    }

    public static int setArea(String id, short[] rect) {
        return setBounds(id, rect);
    }

    public static int init(String id, short[] rect) {
        return setBounds(id, rect);
    }

    public static int setup(String id, short[] rect) {
        return setBounds(id, rect);
    }

    public static int setRect(String id, short[] rect) {
        return setBounds(id, rect);
    }

    /** Adds a row of the given height at the end. */
    public static void addItem(String id, int height) {
        Rows r = rows(id);
        r.heights.addElement(Integer.valueOf(height));
        // contentH is the running sum of heights; clamp and the scroll bar read it.
        r.contentH += height;
    }

    public static void addRow(String id, int height) {
        addItem(id, height);
    }

    public static int count(String id) {
        return rows(id).heights.size();
    }

    public static int getCount(String id) {
        return count(id);
    }

    public static int getItemCount(String id) {
        return count(id);
    }

    public static int rowCount(String id) {
        return count(id);
    }

    public static int size(String id) {
        return count(id);
    }

    /** {x, y, w, h, scroll y, content height}. */
    public static short[] getBounds(String id) {
        Rows r = rows(id);
        // Each value is cast to short, so anything past 32767 wraps.
        return new short[]{(short) r.x, (short) r.y, (short) r.w, (short) r.h, (short) r.scrollY, (short) r.contentH};
    }

    public static short[] getArea(String id) {
        return getBounds(id);
    }

    public static short[] getRect(String id) {
        return getBounds(id);
    }

    public static short[] viewport(String id) {
        return getBounds(id);
    }

    public static short[] state(String id) {
        return getBounds(id);
    }

    /** Top of the row within the content (the rows above it, added up). */
    public static int itemY(String id, int row) {
        Vector heights = rows(id).heights;
        int y = 0;
        // Rows past the end are skipped, so a row beyond the list gives the total height. With
        // heights 40, 60 and 50, rows 0, 1 and 2 start at 0, 40 and 100.
        for (int i = 0; i < row && i < heights.size(); i++) {
            y += ((Integer) heights.elementAt(i)).intValue();
        }
        return y;
    }

    public static int getItemY(String id, int row) {
        return itemY(id, row);
    }

    public static int getItemOffset(String id, int row) {
        return itemY(id, row);
    }

    public static int itemOffset(String id, int row) {
        return itemY(id, row);
    }

    public static int rowOffset(String id, int row) {
        return itemY(id, row);
    }

    public static void scrollTo(String id, int y) {
        Rows r = rows(id);
        r.scrollY = y;
        r.clamp();
    }

    public static void setScroll(String id, int y) {
        scrollTo(id, y);
    }

    public static int selectedRow(String id) {
        return rows(id).selected;
    }

    /** The row whose band holds content y, or -1. */
    private static int rowAt(Rows r, int contentY) {
        int top = 0;
        for (int i = 0; i < r.heights.size(); i++) {
            int bottom = top + ((Integer) r.heights.elementAt(i)).intValue();
            // Bands are half-open: with heights 40 and 60, content y 40 is row 1, and y 100 or
            // more gives -1.
            if (contentY >= top && contentY < bottom) {
                return i;
            }
            top = bottom;
        }
        return -1;
    }

    /**
     * Runs the list on this frame's input, mode 1 the keys (up and down move the selected row,
     * fire chooses it), 2 the pointer (drag to scroll, hold on a row to tap it). See the class
     * comment for the result.
     */
    public static int handleInput(String id, int mode) {
        Rows r = rows(id);
        // track is true only while a touch that began in the view is held and has not dragged.
        if ((mode & 2) != 0 && r.track()) {
            int px = InputState.pointerX();
            int py = InputState.pointerY();
            // Screen y becomes content y: with view y 100 and scroll 30, a pointer at 150 falls on
            // content y 80.
            int row = rowAt(r, py - r.y + r.scrollY);
            // A row must lie under the point and no button may claim it; otherwise the frame goes
            // on to the keys.
            if (row >= 0 && !CommandList.buttonAt(px, py, r.laidOut)) {
                r.selected = row;
                // Row 3 gives -103, and row 0 gives -100.
                return -100 - row;
            }
        }
        int n = r.heights.size();
        if ((mode & 1) != 0 && n > 0) {
            if (InputState.isKeyPressed(KEY_FIRE)) {
                // Fire returns the selected row plus 10000, for example 10002 for row 2.
                return r.selected + 10000;
            }
            int step = InputState.isKeyPressed(KEY_UP) ? -1 : InputState.isKeyPressed(KEY_DOWN) ? 1 : 0;
            if (step != 0) {
                // The selection stops at the first and last rows rather than wrapping.
                r.selected = Math.max(0, Math.min(n - 1, r.selected + step));
                int top = itemY(id, r.selected);
                int bottom = top + ((Integer) r.heights.elementAt(r.selected)).intValue();
                // Scrolls just far enough to show the row: to its top when it lies above the view,
                // or until its bottom meets the view's bottom when it lies below. For example, a
                // view 200 high and a row spanning 180 to 240 take scroll 0 to min(180, max(0,
                // 40)) = 40.
                r.scrollY = Math.min(top, Math.max(r.scrollY, bottom - r.h));
                r.clamp();
            }
        }
        return -1;
    }

    public static int getHit(String id, int mode) {
        return handleInput(id, mode);
    }

    public static int run(String id, int mode) {
        return handleInput(id, mode);
    }

    public static int handleTouch(String id, int mode) {
        return handleInput(id, mode);
    }

    public static int update(String id, int mode) {
        return handleInput(id, mode);
    }

    public static int updateScroll(String id, int mode) {
        return handleInput(id, mode);
    }

    /** Draws the scroll bar in the 20 px lane right of x when the rows overflow; true when drawn. */
    public static boolean drawScrollBar(String id, int x, int y, int h) {
        return rows(id).drawBar(x, y, h);
    }

    public static boolean fitItem(String id, int x, int y, int h) {
        return drawScrollBar(id, x, y, h);
    }
}
