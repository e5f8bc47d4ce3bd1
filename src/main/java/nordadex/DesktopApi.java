package nordadex;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Opens files with the desktop's viewer.
 */
public class DesktopApi {

    /**
     * Opens a file through java.awt.Desktop where it supports opening, else
     * through the platform's opener.
     * @param file the file to open
     * @throws IOException with the reason when the file cannot be opened
     */
    public static void open(File file) throws IOException {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
            Desktop.getDesktop().open(file);
            return;
        }
        String os = System.getProperty("os.name").toLowerCase();
        String opener = os.contains("win") ? "explorer" : (Main.isMac() ? "open" : "xdg-open");
        Process process = new ProcessBuilder(opener, file.getAbsolutePath()).start();
        try {
            // an opener that ends at once with an error could not open the file
            if (process.waitFor(2, TimeUnit.SECONDS) && process.exitValue() != 0) {
                throw new IOException(String.format("%s could not open %s (exit code %d)", opener, file.getName(), process.exitValue()));
            }
        } catch (InterruptedException ex) {
            // the viewer is starting
        }
    }
}
