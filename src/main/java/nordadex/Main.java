/*
 * Builds the application window: a script panel on the left and, on the right, an output panel
 * above a trace panel, under a menu bar whose items open dialogs, with settings read from
 * nordadex.ini through ini4j. The class also holds static state that other classes share through
 * getters and setters: the active script name and path, dirty flags for the script, output and
 * trace, the run flag, an accumulated binary output buffer and the transmit timeout. Menu handlers
 * share one pattern: act only while dialogActive is null, call disableMainMenus, then store the
 * new dialog in dialogActive, which enableMainMenus later clears. closeScript compares the editor
 * text with the script on disk and asks before discarding unsaved work; closeApplication and the
 * new and open handlers call it before going on. Static helpers write text or binary files, send
 * bytes to a serial port or socket under ThreadMonitor, read files, and format bytes as hex or
 * decimal.
 */
package nordadex;

import com.fazecast.jSerialComm.SerialPort;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

import org.ini4j.Wini;

public class Main extends JFrame implements WindowListener {
    
    public static String version = "1.11";
    
    /**
     * The dialog opened from the menus, or null when none is open; handlers refuse to open another
     * while it is set, and findDialogMenuMousePressed casts it to JDialog to bring it forward.
     */
    public static Object dialogActive = null;
    
    /**
     * Relative paths, so they resolve against the process working directory rather than the jar
     * location.
     */
    public static String  NordadexIni = "config/nordadex.ini";
    public static String  IEEE488Ini  = "config/IEEE488.ini";
    
    public static String  configDirectory = "config";
    public static String  dataDirectory   = "data";
    public static String  userDirectory = "user";
 
    /**
     * Null until loadConfig runs; the constructor and getSessionPath both read it, so loadConfig
     * must come first.
     */
    public static Wini NordadexConfig = null;  
    
    public static Dimension screenSize = null;

    /**
     * Display names filled by listSerialPorts, each with a leading space; entries are appended and
     * never cleared, so a second call adds every port again.
     */
    private static List<String> serialPorts = new ArrayList<>();
    private static JEditorPane     scriptWindow = null;
    private static ScriptPanel     scriptPanel = null;
    private static OutputPanel   outputPanel = null;
    private static TracePanel      tracePanel = null;
    private static JTextArea     traceTextArea = null;
    private static JTextArea   resultsTextArea = null;
    
    /**
     * activeScript is the script's name and scriptPath its location on disk; closeScript reads
     * scriptPath to find the saved copy and substitutes "New Script" when activeScript is null.
     */
    private static String   activeScript = null;
    private static String     scriptPath = null;
    private static String currentUserPath = null;
    /**
     * Starts as the [ScriptDefaults] FilePath value and is passed as the starting folder to both
     * save dialogs.
     */
    private static String    sessionPath = null;
    
    private static boolean commentCommands = false;
    
    public static boolean saveScript = false;
    public static boolean saveTrace  = false;
    public static boolean saveResults = false;
    
    /**
     * Cleared by writeToPort and writeToSocket when a transmit fails; read and set by other
     * classes through isRun and setRun.
     */
    private static boolean run;
    
    /**
     * dirtyScript is set by closeScript when the editor text differs from the saved file, and
     * dirtyOutput by writeBinaryOutput; closeScript clears all three after discarding, and a
     * successful writeToFile clears dirtyOutput.
     */
    private static boolean dirtyScript = false;
    private static boolean dirtyOutput = false;
    private static boolean dirtyTrace  = false;
    
    /**
     * binaryOutput grows through writeBinaryOutput, and binaryLength counts its valid bytes;
     * writeBinaryFile writes exactly that many bytes. The stream is created separately by
     * openBinaryOutput.
     */
    private static ByteArrayOutputStream binaryOutputStream = null;
    private static byte[]                binaryOutput = null;
    private static int   		     binaryLength;
    
    /**
     * Enumerated once when the class loads; listSerialPorts queries the library again for its own
     * list.
     */
    private static SerialPort[] portList = SerialPort.getCommPorts();
    private static InputStream is = null;
    
    /**
     * Applied to every component by setFileChooserFont.
     */
    private static Font font = null;
    private static int  fontHeight;

    private static Image icon16  = null;
    private static Image icon32  = null;
    private static Image icon64  = null;
    private static Image icon128 = null;
    
    private static ArrayList<java.awt.Image> iconList = new ArrayList<>();
    
    /**
     * Handed to ThreadMonitor.start around each port and socket write.
     */
    private static int transmitTimeout;
    
    /**
     * Lower-cased os.name, matched by isMac.
     */
    private static String OS = (System.getProperty("os.name")).toLowerCase();
    
    /**
     * Time of day with milliseconds, such as 14:03:07.125, prefixed to TRANSMIT TIMEOUT trace
     * lines.
     */
    private static SimpleDateFormat dateFormat  = new SimpleDateFormat("HH:mm:ss.SSS");
    
    /**
     * Menus are static so the static disableMainMenus, enableMainMenus and enableMenuItems can
     * reach them without an instance.
     */
    private static JMenu commandMenu;
    private static JMenu configMenu;
    public static JMenu findDialogMenu;
    private static JMenu fileMenu;
    private static JMenu helpMenu;
    private static JMenu instrumentMenu;
    private static JMenuItem closeMenuItem;
    private JMenuItem newScriptMenuItem;
    private JMenuItem openScriptMenuItem;
    private static JMenuItem saveMenuItem;
    private static JMenuItem saveAsMenuItem;
    private static JMenuItem aboutMenuItem;
    private static JMenuItem nordadexHelpMenuItem;
    private JMenuItem editCommandMenuItem;
    private JMenuItem editInstrumentMenuItem;
    public static JMenuItem exitMenuItem;
    private JMenuItem newCommandMenuItem;
    private JMenuItem newInstrumentMenuItem;
    private JSplitPane leftSplitPane;
    private JMenuBar jMenuBar1;
    private JSplitPane rightSplitPane;
    
    public Main() {
        // Must run first: the split panes and menus it creates are filled and referenced by the
        // steps below.
        initComponents();
        
        try {            
            // A missing image resource or any other failure only prints a message, so the window
            // still opens without icons.
            icon16 = new ImageIcon(getClass().getResource("/nordadex/images/nordadex_goat01C-16.png")).getImage();
            icon32 = new ImageIcon(getClass().getResource("/nordadex/images/nordadex_goat01C-32.png")).getImage();
            icon64 = new ImageIcon(getClass().getResource("/nordadex/images/nordadex_goat01C-64.png")).getImage();
            icon128 = new ImageIcon(getClass().getResource("/nordadex/images/nordadex_goat01C-128.png")).getImage();
            
            iconList.add(icon16);
            iconList.add(icon32);
            iconList.add(icon64);
            iconList.add(icon128);

            setIconImages(iconList);
        } catch (Exception e) {
            System.out.println("Couldn't set icons: " + e.getMessage());
            e.printStackTrace();
        }

        // Replaces the EXIT_ON_CLOSE set in initComponents, so the close button reaches
        // windowClosing and closeApplication can ask about unsaved work before exiting.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
               
        listSerialPorts();
       
        // The panels go into the split panes built by initComponents: script on the left, output
        // on top and trace below on the right.
        scriptPanel = new ScriptPanel();
        outputPanel = new OutputPanel();
        tracePanel = new TracePanel();
        
        leftSplitPane.setLeftComponent(scriptPanel);
        // A weight of 0.5 shares any extra height equally between the output and trace panels.
        rightSplitPane.setResizeWeight(0.5);
        
        rightSplitPane.setTopComponent(outputPanel);        
        rightSplitPane.setBottomComponent(tracePanel);
        
        // Load nordadex.ini parameters
        loadConfig(); 
        // loadConfig exits the process when the ini cannot be read, so NordadexConfig is non-null
        // here; the same key also sets currentUserPath.
        sessionPath = NordadexConfig.get("ScriptDefaults","FilePath",String.class);
  
        // initComponents set the frame non-resizable; this allows resizing again.
        this.setResizable(true);
        this.addWindowListener(this);
        
        // pack sizes the frame from the preferred sizes, such as the 500 by 1000 left split pane,
        // before it is shown.
        this.pack();
        this.setVisible(true);
    }
    
    /**
     * Returns the live list, so a caller that changes it changes the icons shared with other
     * windows.
     */
    public static ArrayList<Image> getIcons() {
        return iconList;
    }
    
    /**
     * Parses nordadex.ini with ini4j; on an IOException it shows an error dialog, then ends the
     * process with status 0, so no caller continues without a configuration.
     */
    public static void loadConfig() {
        File f = new File(NordadexIni);
        
        try {
            NordadexConfig = new Wini(f);
        } catch (IOException ex) {
            new AcknowledgementDialog("Error", "nordadex.ini is missing or not readable.\n\n Cannot continue.").getSelection();
            System.exit(0);
        }
        
        Main.setCurrentUserPath(Main.NordadexConfig.get("ScriptDefaults", "FilePath"));

    }
    
    static void listSerialPorts() {
        // Each port gets a space before its system name, for example " COM3" or " ttyUSB0".
        SerialPort[] pList = SerialPort.getCommPorts();

        for(SerialPort port : pList) {
            Main.serialPorts.add(" " + port.getSystemPortName());
        } 
    }
    
    /**
     * Cuts at the first semicolon and trims, so "9600 ; baud" gives "9600"; a value without a
     * semicolon is returned untrimmed, so "  9600 " stays as it is.
     */
    public static String stripComments(String val) {
        return val.indexOf(";") < 0 ? val : val.substring(0,val.indexOf(";")).trim();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        leftSplitPane = new JSplitPane();
        rightSplitPane = new JSplitPane();
        jMenuBar1 = new JMenuBar();
        fileMenu = new JMenu();
        newScriptMenuItem = new JMenuItem();
        openScriptMenuItem = new JMenuItem();
        saveMenuItem = new JMenuItem();
        saveAsMenuItem = new JMenuItem();
        closeMenuItem = new JMenuItem();
        exitMenuItem = new JMenuItem();
        instrumentMenu = new JMenu();
        newInstrumentMenuItem = new JMenuItem();
        editInstrumentMenuItem = new JMenuItem();
        commandMenu = new JMenu();
        newCommandMenuItem = new JMenuItem();
        editCommandMenuItem = new JMenuItem();
        configMenu = new JMenu();
        helpMenu = new JMenu();
        nordadexHelpMenuItem = new JMenuItem();
        aboutMenuItem = new JMenuItem();
        findDialogMenu = new JMenu();

        // Overridden to DO_NOTHING_ON_CLOSE by the constructor once this method returns.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Nordadex");
        setBackground(new java.awt.Color(255, 255, 255));
        setBounds(new java.awt.Rectangle(0, 0, 100, 100));
        setMinimumSize(new java.awt.Dimension(600, 50));
        // The constructor sets this back to true.
        setResizable(false);

        leftSplitPane.setBackground(new java.awt.Color(255, 255, 255));
        leftSplitPane.setBorder(null);
        // The divider starts 500 pixels in, and the minimum and preferred sizes below drive the
        // frame size that pack computes.
        leftSplitPane.setDividerLocation(500);
        leftSplitPane.setDividerSize(5);
        leftSplitPane.setResizeWeight(0.5);
        leftSplitPane.setMinimumSize(new java.awt.Dimension(500, 1000));
        leftSplitPane.setPreferredSize(new java.awt.Dimension(500, 1000));

        rightSplitPane.setBorder(null);
        rightSplitPane.setDividerLocation(500);
        rightSplitPane.setDividerSize(5);
        // Vertical orientation stacks the top component above the bottom one; this pane becomes
        // the right half of the left split pane.
        rightSplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        rightSplitPane.setResizeWeight(0.5);
        leftSplitPane.setRightComponent(rightSplitPane);

        getContentPane().add(leftSplitPane, java.awt.BorderLayout.CENTER);

        jMenuBar1.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new java.awt.Color(0, 0, 0)));

        fileMenu.setText("File");
        fileMenu.setFont(new java.awt.Font("Ubuntu Mono", 1, 16));

        newScriptMenuItem.setText("New script");
        newScriptMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newScriptMenuItemHandler(evt);
            }
        });
        fileMenu.add(newScriptMenuItem);

        openScriptMenuItem.setText("Open script");
        openScriptMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openScriptMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(openScriptMenuItem);

        saveMenuItem.setText("Save");
        // Save, Save As and Close script start disabled; enableMenuItems turns them on once the
        // script has text.
        saveMenuItem.setEnabled(false);
        saveMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(saveMenuItem);

        saveAsMenuItem.setText("Save As");
        saveAsMenuItem.setEnabled(false);
        saveAsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveAsMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(saveAsMenuItem);

        closeMenuItem.setText("Close script");
        closeMenuItem.setEnabled(false);
        closeMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(closeMenuItem);

        exitMenuItem.setText("Exit");
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(exitMenuItem);

        jMenuBar1.add(fileMenu);

        instrumentMenu.setText("Instrument");
        instrumentMenu.setFont(new java.awt.Font("Ubuntu Mono", 1, 16));

        newInstrumentMenuItem.setText("New Instrument");
        newInstrumentMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newInstrumentMenuItemActionPerformed(evt);
            }
        });
        instrumentMenu.add(newInstrumentMenuItem);

        editInstrumentMenuItem.setText("Edit Instrument");
        editInstrumentMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editInstrumentMenuItemActionPerformed(evt);
            }
        });
        instrumentMenu.add(editInstrumentMenuItem);

        jMenuBar1.add(instrumentMenu);

        commandMenu.setText("Command");
        commandMenu.setFont(new java.awt.Font("Ubuntu Mono", 1, 16));

        newCommandMenuItem.setText("New Command");
        newCommandMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newCommandMenuItemActionPerformed(evt);
            }
        });
        commandMenu.add(newCommandMenuItem);

        editCommandMenuItem.setText("Edit Command");
        editCommandMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editCommandMenuItemActionPerformed(evt);
            }
        });
        commandMenu.add(editCommandMenuItem);

        jMenuBar1.add(commandMenu);

        configMenu.setText("Config");
        configMenu.setFont(new java.awt.Font("Ubuntu Mono", 1, 16)); // NOI18N
        // Config has no items, so it reacts to a mouse press on the menu title itself.
        configMenu.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                configMenuMousePressed(evt);
            }
        });
        jMenuBar1.add(configMenu);

        helpMenu.setText("Help");
        helpMenu.setFont(new java.awt.Font("Ubuntu Mono", 1, 16));

        nordadexHelpMenuItem.setText("Nordadex help");
        nordadexHelpMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nordadexHelpMenuItemActionPerformed(evt);
            }
        });
        helpMenu.add(nordadexHelpMenuItem);

        aboutMenuItem.setText("About");
        aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aboutMenuItemActionPerformed(evt);
            }
        });
        helpMenu.add(aboutMenuItem);

        jMenuBar1.add(helpMenu);

        findDialogMenu.setText("Dialog");
        // Disabled until disableMainMenus enables it while a dialog is open; pressing it then
        // brings that dialog forward.
        findDialogMenu.setEnabled(false);
        findDialogMenu.setFont(new java.awt.Font("Ubuntu Mono", 1, 16));
        findDialogMenu.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                findDialogMenuMousePressed(evt);
            }
        });
        jMenuBar1.add(findDialogMenu);

        setJMenuBar(jMenuBar1);

        pack();
    }

    private static void closeApplication(String mode) {
        // Exits only when closeScript returns true, meaning there was nothing to lose or the user
        // agreed to discard; Nordadex.releaseLock is called before the process ends.
        if (closeScript(mode)) {
            Nordadex.releaseLock();
            System.exit(0);
        }
    }

    private void newScriptMenuItemHandler(ActionEvent evt) {
        // Checks for an open dialog before closeScript, so no unsaved-work prompt appears while
        // another dialog is up.
        if (dialogActive == null) {
            if (closeScript("new")) {
                disableMainMenus();
                dialogActive = new NewScriptDialog(this);
                
            }
        }
    }

    private void openScriptMenuItemActionPerformed(ActionEvent evt) {
        // closeScript runs before the dialog check; while a dialog is open the Exit item is
        // disabled, so closeScript returns true without prompting and the dialog check then blocks
        // the new dialog.
        if (closeScript("open") ) {
            if (dialogActive == null) {
                disableMainMenus();
                dialogActive = new OpenScriptDialog(this);
            }
        }
    }

    private void saveMenuItemActionPerformed(ActionEvent evt) {
        if (Main.dialogActive == null) {
            Main.disableMainMenus();
            // The suggested name drops everything from the last ".script", so "bench.script"
            // becomes "bench"; dialogActive is cleared as soon as the constructor returns instead
            // of waiting for enableMainMenus.
            Main.dialogActive = new SaveAsDialog("Save", Main.sessionPath, (activeScript.lastIndexOf(".script") >= 0 ? activeScript.substring(0,activeScript.lastIndexOf(".script")) : activeScript));
            Main.dialogActive = null;
        }
    }

    private void newInstrumentMenuItemActionPerformed(ActionEvent evt) {
        // Same pattern as the other handlers: one dialog at a time, with menus disabled until
        // enableMainMenus runs.
        if (Main.dialogActive == null) {
            Main.disableMainMenus();
            Main.dialogActive = new NewInstrumentDialog();
        }
    }

    private void editInstrumentMenuItemActionPerformed(ActionEvent evt) {
        if (Main.dialogActive == null) {
            Main.disableMainMenus();
            Main.dialogActive = new EditInstrumentDialog();
        }
    }

    private void newCommandMenuItemActionPerformed(ActionEvent evt) {
        if (Main.dialogActive == null) {
            Main.disableMainMenus();
            Main.dialogActive = new NewCommandDialog();
        }
    }

    private void editCommandMenuItemActionPerformed(ActionEvent evt) {
        if (Main.dialogActive == null) {
            Main.disableMainMenus();
            Main.dialogActive = new EditCommandDialog();
        }
    }

    private void configMenuMousePressed(MouseEvent evt) {
        if (Main.dialogActive == null) {
            Main.disableMainMenus();
            // The config dialog gets a new, unshown JFrame as its owner rather than this window.
            Main.dialogActive = new ConfigDialog(new JFrame());
        }
    }

    private void nordadexHelpMenuItemActionPerformed(ActionEvent evt) {
        // Resolved against the working directory and opened through DesktopApi; an error whose
        // message contains "running" is not reported.
        File helpFile = new File("docs/Nordadex-help.pdf");
        
        if (helpFile.exists()) {
            try {
                DesktopApi.open(helpFile);
            } catch(Exception ex) {
                if (ex.getMessage().indexOf("running") == -1) {
                    new AcknowledgementDialog("Error", "Unexpected error reading Help file.\n\n" + ex.getMessage()).getSelection();
                }
            }
        } else {
            new AcknowledgementDialog("Error", "Help file not found.").getSelection();
        }
    }

    private void aboutMenuItemActionPerformed(ActionEvent evt) {
        if (Main.dialogActive == null) {
            Main.disableMainMenus();
            Main.dialogActive = new HelpAboutDialog(new JFrame());
        }
    }

    private void closeMenuItemActionPerformed(ActionEvent evt) {
        // Empty mode: unsaved work is checked only while the Exit item is enabled, meaning no
        // dialog is open.
        closeScript("");
    }

    private void exitMenuItemActionPerformed(ActionEvent evt) {
        // Empty mode here, unlike windowClosing, which passes "exit".
        closeApplication("");
    }

    private void saveAsMenuItemActionPerformed(ActionEvent evt) {
        if (Main.dialogActive == null) {
            Main.disableMainMenus();
            // Passes an empty suggested name, unlike Save, which suggests the current script name.
            Main.dialogActive = new SaveAsDialog("Save As", Main.sessionPath, "");
            Main.dialogActive = null;
        }
    }

    private void findDialogMenuMousePressed(MouseEvent evt) {
        // Recentres the open dialog on the main window and raises it, so a dialog hidden behind
        // other windows can be found.
        if (dialogActive != null) {  
            if (dialogActive.getClass().getSuperclass().toString().endsWith("JDialog")) {
                ((JDialog) dialogActive).setLocationRelativeTo(this);
                ((JDialog) dialogActive).toFront();
            } else {
                ((JDialog) dialogActive).setLocationRelativeTo(this);
                ((JDialog) dialogActive).toFront();
            }
        }
    }

    /**
     * Returns true when the script may be replaced or the application closed, and false when the
     * user keeps unsaved work. Callers stop on false; on true the script, output and trace areas
     * are cleared and every dirty flag is reset.
     */
    public static boolean closeScript(String mode) {
        FileInputStream fis = null;
        byte[]    inBuffer = null;
        File      file;
        
        // Check name and content of script.
        if ((exitMenuItem.isEnabled() || mode.equals("exit")) &&              
            ((scriptPath != null && scriptPath.length() > 0) || (ScriptPanel.getScriptText().trim().length() > 0))) {

            try {            
                // When the path is empty or the file no longer exists, inBuffer stays null and the
                // saved copy counts as empty, so any non-blank editor text counts as a change.
                if ((scriptPath != null && scriptPath.length() > 0) && ((file = new File(scriptPath)).exists())){
                    fis = new FileInputStream(file);
                    inBuffer = new byte[fis.available()];
                    fis.read(inBuffer);
                }
            } catch (IOException e) {
                // A read failure is only reported in the trace; the comparison then uses an empty
                // saved copy.
                tracePanel.appendText(String.format("Error saving %s\nUnable to read Script %s\n%s", activeScript, scriptPath,e.getMessage()));
            } finally {
                try
                  {
                    if (fis != null) {
                      fis.close();
                    }
                  }
                catch (IOException ex)
                  {
                   System.out.println(ex.getMessage());
                  }
              }
              
            String originalScript = (inBuffer != null ? new String(inBuffer) : "");
            // Carriage returns are removed and both ends trimmed on both sides, so a file
            // containing "A\r\nB\r\n" matches editor text "A\nB".
            originalScript = originalScript.replace("\r","").trim();
            
            String modifiedScript = ScriptPanel.getScriptText().replace("\r","").trim();
                        
            if (!originalScript.equals(modifiedScript)) {
                // Only ever set here, never cleared on a match, so a change recorded earlier still
                // triggers the prompt.
                dirtyScript = true;
            } 
            
            if (dirtyScript || dirtyOutput || dirtyTrace) {
                // Stored even when the user then declines, so activeScript becomes "New Script"
                // from here on.
                activeScript = (activeScript != null ? activeScript : "New Script");
                String   closeMsg = String.format("There may be unsaved changes in the:\n\n%s%s%s\nAre you sure you want to abandon them?\n\n", 
                                                  (dirtyScript ? "Script window\n" : ""), 
                                                  (dirtyOutput ? "Output window\n" : ""), 
                                                  (dirtyTrace  ? "Trace Window\n" : ""));

                // Any answer other than Yes, including closing the dialog, returns false before
                // anything is cleared.
                if (new YesNoDialog("Unsaved data!", closeMsg).getSelection() != javax.swing.JOptionPane.YES_OPTION) {
                    return false;
                }        
            } 
           
            // Clean up    
            ScriptPanel.clearScript();
            getOutputPanel().getDisplayTextArea().setText("");
            getTracePanel().getDisplayTextArea().setText("");
            dirtyScript = false;
            dirtyOutput = false;
            dirtyTrace  = false;
        }
        
        return true;
    }

    /**
     * Locks editing, the main menus and the clear buttons while a dialog is open, and enables the
     * Dialog menu for finding it; enableMainMenus reverses every step.
     */
    public static void disableMainMenus() {
        ScriptPanel.disableTextArea();
        fileMenu.setEnabled(false);
        instrumentMenu.setEnabled(false);
        commandMenu.setEnabled(false);
        configMenu.setEnabled(false);
        aboutMenuItem.setEnabled(false);
        exitMenuItem.setEnabled(false);
        ScriptPanel.disablePanelButtons();
        getTracePanel().clearButton.setEnabled(false);
        getOutputPanel().clearButton.setEnabled(false);
        findDialogMenu.setEnabled(true);
    }

    /**
     * Undoes disableMainMenus and also sets dialogActive to null, which lets the handlers open
     * another dialog.
     */
    public static void enableMainMenus() {
        ScriptPanel.enableTextArea();
        getScriptPanel().setEnabled(true);
        fileMenu.setEnabled(true);
        instrumentMenu.setEnabled(true);
        commandMenu.setEnabled(true);
        configMenu.setEnabled(true);
        aboutMenuItem.setEnabled(true);
        exitMenuItem.setEnabled(true);  
        ScriptPanel.enablePanelButtons();
        getTracePanel().clearButton.setEnabled(true);
        getOutputPanel().clearButton.setEnabled(true);
        findDialogMenu.setEnabled(false);

        dialogActive = null;
    }

    /**
     * For example, textLen 12 with no scriptPath enables Save As and Close but not Save, since
     * Save needs a known location; textLen 0 disables all three.
     */
    public static void enableMenuItems(int textLen) {
        saveMenuItem.setEnabled(textLen > 0 && scriptPath != null);
        saveAsMenuItem.setEnabled(textLen > 0);
        closeMenuItem.setEnabled(textLen > 0);
    }

    /**
     * Writes the first binaryLength bytes of binaryOutput to path, replacing any earlier content;
     * returns false without touching the disk when binaryLength is 0 or the write fails.
     */
    public static boolean writeBinaryFile(String path) {
        FileOutputStream fos = null;
        File file;
        boolean success = false;
        String[]      elements;
        
        if (binaryLength > 0) {
            // Fix directory separator for OS
            if (System.getProperty("file.separator").equals("\\")) {
                // On Windows "data/out.bin" becomes "data\out.bin"; elsewhere backslashes become
                // forward slashes.
                path = path.replace('/','\\');
            } else {
                path = path.replace("\\" , "/");
            }
            try {    
                file = new File(path);
		fos  = new FileOutputStream(file, false);
                // The file is truncated to zero and forced to disk before the new bytes are
                // written.
                fos.getChannel().truncate(0);
                fos.getChannel().force(true);
                if (binaryOutput != null && binaryLength > 0) {
                    fos.write(binaryOutput, 0, binaryLength);
                    fos.flush();
                }
                fos.close();
                success = true;
            } catch (IOException ex) {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                }
                String location = new File(path).getAbsoluteFile().getParent() + File.separator;
                // Shows only the text after the last "(" in the exception message, with ")"
                // removed, so "out.bin (Access is denied)" becomes "Access is denied"; a message
                // with no "(" is shown whole.
                elements     = new String[] {new File(path).getName(), ex.getMessage().substring(ex.getMessage().lastIndexOf("(") + 1)};
                new AcknowledgementDialog("Error", String.format("Cannot write %s to \n\n%s\n\n%s\n\nTry saving elsewhere.", elements[0], location, elements[1].replace(")",""))).getSelection();
                success = false;
            }
        }
        
        return success;
    }

    /**
     * Blank content returns false without creating or changing the file. Otherwise each line is
     * written without carriage returns, trimmed at both ends and followed by the platform line
     * separator, so "  a\r\n b " becomes "a" and "b" on two lines; trailing empty lines are lost
     * because String.split drops them.
     */
    public static boolean writeToFile(String path, String content) {
        FileWriter writer     = null;
        BufferedWriter buff   = null;
        File file             = null;
        boolean success       = false;
        
        if (content.trim().length() > 0) {
            // Fix directory separator for OS
            if (System.getProperty("file.separator").equals("\\")) {
               path = path.replace('/','\\');
            } else {
               path = path.replace("\\" , "/");
            }
            try {
               file   = new File(path);
               writer = new FileWriter(file, false);
               buff   = new BufferedWriter(writer);
               
               String[] lines = content.split("\n");
                
               for (String line : lines) {
                  buff.write(line.replace("\r", "").trim());
                  buff.newLine();
               }
                    
               buff.flush();
               buff.close();
               // A successful write counts as saving the output, so the output dirty flag is
               // cleared.
               dirtyOutput = false;
               success = true;
            } catch (IOException ex) {
               try {
                  if (writer != null) {
                     writer.close();
                  }
               } catch (IOException e) {
               }
               // file is assigned before FileWriter can throw, so it is non-null here.
               String location = file.getAbsoluteFile().getParent() + File.separator;
               String[] elements     = new String[] {file.getName(), ex.getMessage().substring(ex.getMessage().lastIndexOf("(") + 1)};
               new AcknowledgementDialog("Error", String.format("Cannot write %s to \n\n%s\n\n%s\n\nTry saving elsewhere.", elements[0], location, elements[1].replace(")",""))).getSelection();
               return false;
            }
        }
        
        return success;
    }

    public static int writeToPort(SerialPort    port, 
                                  byte[]        data, 
                                  long          length, 
                                  ScriptLine   instruction, 
                                  Instrument instrument)
    {
        int       written = 0;
        // The monitor is started before the write and stopped in finally, on success and on
        // failure alike.
        Thread    monitor = ThreadMonitor.start(getTransmitTimeout());
        
        try {
            written = port.writeBytes(data, length);
            // Zero bytes written for a non-empty request counts as a timeout: a line such as
            // "14:03:07.125 COM3 (meter) TRANSMIT TIMEOUT" goes into the instruction's trace text,
            // and run is cleared.
            if (written == 0 && length > 0) {
                instruction.getTraceText().add(String.format("%s %s (%s) TRANSMIT TIMEOUT\n", dateFormat.format(new java.util.Date()), instrument.getCommPort(), instrument.getInstrumentName()));
                Main.setRun(false);
            }
        } catch (Exception ex) {
            // Any exception from the write is reported the same way, and 0 is returned.
            instruction.getTraceText().add(String.format("%s %s (%s) TRANSMIT TIMEOUT\n", dateFormat.format(new java.util.Date()), instrument.getCommPort(), instrument.getInstrumentName()));
            Main.setRun(false);
        } finally {
            ThreadMonitor.stop(monitor);
        }
        return written;
    }

    public static boolean writeToSocket(DataOutputStream  oStream, 
                                        byte[]            data, 
                                        int               dataLen, 
                                        ScriptLine        instruction, 
                                        Instrument        instrument)
    {
        Thread monitor = null;
        
        
        try {
            monitor = ThreadMonitor.start(getTransmitTimeout());
            oStream.write(data,0,dataLen);
            oStream.flush();
            return true;
        } catch (IOException ex) {
            return false;
        } catch (Exception ex) {
            instruction.getTraceText().add(String.format("%s %s (%s) TRANSMIT TIMEOUT\n", dateFormat.format(new java.util.Date()), instrument.getCommPort(), instrument.getInstrumentName()));
            Main.setRun(false);
            return true;     
        } finally {
            ThreadMonitor.stop(monitor);
        }            
    }

    /**
     * Decodes with the platform default charset; a missing file yields an empty string.
     */
    public static String readFile(String path) {
        byte[] bytes = readFileAsBytes(path);
        return bytes != null ? new String(bytes) : "";
    }

    /**
     * A missing file is reported in the trace panel and null is returned, so the constructor must
     * have created tracePanel first; the buffer is sized from available().
     */
    public static byte[] readFileAsBytes(String path) {
        byte[]   inBuffer = null;
        FileInputStream fis = null;

        try {            
            File file = new File(path);
            if (file.exists()){
                fis = new FileInputStream(file);
                inBuffer = new byte[fis.available()];
                fis.read(inBuffer);
            } else {
                tracePanel.appendText(String.format("%s cannot be found.", path));
            }
        } catch (IOException ex) {
            tracePanel.appendText(String.format("Unable to read %s\n%s", path, ex.getMessage()));
        } finally {
            try
              {
                if (fis != null) {
                  fis.close();
                }
              }
            catch (IOException ex)
              {
               System.out.println(ex.getMessage());
              }
          }
        
        return inBuffer;
    }

	/**
	 * Prints to standard output, not to the trace panel.
	 */
	public static void dumpByteArray(String caption, byte[] data, int length) {
		System.out.println(String.format("%s: %s", caption, asHex(data,length)));
	}

	/**
	 * Formats the first length bytes as two lower-case hex digits and a space each, so {0x0A, -1}
	 * gives "0a ff "; length must not exceed buf.length.
	 */
	public static String asHex(byte buf[], int length) {
		StringBuilder strbuf = new StringBuilder();

		for (int i = 0; i < length; i++)
			strbuf.append(String.format("%02x ",buf[i]));

		return strbuf.toString();
	}

	public static String asDecimal(byte buf[], int length) {
		StringBuilder strbuf = new StringBuilder();
                int value;

		for (int i = 0; i < length; i++) {
                    // Adds 256 to negative bytes to get 0 to 255, so -1 gives 255 and -128 gives
                    // 128.
                    value = (buf[i] >= 0 ? (int) buf[i] : buf[i] + (1 << 8));
                    strbuf.append(String.format("%d ", value));
                }

		return strbuf.toString();
	}

    public static boolean isMac() {
        // Matches any os.name containing "mac", such as "mac os x".
        return (OS.indexOf("mac") >= 0);
    }

    public static ScriptPanel getScriptPanel() {
        return scriptPanel;
    }
    /**
     * @param aScriptPanel the scriptPanel to set
     */
    public static void setScriptPanel(ScriptPanel aScriptPanel) {
        scriptPanel = aScriptPanel;
    }
    
    /**
     * @return the outputPanel
     */
    public static OutputPanel getOutputPanel() {
        return outputPanel;
    }
    
    /**
     * @param aOutputPanel the outputPanel to set
     */
    public static void setOutputPanel(OutputPanel aOutputPanel) {
        outputPanel = aOutputPanel;
    }

    /**
     * @return the tracePanel
     */
    public static TracePanel getTracePanel() {
        return tracePanel;
    }
    /**
     * @param aTracePanel the tracePanel to set
     */
    public static void setTracePanel(TracePanel aTracePanel) {
        tracePanel = aTracePanel;
    }
    /**
     * @return the scriptWindow
     */
    public static ScriptPanel getScriptWindow() {
        // Returns the same panel as getScriptPanel.
        return getScriptPanel();
    }
    /**
     * @param aScriptWindow the scriptWindow to set
     */
    public static void setScriptWindow(ScriptPanel aScriptWindow) {
        setScriptPanel(aScriptWindow);
    }
    /**
     * @return the resultsWindow
     */
    public static JPanel getResultsWindow() {
        // Returns the output panel typed as a JPanel.
        return getOutputPanel();
    }
    /**
     * @param aResultsWindow the resultsWindow to set
     */
    public static void setResultsWindow(OutputPanel aResultsWindow) {
        setOutputPanel(aResultsWindow);
    }
    /**
     * @return the activeScript
     */
    public static String getActiveScript() {
        return activeScript;
    }
    /**
     * @param aActiveScript the activeScript to set
     */
    public static void setActiveScript(String aActiveScript) {
        activeScript = aActiveScript;
    }
    /**
     * @return the scriptPath
     */
    public static String getScriptPath() {
        return scriptPath;
    }
    /**
     * @param aScriptPath the scriptPath to set
     */
    public static void setScriptPath(String aScriptPath) {
        scriptPath = aScriptPath;
    }
    /**
     * @return the currentUserPath
     */
    public static String getCurrentUserPath() {
        return currentUserPath;
    }
    /**
     * @param aCurrentUserPath the currentUserPath to set
     */
    public static void setCurrentUserPath(String aCurrentUserPath) {
        currentUserPath = aCurrentUserPath;
    }
    /**
     * @return the serialPorts
     */
    public static List<String> getSerialPorts() {
        return serialPorts;
    }
    /**
     * @param aSerialPorts the serialPorts to set
     */
    public static void setSerialPorts(List<String> aSerialPorts) {
        serialPorts = aSerialPorts;
    }

    public void windowClosing(WindowEvent e) {
        // Mode "exit" makes closeScript check for unsaved work even while a dialog has disabled
        // the menus.
        closeApplication("exit"); 
    }

    public void windowOpened(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

     /**
     * @return the sessionPath
     */
    public static String getSessionPath() {
        // Falls back to the [ScriptDefaults] FilePath value while sessionPath is null.
        return sessionPath != null ? sessionPath : NordadexConfig.get("ScriptDefaults","FilePath",String.class);
    }
    /**
     * @param aSessionPath the sessionPath to set
     */
    public static void setSessionPath(String aSessionPath) {
        sessionPath = aSessionPath;
    }
    /**
     * @return the commentCommands
     */
    public static boolean isSetCommentCommands() {
        return commentCommands;
    }
    /**
     * @param aCommentCommands the commentCommands to set
     */
    public static void setCommentCommands(boolean aCommentCommands) {
        commentCommands = aCommentCommands;
    }

    public static void openBinaryOutput() {
        // Creates the stream returned by getBinaryOutputStream; writeBinaryOutput and
        // writeBinaryFile work on the separate binaryOutput array.
        binaryOutputStream = new ByteArrayOutputStream();
    }

    public static ByteArrayOutputStream getBinaryOutputStream() {
        return binaryOutputStream;
    }

    public static byte[] getBinaryOutput() {
        return binaryOutput;
    }

    public static void writeBinaryOutput(byte[] data) {
        // Appends by copying into a new array, so with 3 stored bytes and 2 new ones a 5-byte
        // array replaces the old one and binaryLength becomes 5; binaryOutput must hold at least
        // binaryLength bytes.
        byte[] destination = new byte[binaryLength + data.length];
        
        System.arraycopy(binaryOutput, 0, destination, 0, binaryLength);
        System.arraycopy(data, 0, destination, binaryLength, data.length); 
        binaryOutput = destination;
        binaryLength += data.length;

        // Any appended data makes the output dirty, so closeScript will ask before discarding it.
        dirtyOutput = true;
    }

    public static SerialPort[] getPortList() {
        return portList;
    }

    public static boolean isRun() {
        return run;
    }

    public static void setRun(boolean aRun) {
        run = aRun;
    }

    public static String ltrim(String s) {
        // Removes leading whitespace only, so "  A B " becomes "A B ".
        return s.replaceAll("^\\s+", "");
    }

    public static boolean isDirtyScript() {
        return dirtyScript;
    }

    public static void setDirtyScript(boolean aDirtyScript) {
        dirtyScript = aDirtyScript;
    }

    public static boolean isDirtyOutput() {
        return dirtyOutput;
    }

    public static void setDirtyOutput(boolean aDirtyOutput) {
        dirtyOutput = aDirtyOutput;
    }

    public static boolean isDirtyTrace() {
        return dirtyTrace;
    }

    public static void setDirtyTrace(boolean aDirtyTrace) {
        dirtyTrace = aDirtyTrace;
    }

    /**
     * @param aBinaryOutput the binaryOutput to set
     */
    public static void setBinaryOutput(byte[] aBinaryOutput) {
        binaryOutput = aBinaryOutput;
    }

    public static void setBinaryOutputLength(int value) {
        // writeBinaryOutput and writeBinaryFile trust this count, so keep it no larger than
        // binaryOutput's length.
        binaryLength = value;
    }

    /**
     * @return the transmitTimeout
     */
    public static int getTransmitTimeout() {
        return transmitTimeout;
    }

    /**
     * @param aTransmitTimeout the transmitTimeout to set
     */
    public static void setTransmitTimeout(int aTransmitTimeout) {
        transmitTimeout = aTransmitTimeout;
    }

    /**
     * Walks the component tree depth first, setting the font on each child before its container; a
     * component that rejects the font is skipped silently.
     */
    public static void setFileChooserFont(Component[] comp) {
        for( int x = 0; x < comp.length; x++ ) { 
            if(comp[x] instanceof Container) {
                setFileChooserFont(((Container)comp[x]).getComponents());
            }
            
            try{
               comp[x].setFont(font);
            } catch(Exception e) {
            }
        }
    }

    /**
     * @return the icon16
     */
    public static Image getIcon16() {
        // Null when the constructor failed to load the icons; the other icon getters behave the
        // same way.
        return icon16;
    }

    /**
     * @return the icon32
     */
    public static Image getIcon32() {
        return icon32;
    }

    /**
     * @return the icon64
     */
    public static Image getIcon64() {
        return icon64;
    }

    /**
     * @return the icon128
     */
    public static Image getIcon128() {
        return icon128;
    }
}
