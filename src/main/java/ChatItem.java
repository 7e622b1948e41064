import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * One conversation row built from a message-list map.
 */
public final class ChatItem extends UserItem {


	private String lastMsgText;
	private String lastMsgTime;
	public int newMsgCount;


	public ChatItem(Hashtable map) {
		super();

		user = (UserRecord) userMap.get(map.get("friend_uid"));
		lastMsgTime = (String) map.get("last_msg_time");
		lastMsgText = (String) map.get("last_msg_text");
		if (lastMsgText == null) {
			lastMsgText = "";
		}
		lastMsgText = shorten(lastMsgText);
		// Throws NumberFormatException if new_msgs_count is missing or not numeric.
		newMsgCount = Integer.parseInt((String) map.get("new_msgs_count"));
		badgeCount = newMsgCount;

		// 0x185 = 0x100 | 0x80 | 0x4 | 0x1.
		selectedMask = 0x185 /* avatar, name, last message text, last message time */ ;

		// 0x86 = 0x80 | 0x4 | 0x2.
		normalMask = 0x86 /* icon, name, last message text */ ;

		activeMask = normalMask;
		targetScreen = 115;
	}

	protected final int rowHeight(int type) {
		switch (type) {
		case 0x80 /* last message text */ :
			// At least 20 px plus a 1 px gap.
			return Math.max(20, fontHeight(1)) + 1;
		case 0x100 /* last message time */ :
			return fontHeight(0);
		case 0x40 /* new message count */ :
			// Takes no height when there are no new messages.
			return newMsgCount > 0 ? fontHeight(2) + 1 : 0;
		default:
			return super.rowHeight(type);
		}
	}

	protected final void drawRow(Graphics g, int type, int x, int y, int x2, boolean selected) {
		switch (type) {
		case 0x80 /* last message text */ :
			g.setColor(0x0);
			// Centers the text in the row without its 1 px gap.
			drawText(g, lastMsgText, x, y + (rowHeight(type) - 1 - fontHeight(1)) / 2, Graphics.LEFT | Graphics.TOP, 1, x2 - x);
			return;
		case 0x100 /* last message time */ :
			g.setColor(0x888888);
			drawText(g, lastMsgTime, x, y, Graphics.LEFT | Graphics.TOP, 0, x2 - x);
			return;
		case 0x40 /* new message count */ :
			if (newMsgCount > 0) {
				g.setColor(0x0);
				drawText(g, format(text(68), "<1>", newMsgCount), x, y, Graphics.LEFT | Graphics.TOP, 2);
			}
			return;
		default:
			super.drawRow(g, type, x, y, x2, selected);
			break;
		}
	}


	public final boolean handleKey() {
		/* handle command keys */

		// An item without a user record has no action.
		if (user == null) {
			return false;
		}

		switch (action) {
		case Canvas.FIRE:
			selectedUid = user.uid;
			showScreen(targetScreen);
			return true;
		}

		return false;
	}


	public final int getActionKey() {
		return 25;
	}

}
