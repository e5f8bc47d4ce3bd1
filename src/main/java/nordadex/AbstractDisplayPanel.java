/*
 * Provides the common Swing panel used to show text: a header row with a title label and a Clear
 * button above a scrolling, read-only text area. Subclasses supply fillPanel and appendText and
 * reach the Clear button and text area directly. appendChar shows a single character, records it
 * in a byte stream and sets Main's dirty-output flag.
 */
package nordadex;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.io.ByteArrayOutputStream;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.text.DefaultCaret;

/**
 * Basic display panel
 */
public abstract class AbstractDisplayPanel extends JPanel {

    protected ByteArrayOutputStream output = null;      /* holds the recevied characters */
    protected boolean showTrace = true;

    /**
     * Constructor
     * Creates and initializes a new instance of DisplayPanel.
     */
    public AbstractDisplayPanel(String headerText) {
        initComponents();
        displayLabel.setText(headerText);
        output = new ByteArrayOutputStream();
        // ALWAYS_UPDATE makes the caret follow every document change, even ones made off the event
        // dispatch thread, so the area scrolls to keep the newest text in view.
        DefaultCaret caret = (DefaultCaret)displayTextArea.getCaret();
        caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);

        // Each arrow click or wheel step scrolls 9 pixels.
        DisplayScrollPane.getVerticalScrollBar().setUnitIncrement(9);
        clearButton.setFocusPainted(false);
    }

    public JTextArea getDisplayTextArea() {
        return displayTextArea;
    }

    /**
     * Replaces the whole text with the old text plus one character, so each call costs time in
     * proportion to the text already shown. Only the low 8 bits of the character reach the byte
     * stream. Painting through getGraphics draws the change at once instead of waiting for a
     * queued repaint.
     */
    public void appendChar(char text) {
        displayTextArea.setText(displayTextArea.getText() + text);
        output.write((byte)text);
        displayTextArea.update(displayTextArea.getGraphics());
        // The flag is set after every character.
        Main.setDirtyOutput(true);
    }

    public abstract void fillPanel(String text);
    public abstract void appendText(String text);

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        // Builds the header and text area and lays them out with GroupLayout; the text area must
        // exist before the constructor configures its caret.
        DisplayHeader = new JPanel();
        displayLabel = new JLabel();
        clearButton = new JButton();
        DisplayScrollPane = new JScrollPane();
        displayTextArea = new JTextArea();

        // The header is held at 400 by 30 pixels by equal minimum, preferred and maximum sizes.
        DisplayHeader.setBackground(SystemColor.control);
        DisplayHeader.setMaximumSize(new Dimension(400, 30));
        DisplayHeader.setMinimumSize(new Dimension(400, 30));
        DisplayHeader.setPreferredSize(new Dimension(400, 30));
        DisplayHeader.setRequestFocusEnabled(false);

        // Style 1 is bold; the text area below uses 0, plain.
        displayLabel.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        displayLabel.setMaximumSize(new Dimension(50, 23));
        displayLabel.setMinimumSize(new Dimension(50, 23));
        displayLabel.setPreferredSize(new Dimension(50, 23));

        clearButton.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        // The Clear button images are read from the classpath, one each for the normal, disabled
        // and pressed states; the button draws no border or focus ring, only its image.
        clearButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Clear-66x24-up.png"))); // NOI18N
        clearButton.setBorder(null);
        clearButton.setBorderPainted(false);
        clearButton.setDisabledIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Clear-66x24-dis.png"))); // NOI18N
        clearButton.setFocusPainted(false);
        clearButton.setMargin(new Insets(0, 0, 0, 0));
        clearButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Clear-66x24-down.png"))); // NOI18N

        GroupLayout DisplayHeaderLayout = new GroupLayout(DisplayHeader);
        DisplayHeader.setLayout(DisplayHeaderLayout);
        // Horizontally the label sits 6 pixels from the left at 63 pixels wide, and a gap that can
        // grow without limit pushes the Clear button to the right edge.
        DisplayHeaderLayout.setHorizontalGroup(
            DisplayHeaderLayout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                    DisplayHeaderLayout
                        .createSequentialGroup()
                        .addGap(6, 6, 6)
                        .addComponent(displayLabel, GroupLayout.PREFERRED_SIZE, 63, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(clearButton)
                        .addContainerGap()));
        
        // Vertically a 3 pixel top gap precedes the row; the label is aligned to the row's bottom
        // and the button is followed by a 2 pixel gap.
        DisplayHeaderLayout.setVerticalGroup(
            DisplayHeaderLayout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                    DisplayHeaderLayout
                        .createSequentialGroup()
                        .addGap(3, 3, 3)
                        .addGroup(
                            DisplayHeaderLayout
                                .createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(displayLabel, GroupLayout.Alignment.TRAILING,
                                    GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGroup(
                                    DisplayHeaderLayout.createSequentialGroup().addComponent(clearButton).addGap(2, 2, 2)))));

        // The 20 columns and 5 rows set the text area's preferred size; wrapping breaks lines at
        // word boundaries.
        displayTextArea.setColumns(20);
        displayTextArea.setFont(new Font("Ubuntu Mono", 0, 16)); // NOI18N
        displayTextArea.setLineWrap(true);
        displayTextArea.setRows(5);
        displayTextArea.setTabSize(4);
        displayTextArea.setWrapStyleWord(true);
        // The area is disabled so the user cannot edit it, and the disabled text colour is set to
        // the menu text colour so the shown text stays readable instead of greyed out.
        displayTextArea.setDisabledTextColor(SystemColor.menuText);
        displayTextArea.setDoubleBuffered(true);
        displayTextArea.setEnabled(false);
        displayTextArea.setMargin(new Insets(5, 5, 5, 5));
        DisplayScrollPane.setViewportView(displayTextArea);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Header and scroll pane share the full width, defaulting to 749 pixels and free to grow.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(DisplayHeader, GroupLayout.DEFAULT_SIZE, 749, Short.MAX_VALUE)
                .addComponent(DisplayScrollPane, GroupLayout.DEFAULT_SIZE, 749, Short.MAX_VALUE));

        // The scroll pane sits directly under the header with no gap and takes all extra height,
        // starting from 546 pixels.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                layout.createSequentialGroup()
                        .addComponent(DisplayHeader, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, 0)
                        .addComponent(DisplayScrollPane, GroupLayout.DEFAULT_SIZE, 546, Short.MAX_VALUE)));
    }                      

    /**
     * Set the block increment to one while the scrollbar is being dragged
     */
    private final AdjustmentListener singleItemScroll = new AdjustmentListener() {
        @Override
        public void adjustmentValueChanged(AdjustmentEvent e) {
            if (e.getAdjustmentType() == AdjustmentEvent.TRACK) {
                e.getAdjustable().setBlockIncrement(1);
            }
        }
    };
    private JPanel DisplayHeader;
    private JScrollPane DisplayScrollPane;
    /**
     * Protected so subclasses can attach the Clear action and write into the text area.
     */
    protected JButton clearButton;
    private JLabel displayLabel;
    protected JTextArea displayTextArea;
    // End of variables declaration                   
    // </editor-fold>                        
}
