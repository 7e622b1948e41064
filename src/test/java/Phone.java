import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

/**
 * Test helper: runs the program in MicroEmulator without a window, against the stub server, and
 * presses keys the way the emulator's keyboard does.
 */
final class Phone {
    static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static File home;
    static File uploads;
    static HttpServer server;

    /** Starts the stub server on the given data and the program, and waits for its first screen. */
    static void start(String data) throws Exception {
        home = Files.createTempDirectory("phone").toFile();
        uploads = new File(home, "uploads");
        File dataFile = new File(home, "network.txt");
        write(dataFile, data.getBytes("UTF-8"));
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        server = stubserver.StubServer.start(port, dataFile, uploads);
        String jad = new String(Files.readAllBytes(new File("Application.jad").toPath()), "UTF-8")
                .replaceAll("Server-URL: .*", "Server-URL: http://localhost:" + port + "/");
        File jadFile = new File(home, "Application.jad");
        write(jadFile, jad.getBytes("UTF-8"));
        System.setProperty("user.home", home.getPath());
        System.setProperty("fileconn.dir.photos", "file:///c/photos/");
        org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory",
                "--impl", "org.microemu.cldc.file.FileSystem", "--propertiesjad", jadFile.getPath(), "Application" });
        waitFor(() -> GameCanvas.screen != null && BaseScreen.screenWidth > 0);
    }

    /** The seed data of stubs/, with these lines added. */
    static String network(String... extra) throws Exception {
        StringBuilder data = new StringBuilder(new String(Files.readAllBytes(new File("stubs/network.txt").toPath()), "UTF-8"));
        for (String line : extra) {
            data.append(line).append('\n');
        }
        return data.toString();
    }

    static void write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** One short press, then time for the program's loop to take it. */
    static void key(int... codes) throws Exception {
        for (int code : codes) {
            display().keyPressed(code);
            Thread.sleep(100);
            display().keyReleased(code);
            Thread.sleep(300);
            waitFor(() -> settled() || Application.quit);
        }
    }

    /** No request running and no screen switch pending or half done (the new screen entered). */
    static boolean settled() {
        BaseScreen[] screens = GameCanvas.screens;
        int index = GameCanvas.screenIndex;
        return !Game.busy && BaseScreen.nextScreen < 0 && index < screens.length && GameCanvas.screen == screens[index];
    }

    /** Types text on the digit keys: each character's key pressed as often as multi-tap needs. */
    static void type(String keys) throws Exception {
        for (String presses : keys.split(" ")) {
            for (int i = 0; i < presses.length(); i++) {
                key(presses.charAt(i));
            }
            Thread.sleep(1500);
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    static int screen() {
        return BaseScreen.currentScreen;
    }

    static ListScreen list() {
        return (ListScreen) GameCanvas.screen;
    }

    /** Moves the selection of the list screen down to the row at index. */
    static void select(int index) throws Exception {
        while (list().selectedIndex != index) {
            key(DOWN);
        }
    }

    /** Back to the main screen 7 with the right soft key, logged in. */
    static void home() throws Exception {
        if (screen() == 0) {
            login();
        }
        while (screen() != 7) {
            key(RIGHT_SOFT);
        }
    }

    /** Logs in as anna (stubs/network.txt) from the login screen, answering "no" to saving. */
    static void login() throws Exception {
        key(FIRE);
        waitFor(() -> LoginScreen.started);
        LoginScreen.loginField.text = "anna";
        LoginScreen.passwordField.text = "Secret";
        key(FIRE, RIGHT_SOFT);
        waitFor(() -> screen() == 7);
    }
}
