/*
 * Provides a non-modal dialog that builds script statements and inserts them at the caret of the
 * script text pane passed to its constructor. The constructor lists every regular file in the data
 * directory as an instrument and fills three instrument combo boxes, each showing a description
 * tooltip. On the Commands tab, choosing an instrument loads its ini file with Wini and lists its
 * command aliases. Choosing an alias gathers VAR names from the current script text. The insert
 * button then composes a COMMAND line from that alias's ini keys. Every insert goes through
 * appendToScript. Opening the dialog disables the main menus, and closing it by button or window
 * control re-enables them and disposes the dialog.
 */
package nordadex;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.ini4j.Wini;

/**
 * Tab index order follows the addTab calls in initComponents: Comms, Commands, Variables, Flow,
 * Data.
 */
public class Statement extends JDialog 
{
    // Instance variables
      private Wini instrument = null;
        /**
         * Ini data for the instrument chosen on the Commands tab, replaced by
         * instrumentComboBoxItemStateChanged on each selection change.
         * insertCommandButtonActionPerformed reads its sections, so an instrument must be selected
         * before a command is built.
         */
        private Command command = null;
        /**
         * Set by CommandSelectedHandler each time an alias is chosen. If building it fails, the
         * previous value is kept.
         */
        private JTextPane textArea = null;
        private int lineNumber = 1;
        private String selectedCommand = null;
        private ArrayList <String> variables = new ArrayList<>();
        private boolean commentCommands = false;
        private boolean splitResponse = false;
        private List<String> tooltips = new ArrayList<>();
        /**
         * Tooltip texts shared with a combo box renderer, one per item in the same order as the
         * items. It is first filled with instrument descriptions and later replaced by a fresh
         * list of command descriptions whenever the instrument selection changes.
         */
        private ItemListener commandListener;
        /**
         * Holds the alias listener added by instrumentComboBoxItemStateChanged so that the next
         * call can remove it before adding a new one.
         */
        private ComboboxToolTipRenderer renderer = null;
        private JTextPane scriptTextArea;
        /**
         * Script pane that receives every inserted statement, at its caret position.
         */
        private int selectedTab = -1;
    
    /** Creates new form Statement
     * @param parent
     * @param modal
     * @param textArea */
     public Statement(JFrame parent, boolean modal, JTextPane textArea) 
    {
       super(parent, false);
       // Components must exist before the constructor can fill and configure them below.
       initComponents();
        this.setTitle("Add statement to script");
        // Close needs no valid entry
        this.closeButton.setVerifyInputWhenFocusTarget(false);
       
          // Instrument names without the ".ini" suffix, sorted before they are loaded into the
          // combo boxes.
          List <String> instrumentList = new ArrayList<>(); 
          
       // Disable main menu bar
          Main.disableMainMenus();
        
       // Save currently active text pane
          this.scriptTextArea = textArea;    
 
       // Get list of instruments
          File dataDirectory = new File(Main.dataDirectory);
          File[] instruments = dataDirectory.listFiles();
          // Only regular files count as instruments; subdirectories are skipped. The name loses
          // every ".ini" it contains, so "Meter.ini" becomes "Meter".
          for(int i=0; i<instruments.length; i++)
             if(instruments[i].isFile())
                instrumentList.add(instruments[i].getName().replace(".ini",""));
                
          // Natural String order, which is case-sensitive: "Zeta" sorts before "alpha" because
          // capital letters have lower code points.
          Collections.sort(instrumentList, new Comparator<String>()
            {   
                @Override
                public int compare(String s1, String s2) 
                {
                    return s1.compareTo(s2);
                }
            });
                            
       // Disable comboboxes while loading
          this.openComboBox.setEnabled(false);
          // While the instrument box is disabled, the item events fired by adding its first item
          // and by clearing its selection reach instrumentComboBoxItemStateChanged without making
          // it load an ini file.
          this.closeComboBox.setEnabled(false);
          this.instrumentComboBox.setEnabled(false);
          this.varComboBox.setEnabled(false);
        
       // Load instruments comboBoxes with instrument titles
          ComboboxToolTipRenderer instrumentRenderer = new ComboboxToolTipRenderer();
          // One renderer and one tooltip list serve all three instrument boxes, which works
          // because they get the same items in the same order.
          this.instrumentComboBox.setRenderer(instrumentRenderer);
          this.openComboBox.setRenderer(instrumentRenderer);
          this.closeComboBox.setRenderer(instrumentRenderer);
          Instrument instrument = null;
          // The item is added before the Instrument is read, so an instrument whose data fails to
          // load still appears in all three boxes.
          for(String item : instrumentList)
          {  
             try
             {
                this.openComboBox.addItem(item);
                this.closeComboBox.addItem(item);
                this.instrumentComboBox.addItem(item);
                
                instrument = new Instrument(item);
                // Newlines in the description become HTML line breaks so the tooltip shows several
                // lines, e.g. "Line A\nLine B" becomes "<html>Line A<br/>Line B</html>".
                tooltips.add(String.format("<html>%s</html>", instrument.getInstrumentDescription().replace("\n", "<br/>"), item));                
             }
             catch (IOException ex)
             {
                new AcknowledgementDialog("Error", "Error reading Instrument data.\n" + ex.getMessage()).getSelection();
                // An empty tooltip keeps the list aligned with the combo items after a read error,
                // so later instruments still show their own descriptions.
                tooltips.add("");
             }
          }
            
       // Add instrument tooltips to comboboxes
          instrumentRenderer.setTooltips(this.tooltips); 
          // Adding the first item auto-selects it, so selections are cleared here to leave every
          // box showing no choice.
          this.openComboBox.setSelectedIndex(-1);
          this.closeComboBox.setSelectedIndex(-1);
          this.instrumentComboBox.setSelectedIndex(-1);
          this.varComboBox.setSelectedIndex(-1);
              
       // Re-enable comboboxes
          this.varComboBox.setEnabled(false);
          // The instrument box on the Commands tab stays disabled until that tab is selected; the
          // tab listener enables it.
          this.openComboBox.setEnabled(true);
          this.closeComboBox.setEnabled(true);
          this.varComboBox.setEnabled(true);
        
          // A null argument centres the dialog on the screen rather than over the parent frame.
          this.setLocationRelativeTo(null);
       
       // Add change listener for tab pane
          this.tabPane.addChangeListener(new ChangeListener()
          {
               public void stateChanged(ChangeEvent e) 
               {
                  // Indices follow tab order: 1 is Commands, 2 is Variables.
                  selectedTab = tabPane.getSelectedIndex();
                  switch (selectedTab)
                  {
                     case 0: break;
                     // Entering Commands allows a new instrument choice, and keeps alias and
                     // variable selection disabled until an instrument is chosen.
                     case 1: instrumentComboBox.setEnabled(true); 
                             commandAliasComboBox.setEnabled(false); 
                             varComboBox.setEnabled(false); 
                             break;
                     // Moving focus to a button when the Variables tab opens keeps the cursor out
                     // of the variable name field, whose verifier runs when that field loses
                     // focus.
                     case 2: insertResultButton.requestFocusInWindow(); break;
                     case 3: break;
                     case 4: break;
                     case 5: break;
                  }
               }            
          });
         
       // Set default values from configuration
          this.commentCommandsCheckBox.setSelected((Main.NordadexConfig.get("ScriptDefaults", "CommentCommands", String.class) == null ? 
                                                         false : "1".equals(Main.NordadexConfig.get("ScriptDefaults", "CommentCommands", String.class))));
                
       // Setup to only accept valid text input     
            MaxLengthTextDocument maxLength = new MaxLengthTextDocument();
            // Input rules for the variable name field come from MaxLengthTextDocument;
            // VarNameVerifier is attached to the field separately in initComponents.
            this.variableName.setDocument(maxLength);
 
       // Show JDialog
          setVisible(true);
    }
 
    // Implementation
    private void initComponents()
    {
        this.tabPane = new JTabbedPane();
        this.jPanel1 = new JPanel();
        this.jLabel1 = new JLabel();
        this.jLabel2 = new JLabel();
        this.openComboBox = new JComboBox<>();
        this.closeComboBox = new JComboBox<>();
        this.insertOpenButton = new JButton();
        this.insertCloseButton = new JButton();
        this.jPanel2 = new JPanel();
        this.instrumentComboBox = new JComboBox<>();
        this.jLabel3 = new JLabel();
        this.commandAliasComboBox = new JComboBox<>();
        this.jLabel4 = new JLabel();
        this.insertCommandButton = new JButton();
        this.varComboBox = new JComboBox<>();
        this.jLabel16 = new JLabel();
        this.splitResponseCheckBox = new JCheckBox();
        this.jLabel17 = new JLabel();
        this.jLabel18 = new JLabel();
        this.commentCommandsCheckBox = new JCheckBox();
        this.jPanel3 = new JPanel();
        this.varLabel = new JLabel();
        this.insertVarButton = new JButton();
        this.jLabel5 = new JLabel();
        this.jLabel6 = new JLabel();
        this.insertResultButton = new JButton();
        this.insertResultTxtButton = new JButton();
        this.jLabel7 = new JLabel();
        this.insertDateButton = new JButton();
        this.jLabel8 = new JLabel();
        this.insertTimeNowButton = new JButton();
        this.variableName = new JTextField();
        this.jPanel4 = new JPanel();
        this.jLabel9 = new JLabel();
        this.jLabel10 = new JLabel();
        this.jLabel11 = new JLabel();
        this.insertEndifButton = new JButton();
        this.insertIfButton = new JButton();
        this.insertStopButton = new JButton();
        this.jLabel12 = new JLabel();
        this.insertPauseButton = new JButton();
        this.jLabel13 = new JLabel();
        this.insertWaitButton = new JButton();
        this.waitDuration = new JTextField();
        this.jPanel5 = new JPanel();
        this.jLabel14 = new JLabel();
        this.jLabel15 = new JLabel();
        this.insertOutputButton = new JButton();
        this.insertEchoButton = new JButton();
        this.closeButton = new JButton();

        // The listener below routes the window's close control through the same handler as the
        // Close button, so menus and the run button are restored either way.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // the window's close control closes as the Close button does
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // The handler does not use its event argument, so null is passed.
                closeButtonActionPerformed(null);
            }
        });
        // The same size is used as minimum, maximum and preferred. With resizing off, the dialog
        // stays at 535x410, and pack later keeps that explicit preferred size.
        setMaximumSize(new Dimension(535, 410));
        setMinimumSize(new Dimension(535, 410));
        setPreferredSize(new Dimension(535, 410));
        setResizable(false);
        setSize(new Dimension(535, 410));
        // A null layout means each component is placed only by its setBounds call; size hints such
        // as those on the tab pane do not set the shown size.
        getContentPane().setLayout(null);

        this.tabPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Font style 1 is Font.BOLD; style 0 used for combo boxes and text fields is Font.PLAIN.
        this.tabPane.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        this.tabPane.setMaximumSize(new Dimension(470, 300));
        this.tabPane.setMinimumSize(new Dimension(470, 300));
        this.tabPane.setPreferredSize(new Dimension(470, 300));
        this.tabPane.setRequestFocusEnabled(false);

        this.jPanel1.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        this.jPanel1.setMaximumSize(new Dimension(470, 300));
        this.jPanel1.setMinimumSize(new Dimension(470, 300));
        this.jPanel1.setPreferredSize(new Dimension(470, 300));
        this.jPanel1.setLayout(null);

        this.jLabel1.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        this.jLabel1.setText("OPEN()");
        this.jPanel1.add(this.jLabel1);
        this.jLabel1.setBounds(20, 24, 54, 17);

        this.jLabel2.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        this.jLabel2.setText("CLOSE()");
        this.jLabel2.setMaximumSize(new Dimension(50, 15));
        this.jLabel2.setMinimumSize(new Dimension(50, 15));
        this.jLabel2.setName(""); // NOI18N
        this.jLabel2.setPreferredSize(new Dimension(50, 15));
        this.jPanel1.add(this.jLabel2);
        this.jLabel2.setBounds(20, 70, 50, 15);

        this.openComboBox.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
        this.jPanel1.add(this.openComboBox);
        this.openComboBox.setBounds(80, 20, 320, 26);

        this.closeComboBox.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
        this.jPanel1.add(this.closeComboBox);
        this.closeComboBox.setBounds(80, 66, 320, 26);

        // Insert buttons show an up image and, while pressed, a down image, with border and margin
        // removed so only the image is drawn.
        this.insertOpenButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-up.png"))); // NOI18N
        this.insertOpenButton.setBorder(null);
        this.insertOpenButton.setBorderPainted(false);
        this.insertOpenButton.setFocusPainted(false);
        this.insertOpenButton.setMargin(new Insets(0, 0, 0, 0));
        this.insertOpenButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-down.png"))); // NOI18N
        this.insertOpenButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt)
            {
                insertOpenButtonActionPerformed(evt);
            }
        });
        this.jPanel1.add(this.insertOpenButton);
        this.insertOpenButton.setBounds(410, 20, 66, 24);

        this.insertCloseButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-up.png"))); // NOI18N
        this.insertCloseButton.setBorder(null);
        this.insertCloseButton.setBorderPainted(false);
        this.insertCloseButton.setFocusPainted(false);
        this.insertCloseButton.setMargin(new Insets(0, 0, 0, 0));
        this.insertCloseButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-down.png"))); // NOI18N
        this.insertCloseButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt)
            {
                insertCloseButtonActionPerformed(evt);
            }
        });
        this.jPanel1.add(this.insertCloseButton);
        this.insertCloseButton.setBounds(410, 66, 66, 24);

        // Tab 0: OPEN and CLOSE statements for a chosen instrument.
        this.tabPane.addTab("Comms",this.jPanel1);

        this.jPanel2.setLayout(null);

        this.instrumentComboBox.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
        // Fires for both the deselected and the selected item, so each selection change runs the
        // handler twice.
        this.instrumentComboBox.addItemListener(new ItemListener() 
        {
            public void itemStateChanged(ItemEvent evt) 
            {
                instrumentComboBoxItemStateChanged(evt);
            }
        });
        this.jPanel2.add(this.instrumentComboBox);
        this.instrumentComboBox.setBounds(137, 20, 320, 24);

        this.jLabel3.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        this.jLabel3.setText("Instrument");
        this.jPanel2.add(this.jLabel3);
        this.jLabel3.setBounds(20, 20, 110, 24);

        this.commandAliasComboBox.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
        // Disabled until an instrument has been chosen. Two item listeners end up attached here:
        // this one, which fills the variable box, and the one added per instrument, which builds a
        // Command.
        this.commandAliasComboBox.setEnabled(false);
        this.commandAliasComboBox.addItemListener(new ItemListener() 
        {
            public void itemStateChanged(ItemEvent evt)
            {
                commandAliasComboBoxItemStateChanged(evt);
            }
        });
        this.jPanel2.add(this.commandAliasComboBox);
        this.commandAliasComboBox.setBounds(137, 54, 320, 24);

        this.jLabel4.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        this.jLabel4.setText("Command alias");
        this.jPanel2.add(this.jLabel4);
        this.jLabel4.setBounds(20, 54, 107, 24);

        this.insertCommandButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-up.png"))); // NOI18N
        this.insertCommandButton.setBorder(null);
        this.insertCommandButton.setBorderPainted(false);
        this.insertCommandButton.setFocusPainted(false);
        this.insertCommandButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-down.png"))); // NOI18N
        this.insertCommandButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt)
            {
                insertCommandButtonActionPerformed(evt);
            }
        });
        this.jPanel2.add(this.insertCommandButton);
        this.insertCommandButton.setBounds(392, 140, 66, 24);

        this.varComboBox.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
        // After an alias is chosen, its first entry is blank, meaning the default $RESULT is used.
        this.varComboBox.setToolTipText("Optionally select return variable if command expects response from instrument");
        this.varComboBox.setEnabled(false);
        this.jPanel2.add(this.varComboBox);
        this.varComboBox.setBounds(137, 88, 320, 24);

        this.jLabel16.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        this.jLabel16.setText("Variable");
        this.jPanel2.add(this.jLabel16);
        this.jLabel16.setBounds(20, 88, 120, 24);

        this.splitResponseCheckBox.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        this.splitResponseCheckBox.setToolTipText("Tick to split alpha and numeric parts of compound response");
        // Split and comment options are enabled only once an alias has been chosen.
        this.splitResponseCheckBox.setEnabled(false);
        this.splitResponseCheckBox.setFocusPainted(false);
        this.splitResponseCheckBox.setMargin(new Insets(2, 0, 2, 0));
        this.jPanel2.add(this.splitResponseCheckBox);
        this.splitResponseCheckBox.setBounds(135, 120, 20, 21);

        this.jLabel17.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        this.jLabel17.setText("Split response");
        this.jPanel2.add(this.jLabel17);
        this.jLabel17.setBounds(20, 122, 105, 17);

        this.jLabel18.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        this.jLabel18.setText("Comment COMMAND");
        this.jPanel2.add(this.jLabel18);
        this.jLabel18.setBounds(20, 146, 110, 20);

        this.commentCommandsCheckBox.setEnabled(false);
        this.commentCommandsCheckBox.setFocusPainted(false);
        this.commentCommandsCheckBox.setMargin(new Insets(2, 0, 2, 2));
        this.jPanel2.add(this.commentCommandsCheckBox);
        this.commentCommandsCheckBox.setBounds(135, 146, 20, 21);

        // Tab 1: COMMAND statements built from an instrument's ini sections.
        this.tabPane.addTab("Commands", this.jPanel2);

        this.jPanel3.setLayout(null);

        this.varLabel.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        this.varLabel.setText("VAR");
        this.jPanel3.add(this.varLabel);
        this.varLabel.setBounds(20, 23, 32, 17);

        this.insertVarButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-up.png"))); // NOI18N
        this.insertVarButton.setBorder(null);
        this.insertVarButton.setFocusPainted(false);
        this.insertVarButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-down.png"))); // NOI18N
        this.insertVarButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt)
            {
                insertVarButtonActionPerformed(evt);
            }
        });
        this.jPanel3.add(this.insertVarButton);
        this.insertVarButton.setBounds(380, 20, 66, 24);

        this.jLabel5.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        this.jLabel5.setText("$RESULT");
        this.jLabel5.setToolTipText("Default return variable for instrument responses");
        this.jPanel3.add(this.jLabel5);
        this.jLabel5.setBounds(20, 58, 100, 17);

        this.jLabel6.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        this.jLabel6.setText("$RESULT_TXT");
        this.jLabel6.setToolTipText("<html>Contains alphabetic part of instrument response if split option selected.<br/>Can not be user-assigned</html>");
        this.jLabel6.setPreferredSize(new Dimension(120, 15));
        this.jPanel3.add(this.jLabel6);
        this.jLabel6.setBounds(20, 92, 78, 15);

        this.insertResultButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-up.png"))); // NOI18N
        this.insertResultButton.setBorder(null);
        this.insertResultButton.setFocusPainted(false);
        this.insertResultButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-down.png"))); // NOI18N
        this.insertResultButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                insertResultButtonActionPerformed(evt);
            }
        });
        this.jPanel3.add(this.insertResultButton);
        this.insertResultButton.setBounds(108, 54, 66, 24);

        this.insertResultTxtButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-up.png"))); // NOI18N
        this.insertResultTxtButton.setBorder(null);
        this.insertResultTxtButton.setFocusPainted(false);
        this.insertResultTxtButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-down.png"))); // NOI18N
        this.insertResultTxtButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt)
            {
                insertResultTxtButtonActionPerformed(evt);
            }
        });
        this.jPanel3.add(this.insertResultTxtButton);
        this.insertResultTxtButton.setBounds(108, 88, 66, 24);

        this.jLabel7.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        this.jLabel7.setText("$DATE");
        this.jLabel7.setToolTipText("<html>Returns current date in ECHO( ) or OUTPUT( ) data.<br/>Can not be user-assigned</html>");
        this.jPanel3.add(this.jLabel7);
        this.jLabel7.setBounds(20, 126, 85, 17);

        this.insertDateButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-up.png"))); // NOI18N
        this.insertDateButton.setBorder(null);
        this.insertDateButton.setFocusPainted(false);
        this.insertDateButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-down.png"))); // NOI18N
        this.insertDateButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt)
            {
                insertDateButtonActionPerformed(evt);
            }
        });
        this.jPanel3.add(this.insertDateButton);
        this.insertDateButton.setBounds(108, 122, 66, 24);

        this.jLabel8.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        this.jLabel8.setText("$TIME_NOW");
        this.jLabel8.setToolTipText("<html>Returns current time in ECHO( ) or OUTPUT( ) data.<br/>Can not be user-assigned</html>");
        this.jPanel3.add(this.jLabel8);
        this.jLabel8.setBounds(20, 160, 100, 17);

        this.insertTimeNowButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-up.png"))); // NOI18N
        this.insertTimeNowButton.setBorder(null);
        this.insertTimeNowButton.setFocusPainted(false);
        this.insertTimeNowButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-down.png"))); // NOI18N
        this.insertTimeNowButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt)
            {
                insertTimeNowButtonActionPerformed(evt);
            }
        });
        this.jPanel3.add(this.insertTimeNowButton);
        this.insertTimeNowButton.setBounds(108, 156, 66, 24);

        this.variableName.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
        this.variableName.setToolTipText("<html>Declare user variable.<br/>Starts with $, Uses alphanumeric and underscore only. <br/>Case sensitive. Max length 42 characters.</html>");
        // The verifier runs when focus leaves the field; the Close button skips it because its
        // focus-target verification is turned off in the constructor.
        this.variableName.setInputVerifier(new VarNameVerifier(this));
        this.variableName.setName("Variable name"); // NOI18N
        this.jPanel3.add(this.variableName);
        this.variableName.setBounds(51, 20, 320, 24);

        // Tab 2: VAR declarations and the built-in variable tokens.
        this.tabPane.addTab("Variables", this.jPanel3);

        this.jPanel4.setLayout(null);

        this.jLabel9.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        this.jLabel9.setText("IF()");
        this.jPanel4.add(this.jLabel9);
        this.jLabel9.setBounds(20, 25, 50, 17);

        this.jLabel10.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        this.jLabel10.setText("ENDIF");
        this.jPanel4.add(this.jLabel10);
        this.jLabel10.setBounds(20, 58, 49, 17);

        this.jLabel11.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        this.jLabel11.setText("STOP");
        this.jPanel4.add(this.jLabel11);
        this.jLabel11.setBounds(20, 92, 56, 17);

        this.insertEndifButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-up.png"))); // NOI18N
        this.insertEndifButton.setBorder(null);
        this.insertEndifButton.setFocusPainted(false);
        this.insertEndifButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-down.png"))); // NOI18N
        this.insertEndifButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt)
            {
                insertEndifButtonActionPerformed(evt);
            }
        });
        this.jPanel4.add(this.insertEndifButton);
        this.insertEndifButton.setBounds(80, 54, 66, 24);

        this.insertIfButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-up.png"))); // NOI18N
        this.insertIfButton.setBorder(null);
        this.insertIfButton.setBorderPainted(false);
        this.insertIfButton.setFocusPainted(false);
        this.insertIfButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-down.png"))); // NOI18N
        this.insertIfButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt) 
            {
                insertIfButtonActionPerformed(evt);
            }
        });
        this.jPanel4.add(this.insertIfButton);
        this.insertIfButton.setBounds(80, 20, 66, 24);

        this.insertStopButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-up.png"))); // NOI18N
        this.insertStopButton.setBorder(null);
        this.insertStopButton.setFocusPainted(false);
        this.insertStopButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-down.png"))); // NOI18N
        this.insertStopButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                insertStopButtonActionPerformed(evt);
            }
        });
        this.jPanel4.add(this.insertStopButton);
        this.insertStopButton.setBounds(80, 88, 66, 24);

        this.jLabel12.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        this.jLabel12.setText("PAUSE");
        this.jPanel4.add(this.jLabel12);
        this.jLabel12.setBounds(20, 126, 56, 17);

        this.insertPauseButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-up.png"))); // NOI18N
        this.insertPauseButton.setBorder(null);
        this.insertPauseButton.setFocusPainted(false);
        this.insertPauseButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-down.png"))); // NOI18N
        this.insertPauseButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt)
            {
                insertPauseButtonActionPerformed(evt);
            }
        });
        this.jPanel4.add(this.insertPauseButton);
        this.insertPauseButton.setBounds(80, 122, 66, 24);

        this.jLabel13.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        this.jLabel13.setText("WAIT");
        this.jPanel4.add(this.jLabel13);
        this.jLabel13.setBounds(20, 160, 40, 17);

        this.insertWaitButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-up.png"))); // NOI18N
        this.insertWaitButton.setBorder(null);
        this.insertWaitButton.setFocusPainted(false);
        this.insertWaitButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-down.png"))); // NOI18N
        this.insertWaitButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt)
            {
                insertWaitButtonActionPerformed(evt);
            }
        });
        this.jPanel4.add(this.insertWaitButton);
        this.insertWaitButton.setBounds(128, 156, 66, 24);

        this.waitDuration.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
        this.waitDuration.setToolTipText("<html>Wait in seconds before executing next statement.<br/>Insert required delay here or within brackets in script.<br/>Decimal number 1 to 999999</html>");
        // NumberVerifier checks the duration when focus leaves the field, before the WAIT insert
        // button takes focus.
        this.waitDuration.setInputVerifier(new NumberVerifier(this));
        this.waitDuration.setName("WAIT Duration"); // NOI18N
        this.jPanel4.add(this.waitDuration);
        this.waitDuration.setBounds(62, 156, 56, 24);

        // Tab 3: flow statements IF, ENDIF, STOP, PAUSE and WAIT.
        this.tabPane.addTab("Flow", this.jPanel4);

        this.jPanel5.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        this.jPanel5.setPreferredSize(new Dimension(470, 300));
        this.jPanel5.setLayout(null);

        this.jLabel14.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        this.jLabel14.setText("ECHO()");
        this.jLabel14.setToolTipText("<html>Send data to trace pane.<br/>Insert required data within brackets in script</html>");
        this.jPanel5.add(this.jLabel14);
        this.jLabel14.setBounds(20, 23, 55, 17);

        this.jLabel15.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        this.jLabel15.setText("OUTPUT()");
        this.jLabel15.setToolTipText("<html>Send data to output pane.<br/>Insert required data within brackets in script</html>");
        this.jPanel5.add(this.jLabel15);
        this.jLabel15.setBounds(20, 58, 56, 17);

        this.insertOutputButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-up.png"))); // NOI18N
        this.insertOutputButton.setBorder(null);
        this.insertOutputButton.setFocusPainted(false);
        this.insertOutputButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                insertOutputButtonActionPerformed(evt);
            }
        });
        this.jPanel5.add(this.insertOutputButton);
        this.insertOutputButton.setBounds(86, 54, 66, 24);

        this.insertEchoButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-up.png"))); // NOI18N
        this.insertEchoButton.setBorder(null);
        this.insertEchoButton.setFocusPainted(false);
        this.insertEchoButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Insert-66x24-down.png"))); // NOI18N
        this.insertEchoButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt)
            {
                insertEchoButtonActionPerformed(evt);
            }
        });
        this.jPanel5.add(this.insertEchoButton);
        this.insertEchoButton.setBounds(86, 20, 66, 24);

        // Tab 4: ECHO and OUTPUT statements.
        this.tabPane.addTab("Data", this.jPanel5);

        getContentPane().add(this.tabPane);
        // These bounds, 490 by 300, decide the tab pane's actual size under the null layout.
        this.tabPane.setBounds(20, 20, 490, 300);

        this.closeButton.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        this.closeButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Close-100x30-up.png"))); // NOI18N
        this.closeButton.setBorder(null);
        this.closeButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Close-100x30-down.png"))); // NOI18N
        this.closeButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                closeButtonActionPerformed(evt);
            }
        });
        getContentPane().add(this.closeButton);
        // The Close button sits outside the tab pane, so it is reachable from every tab.
        this.closeButton.setBounds(410, 340, 100, 30);

        pack();
    }
       
    private void insertCommandButtonActionPerformed(ActionEvent evt) 
    {
        // Both an instrument and an alias must be chosen; otherwise the click does nothing.
        if(this.instrumentComboBox.getSelectedIndex() >= 0 && this.commandAliasComboBox.getSelectedIndex() >= 0)
        {
           StringBuilder commandBuffer = new StringBuilder();
           
           if(this.commentCommandsCheckBox.isSelected())
              commandBuffer.append("//").append(this.instrumentComboBox.getSelectedItem()).append(" (").append(this.instrument.get("Instrument", "UseRS232").equals("1") ? this.instrument.get("Instrument", "RS232Port") : this.instrument.get("Instrument", "IPAddress") + ":" + this.instrument.get("Instrument", "IPPort")).append(") ").append(this.commandAliasComboBox.getSelectedItem()).append("\n");

           // Read from the alias's own section; "1" means the command waits for a response, and
           // any other value gives a paced command with no result assignment.
           String useTimeout = this.instrument.get(this.commandAliasComboBox.getSelectedItem(),"UseTimeOut");
           if(useTimeout.equals("1"))
           {
              // A non-empty chosen variable receives the response. The blank first entry or no
              // selection falls back to $RESULT.
              if(this.varComboBox.getSelectedIndex() != -1 && ((String)this.varComboBox.getSelectedItem()).length() > 0)
                 commandBuffer.append(this.varComboBox.getSelectedItem() + " = ");
              else
                 commandBuffer.append("$RESULT = ");
           }

           commandBuffer.append("COMMAND(").append(this.instrumentComboBox.getSelectedItem()).append(", ");
           // A timeout command takes TimeOutValue and a paced one takes PaceValue, so the same
           // position carries either duration.
           String timeValue = useTimeout.equals("1") ? this.instrument.get(this.commandAliasComboBox.getSelectedItem(),"TimeOutValue") : this.instrument.get(this.commandAliasComboBox.getSelectedItem(),"PaceValue");
           String unterminatedResponse = this.instrument.get(this.commandAliasComboBox.getSelectedItem(),"UnterminatedResponse");
           
           // Mode letter: U when UnterminatedResponse is missing or "1", T for any other value,
           // and P for paced commands. Example: UseTimeOut=1, TimeOutValue=2,
           // UnterminatedResponse=0, CommandString=MEAS?, variable $V, split unticked gives "$V =
           // COMMAND(Meter, T, 2, MEAS?, N)".
           if(useTimeout.equals("1"))
              commandBuffer.append((unterminatedResponse == null || unterminatedResponse.equals("1") ? "U, " : "T, "));
           else
              commandBuffer.append("P, ");
           commandBuffer.append(timeValue).append(", ");

           commandBuffer.append(this.instrument.get(this.commandAliasComboBox.getSelectedItem(),"CommandString")).append(", ");
           // S asks for the response to be split into text and number parts; N leaves it whole.
           commandBuffer.append((this.splitResponseCheckBox.isSelected() ? "S" : "N")).append(")\n"); 
           
           // Controls are reset after building so the next command starts again from the
           // instrument choice, with alias, variable and option controls disabled.
           this.commandAliasComboBox.setSelectedItem(-1);
           this.splitResponseCheckBox.setEnabled(false);
           this.commentCommandsCheckBox.setEnabled(false);
           this.instrumentComboBox.setSelectedIndex(-1);
           this.instrumentComboBox.setEnabled(true);
           this.commandAliasComboBox.setEnabled(false);
           this.commandAliasComboBox.setSelectedIndex(-1);
           this.varComboBox.setSelectedIndex(-1);
           this.varComboBox.setEnabled(false);
           // The buffer already ends in a newline and format adds another; appendToScript trims
           // them back to a single trailing newline.
           appendToScript(String.format("%s\n", commandBuffer.toString()));
        }
    }
    
    private void insertOpenButtonActionPerformed(ActionEvent evt)
    {
       // Nothing is inserted without a selection, and clearing it afterwards avoids a repeat
       // insert on a second click.
       if(this.openComboBox.getSelectedIndex() != -1)
       {
          appendToScript(String.format("OPEN(%s)\n", this.openComboBox.getSelectedItem()));
          openComboBox.setSelectedIndex(-1);
       }
    }
    
    /**
     * Restores application state before dispose: clears the active-dialog marker, re-enables the
     * run button and the main menus that the constructor disabled.
     */
    private void closeButtonActionPerformed(ActionEvent evt) 
    {
       Main.dialogActive = null;
       ScriptPanel.enableRunButton();
       Main.enableMainMenus();
       dispose();
    }
    
    private void insertCloseButtonActionPerformed(ActionEvent evt) 
    {
         // Same rule as OPEN: insert only with a selection, then clear it.
         if(this.closeComboBox.getSelectedIndex() != -1)
         {
            appendToScript(String.format("CLOSE(%s)\n", this.closeComboBox.getSelectedItem()));
            closeComboBox.setSelectedIndex(-1);
         }
    }
    
    private void instrumentComboBoxItemStateChanged(ItemEvent evt) 
    {
        // The alias box is disabled and emptied first so its listeners skip the item events caused
        // by clearing and refilling it.
        this.commandAliasComboBox.setEnabled(false);
        this.commandAliasComboBox.removeAllItems();

        List <String> commands = new ArrayList<>(); 
        // The event's item is the instrument being selected or deselected, so a deselect event
        // loads the previous instrument again.
        String instrumentName = (String)evt.getItem();
        String commandDescription = null;
        
        // A fresh list keeps command tooltips apart from the instrument tooltip list given to the
        // instrument renderer.
        this.tooltips = new ArrayList<>();
        
        // During construction this box is disabled, so only the listener reset below runs then.
        if(this.instrumentComboBox.isEnabled())
        {
           ComboboxToolTipRenderer commandRenderer = new ComboboxToolTipRenderer();
           this.commandAliasComboBox.setRenderer(commandRenderer);
           
        // Add commands from selected instrument to combobox
           try 
           {
              // The ini file is found as <dataDirectory>/<instrument>.ini. On failure the handler
              // returns early, leaving the alias box disabled and empty.
              this.instrument = new Wini(new File(Main.dataDirectory + File.separator + instrumentName + ".ini"));
           }
           catch (IOException ex)
           {
              new AcknowledgementDialog("Error", String.format("Unexpected error processing '%s'.\n%s", instrumentName, ex.getMessage())).getSelection();
              return;
           }

           // Every section except "Instrument" is a command alias.
           for (String commandAlias : this.instrument.keySet()) 
           {
              if(!commandAlias.equals("Instrument"))
                 commands.add(commandAlias);
           }
           
           Collections.sort(commands, new Comparator<String>()
           {   
              @Override
              public int compare(String s1, String s2) 
              {
                 return s1.compareTo(s2);
              }
           });

           for(String item : commands)
           {
              this.commandAliasComboBox.addItem(item);

              commandDescription = this.instrument.get(item,"Description");
              // Both {LF} and {lf} in a description become HTML line breaks, e.g. "Reads
              // volts{LF}Range 10" shows two lines.
              commandDescription = commandDescription.replace("{LF}", "<br/>").replace("{lf}","<br/>");               
              tooltips.add("<html>" + commandDescription + "</html>");
           }
           
           if(commandRenderer != null)
              if(this.tooltips.size() > 0)
                 commandRenderer.setTooltips(this.tooltips); 
        }
        // Removing the earlier listener before adding a new one keeps a single
        // CommandSelectedHandler attached; on the first call the field is null and removal does
        // nothing.
        this.commandAliasComboBox.removeItemListener(this.commandListener);
        this.commandListener = new ItemListener() 
        {
           public void itemStateChanged(ItemEvent evt)
           {
              CommandSelectedHandler(evt);
           }
        };
        this.commandAliasComboBox.addItemListener(this.commandListener);
        this.commandAliasComboBox.setSelectedIndex(-1);
        // The box is enabled with nothing selected, so choosing an alias produces a selection
        // event that the listeners act on.
        this.commandAliasComboBox.setEnabled(true);
    }
    
    private void insertEchoButtonActionPerformed(ActionEvent evt) 
    {
        appendToScript("ECHO()\n");
    }
    
    private void insertOutputButtonActionPerformed(ActionEvent evt) 
    {
        appendToScript("OUTPUT()\n");
    }

    private void insertIfButtonActionPerformed(ActionEvent evt) 
    {
        appendToScript("IF()\n");
    }
    
    private void insertEndifButtonActionPerformed(ActionEvent evt) 
    {
        appendToScript("ENDIF\n");
    }
    
    private void insertStopButtonActionPerformed(ActionEvent evt) 
    {
        appendToScript("STOP\n");
    }
    
    private void insertPauseButtonActionPerformed(ActionEvent evt) 
    {
        appendToScript("PAUSE\n");
    }
    
    private void insertWaitButtonActionPerformed(ActionEvent evt) 
    {
        // The field text is inserted as it stands, so an empty field gives "WAIT()" with the delay
        // left to be written inside the brackets.
        appendToScript(String.format("WAIT(%s)\n", this.waitDuration.getText()));
        this.waitDuration.setText("");
    }
    
    private void insertResultButtonActionPerformed(ActionEvent evt) 
    {
        // No newline is added, so the token lands inline at the caret, for example inside ECHO()
        // brackets.
        appendToScript("$RESULT");
    }
        
    private void insertResultTxtButtonActionPerformed(ActionEvent evt) 
    {
        appendToScript("$RESULT_TXT");
    }
    
    private void insertDateButtonActionPerformed(ActionEvent evt) 
    {
        appendToScript("$DATE");
    }
    
    private void insertTimeNowButtonActionPerformed(ActionEvent evt) 
    {
        appendToScript("$TIME_NOW");
    }
            
    private void insertVarButtonActionPerformed(ActionEvent evt) 
    {
       // Only non-blank names are used, and trimmed, so "  $Temp " is declared as "$Temp".
       if(this.variableName.getText().trim().length() > 0)
       {
          // Entries added here last until the next alias choice, which rebuilds the variable box
          // from the script text.
          this.varComboBox.addItem(this.variableName.getText().trim());
          appendToScript(String.format("VAR %s\n", this.variableName.getText().trim()));
          this.variableName.setText("");
       }
    }
    
    private void commandAliasComboBoxItemStateChanged(ItemEvent evt) 
    {
        List <String> vars = new ArrayList<>();
        
        // Skipped while the box is disabled, which is the case during clearing and refilling by
        // the instrument handler.
        if(this.commandAliasComboBox.isEnabled())
        {
           this.varComboBox.removeAllItems();
           // A blank first entry lets the user pick no variable, which the command builder turns
           // into $RESULT.
           this.varComboBox.addItem("");
           
           // Variables are taken from the whole current script, so a VAR line typed by hand counts
           // as much as one inserted here.
           String [] lines = ScriptPanel.getScriptText().split("\n");
           
           for(String line : lines)
           {
              // A line counts when its trimmed text starts with "VAR"; the name is the rest,
              // trimmed, so "  VAR $Temp" gives "$Temp".
              if(line.trim().startsWith("VAR"))
              {
                 String varName = line.trim().substring(3).trim();
                 vars.add(varName);
              }
           }
           
        // Add variables to combobox
           Collections.sort(vars, new Comparator<String>()
            {   
                @Override
                public int compare(String s1, String s2) 
                {
                    return s1.compareTo(s2);
                }
            });
           
           for(String var : vars)
              this.varComboBox.addItem(var);
           
           // The insert button and the options become usable only after an alias has been chosen.
           this.insertCommandButton.setEnabled(true);
           this.commentCommandsCheckBox.setEnabled(true);
           this.splitResponseCheckBox.setEnabled(true);
           this.varComboBox.setEnabled(true);
        }
    }
    
    private void CommandSelectedHandler(ItemEvent evt) 
    {
       // Runs only for an enabled box with a current selection, so deselect events and rebuilds of
       // the alias list are ignored.
       if(this.commandAliasComboBox.isEnabled())
          if(this.commandAliasComboBox.getSelectedItem() != null)
          {
             try
             {
                // The Command is built from the chosen instrument and alias names; on an
                // IOException an error dialog is shown.
                this.command = new Command((String)this.instrumentComboBox.getSelectedItem(), (String)this.commandAliasComboBox.getSelectedItem()) ;
             }
             catch (IOException ex)
             {
                new AcknowledgementDialog("Error", String.format("Unexpected error processing Command.\n%s", ex.getMessage())).getSelection();
             } 
          }
    }

    private void appendToScript(String text)
    {
                    
        try
        {
            // Text is trimmed at both ends and gets exactly one newline back only if it ended with
            // one. For example, "OPEN(Meter)\n" is inserted as one line, and "$DATE" stays inline
            // with no newline.
            this.scriptTextArea.getDocument().insertString(this.scriptTextArea.getCaretPosition(), text.trim() + (text.endsWith("\n") ? "\n" : ""), null);
        }
        catch (Exception e)
        {
           // Any insertion failure, such as a caret position outside the document, is reported in
           // a dialog instead of being thrown to Swing.
           new AcknowledgementDialog("Error", String.format("Unexpected error inserting Command.\n%s", e.getMessage())).getSelection();
        } 
        
     }
     
     // Variables declaration
      private JButton closeButton;
        private JComboBox<String> closeComboBox;
        private JComboBox<String> commandAliasComboBox;
        private JCheckBox commentCommandsCheckBox;
        private JButton insertIfButton;
        private JButton insertCloseButton;
        private JButton insertCommandButton;
        private JButton insertDateButton;
        private JButton insertEchoButton;
        private JButton insertEndifButton;
        private JButton insertOpenButton;
        private JButton insertOutputButton;
        private JButton insertPauseButton;
        private JButton insertResultButton;
        private JButton insertResultTxtButton;
        private JButton insertStopButton;
        private JButton insertTimeNowButton;
        private JButton insertVarButton;
        private JButton insertWaitButton;
        /**
         * Disabled from construction until the Commands tab is first selected.
         */
        private JComboBox<String> instrumentComboBox;
        private JLabel jLabel1;
        private JLabel jLabel10;
        private JLabel jLabel11;
        private JLabel jLabel12;
        private JLabel jLabel13;
        private JLabel jLabel14;
        private JLabel jLabel15;
        private JLabel jLabel16;
        private JLabel jLabel17;
        private JLabel jLabel18;
        private JLabel jLabel2;
        private JLabel jLabel3;
        private JLabel jLabel4;
        private JLabel jLabel5;
        private JLabel jLabel6;
        private JLabel jLabel7;
        private JLabel jLabel8;
        private JLabel jLabel9;
        private JPanel jPanel1;
        private JPanel jPanel2;
        private JPanel jPanel3;
        private JPanel jPanel4;
        private JPanel jPanel5;
        private JComboBox<String> openComboBox;
        private JCheckBox splitResponseCheckBox;
        private JTabbedPane tabPane;
        /**
         * Rebuilt on each alias choice from VAR lines in the script, with a blank entry first.
         */
        private JComboBox<String> varComboBox;
        private JLabel varLabel;
        private JTextField variableName;
        /**
         * Duration text for WAIT, cleared after each insert.
         */
        private JTextField waitDuration;
        // End of variables declaration
}
