package unnamed;

/**
 * One fetch: what to ask for and, once the Ticker has run it, what came back.
 */
public final class CacheEntry {
    public final String url;
    public int type;
    /**
     * The request body and its content type, set only by enqueueForm.
     */
    public byte[] payload;
    public String encoding;
    public byte[] data;
    public String contentType;
    /** Set when the fetch failed; data is then null. */
    public String error;
    public long lastUsed;

    public CacheEntry(String url) {
        this.url = url;
    }
}
