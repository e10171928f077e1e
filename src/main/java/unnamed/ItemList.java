/*
 * Shows a drop-down list for a MenuItems. open copies the options and current selection and places
 * the list just below the menu item's bounds, with a window of at most maxVisible rows. Scrolling
 * moves the selection, and clampRange keeps both the selection and the window in range. select and
 * handlePointer write the choice back to items.selectedIndex and close the list. BrowserView
 * routes its input here while active is true and paints it over the page.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemList {
    private int selectedIndex;
    private int firstVisible;
    private int visibleCount;
    private int itemCount;
    private MenuItems items;
    public boolean active;
    private final Bounds bounds = new Bounds();
    private BrowserView owner;

    public ItemList(BrowserView owner) {
        this.owner = owner;
    }

    public final void open(MenuItems items, int maxVisible, Font font) {
        this.items = items;
        this.firstVisible = 0;
        this.itemCount = this.items.options.length;
        // Example: 10 options with maxVisible 3 gives 3 rows; 2 options give 2.
        this.visibleCount = maxVisible < this.itemCount ? maxVisible : this.itemCount;
        this.selectedIndex = items.selectedIndex;
        this.clampRange();
        this.bounds.copyPosition(items.bounds);
        this.bounds.move(0, items.bounds.height);
        // The height is one font line per visible row, so handlePointer can map y back to a row.
        this.bounds.setSize(items.bounds.width, font.getLineHeight() * this.visibleCount);
        this.active = true;
    }

    private void close() {
        this.items = null;
        this.active = false;
    }

    public final void handlePointer(int x, int y) {
        if (this.bounds.containsPoint(x, y)) {
            Font font = BrowserView.getFont(2);
            int offsetY = y - this.bounds.y;
            // Example: line height 12 and a tap 30 px below the top gives row 2, so firstVisible+2
            // is chosen. Because the bounds span only visibleCount lines, the row stays in range.
            this.selectedIndex = this.firstVisible + offsetY / font.getLineHeight();
            this.select();
        }
    }

    public final void select() {
        this.items.selectedIndex = this.selectedIndex;
        this.close();
    }

    public final void scroll(int delta) {
        if (delta > 0) {
            this.scrollDown();
        } else {
            if (delta < 0) {
                this.scrollUp();
            }

        }
    }

    public final void scrollUp() {
        --this.selectedIndex;
        this.clampRange();
    }

    public final void scrollDown() {
        ++this.selectedIndex;
        this.clampRange();
    }

    /**
     * Example: with 3 rows showing 0..2, moving to index 3 sets firstVisible to 1, so rows 1..3
     * are shown.
     */
    private void clampRange() {
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        } else if (this.selectedIndex >= this.itemCount) {
            this.selectedIndex = this.itemCount - 1;
        }

        if (this.selectedIndex < this.firstVisible) {
            this.firstVisible = this.selectedIndex;
        } else if (this.selectedIndex >= this.firstVisible + this.visibleCount) {
            this.firstVisible = this.selectedIndex - this.visibleCount + 1;
        }

    }

    public final void paint(Graphics graphics) {
        if (this.active) {
            int lastVisible = this.firstVisible + this.visibleCount;
            int y = this.bounds.y;
            int x = this.bounds.x;
            int width = this.bounds.width;
            int itemHeight = this.items.getItemHeight() - 2;
            // The clip is one row taller than the rows drawn.
            graphics.setClip(x, y, width, itemHeight * (lastVisible - this.firstVisible + 1));
            String[] labels = this.items.options;
            Font font = BrowserView.getFont(2);
            font.setColor(0);

            for(int index = this.firstVisible; index < lastVisible; ++index) {
                Renderer.drawSelection(graphics, x + 3, y, width - 6, itemHeight, index == this.selectedIndex);
                font.drawString(labels[index], x + 9, y + 3, 0, graphics);
                y += itemHeight;
            }

        }
    }
}
