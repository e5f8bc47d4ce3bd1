/*
 * Holds the shared state and helpers for sending one script command to an instrument and
 * collecting its reply. The constructor captures the command, its script line, the instrument and
 * its serial port, and allocates the send and receive buffers. Subclasses implement execute, and
 * can use byteEncode to turn a command string into raw bytes and gotResponseTerminator to find
 * where a reply ends in the receive buffer.
 */
package nordadex;

import com.fazecast.jSerialComm.SerialPort;

import java.net.Socket;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

/**
 * This abstract class defines everything needed to send a command to
 * an instrument and receive its response.
 */
public abstract class AbstractCommandExecutor {
    protected int numRead = -1;
    protected int numSent = -1;
    protected byte[] newData;

    protected boolean run = true;

    protected byte[] commandOutputBytes = null;
    protected String commandString = null;
    protected ScriptLine instruction = null;
    protected Instrument instrument = null;

    protected SerialPort port = null;
    protected Socket socket = null;

    protected String timeoutMode = "";

    protected int received = -1;
    protected byte[] receivedBytes;

    protected HashMap<String, Integer> reservedChars = null;

    protected String[] elements = null;

    public AbstractCommandExecutor(String command, Instrument instrument, String timeoutMode,
                byte[] commandOutput, ScriptLine instruction) throws TimeoutException {
        // Both buffers hold up to 65535 bytes, and the counters start at 0 here, replacing their
        // -1 field defaults.
        newData = new byte[65535];
        receivedBytes = new byte[65535];
        numRead = 0;
        received = 0;
        commandString = command;
        this.instruction = instruction;
        this.instrument = instrument;
        // The port is looked up by the instrument's comm port name among the ports ScriptPanel
        // keeps open.
        port = ScriptPanel.activePorts.get(instrument.getCommPort());
        this.timeoutMode = timeoutMode;
        reservedChars = Parser.reservedChars;
        commandOutputBytes = commandOutput;
    }

    /**
     * Execute the command string.
     */
    public abstract void execute() throws TimeoutException;

    /**
     * Returns the index where the instrument's response terminator first starts within the first
     * receivedLength bytes, or -1. Each start position is tried in turn; a 2-byte terminator in 4
     * received bytes is tried at 0, 1 and 2. If receivedLength is shorter than the terminator, or
     * the terminator is empty, the result is -1.
     */
    protected int gotResponseTerminator(byte[] inBuffer, int receivedLength) {
        byte[] terminator = new byte[instrument.getResponseTerminatorByteLength()];
        System.arraycopy(instrument.getResponseTerminatorBytes(), 0, terminator, 0, instrument.getResponseTerminatorByteLength());
        for (int i = 0; i < receivedLength - terminator.length + 1; ++i) {
            boolean found = true;
            for (int j = 0; j < terminator.length; ++j) {
                if (inBuffer[i + j] != terminator[j]) {
                    found = false;
                    break;
                }
            }
            if (terminator.length > 0 && found) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Splits the command with the parser and encodes each token by its first character: bracketed
     * tokens are copied as text without the leading bracket, braced tokens give one byte per
     * semicolon-separated entry, and any other token is copied as text. The local element list is
     * separate from the elements field.
     */
    protected EncodedBytes byteEncode(String input) {
        EncodedBytes output = new EncodedBytes(input.length());
        String[] elements = Parser.parseCommandString("", input);
        for (String element : elements) {
            if (element.startsWith("[")) {                       // must be a byte array
                System.arraycopy(element.getBytes(), 1, output.data, output.length, element.length() - 1);
                output.length += element.length() - 1;
            } else if (element.startsWith("{")) {               // must be a data list
                // The opening brace becomes a space, which trim later removes, and the closing
                // brace is dropped, so {7;65} yields bytes 7 and 65.
                element = element.replace("{", " ").replace("}", "");
                String[] subparms = element.split(";");
                for (String subparm : subparms) {
                    subparm = subparm.trim().toUpperCase();
                    if (reservedChars.containsKey(subparm)) {   // must be a reserved character
                        output.data[output.length++] = (byte)Parser.reservedChars.get(subparm).intValue();
                    } else {                                    // must be some numeric value
                        // Values are cast to a byte, so 300 becomes 44; a non-numeric entry throws
                        // NumberFormatException.
                        output.data[output.length++] = (byte)Integer.parseInt(subparm.trim());
                    }
                }
            } else {                                                // must be a string token
                element = element.replace("'", " ");        // blank out the quotes
                for (byte b : element.getBytes()) {
                    output.data[output.length++] = b;
                }
            }
        }
        return output;
    }
}
