package nordadex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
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

    static Path folder;
    static JTextPane pane;

    @BeforeAll
    static void startProgram() throws Exception {
        Gui.startProgram();
        folder = Files.createDirectories(Gui.work.resolve("scripts"));
        pane = Main.getScriptPanel().getScriptTextPane();
    }

    static String text() throws Exception {
        return Gui.edt(pane::getText);
    }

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
        press(statement, "insertCommandButton", "inserIfButton", "insertResultButton", "insertEndifButton", "insertWaitButton",
                "insertPauseButton", "insertEchoButton", "insertResultTxtButton", "insertDateButton", "insertTineNowButton",
                "insertOutputButton", "insertStopButton", "insertCloseButton", "closeButton");

        assertTrue(text().endsWith("OPEN(Echo)\nVAR $V\n//Echo (127.0.0.1:5025) Read voltage\n"
                + "$V = COMMAND(Echo, T, 1, '12.5 VDC', S)\nIF()\n$RESULT\nENDIF\nWAIT(2)\nPAUSE\nECHO()\n"
                + "$RESULT_TXT\n$DATE\n$TIME_NOW\nOUTPUT()\nSTOP\nCLOSE(Echo)\n"), text());

        // a run gives the script a trace and results, then Save keeps all three in the chosen folder
        Gui.edt(() -> {
            pane.setText("// kept\nOUTPUT('saved')\n");
            return null;
        });
        Gui.click(ScriptPanel.runButton);
        Gui.waitFor(() -> Main.getTracePanel().getDisplayTextArea().getText().contains("END RUN"));
        Gui.menu("Save");
        Gui.waitFor(() -> new File(folder.toFile(), "trial.data").exists());
        assertEquals("// kept\nOUTPUT('saved')\n", Gui.read(folder + "/trial.script"));
        assertTrue(Gui.read(folder + "/trial.trace").contains("OUTPUT('saved')"));
        assertEquals("saved", Gui.read(folder + "/trial.data"));
    }

    @Test
    @Order(2)
    void closeAsksBeforeAbandoningChangesAndOpenBringsBackTraceAndResults() throws Exception {
        Gui.edt(() -> {
            pane.getDocument().insertString(0, "WAIT(1)\n", null);
            return null;
        });
        Gui.menu("Close script");
        assertTrue(Gui.answer(YesNoDialog.class, "No").contains("Script window"));
        assertTrue(text().startsWith("WAIT(1)\n"));

        Gui.menu("Close script");
        Gui.answer(YesNoDialog.class, "Yes");
        Gui.waitFor(() -> pane.getText().isEmpty() && Main.getTracePanel().getDisplayTextArea().getText().isEmpty());

        Gui.menu("Open script");
        OpenScriptDialog open = Gui.dialog(OpenScriptDialog.class);
        Gui.edt(() -> {
            Main.setScriptPath(folder.resolve("trial.script").toString());     // as Find script does
            ((JButton) Gui.field(open, "openButton")).setEnabled(true);
            open.openLastTrace.setSelected(true);
            ((JCheckBox) Gui.field(open, "openLastResults")).setSelected(true);
            return null;
        });
        press(open, "openButton");
        assertEquals("// kept\nOUTPUT('saved')\n", text());
        assertTrue(Main.getTracePanel().getDisplayTextArea().getText().contains("OUTPUT('saved')"));
        assertEquals("saved", Main.getOutputPanel().getDisplayTextArea().getText());
    }

    @Test
    @Order(3)
    void saveAsKeepsOnlyWhatIsTicked() throws Exception {
        Gui.menu("Save As");
        JFileChooser[] chooser = new JFileChooser[1];
        Gui.waitFor(() -> {
            for (Window window : Window.getWindows()) {
                for (java.awt.Component component : Gui.all(window)) {
                    if (window.isShowing() && component instanceof JFileChooser) {
                        chooser[0] = (JFileChooser) component;
                    }
                }
            }
            return chooser[0] != null;
        });
        SwingUtilities.invokeLater(() -> {
            SaveAsOptions.saveTraceCheckBox.setSelected(false);
            SaveAsOptions.saveResultsCheckBox.setSelected(false);
            chooser[0].setSelectedFile(folder.resolve("copy.script").toFile());
            chooser[0].approveSelection();
        });
        Gui.waitFor(() -> new File(folder.toFile(), "copy.script").exists());
        assertEquals("// kept\nOUTPUT('saved')\n", Gui.read(folder + "/copy.script"));
        assertFalse(new File(folder.toFile(), "copy.trace").exists() || new File(folder.toFile(), "copy.data").exists());
    }

    @Test
    @Order(4)
    void cutCopyAndPasteMoveTextWithinTheScript() throws Exception {
        Gui.edt(() -> {
            pane.setText("    OPEN(Echo)\nCLOSE(Echo)\n");
            pane.select(0, 14);
            return null;
        });
        press(ScriptPanel.class, "copyButton");
        assertEquals("OPEN(Echo)", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        Gui.edt(() -> {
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
        assertEquals("CLOSE(Echo)\n    OPEN(Echo)\n", text());
    }

    @Test
    @Order(5)
    void theStatementDialogRefusesAMalformedVariableName() throws Exception {
        press(ScriptPanel.class, "instructionButton");
        Statement statement = Gui.dialog(Statement.class);
        JTextField name = Gui.field(statement, "variableName");
        AtomicBoolean accepted = new AtomicBoolean(true);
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
    }
}
