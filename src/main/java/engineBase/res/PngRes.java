/*
 * Keeps a PNG payload and decodes it into an ImageBuffer on demand. Decoded images live in the
 * shared static imageBuffers table under the resource id. Two PngRes objects with the same id
 * therefore share one decoded image, and clearImage frees it for both.
 */
package engineBase.res;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import engineBase.debug.Log;
import engineBase.graphics.ImageBuffer;

import java.util.Hashtable;
import java.util.Map;

/**
 * Image resource (type 0). The PNG payload is decoded only when the image is first asked for.
 */
public class PngRes extends Res {

    // <Integer id, ImageBuffer> decoded images
    public static Map imageBuffers = new Hashtable();

    PngRes(int id, byte[] data) {
        super(id, data);
    }

    /**
     * Returns the decoded image. With decode, an image not decoded yet is decoded now; without it
     * null is returned for such an image. Null also when the payload is no readable PNG.
     */
    public ImageBuffer getImage(boolean decode) {
        Integer key = Integer.valueOf(id);
        ImageBuffer buf = (ImageBuffer) imageBuffers.get(key);
        // A released buffer has a null bitmap and counts as not decoded.
        if (buf != null && buf.getBitmap() != null) {
            return buf;
        }
        if (!decode) {
            return null;
        }
        // BitmapFactory returns null for bytes it cannot decode. That case is logged and nothing
        // is cached, so the next call tries again.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            Log.print("png decode failed: id=" + id);
            return null;
        }
        buf = new ImageBuffer(bitmap);
        imageBuffers.put(key, buf);
        return buf;
    }

    /**
     * Releases the decoded image; the payload stays, so it can be decoded again.
     */
    public void clearImage() {
        ImageBuffer buf = (ImageBuffer) imageBuffers.remove(Integer.valueOf(id));
        if (buf != null) {
            buf.release();
        }
    }
}
