/*
 * Manages the game's screens and routes work between them, all through static state shared by the
 * whole program. init builds the chat view and the browser, registers them as "game" and
 * "browser", puts the chat behind the browser and starts on the chat; it must run before enter,
 * update, createButton or loadWidget, which use those views. Each frame, update drives the current
 * view and then empties Cache's finished queue into the browser or the audio player. Server
 * commands go into the chat, and page actions become a quit or a screen change.
 */
package unnamed;

import java.util.Hashtable;

/**
 * The screen manager: makes the views, switches between them, hands finished downloads to the
 * browser and chat commands to the chat view, and dispatches the actions that pages raise.
 */
public final class AppState implements EventHandler {
    /**
     * State codes that enter accepts; any other value does nothing.
     */
    public static final int STARTUP = 0;
    public static final int MAIN_MENU = 1;
    public static final int SCREEN_CHANGE = 2;
    /**
     * The view the game loop updates and paints; Config.showScreen also replaces it.
     */
    public static BaseView currentView;
    /** Set to clear the screen before the next paint. */
    public static boolean dirty;
    /**
     * Views by name, read by find and through it by Config.showScreen.
     */
    private static final Hashtable views = new Hashtable();
    private static final Hashtable widgets = new Hashtable();
    private static BrowserView browser;
    private static ChatView chat;
    /**
     * Stays null when no UDP server is configured or its creation throws, so periodicUpdate checks
     * it first.
     */
    private static PacketSource source;

    public final void init() {
        chat = new ChatView();
        views.put("game", chat);
        browser = new BrowserView(Display.width, Display.height, new KeyInput(), new PointerInput(), this);
        browser.background = chat;
        views.put("browser", browser);
        currentView = chat;
    }

    public static void enter(int state) {
        switch (state) {
            case STARTUP:
                // A failure here is only logged, and the game runs on without the receiver.
                if (Config.udpServer != null) {
                    try {
                        source = new PacketSource(Config.udpServer);
                        new UdpReceiverThread(source).start();
                    } catch (Exception e) {
                        log("UDP " + Config.udpServer + ": " + e);
                    }
                }
                break;
            case MAIN_MENU:
                currentView = browser;
                browser.pendingUrl = Config.homeUrl;
                break;
            case SCREEN_CHANGE:
                // Only tells the current view it is being hidden; it does not pick another view.
                currentView.onHide();
                break;
            default:
                break;
        }
    }

    public final void update() {
        currentView.update();
        CacheEntry entry;
        // Drains every finished fetch in the order it finished, stopping when takeFinished returns
        // null.
        while ((entry = Cache.takeFinished()) != null) {
            if (entry.error != null) {
                Renderer.errorMessage = entry.error;
                // Errors and audio produce no page, so both branches put the browser's state back
                // to 0 themselves.
                browser.state = 0;
            } else if (entry.contentType != null && entry.contentType.startsWith("audio/")) {
                Player.open(entry.data, entry.contentType);
                browser.state = 0;
            } else {
                // Any other content, including one with no content type, is decoded as UTF-8 and
                // loaded as a page after the old error is cleared.
                Renderer.errorMessage = null;
                try {
                    browser.loadPage(new String(entry.data, "UTF-8"), true);
                } catch (java.io.UnsupportedEncodingException e) {
                    log(e.toString());
                }
            }
        }
    }

    public static BaseView find(String name) {
        return (BaseView)views.get(name);
    }

    public static void log(String message) {
        System.out.println(message);
    }

    public static void handleCommand(CommandParser command) {
        String[] fields = command.fields;
        // fields[0] holds the kind, so "1|a|hi" gives three fields and a message with no title,
        // while kind 2 needs four; commands of any other shape are dropped.
        if (command.kind == 1 && fields.length == 3) {
            chat.add(new ChatMessage(null, fields[1], fields[2], (byte)1));
        } else if (command.kind == 2 && fields.length == 4) {
            chat.add(new ChatMessage(fields[1], fields[2], fields[3], (byte)2));
        }
    }

    /**
     * Sends the hello again, so that the server keeps this client.
     */
    public static void periodicUpdate() {
        if (source != null) {
            source.sendHello();
        }
    }

    /**
     * Returns null when the image cannot be loaded, so callers must check before using the button.
     */
    public static Button createButton(Widget parent, int imageId, int id, int x, int y, int anchor) {
        try {
            Button button = new Button(browser, imageId, id, x, y, anchor);
            parent.add(button);
            return button;
        } catch (java.io.IOException e) {
            log("no image " + imageId);
            return null;
        }
    }

    /**
     * The widget registered under name, made and registered first when create is set.
     */
    public static Widget loadWidget(String name, boolean create) {
        Widget widget = findWidget(name);
        if (widget == null && create) {
            widget = new Widget(browser);
            widgets.put(name, widget);
        }
        return widget;
    }

    public static Widget findWidget(String name) {
        return (Widget)widgets.get(name);
    }

    public static void setDirty(boolean value) {
        dirty = value;
    }

    /**
     * A page action: "quit" ends the program, any other name changes to the screen of that name.
     */
    public final void dispatch(ActionSource source, int type, String value) {
        // value must not be null; source and type are not used.
        if (value.equals("quit")) {
            Timer.quit();
        } else {
            Timer.changeScreen(value);
        }
    }
}
