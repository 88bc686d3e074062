/*
 * Gives scripts images and simple sprite animations by resource id, all through ResManager. Ids
 * bundled in the assets' data folder load at once; others are requested and draw nothing until
 * they arrive in a later frame. Each sprite is a named int array holding its id, position and
 * playback state. updateSprite advances it, and drawSprite crops the current square frame out of
 * the image. fetchFile passes keyed data through, with an optional byte limit set by prepareFile.
 */
package scriptAPI.core;

import java.util.Hashtable;
import java.util.Vector;

import engineBase.debug.Log;
import engineBase.graphics.ImageBuffer;
import engineBase.res.PngRes;
import engineBase.res.Res;
import engineBase.res.ResManager;

/**
 * Images by resource id, through ResManager. An image that is not there draws nothing and measures
 * 0; each such id is logged once.
 */
public class IconRenderer {

    /**
     * Ids already reported, so a missing image drawn every frame is logged only once; the list
     * grows by one entry per distinct id.
     */
    private static final Vector missing = new Vector();

    // <String name, int[] {resource id, x, y, loop, frame, ended}> sprites
    private static final Hashtable sprites = new Hashtable();
    /**
     * Indexes into a sprite's int[]; SPRITE_ENDED is 1 once a play-once action has reached its
     * last frame.
     */
    private static final int SPRITE_ID = 0;
    private static final int SPRITE_X = 1;
    private static final int SPRITE_Y = 2;
    private static final int SPRITE_LOOP = 3;
    private static final int SPRITE_FRAME = 4;
    private static final int SPRITE_ENDED = 5;

    // <String domain + path, Integer> byte limit set by prepareFile
    private static final Hashtable fileLimits = new Hashtable();

    /**
     * Names of the files in the assets' data folder, listed on first use and then kept. When
     * listing fails the list is empty, so no id counts as bundled.
     */
    private static java.util.List bundled;

    /** Only ids bundled in the assets are read at once; others are queued and arrive in a later frame. */
    private static boolean isBundled(int id) {
        if (bundled == null) {
            try {
                bundled = java.util.Arrays.asList(main.MainMIDlet.instance.getAssets().list("data"));
            } catch (Exception e) {
                bundled = new Vector();
            }
        }
        // Example: id 7 is bundled when the data folder holds 7.dat.
        return bundled.contains(id + ".dat");
    }

    private static ImageBuffer image(int id) {
        PngRes png = ResManager.getPng(id, isBundled(id));
        // Decoding is forced, so the first draw of an image pays for decoding its PNG.
        ImageBuffer image = png == null ? null : png.getImage(true);
        if (image == null || image.getBitmap() == null) {
            Integer key = Integer.valueOf(id);
            // Negative ids are never logged or recorded.
            if (id >= 0 && !missing.contains(key)) {
                missing.addElement(key);
                Log.print("missing image " + id);
            }
            return null;
        }
        return image;
    }

    public static void draw(int id, int x, int y, int anchor) {
        ImageBuffer image = image(id);
        if (image != null) {
            TextRenderer.drawBitmap(image.getBitmap(), x, y, anchor);
        }
    }

    public static void drawIcon(int id, int x, int y, int anchor) {
        draw(id, x, y, anchor);
    }

    /** Width of the image; frame is the frame index, and a png has the one frame 0. */
    public static int width(int id, int frame) {
        // frame is ignored: a png holds one frame, so every frame reports the full image width.
        ImageBuffer image = image(id);
        return image == null ? 0 : image.getWidth();
    }

    public static int getWidth(int id, int frame) {
        return width(id, frame);
    }

    public static int iconWidth(int id, int frame) {
        return width(id, frame);
    }

    public static int height(int id, int frame) {
        ImageBuffer image = image(id);
        return image == null ? 0 : image.getHeight();
    }

    public static int getHeight(int id, int frame) {
        return height(id, frame);
    }

    public static int iconHeight(int id, int frame) {
        return height(id, frame);
    }

    /** Releases every loaded resource. */
    public static void releaseAll() {
        ResManager.clearAllBuffer(true);
    }

    /** Sets the most bytes the file at domain + path may have; a larger file is refused by fetchFile. */
    public static void prepareFile(String domain, String path, int maxBytes) {
        // Keyed by domain plus path, the same join fetchFile uses, so both calls must pass
        // identical strings.
        fileLimits.put(domain + path, Integer.valueOf(maxBytes));
    }

    /**
     * The file's bytes once they have arrived, else null (without now the request is queued and a
     * later call picks the bytes up).
     */
    public static byte[] fetchFile(String domain, String path, String key, boolean now) {
        byte[] data = ResManager.getData(domain, path, key, now);
        Integer limit = (Integer) fileLimits.get(domain + path);
        // A file exactly at the limit passes; one byte over returns null and is logged on every
        // call.
        if (data != null && limit != null && data.length > limit.intValue()) {
            Log.print("file too large: " + key + " " + data.length + " bytes");
            return null;
        }
        return data;
    }

    // ---- sprites: named animations. A sprite's image is a png resource holding the frames of its
    // action side by side, each as wide as the image is high. A resource that is no png draws
    // nothing and plays one frame.

    /** Creates the sprite called name from resource id at (x, y), playing once. */
    public static void createSprite(String name, int id, int x, int y) {
        // The array order matches the SPRITE_ constants; creating a sprite again under the same
        // name replaces the old one and restarts it.
        sprites.put(name, new int[]{id, x, y, 0, 0, 0});
    }

    /**
     * Starts the action over from its first frame; loop 0 plays it once, else it repeats. The image
     * holds one action, so the action number picks nothing else.
     */
    public static void setSpriteAction(String name, int action, int loop) {
        int[] sprite = (int[]) sprites.get(name);
        if (sprite == null) {
            return;
        }
        sprite[SPRITE_LOOP] = loop;
        // Resetting ENDED revives a sprite whose play-once action has finished.
        sprite[SPRITE_FRAME] = 0;
        sprite[SPRITE_ENDED] = 0;
    }

    /** Places the sprite: centred on x, its bottom at y. */
    public static void setSpritePosition(String name, int x, int y) {
        int[] sprite = (int[]) sprites.get(name);
        if (sprite != null) {
            sprite[SPRITE_X] = x;
            sprite[SPRITE_Y] = y;
        }
    }

    private static ImageBuffer spriteImage(int[] sprite) {
        // getRes tells a png from the other types, and anything else yields no image. A resource
        // that is not there yet goes through image so that it is logged once.
        Res res = ResManager.getRes(sprite[SPRITE_ID], isBundled(sprite[SPRITE_ID]));
        if (res instanceof PngRes) {
            return image(sprite[SPRITE_ID]);
        }
        if (res == null) {
            image(sprite[SPRITE_ID]);
        }
        return null;
    }

    private static int frameCount(ImageBuffer image) {
        if (image == null || image.getHeight() == 0) {
            return 1;
        }
        // Frames are squares as tall as the image: a 96 by 32 image has 3 frames, and a 20 by 32
        // image still counts as 1.
        return Math.max(1, image.getWidth() / image.getHeight());
    }

    public static void drawSprite(String name) {
        int[] sprite = (int[]) sprites.get(name);
        if (sprite == null || sprite[SPRITE_ENDED] != 0) {
            return;
        }
        ImageBuffer image = spriteImage(sprite);
        if (image == null) {
            return;
        }
        int size = image.getHeight();
        // The modulo keeps the crop inside the image: with 3 frames of size 32, frame 4 crops from
        // x 32.
        int sx = sprite[SPRITE_FRAME] % frameCount(image) * size;
        int x = TextRenderer.anchorX(sprite[SPRITE_X], size, TextRenderer.HCENTER);
        int y = TextRenderer.anchorY(sprite[SPRITE_Y], size, TextRenderer.BOTTOM);
        TextRenderer.drawBitmapRegion(image.getBitmap(), sx, 0, size, size, x, y);
    }

    /** Moves the sprite to its next frame (the second argument is not used). */
    public static void updateSprite(String name, int unused) {
        int[] sprite = (int[]) sprites.get(name);
        if (sprite == null || sprite[SPRITE_ENDED] != 0) {
            return;
        }
        // With no image yet frameCount gives 1, so a play-once sprite whose image has not arrived
        // ends after a single update.
        int frames = frameCount(spriteImage(sprite));
        sprite[SPRITE_FRAME]++;
        if (sprite[SPRITE_FRAME] >= frames) {
            if (sprite[SPRITE_LOOP] == 0) {
                // Example with 3 frames, played once: frame 2 becomes 3, which is clamped back to
                // 2 and the sprite is marked ended, after which drawSprite draws nothing.
                sprite[SPRITE_FRAME] = frames - 1;
                sprite[SPRITE_ENDED] = 1;
            } else {
                // Looping wraps around: frame 3 of 3 becomes 0.
                sprite[SPRITE_FRAME] %= frames;
            }
        }
    }

    /** 0 while the sprite's action plays, 1 once a play-once action has ended or there is no such sprite. */
    public static int spriteState(String name) {
        int[] sprite = (int[]) sprites.get(name);
        // An unknown name reads 1, the same as a finished action.
        return sprite == null || sprite[SPRITE_ENDED] != 0 ? 1 : 0;
    }
}
