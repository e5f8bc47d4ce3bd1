/*
 * Builds a modeless settings form from the values in Main.NordadexConfig and writes edited values
 * back when Save is pressed. The constructor places every component at absolute positions, with x
 * and y as a cursor that header and row move on, so the order of the calls sets the layout. Each
 * row is recorded in fields under "Section/Key". saveButtonActionPerformed walks fields in that
 * same order, turns each row back into one string, updates or removes the key and stores the file.
 * Save, Close and the window's close box all end in closeDialog.
 */
package nordadex;

import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Config dialog: shows and edits the settings in nordadex.ini.
 */
public class ConfigDialog extends JDialog {

    /**
     * Insertion order is kept so Save visits keys in the order they were built. A section or key
     * must contain no "/", because Save splits the map key on it to get both parts back.
     */
    private final Map<String, JComponent[]> fields = new LinkedHashMap<>();   // "Section/Key" -> its field(s)
    private int x = 20;     // left edge of the column being built
    private int y = 20;     // top of the next row

    public ConfigDialog(JFrame parent) {
        super(parent, false);
        setIconImages(Main.getIcons());
        setTitle("Configuration");
        // The frame's close box is routed through closeDialog, so Main.dialogActive is cleared and
        // the menus come back, rather than the window only being disposed.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closeDialog();
            }
        });
        getContentPane().setLayout(null);

        header("Script defaults");
        text("ScriptDefaults", "FilePath", "Script folder", null);
        check("ScriptDefaults", "AddInfoHeader", "Add information header");
        check("ScriptDefaults", "CommentCommands", "Comment COMMAND calls");
        check("ScriptDefaults", "SaveTraceFile", "Save trace file");
        check("ScriptDefaults", "SaveResultsFile", "Save results file");
        check("ScriptDefaults", "TimeStampFileNames", "Time-stamp file names");
        // This adds an extra gap before the second section. The left column's rows end at y = 230
        // (header at 20, then six rows of 30 from 50), so the next header sits at 242.
        y += 12;
        header("Instrument defaults");
        text("InstrumentDefaults", "PaceValue", "Default Pace", new NumberVerifier(this));
        text("InstrumentDefaults", "TimeoutValue", "Default Timeout", new NumberVerifier(this));
        check("InstrumentDefaults", "IncludeIEEE-488", "Include IEEE-488");

        x = 400;
        y = 20;
        header("Program options");
        text("ProgramOptions", "TransmitTimeout", "Transmit timeout", new NumberVerifier(this));
        address("ProgramOptions", "HostIPAddress", "Host IP address");
        address("ProgramOptions", "IPNetmask", "IP netmask");
        text("ProgramOptions", "Ports", "Serial ports", null);
        text("ProgramOptions", "PortSpeed", "Port speeds", null);
        text("ProgramOptions", "Bits", "Data bits", null);
        text("ProgramOptions", "Stops", "Stop bits", null);
        text("ProgramOptions", "Parity", "Parity", null);
        text("ProgramOptions", "Handshake", "Handshakes", null);

        JButton saveButton = button("Save");
        saveButton.addActionListener(evt -> saveButtonActionPerformed());
        saveButton.setBounds(540, 360, 100, 30);
        JButton closeButton = button("Close");
        closeButton.addActionListener(evt -> closeDialog());
        // The focused field's verifier is not run when Close takes focus, so an invalid entry
        // cannot hold the dialog open.
        closeButton.setVerifyInputWhenFocusTarget(false);    // Close needs no valid entry
        closeButton.setBounds(650, 360, 100, 30);

        setSize(780, 440);
        setResizable(false);
        setLocationRelativeTo(null);
        setVisible(true);
    }

    // a bold section title
    private void header(String title) {
        JLabel label = new JLabel(title);
        label.setFont(new Font("Ubuntu Mono", 1, 16)); // NOI18N
        getContentPane().add(label);
        label.setBounds(x, y, 300, 24);
        y += 30;
    }

    // a labelled row holding the field(s) of one key
    private void row(String section, String key, String name, JComponent... row) {
        JLabel label = new JLabel(name);
        label.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        getContentPane().add(label);
        label.setBounds(x, y, 170, 24);
        for (int i = 0; i < row.length; i++) {
            // Every field of the row gets the row's label as its component name. Gui.named finds
            // fields by that name, and for an address the first octet is the one found.
            row[i].setName(name);
            row[i].setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
            getContentPane().add(row[i]);
            // A single field is 180 pixels wide. Several fields (an address) are 40 wide at steps
            // of 46, so with x = 400 the octets start at 570, 616, 662 and 708, leaving a 6-pixel
            // gap between them.
            row[i].setBounds(x + 170 + (row.length > 1 ? i * 46 : 0), y, row.length > 1 ? 40 : 180, 24);
        }
        fields.put(section + "/" + key, row);
        y += 30;
    }

    private void text(String section, String key, String name, InputVerifier verifier) {
        JTextField field = new JTextField(value(section, key));
        field.setInputVerifier(verifier);
        row(section, key, name, field);
    }

    private void check(String section, String key, String name) {
        JCheckBox box = new JCheckBox();
        // Only the exact text "1" ticks the box; a missing key reads as "" and leaves it clear.
        box.setSelected("1".equals(value(section, key)));
        row(section, key, name, box);
    }

    // four octet fields of an IP address
    private void address(String section, String key, String name) {
        String[] octets = value(section, key).split("\\.");
        JTextField[] row = new JTextField[4];
        for (int i = 0; i < row.length; i++) {
            row[i] = new JTextField(i < octets.length ? octets[i] : "");
            row[i].setInputVerifier(new OctetVerifier(this));
        }
        row(section, key, name, row);
    }

    private String value(String section, String key) {
        String value = Main.NordadexConfig.get(section, key);
        return value != null ? value : "";
    }

    private JButton button(String word) {
        JButton button = new JButton();
        button.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-" + word + "-100x30-up.png"))); // NOI18N
        button.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-" + word + "-100x30-down.png"))); // NOI18N
        button.setBorder(null);
        button.setFocusPainted(false);
        getContentPane().add(button);
        return button;
    }

    // puts the fields into the settings and stores them in nordadex.ini
    private void saveButtonActionPerformed() {
        for (Map.Entry<String, JComponent[]> entry : fields.entrySet()) {
            String[] name = entry.getKey().split("/");
            JComponent[] row = entry.getValue();
            String value;
            // Rows are told apart by their first field. A check box saves "1" or "0", several text
            // fields are joined as an address, and a single field is taken trimmed.
            if (row[0] instanceof JCheckBox) {
                value = ((JCheckBox) row[0]).isSelected() ? "1" : "0";
            } else if (row.length > 1) {
                value = String.format("%s.%s.%s.%s", ((JTextField) row[0]).getText().trim(), ((JTextField) row[1]).getText().trim(),
                        ((JTextField) row[2]).getText().trim(), ((JTextField) row[3]).getText().trim());
                // Four empty octets join to "...", which counts as no address. A partly filled
                // address such as "10.0.." is kept as typed.
                value = value.equals("...") ? "" : value;
            } else {
                value = ((JTextField) row[0]).getText().trim();
            }
            // An empty value removes the key instead of storing an empty entry, so a cleared field
            // reads back as absent.
            if (value.isEmpty()) {
                Main.NordadexConfig.remove(name[0], name[1]);
            } else {
                Main.NordadexConfig.put(name[0], name[1], value);
            }
        }
        try {
            // The in-memory settings are already changed at this point. If storing fails, the
            // message is shown and the dialog stays open with the new values still in
            // Main.NordadexConfig.
            Main.NordadexConfig.store();
            closeDialog();
        } catch (IOException ex) {
            new AcknowledgementDialog("Error", String.format("Unable to save %s\n%s", Main.NordadexIni, ex.getMessage())).getSelection();
        }
    }

    private void closeDialog() {
        Main.dialogActive = null;
        Main.enableMainMenus();
        dispose();
    }
}
