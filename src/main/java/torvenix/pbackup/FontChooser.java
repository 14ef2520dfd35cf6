/*
 * Lets the user pick a font family, size, bold and italic in a dialog built once in the
 * constructor. A caller may preload the controls with setAttributes and hide the style boxes with
 * enableOptions, then shows the dialog. OK or Cancel stores that button's option and disposes the
 * window. After the dialog closes, getOption tells how it ended and getAttributes builds a new
 * attribute set from whatever the controls hold at that moment.
 */
package torvenix.pbackup;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Chooses a font family, a size, bold and italic. The choice is read with getAttributes after
 * getOption returns JOptionPane.OK_OPTION.
 */
public class FontChooser extends JDialog
{
    /**
     * Stays CLOSED_OPTION when the window is closed from its title bar, because the
     * dispose-on-close path never goes through close.
     */
    int option = JOptionPane.CLOSED_OPTION;

    JLabel familyLabel;
    JComboBox<String> familyCombo;
    JLabel sizeLabel;
    JSpinner sizeSpinner;
    JCheckBox boldCheck;
    JCheckBox italicCheck;
    JPanel jPanel1;
    JButton okButton;
    JButton cancelButton;

    public FontChooser(Frame parent, boolean modal)
    {
        super(parent, modal);
        initComponents();
        // Pressing Enter anywhere in the dialog presses OK.
        getRootPane().setDefaultButton(okButton);
    }

    private void initComponents()
    {
        familyLabel = new JLabel();
        // The family list is the set of fonts installed when the dialog is built and is not
        // refreshed afterwards.
        familyCombo = new JComboBox<String>(GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getAvailableFontFamilyNames());
        sizeLabel = new JLabel();
        // Size starts at 12 and steps by 1 within 1 to 200. The model holds Integer values, which
        // the cast in getAttributes relies on.
        sizeSpinner = new JSpinner(new SpinnerNumberModel(12, 1, 200, 1));
        boldCheck = new JCheckBox();
        italicCheck = new JCheckBox();
        jPanel1 = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(Main.bundle.getString("FontChooser_title"));
        getContentPane().setLayout(new GridBagLayout());

        familyLabel.setText(Main.bundle.getString("FontChooser_family"));
        // Column 0 holds labels and column 1 the controls. Rows 0 and 1 are family and size, and
        // the two check boxes sit in rows 2 and 3 of column 1 with no label beside them.
        addRow(familyLabel, 0, 0, new Insets(8, 16, 4, 4));
        addRow(familyCombo, 1, 0, new Insets(8, 4, 4, 16));

        sizeLabel.setText(Main.bundle.getString("FontChooser_size"));
        addRow(sizeLabel, 0, 1, new Insets(4, 16, 4, 4));
        addRow(sizeSpinner, 1, 1, new Insets(4, 4, 4, 16));

        boldCheck.setText(Main.bundle.getString("FontChooser_bold"));
        addRow(boldCheck, 1, 2, new Insets(4, 4, 4, 16));

        italicCheck.setText(Main.bundle.getString("FontChooser_italic"));
        addRow(italicCheck, 1, 3, new Insets(4, 4, 4, 16));

        jPanel1.setLayout(new GridLayout(1, 2, 8, 0));

        okButton.setText(Main.bundle.getString("FORM_okbutton"));
        okButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                close(JOptionPane.OK_OPTION);
            }
        });

        jPanel1.add(okButton);

        cancelButton.setText(Main.bundle.getString("FORM_cancelbutton"));
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                close(JOptionPane.CANCEL_OPTION);
            }
        });

        jPanel1.add(cancelButton);

        // The button panel takes row 4 and spans every column, and the one-row GridLayout gives
        // both buttons the same width.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(4, 16, 8, 16);
        getContentPane().add(jPanel1, gridBagConstraints);

        pack();
    }

    private void close(int chosenOption)
    {
        // The option is stored before dispose, so a modal show that returns on disposal already
        // sees the chosen value.
        option = chosenOption;
        dispose();
    }

    private void addRow(java.awt.Component component, int gridx, int gridy, Insets insets)
    {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = gridx;
        gridBagConstraints.gridy = gridy;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = insets;
        getContentPane().add(component, gridBagConstraints);
    }

    void setAttributes(AttributeSet attributes)
    {
        // A family that is not in the list leaves the combo's selection as it was, because the
        // combo is not editable.
        familyCombo.setSelectedItem(StyleConstants.getFontFamily(attributes));
        sizeSpinner.setValue(StyleConstants.getFontSize(attributes));
        boldCheck.setSelected(StyleConstants.isBold(attributes));
        italicCheck.setSelected(StyleConstants.isItalic(attributes));
    }

    AttributeSet getAttributes()
    {
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        StyleConstants.setFontFamily(attributes, (String) familyCombo.getSelectedItem());
        StyleConstants.setFontSize(attributes, (Integer) sizeSpinner.getValue());
        StyleConstants.setBold(attributes, boldCheck.isSelected());
        StyleConstants.setItalic(attributes, italicCheck.isSelected());
        // Each call builds a new set, so changes the caller makes to it do not reach the dialog.
        return attributes;
    }

    int getOption()
    {
        return option;
    }

    /**
     * The first two show the bold and italic choices. The others are accepted for callers that
     * pass them; this chooser offers nothing more.
     */
    void enableOptions(boolean bold, boolean italic, boolean option3, boolean option4,
            boolean option5, boolean option6, boolean option7)
    {
        // Hidden check boxes take no room in the grid, and pack then shrinks or grows the dialog
        // to match.
        boldCheck.setVisible(bold);
        italicCheck.setVisible(italic);
        pack();
    }
}
