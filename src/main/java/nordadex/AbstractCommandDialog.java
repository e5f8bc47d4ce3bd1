/*
 * Provides a Swing dialog for browsing, editing, saving and deleting instrument commands stored as
 * sections of INI files in Main.dataDirectory. The constructor fills the instrument combo box from
 * the file names in that directory. Picking an instrument loads its command sections into the
 * alias combo box, and picking an alias loads that command into the form. The field command is the
 * working buffer: updateCommand copies the on-screen values into it before a save or a close. The
 * string field mode is compared with "New" in several handlers and switches to "edit" after a
 * successful save, so it decides which defaults and checkbox states apply.
 */
package nordadex;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.ini4j.Profile;
import org.ini4j.Wini;

/**
 * Dialog whose layout comes from initComponents and whose behaviour comes from the event handlers
 * below; the constructor builds, wires and shows it in one call.
 */
public class AbstractCommandDialog extends JDialog {

    /**
     * Working buffer that updateCommand writes into and saveButtonActionPerformed saves; after a
     * successful save it is replaced by a Command built from the selected instrument and alias.
     */
    protected Command command;
    /**
     * Must hold a value before any handler that calls mode.equals runs; "New" enables instrument
     * defaults and forced unterminated ticking, and a save sets it to "edit".
     */
    protected String mode;   // Editing data, or storing new command
    
    /**
     * Tooltip strings kept index for index with the items of the combo box whose renderer holds
     * this list, so a failed load adds "" rather than skipping an entry.
     */
    private List<String> tooltips = new ArrayList<String>();
    /**
     * The one item listener currently attached to commandAliasCombo, kept so the next instrument
     * selection can detach it before attaching a fresh one.
     */
    private ItemListener commandListener;

    /**
     * Creates new command dialog
     */
    public AbstractCommandDialog() {
        
        // Components must exist before any of the wiring below touches them.
        initComponents();

        setIconImages(Main.getIcons());

        // Reused for each instrument file read while building tooltips; only the description is
        // kept.
        Instrument instrument = null;
        
        // Prevent window close
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

        // Handle window closer icon
        addWindowListener(new WindowAdapter() {
            // The close icon goes through closeDialog so the buffer is updated and the main menus
            // are re-enabled, as with the Close button.
            @Override
            public void windowClosing(WindowEvent e) {
                // Because the default close operation is DO_NOTHING_ON_CLOSE, this call is the
                // only thing that disposes the window from the title bar.
                closeDialog();
            }
        });

        // Initialise instrument
        instrumentName.setEnabled(false);
        
        // Populate menu from 'data' directory
        List<String> instrumentList = new ArrayList<String>();
        // Every regular file here is treated as an instrument, and its name minus ".ini" becomes
        // the combo entry.
        File dataDirectory = new File(Main.dataDirectory);
        // Directory entries in no fixed order, hence the sort below.
        File[] instruments = dataDirectory.listFiles();
        
        // Subdirectories are skipped by the isFile test, so only plain files reach the list.
        for (int i = 0; i < instruments.length; i++) {
            // String.replace removes every ".ini" occurrence, so "meter.ini" becomes "meter"; a
            // file without that suffix keeps its full name.
            if (instruments[i].isFile()) {
                
                // TODO: check file type
                instrumentList.add(instruments[i].getName().replace(".ini", ""));

            }
        }

        // Sort array
        Collections.sort(instrumentList, new Comparator<String>() {
            // Plain String.compareTo ordering is case-sensitive, so "Zeta" sorts before "alpha".
            @Override
            public int compare(String s1, String s2) {
                // Same natural String order as Collections.sort would apply without a comparator.
                return s1.compareTo(s2);
            }
        });
        
        // Create a renderer
        ComboboxToolTipRenderer instrumentRenderer = new ComboboxToolTipRenderer();
        // The renderer shows the tooltip at the same index as the hovered item, which is why
        // tooltips must stay aligned with the items.
        instrumentName.setRenderer(instrumentRenderer);
        
        // Add items to combo-box
        for (String item : instrumentList) {
            // instrumentName is disabled here, so the SELECTED event fired when the first item is
            // added skips the file loading in InstrumentSelectedHandler.
            instrumentName.addItem(item);
            
            // Retrieve instrument description
            try {
                // A full Instrument is built only to read its description for the tooltip.
                instrument = new Instrument(item);
                // Wrapping in html lets the tooltip show several lines; "Volt meter\nDC" becomes
                // "<html>Volt meter<br/>DC</html>".
                tooltips.add(String.format("<html>%s</html>", instrument.getInstrumentDescription().replace("\n", "<br/>"), item));
            } catch (IOException ex) {
                // A read failure is reported and the loop continues, so one bad file does not stop
                // the other instruments being listed.
                new AcknowledgementDialog("Error", String.format("Unexpected error reading %s.ini.\n%s", item, ex.getMessage())).getSelection();
                // Empty placeholder keeps tooltip indices matched to combo items after a failure.
                tooltips.add("");
            }
        }
        
        // Assign tooltips
        instrumentRenderer.setTooltips(tooltips);
        
        // Ensure no instrument selected
        instrumentName.setSelectedIndex(-1);
        // Enabled only after the list and tooltips are in place and the selection is cleared, so
        // from now on a user selection loads the instrument file.
        instrumentName.setEnabled(true);

        // Enable description editing
        commandDescription.setEnabled(true);

        // Handle non-numeric data
        commandPaceValue.setInputVerifier(new NumberVerifier(this));
        // Both number fields check their input with NumberVerifier, which receives this dialog.
        commandTimeOutValue.setInputVerifier(new NumberVerifier(this));
        // Cancel and Close need no valid entry
        cancelButton.setVerifyInputWhenFocusTarget(false);
        // Without these two lines, an invalid pace or timeout value would hold focus and block the
        // user from cancelling or closing.
        closeButton.setVerifyInputWhenFocusTarget(false);
        
        // Fresh, empty buffer; it stays so until updateCommand fills it.
        command = new Command();
        // The command listing stays disabled until an instrument is chosen; this also undoes the
        // enabling done by InstrumentSelectedHandler when the first instrument item was added
        // during start-up.
        commandAliasCombo.setEnabled(false);

        // Set the dialog title
        this.setTitle("Edit command");

        // Centre main
        setLocationRelativeTo(this);

        // Keeps the dialog from floating over other windows.
        setAlwaysOnTop(false);

        // The alias text field uses a MaxLengthTextDocument as its document model.
        MaxLengthTextDocument maxLength = new MaxLengthTextDocument();
        // Set after initComponents, so this document replaces the one the field was created with.
        commandAlias.setDocument(maxLength);

        // Shown last, after every listener, renderer and verifier has been set up.
        setVisible(true);
        
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The two radio buttons are added to this group further down, so choosing pace clears
        // timeout and vice versa.
        buttonGroup1 = new javax.swing.ButtonGroup();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        commandPaceValue = new javax.swing.JTextField();
        commandTimeOutValue = new javax.swing.JTextField();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        closeButton = new javax.swing.JButton();
        instrumentName = new javax.swing.JComboBox<String>();
        useCommandPace = new javax.swing.JRadioButton();
        useCommandTimeOut = new javax.swing.JRadioButton();
        CommandStringScrollPane = new javax.swing.JScrollPane();
        commandString = new javax.swing.JTextArea();
        commandAliasCombo = new javax.swing.JComboBox<String>();
        deleteButton = new javax.swing.JButton();
        jLabel8 = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        commandAlias = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        commandDescription = new javax.swing.JTextArea();
        unterminatedResponseLabel = new javax.swing.JLabel();
        unterminatedResponse = new javax.swing.JCheckBox();

        // Also set in the constructor; closing is routed through closeDialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // Minimum, maximum and size are all 490 by 595, so the dialog keeps one fixed size.
        setMaximumSize(new java.awt.Dimension(490, 595));
        setMinimumSize(new java.awt.Dimension(490, 595));
        setModalExclusionType(null);
        setSize(new java.awt.Dimension(490, 595));
        // Null layout: every component below is placed by its own setBounds call.
        getContentPane().setLayout(null);

        jLabel1.setFont(new java.awt.Font("Ubuntu Mono", 1, 14));
        jLabel1.setText("Instrument");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(20, 20, 86, 24);

        jLabel2.setFont(new java.awt.Font("Ubuntu Mono", 1, 14));
        jLabel2.setText("Command alias");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(20, 52, 118, 24);

        jLabel3.setFont(new java.awt.Font("Ubuntu Mono", 1, 14));
        jLabel3.setText("Description");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(20, 90, 90, 24);

        jLabel4.setFont(new java.awt.Font("Ubuntu Mono", 1, 14));
        jLabel4.setText("Command string");
        getContentPane().add(jLabel4);
        jLabel4.setBounds(20, 182, 129, 24);

        jLabel5.setFont(new java.awt.Font("Ubuntu Mono", 1, 14));
        jLabel5.setText("Command pace");
        getContentPane().add(jLabel5);
        jLabel5.setBounds(20, 430, 121, 24);

        jLabel6.setFont(new java.awt.Font("Ubuntu Mono", 1, 14));
        jLabel6.setText("Response timeout");
        getContentPane().add(jLabel6);
        jLabel6.setBounds(20, 463, 113, 24);

        commandPaceValue.setFont(new java.awt.Font("Ubuntu Mono", 0, 14));
        // Per the tooltip, pace accepts 0 to 999999 seconds, while the timeout below accepts 1 to
        // 999999.
        commandPaceValue.setToolTipText("<html>Wait in seconds after executing this command.<br/>Overrides instrument default.<br/>Decimal number 0 to 999999</html>");
        commandPaceValue.setEnabled(false);
        commandPaceValue.setInputVerifier(new NumberVerifier(this));
        // The component name doubles as the label used in error messages built from getName.
        commandPaceValue.setName("Default Pace"); // NOI18N
        getContentPane().add(commandPaceValue);
        commandPaceValue.setBounds(166, 430, 60, 24);

        commandTimeOutValue.setFont(new java.awt.Font("Ubuntu Mono", 0, 14));
        commandTimeOutValue.setToolTipText("<html>Maximum wait in seconds for response to this command.<br/>Overrides instrument default.<br/>Decimal number 1 to 999999</html>");
        commandTimeOutValue.setEnabled(false);
        commandTimeOutValue.setInputVerifier(new NumberVerifier(this));
        // "Timeout" is the text that appears in the save error messages, for example "Timeout may
        // not be zero.".
        commandTimeOutValue.setName("Timeout"); // NOI18N
        getContentPane().add(commandTimeOutValue);
        commandTimeOutValue.setBounds(166, 464, 60, 24);

        saveButton.setFont(new java.awt.Font("Ubuntu Mono", 1, 14));
        saveButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-Save-100x30-up.png"))); // NOI18N
        saveButton.setToolTipText("");
        saveButton.setBorder(null);
        saveButton.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-Save-100x30-dis.png"))); // NOI18N
        // Save starts disabled and is enabled by populateCommand once a command has loaded.
        saveButton.setEnabled(false);
        saveButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        saveButton.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-Save-100x30-down.png"))); // NOI18N
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        getContentPane().add(saveButton);
        saveButton.setBounds(250, 525, 100, 30);

        cancelButton.setFont(new java.awt.Font("Ubuntu Mono", 1, 14));
        cancelButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-Cancel-100x30-up.png"))); // NOI18N
        cancelButton.setBorder(null);
        cancelButton.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-Cancel-100x30-dis.png"))); // NOI18N
        // Cancel starts disabled; nothing in this class enables it.
        cancelButton.setEnabled(false);
        cancelButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        cancelButton.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-Cancel-100x30-down.png"))); // NOI18N
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        getContentPane().add(cancelButton);
        cancelButton.setBounds(140, 525, 100, 30);

        closeButton.setFont(new java.awt.Font("Ubuntu Mono", 1, 14));
        closeButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-Close-100x30-up.png"))); // NOI18N
        closeButton.setBorder(null);
        closeButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        closeButton.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-Close-100x30-down.png"))); // NOI18N
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });
        getContentPane().add(closeButton);
        closeButton.setBounds(360, 525, 100, 30);

        instrumentName.setFont(new java.awt.Font("Ubuntu Mono", 0, 14));
        // At most six instruments are shown before the list scrolls.
        instrumentName.setMaximumRowCount(6);
        instrumentName.setMaximumSize(new java.awt.Dimension(310, 24));
        instrumentName.setMinimumSize(new java.awt.Dimension(310, 24));
        instrumentName.setPreferredSize(new java.awt.Dimension(310, 24));
        instrumentName.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                // Fires for both the deselection of the old item and the selection of the new one;
                // the handler acts only on SELECTED.
                InstrumentSelectedHandler(evt);
            }
        });
        getContentPane().add(instrumentName);
        instrumentName.setBounds(137, 20, 320, 24);

        // Pace and timeout form one exclusive pair through buttonGroup1.
        buttonGroup1.add(useCommandPace);
        useCommandPace.setMargin(new java.awt.Insets(2, 0, 2, 2));
        useCommandPace.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                useCommandPaceActionPerformed(evt);
            }
        });
        getContentPane().add(useCommandPace);
        // The radio button sits just left of its value field at x 166.
        useCommandPace.setBounds(143, 432, 19, 21);

        buttonGroup1.add(useCommandTimeOut);
        useCommandTimeOut.setMargin(new java.awt.Insets(2, 0, 2, 2));
        useCommandTimeOut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                useCommandTimeOutActionPerformed(evt);
            }
        });
        getContentPane().add(useCommandTimeOut);
        useCommandTimeOut.setBounds(143, 465, 19, 21);

        commandString.setColumns(20);
        commandString.setFont(new java.awt.Font("Ubuntu Mono", 0, 14));
        commandString.setLineWrap(true);
        commandString.setRows(5);
        // The command string is entered without the instrument's terminator, which is kept in the
        // instrument file instead.
        commandString.setToolTipText("<html>Exact byte sequence of command string.<br>Do not include instrument-specific command terminator</html>");
        commandString.setMaximumSize(new java.awt.Dimension(140, 75));
        commandString.setMinimumSize(new java.awt.Dimension(140, 75));
        CommandStringScrollPane.setViewportView(commandString);

        getContentPane().add(CommandStringScrollPane);
        // The text area scrolls inside a 322 by 240 pane, so long command strings stay editable.
        CommandStringScrollPane.setBounds(137, 180, 322, 240);

        commandAliasCombo.setFont(new java.awt.Font("Ubuntu Mono", 0, 14));
        commandAliasCombo.setMaximumRowCount(6);
        // Disabled until an instrument is selected; populateCommand checks this flag before
        // loading anything.
        commandAliasCombo.setEnabled(false);
        commandAliasCombo.setMaximumSize(new java.awt.Dimension(320, 24));
        commandAliasCombo.setMinimumSize(new java.awt.Dimension(320, 24));
        commandAliasCombo.setPreferredSize(new java.awt.Dimension(320, 24));
        // The prototype value sizes the list cells without measuring every alias.
        commandAliasCombo.setPrototypeDisplayValue("aaaaaaaaaaaaaaaaaaaaaaaaaaa");
        getContentPane().add(commandAliasCombo);
        // Same bounds as the commandAlias text field below, so the two occupy the same spot on
        // screen.
        commandAliasCombo.setBounds(137, 54, 320, 24);

        deleteButton.setFont(new java.awt.Font("Ubuntu Mono", 1, 14));
        deleteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-Delete-100x30-up.png"))); // NOI18N
        deleteButton.setBorder(null);
        deleteButton.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-Delete-100x30-dis.png"))); // NOI18N
        // Delete starts disabled and is enabled only after a command has loaded in
        // populateCommand.
        deleteButton.setEnabled(false);
        deleteButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        deleteButton.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-Delete-100x30-down.png"))); // NOI18N
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });
        getContentPane().add(deleteButton);
        deleteButton.setBounds(20, 525, 100, 30);

        jLabel8.setFont(new java.awt.Font("Ubuntu Mono", 1, 14));
        jLabel8.setText("Seconds");
        getContentPane().add(jLabel8);
        jLabel8.setBounds(236, 434, 68, 17);

        jLabel9.setFont(new java.awt.Font("Ubuntu Mono", 1, 14));
        jLabel9.setText("Seconds");
        getContentPane().add(jLabel9);
        jLabel9.setBounds(236, 467, 68, 17);

        commandAlias.setFont(new java.awt.Font("Ubuntu Mono", 0, 14));
        // Free-text alias; updateCommand reads it, trimmed, when the alias combo has no selection.
        commandAlias.setToolTipText("<html>Unique name for new command.<br/>May contain spaces</html>");
        getContentPane().add(commandAlias);
        // Shares its bounds with commandAliasCombo.
        commandAlias.setBounds(137, 54, 320, 24);

        jScrollPane1.setFont(new java.awt.Font("Ubuntu Mono", 0, 14));
        jScrollPane1.setMaximumSize(new java.awt.Dimension(322, 75));
        jScrollPane1.setMinimumSize(new java.awt.Dimension(322, 75));
        jScrollPane1.setPreferredSize(new java.awt.Dimension(322, 75));

        commandDescription.setColumns(20);
        commandDescription.setFont(new java.awt.Font("Ubuntu Mono", 0, 14));
        commandDescription.setLineWrap(true);
        commandDescription.setRows(4);
        commandDescription.setTabSize(4);
        // Word wrapping keeps long descriptions readable in the 75 pixel high pane.
        commandDescription.setWrapStyleWord(true);
        commandDescription.setMaximumSize(new java.awt.Dimension(140, 75));
        commandDescription.setMinimumSize(new java.awt.Dimension(140, 75));
        jScrollPane1.setViewportView(commandDescription);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(137, 90, 322, 75);

        unterminatedResponseLabel.setFont(new java.awt.Font("Ubuntu Mono", 1, 14));
        unterminatedResponseLabel.setText("Unterminated response");
        unterminatedResponseLabel.setPreferredSize(new java.awt.Dimension(155, 15));
        getContentPane().add(unterminatedResponseLabel);
        // The label sits left of the checkbox at x 211.
        unterminatedResponseLabel.setBounds(20, 495, 190, 15);

        unterminatedResponse.setMargin(new java.awt.Insets(2, 0, 2, 0));
        getContentPane().add(unterminatedResponse);
        unterminatedResponse.setBounds(211, 493, 17, 21);

        // With a null layout, pack mainly fixes the window size here, within the 490 by 595 bounds
        // set above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Close first runs closeDialog, which updates the buffer and disposes the window.
     */
    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeButtonActionPerformed

        closeDialog();

        // Clears Main.dialogActive and re-enables the main menus after the dialog is disposed.
        Main.dialogActive = null;
        Main.enableMainMenus();

    }//GEN-LAST:event_closeButtonActionPerformed

    /**
     * Copies the form into the buffer, checks the timeout rule, then saves and reloads the saved
     * command.
     */
    private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed

        // Populate command storage
        updateCommand();

        // Save to file
        try {

            // Short-circuit: with pace selected the timeout text is never parsed. With timeout in
            // use, "0" gives the zero error, "abc" or "" throws NumberFormatException and gives
            // the digits error, and "5" saves.
            if (useCommandPace.isSelected() || Integer.parseInt(commandTimeOutValue.getText()) > 0) {
                // mode is passed so the save can tell a new command from an edited one.
                command.save(this, mode);
                // The buffer is rebuilt from the instrument and alias selected in the combo boxes,
                // so later saves start from what was stored.
                command = new Command((String) instrumentName.getSelectedItem(), (String) commandAliasCombo.getSelectedItem());
                // After the first successful save, later saves act on the stored command.
                mode = "edit"; // Now editing command
            } else {
                // The message text comes from the field name, so renaming the component changes
                // the wording.
                new AcknowledgementDialog("Error", String.format("%s may not be zero.", commandTimeOutValue.getName())).getSelection();
            }

        } catch (IOException ex) {
            // An IOException from the save or the reload is reported, and mode and the buffer keep
            // their previous values.
            new AcknowledgementDialog("Error", String.format("Unexpected error during Save.\n%s", ex.getMessage())).getSelection();
        } catch (NumberFormatException ex) {
            // Integer.parseInt accepts only whole numbers, so even "1.5" gives this error.
            new AcknowledgementDialog("Error", String.format("%s must contain 1 to 6 numeric digits.", commandTimeOutValue.getName())).getSelection();
        }

    }//GEN-LAST:event_saveButtonActionPerformed

    /**
     * Discards edits by reloading the selected command into the form; does nothing when no alias
     * is selected.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // Rebuilds the form from a new Command for the selected instrument and alias.
        populateCommand();
    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * Removes the selected alias section from the instrument file after a Yes answer, then clears
     * the form either way.
     */
    private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteButtonActionPerformed

        // The whole instrument file is read, edited in memory and written back.
        Wini instrument = null;

        // Confirm deletion
        String message = String.format("Are you sure you want to delete '%s'?\nThis action cannot be reversed.", commandAliasCombo.getSelectedItem());
        // Only the YES_OPTION answer counts as confirmation; any other answer falls through to the
        // reset below.
        boolean choice = new YesNoDialog("Warning!", message).getSelection() == JOptionPane.YES_OPTION;

        // Delete the selected command
        if (choice) {

            // Locate the instrument file
            File file = new File(Main.dataDirectory + File.separator + instrumentName.getSelectedItem() + ".ini");
            // A read, remove or store failure leaves the combo box and form unchanged apart from
            // the reset after this block.
            try {

                // Open the instrument
                instrument = new Wini(file);

                // Remove the command
                instrument.remove(instrument.get(commandAliasCombo.getSelectedItem()));

                // Save the instrument
                instrument.store(file);

                // Remove from combo-box
                commandAliasCombo.removeItem(commandAliasCombo.getSelectedItem());

                // Clear display panels
                commandDescription.setText("");
                // Left enabled so a new description can be typed straight away.
                commandDescription.setEnabled(true);

                commandString.setText("");

                // Both radio buttons are cleared.
                useCommandPace.setSelected(false);
                commandPaceValue.setText("");

                useCommandTimeOut.setSelected(false);
                commandTimeOutValue.setText("");

                unterminatedResponse.setSelected(false);
                // The label is disabled along with clearing the checkbox.
                unterminatedResponseLabel.setEnabled(false);

            } catch (IOException ex) {
                // The file that failed is named by the instrument entry.
                new AcknowledgementDialog("Error", String.format("Unexpected error deleting %s.\n%s", instrumentName.getSelectedItem(), ex.getMessage())).getSelection();
            }

        }

        // Runs whether or not the user confirmed, so Delete and Save stay off until another
        // command is picked.
        deleteButton.setEnabled(false);
        // A new command load in populateCommand is what enables them again.
        saveButton.setEnabled(false);

        // Remove selection
        commandAliasCombo.setSelectedIndex(-1);

    }//GEN-LAST:event_deleteButtonActionPerformed

    /**
     * Switches the form to timeout mode and sets the unterminated checkbox from the instrument's
     * ResponseTerminator setting.
     */
    private void useCommandTimeOutActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_useCommandTimeOutActionPerformed

        // Only one of the two value fields is editable at a time.
        commandTimeOutValue.setEnabled(true);
        commandPaceValue.setEnabled(false);

        // Open the instrument.ini file (selected in the combo-box)
        Wini instrument = null;
        // The instrument file is reread on each click so the terminator check uses the stored
        // setting.
        try {
            // Path built as dataDirectory, separator, selected instrument name and ".ini".
            instrument = new Wini(new File(Main.dataDirectory + File.separator + instrumentName.getSelectedItem() + ".ini"));
        } catch (IOException ex) {
            new AcknowledgementDialog("Error", String.format("Unexpected error reading %s.ini.\n%s", instrumentName.getSelectedItem(), ex.getMessage())).getSelection();
            // On a read error the value fields are already switched but the checkbox is left as it
            // was.
            return;
        }

        // If the instrument is unterminated, select the checkbox
        if (instrument.get("Instrument", "ResponseTerminator") != null
                && instrument.get("Instrument", "ResponseTerminator").length() != 0) {

            // Not an unterminated response
            if (mode.equals("New")) {
                // A non-empty terminator makes the checkbox user-editable in both modes.
                unterminatedResponse.setEnabled(true);
            } else {
                // Same as the "New" branch.
                unterminatedResponse.setEnabled(true);
            }
        } else {
            // A missing or empty ResponseTerminator means every response is unterminated.
            if (mode.equals("New")) {
                // In "New" mode the box is also ticked; in other modes its tick is left as loaded.
                unterminatedResponse.setEnabled(false);
                // Ticked so a new command inherits the instrument's unterminated behaviour.
                unterminatedResponse.setSelected(true);
            } else {
                // Greyed out, with its current tick kept.
                unterminatedResponse.setEnabled(false);
            }
        }

    }//GEN-LAST:event_useCommandTimeOutActionPerformed

    /**
     * Switches to pace mode; the unterminated option is greyed out whenever pace is chosen.
     */
    private void useCommandPaceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_useCommandPaceActionPerformed

        // Pace and timeout fields swap their enabled state.
        commandPaceValue.setEnabled(true);
        commandTimeOutValue.setEnabled(false);

        // Its tick is kept, so updateCommand still saves whatever state it had.
        unterminatedResponse.setEnabled(false);

    }//GEN-LAST:event_useCommandPaceActionPerformed

    /**
     * Resets the form for a newly selected instrument, loads its command aliases with tooltips,
     * and rewires the alias listener.
     */
    private void InstrumentSelectedHandler(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_InstrumentSelectedHandler

        // JComboBox fires DESELECTED for the old item and SELECTED for the new one; only the new
        // one is handled.
        if (evt.getStateChange() == ItemEvent.SELECTED) {

            // Clear all components
            commandAliasCombo.setSelectedIndex(-1);
            // Disabling first makes any alias events fired by the old listener during the clearing
            // and refilling below skip populateCommand's loading.
            commandAliasCombo.setEnabled(false);

            // All command fields are blanked before the new instrument's data is read.
            commandDescription.setText("");
            commandString.setText("");
            useCommandPace.setSelected(false);
            useCommandTimeOut.setSelected(false);
            commandPaceValue.setText("");
            commandTimeOutValue.setText("");

            // Open the instrument.ini file (selected in the combo-box)
            Wini instrument = null;

            // Populate data elements from the .ini file
            List<String> commands = new ArrayList<String>();

            // Do not respond to instrument events during initialisation
            if (instrumentName.isEnabled()) {

                // Skipped while instrumentName is disabled during construction, so start-up reads
                // no file and leaves commands empty.
                try {

                    // evt.getItem is the newly selected instrument name.
                    instrument = new Wini(new File(Main.dataDirectory + File.separator + evt.getItem() + ".ini"));

                    // If in 'New' mode, retrieve the InstrumentPaceValue
                    if (mode.equals("New")) {

                        // Set default values
                        commandPaceValue.setText(instrument.get("Instrument", "InstrumentPaceValue"));
                        // Defaults come from the [Instrument] section keys InstrumentPaceValue and
                        // InstrumentTimeOutValue.
                        commandTimeOutValue.setText(instrument.get("Instrument", "InstrumentTimeOutValue"));

                        // Not an unterminated response
                        unterminatedResponse.setEnabled(true);

                        // If the instrument is unterminated, select the checkbox
                        if (mode.equals("New")
                                && (instrument.get("Instrument", "ResponseTerminator") == null
                                || instrument.get("Instrument", "ResponseTerminator").length() == 0)) {

                            // A missing or empty ResponseTerminator forces the box ticked and
                            // greyed for a new command.
                            unterminatedResponse.setSelected(true);
                            unterminatedResponse.setEnabled(false);
                        }

                    }
                } catch (IOException ex) {
                    new AcknowledgementDialog("Error", String.format("Unexpected error reading %s.ini.\n%s", evt.getItem(), ex.getMessage())).getSelection();
                    // On a read error the alias combo keeps its old items and stays disabled.
                    return;
                }

                // Clear the combo-box
                commandAliasCombo.removeAllItems();

                // Sections are now commandAliasCombo headings
                for (String commandAlias : instrument.keySet()) {
                    // Every section except "Instrument" is a command; an instrument file holding
                    // sections "Instrument", "Read", "Reset" yields the aliases "Read" and
                    // "Reset".
                    if (!commandAlias.equals("Instrument")) {
                        commands.add(commandAlias);
                    }
                }

            }

            // Sort the commands
            Collections.sort(commands, new Comparator<String>() {
                // Same case-sensitive ordering as the instrument list.
                @Override
                public int compare(String s1, String s2) {
                    return s1.compareTo(s2);
                }
            });

            // Create a renderer
            ComboboxToolTipRenderer commandRenderer = new ComboboxToolTipRenderer();
            // A new renderer each time, so the alias tooltips always match this instrument's list.
            commandAliasCombo.setRenderer(commandRenderer);

            // Add the commands and their descriptions
            Command command = null;
            // Replaced rather than cleared, so the instrument renderer, which was given the old
            // list, keeps its own tooltips.
            tooltips = new ArrayList<String>();

            // Tooltips are added in the same order as the items, keeping the indices aligned.
            for (String item : commands) {

                // The field command, which is the working buffer, is not touched by this loop; the
                // local Command serves only for tooltips.
                commandAliasCombo.addItem(item);

                // Append command description as tooltip
                try {
                    // Loads the command only to read its description for the tooltip.
                    command = new Command((String) instrumentName.getSelectedItem(), item);
                } catch (IOException ex) {
                    new AcknowledgementDialog("Error", String.format("Unexpected error reading %s.\n%s", instrumentName.getSelectedItem(), ex.getMessage())).getSelection();
                    // An empty placeholder keeps later tooltips matched to their items.
                    tooltips.add("");
                    continue;
                }
                // Both "{LF}" and "{lf}" markers become html line breaks; "Reads volts{lf}DC only"
                // shows on two lines.
                tooltips.add("<html>" + command.getCommandDescription().replace("{LF}", "<br/>").replace("{lf}", "<br/>") + "</html>");

            }

            // Assign tooltips
            commandRenderer.setTooltips(tooltips);

            // Update the UI
            commandAliasCombo.setSelectedIndex(-1);
            // Enabled only now, so populateCommand can respond to the user's next pick.
            commandAliasCombo.setEnabled(true);

            // Assign command combo listener, in place of the previous instrument's
            commandAliasCombo.removeItemListener(commandListener);
            commandListener = new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent evt) {

                    commandSelectedHandler(evt);

                }

            };
            // Attached after the items are added and the selection is cleared, so filling the list
            // does not load a command.
            commandAliasCombo.addItemListener(commandListener);
        }
    }//GEN-LAST:event_InstrumentSelectedHandler

    /**
     * Any alias selection change reloads the form; a deselection reaches populateCommand but loads
     * nothing if no item is selected.
     */
    private void commandSelectedHandler(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_commandSelectedHandler
        // Shared with Cancel.
        populateCommand();
    }//GEN-LAST:event_commandSelectedHandler

    /**
     * Fills the form from the stored command of the selected instrument and alias, and enables
     * Delete and Save.
     */
    private void populateCommand() {

        // Make sure command exists
        if (commandAliasCombo.isEnabled() && commandAliasCombo.getSelectedItem() != null) {

            // Loading needs the alias combo enabled and an item selected.
            try {

                // The local command shadows the field, so the working buffer is not replaced here.
                Command command = new Command((String) instrumentName.getSelectedItem(), (String) commandAliasCombo.getSelectedItem());

                // Update the dialog
                commandString.setText(command.getCommandString().replace("{LF}", "\n"));
                // Stored "{LF}" markers become real line breaks, so "READ{LF}VOLT" shows as two
                // lines; only the upper-case marker is converted here.
                commandDescription.setText(command.getCommandDescription().replace("{LF}", "\n"));

                // Only the stored value "1" selects a radio button; null or any other value leaves
                // it cleared.
                useCommandPace.setSelected(command.getUsePace() != null && command.getUsePace().equals("1"));
                useCommandTimeOut.setSelected(command.getUseTimeOut() != null && command.getUseTimeOut().equals("1"));

                commandPaceValue.setEnabled(true);
                // Both value fields are enabled here whichever radio button is selected.
                commandTimeOutValue.setEnabled(true);
                commandPaceValue.setText(command.getCommandPaceValue());
                commandTimeOutValue.setText(command.getCommandTimeOutValue());

                // Open the instrument.ini file (selected in the combo-box)
                Wini instrument = null;
                // The instrument file is read separately because the terminator setting lives in
                // its [Instrument] section.
                try {
                    instrument = new Wini(new File(Main.dataDirectory + File.separator + instrumentName.getSelectedItem() + ".ini"));
                } catch (IOException ex) {
                    new AcknowledgementDialog("Error", String.format("Unexpected error reading %s.ini.\n%s", instrumentName.getSelectedItem(), ex.getMessage())).getSelection();
                    // Returning here leaves Delete and Save as they were, even though the fields
                    // above were filled.
                    return;
                }

                // If the instrument is unterminated, select the checkbox
                if (instrument.get("Instrument", "ResponseTerminator") != null
                        && instrument.get("Instrument", "ResponseTerminator").length() != 0) {

                    // Not an unterminated response
                    unterminatedResponse.setEnabled(true);
                    // With a terminator present the checkbox follows the command's own flag,
                    // ticked only for "1".
                    unterminatedResponse.setSelected(command.getUnterminatedResponse() != null && command.getUnterminatedResponse().equals("1"));

                } else {

                    // Without a terminator every response is unterminated, so the box is forced on
                    // and locked.
                    unterminatedResponse.setEnabled(false);
                    unterminatedResponse.setSelected(true);
                }

                // Enable delete button & save button
                deleteButton.setEnabled(true);
                // Reached only after every read above succeeded.
                saveButton.setEnabled(true);

            } catch (IOException ex) {
                // Failure building the Command is reported, and the form keeps whatever it had
                // filled so far.
                new AcknowledgementDialog("Error", String.format("Unexpected error processing %s.\n%s", instrumentName.getSelectedItem(), ex.getMessage())).getSelection();
            }

        }
    }

    /**
     * Closing always captures the form first, so command holds the on-screen values after the
     * window is gone.
     */
    private void closeDialog() {

        // Populate command storage from dialog
        updateCommand();

        // Clears the main window's record of an open dialog before the menus are re-enabled.
        Main.dialogActive = null;
        // TODO: reverse other gui-disabling methods
        Main.enableMainMenus();

        // Releases the window; the field command stays readable after this.
        dispose();
    }

    /**
     * Copies every form value into the buffer as strings; flags become "1" or "0".
     */
    private void updateCommand() {
        // With no alias selected, the typed alias is used, trimmed, so "  Read volts " becomes
        // "Read volts".
        command.setCommandAlias((commandAliasCombo.getSelectedIndex() == -1 ? commandAlias.getText().trim() : (String) commandAliasCombo.getSelectedItem()));
        command.setCommandPaceValue(commandPaceValue.getText());
        command.setCommandTimeOutValue(commandTimeOutValue.getText());
        // No instrument selected gives an empty name rather than null.
        command.setInstrumentName(instrumentName.getSelectedItem() != null ? (String) instrumentName.getSelectedItem() : "");
        command.setUsePace((useCommandPace.isSelected() ? "1" : "0"));
        command.setUseTimeOut((useCommandTimeOut.isSelected() ? "1" : "0"));
        // Text is stored as typed, with real line breaks; no "{LF}" conversion happens in this
        // method.
        command.setCommandString(commandString.getText());
        command.setCommandDescription(commandDescription.getText());
        // The tick is recorded even when the checkbox is disabled.
        command.setUnterminatedResponse((unterminatedResponse.isSelected() ? "1" : "0"));
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane CommandStringScrollPane;
    /**
     * Groups useCommandPace and useCommandTimeOut so at most one is selected.
     */
    private javax.swing.ButtonGroup buttonGroup1;
    protected javax.swing.JButton cancelButton;
    protected javax.swing.JButton closeButton;
    protected javax.swing.JTextField commandAlias;
    protected javax.swing.JComboBox<String> commandAliasCombo;
    private javax.swing.JTextArea commandDescription;
    /**
     * Public, like the timeout field, the instrument combo and the two radio buttons.
     */
    public javax.swing.JTextField commandPaceValue;
    private javax.swing.JTextArea commandString;
    public javax.swing.JTextField commandTimeOutValue;
    protected javax.swing.JButton deleteButton;
    public javax.swing.JComboBox<String> instrumentName;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JScrollPane jScrollPane1;
    protected javax.swing.JButton saveButton;
    protected javax.swing.JCheckBox unterminatedResponse;
    protected javax.swing.JLabel unterminatedResponseLabel;
    public javax.swing.JRadioButton useCommandPace;
    public javax.swing.JRadioButton useCommandTimeOut;
    // End of variables declaration//GEN-END:variables
}
