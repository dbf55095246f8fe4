package unnamed;

import javax.microedition.lcdui.Font;

public interface FontHolder {
    /**
     * A single shared default font that every implementing class gets as a constant.
     */
    Font font = Font.getFont(0, 0, 8);
}
