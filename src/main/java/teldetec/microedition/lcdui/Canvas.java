package teldetec.microedition.lcdui;

/**
 * Base of the wrapped canvas: the snapshot key (jiekey) and the menu key (setkey) belong to the
 * screenshot tool; every other key goes on to the program.
 */
public abstract class Canvas extends javax.microedition.lcdui.Canvas
{
    public static int jiekey;
    public static int setkey;
    /** Milliseconds between the snapshot key and the picture. */
    public static long wait;

    public abstract void KeyPressed(int keyCode);

    public abstract void KeyReleased(int keyCode);

    protected final void keyPressed(int keyCode)
    {
        if (keyCode == setkey)
        {
            new ScreenshotSettings(this);
        } else
        {
            KeyPressed(keyCode);
        }
    }

    protected final void keyReleased(int keyCode)
    {
        KeyReleased(keyCode);
    }
}
