/*
 * Copies progress state from the backup processor into the main frame's labels each time the view
 * asks for an update. The processor is captured once in the constructor, and the labels read its
 * names and counters directly. The idle test reads the processor again through the document. The
 * status line is changed only while a backup or restore is in progress, so after that it keeps its
 * last text.
 */
package torvenix.pbackup;

class ProgressPage
{
    BackupView backupView;
    Mainframe mainframe;
    BackupProcessor backupProcessor;

    ProgressPage(BackupView backupView, Mainframe mainframe)
    {
        this.backupView = backupView;
        this.mainframe = mainframe;
        backupProcessor = mainframe.backupDoc.backupProcessor;
        backupView.progressPage = this;
    }

    void onUpdate(int hint)
    {
        // Picks the title text by whether the processor is currently skipping files rather than
        // copying them.
        if (backupProcessor.skippingFiles)
            mainframe.progressCopyingFileTitle.setText(Main.bundle.getString("MSG0077"));
        else
            mainframe.progressCopyingFileTitle.setText(Main.bundle.getString("MSG0076"));
        mainframe.progressBackupFileLabel.setText(backupProcessor.BkupFileName);
        mainframe.progressCopyingLabel.setText(backupProcessor.CopyingFileName);
        mainframe.progressNumCopiedLabel.setText(String.valueOf(backupProcessor.NumFilesCopied));
        // The count is shown in kilobytes as kept by the processor, with no unit scaling.
        mainframe.progressDataCopiedLabel.setText(String.valueOf(backupProcessor.NumKBCopied) + " KB");
        mainframe.progressDiskNumberLabel.setText(String.valueOf(backupProcessor.m_DiskNumber));
        mainframe.progressTitleLabel.setText(backupProcessor.Operation);
        boolean isIdle = mainframe.backupDoc.backupProcessor.m_IsBkupInProg == false &&
            mainframe.backupDoc.backupProcessor.m_IsRestInProg == false;
        if (isIdle == false)
        {
            mainframe.statusLabel.setText(backupProcessor.Operation);
        }
    }
}
