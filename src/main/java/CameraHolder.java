import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * The camera player and its video control, kept between frames of CameraScreen.
 */
public final class CameraHolder {
    public static Player player;
    public static VideoControl videoControl;

    /** A picture from the running camera, as PNG bytes. */
    public static byte[] capture() throws MediaException {
        return videoControl.getSnapshot("encoding=png");
    }
}
