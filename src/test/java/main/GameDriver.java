/*
 * Runs the whole game in Robolectric for tests and acts on it as a player would. The constructor
 * starts a StubServer, launch takes MainMIDlet through its lifecycle, and stop destroys the
 * activity and stops the server. Touches go to the first child of the content view and keys go to
 * the activity, and every action is followed by frames. A frame is a short real sleep, so
 * background threads can deliver replies, followed by 50 ms of idling on the main looper. until
 * polls a condition frame by frame, and get reads static fields by reflection to find button
 * positions and dialog state.
 */
package main;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;
import valneRen.GameMain;

/** Drives MainMIDlet as a user would: touches, keys, typed text, frames and screenshots. */
public class GameDriver {
    static final int FRAME_MS = 50;
    public final StubServer server;
    public ActivityController<MainMIDlet> controller;
    public MainMIDlet activity;

    public GameDriver() {
        server = StubServer.start();
    }

    /** A stand-in reply refusing the request: result -1 and the message. */
    public static StubServer.Handler refusal(String message) {
        // The handler ignores the request bytes and always answers with result -1 followed by the
        // message.
        return in -> {
            StubServer.Reply r = new StubServer.Reply();
            r.writeByte(-1);
            r.writeUTF(message);
            return r.bytes();
        };
    }

    public GameDriver launch() {
        return launch(() -> { });
    }

    /** Starts MainMIDlet; beforeFirstFrame runs after onCreate, before the frame loop's first frame. */
    public GameDriver launch(Runnable beforeFirstFrame) {
        // create runs onCreate alone, so beforeFirstFrame sees the created activity before start
        // and resume let frames run.
        controller = Robolectric.buildActivity(MainMIDlet.class).create();
        activity = controller.get();
        beforeFirstFrame.run();
        controller.start().postCreate(null).resume().visible();
        return this;
    }

    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Runs n frames, letting real time pass so that replies arrive. */
    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            try {
                // The 15 ms sleep gives the connection and request threads real time, and idleFor
                // then runs main-looper tasks due within the next 50 ms of looper time.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
        }
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        View view = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Down time and event time are both now, with no meta state; the event goes straight to
        // the content view's first child rather than through the activity.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        ((android.view.ViewGroup) view).getChildAt(0).dispatchTouchEvent(event);
        event.recycle();
    }

    public void press(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(1);
    }

    public void move(int x, int y) {
        touch(MotionEvent.ACTION_MOVE, x, y);
        frames(1);
    }

    public void release(int x, int y) {
        touch(MotionEvent.ACTION_UP, x, y);
        frames(1);
    }

    /**
     * Press and release each run one frame, so the game sees them in separate frames.
     */
    public void tap(int x, int y) {
        press(x, y);
        release(x, y);
    }

    public void key(String name) {
        // name is a key code name without the "KEYCODE_" prefix, for example "BACK"; down and up
        // each get their own frame.
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        frames(1);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        frames(1);
    }

    /** Fills the open text dialog and confirms it. */
    public void type(String text) {
        // Takes the dialog that was shown most recently and confirms it with its positive button
        // after filling the first text field found.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText field = findEditText(dialog.getWindow().getDecorView());
        field.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(1);
    }

    /**
     * Searches depth-first in child order and returns the first EditText found, or null when the
     * tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Writes the current game screen as a PNG under target/play, replacing any earlier shot with
     * the same name.
     */
    public File shot(String name) throws java.io.IOException {
        File dir = new File("target/play");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            GameMain.getScreen().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** From the start: signs in, taps "tap to start" and waits for the in-game menu. */
    public GameDriver toMenu() {
        // Sign-in counts as done once the clock reaches its start state with a nonzero role id;
        // the tap at (400, 240) is the centre of the 800x480 screen.
        if (!until(() -> valneRen.Clock.getState() == valneRen.Clock.STATE_START && valneRen.data.Role.getId() != 0, 200)) {
            throw new AssertionError("no sign-in");
        }
        frames(2);
        tap(400, 240);
        if (!until(() -> valneRen.Clock.getState() == valneRen.Clock.STATE_GAME, 200)) {
            throw new AssertionError("no in-game menu");
        }
        return this;
    }

    /** Taps the in-game menu's button of that screen. */
    public void openScreen(String name) {
        tapButton("gameMenu", name);
    }

    /** Taps the button under key of the command list, then lets two frames pass. */
    public void tapButton(String list, String key) {
        // The 10-pixel offset puts the tap just inside the button's top-left corner; for example,
        // a button at (100, 50) is tapped at (110, 60).
        int x = valneRen.game.comUI.CommandList.buttonX(list, key) + 10;
        int y = valneRen.game.comUI.CommandList.buttonY(list, key) + 10;
        tap(x, y);
        frames(2);
    }

    /** A touch held for a few frames (press, two frames, release, two frames), as grids need to pick a cell. */
    public void touch(int x, int y) {
        press(x, y);
        frames(2);
        release(x, y);
        frames(2);
    }

    /** Taps the middle of button i of Painter's open dialog, then lets two frames pass. */
    public void tapDialog(int i) {
        // Each rectangle is x, y, w, h, so {100, 300, 120, 40} is tapped at (160, 320).
        int[] r = ((int[][]) get(valneRen.game.Painter.class, "buttonRects"))[i];
        tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
        frames(2);
    }

    /** Waits for Painter's message box (at most 200 frames), closes it with its first button and gives its text. */
    public String message() {
        if (!until(() -> valneRen.game.Painter.dialogShowing, 200)) {
            throw new AssertionError("no message box");
        }
        // The text is read before the tap that closes the box.
        String text = (String) get(valneRen.game.Painter.class, "text");
        tapDialog(0);
        return text;
    }

    /** Reads a static field, private or not, of a class. */
    public static Object get(Class<?> owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            // Passing null as the instance limits this to static fields.
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs frames until the condition holds, at most n frames; returns whether it held. */
    public boolean until(java.util.function.BooleanSupplier condition, int n) {
        // The condition is tested before any frame runs, so one that already holds costs nothing;
        // after n frames it is tested once more. With n 200 that is at most 200 frames, or 10
        // seconds of looper time.
        for (int i = 0; i < n && !condition.getAsBoolean(); i++) {
            frames(1);
        }
        return condition.getAsBoolean();
    }
}
