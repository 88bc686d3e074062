/*
 * Puts J2ME-style drawing calls over an Android Canvas. setCanvas must be given the screen canvas
 * first; until then every drawing call returns and draws nothing. All calls share one static
 * Paint, so the colour and style persist from call to call. They also share one clip, kept both in
 * fields and as a saved canvas state. Text is measured with that Paint at size 20, wrap splits
 * strings by pixel width, and drawWrapped combines it with the clip. Images named by asset path
 * are decoded once and cached, failures included.
 */
package scriptAPI.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import engineBase.debug.Log;
import main.MainMIDlet;

/**
 * Drawing onto the screen bitmap: one Canvas, one Paint holding the current colour and font, and
 * the current clip. Positions take the J2ME anchors: HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16,
 * BOTTOM 32, BASELINE 64; 0 is top-left.
 */
public class TextRenderer {

    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    /** Pixels between two lines of wrapped text where the caller gives no spacing. */
    public static final int LINE_GAP = 2;

    /**
     * Text size in pixels for the shared Paint; every text width and fontHeight follow from it.
     */
    private static final int TEXT_SIZE = 20;

    private static final Paint paint = new Paint();
    private static Canvas canvas;
    /**
     * Save count at the time the canvas was taken; setClip unwinds to it, so only the saves
     * setClip made itself are undone.
     */
    private static int baseSave;
    /**
     * The clip as last set, kept apart from the canvas so getClip works without one and
     * drawWrapped can put it back.
     */
    private static int clipX;
    private static int clipY;
    private static int clipW;
    private static int clipH;

    // <String name, Bitmap> images loaded by name; names that failed map to NO_IMAGE
    private static final Hashtable images = new Hashtable();
    /**
     * Marker stored for names that failed to load, so a missing file is tried and logged once and
     * not on every call.
     */
    private static final Object NO_IMAGE = new Object();

    static {
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(TEXT_SIZE);
        paint.setColor(0xFF000000);
    }

    /** Takes the screen's canvas; the clip becomes the whole canvas. */
    public static void setCanvas(Canvas c) {
        canvas = c;
        baseSave = c.getSaveCount();
        clipX = 0;
        clipY = 0;
        clipW = c.getWidth();
        clipH = c.getHeight();
    }

    /** 0xRRGGBB is opaque; a value with a non-zero alpha byte is taken as 0xAARRGGBB. */
    public static void setColor(int rgb) {
        // Only the top byte is tested: 0x00FF00 becomes 0xFF00FF00, opaque green, while 0x8000FF00
        // keeps its alpha of 0x80. A colour with alpha 0 always comes out opaque.
        paint.setColor((rgb >>> 24) == 0 ? 0xFF000000 | rgb : rgb);
    }

    public static int getColor() {
        return paint.getColor();
    }

    public static void setClip(int x, int y, int w, int h) {
        clipX = x;
        clipY = y;
        clipW = w;
        clipH = h;
        // Without a canvas only the fields change, and setCanvas later overwrites them with the
        // full canvas size.
        if (canvas == null) {
            return;
        }
        // Unwinding first drops the previous clip, because clipRect only narrows.
        // setClip(0,0,100,100) followed by setClip(50,50,100,100) clips to 50..150 and not to the
        // overlap 50..100.
        canvas.restoreToCount(baseSave);
        canvas.save();
        canvas.clipRect(x, y, x + w, y + h);
    }

    /** The current clip as {x, y, w, h}. */
    public static int[] getClip() {
        return new int[]{clipX, clipY, clipW, clipH};
    }

    public static void fillRect(int x, int y, int w, int h) {
        if (canvas == null) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + w, y + h, paint);
    }

    public static void drawRect(int x, int y, int w, int h) {
        if (canvas == null) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        // The half-pixel offset centres the one-pixel outline on pixels x to x + w, so the outline
        // covers w + 1 by h + 1 pixels. The style is set back to FILL so that later text and fills
        // are not drawn as outlines.
        canvas.drawRect(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    public static void drawLine(int x1, int y1, int x2, int y2) {
        if (canvas == null) {
            return;
        }
        // Drawn with the Paint's current colour, style and stroke width.
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    public static void fillRoundRect(int x, int y, int w, int h, int r) {
        if (canvas == null) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        // r is used as both the horizontal and the vertical corner radius.
        canvas.drawRoundRect(new RectF(x, y, x + w, y + h), r, r, paint);
    }

    /** Fills a rectangle with rgb at the given alpha (0..255); the current colour is kept. */
    public static void fillAlphaRect(int x, int y, int w, int h, int rgb, int alpha) {
        if (canvas == null) {
            return;
        }
        int color = paint.getColor();
        // alpha 128 with rgb 0xFF0000 gives 0x80FF0000; bits above 0xFF in alpha and above
        // 0xFFFFFF in rgb are masked off.
        paint.setColor((alpha & 0xFF) << 24 | rgb & 0xFFFFFF);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + w, y + h, paint);
        paint.setColor(color);
    }

    /** Left edge of a box of width w placed at x with the anchor. */
    public static int anchorX(int x, int w, int anchor) {
        // HCENTER wins over RIGHT when both are set. For x 100 and w 30 this gives 85 when centred
        // and 70 when right-aligned; with an odd width the half rounds down.
        if ((anchor & HCENTER) != 0) {
            return x - w / 2;
        }
        if ((anchor & RIGHT) != 0) {
            return x - w;
        }
        return x;
    }

    /** Top edge of a box of height h placed at y with the anchor (BASELINE counts as BOTTOM). */
    public static int anchorY(int y, int h, int anchor) {
        if ((anchor & VCENTER) != 0) {
            return y - h / 2;
        }
        // For a box the baseline is its bottom edge; drawString handles BASELINE on its own, using
        // the font metrics.
        if ((anchor & (BOTTOM | BASELINE)) != 0) {
            return y - h;
        }
        return y;
    }

    public static void drawBitmap(Bitmap bitmap, int x, int y, int anchor) {
        if (canvas == null || bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, anchorX(x, bitmap.getWidth(), anchor),
                anchorY(y, bitmap.getHeight(), anchor), null);
    }

    /** Draws the w x h region of bitmap at (sx, sy) with its top-left corner at (x, y). */
    public static void drawBitmapRegion(Bitmap bitmap, int sx, int sy, int w, int h, int x, int y) {
        if (canvas == null || bitmap == null) {
            return;
        }
        // Source and destination have the same size, so the region is copied unscaled.
        canvas.drawBitmap(bitmap, new Rect(sx, sy, sx + w, sy + h), new Rect(x, y, x + w, y + h), null);
    }

    // ---- text

    public static void drawString(String s, int x, int y, int anchor) {
        if (canvas == null || s == null || s.length() == 0) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        // Android font ascent is negative, so for the default TOP case y - ascent puts the
        // baseline below y: ascent -19 gives a baseline at y + 19.
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int left = anchorX(x, stringWidth(s), anchor);
        int baseline;
        if ((anchor & BASELINE) != 0) {
            baseline = y;
        } else if ((anchor & BOTTOM) != 0) {
            baseline = y - fm.descent;
        } else if ((anchor & VCENTER) != 0) {
            // Centres the glyph box: with ascent -19 and descent 5, the baseline is y + 7.
            baseline = y - (fm.ascent + fm.descent) / 2;
        } else {
            baseline = y - fm.ascent;
        }
        canvas.drawText(s, left, baseline, paint);
    }

    public static void drawText(String s, int x, int y, int anchor) {
        drawString(s, x, y, anchor);
    }

    public static void draw(String s, int x, int y, int anchor) {
        drawString(s, x, y, anchor);
    }

    public static int stringWidth(String s) {
        if (s == null || s.length() == 0) {
            return 0;
        }
        // Rounded up so a string never measures narrower than it draws; null and empty give 0
        // without touching the Paint.
        return (int) Math.ceil(paint.measureText(s));
    }

    public static int width(String s) {
        return stringWidth(s);
    }

    public static int getWidth(String s) {
        return stringWidth(s);
    }

    public static int measure(String s) {
        return stringWidth(s);
    }

    /** Height of one line of text. */
    public static int fontHeight() {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Counts ascent and descent only, without leading; LINE_GAP or the caller's gap adds the
        // space between lines.
        return fm.descent - fm.ascent;
    }

    public static int getFontHeight() {
        return fontHeight();
    }

    public static int getLineHeight() {
        return fontHeight();
    }

    /** Breaks s into lines no wider than width, at line feeds and wherever the width runs out. */
    public static String[] wrap(String s, int width) {
        Vector lines = new Vector();
        if (s != null) {
            int start = 0;
            int length = s.length();
            // Using <= makes a trailing line feed give a final empty line: "a\n" wraps to "a" and
            // "". An empty string gives one empty line and null gives none.
            while (start <= length) {
                int end = s.indexOf('\n', start);
                if (end < 0) {
                    end = length;
                }
                // An empty segment becomes an empty line, so blank lines still take height.
                if (end == start) {
                    lines.addElement("");
                }
                int pos = start;
                while (pos < end) {
                    // breakText counts how many characters from pos fit in width; it does not look
                    // for spaces, so a word can be split across lines.
                    int count = paint.breakText(s, pos, end, true, width, null);
                    // Forces progress when not even one character fits, as with width 0, so each
                    // character gets its own line and the loop always ends.
                    if (count < 1) {
                        count = 1;
                    }
                    lines.addElement(s.substring(pos, pos + count));
                    pos += count;
                }
                start = end + 1;
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** Height that s takes when wrapped to width, LINE_GAP between lines. */
    public static int wrappedHeight(String s, int width) {
        // A gap is counted after every line, the last one included: 3 lines at font height 24 give
        // 3 * 26 = 78.
        return wrap(s, width).length * (fontHeight() + LINE_GAP);
    }

    /**
     * Draws s wrapped to width w, from (x, y) downward with gap pixels between lines, clipped to
     * the box (clipX, clipY, w, h); the previous clip is restored afterwards. Returns {number of
     * lines, y below the last line}.
     */
    public static int[] drawWrapped(String s, int x, int y, int clipX, int clipY, int w, int h, int gap) {
        String[] lines = wrap(s, w);
        int step = fontHeight() + gap;
        int[] clip = getClip();
        // setClip replaces the caller's clip for the drawing instead of narrowing it, and the
        // saved clip is set back afterwards.
        setClip(clipX, clipY, w, h);
        for (int i = 0; i < lines.length; i++) {
            int lineY = y + i * step;
            if (lineY + step > clipY && lineY < clipY + h) {
                // Anchor 0 puts each line's top at lineY with x as its left edge; clipX only
                // places the clip.
                drawString(lines[i], x, lineY, 0);
            }
        }
        setClip(clip[0], clip[1], clip[2], clip[3]);
        return new int[]{lines.length, y + lines.length * step};
    }

    public static int[] drawWrapped(String s, int x, int y, int clipX, int clipY, int w, int h) {
        return drawWrapped(s, x, y, clipX, clipY, w, h, LINE_GAP);
    }

    /**
     * drawWrappedAnchored and drawTextBox apply no anchor and behave exactly as drawWrapped.
     */
    public static int[] drawWrappedAnchored(String s, int x, int y, int clipX, int clipY, int w, int h, int gap) {
        return drawWrapped(s, x, y, clipX, clipY, w, h, gap);
    }

    public static int[] drawTextBox(String s, int x, int y, int clipX, int clipY, int w, int h, int gap) {
        return drawWrapped(s, x, y, clipX, clipY, w, h, gap);
    }

    /** Same as drawWrapped with LINE_GAP; returns the y below the last line. */
    public static int drawParagraph(String s, int x, int y, int clipX, int clipY, int w, int h) {
        return drawWrapped(s, x, y, clipX, clipY, w, h, LINE_GAP)[1];
    }

    public static void drawClippedString(String s, int x, int y, int clipX, int clipY, int w, int h) {
        // Same drawing as drawParagraph, with the result discarded.
        drawWrapped(s, x, y, clipX, clipY, w, h, LINE_GAP);
    }

    // ---- images by file name, from the assets

    /** Loads the image src/main/assets/name once; an empty or missing name loads nothing. */
    public static void loadImage(String name) {
        image(name);
    }

    private static Bitmap image(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        // Once a name has loaded or failed it is never decoded again, and no code here removes
        // entries, so every loaded bitmap stays referenced.
        Object cached = images.get(name);
        if (cached == null) {
            Bitmap bitmap = null;
            try {
                // The name is a path inside the app's assets. An exception while opening, decoding
                // or closing stores the failure marker, even if decoding had already worked.
                InputStream in = MainMIDlet.instance.getAssets().open(name);
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                bitmap = null;
            }
            if (bitmap == null) {
                Log.print("missing image " + name);
            }
            // A decode that returns null without throwing also counts as a failure.
            cached = bitmap == null ? NO_IMAGE : bitmap;
            images.put(name, cached);
        }
        return cached == NO_IMAGE ? null : (Bitmap) cached;
    }

    public static int imageWidth(String name) {
        Bitmap bitmap = image(name);
        // 0 for an empty, missing or undecodable name; the call also loads the image the first
        // time.
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public static int imageHeight(String name) {
        Bitmap bitmap = image(name);
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    /** Draws the named image; transform is the J2ME region transform, of which only 0 (none) is used. */
    public static void drawImage(String name, int x, int y, int anchor, int transform) {
        // transform is not used; the image is drawn as it was loaded.
        drawBitmap(image(name), x, y, anchor);
    }
}
