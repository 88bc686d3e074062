/*
 * Starts the game when Android creates the activity. It loads settings, sizes the screen as
 * landscape and sets up resource loading with an HTTP channel, then creates the game view and
 * starts it. Key presses and releases go into InputState's queue and are not passed to the system.
 */
package main;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import engineBase.res.PersistentResChannel;
import engineBase.res.ResManager;
import scriptAPI.core.InputState;
import valneRen.AppConfig;
import valneRen.GameMain;
import valneRen.game.ChannelConfig;

/** The launcher activity: settings, resources, the game view and its frame loop. */
public class MainMIDlet extends Activity {
    /**
     * Set in onCreate; static helpers use it for files, assets and starting activities.
     */
    public static MainMIDlet instance;
    private GameMain game;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        AppConfig.load(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Width takes the longer side and height the shorter, so a 1080 by 1920 portrait reading
        // still gives 1920 by 1080.
        GameMain.screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
        GameMain.screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        ResManager.setActivity(this);
        ResManager.init();
        ResManager.addResChannel(new PersistentResChannel(AppConfig.baseUrl));
        ChannelConfig.load();
        scriptAPI.extAPI.XgPushHelper.initPush();
        game = new GameMain(this);
        setContentView(game);
        game.start();
    }

    protected void onDestroy() {
        game.stop();
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        InputState.queueKey(InputState.keyBits(keyCode), true);
        // Returning true consumes every key, Back included, so the system never acts on it.
        return true;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        InputState.queueKey(InputState.keyBits(keyCode), false);
        return true;
    }
}
