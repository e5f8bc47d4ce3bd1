/*
 * Sets up the shared instrument dialog for a new entry: a blank Instrument, editable fields, no
 * handshake selected, IEEE488 options shown, and Delete and Cancel hidden.
 */
package nordadex;

/**
 * Add new Instrument dialog.
 */
public class NewInstrumentDialog extends AbstractInstrumentDialog {

    /**
     * Creates new form Instrument.
     */
    public NewInstrumentDialog() {

        setTitle("New instrument");
        mode = "New";
        super.enableInstrumentFields();
        instrument = new Instrument();
        // An index of -1 clears the selection, so no handshake value is preset.
        commHandshake.setSelectedIndex(-1);
        IEEE488Label.setVisible(true);
        useIEEE488.setVisible(true);
        IEEE488Label.setEnabled(true);
        useIEEE488.setEnabled(true);
        deleteButton.setVisible(false);
        cancelButton.setVisible(false);
    }
}
