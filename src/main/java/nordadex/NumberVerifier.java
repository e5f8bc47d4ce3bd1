/*
 * Checks a Swing text field as it loses focus. It accepts only 1 to 6 decimal digits with no sign,
 * and it rejects zero unless the field's name is "Instrument pace" or "Default Pace". Each
 * rejection shows an AcknowledgementDialog naming the field and returns false, which by default
 * makes Swing keep focus in the field.
 */
package nordadex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextField;

/**
 *
 * input verifier for numeric fields of 1 to 6 digits
 */
public class NumberVerifier extends InputVerifier {

    JDialog parent;

    public NumberVerifier(JDialog d) {
        this.parent = d;
    }

    @Override
    public boolean verify(JComponent input) {
        // The cast assumes the verifier is attached only to JTextField components; any other
        // component type throws ClassCastException.
        JTextField tf = (JTextField) input;
        int i = 0;
        if (tf.getText().length() > 0) {
            // test for valid value
            Pattern p = Pattern.compile("[0-9]{1,6}");
            Matcher m = p.matcher(tf.getText());
            if (m.matches()) {
                try{
                    i = Integer.parseInt(tf.getText());
                }catch(NumberFormatException e){
                    AcknowledgementDialog ack = new AcknowledgementDialog("Error", String.format("%s must contain 1 to 6 numeric digits.", input.getName()));
                    ack.getSelection();
                    return (false);
                }
                if (i == 0) {
                    // Zero is judged on the parsed value, so "0" and "000" both reach this check;
                    // the two names are compared exactly, case included.
                    if (!input.getName().equals("Instrument pace") && (!input.getName().equals("Default Pace"))) {
                        AcknowledgementDialog ack = new AcknowledgementDialog("Error", String.format("%s may not be zero.", input.getName()));
                        ack.getSelection();
                        return (false);
                    }
                }
                if (i < 0) {
                        AcknowledgementDialog ack = new AcknowledgementDialog("Error", String.format("%s may not be negative.", input.getName()));
                        ack.getSelection();
                        return (false);
                }
            } else {
                AcknowledgementDialog ack = new AcknowledgementDialog("Error", String.format("%s  must contain 1 to 6 numeric digits.", input.getName()));
                ack.getSelection();
                return (false);
            }
        }else{ // empty field
            // An empty field is an error here, unlike in OctetVerifier, which accepts blank input.
            AcknowledgementDialog ack = new AcknowledgementDialog("Error", String.format("%s must contain 1 to 6 numeric digits.", input.getName()));
            ack.getSelection();
            return (false);
        }
 
        return (true);
    }
}
