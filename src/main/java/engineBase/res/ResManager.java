/*
 * Keeps a process-wide static cache of parsed resources keyed by integer id, and fetches missing
 * ones from the app's asset folder, an RMS store, an HTTP loader or a pluggable ResChannel.
 * Callers go through getRes and its typed wrappers. A cached hit returns at once. A readNow call
 * first tries local sources in loadRes's check-only mode, and any miss is queued in requestedIds
 * for the background loader thread that init starts. That thread's run loop retries queued ids
 * through loadRes, serves named byte requests that getData queued into dataCache, and applies a
 * one-shot BufferMap load. The clear methods drop images and cache entries when forced or when the
 * pixel total grows too large.
 */
package engineBase.res;

import android.app.Activity;

import engineBase.debug.Log;
import engineBase.map.BufferMap;
import engineBase.util.Waiter;
import engineBase.graphics.ImageBuffer;
import engineBase.io.FileLoader;
import engineBase.io.HttpLoader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * init creates an instance only to serve as the loader thread's Runnable; all state is static, so
 * every caller shares one cache and one queue.
 */
public class ResManager implements Runnable {

    /**
     * Handoff slot: once both bufferMap and bufferMapData are non-null, the loader thread loads
     * the map, marks it loaded and clears both fields.
     */
    public static BufferMap bufferMap;

    public static byte[] bufferMapData;

    /**
     * Download URLs are this prefix followed by the id and ".dat", e.g. id 42 gives the prefix
     * plus "42.dat".
     */
    public static String RES_SERVER_URL = "";// 客户端资源同步服务器的地址

    /**资源通用路径*/
    public static String commPath = "data/";

    /**
     * Supplies the assets for local lookups; if it is null the open throws, the exception is
     * printed and loadRes falls through to the RMS store.
     */
    private static Activity activity;

    private static HttpLoader httpLoader = null;

    private static FileLoader fileLoader = null;

    private static ResChannel resChannel = null;

    /**
     * Created and opened by init; loadRes reads parsed resources from it and saves raw channel
     * data into it.
     */
    private static RmsResChannel rmsChannel = null;

    /**
     * Cleared by close; run checks it at the top of each pass.
     */
    private static boolean running = true;

    /**
     * Byte 0 holds a STATUS_ value, and bytes 1 and 2 hold the high and low byte of the id being
     * downloaded over HTTP, so loadRes can tell which id a finished download belongs to.
     */
    public static byte[] status = new byte[3];

    public static byte STATUS_IDLESSE = 0;

    public static byte STATUS_LOAD_FILE = 1;

    public static byte STATUS_LOAD_NET = 2;

    // <Integer, Res>
    public static Hashtable allRes = new Hashtable();

    /**
     * Ids in the order cacheRes stored them; cacheRes appends on every call, so an id can appear
     * more than once.
     */
    public static Vector bufferedIDS = new Vector();

    /**
     * getRes queues a non-readNow miss only while RES_BUF_MAX + 10000 >= this value;
     * clearAllBuffer resets it to 0.
     */
    public static int RES_BUF_SIZE = 0;// 缓存总大小

    /**
     * Read only by getRes's queueing gate; isBufferOverLimit compares against its own fixed
     * literal instead.
     */
    public static int RES_BUF_MAX = 1024 * 1024 * 10;// 缓存总大小上限(png的总大小，非bytes的总大小)

    /**
     * Ids waiting for the loader thread; getRes adds each id at most once, and run removes it once
     * loadRes returns a resource.
     */
    private static Vector requestedIds = new Vector();

    private static Thread loaderThread = null;

    private static long lastTickTime = 0;

    public static final int BUF_MAX_INIT = 360000;

    /**
     * Milliseconds; used both as getRes's readNow timeout and as the minimum gap between retries
     * of a pending getData key.
     */
    public static final int REQFILE_TIME_DELAY = 60000;

    /**
     * True only while clearAllImg is releasing images.
     */
    public static boolean isImgClearing;

    /**
     * Counts pixels (width*height), recomputed on each isBufferOverLimit call.
     */
    public static int allBufferPngImagesSize = 0;// 缓存png图的总大小

    /**
     * Set by closeLoadingList; the loader thread empties its request lists at the next check and
     * resets the flag at the end of every pass, so it lasts one pass.
     */
    static boolean loadingListClosed;

    /**
     * Serialises the asset open and RMS lookup in loadRes; the later download steps run outside
     * it.
     */
    static Object loadLock = new Object();
    // 当有空闲长时间没资源读取的时候，如果资源通道支持连接管理，则主动关掉socket连接。
    static long idleCount = 0;
    // 非阻塞类型的资源读取
    private static Hashtable dataCache = new Hashtable();
    /**
     * The four pending vectors are parallel: index i in each describes one queued getData request,
     * and run removes an entry from all four at the same index.
     */
    private static Vector pendingNames = new Vector();
    private static Vector pendingUrls = new Vector();
    private static Vector pendingKeys = new Vector();
    /**
     * Time of the last failed attempt; getData stores 0, so the first attempt is due at once
     * because now minus 0 exceeds REQFILE_TIME_DELAY.
     */
    private static Vector pendingTimes = new Vector();

    private static Res getCachedRes(int id) {
        Object res = allRes.get(id);
        if (res != null) {
            return (Res) res;
        }
        return null;
    }

    /**
     * Tries the cache, the asset file and the RMS store, and, unless isCheckCache, also a finished
     * HTTP download and data the channel already holds; only then does it start a fresh HTTP or
     * channel request. Check-only calls return null on a miss without touching the network. With
     * isNeedLoadNow false it starts a request and returns null, so a later call picks up the
     * result.
     */
    private static Res loadRes(int id, boolean isNeedLoadNow, boolean isCheckCache) {
        Res pngRes = getCachedRes(id);
        if (pngRes == null) {
            DataInputStream dis = null;
            InputStream is = null;
            boolean local = false;
            synchronized (loadLock) {
                try {
                    is = activity.getAssets().open(commPath + id + ".dat");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (is != null) {
                    local = true;
                    dis = new DataInputStream(is);
                } else {
                    // With no asset file the RMS store is tried; a hit is marked local, cached and
                    // returned straight away.
                    if (rmsChannel != null) {
                        pngRes = rmsChannel.loadRes(id);
                        if (pngRes != null) {
                            pngRes.fromLocal = true;
                            cacheRes(id, pngRes);
                        } else {
                            pngRes = null;
                        }
                        if (pngRes != null) {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return pngRes;
                        }
                    }
                }
            }
            // Starts as the requested id but is replaced by the id a finished HTTP download was
            // started for, which may differ.
            int loadId = id;
            if (!isCheckCache) {
                if (dis == null) {// 本地没有
                    byte[] data = null;
                    // 取出已完成的HTTP下载数据
                    if (httpLoader != null && !httpLoader.isBusy() && httpLoader.getResponse() != null) {
                        data = httpLoader.takeData();
                        // Rebuilds the id from setStatus's two bytes; the masks undo sign
                        // extension. E.g. id 456 = 0x01C8 is stored as 1 and (byte)0xC8 = -56, and
                        // comes back as 256 + (-56 & 0xff) = 256 + 200 = 456.
                        loadId = (status[1] << 8) & 0x0000ff00 | (status[2] & 0x000000ff);
                        Log.print("ID changed:" + id + "->" + loadId);
                        // Resets the status to idle once the finished download has been taken.
                        setStatus(STATUS_IDLESSE, (short)0);
                    }
                    if (data != null) {
                        dis = new DataInputStream(new ByteArrayInputStream(data));
                    }
                }
            }
            if (dis != null) {// 本次下载可用
                try {
                    // A parse failure is logged and nothing is cached; the stream is closed either
                    // way.
                    Res r = Res.getRes(dis);
                    r.fromLocal = local;
                    cacheRes(loadId, r);
                    Log.print("Get res : id=" + loadId);
                } catch (IOException e) {
                    Log.print("从数据流创建资源时出错：" + loadId);
                    e.printStackTrace();
                } finally {
                    try {
                        dis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Re-reads the cache by the requested id, since the data just parsed may have belonged
            // to another id.
            pngRes = getCachedRes(id);
            // Channel data already held for id is saved raw to the RMS store, then the parsed
            // resource is cached under its own id and dropped from the channel.
            if (!isCheckCache && pngRes == null && resChannel != null) {
                byte[] data = resChannel.getRawData(id);
                if (data != null) {
                    rmsChannel.saveRes(id, data);
                }
                pngRes = resChannel.getRes(id);
                if (pngRes != null) {
                    cacheRes(pngRes.id, pngRes);
                    resChannel.removeRes(id);
                }
            }
            // Check-only callers stop here, so getRes's readNow probe never starts a download.
            if (isCheckCache || pngRes != null) {
                return pngRes;
            }

            // 如果已有http下载且不需要立即载入，则直接退出
            if (!isCheckCache && (httpLoader != null)) {
                // One HTTP download runs at a time: a non-urgent caller gives up while it is busy,
                // and an urgent one waits for it to finish.
                if (httpLoader.isBusy()) {
                    if (!isNeedLoadNow)
                        return null;
                    else while (httpLoader.isBusy()) {
                        Waiter.sleep(50);
                    }
                }
                StringBuilder url = new StringBuilder();
                url.append(RES_SERVER_URL).append(id).append(".dat");
                if (!httpLoader.start(url.toString())) {
                    Log.print("异常，HTTP下载启动失败！请检查是否有多线程调用readRes存在");
                    Log.print("资源同步异常，请退出重登!");
                    return null;
                } else {
                    // The (short) cast keeps only the low 16 bits, so ids from 0 to 65535
                    // round-trip through status.
                    setStatus(STATUS_LOAD_NET, (short) id);
                }
                if (isNeedLoadNow) {
                    while (httpLoader.isBusy()) {
                        if (Thread.currentThread() == loaderThread) {
                            Waiter.sleepLoader(50);// 这种情况是由loaderThread调用
                        } else {
                            Waiter.sleep(50);
                        }
                    }

                    // On the loader thread a null response returns null so its queue keeps moving;
                    // other threads go on into getRes, which waits up to REQFILE_TIME_DELAY.
                    if (httpLoader.getResponse() == null) {
                        if (Thread.currentThread() == loaderThread) {
                            return null;// loaderThread调用下载需要这样才能防止loaderThread卡住
                        }
                        Log.print("主线程下载资源，不允许返回非空，强制下载！");
                    }
                    // The downloaded data is parsed by a later non-check loadRes call, made either
                    // on the loader thread or in getRes's own wait loop.
                    return getRes(id, true);
                } else {
                    return null;
                }
            }

            //如果使用资源通道模式，则下载并解压到RMS中
            if (resChannel != null) {
                // The second argument is true unless the caller is the loader thread; idleCount is
                // reset so run's idle disconnect does not follow a fresh request.
                resChannel.requestRes(id, Thread.currentThread() == loaderThread ? false : true);
                idleCount = 0;
                byte[] data = resChannel.getRawData(id);
                if (data != null) {
                    rmsChannel.saveRes(id, data);
                }
            }
            if (resChannel != null) {
                pngRes = resChannel.getRes(id);
                if (pngRes != null) {
                    cacheRes(id, pngRes);
                    resChannel.removeRes(id);
                    return pngRes;
                }
            }

            // 如果需要立即载入，则这里等待返回的数据
            if (isNeedLoadNow && resChannel != null) {
                // Polls every 50 ms for up to 25000 ms; on timeout the channel's entry for id is
                // removed and null is returned.
                long startTime = System.currentTimeMillis();
                while (pngRes == null) {
                    byte[] data = resChannel.getRawData(id);
                    if (data != null) {
                        rmsChannel.saveRes(id, data);
                    }
                    pngRes = resChannel.getRes(id);
                    if (pngRes != null) {
                        cacheRes(id, pngRes);
                        resChannel.removeRes(id);
                        return pngRes;
                    }
                    // loaderThread 等待资源下载
                    if (Thread.currentThread() == loaderThread) {
                        Waiter.sleepLoader(50);
                    }
                    // 其他线程等待资源下载
                    else {
                        Waiter.sleep(50);
                    }
                    if ((System.currentTimeMillis() - startTime) > 25000) {
                        resChannel.removeRes(id);
                        Log.print("socket 载入资源超时移除ID：" + id);
                        break;
                    }
                }
            }
            return null;
        }
        return pngRes;
    }

    /**
     * Packs state and a 16-bit id big-endian into status, e.g. id 300 = 0x012C gives status[1] =
     * 0x01 and status[2] = 0x2C.
     */
    private static void setStatus(byte state, short resId) {
        status[0] = state;
        status[1] = (byte) ((0xFF00 & resId) >> 8);
        status[2] = (byte) (0xFF & resId);
    }

    /**
     * Keys the entry by res.id rather than the id argument, and appends that id to bufferedIDS on
     * every call, even when it is already cached.
     */
    private static void cacheRes(int id, Res res) {
        allRes.put(new Integer(res.id), res);
        bufferedIDS.addElement(new Integer(res.id));
    }

    /**
     * Sums width*height over all buffers in PngRes.imageBuffers, records the sum and compares it
     * with the fixed 10485760 (10*1024*1024) pixels regardless of RES_BUF_MAX; ten 1024x1024
     * buffers reach it exactly.
     */
    private static boolean isBufferOverLimit() {
        int max = 0;
        for (Iterator iter = PngRes.imageBuffers.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry element = (Map.Entry) iter.next();
            ImageBuffer sbuf = (ImageBuffer) element.getValue();
            if (sbuf != null) {
                max += sbuf.getWidth() * sbuf.getHeight();
            }
        }
        allBufferPngImagesSize = max;
        return max >= 10485760;
    }

    private static byte[] getCachedData(String k) {
        if (dataCache.containsKey(k)) {
            return (byte[]) dataCache.get(k);
        } else {
            return null;
        }
    }

    /**
     * The previous channel is closed before it is replaced; passing null closes the current one
     * and leaves none.
     */
    public static void addResChannel(ResChannel channel) {
        if (resChannel != null) {
            resChannel.close();
        }
        resChannel = channel;
    }

    /**
     * 清空所有资源进行资源回收
     *
     * @param isForced
     */
    public static void clearAllBuffer(boolean isForced) {
        // Unforced, this runs only at or above the pixel limit; clearAllImg then repeats the same
        // check and recount.
        if (!(isForced || isBufferOverLimit())) {
            return;
        }
        clearAllImg(isForced);
        // Every cached resource is dropped, so later requests reload from their sources.
        allRes.clear();
        bufferedIDS.removeAllElements();
        System.gc();
        RES_BUF_SIZE = 0;
    }

    /**
     * isBufferOverLimit 是否超过缓存
     *
     * @param isForced
     */
    public static void clearAllImg(boolean isForced) {

        if (!(isForced || isBufferOverLimit())) {
            return;
        }
        // Images of PngRes entries listed in bufferedIDS are cleared first; the resources
        // themselves stay in allRes.
        isImgClearing = true;
        for (int i = 0; i < bufferedIDS.size(); i++) {
            if(i<=bufferedIDS.size()-1){
            Integer resIdx = (Integer) bufferedIDS.elementAt(i);
            if (allRes.containsKey(resIdx)) {
                if (allRes.get(resIdx) instanceof PngRes) {
                    PngRes png = (PngRes) allRes.get(resIdx);
                    if (png != null) {
                        png.clearImage();
                    }
                }
            }
            }
        }
        // Releases every buffer left in the shared map before emptying it.
        for (Iterator iter = PngRes.imageBuffers.entrySet().iterator(); iter
                .hasNext(); ) {
            Map.Entry element = (Map.Entry) iter.next();
            ImageBuffer sbuf = (ImageBuffer) element.getValue();
            if (sbuf != null) {
                sbuf.release();
            }
        }
        PngRes.imageBuffers.clear();
        isImgClearing = false;
    }

    public static void clearAllPngData() {
    }

    /**
     * Clears only the image of one PngRes; the resource stays cached, and other types or unknown
     * ids are ignored.
     */
    public static void clearImg(int id) {
        Integer resIdx = new Integer(id);
        if (allRes.containsKey(resIdx)) {
            if (allRes.get(resIdx) instanceof PngRes) {
                PngRes png = (PngRes) allRes.get(resIdx);
                if (png != null) {
                    png.clearImage();
                }
            }
        }
    }

    public static void clearLocalRes() {
    }

    public static void clearPngData(int id) {
    }

    /**
     * Removes id from allRes and every copy of it from bufferedIDS.
     */
    public static void clearRes(int id) {
        Integer resIdx = new Integer(id);
        Res res = (Res) allRes.get(resIdx);
        if (res != null) {
            if (res instanceof PngRes) {
                ((PngRes) res).clearImage();
            }
            allRes.remove(resIdx);
        }
        for (int i = 0; i < bufferedIDS.size(); i++) {
            Integer resIdx2 = (Integer) bufferedIDS.elementAt(i);
            if (resIdx2.intValue() == id) {
                bufferedIDS.removeElementAt(i);
                // Steps back so the element shifted into slot i is checked too.
                i--;
            }
        }
    }

    /**
     * The loader thread exits after its current pass; init starts a new one only once the old
     * thread is no longer alive.
     */
    public static void close() {
        running = false;
    }

    public static void closeLoadingList() {
        loadingListClosed = true;
    }

    /**
     * A cached result is removed as it is returned, so each delivery is handed out once. With
     * isNeedLoadNow the channel is asked directly, and null comes back with no channel or no data;
     * otherwise the key is queued once for the loader thread and null is returned, so the caller
     * asks again later.
     */
    public static byte[] getData(String domain, String path, String res, boolean isNeedLoadNow) {
        byte[] data = null;
        if (domain == null || path == null || res == null) {
            return null;
        }
        data = getCachedData(res);
        if (data == null) {
            if (isNeedLoadNow) {
                if (resChannel != null) {
                    resChannel.requestData(domain, path, res, true);
                    data = resChannel.getData(res);
                    if (data != null) {
                        resChannel.removeData(res);
                    }
                }
            } else {
                if (!pendingKeys.contains(res)) {
                    // The key goes in last: the loader thread reads the other three up to
                    // pendingKeys.size().
                    pendingNames.addElement(domain);
                    pendingUrls.addElement(path);
                    pendingTimes.addElement(new Long(0));
                    pendingKeys.addElement(res);
                }
            }
        } else {
            dataCache.remove(res);
        }
        return data;
    }

    public static MapRes getMapInfo(int id) {
        return getMapInfo(id, true);
    }

    /**
     * The cast throws ClassCastException if the resource cached for id is another Res subtype; the
     * other typed getters behave the same way.
     */
    public static MapRes getMapInfo(int id, boolean readNow) {
        Res mapRes = getRes(id, readNow);
        if (mapRes != null) {
            return (MapRes) mapRes;
        }
        return null;
    }

    public static PngRes getPng(int id) {
        return getPng(id, true);
    }

    public static PngRes getPng(int id, boolean readNow) {
        Res pngRes = getRes(id, readNow);
        if (pngRes != null) {
            return (PngRes) pngRes;
        }
        return null;
    }

    public static ImageBuffer getPngImg(int id) {
        PngRes png = getPng(id);
        return png == null ? null : png.getImage(true);
    }

    /**
     * A readNow miss tries local sources through loadRes's check mode, then queues the id and
     * blocks until the cache holds it or REQFILE_TIME_DELAY passes. Without readNow the id is
     * queued only when RES_BUF_MAX + 10000 >= RES_BUF_SIZE, and null returns at once.
     */
    public static Res getRes(int id, boolean readNow) {
        Res pngRes = null;
        if (id < 0) {
            return null;
        }

        Res res = getCachedRes(id);
        if (res != null) {
            return res;
        }

        // 只有主线程载入
        if (readNow) {
            pngRes = loadRes(id, readNow, true);
            if (pngRes != null) {
                return pngRes;
            }
        }

        if (readNow || RES_BUF_MAX + 10000 >= RES_BUF_SIZE) {
            Integer resIdx = new Integer(id);
            if (requestedIds.contains(resIdx) == false) {
                requestedIds.addElement(resIdx);
                Log.print("add reqId" + id);
            }
            // 主线程载入
            if (readNow) {
                // 本地不存在，则等待网络数据读取完成
                long startTime = System.currentTimeMillis();
                // The loader thread is the one that services the queue, so here it calls loadRes
                // itself; other threads sleep 50 ms and wait for it.
                while (getCachedRes(id) == null) {
                    if ((System.currentTimeMillis() - startTime) > REQFILE_TIME_DELAY) {
                        Log.print("异常，主线程载入资源超时：" + id);
                        Log.print("资源下载超时，请退出重登并检查网络!" + id);
                        // pngRes is null here, so a timeout returns null.
                        return pngRes;
                    }
                    if (Thread.currentThread() == loaderThread) {
                        loadRes(id, readNow, false);
                    } else {
                        Waiter.sleep(50);
                    }
                }
                return getCachedRes(id);
            }
        }
        return null;
    }

    public static SpriteRes getSpriteInfo(int id) {
        return getSpriteInfo(id, true);
    }

    public static SpriteRes getSpriteInfo(int id, boolean readNow) {
        Res spriteRes = getRes(id, readNow);
        if (spriteRes != null) {
            return (SpriteRes) spriteRes;
        }
        return null;
    }

    /**
     * Drops any channel and loader, opens the RMS store with a 1024*1000 limit, and starts the
     * loader thread unless it is still running.
     */
    public static void init() {
        resChannel = null;
        httpLoader = null;
        rmsChannel = new RmsResChannel();
        rmsChannel.open("res_Rms", 1024 * 1000);
        // Set before the liveness check, so a thread that close stopped but that has not yet
        // exited keeps running instead of a second one starting.
        running = true;
        if (loaderThread == null || !loaderThread.isAlive()) {
            loaderThread = new Thread(new ResManager());
            loaderThread.start();
        }
    }

    public static void setActivity(Activity activity) {
        ResManager.activity = activity;
    }

    /**
     * 设置资源缓冲的大小
     *
     * @param max
     */
    public static void setResBufSize(int max) {
        // Changes only getRes's queueing gate; the image-clearing threshold stays fixed.
        RES_BUF_MAX = max;
    }

    /**
     * 设置RMS资源缓存通道的最大存储空间
     *
     * @param max
     */
    public static void setRmsResChannelMaxSize(int max) {
        // Does nothing before init has created the store.
        if (rmsChannel != null) {
            rmsChannel.setMaxSize(max);
        }
    }

    /**
     * 资源请求线程，负责网络资源请求与资源解析
     */
    @Override
    public void run() {
        while (running) {
            // Consumes the handoff once, then clears both fields so the map is not loaded again.
            if (bufferMap != null && bufferMapData != null) {
                bufferMap.load(bufferMapData);
                bufferMap.loaded = true;
                bufferMap = null;
                bufferMapData = null;
            }
            if (requestedIds.size() > 0) {
                // Removing a finished id shifts the next one into slot i, which this pass skips;
                // it is tried on the next pass.
                for (int i = 0; i < requestedIds.size(); i++) {
                    Integer resIdx = (Integer) requestedIds.elementAt(i);
                    Res res = loadRes(resIdx.intValue(), false, false);
                    if (res != null) {
                        if (i >= 0 && i < requestedIds.size()) {
                            requestedIds.removeElementAt(i);
                        }
                    }
                    // closeLoadingList discards every queued id in one step.
                    if (loadingListClosed) {
                        requestedIds.removeAllElements();
                        break;
                    }
                }
                Waiter.sleepLoader(50);
            }
            if (pendingKeys.size() > 0)
            {
                // Pending data is served only through a resource channel; without one the entries
                // stay queued.
                if (resChannel != null)
                {
                    for (int i = 0; i < pendingKeys.size(); i++)
                    {
                        long recoder = ((Long) pendingTimes.elementAt(i))
                                .longValue();
                        // Entries retried less than REQFILE_TIME_DELAY after their last failure
                        // are skipped, while new ones carry 0 and are due at once.
                        if ((System.currentTimeMillis() - recoder) < REQFILE_TIME_DELAY)
                        {
                            continue;
                        }
                        else
                        {
                            String name = (String) pendingNames.elementAt(i);
                            String path = (String) pendingUrls.elementAt(i);
                            String res = (String) pendingKeys.elementAt(i);
                            resChannel.requestData(name, path, res, true);
                            byte[] data = resChannel.getData(res);
                            if (data != null)
                            {
                                // Delivered data moves to dataCache for getData to hand out, and
                                // the entry leaves all four vectors at the same index.
                                dataCache.put(res, data);
                                pendingNames.removeElementAt(i);
                                pendingUrls.removeElementAt(i);
                                pendingKeys.removeElementAt(i);
                                pendingTimes.removeElementAt(i);
                                resChannel.removeData(res);
                            }
                            else
                            {
                                // A failed attempt stamps the time, so the next try waits at least
                                // REQFILE_TIME_DELAY.
                                pendingTimes.setElementAt(
                                        new Long(System.currentTimeMillis()), i);
                            }
                            if (loadingListClosed)
                            {
                                pendingNames.removeAllElements();
                                pendingUrls.removeAllElements();
                                pendingKeys.removeAllElements();
                                pendingTimes.removeAllElements();
                                break;
                            }
                        }
                    }
                }
                Waiter.sleepLoader(50);
            }
            else
            {
                // 如果什么也不加载，100ms检查一次资源加载。
                Waiter.sleepLoader(100);
                // 闲置一段时间后，自动关闭连接
                idleCount++;
                // More than 600 passes of at least 100 ms, a minute or more with no pending data,
                // disconnect a persistent channel; the count also grows while requestedIds is
                // non-empty, and channel requests in loadRes reset it.
                if ((resChannel != null)
                        && (resChannel instanceof PersistentResChannel)
                        && idleCount > 600) {
                    ((PersistentResChannel) resChannel).disconnect();
                    idleCount = 0;
                }
            }
            // Cleared at the end of every pass, so a closeLoadingList call applies to one pass
            // only.
            loadingListClosed = false;
        }
    }

}
