import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Row of two buttons labelled text(81) and text(82). firstSelected is static, so all instances
 * share which button is chosen.
 */
public final class ChoiceItem extends MenuItem {
    public static boolean firstSelected = true;
    private static int fontSize = 1;

    private static int boxHeight() {
        // Row height is text height plus 4 px; a 16 px font gives a 20 px row and 18 px buttons.
        return Math.max(0, BaseScreen.fontHeight(fontSize) + 4);
    }

    @Override
    public final void drawItem(Graphics g, int y, int width, boolean selected) {
        if (selected) {
            g.setColor(highlightColor);
            g.fillRect(0, y, width, boxHeight());
        }

        // sizing
        int h = boxHeight() - 2;  // button height inset by 1 px top/bottom
        y += 1;

        // button labels
        String[] labels = {BaseScreen.text(81), BaseScreen.text(82)};
        int x = 4; // left padding

        for (int i = 0; i < labels.length; i++) {
            // button fill color
            int fillColor = firstSelected == (i == 0) ? 0x888888 : normalColor;
            g.setColor(fillColor);

            // button width includes text width + padding
            int tw = BaseScreen.textWidth(labels[i], fontSize);
            int bw = tw + 8; // 4px horizontal padding
            g.fillRect(x, y, bw, h);

            // border effect
            g.fillRect(x - 1, y + 1, 1, h - 2);
            g.fillRect(x + bw, y + 1, 1, h - 2);

            // text color
            g.setColor(0xFFFFFF);
            BaseScreen.drawText(g, labels[i], x + 4, y + (h - BaseScreen.fontHeight(fontSize)) / 2, Graphics.LEFT | Graphics.TOP, fontSize);

            x += bw + 4; // padding between buttons
        }
    }

    @Override
    public final boolean handleKey() {
        // toggle on select, or on left/right towards the other button
        if (action == Canvas.FIRE ||
            (action == Canvas.LEFT && !firstSelected) ||
            (action == Canvas.RIGHT && firstSelected)) {
            firstSelected = !firstSelected;
            // Every toggle also requests a switch to the screen given by this item's index.
            BaseScreen.nextScreen = currentScreen;
            return true;
        }
        // Left/right that change nothing are still reported as handled.
        if (action == Canvas.LEFT || action == Canvas.RIGHT) return true;
        return false;
    }

    @Override
    public final int getActionKey() {
        return 25;
    }

}
