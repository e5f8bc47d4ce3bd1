/*
 * Sends one instruction's command to a TCP instrument and collects its reply. execute encodes the
 * inherited commandString, appends the instrument's command terminator, traces the bytes, drains
 * stale input, stores a "Nordadex" placeholder for the result variable, sets the socket read
 * timeout from the instruction and writes the command. In poll mode "P" it returns right after
 * writing; otherwise it copies available bytes into the inherited receivedBytes until the
 * inherited run flag turns false or the thread is interrupted. Only an interrupt records the
 * output and length on the instruction, strips the terminator in mode "T", and throws
 * TimeoutException when no terminator was received.
 */
package nordadex;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeoutException;

// Handles the execution of the command associated with an instruction
// Outputs to the instrument
// Gets output
public class TCPCommandExecutor extends AbstractCommandExecutor {

    /**
     * Only passes its arguments on to the superclass.
     */
    public TCPCommandExecutor(String command, Instrument instrument, String timeoutMode, byte[] commandOutput, ScriptLine instruction) throws TimeoutException {
        super(command, instrument, timeoutMode, commandOutput, instruction);
    }

    @Override
    public void execute() throws TimeoutException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");

        // Only the first length bytes of the encoded data are copied, since the data array may be
        // longer.
        EncodedBytes commandStringBytes = byteEncode(commandString);
        // A 5-byte command with a 2-byte terminator gives a 7-byte array with the terminator at
        // indices 5 and 6.
        byte[] commandBytes = new byte[commandStringBytes.length+instrument.getCommandTerminatorByteLength()];
        System.arraycopy(commandStringBytes.data, 0, commandBytes, 0, commandStringBytes.length);   // copy command string
        System.arraycopy(instrument.getCommandTerminatorBytes(), 0, commandBytes, commandStringBytes.length, instrument.getCommandTerminatorByteLength());

        // Add the intro to tracefile
        instruction.getTraceText().add(String.format("%s %s:%04d (%s) : sending Command: %s\n",
                                  dateFormat.format(new Date()),
                                  instrument.getIPAddress(),
                                  instrument.getDeviceSocketID(),
                                  instrument.getInstrumentName(),
                                  Main.asDecimal(commandBytes, commandBytes.length)
                                  ));

        InputStream in = instrument.getStreamIn();
        try {
            // Ensure the buffer is clear of any previous unread data
            if (in.available() > 0) {
                while (in.available() > 0 && in.read() != -1) {} // clear buffer
            }
        } catch (IOException ex) {}

        // Set placeholder values for the result variable
        String variableName = instruction.getVariable();
        // Non-poll modes put the placeholder in systemVariables under both the variable name and
        // $RESULT_TXT, while poll mode puts it in ScriptPanel.variables.
        if (!timeoutMode.equals("P")) {
            ScriptPanel.systemVariables.put(variableName, "Nordadex".getBytes());
            ScriptPanel.systemVariables.put("$RESULT_TXT", "Nordadex".getBytes());
        } else {
            ScriptPanel.variables.put(variableName, "Nordadex".getBytes());
        }

        // With no output stream nothing is sent and only a trace line records the failure.
        if (instrument.getStreamOut() == null) {
            instruction.getTraceText().add(String.format("%s Error writing Command string to %s:%04d(%s)\n",
                                   ScriptPanel.getLeftPadding(),
                                   instrument.getIPAddress(),
                                   instrument.getDeviceSocketID(),
                                   instrument.getInstrumentName()));
            return;
        }
        try {
           // The instruction's timeout in milliseconds becomes the socket read timeout; if setting
           // it fails, the command is not sent.
           instrument.getDeviceSocket().setSoTimeout(instruction.getTimeout());
        } catch (SocketException ex) {
            instruction.getTraceText().add(String.format("%s Error opening %s:%04d(%s)\n",
                                   ScriptPanel.getLeftPadding(),
                                   instrument.getIPAddress(),
                                   instrument.getDeviceSocketID(),
                                   instrument.getInstrumentName()));
            return;
        }
        // A false result ends execute after tracing, before any response is read.
        boolean sentOK = Main.writeToSocket(instrument.getStreamOut(), commandBytes,commandBytes.length, instruction, instrument);
        if (!sentOK) {
            instruction.getTraceText().add(String.format("%s Error writing Command string to %s:%04d(%s)\n",
                                   ScriptPanel.getLeftPadding(),
                                   instrument.getIPAddress(),
                                   instrument.getDeviceSocketID(),
                                   instrument.getInstrumentName()));
            return;
        }

        boolean found = false;
        int index=0;

        // Poll mode does not wait for a response
        if (timeoutMode.equals("P")) {
            return;
        }

        // Read the response until stopped or interrupted
        try {
           // Reset on each run, so the reply is always written from the start of receivedBytes.
           received = 0;
           // The loop ends when other code clears run, or when an interrupt surfaces in the sleep
           // below.
           while (in != null && run) {
                if (in.available() > 0) {
                    // Reads only as many bytes as are already available, so the read does not
                    // block.
                    numRead = in.available();
                    byte[] newData = new byte[numRead];
                    numRead = in.read(newData, 0, numRead);

                    // Retrieved bytes
                    if (numRead+received <= 65535) {
                        System.arraycopy(newData, 0, receivedBytes, received, numRead);
                        received += numRead;
                    } else {
                        instruction.getTraceText().add(String.format("%s Input buffer overflow reading from %s (%s). Total bytes received: %d\n",
                                                    dateFormat.format(new Date()),
                                                    instrument.getIPAddress(),
                                                    instrument.getDeviceSocketID(),
                                                    numRead+received));
                        run = false;
                        in.close();
                        return;
                    }
                } else {
                  // Sleeping 1 ms avoids a busy spin, and an interrupt pending here is raised as
                  // InterruptedException.
                  Thread.sleep(1);
                }
           }
           // Reached when run turns false; no output or length is recorded on the instruction.
           return;
        }
        catch (IOException ex) {
             // Read errors are shown in a dialog rather than written to the trace.
             new AcknowledgementDialog("Error",
                                        String.format("Error reading from %s:%s (%s)\n%s",
                                         instrument.getIPAddress(),
                                         instrument.getDeviceSocketID(),
                                         instrument.getInstrumentName(),
                                         ex.getMessage())).getSelection();
           return;
        }
        // Interruption ends the read; record what was received
        catch (InterruptedException e) {
           instruction.getTraceText().add(String.format("%s %s:%s (%s) : bytes read: %d\n",
                                                         dateFormat.format(new Date()),
                                                         instrument.getIPAddress(),
                                                         instrument.getDeviceSocketID(),
                                                         instrument.getInstrumentName(),
                                                        received));

            instruction.getTraceText().add(String.format("received data: %s\n",
                                        Main.asDecimal(receivedBytes, received)
                                        ));
            // The whole buffer is stored; only outputLength bytes of it are valid.
            instruction.setOutput(receivedBytes);
            // A result of 0 or more is the terminator's position; with reply "OK\r\n" and the
            // terminator at index 2, mode "T" sets length 2, while other non-poll modes keep all 4
            // bytes.
            found = ((index = gotResponseTerminator(receivedBytes, received)) >= 0);
            received = (found && timeoutMode.equals("T") ? index : received);   // Make result text = response minus response terminator
            instruction.setOutputLength(received);
            // Output and length are already set, so a caller catching the exception can still read
            // the partial reply.
            if (index == -1) {
                throw new TimeoutException();
            }
            return;
        }
    }
}
