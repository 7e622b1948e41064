/*
 * Sends each server request as one HTTP POST on a new thread and turns the reply into the shared
 * state of BaseScreen. dispatch sets busy and starts the thread. run writes the request, then
 * reads typed records until the stream ends. A reply whose error_code is "0" replaces the users,
 * chats, messages and counts through store, and next picks the following screen. Any other code
 * shows screen 6, and any exception shows screen 3.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Talks to the server: each request is one HTTP POST to the JAD's Server-URL, sent on its own
 * thread while busy is set; the reply replaces what BaseScreen holds and picks the next screen.
 */
public final class Game implements Runnable {
    /**
     * Set by dispatch in the caller's thread before the worker starts, so the caller sees it at
     * once. Cleared as run's last step, after success, error code or caught exception.
     */
    public static boolean busy;
    /**
     * Read once when the class is initialised, so Application.instance must exist before Game is
     * first used.
     */
    public static String appName = Application.instance.getAppProperty("MIDlet-Name");
    /** The fields of the last "reply" record. */
    private static Hashtable reply = new Hashtable();

    private final int request;
    private final int arg;
    private final String data;

    private Game(int request, int arg, String data) {
        this.request = request;
        this.arg = arg;
        this.data = data;
    }

    /**
     * Returns "" for a missing key. In store, a missing count therefore makes parseInt throw, and
     * run's catch sends the user to screen 3.
     */
    public static String text(String key) {
        String value = (String) reply.get(key);
        return value == null ? "" : value;
    }

    public static void dispatch(int request, int arg, String data) {
        busy = true;
        new Thread(new Game(request, arg, data)).start();
    }

    public void run() {
        try {
            // The body is request and arg as ints, then five UTF strings, then an int byte count
            // followed by that many picture bytes.
            HttpConnection c = (HttpConnection) Connector.open(Application.instance.getAppProperty("Server-URL"));
            c.setRequestMethod(HttpConnection.POST);
            DataOutputStream out = c.openDataOutputStream();
            out.writeInt(request);
            out.writeInt(arg);
            out.writeUTF(LoginScreen.loginField.text);
            out.writeUTF(LoginScreen.passwordField.text);
            out.writeUTF(BaseScreen.selectedUid);
            out.writeUTF(request == 16 || request == 17 ? selectedMsgId() : "");
            out.writeUTF(data == null ? "" : data);
            // Only request 11 carries a picture; every other request sends a length of 0.
            byte[] image = request == 11 ? picture() : new byte[0];
            out.writeInt(image.length);
            out.write(image);
            out.close();

            DataInputStream in = c.openDataInputStream();
            Hashtable newReply = new Hashtable();
            Hashtable users = new Hashtable();
            Vector chats = new Vector();
            Vector messages = new Vector();
            try {
                // Each record is a UTF kind, an int field count and that many key/value UTF pairs.
                // The loop ends only with the EOFException at the end of the stream. Records of
                // unknown kinds are still read in full and then dropped. A later user with the
                // same uid replaces an earlier one.
                while (true) {
                    String kind = in.readUTF();
                    Hashtable fields = new Hashtable();
                    for (int n = in.readInt(); n > 0; n--) {
                        fields.put(in.readUTF(), in.readUTF());
                    }
                    if (kind.equals("reply")) {
                        // Only the last "reply" record is kept. With none, error_code reads ""
                        // rather than "0", so the reply counts as an error.
                        newReply = fields;
                    } else if (kind.equals("user")) {
                        users.put(fields.get("uid"), new UserRecord(fields));
                    } else if (kind.equals("chat")) {
                        chats.addElement(fields);
                    } else if (kind.equals("msg")) {
                        messages.addElement(fields);
                    }
                }
            } catch (EOFException end) {
            }
            in.close();
            c.close();
            // The old reply stays in place until the whole stream has been read.
            reply = newReply;

            if (!text("error_code").equals("0")) {
                BaseScreen.nextScreen = 6;
            } else {
                store(users, chats, messages);
                if (request == 0) {
                    BaseScreen.save(3, LoginScreen.loginField.text);
                    // Keys 3 and 455 are the keys BaseScreen.lookup reads the saved login and
                    // password from.
                    BaseScreen.save(455, LoginScreen.passwordField.text);
                }
                MessageScreen.loggedIn = true;
                BaseScreen.lastRefreshTime = System.currentTimeMillis();
                next();
            }
        } catch (Exception e) {
            BaseScreen.nextScreen = 3;
        }
        busy = false;
    }

    private static void store(Hashtable users, Vector chats, Vector messages) {
        BaseScreen.myUid = text("my_uid");
        BaseScreen.userMap = users;
        BaseScreen.userIds = new Vector();
        // The user's own uid is left out of userIds. The order follows the Hashtable enumeration.
        for (java.util.Enumeration e = users.keys(); e.hasMoreElements(); ) {
            Object uid = e.nextElement();
            if (!uid.equals(BaseScreen.myUid)) {
                BaseScreen.userIds.addElement(uid);
            }
        }
        BaseScreen.messageList = chats;
        BaseScreen.historyList = messages;
        BaseScreen.totalCount = Integer.parseInt(text("total_count"));
        BaseScreen.unreadCount = Integer.parseInt(text("unread_count"));
        BaseScreen.hasUnread = text("has_unread").equals("1");
        BaseScreen.friendCount = Integer.parseInt(text("friend_count"));
        BaseScreen.newFriendCount = Integer.parseInt(text("new_friend_count"));
        BaseScreen.requestCount = Integer.parseInt(text("request_count"));
        BaseScreen.blockedCount = Integer.parseInt(text("blocked_count"));
        BaseScreen.visitorCount = Integer.parseInt(text("visitor_count"));
    }

    /** The screen that a successful reply leads to. */
    private void next() {
        switch (request) {
            case 14:
                // A refresh from screen 0 falls through to screen 7. From any other screen, the
                // index steps back one so the rebuilt screen takes the current one's place.
                if (BaseScreen.currentScreen != 0) {
                    // the current screen, rebuilt in its own place
                    GameCanvas.screenIndex--;
                    BaseScreen.nextScreen = BaseScreen.currentScreen;
                    break;
                }
            case 0:
            case 1:
            case 11:
                BaseScreen.nextScreen = 7;
                break;
            case 15:
                BaseScreen.nextScreen = 14;
                break;
            case 3:
            case 4:
            case 16:
            case 17:
                // Goes back to the previous screen, rebuilt, the same way the back key does.
                BaseScreen.showScreen(111);
                break;
            default:
                BaseScreen.nextScreen = 9;
        }
    }

    /** The message of the row selected on the latest conversation screen. */
    private static String selectedMsgId() {
        // Searches from the newest screen downward, so the closest type-14 list wins. Gives ""
        // when no such list is open.
        for (int i = GameCanvas.screenIndex; i >= 0; i--) {
            if (GameCanvas.screens[i] instanceof ListScreen && GameCanvas.screens[i].type == 14) {
                ListScreen list = (ListScreen) GameCanvas.screens[i];
                return ((HistoryItem) list.items[list.selectedIndex]).msgId;
            }
        }
        return "";
    }

    /** The captured picture, or the bytes of the file at pendingUrl. */
    private static byte[] picture() throws java.io.IOException {
        // Captured bytes take precedence over the file at pendingUrl.
        if (BaseScreen.imageData != null) {
            return BaseScreen.imageData;
        }
        FileConnection file = (FileConnection) Connector.open(BaseScreen.pendingUrl, Connector.READ);
        byte[] bytes = new byte[(int) file.fileSize()];
        InputStream in = file.openInputStream();
        // readFully reads exactly fileSize bytes and throws EOFException if the file turns out
        // shorter.
        new DataInputStream(in).readFully(bytes);
        in.close();
        file.close();
        return bytes;
    }
}
