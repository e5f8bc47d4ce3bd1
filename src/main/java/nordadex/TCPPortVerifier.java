/*
 * Checks text fields that hold a TCP port when Swing asks the InputVerifier to approve the input.
 * Input that is blank after trimming is accepted. Otherwise it must be 1 to 5 digits with a value
 * from 1024 to 65535; if not, a dialog naming the field by its component name is shown and false
 * is returned.
 */
package nordadex;

import java.awt.Window;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Verifies TCP port entries in dialogs
 */
public class TCPPortVerifier extends InputVerifier {
    Window parent;

    public TCPPortVerifier(Window dialog) {
        parent = dialog;
    }

    public boolean verify(JComponent input) {
        int i = 0;
        JTextField tf = (JTextField)input;
        String value = tf.getText().trim();
        if (value.length() > 0) {
            // "80" passes this pattern but fails the range check, "99999" parses and is rejected
            // as above 65535, and "8O80" fails the pattern.
            Pattern p = Pattern.compile("[0-9]{1,5}");      // 5 digits max, eg 65535
            Matcher m = p.matcher(value);
            if (m.matches()) {
                try {
                  i = Integer.parseInt(value);
                  if (i < 1024 || i > 65535) {
                    new AcknowledgementDialog("Error", String.format("%s %s", input.getName(),
                                                      "must contain a value between 1024 and 65535")).getSelection();
                    return false;
                  }
               } catch (NumberFormatException e) {
                       new AcknowledgementDialog("Error", String.format("%s %s", input.getName(),
                                                 "must contain a value between 1024 and 65535")).getSelection();
                       return false;
                } 
            } else {
              new AcknowledgementDialog("Error", String.format("%s %s", input.getName(),
                                                 "must contain a value between 1024 and 65535")).getSelection();
              return false;
            }
        }
       return true;
    }
}
