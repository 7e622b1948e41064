/*
 * Draws a 10 by 5 palette of 50 cells near the bottom of the screen, with a gray fill, a one-pixel
 * outline in the selection color and the cell at selected highlighted. FormScreen holds an
 * instance while its picker is open, moves selected with the arrow keys and calls drawScreen after
 * its own text, so the palette is painted over it.
 */
import javax.microedition.lcdui.Graphics;

public final class CharPicker extends BaseScreen {
    public int selected = 0;

    CharPicker() {
    }

    public final void drawScreen(Graphics g) {
        // Padding is capped at 5 and shrinks on narrow screens; at a width of 240 it is (240 - 2 -
        // 200) / 22 = 1, giving a 22-pixel cell pitch and a 10 * 22 + 2 = 222-pixel box.
        int cellPadding = Math.min(5, (screenWidth - 2 - 200) / 22);
        int boxWidth = 10 * (20 + 2 * cellPadding) + 2 * cellPadding;
        int boxHeight = 5 * (20 + 2 * cellPadding) + 2 * cellPadding;
        int boxY = screenHeight - boxHeight - 2;
        int boxX = (screenWidth - boxWidth) / 2;

        // Draw the character palette bounding box.
        g.setColor(0x888888);
        g.fillRect(boxX, boxY, boxWidth, boxHeight);
        g.setColor(selectionColor);
        // Top
        g.fillRect(boxX + 1, boxY - 1, boxWidth - 2, 1);
        // Left
        g.fillRect(boxX - 1, boxY + 1, 1, boxHeight - 2);
        // Bottom
        g.fillRect(boxX + 1, boxY + boxHeight, boxWidth - 2, 1);
        // Right
        g.fillRect(boxX + boxWidth, boxY + 1, 1, boxHeight - 2);
        // Corners
        g.fillRect(boxX, boxY, 1, 1);
        g.fillRect(boxX + boxWidth - 1, boxY, 1, 1);
        g.fillRect(boxX, boxY + boxHeight - 1, 1, 1);
        g.fillRect(boxX + boxWidth - 1, boxY + boxHeight - 1, 1, 1);

        // Draw each character individually.
        for (int i = 0; i < 50; i++) {
            int x = boxX + (i % 10) *
                    (20 + 2 * cellPadding) + 2 * cellPadding;
            int y = boxY + (i / 10) *
                    (20 + 2 * cellPadding) + 2 * cellPadding;
            // Highlight the selected character.
            if (this.selected == i) {
                g.setColor(highlightColor);
                // The highlight covers one full cell pitch, starting padding pixels before the
                // entry's corner, so neighbouring highlights would touch.
                g.fillRect(x - cellPadding, y - cellPadding,
                        20 + 2 * cellPadding,
                        20 + 2 * cellPadding);
            }
            g.setColor(0);
            this.drawIndex(g, i, x, y);
        }
    }

}
