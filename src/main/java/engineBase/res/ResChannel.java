/*
 * Sets the rules every channel keeps: a request may return before its data arrives, getters return
 * null until it has, and a result stays cached until it is removed or the channel closes.
 * PersistentResChannel implements it over HTTP.
 */
package engineBase.res;

/**
 * A source of resource files and data that ResManager asks by id (resources) or by key (data).
 * A request starts a fetch; the result is read back later with getRawData/getRes or getData, and
 * dropped with removeRes or removeData.
 */
public abstract class ResChannel {

    /**
     * Ends the channel; after it, PersistentResChannel ignores every request and drops its caches.
     */
    public abstract void close();

    /**
     * Asks for resource file id. With blocking, returns when the fetch has ended.
     */
    public abstract void requestRes(int id, boolean blocking);

    /**
     * The complete resource file of id, or null while it is not fetched.
     */
    public abstract byte[] getRawData(int id);

    /**
     * The parsed resource of id, or null while it is not fetched.
     */
    public abstract Res getRes(int id);

    /**
     * Drops the cached file and the parsed resource of id, so a later request fetches it again.
     */
    public abstract void removeRes(int id);

    /**
     * Asks for the data at domain + path, kept under key. With blocking, returns when the fetch has
     * ended.
     */
    public abstract void requestData(String domain, String path, String key, boolean blocking);

    /**
     * The data kept under key, or null while it is not fetched.
     */
    public abstract byte[] getData(String key);

    public abstract void removeData(String key);
}
