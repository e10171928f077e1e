package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game. The canvas hands its events to AppState.currentView, and the game loop
 * updates and paints it every frame.
 */
public abstract class BaseView {
    /** The view drawn behind this one, which getView returns to. */
    public BaseView background;
    /** Set to leave the background out when this view is painted. */
    public boolean hidden;

    public abstract void paint(Graphics graphics);

    public abstract void update();

    /**
     * The event handlers ignore every event unless a view overrides them.
     */
    public void onKeyPressed(int keyCode) {
    }

    public void onKeyReleased(int keyCode) {
    }

    public void onPointerPressed(int x, int y) {
    }

    public void onPointerDragged(int x, int y) {
    }

    public void onPointerReleased(int x, int y) {
    }

    public void onSizeChange(int size) {
    }

    public void onHide() {
    }

    /**
     * Null when no background is set.
     */
    public BaseView getView() {
        return this.background;
    }

    /**
     * Lets go of memory when it runs low; a higher level lets go of more.
     */
    public void releaseMemory(int level) {
    }
}
