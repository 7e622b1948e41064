// Stand-in for the social network's server, which cannot be had: a small working one on the JDK's
// HttpServer, in memory, seeded from a data file (see network.txt beside it). It speaks the
// client's protocol: a POST of (int request, int arg, UTF login, UTF password, UTF uid, UTF msg id,
// UTF data, int length + bytes), answered by records (UTF kind, int n, n x (UTF key, UTF value)).
// Every reply is computed from the state: the account's counts, users, chats and the conversation
// with the sent uid. Uploads are kept as files in the uploads folder.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StubServer {
    /** Groups of an account, in the order of requests 5..9. */
    static final String[] GROUPS = { "new", "requests", "friends", "blocked", "visitors" };

    static final class User {
        String uid, login, password, firstName, lastName, status = "", note = "";
        int birthDay, birthMonth, avatar;
        boolean female;
        final Map<String, Set<String>> groups = new LinkedHashMap<String, Set<String>>();
    }

    static final class Message {
        int id;
        String from, to, time, text;
        boolean read, spam;
    }

    final Map<String, User> users = new LinkedHashMap<String, User>();
    final List<Message> messages = new ArrayList<Message>();
    final File uploads;
    int nextMessageId = 1;

    /**
     * Lines of the data file, fields split by '|':
     * user|uid|login|password|first name|last name|birth day|birth month|female 0/1|avatar|status|note
     * group|owner uid|new, requests, friends, blocked or visitors|member uid
     * msg|from uid|to uid|time|text|read 0/1
     */
    StubServer(File data, File uploads) throws IOException {
        this.uploads = uploads;
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(data), "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("user")) {
                User u = new User();
                u.uid = f[1];
                u.login = f[2];
                u.password = f[3];
                u.firstName = f[4];
                u.lastName = f[5];
                u.birthDay = Integer.parseInt(f[6]);
                u.birthMonth = Integer.parseInt(f[7]);
                u.female = f[8].equals("1");
                u.avatar = Integer.parseInt(f[9]);
                u.status = f[10];
                u.note = f[11];
                for (String g : GROUPS) {
                    u.groups.put(g, new LinkedHashSet<String>());
                }
                users.put(u.uid, u);
            } else if (f[0].equals("group")) {
                users.get(f[1]).groups.get(f[2]).add(f[3]);
            } else if (f[0].equals("msg")) {
                addMessage(f[1], f[2], f[3], f[4]).read = f[5].equals("1");
            }
        }
        in.close();
    }

    Message addMessage(String from, String to, String time, String text) {
        Message m = new Message();
        m.id = nextMessageId++;
        m.from = from;
        m.to = to;
        m.time = time;
        m.text = text;
        messages.add(m);
        return m;
    }

    /** One request in, the reply's bytes out. */
    synchronized byte[] handle(DataInputStream in) throws IOException {
        int request = in.readInt();
        in.readInt();
        String login = in.readUTF(), password = in.readUTF(), uid = in.readUTF(), msgId = in.readUTF();
        String data = in.readUTF();
        byte[] picture = new byte[in.readInt()];
        in.readFully(picture);

        User me = null;
        for (User u : users.values()) {
            if (u.login.equalsIgnoreCase(login) && u.password.equals(password)) {
                me = u;
            }
        }
        if (me == null) {
            return error("1", "Wrong login or password");
        }
        User peer = users.get(uid);
        Set<String> shown = null;
        switch (request) {
            case 0:
            case 1:
            case 14:
                break;
            case 3:
                me.status = data;
                break;
            case 4:
                if (peer == null) {
                    return error("2", "No such user");
                }
                addMessage(me.uid, peer.uid, now(), data);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                shown = me.groups.get(GROUPS[request - 5]);
                break;
            case 11:
                uploads.mkdirs();
                int n = uploads.list().length / 2 + 1;
                FileOutputStream file = new FileOutputStream(new File(uploads, "upload" + n + ".img"));
                file.write(picture);
                file.close();
                file = new FileOutputStream(new File(uploads, "upload" + n + ".txt"));
                file.write(("from: " + me.uid + "\nto: " + (data.length() == 0 ? "photos" : data) + "\n").getBytes("UTF-8"));
                file.close();
                break;
            case 15:
                for (Message m : conversation(me, uid)) {
                    if (m.to.equals(me.uid)) {
                        m.read = true;
                    }
                }
                break;
            case 16:
            case 17:
                Message target = null;
                for (Message m : conversation(me, uid)) {
                    if (String.valueOf(m.id).equals(msgId)) {
                        target = m;
                    }
                }
                if (target == null) {
                    return error("4", "No such message");
                }
                if (request == 16) {
                    messages.remove(target);
                } else {
                    target.spam = true;
                }
                break;
            default:
                return error("3", "Unknown request " + request);
        }
        return state(me, uid, shown);
    }

    /** The messages between me and uid that are not spam, oldest first. */
    List<Message> conversation(User me, String uid) {
        List<Message> list = new ArrayList<Message>();
        for (Message m : messages) {
            if (!m.spam && (m.from.equals(me.uid) && m.to.equals(uid) || m.to.equals(me.uid) && m.from.equals(uid))) {
                list.add(m);
            }
        }
        return list;
    }

    /** The reply of a request that went well: counts, users, chats, the conversation with uid. */
    byte[] state(User me, String uid, Set<String> shown) throws IOException {
        Records out = new Records();
        Set<String> partners = new LinkedHashSet<String>();
        int unread = 0;
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            if (!m.spam && (m.from.equals(me.uid) || m.to.equals(me.uid))) {
                partners.add(m.from.equals(me.uid) ? m.to : m.from);
                if (m.to.equals(me.uid) && !m.read) {
                    unread++;
                }
            }
        }
        Set<String> listed = new LinkedHashSet<String>();
        if (shown == null) {
            for (Set<String> group : me.groups.values()) {
                listed.addAll(group);
            }
        } else {
            listed.addAll(shown);
        }
        Calendar today = Calendar.getInstance();
        boolean birthday = false;
        for (String id : listed) {
            User u = users.get(id);
            birthday |= u.birthDay == today.get(Calendar.DAY_OF_MONTH) && u.birthMonth == today.get(Calendar.MONTH) + 1;
        }
        out.record("reply", "error_code", "0", "error_msg", "", "my_uid", me.uid,
                "total_count", String.valueOf(users.size() - 1), "unread_count", String.valueOf(unread),
                "has_unread", birthday ? "1" : "0",
                "friend_count", String.valueOf(me.groups.get("friends").size()),
                "new_friend_count", String.valueOf(me.groups.get("new").size()),
                "request_count", String.valueOf(me.groups.get("requests").size()),
                "blocked_count", String.valueOf(me.groups.get("blocked").size()),
                "visitor_count", String.valueOf(me.groups.get("visitors").size()));
        listed.add(me.uid);
        if (shown == null) {
            listed.addAll(partners);
            if (users.containsKey(uid)) {
                listed.add(uid);
            }
        }
        for (String id : listed) {
            User u = users.get(id);
            String relation = me.groups.get("friends").contains(id) ? "2"
                    : me.groups.get("new").contains(id) ? "1" : me.groups.get("requests").contains(id) ? "3" : "0";
            out.record("user", "uid", u.uid, "first_name", u.firstName, "last_name", u.lastName, "relation", relation,
                    "birth_day", String.valueOf(u.birthDay), "birth_month", String.valueOf(u.birthMonth),
                    "status", u.status, "note", u.note, "female", u.female ? "1" : "0", "avatar", String.valueOf(u.avatar));
        }
        partners.retainAll(listed);
        for (String partner : partners) {
            List<Message> talk = conversation(me, partner);
            Message last = talk.get(talk.size() - 1);
            int fresh = 0;
            for (Message m : talk) {
                fresh += m.to.equals(me.uid) && !m.read ? 1 : 0;
            }
            out.record("chat", "friend_uid", partner, "last_msg_time", last.time, "last_msg_text", last.text,
                    "new_msgs_count", String.valueOf(fresh));
        }
        List<Message> talk = conversation(me, uid);
        for (int i = talk.size() - 1; i >= 0; i--) {
            Message m = talk.get(i);
            out.record("msg", "direction", m.from.equals(me.uid) ? "outgoing" : "incoming", "time", m.time,
                    "text", m.text, "msg_id", String.valueOf(m.id));
        }
        return out.bytes();
    }

    static byte[] error(String code, String text) throws IOException {
        Records out = new Records();
        out.record("reply", "error_code", code, "error_msg", text);
        return out.bytes();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** The reply's records. */
    static final class Records {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        void record(String kind, String... pairs) throws IOException {
            out.writeUTF(kind);
            out.writeInt(pairs.length / 2);
            for (String s : pairs) {
                out.writeUTF(s);
            }
        }

        byte[] bytes() {
            return bytes.toByteArray();
        }
    }

    /** Starts the server on this machine: PORT DATA-FILE [UPLOADS-FOLDER]. */
    public static HttpServer start(int port, File data, File uploads) throws IOException {
        final StubServer state = new StubServer(data, uploads);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            byte[] reply;
            try {
                reply = state.handle(new DataInputStream(exchange.getRequestBody()));
            } catch (IOException e) {
                reply = error("5", "Bad request");
            }
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]), new File(args.length > 2 ? args[2] : "uploads"));
    }
}
