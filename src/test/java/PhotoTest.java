/*
 * Drives the program's photo screens in MicroEmulator and checks what the stub server receives.
 * Setup puts one PNG and one empty subfolder into the emulator's c/photos folder, and before each
 * test Phone.home returns to main screen 7, whose row 2 every test opens. Each test first sets
 * fileconn.dir.photos again, since the tests share one running program and one of them points it
 * at a missing folder.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The photo folder, the camera and the upload of a picture. */
public class PhotoTest {
    static File photos;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(Phone.network());
        photos = new File(Phone.home, ".microemulator/filesystem/c/photos");
        Phone.write(new File(photos, "beach.png"), Files.readAllBytes(new File("stubs/photos/beach.png").toPath()));
        new File(photos, "album").mkdirs();
    }

    @Before
    public void home() throws Exception {
        Phone.home();
    }

    /**
     * Reads the stub server's record of upload n: the second line of its .txt must be "to: " plus
     * the target, and its .img holds the bytes.
     */
    private static byte[] upload(int n, String to) throws Exception {
        assertEquals("to: " + to, Files.readAllLines(new File(Phone.uploads, "upload" + n + ".txt").toPath()).get(1));
        return Files.readAllBytes(new File(Phone.uploads, "upload" + n + ".img").toPath());
    }

    @Test
    public void photosListsTheFolderAndUploadsAFile() throws Exception {
        System.setProperty("fileconn.dir.photos", "file:///c/photos/");
        Phone.select(2);
        Phone.key(Phone.FIRE);
        assertEquals(22, Phone.screen());
        MenuItem[] rows = Phone.list().items;
        assertEquals("the camera row and the one file; no folder", 3, rows.length);
        assertEquals("beach.png", rows[2].label);

        Phone.key(Phone.DOWN, Phone.FIRE);
        assertEquals(BaseScreen.text(79), rows[2].popup.items[0]);
        assertEquals(BaseScreen.text(80), rows[2].popup.items[1]);
        Phone.key(Phone.DOWN, Phone.FIRE);
        assertEquals(7, Phone.screen());
        // Each upload adds an .img and a .txt, so half the file count is the newest upload's
        // number: 4 files after two uploads gives 2.
        int n = Phone.uploads.list().length / 2;
        assertArrayEquals(Files.readAllBytes(new File(photos, "beach.png").toPath()), upload(n, "application"));
    }

    @Test
    public void aFolderThatCannotBeOpenedShowsMessage23() throws Exception {
        System.setProperty("fileconn.dir.photos", "file:///c/missing/");
        Phone.select(2);
        Phone.key(Phone.FIRE);
        assertEquals(23, Phone.screen());
        Phone.key(Phone.FIRE);
        assertEquals(7, Phone.screen());
    }

    @Test
    public void theCameraCapturesAPictureThatIsShownAndUploaded() throws Exception {
        System.setProperty("fileconn.dir.photos", "file:///c/photos/");
        Phone.select(2);
        Phone.key(Phone.FIRE, Phone.FIRE);
        assertEquals(17, Phone.screen());
        Phone.key(Phone.FIRE);
        assertEquals(20, Phone.screen());
        byte[] picture = BaseScreen.imageData;
        // Byte 1 of any PNG file is 'P', right after the signature's first byte.
        assertEquals("a PNG picture", 'P', picture[1]);

        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(17, Phone.screen());
        Phone.key(Phone.FIRE);
        assertEquals(20, Phone.screen());
        picture = BaseScreen.imageData;
        Phone.key(Phone.FIRE, Phone.FIRE);
        assertEquals(7, Phone.screen());
        // The camera sends empty data, which the stub server records as the target photos.
        assertArrayEquals(picture, upload(Phone.uploads.list().length / 2, "photos"));

        Phone.select(2);
        Phone.key(Phone.FIRE, Phone.FIRE, Phone.RIGHT_SOFT);
        assertEquals(7, Phone.screen());
        assertTrue(CameraHolder.player == null);
    }
}
