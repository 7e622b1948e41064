import javax.microedition.lcdui.Graphics;

// A menu item showing text wrapped over several lines so that it fits on
// the screen. It does not consume key presses.
public final class WrappedTextItem extends MenuItem {
    private String[] lines;

    public WrappedTextItem(String text) {
        // The wrap width leaves a 10-pixel margin on each side, matching the x of 10 used when
        // drawing.
        this.lines = wrapText(text, screenWidth - 2 * 10, 1);
        this.targetScreen = -1;
    }

    public final int getHeight(boolean isSelected) {
        // Each line takes the font height plus a 1-pixel gap, plus 1 overall: three 12-pixel lines
        // give 40.
        return 1 + this.lines.length * (fontHeight(1) + 1);
    }

    // Draws the wrapped lines, left-aligned.
    public final void drawItem(Graphics g, int y, int width, boolean isSelected) {
        int height = this.getHeight(isSelected);
        if (isSelected) {
            g.setColor(highlightColor);
            g.fillRect(0, y, width, height);
        }
        g.setColor(0);
        int lineHeight = fontHeight(1);
        for (int i = 0; i < this.lines.length; i++) {
            this.drawText(g, this.lines[i], 10, y, Graphics.LEFT | Graphics.TOP, 1);
            y += lineHeight + 1;
        }
    }

    public final boolean handleKey() {
        // Soft keys are set on every key, then false is returned so the list still handles the
        // key.
        setCommands(-1, currentScreen == 7 ? 19 : 45, -1);
        return false;
    }
}
