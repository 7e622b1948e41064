import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** From the start to the login screen, and typing into its fields. */
public class LoginScreenTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(Phone.network());
    }

    @Test
    public void startsWithTheLogoThenTypesIntoTheLoginFields() throws Exception {
        assertEquals(0, Phone.screen());
        assertFalse("the logo comes first", LoginScreen.started);
        Phone.key(Phone.FIRE);
        assertTrue(LoginScreen.started);
        assertEquals("Exit", BaseScreen.icons[1]);

        // multi-tap: two presses of 2 give B (capital at the start), 3 then adds d
        Phone.type("22 3");
        assertEquals("Bd", LoginScreen.loginField.text);

        // a held digit types the digit itself
        Phone.display().keyPressed('7');
        Thread.sleep(900);
        Phone.display().keyReleased('7');
        Phone.key(Phone.RIGHT);
        assertEquals("Bd7", LoginScreen.loginField.text);

        // * opens the character grid; Right moves to its second character, FIRE inserts it
        Phone.key('*');
        assertNotNull(LoginScreen.loginField.popup);
        Phone.key(Phone.RIGHT, Phone.FIRE);
        assertNull(LoginScreen.loginField.popup);
        assertEquals("Bd7" + BaseScreen.text(0).charAt(1), LoginScreen.loginField.text);

        // Left moves the cursor, F2 deletes before it
        Phone.key(Phone.LEFT, Phone.LEFT, Phone.RIGHT_SOFT);
        assertEquals("B7" + BaseScreen.text(0).charAt(1), LoginScreen.loginField.text);
        assertEquals(1, LoginScreen.loginField.cursor);

        // Down goes to the password field, which the screen draws as stars
        Phone.key(Phone.DOWN);
        Phone.type("4");
        assertEquals("G", LoginScreen.passwordField.text);
        assertEquals("B7" + BaseScreen.text(0).charAt(1), LoginScreen.loginField.text);

        // F2 deletes the last character, then with an empty field quits
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals("", LoginScreen.passwordField.text);
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Application.quit);
    }
}
