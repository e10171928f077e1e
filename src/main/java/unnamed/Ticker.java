/*
 * Runs the download loop while Timer.running: it takes the next entry from Cache, fetches it, and
 * hands it back with Cache.finish, sleeping 20 ms when none is ready. fetch posts the entry's
 * payload when there is one. It records either the body and content type or an error string on the
 * entry.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The download thread: runs the queued fetches one at a time over HTTP.
 */
public final class Ticker extends Thread {
    /** Fetches started in the current second; the Timer resets it every second. */
    public static long perSecondCount = 0L;

    public final void run() {
        while (Timer.running) {
            CacheEntry entry = Cache.next();
            if (entry == null) {
                Timer.sleepMs(20);
            } else {
                // Counted before the fetch, so a failing fetch still counts toward the second.
                ++perSecondCount;
                fetch(entry);
                Cache.finish(entry);
            }
        }
    }

    static void fetch(CacheEntry entry) {
        HttpConnection connection = null;
        try {
            connection = (HttpConnection)Connector.open(entry.url);
            // Without a payload no method is set, so the connection keeps its default GET.
            if (entry.payload != null) {
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-Type", entry.encoding);
                OutputStream out = connection.openOutputStream();
                out.write(entry.payload);
                out.close();
            }
            int code = connection.getResponseCode();
            // Any status other than 200 records the code and URL, and the body is not read.
            if (code != HttpConnection.HTTP_OK) {
                entry.error = "HTTP " + code + " " + entry.url;
                return;
            }
            entry.contentType = connection.getType();
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            // Reading stops at end of stream (-1) or on a zero-length read.
            while ((count = in.read(buffer)) > 0) {
                body.write(buffer, 0, count);
            }
            in.close();
            entry.data = body.toByteArray();
        } catch (Exception e) {
            entry.error = e.toString();
        } finally {
            // Failures while closing are ignored, so the data or error already recorded stays.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
