package nordadex;

/**
 * WAIT statement: waits a number of seconds before the next statement.
 * <pre>
 * WAIT(seconds)
 * </pre>
 */
public class Wait extends AbstractInstruction {

    private final String nameRegex = "WAIT\\((.*?)\\)";

    /*
       Returns a boolean, true if the time value is a whole number of seconds above zero
     */
    @Override
    boolean parse(ScriptLine instruction) {
        if (!matchElement(nameRegex, instruction.getCommand())) {
            ScriptPanel.parseResult.getMessages().add(Messages.GEN005);
            return false;
        }
        if (matcher.group(1).trim().length() == 0) {
            ScriptPanel.parseResult.getMessages().add(Messages.WAIT001);
            return false;
        }
        try {
            if (Integer.parseInt(matcher.group(1).trim()) < 1) {
                ScriptPanel.parseResult.getMessages().add(Messages.WAIT003);
                return false;
            }
        } catch (NumberFormatException ex) {
            ScriptPanel.parseResult.getMessages().add(Messages.WAIT002);
            return false;
        }
        return true;
    }

    /*
     * Waits, returning early when the run is stopped.
     */
    @Override
    boolean execute(ScriptLine instruction) {
        matchElement(nameRegex, instruction.getCommand());
        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(matcher.group(1).trim());
        try {
            while (Main.isRun() && System.currentTimeMillis() < end) {
                Thread.sleep(Math.max(1, Math.min(100, end - System.currentTimeMillis())));
            }
        } catch (InterruptedException ex) {
            return false;
        }
        return Main.isRun();
    }
}
