/*
 * Builds one row of a conversation, either from a message map the server sent or from text just
 * typed, and wraps its text to the screen width once, at construction. It draws the row as a time
 * row (flag 64) and a text row (flag 128); any other flag goes to UserItem. drawRow and rowHeight
 * use the same line height, so the space the list lays out matches what is painted. handleKey acts
 * on the key itself, or, once the left soft key has opened an OptionMenu, passes keys to that menu
 * and maps the chosen label to a screen.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class HistoryItem extends UserItem {
    private String time;
    private String[] lines;
    public String msgId;
    private int fontSize;
    
    public HistoryItem(Hashtable msg) {
        this.fontSize = 1;
        
        // Determine direction and set user
        String dir = (String) msg.get("direction");
        // Any direction other than "outgoing" is shown as coming from the user whose conversation
        // is open (selectedUid). The map must hold a "direction" entry.
        if (dir.compareTo("outgoing") == 0) {
            // Outgoing message - use self
            this.user = (UserRecord) userMap.get(myUid);
        } else {
            // Incoming message - use conversation partner
            this.user = (UserRecord) userMap.get(selectedUid);
        }
        
        // Set time
        this.time = (String) msg.get("time");
        
        // Parse text into lines with word wrapping
        String text = (String) msg.get("text");
        // normalize turns a missing text into "" and CR or CRLF into "\n", so wrapText breaks
        // where the sender's lines end.
        text = normalize(text);
        // Lines wrap 30 px narrower than the screen: on a 176-px screen, at 146 px.
        int maxWidth = screenWidth - 10 - 20;
        this.lines = wrapText(text, maxWidth, this.fontSize);
        
        // Store message ID
        this.msgId = (String) msg.get("msg_id");
        
        // Set flags
        this.selectedMask = 196;
        // 196 is 128 + 64 + 4, so it takes in both the time row (64) and the text row (128) that
        // drawRow draws here.
        this.normalMask = this.selectedMask;
        this.activeMask = this.normalMask;
        // showScreen turns 119 into the message form, screen 10.
        this.targetScreen = 119;
    }
    
    /**
     * Builds a row for text typed on the phone: it is always shown as from the logged-in user and
     * stamped with the phone's current time.
     */
    public HistoryItem(boolean mine, String text, String localId) {
        this.fontSize = 1;
        
        // Always use self for outgoing
        this.user = (UserRecord) userMap.get(myUid);
        
        // Set current time
        this.time = currentTime();
        
        // Parse text into lines with word wrapping
        int maxWidth = screenWidth - 10 - 20;
        this.lines = wrapText(normalize(text), maxWidth, this.fontSize);
        
        // Store local ID
        this.msgId = localId;
        
        // Set flags
        this.selectedMask = 196;
        this.normalMask = this.selectedMask;
        this.activeMask = this.normalMask;
        this.targetScreen = 119;
    }
    
    protected final void drawRow(Graphics g, int flags, int x, int y, int w, boolean selected) {
        switch (flags) {
            case 64:
                g.setColor(0x888888);
                // Drawn in the small font and cut with "..." to w - x pixels.
                BaseScreen.drawText(g, this.time, x, y, Graphics.LEFT | Graphics.TOP, 0, w - x);
                break;
                
            case 128:
                g.setColor(0x000000);
                // Each line gets at least 20 px plus a 1-px gap, and a smaller font is centred
                // once in the first slot. With a 15-px font, y shifts by 2 and three lines take 63
                // px.
                int lineHeight = Math.max(20, BaseScreen.fontHeight(this.fontSize));
                y += (lineHeight - BaseScreen.fontHeight(this.fontSize)) / 2;
                
                for (int i = 0; i < this.lines.length; i++) {
                    BaseScreen.drawText(g, this.lines[i], x, y, 
                                      Graphics.LEFT | Graphics.TOP, this.fontSize);
                    y += lineHeight + 1;
                }
                break;
                
            default:
                super.drawRow(g, flags, x, y, w, selected);
                break;
        }
    }
    
    protected final int rowHeight(int flags) {
        switch (flags) {
            case 64:
                return BaseScreen.fontHeight(0);
                
            case 128:
                int lineHeight = Math.max(20, 
                                         BaseScreen.fontHeight(this.fontSize));
                // This must match how far drawRow advances: three lines of a 15-px font give 3 *
                // 21 = 63.
                return this.lines.length * (lineHeight + 1);
                
            default:
                return super.rowHeight(flags);
        }
    }
    
    @Override
    public final boolean handleKey() {
        boolean handled = false;
        
        if (popup == null) {
            // No menu open - handle main actions
            switch (action) {
                // The left soft key opens a menu of text ids 49, 69 and 70 on someone else's
                // message. On the user's own message it falls through to screen 15 below.
                case -6:
                    // Message actions menu for messages of other users
                    if (this.user.uid.compareTo(myUid) != 0) {
                        popup = new OptionMenu();
                        popup.addItem(49);
                        popup.addItem(69);
                        popup.addItem(70);
                        return true;
                    }
                    break;
                    
                case Canvas.FIRE:
                    showScreen(this.targetScreen);
                    return true;
                    
                // This code ends at screen 15, like -6 on the user's own message.
                case 15641654:
                    break;
                    
                default:
                    // Keys not mapped here return false, so the caller can handle them.
                    return handled;
            }
            BaseScreen.nextScreen = 15;
            return true;
        }
        
        // Menu is open - handle menu actions
        handled = true;
        
        // The menu gets each key first. Only the keys it doesn't take are handled here, and while
        // the menu is open every key reports as handled.
        if (!popup.handleKey()) {
            switch (action) {
                case -7:
                    popup = null;
                    break;
                    
                case Canvas.FIRE:
                    // Items are matched by label text: 49 opens the target screen, 69 screen 15
                    // and 70 screen 16. The menu closes after any FIRE.
                    if (popup.items[popup.selected].equals(
                            BaseScreen.text(49))) {
                        showScreen(this.targetScreen);
                        
                    } else if (popup.items[popup.selected].equals(
                            BaseScreen.text(69))) {
                        BaseScreen.nextScreen = 15;
                        
                    } else if (popup.items[popup.selected].equals(
                            BaseScreen.text(70))) {
                        BaseScreen.nextScreen = 16;
                    }
                    
                    popup = null;
                    return true;
                    
                default:
                    break;
            }
        }
        
        return handled;
    }
    
    @Override
    public final int getDefaultCommand() {
        // The default command is text 69 on the user's own messages and text 20 on everyone
        // else's.
        if (this.user.uid.compareTo(myUid) == 0) {
            return 69;
        }
        return 20;
    }
    
    @Override
    public final int getActionKey() {
        return 49;
    }

}
