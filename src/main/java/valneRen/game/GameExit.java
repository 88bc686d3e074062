package valneRen.game;

import main.MainMIDlet;
import scriptAPI.core.HitTester;

/** Leaves the game: releases the engine's resources and closes the activity. */
public class GameExit {
    public static int exitCode = -1;

    public static void exit(int code) {
        exitCode = code;
        HitTester.release();
        if (MainMIDlet.instance != null) {
            MainMIDlet.instance.finish();
        }
    }
}
