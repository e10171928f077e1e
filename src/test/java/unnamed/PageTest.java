/*
 * Checks the browser's markup handling on BrowserViews made by Emulator.newBrowser, which stay
 * outside the running MIDlet's screens. The emulator is started first, as newBrowser reads
 * Display's width and height. loadPage turns markup into a Widget tree, which the tests walk
 * through Page.elements and read through reflection on private fields. Widget.layout and TextBlock
 * split text into rows, and Font.wrap breaks strings into lines.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class PageTest {
    /**
     * Each part tests one case: a body colour, text longer than a row, a link long enough to wrap,
     * bold text, text beside an image, and a select list.
     */
    private static final String LAYOUT = "<body bgcolor=\"#406020\">A first paragraph that is far too long for one row of the window.<br>"
        + "<a href=\"next.html\">a link long enough to span two rows</a> and <b>bold</b><br>"
        + "<img src=\"21\">Text beside the image and then below it, once it is past the image.<br>"
        + "<select name=\"c\"><option value=\"r\">Red<option value=\"g\">Green</select></body>";

    @BeforeClass
    public static void boot() throws Exception {
        Emulator.start();
    }

    /**
     * Copies the enumeration into a Vector so it can be counted and indexed.
     */
    private static Vector elements(Page page) {
        Vector elements = new Vector();
        for (Enumeration e = page.elements(); e.hasMoreElements();) {
            elements.addElement(e.nextElement());
        }
        return elements;
    }

    /** The markup becomes widgets that all lie inside the window. */
    @Test
    public void pageIsLaidOutInsideTheWindow() throws Exception {
        BrowserView browser = Emulator.newBrowser();
        assertTrue(browser.loadPage(LAYOUT, true));
        Page page = Emulator.page(browser);
        // "#406020" is read as the hexadecimal colour 0x406020.
        assertEquals(0x406020, page.color);
        Vector links = new Vector();
        boolean bold = false;
        boolean image = false;
        boolean menu = false;
        Vector elements = elements(page);
        for (int index = 0; index < elements.size(); ++index) {
            Widget widget = (Widget)elements.elementAt(index);
            // Each widget's left and right edges must lie within 0 and viewWidth.
            assertTrue(widget.bounds.toString(), widget.bounds.x >= 0 && widget.bounds.x + widget.bounds.width <= page.viewWidth);
            if (widget instanceof LinkItem) {
                links.addElement(widget);
            }
            // Bold text shows up as a TextBlock with its highlighted field set.
            bold |= widget instanceof TextBlock && ((Boolean)Emulator.field(widget, "highlighted")).booleanValue();
            // The image is found as a widget whose only child is a Button.
            image |= widget.childCount == 1 && widget.children[0] instanceof Button;
            menu |= widget instanceof MenuItems;
        }
        assertTrue(links.size() >= 2);
        LinkItem head = (LinkItem)links.firstElement();
        LinkItem tail = (LinkItem)links.lastElement();
        // LAYOUT has one link, so every LinkItem comes from it. Wrapped over rows, its pieces
        // share one request, and the last lies below the first.
        assertSame(head.request, tail.request);
        assertTrue(tail.bounds.y > head.bounds.y);
        assertTrue(bold && image && menu);
    }

    /** A source without a body fails, and is shown wrapped in one; back skips the failed try. */
    @Test
    public void sourceWithoutBodyIsWrapped() throws Exception {
        BrowserView browser = Emulator.newBrowser();
        browser.loadPage("<body>first</body>", true);
        Page first = Emulator.page(browser);
        // The source is wrapped in a body, so the page loads; its two elements come from "no body
        // " and the bold "here".
        assertTrue(browser.loadPage("no body <b>here</b>", true));
        assertFalse(Emulator.page(browser).failed);
        assertEquals(2, elements(Emulator.page(browser)).size());
        // The key takes effect only when handleKeys runs, and the assertion below expects this -6
        // press to return to the first page, skipping the failed try.
        Emulator.key(browser, -6);
        browser.handleKeys();
        assertSame(first, Emulator.page(browser));
        // A Page loaded directly, without the browser's wrapping, may throw; only its failed flag
        // is checked.
        Page bare = new Page("no body", browser);
        try {
            bare.load();
        } catch (Exception expected) {
        }
        assertTrue(bare.failed);
    }

    /** A text too wide for the row is cut after the last separator that fits; the tail follows it. */
    @Test
    public void longTextSplitsAtTheLastSeparatorThatFits() throws Exception {
        BrowserView browser = Emulator.newBrowser();
        Widget body = new Widget(browser);
        TextBlock text = new TextBlock("aaa bbb, ccc", 0, browser);
        body.add(text);
        Font font = BrowserView.getFont(0);
        // "aaa bbb, c" fits but "aaa bbb, ccc" does not, so the cut falls after ", ". The tail
        // "ccc" becomes a second TextBlock in body, on a lower row.
        body.layout(0, 0, font.stringWidth("aaa bbb, c") + 4);
        assertEquals(2, body.childCount);
        assertEquals("aaa bbb, ", Emulator.field(text, "text"));
        assertEquals("ccc", Emulator.field(body.children[1], "text"));
        assertTrue(body.children[1].bounds.y > text.bounds.y);
    }

    /** Lines beside a child are indented past it and wrapped narrower; the rest use the full width. */
    @Test
    public void linesBesideTheChildAreIndented() throws Exception {
        BrowserView browser = Emulator.newBrowser();
        TextBlock text = new TextBlock("aaaa bbbb cccc dddd eeee ffff gggg hhhh iiii jjjj", 0, browser);
        // The button made here becomes the widget that text's lines must make room for; its bounds
        // are read below.
        Button image = AppState.createButton(text, 21, 21, 0, 0, 0);
        Font font = BrowserView.getFont(0);
        // The last four words fill exactly one line of full width.
        int width = font.stringWidth("gggg hhhh iiii jjjj") + 4;
        text.layout(0, 0, width);
        int indentLines = ((Integer)Emulator.field(text, "indentLines")).intValue();
        String[] lines = (String[])Emulator.field(text, "lines");
        assertEquals(image.bounds.width + 2, ((Integer)Emulator.field(text, "indentWidth")).intValue());
        // One indented row plus one for each full font height of the image. For example, a 21 px
        // image and a 10 px font give 1 + 2 = 3 lines.
        assertEquals(1 + image.bounds.height / font.getHeight(), indentLines);
        for (int index = 0; index < lines.length; ++index) {
            // A line's room is the width less 4, and less the image's width plus 2 while it sits
            // beside the image.
            int room = width - 4 - (index < indentLines ? image.bounds.width + 2 : 0);
            assertTrue(lines[index], font.stringWidth(lines[index].trim()) <= room);
        }
        // The lines keep their spaces, so joining them gives back the text without a character
        // lost.
        assertEquals("aaaa bbbb cccc dddd eeee ffff gggg hhhh iiii jjjj", String.join("", lines));
        // The first line past the image uses the full width and gets exactly the last four words.
        assertEquals("gggg hhhh iiii jjjj", lines[indentLines]);
    }

    /** wrap gives at most maxLines lines and then the rest of the text as one more element. */
    @Test
    public void wrapKeepsMaxLinesAndReturnsTheRest() {
        Font font = BrowserView.getFont(0);
        // One word and its space fill a line.
        int width = font.stringWidth("bbb ");
        // With maxLines 2 the third element is the rest, "ccc ddd", left unwrapped.
        assertArrayEquals(new String[] {"aaa ", "bbb ", "ccc ddd"}, font.wrap("aaa bbb ccc ddd", width, 2));
        // -1 sets no limit on the number of lines.
        assertArrayEquals(new String[] {"aaa ", "bbb ", "ccc ", "ddd"}, font.wrap("aaa bbb ccc ddd", width, -1));
        // A word with no space is cut where the width runs out: "abcd" and then "ef".
        assertArrayEquals(new String[] {"abcd", "ef"}, font.wrap("abcdef", font.stringWidth("abcd"), -1));
    }
}
