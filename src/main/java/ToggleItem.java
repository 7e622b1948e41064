import javax.microedition.lcdui.Canvas;

// A menu item whose label shows one of several option values, cycled by
// pressing the select key while the item is focused. The label must contain
// a "<1>" placeholder, which is replaced by the text of the current value.
public final class ToggleItem extends MenuItem {
    // The string for the item before substituting in the selected value.
    private String baseText;
    // The index of the selected value in the global option state array.
    private int index;

    // The number of elements to cycle through.
    private int cycleLength;
    // The offset to the base index of the text values in the global text array.
    private int baseIndex;

    public ToggleItem(String label, int link, int index, int cycleLength, int baseIndex) {
        super(replace(label, "<1>", text(baseIndex + settings[index])), link, -1);
        this.baseText = label;
        this.index = index;
        this.cycleLength = cycleLength;
        this.baseIndex = baseIndex;
    }

    public final boolean handleKey() {
        if (action == Canvas.FIRE) {
            // The value advances with wrap-around. It is stored as a byte, so cycleLength must fit
            // that range.
            settings[this.index] = (byte) ((settings[this.index] + 1) % this.cycleLength);
            // The label is rebuilt from baseText, because label no longer contains the "<1>"
            // placeholder.
            this.label = replace(this.baseText, "<1>", text(this.baseIndex + settings[this.index]));
            this.refresh();
            return true;
        }
        return false;
    }

    public final int getActionKey() {
        return 25;
    }
}
