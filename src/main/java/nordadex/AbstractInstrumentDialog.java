/*
 * Builds a Swing dialog for editing one instrument's connection settings, loads them from a
 * per-instrument ini file, and passes edits to an Instrument object to be written. The constructor
 * lays out the form and fills combo lists and defaults from Main.NordadexConfig. It then shows the
 * dialog, after which instrument, mode and InstrumentNameCombo must be supplied before loading,
 * saving or deleting. Choosing TCP/IP or RS-232 enables that group of connection fields and
 * disables the other, and loading an ini file applies the same rule. Save copies every field into
 * instrument and calls its save, Cancel reloads the file, Delete removes the file and its combo
 * entry, and the close paths clear Main.dialogActive and call Main.enableMainMenus.
 */
package nordadex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.ini4j.Profile;
import org.ini4j.Wini;

/**
 * Base dialog whose protected members (instrument, InstrumentNameCombo, mode, the Save, Delete and
 * Cancel buttons, the IP octet fields and the IEEE-488 controls) are meant to be adjusted from
 * outside or by subclasses. Every component sits on a null layout with absolute bounds, so moving
 * or resizing a control means editing its setBounds call in initComponents.
 */
public class AbstractInstrumentDialog extends javax.swing.JDialog {
    /**
     * Receives the form values in UpdateInstrument and is written by save(mode) in the Save
     * handler. It must be non-null before Save is pressed: UpdateInstrument skips a null silently,
     * but save is then called on it with no check.
     */
    protected Instrument instrument = null;
    /**
     * Combo of instrument names. It starts null and must be supplied through
     * setInstrumentNameCombo before PopulateInstrumentDialog, Cancel or Delete run, because each
     * of them reads its selection directly.
     */
    protected JComboBox InstrumentNameCombo = null;
    protected InetAddress hostIP = null;
    /**
     * A single short value, kept apart from the four netmask text fields; no method here converts
     * between the two forms.
     */
    protected short netmask = 0;
    /**
     * Set to true by the Save handler once instrument.save has returned; callers read it through
     * isInstrumentSaved.
     */
    protected boolean InstrumentSaved = false;
    protected boolean validIniFile = false;
    /**
     * Passed unchanged to instrument.save in the Save handler; the values it may take are decided
     * by Instrument.
     */
    protected String mode = null;
    private JLabel BitsLabel;
    private JLabel CommandTerminatorLabel;
    private JLabel DescriptionLabel;
    private JLabel DevicePortLabel;
    private JLabel DisengageStringLabel;
    private JLabel EngageStringLabel;
    private JLabel FlowLabel;
    protected JLabel IEEE488Label;
    private JLabel IPAddrDot1;
    private JLabel IPAddrDot2;
    private JLabel IPAddrDot3;
    private JLabel IPAddrLabel;
    private JLabel InstrumentNameLabel;
    private JLabel InstrumentPaceLabel;
    private JLabel InstrumentPaceSecondsLabel;
    private JLabel InstrumentTimeoutLabel;
    private JLabel InstrumentTimeoutSecondsLabel;
    private JLabel NetmaskDot1;
    private JLabel NetmaskDot2;
    private JLabel NetmaskDot3;
    private JLabel NetmaskLabel;
    private JLabel ParityLabel;
    private JLabel ResponseTerminatorLabel;
    private JLabel SerialPortLabel;
    private JLabel SpeedLabel;
    private JLabel StopsLabel;
    /**
     * Holds useTCP and useRS232, so selecting one of them clears the other.
     */
    private ButtonGroup buttonGroup1;
    protected JButton cancelButton;
    private JButton closeButton;
    private JComboBox<String> commBits;
    protected JComboBox<String> commHandshake;
    private JComboBox<String> commParity;
    private JComboBox<String> commPort;
    private JComboBox<String> commSpeed;
    private JComboBox<String> commStops;
    private JTextField commandTerminator;
    protected JButton deleteButton;
    private JTextField devicePort;
    private JTextField goToLocal;
    private JTextField goToRemote;
    private JTextArea instrumentDescription;
    /**
     * Its text, not the combo selection, names the ini file that PopulateInstrumentDialog reads.
     * After construction its document is a MaxLengthTextDocument.
     */
    protected JTextField instrumentName;
    private JTextField instrumentPaceValue;
    private JTextField instrumentTimeOutValue;
    protected JTextField ipAddr1;
    protected JTextField ipAddr2;
    protected JTextField ipAddr3;
    protected JTextField ipAddr4;
    private JLabel jLabel8;
    private JPanel jPanel1;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JScrollPane jScrollPane1;
    private JTextField jTextField4;
    private JTextField jTextField5;
    private JTextField netmask1;
    private JTextField netmask2;
    private JTextField netmask3;
    private JTextField netmask4;
    private JTextField responseTerminator;
    protected JButton saveButton;
    private JCheckBox useDisengageString;
    private JCheckBox useEngageString;
    /**
     * Like IEEE488Label, this is protected and is left out of enableInstrumentFields, so enabling
     * the IEEE-488 checkbox and its label is left to subclasses; its ticked state is saved as "1"
     * or "0".
     */
    protected JCheckBox useIEEE488;
    private JRadioButton useRS232;
    private JRadioButton useTCP;

    /**
     * Creates new form AbstractInstrumentDialog
     */
    public AbstractInstrumentDialog() {
        // This call must come first, because every later statement reads a component field that
        // stays null until initComponents creates it.
        initComponents();
        // Cancel and Close need no valid entry
        cancelButton.setVerifyInputWhenFocusTarget(false);
        closeButton.setVerifyInputWhenFocusTarget(false);
        this.setIconImages(Main.getIcons());
        // The program-wide netmask comes from ProgramOptions/IPNetmask. With no key, the fallback
        // " . . . " splits at the dots into four single-space pieces, so each netmask field shows
        // a blank. A value of the form a.b.c.d puts one part in each field.
        String ipNetmask = (Main.NordadexConfig.get("ProgramOptions", "IPNetmask") != null) ? Main.NordadexConfig.get("ProgramOptions", "IPNetmask") : " . . . ";
        String[] octets = ipNetmask.split("\\.");
        // The length checks handle short values: a two-part value fills netmask1 and netmask2 and
        // leaves netmask3 and netmask4 empty. PopulateInstrumentDialog never touches these fields,
        // so this program default is what the form shows.
        netmask1.setText((octets.length > 0 && octets[0] != null) ? octets[0] : "");
        netmask2.setText((octets.length > 1 && octets[1] != null) ? octets[1] : "");
        netmask3.setText((octets.length > 2 && octets[2] != null) ? octets[2] : "");
        netmask4.setText((octets.length > 3 && octets[3] != null) ? octets[3] : "");
        // Both remote-control checkboxes start ticked for a new instrument.
        // PopulateInstrumentDialog overwrites them and clears them when the ini file lacks the
        // keys.
        useEngageString.setSelected(true);
        useDisengageString.setSelected(true);
        // This listener alone decides what closing the window does, because the default close
        // operation is set to DO_NOTHING_ON_CLOSE below. It disposes the dialog through
        // CloseDialog and releases the main window's menus.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                CloseDialog();
                Main.dialogActive = null;
                Main.enableMainMenus();
            }
        });

        // A comma-separated ProgramOptions/Ports value takes priority over the detected ports: a
        // value "A,B" gives two entries, A and B. Without the key, the list comes from
        // Main.getSerialPorts.
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        if (Main.NordadexConfig.get("ProgramOptions","Ports") != null) {
            model = new DefaultComboBoxModel(Main.NordadexConfig.get("ProgramOptions","Ports").split(","));
        }
        else{
            // Turns the detected port collection into a String array, which is the form the
            // DefaultComboBoxModel constructor takes.
            String[] ports = new String[Main.getSerialPorts().size()];
            ports = Main.getSerialPorts().toArray(ports);
            model = new DefaultComboBoxModel(ports);
        }
        commPort.setModel(model);
        // Index -1 leaves no port chosen. An instrument that is saved before a port is loaded or
        // picked therefore passes a null port through UpdateInstrument.
        commPort.setSelectedIndex(-1);

        // Pace and timeout defaults come from the InstrumentDefaults section and are applied only
        // when the key exists; a missing key leaves the field empty.
        if (Main.NordadexConfig.get("InstrumentDefaults","PaceValue") != null) instrumentPaceValue.setText(Main.NordadexConfig.get("InstrumentDefaults","PaceValue"));
        if (Main.NordadexConfig.get("InstrumentDefaults","TimeoutValue") != null) instrumentTimeOutValue.setText(Main.NordadexConfig.get("InstrumentDefaults","TimeoutValue"));
        // The key's presence is tested with a typed get. The box is ticked only for the exact text
        // "1", so any other value, including "true", leaves it unticked.
        if (Main.NordadexConfig.get("InstrumentDefaults","IncludeIEEE-488",String.class) != null) useIEEE488.setSelected("1".equals(Main.NordadexConfig.get("InstrumentDefaults","IncludeIEEE-488")));

        // Each serial option below follows the same rule. A comma-separated ProgramOptions value
        // replaces the list built in initComponents, for example Bits "7,8" giving two entries.
        // The selection is then cleared, whether or not the list was replaced, so nothing is
        // preselected.
        if (Main.NordadexConfig.get("ProgramOptions","PortSpeed") != null) {
            model = new DefaultComboBoxModel(Main.NordadexConfig.get("ProgramOptions","PortSpeed").split(","));
            commSpeed.setModel(model);
        }
        commSpeed.setSelectedIndex(-1);

        if (Main.NordadexConfig.get("ProgramOptions","Bits") != null) {
            model = new DefaultComboBoxModel(Main.NordadexConfig.get("ProgramOptions","Bits").split(","));
            commBits.setModel(model);
        }
        commBits.setSelectedIndex(-1);

        if (Main.NordadexConfig.get("ProgramOptions","Stops") != null) {
            model = new DefaultComboBoxModel(Main.NordadexConfig.get("ProgramOptions","Stops").split(","));
            commStops.setModel(model);
        }
        commStops.setSelectedIndex(-1);

        if (Main.NordadexConfig.get("ProgramOptions","Parity") != null) {
            model = new DefaultComboBoxModel(Main.NordadexConfig.get("ProgramOptions","Parity").split(","));
            commParity.setModel(model);
        }
        commParity.setSelectedIndex(-1);

        // Speed and Handshake get no list in initComponents, so without their config keys these
        // two combos stay empty and nothing can be chosen.
        if (Main.NordadexConfig.get("ProgramOptions","Handshake") != null) {
            model = new DefaultComboBoxModel(Main.NordadexConfig.get("ProgramOptions","Handshake").split(","));
            commHandshake.setModel(model);
        }
        commHandshake.setSelectedIndex(-1);

        // Wrapping is set again here, and the text area is pinned to 220 by 75 pixels. The scroll
        // pane around it keeps its own 400 by 100 bounds.
        instrumentDescription.setLineWrap(true);
        instrumentDescription.setMinimumSize(new Dimension(220, 75));
        instrumentDescription.setMaximumSize(new Dimension(220, 75));
        instrumentDescription.setPreferredSize(new Dimension(220, 75));
        // Save is enabled on every key release while the name has at least one character, and
        // disabled again once it is cleared. Text set by code raises no key event, so code that
        // fills the name must set the Save button state itself.
        instrumentName.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                getSaveButton().setEnabled(getInstrumentName().getText().length() > 0);
            }
        });
        // Exit stays disabled while this dialog is open; the close paths call Main.enableMainMenus
        // afterwards.
        Main.exitMenuItem.setEnabled(false);
        setLocationRelativeTo(this);
        setAlwaysOnTop(false);
        // The no-argument JDialog constructor makes the dialog modeless, so setVisible returns at
        // once and construction continues with the dialog already on screen. The later
        // setLocationRelativeTo(null) centres it on the screen.
        setVisible(true);
        setLocationRelativeTo(null);
        // This overrides the DISPOSE_ON_CLOSE set in initComponents. Keep it, so that the window
        // listener above handles closing rather than Swing disposing the dialog by itself.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // Replacing the document swaps the text model under instrumentName. The key listener
        // survives because it is attached to the field, not the document. Text in the old document
        // does not carry over, so the name must be filled after this line.
        MaxLengthTextDocument maxLength = new MaxLengthTextDocument();
        instrumentName.setDocument(maxLength);
        setVisible(true);
    }

    /**
     * Loads the selected instrument's settings from its ini file into the dialog fields.
     *
     * @return always true
     */
    protected boolean PopulateInstrumentDialog() {
        // With no selection nothing is loaded and the fields keep their state. The file read is
        // the one named by the instrumentName text, so the name field must already hold the
        // selected instrument's name before this runs.
        if (InstrumentNameCombo.getSelectedIndex() != -1) {
            // Fields are enabled before the file is opened, so they stay enabled even when the
            // read fails and only the error dialog appears.
            enableInstrumentFields();
            try {
                // The path is dataDirectory, then the separator, then the name text, then ".ini":
                // a name "Scope 1" reads "Scope 1.ini" in that directory. Every value comes from
                // its [Instrument] section.
                Wini instrument = new Wini(new File(Main.dataDirectory + File.separator + instrumentName.getText() + ".ini"));
                // instrumentData is null when the file has no [Instrument] section; each setter
                // below then falls back to an empty value or a fixed default.
                Profile.Section instrumentData = instrument.get("Instrument");
                // Newlines are stored as the token {LF}, so a multi-line description fits in one
                // ini value: "one{LF}two" is shown on two lines.
                instrumentDescription.setText((instrumentData != null && instrumentData.get("Description") != null) ? instrumentData.get("Description").replace("{LF}", "\n") : "");
                // Serial settings are applied even when RS-232 is not the chosen link, so
                // switching radio buttons later shows the stored values.
                commPort.getModel().setSelectedItem((instrumentData != null) ? (instrumentData.get("RS232Port")) : "");
                commSpeed.getModel().setSelectedItem((instrumentData != null) ?  instrumentData.get("RS232Speed") : "");
                commBits.getModel().setSelectedItem((instrumentData != null) ?  instrumentData.get("RS232Bits") : "");
                commParity.getModel().setSelectedItem((instrumentData != null) ? instrumentData.get("RS232Parity") : "");
                commStops.getModel().setSelectedItem((instrumentData != null) ? instrumentData.get("RS232Stops") : "");
                commHandshake.getModel().setSelectedItem((instrumentData != null) ? instrumentData.get("RS232Handshake") : "");
                commandTerminator.setText((instrumentData != null) ? instrumentData.get("CommandTerminator") : "");
                responseTerminator.setText((instrumentData != null) ? instrumentData.get("ResponseTerminator") : "");
                instrumentTimeOutValue.setText((instrumentData != null) ? instrumentData.get("InstrumentTimeOutValue") : "");
                instrumentPaceValue.setText((instrumentData != null) ? instrumentData.get("InstrumentPaceValue") : "");
                // The stored IPAddress is split at the dots into the four octet fields, in the
                // same way as the netmask in the constructor. A four-part value fills one field
                // each, fewer parts leave the remaining fields empty, and a missing key gives four
                // blanks.
                String address = (instrumentData != null && instrumentData.get("IPAddress") != null) ? instrumentData.get("IPAddress") : " . . . ";
                String[] octets = address.split("\\.");
                ipAddr1.setText((octets.length > 0 && octets[0] != null) ? octets[0] : "");
                ipAddr2.setText((octets.length > 1 && octets[1] != null) ? octets[1] : "");
                ipAddr3.setText((octets.length > 2 && octets[2] != null) ? octets[2] : "");
                ipAddr4.setText((octets.length > 3 && octets[3] != null) ? octets[3] : "");
                // goToLocal holds DisengageString and goToRemote holds EngageString, matching the
                // setGoToLocal and setGoToRemote calls in UpdateInstrument.
                goToLocal.setText((instrumentData != null) ? instrumentData.get("DisengageString") : "");
                // These flags count as set only when stored as "1"; a missing key clears the
                // engage, disengage and IEEE-488 boxes.
                useEngageString.setSelected((instrumentData != null && instrumentData.get("UseEngageString") != null) ? (instrumentData.get("UseEngageString")).equals("1") : false);
                goToRemote.setText((instrumentData != null) ? instrumentData.get("EngageString") : "");
                useDisengageString.setSelected((instrumentData != null && instrumentData.get("UseDisengageString") != null) ? (instrumentData.get("UseDisengageString")).equals("1") : false);
                useIEEE488.setSelected((instrumentData != null && instrumentData.get("UseIEEE488") != null) ? (instrumentData.get("UseIEEE488")).equals("1") : false);
                // Both link flags default to true when missing. Because useTCP and useRS232 share
                // buttonGroup1, selecting RS-232 on the next line clears TCP, so when both keys
                // are missing RS-232 ends up chosen.
                useTCP.setSelected((instrumentData != null && instrumentData.get("UseTCP") != null) ? (instrumentData.get("UseTCP")).equals("1") : true);
                useRS232.setSelected((instrumentData != null && instrumentData.get("UseRS232") != null) ? (instrumentData.get("UseRS232")).equals("1") : true);
                devicePort.setText((instrumentData != null && instrumentData.get("IPPort") != null) ? instrumentData.get("IPPort") : "");
                // Each serial control and label is set to match the loaded choice. This does for a
                // loaded file what enableRS232Elements and enableTCPElements do for a click,
                // because setSelected fires no action event.
                commPort.setEnabled(useRS232.isSelected());
                commSpeed.setEnabled(useRS232.isSelected());
                commBits.setEnabled(useRS232.isSelected());
                commParity.setEnabled(useRS232.isSelected());
                commStops.setEnabled(useRS232.isSelected());
                commHandshake.setEnabled(useRS232.isSelected());
                SerialPortLabel.setEnabled(useRS232.isSelected());
                SpeedLabel.setEnabled(useRS232.isSelected());
                BitsLabel.setEnabled(useRS232.isSelected());
                FlowLabel.setEnabled(useRS232.isSelected());
                StopsLabel.setEnabled(useRS232.isSelected());
                ParityLabel.setEnabled(useRS232.isSelected());
                // The TCP/IP controls, including the netmask fields and the port, follow useTCP in
                // the same way.
                ipAddr1.setEnabled(useTCP.isSelected());
                ipAddr2.setEnabled(useTCP.isSelected());
                ipAddr3.setEnabled(useTCP.isSelected());
                ipAddr4.setEnabled(useTCP.isSelected());
                netmask1.setEnabled(useTCP.isSelected());
                netmask2.setEnabled(useTCP.isSelected());
                netmask3.setEnabled(useTCP.isSelected());
                netmask4.setEnabled(useTCP.isSelected());
                devicePort.setEnabled(useTCP.isSelected());
                devicePort.setEnabled(useTCP.isSelected());
                IPAddrLabel.setEnabled(useTCP.isSelected());
                NetmaskLabel.setEnabled(useTCP.isSelected());
                DevicePortLabel.setEnabled(useTCP.isSelected());
            } catch (IOException ex) {
                // On a read error the message names the file and gives the exception text. The
                // fields keep whatever they held, and the method still returns true, so the return
                // value does not tell success from failure.
                new AcknowledgementDialog("Error", String.format("Could not open %s.ini\n%s", instrumentName.getText(), ex.getMessage())).getSelection();
            }
        }
        return true;
    }

    /**
     * Enables the description, pace, timeout, engage and disengage strings, both terminators and
     * both link radio buttons. It leaves the TCP/IP and RS-232 groups to the radio choice, and the
     * IEEE-488 controls to subclasses.
     */
    protected void enableInstrumentFields (){
            useTCP.setEnabled(true);
            useRS232.setEnabled(true);
            DescriptionLabel.setEnabled(true);
            instrumentDescription.setEnabled(true);
            InstrumentPaceLabel.setEnabled(true);
            instrumentPaceValue.setEnabled(true);
            InstrumentTimeoutLabel.setEnabled(true);
            instrumentTimeOutValue.setEnabled(true);
            InstrumentPaceSecondsLabel.setEnabled(true);
            InstrumentTimeoutSecondsLabel.setEnabled(true);
            EngageStringLabel.setEnabled(true);
            useEngageString.setEnabled(true);
            goToRemote.setEnabled(true);
            DisengageStringLabel.setEnabled(true);
            useDisengageString.setEnabled(true);
            goToLocal.setEnabled(true);
            CommandTerminatorLabel.setEnabled(true);
            commandTerminator.setEnabled(true);
            ResponseTerminatorLabel.setEnabled(true);
            responseTerminator.setEnabled(true);
    }
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        jTextField4 = new JTextField();
        jLabel8 = new JLabel();
        jTextField5 = new JTextField();
        InstrumentNameLabel = new JLabel();
        instrumentName = new JTextField();
        DescriptionLabel = new JLabel();
        jScrollPane1 = new JScrollPane();
        instrumentDescription = new JTextArea();
        jPanel1 = new JPanel();
        InstrumentPaceLabel = new JLabel();
        instrumentPaceValue = new JTextField();
        InstrumentPaceSecondsLabel = new JLabel();
        InstrumentTimeoutSecondsLabel = new JLabel();
        instrumentTimeOutValue = new JTextField();
        InstrumentTimeoutLabel = new JLabel();
        EngageStringLabel = new JLabel();
        useEngageString = new JCheckBox();
        goToRemote = new JTextField();
        DisengageStringLabel = new JLabel();
        useDisengageString = new JCheckBox();
        goToLocal = new JTextField();
        CommandTerminatorLabel = new JLabel();
        commandTerminator = new JTextField();
        ResponseTerminatorLabel = new JLabel();
        responseTerminator = new JTextField();
        IEEE488Label = new JLabel();
        useIEEE488 = new JCheckBox();
        jPanel4 = new JPanel();
        useTCP = new JRadioButton();
        IPAddrLabel = new JLabel();
        NetmaskLabel = new JLabel();
        DevicePortLabel = new JLabel();
        ipAddr1 = new JTextField();
        netmask1 = new JTextField();
        devicePort = new JTextField();
        IPAddrDot1 = new JLabel();
        ipAddr2 = new JTextField();
        IPAddrDot2 = new JLabel();
        ipAddr3 = new JTextField();
        IPAddrDot3 = new JLabel();
        ipAddr4 = new JTextField();
        NetmaskDot1 = new JLabel();
        netmask2 = new JTextField();
        NetmaskDot2 = new JLabel();
        netmask3 = new JTextField();
        NetmaskDot3 = new JLabel();
        netmask4 = new JTextField();
        jPanel5 = new JPanel();
        useRS232 = new JRadioButton();
        SerialPortLabel = new JLabel();
        BitsLabel = new JLabel();
        StopsLabel = new JLabel();
        commPort = new JComboBox<>();
        commStops = new JComboBox<>();
        commBits = new JComboBox<>();
        commSpeed = new JComboBox<>();
        SpeedLabel = new JLabel();
        commHandshake = new JComboBox<>();
        FlowLabel = new JLabel();
        commParity = new JComboBox<>();
        ParityLabel = new JLabel();
        closeButton = new JButton();
        saveButton = new JButton();
        deleteButton = new JButton();
        cancelButton = new JButton();

        jTextField4.setColumns(17);
        jTextField4.setFont(new Font("Ubuntu Mono", 0, 16)); // NOI18N
        jTextField4.setText("mmmmmmmmmmmmmmmmmmmm");

        jLabel8.setText("Response terminator");

        jTextField5.setFont(new Font("Ubuntu Mono", 0, 16)); // NOI18N
        jTextField5.setText("mmmmmmmmmmmmmmmmmmmm");

        // The constructor replaces this with DO_NOTHING_ON_CLOSE after this method returns.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(665, 540));
        setSize(new Dimension(665, 540));
        // With a null layout, each component below is placed by its own setBounds. The 665 by 540
        // minimum size covers the farthest bounds, which reach x 645 (Close at 545 plus 100 wide)
        // and y 500 (470 plus 30 high).
        getContentPane().setLayout(null);

        InstrumentNameLabel.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        InstrumentNameLabel.setText("Instrument name");
        InstrumentNameLabel.setMaximumSize(new Dimension(120, 15));
        InstrumentNameLabel.setMinimumSize(new Dimension(120, 15));
        InstrumentNameLabel.setPreferredSize(new Dimension(120, 15));
        getContentPane().add(InstrumentNameLabel);
        InstrumentNameLabel.setBounds(20, 12, 106, 15);

        instrumentName.setColumns(32);
        instrumentName.setFont(new Font("Ubuntu Mono", 0, 14));
        instrumentName.setToolTipText("<html>Unique name for new instrument.<br/>May contain spaces.<br/>Max length 42 characters.</html>");
        instrumentName.setMaximumSize(new Dimension(310, 24));
        instrumentName.setMinimumSize(new Dimension(320, 24));
        instrumentName.setPreferredSize(new Dimension(320, 24));
        getContentPane().add(instrumentName);
        instrumentName.setBounds(140, 10, 320, 24);

        DescriptionLabel.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        DescriptionLabel.setText("Description");
        // Most controls start disabled and are switched on by enableInstrumentFields,
        // PopulateInstrumentDialog or the radio handlers; the name field and Close start active.
        DescriptionLabel.setEnabled(false);
        getContentPane().add(DescriptionLabel);
        DescriptionLabel.setBounds(20, 50, 81, 15);

        jScrollPane1.setMaximumSize(new Dimension(400, 100));
        jScrollPane1.setMinimumSize(new Dimension(400, 100));
        jScrollPane1.setPreferredSize(new Dimension(400, 100));

        instrumentDescription.setColumns(20);
        instrumentDescription.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
        instrumentDescription.setLineWrap(true);
        instrumentDescription.setRows(5);
        instrumentDescription.setWrapStyleWord(true);
        instrumentDescription.setEnabled(false);
        jScrollPane1.setViewportView(instrumentDescription);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(110, 50, 400, 100);

        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        jPanel1.setEnabled(false);
        jPanel1.setMaximumSize(new Dimension(715, 30));
        jPanel1.setMinimumSize(new Dimension(715, 30));
        jPanel1.setPreferredSize(new Dimension(715, 30));
        jPanel1.setVerifyInputWhenFocusTarget(false);
        jPanel1.setLayout(null);

        InstrumentPaceLabel.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        InstrumentPaceLabel.setText("Instrument pace");
        InstrumentPaceLabel.setEnabled(false);
        jPanel1.add(InstrumentPaceLabel);
        InstrumentPaceLabel.setBounds(10, 12, 116, 15);

        instrumentPaceValue.setFont(new Font("Ubuntu Mono", 0, 14));
        instrumentPaceValue.setToolTipText("<html>Default wait in seconds after executing statements for this instrument.<br/>Decimal number 0 to 999999</html>");
        instrumentPaceValue.setAlignmentX(Component.RIGHT_ALIGNMENT);
        instrumentPaceValue.setEnabled(false);
        // An InputVerifier runs when focus tries to leave its field toward a component whose
        // verifyInputWhenFocusTarget is true. That is why the constructor turns the flag off on
        // Cancel and Close, so they can be clicked with invalid text present.
        instrumentPaceValue.setInputVerifier(new NumberVerifier(this));
        instrumentPaceValue.setMaximumSize(new Dimension(60, 24));
        instrumentPaceValue.setMinimumSize(new Dimension(60, 24));
        instrumentPaceValue.setName("Instrument pace"); // NOI18N
        instrumentPaceValue.setPreferredSize(new Dimension(60, 24));
        jPanel1.add(instrumentPaceValue);
        instrumentPaceValue.setBounds(142, 8, 60, 24);

        InstrumentPaceSecondsLabel.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        InstrumentPaceSecondsLabel.setText("Seconds");
        InstrumentPaceSecondsLabel.setEnabled(false);
        jPanel1.add(InstrumentPaceSecondsLabel);
        InstrumentPaceSecondsLabel.setBounds(212, 12, 60, 15);

        InstrumentTimeoutSecondsLabel.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        InstrumentTimeoutSecondsLabel.setText("Seconds");
        InstrumentTimeoutSecondsLabel.setEnabled(false);
        jPanel1.add(InstrumentTimeoutSecondsLabel);
        InstrumentTimeoutSecondsLabel.setBounds(537, 12, 49, 15);

        instrumentTimeOutValue.setFont(new Font("Ubuntu Mono", 0, 14));
        instrumentTimeOutValue.setToolTipText("<html>Default maximum wait in seconds for response from this instrument.<br/>Decimal number 1 to 999999</html>");
        instrumentTimeOutValue.setEnabled(false);
        instrumentTimeOutValue.setInputVerifier(new NumberVerifier(this));
        instrumentTimeOutValue.setMaximumSize(new Dimension(60, 26));
        instrumentTimeOutValue.setMinimumSize(new Dimension(60, 26));
        instrumentTimeOutValue.setName("Instrument timeout"); // NOI18N
        instrumentTimeOutValue.setPreferredSize(new Dimension(60, 26));
        jPanel1.add(instrumentTimeOutValue);
        instrumentTimeOutValue.setBounds(470, 8, 57, 24);

        InstrumentTimeoutLabel.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        InstrumentTimeoutLabel.setText("Instrument timeout");
        InstrumentTimeoutLabel.setEnabled(false);
        jPanel1.add(InstrumentTimeoutLabel);
        InstrumentTimeoutLabel.setBounds(320, 12, 126, 15);

        EngageStringLabel.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        EngageStringLabel.setText("Engage string");
        EngageStringLabel.setEnabled(false);
        jPanel1.add(EngageStringLabel);
        EngageStringLabel.setBounds(10, 44, 96, 15);

        useEngageString.setEnabled(false);
        useEngageString.setMargin(new Insets(0, 0, 0, 0));
        jPanel1.add(useEngageString);
        useEngageString.setBounds(115, 44, 17, 17);

        goToRemote.setColumns(50);
        goToRemote.setFont(new Font("Ubuntu Mono", 0, 14));
        goToRemote.setToolTipText("<html>Instrument-specific string to engage remote control.<br/>Include instrument command terminator if required</html>");
        goToRemote.setEnabled(false);
        jPanel1.add(goToRemote);
        goToRemote.setBounds(142, 40, 150, 24);

        DisengageStringLabel.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        DisengageStringLabel.setText("Disengage string");
        DisengageStringLabel.setEnabled(false);
        jPanel1.add(DisengageStringLabel);
        DisengageStringLabel.setBounds(320, 44, 112, 15);

        useDisengageString.setEnabled(false);
        useDisengageString.setFocusCycleRoot(true);
        useDisengageString.setMargin(new Insets(0, 0, 0, 0));
        jPanel1.add(useDisengageString);
        useDisengageString.setBounds(443, 44, 17, 17);

        goToLocal.setFont(new Font("Ubuntu Mono", 0, 14));
        goToLocal.setToolTipText("<html>Instrument-specific string to release remote control.<br/>Include instrument command terminator if required</html>");
        goToLocal.setEnabled(false);
        jPanel1.add(goToLocal);
        goToLocal.setBounds(470, 40, 150, 24);

        CommandTerminatorLabel.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        CommandTerminatorLabel.setText("Command terminator");
        CommandTerminatorLabel.setEnabled(false);
        jPanel1.add(CommandTerminatorLabel);
        CommandTerminatorLabel.setBounds(10, 76, 130, 15);

        commandTerminator.setFont(new Font("Ubuntu Mono", 0, 14));
        commandTerminator.setToolTipText("Instrument-specific byte sequence indicating end of command to instrument");
        commandTerminator.setEnabled(false);
        jPanel1.add(commandTerminator);
        commandTerminator.setBounds(142, 72, 150, 24);

        ResponseTerminatorLabel.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        ResponseTerminatorLabel.setText("Response terminator");
        ResponseTerminatorLabel.setEnabled(false);
        jPanel1.add(ResponseTerminatorLabel);
        ResponseTerminatorLabel.setBounds(320, 76, 145, 15);

        responseTerminator.setFont(new Font("Ubuntu Mono", 0, 14));
        responseTerminator.setToolTipText("Instrument-specific byte sequence indicating end of response from instrument");
        responseTerminator.setEnabled(false);
        jPanel1.add(responseTerminator);
        responseTerminator.setBounds(470, 72, 150, 24);

        getContentPane().add(jPanel1);
        jPanel1.setBounds(10, 170, 635, 104);

        IEEE488Label.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        IEEE488Label.setText("Include IEEE-488 commands");
        IEEE488Label.setEnabled(false);
        getContentPane().add(IEEE488Label);
        IEEE488Label.setBounds(10, 290, 200, 15);

        useIEEE488.setEnabled(false);
        useIEEE488.setMargin(new Insets(0, 0, 0, 0));
        getContentPane().add(useIEEE488);
        useIEEE488.setBounds(200, 290, 17, 17);

        jPanel4.setBorder(BorderFactory.createEtchedBorder());
        jPanel4.setEnabled(false);
        jPanel4.setLayout(null);

        // Both link radio buttons join buttonGroup1, here and at useRS232 below. Neither starts
        // selected, so no link is chosen until a file is loaded or a button is clicked.
        buttonGroup1.add(useTCP);
        useTCP.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        useTCP.setText("TCP/IP");
        useTCP.setActionCommand("TCP/IP ");
        useTCP.setEnabled(false);
        useTCP.setHorizontalTextPosition(SwingConstants.LEADING);
        useTCP.setIconTextGap(10);
        useTCP.setMargin(new Insets(0, 0, 2, 2));
        // Clicking TCP/IP runs enableTCPElements. The listener fires only on user action, not on
        // the setSelected calls in PopulateInstrumentDialog, which enables the fields itself.
        useTCP.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                useTCPActionPerformed(evt);
            }
        });
        jPanel4.add(useTCP);
        useTCP.setBounds(8, 8, 80, 21);

        IPAddrLabel.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        IPAddrLabel.setText("IP address");
        IPAddrLabel.setEnabled(false);
        jPanel4.add(IPAddrLabel);
        IPAddrLabel.setBounds(10, 44, 80, 15);

        NetmaskLabel.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        NetmaskLabel.setText("Net mask");
        NetmaskLabel.setEnabled(false);
        jPanel4.add(NetmaskLabel);
        NetmaskLabel.setBounds(10, 74, 56, 15);

        DevicePortLabel.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        DevicePortLabel.setText("Port");
        DevicePortLabel.setEnabled(false);
        jPanel4.add(DevicePortLabel);
        DevicePortLabel.setBounds(10, 104, 28, 15);

        ipAddr1.setColumns(16);
        ipAddr1.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
        ipAddr1.setAlignmentX(0.0F);
        ipAddr1.setAlignmentY(1.0F);
        ipAddr1.setEnabled(false);
        // Each of the eight octet fields, four for the address and four for the netmask, gets its
        // own OctetVerifier instance.
        ipAddr1.setInputVerifier(new OctetVerifier(this));
        ipAddr1.setMaximumSize(new Dimension(25, 21));
        ipAddr1.setMinimumSize(new Dimension(25, 21));
        ipAddr1.setName("IPAddess elements"); // NOI18N
        ipAddr1.setPreferredSize(new Dimension(25, 21));
        jPanel4.add(ipAddr1);
        ipAddr1.setBounds(90, 40, 30, 24);
        ipAddr1.getAccessibleContext().setAccessibleName("");

        // Netmask fields use a grey background and dark disabled text, so the program default
        // stays readable while they are disabled.
        netmask1.setBackground(new Color(238, 238, 238));
        netmask1.setFont(new Font("Ubuntu Mono", 0, 14));
        netmask1.setAlignmentX(0.0F);
        netmask1.setDisabledTextColor(new Color(51, 51, 51));
        netmask1.setDoubleBuffered(true);
        netmask1.setEnabled(false);
        netmask1.setInputVerifier(new OctetVerifier(this));
        netmask1.setName("Netmask elements"); // NOI18N
        jPanel4.add(netmask1);
        netmask1.setBounds(90, 70, 30, 24);
        netmask1.getAccessibleContext().setAccessibleName("Netmask elements");

        devicePort.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
        devicePort.setToolTipText("a valid number in the range 1024 to 65535");
        devicePort.setEnabled(false);
        // The port field has its own verifier, separate from the octet and number verifiers, and
        // it runs under the same focus rule as they do.
        devicePort.setInputVerifier(new TCPPortVerifier(this));
        devicePort.setName("TCP/IP Ports"); // NOI18N
        jPanel4.add(devicePort);
        devicePort.setBounds(90, 100, 50, 24);
        devicePort.getAccessibleContext().setAccessibleName("TCP Porta");

        IPAddrDot1.setFont(new Font("Ubuntu Mono", 1, 18)); // NOI18N
        IPAddrDot1.setText(" .");
        IPAddrDot1.setEnabled(false);
        IPAddrDot1.setMaximumSize(new Dimension(9, 20));
        IPAddrDot1.setMinimumSize(new Dimension(9, 20));
        IPAddrDot1.setPreferredSize(new Dimension(9, 20));
        jPanel4.add(IPAddrDot1);
        IPAddrDot1.setBounds(120, 38, 9, 20);

        ipAddr2.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
        ipAddr2.setEnabled(false);
        ipAddr2.setInputVerifier(new OctetVerifier(this));
        ipAddr2.setMaximumSize(new Dimension(25, 21));
        ipAddr2.setMinimumSize(new Dimension(25, 21));
        ipAddr2.setName("IPAddess elements"); // NOI18N
        ipAddr2.setPreferredSize(new Dimension(25, 21));
        jPanel4.add(ipAddr2);
        ipAddr2.setBounds(130, 40, 30, 24);
        ipAddr2.getAccessibleContext().setAccessibleName("");

        IPAddrDot2.setFont(new Font("Ubuntu Mono", 1, 12)); // NOI18N
        IPAddrDot2.setText(" .");
        IPAddrDot2.setEnabled(false);
        jPanel4.add(IPAddrDot2);
        IPAddrDot2.setBounds(160, 39, 9, 20);

        ipAddr3.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
        ipAddr3.setEnabled(false);
        ipAddr3.setInputVerifier(new OctetVerifier(this));
        ipAddr3.setName("IPAddess elements");
        jPanel4.add(ipAddr3);
        ipAddr3.setBounds(168, 40, 30, 24);
        ipAddr3.getAccessibleContext().setAccessibleName("");

        IPAddrDot3.setFont(new Font("Ubuntu Mono", 1, 18)); // NOI18N
        IPAddrDot3.setText(" .");
        IPAddrDot3.setEnabled(false);
        jPanel4.add(IPAddrDot3);
        IPAddrDot3.setBounds(198, 38, 9, 20);

        ipAddr4.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
        ipAddr4.setEnabled(false);
        ipAddr4.setInputVerifier(new OctetVerifier(this));
        ipAddr4.setName("IPAddess elements");
        jPanel4.add(ipAddr4);
        ipAddr4.setBounds(208, 40, 30, 24);
        ipAddr4.getAccessibleContext().setAccessibleName("");

        NetmaskDot1.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        NetmaskDot1.setText(" .");
        NetmaskDot1.setEnabled(false);
        jPanel4.add(NetmaskDot1);
        NetmaskDot1.setBounds(120, 66, 9, 24);

        netmask2.setBackground(new Color(238, 238, 238));
        netmask2.setFont(new Font("Ubuntu Mono", 0, 14));
        netmask2.setDisabledTextColor(new Color(51, 51, 51));
        netmask2.setDoubleBuffered(true);
        netmask2.setEnabled(false);
        netmask2.setInputVerifier(new OctetVerifier(this));
        netmask2.setName("Netmask elements"); // NOI18N
        jPanel4.add(netmask2);
        netmask2.setBounds(129, 70, 30, 24);
        netmask2.getAccessibleContext().setAccessibleName("Netmask elements");

        NetmaskDot2.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        NetmaskDot2.setText(" .");
        NetmaskDot2.setEnabled(false);
        jPanel4.add(NetmaskDot2);
        NetmaskDot2.setBounds(160, 66, 9, 24);

        netmask3.setBackground(new Color(238, 238, 238));
        netmask3.setFont(new Font("Ubuntu Mono", 0, 14));
        netmask3.setDisabledTextColor(new Color(51, 51, 51));
        netmask3.setDoubleBuffered(true);
        netmask3.setEnabled(false);
        netmask3.setInputVerifier(new OctetVerifier(this));
        netmask3.setName("Netmask elements"); // NOI18N
        jPanel4.add(netmask3);
        netmask3.setBounds(169, 70, 30, 24);
        netmask3.getAccessibleContext().setAccessibleName("Netmask elements");

        NetmaskDot3.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        NetmaskDot3.setText(" .");
        NetmaskDot3.setEnabled(false);
        jPanel4.add(NetmaskDot3);
        NetmaskDot3.setBounds(199, 66, 9, 24);

        netmask4.setBackground(new Color(238, 238, 238));
        netmask4.setFont(new Font("Ubuntu Mono", 0, 14));
        netmask4.setDisabledTextColor(new Color(51, 51, 51));
        netmask4.setDoubleBuffered(true);
        netmask4.setEnabled(false);
        netmask4.setInputVerifier(new OctetVerifier(this));
        netmask4.setName("Netmask elements"); // NOI18N
        jPanel4.add(netmask4);
        netmask4.setBounds(208, 70, 30, 24);
        netmask4.getAccessibleContext().setAccessibleName("Netmask elements");

        getContentPane().add(jPanel4);
        jPanel4.setBounds(10, 320, 300, 136);

        jPanel5.setBorder(BorderFactory.createEtchedBorder());
        jPanel5.setRequestFocusEnabled(false);
        jPanel5.setLayout(null);

        buttonGroup1.add(useRS232);
        useRS232.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        useRS232.setText("RS-232");
        useRS232.setEnabled(false);
        useRS232.setHorizontalTextPosition(SwingConstants.LEADING);
        useRS232.setIconTextGap(10);
        useRS232.setMargin(new Insets(2, 0, 2, 2));
        useRS232.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                useRS232ActionPerformed(evt);
            }
        });
        jPanel5.add(useRS232);
        useRS232.setBounds(8, 8, 71, 23);

        SerialPortLabel.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        SerialPortLabel.setText("Port");
        SerialPortLabel.setEnabled(false);
        jPanel5.add(SerialPortLabel);
        SerialPortLabel.setBounds(10, 44, 30, 15);

        BitsLabel.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        BitsLabel.setText("Bits");
        BitsLabel.setEnabled(false);
        jPanel5.add(BitsLabel);
        BitsLabel.setBounds(10, 74, 30, 10);

        StopsLabel.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        StopsLabel.setText("Stops");
        StopsLabel.setEnabled(false);
        jPanel5.add(StopsLabel);
        StopsLabel.setBounds(10, 104, 50, 15);

        commPort.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
        commPort.setEnabled(false);
        jPanel5.add(commPort);
        commPort.setBounds(60, 39, 100, 24);

        commStops.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
        // These are built-in lists for stops, bits and parity. The constructor replaces them when
        // ProgramOptions supplies its own lists, and clears the selection either way.
        commStops.setModel(new DefaultComboBoxModel<>(new String[] { "1", "1.5", "2" }));
        commStops.setSelectedIndex(-1);
        commStops.setAlignmentX(1.0F);
        commStops.setEnabled(false);
        jPanel5.add(commStops);
        commStops.setBounds(60, 99, 60, 24);

        commBits.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
        commBits.setModel(new DefaultComboBoxModel<>(new String[] { "7", "8" }));
        commBits.setSelectedIndex(-1);
        commBits.setAlignmentX(1.0F);
        commBits.setEnabled(false);
        jPanel5.add(commBits);
        commBits.setBounds(60, 69, 60, 24);

        commSpeed.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
        commSpeed.setEnabled(false);
        jPanel5.add(commSpeed);
        commSpeed.setBounds(225, 39, 85, 24);

        SpeedLabel.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        SpeedLabel.setText("Speed");
        SpeedLabel.setEnabled(false);
        jPanel5.add(SpeedLabel);
        SpeedLabel.setBounds(173, 44, 35, 15);

        commHandshake.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
        commHandshake.setEnabled(false);
        jPanel5.add(commHandshake);
        commHandshake.setBounds(225, 69, 85, 24);

        FlowLabel.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        FlowLabel.setText("Flow");
        FlowLabel.setEnabled(false);
        jPanel5.add(FlowLabel);
        FlowLabel.setBounds(173, 74, 28, 15);

        commParity.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
        commParity.setModel(new DefaultComboBoxModel<>(new String[] { "EVEN", "ODD", "NONE" }));
        commParity.setSelectedIndex(-1);
        commParity.setEnabled(false);
        jPanel5.add(commParity);
        commParity.setBounds(225, 99, 85, 24);

        ParityLabel.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        ParityLabel.setText("Parity");
        ParityLabel.setEnabled(false);
        jPanel5.add(ParityLabel);
        ParityLabel.setBounds(173, 104, 45, 15);

        getContentPane().add(jPanel5);
        jPanel5.setBounds(325, 320, 320, 136);

        closeButton.setBackground(new Color(196, 255, 255));
        closeButton.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
        // Button images load from the classpath under /nordadex/images. getResource returns null
        // for a missing image, and the ImageIcon constructor then throws, so the dialog cannot be
        // built without these files.
        closeButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Close-100x30-up.png"))); // NOI18N
        closeButton.setBorder(null);
        closeButton.setFocusPainted(false);
        closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
        closeButton.setMargin(new Insets(0, 0, 0, 0));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });
        getContentPane().add(closeButton);
        closeButton.setBounds(545, 470, 100, 30);

        saveButton.setBackground(new Color(196, 255, 255));
        saveButton.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
        saveButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Save-100x30-up.png"))); // NOI18N
        saveButton.setBorder(null);
        // Save starts disabled and is enabled by the name key listener. Nothing in this class
        // enables Delete or Cancel; they are protected so that other code can.
        saveButton.setDisabledIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Save-100x30-dis.png"))); // NOI18N
        saveButton.setEnabled(false);
        saveButton.setFocusPainted(false);
        saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        saveButton.setMargin(new Insets(0, 0, 0, 0));
        saveButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Save-100x30-down.png"))); // NOI18N
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        getContentPane().add(saveButton);
        saveButton.setBounds(435, 470, 100, 30);

        deleteButton.setBackground(new Color(255, 102, 102));
        deleteButton.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
        deleteButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Delete-100x30-up.png"))); // NOI18N
        deleteButton.setBorder(null);
        deleteButton.setBorderPainted(false);
        deleteButton.setDisabledIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Delete-100x30-dis.png"))); // NOI18N
        deleteButton.setEnabled(false);
        deleteButton.setFocusPainted(false);
        deleteButton.setMargin(new Insets(0, 0, 0, 0));
        deleteButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Delete-100x30-down.png"))); // NOI18N
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });
        getContentPane().add(deleteButton);
        deleteButton.setBounds(10, 470, 100, 30);

        cancelButton.setBackground(new Color(196, 255, 255));
        cancelButton.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
        cancelButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Cancel-100x30-up.png"))); // NOI18N
        cancelButton.setBorder(null);
        cancelButton.setBorderPainted(false);
        cancelButton.setContentAreaFilled(false);
        cancelButton.setDisabledIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Cancel-100x30-dis.png"))); // NOI18N
        cancelButton.setEnabled(false);
        cancelButton.setFocusPainted(false);
        cancelButton.setMargin(new Insets(0, 0, 0, 0));
        cancelButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Cancel-100x30-down.png"))); // NOI18N
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        getContentPane().add(cancelButton);
        cancelButton.setBounds(325, 470, 100, 30);

        // pack runs last, after every component has been created and added.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Close discards unsaved edits without asking. It disposes the dialog through CloseDialog and
     * leaves Main.dialogActive null and the main menus released.
     */
    private void closeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_closeButtonActionPerformed
        CloseDialog();
        Main.dialogActive = null;
        Main.enableMainMenus();
    }//GEN-LAST:event_closeButtonActionPerformed

    private void useTCPActionPerformed(ActionEvent evt) {//GEN-FIRST:event_useTCPActionPerformed
        enableTCPElements();
    }//GEN-LAST:event_useTCPActionPerformed

    /**
     * Makes TCP/IP the editable link group: the IP octets, their dot labels, the netmask label and
     * the port become usable, and every RS-232 control and label is disabled. The RS-232 widgets
     * are reached through their getters, so replaced components are the ones toggled.
     */
    private void enableTCPElements (){
        IPAddrLabel.setEnabled(true);
        getIPAddr1().setEnabled(true);
        getIPAddr2().setEnabled(true);
        getIPAddr3().setEnabled(true);
        getIPAddr4().setEnabled(true);
        IPAddrDot1.setEnabled(true);
        IPAddrDot2.setEnabled(true);
        IPAddrDot3.setEnabled(true);
        NetmaskLabel.setEnabled(true);
        DevicePortLabel.setEnabled(true);
        getDevicePort().setEnabled(true);

        SerialPortLabel.setEnabled(false);
        getCommPort().setEnabled(false);
        SpeedLabel.setEnabled(false);
        getCommSpeed().setEnabled(false);
        getBitsLabel().setEnabled(false);
        getCommBits().setEnabled(false);
        FlowLabel.setEnabled(false);
        getCommHandshake().setEnabled(false);
        getStopsLabel().setEnabled(false);
        getCommStops().setEnabled(false);
        ParityLabel.setEnabled(false);
        getCommParity().setEnabled(false);
    }

    private void useRS232ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_useRS232ActionPerformed
        enableRS232Elements();
    }//GEN-LAST:event_useRS232ActionPerformed

    /**
     * Mirror of enableTCPElements: the address, dot labels, netmask label and port are disabled,
     * and all six serial combos and their labels are enabled.
     */
    private void enableRS232Elements (){
        IPAddrLabel.setEnabled(false);
        getIPAddr1().setEnabled(false);
        getIPAddr2().setEnabled(false);
        getIPAddr3().setEnabled(false);
        getIPAddr4().setEnabled(false);
        IPAddrDot1.setEnabled(false);
        IPAddrDot2.setEnabled(false);
        IPAddrDot3.setEnabled(false);
        NetmaskLabel.setEnabled(false);
        DevicePortLabel.setEnabled(false);
        getDevicePort().setEnabled(false);

        SerialPortLabel.setEnabled(true);
        getCommPort().setEnabled(true);
        getCommSpeed().setEnabled(true);
        SpeedLabel.setEnabled(true);
        getBitsLabel().setEnabled(true);
        getCommBits().setEnabled(true);
        FlowLabel.setEnabled(true);
        getCommHandshake().setEnabled(true);
        getStopsLabel().setEnabled(true);
        getCommStops().setEnabled(true);
        ParityLabel.setEnabled(true);
        getCommParity().setEnabled(true);
    }

    /**
     * Saving needs the IEEE-488 commands file at Main.IEEE488Ini. When it is absent only the error
     * is shown, and neither instrument nor InstrumentSaved changes.
     */
    private void saveButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
        File ieee488 = new File(Main.IEEE488Ini);
        if (!ieee488.exists()) {
            new AcknowledgementDialog("Error", "The IEEE-488 commands file (IEEE488.ini) is missing from the Config directory.\n" +
"Please reinstate it before attempting to save this Instrument.").getSelection();
        }
        else {
            // The order matters. UpdateInstrument copies the form into instrument before
            // save(mode) writes it, and InstrumentSaved is set only after save returns normally.
            // The dialog stays open afterwards.
            UpdateInstrument();
            instrument.save(mode);
            setInstrumentSaved(true);
            Main.dialogActive = null;
            Main.enableMainMenus();
        }
    }//GEN-LAST:event_saveButtonActionPerformed

    /**
     * Cancel reloads the selected instrument's ini file through PopulateInstrumentDialog, which
     * discards edits, and keeps the dialog open. Unlike Close, it does not call
     * Main.enableMainMenus.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        PopulateInstrumentDialog();
        Main.dialogActive = null;
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void deleteButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deleteButtonActionPerformed
        // The selected item is read before anything changes, so the prompt and the file path both
        // use the name being deleted.
        String message = String.format("Are you sure you want to delete '%s'?\nThis action cannot be reversed.",InstrumentNameCombo.getSelectedItem());
        // Only a Yes answer, compared against JOptionPane.YES_OPTION, goes ahead; any other result
        // leaves the file and the combo untouched.
        if (JOptionPane.YES_OPTION == (new YesNoDialog("Warning!",message).getSelection()))
            {
            // This path is built from the combo item, while loading uses the instrumentName text;
            // both give dataDirectory/<name>.ini when the two match.
            File file = new File(Main.dataDirectory + File.separator + InstrumentNameCombo.getSelectedItem() + ".ini");
            file.delete();
            // The index is taken before removeItemAt, which changes the selection. Clearing it to
            // -1 afterwards leaves no instrument chosen when the dialog closes.
            int index = InstrumentNameCombo.getSelectedIndex();
            InstrumentNameCombo.removeItemAt(index);
            InstrumentNameCombo.setSelectedIndex(-1);
            CloseDialog();
            }
    }//GEN-LAST:event_deleteButtonActionPerformed

    /**
     * Copies every form value into instrument. Only the name is trimmed, so "  Meter " is stored
     * as "Meter" while descriptions keep their spacing. Checkbox and radio states become "1" or
     * "0", the form PopulateInstrumentDialog reads back, and a combo with no selection yields
     * null.
     */
    private void UpdateInstrument() {
        if (instrument != null){
            instrument.setInstrumentName(instrumentName.getText().trim());
            instrument.setInstrumentDescription(instrumentDescription.getText());
            instrument.setCommPort((String) commPort.getSelectedItem());
            instrument.setCommSpeed((String) commSpeed.getSelectedItem());
            instrument.setCommBits((String) commBits.getSelectedItem());
            instrument.setCommStops((String) commStops.getSelectedItem());
            instrument.setCommParity((String) commParity.getSelectedItem());
            instrument.setCommHandshake((String) commHandshake.getSelectedItem());
            instrument.setCommandTerminator(commandTerminator.getText());
            instrument.setResponseTerminator(responseTerminator.getText());
            instrument.setInstrumentPaceValue(instrumentPaceValue.getText());
            instrument.setInstrumentTimeOutValue(instrumentTimeOutValue.getText());
            instrument.setGoToRemote(goToRemote.getText());
            instrument.setUseEngageString((useEngageString.isSelected()) ? "1" : "0");
            instrument.setUseDisengageString((useDisengageString.isSelected()) ? "1" : "0");
            instrument.setUseIEEE488((useIEEE488.isSelected()) ? "1" : "0");
            instrument.setUseRS232((useRS232.isSelected()) ? "1" : "0");
            instrument.setUseTCP((useTCP.isSelected()) ? "1" : "0");
            instrument.setGoToLocal(goToLocal.getText());
            instrument.setIPAddr1(ipAddr1.getText());
            instrument.setIPAddr2(ipAddr2.getText());
            instrument.setIPAddr3(ipAddr3.getText());
            instrument.setIPAddr4(ipAddr4.getText());
            instrument.setNetmask1(netmask1.getText());
            instrument.setNetmask2(netmask2.getText());
            instrument.setNetmask3(netmask3.getText());
            instrument.setNetmask4(netmask4.getText());
            instrument.setDevicePort(devicePort.getText());
        }
    }

    // When Close clicked or the window is closed.
    private void CloseDialog() {
        // Also called after a delete, so deleting ends the editing session too. Main is reset
        // before dispose, so the main window is free again by the time the dialog goes away.
        Main.enableMainMenus();
        Main.dialogActive = null;
        this.dispose();
    }

    /**
     * @return the InstrumentNameCombo
     */
    public JComboBox getInstrumentNameCombo() {
        // Returns the combo supplied through setInstrumentNameCombo, or null before one is set.
        return InstrumentNameCombo;
    }

    /**
     * @param InstrumentNameCombo the InstrumentNameCombo to set
     */
    public void setInstrumentNameCombo(JComboBox InstrumentNameCombo) {
        // Must be called before PopulateInstrumentDialog, Cancel or Delete, which read this
        // combo's selection. The combo is only referenced, not added to this dialog's layout.
        this.InstrumentNameCombo = InstrumentNameCombo;
    }

    /**
     * @return the hostIP
     */
    public InetAddress getHostIP() {
        // Returns the stored host address, null until setHostIP is called.
        return hostIP;
    }

    /**
     * @param hostIP the hostIP to set
     */
    public void setHostIP(InetAddress hostIP) {
        this.hostIP = hostIP;
    }

    /**
     * @return the netmask
     */
    public short getNetmask() {
        // Returns the short netmask value, 0 until set; the netmask shown in the form is read
        // through getNetmask1 to getNetmask4 instead.
        return netmask;
    }

    /**
     * @param netmask the netmask to set
     */
    public void setNetmask(short netmask) {
        this.netmask = netmask;
    }

    /**
     * @return the InstrumentSaved
     */
    public boolean isInstrumentSaved() {
        // True only after the Save handler has called instrument.save; nothing in this class sets
        // it back to false apart from setInstrumentSaved.
        return InstrumentSaved;
    }

    /**
     * @param InstrumentSaved the InstrumentSaved to set
     */
    public void setInstrumentSaved(boolean InstrumentSaved) {
        this.InstrumentSaved = InstrumentSaved;
    }

    /**
     * @return the BitsLabel
     */
    public JLabel getBitsLabel() {
        // enableTCPElements and enableRS232Elements reach the Bits label through this getter.
        return BitsLabel;
    }

    /**
     * @param BitsLabel the BitsLabel to set
     */
    public void setBitsLabel(JLabel BitsLabel) {
        // Like every component setter here, this only replaces the field. The dialog keeps showing
        // the label added in initComponents, while later enable calls act on the new object.
        this.BitsLabel = BitsLabel;
    }

    /**
     * @return the cancelButton
     */
    public JButton getCancelButton() {
        return cancelButton;
    }

    /**
     * @param CancelButton the cancelButton to set
     */
    public void setCancelButton(JButton CancelButton) {
        // cancelButton is also protected. The constructor turns off input verification only on the
        // original button, so a replacement needs that setting again.
        this.cancelButton = CancelButton;
    }

    /**
     * @return the closeButton
     */
    public JButton getCloseButton() {
        return closeButton;
    }

    /**
     * @param CloseButton the closeButton to set
     */
    public void setCloseButton(JButton CloseButton) {
        // As with Cancel, the verification opt-out and the close listener belong to the original
        // button, not to a replacement.
        this.closeButton = CloseButton;
    }

    /**
     * @return the commBits
     */
    public JComboBox<String> getCommBits() {
        // The RS-232 combos are read through these getters by enableTCPElements and
        // enableRS232Elements, so a replaced combo is the one those methods toggle.
        return commBits;
    }

    /**
     * @param commBits the commBits to set
     */
    public void setCommBits(JComboBox<String> commBits) {
        this.commBits = commBits;
    }

    /**
     * @return the commHandshake
     */
    public JComboBox<String> getCommHandshake() {
        // commHandshake is also protected, so subclasses may use the field directly instead of
        // this getter.
        return commHandshake;
    }

    /**
     * @param commHandshake the commHandshake to set
     */
    public void setCommHandshake(JComboBox<String> commHandshake) {
        this.commHandshake = commHandshake;
    }

    /**
     * @return the commParity
     */
    public JComboBox<String> getCommParity() {
        return commParity;
    }

    /**
     * @param commParity the commParity to set
     */
    public void setCommParity(JComboBox<String> commParity) {
        this.commParity = commParity;
    }

    /**
     * @return the commPort
     */
    public JComboBox<String> getCommPort() {
        // UpdateInstrument reads the port field directly, not through this getter, so after
        // setCommPort it saves the selection of the replacement combo.
        return commPort;
    }

    /**
     * @param commPort the commPort to set
     */
    public void setCommPort(JComboBox<String> commPort) {
        this.commPort = commPort;
    }

    /**
     * @return the commSpeed
     */
    public JComboBox<String> getCommSpeed() {
        return commSpeed;
    }

    /**
     * @param commSpeed the commSpeed to set
     */
    public void setCommSpeed(JComboBox<String> commSpeed) {
        this.commSpeed = commSpeed;
    }

    /**
     * @return the commStops
     */
    public JComboBox<String> getCommStops() {
        return commStops;
    }

    /**
     * @param commStops the commStops to set
     */
    public void setCommStops(JComboBox<String> commStops) {
        this.commStops = commStops;
    }

    /**
     * @return the commandTerminator
     */
    public JTextField getCommandTerminator() {
        // UpdateInstrument stores this field's text as-is, without trimming, so trailing spaces
        // are kept.
        return commandTerminator;
    }

    /**
     * @param commandTerminator the commandTerminator to set
     */
    public void setCommandTerminator(JTextField commandTerminator) {
        this.commandTerminator = commandTerminator;
    }

    /**
     * @return the CommandTerminatorLabel
     */
    public JLabel getCommandTerminatorLabel() {
        return CommandTerminatorLabel;
    }

    /**
     * @param CommandTerminatorLabel the CommandTerminatorLabel to set
     */
    public void setCommandTerminatorLabel(JLabel CommandTerminatorLabel) {
        this.CommandTerminatorLabel = CommandTerminatorLabel;
    }

    /**
     * @return the deleteButton
     */
    public JButton getDeleteButton() {
        return deleteButton;
    }

    /**
     * @param DeleteButton the deleteButton to set
     */
    public void setDeleteButton(JButton DeleteButton) {
        this.deleteButton = DeleteButton;
    }

    /**
     * @return the DescriptionLabel
     */
    public JLabel getDescriptionLabel() {
        return DescriptionLabel;
    }

    /**
     * @param DescriptionLabel the DescriptionLabel to set
     */
    public void setDescriptionLabel(JLabel DescriptionLabel) {
        this.DescriptionLabel = DescriptionLabel;
    }

    /**
     * @return the devicePort
     */
    public JTextField getDevicePort() {
        // Same field as getHostPort, so the TCP port field can be reached under both names.
        return devicePort;
    }

    /**
     * @param DevicePort the devicePort to set
     */
    public void setDevicePort(JTextField DevicePort) {
        this.devicePort = DevicePort;
    }

    /**
     * @return the goToLocal
     */
    public JTextField getGoToLocal() {
        // goToLocal holds the disengage string; PopulateInstrumentDialog fills it from
        // DisengageString.
        return goToLocal;
    }

    /**
     * @param GoToLocal the goToLocal to set
     */
    public void setGoToLocal(JTextField GoToLocal) {
        this.goToLocal = GoToLocal;
    }

    /**
     * @return the goToRemote
     */
    public JTextField getGoToRemote() {
        // goToRemote holds the engage string; PopulateInstrumentDialog fills it from EngageString.
        return goToRemote;
    }

    /**
     * @param GoToRemote the goToRemote to set
     */
    public void setGoToRemote(JTextField GoToRemote) {
        this.goToRemote = GoToRemote;
    }

    /**
     * @return the HostPort
     */
    public JTextField getHostPort() {
        // Alias of getDevicePort; both return the TCP port field.
        return devicePort;
    }

    /**
     * @param HostPort the HostPort to set
     */
    public void setHostPort(JTextField HostPort) {
        // Alias of setDevicePort; replacing the field through either setter changes what both
        // getters return.
        this.devicePort = HostPort;
    }

    /**
     * @return the ipAddr1
     */
    public JTextField getIPAddr1() {
        // enableTCPElements and enableRS232Elements use the four octet getters; the fields are
        // also protected.
        return ipAddr1;
    }

    /**
     * @param IPAddr1 the ipAddr1 to set
     */
    public void setIPAddr1(JTextField IPAddr1) {
        this.ipAddr1 = IPAddr1;
    }

    /**
     * @return the ipAddr2
     */
    public JTextField getIPAddr2() {
        return ipAddr2;
    }

    /**
     * @param IPAddr2 the ipAddr2 to set
     */
    public void setIPAddr2(JTextField IPAddr2) {
        this.ipAddr2 = IPAddr2;
    }

    /**
     * @return the ipAddr3
     */
    public JTextField getIPAddr3() {
        return ipAddr3;
    }

    /**
     * @param IPAddr3 the ipAddr3 to set
     */
    public void setIPAddr3(JTextField IPAddr3) {
        this.ipAddr3 = IPAddr3;
    }

    /**
     * @return the ipAddr4
     */
    public JTextField getIPAddr4() {
        return ipAddr4;
    }

    /**
     * @param IPAddr4 the ipAddr4 to set
     */
    public void setIPAddr4(JTextField IPAddr4) {
        this.ipAddr4 = IPAddr4;
    }

    /**
     * @return the instrumentDescription
     */
    public JTextArea getInstrumentDescription() {
        // Text read from this area keeps its real newlines; they become {LF} only in the ini file,
        // as PopulateInstrumentDialog shows when it reverses that.
        return instrumentDescription;
    }

    /**
     * @param InstrumentDescription the instrumentDescription to set
     */
    public void setInstrumentDescription(JTextArea InstrumentDescription) {
        this.instrumentDescription = InstrumentDescription;
    }

    /**
     * @return the instrumentName
     */
    public JTextField getInstrumentName() {
        // The name key listener calls this getter. After setInstrumentName, the listener stays on
        // the original field but checks the new field's text to decide whether Save is enabled.
        return instrumentName;
    }

    /**
     * @param InstrumentName the instrumentName to set
     */
    public void setInstrumentName(JTextField InstrumentName) {
        this.instrumentName = InstrumentName;
    }

    /**
     * @return the instrumentPaceValue
     */
    public JTextField getInstrumentPaceValue() {
        // The pace field carries a NumberVerifier set in initComponents, and a replacement field
        // does not.
        return instrumentPaceValue;
    }

    /**
     * @param InstrumentPaceValue the instrumentPaceValue to set
     */
    public void setInstrumentPaceValue(JTextField InstrumentPaceValue) {
        this.instrumentPaceValue = InstrumentPaceValue;
    }

    /**
     * @return the instrumentTimeOutValue
     */
    public JTextField getInstrumentTimeOutValue() {
        return instrumentTimeOutValue;
    }

    /**
     * @param InstrumentTimeOutValue the instrumentTimeOutValue to set
     */
    public void setInstrumentTimeOutValue(JTextField InstrumentTimeOutValue) {
        this.instrumentTimeOutValue = InstrumentTimeOutValue;
    }

    /**
     * @return the netmask1
     */
    public JTextField getNetmask1() {
        // These are the four netmask text fields. Their text is filled in the constructor from
        // ProgramOptions/IPNetmask and copied into instrument by UpdateInstrument.
        return netmask1;
    }

    /**
     * @param Netmask1 the netmask1 to set
     */
    public void setNetmask1(JTextField Netmask1) {
        this.netmask1 = Netmask1;
    }

    /**
     * @return the netmask2
     */
    public JTextField getNetmask2() {
        return netmask2;
    }

    /**
     * @param Netmask2 the netmask2 to set
     */
    public void setNetmask2(JTextField Netmask2) {
        this.netmask2 = Netmask2;
    }

    /**
     * @return the netmask3
     */
    public JTextField getNetmask3() {
        return netmask3;
    }

    /**
     * @param Netmask3 the netmask3 to set
     */
    public void setNetmask3(JTextField Netmask3) {
        this.netmask3 = Netmask3;
    }

    /**
     * @return the netmask4
     */
    public JTextField getNetmask4() {
        return netmask4;
    }

    /**
     * @param Netmask4 the netmask4 to set
     */
    public void setNetmask4(JTextField Netmask4) {
        this.netmask4 = Netmask4;
    }

    /**
     * @return the responseTerminator
     */
    public JTextField getResponseTerminator() {
        return responseTerminator;
    }

    /**
     * @param ResponseTerminator the responseTerminator to set
     */
    public void setResponseTerminator(JTextField ResponseTerminator) {
        this.responseTerminator = ResponseTerminator;
    }

    /**
     * @return the saveButton
     */
    public JButton getSaveButton() {
        // The name key listener calls getSaveButton on every key release, so a replaced button is
        // the one it enables.
        return saveButton;
    }

    /**
     * @param SaveButton the saveButton to set
     */
    public void setSaveButton(JButton SaveButton) {
        this.saveButton = SaveButton;
    }

    /**
     * @return the StopsLabel
     */
    public JLabel getStopsLabel() {
        // Used, like getBitsLabel, by the two link-toggle methods to switch the Stops label.
        return StopsLabel;
    }

    /**
     * @param StopsLabel the StopsLabel to set
     */
    public void setStopsLabel(JLabel StopsLabel) {
        this.StopsLabel = StopsLabel;
    }

    /**
     * @return the useDisengageString
     */
    public JCheckBox getUseDisengageString() {
        return useDisengageString;
    }

    /**
     * @param UseDisengageString the useDisengageString to set
     */
    public void setUseDisengageString(JCheckBox UseDisengageString) {
        this.useDisengageString = UseDisengageString;
    }

    /**
     * @return the useEngageString
     */
    public JCheckBox getUseEngageString() {
        return useEngageString;
    }

    /**
     * @param UseEngageString the useEngageString to set
     */
    public void setUseEngageString(JCheckBox UseEngageString) {
        this.useEngageString = UseEngageString;
    }

    /**
     * @return the useIEEE488
     */
    public JCheckBox getUseIEEE488() {
        return useIEEE488;
    }

    /**
     * @param UseIEEE488 the useIEEE488 to set
     */
    public void setUseIEEE488(JCheckBox UseIEEE488) {
        this.useIEEE488 = UseIEEE488;
    }

    /**
     * @return the useRS232
     */
    public JRadioButton getUseRS232() {
        // The RS-232 radio button. Its selection is saved as UseRS232 "1" or "0" and restored from
        // the same key.
        return useRS232;
    }

    /**
     * @param UseRS232 the useRS232 to set
     */
    public void setUseRS232(JRadioButton UseRS232) {
        this.useRS232 = UseRS232;
    }

    /**
     * @return the useTCP
     */
    public JRadioButton getUseTCP() {
        // The TCP/IP radio button. Its selection is saved as UseTCP "1" or "0", and loading it is
        // overridden when RS-232 is also flagged.
        return useTCP;
    }

    /**
     * @param UseTCP the useTCP to set
     */
    public void setUseTCP(JRadioButton UseTCP) {
        this.useTCP = UseTCP;
    }

    /**
     * @return the buttonGroup1
     */
    public ButtonGroup getButtonGroup1() {
        // The group that keeps useTCP and useRS232 mutually exclusive.
        return buttonGroup1;
    }

    /**
     * @param buttonGroup1 the buttonGroup1 to set
     */
    public void setButtonGroup1(ButtonGroup buttonGroup1) {
        this.buttonGroup1 = buttonGroup1;
    }

    /**
     * @return the jPanel1
     */
    public JPanel getjPanel1() {
        // Panel holding the pace, timeout, engage, disengage and terminator controls.
        return jPanel1;
    }

    /**
     * @param jPanel1 the jPanel1 to set
     */
    public void setjPanel1(JPanel jPanel1) {
        this.jPanel1 = jPanel1;
    }

    /**
     * @return the jPanel4
     */
    public JPanel getjPanel4() {
        // Panel holding the TCP/IP address, netmask and port controls.
        return jPanel4;
    }

    /**
     * @param jPanel4 the jPanel4 to set
     */
    public void setjPanel4(JPanel jPanel4) {
        this.jPanel4 = jPanel4;
    }

    /**
     * @return the jPanel5
     */
    public JPanel getjPanel5() {
        // Panel holding the RS-232 port, speed, bits, stops, parity and flow controls.
        return jPanel5;
    }

    /**
     * @param jPanel5 the jPanel5 to set
     */
    public void setjPanel5(JPanel jPanel5) {
        this.jPanel5 = jPanel5;
    }

    /**
     * @return the jScrollPane1
     */
    public JScrollPane getjScrollPane1() {
        // Scroll pane whose viewport shows the description text area.
        return jScrollPane1;
    }

    /**
     * @param jScrollPane1 the jScrollPane1 to set
     */
    public void setjScrollPane1(JScrollPane jScrollPane1) {
        // Replacing the scroll pane does not move the description text area into the new one, and
        // the new pane is not placed in the dialog.
        this.jScrollPane1 = jScrollPane1;
    }
}
