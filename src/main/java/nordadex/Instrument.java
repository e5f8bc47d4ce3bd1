/*
 * Holds one instrument definition, kept in "<name>.ini" under Main.dataDirectory in an
 * "Instrument" section, together with the live RS-232 or TCP connection objects used to reach the
 * device. The named constructor runs loadInstrument, which reads each key into a String field and
 * splits the IP address into four parts. It also takes the netmask from the program configuration,
 * parses the port number and turns the engage, disengage and terminator texts into byte buffers
 * through parseBytes. Editors change fields through setters, use isComplete to see whether the
 * definition can be saved, and hasChanged to compare it with defaults or with the file. save
 * writes the section back, optionally appends standard IEEE-488 command sections, and then
 * reloads. The serial port, socket and stream fields are only held here through accessors and are
 * never written to the file.
 */
package nordadex;

import com.fazecast.jSerialComm.SerialPort;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.ini4j.Profile;
import org.ini4j.Wini;

/**
 * An Instrument instance holds the definition of a remote device (loaded from
 * and saved to its INI file) together with the connection state used to talk
 * to it over RS-232 or TCP.
 */
public class Instrument {

    /**
     * File name without extension; loadInstrument, hasChanged and save all build the INI path from
     * it, so it must be set before any of them touch the disk.
     */
    private String instrumentName;
    private String instrumentDescription;
    private String commPort;
    private String commSpeed;
    private String commBits;
    private String commStops;
    private String commParity;
    private String commHandshake;
    /**
     * Text form as written in the INI file; the sendable bytes live in commandTerminatorBytes and
     * exist only after initGotosAndTerminators has run.
     */
    private String commandTerminator;
    private String responseTerminator;
    /**
     * Pace and timeout values and all use* flags are kept as strings; isComplete and hasChanged
     * treat exactly "1" as on and anything else as off.
     */
    private String instrumentPaceValue;
    private String instrumentTimeOutValue;
    private String useInstrumentPace;
    private String useInstrumentTimeOut;
    /**
     * Holds the INI key EngageString; goToLocal below holds DisengageString.
     */
    private String goToRemote;
    private String useEngageString;
    private String useDisengageString;
    private String goToLocal;
    private String useIEEE488;
    /**
     * Null after loadInstrument; an open port is attached later through setPort.
     */
    private SerialPort port;

    private String useTCP;
    private String useRS232;
    private String useGoToRemote;
    private String useGoToLocal;

    // Not saved to the INI file
    private int deviceSocketID = -1;
    /**
     * Connection objects filled in from outside through setters; nothing in this class opens, uses
     * or closes them.
     */
    private ServerSocket deviceServerSocket;
    private Socket deviceSocket;
    private DataInputStream streamIn = null;
    private DataOutputStream streamOut = null;

    // TCP/IP definitions
    private String ipAddress;
    /**
     * The four dot-separated parts of ipAddress; hasChanged and save rebuild the address from
     * these parts, not from ipAddress.
     */
    private String ipAddr1;
    private String ipAddr2;
    private String ipAddr3;
    private String ipAddr4;
    /**
     * Filled from the program-wide configuration, not from the instrument file, so every
     * instrument loads the same value.
     */
    private String netmask;
    private String netmask1;
    private String netmask2;
    private String netmask3;
    private String netmask4;
    /**
     * Port as text, exactly as stored under IPPort; deviceSocketID holds its parsed number.
     */
    private String devicePort;

    // Binary forms of the engage/disengage strings and terminators
    private byte[] goToLocalBytes = null;
    private int goToLocalByteLength = 0;
    /**
     * Each byte buffer pairs with a length field; only the first length bytes of the buffer are
     * meaningful, and the buffers stay null until loadInstrument allocates them.
     */
    private byte[] goToRemoteBytes = null;
    private int goToRemoteByteLength = 0;
    private byte[] commandTerminatorBytes = null;
    private int commandTerminatorByteLength = 0;
    private byte[] responseTerminatorBytes = null;
    private int responseTerminatorByteLength = 0;

    private byte parityByte = (byte) 0;
    private byte handshakeByte = (byte) 0;

    private Wini instrumentList;

    /**
     * Creates an empty Instrument definition, e.g. for creating and
     * maintaining instrument INI files.
     */
    public Instrument() {
        // Every String field starts null here, and isComplete and hasChanged call methods on them
        // directly, so callers must set the flag and text fields before using those methods on an
        // instance built this way.
        instrumentList = null;
    }

    /**
     * Creates an Instrument and loads its definition from disk.
     *
     * @param instrumentName the file name (without extension) of the
     * Instrument INI file
     *
     * @throws IOException if the INI file cannot be read
     */
    public Instrument(String instrumentName) throws IOException {
        // The name is stored first because loadInstrument does not set it, and hasChanged and save
        // need it later.
        this.instrumentName = instrumentName;
        loadInstrument(instrumentName);
    }

    /**
     * Populates the fields of this instance from the Instrument INI file on
     * disk.
     *
     * @param instrumentName the file name (without extension) of the
     * Instrument INI file
     *
     * @throws IOException if the INI file cannot be read
     */
    private void loadInstrument(String instrumentName)
            throws IOException {
        // open the file
        Wini instrument = new Wini(new File(Main.dataDirectory
                + File.separator + instrumentName + ".ini"));

        // Instrument key definitions
        Profile.Section instrumentData = instrument.get("Instrument");

        // Load the data into this instance of Instrument
        instrumentDescription
                = (instrumentData != null && instrumentData.get("Description") != null
                        ? instrumentData.get("Description").replace("{LF}", "\n") : "");
        // These fields stay null when their key is absent from the section; only Description falls
        // back to an empty string. An empty string is used for every field only when the whole
        // section is missing.
        commandTerminator
                = (instrumentData != null
                        ? instrumentData.get("CommandTerminator") : "");
        responseTerminator
                = (instrumentData != null
                        ? instrumentData.get("ResponseTerminator") : "");
        instrumentTimeOutValue
                = (instrumentData != null
                        ? instrumentData.get("InstrumentTimeOutValue") : "");
        instrumentPaceValue
                = (instrumentData != null
                        ? instrumentData.get("InstrumentPaceValue") : "");
        useInstrumentPace
                = (instrumentData != null
                        ? instrumentData.get("UsePace") : "");
        useInstrumentTimeOut
                = (instrumentData != null
                        ? instrumentData.get("UseTimeOut") : "");
        goToLocal
                = (instrumentData != null
                        ? instrumentData.get("DisengageString") : "");
        goToRemote
                = (instrumentData != null
                        ? instrumentData.get("EngageString") : "");
        useDisengageString
                = (instrumentData != null
                        ? instrumentData.get("UseDisengageString") : "");
        useEngageString
                = (instrumentData != null
                        ? instrumentData.get("UseEngageString") : "");
        // Flags are stored raw, so a file value such as "true" is kept as is and later counts as
        // off wherever "1" is tested.
        useIEEE488 = (instrumentData != null
                ? instrumentData.get("UseIEEE488") : "");

        // RS-232 details if defined
        useRS232 = (instrumentData != null
                ? instrumentData.get("UseRS232") : "");
        commPort = (instrumentData != null
                ? instrumentData.get("RS232Port") : "");
        commSpeed = (instrumentData != null
                ? instrumentData.get("RS232Speed") : "");
        commBits = (instrumentData != null
                ? instrumentData.get("RS232Bits") : "");
        commParity = (instrumentData != null
                ? instrumentData.get("RS232Parity") : "");
        commStops = (instrumentData != null
                ? instrumentData.get("RS232Stops") : "");
        commHandshake = (instrumentData != null
                ? instrumentData.get("RS232Handshake") : "");

        // TCP details if defined
        useTCP = (instrumentData != null
                ? instrumentData.get("UseTCP") : "");
        // Splitting on the dot spreads the address over the four parts: "1.2" gives parts "1",
        // "2", "" and "". A missing address becomes "", and "".split yields one empty element, so
        // all four parts end up "".
        ipAddress = (instrumentData != null ? instrumentData.get("IPAddress") : "");
        String[] octets = (ipAddress != null ? ipAddress : "").split("\\.");
        ipAddr1 = (octets.length > 0 ? octets[0] : "");
        ipAddr2 = (octets.length > 1 ? octets[1] : "");
        ipAddr3 = (octets.length > 2 ? octets[2] : "");
        ipAddr4 = (octets.length > 3 ? octets[3] : "");
        // The config is read twice, once to test for null and once to take the value; a missing
        // key gives an empty netmask.
        netmask = (Main.NordadexConfig.get("ProgramOptions", "IPNetmask", String.class) != null
                ? Main.NordadexConfig.get("ProgramOptions", "IPNetmask", String.class) : "");
        devicePort = (instrumentData != null
                ? instrumentData.get("IPPort") : "");
        // "4000" gives 4000 and a blank or missing port gives 0. Any other text makes
        // Integer.parseInt throw NumberFormatException, which is not an IOException and leaves the
        // constructor uncaught.
        deviceSocketID = (devicePort != null && devicePort.trim().length() > 0
                ? Integer.parseInt(devicePort) : 0);

        // No serial port is open yet
        this.port = null;
        // initialize work buffers for future conversion of instrument definition to usable binary code
        goToLocalBytes = new byte[65535];
        // Each buffer holds 65535 bytes; parseBytes writes into it from index 0, so a definition
        // must convert to no more than that many bytes.
        goToRemoteBytes = new byte[65535];
        commandTerminatorBytes = new byte[65535];
        responseTerminatorBytes = new byte[65535];

        // convert goTo/Terminator string to usable binary
        initGotosAndTerminators();
    }

    public String getInstrumentName() {
        return this.instrumentName;
    }

    public String getInstrumentDescription() {
        return this.instrumentDescription;
    }

    public String getCommPort() {
        return this.commPort;
    }

    public String getCommSpeed() {
        return this.commSpeed;
    }

    public String getCommBits() {
        return this.commBits;
    }

    public String getCommStops() {
        return this.commStops;
    }

    public String getCommParity() {
        return this.commParity;
    }

    public String getCommHandshake() {
        return this.commHandshake;
    }

    public String getCommandTerminator() {
        return this.commandTerminator;
    }

    public String getResponseTerminator() {
        return this.responseTerminator;
    }

    public String getInstrumentPaceValue() {
        return this.instrumentPaceValue;
    }

    public String getInstrumentTimeOutValue() {
        return this.instrumentTimeOutValue;
    }

    public String getGoToRemote() {
        return this.goToRemote;
    }

    public String getGoToLocal() {
        return this.goToLocal;
    }

    public String getUseIEEE488() {
        return this.useIEEE488;
    }

    public String getUseInstrumentPace() {
        return this.useInstrumentPace;
    }

    /**
     * Null becomes an empty string here, unlike setUseInstrumentTimeOut, which stores null as
     * given.
     */
    public void setUseInstrumentPace(String useInstrumentPace) {
        this.useInstrumentPace = (useInstrumentPace != null
                ? useInstrumentPace : "");
    }

    /**
     * These flag getters return "" in place of null, so callers can test the result with equals
     * without a null check.
     */
    public String getUseInstrumentTimeOut() {
        return this.useInstrumentTimeOut != null
                ? useInstrumentTimeOut : "";
    }

    public String getUseEngageString() {
        return this.useEngageString != null
                ? useEngageString : "";
    }

    public String getUseDisengageString() {
        return this.useDisengageString != null
                ? useDisengageString : "";
    }

    public String getUseTCP() {
        return this.useTCP != null
                ? this.useTCP : "";
    }

    public String getUseRS232() {
        return this.useRS232 != null
                ? useRS232 : "";
    }

    public String getIPAddress() {
        return this.ipAddress;
    }

    public String getNetmask() {
        return this.netmask;
    }

    public String getDevicePort() {
        return this.devicePort;
    }

    /**
     * Stores null unchanged; getUseInstrumentTimeOut hides that by returning "".
     */
    public void setUseInstrumentTimeOut(String useInstrumentTimeOut) {
        this.useInstrumentTimeOut = useInstrumentTimeOut;
    }

    public void setInstrumentName(String instrumentName) {
        this.instrumentName = instrumentName;
    }

    public void setInstrumentDescription(String instrumentDescription) {
        this.instrumentDescription = instrumentDescription;
    }

    /**
     * The serial setters turn null into "", which hasChanged relies on when it calls equals on
     * these fields.
     */
    public void setCommPort(String commPort) {
        this.commPort = (commPort != null ? commPort : "");
    }

    public void setCommSpeed(String commSpeed) {
        this.commSpeed = (commSpeed != null ? commSpeed : "");
    }

    public void setCommBits(String commBits) {
        this.commBits = (commBits != null ? commBits : "");
    }

    public void setCommStops(String commStops) {
        this.commStops = (commStops != null ? commStops : "");
    }

    public void setCommParity(String commParity) {
        this.commParity = (commParity != null ? commParity : "");
    }

    public void setCommHandshake(String commHandshake) {
        this.commHandshake = (commHandshake != null ? commHandshake : "");
    }

    /**
     * Changing a text form leaves the matching byte buffer and length untouched; they are
     * refreshed only by initGotosAndTerminators, which save reaches by reloading the file.
     */
    public void setCommandTerminator(String commandTerminator) {
        this.commandTerminator = commandTerminator;
    }

    public void setResponseTerminator(String responseTerminator) {
        this.responseTerminator = responseTerminator;
    }

    public void setInstrumentPaceValue(String instrumentPaceValue) {
        this.instrumentPaceValue = instrumentPaceValue;
    }

    public void setInstrumentTimeOutValue(String instrumentTimeOutValue) {
        this.instrumentTimeOutValue = instrumentTimeOutValue;
    }

    public void setGoToRemote(String goToRemote) {
        this.goToRemote = goToRemote;
    }

    public void setGoToLocal(String goToLocal) {
        this.goToLocal = goToLocal;
    }

    public void setUseIEEE488(String useIEEE488) {
        this.useIEEE488 = useIEEE488;
    }

    public void setUseGoToRemote(String value) {
        this.useGoToRemote = value;
    }

    public void setUseGoToLocal(String value) {
        this.useGoToLocal = value;
    }

    public void setUseTCP(String value) {
        this.useTCP = value;
    }

    public void setUseRS232(String value) {
        this.useRS232 = value;
    }

    public void setUseEngageString(String value) {
        this.useEngageString = value;
    }

    public void setUseDisengageString(String value) {
        this.useDisengageString = value;
    }

    /**
     * Changes only ipAddress; save writes the address rebuilt from the four parts, so a changed
     * address is saved only when the parts are set through setIPAddr1 to setIPAddr4.
     */
    public void setIPAddress(String value) {
        this.ipAddress = value;
    }

    /**
     * The netmask is not written by save and is reloaded from the program configuration.
     */
    public void setNetmask(String value) {
        this.netmask = value;
    }

    public void setDevicePort(String value) {
        this.devicePort = value;
    }

    /**
     * Determines if the extant fields in this instance allow an Instrument INI
     * file to be saved.
     *
     * @return true if pace and timeout values are set, any enabled
     * engage/disengage string is set, at least one of TCP or RS-232 is
     * selected, and the fields required by each selected connection type are
     * non-empty.
     */
    public boolean isComplete() {
        // Every check is folded into b with &=, so one failed check makes the result false while
        // the remaining checks still run.
        boolean b = true;

        // The engage and disengage texts are required only when their flags are "1"; a disabled
        // string may be blank.
        if (useEngageString.equals("1")) {
            b &= (goToRemote != null && goToRemote.trim().length() > 0);
        }
        if (useDisengageString.equals("1")) {
            b &= (goToLocal != null && goToLocal.trim().length() > 0);
        }

        b &= instrumentPaceValue != null && instrumentPaceValue.trim().length() > 0;
        b &= instrumentTimeOutValue != null && instrumentTimeOutValue.trim().length() > 0;
        // Fails when neither transport is selected; selecting both is allowed, and then both
        // groups of fields below must be filled.
        b &= (useTCP.equals("1")
                | useRS232.equals("1"));

        // Blank means empty or only whitespace, because each value is trimmed before its length is
        // tested.
        if (useRS232.equals("1")) {
            b &= this.commPort != null && commPort.trim().length() > 0;
            b &= this.commSpeed != null && commSpeed.trim().length() > 0;
            b &= this.commBits != null && commBits.trim().length() > 0;
            b &= this.commStops != null && commStops.trim().length() > 0;
            b &= this.commParity != null && commParity.trim().length() > 0;
            b &= this.commHandshake != null && commHandshake.trim().length() > 0;
        }
        if (useTCP.equals("1")) {
            b &= ipAddress != null && ipAddress.trim().length() > 0;
            b &= devicePort != null && devicePort.trim().length() > 0;
        }

        return b;
    }

    /**
     * Determine if this instance differs from its initial values ("new") or
     * from what exists on disk.
     *
     * @param operation "new" to compare against initialization values,
     * anything else to compare against the saved INI file
     *
     * @return true if the instance has changed
     *
     * @throws IOException if the INI file cannot be read
     */
    public boolean hasChanged(String operation)
            throws IOException {
        // Only the lowercase "new" selects the defaults comparison; any other text, including
        // "New", compares against the file.
        if (operation.equals("new")) {
            // a new Instrument means we can test all fields against initialization values
            boolean b = true;

            // b stays true only while every field still equals its starting value: empty texts,
            // engage and disengage flags "1", TCP and RS-232 flags "0", and empty address parts.
            b &= this.instrumentName.length() == 0;
            b &= this.instrumentDescription.length() == 0;
            b &= this.commandTerminator.length() == 0;
            b &= this.responseTerminator.length() == 0;
            // The pace, timeout and IEEE-488 defaults are compared only when the configuration
            // defines them; a missing default makes that check pass.
            b &= (Main.NordadexConfig.get("InstrumentDefaults", "PaceValue") != null
                    ? instrumentPaceValue.equals(Main.NordadexConfig.get("InstrumentDefaults", "PaceValue")) : true);
            b &= (Main.NordadexConfig.get("InstrumentDefaults", "TimeoutValue") != null
                    ? instrumentTimeOutValue.equals(Main.NordadexConfig.get("InstrumentDefaults", "TimeoutValue")) : true);
            b &= this.goToRemote.length() == 0;
            b &= this.goToLocal.length() == 0;
            b &= this.useEngageString.equals("1");
            b &= this.useDisengageString.equals("1");
            b &= this.useTCP.equals("0");
            b &= "".equals(this.commPort);
            b &= "".equals(this.commSpeed);
            b &= "".equals(this.commBits);
            b &= "".equals(this.commStops);
            b &= "".equals(this.commParity);
            b &= "".equals(this.commHandshake);
            b &= this.useRS232.equals("0");
            b &= this.ipAddr1.length() == 0;
            b &= this.ipAddr2.length() == 0;
            b &= this.ipAddr3.length() == 0;
            b &= this.ipAddr4.length() == 0;
            b &= this.devicePort.length() == 0;
            b &= (Main.NordadexConfig.get("InstrumentDefaults", "IncludeIEEE-488") != null
                    ? useIEEE488.equals(Main.NordadexConfig.get("InstrumentDefaults", "IncludeIEEE-488")) : true);

            // Negated, because b records "still untouched" and the caller asks whether anything
            // changed.
            return !b;
        } else if (this.instrumentName == null || this.instrumentName.length() == 0) {
            // nothing for this method to test
            return false;
        }

        // Re-reads the file on every call, so the result reflects the disk at that moment rather
        // than what was loaded.
        String fileName = Main.dataDirectory + File.separator
                + this.instrumentName + ".ini";
        File file = new File(fileName);
        Wini instrument = new Wini(file);
        Profile.Section instrumentData;

        instrumentData = instrument.get("Instrument");

        boolean b = true;

        // Description is decoded the same way as in loadInstrument, so a saved multi-line
        // description compares equal to the in-memory one.
        b &= this.instrumentDescription.equals(instrumentData.get("Description") != null ? instrumentData.get("Description").replace("{LF}", "\n") : "");
        // The stored port is trimmed before comparing, while the other serial values must match
        // exactly, including spacing.
        b &= this.commPort.equals(instrumentData.get("RS232Port").trim());
        b &= this.commSpeed.equals(instrumentData.get("RS232Speed"));
        b &= this.commBits.equals(instrumentData.get("RS232Bits"));
        b &= this.commStops.equals(instrumentData.get("RS232Stops"));
        b &= this.commParity.equals(instrumentData.get("RS232Parity"));
        b &= this.commHandshake.equals(instrumentData.get("RS232Handshake"));
        b &= this.commandTerminator.equals(instrumentData.get("CommandTerminator"));
        b &= this.responseTerminator.equals(instrumentData.get("ResponseTerminator"));
        b &= this.instrumentPaceValue.equals(instrumentData.get("InstrumentPaceValue"));
        b &= this.instrumentTimeOutValue.equals(instrumentData.get("InstrumentTimeOutValue"));
        b &= this.goToRemote.equals(instrumentData.get("EngageString"));
        b &= this.goToLocal.equals(instrumentData.get("DisengageString"));
        // Both sides are reduced to "1" or "0", so a flag of "" in memory and a missing key on
        // disk both become "0" and count as unchanged.
        b &= (useEngageString.equals("1") ? "1" : "0").equals(
                (instrumentData.get("UseEngageString") != null ? instrumentData.get("UseEngageString") : "0"));
        b &= (useDisengageString.equals("1") ? "1" : "0").equals(
                (instrumentData.get("UseDisengageString") != null ? instrumentData.get("UseDisengageString") : "0"));
        b &= (useTCP.equals("1") ? "1" : "0").equals(
                (instrumentData.get("UseTCP") != null ? instrumentData.get("UseTCP") : "0"));
        b &= (useRS232.equals("1") ? "1" : "0").equals(
                (instrumentData.get("UseRS232") != null ? instrumentData.get("UseRS232") : "0"));

        // Include IEEE-488 Commands flag
        b &= (useIEEE488.equals("1") ? "1" : "0").equals(
                (instrumentData.get("UseIEEE488") != null ? instrumentData.get("UseIEEE488") : "0"));

        // compose 4 IP address fields into 1 string
        String address = String.format("%s.%s.%s.%s", ipAddr1, ipAddr2, ipAddr3, ipAddr4);
        // an address made of blank fields counts as empty
        address = (address.equals("...") ? "" : address);

        b &= address.equals(instrumentData.get("IPAddress"));
        // The port is compared as text, so "4000" and " 4000" differ.
        b &= this.devicePort.equals(instrumentData.get("IPPort"));

        return !b;
    }

    /**
     * Creates or modifies an Instrument data file from the field data in this
     * instance.
     *
     * @param mode "New" prevents an existing Instrument file from being
     * overwritten and adds the standard IEEE-488 commands when selected.
     */
    public void save(String mode) {

        Wini instrument = null;
        File file = null;

        // A blank name writes nothing and shows no message.
        if (instrumentName.trim().length() > 0) {
            // Any failure while writing, including reading the IEEE-488 command file, is caught
            // and reported in a dialog that names the path when the file cannot be written.
            try {
                String fileName = Main.dataDirectory + File.separator
                        + instrumentName + ".ini";
                file = new File(fileName);
                // Only "New" guards against overwriting; any other mode updates an existing file
                // in place.
                if (mode.equals("New") && file.exists()) {
                    // Alert user that the new Instrument already has a file
                    new AcknowledgementDialog("Error", "Instrument already exists.").getSelection();
                    return;
                }

                // createNewFile does nothing when the file exists, so the Wini below loads the
                // existing content and sections other than "Instrument" are kept when the file is
                // stored.
                file.createNewFile();

                instrument = new Wini(file);
                Profile.Section definition = instrument.get("Instrument");

                if (definition == null) {
                    instrument.add("Instrument");
                }

                // Line breaks are encoded as {LF} so a multi-line description fits on one INI
                // line; loadInstrument and hasChanged reverse this.
                instrument.put("Instrument", "Description", instrumentDescription.replace("\n", "{LF}"));
                instrument.put("Instrument", "InstrumentPaceValue", instrumentPaceValue);
                instrument.put("Instrument", "InstrumentTimeOutValue", instrumentTimeOutValue);
                instrument.put("Instrument", "EngageString", goToRemote);
                instrument.put("Instrument", "UseEngageString", useEngageString);
                instrument.put("Instrument", "DisengageString", goToLocal);
                instrument.put("Instrument", "UseDisengageString", useDisengageString);

                instrument.put("Instrument", "CommandTerminator", commandTerminator);
                instrument.put("Instrument", "ResponseTerminator", responseTerminator);
                instrument.put("Instrument", "UseIEEE488", useIEEE488);
                instrument.put("Instrument", "UseTCP", useTCP);
                instrument.put("Instrument", "UseRS232", useRS232);
                // Parts are trimmed and four blank parts collapse to "", so an instrument without
                // TCP saves an empty IPAddress.
                String address = String.format("%s.%s.%s.%s", ipAddr1.trim(), ipAddr2.trim(), ipAddr3.trim(), ipAddr4.trim());
                instrument.put("Instrument", "IPAddress", !address.equals("...") ? address : "");
                instrument.put("Instrument", "IPPort", devicePort);
                // Null serial values are written as "", keeping every key present so that later
                // loads read "" instead of null.
                instrument.put("Instrument", "RS232Port", commPort != null ? commPort : "");
                instrument.put("Instrument", "RS232Speed", commSpeed != null ? commSpeed : "");
                instrument.put("Instrument", "RS232Bits", commBits != null ? commBits : "");
                instrument.put("Instrument", "RS232Parity", commParity != null ? commParity : "");
                instrument.put("Instrument", "RS232Stops", commStops != null ? commStops : "");
                instrument.put("Instrument", "RS232Handshake", commHandshake != null ? commHandshake : "");

                // If IEEE488 Interface selected, add standard commands to new instrument profile if not already present
                if (mode.equals("New") && getUseIEEE488().equals("1")) {
                    // The presence of this one section is taken as the sign that the standard
                    // commands were already added, and skips the whole copy.
                    Profile.Section IEEE488 = instrument.get("Standard Clear Status Registers Command");
                    if (IEEE488 == null) {
                        File IEEE488File = new File(Main.IEEE488Ini);
                        Wini IEEE488Data = new Wini(IEEE488File);
                        // Add the IEEE-488.INI sections to the new instrument INI file
                        for (String sectionName : IEEE488Data.keySet()) {
                            Profile.Section IEEE488section = IEEE488Data.get(sectionName);
                            Profile.Section thisCommand = instrument.get(sectionName);
                            // add this section and its content to the instrument file
                            if (thisCommand == null) {
                                instrument.put(sectionName, "Description", IEEE488section.get("Description"));
                                // The source key "Command" is stored as "CommandString", and the
                                // pace and timeout come from the program defaults rather than the
                                // source file.
                                instrument.put(sectionName, "CommandString", IEEE488section.get("Command"));
                                instrument.put(sectionName, "PaceValue", Main.NordadexConfig.get("InstrumentDefaults", "PaceValue"));
                                instrument.put(sectionName, "TimeOutValue", Main.NordadexConfig.get("InstrumentDefaults", "TimeoutValue"));
                                instrument.put(sectionName, "UsePace", IEEE488section.get("UsePace"));
                                instrument.put(sectionName, "UseTimeOut", IEEE488section.get("UseTimeOut"));
                            }
                        }
                    }
                }
                // store writes the whole profile, so the file then holds exactly the in-memory
                // sections.
                instrument.store();
                // Reloading refreshes the address parts, the port number and the byte forms from
                // what was just written.
                loadInstrument(instrumentName);
                mode = "edit";  // reset mode to just saved
            } catch (Exception ex) {
                // Alert user that something is wrong
                new AcknowledgementDialog("Error",
                        (!file.canWrite() ? String.format("Cannot write to\n%s", file.getAbsolutePath())
                        : String.format("Unexpected error saving Instrument.\n%s", ex.getMessage()))).getSelection();
            }

        }
    }

    /**
     * Produces a formatted list of the current values of this instance fields.
     *
     * @return string of the instance field data, one field per line.
     */
    @Override
    public String toString() {
        // Lists a fixed subset of fields: the serial speed, the flags other than IEEE-488 and the
        // TCP settings are not included.
        StringBuilder sb = new StringBuilder();
        sb.append("InstrumentName: ").append(this.instrumentName).append("\n");
        sb.append("InstrumentDescription: ").append(this.instrumentDescription).append("\n");
        sb.append("CommPort: ").append(this.commPort).append("\n");
        sb.append("CommBits: ").append(this.commBits).append("\n");
        sb.append("CommStops: ").append(this.commStops).append("\n");
        sb.append("CommParity: ").append(this.commParity).append("\n");
        sb.append("CommHandshake: ").append(this.commHandshake).append("\n");
        sb.append("CommandTerminator: ").append(this.commandTerminator).append("\n");
        sb.append("ResponseTerminator: ").append(this.responseTerminator).append("\n");
        sb.append("InstrumentPaceValue: ").append(this.instrumentPaceValue).append("\n");
        sb.append("InstrumentTimeOutValue: ").append(this.instrumentTimeOutValue).append("\n");
        sb.append("EngageString: ").append(this.goToRemote).append("\n");
        sb.append("DisengageString: ").append(this.goToLocal).append("\n");
        sb.append("UseIEEE488: ").append(this.useIEEE488).append("\n");
        return sb.toString();
    }

    /**
     * Converts the engage/disengage strings and terminators, written with
     * { } and ' ' delimiters, to their binary form.
     */
    void initGotosAndTerminators() {
        // Parses each text into its own buffer and stores the byte count; this must not run before
        // the buffers exist, because parseBytes writes into them.
        setGoToLocalByteLength(parseBytes(getGoToLocal(),
                getGoToLocalBytes()));
        setGoToRemoteByteLength(parseBytes(getGoToRemote(),
                getGoToRemoteBytes()));
        setCommandTerminatorByteLength(parseBytes(getCommandTerminator(),
                getCommandTerminatorBytes()));
        setResponseTerminatorByteLength(parseBytes(getResponseTerminator(),
                getResponseTerminatorBytes()));
    }

    /**
     * Parse the character string/byte value version of the Engage/Disengage and
     * Terminator strings, and return their binary values in the supplied byte
     * array.
     *
     * Tokens in ' ' are copied as literal characters. Tokens in { } hold
     * ';'-separated reserved mnemonics (e.g. CR, LF) or decimal byte values,
     * each translated to one byte. For example, {CR;LF} yields two bytes and a
     * return value of 2.
     *
     * @param input The string to be parsed.
     *
     * @param output Receives the binary bytes.
     *
     * @return The number of bytes written to output, or 0 if a numeric value
     * is 256 or more.
     */
    private int parseBytes(String input, byte[] output) {
        // value is reused for each sub-token; outputLength is both the next write index and the
        // result.
        int value = 0;
        int outputLength = 0;
        // How the input is split into tokens is decided by Parser.parseCommandString; here only
        // tokens starting with ' or { produce bytes, and all others are skipped.
        String[] tokens = Parser.parseCommandString("", input);
        for (String token : tokens) {
            if (token.startsWith("'")) {
                // whether empty or not, convert to bytes, load into output[], and update output index
                byte[] literal = token.replace("'", "").getBytes();
                System.arraycopy(literal, 0, output, outputLength, literal.length);
                outputLength += literal.length;
            } else if (token.startsWith("{")) {
                // Braces become spaces and trim removes them, so "{13;10}" splits into "13" and
                // "10" and adds the bytes 13 and 10.
                token = token.replace("{", " ").replace("}", " ");
                String[] subparms = token.split(";");
                for (String subparm : subparms) {
                    subparm = subparm.trim().toUpperCase();   // eliminate spaces for reserved name
                    // Reserved names are tried before numbers and matched in uppercase, so "cr"
                    // and "CR" give the same byte.
                    if (Parser.reservedChars.containsKey(subparm)) {
                        // convert reserved chars to binary value and update output[] and index
                        value = Parser.reservedChars.get(subparm);
                        output[outputLength++] = (byte) value;
                    } else {
                        // numeric values of input bytes
                        try {
                            // A sub-token that is neither reserved nor an integer aborts the whole
                            // parse with 0, and any bytes already written are then reported as
                            // none.
                            value = Integer.parseInt(subparm.trim());
                        } catch (NumberFormatException ex) {
                            return 0;
                        }
                        // Only the upper bound is checked; the cast keeps the low eight bits, so
                        // 255 is stored as byte -1.
                        if (value < 256) {
                            output[outputLength++] = (byte) Integer.parseInt(subparm.trim());
                        } else {
                            return 0;
                        }
                    }
                }
            }
        }
        // A length of 0 means either an empty definition or a rejected one, and callers cannot
        // tell the two apart from this value.
        return outputLength;
    }

    /**
     * Null until a port is attached; loadInstrument clears it on every load.
     */
    public SerialPort getPort() {
        return port;
    }

    public void setPort(SerialPort port) {
        this.port = port;
    }

    /**
     * Returns the buffer itself, not a copy, so writes by a caller change what this instance
     * holds.
     */
    public byte[] getGoToLocalBytes() {
        return goToLocalBytes;
    }

    /**
     * Replacing a buffer does not update its length field, which must be set separately to match.
     */
    public void setGoToLocalBytes(byte[] goToLocalBytes) {
        this.goToLocalBytes = goToLocalBytes;
    }

    public byte[] getGoToRemoteBytes() {
        return goToRemoteBytes;
    }

    public void setGoToRemoteBytes(byte[] goToRemoteBytes) {
        this.goToRemoteBytes = goToRemoteBytes;
    }

    public byte[] getCommandTerminatorBytes() {
        return commandTerminatorBytes;
    }

    public void setCommandTerminatorBytes(byte[] commandTerminatorBytes) {
        this.commandTerminatorBytes = commandTerminatorBytes;
    }

    public byte[] getResponseTerminatorBytes() {
        return responseTerminatorBytes;
    }

    public void setResponseTerminatorBytes(byte[] responseTerminatorBytes) {
        this.responseTerminatorBytes = responseTerminatorBytes;
    }

    public byte getParityByte() {
        return parityByte;
    }

    public void setParityByte(byte parityByte) {
        this.parityByte = parityByte;
    }

    public byte getHandshakeByte() {
        return handshakeByte;
    }

    public void setHandshakeByte(byte handshakeByte) {
        this.handshakeByte = handshakeByte;
    }

    /**
     * Each length counts the valid leading bytes in its buffer, as set by initGotosAndTerminators.
     */
    public int getGoToLocalByteLength() {
        return goToLocalByteLength;
    }

    public void setGoToLocalByteLength(int goToLocalByteLength) {
        this.goToLocalByteLength = goToLocalByteLength;
    }

    public int getGoToRemoteByteLength() {
        return goToRemoteByteLength;
    }

    public void setGoToRemoteByteLength(int goToRemoteByteLength) {
        this.goToRemoteByteLength = goToRemoteByteLength;
    }

    public int getCommandTerminatorByteLength() {
        return commandTerminatorByteLength;
    }

    public void setCommandTerminatorByteLength(int commandTerminatorByteLength) {
        this.commandTerminatorByteLength = commandTerminatorByteLength;
    }

    public int getResponseTerminatorByteLength() {
        return responseTerminatorByteLength;
    }

    public void setResponseTerminatorByteLength(int responseTerminatorByteLength) {
        this.responseTerminatorByteLength = responseTerminatorByteLength;
    }

    /**
     * Both the getters and the setters for the address parts trim, so surrounding spaces never
     * reach save or hasChanged.
     */
    public String getIPAddr1() {
        return ipAddr1.trim();
    }

    public void setIPAddr1(String IPAddr1) {
        this.ipAddr1 = IPAddr1.trim();
    }

    public String getIPAddr2() {
        return ipAddr2.trim();
    }

    public void setIPAddr2(String IPAddr2) {
        this.ipAddr2 = IPAddr2.trim();
    }

    public String getIPAddr3() {
        return ipAddr3.trim();
    }

    public void setIPAddr3(String IPAddr3) {
        this.ipAddr3 = IPAddr3.trim();
    }

    public String getIPAddr4() {
        return ipAddr4.trim();
    }

    public void setIPAddr4(String IPAddr4) {
        this.ipAddr4 = IPAddr4.trim();
    }

    /**
     * The netmask parts are filled only through these setters; loadInstrument sets netmask but not
     * the parts.
     */
    public String getNetmask1() {
        return netmask1.trim();
    }

    public void setNetmask1(String Netmask1) {
        this.netmask1 = Netmask1.trim();
    }

    public String getNetmask2() {
        return netmask2.trim();
    }

    public void setNetmask2(String Netmask2) {
        this.netmask2 = Netmask2.trim();
    }

    public String getNetmask3() {
        return netmask3.trim();
    }

    public void setNetmask3(String Netmask3) {
        this.netmask3 = Netmask3.trim();
    }

    public String getNetmask4() {
        return netmask4.trim();
    }

    public void setNetmask4(String Netmask4) {
        this.netmask4 = Netmask4.trim();
    }

    public ServerSocket getDeviceServerSocket() {
        return deviceServerSocket;
    }

    public void setDeviceServerSocket(ServerSocket socket) {
        this.deviceServerSocket = socket;
    }

    public String getUseGoToRemote() {
        return useGoToRemote;
    }

    public String getUseGoToLocal() {
        return useGoToLocal;
    }

    /**
     * After loadInstrument this holds the parsed IPPort value, or 0 for a blank port; it is -1
     * only before any load.
     */
    public void setDeviceSocketID(int socket) {
        this.deviceSocketID = socket;
    }

    public int getDeviceSocketID() {
        return deviceSocketID;
    }

    public void setDeviceSocket(Socket socket) {
        deviceSocket = socket;
    }

    public Socket getDeviceSocket() {
        return deviceSocket;
    }

    public DataInputStream getStreamIn() {
        return streamIn;
    }

    /**
     * Each call wraps the given stream in a new DataInputStream, replacing the previous wrapper;
     * setStreamOut does the same for output.
     */
    public void setStreamIn(InputStream streamIn) {
        this.streamIn = new DataInputStream(streamIn);
    }

    public DataOutputStream getStreamOut() {
        return streamOut;
    }

    public void setStreamOut(OutputStream streamOut) {
        this.streamOut = new DataOutputStream(streamOut);
    }

}
