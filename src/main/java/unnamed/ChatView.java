package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The game view, registered as "game": the chat log, newest message at the bottom. Up and down
 * keys and drags scroll it, a tap selects the message under it, and fire or the left soft key goes
 * to the browser.
 */
public final class ChatView extends BaseView {
    private static final int DRAG_THRESHOLD = 20;
    private final Vector messages = new Vector();
    private final KeyInput keyInput = new KeyInput();
    private final PointerInput pointerInput = new PointerInput();
    private ChatMessage selected;
    /** How far the log is scrolled up from its newest message, in pixels. */
    private int scroll;
    private int pressY;
    private boolean dragging;

    public ChatView() {
        // The area width is taken from the screen width once, when the view is made.
        Fonts.setArea(Display.width);
    }

    /**
     * Wraps the message once to the chat area and appends it.
     */
    public final void add(ChatMessage message) {
        // Wrapping happens once here, so a message's height stays fixed afterwards.
        message.wrap(Fonts.areaWidth, Fonts.areaExtra);
        this.messages.addElement(message);
    }

    public final void update() {
        int key = this.keyInput.pollKey();
        if (key == 64 || key == 128) {
            Timer.changeScreen("browser");
            return;
        }
        // A held up key scrolls toward older messages and a held down key toward newer ones, 6
        // pixels per frame.
        if (this.keyInput.isHeld(1)) {
            this.scrollBy(6);
        } else if (this.keyInput.isHeld(4)) {
            this.scrollBy(-6);
        }
        int type;
        // Handles every pointer event queued since the last frame: 1 is a press, 3 a drag and 2 a
        // release.
        while ((type = this.pointerInput.getEventType()) != 0) {
            if (type == 1) {
                this.pressY = this.pointerInput.y;
                this.dragging = false;
            } else if (type == 3) {
                // Once the pointer moves more than 20 pixels from the press, the gesture stays a
                // drag until the next press. Its release then selects nothing.
                this.dragging |= Math.abs(this.pointerInput.y - this.pressY) > DRAG_THRESHOLD;
                if (this.dragging) {
                    this.scrollBy(this.pointerInput.dy);
                }
            } else if (!this.dragging) {
                this.select(this.pointerInput.x, this.pointerInput.y);
            }
        }
    }

    private void scrollBy(int delta) {
        int total = 0;
        for (int index = 0; index < this.messages.size(); ++index) {
            total += ((ChatMessage)this.messages.elementAt(index)).getHeight();
        }
        // The scroll is kept between 0 and the log height minus the screen height. For example,
        // 500 pixels of messages on a 320-pixel screen allows 0 to 180. A log shorter than the
        // screen stays at 0.
        this.scroll = Math.max(0, Math.min(this.scroll + delta, total - Display.height));
    }

    private void select(int x, int y) {
        // Searches newest first, matching the order in which messages are painted.
        for (int index = this.messages.size() - 1; index >= 0; --index) {
            ChatMessage message = (ChatMessage)this.messages.elementAt(index);
            if (message.containsY(x, y)) {
                this.selected = message;
                return;
            }
        }
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Display.width, Display.height);
        int bottom = Display.height;
        // Messages are painted upward from the bottom edge, shifted by the scroll. Painting stops
        // once the top is passed, and messages lying wholly below the screen are skipped.
        int y = bottom + this.scroll;
        for (int index = this.messages.size() - 1; index >= 0 && y > 0; --index) {
            ChatMessage message = (ChatMessage)this.messages.elementAt(index);
            if (y - message.getHeight() < bottom) {
                message.paint(graphics, y, bottom, message == this.selected);
            }
            y -= message.getHeight();
        }
    }

    public final void onKeyPressed(int keyCode) {
        this.keyInput.keyPressed(keyCode);
    }

    public final void onKeyReleased(int keyCode) {
        this.keyInput.keyReleased(keyCode);
    }

    public final void onPointerPressed(int x, int y) {
        this.pointerInput.post(x, y, (byte)1);
    }

    public final void onPointerDragged(int x, int y) {
        this.pointerInput.post(x, y, (byte)3);
    }

    public final void onPointerReleased(int x, int y) {
        this.pointerInput.post(x, y, (byte)2);
    }

    /**
     * Drops the oldest messages: half of them at level 1, three quarters at level 2, and so on.
     */
    public final void releaseMemory(int level) {
        // size >> level messages are kept. With 10 messages, level 1 keeps 5 and level 2 keeps 2;
        // level 0 keeps all of them.
        int keep = this.messages.size() >> level;
        while (this.messages.size() > keep) {
            this.messages.removeElementAt(0);
        }
    }
}
