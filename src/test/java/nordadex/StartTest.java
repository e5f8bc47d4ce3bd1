/*
 * Starts the program with an instrument file in an older layout and checks the main window, its
 * panes and menus and a required font family. It then reads the instrument file back to confirm
 * that the start added the UnterminatedResponse key, set to 0, that the old command section
 * lacked.
 */
package nordadex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.ini4j.Wini;
import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void startsTheMainWindowWithItsPanesAndMenusAfterUpgradingOldInstruments() throws Exception {
        Gui.prepare();
        // The Old section has no UnterminatedResponse key, which the check at the end looks for
        // after the start.
        Gui.instrument("Old", "[Instrument]\nDescription = written by 1.0\n\n[Old]\nCommandString = 'X'\nDescription = no UnterminatedResponse\n"
                + "PaceValue = 1\nTimeOutValue = 1\nUsePace = 0\nUseTimeOut = 1\n");
        Gui.start();

        JFrame main = Gui.edt(() -> (JFrame) SwingUtilities.getWindowAncestor(Main.getScriptPanel()));
        assertEquals("Nordadex", main.getTitle());
        assertTrue(Main.getOutputPanel().isShowing());
        assertTrue(Main.getTracePanel().isShowing());
        JMenuBar bar = main.getJMenuBar();
        List<String> menus = new ArrayList<>();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            menus.add(bar.getMenu(i).getText());
        }
        // Checks the menu titles in the order they appear on the bar.
        assertEquals(Arrays.asList("File", "Instrument", "Command", "Config", "Help", "Dialog"), menus);
        assertTrue(Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()).contains("Ubuntu Mono"));

        // the Upgrader, run first at start, completed the command written by an earlier version
        assertEquals("0", new Wini(Gui.work.resolve("data/Old.ini").toFile()).get("Old", "UnterminatedResponse"));
    }
}
