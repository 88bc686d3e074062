/*
 * Keeps named drag-scroll panels in a static table. Each panel is an Area holding the view
 * rectangle, the content size, the scroll and the state of the touch in progress. ItemList builds
 * its rows on the same Area. setBounds and setContentSize set the geometry and re-clamp the
 * scroll. update feeds each frame's pointer and keys into the Area, and state and drawScrollBar
 * read it back for drawing.
 */
package valneRen.game.comUI;

import java.util.Hashtable;

import scriptAPI.core.HitTester;
import scriptAPI.core.InputState;
import scriptAPI.core.TextRenderer;

/**
 * Named scroll panels: a view rectangle over content of a given size, scrolled by dragging. The
 * state is {x, y, w, h, scroll x, scroll y}; the owner draws the content at y - scroll y.
 */
public class PanelLayout {

    /** Pixels a touch may move and still count as a tap rather than a drag. */
    static final int SLOP = 12;

    /**
     * Key bits tested with InputState.isKeyPressed.
     */
    private static final int KEY_UP = 1;
    private static final int KEY_DOWN = 2;

    /** A view rectangle over scrolled content, following the touch that starts in it. */
    static class Area {
        int x, y, w, h;
        int contentW, contentH;
        int scrollX, scrollY;
        /**
         * held means a touch began inside and is still down; dragging means it has moved past
         * SLOP.
         */
        boolean held, dragging;
        /**
         * pressX and pressY are where the touch started; startX and startY are the scroll at that
         * moment, the base that drags offset from.
         */
        int pressX, pressY, startX, startY;

        void setRect(short[] r) {
            x = r[0];
            y = r[1];
            w = r[2];
            h = r[3];
            clamp();
        }

        void clamp() {
            // The upper bound is applied first and then 0, so content smaller than the view pins
            // the scroll at 0 instead of going negative.
            scrollX = Math.max(0, Math.min(scrollX, contentW - w));
            scrollY = Math.max(0, Math.min(scrollY, contentH - h));
        }

        /**
         * Follows this frame's pointer: a press inside starts a touch, moving it past SLOP drags the
         * content. True while a touch that began inside is held and has not dragged.
         */
        boolean track() {
            int px = InputState.pointerX();
            int py = InputState.pointerY();
            // A negative pointer x means the pointer is up, which ends the touch.
            if (px < 0) {
                held = false;
                return false;
            }
            if (InputState.pointerEvent() == InputState.EVENT_PRESS) {
                // Only a press inside the view starts a touch. A press outside clears held, so
                // sliding into the view afterwards does nothing.
                held = HitTester.contains(px, py, x, y, w, h);
                dragging = false;
                pressX = px;
                pressY = py;
                startX = scrollX;
                startY = scrollY;
            }
            if (!held) {
                return false;
            }
            // Distance is dx + dy; once dragging starts it stays on until the next press.
            if (!dragging && Math.abs(px - pressX) + Math.abs(py - pressY) > SLOP) {
                dragging = true;
            }
            if (dragging) {
                // The content follows the finger: dragging up 50 px from scroll 0 gives scroll 50,
                // then the clamp applies.
                scrollX = startX - (px - pressX);
                scrollY = startY - (py - pressY);
                clamp();
            }
            // A drag returns false while held, so a drag never also counts as a tap.
            return !dragging;
        }

        /** The up and down keys scroll by step; true when one was pressed. */
        boolean keys(int step) {
            if (InputState.isKeyPressed(KEY_UP)) {
                scrollY -= step;
            } else if (InputState.isKeyPressed(KEY_DOWN)) {
                scrollY += step;
            } else {
                return false;
            }
            clamp();
            return true;
        }

        /** Draws the scroll bar in the 20 px lane right of x when the content is taller than the view. */
        boolean drawBar(int barX, int barY, int barH) {
            // No bar is drawn when everything fits, which also keeps the division below away from
            // zero.
            if (contentH <= h || barH <= 0) {
                return false;
            }
            // The thumb is the view's share of the bar, at least 20 px: a bar of 300, view 200 and
            // content 600 give a thumb of 100.
            int thumb = Math.max(20, barH * h / contentH);
            // The thumb moves in proportion to the scroll. In the same example, scroll 200 of a
            // possible 400 puts it (300 - 100) * 200 / 400 = 100 px down.
            int top = barY + (barH - thumb) * scrollY / (contentH - h);
            TextRenderer.setColor(0x2A2118);
            // Track and thumb are 6 px wide, from 7 to 13 px into the 20 px lane.
            TextRenderer.fillRect(barX + 7, barY, 6, barH);
            TextRenderer.setColor(0xC8A060);
            TextRenderer.fillRect(barX + 7, top, 6, thumb);
            return true;
        }
    }

    // <String id, Area>
    private static final Hashtable panels = new Hashtable();

    private static Area area(String id) {
        Area a = (Area) panels.get(id);
        if (a == null) {
            a = new Area();
            panels.put(id, a);
        }
        return a;
    }

    public static void create(String id) {
        area(id);
    }

    /** Creates the panel id if needed and scrolls it back to the top. */
    public static void reset(String id) {
        Area a = area(id);
        a.scrollX = 0;
        a.scrollY = 0;
        // Clearing held stops a touch in progress from dragging the freshly reset panel.
        a.held = false;
    }

    public static void setBounds(String id, short[] rect) {
        area(id).setRect(rect);
    }

    public static void setViewRect(String id, short[] rect) {
        setBounds(id, rect);
    }

    public static void setContentSize(String id, int w, int h) {
        Area a = area(id);
        a.contentW = w;
        a.contentH = h;
        a.clamp();
    }

    /** Scrolls the panel with this frame's input: mode 1 the up and down keys, 2 the pointer. */
    public static void update(String id, int mode) {
        Area a = area(id);
        if ((mode & 2) != 0) {
            a.track();
        }
        if ((mode & 1) != 0) {
            // Each key press scrolls by one font height.
            a.keys(TextRenderer.fontHeight());
        }
    }

    public static void handleDrag(String id, int mode) {
        update(id, mode);
    }

    /** {x, y, w, h, scroll x, scroll y}. */
    public static short[] state(String id) {
        Area a = area(id);
        return new short[]{(short) a.x, (short) a.y, (short) a.w, (short) a.h, (short) a.scrollX, (short) a.scrollY};
    }

    public static short[] getState(String id) {
        return state(id);
    }

    public static short[] getInfo(String id) {
        return state(id);
    }

    /** Draws the scroll bar right of x when the content is taller than the view; true when drawn. */
    public static boolean drawScrollBar(String id, int x, int y, int h) {
        return area(id).drawBar(x, y, h);
    }
}
