/*
 * Holds the script editor panel and drives script runs from it, keeping its state in static fields
 * shared with the rest of the program. Run splits the editor text into numbered lines and passes
 * them to checkScript. checkScript splits off any system-variable assignment, maps each command's
 * first three characters to a class through commandToClass, and calls that class's parse method by
 * reflection, writing every message to the trace panel. If every line parses, runScript resets
 * variables and starts a GUIExecutor over the collected commands. done() ends a run, closing any
 * instruments still open and restoring the buttons.
 */
package nordadex;

import com.fazecast.jSerialComm.SerialPort;

import java.awt.Color;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.StyledDocument;

public class ScriptPanel extends javax.swing.JPanel implements ClipboardOwner, ComponentListener {
    /**
     * Serial ports found when the panel is built, keyed by port name; on macOS the "cu.usbserial-"
     * prefix is stripped from the key.
     */
    public static HashMap<String, SerialPort> activePorts = new HashMap<String, SerialPort>();
    public static HashMap<String, Socket> activeSockets = new HashMap<String, Socket>();
    /**
     * User variable values, stored as raw bytes; cleared by initVariables and reset to a fixed
     * byte value at the start of each run.
     */
    public static HashMap<String, byte[]> variables = new HashMap<String,  byte[]>();
    public static HashMap<String, byte[]> systemVariables = new HashMap<String,  byte[]>();
    /**
     * Maps a three-character command prefix (or "IF(") to the simple name of the class in package
     * nordadex that parses that statement.
     */
    public static HashMap<String, CommandData> commandToClass = new HashMap<String, CommandData>();
    /**
     * The most recently checked script lines; inScript tests row numbers against its length.
     */
    public static ScriptLine[] lines = null;
    /**
     * Collects the messages for the line being checked; checkScript writes them to the trace and
     * clears them after each line.
     */
    public static ParsedCommand parseResult = null;
    
    private static HashMap<String,Instrument> instruments = new LinkedHashMap<String, Instrument>();
    /**
     * Instrument names in entry order; done() walks it from the end, so the instruments are closed
     * in reverse order.
     */
    private static LinkedList<String> instrumentEntryList = new LinkedList<String>();
    private static ArrayList<ScriptLine> commands = null;
    /**
     * Start offset in the document of each script line, filled by rebuildCarets.
     */
    private static int[] carets = null;
    private static String mode = null;
    private static TextLineNumber lineNumbers = null;
    private static LinePainter painter = null;
    private static StyledDocument doc = null;
    private static GUIExecutor executor = null;
    /**
     * Translucent cyan (alpha 128) given to the line painter while a script runs; white is
     * restored in done().
     */
    private static Color highlight = new Color(128,255,255,128);
    private static int activeLines = 0;
    private static String padding = "";
    /**
     * Width of the line-number column in trace messages: the digit count of the script's line
     * count plus 2.
     */
    private static int padSize = 0;
    /**
     * Kept by the caret listener as the lower and upper of dot and mark, so start never exceeds
     * end whatever the drag direction.
     */
    private static int selectionStart = 0;
    private static int selectionEnd = 0;
    /**
     * Timestamp format for the "Script run:" header written to the trace.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private static javax.swing.JButton copyButton;
    private static javax.swing.JButton cutButton;
    private static javax.swing.JButton instructionButton;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    protected static javax.swing.JButton pasteButton;
    public static javax.swing.JButton runButton;
    private static javax.swing.JLabel scriptLabel;
    private static javax.swing.JTextPane scriptTextPane;
    private javax.swing.JButton stopButton;
    
    // creates the ScriptPanel
    public ScriptPanel() {
        // Must run first: every component used below is created here.
        initComponents();
        // The Stop button sits at the same bounds as Run, so it stays hidden until a run swaps the
        // two.
        stopButton.setVisible(false);
        // Resizing the text pane triggers componentResized, which rebuilds the line offsets in
        // carets.
        scriptTextPane.addComponentListener(this);
        // get serial ports on this system and store in a hashmap for easy lookup
        for (SerialPort port : Main.getPortList()) {
            if (Main.isMac()) {
                // The prefix "cu.usbserial-" is 13 characters, so "cu.usbserial-A1" is stored
                // under "A1"; other macOS ports are skipped.
                if (port.getSystemPortName().startsWith("cu.usbserial-")) {
                    activePorts.put(port.getSystemPortName().substring(13), port);
                }
            } else {
                // On other systems each port is stored under its full system port name.
                activePorts.put(Main.isMac() ? port.getSystemPortName().substring(14) : port.getSystemPortName(), port);
            }
        }
        // build reference to instruction class where user command is found
        commandToClass = new HashMap<String, CommandData>() {
            {
                put("VAR", new CommandData("Variable", false));
                put("OPE", new CommandData("Open", true));
                put("CLO", new CommandData("Close", true));
                put("COM", new CommandData("Cmnd", true));
                put("IF(", new CommandData("If", true));
                put("END", new CommandData("EndIf", false));
                put("WAI", new CommandData("Wait", true));
                put("PAU", new CommandData("Pause", false));
                put("STO", new CommandData("Stop", false));
                put("ECH", new CommandData("Echo", true));
                put("OUT", new CommandData("Output", true));
            }
        };
        // initialize system variables
        systemVariables = new HashMap<String, byte[]>(){
            {
                put("$RESULT", "Nordadex".getBytes());
                put("$RESULT_TXT", "Nordadex".getBytes());
                put("$DATE", new byte[0]);
                put("$TIME_NOW", new byte[0]);
            }
        };
        ScriptPanel.variables = new HashMap<String,  byte[]>();
        // Parser setup is done once here, before any script can be checked.
        Parser.initReservedChars();
        lineNumbers = new TextLineNumber(scriptTextPane);
        jScrollPane1.setRowHeaderView(lineNumbers);
        // Every edit, insert or attribute change passes the current text length to
        // Main.enableMenuItems.
        scriptTextPane.getDocument().addDocumentListener(new DocumentListener() {
            public void removeUpdate(DocumentEvent e) {
                Main.enableMenuItems(scriptTextPane.getText().length());
            }
            public void insertUpdate(DocumentEvent e) {
                Main.enableMenuItems(scriptTextPane.getText().length());
            }
            public void changedUpdate(DocumentEvent arg0) {
                Main.enableMenuItems(scriptTextPane.getText().length());
            } 
        });
        // White paints no visible highlight; runScript switches it to the highlight color during a
        // run.
        painter = new LinePainter(scriptTextPane, Color.WHITE);
        scriptTextPane.setVisible(true);
        scriptTextPane.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                selectionStart = Math.min(e.getDot(), e.getMark());
                selectionEnd = Math.max(e.getDot(), e.getMark());
            }
        });

        // Scrolls 9 pixels per wheel or arrow step.
        jScrollPane1.getVerticalScrollBar().setUnitIncrement(9); 
        validate();
        this.setVisible(true);
    }

    // initialize script's system variables
    public static void initVariables() {
        // Clears user variables as well, then restores the four default system variables.
        systemVariables.clear();
        variables.clear();
        systemVariables.put("$RESULT", "Nordadex".getBytes());
        systemVariables.put("$RESULT_TXT", "Nordadex".getBytes());
        systemVariables.put("$DATE", new byte[0]);
        systemVariables.put("$TIME_NOW", new byte[0]);
    }
    
    // clears the Script
    public static void clearScript() {
        scriptTextPane.setText("");
        scriptLabel.setText("SCRIPT");
        Main.setScriptPath("");
        Main.setActiveScript("");
    }

    // returns nothing; opens script from a file
    public static void openScript(String path, boolean openLastTrace, boolean openLastResults) {
        // Clears the editor before loading; on a read error the editor stays empty and only a
        // dialog is shown.
        scriptTextPane.setText("");
        enablePanelButtons();
        try {
            // Each line is inserted back with "\n", so the document always ends with a newline.
            String[] lines = Main.readFile(path).split("\n");
            doc = scriptTextPane.getStyledDocument();
            if (lines != null) {
                for (String line: lines) {
                    doc.insertString(doc.getLength(), line + "\n", null);
                }
                scriptTextPane.setVisible(true);
                scriptTextPane.setCaretPosition(0);
            }
        } catch (Exception ex) {
            // Even after an error here, the trace and output panels are still filled below when
            // requested.
            new AcknowledgementDialog("Error", String.format("Unexpected error opening Script.\n%s", ex.getMessage())).getSelection();
        }

        // trace file
        if (openLastTrace) { 
            Main.getTracePanel().fillPanel(path);
        }
        if (openLastResults) { 
            Main.getOutputPanel().fillPanel(path);
            // Filling the output panel can move focus or caret, so the script caret is reset to
            // the top again.
            scriptTextPane.setCaretPosition(0);
        }
    }

    // returns the document
    public static StyledDocument getScriptDocument() {
        return scriptTextPane.getStyledDocument();
    }

    // sets the stored document reference
    public static void setScriptDocument(StyledDocument document) {
        doc = document;
    }
    
    // sets the "SCRIPT" label text
    public static void setScriptLabel(String label) {
        scriptLabel.setText(label);
    }
    
    // enables the panel's buttons
    public static void enablePanelButtons() {
        instructionButton.setEnabled(true);
        cutButton.setEnabled(true);
        copyButton.setEnabled(true);
        pasteButton.setEnabled(true);
        runButton.setEnabled(true);
    }

    // disables the panel's buttons
    public static void disablePanelButtons() {
        instructionButton.setEnabled(false);
        cutButton.setEnabled(false);
        copyButton.setEnabled(false);
        pasteButton.setEnabled(false);
        runButton.setEnabled(false);
    }

    // disables the panel's text area
    public static void disableTextArea() {
        scriptTextPane.setEnabled(false);
    }

    // enables the panel's text area
    public static void enableTextArea() {
        scriptTextPane.setEnabled(true);
    }

    // returns text in script as written
    public static String getScriptText() {
        // Turns "\r\n" pairs into the platform line separator: "\n" on Unix-like systems, "\r\n"
        // on Windows.
        return scriptTextPane.getText().replace("\r\n", System.getProperty("line.separator"));
    }
    
    // returns configured header text
    public static String getScriptHeader() {
        // Reads ScriptHeader.txt from the configured directory.
        return Main.readFile(Main.configDirectory + System.getProperty("file.separator") + "ScriptHeader.txt");
    }
    
    // Initializes the displayed form; called from constructor
    private void initComponents() {
        // Builds the header bar, the button bar and the scrollable text pane, then lays them out
        // vertically.
        jPanel1 = new javax.swing.JPanel();
        scriptLabel = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        instructionButton = new javax.swing.JButton();
        cutButton = new javax.swing.JButton();
        copyButton = new javax.swing.JButton();
        pasteButton = new javax.swing.JButton();
        runButton = new javax.swing.JButton();
        stopButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        scriptTextPane = new javax.swing.JTextPane();

        jPanel1.setBackground(SystemColor.control);
        jPanel1.setMaximumSize(new java.awt.Dimension(400, 30));
        jPanel1.setMinimumSize(new java.awt.Dimension(400, 30));
        jPanel1.setPreferredSize(new java.awt.Dimension(400, 30));
        jPanel1.setRequestFocusEnabled(false);

        scriptLabel.setFont(new java.awt.Font("Ubuntu Mono", 1, 14)); // NOI18N
        scriptLabel.setText("SCRIPT");
        scriptLabel.setMaximumSize(new java.awt.Dimension(41, 25));
        scriptLabel.setMinimumSize(new java.awt.Dimension(41, 25));
        scriptLabel.setPreferredSize(new java.awt.Dimension(41, 25));

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
            .addGap(6, 6, 6)
            .addComponent(scriptLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
            .addGap(3, 3, 3)
            .addComponent(scriptLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        jPanel2.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new java.awt.Color(0, 0 ,0)));
        jPanel2.setMaximumSize(new java.awt.Dimension(200, 30));
        jPanel2.setMinimumSize(new java.awt.Dimension(200, 30));
        jPanel2.setName(""); // NOI18N
        jPanel2.setPreferredSize(new java.awt.Dimension(200, 30));
        // Null layout: the setBounds calls below fix each button's pixel position and override the
        // size hints.
        jPanel2.setLayout(null);

        instructionButton.setFont(new java.awt.Font("Ubuntu Mono", 1, 14)); // NOI18N
        instructionButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-Statement-100x24-up.png"))); // NOI18N
        instructionButton.setBorder(null);
        instructionButton.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-Statement-100x24-dis.png"))); // NOI18N
        instructionButton.setFocusPainted(false);
        instructionButton.setMargin(new java.awt.Insets(2, 0, 2, 0));
        instructionButton.setMaximumSize(new java.awt.Dimension(75, 19));
        instructionButton.setMinimumSize(new java.awt.Dimension(75, 19));
        instructionButton.setPreferredSize(new java.awt.Dimension(75, 19));
        instructionButton.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-Statement-100x24-down.png"))); // NOI18N
        instructionButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                instructionButtonActionPerformed(evt);
            }
        });
        jPanel2.add(instructionButton);
        instructionButton.setBounds(10, 3, 100, 24);

        cutButton.setFont(new java.awt.Font("Ubuntu Mono", 1, 14)); // NOI18N
        cutButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-Cut-66x24-up.png"))); // NOI18N
        cutButton.setBorder(null);
        cutButton.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-Cut-66x24-dis.png"))); // NOI18N
        cutButton.setFocusPainted(false);
        cutButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        cutButton.setMaximumSize(new java.awt.Dimension(61, 19));
        cutButton.setMinimumSize(new java.awt.Dimension(61, 19));
        cutButton.setPreferredSize(new java.awt.Dimension(61, 19));
        cutButton.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-Cut-66x24-down.png"))); // NOI18N
        cutButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cutButtonActionPerformed(evt);
            }
        });
        jPanel2.add(cutButton);
        cutButton.setBounds(120, 3, 66, 24);

        copyButton.setFont(new java.awt.Font("Ubuntu Mono", 1, 14)); // NOI18N
        copyButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-Copy-66x24-up.png"))); // NOI18N
        copyButton.setBorder(null);
        copyButton.setBorderPainted(false);
        copyButton.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-Copy-66x24-dis.png"))); // NOI18N
        copyButton.setFocusPainted(false);
        copyButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        copyButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        copyButton.setMaximumSize(new java.awt.Dimension(69, 19));
        copyButton.setMinimumSize(new java.awt.Dimension(69, 19));
        copyButton.setPreferredSize(new java.awt.Dimension(69, 19));
        copyButton.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-Copy-66x24-down.png"))); // NOI18N
        copyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                copyButtonActionPerformed(evt);
            }
        });
        jPanel2.add(copyButton);
        copyButton.setBounds(198, 3, 66, 24);

        pasteButton.setFont(new java.awt.Font("Ubuntu Mono", 1, 14)); // NOI18N
        pasteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-Paste-66x24-up.png"))); // NOI18N
        pasteButton.setBorder(null);
        pasteButton.setBorderPainted(false);
        pasteButton.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-Paste-66x24-dis.png"))); // NOI18N
        pasteButton.setFocusPainted(false);
        pasteButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        pasteButton.setMaximumSize(new java.awt.Dimension(75, 19));
        pasteButton.setMinimumSize(new java.awt.Dimension(75, 19));
        pasteButton.setPreferredSize(new java.awt.Dimension(75, 19));
        pasteButton.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-Paste-66x24-down.png"))); // NOI18N
        pasteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pasteButtonActionPerformed(evt);
            }
        });
        jPanel2.add(pasteButton);
        pasteButton.setBounds(274, 3, 66, 24);

        runButton.setFont(new java.awt.Font("Ubuntu Mono", 1, 14)); // NOI18N
        runButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-Run-66x24-up.png"))); // NOI18N
        runButton.setBorder(null);
        runButton.setBorderPainted(false);
        runButton.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-Run-66x24-dis.png"))); // NOI18N
        runButton.setFocusPainted(false);
        runButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        runButton.setMaximumSize(new java.awt.Dimension(61, 19));
        runButton.setMinimumSize(new java.awt.Dimension(61, 19));
        runButton.setPreferredSize(new java.awt.Dimension(64, 19));
        runButton.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-Run-66x24-down.png"))); // NOI18N
        runButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                runButtonActionPerformed(evt);
            }
        });
        jPanel2.add(runButton);
        // Run and Stop share these bounds (x 430), so only one of them is made visible at a time.
        runButton.setBounds(430, 3, 66, 24);

        stopButton.setFont(new java.awt.Font("Ubuntu Mono", 1, 14)); // NOI18N
        stopButton.setForeground(new java.awt.Color(255, 0, 0));
        stopButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-STOP-66x24-up.png"))); // NOI18N
        stopButton.setBorder(null);
        stopButton.setBorderPainted(false);
        stopButton.setDisabledSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-STOP-66x24-greyed.png"))); // NOI18N
        stopButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        stopButton.setMaximumSize(new java.awt.Dimension(64, 19));
        stopButton.setMinimumSize(new java.awt.Dimension(64, 19));
        stopButton.setPreferredSize(new java.awt.Dimension(64, 19));
        stopButton.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/nordadex/images/button-STOP-66x24-down.png"))); // NOI18N
        stopButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stopButtonActionPerformed(evt);
            }
        });
        jPanel2.add(stopButton);
        stopButton.setBounds(430, 3, 66, 24);

        jScrollPane1.setFont(new java.awt.Font("Ubuntu Mono", 0, 16)); // NOI18N

        scriptTextPane.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        scriptTextPane.setFont(new java.awt.Font("Ubuntu Mono", 0, 16)); // NOI18N
        scriptTextPane.setDisabledTextColor(new java.awt.Color(51, 51, 51));
        scriptTextPane.setDoubleBuffered(true);
        scriptTextPane.setMinimumSize(new java.awt.Dimension(500, 15));
        // Preferred height is small; the scroll pane provides scrolling as lines are added.
        scriptTextPane.setPreferredSize(new java.awt.Dimension(667, 15));
        jScrollPane1.setViewportView(scriptTextPane);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, 667, Short.MAX_VALUE)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, 667, Short.MAX_VALUE)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
        );
        // Stacks the label bar, the 30-pixel button bar and the scroll pane, which takes all
        // remaining height (440 by default).
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addGap(0, 0, 0)
            .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addGap(0, 0, 0)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 440, Short.MAX_VALUE))
        );
        
    }

    // checks all of the parsed lines of the script for errors 
    private boolean checkScript(ScriptLine[] scriptLines) {
        // Resets all parse state before the check so results from an earlier run cannot leak in.
        lines = scriptLines;
        commands = new ArrayList<ScriptLine>();
        setInstruments(new HashMap<String, Instrument>());
        variables = new HashMap<>(); 
        initVariables();
        parseResult = new ParsedCommand();
        String[] elements = null;
        boolean isValid = true;
        // For a 120-line script padSize is 3 + 2 = 5, and padding becomes five spaces.
        padSize = String.valueOf(scriptLines.length).length() + 2;
        padding = String.format("%" + padSize + "s", " ");
        for (ScriptLine line: scriptLines) {
            String instruction = line.getInstruction().trim();
            if (instruction.length() > 0) {
                // Whole-line comments are dropped and never reach the commands list.
                if (instruction.trim().startsWith("//")) {
                    // if this is a comment, skip it
                    continue;
                } else if (instruction.indexOf("//") > 0) {
                    // if a comment is appended to the end of the line, remove it before parsing
                    instruction = instruction.substring(0, instruction.indexOf("//"));
                }
                // Lines starting with "$" name a system variable; the text from "COMMAND" on
                // becomes the command part.
                if (instruction.startsWith("$")) {
                    // set system variable: $VARIABLE [= command]
                    if (instruction.indexOf("=") == -1 ) {
                        // $RESULT COMMAND
                        elements = instruction.split("COMMAND");
                        if (elements.length == 1) {
                            commands.add(new ScriptLine(line.getLine(), elements[0].trim(), "", instruction, line.getInstruction()));
                        } else {
                            commands.add(new ScriptLine(line.getLine(), elements[0].trim(), "", instruction.substring(instruction.indexOf("COMMAND")), line.getInstruction()));
                        }
                    } else {
                        // $RESULT = COMMAND
                        elements = instruction.split("=");
                        // "$RESULT = COMMAND(x)" gives name "$RESULT", operator "=" and command
                        // "COMMAND(x)"; without "COMMAND" the whole instruction is the command.
                        commands.add(new ScriptLine(line.getLine(), elements[0].trim(), "=", instruction.indexOf("COMMAND") >= 0 ? instruction.substring(instruction.indexOf("COMMAND")) : instruction, line.getInstruction()));
                    }
                } else if (instruction.indexOf("COMMAND") >= 0 && instruction.indexOf("=") >= 0){
                    // user command assigned to system variable: $RESULT = COMMAND
                    elements = instruction.split("=");
                    // Splits only at "=": the left side is the target and the trimmed right side
                    // is the command.
                    commands.add(new ScriptLine(line.getLine(), elements[0].trim(), "=", elements[1].trim(), instruction));
                } else {
                    // user command without a system variable assigned: COMMAND
                    commands.add(new ScriptLine(line.getLine(), "", "", instruction + " ", instruction + " "));
                }
            }
        }
        
        // process each command parts
        for (ScriptLine scriptLine: commands) {
            // Counts how many of the known prefixes occur anywhere in the command; "OPEN(A)
            // CLOSE(A)" matches OPE and CLO, giving 2.
            Iterator<Map.Entry<String, CommandData>> it = commandToClass.entrySet().iterator();
            int cmdCount = 0;
            while (it.hasNext()) {
                Map.Entry<String, CommandData> pair = it.next();
                if (scriptLine.getCommand().indexOf(pair.getKey()) >= 0) {
                    cmdCount++;
                }
            }
            // This only records a message; it does not by itself clear isValid.
            if (cmdCount > 1) {
                // multiple statements on one line are not permitted
                parseResult.getMessages().add("Only one statement is permitted per line");
            }
            // Flags a "$" line with text after "COMMAND" but no "="; like the check above, it adds
            // a message without clearing isValid.
            if (scriptLine.getInstruction().trim().startsWith("$") && scriptLine.getInstruction().indexOf('=') < 0 && scriptLine.getInstruction().split("COMMAND").length > 1) {
                // malformed assignment: missing operator
                parseResult.getMessages().add(Messages.CMD019);
            }
            // create instance of class where this command is called; CHECK and parse arguments
            if (scriptLine.getCommand().trim().length() >= 1 && !scriptLine.getCommand().trim().startsWith("//")) { 
                // The first three characters pick the handler: "OPEN(A)" gives "OPE", hence class
                // Open, and "COMMAND(x)" gives "COM", hence Cmnd.
                String instruction = scriptLine.getCommand().length() > 3 ? scriptLine.getCommand().substring(0, 3) : scriptLine.getCommand();
                Class<?> c = null;
                Object instance = null;
                Method m = null;
                try {
                    if (scriptLine.getInstruction().startsWith("//")) {
                        // Comment
                        c = Class.forName("nordadex.Comment");
                    }
                    // A map hit overrides the Comment class chosen just above.
                    CommandData commandData = commandToClass.get(instruction);
                    if (commandData != null) {
                        c = Class.forName("nordadex." + commandData.commandName);
                    }
                    if (c != null) {
                        // the command (e.g., OPEN, CLOSE) exists in the commandToClass map reference
                        instance = c.newInstance();
                        m = c.getDeclaredMethod("parse", new Class[] {ScriptLine.class});
                        isValid &= (boolean) m.invoke(instance, new Object[] {scriptLine });
                    } else {
                        // Unknown instruction
                        parseResult.getMessages().add(Messages.GEN001);
                        isValid = false;
                    }
                } catch (SecurityException | ClassNotFoundException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | InstantiationException ex) {
                    // statement did not parse
                    parseResult.getMessages().add(Messages.GEN001);
                    isValid = false;
                }
                // handle debugging runlog information
                if (parseResult.getMessages().size() > 0) {
                    for (String message: parseResult.getMessages()) {
                        Main.getTracePanel().getDisplayTextArea().append(String.format("%s%d: %s\n%s   %s\n\n", padding, scriptLine.getLine(), scriptLine.getInstruction(), padding, message));
                    }
                    // Clearing here keeps each line's messages from being reported again under the
                    // next line.
                    parseResult.getMessages().clear();
                }
            }
        }
        // report instruments left open after parsing
        Set <String> keyset = getInstruments().keySet();
        // The keys are copied to an array first, so entries can be removed from the map inside the
        // loop without breaking iteration.
        String[] keys = keyset.toArray(new String[0]);
        for (int n = 0; n < keys.length; n++) {
            String key = keys[n];
            Instrument instrument = getInstruments().get(key);
            Main.getTracePanel().getDisplayTextArea().append(String.format("%s %s%s\n", padding, instrument.getInstrumentName(), Messages.CLOS003));
            isValid = false;
            instruments.remove(instrument.getInstrumentName());
        }
        if (!isValid) {
            // A failed check still ends the run through done(), which restores the buttons and
            // writes END RUN.
            done();
        }
        return isValid;
    }

    // rebuilds carets, which hold the starting offset of each line of the textpane; used to locate a clicked-upon line
    private void rebuildCarets(){
        try {
            doc = scriptTextPane.getStyledDocument();
            // split drops trailing empty strings, so a final newline adds no extra line.
            String[] textLines = doc.getText(0, doc.getLength()).split("\n");
            // One slot beyond the line count stays 0; for lines "ab" and "cde" the array is [0, 3,
            // 0].
            carets = new int[textLines.length + 1];
            int i = 0;
            int n = 0;
            for (i = 0; i < textLines.length; i++) {
                carets[i] = n;
                // The +1 counts the newline removed by split.
                n += textLines[i].length() + 1;
            }
        } catch (Exception ex){
            new AcknowledgementDialog("Error", String.format("Unexpected error opening Script.\n%s", ex.getMessage())).getSelection();
        }
    }

    // check that a statement has no parameters in it
    private boolean checkNoParameters(String instruction) {
        // True only when neither parenthesis appears; "PAUSE" passes, while "WAIT(" and "WAIT(5)"
        // fail.
        return instruction.indexOf("(") == -1 && instruction.indexOf(")") == -1;
    }

    // check that a statement has parameters in it
    private boolean checkForParameters(String instruction) {
        // True only when both parentheses appear; "WAIT(5)" passes, "WAIT(5" does not.
        return instruction.indexOf("(") >= 0 && instruction.indexOf(")") >= 0;
    }

    // parse and execute a script
    private void runScript(ScriptLine[] lines) {
        Main.disableMainMenus();        
        enableTextArea();
        Main.findDialogMenu.setEnabled(false);
        int traceLength = Main.getTracePanel().getDisplayTextArea().getText().length();
        // Two blank lines separate this run's header from earlier trace text; an empty trace gets
        // no leading gap.
        Main.getTracePanel().getDisplayTextArea().append(String.format("%sScript run: %s\n\n", (traceLength > 0 ? "\n\n" : ""), dateFormat.format(new Date())));
        if (checkScript(lines)) {
            // The map filled while parsing is discarded; execution starts with no instruments.
            setInstruments(new HashMap<String, Instrument>());
            runButton.setVisible(false);
            stopButton.setVisible(true);
            activeLines = lines.length;
            painter.setColor(highlight);
            padSize = String.valueOf(lines.length).length() + 2;
            // Only values are replaced, which is no structural change, so updating during
            // iteration over keySet is allowed.
            for (String key: systemVariables.keySet()) { 
                systemVariables.put(key, "Nordadex".getBytes());
            }
            for (String key: variables.keySet()) { 
                variables.put(key, "Nordadex".getBytes());
            }
            Main.setRun(true);
            // initialize the binary output buffer for running
            if (Main.getBinaryOutput() == null) {
                // The 65535-byte buffer is made only once and then kept across runs; its length
                // counter starts at 0.
                Main.setBinaryOutput(new byte[65535]);
                Main.setBinaryOutputLength(0);
            }
            // Runs the collected commands rather than the raw lines, so comments and blank lines
            // are never executed.
            executor = new GUIExecutor(this, commands);
            executor.execute();
        } 
    }

    // returns the existence of a row in the script
    public boolean inScript(int line) {
        // Line numbers are 1-based: with 10 lines, 1 to 10 return true and 0 or 11 return false.
        return lines != null && line > 0 && lines.length >= line;
    }

    // updates the Trace and Results panels for scripted Echo and Output commands
    void updatePanels(List<ScriptLine> scriptLines) {
        // Only the first list entry is used: its result text goes to the output panel and, unless
        // it is a comment, its trace text goes to the trace with a leading space.
        if (scriptLines.size() > 0) {
            ScriptLine line = scriptLines.get(0);
            for (String resultText: line.getResultText()) {
                Main.getOutputPanel().appendText(resultText);
            }
            for (String traceText: line.getTraceText()) {
                if (!line.getInstruction().startsWith("//")) {
                    Main.getTracePanel().appendText(String.format(" %s", traceText));
                }
            }
        }
    }
    
    // ends a run (when a scriptis aborted or ends)
    public void done() {
        // With no executor yet, as after a failed first check, the run-state reset is skipped but
        // the rest still runs.
        if (executor != null) {
            executor.cancel(true);
            AbstractInstruction.setMode(1);
            painter.setColor(Color.WHITE);
            scriptTextPane.setCaretPosition(0);
        }
        stopButton.setVisible(false);
        runButton.setVisible(true);
        // close any remaining instruments
        Object[] keys = instrumentEntryList.toArray();
        try { 
            // Closes instruments from the last entry back to the first; any exception stops the
            // loop and is only printed.
            for (int i = keys.length - 1; i >= 0; i--) {
                Instrument instrument = getInstruments().get(keys[i]);
                Close c = new Close();
                c.execute(new ScriptLine(0, "", "", "CLOSE(" + instrument.getInstrumentName() + ")", ""));
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        Main.getTracePanel().getDisplayTextArea().append("\nEND RUN\n");
        // Moves the trace caret to the end so the END RUN marker is shown.
        Main.getTracePanel().getDisplayTextArea().setCaretPosition(Main.getTracePanel().getDisplayTextArea().getText().length());
        Main.enableMainMenus();
    }
    
    // finds the script line that has been clicked upon 
    private int getLineNumber(int caret) {
        // Returns i + 1 for the first slot whose start offset is at least caret, or -1 if none is;
        // with [0, 3, 0], caret 0 gives 1 and caret 3 gives 2.
        for (int i = 0; i < carets.length; i++) {
            if (carets[i] >= caret) {
                return i + 1;
            }
        }
        return -1;
    }

    // clicked on Cut button
    private void cutButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (scriptTextPane.getSelectedText() != null && scriptTextPane.getSelectedText().length() > 0) {
            StringSelection stringSelection = new StringSelection(scriptTextPane.getSelectedText());
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // Registers this panel as clipboard owner, then deletes the selection from the script.
            clipboard.setContents(stringSelection, this);
            scriptTextPane.replaceSelection("");
        }
    }

    // clicked on Copy button
    private void copyButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // copy the left-trimmed selection
        if (scriptTextPane.getSelectedText() != null && scriptTextPane.getSelectedText().length() > 0) {
            // Leading whitespace is trimmed with Main.ltrim before copying; cut copies the
            // selection as it is.
            StringSelection stringSelection = new StringSelection(Main.ltrim(scriptTextPane.getSelectedText()));
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(stringSelection, this);
        }
    }

    // clicked on Instruction button
    private void instructionButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // open the Statement dialog if no dialog is active
        if (Main.dialogActive == null) {
            // Only one dialog may be open at a time; Run stays disabled while the Statement dialog
            // is in use.
            Main.dialogActive = new Statement(null, true, scriptTextPane);
            runButton.setEnabled(false);
            scriptTextPane.setEnabled(true);
        }
    }

    // clicked on Stop button
    private void stopButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Only clears the run flag; it neither cancels the executor nor calls done() itself.
        Main.setRun(false);
    }

    // clicked on Run button
    private void runButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Mode 0 is set before the run; done() sets mode 1 when the run ends.
        AbstractInstruction.setMode(0);
        String[] lines = scriptTextPane.getText().split("\n");
        // Offsets are rebuilt from the same text, so carets matches the lines about to run.
        rebuildCarets();
        ScriptLine[] scriptLines = new ScriptLine[lines.length];
        for (int i = 0; i < lines.length; i++) {
            // Script lines are numbered from 1, matching the editor's line-number column.
            scriptLines[i] = new ScriptLine(i+1, lines[i]);
        }
        runScript(scriptLines);
    }

    // clicked on Paste button
    private void pasteButtonActionPerformed(java.awt.event.ActionEvent evt) {
        String result = "";
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable contents = clipboard.getContents(null);
        boolean hasTransferableText = (contents != null) && contents.isDataFlavorSupported(DataFlavor.stringFlavor);
        if (hasTransferableText) {
            try {
                result = (String)contents.getTransferData(DataFlavor.stringFlavor);
            } catch (UnsupportedFlavorException | IOException ex) {
                System.out.println(ex.getMessage());
           }
        }
        // The text pane inserts the clipboard text at the caret, replacing any selection.
        scriptTextPane.paste();
    }
    
    // enabled the Run button
    public static void enableRunButton() {
        runButton.setEnabled(true);
    }
    
    // returns reference to the script executor
    public static GUIExecutor getExecutor() {
        return executor;
    }

    // returns left padding for line number
    public static String getLeftPadding() {
        return padding;
    }

    // returns left padding for line number
    public static String getLeftPadding(int lineNo) {
        int len = padding.length() - String.valueOf(lineNo).length();
        return padding.substring(0, len);
    }
    
    // nothing to do when clipboard ownership is lost
    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
    
    // returns the list of current instruments
    public static HashMap<String, Instrument> getInstruments() {
        return instruments;
    }
    
    // returns instrument list
    public static LinkedList<String> getInstrumentEntryList() {
        return instrumentEntryList;
    }
    
    // sets the current set of instruments
    public static void setInstruments(HashMap<String, Instrument> aInstruments) {
        // Replaces the shared map; checkScript and runScript each install a fresh empty one.
        instruments = aInstruments;
    }

    /**
     * When the thumb is dragged (TRACK events), sets the block increment of that scrollbar to 1.
     */
    private final AdjustmentListener singleItemScroll = new AdjustmentListener() {
        @Override
        public void adjustmentValueChanged(AdjustmentEvent e) {
            if (e.getAdjustmentType() == AdjustmentEvent.TRACK) {
                e.getAdjustable().setBlockIncrement(1);
            }
        }
    };
    
    @Override
    public void	componentResized(ComponentEvent e) {
        // Keeps the line offsets current whenever the text pane changes size.
        rebuildCarets();
    }

    @Override
    public void	componentMoved(ComponentEvent e) {
    }

    @Override
    public void	componentShown(ComponentEvent e) {
    }
    @Override
    public void	componentHidden(ComponentEvent e) {
    }
    
    /**
     * Returns the live array, which is null until rebuildCarets first runs.
     */
    public int[] getCarets() {
        return carets;
    }
    
    public JTextPane getScriptTextPane() {
        return scriptTextPane;
    }
}
