// Stand-in for a phone camera, which MicroEmulator has none of: it takes the place of MIDP's
// Manager (whose createPlayer(String) answers null in MicroEmulator), and answers the "capture://"
// locators with CameraPlayer. Other locators get null, as before.
package javax.microedition.media;

public final class Manager {
    public static Player createPlayer(String locator) throws MediaException {
        return locator.startsWith("capture://") ? new CameraPlayer() : null;
    }
}
