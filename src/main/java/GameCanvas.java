/*
 * Holds the active screen and switches between screens by numeric id, paints it with a bottom
 * soft-key bar and a busy spinner, and turns raw key codes into actions. switchScreen reads
 * BaseScreen.nextScreen. It either configures MessageScreen for message ids or builds the matching
 * screen class, and records the result in a history array. KeyPressed stores the key time, code
 * and mapped action in BaseScreen statics, where the frame loop and the screens read them.
 * showNotify and hideNotify toggle Application.paused, which stops input handling and repainting
 * in the loop.
 */
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends BaseCanvas {

    /**
     * Screen that receives input and paints; replaced only inside switchScreen.
     */
    public static BaseScreen screen;
    public static boolean running;
    /**
     * History of screens indexed by screenIndex; grows one slot at a time, and entries after the
     * current index are cleared.
     */
    public static BaseScreen[] screens;
    /**
     * Starts at -1 so the first switch stores its screen at index 0.
     */
    public static int screenIndex = -1;
    public static int layoutMode;
    /**
     * Time of the last KeyPressed; read by the frame loop for repeat delays and by InputField for
     * long presses.
     */
    public static long lastKeyTime;
    /**
     * True after a release or reset; makes the frame loop wait 800 ms instead of 100 ms before
     * repeating a held key.
     */
    public static boolean keyIdle;
    private boolean flag;

    public GameCanvas() {
        flag = true;
    }

    /**
     * Precondition: BaseScreen.nextScreen holds the target id. Called by the Application
     * constructor and by the frame loop when nextScreen is 0 or more and Game is not busy.
     */
    public static void switchScreen() {
        // Clears held keys so a key still down does not repeat into the new screen, and restarts
        // the frame count for the new screen.
        resetKeys();
        BaseScreen.frameCount = 0;

        // Id 1 only sets quit and returns before the current screen is released or replaced, so
        // the loop ends with the old screen.
        if (BaseScreen.nextScreen == 1) {
            Application.quit = true;
            return;
        }

        // On the first switch there is no screen yet, so nothing is released.
        if (screen != null) {
            BaseScreen.release();
        }

        screenIndex++;

        // nextScreen goes back to -1 so the loop does not switch again on the next frame.
        BaseScreen.currentScreen = BaseScreen.nextScreen;
        BaseScreen.nextScreen = -1;
        boolean handled = false;

        // Check for system messages
        switch (BaseScreen.currentScreen) {
            case 2:
                MessageScreen.showMessageById(27, 28, 29, 100, 30, 101);
                handled = true;
                break;

            case 3:
                // The fourth argument is 7 only when MessageScreen.loggedIn is set.
                MessageScreen.showMessageById(31, 32, 35, MessageScreen.loggedIn ? 7 : 0, -1, -1);
                handled = true;
                break;

            case 4:
                MessageScreen.showMessageById(31, 33, 35, 0, -1, -1);
                handled = true;
                break;

            case 5:
                MessageScreen.showMessageById(31, 106, 35, 0, -1, -1);
                handled = true;
                break;

            case 6:
                // Text 34 has <1> and <2> placeholders, filled with Game's error_code and
                // error_msg texts.
                String err = MessageScreen.text(34);
                err = MessageScreen.replace(err, "<1>", Game.text("error_code"));
                err = MessageScreen.replace(err, "<2>", Game.text("error_msg"));
                MessageScreen.showMessage(MessageScreen.text(31), err, 35, MessageScreen.loggedIn ? 7 : 0, -1, -1);
                handled = true;
                break;

            case 15:
                MessageScreen.showMessageById(71, 72, 29, 116, 30, 111);
                handled = true;
                break;

            case 16:
                MessageScreen.showMessageById(73, 74, 29, 117, 30, 111);
                handled = true;
                break;

            case 18:
                MessageScreen.showMessageById(31, 76, 35, 7, -1, -1);
                handled = true;
                break;

            case 19:
                MessageScreen.showMessageById(31, 77, 35, 7, -1, -1);
                handled = true;
                break;

            case 23:
                MessageScreen.showMessageById(31, 94, 35, 7, -1, -1);
                handled = true;
                break;

            case 24:
                // Set after the increment above, so this screen is stored at index 0 and every
                // later history entry is cleared below.
                screenIndex = 0;
                MessageScreen.showMessageById(101, 102, 103, 0, 19, 1);
                handled = true;
                break;

            case 25:
                MessageScreen.showMessageById(19, 104, 29, 1, 30, 111);
                handled = true;
                break;

            case 26:
                String termsMsg = MessageScreen.text(105);
                // MIDlet-Version is read from the application descriptor properties.
                termsMsg = MessageScreen.replace(termsMsg, "<1>", Application.instance.getAppProperty("MIDlet-Version"));
                termsMsg = MessageScreen.replace(termsMsg, "<2>", Game.appName);
                MessageScreen.showMessage(MessageScreen.text(101), termsMsg, 29, 110, 30, 112);
                handled = true;
                break;

            case 27:
                MessageScreen.showMessage(MessageScreen.text(31),
                        MessageScreen.text(109), 35, MessageScreen.loggedIn ? 7 : 0, -1, -1);
                handled = true;
                break;

            case 28:
                MessageScreen.showMessage(MessageScreen.text(31),
                        MessageScreen.text(110), 35, MessageScreen.loggedIn ? 7 : 0, -1, -1);
                handled = true;
                break;

            case 29:
                MessageScreen.showMessage(MessageScreen.text(31),
                        MessageScreen.text(111), 35, MessageScreen.loggedIn ? 7 : 0, -1, -1);
                handled = true;
                break;

            case 30:
                MessageScreen.showMessage(MessageScreen.text(31),
                        MessageScreen.text(112), 35, MessageScreen.loggedIn ? 7 : 0, -1, -1);
                handled = true;
                break;

            case 31:
                MessageScreen.showMessage(MessageScreen.text(31),
                        MessageScreen.text(113), 35, MessageScreen.loggedIn ? 7 : 0, -1, -1);
                handled = true;
                break;

            case 32:
                String updateMsg = MessageScreen.text(115);
                updateMsg = MessageScreen.replace(updateMsg, "<1>", Application.instance.getAppProperty("MIDlet-Version"));
                MessageScreen.showMessage(MessageScreen.text(114), updateMsg, 35, 0x6F, -1, -1);
                handled = true;
                break;
        }

        // Message ids get a fresh MessageScreen after the static setup above; other ids pick a
        // screen class by id.
        if (handled) {
            screen = new MessageScreen();
        } else {
            switch (BaseScreen.currentScreen) {
                case 0:
                    screen = new LoginScreen();
                    break;

                case 1: // quit
                    Application.quit = true;
                    break;

                case 7:
                case 9:
                case 11:
                case 12:
                case 13:
                case 14:
                case 21:
                case 22:
                    screen = new ListScreen();
                    break;

                case 8:
                case 10:
                    screen = new FormScreen();
                    break;

                case 17:
                    screen = new CameraScreen();
                    break;

                case 20:
                    screen = new SplashScreen();
                    break;

                // Unlisted ids leave screen pointing at the previous object, which then takes the
                // new id and is entered again.
                default:
                    break;
            }
        }

        // Each screen is tagged with its id and then entered.
        screen.type = BaseScreen.currentScreen;
        screen.onEnter();

        // Add to screens array
        if (screens == null || screenIndex >= screens.length) {
            BaseScreen[] newScreens = screens;
            if (newScreens == null) {
                newScreens = new BaseScreen[1];
            } else {
                BaseScreen[] temp = new BaseScreen[newScreens.length + 1];
                System.arraycopy(newScreens, 0, temp, 0, newScreens.length);
                newScreens = temp;
            }
            newScreens[newScreens.length - 1] = null;
            screens = newScreens;
        }

        // Nulling entries past the index drops history beyond the current position, e.g. after
        // case 24 resets it to 0.
        screens[screenIndex] = screen;
        for (int i = screenIndex + 1; i < screens.length; i++) {
            screens[i] = null;
        }
    }

    /**
     * The size is read once, on the first paint after frameCount passes 1. screenHeight leaves
     * room for the soft-key bar: height 320 and fontHeight(2) 20 give screenHeight 300, with the
     * bar on rows 300 to 319.
     */
    public final void paint(Graphics g) {
        // Any exception while painting is caught and dropped, leaving that frame partly drawn.
        try {
            // Initial size detection
            if (BaseScreen.height == 0) {
                if (BaseScreen.frameCount <= 1) {
                    return;
                }
                BaseScreen.screenWidth = this.getWidth();
                BaseScreen.height = this.getHeight();
                BaseScreen.screenHeight = BaseScreen.height - Math.max(0,
                        BaseScreen.fontHeight(2));
            }

            // Draw current screen
            g.setClip(0, 0, BaseScreen.screenWidth, BaseScreen.height);
            g.setColor(0x000000);
            if (screen != null) {
                screen.drawScreen(g);
            }

            // Draw soft key bar
            if (BaseScreen.currentScreen != 0
                    || LoginScreen.started) {
                g.setClip(0, 0, BaseScreen.screenWidth, BaseScreen.height);
                g.setColor(0x000000);
                g.fillRect(0, BaseScreen.screenHeight, BaseScreen.screenWidth,
                        BaseScreen.height - BaseScreen.screenHeight);
                g.setColor(0xFFFFFF);

                // Center soft key label
                if (BaseScreen.icons != null && BaseScreen.icons[0] != null) {
                    drawBottomText(g, BaseScreen.icons[0], BaseScreen.screenWidth / 2,
                            Graphics.TOP | Graphics.HCENTER);
                }

                // Right soft key label
                if (BaseScreen.icons != null && BaseScreen.icons[1] != null) {
                    drawBottomText(g, BaseScreen.icons[1], BaseScreen.screenWidth - 1,
                            Graphics.TOP | Graphics.RIGHT);
                }

                // Left soft key label
                if (BaseScreen.icons != null && BaseScreen.icons[2] != null) {
                    drawBottomText(g, BaseScreen.icons[2], 1,
                            Graphics.TOP | Graphics.LEFT);
                }
            }

            // Draw loading spinner
            if (Game.busy) {
                BaseScreen.drawIcon(g, 64 + BaseScreen.frameCount % 12,
                        BaseScreen.screenWidth / 2, BaseScreen.height / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
            }

        } catch (Exception e) {
		}
    }

    /**
     * Centres a font-2 label vertically in the bar. Since the bar is exactly fontHeight(2) tall, y
     * works out to screenHeight, e.g. (300 + 320 - 20) / 2 = 300.
     */
    private static void drawBottomText(Graphics g, String text, int x, int anchor) {
        BaseScreen.drawText(g, text, x,
                (BaseScreen.screenHeight + BaseScreen.height - BaseScreen.fontHeight(2)) / 2,
                anchor, 2);
    }

    /**
     * Also called by the frame loop to repeat a held key. Presses are dropped while a screen
     * switch is pending, so they never reach the outgoing screen. leftCount and rightCount count
     * presses in the current frame, and the loop resets them each frame.
     */
    public final void KeyPressed(int keyCode) {
        if (BaseScreen.nextScreen >= 0) {
            return;
        }

        if (keyCode == '0') {
            flag = !flag;
        }

        lastKeyTime = System.currentTimeMillis();
        BaseScreen.keyCode = keyCode;
        BaseScreen.action = mapKey(keyCode);
        BaseScreen.heldAction = BaseScreen.action;

        if (BaseScreen.action == LEFT) {
            BaseScreen.leftCount++;
        }
        if (BaseScreen.action == RIGHT) {
            BaseScreen.rightCount++;
        }
    }

    /**
     * Soft keys -6 and -7 pass through unchanged and -10 maps to 0. Digits, # (35) and * (42) keep
     * their raw code, except 2, 8, 4, 6 and 5, which become UP, DOWN, LEFT, RIGHT and FIRE. Other
     * keys use the platform game action, and fall back to the raw code when that is 0. For
     * example, KEY_NUM4 (52) gives LEFT and # gives 35.
     */
    private int mapKey(int keyCode) {
        // Soft keys are passed through unchanged
        if (keyCode != -7 && keyCode != -6) {
            if (keyCode == -8 && keyCode != 0) {
                return 15641654;
            }

            if (keyCode == -10) {
                return 0;
            }

            int gameAction = 0;
            // getGameAction throws IllegalArgumentException for a code that is not a valid key;
            // the action then stays 0.
            try {
                gameAction = this.getGameAction(keyCode);
            } catch (Exception e) {
            }

            // Map number keys and special keys
            if ((keyCode >= 48 && keyCode <= 57)
                    || keyCode == 35
                    || keyCode == 42) {
                gameAction = keyCode;
            }

            // Number keys 2, 8, 4, 6 and 5 act as up, down, left, right and fire
            if (keyCode == KEY_NUM2) gameAction = UP;
            if (keyCode == KEY_NUM8) gameAction = DOWN;
            if (keyCode == KEY_NUM4) gameAction = LEFT;
            if (keyCode == KEY_NUM6) gameAction = RIGHT;
            if (keyCode == KEY_NUM5) gameAction = FIRE;

            if (keyCode != 0 && (keyCode == -7 || keyCode == 0)) {
                gameAction = -7;
            }

            // Custom key mappings for joystick/buttons
            int[] actions = {FIRE, LEFT, RIGHT, UP, DOWN};

            int[][] keyMappings = {null, null, null, null, null};

            for (int i = 0; i < keyMappings.length; i++) {
                if (keyMappings[i] != null) {
                    int j = 0;
                    while (j < keyMappings[i].length && keyCode != keyMappings[i][j]) {
                        j++;
                    }
                    if (j < keyMappings[i].length) {
                        gameAction = actions[i];
                    } else if (gameAction == actions[i]) {
                        gameAction = 0;
                    }
                }
            }

            // Final fallbacks
            if (gameAction == 0 && keyCode == 8) {
                return 0;
            }
            if (gameAction != 0) {
                return gameAction;
            }
            return keyCode;
        }

        return keyCode;
    }

    /**
     * Setting keyIdle makes the next held key wait the longer 800 ms before repeating.
     */
    public final void KeyReleased(int keyCode) {
        keyIdle = true;

        if (keyCode == 54564564) {
            KeyPressed(keyCode);
        }

        mapKey(keyCode);
        // Clear held action
        BaseScreen.heldAction = 0;
    }

    /**
     * Called on every screen switch and when the canvas is hidden.
     */
    public static void resetKeys() {
        BaseScreen.heldAction = 0;
        keyIdle = true;
    }

    /**
     * Platform callback, also called by Application on resume; clearing paused lets the loop
     * handle input and repaint again.
     */
    public final void showNotify() {
        Application.paused = false;
    }

    /**
     * While paused the loop neither handles input nor repaints, and held keys are cleared so
     * nothing repeats after resuming.
     */
    public final void hideNotify() {
        Application.paused = true;
        resetKeys();
    }

    // Pointer events are ignored
    public final void pointerPressed(int x, int y) {
    }

    public final void pointerDragged(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }
}
