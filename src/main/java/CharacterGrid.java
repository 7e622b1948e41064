/*
 * Draws the characters of the string from text(0) as a seven-column grid in a white outlined box
 * centered near the bottom of the screen. handleKey reads the shared action value and changes
 * selected, which the next drawScreen highlights; it returns false for keys it does not handle so
 * the caller can act on them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CharacterGrid extends BaseScreen {
    final public static String CHARSET = text(0);

    public int selected = 0;

    private int charCount = CHARSET.length();
    private int columns = 7;

    CharacterGrid() {
    }

    public final void drawScreen(Graphics g) {
        int buttonSize = fontHeight(1);
        // Spacing is at most 1 pixel; for a 176-pixel screen and a 16-pixel font, (176 - 2 - 112)
        // / 16 = 3 is capped to 1, so each cell pitch is 18 and the box 7 * 18 + 2 = 128 wide.
        int spacing = Math.min(1, (screenWidth - 2 - columns * buttonSize) / (2 * columns + 2));
        int width = columns * (buttonSize + 2 * spacing) + 2 * spacing;
        // The row count rounds up, so a partial last row still gets its own row of space.
        int rows = (charCount + columns - 1) / columns;
        int height = rows * (buttonSize + 2 * spacing) + 2 * spacing;
        int y = screenHeight - height - 2;
        int x = (screenWidth - width) / 2;

        // Draw the white box and border.
        g.setColor(0xffffff);
        g.fillRect(x, y, width, height);
        g.setColor(selectionColor);
        // Top
        g.fillRect(x + 1, y - 1, width - 2, 1);
        // Left
        g.fillRect(x - 1, y + 1, 1, height - 2);
        // Bottom
        g.fillRect(x + 1, y + height, width - 2, 1);
        // Right
        g.fillRect(x + width, y + 1, 1, height - 2);
        // Corners
        g.fillRect(x, y, 1, 1);
        g.fillRect(x + width - 1, y, 1, 1);
        g.fillRect(x, y + height - 1, 1, 1);
        g.fillRect(x + width - 1, y + height - 1, 1, 1);

        // Draw each character individually.
        for (int i = 0; i < charCount; i++) {
            int cellX = x + (i % columns) * (buttonSize + 2 * spacing) + 2 * spacing;
            int cellY = y + (i / columns) * (buttonSize + 2 * spacing) + 2 * spacing;
            // Highlight the selected character.
            if (this.selected == i) {
                g.setColor(highlightColor);
                g.fillRect(cellX - spacing, cellY - spacing,
                        buttonSize + 2 * spacing,
                        buttonSize + 2 * spacing);
            }
            g.setColor(0);
            this.drawText(g, CHARSET.charAt(i) + "",
                    cellX + buttonSize / 2 + spacing, cellY + (buttonSize + 2 * spacing - fontHeight(1)) / 2,
                    Graphics.HCENTER | Graphics.TOP, 1);
        }
    }

    public final boolean handleKey() {
        switch (action) {
            case Canvas.UP:
                // Adding (rows - 1) * columns modulo the padded grid size rows * columns steps
                // back one row with wraparound; with 40 characters, 6 rows and a 42-cell grid,
                // index 10 gives (10 + 35) % 42 = 3 and index 3 gives 38.
                this.selected = (this.selected + (this.charCount - 1) / this.columns * this.columns) % ((this.charCount + this.columns - 1) / this.columns * this.columns);
                // An index in the empty tail of the last row, such as 40 when moving up from 5,
                // snaps to the last character.
                if (this.selected >= this.charCount) {
                    this.selected = this.charCount - 1;
                }
                break;
            case Canvas.LEFT:
                this.selected = (this.selected + this.charCount - 1) % this.charCount;
                break;
            case Canvas.RIGHT:
                this.selected = (this.selected + 1) % this.charCount;
                break;
            case Canvas.DOWN:
                // Down wraps the same way; with the grid above, 35 gives 42 % 42 = 0.
                this.selected = (this.selected + this.columns) % ((this.charCount + this.columns - 1) / this.columns * this.columns);
                if (this.selected >= this.charCount) {
                    this.selected = this.charCount - 1;
                }
                break;
            default:
                return false;
        }
        return true;
    }
}
