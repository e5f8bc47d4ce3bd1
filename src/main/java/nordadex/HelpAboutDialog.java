/*
 * Shows a non-modal About window with the icon, name and version, laid out at fixed positions with
 * no layout manager. Constructing it displays it at once, centred on the screen; both the Close
 * button and the window's close box go through closeDialog, which clears Main.dialogActive and
 * re-enables the main menus before disposing.
 */
package nordadex;

import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

/**
 * Help > About dialog: the program's name, icon and version.
 */
public class HelpAboutDialog extends JDialog {

    public HelpAboutDialog(JFrame parent) {
        super(parent, false);
        setIconImages(Main.getIcons());
        setTitle("About Nordadex");
        // The window is removed only through closeDialog, so the menu state is restored with it.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closeDialog();
            }
        });
        getContentPane().setLayout(null);

        JLabel iconLabel = new JLabel(new ImageIcon(Main.getIcon64()));
        getContentPane().add(iconLabel);
        iconLabel.setBounds(20, 20, 64, 64);

        JLabel nameLabel = new JLabel("Nordadex");
        // Style 1 is bold; the version line below uses 0, plain.
        nameLabel.setFont(new Font("Ubuntu Mono", 1, 20)); // NOI18N
        getContentPane().add(nameLabel);
        nameLabel.setBounds(104, 24, 220, 26);

        JLabel versionLabel = new JLabel("Version " + Main.version);
        versionLabel.setFont(new Font("Ubuntu Mono", 0, 14)); // NOI18N
        getContentPane().add(versionLabel);
        versionLabel.setBounds(104, 56, 220, 20);

        JButton closeButton = new JButton();
        closeButton.setIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Close-100x30-up.png"))); // NOI18N
        closeButton.setPressedIcon(new ImageIcon(getClass().getResource("/nordadex/images/button-Close-100x30-down.png"))); // NOI18N
        closeButton.setBorder(null);
        closeButton.setFocusPainted(false);
        closeButton.addActionListener(evt -> closeDialog());
        getContentPane().add(closeButton);
        closeButton.setBounds(224, 110, 100, 30);

        // 350 by 190 leaves room below the button, which spans y 110 to 140, for the window frame.
        setSize(350, 190);
        setResizable(false);
        setLocationRelativeTo(null);
        setVisible(true);
    }

    private void closeDialog() {
        Main.dialogActive = null;
        Main.enableMainMenus();
        dispose();
    }
}
