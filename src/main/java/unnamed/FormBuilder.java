/*
 * Builds the body of a form request from fields collected with add and data set by addBytes or the
 * constructor. build picks the format: multipart whenever data is set, even with no named fields;
 * urlencoded when there are only fields; and no body otherwise. payload and encoding hold the
 * result until reset, and clear empties the fields and the data before the form is reused.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Collects form fields and builds the request body: urlencoded, or multipart once bytes are added.
 * With nothing collected there is no body and the request is a plain GET.
 */
public final class FormBuilder {
    /**
     * Separates the multipart parts; each part starts with "--" and this string, and the body ends
     * with "--" on both sides of it.
     */
    private static final String BOUNDARY = "----formboundary7d91";
    public byte[] payload;
    public String encoding;
    /** Binary data attached to the form, sent as a file part. */
    public byte[] data;
    private String dataName;
    private final Vector names = new Vector();
    private final Vector values = new Vector();

    /**
     * Data given here makes build produce multipart with a null part name until addBytes sets one.
     */
    public FormBuilder(byte[] data) {
        this.data = data;
    }

    public final void clear() {
        this.names.removeAllElements();
        this.values.removeAllElements();
        this.data = null;
        this.dataName = null;
    }

    /**
     * Forgets the built body once it has been queued.
     */
    public final void reset() {
        this.payload = null;
        this.encoding = null;
    }

    public final void add(String name, String value) {
        // Fields with a null name are skipped; the value is not checked.
        if (name != null) {
            this.names.addElement(name);
            this.values.addElement(value);
        }
    }

    public final void addBytes(String name, byte[] bytes) {
        this.dataName = name;
        this.data = bytes;
    }

    public final void build() {
        try {
            // Text fields are written first as their own parts, then the data as a file part whose
            // name and filename are both dataName.
            if (this.data != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int index = 0; index < this.names.size(); ++index) {
                    out.write(utf8("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + this.names.elementAt(index) + "\"\r\n\r\n" + this.values.elementAt(index) + "\r\n"));
                }
                out.write(utf8("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + this.dataName + "\"; filename=\"" + this.dataName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n"));
                out.write(this.data);
                out.write(utf8("\r\n--" + BOUNDARY + "--\r\n"));
                this.payload = out.toByteArray();
                this.encoding = "multipart/form-data; boundary=" + BOUNDARY;
            } else if (this.names.size() > 0) {
                StringBuffer body = new StringBuffer();
                for (int index = 0; index < this.names.size(); ++index) {
                    if (index > 0) {
                        body.append('&');
                    }
                    body.append(urlEncode((String)this.names.elementAt(index))).append('=').append(urlEncode((String)this.values.elementAt(index)));
                }
                this.payload = utf8(body.toString());
                this.encoding = "application/x-www-form-urlencoded";
            } else {
                // With nothing collected, payload and encoding become null and the request goes as
                // a plain GET.
                this.reset();
            }
        } catch (Exception e) {
            // A failure is only printed, and payload and encoding stay as they were before this
            // call.
            e.printStackTrace();
        }
    }

    private static byte[] utf8(String text) throws UnsupportedEncodingException {
        return text.getBytes("UTF-8");
    }

    private static String urlEncode(String text) throws UnsupportedEncodingException {
        byte[] bytes = utf8(text);
        StringBuffer out = new StringBuffer();
        for (int index = 0; index < bytes.length; ++index) {
            int b = bytes[index] & 0xFF;
            // Letters, digits and "-_.*" are kept, a space becomes '+', and every other UTF-8 byte
            // becomes '%' and two uppercase hex digits, high nibble first; for example, '&'
            // becomes "%26" and 'é' becomes "%C3%A9".
            if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || b == '-' || b == '_' || b == '.' || b == '*') {
                out.append((char)b);
            } else if (b == ' ') {
                out.append('+');
            } else {
                out.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return out.toString();
    }
}
