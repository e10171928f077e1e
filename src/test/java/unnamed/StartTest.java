package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Enumeration;

import org.junit.Test;

public class StartTest {
    /** The MIDlet started as the program starts it ends with the browser holding the home page. */
    @Test
    public void startShowsTheHomePageInTheBrowser() throws Exception {
        Emulator.start();
        assertSame(Emulator.browser(), AppState.currentView);
        Page home = Emulator.page(Emulator.browser());
        Enumeration elements = home.elements();
        Object first = elements.nextElement();
        // Only the first LinkItem must request layout.html; elements ahead of it on the home page,
        // of any other type, are skipped.
        while (!(first instanceof LinkItem)) {
            first = elements.nextElement();
        }
        assertEquals("layout.html", ((LinkItem)first).request.url);
        Emulator.waitFor(() -> Timer.lastFps > 0 && MainCanvas.painted);
    }
}
