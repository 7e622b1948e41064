import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Base of every screen, list row and popup: the state all of them share, kept static, and the
 * text, font, icon and drawing helpers they call.
 */
public class BaseScreen {

    /* keys: the mapped key of this frame (0 when none), the raw key code and the held key */
    public static int action;
    public static int keyCode;
    public static int heldAction;
    public static int leftCount;
    public static int rightCount;
    public static int frameCount;

    /* screens: the one requested (-1 when none), the one shown; the type of this screen */
    public static int nextScreen = -1;
    public static int currentScreen;
    public int type;
    public static boolean startFromTwo;

    /* layout: canvas size, bottom of the area above the soft-key bar, height of the title bar */
    public static int screenWidth;
    public static int height;
    public static int screenHeight;
    public static int topY;

    /* soft-key labels: [0] centre, [1] right, [2] left */
    public static String[] icons = new String[3];

    public static final int highlightColor = 0xc8dcf0;
    public static final int selectionColor = 0xa9c4e4;
    public static final int focusColor = 0xfff7c0;
    public static final int backgroundColor = 0x6d98cf;
    public static final int borderColor = 0x2b4f81;
    public static final int separatorColor = 0xdddddd;
    public static final int normalColor = 0x2b4f81;

    /* settings: [0] the check box of screen 21, [1] the refresh interval; kept in the record store */
    public static byte[] settings = new byte[2];

    /* what the server last sent */
    public static Hashtable userMap = new Hashtable();
    public static Vector userIds = new Vector();
    public static Vector messageList = new Vector();
    public static Vector historyList = new Vector();
    public static String myUid = "";
    public static String selectedUid = "";
    public static int totalCount, unreadCount, friendCount, newFriendCount, requestCount, blockedCount, visitorCount;
    public static boolean hasUnread;
    public static long lastRefreshTime;

    /* the picture to upload: captured bytes, or the URL of a file */
    public static byte[] imageData;
    public static String pendingUrl;

    private static String[] texts;
    private static Font[] fonts;
    private static Image iconImage;
    private static final int ICON_SIZE = 16;

    /* screen life cycle, as GameCanvas and Application call it */
    public void onEnter() {
    }

    public void drawScreen(Graphics g) {
    }

    public void handleInput() {
    }

    /**
     * Loads the settings, the fonts and the icons; the title bar takes the large font.
     */
    public static void reset() {
        byte[] stored = readRecord("settings");
        if (stored != null && stored.length == settings.length) {
            settings = stored;
        }
        fonts = new Font[] { Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
                Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
                Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE) };
        topY = fontHeight(2) + 4;
        try {
            iconImage = Image.createImage("/icons.png");
        } catch (Exception e) {
        }
    }

    /** Called before the next screen is built: its soft keys start empty. */
    public static void release() {
        icons = new String[3];
        System.gc();
    }

    public static void shutdown() {
        refresh();
    }

    /** Stores settings in the record store. */
    public static void refresh() {
        writeRecord("settings", settings);
    }

    /* text table */

    public static String text(int id) {
        if (texts == null) {
            texts = new String[0];
            try {
                InputStream in = BaseScreen.class.getResourceAsStream("/text.txt");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int b = in.read(); b >= 0; b = in.read()) {
                    out.write(b);
                }
                in.close();
                String all = new String(out.toByteArray(), "UTF-8");
                for (int start = 0; start < all.length(); ) {
                    int end = all.indexOf('\n', start);
                    if (end < 0) {
                        end = all.length();
                    }
                    texts = append(texts, all.substring(start, end));
                    start = end + 1;
                }
            } catch (Exception e) {
            }
        }
        return id >= 0 && id < texts.length ? texts[id] : "";
    }

    public static String replace(String s, String key, String value) {
        for (int i = s.indexOf(key); i >= 0; i = s.indexOf(key, i + value.length())) {
            s = s.substring(0, i) + value + s.substring(i + key.length());
        }
        return s;
    }

    public static String format(String s, String key, int value) {
        return replace(s, key, String.valueOf(value));
    }

    public static String[] append(String[] list, String s) {
        String[] result = new String[list == null ? 1 : list.length + 1];
        if (list != null) {
            System.arraycopy(list, 0, result, 0, list.length);
        }
        result[result.length - 1] = s;
        return result;
    }

    /** Line breaks as "\n", and no null. */
    public static String normalize(String s) {
        return s == null ? "" : replace(replace(s, "\r\n", "\n"), "\r", "\n");
    }

    /** The first line, at most 40 characters. */
    public static String shorten(String s) {
        s = normalize(s);
        int end = s.indexOf('\n');
        if (end >= 0) {
            s = s.substring(0, end);
        }
        return s.length() > 40 ? s.substring(0, 40) + "..." : s;
    }

    public static String currentTime() {
        Calendar c = Calendar.getInstance();
        int minute = c.get(Calendar.MINUTE);
        return c.get(Calendar.HOUR_OF_DAY) + (minute < 10 ? ":0" : ":") + minute;
    }

    /* record store: settings, and strings saved under an int key */

    public static String lookup(int key) {
        try {
            return new DataInputStream(new ByteArrayInputStream(readRecord("v" + key))).readUTF();
        } catch (Exception e) {
            return "";
        }
    }

    public static void save(int key, String value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeUTF(value);
            writeRecord("v" + key, bytes.toByteArray());
        } catch (Exception e) {
        }
    }

    private static byte[] readRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeRecord(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /* fonts: 0 small, 1 medium, 2 large */

    public static int fontHeight(int size) {
        return fonts[size].getHeight();
    }

    public static int textWidth(String s, int size) {
        return fonts[size].stringWidth(s);
    }

    public static int charWidth(char c, int size) {
        return fonts[size].charWidth(c);
    }

    /** How many characters of s fit in width: at least one, cut after a space or line break where one fits. */
    public static int fitLength(String s, int width, int size) {
        int n = 1;
        while (n < s.length() && s.charAt(n - 1) != '\n' && textWidth(s.substring(0, n + 1), size) <= width) {
            n++;
        }
        if (n < s.length() && s.charAt(n - 1) != '\n' && s.charAt(n) != ' ') {
            int space = s.lastIndexOf(' ', n - 1);
            if (space > 0) {
                n = space + 1;
            }
        }
        return n;
    }

    public static String[] wrapText(String s, int width, int size) {
        String[] lines = new String[0];
        for (int n; s.length() > 0; s = s.substring(n)) {
            n = fitLength(s, width, size);
            String line = s.substring(0, n);
            if (line.endsWith("\n") || line.endsWith(" ")) {
                line = line.substring(0, n - 1);
            }
            lines = append(lines, line);
        }
        return lines;
    }

    public static void drawText(Graphics g, String s, int x, int y, int anchor, int size) {
        g.setFont(fonts[size]);
        g.drawString(s, x, y, anchor);
    }

    /** Text cut with "..." to maxWidth. */
    public static void drawText(Graphics g, String s, int x, int y, int anchor, int size, int maxWidth) {
        if (textWidth(s, size) > maxWidth) {
            int n = s.length();
            while (n > 0 && textWidth(s.substring(0, n) + "...", size) > maxWidth) {
                n--;
            }
            s = s.substring(0, n) + "...";
        }
        drawText(g, s, x, y, anchor, size);
    }

    public static void drawTitle(Graphics g, String s) {
        g.setColor(borderColor);
        g.fillRect(0, 0, screenWidth, topY);
        g.setColor(0xffffff);
        drawText(g, s, screenWidth / 2, 2, Graphics.HCENTER | Graphics.TOP, 2, screenWidth - 4);
    }

    /** A bar at the right edge: the thumb shows pos..pos + visible of total. */
    public static void drawScrollbar(Graphics g, int y, int h, int pos, int visible, int total) {
        g.setColor(separatorColor);
        g.fillRect(screenWidth - 8, y, 6, h);
        int thumb = Math.max(4, h * visible / Math.max(1, total));
        int top = y + (h - thumb) * Math.max(0, Math.min(pos, total - visible)) / Math.max(1, total - visible);
        g.setColor(borderColor);
        g.fillRect(screenWidth - 8, top, 6, thumb);
    }

    /* icons: equal cells of one image, ten a row */

    public static int iconWidth(int id) {
        return ICON_SIZE;
    }

    public static int iconHeight(int id) {
        return ICON_SIZE;
    }

    public static void drawIcon(Graphics g, int id, int x, int y, int anchor) {
        if (iconImage != null) {
            g.drawRegion(iconImage, id % 10 * ICON_SIZE, id / 10 * ICON_SIZE, ICON_SIZE, ICON_SIZE,
                    Sprite.TRANS_NONE, x, y, anchor);
        }
    }

    /** Symbol cell i of CharPicker (20 px square): the character 64367 + i. */
    public static void drawIndex(Graphics g, int i, int x, int y) {
        drawText(g, String.valueOf((char) (64367 + i)), x + 10, y + (20 - fontHeight(1)) / 2,
                Graphics.HCENTER | Graphics.TOP, 1);
    }

    /* commands */

    /** Soft-key labels by text id; -1 leaves a key empty. */
    public static void setCommands(int center, int right, int left) {
        icons = new String[] { center < 0 ? null : text(center), right < 0 ? null : text(right),
                left < 0 ? null : text(left) };
    }

    /**
     * Below 100 a screen or message id; 111 goes back to the previous screen, rebuilt; 118 and
     * 119/104 open the status and message forms; any other id from 100 on is server request id - 100.
     */
    public static void showScreen(int id) {
        switch (id) {
            case 111:
                GameCanvas.screenIndex -= 2;
                nextScreen = GameCanvas.screens[GameCanvas.screenIndex + 1].type;
                break;
            case 118:
                nextScreen = 8;
                break;
            case 119:
            case 104:
                nextScreen = 10;
                break;
            default:
                if (id < 100) {
                    nextScreen = id;
                } else {
                    Game.dispatch(id - 100, 0, null);
                }
        }
    }
}
