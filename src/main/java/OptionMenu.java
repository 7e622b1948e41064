/*
 * A popup list anchored to the bottom-left corner that sizes itself as items are added, draws them
 * with the selection highlighted and moves the selection with UP and DOWN. addItem must run before
 * drawing or key handling, since both read items and the bounds it computes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Всплывающее меню
 */
public final class OptionMenu extends BaseScreen {

    protected String[] items;
    public int selected;

    private int startX, startY, width, height;
    private int fontSize = 1;

    OptionMenu() {
        selected = 0;
    }

    private int itemHeight() {
        return Math.max(0, fontHeight(fontSize));
    }

    /**
     * Recomputes the box on every addition: width is the widest text plus 10, height is one item
     * height per entry, and the bottom sits 2 pixels above the screen edge; three 16-pixel items
     * on a 320-pixel screen give startY 270.
     */
    public final void addItem(int resId) {
        items = append(items, text(resId));
        width = 0;
        for (int i = 0; i < items.length; i++) {
            width = Math.max(width, textWidth(items[i], fontSize));
        }
        width += 10;
        height = items.length * itemHeight();
        startY = screenHeight - height - 2;
        startX = 2;
    }

    public final void drawScreen(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(startX, startY, width, height);

        final int itemHeight = itemHeight();
        g.setColor(borderColor);
        // The outline lies one pixel outside the fill, and the four fill corners get border
        // pixels, rounding the box.
        g.fillRect(startX + 1, startY - 1, width - 2, 1);
        g.fillRect(startX - 1, startY + 1, 1, height - 2);
        g.fillRect(startX + 1, startY + height, width - 2, 1);
        g.fillRect(startX + width, startY + 1, 1, height - 2);
        g.fillRect(startX, startY, 1, 1);
        g.fillRect(startX + width - 1, startY, 1, 1);
        g.fillRect(startX, startY + height - 1, 1, 1);
        g.fillRect(startX + width - 1, startY + height - 1, 1, 1);

        for (int i = 0, y = startY; i < items.length; y += itemHeight, i++) {
            if (selected == i) {
                g.setColor(highlightColor);
                g.fillRect(startX + 1, y, width - 2, itemHeight);
            }
            g.setColor(0x000000);

            drawText(g, items[i], startX + 5, y + ((itemHeight - fontHeight(fontSize)) / 2), Graphics.LEFT | Graphics.TOP, fontSize);
        }
    }

    public final boolean handleKey() {
        switch (action) {
            case Canvas.UP:
                // Adding length minus one keeps the dividend non-negative, so UP from 0 of 3 items
                // wraps to 2.
                selected = (selected + items.length - 1) % items.length;
                break;

            case Canvas.DOWN:
                selected = (selected + 1) % items.length;
                break;

            // Other keys return false, leaving them to the caller.
            default:
                return false;
        }

        return true;
    }
}
