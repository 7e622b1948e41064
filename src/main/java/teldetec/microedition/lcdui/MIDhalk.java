package teldetec.microedition.lcdui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Base of the wrapped MIDlet: keeps it and its display for the screenshot tool, and loads the
 * tool's settings at start.
 */
public abstract class MIDhalk extends MIDlet
{
    public static Display display;
    public static MIDlet midlet;

    protected MIDhalk()
    {
        midlet = this;
        display = Display.getDisplay(this);
        ScreenshotSettings.loadSettings();
    }
}
