/*
 * Keeps the backup tab's widgets and the main frame's shared backup document in step. onUpdate
 * copies document fields into the widgets while the updating flag is set, so the change handlers
 * those widget edits trigger return early instead of writing the values back and marking the
 * document dirty. Most change handlers store a widget value and set isDirty only when it differs
 * from the document field. The destination chooser and the start button write the path into the
 * document; the start button then hands the backup to the backup processor.
 */
package torvenix.pbackup;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/*
 * BackupPage.java - Backup tab handling.
 *
 * Backup Page event handlers
 */

class BackupPage
{
    // Instance variables
    BackupView backupView;
    Mainframe mainframe;

    /**
     * True only while onUpdate runs; every change handler below checks it first and returns at
     * once, so programmatic widget updates never count as user edits.
     */
    boolean updating = false;


    // Constructor
    BackupPage(
        BackupView backupView,
        Mainframe mainframe
    )
    {
        this.backupView = backupView;
        this.mainframe = mainframe;

        // Registers this page with the view, which holds it as backupPage, so view-level code can
        // reach this page.
        backupView.backupPage = this;
    }


    // Handle update events
    void
    onUpdate(int Hints)
    {
        // Set before the first widget write, since setText and setSelected can fire the change
        // handlers synchronously.
        updating = true;

        try {

            // source file list
            mainframe.backupListText.setText(mainframe.backupDoc.m_BkupList);

            // Destination path
            mainframe.backupDestText.setText(mainframe.backupDoc.m_BkupPath);

            // Backup type
            mainframe.backupFullRadio.setSelected(mainframe.backupDoc.m_BkupType == BackupDoc.BACKUP_FULL);
            mainframe.backupIncrementalRadio.setSelected(mainframe.backupDoc.m_BkupType == BackupDoc.BACKUP_INCREMENTAL);

            // Backup options
            mainframe.backupNewDiskCheck.setSelected(mainframe.backupDoc.m_IncrNewDisk);
            mainframe.backupDirectCdCheck.setSelected(mainframe.backupDoc.m_DirectCD);

            // Date/Time of last backup
            String dateOut;
            DateFormat dateformat = DateFormat.getDateTimeInstance(DateFormat.LONG,
                    DateFormat.MEDIUM);
            // Zero means no backup of that kind is recorded, so the label is blanked rather than
            // formatting the epoch; any other value is read as milliseconds by Date.
            if ( mainframe.backupDoc.m_LastFull != 0 ) {
                Date le = new Date( mainframe.backupDoc.m_LastFull );
                dateOut = dateformat.format(le);
            } else {
                dateOut = "";
            }
            mainframe.lastFullValue.setText(dateOut);

            if ( mainframe.backupDoc.m_LastIncr != 0 ) {
                Date le = new Date( mainframe.backupDoc.m_LastIncr );
                dateOut = dateformat.format(le);
            } else {
                dateOut = "";
            }
            mainframe.lastIncrementalValue.setText(dateOut);

        } finally {
            // In finally so a throwing widget call cannot leave the flag set and silently disable
            // every change handler.
            updating = false;
        }

    }

    // start OnChange handlers

    // File list changed
    void
    onChangeEditBkupList()
    {
        if ( updating ) return;
        // don't redo the document if the string doesn't change.
        String Temp = mainframe.backupListText.getText();
        if ( !mainframe.backupDoc.m_BkupList.equals(Temp) ) {
            mainframe.backupDoc.m_BkupList = Temp;
            mainframe.backupDoc.isDirty = true;
            // Recomputes enabling, since the start button needs both a non-blank path and a
            // non-blank file list.
            backupView.setEnabled();
        }
    }

    // Archive pathname changed
    void
    onChangeEditPath()
    {
        if ( updating ) return;
        // don't redo the document if the string doesn't change.
        String Temp = mainframe.backupDestText.getText();
        if ( !mainframe.backupDoc.m_BkupPath.equals(Temp) ) {
            mainframe.backupDoc.m_BkupPath = Temp;
            mainframe.backupDoc.isDirty = true;
            backupView.setEnabled();
        }
    }

    // Backup Type changed
    void
    onRadioFull()
    {
        if ( updating ) return;
        // don't redo the document if the type doesn't change.
        int Temp;
        Temp = (mainframe.backupFullRadio.isSelected()) ?
                BackupDoc.BACKUP_FULL : BackupDoc.BACKUP_INCREMENTAL;
        // Unlike the text handlers, this does not call setEnabled; only the document field and
        // dirty flag change.
        if ( mainframe.backupDoc.m_BkupType != Temp ) {
            mainframe.backupDoc.m_BkupType = Temp;
            mainframe.backupDoc.isDirty = true;
        }
    }

    // Cancel new disk checkbox
    void
    onCheckNewdisk()
    {
        if ( updating ) return;
        // don't redo the document if the value doesn't change.
        boolean Temp = mainframe.backupNewDiskCheck.isSelected();
        if ( mainframe.backupDoc.m_IncrNewDisk != Temp ) {
            mainframe.backupDoc.m_IncrNewDisk = Temp;
            mainframe.backupDoc.isDirty = true;
        }
    }

    // Cancel direct CD checkbox
    void
    onCheckDirectcd()
    {
        if ( updating ) return;
        // Unlike the other handlers, there is no comparison here, so each call marks the document
        // dirty even if the value is unchanged.
        mainframe.backupDoc.m_DirectCD = mainframe.backupDirectCdCheck.isSelected();
        mainframe.backupDoc.isDirty = true;
    }

    // end OnChange handlers


    // UI action handlers

    // Backup destination Select button
    void
    onButtonDest()
    {
        boolean IsOK = false;
        // The chooser is shown again only when applying the selection throws; a cancel or a
        // successful choice ends after one pass.
        while ( !IsOK )
        {
            IsOK = true;

            // Create a file chooser
            final JFileChooser fileDialog = new JFileChooser();
            fileDialog.setDialogTitle(Main.bundle.getString("MSG0008"));
            Preferences prefs = Preferences.userNodeForPackage(Main.class);
            // Null on first use, so the chooser then opens at its default directory.
            String currentDir = prefs.get("pb2CurrentDirectory", null);
            if ( currentDir != null )
            {
                fileDialog.setCurrentDirectory(new File(currentDir));
            }

            fileDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fileDialog.setAcceptAllFileFilterUsed(false);

            fileDialog.setMultiSelectionEnabled(false);

            // In response to a button click:
            fileDialog.setDialogType(JFileChooser.SAVE_DIALOG);
            int returnVal = fileDialog.showSaveDialog(mainframe);

            // Save Path for next time around
            currentDir = fileDialog.getCurrentDirectory().getAbsolutePath();
            prefs.put("pb2CurrentDirectory", currentDir);

            try
            {
                if (returnVal == JFileChooser.APPROVE_OPTION) {

                    File file = fileDialog.getSelectedFile();
                    String fileName = file.getAbsolutePath();

                    mainframe.backupDoc.m_BkupPath = fileName;
                    mainframe.backupDoc.isDirty = true;
                    mainframe.backupDoc.UpdateAllViews();

                }
            }

            catch (Exception ex)
            {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(mainframe,
                                              ex.toString(),
                                              Main.bundle.getString("Error_Title"),
                                              JOptionPane.ERROR_MESSAGE);
                // After the error dialog this forces another pass, reopening the chooser.
                IsOK = false;
            }
        }

    }

    // Start backup button
    void
    onButtonStart()
    {
        // validate user entries
        boolean IsOK = true;

        // validate destination path
        if (mainframe.backupDoc.m_BkupPath.length() > 0 )
        {
            // The trimmed value is stored back in the document, so, for example, "  /mnt/b "
            // becomes "/mnt/b" for the backup and for later saves.
            mainframe.backupDoc.m_BkupPath = mainframe.backupDoc.m_BkupPath.trim();
        }

        File f = new File(mainframe.backupDoc.m_BkupPath);

        // An empty path gives a File that is not absolute, so a blank destination also ends here
        // with the MSG0083 error and no backup starts.
        if ( !f.isAbsolute() )
        {
            String msg = String.format(Main.bundle.getString("MSG0083"),
                                       mainframe.backupDoc.m_BkupPath);
            mainframe.backupDoc.LogMessageBox( msg, BackupDoc.MESSAGE_OPTION, JOptionPane.ERROR_MESSAGE, true);
            return;
        }

        // Pushes the trimmed path back into the widgets with updating set, so the text field
        // changes without its change handler running; the backup is then started.
        onUpdate(0);
        mainframe.backupDoc.isDirty = true;
        // start a backup
        mainframe.backupDoc.backupProcessor.invoke
            ( BackupProcessor.OP_BACKUP, null, 0, null);
    }
}
