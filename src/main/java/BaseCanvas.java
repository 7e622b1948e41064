/*
 * Abstract canvas base that adds nothing to the Canvas it extends.
 */
import teldetec.microedition.lcdui.Canvas;

abstract class BaseCanvas extends Canvas {
}
