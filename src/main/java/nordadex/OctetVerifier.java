/*
 * Checks a Swing text field holding one part of a dotted IPv4 address. After trimming, blank input
 * is accepted; otherwise the text must be 1 to 3 digits whose value is 0 to 255. Every rejection
 * shows the same AcknowledgementDialog message and returns false, so Swing keeps focus on the
 * field.
 */
package nordadex;

import java.awt.Window;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 *
 * used to validate IP address parts
 */
public class OctetVerifier extends InputVerifier {

    Window parent;

    public OctetVerifier(Window d) {
        this.parent = d;
    }

    @Override
    public boolean verify(JComponent input) {
        JTextField tf = (JTextField) input;
        // Trimming first means " 12 " is checked and accepted as "12", although the field's own
        // text is left as typed.
        String value = tf.getText().trim();
        int i = 0;
        if (value.length() > 0) {
            // test for valid value
            Pattern p = Pattern.compile("[0-9]{1,3}");
            Matcher m = p.matcher(value);
            if (m.matches()) {
                try{
                    i = Integer.parseInt(value);
                }catch(NumberFormatException e){
                    AcknowledgementDialog ack = new AcknowledgementDialog("Error", String.format("%s must contain a value between 0 and 255.", input.getName()));
                    ack.getSelection();                    
                    return (false);
                }
                // The digit pattern alone admits 256 to 999, so this range test is what rejects a
                // value such as "300"; "255" and "007" pass.
                if (i < 0 || i > 255) {
                    AcknowledgementDialog ack = new AcknowledgementDialog("Error", String.format("%s must contain a value between 0 and 255.", input.getName()));
                    ack.getSelection();
                    return (false);
                }
            } else {
                AcknowledgementDialog ack = new AcknowledgementDialog("Error", String.format("%s must contain a value between 0 and 255.", input.getName()));
                ack.getSelection();
                return (false);
            }
        }

        return (true);
    }
}
