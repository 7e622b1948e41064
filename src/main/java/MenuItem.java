import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Base row type for lists and the tab bar. It holds the icon, label, badge count and target
 * screen; subclasses replace the drawing and key handling.
 */
public class MenuItem extends BaseScreen {
    public int iconId;
    protected String label;
    protected boolean blinking = false;
    private boolean animated = false;
    protected int targetScreen;
    public int badgeCount = 0;
    public int color = 0;
    public OptionMenu popup;

    public MenuItem() {
    }

    public MenuItem(String label, int iconId, int targetScreen) {
        this.initialize(label, iconId, targetScreen, 0, false, false);
    }

    public MenuItem(String label, int iconId, int targetScreen, int badgeCount) {
        this.initialize(label, iconId, targetScreen, badgeCount, false, false);
    }

    public MenuItem(String label, int iconId, int targetScreen, boolean blinking, int color) {
        this.color = color;
        this.initialize(label, iconId, targetScreen, 0, false, blinking);
    }

    public MenuItem(String label, int iconId, int targetScreen, int badgeCount, boolean animated) {
        this.initialize(label, iconId, targetScreen, badgeCount, animated, false);
    }

    /**
     * All constructors set their fields here. The color field is not touched here, so the
     * constructor that takes a color assigns it separately.
     */
    private void initialize(String label, int iconId, int targetScreen, int badgeCount,
                            boolean animated, boolean blinking) {
        this.label = label;
        this.iconId = iconId;
        this.targetScreen = targetScreen;
        this.badgeCount = badgeCount;
        this.blinking = blinking;
        this.animated = animated;
    }

    // Returns the rendered height of this item in pixels. The selected and
    // unselected heights may differ, e.g. when the selection expands a row
    // to reveal a label underneath the icon.
    public int getHeight(boolean isSelected) {
        return 26;
    }

    // Draws a list row with an icon on the left and the label to its right.
    public void drawItem(Graphics g, int y, int width, boolean isSelected) {
        int height = this.getHeight(isSelected);
        if (isSelected) {
            g.setColor(highlightColor);
            g.fillRect(0, y, width, height);
        }
        g.setColor(this.color);
        // The icon is centered vertically in the row. With the fixed height of 26 and a 16-pixel
        // icon, its top is y + 5.
        this.drawIcon(g, this.iconId, 10, y + (height - this.iconHeight(this.iconId)) / 2, Graphics.LEFT | Graphics.TOP);
        if (this.blinking) {
            this.drawIcon(g, 62, 10 + this.iconWidth(this.iconId) + 5, y + height, Graphics.RIGHT | Graphics.BOTTOM);
        }
        // The label starts 20 pixels past the icon width. Its maximum width is cut by the same
        // amount so the text stops at the row's right edge.
        this.drawText(g, this.label, 20 + this.iconWidth(this.iconId), y + (height - fontHeight(1)) / 2, Graphics.LEFT | Graphics.TOP, 1, width - 20 - this.iconWidth(this.iconId));
    }

    // Draws an icon centered at x1, used by the bottom tab bar. The blinking
    // indicator and the badge are right-aligned at x2; when selected, the
    // label is drawn below the icon.
    public final void drawCenteredItem(Graphics g, int x1, int y, int x2, boolean isSelected) {
        // The tab bar draws the icon 21 ids past iconId, not iconId itself.
        int icon = this.iconId + 21;
        // This height must match ItemList's bar height so icons, badges and labels line up with
        // the highlighted cell.
        int height = Math.max(0, this.iconHeight(56) + 2);
        this.drawIcon(g, icon, x1, y + height / 2, Graphics.HCENTER | Graphics.VCENTER);
        // The indicator is shown for 10 ticks, then hidden for 10.
        if (this.blinking && (frameCount / 10) % 2 == 0) {
            this.drawIcon(g, 63, x2, y + (height + this.iconHeight(icon)) / 2, Graphics.RIGHT | Graphics.BOTTOM);
        }
        this.drawBadge(g, x2, y + (height - this.iconHeight(icon)) / 2, Graphics.TOP | Graphics.RIGHT);
        if (isSelected) {
            g.setColor(0xffffff);
            int labelWidth = this.textWidth(this.label, 1);
            // Center the label under the icon, then clamp it 1 pixel inside each screen edge. If
            // the label is wider than the screen, the second clamp wins.
            x1 = x1 - labelWidth / 2;
            if (x1 < 1) {
                x1 = 1;
            }
            if (x1 > screenWidth - labelWidth - 1) {
                x1 = screenWidth - labelWidth - 1;
            }
            this.drawText(g, this.label, x1, y + height + 1, Graphics.LEFT | Graphics.TOP, 1);
        }
    }

    // Draws a numbered badge overlay (e.g. unread count) at the given anchor.
    public final void drawBadge(Graphics g, int x, int y, int anchor) {
        // Zero or negative counts draw nothing.
        if (this.badgeCount <= 0) {
            return;
        }
        int badgeWidth = this.iconWidth(62);
        int badgeHeight = this.iconHeight(62);
        // The anchor is converted to a top-left position by hand, because the badge is drawn with
        // LEFT | TOP afterwards.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= badgeWidth / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= badgeWidth;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= badgeHeight / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= badgeHeight;
        }
        if (this.animated) {
            // This bounces the badge on a 20-frame cycle. With t = frameCount % 20 the lift is 0, 1, 2,
            // 3, 2, 1 for t = 0..5, and 0 from t = 6 on.
            y -= Math.max(0, 3 - Math.abs(frameCount % 20 - 3));
        }
        this.drawIcon(g, 62, x, y, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xffffff);
        this.drawText(g, this.badgeCount + "", x + (badgeWidth / 2 + 1), y + (badgeHeight - fontHeight(0)) / 2 + 1, Graphics.HCENTER | Graphics.TOP, 0);
    }

    // Defaults to dispatching the item's target screen. Subclasses typically
    // override this entirely to provide their own behavior.
    public boolean handleKey() {
        // Only FIRE is consumed. Other keys return false so the containing list can act on them.
        if (action == Canvas.FIRE) {
            showScreen(this.targetScreen);
            return true;
        }
        return false;
    }

    public int getDefaultCommand() {
        return -1;
    }

    public int getActionKey() {
        // Items without a positive target screen report no action command (-1).
        return this.targetScreen > 0 ? 25 : -1;
    }

}
