/*
 * Starts the application on the Swing event thread: it runs an Upgrader, takes a JUnique
 * single-instance lock under appId, registers the bundled Ubuntu Mono bold font when no installed
 * font has that name, sets the Plastic3D look and feel, then builds the Main frame and places it
 * with showOnScreen. Each failure path shows an AcknowledgementDialog and exits with status 1.
 * showOnScreen stores the chosen monitor's bounds in the static screen field, which getScreensize
 * returns and which stays null until showOnScreen has run. releaseLock frees the same lock and
 * ignores any error.
 */
package nordadex;

import it.sauronsoftware.junique.AlreadyLockedException;
import it.sauronsoftware.junique.JUnique;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * This entry class sends the Swing-based application initialization as a Runnable Event
 */
public class Nordadex {

    /**
     * Set by showOnScreen to the chosen monitor's bounds with the bottom screen inset already
     * subtracted.
     */
    private static Rectangle screen = null;
    /**
     * releaseLock must use this same id to free the lock taken at startup.
     */
    private static String appId = "nordadex";           // used by JUnique to check only one instance running

    /**
     *
     * @param args command line arguments (none used)
     */
    public static void main(String[] args) {
        // Initialization runs on the event dispatch thread, so the dialogs and the frame are all
        // created there.
        SwingUtilities.invokeLater(new Runnable() {

            boolean isRunning;
            public void run() {
                Font ubuntuMonoB = null;
                // Upgrader is constructed before the lock check, so it runs even in a second
                // instance that then exits.
                new Upgrader();
                try {
                    // Check if already running
                    try {
                        // AlreadyLockedException means another process holds the lock under this
                        // id; any other exception is reported as a missing network port and ends
                        // the program.
                        JUnique.acquireLock(appId);
                        isRunning = false;
                    } catch (AlreadyLockedException e) {
                        isRunning = true;
                    } catch (Exception ex) {
                        new AcknowledgementDialog("Error",
                             "To run Nordadex, your computer must have a network port.").getSelection();
                        System.exit(1);
                    }
                    if (isRunning) {
                        new AcknowledgementDialog("Error",
                               "Nordadex is already running in another window.").getSelection();
                        System.exit(1);
                    }

                    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
                    ge.preferLocaleFonts();
                    Font[] fonts = ge.getAllFonts();
                    Set<String> fontSet = new HashSet<>(fonts.length);
                    for (Font font:fonts) {
                        fontSet.add(font.getName());
                    }
                    // Load the bundled font if it is not installed
                    if (!fontSet.contains("Ubuntu Mono")) {
                        // The resource path is relative to the nordadex package, and
                        // try-with-resources closes the stream whether or not createFont succeeds.
                        try (InputStream myStream= this.getClass().getResourceAsStream("fonts/UbuntuMono-B.ttf")) {
                            ubuntuMonoB = Font.createFont(Font.TRUETYPE_FONT, myStream);
                        }
                        catch (Exception ex) {
                            new AcknowledgementDialog("Error", String.format("Unable to read fonts.\n\nTerminating.\n%s", ex.getMessage())).getSelection();
                            System.exit(1);
                        }
                        // registerFont returns false when a font of the same name is already
                        // registered, and that case also ends startup.
                        if (!ge.registerFont(ubuntuMonoB)) {
                            new AcknowledgementDialog("Error", String.format("Unable to load fonts.\n\nTerminating.")).getSelection();
                            System.exit(1);
                        }
                    }

                    // Use Plastic3D look'n'feel
                    try {
                       // The look and feel is set before Main is constructed, so the frame's
                       // components are created with it.
                       UIManager.setLookAndFeel("com.jgoodies.looks.plastic.Plastic3DLookAndFeel");
                    } catch (Exception e) {
                         new AcknowledgementDialog("Error", String.format("Unable load display format.\n\n Terminating.\n%s", e.getMessage())).getSelection();
                           System.exit(1);
                    }

                    JFrame main = new Main();
                    // Always monitor 0; this also fills the static screen field before the frame
                    // is shown.
                    showOnScreen(0, main);
                    main.setTitle("Nordadex");
                    // A one-pixel gray border on the top, left and right edges, with none at the
                    // bottom.
                    main.getRootPane().setBorder(BorderFactory.createMatteBorder(
                            1, 1, 0, 1, Color.GRAY));
                    main.setVisible(true);

                }
                catch (Exception ex) {
                    // Catches anything not handled by the inner blocks, including failures while
                    // constructing Main.
                    new AcknowledgementDialog("Error", String.format("Unexpected error initialising Nordadex\n\nTerminating.\n\n%s", ex.getMessage())).getSelection();
                    System.exit(1);
                }
            }
        });
    }
    /**
     * Releases JUnique lock
     */
    public static  void releaseLock(){
        // Errors, for example when the lock is not held, are ignored.
        try{
            JUnique.releaseLock(appId);
        }catch(Exception e) {}
    }

    /**
     *
     * @return Screen device size
     */
    public static Rectangle getScreensize() {
        // Null until showOnScreen has run.
        return screen;
    }

    /**
     * Shows the frame on the specified screen with a predefined size
     * @param monitor
     * @param frame
     */
    public static void showOnScreen(int monitor, JFrame frame)
    {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gd = ge.getScreenDevices();
        // Tracks which device's insets are read below; it changes when the requested monitor is
        // out of range.
        int device = monitor;

        // A negative index or one not below the device count falls back to the first device.
        if( monitor > -1 && monitor < gd.length )
        {
            screen = gd[monitor].getDefaultConfiguration().getBounds();
        }
        else if( gd.length > 0 )
        {
            device = 0;
            screen = gd[0].getDefaultConfiguration().getBounds();
        }
        else
        {
            new AcknowledgementDialog("Error", "No screen output devices found. Terminating.\n").getSelection();
            System.exit(1);
        }
        // Removes the bottom inset, such as a taskbar, from the height; a 1080-pixel screen with a
        // 40-pixel inset gives 1040.
        screen.height -= Toolkit.getDefaultToolkit().getScreenInsets(gd[device].getDefaultConfiguration()).bottom;
        // Offsets the frame by one eighth of the width from the screen's left edge and one eighth
        // of the height from the top; for 1920x1040 at x=0 that is (240, 130). The size is
        // replaced on the next lines.
        frame.setBounds(screen.x+screen.width/8, screen.height/8, screen.width, screen.height);
        // Three quarters of the usable area, so 1920x1040 gives 1440x780; because the frame is
        // then maximized, these bounds apply when it is restored.
        int initWidth = (int)(screen.width*0.75);
        int initHeight = (int)(screen.height*0.75);
        frame.setSize(initWidth, initHeight);
        frame.setExtendedState( JFrame.MAXIMIZED_BOTH );
    }
}
