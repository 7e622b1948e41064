/*
 * Builds a bar of seven tabs, each a plain MenuItem with a label, icon id and target screen, five
 * of them also carrying a count from the shared counters, and draws them in equal slots across the
 * full screen width. A key the selected tab does not consume is handled here, and by default a tab
 * consumes only FIRE, opening its target screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// A horizontal tab bar of icon items. Left and right move the selected tab;
// other keys are passed to the selected item first.
public final class ItemList extends MenuItem {
    public MenuItem[] items;
    private int selectedIndex;

    public ItemList() {
        // The counts are ints copied into each item when the bar is built, so later changes to the
        // shared counters appear only in a newly built bar.
        this.addItem(new MenuItem(text(42), 35, 7));
        this.addItem(new MenuItem(text(38), 25, 13, unreadCount, true));
        this.addItem(new MenuItem(format(text(66), "<1>", blockedCount), 36, 108, blockedCount, true));
        this.addItem(new MenuItem(format(text(65), "<1>", friendCount), 30, 107, friendCount));
        this.addItem(new MenuItem(format(text(63), "<1>", newFriendCount), 21, 105, newFriendCount));
        this.addItem(new MenuItem(format(text(64), "<1>", requestCount), 29, 106, requestCount));
        this.addItem(new MenuItem(text(41), 27, 114));
        this.selectedIndex = 0;
    }

    private void addItem(MenuItem item) {
        if (this.items == null) {
            this.items = new MenuItem[1];
        } else {
            // The array grows by exactly one slot per call, so items.length equals the number of
            // tabs added.
            MenuItem[] itemArray = new MenuItem[this.items.length + 1];
            System.arraycopy(this.items, 0, itemArray, 0, this.items.length);
            this.items = itemArray;
        }
        this.items[this.items.length - 1] = item;
    }

    // When selected, the bar grows by one text line to show the selected
    // item's label.
    public final int getHeight(boolean isSelected) {
        if (isSelected) {
            return Math.max(0, this.iconHeight(56) + 2) + fontHeight(1) + 1;
        } else {
            return Math.max(0, this.iconHeight(56) + 2);
        }
    }

    // Draws the bar, highlighting the selected tab and the label area when
    // the bar itself is selected.
    public final void drawItem(Graphics g, int y, int width, boolean isSelected) {
        int height = Math.max(0, this.iconHeight(56) + 2);
        g.setColor(0xec8600);
        g.fillRect(0, y, screenWidth, height);
        if (isSelected) {
            g.setColor(0xb84819);
            // Each tab gets an equal integer share of the width; with 240 pixels and 7 tabs, tab 2
            // starts at 2 * 240 / 7 = 68 and is 240 / 7 = 34 wide.
            g.fillRect(this.selectedIndex * screenWidth / this.items.length, y, screenWidth / this.items.length, height);
            g.fillRect(0, y + height, width, this.getHeight(isSelected) - height);
        }
        for (int index = 0; index < this.items.length; index++) {
            // Icons are centered at (2i + 1) * W / 2 / n, the middle of slot i, with the slot's
            // right edge (i + 1) * W / n as x2; for W = 240 and n = 7, tab 0 is centered at 17
            // with its edge at 34.
            this.items[index].drawCenteredItem(g, (index * 2 + 1) * screenWidth / 2 / this.items.length, y, (index + 1) * screenWidth / this.items.length, isSelected && this.selectedIndex == index);
        }
    }

    public final boolean handleKey() {
        if (!this.items[this.selectedIndex].handleKey()) {
            switch (action) {
                case Canvas.LEFT:
                    // Adding length - 1 instead of subtracting 1 keeps the modulo non-negative, so
                    // LEFT from tab 0 wraps to tab 6.
                    this.selectedIndex = (this.selectedIndex + this.items.length - 1) % this.items.length;
                    break;
                case Canvas.RIGHT:
                    this.selectedIndex = (this.selectedIndex + 1) % this.items.length;
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    public final int getActionKey() {
        return 25;
    }
}
