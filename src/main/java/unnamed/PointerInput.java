package unnamed;

/**
 * Queues pointer events from the event thread for the game loop. Types: 1 press, 2 release,
 * 3 drag. dx and dy are the move since the event before.
 */
public final class PointerInput {
    /**
     * 48 ints hold 16 events of three values each; posts beyond that are dropped.
     */
    private final int[] queue = new int[48];
    private int count;
    public int x;
    public int y;
    public int dx;
    public int dy;

    public final synchronized void post(int x, int y, byte type) {
        // count moves in steps of 3, so this check leaves room for all three values.
        if (this.count < this.queue.length) {
            this.queue[this.count++] = x;
            this.queue[this.count++] = y;
            this.queue[this.count++] = type;
        }
    }

    /**
     * Takes the next event and sets x, y, dx and dy from it; 0 when the queue is empty.
     */
    public final synchronized int getEventType() {
        if (this.count == 0) {
            return 0;
        }
        // The move is measured from the previous event taken; the first event is measured from
        // 0,0.
        this.dx = this.queue[0] - this.x;
        this.dy = this.queue[1] - this.y;
        this.x = this.queue[0];
        this.y = this.queue[1];
        int type = this.queue[2];
        this.count -= 3;
        // The remaining events shift to the front, so events come out in the order they were
        // posted.
        System.arraycopy(this.queue, 3, this.queue, 0, this.count);
        return type;
    }
}
