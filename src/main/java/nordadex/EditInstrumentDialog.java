/*
 * Turns the instrument dialog into an editor: the name field is replaced by a sorted combo box of
 * the .ini files in the data directory, and choosing one loads that instrument and fills the form.
 * Save, Delete and Cancel are enabled only after a load succeeds.
 */
package nordadex;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;

/**
 * Edit Instrument dialog.
 */
public class EditInstrumentDialog extends AbstractInstrumentDialog {

    /**
     * Creates the form to edit or delete an existing instrument.
     */
    public EditInstrumentDialog() {

        setTitle("Edit instrument");
        mode = "Edit";
        IEEE488Label.setVisible(false);
        useIEEE488.setVisible(false);

        // the instruments in the data directory, sorted, in the place of the name field
        List<String> instrumentList = new ArrayList<>();
        File[] files = new File(Main.dataDirectory).listFiles();
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".ini")) {
                instrumentList.add(file.getName().replace(".ini", ""));
            }
        }
        Collections.sort(instrumentList);
        InstrumentNameCombo = new JComboBox<>(instrumentList.toArray(new String[0]));
        InstrumentNameCombo.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
        // No row is chosen at first, so no item event fires until the user picks one.
        InstrumentNameCombo.setSelectedIndex(-1);
        InstrumentNameCombo.setBounds(instrumentName.getBounds());
        instrumentName.setVisible(false);
        // Index 0 puts the combo at the top of the content pane's z-order, in the hidden text
        // field's place.
        getContentPane().add(InstrumentNameCombo, 0);
        InstrumentNameCombo.addItemListener(evt -> {
            // Only SELECTED events load; the DESELECTED event for the previous choice is ignored.
            if (evt.getStateChange() == ItemEvent.SELECTED) {
                instrumentSelected((String) evt.getItem());
            }
        });
        repaint();
    }

    // loads the chosen instrument into the dialog
    private void instrumentSelected(String name) {
        // The name is written to the hidden field before the load, so it holds the choice even
        // when the load fails.
        instrumentName.setText(name);
        try {
            instrument = new Instrument(name);
        } catch (IOException ex) {
            // On failure the form keeps its earlier contents and the buttons keep their state.
            new AcknowledgementDialog("Error", String.format("Could not open %s.ini\n%s", name, ex.getMessage())).getSelection();
            return;
        }
        PopulateInstrumentDialog();
        saveButton.setEnabled(true);
        deleteButton.setEnabled(true);
        cancelButton.setEnabled(true);
    }
}
