/*
 * Tests the File menu, the Statement dialog and the script pane's Cut, Copy and Paste, in a fixed
 * order because each test starts from the state the previous one left. startProgram makes a
 * scripts folder and an instrument named Gone, and the tests share that folder and the script
 * pane. The first test creates, fills, runs and saves trial; the second closes and reopens it; and
 * the third saves it as copy. The rest cover editing, the Statement dialog's checks, a clashing
 * new script name, and Save As when cancelled or writing to a full device. Dialogs are driven by
 * clicking their fields on the event thread and answered through Gui.answer.
 */
package nordadex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Writing and keeping scripts: the File menu, the Statement dialog and the
 * script pane's Cut, Copy and Paste.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScriptFilesTest {

    /**
     * The folder every script in these tests is saved to and opened from.
     */
    static Path folder;
    static JTextPane pane;

    @BeforeAll
    static void startProgram() throws Exception {
        Gui.startProgram();
        folder = Files.createDirectories(Gui.work.resolve("scripts"));
        // Gone is deleted from the data folder during
        // theStatementDialogRefusesAMalformedVariableName, to show how the Statement dialog
        // handles an instrument that can no longer be read.
        Gui.instrument("Gone", "[Instrument]\nDescription = removed while the Statement dialog is open\n"
                + "EngageString =\nDisengageString =\nCommandTerminator = {LF}\nResponseTerminator = {LF}\n");
        pane = Main.getScriptPanel().getScriptTextPane();
    }

    static String text() throws Exception {
        return Gui.edt(pane::getText);
    }

    /**
     * Clicks the named buttons of owner in order within one event-thread task, so no other event
     * can run between the clicks.
     */
    static void press(Object owner, String... buttons) throws Exception {
        Gui.edt(() -> {
            for (String button : buttons) {
                ((JButton) Gui.field(owner, button)).doClick();
            }
            return null;
        });
    }

    @Test
    @Order(1)
    void createsAScriptInsertsEveryStatementAndSavesItInTheChosenFolder() throws Exception {
        Gui.menu("New script");
        NewScriptDialog create = Gui.dialog(NewScriptDialog.class);
        Gui.edt(() -> {
            ((JTextArea) Gui.field(create, "newFilePathText")).setText(folder.toString());
            create.scriptRoot.setText("trial");
            return null;
        });
        press(create, "createButton");
        assertTrue(text().startsWith("// Script:"), text());

        press(ScriptPanel.class, "instructionButton");
        Statement statement = Gui.dialog(Statement.class);
        Gui.edt(() -> {
            // Places the caret at the end so the inserted statements append after the header New
            // script wrote.
            pane.setCaretPosition(pane.getDocument().getLength());
            ((JComboBox<?>) Gui.field(statement, "openComboBox")).setSelectedItem("Echo");
            ((JButton) Gui.field(statement, "insertOpenButton")).doClick();
            ((JTextField) Gui.field(statement, "variableName")).setText("$V");
            ((JButton) Gui.field(statement, "insertVarButton")).doClick();
            ((JTabbedPane) Gui.field(statement, "tabPane")).setSelectedIndex(1);
            ((JComboBox<?>) Gui.field(statement, "instrumentComboBox")).setSelectedItem("Echo");
            ((JComboBox<?>) Gui.field(statement, "commandAliasComboBox")).setSelectedItem("Read voltage");
            ((JComboBox<?>) Gui.field(statement, "varComboBox")).setSelectedItem("$V");
            ((JCheckBox) Gui.field(statement, "splitResponseCheckBox")).setSelected(true);
            ((JCheckBox) Gui.field(statement, "commentCommandsCheckBox")).setSelected(true);
            ((JTextField) Gui.field(statement, "waitDuration")).setText("2");
            ((JComboBox<?>) Gui.field(statement, "closeComboBox")).setSelectedItem("Echo");
            return null;
        });
        // Each button inserts its statement at the caret, in this order, using the choices set on
        // the dialog above.
        press(statement, "insertCommandButton", "insertIfButton", "insertEndifButton", "insertWaitButton",
                "insertPauseButton", "insertEchoButton", "insertOutputButton");
        // variables go where the caret is, inside the brackets
        Gui.edt(() -> {
            // The script now ends with OUTPUT() and a newline, so the position two before the end
            // lies between the brackets and the four variable buttons below fill them in turn.
            pane.setCaretPosition(pane.getDocument().getLength() - 2);
            return null;
        });
        press(statement, "insertResultButton", "insertResultTxtButton", "insertDateButton", "insertTimeNowButton");
        Gui.edt(() -> {
            pane.setCaretPosition(pane.getDocument().getLength());
            return null;
        });
        // closeButton closes the Statement dialog after the last two statements are inserted.
        press(statement, "insertStopButton", "insertCloseButton", "closeButton");

        assertTrue(text().endsWith("OPEN(Echo)\nVAR $V\n//Echo (127.0.0.1:5025) Read voltage\n"
                + "$V = COMMAND(Echo, T, 1, '12.5 VDC', S)\nIF()\nENDIF\nWAIT(2)\nPAUSE\nECHO()\n"
                + "OUTPUT($RESULT$RESULT_TXT$DATE$TIME_NOW)\nSTOP\nCLOSE(Echo)\n"), text());

        // a run gives the script a trace and results, then Save keeps all three in the chosen folder
        Gui.edt(() -> {
            // Replaces the generated statements with a script that needs no instrument, so the run
            // finishes on its own.
            pane.setText("// kept\nOUTPUT('saved')\n");
            return null;
        });
        Gui.click(ScriptPanel.runButton);
        Gui.waitFor(() -> Main.getTracePanel().getDisplayTextArea().getText().contains("END RUN"));
        Gui.menu("Save");
        // Waits for the data file before reading all three files, since the save may not finish
        // before this line.
        Gui.waitFor(() -> new File(folder.toFile(), "trial.data").exists());
        assertEquals("// kept\nOUTPUT('saved')\n", Gui.read(folder + "/trial.script"));
        assertTrue(Gui.read(folder + "/trial.trace").contains("OUTPUT('saved')"));
        assertEquals("saved", Gui.read(folder + "/trial.data"));
    }

    @Test
    @Order(2)
    void closeAsksBeforeAbandoningChangesAndOpenBringsBackTraceAndResults() throws Exception {
        Gui.edt(() -> {
            // Inserting text marks the script as changed, so Close script asks before discarding
            // it.
            pane.getDocument().insertString(0, "WAIT(1)\n", null);
            return null;
        });
        Gui.menu("Close script");
        // Answering No keeps the script, and the inserted line is still there.
        assertTrue(Gui.answer(YesNoDialog.class, "No").contains("Script window"));
        assertTrue(text().startsWith("WAIT(1)\n"));

        Gui.menu("Close script");
        Gui.answer(YesNoDialog.class, "Yes");
        // Answering Yes empties both the script pane and the trace panel.
        Gui.waitFor(() -> pane.getText().isEmpty() && Main.getTracePanel().getDisplayTextArea().getText().isEmpty());

        Gui.menu("Open script");
        OpenScriptDialog open = Gui.dialog(OpenScriptDialog.class);
        Gui.edt(() -> {
            Main.setScriptPath(folder.resolve("trial.script").toString());     // as Find script does
            ((JButton) Gui.field(open, "openButton")).setEnabled(true);
            // openLastTrace and openLastResults ask Open to load trial.trace and trial.data with
            // the script.
            open.openLastTrace.setSelected(true);
            ((JCheckBox) Gui.field(open, "openLastResults")).setSelected(true);
            return null;
        });
        press(open, "openButton");
        assertEquals("// kept\nOUTPUT('saved')\n", text());
        assertTrue(Main.getTracePanel().getDisplayTextArea().getText().contains("OUTPUT('saved')"));
        assertEquals("saved", Main.getOutputPanel().getDisplayTextArea().getText());

        // results that are not text come back byte for byte
        byte[] data = {'o', 'k', (byte) 0xB0, 13, 10};
        Files.write(folder.resolve("trial.data"), data);
        Gui.edt(() -> {
            ScriptPanel.openScript(folder.resolve("trial.script").toString(), false, true);
            return null;
        });
        // The buffer returned by getBinaryOutput may be longer than its contents, so only its
        // first binaryLength bytes are compared.
        int length = Gui.field(Main.class, "binaryLength");
        assertArrayEquals(data, Arrays.copyOf(Main.getBinaryOutput(), length));
    }

    @Test
    @Order(3)
    void saveAsKeepsOnlyWhatIsTicked() throws Exception {
        // With the trace unticked, and results always unticked by saveAs, only copy.script should
        // be written.
        saveAs("copy.script", false, JFileChooser::approveSelection);
        Gui.waitFor(() -> new File(folder.toFile(), "copy.script").exists());
        assertEquals("// kept\nOUTPUT('saved')\n", Gui.read(folder + "/copy.script"));
        assertFalse(new File(folder.toFile(), "copy.trace").exists() || new File(folder.toFile(), "copy.data").exists());
    }

    @Test
    @Order(4)
    void cutCopyAndPasteMoveTextWithinTheScript() throws Exception {
        Gui.edt(() -> {
            // Four leading spaces before OPEN(Echo); characters 0 to 14 cover that whole first
            // line except its newline.
            pane.setText("    OPEN(Echo)\nCLOSE(Echo)\n");
            pane.select(0, 14);
            return null;
        });
        press(ScriptPanel.class, "copyButton");
        // The copied text has lost its leading spaces.
        assertEquals("OPEN(Echo)", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        Gui.edt(() -> {
            // Characters 15 to 27 are CLOSE(Echo) with its newline, the second line whole.
            pane.select(15, 27);
            return null;
        });
        press(ScriptPanel.class, "cutButton");
        assertEquals("    OPEN(Echo)\n", text());
        Gui.edt(() -> {
            pane.setCaretPosition(0);
            return null;
        });
        press(ScriptPanel.class, "pasteButton");
        // Pasting at 0 puts the cut line, newline included, before the indented line.
        assertEquals("CLOSE(Echo)\n    OPEN(Echo)\n", text());
    }

    @Test
    @Order(5)
    void theStatementDialogRefusesAMalformedVariableName() throws Exception {
        press(ScriptPanel.class, "instructionButton");
        Statement statement = Gui.dialog(Statement.class);
        JTextField name = Gui.field(statement, "variableName");
        // Starts true so the wait below only passes once verify has really returned false.
        AtomicBoolean accepted = new AtomicBoolean(true);
        // verify shows a modal acknowledgement, so it runs later on the event thread and this
        // thread stays free to answer it.
        SwingUtilities.invokeLater(() -> {
            name.setText("$1 bad");
            accepted.set(name.getInputVerifier().verify(name));
        });
        assertTrue(Gui.answer(AcknowledgementDialog.class, "OK").contains("malformed variable name"));
        Gui.waitFor(() -> !accepted.get());
        assertTrue(Gui.edt(() -> {
            name.setText("$Good_1");
            return name.getInputVerifier().verify(name);
        }));

        // an instrument that can no longer be read lists none of the previous one's commands
        JComboBox<?> instruments = Gui.field(statement, "instrumentComboBox");
        JComboBox<?> commands = Gui.field(statement, "commandAliasComboBox");
        Gui.edt(() -> {
            ((JTabbedPane) Gui.field(statement, "tabPane")).setSelectedIndex(1);
            instruments.setSelectedItem("Echo");
            return null;
        });
        // Echo's definition lists exactly one command alias.
        assertEquals(1, commands.getItemCount());
        Files.delete(Gui.work.resolve("data/Gone.ini"));
        // Selecting Gone raises a modal error once its file is gone, so this too runs through
        // invokeLater.
        SwingUtilities.invokeLater(() -> instruments.setSelectedItem("Gone"));
        assertTrue(Gui.answer(AcknowledgementDialog.class, "OK").contains("'Gone'"));
        assertEquals(0, Gui.edt(commands::getItemCount));

        // the window's close control gives the menus and the Run button back
        Gui.edt(() -> {
            // Sends the event the window's close control would send, rather than calling dispose,
            // so the dialog's own closing handling runs.
            statement.dispatchEvent(new WindowEvent(statement, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        Gui.waitFor(() -> Main.dialogActive == null && !statement.isShowing());
        assertTrue(Gui.edt(() -> ScriptPanel.runButton.isEnabled()));
    }

    @Test
    @Order(6)
    void aNewScriptNamedLikeAnExistingOneLeavesTheOpenScriptAlone() throws Exception {
        Gui.menu("New script");
        // Answers the question New script asks first with Yes before the dialog for the new name
        // appears.
        Gui.answer(YesNoDialog.class, "Yes");
        NewScriptDialog create = Gui.dialog(NewScriptDialog.class);
        String path = Main.getScriptPath();
        String active = Main.getActiveScript();
        JTextArea folderText = Gui.field(create, "newFilePathText");
        JButton createButton = Gui.field(create, "createButton");
        // The click raises a modal error, so filling in and clicking run through invokeLater while
        // this thread answers the dialog.
        SwingUtilities.invokeLater(() -> {
            folderText.setText(folder.toString());
            create.scriptRoot.setText("trial");
            createButton.doClick();
        });
        assertTrue(Gui.answer(AcknowledgementDialog.class, "OK").contains("Script 'trial' already exists"));
        // The clash leaves both the script path and the active script as they were.
        assertEquals(path, Main.getScriptPath());
        assertEquals(active, Main.getActiveScript());
        Gui.edt(() -> {
            // The dialog stays open after the error, so it is disposed here and the menus turned
            // back on for the next test.
            create.dispose();
            Main.enableMainMenus();
            return null;
        });
    }

    @Test
    @Order(7)
    void saveAsWritesNothingOnCancelAndReportsAFileItCannotWrite() throws Exception {
        Gui.edt(() -> {
            pane.setText("OUTPUT('full')\n");
            Main.getTracePanel().getDisplayTextArea().setText("a trace");
            return null;
        });
        saveAs("cancelled.script", false, JFileChooser::cancelSelection);
        // Gives a write time to happen, if it were going to, before the file's absence is checked.
        Thread.sleep(500);
        assertFalse(new File(folder.toFile(), "cancelled.script").exists());

        // a disk that is full: the trace, then the results
        Files.createSymbolicLink(folder.resolve("full.trace"), Path.of("/dev/full"));
        saveAs("full.script", true, JFileChooser::approveSelection);
        // Answers the question that follows with Yes so the save goes ahead and reaches the trace.
        Gui.answer(YesNoDialog.class, "Yes");
        String error = Gui.answer(AcknowledgementDialog.class, "OK");
        assertTrue(error.contains("Cannot write full.trace") && error.contains("No space left on device"), error);
        Gui.waitFor(() -> Main.dialogActive == null);

        // Fills the results buffer that writeBinaryFile writes, so there is something to fail on.
        Main.writeBinaryOutput("full".getBytes());
        Files.createSymbolicLink(folder.resolve("full.data"), Path.of("/dev/full"));
        // The failure shows a modal message, so the write runs later on the event thread.
        SwingUtilities.invokeLater(() -> Main.writeBinaryFile(folder.resolve("full.data").toString()));
        assertTrue(Gui.answer(AcknowledgementDialog.class, "OK").contains("Cannot write full.data"));
    }

    // Save As on the script, the trace if asked, and a chooser answered by the action given
    static void saveAs(String name, boolean trace, java.util.function.Consumer<JFileChooser> action) throws Exception {
        // Finds the showing file chooser, sets the two option boxes and the file, and then
        // approves or cancels through action. It returns once that task is queued, so callers wait
        // for the file to appear or not.
        Gui.menu("Save As");
        // A one-element array holds the chooser because the polling lambda cannot assign a local
        // variable.
        JFileChooser[] chooser = new JFileChooser[1];
        Gui.waitFor(() -> {
            for (Window window : Window.getWindows()) {
                for (java.awt.Component component : Gui.all(window)) {
                    // Only a chooser in a showing window counts, so one left over in a hidden
                    // window is not picked.
                    if (window.isShowing() && component instanceof JFileChooser) {
                        chooser[0] = (JFileChooser) component;
                    }
                }
            }
            return chooser[0] != null;
        });
        // The chooser is modal, so the boxes are set and action is applied later on the event
        // thread.
        SwingUtilities.invokeLater(() -> {
            SaveAsOptions.saveTraceCheckBox.setSelected(trace);
            SaveAsOptions.saveResultsCheckBox.setSelected(false);
            chooser[0].setSelectedFile(folder.resolve(name).toFile());
            action.accept(chooser[0]);
        });
    }
}
