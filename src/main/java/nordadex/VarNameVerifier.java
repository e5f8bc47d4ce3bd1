/*
 * Accepts a field that is empty or holds a name matching Variable.NAME_PATTERN; otherwise shows an
 * error naming the field and returns false, which keeps the focus in it.
 */
package nordadex;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextField;

/**
 * Verifies the variable name entered in the Statement dialog.
 */
public class VarNameVerifier extends InputVerifier {

    JDialog parent;

    public VarNameVerifier(JDialog dialog) {
        parent = dialog;
    }

    @Override
    public boolean verify(JComponent input) {
        String value = ((JTextField) input).getText().trim();
        // "$A_1" passes, while "A1" and a lone "$" fail.
        if (value.length() > 0 && !value.matches(Variable.NAME_PATTERN)) {
            new AcknowledgementDialog("Error", String.format("%s: %s", input.getName(), Messages.VAR001)).getSelection();
            return false;
        }
        return true;
    }
}
