/*
 * Replays a script of touch, key, typing, wait and screenshot commands against the running game
 * inside one Robolectric test. Each line is split once into a command word and its argument. Touch
 * commands split the argument again into X and Y, and the others pass it whole to the driver. The
 * driver is launched before the first line and stopped in a finally block, so a failing command
 * still shuts the game down.
 */
package main;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The launcher: starts the stand-in server and MainMIDlet, replays the script given as -Dplay.script=FILE
 * (tap/press/move/release X Y, key NAME, type TEXT, wait N, shot NAME) and saves screenshots under target/play/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    @Test
    public void play() throws Exception {
        String script = System.getProperty("play.script");
        // Without the property there is nothing to replay, so the run fails at once instead of
        // passing with no steps.
        if (script == null) {
            throw new IllegalArgumentException("give the script with -Dplay.script=FILE");
        }
        // The whole file is read before the game is launched, so an unreadable file fails without
        // starting anything.
        List<String> lines = Files.readAllLines(Paths.get(script));
        GameDriver game = new GameDriver().launch();
        try {
            for (String line : lines) {
                // The limit of 2 keeps the argument's own spaces: "type a b" gives the command
                // "type" and the text "a b".
                String[] w = line.trim().split("\\s+", 2);
                // A blank line trims to "" and splits to [""], so both blank lines and lines
                // starting with # are skipped.
                if (w[0].isEmpty() || w[0].startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line.trim());
                String arg = w.length > 1 ? w[1] : "";
                // For "tap 10 20" this gives ["10","20"]; a touch command with fewer than two
                // numbers throws here or when parsed, which ends the run.
                String[] xy = arg.split("\\s+");
                switch (w[0]) {
                    case "tap": game.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])); break;
                    case "press": game.press(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])); break;
                    case "move": game.move(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])); break;
                    case "release": game.release(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])); break;
                    // Upper-casing lets the script write "back" for the driver's key name "BACK".
                    case "key": game.key(arg.toUpperCase()); break;
                    case "type": game.type(arg); break;
                    case "wait": game.frames(Integer.parseInt(arg)); break;
                    case "shot": System.out.println("  saved " + game.shot(arg)); break;
                    default: throw new IllegalArgumentException("unknown command: " + line);
                }
            }
        } finally {
            // Stopping in finally runs even when a command throws or an unknown command is
            // rejected.
            game.stop();
        }
    }
}
