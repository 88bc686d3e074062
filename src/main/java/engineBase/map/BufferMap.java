/*
 * Holds the raw bytes of one map, given by load; nothing here parses them.
 */
package engineBase.map;

/**
 * A map whose data is handed to ResManager's loader thread (ResManager.bufferMap and
 * bufferMapData); the loader calls load and then sets loaded.
 */
public class BufferMap {

    public boolean loaded;

    private byte[] data;

    public void load(byte[] data) {
        this.data = data;
    }
}
