/*
 * Keeps the backup document's option fields and the matching Swing controls on the main frame in
 * step, in both directions. onUpdate copies document values into the controls with the updating
 * flag set, and every handler except the three text-field change methods returns early on that
 * flag, as does longInput, which those three use. So programmatic refreshes are not taken as user
 * edits and do not mark the document dirty. Each handler copies one control back into the document
 * and sets isDirty. Numeric fields go through longInput, which rejects bad text. Ticking "remember
 * password" asks for a password and stores it encrypted under a key built from the current OS user
 * name.
 */
package torvenix.pbackup;

import java.awt.Toolkit;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

public class OptionsPage
{
    BackupView backupView;
    Mainframe mainframe;
    /**
     * True only while onUpdate is writing controls; change handlers and longInput test it so the
     * events those writes fire are ignored.
     */
    boolean updating;

    public OptionsPage(BackupView backupView, Mainframe mainf)
    {
        this.backupView = backupView;
        this.mainframe = mainf;
        // Gives the view a reference to this page.
        backupView.optionsPage = this;
    }

    /**
     * The finally block clears the flag even if a setter throws; otherwise every handler would go
     * on ignoring real edits.
     */
    void onUpdate(int lHint)
    {
        updating = true;
        try
        {
            mainframe.optionsCaseSensitiveCheck.setSelected(mainframe.backupDoc.isCaseSensitive);
            mainframe.optionsMaxDirectoryText.setText(String.valueOf(mainframe.backupDoc.maxDirectorySize));
            mainframe.optionsFreeSpaceText.setText(String.valueOf(mainframe.backupDoc.freeSpace));
            mainframe.optionsMaxBackupFileSize.setText(String.valueOf(mainframe.backupDoc.maxFileSize));
            mainframe.optionEncryptCheck.setSelected(mainframe.backupDoc.isEncrypted);
            mainframe.optionRememberPasswordCheck.setSelected(mainframe.backupDoc.rememberPassword);
            mainframe.optionsUnattendedCheck.setSelected(mainframe.backupDoc.m_Unattend);
        }
        finally
        {
            updating = false;
        }
    }

    /**
     * Resets all options, including any stored password, marks the document dirty and then redraws
     * the controls.
     */
    void setDefaults()
    {
        mainframe.backupDoc.maxFileSize = 2145435648L;
        mainframe.backupDoc.isEncrypted = false;
        mainframe.backupDoc.isCaseSensitive = Utility.isCaseSensitive();
        mainframe.backupDoc.maxDirectorySize = 0L;
        mainframe.backupDoc.freeSpace = 0L;
        mainframe.backupDoc.isDirty = true;
        mainframe.backupDoc.rememberPassword = false;
        mainframe.backupDoc.passwordEncrypted = null;

        // Runs with updating set, so the control changes it makes do not pass back through the
        // handlers.
        onUpdate(0);
    }

    void onCaseSensitiveCheck()
    {
        if (updating) return;
        mainframe.backupDoc.isCaseSensitive = mainframe.optionsCaseSensitiveCheck.isSelected();
        mainframe.backupDoc.isDirty = true;
        backupView.setEnabled();
    }

    void onEncryptCheck()
    {
        if (updating) return;
        mainframe.backupDoc.isEncrypted = mainframe.optionEncryptCheck.isSelected();
        mainframe.backupDoc.isDirty = true;
        backupView.setEnabled();
    }

    void onRememberPasswordCheck()
    {
        if (updating) return;
        // Opens a two-entry password dialog with its own remember box hidden, since this checkbox
        // already made that choice.
        if (mainframe.optionRememberPasswordCheck.isSelected() == true)
        {
            int response;
            PasswordDlg dialog = new PasswordDlg(Main.mainframe, true, true);
            dialog.rememberCheck.setVisible(false);
            dialog.pack();
            dialog.setVisible(true);
            // The dialog is modal, so setVisible returns only after it closes. Closing the window
            // leaves response at 0, which is not OK, so it counts as a cancel.
            response = dialog.response;
            if (response == PasswordDlg.OK) // modal, so wait for activity
            {
                rememberPassword(dialog.passwordField1.getPassword());
            }
            else
            {
                mainframe.backupDoc.rememberPassword = false;
            }
        }
        else
        {
            mainframe.backupDoc.rememberPassword = false;
        }
        // Every path that ends without a remembered password unticks the box and drops any stored
        // ciphertext, so the control and the document agree.
        if (mainframe.backupDoc.rememberPassword == false)
        {
            mainframe.optionRememberPasswordCheck.setSelected(false);
            mainframe.backupDoc.passwordEncrypted = null;
        }
        mainframe.backupDoc.isDirty = true;
    }

    /**
     * Fills the document's salt array with new random bytes and derives a PBE key from the
     * user.name property, with 20 iterations. It encrypts "PBACKUP" followed by the password as
     * UTF-8 and stores the ciphertext in the document. Any exception shows an error dialog and
     * leaves rememberPassword false.
     */
    void rememberPassword(char[] password)
    {
        try
        {
            Random random = new Random(); // create a random salt
            // The document's existing salt array is filled in place, so the salt saved with the
            // document is the one used for this ciphertext.
            random.nextBytes(mainframe.backupDoc.passwordSalt);
            PBEParameterSpec pbeParamSpec = new PBEParameterSpec(mainframe.backupDoc.passwordSalt, 20); // iteration count of 20

            String algorithm = "PBEWithMD5AndDES"; // a password-based encryption algorithm

            String userName = System.getProperty("user.name"); // use username
            PBEKeySpec pbeKeySpec = new PBEKeySpec(userName.toCharArray());
            SecretKeyFactory keyFac = SecretKeyFactory.getInstance(algorithm);
            SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);

            Cipher pbeCipher = Cipher.getInstance(algorithm);
            pbeCipher.init(Cipher.ENCRYPT_MODE, pbeKey, pbeParamSpec);
            StringBuilder sb = new StringBuilder("PBACKUP");
            sb.append(password);
            byte[] clearBytes = sb.toString().getBytes("UTF-8");
            mainframe.backupDoc.passwordEncrypted = pbeCipher.doFinal(clearBytes);
            mainframe.backupDoc.rememberPassword = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(mainframe, Main.bundle.getString("MSG0089") + ex.toString(),
                Main.bundle.getString("Main_title"), JOptionPane.ERROR_MESSAGE);
            mainframe.backupDoc.rememberPassword = false;
        }

        // Repeats the caller's cleanup so that a direct call, too, leaves no ciphertext behind
        // after a failure.
        if (mainframe.backupDoc.rememberPassword == false)
        {
            mainframe.optionRememberPasswordCheck.setSelected(false);
            mainframe.backupDoc.passwordEncrypted = null;
        }
        mainframe.backupDoc.isDirty = true;
    }

    void onUnattendedCheck()
    {
        if (updating) return;
        mainframe.backupDoc.m_Unattend = mainframe.optionsUnattendedCheck.isSelected();
        mainframe.backupDoc.isDirty = true;
    }

    /**
     * Empty text stores 0, and unparsable text leaves the stored size unchanged.
     */
    void onChangeMaxDirectory()
    {
        Long longValue;

        longValue = longInput(mainframe.optionsMaxDirectoryText);
        if (longValue != null)
        {
            mainframe.backupDoc.maxDirectorySize = longValue;
        }
    }

    /**
     * Returns null while updating, or when the text is not a decimal long. Empty text yields 0.
     * For example, "12x" beeps and returns null, "" returns 0, and "-5" returns -5, since
     * Long.valueOf accepts a sign.
     */
    Long longInput(JTextComponent component)
    {
        if (updating) return null;

        // Set before parsing, so even rejected text marks the document dirty.
        mainframe.backupDoc.isDirty = true;
        String text = component.getText();
        if (text.length() == 0)
            return Long.valueOf(0L);
        else
        {
            try
            {
                return Long.valueOf(text);
            }
            catch (NumberFormatException nfe)
            {
                invalidData();
                return null;
            }
        }
    }

    /**
     * After the beep, asks every view to update with the invoke-later hint, so the controls are
     * redrawn from the document, which still holds the last accepted value.
     */
    void invalidData()
    {
        Toolkit.getDefaultToolkit().beep();
        mainframe.backupDoc.UpdateAllViews(BackupView.HINT_INVOKELATER);
    }

    void onChangeFreeSpace()
    {
        Long longValue;

        longValue = longInput(mainframe.optionsFreeSpaceText);
        if (longValue != null)
        {
            mainframe.backupDoc.freeSpace = longValue;
        }
    }

    void onChangeMaxFileSize()
    {
        Long longValue;

        longValue = longInput(mainframe.optionsMaxBackupFileSize);
        if (longValue != null)
        {
            mainframe.backupDoc.maxFileSize = longValue;
        }
    }
}
