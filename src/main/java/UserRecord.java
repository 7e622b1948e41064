import java.util.Hashtable;

/**
 * One user as the server sent it in a "user" record.
 */
public final class UserRecord {
    public String uid;
    public String firstName;
    public String lastName;
    /** 0 none, 1 new friend, 2 friend, 3 friend request. */
    public int relation;
    public int birthDay;
    public int birthMonth;
    public String statusText;
    public String note;
    public boolean female;
    private int avatar;

    public UserRecord(Hashtable fields) {
        uid = (String) fields.get("uid");
        firstName = (String) fields.get("first_name");
        lastName = (String) fields.get("last_name");
        relation = Integer.parseInt((String) fields.get("relation"));
        birthDay = Integer.parseInt((String) fields.get("birth_day"));
        birthMonth = Integer.parseInt((String) fields.get("birth_month"));
        statusText = (String) fields.get("status");
        note = (String) fields.get("note");
        female = "1".equals(fields.get("female"));
        avatar = Integer.parseInt((String) fields.get("avatar"));
    }

    /** The icon that stands for this user's picture. */
    public int avatarId() {
        return avatar;
    }
}
