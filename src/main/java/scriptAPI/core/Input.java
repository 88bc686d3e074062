package scriptAPI.core;

/** InputState under the name the treasure hunt uses. */
public class Input extends InputState {
}
