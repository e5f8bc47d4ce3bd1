/*
 * Provides a panel of three labelled checkboxes that choose whether saving also writes the script,
 * the trace file and the results file. The script box starts ticked, and the other two start
 * ticked only when the ScriptDefaults entries in Main.NordadexConfig equal "1". As a
 * PropertyChangeListener it reacts only to "SelectedFileChangedProperty", the name of
 * JFileChooser's selected-file property, and copies the three checkbox states into the static
 * flags Main.saveScript, Main.saveTrace and Main.saveResults. The checkboxes are static fields, so
 * each new panel replaces the boxes that propertyChange and outside code read.
 */
package nordadex;

import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class SaveAsOptions extends JPanel implements PropertyChangeListener {

    /** Creates new form SaveAsOptions */
    public SaveAsOptions() {
        // Must run first because it creates the checkboxes; before it, the static fields are null
        // or still refer to an earlier panel's boxes.
        initComponents();
        saveScriptCheckBox.setSelected(true);
        // Any stored value other than exactly "1" leaves the box unticked.
        saveResultsCheckBox.setSelected(Main.NordadexConfig.get("ScriptDefaults", "SaveResultsFile").equals("1"));
        saveTraceCheckBox.setSelected(Main.NordadexConfig.get("ScriptDefaults", "SaveTraceFile").equals("1"));
        validate();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        saveScriptLabel = new JLabel();
        saveTraceLabel = new JLabel();
        saveResultsLabel = new JLabel();
        saveScriptCheckBox = new JCheckBox();
        saveTraceCheckBox = new JCheckBox();
        saveResultsCheckBox = new JCheckBox();

        // Equal minimum and maximum sizes fix the panel at 165 by 99 pixels.
        setMaximumSize(new Dimension(165, 99));
        setMinimumSize(new Dimension(165, 99));

        // Style 0 is Font.PLAIN at 14 points; the font name matches the one that startup makes
        // sure is registered.
        saveScriptLabel.setFont(new Font("Ubuntu Mono", 0, 14));
        saveScriptLabel.setText("Save script");

        saveTraceLabel.setFont(new Font("Ubuntu Mono", 0, 14));
        saveTraceLabel.setText("Save trace file");

        saveResultsLabel.setFont(new Font("Ubuntu Mono", 0, 14));
        saveResultsLabel.setText("Save results file");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, a stretchable gap pushes the content right, then a column of labels, which
        // share one width because that group is not resizable, then a column of checkboxes; the
        // results label is fixed at 116 pixels.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(saveScriptLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(saveTraceLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(saveResultsLabel, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(saveTraceCheckBox)
                    .addComponent(saveResultsCheckBox)
                    .addComponent(saveScriptCheckBox))
                .addContainerGap())
        );
        // Vertically, three rows each pair a label with its checkbox aligned on their bottom
        // edges, separated by unrelated-size gaps, with a 5-pixel gap below the last row.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(saveScriptLabel)
                    .addComponent(saveScriptCheckBox))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(saveTraceLabel)
                    .addComponent(saveTraceCheckBox))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(saveResultsLabel)
                    .addComponent(saveResultsCheckBox))
                .addGap(5, 5, 5))
        );

        // Accessible names differ from the visible label text and identify each flag to assistive
        // tools.
        saveScriptCheckBox.getAccessibleContext().setAccessibleName("SaveScriptFlag");
        saveTraceCheckBox.getAccessibleContext().setAccessibleName("SaveTraceFlag");
        saveResultsCheckBox.getAccessibleContext().setAccessibleName("SaveResultsFlag");
    }

   /**
    * Implementation of PropertyChangeListener
    * @param evt
    */
    public void propertyChange(PropertyChangeEvent evt) {
        // Other property changes are ignored, and the flags are a snapshot taken at this event, so
        // a checkbox changed after the last file selection is not copied until the selection
        // changes again.
        if ("SelectedFileChangedProperty".equals(evt.getPropertyName())) {
            Main.saveScript     = saveScriptCheckBox.isSelected();
            Main.saveTrace      = saveTraceCheckBox.isSelected();
            Main.saveResults    = saveResultsCheckBox.isSelected();
        }
    }


    // Variables declaration
    public static JCheckBox saveResultsCheckBox;
    private JLabel saveResultsLabel;
    /**
     * Public and static, so the checkboxes of the most recently constructed panel are the ones
     * every reader sees.
     */
    public static JCheckBox saveScriptCheckBox;
    private JLabel saveScriptLabel;
    public static JCheckBox saveTraceCheckBox;
    private JLabel saveTraceLabel;
    // End of variables declaration

}
