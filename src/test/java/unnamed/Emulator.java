package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM as the start command does: the stand-in server from stubs/
 * on free ports, then MicroEmulator's Headless on a JAD pointing at it (with the system class
 * loader, so that tests see the MIDlet's classes).
 */
final class Emulator {
    private static Process server;
    private static OutputStream serverInput;
    private static File serverLog;

    static synchronized void start() throws Exception {
        // Once per JVM: every test class shares the same server and MIDlet.
        if (server != null) {
            return;
        }
        int httpPort = freePort();
        int udpPort = freePort();
        serverLog = new File("target/stub-" + httpPort + ".log");
        server = new ProcessBuilder("java", "stubs/StubServer.java", "" + httpPort, "" + udpPort, "stubs/pages")
            .redirectErrorStream(true).redirectOutput(serverLog).start();
        serverInput = server.getOutputStream();
        // Ends the server when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        waitFor(() -> {
            // The connect throws until the server listens, and waitFor retries on that; then the
            // startup line must be in the log.
            try (Socket socket = new Socket("127.0.0.1", httpPort)) {
                return serverLog().contains("stand-in server");
            }
        });
        // Points the JAD's fixed ports, 18080 for HTTP and 18081 for UDP, at the ports chosen.
        String jad = new String(Files.readAllBytes(Paths.get("target/APP.jad")), StandardCharsets.UTF_8)
            .replace(":18080/", ":" + httpPort + "/").replace(":18081", ":" + udpPort);
        File file = new File("target/test-" + httpPort + ".jad");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(jad);
        }
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", file.getPath(), "main.CMidlet"});
        // Returns only once the first page is parsed and laid out.
        waitFor(() -> browser() != null && loaded(browser()) != null);
    }

    /** Sends one line to the stand-in server's standard input: a UDP command to the client. */
    static void send(String line) throws Exception {
        serverInput.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        serverInput.flush();
    }

    static String serverLog() throws Exception {
        return new String(Files.readAllBytes(serverLog.toPath()), StandardCharsets.UTF_8);
    }

    /** A tap on the view at a point of the screen, through the view's own pointer handling. */
    static void tap(BaseView view, int x, int y) {
        view.onPointerPressed(x, y);
        view.onPointerReleased(x, y);
    }

    static void key(BaseView view, int keyCode) {
        view.onKeyPressed(keyCode);
        view.onKeyReleased(keyCode);
    }

    /** A tap near the lower edge of a widget of the browser's page as drawn, in the touch layout. */
    static void tap(BrowserView browser, Widget widget) throws Exception {
        Page page = page(browser);
        // Half the widget's width across and 3 pixels above its bottom, shifted by the view insets
        // and the page offsets.
        tap(browser, widget.bounds.x + BrowserView.textIndent + BrowserView.innerPadding + page.offsetX + widget.bounds.width / 2,
            widget.bounds.y + BrowserView.rowHeight + BrowserView.topInset + 2 * BrowserView.innerPadding + page.offsetY + widget.bounds.height - 3);
    }

    /** A browser of its own, outside the running MIDlet's screens. */
    static BrowserView newBrowser() {
        return new BrowserView(Display.width, Display.height, new KeyInput(), new PointerInput(), new AppState());
    }

    static BrowserView browser() {
        return (BrowserView)AppState.find("browser");
    }

    static Page page(BrowserView browser) throws Exception {
        return (Page)field(browser, "currentPage");
    }

    /** The browser's page once the game loop has parsed and laid it out, else null. */
    static Page loaded(BrowserView browser) throws Exception {
        Page page = page(browser);
        // A documentHeight above 0 marks a finished layout.
        return page != null && !page.failed && ((Integer)field(page, "documentHeight")).intValue() > 0 ? page : null;
    }

    /** A field of the owner's class or of a class above it. */
    static Object field(Object owner, String name) throws Exception {
        // Walks up the superclasses; past the last one the NoSuchFieldException is thrown.
        for (Class type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (Exception e) {
                // An exception counts as not yet met until the deadline, then is rethrown as it
                // is.
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 15 s");
            }
            // Polls every 50 ms until the 15 s deadline.
            Thread.sleep(50);
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
