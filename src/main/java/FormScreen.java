import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The screen for editing a text message.
 */
public final class FormScreen extends BaseScreen {
    private String title;
    private InputField field;
    /**
     * This is the first visible line for scrolling, not the text cursor, which lives in
     * field.cursor.
     */
    private int firstLine;
    private String[] lines;
    private int line;
    private int column;
    /**
     * The request and back screen are static, so the values set by the last onEnter apply to every
     * instance.
     */
    private static int request;
    private CharPicker charPicker;
    private OptionMenu menu;
    private static int backScreen;

    /**
     * Screen 8 edits the selected entry's value, with null treated as empty. Screen 10 starts
     * empty, with the newest entry substituted into the title.
     */
    public final void onEnter() {
        switch (this.currentScreen) {
            case 8:
                UserRecord entry = (UserRecord) userMap.get(selectedUid);
                this.field = new InputField(entry.statusText != null ? entry.statusText : "");
                this.title = text(44);
                this.firstLine = 0;
                request = 3;
                backScreen = 7;
                break;
            case 10:
                this.field = new InputField();
                entry = (UserRecord) userMap.get(selectedUid);
                this.title = replace(text(48), "<1>", entry.firstName + " " + entry.lastName);
                this.firstLine = 0;
                request = 4;
                backScreen = 111;
                break;
        }
    }

    // Draws the text compose screen.
    public final void drawScreen(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        this.drawTitle(g, this.title);

        // Compute the line heights.
        int height = fontHeight(1) + 1;
        if (this.currentScreen == 10) {
            // Rows on this screen are at least 21 pixels tall.
            height = Math.max(height, 21);
        }
        // At least one row must fit, or the next division is by zero. The row height is then
        // stretched to use the leftover space: with 100 pixels and 13-pixel rows, 7 rows of 14
        // pixels.
        int lineCount = (screenHeight - topY - 1) / height;
        height = (screenHeight - topY - 1) / lineCount;

        // Split the text into lines.
        boolean linesTooLong = true;
        boolean extraSpaceReserved = false;
        int maxWidth = screenWidth - 2;
        this.lines = null;
        // This runs at most twice. The second pass wraps 10 pixels narrower to leave room for the
        // scrollbar. After that, extraSpaceReserved stops any further retry even if the text still
        // overflows.
        while (linesTooLong) {
            this.lines = null;
            String remainingText = this.field.text;
            while (remainingText.length() > 0) {
                // The inner loop only ends if every fitted length is positive.
                int lineLength = this.fitLength(remainingText, maxWidth, 1);
                this.lines = append(this.lines, remainingText.substring(0, lineLength));
                remainingText = remainingText.substring(lineLength);
            }
            // Empty text still gets one empty line, so lines[0] exists for the cursor walk below.
            if (this.lines == null) {
                this.lines = new String[]{""};
            }

            // If the text won't fit, leave room on the screen for the
            // scrollbar and try again.
            linesTooLong = !extraSpaceReserved && this.lines.length > lineCount;
            if (linesTooLong) {
                extraSpaceReserved = true;
                maxWidth -= 10;
            }
        }

        // Scroll to bring the editing line into view.
        this.line = 0;
        this.column = this.field.cursor;
        // Convert the absolute cursor into a line and column. A cursor exactly at a line's end
        // stays on that line: for "abc","de", cursor 3 gives line 0 column 3, and cursor 4 gives
        // line 1 column 1.
        while (this.column > this.lines[this.line].length()) {
            this.column -= this.lines[this.line].length();
            this.line++;
        }
        // While field.line is at least frameCount, the cursor is placed one character back and later
        // drawn as a whole-character box.
        if (this.field.line >= frameCount) {
            this.column--;
        }
        // Scrolling keeps the editing line between firstLine and firstLine + lineCount - 1.
        if (!extraSpaceReserved) {
            // No scrollbar, so all lines fit.
            this.firstLine = 0;
        } else if (this.firstLine > this.line) {
            this.firstLine = this.line;
        } else if (this.firstLine + lineCount <= this.line) {
            this.firstLine = this.line - lineCount + 1;
        }

        // Draw the lines.
        int y = topY + 1 + (height - fontHeight(1) - 1) / 2;
        g.setColor(0);
        for (int lineNumber = this.firstLine; lineNumber < this.firstLine + lineCount && lineNumber < this.lines.length; lineNumber++) {
            if (lineNumber == this.line) {
                // Highlight the character under the cursor.
                g.setColor(selectionColor);
                int x = this.textWidth(this.lines[lineNumber].substring(0, this.column), 1);
                int w = 1;
                if (this.field.line >= frameCount) {
                    // Highlight the whole character.
                    w = this.charWidth(this.lines[lineNumber].charAt(this.column), 1) + 2;
                }
                g.fillRect(x, y, w, fontHeight(1));
                g.setColor(0x000000);
            }
            this.drawText(g, this.lines[lineNumber], 1, y, Graphics.LEFT | Graphics.TOP, 1);
            y = y + height;
        }

        if (extraSpaceReserved) {
            // Draw the scrollbar.
            this.drawScrollbar(g, topY, screenHeight - topY, this.firstLine, lineCount, this.lines.length);
        }

        // Draw the character picker and option menu, if necessary.
        if (this.charPicker != null) {
            this.charPicker.drawScreen(g);
        }
        if (this.menu != null) {
            this.menu.drawScreen(g);
        }
        if (this.field.popup != null) {
            this.field.popup.drawScreen(g);
        }
    }

    // Handles user input on the text compose screen; key presses can be
    // directed at the character picker or option menu, or can be used to scroll
    // through or edit the text.
    public final void handleInput() {
        // Keys go to the character picker first, then the menu, then the input field. Only one of
        // them sees each key.
        if (this.charPicker != null) {
            CharPicker picker = this.charPicker;
            boolean moved;
            // Arrow keys move the selection around the 10x5 grid.
            switch (action) {
                case Canvas.UP:
                    // Adding 50 before subtracting keeps the operand nonnegative, so the modulo
                    // wraps around: up from 3 gives 43, and left from 0 gives 49.
                    picker.selected = (picker.selected + 50 - 10) % 50;
                    moved = true;
                    break;
                case Canvas.LEFT:
                    picker.selected = (picker.selected + 50 - 1) % 50;
                    moved = true;
                    break;
                case Canvas.RIGHT:
                    picker.selected = (picker.selected + 1) % 50;
                    moved = true;
                    break;
                case Canvas.DOWN:
                    picker.selected = (picker.selected + 10) % 50;
                    moved = true;
                    break;
                default:
                    moved = false;
                    break;
            }
            if (!moved) {
                switch (action) {
                    case -7:
                        this.charPicker = null;
                        break;
                    case Canvas.FIRE:
                        // Insert the picked character at the cursor and advance.
                        this.field.text = this.field.text.substring(0, this.field.cursor) +
                                (char) (64367 + this.charPicker.selected) +
                                this.field.text.substring(this.field.cursor);
                        ++this.field.cursor;
                        this.field.line = frameCount - 1;
                        this.charPicker = null;
                        break;
                }
            }
        } else if (this.menu != null) {
            if (!this.menu.handleKey()) {
                switch (action) {
                    case -7:
                        this.menu = null;
                        break;
                    case Canvas.FIRE:
                        this.charPicker = new CharPicker();
                        this.menu = null;
                }
            }
        } else if (!this.field.handleKey(action)) {
            switch (action) {
                case -7:
                    showScreen(backScreen);
                    break;
                case -6:
                    if (this.currentScreen == 10) {
                        this.charPicker = new CharPicker();
                    }
                    break;
                case Canvas.FIRE:
                    // Screen 8 may submit empty text. Screen 10 needs at least one character.
                    if (this.currentScreen == 8 || this.field.text.length() > 0) {
                        Game.dispatch(request, 0, this.field.text);
                    }
                    break;
                case Canvas.UP:
                case Canvas.DOWN: {
                    // Up and down keep the cursor's pixel x and pick the closest column on the
                    // neighboring line.
                    int x = this.textWidth(this.lines[this.line].substring(0, this.column), 1);
                    int newLine = this.line + (action == Canvas.UP ? -1 : 1);
                    this.setCursorAt(newLine, x);
                    break;
                }
            }
        }

        // Set the soft keys based on the current input state.
        if (this.charPicker != null || this.menu != null || this.field.popup != null) {
            setCommands(25, 26, -1);
        } else {
            setCommands(this.currentScreen == 8 || this.field.text.length() > 0 ? 35 : -1, this.field.cursor == 0 ? 45 : 69, this.currentScreen == 10 ? 83 : -1);
        }
    }

    /**
     * Lines above the first clamp to the text start, and lines below the last clamp to the text
     * end.
     */
    private void setCursorAt(int newLine, int x) {
        if (newLine < 0) {
            this.field.cursor = 0;
        } else if (newLine >= this.lines.length) {
            this.field.cursor = this.field.text.length();
        } else {
            // Column 0 of a later line is the end of the line before it, so only the first line
            // compares column 0, at distance x; on the others it is kept only for an empty line.
            int bestDelta = newLine == 0 ? x : screenWidth;
            int bestColumn = 0;
            int delta = 0;
            // Prefix widths grow with length, so the search stops once the distance stops
            // shrinking.
            for (int newColumn = 1; newColumn <= this.lines[newLine].length() && delta <= bestDelta; newColumn++) {
                delta = Math.abs(this.textWidth(this.lines[newLine].substring(0, newColumn), 1) - x);
                if (delta < bestDelta) {
                    bestColumn = newColumn;
                    bestDelta = delta;
                }
            }
            // Adding the earlier line lengths turns the column into a text offset. This works
            // because the lines concatenate back to the text exactly.
            for (int i = 0; i < newLine; i++) {
                bestColumn += this.lines[i].length();
            }
            this.field.cursor = bestColumn;
        }
    }
}
