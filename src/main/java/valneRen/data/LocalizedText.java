/*
 * Builds display text from a key by filling in named placeholders; text and localize are aliases
 * of get.
 */
package valneRen.data;

/**
 * The game's texts by id. The text table is not part of this program, so a text is its key with
 * each parameter filled in, or the id's digits where the key is empty.
 */
public class LocalizedText {

    /**
     * key with each "{name}" replaced by its value (params holds {name, value} pairs); the id's
     * digits when key is empty.
     */
    public static String get(int id, String key, String[][] params) {
        if (key == null || key.length() == 0) {
            return String.valueOf(id);
        }
        String text = key;
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                String[] pair = params[i];
                // Pairs with fewer than two elements or a null name are skipped, and a null value
                // becomes "".
                if (pair != null && pair.length > 1 && pair[0] != null) {
                    // Example: the key "Lv {n}" with {{"n","5"}} gives "Lv 5". Pairs apply in
                    // order, so a value that contains a later pair's placeholder is replaced too.
                    text = replace(text, "{" + pair[0] + "}", pair[1] == null ? "" : pair[1]);
                }
            }
        }
        return text;
    }

    public static String text(int id, String key, String[][] params) {
        return get(id, key, params);
    }

    public static String localize(int id, String key, String[][] params) {
        return get(id, key, params);
    }

    private static String replace(String text, String from, String to) {
        StringBuffer result = new StringBuffer();
        int start = 0;
        int at;
        // Replaces every non-overlapping match, scanning left to right from just past the previous
        // one.
        while ((at = text.indexOf(from, start)) >= 0) {
            result.append(text, start, at).append(to);
            start = at + from.length();
        }
        result.append(text.substring(start));
        return result.toString();
    }
}
