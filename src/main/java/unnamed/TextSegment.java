package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A piece of a wrapped chat message: text in a style, or an emoticon from the strip. A segment
 * with lineBreak ends its line.
 */
public final class TextSegment {
    public static final int TEXT_STYLE = 0;
    public static final int AUTHOR_STYLE = 1;
    public static final int TOPIC_STYLE = 2;
    /** The emoticon codes, longest first, in the order of the strip. */
    public static final String[] emoticonCodes = {":-)", ":-(", ":-D", ":)", ":(", ":D", ";)", ":P"};
    public static int emoticonWidth = 12;
    public static int emoticonHeight = 12;
    private static Image emoticons;
    private final String text;
    private final Font font;
    private final int style;
    private final int emoticon;
    public boolean lineBreak;

    public TextSegment(String text, Font font, int style) {
        this.text = text;
        this.font = font;
        this.style = style;
        // -1 marks a text segment; the other constructor sets an index into the strip.
        this.emoticon = -1;
    }

    public TextSegment(int emoticon) {
        this.text = null;
        // Emoticon segments have no text or font, and paint never reaches the text path for them.
        this.font = null;
        this.style = TEXT_STYLE;
        this.emoticon = emoticon;
    }

    public final void breakLine() {
        this.lineBreak = true;
    }

    /**
     * Draws the segment at x on a line of lineHeight and returns its width; text takes the given
     * colour, and the topic and author their own.
     */
    public final int paint(Graphics g, int x, int y, int lineHeight, int color) {
        if (this.emoticon >= 0) {
            if (emoticons == null) {
                try {
                    emoticons = Image.createImage("/emoticons.png");
                } catch (IOException e) {
                    // Without the image the emoticon's width is still kept but nothing is drawn.
                    // The load is tried again on the next paint.
                    return emoticonWidth;
                }
            }
            // The strip is read by column: index 3 starts at x 36. The icon is centred on the
            // line, so a 16 px line puts it 2 px down.
            g.drawRegion(emoticons, this.emoticon * emoticonWidth, 0, emoticonWidth, emoticonHeight, Sprite.TRANS_NONE, x, y + (lineHeight - emoticonHeight) / 2, Graphics.TOP | Graphics.LEFT);
            return emoticonWidth;
        }
        g.setFont(this.font);
        // The topic and author styles ignore the colour passed in.
        g.setColor(this.style == TOPIC_STYLE ? 0xFFAE00 : this.style == AUTHOR_STYLE ? 0x60C0FF : color);
        g.drawString(this.text, x, y + (lineHeight - this.font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        return this.font.stringWidth(this.text);
    }
}
