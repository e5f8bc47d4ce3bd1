/*
 * Collects a root name, a target directory and two checkbox options for a new script. On Create it
 * builds the file name and sets the new script as the active script in Main and the script panel.
 * The dialog is built and shown from its constructor, and it closes only through Cancel or a
 * successful Create. Each of those clears Main.dialogActive and re-enables the main menus. Closing
 * the window with its frame button does nothing.
 */
package nordadex;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.StyledDocument;

/**
 * New Script dialog.
 * scriptRoot_yyMMdd-HHmmss.script is constructed from the entered 
 * script root name and, if configured, the current date and time stamp
 */

public class NewScriptDialog extends JDialog {

    JFrame parent = null;
    private JLabel AddInfoLabel;
    private JLabel CommentLabel;
    private JScrollPane FilePathScrollPane;
    private JLabel ScriptRootLabel;
    private JCheckBox addInfoHeader;
    private JButton cancelButton;
    private JCheckBox commentCommands;
    private JButton createButton;
    private JButton jButton3;
    private JLabel jLabel1;
    private JTextArea newFilePathText;
    /**
     * Public so other code can read or set the root name; Create requires it to be non-empty.
     */
    public JTextField scriptRoot;
    private JButton setPathButton;

    /**
     * Creates new form NewScript
     * @param parent The parent frame of the dialog.
     */
    public NewScriptDialog(JFrame parent) {
        this.parent = parent;
        initComponents();
        setIconImages(Main.getIcons());
        setTitle("New script");
        // The directory starts as the last session path, and Create saves the chosen directory
        // back to the session path.
        newFilePathText.setText(Main.getSessionPath());
        // A checkbox is ticked only when its config value is exactly "1"; a missing value (null)
        // leaves it unticked.
        addInfoHeader.setSelected("1".equals(Main.NordadexConfig.get("ScriptDefaults", "AddInfoHeader", String.class)));
        commentCommands.setSelected("1".equals(Main.NordadexConfig.get("ScriptDefaults", "CommentCommands", String.class)));
        // All three document callbacks do the same check, so any edit to the root name turns
        // Create on or off. Create stays enabled only while the name is non-empty.
        scriptRoot.getDocument().addDocumentListener(
                new DocumentListener() {
                    @Override
                    public void changedUpdate(DocumentEvent documentEvent) {
                        createButton.setEnabled(scriptRoot.getText().length() > 0);
                    }

                    @Override
                    public void insertUpdate(DocumentEvent documentEvent) {
                        createButton.setEnabled(scriptRoot.getText().length() > 0);
                    }

                    @Override
                    public void removeUpdate(DocumentEvent documentEvent) {
                        createButton.setEnabled(scriptRoot.getText().length() > 0);
                    }
                });
        // With no session path the path area is disabled and an error is shown, but the dialog
        // still opens so Set path can supply a directory.
        if (newFilePathText.getText().isEmpty()) {
            newFilePathText.setEnabled(false);
            new AcknowledgementDialog("Error", "File path may not be empty.").getSelection();
        }
        setTitle("New script");
        setLocationRelativeTo(this);
        // The dialog is displayed from inside the constructor, so constructing it is enough to
        // show it.
        setVisible(true);
    }

    /**
     * Build dialog.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jButton3 = new JButton();
        ScriptRootLabel = new JLabel();
        scriptRoot = new JTextField();
        addInfoHeader = new JCheckBox();
        commentCommands = new JCheckBox();
        cancelButton = new JButton();
        createButton = new JButton();
        AddInfoLabel = new JLabel();
        CommentLabel = new JLabel();
        setPathButton = new JButton();
        FilePathScrollPane = new JScrollPane();
        newFilePathText = new JTextArea();
        jLabel1 = new JLabel();

        jButton3.setText("jButton3");

        // The frame close button is ignored so the menu and dialogActive reset in Cancel and
        // Create always runs.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setMaximumSize(new Dimension(445, 285));
        setMinimumSize(new Dimension(445, 285));
        setModalExclusionType(null);
        setPreferredSize(new Dimension(445, 285));
        setResizable(false);
        setSize(new Dimension(445, 285));
        // The null layout means every component below is placed by absolute setBounds coordinates
        // inside the fixed 445x285 window.
        getContentPane().setLayout(null);

        ScriptRootLabel.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        ScriptRootLabel.setText("Script root name");
        getContentPane().add(ScriptRootLabel);
        ScriptRootLabel.setBounds(20, 20, 112, 25);

        scriptRoot.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
        getContentPane().add(scriptRoot);
        scriptRoot.setBounds(142, 20, 282, 25);

        addInfoHeader.setHorizontalTextPosition(SwingConstants.LEADING);
        addInfoHeader.setMargin(new Insets(0, 0, 0, 0));
        addInfoHeader.setMaximumSize(new Dimension(15, 15));
        addInfoHeader.setMinimumSize(new Dimension(15, 15));
        addInfoHeader.setPreferredSize(new Dimension(15, 15));
        getContentPane().add(addInfoHeader);
        addInfoHeader.setBounds(184, 150, 15, 15);

        commentCommands.setHorizontalTextPosition(SwingConstants.RIGHT);
       commentCommands.setMargin(new Insets(2, 0, 0, 2));
        getContentPane().add(commentCommands);
        commentCommands.setBounds(184, 173, 19, 19);

        cancelButton.setFont(new Font("Ubuntu Mono", Font.BOLD, 14)); // NOI18N
        cancelButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Cancel-100x30-up.png"))); // NOI18N
        cancelButton.setBorder(null);
        cancelButton.setFocusPainted(false);
       cancelButton.setMargin(new Insets(2, 15, 2, 14));
        cancelButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Cancel-100x30-down.png"))); // NOI18N
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        getContentPane().add(cancelButton);
        cancelButton.setBounds(215, 214, 100, 30);

        createButton.setFont(new Font("Ubuntu Mono", Font.BOLD, 14)); // NOI18N
        createButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Create-100x30-up.png"))); // NOI18N
        createButton.setBorder(null);
        createButton.setDisabledIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Create-100x30-dis.png"))); // NOI18N
        // Create starts disabled and is enabled only by the root-name listener.
        createButton.setEnabled(false);
        createButton.setFocusPainted(false);
        createButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Create-100x30-down.png"))); // NOI18N
        createButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                createButtonActionPerformed(evt);
            }
        });
        getContentPane().add(createButton);
        createButton.setBounds(325, 214, 100, 30);

        AddInfoLabel.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        AddInfoLabel.setText("Add information header");
        getContentPane().add(AddInfoLabel);
        AddInfoLabel.setBounds(20, 154, 154, 15);

        CommentLabel.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        CommentLabel.setText("Comment COMMAND calls");
        getContentPane().add(CommentLabel);
        CommentLabel.setBounds(20, 177, 154, 15);

        setPathButton.setFont(new Font("Ubuntu Mono", Font.BOLD, 14)); // NOI18N
        setPathButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Set_path-100x30-up.png"))); // NOI18N
        setPathButton.setBorder(null);
        setPathButton.setFocusPainted(false);
        setPathButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Set_path-100x30-down.png"))); // NOI18N
        setPathButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setPathButtonActionPerformed(evt);
            }
        });
        getContentPane().add(setPathButton);
        setPathButton.setBounds(325, 125, 100, 30);

        // The path area is read-only and not focusable, so the directory can change only through
        // Set path.
        newFilePathText.setEditable(false);
        newFilePathText.setColumns(20);
        newFilePathText.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
        newFilePathText.setLineWrap(true);
        newFilePathText.setRows(3);
        newFilePathText.setWrapStyleWord(true);
        newFilePathText.setAutoscrolls(false);
        newFilePathText.setBorder(null);
        newFilePathText.setFocusable(false);
        newFilePathText.setMaximumSize(new Dimension(220, 75));
        newFilePathText.setMinimumSize(new Dimension(220, 75));
        FilePathScrollPane.setViewportView(newFilePathText);
        newFilePathText.getAccessibleContext().setAccessibleParent(newFilePathText);

        getContentPane().add(FilePathScrollPane);
        FilePathScrollPane.setBounds(125, 65, 300, 50);

        jLabel1.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        jLabel1.setText("Current path");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(20, 83, 85, 15);

        pack();
    }
    
    /**
     * Cancel button action.
     * @param evt 
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {                                             
        Main.dialogActive = null;
        Main.enableMainMenus();
        dispose();
    }                                            

    /**
     * Set file path button action.
     * @param evt 
     */
    private void setPathButtonActionPerformed(ActionEvent evt) {                                             
        JFileChooser chooser = new JFileChooser();
        // Only directories can be chosen, because the script file name is built separately from
        // the root name.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        Main.setFileChooserFont(chooser.getComponents());
        chooser.showOpenDialog(this);
        // The path text is replaced only when the chooser reports a selected file; otherwise the
        // current path stays.
        if (chooser.getSelectedFile() != null) {
            newFilePathText.setText(chooser.getSelectedFile().toString());
        }
    }                                            

/**
 * Create a new script
 * @param evt 
 */
    private void createButtonActionPerformed(ActionEvent evt) {                                             
        String lines[] = null;

        // The current script is closed before the root name is validated, so it is closed even if
        // creation then stops on an empty name or an existing file.
        Main.closeScript("new");

        if ((scriptRoot == null) || (scriptRoot.getText().length() == 0)) {
            new AcknowledgementDialog("Error",  "Script root name must be provided.").getSelection();
            return;
        }

        // add timestamp to file name
        String dateString = "";
        // The timestamp suffix is added only when TimeStampFileNames is "1". The name becomes root
        // + "_" + six date digits + "-" + six time digits + ".script", following the yyMMdd-HHmmss
        // pattern.
        if (Main.NordadexConfig.get("ScriptDefaults", "TimeStampFileNames").equals("1")) {
            SimpleDateFormat timeStamp = new SimpleDateFormat("yyMMdd-HHmmss");
            dateString = "_" + timeStamp.format(new Date());
        }
        
        // The full path joins the directory, the platform separator, the root, the optional
        // timestamp and ".script".
        String fileName = newFilePathText.getText() + File.separator + scriptRoot.getText() + dateString + ".script";
        File file = new File(fileName);
        // An existing file is never overwritten: the error is shown, the dialog stays open, and
        // nothing in Main changes.
        if (file.exists()) {
            new AcknowledgementDialog("Error",  String.format("Script '%s' already exists in '%s'", scriptRoot.getText(), newFilePathText.getText())).getSelection();
            return;
        } else {
            // Main receives the bare file name as the active script and the full path separately,
            // while the panel label omits the extension.
            Main.setActiveScript(scriptRoot.getText() + dateString + ".script");
            Main.getScriptPanel().setScriptLabel("SCRIPT: " + scriptRoot.getText() + dateString);
            Main.setScriptPath(fileName);
            Main.setSessionPath(newFilePathText.getText());
            StyledDocument doc = Main.getScriptPanel().getScriptDocument();
            if (addInfoHeader.isSelected()) {
                // The header is split on newlines and each line is appended to the end of the
                // document with its newline restored. An empty header adds a single blank line.
                lines = getScriptHeader().split("\n");
                try {
                    for (String line : lines) {
                        doc.insertString(doc.getLength(), line + "\n", null);
                    }
                } catch (Exception ex) {
                    new AcknowledgementDialog("Error",  String.format("Unexpected error creating Script file\n%s", ex.getMessage())).getSelection();
                }
            }
            Main.getScriptPanel().setScriptDocument(doc);
            // Each new script starts with a fresh 65535-byte binary output buffer whose recorded
            // length is zero.
            Main.setBinaryOutput(new byte[65535]);
            Main.setBinaryOutputLength(0);
            Main.getScriptPanel().enablePanelButtons();
            // The COMMAND-commenting choice is passed to Main for the new script.
            Main.setCommentCommands(commentCommands.isSelected());
            Main.dialogActive = null;
            Main.enableMainMenus();
            dispose();
        }
    }                                            

/**
 * Read the header block from file.
 * @return The text to be inserted at the top of the Script.
 */
    public static String getScriptHeader() {
        FileInputStream fis = null;
        byte[] inBuffer = null;
        try {
            // The header comes from scriptheader.txt in the config directory. A missing file shows
            // an error and yields "", so Create still succeeds without a header.
            File file = new File(Main.configDirectory + "/scriptheader.txt");
            if (!file.exists()) {
                new AcknowledgementDialog("Error",  "Script header file missing from the 'config' directory.").getSelection();
                return "";
            }
            // read script header file
            fis = new FileInputStream(file);
            // The buffer is sized from available() and filled with one read call.
            inBuffer = new byte[fis.available()];
            fis.read(inBuffer);
        } catch (IOException e) {
            new AcknowledgementDialog("Error",  String.format("Unable to read the script header file.\n%s", e.getMessage())).getSelection();
            return "";
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
        }
        // The bytes are decoded with the platform default charset.
        return new String(inBuffer);
    }
}
