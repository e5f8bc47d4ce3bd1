/*
 * Handles the OPEN(name) script instruction, which loads an instrument definition file and
 * connects to the instrument over RS232 or TCP. parse runs when the script is checked: it reads
 * the transmit timeout from the ini settings and validates the definition, the configured host
 * address and netmask, and the serial port mapping. It then registers the instrument in
 * ScriptPanel.getInstruments(), so a second OPEN of the same name is refused. execute runs the
 * line: it re-reads the definition, opens the serial port or socket, applies the port settings,
 * sends the optional engage string and logs each step to the line's trace text. Every failure in
 * execute clears the run flag through Main.setRun(false).
 */
package nordadex;

import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.net.util.SubnetUtils;

/**
 *
 * Open instruction - opens RS232 or TCP instrument 
 */
public class Open extends AbstractInstruction {

    /**
     * The lazy group takes the text up to the first closing parenthesis, so OPEN(Meter1) yields
     * "Meter1", which is trimmed before use as both file name and instrument name.
     */
    private final String nameRegex = "OPEN\\((.*?)\\)";
    private static final Pattern PATTERN
            = Pattern.compile(
                    "^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}"
                    + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

    /**
     * Set by parse and again by execute, each time from a freshly read definition; closeSocket
     * acts on whatever instance is held here.
     */
    private Instrument instrument = null;
    private SerialPort port = null;
    private Socket socket = null;
    private byte[] bytes = new byte[65536];

    /**
     * parse OPEN
     *
     * @param instruction script line
     * @return true if OK
     */
    @Override
    boolean parse(ScriptLine instruction) {
        // set timeout from Nordadex.ini
        String timeout = Main.NordadexConfig.get("ProgramOptions", "TransmitTimeout");
        // Each parse failure adds exactly one message and returns at once, so only the first
        // problem found on the line is reported.
        if (timeout == null || timeout.length() == 0) {
            ScriptPanel.parseResult.getMessages().add(Messages.INIT001);
            return (false);
        }
        try {
            // The ini value is a whole number that is multiplied by 1000, so a setting of 5 is
            // passed to Main.setTransmitTimeout as 5000.
            Main.setTransmitTimeout(1000 * Integer.parseInt(Main.NordadexConfig.get("ProgramOptions", "TransmitTimeout")));
        } catch (NumberFormatException ex) {
            ScriptPanel.parseResult.getMessages().add(Messages.INIT002);
            return (false);
        }
        // extract arguments and check for presence and matching definition
        if (matchElement(nameRegex, instruction.getCommand())) {
            // An empty or blank name, as in OPEN() or OPEN(   ), is reported as missing before any
            // file is read.
            if (matcher.group(1).trim().length() == 0) {
                // instrument file name missing
                ScriptPanel.parseResult.getMessages().add(Messages.CMD010);
                return (false);
            }
            // open instrument definition file
            try {
                // The trimmed argument is handed to the Instrument constructor to load the
                // definition; an IOException there means the file could not be read.
                instrument = new Instrument(matcher.group(1).trim());
            } catch (IOException ex) {
                // definition could not be read
                ScriptPanel.parseResult.getMessages().add(Messages.INST001);
                return (false);
            }
            // verify against instrument file
            if (!instrument.isComplete()) {
                // The incomplete-definition message depends on the transport: RS232 definitions
                // get CMD012 and every other definition gets CMD013.
                if (instrument.getUseRS232().equals("1")) {
                    ScriptPanel.parseResult.getMessages().add(Messages.CMD012);
                } else {
                    ScriptPanel.parseResult.getMessages().add(Messages.CMD013);
                }

                return (false);
            }
            // validate parameters
            if (!validateParameterString("Command terminator", instrument.getCommandTerminator())) {
                return (false);
            }

            if (!validateParameterString("Response terminator", instrument.getResponseTerminator())) {
                return (false);
            }

            if (instrument.getUseEngageString().equals("1")) {
                if (!validateParameterString("EngageString", instrument.getGoToRemote())) {
                    return (false);
                }
            }
            if (instrument.getUseDisengageString().equals("1")) {
                if (!validateParameterString("DisengageString", instrument.getGoToLocal())) {
                    return (false);
                }

            }
            instrument.setInstrumentName(matcher.group(1).trim());
            // check that the RS232 port is active
            if (instrument.getUseRS232().equals("1")) {
                // activePorts maps a port name to its SerialPort; the lookup result is stored
                // before the existence check, and a name absent from the map leads to OPEN001 with
                // no registration.
                instrument.setPort(ScriptPanel.activePorts.get(instrument.getCommPort()));
                if (!portExists(instrument.getCommPort())) {
                    ScriptPanel.parseResult.getMessages().add(Messages.OPEN001);
                    return (false);
                }
            }
            // verify TCP addressing
            if (instrument.getUseTCP().equals("1")) {
                // verify host IP Address
                byte[] netmaskBytes = null;
                String hostAddress = null;
                // Host address and netmask come from the ProgramOptions section; both must be
                // present and pass PATTERN before the subnet test below can be built from them.
                if (Main.NordadexConfig.get("ProgramOptions", "HostIPAddress") == null || Main.NordadexConfig.get("ProgramOptions", "HostIPAddress").length() <= 0) {
                    ScriptPanel.parseResult.getMessages().add(Messages.OPEN010);
                    return (false);
                } else {
                    // verify syntax
                    hostAddress = Main.NordadexConfig.get("ProgramOptions", "HostIPAddress");
                    if (!PATTERN.matcher(hostAddress).matches()) {
                        ScriptPanel.parseResult.getMessages().add(Messages.OPEN005);
                        return (false);
                    }
                }
                // verify Netmask
                String netmask = null;
                if (Main.NordadexConfig.get("ProgramOptions", "IPNetmask", String.class) == null || Main.NordadexConfig.get("ProgramOptions", "IPNetmask").length() <= 0) {
                    ScriptPanel.parseResult.getMessages().add(Messages.OPEN011);
                    return (false);
                } else {
                    // verify syntax
                    netmask = Main.NordadexConfig.get("ProgramOptions", "IPNetmask", String.class);
                    if (!PATTERN.matcher(netmask).matches()) {
                        ScriptPanel.parseResult.getMessages().add(Messages.OPEN004);
                        return (false);
                    } else {
                        try {
                            // For a literal dotted address, InetAddress.getByName does no name
                            // lookup and returns its four bytes, so an address that already
                            // matched PATTERN normally gets through this block.
                            netmaskBytes = InetAddress.getByName(netmask).getAddress();
                            if (netmaskBytes == null) {
                                ScriptPanel.parseResult.getMessages().add(Messages.OPEN004);
                                return (false);
                            }
                        } catch (UnknownHostException ex) {
                            ScriptPanel.parseResult.getMessages().add(Messages.OPEN004);
                            return (false);
                        }
                    }

                }

                // verify instrument address
                String deviceAddress = null;
                if (instrument.getIPAddress() == null || instrument.getIPAddress().length() <= 0) {
                    ScriptPanel.parseResult.getMessages().add(Messages.OPEN011);
                    return (false);
                } else {
                    // verify syntax
                    deviceAddress = instrument.getIPAddress();
                    if (!PATTERN.matcher(deviceAddress).matches()) {
                        ScriptPanel.parseResult.getMessages().add(Messages.OPEN006);
                        return (false);
                    }
                }
                // verify that instrument address conforms to netmask
                SubnetUtils utils = new SubnetUtils(hostAddress, netmask);
                SubnetUtils.SubnetInfo subnet = utils.getInfo();
                if (!subnet.isInRange(deviceAddress)) {
                    ScriptPanel.parseResult.getMessages().add(Messages.OPEN007);
                    return (false);
                }

            }
            // has instrument been already opened?
            if (ScriptPanel.getInstruments().containsKey(instrument.getInstrumentName())) {
                ScriptPanel.parseResult.getMessages().add(Messages.OPEN008);
                return (false);
            }

        } else {
            // malformed statement
            ScriptPanel.parseResult.getMessages().add(Messages.GEN005);
            return (false);
        }
        // passed all tests - assume everything is ok
        ScriptPanel.getInstruments().put(instrument.getInstrumentName(), instrument);
        return (true);
    }

    // closes the socket of an instrument that could not be opened
    private void closeSocket() {
        // A null socket is skipped and any IOException from close is ignored, since every caller
        // is already on a failure path that reports its own trace line.
        try {
            if (instrument.getDeviceSocket() != null) {
                instrument.getDeviceSocket().close();
            }
        } catch (IOException ex) {
        }
    }

    private boolean portExists(String port) {
        // Names are compared exactly, case included; true means activePorts has a key equal to the
        // given name.
        Set<String> keys = ScriptPanel.activePorts.keySet();
        for (String key : keys) {
            if (key.equals(port)) {
                return true;
            }
        }
        return false;
    }

    /**
     * validate script line Engage/Disengage strings
     *
     * @param parameterName - name of string
     * @param parameter- script line string
     * @return always true
     */
    private boolean validateParameterString(String parameterName, String parameter) {
        Parser.parseOutputSpec(parameterName, parameter);
        return (true);
    }

    // execute opens a port, and engages it if required
    @Override
    boolean execute(ScriptLine instruction) {
        // go get definition file and attempt to open the port
        matchElement(nameRegex, instruction.getCommand());
        try {
            // The definition file is read again instead of reusing the object from parse, so
            // changes made to it between check and run take effect.
            instrument = new Instrument(matcher.group(1).trim());
        } catch (IOException ex) {
            instruction.getTraceText().add(String.format("Unexpected error opening definition for %s\n%s\n", matcher.group(1), ex.getMessage()));
            Main.setRun(false);
            return false;
        }
        instrument.setInstrumentName(matcher.group(1).trim());
        // open RS232 port
        if (instrument.getUseRS232().equals("1")) {
            instrument.setPort(ScriptPanel.activePorts.get(instrument.getCommPort()));
            // test for RS232 active port mapping
            port = ScriptPanel.activePorts.get(instrument.getCommPort());
            port.openPort();
            try {
                // openPort is followed by a fixed one-second pause before isOpen is tested; an
                // interrupt during the pause stops the run.
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                instruction.getTraceText().add(String.format("Unexpected error opening %s (%s)\n%s\n", instrument.getCommPort(), matcher.group(1), ex.getMessage()));
                Main.setRun(false);
                return false;
            }
            if (port.isOpen()) { // use details from instrument definition file to initialise port
                // Speed, data bits and stop bits are read from definition strings with
                // Integer.parseInt, so a non-numeric value throws NumberFormatException here; the
                // parity and handshake words are mapped by getParity and getHandshake.
                port.setComPortParameters(Integer.parseInt(instrument.getCommSpeed()), Integer.parseInt(instrument.getCommBits()),
                        Integer.parseInt(instrument.getCommStops()),
                        getParity(instrument.getCommParity()));
                port.setFlowControl(getHandshake(instrument.getCommHandshake()));
                // send switch on string - if needed

                if (instrument.getUseEngageString().equals("1")) {
                    // Main.writeToPort signals failure with -1; any other count counts as success,
                    // and the engage bytes are then logged in decimal form through Main.asDecimal.
                    int numSent = Main.writeToPort(port, instrument.getGoToRemoteBytes(), instrument.getGoToRemoteByteLength(), instruction, instrument);
                    if (numSent == -1) {
                        instruction.getTraceText().add(String.format("Error writing Engage string to %s (%s)\n", instrument.getCommPort(), matcher.group(1)));
                        Main.setRun(false);
                        return false;
                    }
                    instruction.getTraceText().add(String.format("Opening %s (%s) - Engage string: %s\n", instrument.getCommPort(), matcher.group(1),
                            Main.asDecimal(instrument.getGoToRemoteBytes(), instrument.getGoToRemoteByteLength())));
                } else {
                    instruction.getTraceText().add(String.format("Opening %s (%s)\n", instrument.getCommPort(), matcher.group(1)));
                }
                // The settings line is read back from the port: for example, 9600 baud, 8 data
                // bits, no parity, one stop bit and no flow control gives "Settings: 9600 8N1
                // NONE".
                instruction.getTraceText().add(String.format("Settings: %d %d%s%s  %s\n", port.getBaudRate(), port.getNumDataBits(),
                        xlateParity(port.getParity()), xlateStops(port.getNumStopBits()), xlateHandshake(port.getFlowControlSettings())));
                instruction.getTraceText().add(String.format("Status:   %s\n", port.isOpen() ? "Open" : "Closed"));
            } else { // unable to open port
                instruction.getTraceText().add(String.format("%s (%s) is not responding\n", instrument.getCommPort(), matcher.group(1)));
                Main.setRun(false);
                return false;
            }
        }

        if (instrument.getUseTCP().equals("1")) { // open IP instrument
            try {
                // The Socket constructor connects at once to the definition's IP address and
                // socket ID; keep-alive is then turned on for the connection.
                instrument.setDeviceSocket(new Socket(instrument.getIPAddress(), instrument.getDeviceSocketID()));
                instrument.getDeviceSocket().setKeepAlive(true);
            } catch (IOException ex) {
                // closeSocket runs before the trace line so that any socket already stored on the
                // instrument is released.
                closeSocket();
                instruction.getTraceText().add(String.format("Could not open Port %s:%s (%s)\n", instrument.getIPAddress(), instrument.getDevicePort(), matcher.group(1)));
                Main.setRun(false);
                return false;
            }

            // test open status
            if (instrument.getDeviceSocket().isClosed()) {
                instruction.getTraceText().add(String.format("Could not open Port %s:%s (%s)\n", instrument.getIPAddress(), instrument.getDevicePort(), matcher.group(1)));
                Main.setRun(false);
                return false;
            }
            //Open streams from socket
            try {
                // The streams are stored on the instrument so they stay usable after execute
                // returns; the engage string below is sent through the stored output stream.
                instrument.setStreamIn(instrument.getDeviceSocket().getInputStream());
                instrument.setStreamOut(instrument.getDeviceSocket().getOutputStream());
            } catch (IOException ex) {
                closeSocket();
                instruction.getTraceText().add(String.format("Could not open Port %s:%s (%s)\n", instrument.getIPAddress(), instrument.getDevicePort(), matcher.group(1)));
                Main.setRun(false);
                return false;
            }
            // send Engage string
            if (instrument.getUseEngageString().equals("1")) {
                // Main.writeToSocket reports failure as false; the socket is closed before the run
                // is stopped.
                if (!Main.writeToSocket(instrument.getStreamOut(), instrument.getGoToRemoteBytes(), instrument.getGoToRemoteByteLength(), instruction, instrument)) {
                    instruction.getTraceText().add(String.format("Error writing Engage string to %s:%s (%s)\n", instrument.getIPAddress(), instrument.getDeviceSocketID(), matcher.group(1)));
                    closeSocket();
                    Main.setRun(false);
                    return false;
                }
                instruction.getTraceText().add(String.format("Opening %s:%s (%s) - Engage string: %s\n", instrument.getIPAddress(), instrument.getDeviceSocketID(), matcher.group(1),
                        Main.asDecimal(instrument.getGoToRemoteBytes(), instrument.getGoToRemoteByteLength())));
            } else {
                instruction.getTraceText().add(String.format("Opening %s:%d (%s)\n", instrument.getIPAddress(), instrument.getDeviceSocketID(), matcher.group(1)));
            }
            // report socket status
            instruction.getTraceText().add(String.format("Status:   %s\n", instrument.getDeviceSocket().isClosed() ? "Closed" : "Open"));

        }
        // add instrument to list of open instruments
        if (!ScriptPanel.getInstruments().containsKey(instrument.getInstrumentName())) {
            ScriptPanel.getInstruments().put(instrument.getInstrumentName(), instrument);
            ScriptPanel.getInstrumentEntryList().add(instrument.getInstrumentName());
        }
        return true;
    }

    // convert parity
    private int getParity(String inParity) {
        // Only the exact words "ODD" and "EVEN" select a parity; any other word, including
        // lower-case "odd", gives NO_PARITY.
        int outParity = SerialPort.NO_PARITY;
        switch (inParity) {
            case "ODD":
                outParity = SerialPort.ODD_PARITY;
                break;
            case "EVEN":
                outParity = SerialPort.EVEN_PARITY;
                break;
        }
        return outParity;
    }


    private int getHandshake(String inHandshake) {
        int outFlowControl = SerialPort.FLOW_CONTROL_DISABLED;
        // Only the first three characters decide, so "RTS/CTS" and "RTS" both select RTS/CTS. A
        // value shorter than three characters throws StringIndexOutOfBoundsException, and any
        // other prefix turns flow control off.
        switch (inHandshake.substring(0, 3)) {
            case "RTS":
                outFlowControl = SerialPort.FLOW_CONTROL_RTS_ENABLED | SerialPort.FLOW_CONTROL_CTS_ENABLED;
                break;
            case "DSR":
                outFlowControl = SerialPort.FLOW_CONTROL_DSR_ENABLED | SerialPort.FLOW_CONTROL_DTR_ENABLED;
                break;
            case "XOn":
                outFlowControl = SerialPort.FLOW_CONTROL_XONXOFF_OUT_ENABLED | SerialPort.FLOW_CONTROL_XONXOFF_IN_ENABLED;
                break;
        }
        return outFlowControl;
    }

    /**
     * Gives the one-letter parity code for the Settings trace line, with a blank for any unlisted
     * value.
     */
    private String xlateParity(int parity) {
        String parityString = null;
        switch (parity) {
            case SerialPort.EVEN_PARITY:
                parityString = "E";
                break;
            case SerialPort.MARK_PARITY:
                parityString = "M";
                break;
            case SerialPort.NO_PARITY:
                parityString = "N";
                break;
            case SerialPort.ODD_PARITY:
                parityString = "O";
                break;
            case SerialPort.SPACE_PARITY:
                parityString = "S";
                break;
            default:
                parityString = " ";
                break;
        }
        return parityString;
    }

    /**
     * Gives the stop-bit count for the Settings trace line, with a blank for any unlisted value.
     */
    private String xlateStops(int stops) {
        String stopsString = null;
        switch (stops) {
            case SerialPort.ONE_STOP_BIT:
                stopsString = "1";
                break;
            case SerialPort.ONE_POINT_FIVE_STOP_BITS:
                stopsString = "1.5";
                break;
            case SerialPort.TWO_STOP_BITS:
                stopsString = "2";
                break;
            default:
                stopsString = " ";
                break;
        }
        return stopsString;
    }

    /**
     * Maps flow control settings back to text for the trace. Any combination other than the four
     * listed returns null, which String.format prints as "null".
     */
    private String xlateHandshake(int flow) {
        String handshake = null;
        switch (flow) {
            case SerialPort.FLOW_CONTROL_DISABLED:
                handshake = "NONE";
                break;
            case SerialPort.FLOW_CONTROL_RTS_ENABLED | SerialPort.FLOW_CONTROL_CTS_ENABLED:
                handshake = "RTS/CTS";
                break;
            case SerialPort.FLOW_CONTROL_DSR_ENABLED | SerialPort.FLOW_CONTROL_DTR_ENABLED:
                handshake = "DSR/DTR";
                break;
            case SerialPort.FLOW_CONTROL_XONXOFF_OUT_ENABLED | SerialPort.FLOW_CONTROL_XONXOFF_IN_ENABLED:
                handshake = "XOn/XOff";
                break;
        }
        return handshake;
    }
    
}
