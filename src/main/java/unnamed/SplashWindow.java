/*
 * Undecorated window showing a centered message overlaid on an image, sized to its content by
 * pack.
 */
package unnamed;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.OverlayLayout;
import javax.swing.SwingConstants;

public final class SplashWindow extends JWindow {
    public JLabel messageLabel;
    public JLabel iconLabel;

    public SplashWindow(ImageIcon icon, String message) {
        messageLabel = new JLabel(message, SwingConstants.CENTER);
        messageLabel.setAlignmentX(0.5f);
        messageLabel.setAlignmentY(1f);

        iconLabel = new JLabel(icon);
        iconLabel.setAlignmentX(0.5f);
        iconLabel.setAlignmentY(0.985f);

        JPanel panel  = new JPanel();
        panel.setLayout(new OverlayLayout(panel));

        // the label added first is drawn on top
        panel.add(messageLabel);
        panel.add(iconLabel);

        getContentPane().add(panel);
        pack();
    }

    public final void centerOnScreen() {
        setLocationRelativeTo(null); // null centers the window on the screen
    }
}
