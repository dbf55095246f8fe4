/*
 * Shows a numeric text box, up to 12 characters, in place of an EditField's screen. OK copies the
 * typed text into the field and Cancel leaves it; both then put the field's previous screen back
 * and select the field again.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Full-screen numeric editor for an EditField; OK copies the text back, both commands return to
 * the field's screen.
 */
public final class EditScreen extends TextBox implements CommandListener {
   private Command ok, cancel;
   public EditField field;
   public EditScreen(EditField field, String text) {
      super("", text, 12, TextField.NUMERIC);
      this.field = field;
      ok = new Command("\u786e\u8ba4", Command.OK, 0);
      cancel = new Command("\u53d6\u6d88", Command.CANCEL, 1);
      addCommand(ok);
      addCommand(cancel);
      setCommandListener(this);
   }
   public final void commandAction(Command c, Displayable d) {
      if (c == ok) {
         field.setText(getString());
      }
      // The display is found through the MIDlet that UiLoader holds for the field's app.
      Display.getDisplay(UiLoader.getInstance(field.app).midlet).setCurrent(field.previous);
      // Called after the field's screen is current again, whichever command was chosen.
      field.onSelect();
   }
}
