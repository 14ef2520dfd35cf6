/*
 * A Swing dialog that asks for a password either once or twice for confirmation. The constructor
 * builds one grid-bag column with a message label, an instruction, two password fields, a remember
 * checkbox and a row of OK and Cancel buttons. Single-entry mode hides the second field and
 * changes the instruction text. Callers show the dialog, then read response and passwordField1
 * after it closes. OK disposes only once the entries pass the checks; otherwise the message label
 * shows the reason and the dialog repacks to fit the text.
 */
package torvenix.pbackup;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class PasswordDlg extends JDialog
{
    /**
     * Stays 0 until a button sets OK or CANCEL, so closing the window yields neither value.
     */
    int response;
    boolean doTwice;
    static final int OK = 1;
    static final int CANCEL = 2;

    JButton cancelButton;
    JLabel instructionLabel;
    JPanel jPanel1;
    JLabel messageLabel;
    JButton okButton;
    JPasswordField passwordField1;
    JPasswordField passwordField2;
    /**
     * Visible by default; callers that do not want it hide it and repack.
     */
    JCheckBox rememberCheck;

    /** Creates new form PasswordDlg */
    public PasswordDlg(Frame parent, boolean modal, boolean twice)
    {
        super(parent, modal);
        doTwice = twice;
        initComponents();

        if (twice == false)
        {
            instructionLabel.setText(Main.bundle.getString("FORM0068"));
            passwordField2.setVisible(false);
        }

        // Makes Enter in either field trigger the OK logic.
        getRootPane().setDefaultButton(okButton);
    }

    /** This method is called from within the constructor to initialize the form. */
    private void initComponents()
    {
        messageLabel = new JLabel();
        instructionLabel = new JLabel();
        passwordField1 = new JPasswordField();
        passwordField2 = new JPasswordField();
        jPanel1 = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        rememberCheck = new JCheckBox();

        // Closing disposes rather than hides, which also ends the modal wait in the caller.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(Main.bundle.getString("FORM0065"));
        getContentPane().setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(8, 16, 4, 16);
        getContentPane().add(messageLabel, gridBagConstraints);

        instructionLabel.setText(Main.bundle.getString("FORM0064"));
        instructionLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(4, 16, 4, 16);
        getContentPane().add(instructionLabel, gridBagConstraints);

        passwordField1.setPreferredSize(new Dimension(200, 24));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(4, 16, 4, 16);
        getContentPane().add(passwordField1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(4, 16, 4, 16);
        getContentPane().add(passwordField2, gridBagConstraints);

        // One row with two equal cells and an 8-pixel gap, so both buttons get the same width.
        jPanel1.setLayout(new GridLayout(1, 2, 8, 0));

        okButton.setText(Main.bundle.getString("FORM_okbutton"));
        okButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                okButtonActionPerformed(evt);
            }
        });

        jPanel1.add(okButton);

        cancelButton.setText(Main.bundle.getString("FORM_cancelbutton"));
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel1.add(cancelButton);

        // The panel goes in row 5 and the checkbox, added afterwards, in row 4; gridy, not the
        // order of adding, sets the vertical position.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(4, 16, 8, 16);
        getContentPane().add(jPanel1, gridBagConstraints);

        rememberCheck.setText(Main.bundle.getString("FORM0066"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 16, 4, 16);
        getContentPane().add(rememberCheck, gridBagConstraints);

        // Sizes the dialog to the preferred sizes, including the 200 by 24 first field.
        pack();
    }

    private void cancelButtonActionPerformed(ActionEvent evt)
    {
        response = CANCEL;
        dispose();
    }

    private void okButtonActionPerformed(ActionEvent evt)
    {
        // Single-entry mode accepts any input, even empty, without checks.
        if (doTwice == false)
        {
            response = OK;
            dispose();
            return;
        }

        char[] password1 = passwordField1.getPassword();
        char[] password2 = passwordField2.getPassword();
        // Only both fields empty gives the first message. One empty and one filled falls to the
        // mismatch branch, for example "" and "abc". "abc" and "abd" also give the mismatch
        // message.
        if (password1.length < 1 && password2.length < 1)
        {
            messageLabel.setText(Main.bundle.getString("MSG0087"));
        }
        else if (Arrays.equals(password1, password2) == true)
        {
            response = OK;
            dispose();
            return;
        }
        else
        {
            messageLabel.setText(Main.bundle.getString("MSG0088"));
        }
        // Repacks so that newly set message text is not clipped.
        pack();
    }

    /**
     * @param args
     *            the command line arguments
     */
    public static void main(String args[])
    {
        java.awt.EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                PasswordDlg dialog = new PasswordDlg(new javax.swing.JFrame(), true, true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter()
                {
                    public void windowClosing(java.awt.event.WindowEvent e)
                    {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
}
