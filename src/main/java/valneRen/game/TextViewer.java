/*
 * Gives Messages' update the name tick for the treasure hunt code.
 */
package valneRen.game;

/** Messages under the names the treasure hunt uses. */
public class TextViewer extends Messages {
    public static int tick() {
        return update();
    }
}
