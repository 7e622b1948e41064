package teldetec.microedition.lcdui;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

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
        if (keyCode == jiekey)
        {
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        Thread.sleep(wait);
                        snapshot();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else if (keyCode == setkey)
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

    /**
     * Paints the canvas into an image and saves it as a PNG file at Settings.path plus the first
     * number that names no file yet, its image data compressed at Settings.compressLevel.
     */
    final void snapshot() throws IOException
    {
        Image image = Image.createImage(getWidth(), getHeight());
        paint(image.getGraphics());
        int width = image.getWidth();
        int height = image.getHeight();
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, 0, 0, width, height);

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DeflaterOutputStream rows = new DeflaterOutputStream(data, new Deflater(Settings.compressLevel));
        for (int i = 0; i < rgb.length; i++)
        {
            if (i % width == 0)
            {
                rows.write(0); // a row without filter
            }
            rows.write(rgb[i] >> 16);
            rows.write(rgb[i] >> 8);
            rows.write(rgb[i]);
        }
        rows.close();

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream fields = new DataOutputStream(header);
        fields.writeInt(width);
        fields.writeInt(height);
        fields.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bits a sample, RGB

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] { (byte) 137, 'P', 'N', 'G', 13, 10, 26, 10 });
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", data.toByteArray());
        chunk(out, "IEND", new byte[0]);

        FileConnection file = (FileConnection) Connector.open(Settings.path + 1 + ".png");
        for (int n = 2; file.exists(); n++)
        {
            file.close();
            file = (FileConnection) Connector.open(Settings.path + n + ".png");
        }
        file.create();
        OutputStream stream = file.openOutputStream();
        stream.write(png.toByteArray());
        stream.close();
        file.close();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException
    {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        out.writeInt(data.length);
        out.write(type.getBytes());
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
