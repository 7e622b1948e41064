/*
 * A full-screen text editor for two cases: editing the selected contact's status (screen 8) and
 * writing a message to a recipient (screen 10). init sets the prompt, the starting text, the
 * server request type and the back screen from currentScreen. draw re-wraps the TextInputScreen
 * text into lines each frame and derives cursorLine and cursorColumn, which update then uses to
 * move the cursor up or down. update sends keys first to whichever overlay is open (symbol picker,
 * alphabet menu or options popup), then to the text input, and refreshes the softkeys.
 */
import javax.microedition.lcdui.Graphics;

public final class TextEditScreen extends Screen
{

    private String prompt;
    private TextInputScreen input;
    private int scrollTop;
    private int cursorLine;
    private int cursorColumn;
    private String lines[];
    /**
     * Static, so the values set in init stay in force for every later Server.request and
     * goToScreen call, whatever the instance.
     */
    private static int requestType;
    private static int backScreen;
    private SymbolPicker symbolPicker;
    private PopupMenu popup;

    public final void init()
    {
        switch(currentScreen)
        {
        case 8:
        {
            Contact contact = (Contact)contacts.get(selectedIndex);
            // A contact with no status starts the editor with empty text.
            input = new TextInputScreen(contact.status != null ? contact.status : "");
            prompt = getText(44);
            scrollTop = 0;
            requestType = 3;
            backScreen = 7;
            return;
        }

        case 10:
        {
            input = new TextInputScreen();
            Contact recipient = (Contact)contacts.get(recipientIndex);
            prompt = replace(getText(48), "<1>", recipient.firstName + " " + recipient.lastName);
            scrollTop = 0;
            requestType = 4;
            backScreen = 111;
            break;
        }

        default:
            break;
        }
    }

    public final void draw(Graphics g)
    {
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, contentHeight);
        drawTitle(g, prompt);
        int lineHeight = fontHeight(1) + 1;
        // Message lines get at least 21 pixels each.
        if(currentScreen == 10)
            lineHeight = Math.max(lineHeight, 21);
        int visibleLines = (contentHeight - titleHeight - 1) / lineHeight;
        // Spreads the leftover pixels over the visible lines, e.g. an area of 179 pixels with
        // lineHeight 21 gives 8 lines at a step of 22.
        int lineStep = (contentHeight - titleHeight - 1) / visibleLines;
        boolean done = false;
        lines = null;
        int wrapWidth = screenWidth - 2;
        boolean scrolling = false;
        // wrap the text; if it does not fit, narrow the lines to make room for a scrollbar
        while(!done)
        {
            lines = null;
            int count;
            // fitChars gives how many leading characters fit in wrapWidth, and each such chunk
            // becomes one line.
            for(String rest = input.text; rest.length() > 0; rest = rest.substring(count))
            {
                count = fitChars(rest, wrapWidth, 1);
                lines = append(lines, rest.substring(0, count));
            }
            if(lines == null)
                lines = new String[] {
                    ""
                };
            // A second pass always ends the loop, because scrolling is set by then; that pass
            // wraps 10 pixels narrower to leave room for the scrollbar.
            done = scrolling || lines.length <= visibleLines;
            if(!done)
            {
                scrolling = true;
                wrapWidth -= 10;
            }
        }
        cursorLine = 0;
        cursorColumn = input.cursor;
        while(cursorColumn > lines[cursorLine].length())
        {
            cursorColumn -= lines[cursorLine].length();
            cursorLine++;
        }
        // a freshly inserted character is highlighted as a whole
        if(input.insertFrame >= frame)
            cursorColumn--;
        // Scrolls just far enough to keep the cursor line visible, e.g. visibleLines 8 and
        // cursorLine 10 give scrollTop 3.
        if(!scrolling)
            scrollTop = 0;
        else
        if(scrollTop > cursorLine)
            scrollTop = cursorLine;
        else
        if(scrollTop + visibleLines <= cursorLine)
            scrollTop = cursorLine - visibleLines + 1;
        // Centers the font vertically within each line step.
        int y = titleHeight + 1 + (lineStep - fontHeight(1) - 1) / 2;
        g.setColor(0);
        for(int line = scrollTop; line < scrollTop + visibleLines && line < lines.length; line++)
        {
            if(line == cursorLine)
            {
                g.setColor(cursorColor);
                // The caret is a 1-pixel bar placed after the text before the cursor; a
                // highlighted character gets a box its own width plus 2.
                int x = stringWidth(lines[line].substring(0, cursorColumn), 1);
                int width = 1;
                if(input.insertFrame >= frame)
                    width = charWidth(lines[line].charAt(cursorColumn), 1) + 2;
                g.fillRect(x, y, width, fontHeight(1));
                g.setColor(0);
            }
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            drawString(g, lines[line], 1, y, 20, 1);
            y += lineStep;
        }
        if(scrolling)
            drawScrollbar(g, titleHeight, contentHeight - titleHeight, scrollTop, visibleLines, lines.length);
        // Overlays are drawn last so they cover the text.
        if(symbolPicker != null)
            symbolPicker.draw(g);
        if(popup != null)
            popup.draw(g);
        if(input.charPicker != null)
            input.charPicker.draw(g);
    }

    public final void update()
    {
        if(symbolPicker != null)
        {
            SymbolPicker picker = symbolPicker;
            boolean moved;
            // navigate the 10-column grid of 50 symbols
            switch(SymbolPicker.pressedAction)
            {
            case 1:
                // The indices wrap around the 50 cells, e.g. up from 3 gives (3+40)%50 = 43 and
                // left from 0 gives 49.
                picker.selected = (picker.selected + 50 - 10) % 50;
                moved = true;
                break;
            case 2:
                picker.selected = (picker.selected + 50 - 1) % 50;
                moved = true;
                break;
            case 5:
                picker.selected = (picker.selected + 1) % 50;
                moved = true;
                break;
            case 6:
                picker.selected = (picker.selected + 10) % 50;
                moved = true;
                break;
            default:
                moved = false;
                break;
            }
            if(!moved)
                switch(pressedAction)
                {
                case -7:
                    symbolPicker = null;
                    break;

                case 8:
                    // Inserts the symbol at the cursor, at a code point offset from a fixed base
                    // by the grid index.
                    input.text = input.text.substring(0, input.cursor) + (char)(64367 + symbolPicker.selected) + input.text.substring(input.cursor);
                    input.cursor++;
                    // Set one below frame, so draw's insertFrame >= frame test does not highlight
                    // this character.
                    input.insertFrame = frame - 1;
                    symbolPicker = null;
                    break;

                default:
                    break;
                }
        } else
        if(popup != null && popup.items[0] == getText(99))
        {
            // alphabet selection menu
            if(!popup.handleInput())
                switch(pressedAction)
                {
                case -7:
                    popup = null;
                    break;

                case 8:
                    // The chosen row index becomes the alphabet, which is shared by all
                    // TextInputScreen instances.
                    TextInputScreen.alphabet = popup.selected;
                    popup = null;
                    break;

                default:
                    break;
                }
        } else
        if(popup != null)
        {
            if(!popup.handleInput())
                switch(pressedAction)
                {
                case -7:
                    popup = null;
                    break;

                case 8:
                    // Row 1 (text 98) replaces this popup with the alphabet menu; row 0 (text 83)
                    // opens the symbol picker.
                    if(popup.selected == 1)
                    {
                        openAlphabetMenu();
                        break;
                    }
                    symbolPicker = new SymbolPicker();
                    popup = null;
                    break;

                default:
                    break;
                }
        } else
        if(!input.processKey(pressedAction))
        {
            switch(pressedAction)
            {
            case -7:
                goToScreen(backScreen);
                break;

            case -6:
                // The message screen offers an options menu; the status screen opens the alphabet
                // menu directly.
                if(currentScreen == 10)
                {
                    popup = new PopupMenu();
                    popup.addItem(83);
                    popup.addItem(98);
                    break;
                }
                openAlphabetMenu();
                break;

            case 1:
            case 6:
            {
                // Keeps the cursor's pixel offset so that up and down land on the nearest column
                // of the next line.
                int x = stringWidth(lines[cursorLine].substring(0, cursorColumn), 1);
                moveCursor(cursorLine + (pressedAction == 1 ? -1 : 1), x);
                break;
            }

            case 8:
                // A message cannot be sent empty, but an empty status is sent.
                if(currentScreen != 8 && input.text.length() <= 0)
                    break;
                Server.request(requestType, 0, input.text);
                break;

            default:
                break;
            }
            if(CheatCode.keys != null && cheatProgress >= CheatCode.keys.length)
                openAlphabetMenu();
        }
        if(symbolPicker == null && popup == null && input.charPicker == null)
        {
            int i;
            if(currentScreen == 10)
                i = 20;
            else
                i = 98;
            // The confirm label is hidden (-1) exactly when sending is blocked above.
            setSoftkeys(currentScreen != 8 && input.text.length() <= 0 ? -1 : 35, input.cursor == 0 ? 45 : 69, i);
            return;
        }
        // While any overlay is open, fixed softkeys replace the editor's.
        setSoftkeys(25, 26, -1);
    }

    private void openAlphabetMenu()
    {
        popup = new PopupMenu();
        popup.addItem(99);
        popup.addItem(100);
        // Preselects the alphabet in use.
        popup.selected = TextInputScreen.alphabet;
    }

    // places the cursor on the given line at the column closest to pixel offset x
    private void moveCursor(int i, int x)
    {
        // Moving above the first line or below the last puts the cursor at the start or end of the
        // text.
        if(i < 0)
        {
            input.cursor = 0;
            return;
        }
        if(i >= lines.length)
        {
            input.cursor = input.text.length();
            return;
        }
        int k = 0;
        // Column 0 of a later line is the end of the line before it, so only line 0 compares it.
        int best = i == 0 ? x : screenWidth;
        int distance = 0;
        // Widths grow with l, so the scan stops once the distance passes the best; e.g. x=15 with
        // 6-pixel characters gives distances 9, 3, 3, 9, so it picks column 2.
        for(int l = 1; l <= lines[i].length() && distance <= best; l++)
        {
            if((distance = Math.abs(stringWidth(lines[i].substring(0, l), 1) - x)) < best)
            {
                k = l;
                best = distance;
            }
        }

        // Adds the lengths of the lines before it to turn the column into an offset in the whole
        // text.
        for(int k1 = 0; k1 < i; k1++)
            k += lines[k1].length();

        input.cursor = k;
    }

}
