/*
 * Configures the shared command dialog for adding a new command. It shows a free-text alias field
 * in place of the alias selector, hides Delete and Cancel, and enables Save only while an alias
 * has been typed.
 */
package nordadex;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Add new Command dialog.
 */
public class NewCommandDialog extends AbstractCommandDialog {

    /** 
     * Creates new form Command
     */
    public NewCommandDialog() {
        super();
        // The mode string records to the shared dialog base that this instance creates a command
        // rather than editing one.
        mode = "New";
        setTitle("New command");
        commandAliasCombo.setVisible(false);
        commandAlias.setVisible(true);
        deleteButton.setVisible(false);
        cancelButton.setVisible(false);
        commandAlias.addKeyListener(new KeyAdapter()  {
            @Override
            public void keyReleased(KeyEvent e) {
                // Checked on every key release, so clearing the alias disables Save again.
                saveButton.setEnabled(commandAlias.getText().length() > 0);
            }
            });
    }
    
    /**
     * Reset modality and pack the dialog.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        setModalExclusionType(null);
        pack();
    }
}
