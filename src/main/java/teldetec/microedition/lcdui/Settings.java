package teldetec.microedition.lcdui;

/**
 * Where snapshots go, and how hard their image data is compressed (0-9).
 */
public final class Settings
{
    public static String path = "file:///c/Screenshot";
    public static int compressLevel = 1;
}
