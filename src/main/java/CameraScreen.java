/*
 * Shows a live camera preview and turns a key press into a captured image or a move to another
 * screen. On the first frame handleInput builds the shared CameraHolder player and video control,
 * places the preview and starts it. On later frames FIRE captures and -7 leaves. Whenever
 * nextScreen is set, the same call releases the control and player, so a later visit builds them
 * anew.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VideoControl;

public final class CameraScreen extends BaseScreen {

    public final void onEnter() {
        GameCanvas.layoutMode = 2;
        setCommands(75, 45, -1);
    }

    /**
     * Окно предпросмотра камеры
     */
    public final void handleInput() {
        // Setup runs once, on the first frame; any exception from it, including both locators
        // failing, sends the screen to 18.
        if (frameCount == 1) {
            try {
                if (CameraHolder.player == null) {
                    try {
                        CameraHolder.player = Manager.createPlayer("capture://image");
                    } catch (Exception ex) {
                        // Falls back to the video locator when image capture cannot be opened.
                        CameraHolder.player = Manager.createPlayer("capture://video");
                    }
                    CameraHolder.player.realize();
                }

                if (CameraHolder.videoControl == null) {
                    CameraHolder.videoControl = (VideoControl) CameraHolder.player.getControl("VideoControl");
                    CameraHolder.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, Application.canvas);
                }

                final int cw = 215, ch = 283;

                CameraHolder.videoControl.setDisplaySize(cw, ch);
                // Centers horizontally and centers below topY, but never lets the bottom pass the
                // screen: with screenHeight 320, topY 60 and a 283-pixel display, 60 + (-23)/2 =
                // 49 is capped to 37.
                CameraHolder.videoControl.setDisplayLocation((screenWidth - CameraHolder.videoControl.getDisplayWidth()) / 2,
                        Math.min(topY + ((screenHeight - topY - CameraHolder.videoControl.getDisplayHeight()) / 2),
                        screenHeight - CameraHolder.videoControl.getDisplayHeight()));
                CameraHolder.videoControl.setVisible(true);
                CameraHolder.player.prefetch();
                CameraHolder.player.start();

            } catch (Exception ex) {
                nextScreen = 18;
            }
        }

        // Keys count only after setup and while no screen change is pending.
        if (nextScreen < 0 && frameCount > 1) {
            if (action == Canvas.FIRE) {
                byte[] data = null;
                try {
                    data = CameraHolder.capture();
                } catch (Throwable ex) {
                }

                // A thrown capture error and an empty result both lead to 19.
                if (data != null && data.length > 0) {
                    imageData = data;
                    nextScreen = 20;
                } else {
                    nextScreen = 19;
                }
            } else if (action == -7) {
                nextScreen = 7;
            }
        }

        if (nextScreen >= 0) {
            try {
                // Hides and drops the control before closing the player; each release step is
                // tried separately so one failure does not skip the rest.
                if (CameraHolder.videoControl != null) {
                    CameraHolder.videoControl.setVisible(false);
                    CameraHolder.videoControl = null;
                }
                if (CameraHolder.player != null) {
                    try {
                        CameraHolder.player.stop();
                    } catch (Exception ex) {
                    }
                    try {
                        CameraHolder.player.deallocate();
                    } catch (Exception ex) {
                    }
                    try {
                        CameraHolder.player.close();
                    } catch (Exception ex) {
                    }
                    CameraHolder.player = null;
                }
            } catch (Exception ex) {
            }
        }
    }

    public final void drawScreen(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawTitle(g, text(37));
    }
}
