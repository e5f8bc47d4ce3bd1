package nordadex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Output extends AbstractInstruction {

  @Override
  boolean parse(ScriptLine instruction) {
    if (matchElement("OUTPUT\\((.*?)\\)", instruction.getCommand())) {
      if (matcher.group(1) == null || matcher.group(1).trim().length()==0) {
        ScriptPanel.parseResult.getMessages().add("missing output specification");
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
    ScriptPanel.parseResult.getMessages().add("malformed statement");
    return false;
  }

  @Override
  boolean execute(ScriptLine instruction) {
    String tmp;
    DateFormat dateFormat = null;
    Date date = new Date();
    String dateString;
    byte b;
    Integer i = 0;
    ByteArrayOutputStream traceOutput = new ByteArrayOutputStream();
      try {
        if (matchElement("OUTPUT\\((.*?)\\)", instruction.getCommand())) {
          ParsedCommand p = Parser.parseOutputSpec("" , matcher.group(1));

          for (String temp : p.getElements()) {

            // handle quoted strings
            if (temp.startsWith("'")) {
              temp = temp.replace("'", "");
              instruction.getResultText().add(temp);
              traceOutput.write(Main.asDecimal(temp.getBytes(),temp.getBytes().length).getBytes());
              Main.writeBinaryOutput(temp.getBytes());
            } else if (temp.startsWith("{")) {
              // semicolon separated symbols or decimal values, e.g. {NUL;SOH;STX;HT;13}

              temp = temp.substring(1, temp.indexOf("}"));
              String[] parts = temp.split(";");
              for (String tmp1 : parts) {
                    tmp1 = tmp1.trim().toUpperCase();
                    if (Parser.reservedChars.containsKey(tmp1)) {
                      char c = (char) Parser.reservedChars.get(tmp1).intValue();
                      instruction.getResultText().add(String.format("{%s}", tmp1));
                        b = (byte) c;
                        traceOutput.write(Main.asDecimal(new byte[]{b},1).getBytes());
                        Main.writeBinaryOutput(new byte[]{b});
                    } else {
                      i = Integer.parseInt(tmp1);
                      b = (byte)i.intValue();
                      instruction.getResultText().add(OutputFormatter.format(new byte[]{b}));
                      traceOutput.write(Main.asDecimal(new byte[]{b},1).getBytes());
                      traceOutput.write(" ".getBytes());
                      Main.writeBinaryOutput(new byte[]{b});
                    }
                  }
              } else if (temp.startsWith("$")) {
                  String s = null;
                  if (ScriptPanel.variables.containsKey(temp)) {
                    s = new String(ScriptPanel.variables.get(temp));
                    if (!s.equals("Nordadex")) {
                      instruction.getResultText().add(OutputFormatter.format(ScriptPanel.variables.get(temp)));
                      traceOutput.write(Main.asDecimal(ScriptPanel.variables.get(temp),ScriptPanel.variables.get(temp).length).getBytes());
                      Main.writeBinaryOutput(ScriptPanel.variables.get(temp));
                    } else {
                      instruction.getResultText().add("''");
                      tmp = Main.asDecimal("''".getBytes(),"''".getBytes().length);
                      traceOutput.write(tmp.getBytes());
                      Main.writeBinaryOutput("''".getBytes());
                    }
                  } else {
                    switch (temp) {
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
