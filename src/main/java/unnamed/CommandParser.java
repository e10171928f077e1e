package unnamed;

/**
 * One command of a packet from the game server: a line of UTF-8 text whose fields are split at
 * '|'. "1|author|text" is a kind-1 chat message and "2|title|author|text" a kind-2 one; the last
 * field keeps any further '|'.
 */
public final class CommandParser {
    public int type;
    public int kind;
    public String[] fields = new String[0];
    private String line = "";

    /**
     * Reads the line that starts at offset and returns how many bytes it took, its newline
     * included; a zero byte or the packet's end also ends it.
     */
    public final int parse(byte[] packet, int offset) {
        int end = offset;
        while (end < packet.length && packet[end] != '\n' && packet[end] != 0) {
            ++end;
        }
        try {
            this.line = new String(packet, offset, end - offset, "UTF-8").trim();
        } catch (java.io.UnsupportedEncodingException e) {
            this.line = "";
        }
        // The newline is counted but a zero byte is not. For example, "1|a|b\n" at offset 0
        // returns 6.
        return end < packet.length && packet[end] == '\n' ? end - offset + 1 : end - offset;
    }

    public final void prepare() {
        int separator = this.line.indexOf('|');
        // The kind is 0 when the first field is not a number.
        this.kind = Config.parseInt(separator < 0 ? this.line : this.line.substring(0, separator));
        int count = this.kind == 2 ? 4 : 3;
        String[] parts = new String[count];
        int found = 0;
        int start = 0;
        // Splitting stops after count - 1 separators, so the last field keeps any further '|'. A
        // line with fewer separators gives fewer fields.
        while (found < count - 1 && (separator = this.line.indexOf('|', start)) >= 0) {
            parts[found++] = this.line.substring(start, separator);
            start = separator + 1;
        }
        parts[found++] = this.line.substring(start);
        this.fields = new String[found];
        System.arraycopy(parts, 0, this.fields, 0, found);
    }
}
