/*
 * A modal-style "Open script" window for choosing a script file and then loading it. Find script
 * opens a file chooser restricted to .script files. A valid choice updates the script path, the
 * session folder and the active script name in Main, and enables Open. Open hands the path and the
 * two checkbox flags to ScriptPanel, resets Main's binary output and dirty flags, and closes the
 * window. Cancel only clears Main.dialogActive and re-enables the main menus, so a script path
 * already stored by Find script stays in Main.
 */
package nordadex;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

public class OpenScriptDialog extends JDialog {    
 
  private JFrame parent=null;
  private JButton cancelButton;
  /**
   * Public, unlike the other controls; inside this class it is read only when Open is pressed, to
   * set Main's comment-commands flag.
   */
  public JCheckBox commentCommands;
  private JCheckBox jCheckBox2;
  private JLabel jLabel1;
  private JLabel jLabel2;
  private JLabel jLabel3;
  private JLabel jLabel4;
  private JScrollPane jScrollPane1;
  private JButton openButton;
  private JCheckBox openLastResults;
  public JCheckBox openLastTrace;
  private JButton selectButton;
  /**
   * Read-only text area that shows the chosen path. The active script name is cut out of its text,
   * so its content must be the full selected path.
   */
  private JTextArea selectedScript;
    
  /**
   * The parent is cast to JFrame, so any Frame other than a JFrame (or null) throws
   * ClassCastException here. Components are built first, then filled from Main's session path and
   * config, and the window is shown last.
   */
  public OpenScriptDialog(Frame parent) {
    this.parent = (JFrame)parent;
    initComponents();
    this.setIconImages(Main.getIcons());
    setTitle("Open script");
    selectedScript.setText("");
    selectedScript.setText(Main.getSessionPath());

    // Checked only when the ScriptDefaults/CommentCommands config value is exactly the string "1";
    // a missing value or any other text leaves it unchecked.
    commentCommands.setSelected("1".equals(Main.NordadexConfig.get("ScriptDefaults", "CommentCommands", String.class)));
    // Open last trace always starts unchecked. Open last results is never set here, so it starts
    // at JCheckBox's default, unchecked.
    openLastTrace.setSelected(false);
    this.setLocationRelativeTo(this);
    this.setVisible(true);
    validate();
  }
  
  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  private void initComponents() {

    jCheckBox2 = new JCheckBox();
    commentCommands = new JCheckBox();
    openLastTrace = new JCheckBox();
    cancelButton = new JButton();
    openButton = new JButton();
    jLabel1 = new JLabel();
    jLabel2 = new JLabel();
    selectButton = new JButton();
    jScrollPane1 = new JScrollPane();
    selectedScript = new JTextArea();
    jLabel3 = new JLabel();
    openLastResults = new JCheckBox();
    jLabel4 = new JLabel();

    jCheckBox2.setText("jCheckBox2"); // NOI18N

    // The title-bar close does nothing, so Cancel and Open are the only exits. Both reset
    // Main.dialogActive and re-enable the main menus.
    setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    setMinimumSize(new java.awt.Dimension(450, 286));
    setModalExclusionType(null);
    setResizable(false);
    setSize(new java.awt.Dimension(450, 256));
    // There is no layout manager, so every component is placed by the absolute setBounds call
    // after it is added. Moving one control means editing its coordinates by hand.
    getContentPane().setLayout(null);

    commentCommands.setHorizontalTextPosition(SwingConstants.LEADING);
    commentCommands.setMargin(new Insets(2, 0, 2, 2));
    getContentPane().add(commentCommands);
    commentCommands.setBounds(177, 122, 20, 21);

    openLastTrace.setText("                ");
    openLastTrace.setMargin(new Insets(0, 0, 0, 0));
    getContentPane().add(openLastTrace);
    openLastTrace.setBounds(177, 147, 17, 15);

    cancelButton.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
    cancelButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Cancel-100x30-up.png"))); // NOI18N
    cancelButton.setBorder(null);
    cancelButton.setBorderPainted(false);
    cancelButton.setFocusPainted(false);
    cancelButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Cancel-100x30-down.png"))); // NOI18N
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        cancelButtonActionPerformed(evt);
      }
    });
    getContentPane().add(cancelButton);
    cancelButton.setBounds(220, 211, 100, 30);

    openButton.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
    openButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Open-100x30-up.png"))); // NOI18N
    openButton.setBorder(null);
    openButton.setBorderPainted(false);
    openButton.setDisabledIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Open-100x30-dis.png"))); // NOI18N
    // Open stays disabled until selectButtonActionPerformed accepts a file ending in .script.
    openButton.setEnabled(false);
    openButton.setFocusPainted(false);
    openButton.setMargin(new Insets(0, 0, 0, 0));
    openButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Open-100x30-down.png"))); // NOI18N
    openButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        openButtonActionPerformed(evt);
      }
    });
    getContentPane().add(openButton);
    openButton.setBounds(330, 211, 100, 30);

    jLabel1.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
    jLabel1.setText("Comment Command calls");
    getContentPane().add(jLabel1);
    jLabel1.setBounds(20, 125, 147, 15);

    jLabel2.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
    jLabel2.setText("Open last trace    ");
    getContentPane().add(jLabel2);
    jLabel2.setBounds(20, 148, 147, 15);

    selectButton.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
    selectButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Find_script-100x30-up.png"))); // NOI18N
    selectButton.setBorder(null);
    selectButton.setBorderPainted(false);
    selectButton.setFocusPainted(false);
    selectButton.setMargin(new Insets(0, 0, 0, 0));
    selectButton.setMaximumSize(new Dimension(100, 25));
    selectButton.setMinimumSize(new Dimension(100, 25));
    selectButton.setPreferredSize(new Dimension(100, 25));
    selectButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Find_script-100x30-down.png"))); // NOI18N
    selectButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        selectButtonActionPerformed(evt);
      }
    });
    getContentPane().add(selectButton);
    selectButton.setBounds(330, 95, 100, 30);

    selectedScript.setEditable(false);
    selectedScript.setColumns(20);
    selectedScript.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
    selectedScript.setLineWrap(true);
    selectedScript.setRows(3);
    jScrollPane1.setViewportView(selectedScript);

    getContentPane().add(jScrollPane1);
    jScrollPane1.setBounds(126, 20, 305, 65);

    jLabel3.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
    jLabel3.setText("Open last results");
    getContentPane().add(jLabel3);
    jLabel3.setBounds(20, 170, 119, 15);

    openLastResults.setMargin(new Insets(2, 0, 2, 2));
    getContentPane().add(openLastResults);
    openLastResults.setBounds(177, 166, 19, 21);

    jLabel4.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
    jLabel4.setText("Current path");
    jLabel4.setPreferredSize(new Dimension(99, 15));
    getContentPane().add(jLabel4);
    jLabel4.setBounds(20, 20, 95, 15);

    pack();
  }

  /**
   * Leaves script path, session path and active script as they are, even if a file was already
   * chosen in this dialog.
   */
  private void cancelButtonActionPerformed(ActionEvent evt) {
    Main.dialogActive=null;
    Main.enableMainMenus();
    dispose();
  }

  private void selectButtonActionPerformed(ActionEvent evt) {
    // The chooser starts in the last session folder, which a successful selection below updates
    // for the next time.
    JFileChooser chooser = new JFileChooser(Main.getSessionPath());
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    Main.setFileChooserFont(chooser.getComponents());
    
    chooser.setApproveButtonText("Select");
    // With the accept-all filter turned off, the chooser lists only files whose extension is
    // "script".
    chooser.setAcceptAllFileFilterUsed(false);
    FileNameExtensionFilter filter = new FileNameExtensionFilter("Nordadex Scripts", "script","script");
    chooser.setFileFilter(filter);
    File file = null;
    
    int result = chooser.showOpenDialog(this);
    // Any outcome other than cancel goes on, including an error result. The null check below
    // covers the case where no file was chosen.
    if (result != JFileChooser.CANCEL_OPTION) {
      try {
        file = chooser.getSelectedFile();
        // The canonical path is what gets checked and stored. Resolving it can throw IOException,
        // which is reported by the catch below.
        if ((file != null) && (file.getCanonicalPath().endsWith(".script"))) {
          Main.setScriptPath(file.getCanonicalPath());
          // Stores the chooser's current folder, so the next Find script opens where this one
          // ended.
          Main.setSessionPath(chooser.getCurrentDirectory().toString());
          selectedScript.setText(chooser.getSelectedFile().toString());
          selectedScript.setToolTipText(chooser.getSelectedFile().toString());
          // The active script name is the text after the last file separator, with every ".script"
          // removed. For example, /home/u/tests/login.script gives login.
          Main.setActiveScript(selectedScript.getText().substring(selectedScript.getText().lastIndexOf(System.getProperty("file.separator"))+1).replace(".script",""));
          openButton.setEnabled(true);
        }
      } catch (IOException ex) {
        // The error is shown in an acknowledgement dialog. The Open button keeps whatever state it
        // had.
        new AcknowledgementDialog("Error", String.format("Unexpected error reading '%s'.\n%s",chooser.getSelectedFile().toString(),ex.getMessage())).getSelection();
      }
    }
  }

  /**
   * On success the dialog disposes itself. If no script path is set, clicking does nothing and the
   * dialog stays open.
   */
  private void openButtonActionPerformed(ActionEvent evt) {
    if (Main.getScriptPath() != null) {
      ScriptPanel.openScript(Main.getScriptPath(), openLastTrace.isSelected(),openLastResults.isSelected());
      ScriptPanel.setScriptLabel("SCRIPT: " + Main.getActiveScript());
      Main.setCommentCommands(commentCommands.isSelected());
      Main.dialogActive=null;
      // Starts a fresh 65535-byte binary output buffer with length 0, so output from a previous
      // script is not carried over.
      Main.setBinaryOutput(new byte[65535]);
      Main.setBinaryOutputLength(0);
      Main.setDirtyOutput(false);
      // Clears all three dirty flags, so the newly opened script, trace and output count as
      // unsaved-free.
      Main.setDirtyScript(false);
      Main.setDirtyTrace(false);
      Main.enableMainMenus();
      dispose();
    }
  }
}
