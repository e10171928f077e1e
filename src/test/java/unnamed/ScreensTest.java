/*
 * Checks screen changes and the media player, partly on new browsers and partly on the running
 * MIDlet. Methods run in name order, so the last test, which quits the MIDlet and sets
 * CMidlet.GameLoop to null, runs after the others. Keys go through Emulator.key and take effect
 * when handleKeys runs. Links on the live page are found by their action field and tapped through
 * Emulator.tap.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;

import main.CMidlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScreensTest {
    /**
     * Key codes as they reach a view's key handlers.
     */
    private static final int FIRE = -5;
    private static final int DOWN = -2;
    private static final int RIGHT_SOFT_KEY = -7;

    @BeforeClass
    public static void boot() throws Exception {
        Emulator.start();
    }

    /**
     * Searches the live browser's current page and fails with an AssertionError that names the
     * action it could not find.
     */
    private static LinkItem action(String name) throws Exception {
        for (Enumeration e = Emulator.page(Emulator.browser()).elements(); e.hasMoreElements();) {
            Object element = e.nextElement();
            if (element instanceof LinkItem && name.equals(Emulator.field(element, "action"))) {
                return (LinkItem)element;
            }
        }
        throw new AssertionError(name);
    }

    private static boolean playing() throws Exception {
        // The new Player only serves as the owner for the reflective read. The assertions expect
        // the value to follow the open player's pausing and resuming.
        return ((Boolean)Emulator.field(new Player(), "playing")).booleanValue();
    }

    /** While a player is open it takes every key: 256 closes it, another key pauses or resumes. */
    @Test
    public void playerTakesKeysUntilTheRightSoftKey() throws Exception {
        BrowserView browser = Emulator.newBrowser();
        browser.loadPage("<body>one</body>", true);
        // A second page gives a back press somewhere to go, so the test can see the player take
        // that press.
        browser.loadPage("<body>two</body>", true);
        Page two = Emulator.page(browser);
        Player.open(Files.readAllBytes(Paths.get("stubs/pages/beep.wav")), "audio/x-wav");
        assertTrue(Player.current != null && playing());
        Emulator.key(browser, FIRE);
        browser.handleKeys();
        assertFalse(playing());
        // While the player is open, this -6 press resumes play and the page stays the same.
        Emulator.key(browser, -6);
        browser.handleKeys();
        assertTrue(playing());
        assertSame(two, Emulator.page(browser));
        Emulator.key(browser, RIGHT_SOFT_KEY);
        browser.handleKeys();
        assertNull(Player.current);
        // With the player closed, the same key reaches the browser and leaves page two.
        Emulator.key(browser, -6);
        browser.handleKeys();
        assertTrue(two != Emulator.page(browser));
    }

    /** The right soft key drops every page, and takes a second press with no page left. */
    @Test
    public void resetAgainWithNoPageLeft() throws Exception {
        BrowserView browser = Emulator.newBrowser();
        browser.background = AppState.currentView;
        browser.loadPage("<body>one</body>", true);
        // The second press finds no page at all and must still leave the browser with no page.
        for (int press = 0; press < 2; ++press) {
            Emulator.key(browser, RIGHT_SOFT_KEY);
            browser.handleKeys();
            assertNull(Emulator.page(browser));
        }
    }

    /**
     * Page actions: "#game" shows the chat, fire there returns, an unknown name stays; the down key
     * scrolls to "#quit", which ends the MIDlet.
     */
    @Test
    public void screensChangeAndQuitThroughPageActions() throws Exception {
        BrowserView browser = Emulator.browser();
        BaseView chat = AppState.find("game");
        // The view change is awaited, not asserted at once, because it happens later in the game
        // loop.
        Emulator.tap(browser, action("game"));
        Emulator.waitFor(() -> AppState.currentView == chat);
        Emulator.key(chat, FIRE);
        Emulator.waitFor(() -> AppState.currentView == browser);
        Emulator.tap(browser, action("nowhere"));
        // Five frames give the game loop time to act on the unknown action before the test checks
        // the view stayed put.
        long frame = Timer.frameCount;
        Emulator.waitFor(() -> Timer.frameCount > frame + 5);
        assertSame(browser, AppState.currentView);
        LinkItem quit = action("quit");
        // DOWN stays held, scrolling the page, until the quit link lies fully within viewHeight;
        // only then is it released and tapped.
        browser.onKeyPressed(DOWN);
        Emulator.waitFor(() -> quit.bounds.y + quit.bounds.height <= Emulator.page(browser).viewHeight);
        browser.onKeyReleased(DOWN);
        Emulator.tap(browser, quit);
        // A null GameLoop shows the MIDlet has ended, which is why this test runs last.
        Emulator.waitFor(() -> CMidlet.GameLoop == null);
    }
}
