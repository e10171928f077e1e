package unnamed;

/**
 * A page element whose activation names an action instead of an address.
 */
public interface ActionSource {
}
