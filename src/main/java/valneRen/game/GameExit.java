/*
 * Records the exit code first, so it is set whichever way the game leaves; the SDK path returns
 * without releasing the engine or finishing the activity here.
 */
package valneRen.game;

import main.MainMIDlet;
import scriptAPI.core.HitTester;
import scriptAPI.extAPI.UcSdkHelper;

/** Leaves the game: on the UC channel through the SDK's exit, else releases the engine's resources and closes the activity. */
public class GameExit {
    public static int exitCode = -1;

    public static void exit(int code) {
        exitCode = code;
        if (ChannelConfig.channelName().equals("") && UcSdkHelper.initState == 1) {
            UcSdkHelper.queueExit();
            return;
        }
        HitTester.release();
        if (MainMIDlet.instance != null) {
            MainMIDlet.instance.finish();
        }
    }
}
