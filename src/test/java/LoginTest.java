/*
 * Drives the program against a stub network from the login screen: a rejected password, a login
 * with and without saving the credentials, and the exit from the main screen. The tests run in
 * name order, and each starts where the one before left the phone: b relies on a having returned
 * to screen 0 with "anna" still in the login field, and c relies on b ending on main screen 7.
 * restart stands in for a fresh start by clearing the login field and the screen, then waiting
 * until screen 0 has settled.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Logging in against the stub server, and leaving the program. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(Phone.network());
        // FIRE passes the logo that comes first after start.
        Phone.key(Phone.FIRE);
    }

    /** As at a new start: the login screen with its fields read from the record store. */
    private static void restart() throws Exception {
        LoginScreen.loginField = null;
        BaseScreen.nextScreen = 0;
        Phone.waitFor(() -> Phone.screen() == 0 && Phone.settled());
    }

    @Test
    public void aWrongPasswordShowsTheServersError() throws Exception {
        LoginScreen.loginField.text = "anna";
        LoginScreen.passwordField.text = "Wrong";
        // Screen 2 asks whether to save the login and comes before the server's answer; only after
        // the right soft key declines does error screen 6 show the server's error_code and
        // error_msg.
        Phone.key(Phone.FIRE);
        assertEquals(2, Phone.screen());
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(6, Phone.screen());
        assertEquals("1", Game.text("error_code"));
        assertEquals("Wrong login or password", Game.text("error_msg"));
        // FIRE on the error screen returns to login screen 0.
        Phone.key(Phone.FIRE);
        assertEquals(0, Phone.screen());
    }

    @Test
    public void bLoginAsksToSaveAndTheNextStartLogsStraightIn() throws Exception {
        // "no": logged in, nothing saved
        LoginScreen.passwordField.text = "Secret";
        // "anna" is still typed from test a; the right soft key answers no, and the login lands on
        // main screen 7.
        Phone.key(Phone.FIRE, Phone.RIGHT_SOFT);
        assertEquals(7, Phone.screen());
        restart();
        assertEquals("", LoginScreen.loginField.text);

        // "yes": saved
        LoginScreen.loginField.text = "anna";
        LoginScreen.passwordField.text = "Secret";
        Phone.key(Phone.FIRE);
        assertEquals(2, Phone.screen());
        // FIRE answers yes, so the pair is saved before main screen 7.
        Phone.key(Phone.FIRE);
        assertEquals(7, Phone.screen());

        restart();
        assertEquals("anna", LoginScreen.loginField.text);
        assertEquals("Secret", LoginScreen.passwordField.text);
        // With both fields restored, one FIRE reaches screen 7 without the save question.
        Phone.key(Phone.FIRE);
        assertEquals(7, Phone.screen());
    }

    @Test
    public void cRightSoftKeyOnTheMainScreenAsksToExit() throws Exception {
        // The right soft key asks to exit on screen 25; there the right soft key goes back to 7,
        // while FIRE quits.
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(25, Phone.screen());
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(7, Phone.screen());
        Phone.key(Phone.RIGHT_SOFT, Phone.FIRE);
        assertTrue(Application.quit);
    }
}
