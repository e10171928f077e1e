package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.PlayerListener;

/**
 * Plays a sound that a link answered with. While a player is open the browser hands it every key:
 * the right soft key closes it and any other key pauses or resumes it.
 */
public final class Player implements PlayerListener {
    public static javax.microedition.media.Player current;
    /** Kept here, since a host player need not report its state. */
    private static boolean playing;

    public static void open(byte[] data, String contentType) {
        try {
            current = Manager.createPlayer(new ByteArrayInputStream(data), contentType);
            // The listener only logs player events.
            current.addPlayerListener(new Player());
            current.start();
            // Set only once start has succeeded.
            playing = true;
            AppState.log("player started");
        } catch (Exception e) {
            Renderer.errorMessage = e.toString();
            // On failure no player is kept, and the error is shown on screen.
            current = null;
        }
    }

    public static void close() {
        // Call this only while a player is open; current is null afterwards.
        current.close();
        current = null;
        AppState.log("player closed");
    }

    public static void onOtherKey() {
        try {
            if (playing) {
                current.stop();
            } else {
                current.start();
            }
            // The flag flips only when stop or start returned without throwing.
            playing = !playing;
            AppState.log(playing ? "player resumed" : "player paused");
        } catch (Exception e) {
            Renderer.errorMessage = e.toString();
        }
    }

    public final void playerUpdate(javax.microedition.media.Player player, String event, Object data) {
        AppState.log("player " + event);
    }
}
