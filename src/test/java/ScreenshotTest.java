/*
 * Checks the screenshot tool around the program's canvas: its snapshot key writes numbered PNG
 * files under the emulator's c/ folder, and its settings key opens a form whose commands cancel,
 * toggle full screen or save. Both tests share one running program, started once, so settings and
 * full-screen state carry over from one check to the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import teldetec.microedition.lcdui.Canvas;
import teldetec.microedition.lcdui.Settings;

/** The screenshot tool: its snapshot key, and its settings form over the canvas. */
public class ScreenshotTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(Phone.network());
        Phone.key(Phone.FIRE);
    }

    /**
     * Polls until ImageIO reads file n whole: a missing or half-written file makes read throw or
     * give null, and both count as not there yet.
     */
    private static BufferedImage snapshot(int n) throws Exception {
        File file = new File(Phone.home, ".microemulator/filesystem/c/SocialScreenshot" + n + ".png");
        BufferedImage[] image = new BufferedImage[1];
        Phone.waitFor(() -> {
            try {
                image[0] = ImageIO.read(file);
            } catch (IOException notYetWhole) {
                image[0] = null;
            }
            return image[0] != null;
        });
        return image[0];
    }

    @Test
    public void theSnapshotKeyWritesPicturesOfTheScreens() throws Exception {
        assertEquals(112, Canvas.jiekey);
        Phone.key(Canvas.jiekey);
        BufferedImage login = snapshot(1);
        assertEquals(BaseScreen.screenWidth, login.getWidth());
        // getRGB returns the alpha in the top byte, so the mask leaves just the colour to compare.
        assertEquals(BaseScreen.backgroundColor, login.getRGB(BaseScreen.screenWidth / 2, 1) & 0xffffff);

        Phone.login();
        Phone.key(Canvas.jiekey);
        // Each press takes the next number, so the main screen lands in file 2 while file 1 keeps
        // the login screen.
        BufferedImage main = snapshot(2);
        assertEquals(BaseScreen.borderColor, main.getRGB(1, 1) & 0xffffff);
        assertEquals("the first file stays", BaseScreen.backgroundColor, snapshot(1).getRGB(BaseScreen.screenWidth / 2, 1) & 0xffffff);
        assertEquals(7, Phone.screen());
    }

    @Test
    public void theMenuKeyOpensTheSettingsWhichAreSavedAndLoaded() throws Exception {
        Form form = openSettings();
        assertEquals(Settings.path, ((TextField) form.get(0)).getString());
        assertEquals("300", ((TextField) form.get(3)).getString());

        // Cancel changes nothing
        ((TextField) form.get(0)).setString("file:///c/Other");
        command(form, Command.CANCEL);
        assertEquals("file:///c/SocialScreenshot", Settings.path);
        assertSame(Application.canvas, Phone.display().getCurrent());

        // the full-screen command toggles full screen
        command(openSettings(), Command.HELP);
        // Full screen starts on, so the first HELP turns it off and the second turns it back on.
        assertFalse(Phone.display().isFullScreenMode());
        command(openSettings(), Command.HELP);
        assertTrue(Phone.display().isFullScreenMode());

        // Save: at once, and again when loadSettings reads the store; a cleared number field keeps its value
        form = openSettings();
        ((TextField) form.get(0)).setString("file:///c/Shot");
        ((TextField) form.get(1)).setString("");
        ((TextField) form.get(3)).setString("50");
        command(form, Command.OK);
        assertEquals("file:///c/Shot", Settings.path);
        // Field 1 holds the snapshot key, so 112 here shows that the cleared field was skipped.
        assertEquals(112, Canvas.jiekey);
        assertEquals(50, Canvas.wait);
        // Clearing both first proves that the values below come back from the record store and not
        // from what OK set.
        Settings.path = null;
        Canvas.wait = 0;
        // loadSettings is static and is reached by class name through reflection, with access
        // checks turned off.
        java.lang.reflect.Method load = Class.forName("teldetec.microedition.lcdui.ScreenshotSettings").getMethod("loadSettings");
        load.setAccessible(true);
        load.invoke(null);
        assertEquals("file:///c/Shot", Settings.path);
        assertEquals(50, Canvas.wait);
        assertSame(Application.canvas, Phone.display().getCurrent());
    }

    private static Form openSettings() throws Exception {
        Phone.key(Canvas.setkey);
        return (Form) Phone.display().getCurrent();
    }

    /**
     * Calls the listener directly with a new Command of the wanted type, so the form must act on
     * the command's type, not the instance; the pause lets the screen change take effect.
     */
    private static void command(Form form, int type) throws Exception {
        ((CommandListener) form).commandAction(new Command("", type, 1), form);
        Thread.sleep(300);
    }
}
