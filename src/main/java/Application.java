/*
 * Runs the program as a MIDlet. The constructor builds the full-screen GameCanvas and opens screen
 * 0, and startApp shows the canvas and starts one thread running the frame loop in run. Each frame
 * repeats a held key, lets the current screen handle input, clears one-shot key state, performs
 * any pending screen switch, repaints and then paces itself. State is shared through static fields
 * of Application, GameCanvas and BaseScreen, and the loop ends once quit is set.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import teldetec.microedition.lcdui.MIDhalk;

public class Application extends MIDhalk implements Runnable, CommandListener {
    public static Application instance;
    public static GameCanvas canvas;
    public static boolean paused;
    private static boolean started;
    public static boolean quit;
    public static int fps;
    /** The login screen shows the logo alone for 3 x delayTicks frames. */
    public static int delayTicks = 10;

    public Application() {
        instance = this;
        quit = false;
        paused = false;
        started = false;

        canvas = new GameCanvas();
        canvas.setFullScreenMode(true);
        BaseScreen.reset();
        BaseScreen.nextScreen = 0;
        // Runs before the loop starts, so screen already holds a LoginScreen at the first paint.
        GameCanvas.switchScreen();
    }

    @Override
    public void startApp() {
        // Later calls, on resume, skip the setup and only clear paused through showNotify.
        if (!started) {
            started = true;
            GameCanvas.running = true;

            Display.getDisplay(this).setCurrent(canvas);

            new Thread(this).start();
        }

        if (GameCanvas.running) {
            canvas.showNotify();
        }
    }

    @Override
    public void pauseApp() {
        if (GameCanvas.running) {
            canvas.hideNotify();
        }
    }

    @Override
    public void destroyApp(boolean unconditional) {
        if (GameCanvas.running) {
            BaseScreen.shutdown();
        }
        quit = true;
    }

    @Override
    public void run() {
        long nextTime = System.currentTimeMillis();
        fps = 10;

        while (!quit) {
            try {
				BaseScreen.frameCount++;
                // Repeats a held non-digit key: the first repeat comes 800 ms after the press
                // while keyIdle is set, and later ones come every 100 ms.
                if (BaseScreen.heldAction != 0 && GameCanvas.lastKeyTime + (GameCanvas.
                        keyIdle ? 800 : 100) < System.currentTimeMillis() && (
                        BaseScreen.keyCode < 48 || BaseScreen.keyCode > 57)) {
                    GameCanvas.keyIdle = false;
                    canvas.KeyPressed(BaseScreen.keyCode);
                }

                if (!paused && GameCanvas.running && !Game.busy) {
                    GameCanvas.screen.handleInput();
                }

                // Cleared after handleInput so each press is handled in one frame only.
                BaseScreen.action = 0;
                BaseScreen.leftCount = BaseScreen.rightCount = 0;

                if (BaseScreen.nextScreen >= 0 && !Game.busy) {
                    GameCanvas.switchScreen();
                }

                if (!paused && GameCanvas.running) {
                    canvas.repaint();
                    canvas.serviceRepaints();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean waited = false;

            // Frame rate limiting
            if (!quit && fps > 0) {
                // With fps 10 the period is 100 ms. A frame ending at 1040 after nextTime 1000
                // spins until 1100 and moves nextTime to 1100, while one ending at 1150 skips the
                // wait and resets nextTime to now.
                while (nextTime <= System.currentTimeMillis() &&
                       nextTime + (1000 / fps) > System.currentTimeMillis()) {
                    Thread.yield();
                    waited = true;
                }
            }

            if (waited) {
                nextTime += 1000 / fps;
            } else {
                nextTime = System.currentTimeMillis();
            }

            Thread.yield();

            try {
                Thread.sleep(20);
            } catch (Exception e) {
            }
        }

        BaseScreen.shutdown();
        notifyDestroyed();
    }

    @Override
    public void commandAction(Command c, Displayable d) {
    }
}
