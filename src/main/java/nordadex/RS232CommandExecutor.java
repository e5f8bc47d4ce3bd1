/*
 * Sends one command over a serial port and, unless in parameter mode "P", collects the reply.
 * execute drains stale input, stores a fixed non-empty value in the result variable so that later
 * validation has something to check, writes the encoded command plus the instrument's terminator
 * bytes, and then polls the port into the inherited receive buffer. Reading ends through a thread
 * interrupt, which is where the reply is stored, cut at the response terminator in mode "T", and
 * reported as a timeout when no terminator arrived.
 */
package nordadex;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeoutException;

public class RS232CommandExecutor extends AbstractCommandExecutor {


    public RS232CommandExecutor(String command, Instrument instrument, String timeoutMode, byte[] commandOutput, ScriptLine instruction) throws TimeoutException {
        super(command, instrument, timeoutMode, commandOutput, instruction);
    }

    @Override
    public void execute() throws TimeoutException {
        // make sure anything leftover from previously aborted comms is discarded
        if (port.bytesAvailable() > 0) {
            while (port.readBytes(new byte[2], 1) > 0);
        }
        // set result to non-blank value so validation will succeed - in case of trash in buffer or any other failure
        String var = instruction.getVariable();
        // In mode "P" the value goes into the user variables; otherwise it goes into the system
        // variables, and also under $RESULT_TXT.
        if (!timeoutMode.equals("P")) {
            ScriptPanel.systemVariables.put(var, "Nordadex".getBytes());
            ScriptPanel.systemVariables.put("$RESULT_TXT", "Nordadex".getBytes());
        } else {
            ScriptPanel.variables.put(var, "Nordadex".getBytes());
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");   //24 hour clock

        // append terminator bytes to command string data
        EncodedBytes commandStringBytes = byteEncode(commandString);
        // Example: a 5-byte encoded command with a 2-byte terminator gives a 7-byte array, with
        // the terminator last.
        byte [] commandBytes = new byte[commandStringBytes.length + instrument.getCommandTerminatorByteLength()];
        System.arraycopy(commandStringBytes.data, 0, commandBytes, 0, commandStringBytes.length);
        System.arraycopy(instrument.getCommandTerminatorBytes(), 0, commandBytes, commandStringBytes.length, instrument.getCommandTerminatorByteLength());
        instruction.getTraceText().add(String.format("%s (%s) : sending Command: %s\n", instrument.getCommPort(), instrument.getInstrumentName(), Main.asDecimal(commandBytes, commandBytes.length)));

        numSent = Main.writeToPort(port, commandBytes, commandBytes.length, instruction, instrument);
        // A return of -1 from writeToPort means the write failed, so nothing is read and no output
        // is set.
        if (numSent == -1) {
            instruction.getTraceText().add(String.format("Error writing Command string to %s(%s)\n", port.getSystemPortName(), instrument.getInstrumentName()));
            return;
        }

        // no response expected for parameter updates
        if (timeoutMode.equals("P")) return;

        // read response from port
        InputStream in = port.getInputStream();
        try {
            // Polls until run is cleared or the thread is interrupted. With no bytes waiting it
            // sleeps 1 ms, and only that sleep throws InterruptedException, so an interrupt that
            // arrives during a read is seen on the next idle pass.
            while (in != null && run) {
                try {
                    if (in.available() > 0) {
                        // add incoming bytes to receive buffer
                        numRead = port.readBytes(newData, in.available());
                        // The total is capped at 65535 bytes. With 65000 already received, a
                        // 600-byte read gives 65600 and ends the loop without storing any output.
                        if (numRead + received > 65535) {
                            instruction.getTraceText().add(String.format("%s Input buffer overflow reading from %s (%s). Total bytes received: %d\n",
                                    dateFormat.format(new Date()), instrument.getCommPort(), instrument.getInstrumentName(), numRead + received));
                            run = false;
                            in.close();
                            return;
                        } else {
                            System.arraycopy(newData, 0, receivedBytes, received, numRead);
                        }

                        received += numRead;
                        newData = new byte[65535];
                    } else {
                        Thread.sleep(1);
                    }
                } catch (IOException ex) {
                    instruction.getTraceText().add(String.format("Error reading from %s(%s)\n", port.getSystemPortName(), instrument.getInstrumentName()));
                    return;
                }
            }
        } catch (InterruptedException e) {
            // The interrupt is the normal end of the read: the whole buffer is traced and stored
            // before any truncation.
            instruction.getTraceText().add(String.format("%s %s (%s): bytes read: %d\n", dateFormat.format(new Date()), instrument.getCommPort(), instrument.getInstrumentName(), received));
            instruction.getTraceText().add(String.format("received data: %s\n", Main.asDecimal(receivedBytes, received)));

            instruction.setOutput(receivedBytes);

            int posn = gotResponseTerminator(receivedBytes, received);  // find first instance of response terminator
            // Example: a terminator at position 5 of 12 received bytes in mode "T" sets the output
            // length to 5, dropping the terminator and what follows it. Other modes keep all 12.
            received = (posn >= 0 && timeoutMode.equals("T")) ? posn: received;    // truncate string on first occurrence of the response terminator
            instruction.setOutputLength(received);

            // A missing terminator is reported as a timeout even though the received bytes were
            // already stored.
            if (posn == -1) throw new TimeoutException();
            return;
        }
    }
}
