package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image by id, drawn at its position once made visible: a toolbar button, the cursor hint, or a
 * page image beside the text that follows it.
 */
public final class Button extends Widget {
    public boolean visible;
    public int x;
    public int y;
    private final int anchor;
    private final Image image;

    /**
     * Throws IOException when /img/<imageId>.png cannot be loaded. The button starts invisible.
     */
    public Button(BrowserView browser, int imageId, int id, int x, int y, int anchor) throws java.io.IOException {
        super(browser);
        this.image = Image.createImage("/img/" + imageId + ".png");
        this.anchor = anchor;
        this.bounds.setSize(this.image.getWidth(), this.image.getHeight());
        this.moveTo(x, y);
    }

    public final void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
        this.bounds.setPosition(x, y);
    }

    /**
     * The width is not used; the button keeps the size of its image.
     */
    public final void layout(int x, int y, int width) {
        this.moveTo(x, y);
    }

    public final void paint(Graphics g) {
        if (this.visible) {
            g.drawImage(this.image, this.x, this.y, this.anchor);
        }
    }
}
