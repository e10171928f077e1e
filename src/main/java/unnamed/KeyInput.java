package unnamed;

import javax.microedition.lcdui.Canvas;

import main.CMidlet;

/**
 * Turns key codes into key bits: 1 up, 2 right, 4 down, 8 left, 64 fire, 128 the left soft key,
 * 256 the right soft key, and 1024, 4096, 16384, 65536 the keys 2, 4, 6, 8. Events arrive on the
 * event thread and are read by the game loop.
 */
public final class KeyInput {
    /**
     * Soft key codes that are not among MIDP's standard key codes.
     */
    private static final int LEFT_SOFT_KEY = -6;
    private static final int RIGHT_SOFT_KEY = -7;
    private int held;
    private int pressed;

    /**
     * Only the latest press is kept until the next poll. An unmapped key stores 0, which drops an
     * earlier press that was not yet polled.
     */
    public final synchronized void keyPressed(int keyCode) {
        int key = keyBit(keyCode);
        this.held |= key;
        this.pressed = key;
    }

    public final synchronized void keyReleased(int keyCode) {
        this.held &= ~keyBit(keyCode);
    }

    /**
     * Gives the key pressed since the last poll, once; 0 when there is none.
     */
    public final synchronized int pollKey() {
        int key = this.pressed;
        this.pressed = 0;
        return key;
    }

    /**
     * True when any of the given bits is held.
     */
    public final boolean isHeld(int key) {
        return (this.held & key) != 0;
    }

    /**
     * Marks the last key as handled, so that no other handler acts on it.
     */
    public final void consume() {
        Display.lastKey = 0;
    }

    /**
     * The soft keys and the keys 2, 4, 6 and 8 are checked before game actions. Devices often map
     * those number keys to the directions, and checking them first gives them their own bits.
     */
    static int keyBit(int keyCode) {
        switch (keyCode) {
            case LEFT_SOFT_KEY:
                return 128;
            case RIGHT_SOFT_KEY:
                return 256;
            case Canvas.KEY_NUM2:
                return 1024;
            case Canvas.KEY_NUM4:
                return 4096;
            case Canvas.KEY_NUM6:
                return 16384;
            case Canvas.KEY_NUM8:
                return 65536;
            default:
                break;
        }
        switch (CMidlet.Canvas.getGameAction(keyCode)) {
            case Canvas.UP:
                return 1;
            case Canvas.RIGHT:
                return 2;
            case Canvas.DOWN:
                return 4;
            case Canvas.LEFT:
                return 8;
            case Canvas.FIRE:
                return 64;
            default:
                return 0;
        }
    }
}
