package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import main.CMidlet;

/**
 * The settings, read from the JAD attributes by load(); start() loads the toolbar images they name.
 */
public final class Config {
    public static String homeUrl;
    /** datagram://host:port of the game server; no UDP receiver when absent. */
    public static String udpServer;
    public static String language = "";
    public static boolean debug;
    public static boolean verbose;
    public static boolean printErrors;
    public static boolean drawBounds;
    public static String backButton;
    public static String forwardButton;
    public static String stopButton;
    public static String cursorHint;
    /** Toolbar labels drawn where no button image is set. */
    public static String backLabel = "Back";
    public static String forwardLabel = "Close";
    public static Image fontSheet;

    /**
     * An absent attribute leaves its setting null, except language, which keeps "". A flag is true
     * only for the exact text "true".
     */
    public static void load() {
        homeUrl = property("Home-URL");
        udpServer = property("Udp-Server");
        Fonts.nickname = property("Nickname");
        if (property("Language") != null) {
            language = property("Language");
        }
        debug = "true".equals(property("Debug"));
        verbose = "true".equals(property("Verbose"));
        printErrors = "true".equals(property("Print-Errors"));
        drawBounds = "true".equals(property("Draw-Bounds"));
        backButton = property("Back-Button");
        forwardButton = property("Forward-Button");
        stopButton = property("Stop-Button");
        cursorHint = property("Cursor-Hint");
    }

    private static String property(String name) {
        return CMidlet.Instance.getAppProperty(name);
    }

    /**
     * Must run after load, since it uses the names that load reads.
     */
    public static void start() {
        BrowserView.loadButtons(backButton, forwardButton, stopButton);
        BrowserView.loadCursorHint(cursorHint);
    }

    /**
     * Makes the view registered under name current; an unknown name leaves the current one.
     */
    public static void showScreen(String name) {
        BaseView view = AppState.find(name);
        if (view != null) {
            AppState.currentView = view;
        }
    }

    public static void loadFont(String path) throws IOException {
        // ".png" is appended to path. BitmapFont reads fontSheet when it is made and in setColor,
        // so this must run before either.
        fontSheet = Image.createImage(path + ".png");
    }

    /**
     * Returns 0 for null or for text that is not a number.
     */
    public static int parseInt(String text) {
        try {
            // Surrounding spaces are trimmed: " 42 " gives 42, "x" gives 0.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
