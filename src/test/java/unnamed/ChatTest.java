/*
 * Checks chat handling in the running MIDlet. Commands sent through the server process that
 * Emulator starts must reach the game view's message list. ChatMessage.wrap must break text into
 * TextSegment lines that fit a width, and emoticon codes must become segments of their own.
 * CommandParser must split a packet into commands and '|' fields. All tests share one emulator,
 * started once, and a single Graphics; each segment's width is read from the value its paint call
 * returns.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChatTest {
    /**
     * Only the widths returned by paint are read, so a Graphics from a 1 x 1 image is enough.
     */
    private static Graphics graphics;

    @BeforeClass
    public static void boot() throws Exception {
        // start returns at once once the server exists, so every test class can call it in its own
        // setup.
        Emulator.start();
        graphics = Image.createImage(1, 1).getGraphics();
    }

    /** Packets from the server become chat messages in order; an empty line adds none. */
    @Test
    public void packetsBecomeMessagesInTheChatView() throws Exception {
        // This holds the Vector as it is now, so the wait below counts on the game view adding to
        // this same object.
        Vector messages = (Vector)Emulator.field(AppState.find("game"), "messages");
        // The server sends lines only to clients that have already sent it a datagram, and logs
        // "udp client" when it records one; lines sent earlier would reach no one.
        Emulator.waitFor(() -> Emulator.serverLog().contains("udp client"));
        Emulator.send("1|Bob|hello Tester");
        // The server appends a newline, so this packet holds only "\n", and the three-message
        // count below expects it to add nothing.
        Emulator.send("");
        // The "\\n" here is a backslash and an n, which the server turns into a real newline: one
        // packet with two commands, making 1 + 0 + 2 = 3 messages.
        Emulator.send("2|News|Alice|first\\n1|Tester|second");
        // waitFor polls every 50 ms and fails after 15 s.
        Emulator.waitFor(() -> messages.size() == 3);
        ChatMessage mention = (ChatMessage)messages.elementAt(0);
        ChatMessage titled = (ChatMessage)messages.elementAt(1);
        ChatMessage own = (ChatMessage)messages.elementAt(2);
        assertEquals("hello Tester", mention.body);
        // The assertions expect the local user to be Tester: a body naming Tester is a mention,
        // and a command by Tester is marked own.
        assertTrue(mention.mentionsMe);
        assertEquals("News", titled.title);
        assertEquals("Alice", titled.author);
        assertEquals(2, titled.kind);
        assertTrue(own.isOwn);
        assertTrue(own.getHeight() > 0);
    }

    /** Widths of the lines of a wrapped message, in pixels. */
    private static Vector lineWidths(ChatMessage message) {
        // Sums the widths that paint returns and ends a line at a segment with lineBreak set or at
        // the last segment. For example, "a " (8 px), then "b" with lineBreak (6 px), then "c" (6
        // px) gives [14, 6].
        Vector widths = new Vector();
        int width = 0;
        for (int index = 0; index < message.segments.size(); ++index) {
            TextSegment segment = (TextSegment)message.segments.elementAt(index);
            width += segment.paint(graphics, 0, 0, message.lineHeight, 0);
            if (segment.lineBreak || index == message.segments.size() - 1) {
                widths.addElement(new Integer(width));
                width = 0;
            }
        }
        return widths;
    }

    /**
     * No wrapped line is wider than the width given, a word longer than a line is split, and a
     * kind-2 message gets the extra width.
     */
    @Test
    public void wrapKeepsLinesInsideTheWidth() {
        String text = "one two three four five six seven eight nine ten eleven twelve thirteen";
        // With the first four words as the width, at most that phrase fits on one line.
        int width = Fonts.textFont.stringWidth("one two three four");
        // The second text holds a word wider than the width, which wrap must cut.
        String[] texts = {text, "a onetwothreefourfivesixseveneightnineteneleven b"};
        for (int message = 0; message < texts.length; ++message) {
            ChatMessage plain = new ChatMessage(null, "a", texts[message], (byte)1);
            plain.wrap(width, 40);
            Vector widths = lineWidths(plain);
            // More than two lines shows the text really wrapped.
            assertTrue(widths.size() > 2);
            for (int index = 0; index < widths.size(); ++index) {
                int lineWidth = ((Integer)widths.elementAt(index)).intValue();
                // A zero width would mean an empty line, so it fails too.
                assertTrue(widths.toString(), lineWidth > 0 && lineWidth <= width);
            }
        }
        // Kind 2 may use the extra 40 px passed to wrap. Its widest line must pass the plain width
        // but stay within width + 40.
        ChatMessage wide = new ChatMessage(null, "a", text, (byte)2);
        wide.wrap(width, 40);
        int widest = 0;
        Vector wideWidths = lineWidths(wide);
        for (int index = 0; index < wideWidths.size(); ++index) {
            widest = Math.max(widest, ((Integer)wideWidths.elementAt(index)).intValue());
        }
        assertTrue(widest > width && widest <= width + 40);
    }

    /** An emoticon code becomes an emoticon segment, the longest code first. */
    @Test
    public void emoticonsAreCutOutOfTheText() {
        ChatMessage message = new ChatMessage(null, "a", "hi :-) there", (byte)1);
        // At a width of 1000 nothing wraps, so only the emoticon splits the text into "hi ", the
        // emoticon and " there".
        message.wrap(1000, 0);
        assertEquals(3, message.segments.size());
        // The emoticon segment paints at the fixed emoticonWidth, whatever text the code had.
        assertEquals(TextSegment.emoticonWidth, ((TextSegment)message.segments.elementAt(1)).paint(graphics, 0, 0, 10, 0));
        assertEquals(Fonts.textFont.stringWidth(" there"), ((TextSegment)message.segments.elementAt(2)).paint(graphics, 0, 0, 10, 0));
    }

    /** A command is one line; its fields split at '|', the last keeping any further '|'. */
    @Test
    public void commandsSplitIntoLinesAndFields() throws Exception {
        // "2|T|A|x|y\n" is 10 bytes and "1|B|z" is 5. The zero byte after them ends the second
        // command and is not consumed.
        byte[] packet = "2|T|A|x|y\n1|B|z\0junk".getBytes("UTF-8");
        CommandParser first = new CommandParser();
        int used = first.parse(packet, 0);
        // prepare is called after parse and before kind or fields are read.
        first.prepare();
        assertEquals(10, used);
        assertEquals(2, first.kind);
        // The kind-2 command gives four fields, and its last keeps "x|y" whole; the kind-1 command
        // below gives three.
        assertArrayEquals(new String[] {"2", "T", "A", "x|y"}, first.fields);
        CommandParser second = new CommandParser();
        assertEquals(5, second.parse(packet, used));
        second.prepare();
        assertArrayEquals(new String[] {"1", "B", "z"}, second.fields);
        // The second parse stopped right at the zero byte, so the byte at used + 5 is still 0.
        assertEquals(0, packet[used + 5]);
    }
}
