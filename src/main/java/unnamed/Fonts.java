package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The chat's fonts, colours and area, the player's nickname and the pattern that marks the
 * selected message.
 */
public final class Fonts {
    public static String nickname;
    public static Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static Font toolbar = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static int textColor = 0xFFFFFF;
    public static int ownColor = 0x80FF80;
    public static int mentionColor = 0xFF8080;
    /** Left edge of the chat area, where kind-2 lines start. */
    public static int areaX = 2;
    /** Width that kind-2 messages get beyond areaWidth. */
    public static int areaExtra = 8;
    /** Where kind-1 lines start: areaExtra in from areaX. */
    public static int textX = areaX + areaExtra;
    public static int areaWidth;
    public static boolean patternEnabled = true;
    public static int patternIndex = -1;
    public static Image patternImage = createPattern();

    private static Image createPattern() {
        int[] pixels = new int[16];
        for (int index = 0; index < pixels.length; ++index) {
            // A 4x4 checkerboard: index / 4 is the row, so the colour order shifts on each row.
            pixels[index] = (index + index / 4) % 2 == 0 ? 0xFF203050 : 0xFF304870;
        }
        return Image.createRGBImage(pixels, 4, 4, false);
    }

    public static void setArea(int width) {
        // With a 240-pixel screen, 240 - 10 - 2 = 228.
        areaWidth = width - textX - areaX;
    }
}
