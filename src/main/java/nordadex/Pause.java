/*
 * Script instruction that accepts only a bare PAUSE command and, when run, blocks on a modal
 * dialog, returning true to continue the script and false to stop it.
 */
package nordadex;

public class Pause extends AbstractInstruction {
    @Override
    boolean parse(ScriptLine instruction) {
        if (AbstractInstruction.matchElement("PAUSE(.*)", instruction.getCommand().trim())) {
            if (matcher.group(1).length() > 0) {
                    ScriptPanel.parseResult.getMessages().add(Messages.GEN004);
                return false;
            }
        } else {
            ScriptPanel.parseResult.getMessages().add(Messages.GEN005);
            return false;
        }
        return true;
    }
    
    @Override
    boolean execute(ScriptLine instruction) {
        return new PausedDialog().getSelection() == 1;
    }
}
