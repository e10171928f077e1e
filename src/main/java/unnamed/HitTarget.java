package unnamed;

/**
 * A page element that a tap or the cursor can land on.
 */
public interface HitTarget {
}
