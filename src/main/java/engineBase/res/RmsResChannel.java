/*
 * Keeps resource files in the app's internal storage so they need not be fetched again. open only
 * records the store name and the limit; the folder is created on first use, once
 * MainMIDlet.instance exists. saveRes writes to a temporary file and renames it, so a failed write
 * leaves a .tmp file and not a broken .dat. It then trims the folder oldest first, by modification
 * time. loadRes parses a stored file with Res.getRes and deletes the file when it cannot be read.
 * Every public method locks the object, so saves and trims never interleave.
 */
package engineBase.res;

import engineBase.debug.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import main.MainMIDlet;

/**
 * On-device store of resource files: each one is kept as &lt;id&gt;.dat in a folder named after the
 * store under the app's files folder. When the files together pass the size limit, the oldest
 * are deleted.
 */
public class RmsResChannel {

    private String storeName;

    /**
     * Limit in bytes for all files in the folder together; a single file larger than it is never
     * saved.
     */
    private int maxSize;

    /**
     * Cached folder; null until getDir succeeds, and reset by open so that a new store name takes
     * effect.
     */
    private File dir;

    public synchronized void open(String storeName, int maxSize) {
        this.storeName = storeName;
        this.maxSize = maxSize;
        dir = null;
    }

    public synchronized void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        File d = getDir();
        if (d != null) {
            // Lowering the limit deletes the oldest files at once; with keep null, any file may
            // go.
            trim(d, null);
        }
    }

    /**
     * The stored resource id, or null if none is stored (an unreadable file is deleted).
     */
    public synchronized Res loadRes(int id) {
        File d = getDir();
        if (d == null) {
            return null;
        }
        File f = new File(d, id + ".dat");
        if (!f.isFile()) {
            return null;
        }
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
            return Res.getRes(dis);
        } catch (IOException e) {
            Log.print("RMS record unreadable, deleted: " + id);
            // A broken file would fail on every load, so it is deleted and the resource has to be
            // fetched again.
            f.delete();
            return null;
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Stores the complete resource file of id, then deletes the oldest files over the limit.
     */
    public synchronized void saveRes(int id, byte[] data) {
        File d = getDir();
        // A file larger than the whole limit would make trim delete every other file and still
        // stay over, so it is not saved.
        if (d == null || data == null || data.length > maxSize) {
            return;
        }
        File f = new File(d, id + ".dat");
        File tmp = new File(d, id + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(data);
            out.close();
            out = null;
            // renameTo can fail when the target already exists, so the old file is deleted and the
            // rename is tried once more.
            if (!tmp.renameTo(f)) {
                f.delete();
                if (!tmp.renameTo(f)) {
                    throw new IOException("rename failed");
                }
            }
        } catch (IOException e) {
            Log.print("RMS save failed: " + id + " (" + e.getMessage() + ")");
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e2) {
                }
            }
            // The partial .tmp file is removed so that it does not count toward the size limit.
            tmp.delete();
            return;
        }
        // The file just saved is passed as keep, so trim never deletes it, even when it is the
        // oldest.
        trim(d, f);
    }

    /**
     * Deletes the oldest files, never keep, until the total size is within maxSize.
     */
    private void trim(File d, File keep) {
        File[] files = d.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (int i = 0; i < files.length; i++) {
            total += files[i].length();
        }
        Arrays.sort(files, new Comparator() {
            public int compare(Object a, Object b) {
                long ta = ((File) a).lastModified();
                long tb = ((File) b).lastModified();
                return ta < tb ? -1 : (ta > tb ? 1 : 0);
            }
        });
        // Example: limit 100 and files of 60, 50 and 30 bytes, oldest first, give a total of 140;
        // deleting the 60-byte file leaves 80 and the loop stops. A file whose delete fails stays
        // counted.
        for (int i = 0; i < files.length && total > maxSize; i++) {
            if (!files[i].equals(keep)) {
                long size = files[i].length();
                if (files[i].delete()) {
                    total -= size;
                }
            }
        }
    }

    private File getDir() {
        // Until a store is opened and the activity exists, this stays null and every method does
        // nothing; a failed mkdirs is tried again on the next call.
        if (dir == null && storeName != null && MainMIDlet.instance != null) {
            File d = new File(MainMIDlet.instance.getFilesDir(), storeName);
            if (d.isDirectory() || d.mkdirs()) {
                dir = d;
            }
        }
        return dir;
    }
}
