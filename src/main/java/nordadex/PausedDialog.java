/*
 * Modal dialog that pauses a running script and records the user's choice in the inherited
 * selection field: 0 for the Stop button, and 1 for Continue or for closing the window. init
 * builds the fixed-size layout, wires both buttons to actionPerformed and then shows the dialog.
 * Because the dialog is modal, setVisible(true) does not return until a button hides it or the
 * window closes.
 */
package nordadex;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class PausedDialog extends AbstractResponseDialog implements ActionListener {
    private JButton continueButton;
    private JLabel iconLabel;
    private JLabel messageArea;
    private JButton stopButton;

    public PausedDialog() {
        setIconImages(Main.getIcons());
    }

    @Override
    protected void init() {
        initComponents();
        this.setLocationRelativeTo(null);
        addWindowListener(new WindowAdapter(){
            @Override
            public void windowClosing(WindowEvent e){
                // Closing the window counts as Continue, so the script resumes rather than
                // stopping.
                selection = 1;
            }
        });
        stopButton.addActionListener(this);
        continueButton.addActionListener(this);
        this.setTitle("Script paused");
        Icon questionIcon = UIManager.getIcon("OptionPane.questionIcon");
        iconLabel.setIcon(questionIcon);
        this.setVisible(true);
    }

    private void initComponents() {

        iconLabel = new JLabel();
        continueButton = new JButton();
        stopButton = new JButton();
        messageArea = new JLabel();

        // The null layout means every component is placed by the setBounds calls below. The size
        // is pinned at 308 by 132 by setting equal minimum, maximum and current sizes.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMaximumSize(new Dimension(308, 132));
        setMinimumSize(new Dimension(308, 132));
        setModal(true);
        setResizable(false);
        setSize(new Dimension(308, 132));
        getContentPane().setLayout(null);

        iconLabel.setMaximumSize(new Dimension(48, 48));
        iconLabel.setMinimumSize(new Dimension(48, 48));
        iconLabel.setName(""); // NOI18N
        iconLabel.setPreferredSize(new Dimension(48, 48));
        iconLabel.setRequestFocusEnabled(false);
        getContentPane().add(iconLabel);
        iconLabel.setBounds(20, 20, 48, 48);

        continueButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Continue-100x24-up.png")));
        // These action command strings are what actionPerformed tests. Only "Stop" maps to 0, so
        // any other command continues.
        continueButton.setActionCommand("Continue");
        continueButton.setBorder(null);
        continueButton.setFocusPainted(false);
        continueButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Continue-100x24-down.png")));
        getContentPane().add(continueButton);
        continueButton.setBounds(188, 68, 100, 24);

        stopButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-STOP-100x24-up.png")));
        stopButton.setToolTipText("");
        stopButton.setActionCommand("Stop");
        stopButton.setBorder(null);
        stopButton.setFocusPainted(false);
        stopButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-STOP-100x24-down.png")));
        getContentPane().add(stopButton);
        stopButton.setBounds(78, 68, 100, 24);

        messageArea.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        messageArea.setText("Script paused");
        getContentPane().add(messageArea);
        messageArea.setBounds(78, 34, 290, 15);

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Hiding the dialog ends the modal wait in init, and the caller then reads selection
        // through getSelection, as Pause does.
        selection = e.getActionCommand().equals("Stop") ? 0 : 1;
        this.setVisible(false);
    }
}
