package unnamed;

/**
 * A page element whose value is sent with a form.
 */
public interface FormField {
    /**
     * The name and value that a form sends for this element as one pair.
     */
    String name();

    String value();
}
