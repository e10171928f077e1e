package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A text font of the page: measures, wraps and draws strings. Highlighted text is drawn on a
 * marker-coloured band, and the mode shifts the text left by that many pixels.
 */
public abstract class Font {
    protected boolean highlighted;
    protected int mode;
    protected int spacing = 1;

    public abstract int getHeight();

    public abstract int charWidth(char c);

    public abstract void setColor(int color);

    public abstract void drawString(String text, int x, int y, int anchor, Graphics g);

    public final int getLineHeight() {
        // Adds 4 pixels of spacing between lines.
        return this.getHeight() + 4;
    }

    public final int stringWidth(String text) {
        int width = 0;
        for (int index = 0; index < text.length(); ++index) {
            width += this.charWidth(text.charAt(index));
        }
        return width;
    }

    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    /**
     * Breaks text into lines no wider than width, at the last space that fits or else between
     * characters; a newline always breaks. With maxLines of 0 or more, at most that many lines are
     * made and the rest of the text follows as one more element; -1 sets no limit.
     */
    public final String[] wrap(String text, int width, int maxLines) {
        Vector lines = new Vector();
        int start = 0;
        int length = text.length();
        while (start < length) {
            // When the limit is reached, the rest of the text becomes one more element, so up to
            // maxLines + 1 elements are returned. Empty text gives an empty array.
            if (maxLines >= 0 && lines.size() == maxLines) {
                lines.addElement(text.substring(start));
                break;
            }
            int end = start;
            int lineWidth = 0;
            int lastBreak = -1;
            // A line always takes at least one character, even one wider than width, so every pass
            // moves forward.
            while (end < length && text.charAt(end) != '\n' && (end == start || lineWidth + this.charWidth(text.charAt(end)) <= width)) {
                lineWidth += this.charWidth(text.charAt(end));
                if (text.charAt(end) == ' ') {
                    lastBreak = end + 1;
                }
                ++end;
            }
            // The newline ends the line and is left out of every element.
            if (end < length && text.charAt(end) == '\n') {
                lines.addElement(text.substring(start, end));
                start = end + 1;
            } else {
                // A space at the break stays at the end of this line, so the next line does not
                // start with it. Otherwise the line breaks after its last space. Where width fits
                // 5 characters, "ab cdefg" gives "ab " and "cdefg".
                if (end < length && text.charAt(end) == ' ') {
                    ++end;
                } else if (end < length && lastBreak > 0) {
                    end = lastBreak;
                }
                lines.addElement(text.substring(start, end));
                start = end;
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
