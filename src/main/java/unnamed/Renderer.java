package unnamed;

import javax.microedition.lcdui.Graphics;

import main.CMidlet;

/**
 * Keeps Display in step with the canvas and paints the current view, and the last network error
 * over it.
 */
public final class Renderer {
    public static BrowserView homeView;
    /** The last network error, drawn at the bottom of the screen. */
    public static String errorMessage;

    public Renderer() {
        this.update();
    }

    public final void update() {
        // The soft-key layout is used exactly when the canvas has a pointer.
        Display.hasSoftKeys = MainCanvas.hasPointer;
        int width = CMidlet.Canvas.getWidth();
        int height = CMidlet.Canvas.getHeight();
        // The browser is resized only when the canvas size really changes.
        if (width != Display.width || height != Display.height) {
            Display.width = width;
            Display.height = height;
            BaseView browser = AppState.find("browser");
            if (browser != null) {
                ((BrowserView)browser).setSize(width, height);
            }
        }
    }

    public final void paint(Graphics g) {
        // The whole screen is cleared once per dirty flag, not on every paint.
        if (AppState.dirty) {
            AppState.dirty = false;
            g.setColor(0);
            g.fillRect(0, 0, Display.width, Display.height);
        }
        if (AppState.currentView != null) {
            AppState.currentView.paint(g);
        }
        // Undoes any translation or clip left by the view, so the error bar is drawn in screen
        // coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, Display.width, Display.height);
        if (errorMessage != null) {
            g.setFont(Fonts.toolbar);
            g.setColor(0x800000);
            g.fillRect(0, Display.height - Fonts.toolbar.getHeight(), Display.width, Fonts.toolbar.getHeight());
            g.setColor(0xFFFFFF);
            // Anchored at bottom-left, the text sits on the bottom edge inside the bar.
            g.drawString(errorMessage, 0, Display.height, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    public static void prepare(Graphics g) {
        g.setStrokeStyle(Graphics.SOLID);
        g.setColor(0);
    }

    /**
     * A drop-down box: white, outlined, with an arrow at its right end.
     */
    public static void drawBox(Graphics g, int x, int y, int width, int height) {
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, width, height);
        g.setColor(0);
        // width - 1 and height - 1 keep the outline inside the filled area.
        g.drawRect(x, y, width - 1, height - 1);
        // A downward arrow 6 px wide and 4 px tall. At x 0, width 60, height 20 its points are
        // (50,8), (56,8) and (53,12).
        int arrowX = x + width - 10;
        int arrowY = y + height / 2 - 2;
        g.fillTriangle(arrowX, arrowY, arrowX + 6, arrowY, arrowX + 3, arrowY + 4);
    }

    /**
     * A row of a list or a focused link: marked when selected, plain white otherwise.
     */
    public static void drawSelection(Graphics g, int x, int y, int width, int height, boolean selected) {
        g.setColor(selected ? 0x80B0FF : 0xFFFFFF);
        g.fillRect(x, y, width, height);
    }
}
