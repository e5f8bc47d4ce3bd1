/*
 * Creates, edits and deletes one instrument, Meter, and its commands through the program's
 * dialogs, and checks each step against data/Meter.ini in the temporary work folder. The tests run
 * in their Order and build on each other: the first creates the file, the next three change it and
 * the last deletes it. Each one depends on the file state left by those before it.
 */
package nordadex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.ini4j.Wini;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Instrument and command definitions through the dialogs that the Instrument
 * and Command menus open.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DefinitionDialogsTest {

    /**
     * Meter.ini in the work data folder; it exists only once the first test has saved the
     * instrument.
     */
    static File meter;

    @BeforeAll
    static void startProgram() throws Exception {
        Gui.startProgram();
        meter = Gui.work.resolve("data/Meter.ini").toFile();
    }

    /**
     * The file is parsed afresh on each call, so asserts see what is on disk now.
     */
    static Wini meter() throws Exception {
        return new Wini(meter);
    }

    @Test
    @Order(1)
    void savesANewTcpInstrumentWithTheIeee488Commands() throws Exception {
        Gui.menu("New Instrument");
        NewInstrumentDialog dialog = Gui.dialog(NewInstrumentDialog.class);
        // an address part that is not a number keeps the focus
        AtomicBoolean accepted = new AtomicBoolean(true);
        // verify runs later on the event thread while this thread answers its message. The flag
        // starts true, so the wait proves verify returned false.
        SwingUtilities.invokeLater(() -> {
            dialog.ipAddr1.setText("1a");
            accepted.set(dialog.ipAddr1.getInputVerifier().verify(dialog.ipAddr1));
        });
        assertTrue(Gui.answer(AcknowledgementDialog.class, "OK").contains("must contain a value between 0 and 255"));
        Gui.waitFor(() -> !accepted.get());
        Gui.edt(() -> {
            dialog.getInstrumentName().setText("Meter");
            dialog.getInstrumentDescription().setText("Bench meter");
            dialog.getCommandTerminator().setText("{LF}");
            dialog.getResponseTerminator().setText("{LF}");
            dialog.getUseTCP().doClick();
            dialog.ipAddr1.setText("127");
            dialog.ipAddr2.setText("0");
            dialog.ipAddr3.setText("0");
            dialog.ipAddr4.setText("1");
            dialog.getDevicePort().setText("5025");
            dialog.useIEEE488.setSelected(true);
            dialog.saveButton.setEnabled(true);
            return null;
        });
        Gui.click(dialog.saveButton);
        Gui.waitFor(meter::exists);

        Wini ini = meter();
        assertEquals("Bench meter", ini.get("Instrument", "Description"));
        assertEquals("127.0.0.1", ini.get("Instrument", "IPAddress"));
        assertEquals("1", ini.get("Instrument", "UseTCP"));
        // The timeout field was never set here, so "2" is the value the dialog filled in.
        assertEquals("2", ini.get("Instrument", "InstrumentTimeOutValue"));
        assertEquals("'*IDN?'", ini.get("Identification Query", "CommandString"));
        assertEquals("'*CLS'", ini.get("Standard Clear Status Registers Command", "CommandString"));
        // Fourteen sections: the Instrument section plus thirteen command sections added by the
        // IEEE-488 option.
        assertEquals(14, ini.size());
        Gui.edt(() -> {
            dialog.dispose();
            Main.enableMainMenus();
            return null;
        });
    }

    @Test
    @Order(2)
    void editsAnInstrumentAndCancelRestoresTheSavedValues() throws Exception {
        Gui.menu("Edit Instrument");
        EditInstrumentDialog dialog = Gui.dialog(EditInstrumentDialog.class);
        // The IEEE-488 option is hidden when an instrument is edited.
        assertFalse(dialog.useIEEE488.isVisible());
        Gui.edt(() -> {
            dialog.InstrumentNameCombo.setSelectedItem("Meter");
            return null;
        });
        assertEquals("Bench meter", dialog.getInstrumentDescription().getText());

        Gui.edt(() -> {
            dialog.getInstrumentDescription().setText("Calibrated meter");
            // Inside edt, doClick runs the save before edt returns, so the file can be read at
            // once without waiting.
            dialog.saveButton.doClick();
            return null;
        });
        assertEquals("Calibrated meter", meter().get("Instrument", "Description"));
        assertEquals("'*IDN?'", meter().get("Identification Query", "CommandString"));

        // the saved instrument, loaded again, tells a change from what is on disk
        Instrument saved = new Instrument("Meter");
        // A freshly loaded instrument matches its file, so hasChanged stays false until a field is
        // set.
        assertFalse(saved.hasChanged("edit"));
        saved.setInstrumentDescription("Other meter");
        assertTrue(saved.hasChanged("edit"));

        Gui.edt(() -> {
            dialog.getInstrumentDescription().setText("Not saved");
            dialog.cancelButton.doClick();
            return null;
        });
        // Cancel brings back the saved description, not the unsaved text typed just before.
        assertEquals("Calibrated meter", dialog.getInstrumentDescription().getText());
    }

    @Test
    @Order(3)
    void savesNewTimeoutAndPaceCommands() throws Exception {
        Gui.menu("New Command");
        NewCommandDialog dialog = Gui.dialog(NewCommandDialog.class);
        Gui.edt(() -> {
            dialog.instrumentName.setSelectedItem("Meter");
            dialog.commandAlias.setText("Read");
            ((JTextArea) Gui.field(dialog, "commandString")).setText("'READ?'");
            dialog.useCommandTimeOut.doClick();
            dialog.commandTimeOutValue.setText("2.5");
            dialog.saveButton.setEnabled(true);     // as typing the alias does
            return null;
        });
        // a timeout that is not a whole number is refused, not saved
        Gui.click(dialog.saveButton);
        // Save was clicked with invokeLater because it opens a message. Once that message is
        // answered, the file must still have no Read section.
        assertTrue(Gui.answer(AcknowledgementDialog.class, "OK").contains("Timeout must contain 1 to 6 numeric digits"));
        assertNull(meter().get("Read"));
        Gui.edt(() -> {
            dialog.commandTimeOutValue.setText("3");
            dialog.saveButton.doClick();
            return null;
        });
        assertEquals("'READ?'", meter().get("Read", "CommandString"));
        assertEquals("1", meter().get("Read", "UseTimeOut"));
        assertEquals("3", meter().get("Read", "TimeOutValue"));

        // a pace command saves whatever the timeout field holds
        Gui.edt(() -> {
            dialog.commandAlias.setText("Set range");
            ((JTextArea) Gui.field(dialog, "commandString")).setText("'RANGE 10'");
            dialog.useCommandPace.doClick();
            dialog.commandPaceValue.setText("2");
            dialog.commandTimeOutValue.setText("0");
            return null;
        });
        Gui.click(dialog.saveButton);
        // This save was clicked asynchronously, so the file is polled until the Set range section
        // appears; a read that throws counts as not there yet.
        Gui.waitFor(() -> {
            try {
                return meter().get("Set range") != null;
            } catch (Exception ex) {
                return false;
            }
        });
        assertEquals("1", meter().get("Set range", "UsePace"));
        assertEquals("2", meter().get("Set range", "PaceValue"));
        Gui.edt(() -> {
            dialog.closeButton.doClick();
            return null;
        });
    }

    @Test
    @Order(4)
    void editsAndDeletesACommand() throws Exception {
        Gui.menu("Edit Command");
        EditCommandDialog dialog = Gui.dialog(EditCommandDialog.class);
        Gui.edt(() -> {
            dialog.instrumentName.setSelectedItem("Meter");
            dialog.commandAliasCombo.setSelectedItem("Read");
            return null;
        });
        // The edit form shows the timeout saved by the previous test.
        assertEquals("3", dialog.commandTimeOutValue.getText());
        Gui.edt(() -> {
            dialog.commandTimeOutValue.setText("4");
            dialog.saveButton.doClick();
            return null;
        });
        assertEquals("4", meter().get("Read", "TimeOutValue"));

        // the saved command, loaded again, keeps its alias and tells a change from what is on disk
        Command read = new Command("Meter", "Read");
        assertEquals("Read", read.getCommandAlias());
        assertFalse(read.hasChanged("Edit"));
        read.setCommandString("'READ2?'");
        assertTrue(read.hasChanged("Edit"));

        Gui.click(dialog.deleteButton);
        // Deleting asks first, and the question names the alias.
        assertTrue(Gui.answer(YesNoDialog.class, "Yes").contains("delete 'Read'"));
        // Fourteen aliases remain after Read is removed: the thirteen IEEE-488 commands and Set
        // range.
        Gui.waitFor(() -> dialog.commandAliasCombo.getItemCount() == 14);
        assertNull(meter().get("Read"));
        // Deleting one command leaves the file's other sections intact.
        assertEquals("'RANGE 10'", meter().get("Set range", "CommandString"));
        Gui.edt(() -> {
            dialog.closeButton.doClick();
            return null;
        });
    }

    @Test
    @Order(5)
    void deletesAnInstrumentOnlyAfterYes() throws Exception {
        Gui.menu("Edit Instrument");
        EditInstrumentDialog dialog = Gui.dialog(EditInstrumentDialog.class);
        Gui.edt(() -> {
            dialog.InstrumentNameCombo.setSelectedItem("Meter");
            return null;
        });
        Gui.click(dialog.deleteButton);
        Gui.answer(YesNoDialog.class, "No");
        // Answering No must leave the file in place.
        assertTrue(meter.exists());

        Gui.click(dialog.deleteButton);
        Gui.answer(YesNoDialog.class, "Yes");
        // Yes deletes the file, closes the dialog and clears Main.dialogActive.
        Gui.waitFor(() -> !meter.exists() && !dialog.isShowing() && Main.dialogActive == null);
    }
}
