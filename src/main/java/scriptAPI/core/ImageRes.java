/*
 * Draws a numbered image, and for transform 2 draws a copy flipped left to right that is built
 * once and kept per id. Any other transform, or a mirror request whose bitmap cannot be reached,
 * goes to IconRenderer.draw with transform 0. Each cache entry keeps the source bitmap beside its
 * mirror, so the mirror can be checked against the current source.
 */
package scriptAPI.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.Hashtable;

import engineBase.graphics.ImageBuffer;
import engineBase.res.PngRes;
import engineBase.res.ResManager;

/** IconRenderer under the name the treasure hunt uses, with the sprite transform it passes. */
public class ImageRes extends IconRenderer {
    private static final int TRANS_MIRROR = 2;

    // <Integer id, Bitmap[] {image, its mirror}>
    private static final Hashtable mirrors = new Hashtable();

    /** Draws image id with its top-left corner at (x, y); transform 2 mirrors it left to right. */
    public static void draw(int id, int x, int y, int transform) {
        PngRes png = transform == TRANS_MIRROR ? ResManager.getPng(id, true) : null;
        ImageBuffer image = png == null ? null : png.getImage(true);
        Bitmap bitmap = image == null ? null : image.getBitmap();
        if (bitmap == null) {
            IconRenderer.draw(id, x, y, 0);
            return;
        }
        Bitmap[] mirror = (Bitmap[]) mirrors.get(Integer.valueOf(id));
        // The identity check rebuilds the mirror whenever ResManager hands back a different Bitmap
        // object for the id, so a flip of an older image is not drawn.
        if (mirror == null || mirror[0] != bitmap) {
            Matrix flip = new Matrix();
            flip.setScale(-1, 1);
            mirror = new Bitmap[]{bitmap, Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), flip, false)};
            mirrors.put(Integer.valueOf(id), mirror);
        }
        TextRenderer.drawBitmap(mirror[1], x, y, 0);
    }
}
