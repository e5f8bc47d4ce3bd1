/*
 * Implements the OUTPUT(...) script instruction. parse checks that the parentheses hold a
 * non-empty output specification that Parser.parseOutputSpec accepts, and records messages in
 * ScriptPanel.parseResult when it fails. execute walks the parsed elements: quoted text, {…} lists
 * of symbol names or decimal byte values, user variables, and the built-in $TIME_NOW, $DATE,
 * $RESULT and $RESULT_TXT. For each element it adds display text to the instruction's result text,
 * sends the raw bytes to Main.writeBinaryOutput, and collects a decimal rendering. That rendering
 * becomes a single trace line per instruction.
 */
package nordadex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Output extends AbstractInstruction {

  /**
   * Returns false and adds a message in three cases: the command lacks the OUTPUT(...) form
   * (GEN005), the parentheses are empty or blank (OUT001), or the specification parser reports a
   * positive status, in which case its messages are copied.
   */
  @Override
  boolean parse(ScriptLine instruction) {
    if (matchElement("OUTPUT\\((.*?)\\)", instruction.getCommand())) {
      if (matcher.group(1) == null || matcher.group(1).trim().length()==0) {
        ScriptPanel.parseResult.getMessages().add(Messages.OUT001);
        return false;
      } else {
        ParsedCommand p = Parser.parseOutputSpec("output specification", matcher.group(1));
        if (p.getStatus() > 0) {
          ScriptPanel.parseResult.getMessages().addAll(p.getMessages());
          return false;
        }
        return true;
      }
    }
    ScriptPanel.parseResult.getMessages().add(Messages.GEN005);
    return false;
  }

  /**
   * Always returns true. A command that does not match adds neither result nor trace text, and an
   * IOException stops processing without a message.
   */
  @Override
  boolean execute(ScriptLine instruction) {
    DateFormat dateFormat = null;
    // One Date is taken per call, so $TIME_NOW and $DATE in the same instruction show the same
    // instant.
    Date date = new Date();
    String dateString;
    byte b;
    ByteArrayOutputStream traceOutput = new ByteArrayOutputStream();
      try {
        if (matchElement("OUTPUT\\((.*?)\\)", instruction.getCommand())) {
          ParsedCommand p = Parser.parseOutputSpec("" , matcher.group(1));

          for (String element : p.getElements()) {

            // handle quoted strings
            if (element.startsWith("'")) {
              // Every single quote is removed, including any inside the text. For example, 'AB'
              // becomes AB and outputs bytes 65 and 66.
              element = element.replace("'", "");
              instruction.getResultText().add(element);
              traceOutput.write(Main.asDecimal(element.getBytes(),element.getBytes().length).getBytes());
              Main.writeBinaryOutput(element.getBytes());
            } else if (element.startsWith("{")) {
              // semicolon separated symbols or decimal values, e.g. {NUL;SOH;STX;HT;13}

              element = element.substring(1, element.indexOf("}"));
              // Only the text between the opening brace and the first closing brace is used. Parts
              // are trimmed and upper-cased, so {cr; lf} is read as CR and LF.
              String[] parts = element.split(";");
              for (String symbol : parts) {
                    symbol = symbol.trim().toUpperCase();
                    if (Parser.reservedChars.containsKey(symbol)) {
                      instruction.getResultText().add(String.format("{%s}", symbol));
                        b = (byte) Parser.reservedChars.get(symbol).intValue();
                        traceOutput.write(Main.asDecimal(new byte[]{b},1).getBytes());
                        Main.writeBinaryOutput(new byte[]{b});
                    } else {
                      // Anything that is not a reserved name must parse as an int. The cast keeps
                      // only the low 8 bits, so 300 becomes byte 44.
                      b = (byte) Integer.parseInt(symbol);
                      instruction.getResultText().add(OutputFormatter.format(new byte[]{b}));
                      traceOutput.write(Main.asDecimal(new byte[]{b},1).getBytes());
                      // A space follows the decimal form only for numeric values, not for symbol
                      // names.
                      traceOutput.write(" ".getBytes());
                      Main.writeBinaryOutput(new byte[]{b});
                    }
                  }
              } else if (element.startsWith("$")) {
                  String s = null;
                  // Variables are looked up by the full element text, including the leading $.
                  if (ScriptPanel.variables.containsKey(element)) {
                    s = new String(ScriptPanel.variables.get(element));
                    // A stored value whose text equals "Nordadex" is output as the two characters
                    // '' rather than as its own bytes.
                    if (!s.equals("Nordadex")) {
                      instruction.getResultText().add(OutputFormatter.format(ScriptPanel.variables.get(element)));
                      traceOutput.write(Main.asDecimal(ScriptPanel.variables.get(element),ScriptPanel.variables.get(element).length).getBytes());
                      Main.writeBinaryOutput(ScriptPanel.variables.get(element));
                    } else {
                      instruction.getResultText().add("''");
                      traceOutput.write(Main.asDecimal("''".getBytes(),"''".getBytes().length).getBytes());
                      Main.writeBinaryOutput("''".getBytes());
                    }
                  } else {
                    // An unknown $ name that matches none of these cases outputs nothing and
                    // raises no message.
                    switch (element) {
                      case "$TIME_NOW":
                        dateFormat = new SimpleDateFormat("HH:mm:ss");
                        dateString = dateFormat.format(date);
                        instruction.getResultText().add(dateString);
                        traceOutput.write(Main.asDecimal(dateString.getBytes(),dateString.getBytes().length).getBytes());
                        Main.writeBinaryOutput(dateString.getBytes());
                        break;
                      case "$DATE":
                        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        dateString = dateFormat.format(date);
                        instruction.getResultText().add(dateString);
                        traceOutput.write((Main.asDecimal(dateString.getBytes(),dateString.getBytes().length)).getBytes());
                        Main.writeBinaryOutput(dateString.getBytes());
                        break;
                      case "$RESULT":
                        // Unlike user variables, a $RESULT or $RESULT_TXT value equal to
                        // "Nordadex" outputs nothing at all.
                        s = new String(ScriptPanel.systemVariables.get("$RESULT"));
                        if (!s.equals("Nordadex")) {
                          instruction.getResultText().add(OutputFormatter.format(ScriptPanel.systemVariables.get("$RESULT")));
                          traceOutput.write(Main.asDecimal(s.getBytes(),s.getBytes().length).getBytes());
                          Main.writeBinaryOutput(ScriptPanel.systemVariables.get("$RESULT"));
                        }
                        break;
                      case "$RESULT_TXT":
                        s = new String(ScriptPanel.systemVariables.get("$RESULT_TXT"));
                        if (!s.equals("Nordadex")) {
                          instruction.getResultText().add(OutputFormatter.format(ScriptPanel.systemVariables.get("$RESULT_TXT")));
                          traceOutput.write(Main.asDecimal(s.getBytes(),s.getBytes().length).getBytes());
                          Main.writeBinaryOutput(ScriptPanel.systemVariables.get("$RESULT_TXT"));
                        }
                        break;
                       }
                    }
                  }
              }
              // Every element has been processed at this point, so the whole instruction yields
              // one trace line, formatted like the results and ended by a newline.
              instruction.getTraceText().add(OutputFormatter.format(traceOutput.toByteArray()) + "\n");
            }
        } catch (IOException e) {
        } finally {
          try {
            traceOutput.close();
          } catch (IOException e) {}
        }
    return true;
  }
}
