package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Represents a single message in the chat window.
 * Includes text wrapping logic and simple emoticon layout.
 */
public final class ChatMessage {
    public String title;        // header shown before the author (type 2)
    public String author;       // the one who sent it
    public String body;         // text
    public byte kind = 1;       // message type: 1 or 2
    public int cachedHeight;    // the calculated height
    public int lineHeight;      // height of one line
    public boolean isOwn = false; // was sent by this user?
    public boolean mentionsMe = false; // mentions this user?
    public int screenTop;
    public int screenBottom;
    public Vector segments = new Vector(1);

    public ChatMessage(String title, String author, String body, byte kind) {
        this.kind = kind;
        if (title != null) this.title = title;
        if (author != null) this.author = author;
        this.body = body;
        // Both kinds run the same checks, and other kinds are never flagged. author and body must
        // be non-null whenever Fonts.nickname is set. The mention test is a plain substring match,
        // so the nickname "Al" also matches "Alice".
        if (this.kind == 1) {
            if (Fonts.nickname != null) {
                if (author.equals(Fonts.nickname))
                    isOwn = true;
                if (body.indexOf(Fonts.nickname) >= 0)
                    mentionsMe = true;
            }
        } else if (this.kind == 2) {
            if (Fonts.nickname != null) {
                if (author.equals(Fonts.nickname))
                    isOwn = true;
                if (body.indexOf(Fonts.nickname) >= 0)
                    mentionsMe = true;
            }
        }

    }

    /**
     * Breaks the body into segments (text and emoticons) that fit within the given width.
     * @param screenWidth The available width for this message.
     * @param hOffset Extra width added for type-2 messages.
     */
    public final void wrap(int screenWidth, int hOffset) {
        // Segments are appended, never cleared, and getHeight caches the first result. Calling
        // wrap twice therefore duplicates segments and keeps the old height.
        int l = body.length();
        String word = "";       // Current word being built (to detect where a line breaks)
        String line = "";       // Content of the current line being built
        int currentLineX = 0;   // Tracking the current X position as we build the line
        // A line must be tall enough for an emoticon even when the font is shorter.
        lineHeight = Math.max(Fonts.textFont.getHeight() + 2, TextSegment.emoticonHeight);
        int topicWidth = 0;

        // Add the title as a special first segment if it exists
        if (kind == 2 && title != null) {
            topicWidth = Fonts.boldFont.stringWidth(title);
            TextSegment topic = new TextSegment(title, Fonts.boldFont, TextSegment.TOPIC_STYLE);
            segments.addElement(topic);

            currentLineX = topicWidth;
            line = "";
            word = "";
        }

        // Add the Author as a special segment
        if (kind == 2) {
            String authorName = author + ": ";
            topicWidth += Fonts.boldFont.stringWidth(authorName);
            TextSegment tauthor = new TextSegment(authorName, Fonts.boldFont, TextSegment.AUTHOR_STYLE);
            segments.addElement(tauthor);

            currentLineX = topicWidth;
            line = "";
            word = "";

            // Widen the available width by hOffset
            screenWidth += hOffset;
        }

        for (int i = 0; i < l; ++i) {
            if (kind == 1 || kind == 2) {
                char letter = body.charAt(i);
                int letterSize = Fonts.textFont.charWidth(letter);
                int isEmoticon = -1;

                // Check if any emoticon code starts at this position
                if (TextSegment.emoticonCodes != null) {
                    // The first code in array order that matches wins. A longer code sharing a
                    // prefix with a shorter one must be listed before it.
                    for (int e = 0; e < TextSegment.emoticonCodes.length && isEmoticon < 0; ++e) {
                        // Skips codes that would run past the end of body, so charAt stays in
                        // range.
                        if (i + TextSegment.emoticonCodes[e].length() <= l) {
                            isEmoticon = e;
                            for (int ei = 0; ei < TextSegment.emoticonCodes[e].length(); ++ei)
                                if (body.charAt(i + ei) != TextSegment.emoticonCodes[e].charAt(ei))
                                    isEmoticon = -1;
                        }
                    }
                }

                if (isEmoticon >= 0) {
                    // We hit an emoticon! Save the current word as a text segment first
                    if (word.length() > 0 || line.length() > 0) {
                        line += word;
                        TextSegment txt = new TextSegment(line, Fonts.textFont, TextSegment.TEXT_STYLE);
                        segments.addElement(txt);
                        line = "";
                        word = "";
                    }
                    // Check if the emoticon alone fits on the current line
                    if (currentLineX + TextSegment.emoticonWidth > screenWidth) {
                        TextSegment currSeg = (TextSegment) segments.lastElement();
                        currSeg.breakLine();
                        currentLineX = 0;
                    }
                    // Add the emoticon segment
                    TextSegment emoti = new TextSegment(isEmoticon);
                    segments.addElement(emoti);
                    currentLineX += TextSegment.emoticonWidth;
                    // Skips the rest of the code, and the loop's ++i consumes the final character.
                    i += TextSegment.emoticonCodes[isEmoticon].length() - 1;
                } else {
                    // No emoticon, just process the letter
                    word += letter;

                    // If the current line is full, push it to the segments vector
                    if (currentLineX + letterSize > screenWidth) {
                        // The unfinished word is kept in word and carries over to the next line,
                        // so only complete words break; its width starts the next line. A word
                        // wider than a whole line is split before this letter.
                        if (Fonts.textFont.stringWidth(word) > screenWidth) {
                            line += word.substring(0, word.length() - 1);
                            word = word.substring(word.length() - 1);
                        }
                        TextSegment txt = new TextSegment(line, Fonts.textFont, TextSegment.TEXT_STYLE);
                        segments.addElement(txt);
                        txt.breakLine();
                        currentLineX = Fonts.textFont.stringWidth(word) - letterSize;
                        line = "";
                    } else if (letter == ' ' || letter == '\r' || letter == '\n' || letter == '\t' || letter == '.' || letter == ',' || letter == ':' || letter == ';') {
                        // Word boundary found
                        line += word;
                        word = "";
                    }

                    // Special case: if it's the last character of the message
                    if (i == l - 1) {
                        line += word;
                        TextSegment txt = new TextSegment(line, Fonts.textFont, TextSegment.TEXT_STYLE);
                        segments.addElement(txt);
                    } else {
                        currentLineX += letterSize;
                    }
                }
            }
        }
        // Final height calculation
        getHeight();
    }

    /**
     * Calculates the total pixel height of this message
     */
    public final int getHeight() {
        // A value of 0 means not yet computed. Each lineBreak adds one line to the first, so 2
        // breaks with a lineHeight of 14 gives 42.
        if (cachedHeight == 0) {
            cachedHeight = lineHeight;
            for (int i = 0; i < segments.size(); ++i) {
                if (((TextSegment) segments.elementAt(i)).lineBreak) {
                    cachedHeight += lineHeight;
                }
            }
        }
        return cachedHeight;
    }

    /**
     * Paints the message onto the Graphics context.
     */
    public final int paint(Graphics g, int bottomY, int firstY, boolean pattern) {

        // Calculate its vertical boundaries
        screenTop = bottomY - cachedHeight + g.getTranslateY();
        // bottomY is the bottom y of the message. The stored bounds add translateY, so
        // containsY compares screen coordinates.
        screenBottom = screenTop + cachedHeight;

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int areaWidth = Fonts.areaWidth + Fonts.areaExtra;
        // draw just the non-clipped part of the message when is near a border
        if (bottomY > firstY) {
            // Cuts off the part below firstY. For example, with a height of 40, a bottom of 110
            // and firstY 100, the clip height is 30.
            g.setClip(Fonts.areaX, bottomY - cachedHeight, areaWidth, cachedHeight - (bottomY - firstY));
        } else {
            g.setClip(Fonts.areaX, bottomY - cachedHeight, areaWidth, cachedHeight);
        }
        // draw background
        if (pattern && cachedHeight > 0) {
            if (Fonts.patternEnabled || Fonts.patternIndex >= 0) {
                // patternImage must be non-null whenever these flags are set.
                for (int i = Fonts.areaX; i < Fonts.areaX + areaWidth; i += Fonts.patternImage.getWidth()) {
                    for (int j = 0; j < cachedHeight; j += Fonts.patternImage.getHeight()) {
                        g.drawImage(Fonts.patternImage, i, bottomY - cachedHeight + j, Graphics.LEFT | Graphics.TOP);
                    }
                }
                g.setColor(0xFFAE00);
            }

        }
        // Choose the text color and draw the segments
        if (body != null) {
            int clr = Fonts.textColor;

            if (isOwn) {
                clr = Fonts.ownColor;
            }
            // The mention colour wins over the own-message colour.
            if (mentionsMe) {
                clr = Fonts.mentionColor;
            }
            int yl = bottomY - cachedHeight;
            int lineStartX = Fonts.textX;
            // Wrapped lines return to this same x, so type-2 lines start at the area edge.
            if (kind == 2) lineStartX = Fonts.areaX;
            int xl = lineStartX;
            // Draw each segment
            for (int i = 0; i < segments.size(); ++i) {
                TextSegment seg = (TextSegment) segments.elementAt(i);
                xl += seg.paint(g, xl, yl, lineHeight, clr);
                if (seg.lineBreak) {
                    xl = lineStartX;
                    yl += lineHeight;
                }
            }
        }
        // Restore the original clip
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        return cachedHeight;
    }

    /**
     * Checks if a Y coordinate (clicked or dragged) falls within this message's area
     */
    public final boolean containsY(int x, int y) {

        System.out.println("check " + x + ", " + y + "  in (" + screenTop + ", " + screenBottom + ")");

        // Both ends are inclusive, and x is ignored. A y on a shared border therefore matches two
        // adjacent messages.
        return y >= screenTop && y <= screenBottom;
    }

}
