/*
 * Hosts a JFileChooser as the whole content of a dialog. The caller sets up fileChooser, shows the
 * dialog and, once it has closed, reads action, which stays null if the window was closed from its
 * title bar.
 */
package torvenix.pbackup;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.WindowConstants;

/**
 * A dialog around a file chooser. When the chooser approves or cancels, action holds its command
 * ("ApproveSelection" or "CancelSelection") and the dialog closes.
 */
class HistoryFileChooser extends JDialog
{
    JFileChooser fileChooser = new JFileChooser();
    String action;

    HistoryFileChooser(Frame parent, boolean modal)
    {
        super(parent, modal);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        fileChooser.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                action = evt.getActionCommand();
                dispose();
            }
        });
        // Copies any later change of the chooser's dialog title onto this window's title.
        fileChooser.addPropertyChangeListener(JFileChooser.DIALOG_TITLE_CHANGED_PROPERTY,
                new java.beans.PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                setTitle(fileChooser.getDialogTitle());
            }
        });
        getContentPane().add(fileChooser);
        pack();
        // Centers the dialog on the parent frame.
        setLocationRelativeTo(parent);
    }
}
