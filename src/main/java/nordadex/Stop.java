package nordadex;

/**
 *
 * STOP statement.
 */
public class Stop extends AbstractInstruction {

    /*
       Returns a boolean, true if parsing of instruction succeeded
     */
    boolean parse(ScriptLine instruction) {
        // Get the command text and check syntax
        if (matchElement("STOP(.*)",
                         instruction.getCommand().trim())) {
            // Any text after STOP makes the line invalid (GEN004). A command that does not match
            // at all gets GEN005.
            if ( matcher.group(1).length() > 0) {
                ScriptPanel.parseResult.getMessages().add(Messages.GEN004);
                return false;
            }
            return true;
        } else {
            ScriptPanel.parseResult.getMessages().add(Messages.GEN005);
            return false;
        }
    }

    /*
     * Executes STOP.
     */
    boolean execute(ScriptLine instruction) {

        // Always false; STOP performs no action here.
        return false;
    }
}
