/*
 * Shows a title and a word-wrapped body in a box centered below the title bar, with a scrollbar
 * when the text is taller than the space. All state is static: showMessage or showMessageById
 * fills it and sets the commands, drawScreen lays out the text and clamps the scroll position, and
 * handleInput moves it or calls showScreen with the stored ok or cancel target.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A screen that displays a message (generally an error but not necessarily).
 */
public final class MessageScreen extends BaseScreen {
    private static String message;
    private static String[] lines;
    private static int scrollOffset;
    private static int okScreen;
    private static int cancelScreen;
    /** Set once logged in: errors then lead back to screen 7 instead of the login. */
    public static boolean loggedIn;

    public static void showMessageById(int title, int body, int okCommand, int okScreenId, int cancelCommand, int cancelScreenId) {
        showMessage(text(title), text(body), okCommand, okScreenId, cancelCommand, cancelScreenId);
    }

    // Displays a message with the given parameters.
    public static void showMessage(String title, String body, int okCommand, int okScreenId, int cancelCommand, int cancelScreenId) {
        message = title;
        lines = wrapText(body, screenWidth - 10 - 2, 1);
        scrollOffset = 0;
        okScreen = okScreenId;
        cancelScreen = cancelScreenId;
        // Without a target screen, the matching command becomes -1, the same value passed for the
        // unused third command.
        if (okScreenId < 0) {
            okCommand = -1;
        }
        if (cancelScreenId < 0) {
            cancelCommand = -1;
        }
        setCommands(okCommand, cancelCommand, -1);
    }

    public final void drawScreen(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        this.drawTitle(g, message);

        int lineHeight = fontHeight(1) + 1;
        boolean needsScrollbar = false;
        int visibleLines = lines.length;
        int height = 1 + visibleLines * lineHeight;
        if (height > (screenHeight - topY)) {
            needsScrollbar = true;
            visibleLines = (screenHeight - 1 - topY) / lineHeight;
            height = 1 + visibleLines * lineHeight;

            // Keep the scroll offset in bounds.
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            // scrollOffset is in pixels and capped at the hidden text height; with 30 lines of 17
            // pixels, topY 40 and height 320, (320 - 1 - 40) / 17 = 16 lines fit and the cap is
            // (30 - 16) * 17 = 238.
            scrollOffset = Math.min(scrollOffset, (lines.length - visibleLines) * lineHeight);
        } else {
            scrollOffset = 0;
        }
        // This centers the box between topY and the bottom; with height 320, topY 40 and a
        // 52-pixel box, the top is (320 - 52 + 40) / 2 = 154.
        int top = (screenHeight - height + topY) / 2;

        // Draw the scrollbar, if needed.
        if (needsScrollbar) {
            this.drawScrollbar(g, top, height, scrollOffset, visibleLines * lineHeight,
                    lines.length * lineHeight);
            // The clip cuts off lines partly scrolled past the box edges, since the page step is
            // not a multiple of the line height.
            g.setClip(0, top, screenWidth, height);
        }
        g.setColor(0);

        // Draw the body text.
        int startIndex = Math.max(0, scrollOffset / lineHeight);
        int y = top - scrollOffset + startIndex * lineHeight;
        for (int i = startIndex; y < top + height && i < lines.length; i++) {
            this.drawText(g, lines[i], (screenWidth - (needsScrollbar ? 10 : 0)) / 2, y, Graphics.HCENTER | Graphics.TOP, 1);
            y += lineHeight;
        }
    }

    public final void handleInput() {
        switch (action) {
            case -7:
                showScreen(cancelScreen);
                break;
            case Canvas.FIRE:
                showScreen(okScreen);
                break;
            case Canvas.UP:
                scrollOffset = Math.max(0, scrollOffset - (screenHeight - topY - 2 * fontHeight(1)));
                break;
            case Canvas.DOWN:
                // DOWN is not bounded here; the next drawScreen clamps the offset.
                scrollOffset += screenHeight - topY - 2 * fontHeight(1);
                break;
        }
    }
}
