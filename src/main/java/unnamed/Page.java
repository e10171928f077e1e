/*
 * Turns a markup string into a flat row of widgets under one root container, lays them out in a
 * window sized by the browser, and tracks which link or drop-down has the focus. load must run
 * first: it scans tags and text in one pass, carrying bold, link, image, form and select state
 * forward until a widget is emitted. Children are laid out at minus the window's position, so hit
 * tests and painting work in window coordinates. For that reason refresh, scrollBy and moveFocus
 * lay the page out again whenever the window changes.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One page of the browser: the markup parsed into widgets and laid out in a window of viewWidth x
 * viewHeight. startPoint is the window's place in the document and endPoint the cursor's; widget
 * bounds are in window coordinates, so the page is laid out again when the window moves.
 */
public final class Page {
    /**
     * Side of the square cursor; moveFocus also keeps the cursor this far inside the right and
     * bottom edges.
     */
    private static final int CURSOR_SIZE = 11;
    private final String source;
    private final BrowserView browser;
    private final Widget root;
    private LinkTarget focus;
    private int documentHeight;
    public int offsetX;
    public int offsetY;
    public int viewWidth;
    public int viewHeight;
    public int color = 0x204080;
    public FormBuilder form;
    public boolean failed;
    public final Bounds startPoint = new Bounds();
    public final Bounds endPoint = new Bounds(0, 0, CURSOR_SIZE, CURSOR_SIZE);

    public Page(String source, BrowserView browser) {
        this.source = source;
        this.browser = browser;
        this.root = new Widget(browser);
    }

    /**
     * Parses the markup subset: body, text, br, b, img, a, form, select/option and submit inputs.
     */
    public final void load() throws Exception {
        // Set first and cleared only after layout, so an exception anywhere in parsing leaves the
        // page marked as failed.
        this.failed = true;
        // Everything before "<body" is skipped, and the body tag itself is the first tag handled,
        // so its bgcolor is read.
        int position = this.source.indexOf("<body");
        if (position < 0) {
            throw new Exception("page has no <body>");
        }
        boolean bold = false;
        int breaks = 0;
        int imageId = 0;
        String href = null;
        String formAction = null;
        String selectName = null;
        Vector labels = null;
        Vector values = null;
        while (position < this.source.length()) {
            Widget widget = null;
            if (this.source.charAt(position) == '<') {
                // A tag with no closing '>' gives -1 here, and substring then throws out of load
                // with failed still set.
                int end = this.source.indexOf('>', position);
                String tag = this.source.substring(position + 1, end);
                position = end + 1;
                // The tag name is the trimmed, lowercased text up to its first space, e.g. "A
                // HREF=\"x\"" gives "a".
                String name = tag.trim().toLowerCase();
                if (name.indexOf(' ') > 0) {
                    name = name.substring(0, name.indexOf(' '));
                }
                if (name.equals("body")) {
                    String bgcolor = attribute(tag, "bgcolor");
                    if (bgcolor != null) {
                        // The leading character is dropped and the rest is read as hex, e.g.
                        // "#336699" gives 0x336699.
                        this.color = Integer.parseInt(bgcolor.substring(1), 16);
                    }
                } else if (name.equals("/body")) {
                    break;
                } else if (name.equals("br")) {
                    ++breaks;
                } else if (name.equals("b")) {
                    bold = true;
                } else if (name.equals("/b")) {
                    bold = false;
                } else if (name.equals("a")) {
                    href = attribute(tag, "href");
                } else if (name.equals("/a")) {
                    href = null;
                } else if (name.equals("img")) {
                    imageId = Config.parseInt(attribute(tag, "src"));
                } else if (name.equals("form")) {
                    // Each form tag replaces the builder and the action, and later submit inputs
                    // take whichever action is current.
                    this.form = new FormBuilder(null);
                    formAction = attribute(tag, "action");
                } else if (name.equals("select")) {
                    selectName = attribute(tag, "name");
                    labels = new Vector();
                    values = new Vector();
                } else if (name.equals("option")) {
                    labels.addElement("");
                    values.addElement(attribute(tag, "value"));
                } else if (name.equals("/select")) {
                    String[] options = new String[labels.size()];
                    String[] optionValues = new String[values.size()];
                    labels.copyInto(options);
                    values.copyInto(optionValues);
                    MenuItems menu = new MenuItems(selectName, options, optionValues, this.browser);
                    Font font = BrowserView.getFont(2);
                    for (int index = 0; index < options.length; ++index) {
                        // The drop-down is made at least as wide as its widest label plus 26
                        // pixels.
                        menu.preferredWidth = Math.max(menu.preferredWidth, font.stringWidth(options[index]) + 26);
                        if (optionValues[index] == null) {
                            optionValues[index] = options[index];
                        }
                    }
                    widget = menu;
                    // Nulling labels ends select mode, so later text becomes blocks again rather
                    // than option labels.
                    labels = null;
                } else if (name.equals("input") && "submit".equals(attribute(tag, "type"))) {
                    LinkItem submit = new LinkItem(attribute(tag, "value"), formAction, this.browser);
                    // The request has the input's name and no overrides, so submitting it sends
                    // every form field.
                    submit.request = new Request(formAction, attribute(tag, "name"), null);
                    widget = submit;
                }
            } else {
                int end = this.source.indexOf('<', position);
                if (end < 0) {
                    end = this.source.length();
                }
                // Whitespace runs become one space and the ends are trimmed, e.g. "  a \n b "
                // becomes "a b".
                String text = collapse(this.source.substring(position, end)).trim();
                position = end;
                // Inside a select, text is added to the latest option's label; text before any
                // option is dropped.
                if (labels != null) {
                    if (labels.size() > 0) {
                        labels.setElementAt((String)labels.lastElement() + text, labels.size() - 1);
                    }
                } else if (text.length() > 0) {
                    // Text inside an a tag becomes a LinkItem to href, other text a plain block,
                    // and bold text is highlighted.
                    TextBlock block = href == null ? new TextBlock(text, 0, this.browser) : new LinkItem(text, href, this.browser);
                    if (bold) {
                        block.highlight();
                    }
                    Button image = imageId > 0 ? AppState.createButton(block, imageId, imageId, 0, 0, 0) : null;
                    if (image != null) {
                        image.visible = true;
                    }
                    imageId = 0;
                    widget = block;
                }
            }
            // Tags that emit no widget leave breaks counting, so several br tags add up before the
            // next widget.
            if (widget != null) {
                widget.breaks = breaks;
                breaks = 0;
                this.root.add(widget);
            }
        }
        this.layout();
        this.failed = false;
    }

    private static String attribute(String tag, String name) {
        String lower = tag.toLowerCase();
        // Only double-quoted values are found; the search ignores case, but the value keeps the
        // tag's own case.
        int start = lower.indexOf(name + "=\"");
        if (start < 0) {
            return null;
        }
        start += name.length() + 2;
        return tag.substring(start, tag.indexOf('"', start));
    }

    /**
     * Whitespace here means space, newline, carriage return and tab.
     */
    private static String collapse(String text) {
        StringBuffer out = new StringBuffer();
        for (int index = 0; index < text.length(); ++index) {
            char c = text.charAt(index);
            boolean space = c == ' ' || c == '\n' || c == '\r' || c == '\t';
            if (!space) {
                out.append(c);
            } else if (out.length() == 0 || out.charAt(out.length() - 1) != ' ') {
                out.append(' ');
            }
        }
        return out.toString();
    }

    private void layout() {
        this.viewWidth = this.browser.computeContentWidth(0);
        this.viewHeight = this.browser.getAvailableHeight();
        // Centres the content column, then shifts it left by the browser's text indent and
        // padding.
        this.offsetX = (this.browser.screenWidth - this.viewWidth) / 2 - BrowserView.textIndent - BrowserView.innerPadding;
        this.startPoint.setSize(this.viewWidth, this.viewHeight);
        // Laying the root out at minus the window's position puts every child in window
        // coordinates. The root's height still equals the full document height whatever the
        // scroll.
        this.root.layout(-this.startPoint.x, -this.startPoint.y, this.viewWidth);
        this.documentHeight = this.root.bounds.height;
    }

    /**
     * Lays the page out again when the browser's size has changed.
     */
    public final void refresh() {
        // Layout runs again only when the browser's content width or available height differs from
        // the last layout.
        if (this.viewWidth != this.browser.computeContentWidth(0) || this.viewHeight != this.browser.getAvailableHeight()) {
            this.layout();
        }
    }

    public final void dispose() {
        // Clearing the focus first lets the focused target release itself before the children are
        // dropped.
        this.setFocus(null);
        this.root.childCount = 0;
    }

    public final Enumeration elements() {
        // A snapshot of the children, so splits inserted by a later layout do not reach an
        // enumeration already taken.
        Vector elements = new Vector(this.root.childCount);
        for (int index = 0; index < this.root.childCount; ++index) {
            elements.addElement(this.root.children[index]);
        }
        return elements.elements();
    }

    public final void paintContent(Graphics g) {
        for (int index = 0; index < this.root.childCount; ++index) {
            Widget child = this.root.children[index];
            // Only children overlapping the window are painted.
            if (child.bounds.overlaps(0, 0, this.viewWidth, this.viewHeight)) {
                child.paint(g);
            }
        }
        // A focused drop-down also gets its bounds drawn in yellow.
        if (this.focus instanceof MenuItems) {
            g.setColor(0xFFE060);
            ((Widget)this.focus).bounds.paint(g);
        }
    }

    /** True while there is more of the page below the window. */
    public final boolean hasScrollUp() {
        // E.g. window top 100, view height 200, document 350: 300 < 350, so there is more below.
        return this.startPoint.y + this.viewHeight < this.documentHeight;
    }

    /** True while there is more of the page above the window. */
    public final boolean hasScrollDown() {
        return this.startPoint.y > 0;
    }

    /**
     * Finds the target at a point of the window, or of the document when inDocument is set, and
     * gives it the focus; a miss clears the focus.
     */
    public final HitTarget hitTargetAt(int x, int y, boolean inDocument) {
        if (inDocument) {
            // Document coordinates become window coordinates by subtracting the window's position.
            x -= this.startPoint.x;
            y -= this.startPoint.y;
        }
        LinkTarget found = null;
        for (int index = 0; index < this.root.childCount; ++index) {
            Widget child = this.root.children[index];
            // The loop does not stop at the first match, so where targets overlap, the last one in
            // order wins.
            if (child instanceof LinkTarget && child.bounds.containsPoint(x, y)) {
                found = (LinkTarget)child;
            }
        }
        this.setFocus(found);
        return found;
    }

    private void setFocus(LinkTarget target) {
        // Focusing the current target again does nothing; otherwise the old target is released
        // before the new one gains the focus.
        if (this.focus != target) {
            if (this.focus != null) {
                this.focus.release();
            }
            this.focus = target;
            if (target != null) {
                target.gainFocus();
            }
        }
    }

    /**
     * Opens the focused drop-down or follows the focused link; with release the focus ends.
     */
    public final void activate(boolean release) {
        // Captured before the focus is cleared, so a release still activates the target it ended.
        LinkTarget target = this.focus;
        if (release) {
            this.setFocus(null);
        }
        if (target instanceof MenuItems) {
            ((MenuItems)target).openMenu();
        } else if (target instanceof LinkItem) {
            ((LinkItem)target).follow();
        }
    }

    /**
     * Scrolls the window; in the keypad layout a key moves the cursor instead. Returns whether
     * anything moved.
     */
    public final boolean scrollBy(int dx, int dy, boolean byKey) {
        // With no soft keys, which is the keypad layout, keys move the cursor rather than the
        // window.
        if (byKey && !Display.hasSoftKeys) {
            return this.moveFocus(dx, dy, true);
        }
        int oldX = this.startPoint.x;
        int oldY = this.startPoint.y;
        this.startPoint.move(dx, dy);
        // clampView forces x to 0, so dx never scrolls; when the clamped position is unchanged,
        // layout is skipped.
        this.clampView();
        if (this.startPoint.x == oldX && this.startPoint.y == oldY) {
            return false;
        }
        // The cursor moves by the amount actually scrolled, so it keeps its place on screen; e.g.
        // a 20-pixel scroll moves it 20 pixels down the document.
        this.endPoint.move(this.startPoint.x - oldX, this.startPoint.y - oldY);
        this.layout();
        return true;
    }

    /**
     * Moves the cursor and focuses the target under it. By key the window follows the cursor only
     * to keep it in view; by drag the window moves with it.
     */
    public final boolean moveFocus(int dx, int dy, boolean byKey) {
        int oldX = this.endPoint.x;
        int oldY = this.endPoint.y;
        int oldViewY = this.startPoint.y;
        // The cursor stays within the column and the taller of document and view, e.g. viewWidth
        // 176 allows x up to 165.
        this.endPoint.setPosition(Math.max(0, Math.min(oldX + dx, this.viewWidth - CURSOR_SIZE)), Math.max(0, Math.min(oldY + dy, Math.max(this.documentHeight, this.viewHeight) - CURSOR_SIZE)));
        if (byKey) {
            this.startPoint.pushOutOf(this.endPoint, true);
        } else {
            this.startPoint.move(0, this.endPoint.y - oldY);
        }
        this.clampView();
        // Layout runs only when the window moved vertically, the only direction clampView allows.
        if (this.startPoint.y != oldViewY) {
            this.layout();
        }
        // Hit testing runs after layout, so it uses bounds for the window's new position.
        this.hitTargetAt(this.endPoint.x, this.endPoint.y, true);
        return this.endPoint.x != oldX || this.endPoint.y != oldY;
    }

    private void clampView() {
        // y is held between 0 and documentHeight - viewHeight, e.g. 0 to 300 for a 500-pixel
        // document in a 200-pixel view. A document shorter than the view pins it at 0.
        this.startPoint.setPosition(0, Math.max(0, Math.min(this.startPoint.y, this.documentHeight - this.viewHeight)));
    }
}
