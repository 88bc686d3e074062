/*
 * Hosts the game in an Android View. A Runnable posted on the main looper runs one frame, then
 * reposts itself after 1000/frameRate ms. Each frame advances input, steps the painter's message,
 * dispatches packets and requests, and clears the shared screen bitmap to black. It then ticks the
 * state machine, draws the overlay and invalidates, so onDraw copies the bitmap to the canvas.
 * Touches are queued into InputState as phase 0 for down, 1 for move, and 2 for up or cancel.
 */
package valneRen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import scriptAPI.core.InputState;
import scriptAPI.core.TextRenderer;
import valneRen.game.Painter;
import valneRen.packet.PacketSender;
import valneRen.packet.Request;

/** The game's view and frame loop: input, replies, the state's logic and drawing into one screen bitmap. */
public class GameMain extends View {
    public static int screenWidth = 800;
    public static int screenHeight = 480;
    static Bitmap screen;
    private static int frameRate = 20;
    /**
     * Bound to the main looper, so frames, touch handling and drawing all run on the UI thread.
     */
    private static final Handler loop = new Handler(Looper.getMainLooper());
    private static GameMain view;

    private final Runnable frame = new Runnable() {
        public void run() {
            runFrame();
            // At the default 20 frames a second the delay is 50 ms.
            loop.postDelayed(this, 1000 / frameRate);
        }
    };

    public GameMain(Context context) {
        super(context);
        view = this;
        setFocusable(true);
        // The bitmap is created at the size in effect when the view is built; later changes to
        // screenWidth or screenHeight do not resize it.
        screen = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        TextRenderer.setCanvas(new Canvas(screen));
    }

    public static Bitmap getScreen() {
        return screen;
    }

    public void start() {
        // Removing the callback first keeps a second start call from running two frame loops.
        loop.removeCallbacks(frame);
        loop.post(frame);
    }

    public void stop() {
        loop.removeCallbacks(frame);
    }

    /**
     * The rate must be positive, since the frame delay divides 1000 by it; a new rate takes effect
     * at the next repost.
     */
    public static void setFrameRate(int rate) {
        frameRate = rate;
    }

    /** Leaves the open screen for the in-game menu. */
    public static void updateBackground() {
        Clock.exitPage();
    }

    public static long getServerTime() {
        return Clock.now();
    }

    void runFrame() {
        InputState.nextFrame();
        Painter.stepMessage();
        PacketSender.dispatch();
        Request.dispatch();
        // Every frame starts from opaque black, so each state must redraw everything it shows.
        screen.eraseColor(0xFF000000);
        Clock.tick();
        Painter.drawOverlay();
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(screen, 0, 0, null);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are queued as they come, in view pixels, without scaling.
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                InputState.queuePointer(0, x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                InputState.queuePointer(1, x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                InputState.queuePointer(2, x, y);
                return true;
            // Other actions, such as a second finger going down, are left to the View and not
            // queued.
            default:
                return false;
        }
    }
}
