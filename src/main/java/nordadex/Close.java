/*
 * Implements the CLOSE(name) script instruction, which shuts down the connection to a named
 * instrument. parse checks the name, that the instrument definition loads and is complete, and
 * that the instrument is in ScriptPanel's instrument map, then removes it from that map, adding a
 * message to the parse result on any failure. execute looks the instrument up again, optionally
 * sends its disengage bytes, closes its serial port or TCP socket, records a trace message and
 * removes it from both instrument lists. Both methods read the capture group from the static
 * matcher set by matchElement, so that call must come first.
 */
package nordadex;

import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;

public class Close extends AbstractInstruction {

  /**
   * The lazy group captures the text up to the first closing parenthesis: CLOSE(meter1) gives
   * meter1, and CLOSE() gives an empty group.
   */
  private String nameRegex = "CLOSE\\((.*?)\\)";
  private Instrument instrument = null;

  @Override
  boolean parse(ScriptLine instruction) {
    // find matches anywhere in the command; a command with no match is reported as GEN005.
    if (AbstractInstruction.matchElement(nameRegex, instruction.getCommand())) {  // must be an instrument
        if (matcher.group(1).length() == 0) {               // must have a parameter
          ScriptPanel.parseResult.getMessages().add(Messages.CMD010);
          return false;
        }

        Instrument instrument = null;
        try {
          // A definition that cannot be read raises IOException, reported as CLOS001.
          instrument = new Instrument(matcher.group(1));      // verify that the instrument is defined and complete
        } catch (IOException ex) {
          ScriptPanel.parseResult.getMessages().add(Messages.CLOS001);
          return false;
        }

        // An incomplete definition gets CMD012 for a serial instrument and CMD013 otherwise.
        if (instrument != null && !instrument.isComplete()) {
          if (instrument.getUseRS232().equals("1")) {
            ScriptPanel.parseResult.getMessages().add(Messages.CMD012);
          } else {
            ScriptPanel.parseResult.getMessages().add(Messages.CMD013);
          }
          return false;
        }

        // A name not in the map, such as one already removed by an earlier CLOSE during parsing,
        // fails with INST004.
        if (ScriptPanel.getInstruments().get(matcher.group(1)) != null) {
          ScriptPanel.getInstruments().remove(matcher.group(1));
        } else {
          ScriptPanel.parseResult.getMessages().add(Messages.INST004);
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
    TracePanel trace = Main.getTracePanel();
    String message = null;

    // Re-running the match refreshes the shared static matcher before group(1) is read.
    AbstractInstruction.matchElement(nameRegex, instruction.getCommand());
    instrument = ScriptPanel.getInstruments().get(matcher.group(1));

    // The serial and TCP branches are checked independently; an instrument with both flags set
    // runs both, and the TCP message replaces the serial one.
    if (instrument.getUseRS232().equals("1")) {

      SerialPort port = ScriptPanel.activePorts.get(instrument.getCommPort());

      if (instrument.getUseDisengageString().equals("1")) {
        // A result of -1 means the disengage bytes could not be written; the port is then closed
        // and the method returns false without removing the instrument.
        int numSent = Main.writeToPort(port, instrument.getGoToLocalBytes(), instrument.getGoToLocalByteLength(), instruction, instrument);
        if (numSent == -1) {
          message = String.format("%sError writing Disengage string to %s (%s)\n", ScriptPanel.getLeftPadding(), instrument.getCommPort(), matcher.group(1));
          instruction.getTraceText().add(message);
          try {
            port.closePort();
          } catch (Exception ex) {
            port = null;
          }
          return false;
        }
      }

      if (instrument.getUseDisengageString().equals("1")) {
        message = String.format("\n%sClosing %s (%s) - Disengage string: %s \n",
                ScriptPanel.getLeftPadding(instruction.getLine()), instrument.getCommPort(), matcher.group(1),
                Main.asDecimal(instrument.getGoToLocalBytes(), instrument.getGoToLocalByteLength()));
      } else {
        message = String.format("\n%sClosing %s (%s)\n",
                ScriptPanel.getLeftPadding(instruction.getLine()), instrument.getCommPort(), matcher.group(1));
      }

      // Closing is attempted only on an open port, and an exception while closing is ignored.
      if (port.isOpen()) {
        try {
          port.closePort();
        } catch (Exception ex) {
          port = null;
        }
      }
    }

    if (instrument.getUseTCP().equals("1")) {

      // Disengage bytes are sent only when a device socket exists.
      if (instrument.getUseDisengageString().equals("1") && instrument.getDeviceSocket() != null) {

        if (!Main.writeToSocket(instrument.getStreamOut(), instrument.getGoToLocalBytes(), instrument.getGoToLocalByteLength(), instruction, instrument)) {
          message = String.format("%sError writing Disengage string to %s:%s(%s)\n",
                  ScriptPanel.getLeftPadding(instruction.getLine()), instrument.getIPAddress(), instrument.getDeviceSocketID(), matcher.group(1));
          instruction.getTraceText().add(message);

          if (!closeSocket()) {
            message = String.format("%sError closing %s:%s(%s)\n",
                    ScriptPanel.getLeftPadding(instruction.getLine()), instrument.getIPAddress(), instrument.getDeviceSocketID(), matcher.group(1));
            instruction.getTraceText().add(message);
          }

          // A socket failure also clears Main's run flag, which the serial path does not do.
          Main.setRun(false);
          return false;
        }
      }

      if (!closeSocket()) {
        message = String.format("%sError closing %s:%s (%s)\n",
            ScriptPanel.getLeftPadding(instruction.getLine()), instrument.getIPAddress(), instrument.getDeviceSocketID(), matcher.group(1));
        instruction.getTraceText().add(message);
        Main.setRun(false);
        return false;
      }

      if (instrument.getUseDisengageString().equals("1") && instrument.getDeviceSocket() != null) {
        message = String.format("\n%sClosing %s:%s (%s) - Disengage string: %s \n",
            ScriptPanel.getLeftPadding(instruction.getLine()), instrument.getIPAddress(), instrument.getDevicePort(), matcher.group(1),
            Main.asDecimal(instrument.getGoToLocalBytes(), instrument.getGoToLocalByteLength()));
      } else {
        message = String.format("\n%sClosing %s:%s (%s)\n",
            ScriptPanel.getLeftPadding(instruction.getLine()), instrument.getIPAddress(), instrument.getDevicePort(), matcher.group(1));
      }
    }

    // When the script executor has finished, the message goes straight to the trace panel;
    // otherwise it is kept with the script line's trace text.
    if (ScriptPanel.getExecutor() != null && ScriptPanel.getExecutor().isDone()) {
      trace.appendText(message);
    } else {
      instruction.getTraceText().add(message);
    }

    // Removal from both lists happens only after every close step has succeeded.
    ScriptPanel.getInstruments().remove(instrument.getInstrumentName());
    ScriptPanel.getInstrumentEntryList().remove(instrument.getInstrumentName());
    return true;
  }

  /**
   * Closes the server socket, device socket, input stream and output stream in that order,
   * skipping any that are null. The first IOException skips the remaining closes, shows a modal
   * error dialog, waits until it is dismissed and returns false.
   */
  private boolean closeSocket() {
    try {
      if (instrument.getDeviceServerSocket() != null) {
        instrument.getDeviceServerSocket().close();
      }
      if (instrument.getDeviceSocket() != null) {
        instrument.getDeviceSocket().close();
      }
      if (instrument.getStreamIn() != null) {
        instrument.getStreamIn().close();
      }
      if (instrument.getStreamOut() != null) {
        instrument.getStreamOut().close();
      }
      return true;
    } catch (IOException ex) {
      AcknowledgementDialog ack = new AcknowledgementDialog("Error",
              String.format("Unexpected error closing socket.\n%s", ex.getMessage()));
      ack.getSelection();

      return false;
    }
  }
}
