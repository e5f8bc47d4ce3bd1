package nordadex;

import javax.swing.JDialog;

/**
 * Reusible dialog box for querying something.
 */
public abstract class AbstractResponseDialog extends JDialog {
    protected Integer selection = null;

    /**
     * Wait for user to enter something, then return the input value
     * @return The selection made by the user
     */
    protected int getSelection() {
        init();

        // Blocks until a subclass sets selection. Interrupts are ignored and the loop keeps
        // polling every 100 ms.
        while (selection == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                //interrupted
            }
        }
        dispose();
        return selection;
    }

    abstract void init();
}
