/*
 * Shares one small, plain system font with implementing classes.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public interface FontHolder {
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
