/*
 * Tests ResManager inside a Robolectric run of the whole game on an 800x480 landscape screen with
 * native graphics. The first test follows image ids through the bundled assets, the cache, a
 * download from the test server's file directory, the app's local store and a game restart. The
 * second test checks that clearing images keeps their buffers until a large buffer is added. Each
 * test launches its own GameDriver, and stop tears it down and deletes any file it served.
 */
package engineBase.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import engineBase.graphics.ImageBuffer;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import main.GameDriver;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import valneRen.game.GameExit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResManagerTest {
    private GameDriver game;
    private File served;

    @After
    public void stop() throws Exception {
        game.stop();
        if (served != null) {
            Files.deleteIfExists(served.toPath());
        }
    }

    @Test
    public void assetIsLoadedAndCachedAndAMissingIdComesThroughTheChannelIntoTheLocalStore() throws Exception {
        game = new GameDriver().launch();
        PngRes bundled = ResManager.getPng(1729, true);
        assertNotNull(bundled);
        assertEquals(1729, bundled.id);
        assertTrue(bundled.getImage(true).getWidth() > 0);
        // Getting back the same object shows that the second request was answered from the cache.
        assertTrue(ResManager.getPng(1729, false) == bundled);

        // an id that is not bundled: put on the stand-in's HTTP side under another id's bytes
        byte[] dat = Files.readAllBytes(Paths.get("src/main/assets/data/1723.dat"));
        // Writes 4321 big-endian into bytes 1 and 2 of the copied file, high byte first.
        dat[1] = (byte) (4321 >> 8);
        dat[2] = (byte) 4321;
        served = new File("stubs/server/files/data/4321.dat");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), dat);
        // The first request for an unloaded id returns null, and until then runs up to 200 frames
        // for the loader to bring it in.
        assertNull(ResManager.getPng(4321, false));
        assertTrue(game.until(() -> ResManager.getPng(4321, false) != null, 200));
        assertTrue(new File(game.activity.getFilesDir(), "res_Rms/4321.dat").exists());

        // the local store now serves it without the channel
        ResManager.clearRes(4321);
        // With the served file deleted, a successful load can come only from the local store
        // checked just before.
        Files.delete(served.toPath());
        assertNotNull(ResManager.getPng(4321, true));

        // an id that is never loaded gives no image
        assertNull(ResManager.getPngImg(-1));

        // leaving the game ends the loader; the game started again loads queued ids again
        ResManager.clearRes(4321);
        // The loader thread is read by reflection before the exit, so that its end can be awaited
        // afterwards.
        Thread loader = (Thread) GameDriver.get(ResManager.class, "loaderThread");
        GameExit.exit(1);
        assertTrue(game.until(() -> !loader.isAlive(), 100));
        // The old activity is torn down by hand before launch builds a new one from the same
        // driver and server.
        game.controller.pause().stop().destroy();
        game.launch();
        assertNull(ResManager.getPng(4321, false));
        assertTrue(game.until(() -> ResManager.getPng(4321, false) != null, 200));
    }

    @Test
    public void imagesAreFreedOnlyPastTheBufferLimit() {
        game = new GameDriver().launch();
        PngRes png = ResManager.getPng(1729, true);
        assertNotNull(png.getImage(true));
        ResManager.clearAllImg(false);
        assertTrue(PngRes.imageBuffers.size() > 0);
        // Adds a 4096 by 2600 ALPHA_8 bitmap, one byte per pixel and so 10,649,600 bytes, under id
        // -2.
        PngRes.imageBuffers.put(Integer.valueOf(-2),
                new ImageBuffer(Bitmap.createBitmap(4096, 2600, Bitmap.Config.ALPHA_8)));
        // After this clear, both the buffer table and the resource table must be empty.
        ResManager.clearAllBuffer(false);
        assertEquals(0, PngRes.imageBuffers.size());
        assertEquals(0, ResManager.allRes.size());
    }
}
