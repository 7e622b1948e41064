/*
 * Menu item that flips the shared settings[0] between 0 and 1 on FIRE, showing icon 40 for 0 and
 * 39 otherwise.
 */
import javax.microedition.lcdui.Canvas;

public final class IconToggleItem extends MenuItem {
    public IconToggleItem(String text, int height) {
        // The icon follows the shared settings[0]: 40 when it is 0, otherwise 39.
        super(text, settings[0] == 0 ? 40 : 39, -1);
    }

    @Override
    public final boolean handleKey() {
        if (action == Canvas.FIRE) {
            // 1 - x turns 0 into 1 and 1 into 0.
            settings[0] = (byte) (1 - settings[0]);
            iconId = (settings[0] == 0) ? 40 : 39;
            refresh();
            return true;
        }
        return false;
    }
    
    @Override
    public final int getActionKey() {
        return 25;
    }

}
