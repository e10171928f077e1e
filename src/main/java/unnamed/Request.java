package unnamed;

import java.util.Hashtable;

/**
 * A navigation started by a link or a submit: the address, the name of the parameter that started
 * it, and the form fields it renames. A request with overrides sends only the fields it renames.
 */
public class Request {
    public final String url;
    public final String paramName;
    private final Hashtable overrides;

    public Request(String url, String paramName, Hashtable overrides) {
        this.url = url;
        this.paramName = paramName;
        this.overrides = overrides;
    }

    public final boolean hasOverrides() {
        // Only a request built with a table has overrides.
        return this.overrides != null;
    }

    public final String override(String name) {
        // Call only when hasOverrides is true; with no table this throws NullPointerException.
        return (String)this.overrides.get(name);
    }
}
