/*
 * Draws one user from userMap as a list row whose content is chosen by bit masks: 0x1 avatar, 0x2
 * action icon, 0x4 name, 0x8 wall posting, 0x10 birthday, 0x20 comment. The constructor picks the
 * masks and targetScreen from currentScreen. getHeight and drawItem switch activeMask to the
 * selected or normal mask, and both walk the same bits through rowHeight and drawRow, so measuring
 * and drawing stay in step. FIRE stores the user's uid in selectedUid and opens targetScreen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class UserItem extends MenuItem {
	


	protected UserRecord user;
	protected int normalMask;
	protected int selectedMask;
	protected int activeMask;


	public UserItem() {
	}


	/**
	 * The birthday list uses this to make today's entries blink.
	 */
	public UserItem(String uid, boolean blinking) {
		this(uid);
		this.blinking = blinking;
	}


	public UserItem(String uid) {
		user = (UserRecord) userMap.get(uid);

		// Screens not listed here leave both masks at 0, so the item has only its border.
		switch (currentScreen) {

		case 9:
			selectedMask = 0x1d;
			normalMask = 0x6;
			targetScreen = 119;
			break;

		case 11:
			selectedMask = 0x1d /* avatar, name, wall posting, birthday */ ;
			normalMask = 0x16 /* icon, name, birthday */ ;
			targetScreen = 104;
			break;

		case 7:
			selectedMask = normalMask = 0x1 /* avatar */ | 0x4 /* name */ | 0x8 /* wall posting */ ;
			targetScreen = 118;
			break;

		case 14:
			selectedMask = normalMask = 0x1d /* avatar, name, wall posting, birthday */ ;
			targetScreen = 119;
			break;
		}

		activeMask = normalMask;
	}


	/**
	 * Bits from 0x4 upward are stacked rows whose heights add up, while the avatar and action icon
	 * sit beside them and can only raise the total to their own height. For mask 0x1d the result
	 * is max(1 + name + wall posting + birthday heights, 1 + avatar height). Sets activeMask as a
	 * side effect.
	 */
	public final int getHeight(boolean selected) {
		/* return item's height in pixels */

		activeMask = (selected ? selectedMask : normalMask);

		int h = 1 /* bottom border */;

		for (int i = 2; (activeMask >> i) != 0; i++) {
			if ((activeMask & (1 << i)) != 0) {
				h += rowHeight(1 << i);
			}
		}

		if ((activeMask & 0x1) != 0) {
			h = Math.max(h, 1 + rowHeight(0x1 /* avatar */ ));
		}

		if ((activeMask & 0x2) != 0) {
			h = Math.max(h, 1 + rowHeight(0x2 /* action icon */ ));
		}

		return h;
	}


	public final void drawItem(Graphics g, int y, int menuWidth, boolean selected) {
		/* draw list item */

		activeMask = (selected ? selectedMask : normalMask);

		/* item background */
		if (selected && currentScreen != 7) {
			g.setColor(selectionColor);
			g.fillRect(0, y, menuWidth, getHeight(selected));
		}

		// field2Col is the x where the next column starts; it moves right past the avatar and then
		// the action icon.
		int field2Col = 10;
		y += 1 /* border */;
		int y2 = 0;

		/* the first column */
		if ((activeMask & 0x1) != 0) {
			drawRow(g, 0x1 /* avatar */ , 1 /* border */ , y, menuWidth, selected);
			// With no user the avatar width counts as 0.
			field2Col = (user == null ? 0 : iconWidth(user.avatarId())) + 10 + 1 /* border */ ;
			y2 = y + rowHeight(0x1 /* avatar */ );
		}

		/* the second column */
		if ((activeMask & 0x2) != 0) {
			drawRow(g, 0x2 /* action icon */ , field2Col, y, menuWidth, selected);
			field2Col += iconWidth(11) + 10;
			y2 = y + rowHeight(0x2 /* action icon */ );

		}

		/* the rest in the third column */
		for (int i = 2; ((activeMask >> i) != 0); i++) {
			if ((activeMask & (1 << i)) != 0) {
				drawRow(g, 1 << i, field2Col, y, menuWidth, selected);

				y += rowHeight(1 << i);
				if (y >= y2) {
					field2Col = 10;
				}
			}
		}
	}

	protected void drawRow(Graphics g, int type, int x, int y, int x2, boolean selected) {
		// Without a user record nothing is drawn, matching the zero heights from rowHeight.
		if (user == null) return;

		switch (type) {
		case 0x1 /* avatar */ :
			int avatarId = user.avatarId();
			drawIcon(g, avatarId, x, y, Graphics.LEFT | Graphics.TOP);
			if (blinking) {
				drawIcon(g, 62, x + iconWidth(avatarId), y + iconHeight(avatarId), Graphics.RIGHT | Graphics.BOTTOM);
			}
			// The badge, and icon 62 for blinking items, are anchored at the avatar's bottom-right
			// corner.
			drawBadge(g, x + iconWidth(avatarId), y + iconHeight(avatarId), Graphics.RIGHT | Graphics.BOTTOM);
			return;

		case 0x2 /* action icon */ :
			drawIcon(g, user.female ? 11 : 12, x, y, Graphics.LEFT | Graphics.TOP);
			drawBadge(g, x + iconWidth(11) + 10, y + iconHeight(11), Graphics.RIGHT | Graphics.BOTTOM);
			return;

		case 0x4 /* name */ :
			int h = Math.max(iconHeight(13), fontHeight(2));
			// offset switches between 0 and 1 every 10 frames to alternate two icons per
			// relationship; the viewer's own entry and relation 2 share icons 13 and 14.
			int offset = (frameCount / 10) % 2;

			/* relationship icon */
			if ((myUid.compareTo(user.uid) == 0) || user.relation == 2) {
				drawIcon(g, 13 + offset, x, y + h / 2, Graphics.LEFT | Graphics.VCENTER);
			}
			else if (user.relation == 1) {
				drawIcon(g, 15 + offset, x, y + h / 2, Graphics.LEFT | Graphics.VCENTER);
			}
			else if (user.relation == 3) {
				drawIcon(g, 17 + offset, x, y + h / 2, Graphics.LEFT | Graphics.VCENTER);
			}
			else {
				drawIcon(g, 19, x, y + h / 2, Graphics.LEFT | Graphics.VCENTER);
			}

			/* name */
			g.setColor(0x0);
			int x3 = x + iconWidth(13) + 10;
			drawText(g, user.firstName + " " + user.lastName, x3, y + (h - fontHeight(2)) / 2, Graphics.LEFT | Graphics.TOP, 2, x2 - x3);
			return;

		case 0x8 /* wall posting */ :
			// Other users with no status text get no bubble, while the viewer's own bubble is
			// always drawn.
			if ((user.uid.compareTo(myUid) != 0) && ((user.statusText == null) || (user.statusText.length() == 0))) {
				return;
			}

			if (selected) {
				if (user.uid.compareTo(myUid) == 0) {
					g.setColor(backgroundColor);
				}
				else {
					g.setColor(0x00ffffff);
				}
			}
			else {
				g.setColor(0x00f6c163);
			}

			int h2 = fontHeight(1) + 2;

			x += 4;
			int w = (x2 - x - 10);

			g.fillRect(x, y, w, h2);

			// Four rows shrinking from 4 pixels to 1 form a small pointer on the bubble's left
			// edge.
			for (int i = 0; i < 4; i++) {
				g.fillRect(x - 4 + i, y + 4 + i, 4 - i, 1);
			}

			g.setColor(0x0);

			if (user.statusText != null) {
				drawText(g, user.statusText, x + 1 + 3, y + 1, Graphics.LEFT | Graphics.TOP, 1, w - 2 - 3);
			}

			return;

		case 0x20 /* comment */ :
			g.setColor(0x0);

			int h4 = Math.max(iconHeight(20), fontHeight(2));
			drawText(g, "" + user.note, x, y + (h4 - fontHeight(2)) / 2, Graphics.LEFT | Graphics.TOP, 2);

			int comment_w = textWidth("" + user.note, 2) + 10;

			// The comment text narrows the remaining width, and the birthday is centered
			// vertically against the taller comment row.
			x += comment_w;
			x2 -= comment_w;
			y += (rowHeight(0x20 /* comment */ ) - rowHeight(0x10 /* birthday date */ )) / 2;

			/* falls through to draw the birthday date after the comment */
		case 0x10 /* birthday date */ :
			x += 4;
			int h5 = Math.max(iconHeight(20), fontHeight(1));

			drawIcon(g, 20, x, y + h5 / 2, Graphics.LEFT | Graphics.VCENTER);

			g.setColor(0x0);
			int x5 = x + iconWidth(20) + 10;
			drawText(g, user.birthDay + " " + text(50 + user.birthMonth - 1), x5, y + (h5 - fontHeight(1)) / 2, Graphics.LEFT | Graphics.TOP, 1, x2 - x5);
			break;
		}
	}

	protected int rowHeight(int type) {
		// A missing user gives every row zero height, so the item shrinks to its border.
		if (user == null) return 0;

		switch (type) {
		case 0x1 /* avatar */ :
			return iconHeight(user.avatarId()) + 1;

		case 0x2 /* action icon */ :
			return iconHeight(11) + 1;

		case 0x4 /* name */ :
			return Math.max(iconHeight(13), fontHeight(2)) + 1;

		case 0x8 /* wall posting */ :
			return fontHeight(1) + 3;

		case 0x10 /* birthday date */ :
			return Math.max(iconHeight(20), fontHeight(1)) + 1;

		case 0x20 /* comment */ :
			return Math.max(iconHeight(20), fontHeight(2)) + 1;

		default:
			return fontHeight(2) + 1;
		}
	}


	public boolean handleKey() {
		/* handle command keys */

		// An item without a user record has no action.
		if (user == null) {
			return false;
		}

		switch (action) {
		case Canvas.FIRE:
			// selectedUid is set before the screen change, so the chosen uid is already stored
			// when targetScreen opens.
			selectedUid = user.uid;
			showScreen(targetScreen);
			return true;
		}

		return false;
	}


	/**
	 * Center command for the item on each list screen; -1 means none.
	 */
	public int getActionKey() {
		switch (currentScreen) {
		case 7:
			return 43;
		case 9:
		case 14:
			return 49;
		case 11:
			return 62;
		}

		return -1;
	}

}
