/*
 * Checks the screens behind the main screen against a stub network with two extra users: one whose
 * birthday is today, in group friends, and one whose birthday is in five days, in group visitors.
 * Each test begins from Phone.home, and the numbers passed to Phone.select are rows of the main
 * screen's list. The assertions pin screen numbers, row labels and counts, and the shared lists in
 * BaseScreen, which several tests change.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The screens past the login, each reached from the main screen as a user goes. */
public class MainScreenTest {

    @BeforeClass
    public static void start() throws Exception {
        Calendar today = Calendar.getInstance();
        Calendar soon = Calendar.getInstance();
        // Adding to DAY_OF_MONTH rolls over into the next month, so the day and month of the
        // second user are both read from soon.
        soon.add(Calendar.DAY_OF_MONTH, 5);
        // Calendar.MONTH counts from 0, hence the +1 to give months 1 to 12 in the records.
        Phone.start(Phone.network(
                "user|9||x|Tanya|Today|" + today.get(Calendar.DAY_OF_MONTH) + "|" + (today.get(Calendar.MONTH) + 1) + "|1|0||",
                "user|10||x|Sasha|Soon|" + soon.get(Calendar.DAY_OF_MONTH) + "|" + (soon.get(Calendar.MONTH) + 1) + "|0|0||",
                "group|1|friends|9", "group|1|visitors|10"));
    }

    @Before
    public void home() throws Exception {
        Phone.home();
    }

    @Test
    public void mainScreenShowsOwnRowMenuRowsAndTabBar() throws Exception {
        ListScreen main = Phone.list();
        // Row 1 is the own user (uid "1") and row 0 the tab bar, whose third entry counts the
        // blocked users.
        assertEquals("1", ((UserItem) main.items[1]).user.uid);
        assertEquals("Contacts (9 of 9)", main.items[3].label);
        assertEquals("Messages (2)", main.items[6].label);
        assertTrue("a birthday today makes the row blink", main.items[5].blinking);

        assertEquals("Blocked (1)", ((ItemList) main.items[0]).items[2].label);
        // UP from the first selectable row moves onto the tab bar at row 0; RIGHT then FIRE takes
        // its second tab, the chats screen 13.
        Phone.key(Phone.UP);
        assertEquals(0, Phone.list().selectedIndex);
        Phone.key(Phone.RIGHT, Phone.FIRE);
        assertEquals(13, Phone.screen());
    }

    @Test
    public void birthdaysOfTheNext31DaysWithTodaysBlinking() throws Exception {
        // Row 5 opens birthdays screen 11: only Tanya's row, first, blinks, and Sasha is among the
        // later rows.
        Phone.select(5);
        Phone.key(Phone.FIRE);
        assertEquals(11, Phone.screen());
        MenuItem[] rows = Phone.list().items;
        assertEquals("Tanya", ((UserItem) rows[1]).user.firstName);
        assertTrue(rows[1].blinking);
        boolean soon = false;
        for (int i = 2; i < rows.length; i++) {
            assertFalse(rows[i].blinking);
            soon |= ((UserItem) rows[i]).user.firstName.equals("Sasha");
        }
        assertTrue(soon);

        // With userIds emptied, the list holds only the tab bar and one WrappedTextItem.
        BaseScreen.userIds.removeAllElements();
        Phone.key(Phone.RIGHT_SOFT);
        Phone.select(5);
        Phone.key(Phone.FIRE);
        assertEquals(2, Phone.list().items.length);
        assertTrue(Phone.list().items[1] instanceof WrappedTextItem);
    }

    @Test
    public void friendsCountsAndTheirGroups() throws Exception {
        Phone.select(4);
        Phone.key(Phone.FIRE);
        assertEquals(12, Phone.screen());
        String[] labels = { "Friends (4)", "New friends (1)", "Requests (1)", "Blocked (1)", "Visitors (2)" };
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], Phone.list().items[i + 1].label);
        }
        // Row 5, "Visitors (2)", opens contacts screen 9 with userIds holding users 8 and 10.
        Phone.select(5);
        Phone.key(Phone.FIRE);
        assertEquals(9, Phone.screen());
        assertEquals(2, BaseScreen.userIds.size());
        assertTrue(BaseScreen.userIds.contains("8") && BaseScreen.userIds.contains("10"));

        // the tab bar's third tab: the blocked users
        Phone.key(Phone.UP, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        assertEquals(9, Phone.screen());
        assertEquals(1, BaseScreen.userIds.size());
        assertEquals("7", BaseScreen.userIds.elementAt(0));
    }

    @Test
    public void chatsOpenConversationsWhereMessagesAreDeletedMarkedAndAnswered() throws Exception {
        // UP, LEFT, FIRE takes the refresh tab, reloading the lists before the chats are read.
        Phone.key(Phone.UP, Phone.LEFT, Phone.FIRE);
        Phone.select(6);
        Phone.key(Phone.FIRE);
        assertEquals(13, Phone.screen());
        // User 2's chat has one new message; FIRE opens conversation 14 with the newest message
        // selected.
        Phone.select(row("2"));
        assertEquals(1, ((ChatItem) Phone.list().items[row("2")]).newMsgCount);
        Phone.key(Phone.FIRE);
        assertEquals(14, Phone.screen());
        int count = Phone.list().items.length;
        assertEquals("the newest message is selected", count - 1, Phone.list().selectedIndex);

        // another's message: the menu of reply, delete and mark; mark it as spam
        Phone.select(row("2"));
        // On another user's message the left soft key opens a menu; DOWN twice reaches its third
        // entry, which leads to screen 16, and FIRE there removes the message.
        Phone.key(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(16, Phone.screen());
        Phone.key(Phone.FIRE);
        assertEquals(14, Phone.screen());
        assertEquals(count - 1, Phone.list().items.length);

        // an own message: the left soft key asks to delete it
        Phone.select(row("1"));
        // On an own message the left soft key goes straight to screen 15 with no menu, and FIRE
        // deletes it.
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(15, Phone.screen());
        Phone.key(Phone.FIRE);
        assertEquals(14, Phone.screen());
        assertEquals(count - 2, Phone.list().items.length);

        // FIRE on a message answers it
        Phone.key(Phone.FIRE);
        assertEquals(10, Phone.screen());
        // "2" types a capital A at the start; FIRE sends it, adding one row and putting the text
        // first in historyList.
        Phone.type("2");
        Phone.key(Phone.FIRE);
        assertEquals(14, Phone.screen());
        assertEquals(count - 1, Phone.list().items.length);
        assertEquals("A", ((java.util.Hashtable) BaseScreen.historyList.elementAt(0)).get("text"));
    }

    /** The last row of the list screen from the user uid, below the fixed rows. */
    private static int row(String uid) {
        MenuItem[] items = Phone.list().items;
        // The loop searches upward and stops above row 1 on screen 14 and above row 0 elsewhere,
        // so the fixed rows are never cast to UserItem; with 6 rows on screen 14 it checks rows 5,
        // 4, 3 and 2.
        for (int i = items.length - 1; i > (Phone.screen() == 14 ? 1 : 0); i--) {
            if (((UserItem) items[i]).user.uid.equals(uid)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void settingsAreKeptAndRefreshTheLists() throws Exception {
        Phone.select(7);
        Phone.key(Phone.FIRE);
        assertEquals(21, Phone.screen());
        // settings[0] is 0 or 1, and FIRE flips it to 1 - check.
        byte check = BaseScreen.settings[0];
        Phone.key(Phone.FIRE);
        assertEquals(1 - check, BaseScreen.settings[0]);
        // DOWN and four FIREs step settings[1] to 4, shown as every 5 minutes.
        Phone.key(Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE);
        assertEquals(4, BaseScreen.settings[1]);
        assertEquals("Refresh: every 5 minutes", Phone.list().items[2].label);

        // as after a restart: read back from the record store
        BaseScreen.settings = new byte[2];
        // reset must restore both values into the fresh array.
        BaseScreen.reset();
        assertEquals(1 - check, BaseScreen.settings[0]);
        assertEquals(4, BaseScreen.settings[1]);

        // five minutes since the last refresh and 15 s without a key: the list refreshes itself
        long before = System.currentTimeMillis();
        // 301000 ms is 5 minutes plus 1 s, and 16000 ms is past the 15 s without a key; the wait
        // ends once lastRefreshTime moves past before.
        BaseScreen.lastRefreshTime = before - 301000;
        GameCanvas.lastKeyTime = before - 16000;
        Phone.waitFor(() -> BaseScreen.lastRefreshTime >= before);
        Phone.waitFor(Phone::settled);
        assertEquals(21, Phone.screen());
        Phone.select(2);
        // Two more steps wrap settings[1] from 4 back to 0.
        Phone.key(Phone.FIRE, Phone.FIRE);
        assertEquals(0, BaseScreen.settings[1]);
    }

    @Test
    public void refreshTabReloadsAndAboutShowsTheVersion() throws Exception {
        long before = System.currentTimeMillis();
        int index = GameCanvas.screenIndex;
        // The refresh tab updates lastRefreshTime but keeps screen 7 and screenIndex unchanged.
        Phone.key(Phone.UP, Phone.LEFT, Phone.FIRE);
        assertTrue(BaseScreen.lastRefreshTime >= before);
        assertEquals(7, Phone.screen());
        assertEquals(index, GameCanvas.screenIndex);

        // Row 8 opens about screen 32, and FIRE returns to 7.
        Phone.select(8);
        Phone.key(Phone.FIRE);
        assertEquals(32, Phone.screen());
        Phone.key(Phone.FIRE);
        assertEquals(7, Phone.screen());
    }

    @Test
    public void ownStatusIsEditedOnScreen8() throws Exception {
        Phone.key(Phone.FIRE);
        assertEquals(8, Phone.screen());
        // Each right soft key deletes one character, as many times as the status has characters,
        // emptying it before "2" types "A".
        for (int i = 0; i < "At the sea this week".length(); i++) {
            Phone.key(Phone.RIGHT_SOFT);
        }
        Phone.type("2");
        Phone.key(Phone.FIRE);
        assertEquals(7, Phone.screen());
        assertEquals("A", ((UserItem) Phone.list().items[1]).user.statusText);

        // up from a letter just typed at the start of the second line: the start of the first
        String status = "a";
        // status grows to the longest run of "a" that fits screenWidth - 2 at font 1, so the next
        // "a" typed wraps to a second line.
        while (BaseScreen.textWidth(status + "a", 1) <= BaseScreen.screenWidth - 2) {
            status += "a";
        }
        ((UserItem) Phone.list().items[1]).user.statusText = status;
        // UP then moves to the start of the first line, where "2" inserts a capital A.
        Phone.key(Phone.FIRE, '2', Phone.UP);
        Phone.type("2");
        Phone.key(Phone.FIRE);
        assertEquals("A" + status + "a", ((UserItem) Phone.list().items[1]).user.statusText);
    }

    @Test
    public void contactsAreSortedFilteredAndWrittenTo() throws Exception {
        Phone.select(3);
        Phone.key(Phone.FIRE);
        assertEquals(9, Phone.screen());
        ListScreen contacts = Phone.list();
        // Screen 9 has 11 rows sorted by first name, Boris at row 2 and Zoya at row 10; FIRE
        // toggles the friends-only filter to 8 rows and back.
        assertEquals(11, contacts.items.length);
        assertEquals("Boris", ((UserItem) contacts.items[2]).user.firstName);
        assertEquals("Zoya", ((UserItem) contacts.items[10]).user.firstName);

        Phone.key(Phone.FIRE);
        assertEquals("friends only: no visitors or blocked users", 8, Phone.list().items.length);
        Phone.key(Phone.FIRE);
        assertEquals(11, Phone.list().items.length);

        Phone.select(2);
        Phone.key(Phone.FIRE);
        assertEquals(10, Phone.screen());
        // "44 444" types "Hi": two presses of 4 give a capital H at the start, the space ends the
        // cycle and three presses give i.
        Phone.type("44 444");
        Phone.key('*', Phone.FIRE, Phone.LEFT_SOFT, Phone.FIRE);
        Phone.key(Phone.FIRE);
        assertEquals(9, Phone.screen());
        // The sent text ends up as last_msg_text in the first messageList entry.
        assertEquals("Hi" + BaseScreen.text(0).charAt(0) + (char) 64367,
                ((java.util.Hashtable) BaseScreen.messageList.elementAt(0)).get("last_msg_text"));
    }
}
