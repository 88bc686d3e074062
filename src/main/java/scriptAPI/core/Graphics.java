package scriptAPI.core;

/** TextRenderer under the name the treasure hunt uses. */
public class Graphics extends TextRenderer {
    /** Colour and alpha first, as the treasure hunt passes them. */
    public static void fillAlphaRect(int rgb, int alpha, int x, int y, int w, int h) {
        TextRenderer.fillAlphaRect(x, y, w, h, rgb, alpha);
    }
}
