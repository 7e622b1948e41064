/*
 * On entry sets GameCanvas.layoutMode and decodes the shared imageData, then draws the image
 * centered below the title text(37). FIRE opens a two-entry OptionMenu; choosing an entry clears
 * pendingUrl and calls Game.dispatch, while action -7 closes the menu or, with none open, sets
 * nextScreen to 17.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen that shows an image decoded from the received image data.
 */
public final class SplashScreen extends BaseScreen {
    private Image image;
    private OptionMenu popup;

    public final void onEnter() {
        GameCanvas.layoutMode = 2;
        try {
            // A failed decode, including a null imageData whose length read throws, is caught and
            // leaves image as it was.
            this.image = Image.createImage(imageData, 0, imageData.length);
        } catch (Exception e) {
            // just don't load the image
        }
    }

    public final void drawScreen(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (this.image != null) {
            g.drawImage(this.image, screenWidth / 2, (topY + screenHeight) / 2,
                    Graphics.HCENTER | Graphics.VCENTER);
        }
        this.drawTitle(g, text(37));
        if (this.popup != null) {
            this.popup.drawScreen(g);
        }
    }

    // Handle user keypresses.
    public final void handleInput() {
        if (this.popup != null) {
            if (!this.popup.handleKey()) {
                switch (action) {
                    case -7:
                        this.popup = null;
                        break;
                    case Canvas.FIRE:
                        pendingUrl = null;
                        Game.dispatch(11, 0, this.popup.selected == 0 ? null : "application");
                        this.popup = null;
                }
            }
        } else {
            switch (action) {
                case -7:
                    nextScreen = 17;
                    break;
                case Canvas.FIRE:
                    this.popup = new OptionMenu();
                    this.popup.addItem(79);
                    this.popup.addItem(80);
                    break;
            }
        }

        // The commands are set after every key so they match whether the popup is open.
        if (this.popup != null) {
            setCommands(25, 45, -1);
        } else {
            setCommands(78, 45, -1);
        }
    }
}
