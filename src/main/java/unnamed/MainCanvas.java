/*
 * Forwards the platform's canvas callbacks to the rest of the game. paint delegates to the painter
 * held by Timer and then raises the painted flag. Key, pointer, size and hide events go to
 * AppState.currentView, and each of these forwarders does nothing while no view is set.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas: paints through the Renderer and hands key, pointer, size and hide events to
 * the current view.
 */
public final class MainCanvas extends Canvas {
    public static boolean hasPointer;
    /** Set after each paint; the game loop waits for it. */
    public static boolean painted;

    protected final void paint(Graphics g) {
        if (Timer.painter != null) {
            Timer.painter.paint(g);
        }
        // Raised even when no painter is set, so a loop waiting on it is not stalled.
        painted = true;
    }

    protected final void keyPressed(int keyCode) {
        // Recorded before the view check, so the last key is kept even while no view is set.
        Display.lastKey = keyCode;
        if (AppState.currentView != null) {
            AppState.currentView.onKeyPressed(keyCode);
        }
    }

    protected final void keyReleased(int keyCode) {
        if (AppState.currentView != null) {
            AppState.currentView.onKeyReleased(keyCode);
        }
    }

    protected final void pointerPressed(int x, int y) {
        if (AppState.currentView != null) {
            AppState.currentView.onPointerPressed(x, y);
        }
    }

    protected final void pointerDragged(int x, int y) {
        if (AppState.currentView != null) {
            AppState.currentView.onPointerDragged(x, y);
        }
    }

    protected final void pointerReleased(int x, int y) {
        if (AppState.currentView != null) {
            AppState.currentView.onPointerReleased(x, y);
        }
    }

    protected final void sizeChanged(int w, int h) {
        if (AppState.currentView != null) {
            // Only the new height reaches the view; the width is dropped here.
            AppState.currentView.onSizeChange(h);
        }
    }

    protected final void hideNotify() {
        if (AppState.currentView != null) {
            AppState.currentView.onHide();
        }
    }
}
