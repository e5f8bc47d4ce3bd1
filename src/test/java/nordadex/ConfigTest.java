/*
 * Drives the Config and About dialogs of a running program whose settings file is a temporary copy
 * made by Gui. It checks that saved settings reach both the file and dialogs opened afterwards,
 * and that closing About gives the menus back.
 */
package nordadex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Config and Help > About, on a copy of the settings.
 */
class ConfigTest {

    @BeforeAll
    static void startProgram() throws Exception {
        Gui.startProgram();
    }

    @Test
    void savesTheSettingsThatTheProgramReadsNext() throws Exception {
        Gui.menu("Config");
        ConfigDialog config = Gui.dialog(ConfigDialog.class);
        JTextField transmit = Gui.named(config, "Transmit timeout");
        AtomicBoolean accepted = new AtomicBoolean(true);
        // The verifier is started with invokeLater so the test thread stays free to answer the
        // message it shows. accepted starts true, so the later wait proves verify returned false.
        SwingUtilities.invokeLater(() -> {
            transmit.setText("x");
            accepted.set(transmit.getInputVerifier().verify(transmit));
        });
        assertTrue(Gui.answer(AcknowledgementDialog.class, "OK").contains("must contain 1 to 6 numeric digits"));
        Gui.waitFor(() -> !accepted.get());
        Gui.edt(() -> {
            transmit.setText("5");
            ((JTextField) Gui.named(config, "Default Timeout")).setText("7");
            ((JCheckBox) Gui.named(config, "Save trace file")).setSelected(false);
            ((JTextField) Gui.named(config, "Serial ports")).setText("");
            return null;
        });
        Gui.click(Gui.button(config, "Save"));
        Gui.waitFor(() -> Main.dialogActive == null && !config.isShowing());

        String saved = Gui.read(Main.NordadexIni);
        // HostIPAddress was not touched, so its copied value must come back joined from its four
        // octet fields.
        assertTrue(saved.contains("TimeoutValue = 7") && saved.contains("SaveTraceFile = 0") && saved.contains("HostIPAddress = 127.0.0.1"), saved);
        Main.loadConfig();
        assertEquals("7", Main.NordadexConfig.get("InstrumentDefaults", "TimeoutValue"));
        // Clearing Serial ports removes the key rather than saving it empty.
        assertNull(Main.NordadexConfig.get("ProgramOptions", "Ports"));

        Gui.menu("New Instrument");
        NewInstrumentDialog instrument = Gui.dialog(NewInstrumentDialog.class);
        // The New Instrument dialog takes its timeout from the reloaded Default Timeout.
        assertEquals("7", instrument.getInstrumentTimeOutValue().getText());
        Gui.edt(() -> {
            // The dialog is disposed directly, so the menus are given back here by hand.
            instrument.dispose();
            Main.enableMainMenus();
            return null;
        });
    }

    @Test
    void aboutShowsTheVersionAndClosingGivesTheMenusBack() throws Exception {
        Gui.menu("About");
        HelpAboutDialog about = Gui.dialog(HelpAboutDialog.class);
        assertTrue(Gui.answer(HelpAboutDialog.class, "Close").contains("Version " + Main.version));
        Gui.waitFor(() -> Main.dialogActive == null && !about.isShowing());
        assertTrue(Gui.edt(() -> ScriptPanel.runButton.isEnabled()));
    }
}
