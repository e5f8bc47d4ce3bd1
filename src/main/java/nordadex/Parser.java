/*
 * Turns script command text into the bytes sent to an instrument. parseCommandString cuts the text
 * into quoted strings, brace-delimited symbolic groups and the text between them.
 * parseCommandParms then converts each element into bytes in the ParsedCommand's result array,
 * passing over $ variables and rejecting any other bare text. validateCommand and the two
 * parseOutputSpec overloads wrap these two steps, and the overloads also check $ elements against
 * the script's user and system variables. Errors are added to the shared ScriptPanel.parseResult
 * message list and flagged with status 1 rather than thrown.
 */
package nordadex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Parser {
    /**
     * Mnemonic-to-byte table used by symbolic groups. It starts empty and is filled only by
     * initReservedChars. Its keys are upper case because each name is upper-cased before lookup.
     */
    public static HashMap<String,Integer> reservedChars = new HashMap<>();
    private static String template = "COMMAND\\((.*?)\\)";
    private static Pattern pattern = null;
    protected static Matcher matcher = null;

    /**
     * parses and validates the command string
     * @param commandString
     * @return data structure containing the parsed command elements and output bytes
     */
    public static ParsedCommand validateCommand(String commandString) {
        ParsedCommand parsedCommand = new ParsedCommand();

        // The parameter name "command string" appears in every error message. On error the status
        // is 1, but the partly filled result is still returned.
        parsedCommand.setElements(parseCommandString("command string",commandString));
        Parser.parseCommandParms("command string", parsedCommand);
        return parsedCommand;
    }

    /**
     * splits an instruction on commas that are not inside a quoted string
     */
    public static String[] splitInstruction(String instruction) {
        ArrayList<String> elements = new ArrayList<>();
        int i = 0;
        boolean inString = false;
        StringBuilder sb = new StringBuilder();
        char [] instChars = instruction.toCharArray();
        for (i = 0; i < instChars.length; ++i) {
            // A quote opens a string only when nothing but blanks precedes it in the current
            // element, so an apostrophe inside a word does not hide later commas. The next quote
            // always closes the string.
            if (instChars[i] == '\'') {
                if (inString) {
                    inString = false;
                } else {
                    if (sb.toString().trim().length() == 0) inString = true;
                }
            }
            if (instChars[i] == ',' && !inString) {
                String element = sb.toString().trim();
                if (element.length() > 0 && element.charAt(0) == ',') element = element.substring(1).trim();
                elements.add(element);
                sb = new StringBuilder();
                // The comma is replaced by a blank before it is appended, so it starts the next
                // element as whitespace that trim removes. Example: "A, 'x,y', 3" gives "A",
                // "'x,y'" and "3".
                instChars[i] = ' ';
            }
            sb.append(instChars[i]);
        }
        // Text after the last comma becomes the final element. A trailing comma leaves a single
        // blank, which is added as an empty element, and empty input gives an empty array.
        if (sb.length() > 0) elements.add(sb.toString().trim());
        return elements.toArray(new String[elements.size()]);
    }
    
    /**
     * Converts the elements in order, writing bytes at outputLength into the array from getResult,
     * which must be large enough to hold them all. Blank elements are skipped, and $ variables
     * produce no bytes here.
     */
    public static void parseCommandParms(String parameterName, ParsedCommand parsedCommand) {
        int value = 0, outputLength = 0;
        byte [] output = parsedCommand.getResult();
        for (String element: parsedCommand.getElements()) {
            if (element.length() > 0) {
                // symbolic string?
                if (element.startsWith("{") || element.endsWith("}")) {
                    // Both braces are required. The group text runs to the first closing brace and
                    // is split on semicolons, for example "{cr; 65}" yields 0x0D then 65, two
                    // bytes.
                    if (element.startsWith("{") && element.endsWith("}")) {
                        element = element.substring(1,element.indexOf("}",1));
                        String [] subparms = element.split(";");
                        for (String subparm : subparms) {
                            // strip blanks and convert to upper case
                            subparm = subparm.trim().toUpperCase();
                            // reserved character?
                            if (reservedChars.containsKey(subparm)) {
                                output[outputLength++] = (byte)(int)reservedChars.get(subparm);
                            } else {
                                // must be numeric
                                try {
                                    value = Integer.parseInt(subparm.trim());
                                } catch (NumberFormatException e) {
                                    // At this point element holds the group text without its
                                    // braces, so the message quotes that text.
                                    String msg = String.format("%s: %s in the %s", element, Messages.PARSE005, parameterName);
                                    ScriptPanel.parseResult.getMessages().add(msg);
                                    parsedCommand.setStatus(1);
                                    // This break leaves only the loop over the group's items, so
                                    // later items of this group are dropped but later elements are
                                    // still converted.
                                    break;
                                }

                                // only 256 possible values in output
                                if (value >= 0 && value < 256) {
                                    output[outputLength++] = (byte)value;
                                } else {
                                    // Values outside 0..255, such as 256 or -1, get the same
                                    // message as non-numeric text.
                                    String msg = String.format("%s: %s in the %s", element, Messages.PARSE005, parameterName);
                                    ScriptPanel.parseResult.getMessages().add(msg);
                                    parsedCommand.setStatus(1);
                                    break;
                                }
                            }
                        }
                    } else {
                        String msg = String.format("%s: %s in the %s", element, Messages.CMD015, parameterName);
                        ScriptPanel.parseResult.getMessages().add(msg);
                        parsedCommand.setStatus(1);
                        // A half-braced element such as "{CR" stops all further conversion,
                        // because this break leaves the element loop.
                        break;
                    }
                } else {
                    // fixed string?
                    if (element.startsWith("'") || element.endsWith("'")) {
                        if (element.startsWith("'") && element.endsWith("'")) {
                            // reject unresolved value substitution markers
                            if (element.indexOf("<") >= 0 || element.indexOf("|") >= 0 || element.indexOf(">") >= 0) {
                                String msg = String.format("%s: %s in the %s", element, Messages.PARSE003, parameterName);
                                ScriptPanel.parseResult.getMessages().add(msg);
                                parsedCommand.setStatus(1);
                                break;
                            }
                            // ignore anything after the closing quote
                            if (element.trim().length() > 1)
                                element = element.substring(1,element.indexOf("'", 1));
                            // The text between the quotes is copied byte for byte using the
                            // platform default charset, so "'AB'" gives two bytes.
                            for (byte c: element.getBytes()) {
                                output[outputLength++] = c;
                            }
                        } else {
                            String msg = String.format("%s: %s in the %s", element, Messages.PARSE002, parameterName);
                            ScriptPanel.parseResult.getMessages().add(msg);
                            parsedCommand.setStatus(1);
                            break;
                        }
                    } else {
                        if (!element.startsWith("$")) {
                            String msg = String.format("%s: %s %s", element, Messages.PARSE001, parameterName);
                            ScriptPanel.parseResult.getMessages().add(msg);
                            parsedCommand.setStatus(1);
                            break;
                        }
                    }
                }
            }
        }
        // return updated data & count
        parsedCommand.setResult(output);
        // The result and count are stored even after an error, so bytes converted before the
        // failure stay in place.
        parsedCommand.setResultLength(outputLength);
    }

    /**
     * Scans character by character and flushes the buffer into a new element at each quote,
     * opening brace and closing brace. The result holds quoted strings with their quotes, symbolic
     * groups with their braces, and the trimmed text between them. Commas and blanks do not split
     * elements, so "$A $B" stays one element. Example: "'AB' {CR}" gives "'AB'" and "{CR}", and
     * the blank between them is dropped by appendCmdBit.
     */
    public static String [] parseCommandString(String parameterName, String cmdString) {
        ArrayList<String> cmdBits = new ArrayList<>();
        int i;
        boolean inString = false, inSymbolic = false;

        // extract command elements
        StringBuilder sb = new StringBuilder();
        for (i = 0; i < cmdString.length(); i++) {
            char c = cmdString.charAt(i);
            if (c == '\'' || c == '{' || c == '}') {
                // special character
                if (c == '\'') {
                    inString = !inString;
                    // 'inString' is true if the last character was the single-quote beginning the string
                    if (sb.toString().trim().length() > 0) {
                        // end of string or symbolic or variable string
                        if (!inSymbolic && !inString) sb.append(c);      // quote on the end of the string
                        // A quote after non-blank text flushes that text as its own element. A
                        // closing quote stays on the string it ends, while an opening quote moves
                        // into the new buffer.
                        appendCmdBit(sb, cmdBits);
                        sb = new StringBuilder();
                        if (inString) sb.append(c);             // quote on the beginning of the string
                        if (inSymbolic) {
                            sb.append(c);                       // closing quote of symbolic string
                            inSymbolic = false;
                        }
                    } else {
                        // illegal quoted string?
                        sb.append(c);
                    }
                } else {
                    if (c == '{') {
                        // An opening brace ends any string state and flushes the text before it,
                        // so "$A{CR}" gives "$A" and "{CR}".
                        inSymbolic = true;
                        inString = false;
                        appendCmdBit(sb, cmdBits);
                        sb = new StringBuilder();
                        sb.append(c);
                    } else {
                        // end of symbolic string
                        sb.append(c);
                        inSymbolic = false;
                        appendCmdBit(sb, cmdBits);
                        sb = new StringBuilder();
                    }
                }
            } else {
                sb.append(c);
            }
        }
        // Any remaining text, such as an unterminated string or group, becomes the last element.
        if (sb.length() > 0) appendCmdBit(sb, cmdBits);

        return cmdBits.toArray(new String[cmdBits.size()]);
    }

    /**
     * Adds the trimmed buffer only when it is non-blank. It does not clear the buffer, so callers
     * must start a new one afterwards.
     */
    private static void appendCmdBit(StringBuilder sb, ArrayList<String> cmdBits) {
        String cmdBit = sb.toString().trim();
        if (cmdBit.length() > 0) cmdBits.add(sb.toString().trim());
    }
    
    /**
     * Checks that each element starting with $ is exactly a key of ScriptPanel.variables or
     * ScriptPanel.systemVariables. An unknown one adds CMD008 and sets status 1, but conversion
     * still runs and may add its own messages.
     */
    public static ParsedCommand parseOutputSpec(String parameterName, String specification) {
        ParsedCommand parsedCommand = new ParsedCommand();

        ArrayList<String> elements = new ArrayList<>(Arrays.asList(parseCommandString(parameterName, specification)));

        // validate variables
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).trim().length() > 0 && elements.get(i).startsWith("$")) {
                if (!ScriptPanel.variables.containsKey(elements.get(i)) && ! ScriptPanel.systemVariables.containsKey(elements.get(i))) {
                    ScriptPanel.parseResult.getMessages().add(Messages.CMD008);
                    parsedCommand.setStatus(1);
                }
            }
        }
        parsedCommand.setElements(elements.toArray(new String[elements.size()]));
        Parser.parseCommandParms(parameterName, parsedCommand);
        return parsedCommand;
    }
    
    /**
     * Runs the same checks as the two-argument overload with a blank parameter name. An element
     * that is not a known key as a whole is split on $, because parseCommandString keeps variables
     * separated only by blanks in one element.
     */
    public static ParsedCommand parseOutputSpec(String specification) {
        ParsedCommand parsedCommand = new ParsedCommand();
                
        ArrayList<String> elements = new ArrayList<>(Arrays.asList(parseCommandString("", specification)));
        
        // validate variables
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).trim().length() > 0 && elements.get(i).startsWith("$")) {
                if (!ScriptPanel.variables.containsKey(elements.get(i)) && ! ScriptPanel.systemVariables.containsKey(elements.get(i))) {
                    // split by variable name
                    int count = 0;
                    // Example: "$A $B" splits into "", "A " and "B". The empty first piece gives
                    // just "$" and is skipped by the length test, and CMD008 is added only if "$A"
                    // or "$B" is unknown.
                    String [] vars = elements.get(i).trim().split("\\$");
                    for (String var : vars) {
                        String varname = "$" + var.trim();
                        if (varname.length() > 1 && (!ScriptPanel.variables.containsKey(varname) && !ScriptPanel.systemVariables.containsKey(varname))) {
                            count++;
                        }
                    }
                    // One CMD008 is added per element, however many unknown names it holds.
                    if (count > 0) {
                        ScriptPanel.parseResult.getMessages().add(Messages.CMD008);
                        parsedCommand.setStatus(1);
                    }
                }
            }
        }
        parsedCommand.setElements(elements.toArray(new String[elements.size()]));
        Parser.parseCommandParms("", parsedCommand);
        return parsedCommand;
    }

    /**
     * Fills reservedChars with upper-case mnemonic names for the byte values 0x00 to 0x1F plus a
     * few higher ones, and repeat calls put the same pairs again. Until this runs, every name in a
     * symbolic group is parsed as a number and fails.
     */
    public static void initReservedChars() {
        reservedChars.put("NUL", 0x00);
        reservedChars.put("SOH", 0x01);
        reservedChars.put("STX", 0x02);
        reservedChars.put("ETX", 0x03);
        reservedChars.put("EOT", 0x04);
        reservedChars.put("ENQ", 0x05);
        reservedChars.put("ACK", 0x06);
        reservedChars.put("BEL", 0x07);
        reservedChars.put("BS", 0x08);
        reservedChars.put("HT", 0x09);
        reservedChars.put("LF", 0x0A);
        reservedChars.put("VT", 0x0B);
        reservedChars.put("FF", 0x0C);
        reservedChars.put("CR", 0x0D);
        reservedChars.put("SO", 0x0E);
        reservedChars.put("SI", 0x0F);
        reservedChars.put("DLE", 0x10);
        reservedChars.put("DC1", 0x11);
        reservedChars.put("DC2", 0x12);
        reservedChars.put("DC3", 0x13);
        reservedChars.put("DC4", 0x14);
        reservedChars.put("NAK", 0x15);
        reservedChars.put("SYN", 0x16);
        reservedChars.put("ETB", 0x17);
        reservedChars.put("CAN", 0x18);
        reservedChars.put("EM", 0x19);
        reservedChars.put("SUB", 0x1A);
        reservedChars.put("ESC", 0x1B);
        reservedChars.put("FS", 0x1C);
        reservedChars.put("GS", 0x1D);
        reservedChars.put("RS", 0x1E);
        reservedChars.put("US", 0x1F);
        reservedChars.put("DLR", 0x24);
        reservedChars.put("QUO", 0x27);
        reservedChars.put("RBO", 0x28);
        reservedChars.put("RBC", 0x29);
        reservedChars.put("ABO", 0x3C);
        reservedChars.put("ABC", 0x3E);
        reservedChars.put("SBO", 0x5B);
        reservedChars.put("SBC", 0x5D);
        reservedChars.put("CBO", 0x7B);
        reservedChars.put("BAR", 0x7C);
        reservedChars.put("CBC", 0x7D);
    }
}
