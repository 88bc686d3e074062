/*
 * Adds end(key) as another name for ScriptReader.release, which drops the named buffer.
 */
package scriptAPI.core;

/** ScriptReader under the names the treasure hunt uses. */
public class Message extends ScriptReader {
    public static void end(String key) {
        release(key);
    }
}
