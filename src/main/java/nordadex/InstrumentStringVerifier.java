/*
 * Checks the text typed into an instrument instruction-string field when the field loses focus. It
 * parses the text as an output specification and shows any resulting messages in one error dialog.
 * It returns true on every path, so focus always moves on and the user is only told about
 * problems.
 */
package nordadex;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTextField;

/**
 * Class to verify data entered into user-defined instrument instruction strings.
 */
public class InstrumentStringVerifier extends InputVerifier {

    /**
     * Frame passed in at construction; verify never reads it.
     */
    JFrame parent;

    public InstrumentStringVerifier(JFrame dialog) {
        parent = dialog;
    }

    @Override
    public boolean verify(JComponent input) {
        String text = ((JTextField) input).getText();
        if (text.length() > 0) {
            // A fresh ParsedCommand goes into the shared ScriptPanel.parseResult before parsing,
            // so the messages read below come only from this parse. An empty field skips parsing
            // and reports nothing.
            ScriptPanel.parseResult = new ParsedCommand();
            Parser.parseOutputSpec(text);
            StringBuilder messages = new StringBuilder();
            if (ScriptPanel.parseResult.getMessages().size() > 0) {
                for (String m : ScriptPanel.parseResult.getMessages()) {
                    // Each message becomes a "- " bullet on its own line, and the field's
                    // component name heads the dialog text.
                    messages.append("- " + m + "\n");
                }
                new AcknowledgementDialog("Error", String.format("%s is invalid\n%s.", input.getName(), messages)).getSelection();
            }
        }
        return true;
    }
}
