/*
 * Edits a text string at a cursor with phone keys. Digit keys use multi-tap: a press within the
 * deadline in line replaces the last character with the next one in that key's set, and otherwise
 * inserts the set's first character. * opens a CharacterGrid popup that takes every key until it
 * is closed or a character is picked. Delete and the left and right keys edit and move the cursor.
 * commandAction copies the text back from a native TextBox and returns the display to the game
 * canvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class InputField extends BaseScreen implements CommandListener {
    public String text;
    /**
     * Index where characters are inserted, from 0 to text.length().
     */
    public int cursor;
    /**
     * Frame number until which a repeat press of the same key cycles the last character. It is -1
     * at the start and 0 after a non-digit key, so cycling is off in both cases.
     */
    public int line;
    /**
     * Case of the character being cycled; flips each time a key's set wraps around.
     */
    private boolean upper;
    /**
     * When set, digit keys leave out the text(i) part of their set, key 0 has no newline, and the
     * first character is not capitalised.
     */
    public boolean compact;
    public boolean required;
    /**
     * While non-null, the grid receives every key before the field does.
     */
    public CharacterGrid popup;
    public static int column = 0;
    
    // For native text input fallback
    private static TextBox textBox;
    /**
     * Only this command copies the TextBox contents into text.
     */
    private static final Command okCommand;

    static {
        String[] keyboardLayouts = {"qwertyuiopasdfghjklzxcvbnm",
                "\u0420\u2116\u0421\u2020\u0421\u0453\u0420\u0454\u0420\u00b5\u0420\u0405\u0420\u0456\u0421\u20ac\u0421\u2030\u0420\u00b7\u0421\u201e\u0421\u2039\u0420\u0406\u0420\u00b0\u0420\u0457\u0421\u0402\u0420\u0455\u0420\u00bb\u0420\u0491\u0421\u040f\u0421\u2021\u0421\u0403\u0420\u0458\u0420\u0451\u0421\u201a\u0421\u040a"};
        okCommand = new Command(text(35), Command.OK, 0);
        new Command(text(26), Command.SCREEN, 1);
    }
    
    InputField() {
        this.line = -1;
        this.text = "";
        this.compact = false;
    }
    
    /**
     * initialText must be non-null; the cursor starts at its end.
     */
    InputField(String initialText) {
        this.line = -1;
        this.compact = false;
        this.text = initialText;
        this.cursor = initialText.length();
    }
    
    /**
     * key is the mapped action, while keyCode, action and heldAction are read from the shared key
     * state. Returns true when the key was used; while the popup is open every key counts as used.
     */
    public final boolean handleKey(int key) {
        if (popup != null) {
            if (!popup.handleKey()) {
                switch (key) {
                    case -7:
                        popup = null;
                        return true;
                        
                    // Inserts the grid's selected character at the cursor. line is set to the
                    // previous frame so the next digit press starts a new character instead of
                    // cycling this one.
                    case Canvas.FIRE:
                        // Insert the picked character
                        text = text.substring(0, cursor) 
                             + CharacterGrid.CHARSET.charAt(popup.selected)
                             + text.substring(cursor);
                        cursor++;
                        line = frameCount - 1;
                        popup = null;
                        return true;
                        
                    default:
                        break;
                }
            }
            return true;
        }
        
        // Check for hardware key press
        int text_keyCode = keyCode;
        // The loop clears action after each frame, so with no fresh press text_keyCode is 0 and no
        // edit happens.
        if (action == 0) {
            text_keyCode = 0;
        }
        
        // Long press of a digit key turns the last character into the digit
        if (heldAction != 0 && keyCode >= 48 && keyCode <= 57 
            && GameCanvas.lastKeyTime + 500L < System.currentTimeMillis() 
            && line > frameCount && cursor > 0) {
            text = text.substring(0, cursor - 1) + (char) keyCode
                 + text.substring(cursor);
        }
        
        if (text_keyCode != 0) {
            String newText = text;
            
            // Multi-tap text entry for number keys
            if (text_keyCode >= 48 && text_keyCode <= 57) {
                // Index 0 holds " 0" (plus a newline unless compact), index 1 text(1), indices 2
                // to 9 text(i) + text(i + 8) + the digit, and index 10 a space. Key 3 in a
                // non-compact field gives text(3) + text(11) + "3".
                String[] chars = null;
                
                if (compact) {
                    chars = append(chars, " 0");
                } else {
                    chars = append(chars, " 0\n");
                }
                
                // Build character sets for each key
                chars = append(chars, text(1));
                for (int i = 2; i <= 9; i++) {
                    chars = append(chars, (compact ? "" : text(i))
                                       + text(i + 8) + i);
                }
                chars = append(chars, " ");
                
                boolean found = false;
                int index = text_keyCode - 48;
                if (text_keyCode < 48 || text_keyCode > 57) {
                    index = 10;
                }
                
                // If same key pressed within timeout, cycle through characters
                if (line > frameCount && cursor > 0) {
                    int charIndex = chars[index].indexOf(Character.toLowerCase(newText.charAt(cursor - 1)));
                    if (charIndex >= 0) {
                        found = true;
                        if (++charIndex + 1 > chars[index].length()) {
                            charIndex = 0;
                            upper = !upper;
                        }
                        
                        char c = chars[index].charAt(charIndex);
                        if (upper) {
                            c = Character.toUpperCase(c);
                        }
                        
                        newText = newText.substring(0, cursor - 1) 
                                + c
                                + newText.substring(cursor);
                    }
                }
                
                // If not cycling, insert new character
                if (!found) {
                    // Capitalises the first character typed at the start of a non-compact field.
                    upper = !compact && cursor == 0;
                    char c = chars[index].charAt(0);
                    if (upper) {
                        c = Character.toUpperCase(c);
                    }
                    
                    newText = newText.substring(0, cursor) + c
                            + newText.substring(cursor);
                    cursor++;
                }
                
                // Set line timeout
                if (chars[index].length() > 1) {
                    line = frameCount + 10;
                } else {
                    line = frameCount + 1;
                }
                
            } else {
                // Non-digit keys
                line = 0;
                
                // Deletes the character before the cursor. Once the soft key -7 empties everything
                // before the cursor, heldAction is cleared so the loop stops repeating it.
                if ((text_keyCode == -8 || key == -7) && cursor > 0) {
                    // Delete key
                    newText = newText.substring(0, cursor - 1) + newText.substring(cursor);
                    cursor--;
                    
                    if (cursor == 0 && key == -7) {
                        heldAction = 0;
                    }
                    
                } else if (key == Canvas.LEFT && cursor > 0) {
                    // Left arrow
                    cursor--;
                    
                } else if (key == Canvas.RIGHT && cursor < newText.length()) {
                    // Right arrow
                    cursor++;
                    
                } else if (key == 42) {
                    // Open character grid
                    popup = new CharacterGrid();
                    
                } else {
                    // Unused keys return false so the caller can handle them.
                    return false;  // Key not handled
                }
            }
            
            text = newText;
        }
        
        return true;
    }
    
    /**
     * Any command returns to the canvas and clears paused through showNotify, but only okCommand
     * keeps the edited string. Full-screen mode is set again and the TextBox reference dropped.
     */
    public final void commandAction(Command c, Displayable s) {
        // Handle native text input commands
        if (c == okCommand) {
            text = textBox.getString();
        }
        
        // Return to game
        Display.getDisplay(Application.instance).setCurrent(Application.canvas);
        Application.canvas.showNotify();
        Application.canvas.setFullScreenMode(true);
        textBox = null;
    }

}
