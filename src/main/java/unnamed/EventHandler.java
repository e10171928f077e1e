package unnamed;

/**
 * Receives the actions that pages raise.
 */
public interface EventHandler {
    /**
     * For a link, value is its address without the leading '#'.
     */
    void dispatch(ActionSource source, int type, String value);
}
