package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A node of the page tree. A plain Widget is a container that places its children left to right in
 * rows (the page body, the "br" toolbar).
 */
public class Widget {
    public BrowserView browser;
    public final Bounds bounds = new Bounds();
    public Widget parent;
    public Widget[] children = new Widget[4];
    public int childCount;
    public int preferredWidth;
    /** Line breaks in the markup before this widget. */
    public int breaks;

    public Widget(BrowserView browser) {
        this.browser = browser;
    }

    public final void add(Widget child) {
        this.insertAt(this.childCount, child);
    }

    public final void insertAfter(Widget after, Widget child) {
        int index = 0;
        // after must be a child of this widget.
        while (this.children[index] != after) {
            ++index;
        }
        this.insertAt(index + 1, child);
    }

    private void insertAt(int index, Widget child) {
        // Doubles the array when full: 4 slots, then 8, then 16.
        if (this.childCount == this.children.length) {
            Widget[] grown = new Widget[this.childCount * 2];
            System.arraycopy(this.children, 0, grown, 0, this.childCount);
            this.children = grown;
        }
        // Opens the slot by shifting the later children up one; at index == childCount nothing
        // moves.
        System.arraycopy(this.children, index, this.children, index + 1, this.childCount - index);
        this.children[index] = child;
        child.parent = this;
        ++this.childCount;
    }

    /**
     * A child that is not first in its row is first laid out unbounded to learn its width. If it
     * does not fit, it is laid out in the rest of the row, where a text splits its tail off into
     * the next child; one that does not split starts a new row at the full width.
     */
    public void layout(int x, int y, int width) {
        this.bounds.setPosition(x, y);
        int right = x + width;
        int rowX = x;
        int rowY = y;
        int rowHeight = 0;
        // childCount is read on every pass, since a split inserts its tail as the next child.
        for (int index = 0; index < this.childCount; ++index) {
            Widget child = this.children[index];
            for (int line = 0; line < child.breaks; ++line) {
                // A break in an empty row still advances by the font-0 height plus 6, so repeated
                // breaks leave blank lines.
                rowY += rowHeight > 0 ? rowHeight : BrowserView.getFont(0).getHeight() + 6;
                rowX = x;
                rowHeight = 0;
            }
            if (rowX > x) {
                // Half of MAX_VALUE, so that x plus this width still fits an int.
                child.layout(rowX, rowY, Integer.MAX_VALUE / 2);
                if (child.bounds.width > right - rowX) {
                    int count = this.childCount;
                    child.layout(rowX, rowY, right - rowX);
                    // An unchanged count means the child did not split, so it moves to a new row
                    // at full width. A split child keeps its place, and its tail is laid out on
                    // the next pass.
                    if (this.childCount == count) {
                        rowY += rowHeight;
                        rowX = x;
                        rowHeight = 0;
                        child.layout(x, rowY, width);
                    }
                }
            } else {
                child.layout(x, rowY, width);
            }
            // The next child starts right of this one, on whichever row it ended.
            rowX = child.bounds.x + child.bounds.width;
            rowHeight = Math.max(rowHeight, child.bounds.height);
        }
        // The height runs from y to the bottom of the last row.
        this.bounds.setSize(width, rowY + rowHeight - y);
    }

    public void paint(Graphics g) {
        for (int index = 0; index < this.childCount; ++index) {
            this.children[index].paint(g);
        }
    }
}
