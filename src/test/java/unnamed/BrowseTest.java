/*
 * JUnit tests run against an emulator started once for the class. They drive BrowserView through
 * taps, keys and direct calls, and read private fields through Emulator.field. The find and link
 * helpers locate widgets in the page's snapshot of its children. The cases cover a form filled by
 * touch, sent and left with back, keypad cursor focus, the history limit, the encoding of form
 * bodies, and the pop-up list window.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

public class BrowseTest {
    /**
     * The test uses this key code as back.
     */
    private static final int LEFT_SOFT_KEY = -6;

    @BeforeClass
    public static void boot() throws Exception {
        Emulator.start();
    }

    /**
     * skip counts matches to pass over, so skip 1 returns the second widget of the type; too few
     * matches throw AssertionError.
     */
    private static Widget find(Page page, Class type, int skip) {
        for (Enumeration e = page.elements(); e.hasMoreElements();) {
            Object element = e.nextElement();
            if (type.isInstance(element) && skip-- == 0) {
                return (Widget)element;
            }
        }
        throw new AssertionError("no " + type.getName());
    }

    /**
     * Tries LinkItems in order, ending with find's AssertionError when none has a request to that
     * URL.
     */
    private static Widget link(Page page, String url) {
        for (int index = 0; ; ++index) {
            LinkItem link = (LinkItem)find(page, LinkItem.class, index);
            if (link.request != null && url.equals(link.request.url)) {
                return link;
            }
        }
    }

    /** Taps pick a link, two drop-down rows and a submit; the echo lists them; back returns. */
    @Test
    public void formIsFilledByTouchAndSentThenBackReturns() throws Exception {
        BrowserView browser = Emulator.browser();
        Page home = Emulator.page(browser);
        Emulator.tap(browser, link(home, "form.html"));
        Emulator.waitFor(() -> Emulator.loaded(browser) != null && Emulator.loaded(browser).form != null);
        Page form = Emulator.page(browser);
        ItemList list = (ItemList)Emulator.field(browser, "itemList");
        // Rows of the pop-up list are one line of the drop-down font apart.
        int row = BrowserView.getFont(2).getLineHeight();
        for (int menu = 0; menu < 2; ++menu) {
            MenuItems items = (MenuItems)find(form, MenuItems.class, menu);
            Emulator.tap(browser, items);
            Emulator.waitFor(() -> list.active);
            int x = items.bounds.x + BrowserView.textIndent + BrowserView.innerPadding + 10;
            // Top of the pop-up's rows, below the box and the browser's header row, insets and
            // padding, as the test computes it.
            int y = items.bounds.y + items.bounds.height + BrowserView.rowHeight + BrowserView.topInset + 2 * BrowserView.innerPadding;
            // Taps the middle of row menu + 1, so the first drop-down should pick index 1 and the
            // second index 2.
            Emulator.tap(browser, x, y + row * (menu + 1) + row / 2);
            Emulator.waitFor(() -> !list.active);
            assertEquals(menu + 1, items.selectedIndex);
        }
        Emulator.tap(browser, find(form, LinkItem.class, 0));
        Emulator.waitFor(() -> Emulator.serverLog().contains("POST /echo"));
        String log = Emulator.serverLog();
        // The echo must list both chosen fields and the submit's name with an empty value.
        assertTrue(log, log.contains("field colour = g") && log.contains("field size = l") && log.contains("field send = "));
        Emulator.waitFor(() -> Emulator.page(browser) != form);
        // Back from the echo page must restore the form page object itself.
        Emulator.key(browser, LEFT_SOFT_KEY);
        Emulator.waitFor(() -> Emulator.page(browser) == form);
    }

    /** In the keypad layout the keys move the cursor, the link under it takes the focus, fire follows it. */
    @Test
    public void keypadCursorFollowsTheLinkUnderIt() throws Exception {
        BrowserView browser = Emulator.newBrowser();
        browser.loadPage("<body>text<br><a href=\"next.html\">next</a></body>", true);
        Page page = Emulator.page(browser);
        LinkItem link = (LinkItem)find(page, LinkItem.class, 0);
        // Renderer copies hasPointer into Display.hasSoftKeys, so this selects the keypad layout;
        // the wait covers the render loop's copy, and finally restores it.
        MainCanvas.hasPointer = false;
        try {
            Emulator.waitFor(() -> !Display.hasSoftKeys);
            browser.onKeyPressed(-2);
            // Key -2 is held, and frames are stepped until the cursor is inside the link, for at
            // most 100 frames.
            for (int frame = 0; frame < 100 && !link.bounds.containsPoint(page.endPoint.x, page.endPoint.y); ++frame) {
                browser.update();
            }
            browser.onKeyReleased(-2);
            assertTrue((Boolean)Emulator.field(link, "focused"));
            Emulator.key(browser, -5);
            // One update after key -5 must set the link's URL as pending.
            browser.update();
            assertEquals("next.html", browser.pendingUrl);
        } finally {
            MainCanvas.hasPointer = true;
        }
    }

    /** Seven pages are kept; past that the oldest goes, so back walks the newest in order. */
    @Test
    public void historyKeepsTheNewestPages() throws Exception {
        BrowserView browser = Emulator.newBrowser();
        // Nine pages are loaded; seven backs walk pages 8 down to 2.
        for (int page = 1; page <= 9; ++page) {
            browser.loadPage("<body>Page " + page + "</body>", true);
        }
        for (int page = 8; page >= 2; --page) {
            Emulator.key(browser, LEFT_SOFT_KEY);
            browser.update();
            assertEquals("Page " + page, Emulator.field(Emulator.page(browser).elements().nextElement(), "text"));
        }
        // A further back stays on Page 2, since page 1 was dropped.
        Emulator.key(browser, LEFT_SOFT_KEY);
        browser.update();
        assertEquals("Page 2", Emulator.field(Emulator.page(browser).elements().nextElement(), "text"));
    }

    private static String body(BrowserView browser, Request request) throws Exception {
        browser.navigateTo(request);
        FormBuilder builder = (FormBuilder)Emulator.field(browser, "formBuilder");
        // A null payload means no body is sent; otherwise the encoding and the decoded body are
        // returned for comparison.
        return builder.payload == null ? null : builder.encoding + " " + new String(builder.payload, "UTF-8");
    }

    /** A link sends no fields (GET); a submit sends every field and its name; overrides rename. */
    @Test
    public void formBodyFollowsTheRequest() throws Exception {
        BrowserView browser = Emulator.newBrowser();
        browser.loadPage("<body><form action=\"/echo\"><select name=\"a\"><option value=\"1\">One</select>"
            + "<a href=\"x.html\">x</a><select name=\"b b\"><option>T&U</select></form></body>", true);
        // A link's request sends no body.
        assertNull(body(browser, ((LinkItem)find(Emulator.page(browser), LinkItem.class, 0)).request));
        // Fields are sent in page order, URL-encoded (space as '+', '&' as %26), with the submit's
        // name last and empty. The option without a value sends its label.
        assertEquals("application/x-www-form-urlencoded a=1&b+b=T%26U&go=", body(browser, new Request("/echo", "go", null)));
        Hashtable overrides = new Hashtable();
        overrides.put("b b", "c");
        // With overrides, only the renamed field goes, under its new name, plus the submit.
        assertEquals("application/x-www-form-urlencoded c=T%26U&go=", body(browser, new Request("/echo", "go", overrides)));
        BrowserView empty = Emulator.newBrowser();
        empty.loadPage("<body></body>", true);
        // A page with no fields still sends the submit's name.
        assertEquals("application/x-www-form-urlencoded go=", body(empty, new Request("/echo", "go", null)));
    }

    /** The pop-up opens on the current choice and moves its window of rows to keep the choice shown. */
    @Test
    public void popUpWindowFollowsTheSelection() throws Exception {
        BrowserView browser = Emulator.newBrowser();
        MenuItems items = new MenuItems("n", new String[] {"a", "b", "c", "d", "e"}, new String[5], browser);
        items.selectedIndex = 4;
        ItemList list = new ItemList(browser);
        // Opened with three visible rows on choice 4, the window starts at row 2 so rows 2 to 4
        // show it.
        list.open(items, 3, BrowserView.getFont(2));
        assertEquals(2, ((Integer)Emulator.field(list, "firstVisible")).intValue());
        for (int step = 0; step < 3; ++step) {
            list.scrollUp();
        }
        assertEquals(1, ((Integer)Emulator.field(list, "firstVisible")).intValue());
        // Nine steps down from the top of the window end on the last choice, 4, which select
        // confirms.
        for (int step = 0; step < 9; ++step) {
            list.scrollDown();
        }
        list.select();
        assertEquals(4, items.selectedIndex);
        assertEquals("", items.value());
        assertFalse(list.active);
    }
}
