/*
 * Edits and persists the screenshot settings kept in static fields of Canvas and Settings.
 * loadSettings fills those fields from record 1 of the "agrj_jie" record store, or from
 * application properties when the store cannot be read. The constructor shows a form prefilled
 * from the fields. commandAction copies the edited values back, writes them in the same record
 * layout loadSettings reads, and returns the display to the canvas.
 */
package teldetec.microedition.lcdui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Окно настроек скриншоттера
 */
final class ScreenshotSettings extends Form implements CommandListener
{
    private TextField pathField;
    private TextField keyField;
    private TextField menuKeyField;
    private TextField compressField;
    private TextField waitField;

    private Canvas canvas;

    /**
     * Static, so the full-screen state carries across forms; it starts true and each HELP command
     * flips it.
     */
    private static boolean fullScreen = true;

    ScreenshotSettings(Canvas canvas)
    {
        super("Скриншоттер");

        append(pathField = new TextField(
                "Путь снимка: ",
                Settings.path,
                4096,
                TextField.ANY));

        append(keyField = new TextField(
                "Клавиша снимка: ",
                String.valueOf(Canvas.jiekey),
                20,
                TextField.NUMERIC));

        append(menuKeyField = new TextField(
                "Клавиша меню: ",
                String.valueOf(Canvas.setkey),
                20,
                TextField.NUMERIC));

        append(waitField = new TextField(
                "Задержка: ",
                String.valueOf(Canvas.wait),
                10,
                TextField.NUMERIC));

        // The one-character limit allows only a single digit, which fits the single byte it is
        // stored in.
        append(compressField = new TextField(
                "Уровень сжатия: ", String.valueOf(Settings.compressLevel),
                1,
                TextField.NUMERIC));

        addCommand(new Command("Сохранить", Command.OK, 1));
        addCommand(new Command("Отмена", Command.CANCEL, 1));
        addCommand(new Command("Полный экран", Command.HELP, 1));

        setCommandListener(this);

        this.canvas = canvas;
        // The form puts itself on screen as soon as it is built.
        MIDhalk.display.setCurrent(this);
    }

    public static void loadSettings()
    {
        RecordStore file = null;
        try
        {
            file = RecordStore.openRecordStore("agrj_jie", false);
            // Record layout: bytes 0-11 hold three big-endian ints, byte 12 the compression level,
            // and the rest the path in UTF-8; record 1 is the only one read.
            final byte[] record = file.getRecord(1);
            int pos = 0;

            Canvas.jiekey = readInt(record, pos);
            pos += 4;

            Canvas.setkey = readInt(record, pos);
            pos += 4;

            Canvas.wait = readInt(record, pos);
            pos += 4;

            Settings.compressLevel = record[pos++];
            Settings.path = new String(record, pos, record.length - pos, "utf-8");
            file.closeRecordStore();

        } catch (Throwable e)
        {
            // Any failure, including a missing store, lands here; file may still be null, and the
            // exception that close then throws is swallowed.
            try
            {
                file.closeRecordStore();
            } catch (Throwable ex)
            {
            }
            try
            {
                // Значения из свойств приложения
                Settings.compressLevel = 1;
                // Each property is parsed in turn, so a missing or non-numeric one stops the rest
                // and leaves later values as they were.
                Canvas.jiekey = Integer.parseInt(MIDhalk.midlet.getAppProperty("jiejie"));
                Canvas.setkey = Integer.parseInt(MIDhalk.midlet.getAppProperty("jieset"));
                Canvas.wait = Integer.parseInt(MIDhalk.midlet.getAppProperty("jietime"));
                final String midletName = MIDhalk.midlet.getAppProperty("MIDlet-1");
                // The path is the jiedir property, the MIDlet-1 value up to its first comma, and
                // "Screenshot"; for "Game, /i.png, Main" the middle part is "Game".
                Settings.path = MIDhalk.midlet.getAppProperty("jiedir") + midletName.substring(0, midletName.indexOf(',')) + "Screenshot";

            } catch (Throwable ex)
            {
            }
        }
        System.out.println(Canvas.jiekey + "  " + Canvas.setkey + "  " + Settings.path);
    }

    /**
     * Writes val big-endian into four bytes: 0x01020304 becomes 1, 2, 3, 4 at pos through pos + 3.
     */
    private static void writeInt(int val, byte[] buf, int pos)
    {
        buf[pos++] = (byte) (val >> 24);
        buf[pos++] = (byte) (val >> 16);
        buf[pos++] = (byte) (val >> 8);
        buf[pos] = (byte) (val);
    }

    /**
     * The number in the field, or old when the field holds none (it was cleared).
     */
    private static int parse(TextField field, int old)
    {
        try
        {
            return Integer.parseInt(field.getString());
        } catch (NumberFormatException e)
        {
            return old;
        }
    }

    private static int readInt(byte[] buf, int pos)
    {
        // Masking each byte with 0xFF stops sign extension, so a stored 0xFF adds 255 rather than
        // -1.
        return ((buf[pos++] & 0xFF) << 24) | ((buf[pos++] & 0xFF) << 16) | ((buf[pos++] & 0xFF) << 8) | (buf[pos] & 0xFF);
    }

    public final void commandAction(Command c, Displayable d)
    {
        switch (c.getCommandType())
        {
            case Command.OK:
                // The keys and path take effect even if storing below fails. A cleared number
                // field keeps its value.
                Canvas.jiekey = parse(this.keyField, Canvas.jiekey);
                Canvas.setkey = parse(this.menuKeyField, Canvas.setkey);
                Settings.path = this.pathField.getString();

                RecordStore file = null;
                try
                {
                    file = RecordStore.openRecordStore("agrj_jie", true);
                    final byte[] path = pathField.getString().getBytes("utf-8");
                    // 13 bytes for the three ints and the compression byte come first, with the
                    // path copied in after them.
                    final byte[] record = new byte[path.length + 13];
                    System.arraycopy(path, 0, record, 13, path.length);

                    int pos = 0;
                    writeInt(Canvas.jiekey, record, pos);
                    pos += 4;

                    writeInt(Canvas.setkey, record, pos);
                    pos += 4;

                    // Delay and compression are read from their fields only here, after the store
                    // opened and the path was encoded, so a failure before this point leaves them
                    // unchanged, unlike the keys and path.
                    Canvas.wait = parse(this.waitField, (int) Canvas.wait);
                    writeInt((int) Canvas.wait, record, pos);
                    pos += 4;

                    Settings.compressLevel = parse(this.compressField, Settings.compressLevel);
                    record[pos] = (byte) Settings.compressLevel;

                    // Replaces record 1 when the store already holds a record, otherwise adds the
                    // first one, which RMS numbers 1.
                    if (file.getNumRecords() > 0)
                    {
                        file.setRecord(1, record, 0, record.length);
                    } else
                    {
                        file.addRecord(record, 0, record.length);
                    }

                    file.closeRecordStore();
                } catch (Throwable e)
                {
                    // Storing failed: the store is closed and the form stays open.
                    try
                    {
                        file.closeRecordStore();
                    } catch (Throwable ex)
                    {
                    }
                    return;
                }
                break;

            case Command.CANCEL:
                break;

            case Command.HELP:
                fullScreen = !fullScreen;
                canvas.setFullScreenMode(fullScreen);
                break;
        }

        // Every command, including the full-screen toggle, closes the form and returns to the
        // canvas; only a save that could not be stored returns above.
        this.pathField = null;
        this.keyField = null;
        this.compressField = null;
        this.menuKeyField = null;

        MIDhalk.display.setCurrent(this.canvas);
    }
}
