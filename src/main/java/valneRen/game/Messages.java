/*
 * Shows one scrollable text box in the panel window, with all its state kept in static fields.
 * open fits the view rectangle inside GameConfig.panelRect and gives PanelLayout its bounds and
 * the wrapped text height. Each frame, update checks the close input and scrolls, then draw paints
 * the panel, the frame, the offset text and the scroll bar.
 */
package valneRen.game;

import scriptAPI.core.TextRenderer;
import valneRen.game.comUI.PanelLayout;

/**
 * A text box in the panel window: opened with a text, then updated and drawn each frame until
 * its close button or the back key closes it. The text wraps to the box and scrolls by dragging.
 */
public class Messages {

    private static final String PANEL = "messagesText";

    private static String text;
    private static boolean open;
    private static short[] view;

    public static void open(String s) {
        text = s;
        open = true;
        short[] p = GameConfig.panelRect;
        int y = p[4] + 5;
        // view is {x, y, w, h}: 15 px in from the panel's left, 5 px below p[4], 50 px narrower,
        // and ending 10 px above the panel's bottom. With p = {0, 0, 400, 300, 40} it is {15, 45,
        // 350, 245}.
        view = new short[]{(short) (p[0] + 15), (short) y, (short) (p[2] - 50), (short) (p[1] + p[3] - 10 - y)};
        PanelLayout.reset(PANEL);
        PanelLayout.setBounds(PANEL, view);
        PanelLayout.setContentSize(PANEL, view[2], TextRenderer.wrappedHeight(s, view[2]));
    }

    public static void openText(String s) {
        open(s);
    }

    /** Runs the box on this frame's input: 0 when it is closed (or was never opened), -1 while open. */
    public static int update() {
        if (!open) {
            return 0;
        }
        if (GameConfig.checkPanelClose() == 0) {
            open = false;
            return 0;
        }
        PanelLayout.update(PANEL, 3);
        return -1;
    }

    public static int getTextState() {
        return update();
    }

    /** Draws the box in the panel window titled with the text title, or the image titleId when title is null. */
    public static void draw(String title, short titleId) {
        if (!open) {
            return;
        }
        GameConfig.drawPanel(titleId, title);
        GameConfig.drawFrame(view[0] - 5, view[1] - 5, view[2] + 30, view[3] + 10);
        short[] state = PanelLayout.state(PANEL);
        TextRenderer.setColor(GameConfig.textColors[2]);
        // The text starts state[5] pixels above the view top and is cut to the view, so that
        // layout value scrolls it.
        TextRenderer.drawWrapped(text, view[0], view[1] - state[5], view[0], view[1], view[2], view[3]);
        PanelLayout.drawScrollBar(PANEL, view[0] + view[2], view[1], view[3]);
    }

    public static void openMessage(String title, short titleId) {
        draw(title, titleId);
    }
}
