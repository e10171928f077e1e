/*
 * Keeps fetched entries by key, a queue of pending fetches and a queue of finished ones. Requests
 * made by buildRequest resolve relative addresses against the last address asked for, then go in
 * through enqueue or enqueueForm. next and take hand out entries first-in first-out, each to one
 * caller only.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The entry table and the fetch queue. The browser queues requests here, the Ticker runs them, and
 * AppState.update takes the finished ones.
 */
public final class Cache {
    private static final Hashtable entries = new Hashtable();
    private static final Vector queue = new Vector();
    private static final Vector finished = new Vector();
    /** The last address asked for; relative addresses are resolved against it. */
    private static String base = "";

    public static Object get(String key) {
        return entries.get(key);
    }

    public static void put(String key, CacheEntry entry) {
        entries.put(key, entry);
    }

    /**
     * An unknown key is ignored.
     */
    public static void touch(String key) {
        CacheEntry entry = (CacheEntry)entries.get(key);
        if (entry != null) {
            entry.lastUsed = System.currentTimeMillis();
        }
    }

    public static CacheEntry buildRequest(String url, int type) {
        if (url.indexOf("://") < 0) {
            int hostEnd = base.indexOf('/', base.indexOf("://") + 3);
            if (hostEnd < 0) {
                hostEnd = base.length();
            }
            url = url.startsWith("/") ? base.substring(0, hostEnd) + url : base.substring(0, base.lastIndexOf('/') + 1) + url;
        }
        // Updated for absolute addresses too, so the next relative one resolves against this
        // request.
        base = url;
        CacheEntry entry = new CacheEntry(url);
        entry.type = type;
        return entry;
    }

    public static void enqueue(CacheEntry entry) {
        queue.addElement(entry);
    }

    public static void enqueueForm(CacheEntry entry, byte[] payload, String encoding, int type) {
        entry.payload = payload;
        entry.encoding = encoding;
        entry.type = type;
        enqueue(entry);
    }

    static CacheEntry next() {
        return take(queue);
    }

    static void finish(CacheEntry entry) {
        finished.addElement(entry);
    }

    static CacheEntry takeFinished() {
        return take(finished);
    }

    /**
     * The lock makes the empty check and the removal one step, so two threads cannot take the same
     * entry.
     */
    private static CacheEntry take(Vector entries) {
        synchronized (entries) {
            if (entries.isEmpty()) {
                return null;
            }
            CacheEntry entry = (CacheEntry)entries.elementAt(0);
            entries.removeElementAt(0);
            return entry;
        }
    }
}
