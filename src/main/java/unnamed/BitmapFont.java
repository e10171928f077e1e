package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A fixed-width font cut from the sheet that Config.loadFont loads. The sheet holds the characters
 * 32 to 127 in cells of size x size pixels, columns to a row; each style is a band of rows below
 * the one before. Glyphs are drawn in the font colour, keeping the sheet's alpha.
 */
public final class BitmapFont extends Font {
    private static final int FIRST_CHAR = 32;
    private static final int CHAR_COUNT = 96;
    private static final int HIGHLIGHT_COLOR = 0xFFE060;
    private final int columns;
    private final int firstRow;
    private final int size;
    private Image glyphs;

    public BitmapFont(int columns, int style, int size) {
        this.columns = columns;
        this.size = size;
        // Each style takes ceil(96 / columns) rows. With 16 columns that is 6 rows, so style 2
        // starts at row 12.
        this.firstRow = style * ((CHAR_COUNT + columns - 1) / columns);
        this.glyphs = Config.fontSheet;
    }

    public final int getHeight() {
        return this.size;
    }

    public final int charWidth(char c) {
        // Every character has the same width: the cell size plus the spacing.
        return this.size + this.spacing;
    }

    /**
     * Rebuilds the glyph image from the whole sheet on every call. The RGB of each pixel is
     * replaced and its alpha is kept.
     */
    public final void setColor(int color) {
        Image sheet = Config.fontSheet;
        int[] pixels = new int[sheet.getWidth() * sheet.getHeight()];
        sheet.getRGB(pixels, 0, sheet.getWidth(), 0, 0, sheet.getWidth(), sheet.getHeight());
        for (int index = 0; index < pixels.length; ++index) {
            pixels[index] = pixels[index] & 0xFF000000 | color & 0xFFFFFF;
        }
        this.glyphs = Image.createRGBImage(pixels, sheet.getWidth(), sheet.getHeight(), true);
    }

    public final void drawString(String text, int x, int y, int anchor, Graphics g) {
        x -= this.mode;
        if (this.highlighted) {
            g.setColor(HIGHLIGHT_COLOR);
            g.fillRect(x, y, this.stringWidth(text), this.size);
        }
        for (int index = 0; index < text.length(); ++index) {
            char c = text.charAt(index);
            // Characters outside 32 to 127 are drawn as '?'.
            int glyph = c >= FIRST_CHAR && c < FIRST_CHAR + CHAR_COUNT ? c - FIRST_CHAR : '?' - FIRST_CHAR;
            // With 16 columns, 'A' is glyph 33: column 1, row firstRow + 2. Each glyph's top-left
            // corner is placed at x, y.
            g.drawRegion(this.glyphs, glyph % this.columns * this.size, (this.firstRow + glyph / this.columns) * this.size, this.size, this.size, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            x += this.charWidth(c);
        }
    }
}
