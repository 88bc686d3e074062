/*
 * Wraps one decoded Bitmap. After release, width and height read 0 and getBitmap returns null,
 * which PngRes treats as not decoded, so it decodes again.
 */
package engineBase.graphics;

import android.graphics.Bitmap;

/**
 * A decoded image.
 */
public class ImageBuffer {

    private Bitmap bitmap;

    public ImageBuffer(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The bitmap, or null once released.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    /**
     * Drops the bitmap so its memory can be reclaimed.
     */
    public void release() {
        bitmap = null;
    }
}
