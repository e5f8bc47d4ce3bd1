/*
 * Shows a modal error message with an OK button and reports how it was dismissed. The constructor
 * builds the window, and init, called by the inherited getSelection, fills in the title, message
 * and error icon and shows it. Clicking OK stores 0 and closing the window stores -1; once
 * selection holds a value, getSelection disposes the dialog and returns it.
 */
package nordadex;

import java.awt.BorderLayout;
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
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Reusable ACKNOWLEDGEMENT dialog box
 */
public class AcknowledgementDialog extends AbstractResponseDialog implements ActionListener {
    private String title;
    private String message;

    /**
     * Constructor
     * @param title Title of dialog
     * @param message Message displayed in the dialog
     */
    public AcknowledgementDialog(String title, String message) {
        // initComponents sets the 400 by 230 size before the window is centred on screen, so the
        // centring uses the final size.
        initComponents();
        setIconImages(Main.getIcons());
        this.title = title;
        this.message = message;
        // do this last...
        setLocationRelativeTo(null);
    }

    @Override
    void init() {
        try {
            // With a null or blank message nothing is shown and selection is left unchanged.
            if (message != null && message.trim().length() > 0) {
                setTitle(title);

                addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        // Closing through the window's close control records -1, which tells it
                        // apart from OK.
                        selection = -1;
                        setVisible(false);
                    }
                });

                yesButton.addActionListener(this);

                // The message is trimmed and wrapped in HTML with each newline turned into a line
                // break, because a JLabel shows plain text on a single line; "a\nb" becomes
                // <html>a<br/>b</html>.
                messageArea.setText(String.format("<html>%s</html>", message.trim().replace("\n", "<br/>")));
                Icon errorIcon = UIManager.getIcon("OptionPane.errorIcon");
                iconLabel.setIcon(errorIcon);
                // The dialog is modal, so this call blocks until OK or the close control hides it,
                // and by then selection is set.
                setVisible(true);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Zero marks acknowledgement through OK.
        selection = 0;
        setVisible(false);
    }


    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        iconLabel = new JLabel();
        jPanel1 = new JPanel();
        messageArea = new JLabel();
        jPanel2 = new JPanel();
        yesButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(400, 230));
        setModal(true);
        setPreferredSize(new Dimension(400, 230));
        setSize(new Dimension(400, 230));
        // With no layout manager, each component is placed at the fixed bounds given below.
        getContentPane().setLayout(null);

        iconLabel.setMaximumSize(new Dimension(48, 48));
        iconLabel.setMinimumSize(new Dimension(48, 48));
        iconLabel.setName(""); // NOI18N
        iconLabel.setPreferredSize(new Dimension(48, 48));
        iconLabel.setRequestFocusEnabled(false);
        getContentPane().add(iconLabel);
        iconLabel.setBounds(20, 20, 48, 48);

        jPanel1.setLayout(new BorderLayout());

        messageArea.setFont(new Font("Ubuntu Mono", 1, 14)); // NOI18N
        messageArea.setMaximumSize(new Dimension(1600, 1024));
        messageArea.setPreferredSize(new Dimension(290, 200));
        jPanel1.add(messageArea, BorderLayout.PAGE_START);

        getContentPane().add(jPanel1);
        jPanel1.setBounds(65, 0, 330, 160);

        jPanel2.setMaximumSize(new Dimension(40, 24));
        jPanel2.setLayout(new BorderLayout());

        yesButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-OK-40x24-up.png"))); // NOI18N
        yesButton.setToolTipText("");
        yesButton.setBorder(null);
        yesButton.setBorderPainted(false);
        yesButton.setFocusPainted(false);
        yesButton.setHorizontalTextPosition(SwingConstants.CENTER);
        yesButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-OK-40x24-down.png"))); // NOI18N
        jPanel2.add(yesButton, BorderLayout.CENTER);

        getContentPane().add(jPanel2);
        // The 40 pixel button at x 180 is centred in the 400 pixel wide window: (400 - 40) / 2 =
        // 180.
        jPanel2.setBounds(180, 170, 40, 24);

        pack();
    }                        
    // </editor-fold>                         

    private JLabel iconLabel;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JLabel messageArea;
    private JButton yesButton;
}
