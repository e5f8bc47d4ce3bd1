package nordadex;

/**
 * Edit Command dialog.
 */
public class EditCommandDialog extends AbstractCommandDialog {

    /**
     * Creates the form to edit or delete an existing command.
     */
    public EditCommandDialog() {
        super();
        mode = "Edit";
        setTitle("Edit command");
        commandAlias.setVisible(false);
        commandAliasCombo.setVisible(true);
        deleteButton.setVisible(true);
        cancelButton.setVisible(true);
        cancelButton.setEnabled(true);
    }
}
