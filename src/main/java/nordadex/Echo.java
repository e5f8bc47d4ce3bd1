/*
 * Checks and runs ECHO lines. parse adds a message to the shared parse result and fails when the
 * line does not match, the parentheses are empty or the output specification has errors. execute
 * relies on parse having passed: it splits the specification again and builds one trace line from
 * its quoted literals, brace groups and $ variables, in the order given.
 */
package nordadex;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ECHO statement: sends data to the trace pane only.
 * <pre>
 * ECHO(specification)
 * </pre>
 * The specification is written and rendered as OUTPUT's.
 */
public class Echo extends AbstractInstruction {

    private final String nameRegex = "ECHO\\((.*?)\\)";

    @Override
    boolean parse(ScriptLine instruction) {
        if (!matchElement(nameRegex, instruction.getCommand())) {
            ScriptPanel.parseResult.getMessages().add(Messages.GEN005);
            return false;
        }
        if (matcher.group(1).trim().length() == 0) {
            ScriptPanel.parseResult.getMessages().add(Messages.ECHO001);
            return false;
        }
        ParsedCommand p = Parser.parseOutputSpec("output specification", matcher.group(1));
        if (p.getStatus() > 0) {
            ScriptPanel.parseResult.getMessages().addAll(p.getMessages());
            return false;
        }
        return true;
    }

    /*
     * Writes the values of the specification to the trace.
     */
    @Override
    boolean execute(ScriptLine instruction) {
        StringBuilder echo = new StringBuilder();
        matchElement(nameRegex, instruction.getCommand());
        for (String element : Parser.parseOutputSpec("", matcher.group(1)).getElements()) {
            if (element.startsWith("'")) {
                // Every single quote in the element is dropped, not only the outer pair.
                echo.append(element.replace("'", ""));
            } else if (element.startsWith("{")) {
                // semicolon separated symbols or decimal values
                for (String symbol : element.substring(1, element.indexOf("}")).split(";")) {
                    symbol = symbol.trim().toUpperCase();
                    // A reserved character name stays as its braced name; anything else is read as
                    // a decimal number and cast to one byte, so 65 becomes byte 65 and 300 wraps
                    // to 44.
                    echo.append(Parser.reservedChars.containsKey(symbol)
                            ? String.format("{%s}", symbol)
                            : OutputFormatter.format(new byte[]{(byte) Integer.parseInt(symbol)}));
                }
            } else if (element.startsWith("$")) {
                echo.append(valueOf(element));
            }
        }
        // The trace line always ends in a newline, even when no element added text.
        instruction.getTraceText().add(echo.append("\n").toString());
        return true;
    }

    // the value of a variable as OUTPUT shows it
    private String valueOf(String name) {
        switch (name) {
            case "$TIME_NOW":
                return new SimpleDateFormat("HH:mm:ss").format(new Date());
            case "$DATE":
                return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            default:
                boolean declared = ScriptPanel.variables.containsKey(name);
                byte[] value = declared ? ScriptPanel.variables.get(name) : ScriptPanel.systemVariables.get(name);
                // A declared variable still holding the bytes that VAR's parse stores at
                // declaration shows as ''; an unknown name shows as nothing.
                if (value == null || new String(value).equals("Nordadex")) {
                    return declared ? "''" : "";
                }
                return OutputFormatter.format(value);
        }
    }
}
