package nordadex;

/**
 * VAR statement: declares a user variable.
 * <pre>
 * VAR $NAME
 * </pre>
 */
public class Variable extends AbstractInstruction {

    // starts with $, then letters, digits and underscore; at most 42 characters
    static final String NAME_PATTERN = "\\$\\w{1,41}";

    /*
       Returns a boolean, true if the variable name is valid and new
     */
    @Override
    boolean parse(ScriptLine instruction) {
        String name = instruction.getCommand().trim().substring(3).trim();
        if (!name.matches(NAME_PATTERN)) {
            ScriptPanel.parseResult.getMessages().add(Messages.VAR001);
            return false;
        }
        if (ScriptPanel.systemVariables.containsKey(name)) {
            ScriptPanel.parseResult.getMessages().add(Messages.VAR003);
            return false;
        }
        if (ScriptPanel.variables.containsKey(name)) {
            ScriptPanel.parseResult.getMessages().add(Messages.VAR002);
            return false;
        }
        // declared from here on, so that later lines naming it parse
        ScriptPanel.variables.put(name, "Nordadex".getBytes());
        return true;
    }

    /*
     * The declaration was made when the script was checked.
     */
    @Override
    boolean execute(ScriptLine instruction) {
        return true;
    }
}
