/*
 * A list row with an icon and a label that holds a URL. FIRE opens a two-entry OptionMenu; while
 * it is open it gets keys first, and FIRE on an entry puts the URL in the shared pendingUrl and
 * calls Game.dispatch.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class LinkItem extends MenuItem {
    private String url;

    LinkItem(String label, String url, String linkData) {
        this.label = label;
        this.url = url;
    }

    public final void drawItem(Graphics g, int y, int width, boolean isSelected) {
        int iconHeight = iconHeight(32);
        // The row is 2 pixels taller than the larger of the icon and text heights, with both
        // centered in it.
        int height = Math.max(iconHeight, fontHeight(1)) + 2;
        if (isSelected) {
            g.setColor(highlightColor);
            g.fillRect(0, y, width, height);
        }
        g.setColor(0);
        this.drawIcon(g, 32, 10, y + (height - iconHeight) / 2, Graphics.LEFT | Graphics.TOP);
        // The label starts 10 pixels right of the icon, which sits at x = 10, and the remaining
        // row width goes to drawText as its last argument.
        this.drawText(g, this.label, 20 + iconWidth(32), y + (height - fontHeight(1)) / 2, Graphics.LEFT | Graphics.TOP, 1, width - 20 - iconWidth(32));
    }

    public final boolean handleKey() {
        if (this.popup != null) {
            if (!this.popup.handleKey()) {
                switch (action) {
                    case -7:
                        this.popup = null;
                        break;
                    case Canvas.FIRE:
                        // The file's URL becomes the pending URL and image data is cleared before
                        // dispatch. The first option passes null; any other passes "application".
                        pendingUrl = this.url;
                        imageData = null;
                        Game.dispatch(11, 0, this.popup.selected == 0 ? null : "application");
                        this.popup = null;
                }
            }
            // While the popup is open every key is consumed, so the list holding this item never
            // acts on it.
            return true;
        } else {
            switch (action) {
                case Canvas.FIRE:
                    this.popup = new OptionMenu();
                    this.popup.addItem(79);
                    this.popup.addItem(80);
                    setCommands(25, 45, -1);
                    return true;
                default:
                    return false;
            }
        }
    }

    public final int getActionKey() {
        return 78;
    }
}
