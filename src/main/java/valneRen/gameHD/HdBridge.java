/*
 * Draws a framed full-screen window and a modal message box through Painter, and steps their
 * buttons from InputState once per frame. Drawing the window records the close button's rectangle,
 * which status then hit-tests, so drawBackground must run before status can report a close.
 * showDialog lays out the box and its buttons from the wrapped height of the text and the screen
 * size. runDialog and drawDialog share that layout and the text, and a null text means no box is
 * open. A button fires on the release that follows a press landing on it.
 */
package valneRen.gameHD;

import scriptAPI.core.HitTester;
import scriptAPI.core.IconRenderer;
import scriptAPI.core.InputState;
import scriptAPI.core.TextRenderer;
import valneRen.game.GameConfig;
import valneRen.game.Painter;

/**
 * The full-screen window of the large-screen pages: a frame with its title image and a close
 * button at the top right, and a message box with one confirm button.
 */
public class HdBridge {
    /**
     * Set again on every drawBackground; status reports -1 until it is set.
     */
    private static short[] closeRect;
    private static boolean closePressed;
    private static String dialogText;
    private static boolean dialogClosable = true;
    private static boolean dialogPressed;
    /**
     * Holds x, y, w, h and, in slot 4, the frame style passed to Painter.drawFrame.
     */
    private static short[] dialogRect;
    private static short[] dialogButtonRect;
    private static short[] dialogCloseRect;

    /** Draws the window frame over x, y, w, h with the title image on top and the close button. */
    public static void drawBackground(short x, short y, short w, short h, int titleId) {
        Painter.drawFrame(30, x, y, w, h);
        IconRenderer.draw(titleId, x + w / 2, y + 4, 1 | 16);
        int buttonWidth = Painter.buttonWidth(40);
        // The close button sits 4 pixels in from the top-right corner; for example, x 0, w 800 and
        // a button width of 60 put its left edge at 736.
        closeRect = new short[]{(short) (x + w - buttonWidth - 4), (short) (y + 4), (short) buttonWidth, (short) Painter.buttonHeight(40)};
        Painter.drawButton(closeRect[0], closeRect[1], 40, closeRect[2], 2547, closePressed);
    }

    public static void drawFrame(short x, short y, short w, short h, int titleId) {
        drawBackground(x, y, w, h, titleId);
    }

    /**
     * Steps the window's close button: 0 on the frame it is released after a press on it, else
     * -1.
     */
    public static int status() {
        if (closeRect == null) {
            return -1;
        }
        // A press arms the button only when it lands inside the rectangle, while the release fires
        // wherever it lands and also calls InputState.consume.
        int phase = InputState.pointerEvent();
        if (phase == InputState.EVENT_PRESS) {
            closePressed = InputState.isTouched(1, closeRect[0], closeRect[1], closeRect[2], closeRect[3]);
        } else if (phase == InputState.EVENT_RELEASE && closePressed) {
            closePressed = false;
            InputState.consume();
            return 0;
        }
        return -1;
    }

    public static int getScreenMode() {
        return status();
    }

    /** Opens the message box; style is the look of its frame. */
    public static void showDialog(String text, int style) {
        // A null text opens an empty box. A new call replaces any open box and resets closable to
        // true, so setDialogClosable must come after showDialog.
        dialogText = text == null ? "" : text;
        dialogClosable = true;
        dialogPressed = false;
        // The width is at most 400 and at most the screen width less 40. The height stacks
        // 20-pixel gaps around the text and the button; on an 800-pixel screen with 60 pixels of
        // text and a 40-pixel button this gives w 400, h 160 and x 200.
        int w = Math.min(400, HitTester.screenWidth() - 40);
        int textHeight = TextRenderer.wrappedHeight(dialogText, w - 40);
        int buttonHeight = Painter.buttonHeight(40);
        int h = 20 + textHeight + 20 + buttonHeight + 20;
        int x = (HitTester.screenWidth() - w) / 2;
        int y = (HitTester.screenHeight() - h) / 2;
        // Style 1 selects frame 30, and any other value selects frame 5.
        dialogRect = new short[]{(short) x, (short) y, (short) w, (short) h, (short) (style == 1 ? 30 : 5)};
        int buttonWidth = Painter.buttonWidth(40);
        // The confirm button is centred 20 pixels above the bottom edge, and the close button
        // takes the top-right spot, as on the window.
        dialogButtonRect = new short[]{(short) (x + (w - buttonWidth) / 2), (short) (y + h - 20 - buttonHeight), (short) buttonWidth, (short) buttonHeight};
        dialogCloseRect = new short[]{(short) (x + w - buttonWidth - 4), (short) (y + 4), (short) buttonWidth, (short) buttonHeight};
    }

    /** Whether the message box shows a close button besides its confirm button. */
    public static void setDialogClosable(boolean closable) {
        dialogClosable = closable;
    }

    /** Steps the message box: 0 once it is confirmed or closed, -1 while it is open. */
    public static int runDialog() {
        // With no box open, each step reports done at once.
        if (dialogText == null) {
            return 0;
        }
        int phase = InputState.pointerEvent();
        if (phase == InputState.EVENT_PRESS) {
            // A press on either button arms the release, though the close button counts only while
            // the box is closable.
            dialogPressed = InputState.isTouched(1, dialogButtonRect[0], dialogButtonRect[1], dialogButtonRect[2], dialogButtonRect[3])
                    || dialogClosable && InputState.isTouched(1, dialogCloseRect[0], dialogCloseRect[1], dialogCloseRect[2], dialogCloseRect[3]);
        } else if (phase == InputState.EVENT_RELEASE && dialogPressed) {
            // Clearing the text closes the box for both runDialog and drawDialog.
            dialogText = null;
            return 0;
        }
        return -1;
    }

    public static void drawDialog() {
        if (dialogText == null) {
            return;
        }
        // Covers the whole screen with an alpha fill before the box is drawn over it.
        TextRenderer.fillAlphaRect(0, 0, HitTester.screenWidth(), HitTester.screenHeight(), 0, 128);
        Painter.drawFrame(dialogRect[4], dialogRect[0], dialogRect[1], dialogRect[2], dialogRect[3]);
        TextRenderer.setColor(GameConfig.textColors[2]);
        int textX = dialogRect[0] + 20;
        int textY = dialogRect[1] + 20;
        // The text wraps to the box width less 40 and is bounded in height by the space above the
        // confirm button.
        TextRenderer.drawWrapped(dialogText, textX, textY, textX, textY, dialogRect[2] - 40, dialogButtonRect[1] - textY, 2);
        Painter.drawButton(dialogButtonRect[0], dialogButtonRect[1], 40, dialogButtonRect[2], 2570, dialogPressed);
        if (dialogClosable) {
            Painter.drawButton(dialogCloseRect[0], dialogCloseRect[1], 40, dialogCloseRect[2], 2547, false);
        }
    }
}
