/*
 * Asks a modal Yes/No question beside a warning icon. The constructor builds the fixed-position
 * components and stores the title and message; init then applies them, wires the buttons and
 * window close, and shows the dialog, which blocks the caller until a choice hides it. The answer
 * is left in selection: YES_OPTION for Yes, NO_OPTION for No or for closing the window.
 */
package nordadex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Reusable YES / NO dialog box
 */
public class YesNoDialog extends AbstractResponseDialog implements ActionListener {
    private String title;
    private String message;

    /**
     * Constructor
     * @param title Title of dialog
     * @param message Question displayed in the dialog
     */
    public YesNoDialog(String title, String message) {
        // Components are built before title and message are stored, so init must run after the
        // constructor for the right text to show.
        initComponents();
        setIconImages(Main.getIcons());
        this.title = title;
        this.message = message;
        // do this last...
        setLocationRelativeTo(null);
    }

    @Override
    void init() {
        setTitle(title);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing by the frame counts as No, so selection is set whether the dialog ends
                // by a button or by the close box.
                selection = JOptionPane.NO_OPTION;
                setVisible(false);
            }
        });
        yesButton.addActionListener(this);
        noButton.addActionListener(this);
        // The message goes into an HTML label so its newlines become <br/> breaks; leading and
        // trailing whitespace is dropped first.
        messageArea.setText(String.format("<html>%s</html>", message.trim().replace("\n", "<br/>")));
        iconLabel.setIcon(UIManager.getIcon("OptionPane.warningIcon"));
        // Because the dialog is modal, setVisible(true) returns only after a button or the close
        // box hides it.
        setVisible(true);
    }

    // 0 (JOptionPane.YES_OPTION) for Yes, 1 (JOptionPane.NO_OPTION) for No
    @Override
    public void actionPerformed(ActionEvent e) {
        selection = (e.getSource() == yesButton) ? JOptionPane.YES_OPTION : JOptionPane.NO_OPTION;
        setVisible(false);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        iconLabel = new JLabel();
        jPanel1 = new JPanel();
        messageArea = new JLabel();
        yesButton = new JButton();
        noButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(400, 230));
        // Being modal is what lets init block until an answer exists.
        setModal(true);
        // With the dialog's preferred size fixed, pack keeps it at 400 by 230 despite the null
        // layout.
        setPreferredSize(new Dimension(400, 230));
        setSize(new Dimension(400, 230));
        getContentPane().setLayout(null);

        iconLabel.setPreferredSize(new Dimension(48, 48));
        iconLabel.setRequestFocusEnabled(false);
        getContentPane().add(iconLabel);
        iconLabel.setBounds(20, 20, 48, 48);

        jPanel1.setLayout(new BorderLayout());

        messageArea.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        messageArea.setPreferredSize(new Dimension(290, 200));
        jPanel1.add(messageArea, BorderLayout.PAGE_START);

        getContentPane().add(jPanel1);
        // The message panel starts at x 65, clear of the 48-pixel icon placed at x 20.
        jPanel1.setBounds(65, 0, 330, 160);

        yesButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Yes-40x24-up.png"))); // NOI18N
        yesButton.setBorder(null);
        yesButton.setFocusPainted(false);
        yesButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Yes-40x24-down.png"))); // NOI18N
        getContentPane().add(yesButton);
        // Yes at x 150 and No at x 210 sit side by side with a 20-pixel gap, below the message
        // panel, which ends at y 160.
        yesButton.setBounds(150, 170, 40, 24);

        noButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-No-40x24-up.png"))); // NOI18N
        noButton.setBorder(null);
        noButton.setFocusPainted(false);
        noButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-No-40x24-down.png"))); // NOI18N
        getContentPane().add(noButton);
        noButton.setBounds(210, 170, 40, 24);

        pack();
    }

    private JLabel iconLabel;
    private JPanel jPanel1;
    private JLabel messageArea;
    private JButton yesButton;
    private JButton noButton;
}
