package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * A link or submit on a page. An address starting with '#' names an action for the EventHandler;
 * any other address is followed with a Request that sends no form fields. The parts of a link that
 * layout split share its target and its focus.
 */
public final class LinkItem extends TextBlock implements LinkTarget, ActionSource {
    public Request request;
    private String action;
    private LinkItem head = this;
    private boolean focused;

    public LinkItem(String text, String url, BrowserView browser) {
        super(text, 1, browser);
        // "#quit" names the action "quit", which AppState.dispatch takes to end the program.
        if (url.startsWith("#")) {
            this.action = url.substring(1);
        } else {
            this.request = new Request(url, null, new Hashtable());
        }
    }

    /**
     * The later part shares the head, request and action of this link. Following or focusing any
     * part then acts on the whole link.
     */
    public final void linkNext(LinkItem link) {
        link.head = this.head;
        link.request = this.request;
        link.action = this.action;
    }

    public final void follow() {
        if (this.action != null) {
            this.browser.handleAction(this, this.action);
        } else {
            this.browser.navigateTo(this.request);
        }
    }

    public final void gainFocus() {
        this.head.focused = true;
    }

    public final void release() {
        this.head.focused = false;
    }

    public final void paint(Graphics g) {
        // Focus is read from the head, so every part of a split link is drawn selected together.
        if (this.head.focused) {
            Renderer.drawSelection(g, this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height, true);
        }
        super.paint(g);
    }
}
