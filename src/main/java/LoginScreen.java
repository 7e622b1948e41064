/*
 * Shows a login form with a centered icon, a login field and a masked password field. handleInput
 * waits for FIRE or a timeout before the form appears, then passes keys to an open menu, the
 * focused InputField or its own navigation. updateSoftKeys sets the commands after each call.
 * loginField and passwordField are static, so their text survives leaving and re-entering the
 * screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class LoginScreen extends BaseScreen {
	

	/* input box width */
	private int boxWidth;
	
	/**
	 * Static, so once the form has been shown it stays shown on later visits.
	 */
	public static boolean started = false;
	private OptionMenu menu;

	/* login and password input fields */
	public static InputField loginField;
	public static InputField passwordField;
	private InputField input[];
	
	private int inputFocused = 0;

	/* input text scrolling */
	private int inputScroll = 0;
	

	public final void onEnter() {
		startFromTwo = false;

		GameCanvas.layoutMode = 0;

		/* initialize */
		boxWidth = screenWidth * 3 / 4;

		/* login and password input fields */
		if (loginField == null) {
			loginField = new InputField(lookup(3));
			loginField.required = true;

			passwordField = new InputField(lookup(455));
			passwordField.required = true;
		}

		input = new InputField[] { loginField, passwordField };

		inputScroll = 0;
		updateSoftKeys();
	}


	/**
	 * Splits the height left after icon 9 and the two fields (each a label line, a box line and 10
	 * pixels) into thirds, and places a field after the icon and two such gaps. With screenHeight
	 * 320, an icon height of 60 and a font height of 20, spacing is 56, so field 0 starts at 172
	 * and field 1 at 222.
	 */
	private int fieldY(int index) {
		int controlHeight = fontHeight(1);
		int spacing = (screenHeight - iconHeight(9) - 2 * (2 * controlHeight) - 5 - 5) / 3;

		return iconHeight(9) + spacing * 2 + index * (5 + 5 + 2 * controlHeight);
	}


	public final void drawScreen(Graphics g) {
		/* draw login/password screen */
		String[] t = { loginField.text, "" };

		g.setColor(backgroundColor);
		g.fillRect(0, 0, screenWidth, screenHeight);

		/* password */
		int cursorPos = inputFocused >= 0 ? input[inputFocused].cursor : 0;
		// While the focused field's line value is at least frameCount, cursorPos steps back one so
		// it indexes the character just before the cursor.
		if ((inputFocused >= 0) && (input[inputFocused].line >= frameCount))
			cursorPos--;

		// Each password character shows as '*', except the one at cursorPos while the password
		// field is focused and its line value is still at least frameCount.
		for (int i = 0; i < passwordField.text.length(); i++) {
			if ((inputFocused == 1) && (cursorPos == i) && (passwordField.line >= frameCount)) {
				t[1] = t[1] + passwordField.text.charAt(i);
			} else {
				t[1] = t[1] + '*';
			}
		}

		int w = boxWidth;

		/* input boxes */
		String[] str = { text(23), text(24) };

		g.setColor(backgroundColor);
		drawIcon(g, 9, screenWidth / 2, fieldY(0) / 2, Graphics.HCENTER | Graphics.VCENTER);

		// Until started, only the background and icon are drawn.
		if (!started) return;

		/* expand */
		int v_w = Math.max(textWidth(t[0], 1), textWidth(t[1], 1)) + 4;
		// The boxes widen to fit the longer text, up to screenWidth - 10; boxWidth holds that
		// width.
		if (v_w > w) {
			w = Math.min(v_w, screenWidth - 10);
			boxWidth = w;
		} else {
			w = boxWidth;
		}

		/* text shift */
		if (inputFocused >= 0) {
			// Keeps the cursor at least 10 pixels inside the box and stops scrolling once the end
			// of the text reaches the right edge. With a box width of 100, a text width of 300 and
			// the cursor at 250 px, a scroll of 0 becomes 160, which leaves the cursor at 90
			// inside the box.
			inputScroll = Math.max(0, Math.min(inputScroll, textWidth(t[inputFocused].substring(0, cursorPos), 1) - 10));
			inputScroll = Math.min(Math.max(0, textWidth(t[inputFocused], 1) - w), Math.max(inputScroll, textWidth(t[inputFocused].substring(0, cursorPos), 1) + 10 - w));
		}

		/* boxes */
		int x = (screenWidth - w) / 2;
		int i = 0;

		do {
			/* label */
			g.setColor(0x00ffffff);

			int y = fieldY(i);

			drawText(g, str[i], screenWidth / 8, y, Graphics.LEFT | Graphics.TOP, 1);
			y += fontHeight(1);

			if (inputFocused == i) {
				g.setColor(focusColor);
			} else {
				g.setColor(0x00ffffff);
			}

			// The box reaches one pixel past the text area on each side.
			g.fillRect(x - 2 + 1, y - 2 + 1, w + 2 + 2 - 2, fontHeight(1) + 2 + 2 - 2);

			/* value */
			int s = (inputFocused == i) ? inputScroll : 0;

			/* cursor */
			if (i == inputFocused) {
				g.setColor(backgroundColor);
				int x1 = x + textWidth(t[i].substring(0, cursorPos), 1) - s - 1;
				int w1 = 1;
				// While the line value is still at least frameCount, the cursor covers the whole
				// marked character plus 2 pixels instead of being a 1-pixel bar.
				if (input[i].line >= frameCount) {
					w1 = charWidth(t[i].charAt(cursorPos), 1) + 2;
				}
				g.fillRect(x1, y, w1, fontHeight(1));
			}

			/* value */
			g.setClip(x, 0, w, screenHeight);
			g.setColor(0x0);

			drawText(g, t[i], x - s, y, Graphics.LEFT | Graphics.TOP, 1);
			g.setClip(0, 0, screenWidth, screenHeight);

			i++;
		} while (i < 2);

		if (menu != null) {
			menu.drawScreen(g);
		}

		if ((inputFocused >= 0) && (input[inputFocused].popup != null)) {
			input[inputFocused].popup.drawScreen(g);
		}
	}


	public final void handleInput() {
		/* handle command keys */

		/* initialize */
		if (!started) {
			boxWidth = screenWidth * 3 / 4 ;
			// The form appears on FIRE or after three times Application.delayTicks frames.
			started = (action == Canvas.FIRE) || (frameCount >= Application.delayTicks * 3);
		}
		else if (menu != null) {
			// The menu gets the key first; -7 closes it, and FIRE opens screen 102 for entry 0 or
			// screen 103 otherwise.
			if (!menu.handleKey()) {
				switch (action) {
				case -7:
					menu = null;
					break;

				case Canvas.FIRE:
					showScreen(menu.selected == 0 ? 102 : 103);
					menu = null;
					break;
				}
			}
		}
		else if ((inputFocused < 0) || !input[inputFocused].handleKey(action)) {
			switch (action) {

			case -7:
				nextScreen = 1;
				break;

			case Canvas.FIRE:
				// Needs both fields filled. It opens screen 14 when they equal lookup(3) and
				// lookup(455); otherwise it sets nextScreen 2.
				if ((loginField.text.length() > 0) && (passwordField.text.length() > 0)) {
					if ((loginField.text.compareTo(lookup(3)) == 0) && (passwordField.text.compareTo(lookup(455)) == 0)) {
						 Game.dispatch(14, 0, null);
					}
					else {
						nextScreen = 2;
					}
				}
				break;

			case Canvas.UP:
			case Canvas.DOWN:
				if (inputFocused >= 0) {
					// UP and DOWN both toggle focus between the two fields, a focus of -1 goes to
					// field 0, and the scroll resets because it belonged to the previously focused
					// field.
					inputFocused = 1 - inputFocused;
				}
				else {
					inputFocused = 0;
				}
				inputScroll = 0;
				break;

			default:
				break;
			}
		}

		updateSoftKeys();
	}


	/**
	 * Nothing is offered before the form starts, and an open menu or popup gives commands 25 and
	 * 26. Otherwise the right command is 19 when the focused cursor is at 0 and 69 elsewhere, with
	 * 18 in the center once both fields have text.
	 */
	private void updateSoftKeys() {
		int centerSoft = -1;
		int rightSoft = -1;

		if (!started) {
			;
		}
		else if ((menu != null) || ((inputFocused >= 0) && (input[inputFocused].popup != null))) {
			centerSoft = 25;
			rightSoft = 26;
		}
		else if ((loginField.text.length() > 0) && (passwordField.text.length() > 0)) {
			centerSoft = 18;
			rightSoft = input[inputFocused].cursor == 0 ? 19 : 69;
		}
		else {
			rightSoft = input[inputFocused].cursor == 0 ? 19 : 69;
		}

		setCommands(centerSoft, rightSoft, -1);
	}

}
