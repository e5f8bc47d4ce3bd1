package nordadex;

/**
 * Instruction class for the script IF instruction.
 */
public class If extends AbstractInstruction {

    private String elements[] = null;
    private String operand1 = null;
    private String operand2 = null;
    private String operator = null;
    private String nameRegex = "IF\\((.*?)\\)";

    /**
     * Parse instruction at command entry / command edit.
     * <pre>
     * IF(statement) - statement contains a == or != operator.
     * </pre>
     * A parse error causes the method to return <b>false</b>.
     * @param instruction
     * @return
     * @see AbstractInstruction.matchElement
     */
    @Override
    boolean parse(ScriptLine instruction) {
        // Cleared first so a failed parse never leaves operands from an earlier statement.
        elements = null;
        String text = instruction.getCommand().trim();
        // check name compliance
        if (!matchElement(nameRegex, instruction.getCommand())) {
            ScriptPanel.parseResult.getMessages().add(Messages.GEN005);
            return false;
        }
        // check for parms
        if (matcher.group(1).length() == 0) {
            ScriptPanel.parseResult.getMessages().add(Messages.CMD010);
            return false;
        }
        // check syntax
        text = instruction.getCommand().trim();
        // Any text after the first closing parenthesis is rejected.
        if (text.substring(text.indexOf(")") + 1).trim().length() > 0) {
            ScriptPanel.parseResult.getMessages().add(Messages.GEN004);
            return false;
        }
        // check comparison operator present
        text = text.substring(text.indexOf("(") + 1, text.indexOf(")")).trim();
        // "==" is tested before "!=", so a statement holding both is split on "==".
        if (text.indexOf("==") >= 0) {
            elements = text.split("==");
        } else if (text.indexOf("!=") >= 0) {
            elements = text.split("!=");
        } else {
            ScriptPanel.parseResult.getMessages().add(Messages.IF005);
            return false;
        }
        // check operands valid
        if (elements != null) {
            // two operands expected
            if (elements.length != 2) {
                ScriptPanel.parseResult.getMessages().add(Messages.GEN005);
                return false;
            }
            // each operand must be symbolic or a variable and must be legal
            for (int i = 0; i < elements.length; i++) {
                String label = (i == 0 ? "first" : "second") + " operand";
                // The label names the operand in any message the parser returns.
                ParsedCommand p = Parser.parseOutputSpec(label, elements[i]);
                if (p.getStatus() > 0) {
                    ScriptPanel.parseResult.getMessages().addAll(p.getMessages());
                    return false;
                }
            }
            // can't compare literals (e.g. IF('abc'=='def')
            if (elements[0].trim().startsWith("'") && elements[1].trim().startsWith("'")) {
                ScriptPanel.parseResult.getMessages().add(Messages.IF006);
                return false;
            }
            // can't compare variable to itself
           if (elements[0].trim().startsWith("$") && elements[1].trim().startsWith("$") && elements[0].trim().equals(elements[1].trim())) {
                ScriptPanel.parseResult.getMessages().add(Messages.IF007);
                return false;
            }
        }
        // find matching ENDIF - starting line after IF
        int currentLine = 0;
        // The scan stops at the first ENDIF; an IF met before it means nesting, which is not
        // allowed.
        for (currentLine = instruction.getLine(); currentLine < ScriptPanel.lines.length; currentLine++) {
            String line = ScriptPanel.lines[currentLine].getInstruction();  // includes line no
            // Script lines carry a line-number prefix up to the first "|", which is stripped
            // before matching.
            String lineContent = line.substring(line.indexOf("|") + 1).trim();
            if (lineContent.startsWith("ENDIF")) {
                break;
            }
            if (lineContent.startsWith("IF(")) {
                ScriptPanel.parseResult.getMessages().add(Messages.IF004);
                return false;
            }
            // no intervening ENDIF found
            if (lineContent.startsWith("IF(")) {
                ScriptPanel.parseResult.getMessages().add(Messages.IF003);
                return false;
            }

        }
        // no matching ENDIF found for the IF
        if (currentLine >= ScriptPanel.lines.length) {
            ScriptPanel.parseResult.getMessages().add(Messages.IF003);
            return false;
        }

        return true;
    }

    /**
     * Perform operand comparison at script execute.
     * Sets a switch that controls execution of the IF block body.
     * @param instruction
     * @return <b>true</b> unless processing fails
     */
    @Override
    boolean execute(ScriptLine instruction) {
        String text = instruction.getCommand().trim();
        // Operands are re-read from the command text on every run, so variable values are those
        // current at execution.
        extractValues(text);
        // set bypass switch for body of *IF block
        if (operator.equals("==")) {
            // execute body of IF block
            if (operand1.equals(operand2)) {
                ScriptPanel.getExecutor().setBypass(false);
            } else {
                ScriptPanel.getExecutor().setBypass(true);
            }
        } else if (operator.equals("!=")) {
            if (operand1.equals(operand2)) {
                // don't execute body of IF block
                ScriptPanel.getExecutor().setBypass(true);
            } else {
                // execute body of IF block
                ScriptPanel.getExecutor().setBypass(false);
            }
        } else {
            ScriptPanel.getExecutor().setBypass(false);
        }
        return true;
    }

    /**
     * Extract operand values.
     * Values may be either symbolic or variables.
     * @param text command string
     */
    private void extractValues(String text) {
        ParsedCommand p = null;
        // Unlike parse, the inner text is not trimmed, so operands keep any surrounding spaces
        // until the lookups below.
        text = text.substring(text.indexOf("(") + 1, text.indexOf(")"));
        if (text.indexOf("==") >= 0) {
            elements = text.split("==");
            operator = "==";
        } else {
            elements = text.split("!=");
            operator = "!=";
        }
        // extract value (if variable)
        if (elements[0].startsWith("$")) {
            // Declared script variables take precedence over system variables of the same name.
            if (ScriptPanel.variables.containsKey(elements[0].trim())) {
                // A stored value equal to "Nordadex" is compared as an empty string.
                if (new String(ScriptPanel.variables.get(elements[0].trim())).equals("Nordadex")) {
                    operand1 = "";
                }
                else {
                    operand1 = new String(ScriptPanel.variables.get(elements[0].trim()));
                }
            }
            else {
                if (new String(ScriptPanel.systemVariables.get(elements[0].trim())).equals("Nordadex")) {
                    operand1 = "";
                }
                else {
                operand1 = new String(ScriptPanel.systemVariables.get(elements[0].trim()));
            }
        }
        } else {
            // A non-variable operand is resolved through the output-spec parser and compared as
            // its result text.
            p = Parser.parseOutputSpec("first operand", elements[0]);
            operand1 = p.resultToString();
        }
        // The second operand follows the same lookup rules as the first.
        if (elements[1].startsWith("$")) {
            if (ScriptPanel.variables.containsKey(elements[1].trim())) {
                if (new String(ScriptPanel.variables.get(elements[1].trim())).equals("Nordadex")) {
                    operand2 = "";
                }
                else {
                    operand2 = new String(ScriptPanel.variables.get(elements[1].trim()));
                }
            }
            else if (new String(ScriptPanel.systemVariables.get(elements[1].trim())).equals("Nordadex")) {
                operand2 = "";
            }
            else {
                operand2 = new String(ScriptPanel.systemVariables.get(elements[1].trim()));
            }
        } else {
            p = Parser.parseOutputSpec("second operand", elements[1]);
            operand2 = p.resultToString();
        }
    }
}
