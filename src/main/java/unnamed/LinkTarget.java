package unnamed;

/**
 * A hit target that takes the focus while it is pressed or under the cursor.
 */
public interface LinkTarget extends HitTarget {
    /**
     * Page calls this only when the focus moves to a different target, never twice for the same
     * one.
     */
    void gainFocus();

    /**
     * Called when the focus leaves this target, before the next target gains it.
     */
    void release();
}
