package unnamed;

/**
 * The screen as the game sees it, kept in step with the canvas by Renderer.update.
 */
public final class Display {
    /**
     * The screen size in pixels. ChatView and BrowserView take their sizes from it when they are
     * made.
     */
    public static int width;
    public static int height;
    /** The touch layout: true when the canvas has pointer events. */
    public static boolean hasSoftKeys;
    /** The key code last pressed and not yet handled; 0 once handled. */
    public static int lastKey;
}
