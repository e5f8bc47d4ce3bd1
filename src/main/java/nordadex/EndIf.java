package nordadex;

/**
 * ENDIF statement: ends the body of an IF block.
 */
public class EndIf extends AbstractInstruction {

    /*
       Returns a boolean, true if an IF precedes this ENDIF
     */
    @Override
    boolean parse(ScriptLine instruction) {
        if (!matchElement("^ENDIF(.*)", instruction.getCommand().trim())) {
            ScriptPanel.parseResult.getMessages().add(Messages.GEN005);
            return false;
        }
        if (matcher.group(1).trim().length() > 0) {
            ScriptPanel.parseResult.getMessages().add(Messages.GEN004);
            return false;
        }
        // the nearest IF or ENDIF above this line must be an IF
        for (int currentLine = instruction.getLine() - 2; currentLine >= 0; currentLine--) {
            String lineContent = ScriptPanel.lines[currentLine].getInstruction().trim();
            if (lineContent.startsWith("IF(")) {
                return true;
            }
            if (lineContent.startsWith("ENDIF")) {
                ScriptPanel.parseResult.getMessages().add(Messages.ENDIF002);
                return false;
            }
        }
        ScriptPanel.parseResult.getMessages().add(Messages.ENDIF001);
        return false;
    }

    /*
     * Ends the bypass of a false IF.
     */
    @Override
    boolean execute(ScriptLine instruction) {
        ScriptPanel.getExecutor().setBypass(false);
        return true;
    }
}
