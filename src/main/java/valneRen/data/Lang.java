package valneRen.data;

/** LocalizedText under the name the treasure hunt uses. */
public class Lang extends LocalizedText {
}
