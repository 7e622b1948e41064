/*
 * Builds and runs a scrollable list screen whose contents depend on currentScreen. onEnter fills
 * items through addItem or addSorted and picks the starting selection. drawScreen lays the items
 * out and works out the scroll position, and handleInput reacts to keys and sets the soft-key
 * commands. The first headerCount items stay fixed at the top while the rest scroll beneath them.
 * drawScreen stores hasMoreAbove, hasMoreBelow and headerBottom, and handleInput reads them, so
 * key handling relies on the layout from the latest draw.
 */
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ListScreen extends BaseScreen {

	/* virtual list layout */
	private int scrollOffset = 0;
	/**
	 * Number of leading items drawn above the scrolling area; onEnter sets it to 1 and raises it
	 * to 2 on screens 9 and 14.
	 */
	private int headerCount = 0;
	/**
	 * True when part of a selected item taller than the visible area lies above the view; UP then
	 * scrolls by a page instead of moving the selection.
	 */
	private boolean hasMoreAbove;
	private boolean hasMoreBelow;
	private int headerBottom;

	public MenuItem[] items;
	private String title;
	public int selectedIndex;


	/**
	 * Item 0 is an ItemList on every screen and each case then appends its own items; layoutMode
	 * set here later picks the right soft-key command in handleInput.
	 */
	public final void onEnter() {
		scrollOffset = 0;
		addItem(new ItemList());

		headerCount = 1;

		switch (currentScreen) {

		case 7:
			GameCanvas.layoutMode = 0;
			title = text(42);
			addItem(new UserItem(myUid));

			addItem(new MenuItem(text(37), 22, 22));
			// The two format calls put the number of known users in place of "<1>" and totalCount
			// in place of "<2>".
			addItem(new MenuItem(format(format(text(36), "<1>", userIds.size()), "<2>", totalCount), 34, 9));
			addItem(new MenuItem(text(40), 30, 12));

			addItem(new MenuItem(text(39), 20, 11, hasUnread, hasUnread ? 0xFF0000 : 0));
			addItem(new MenuItem(text(38) + (unreadCount > 0 ? (" (" + unreadCount + ")") : ""), 25, 13, false, unreadCount > 0 ? 0xFF0000 : 0));

			addItem(new MenuItem(text(84), 38, 21));

			addItem(new MenuItem(text(114), 26, 32));

			break;

		case 9:
			GameCanvas.layoutMode = 1;
			title = text(46);

			headerCount = 2;
			addItem(new ChoiceItem());

			// Users are kept in name order after the two header items; unless
			// ChoiceItem.firstSelected is set, only users with a nonzero relation are listed.
			for (int i = 0; i < userIds.size(); i++) {
				UserItem userItem = new UserItem((String) userIds.elementAt(i));
				if (ChoiceItem.firstSelected || userItem.user.relation != 0) {
					addSorted(userItem);
				}
			}

			break;

		case 14:
			GameCanvas.layoutMode = 2;
			title = text(38);
			addItem(new UserItem(selectedUid));

			headerCount = 2;

			// historyList is walked from its last entry backwards, so that entry is listed first,
			// right below the two header items.
			for (int i = historyList.size() - 1; i >= 0; i--) {
				addItem(new HistoryItem((Hashtable) historyList.elementAt(i)));
			}

			break;

		case 11: {
			GameCanvas.layoutMode = 1;
			title = text(39);

			Calendar c = Calendar.getInstance();

			// Looks ahead 31 days from today. A day number past 31 wraps by subtracting 31 and
			// moves to the next month, with month 12 going to 1; for example on the 25th of month
			// 12, day 10 gives d 35, so the match is day 4 of month 1.
			for (int day = 0; day < 31; day++) {
				int month = c.get(Calendar.MONTH) + 1;
				int d = c.get(Calendar.DAY_OF_MONTH) + day;

				if (d >= 32) {
					d -= 31;
					month = 1 + (month % 12);
				}

				for (int i = 0; i < userIds.size(); i++) {
					UserRecord user = (UserRecord) userMap.get(userIds.elementAt(i));

					if (user.birthDay == d && user.birthMonth == month) {
						// Users whose birthday falls on day 0, today, are created blinking.
						addItem(new UserItem(user.uid, day == 0));
					}
				}
			}

			// Only the ItemList is present, so a text item is shown instead of an empty list.
			if (items.length == 1) {
				addItem(new WrappedTextItem(text(108)));
			}

			break;
		}

		case 12:
			GameCanvas.layoutMode = 1;
			title = text(40);

			addItem(new MenuItem(format(text(65), "<1>", friendCount), 30, 107));
			addItem(new MenuItem(format(text(63), "<1>", newFriendCount), 21, 105));
			addItem(new MenuItem(format(text(64), "<1>", requestCount), 29, 106));
			addItem(new MenuItem(format(text(66), "<1>", blockedCount), 26, 108));
			addItem(new MenuItem(format(text(67), "<1>", visitorCount), 24, 109));

			break;

		case 13:
			GameCanvas.layoutMode = 1;
			title = text(93);

			for (int i = 0; i < messageList.size(); i++) {
				addItem(new ChatItem((Hashtable) messageList.elementAt(i)));
			}

			if (items.length == 1) {
				addItem(new WrappedTextItem(text(107)));
			}

			break;

		case 21:
			GameCanvas.layoutMode = 1;
			title = text(84);

			addItem(new IconToggleItem(text(85), 0));
			addItem(new ToggleItem(text(86), 27, 1, 6, 87));

			break;

		case 22:
			GameCanvas.layoutMode = 1;
			title = text(95);

			addItem(new MenuItem(text(97), 22, 17));

			// Pass 0 lists the photos directory. Pass 1 runs only when a memory card root is
			// reported and joins it with the part of the photos path after the first '/' found
			// from index 8 on. A null or empty path falls back to the root of drive c.
			for (int memory = 0; memory < 2; memory++) {
				if (memory == 0 || System.getProperty("fileconn.dir.memorycard") != null) {
					String uri = System.getProperty("fileconn.dir.photos");
					if (memory == 1) {
						uri = System.getProperty("fileconn.dir.memorycard") + uri.substring(uri.indexOf('/', 8) + 1);
					}

					if ((uri == null) || (uri.length() == 0)) {
						uri = "file:///c:/";
					}

					FileConnection c = null;
					try {
						c = (FileConnection) Connector.open(uri, Connector.READ);

						@SuppressWarnings("unchecked") Enumeration e = c.list("*", true);
						// The recursive listing adds only files; names ending in '/' are
						// directories and are skipped.
						while (e.hasMoreElements()) {
							String relative = (String) e.nextElement();
							if (!relative.endsWith("/")) {
								addItem(new LinkItem(relative, uri + relative, null));
							}
						}
					}
					catch (Exception e) {
						// A failure on the phone memory switches to screen 23, while a failure on
						// the memory card is ignored, so the entries already read stay listed.
						if (memory == 0) {
							nextScreen = 23;
						}
					}
					finally {
						// close is wrapped on its own so that a close error, or a connection that
						// was never opened, does not escape onEnter.
						try {
							c.close();
						}
						catch (Exception ex) {
						}
					}
				}
			}

			break;
		}

		// Screen 14 starts at the last item, and drawScreen clamps the huge scrollOffset to the
		// end of the list. Other screens select index 1, the first item after item 0, or index 0
		// when item 0 is the only item.
		if (currentScreen == 14) {
			selectedIndex = items.length - 1;
			scrollOffset = Integer.MAX_VALUE;
		}
		else {
			selectedIndex = Math.min(1, items.length - 1);
		}
	}


	/**
	 * Grows the array by one slot per call and copies the old entries, so items.length always
	 * equals the item count; a null array becomes a one-element array.
	 */
	public final void addItem(MenuItem item) {
		/* append an item to the list */
		MenuItem[] tmp;

		if (items == null) {
			tmp = new MenuItem[1];
		}
		else {
			tmp = new MenuItem[items.length + 1];
			System.arraycopy(items, 0, tmp, 0, items.length);
		}

		items = tmp;
		items[items.length - 1] = item;
	}


	private void addSorted(UserItem user) {
		/* insert a user in sorted order */
		MenuItem[] tmp;

		// The scan starts at index 2 because items 0 and 1 are the ItemList and ChoiceItem headers
		// of screen 9. It stops at the first user whose "first last" name is not smaller than the
		// new one, and the new user goes there while the tail shifts right by one.
		int i = 0;
		String nameNew = user.user.firstName + " " + user.user.lastName;

		if (items == null) {
			tmp = new MenuItem[1];
		}
		else {
			tmp = new MenuItem[items.length + 1];
			for (i = 2; (i < items.length) && (nameNew.compareTo(((UserItem) items[i]).user.firstName + " " + ((UserItem) items[i]).user.lastName) > 0); i++) {
				;
			}
			System.arraycopy(items, 0, tmp, 0, i);
			System.arraycopy(items, i, tmp, i + 1, items.length - i);
		}

		items = tmp;
		items[i] = user;
	}


	public final void drawScreen(Graphics g) {
		g.setColor(0x00ffffff);
		g.fillRect(0, 0, screenWidth, screenHeight);

		drawTitle(g, title);

		int y = topY;
		int menuHeightTotal = 0;

		headerBottom = y;
		int selectedPosition = 0;
		// Heights include one pixel for the separator below each item. Header items add to
		// headerBottom; the others add to the scrolling height and, when they come before the
		// selection, to selectedPosition, the selection's offset from the top of the scrolling
		// area.
		for (int i = 0; i < items.length; i++) {
			int height = items[i].getHeight(i == selectedIndex) + 1 /* border */;

			if (i < headerCount) {
				headerBottom += height;
			}
			else {
				menuHeightTotal += height;
				if (i < selectedIndex) {
					selectedPosition += height;
				}
			}
		}

		// The last item's separator is not counted in the scrolling height.
		menuHeightTotal--;

		boolean overflows = (headerBottom + menuHeightTotal) > screenHeight;
		// Scrolling applies only when the list does not fit and the selection is in the scrolling
		// part; otherwise everything is drawn from offset 0.
		if (overflows && (selectedIndex >= headerCount)) {
			int visibleHeight = screenHeight - headerBottom;

			/* jump to beginning / end of screen */
			scrollOffset = Math.max(0, scrollOffset);
			// The offset is clamped first to the list range, then into a window that keeps the
			// selection visible. With visibleHeight 100, selectedPosition 250 and selectedHeight
			// 30, it is forced into 180..250. With selectedHeight 150 it is forced into 250..300,
			// and hasMoreAbove and hasMoreBelow mark which part of that tall item is hidden.
			scrollOffset = Math.min(scrollOffset, menuHeightTotal - visibleHeight);

			int selectedHeight = items[selectedIndex].getHeight(true);

			/* jump to make selection visible */
			scrollOffset = Math.max(scrollOffset, Math.min(selectedPosition, selectedPosition + selectedHeight - visibleHeight));
			scrollOffset = Math.min(scrollOffset, Math.max(selectedPosition, selectedPosition + selectedHeight - visibleHeight));

			hasMoreAbove = scrollOffset > selectedPosition;
			hasMoreBelow = scrollOffset + visibleHeight < selectedPosition + selectedHeight;
		}
		else {
			scrollOffset = 0;
			hasMoreAbove = false;
			hasMoreBelow = false;
		}

		int menuWidth = screenWidth;
		for (int i = 0; i < items.length; i++) {
			// At the first scrolling item, an overflowing list limits the clip to the area below
			// the header and keeps 10 pixels free on the right for the scrollbar; y is then
			// shifted up by scrollOffset.
			if (i == headerCount) {
				if (overflows) {
					g.setClip(0, y, screenWidth, screenHeight - y);
					menuWidth -= 10;
				}

				y -= scrollOffset;
			}

			// Items outside the clip are skipped, but y still advances by their height and border
			// so later items keep their positions.
			if (((y + items[i].getHeight(i == selectedIndex) + 1) >= g.getClipY()) && (y < g.getClipY() + g.getClipHeight())) {
				items[i].drawItem(g, y, menuWidth, i == selectedIndex);

				y += items[i].getHeight(i == selectedIndex);

				g.setColor(separatorColor);
				g.fillRect(0, y, menuWidth, 1);

				y++;
			}
			else {
				y += items[i].getHeight(i == selectedIndex) + 1 /* border */;
			}
		}

		/* draw scrollbar */
		if (overflows) {
			drawScrollbar(g, headerBottom, screenHeight - headerBottom, scrollOffset, screenHeight - headerBottom, menuHeightTotal);
		}

		g.setClip(0, 0, screenWidth, screenHeight);
		// The selected item's popup is drawn last, after the full-screen clip is restored, so it
		// covers the list.
		if ((selectedIndex >= 0) && (items[selectedIndex].popup != null)) {
			items[selectedIndex].popup.drawScreen(g);
		}
	}


	/**
	 * Resets a negative selection; otherwise the selected item gets the key first, and navigation
	 * runs only when the item declines it. The soft-key commands are refreshed after every call.
	 */
	public final void handleInput() {
		/* handle command keys */
		if (selectedIndex < 0) {
			selectedIndex = Math.min(startFromTwo ? 1 : 0, items.length - 1);
		}
		else if ((selectedIndex >= 0) && items[selectedIndex].handleKey()) {
			;
		}
		else {
			switch (action) {

			case Canvas.UP:
				if (hasMoreAbove) {
					// While part of a tall selected item is hidden, UP and DOWN scroll by the
					// visible height minus one text line instead of moving. Otherwise the
					// selection moves, wrapping between the first and last item.
					scrollOffset -= screenHeight - headerBottom - fontHeight(1);
				}
				else {
					if (selectedIndex > 0) {
						selectedIndex--;
					}
					else {
						selectedIndex = items.length - 1;
					}
				}
				break;

			case Canvas.DOWN:
				if (hasMoreBelow) {
					scrollOffset += screenHeight - headerBottom - fontHeight(1);
				}
				else if (selectedIndex < items.length - 1) {
					selectedIndex++;
				}
				else {
					selectedIndex = 0;
				}
				break;

			case Canvas.LEFT:
				// LEFT jumps to index 1 and RIGHT jumps to the last item.
				selectedIndex = Math.min(1, items.length - 1);
				break;

			case Canvas.RIGHT:
				selectedIndex = items.length - 1;
				break;

			case -7:
				if (currentScreen == 7) {
					nextScreen = 25;
				}
				else {
					showScreen(111);
				}
				break;

			default:
				if (settings[1] > 0) {
					// For any other action value an automatic refresh may start. settings[1] picks
					// a period from DELAY, from one hour at 1 down to one minute at 5. Screen 114
					// is shown once that period has passed since lastRefreshTime and no key was
					// pressed for 15 seconds; for settings[1] 4 the period is 300000 ms.
					long[] DELAY = {0, 1000 * 60 * 60, 1000 * 60 * 30, 1000 * 60 * 10, 1000 * 60 * 5, 1000 * 60 * 1};

					if (((lastRefreshTime + DELAY[settings[1]]) < System.currentTimeMillis()) && ((GameCanvas.lastKeyTime + 1000 * 15) < System.currentTimeMillis())) {
						showScreen(114);
					}
				}
				break;
			}
		}

		// With a popup open the center command is 25 and no left command is set. The right command
		// is 19 on layoutMode 0 when the selection is at index 0 or has no popup, and 45
		// otherwise.
		int centerKey = (items[selectedIndex].popup != null) ? 25 : items[selectedIndex].getActionKey();
		int leftKey = -1;
		if (items[selectedIndex].popup == null) {
			leftKey = items[selectedIndex].getDefaultCommand();
		}
		setCommands(centerKey, (GameCanvas.layoutMode == 0) && ((selectedIndex <= 0) || (items[selectedIndex].popup == null)) ? 19 : 45, leftKey);

	}
}
