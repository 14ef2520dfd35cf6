/*
 * Drives the running window through restore and history jobs against one backup set built once for
 * the whole class. backUpTwice writes three source files, saves a set that covers them and backs
 * up twice, rewriting a.txt in between, so the restore table holds two versions of a.txt. Before
 * each test the set file is opened again. Helpers run Swing work on the event thread through
 * Gui.onEdt, and queue clicks that open modal dialogs with Gui.later. Rows are found by file name
 * and backup number, not by position.
 */
package torvenix.pbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.table.JTableHeader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Restore and history jobs, on a set with a full and an incremental backup. */
public class RestoreTest
{
    /**
     * Shared by every test and started once in backUpTwice.
     */
    static Mainframe frame;
    /**
     * Absolute, because a restore recreates each source's full path under the target folder, as in
     * new File(target, a.getPath()).
     */
    static File root = new File("target/restore-test").getAbsoluteFile();
    static File src = new File(root, "src");
    static File dest = new File(root, "dest");
    /**
     * Set after both backups; it is the history file the restore tests open from root.
     */
    static File history;
    /**
     * The only file that changes between the two backups; restored copies are compared with its
     * content and time.
     */
    static File a;

    @BeforeClass
    public static void backUpTwice() throws Exception
    {
        // Starts from empty preferences, so no recent files or font left by other runs reach the
        // window.
        Preferences.userNodeForPackage(Main.class).clear();
        BackupTest.delete(root);
        a = BackupTest.write(src, "a.txt", "first a");
        // Moved a minute back so that the rewrite before the second backup can carry a later time.
        a.setLastModified(a.lastModified() - 60000);
        // 3000 bytes, the largest entry, which the sort checks look for as 3000 B.
        BackupTest.write(src, "b.txt", "b".repeat(3000));
        BackupTest.write(src, "sub/c.txt", "c");
        frame = Gui.start();
        // As the c.txt restore shows, this list also takes in the sub folder.
        Gui.newSet(frame, src + "/* /S\n", dest);
        Gui.saveAs(frame, new File(root, "set.pb1"));
        Gui.backup(frame);
        Files.writeString(a.toPath(), "second a");
        // Five seconds past the rewrite's own time, so the two versions of a.txt carry different
        // times.
        a.setLastModified(a.lastModified() + 5000);
        Gui.backup(frame);
        history = new File(root, BackupTest.today() + "0100.pb2");
    }

    /** File > Open of the set file reads its history into the restore table. */
    @Before
    public void openSetFile() throws Exception
    {
        openWithQuestion(frame.menuFileOpen, new File(root, "set.pb1"));
    }

    /** A history read before leaves the document changed, so opening another asks first. */
    void openWithQuestion(javax.swing.AbstractButton button, File file) throws Exception
    {
        clickDroppingChanges(button);
        Gui.chooseFile(file);
    }

    void clickDroppingChanges(javax.swing.AbstractButton button) throws Exception
    {
        // Read before the click, because the save question appears only for a changed document and
        // must be answered No to drop those changes.
        boolean isDirty = Gui.onEdt(() -> frame.backupDoc.isDirty);
        // Queued rather than run on the event thread, because the click may open a modal dialog
        // that would block a synchronous call.
        Gui.later(() -> button.doClick());
        if (isDirty)
            Gui.answer("No");
    }

    /**
     * Returns the index of the first directory entry whose name ends with name and whose backup
     * number is backupNumber, or throws an AssertionError naming the file. That index is used as a
     * table row, so it only matches while the table shows entries in directoryVec order.
     */
    int row(String name, int backupNumber) throws Exception
    {
        return Gui.onEdt(() -> {
            List<DirEntry> entries = frame.backupDoc.backupProcessor.directoryVec;
            for (int ix = 0; ix < entries.size(); ix++)
                if (entries.get(ix).FileName.endsWith(name) && entries.get(ix).bkupFileNum == backupNumber)
                    return ix;
            throw new AssertionError(name);
        });
    }

    /**
     * Sends one synthetic left click 5 pixels into the header of the given column, the same event
     * a user's click would produce.
     */
    void clickHeader(int column) throws Exception
    {
        Gui.onEdt(() -> {
            JTableHeader header = frame.restoreTable.getTableHeader();
            int x = header.getHeaderRect(column).x + 5;
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, x, 5, 1, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    /** Selects rows, sets the destination and overwrite mode, and clicks Start. */
    Thread startRestore(File target, javax.swing.JRadioButton mode, int... rows) throws Exception
    {
        Gui.onEdt(() -> {
            frame.restoreTable.clearSelection();
            for (int row : rows)
                frame.restoreTable.addRowSelectionInterval(row, row);
            frame.restoreDestText.setText(target.getPath());
            mode.setSelected(true);
            return null;
        });
        // The processor replaces this field when a job starts, so the old value tells the wait
        // below when this restore's worker exists.
        Thread before = frame.backupDoc.backupProcessor.thread;
        Gui.later(() -> frame.restoreStartButton.doClick());
        Gui.waitFor(() -> frame.backupDoc.backupProcessor.thread != before);
        return frame.backupDoc.backupProcessor.thread;
    }

    /**
     * Starts a restore and then waits through Gui.finish for its worker to end.
     */
    void restore(File target, javax.swing.JRadioButton mode, int... rows) throws Exception
    {
        Gui.finish(startRestore(target, mode, rows));
    }

    @Test
    public void tableListsEntriesAndSortsByHeader() throws Exception
    {
        openWithQuestion(frame.restoreBackupSetButton, history);
        assertEquals(5, frame.restoreTable.getRowCount());
        int row = row("a.txt", 2);
        assertEquals(src.getPath(), frame.restoreTable.getValueAt(row, 0));
        assertEquals("a.txt", frame.restoreTable.getValueAt(row, 1));
        // 8 B is the length of the text second a.
        assertEquals("8 B", frame.restoreTable.getValueAt(row, 3));
        assertEquals("2", frame.restoreTable.getValueAt(row, 4));

        // The first click sorts ascending, so the 3000-byte file is in the last of the five rows;
        // the second click reverses that.
        clickHeader(3);
        MyRenderer renderer = (MyRenderer) frame.restoreTable.getColumnModel().getColumn(3).getHeaderRenderer();
        assertSame(frame.restoreFilesTableModel.sortAscIcon[0], renderer.icon);
        assertEquals("3000 B", frame.restoreTable.getValueAt(4, 3));
        clickHeader(3);
        assertSame(frame.restoreFilesTableModel.sortDescIcon[0], renderer.icon);
        assertEquals("3000 B", frame.restoreTable.getValueAt(0, 3));
        clickHeader(1);
        assertSame(frame.restoreFilesTableModel.sortDescIcon[1], renderer.icon);
    }

    @Test
    public void restoreKeepsTimesAndFollowsTheOverwriteMode() throws Exception
    {
        File target = new File(root, "restored");
        // The restore recreates the source's absolute path under the target folder.
        File restored = new File(target, a.getPath());
        restore(target, frame.restoreOvwOlderRadio, row("a.txt", 2));
        assertEquals("second a", Files.readString(restored.toPath()));
        // The restored copy keeps the backed-up time, not the time of the restore.
        assertEquals(a.lastModified(), restored.lastModified());

        Files.writeString(restored.toPath(), "local");
        restore(target, frame.restoreOvwNeverRadio, row("a.txt", 1));
        assertEquals("local", Files.readString(restored.toPath()));
        // Older keeps the local file, which was just written and so is newer than version 1 of
        // a.txt.
        restore(target, frame.restoreOvwOlderRadio, row("a.txt", 1));
        assertEquals("local", Files.readString(restored.toPath()));
        // Always overwrites regardless of time.
        restore(target, frame.restoreOvwAlwaysRadio, row("a.txt", 1));
        assertEquals("first a", Files.readString(restored.toPath()));
        // Time zero makes the local copy older than either version, so Older now replaces it.
        restored.setLastModified(0);
        restore(target, frame.restoreOvwOlderRadio, row("a.txt", 2));
        assertEquals("second a", Files.readString(restored.toPath()));
    }

    @Test
    public void twoVersionsOfOneFileAreRefused() throws Exception
    {
        File target = new File(root, "refused");
        int first = row("a.txt", 1);
        int second = row("a.txt", 2);
        // Selected here rather than through startRestore, which would wait for a worker that never
        // starts.
        Gui.onEdt(() -> {
            frame.restoreTable.setRowSelectionInterval(first, first);
            frame.restoreTable.addRowSelectionInterval(second, second);
            frame.restoreDestText.setText(target.getPath());
            return null;
        });
        Thread before = frame.backupDoc.backupProcessor.thread;
        Gui.later(() -> frame.restoreStartButton.doClick());
        // Waits for the modal refusal; its message, under key MSG0059, is also written to the
        // progress text.
        JDialog dialog = Gui.dialog();
        assertTrue(frame.progressMessageText.getText().endsWith(Main.bundle.getString("MSG0059") + "\n"));
        Gui.answer("OK");
        // No worker replaced the old thread, so nothing ran.
        assertSame(before, frame.backupDoc.backupProcessor.thread);
        assertFalse(new File(target, a.getPath()).exists());
        // The refusal leaves only one of the two rows selected.
        assertEquals(1, frame.restoreTable.getSelectedRowCount());
    }

    @Test
    public void missingBackupDiskIsAskedFor() throws Exception
    {
        File moved = new File(root, "moved");
        // Moves the backup files away, so the restore cannot find them where the set says and must
        // ask for them.
        assertTrue(dest.renameTo(moved));
        try
        {
            File target = new File(root, "mounted");
            Thread worker = startRestore(target, frame.restoreOvwAlwaysRadio, row("c.txt", 1));
            // Answers that request by pointing at the moved folder.
            Gui.mount(moved);
            Gui.finish(worker);
            assertEquals("c", Files.readString(new File(target, src + "/sub/c.txt").toPath()));
        }
        finally
        {
            // Puts dest back for the tests that follow, even when an assertion fails.
            moved.renameTo(dest);
        }
    }

    @Test
    public void getHistoryRebuildsTheHistoryFromTheBackupFiles() throws Exception
    {
        File folder = new File(root, "rebuilt");
        folder.mkdirs();
        // Like Open, the get-history button asks first when the document is changed.
        clickDroppingChanges(frame.restoreGetHistButton);
        // The backup location is supplied, one backup file from it is chosen, and the question is
        // answered with the button labelled by MSG0058.
        Gui.mount(dest);
        Gui.chooseFile(new File(dest, BackupTest.today() + "0101.pb2"));
        Gui.answer(Main.bundle.getString("MSG0058"));
        // Chooses the folder the rebuilt history is written to.
        Gui.chooseFile(folder);

        // The rebuilt file gets the same name the backups gave the history.
        File rebuilt = new File(folder, history.getName());
        assertTrue(rebuilt.isFile());
        // The rebuilt history is loaded at once, and reading its file again gives the same five
        // rows.
        assertEquals(5, frame.restoreTable.getRowCount());
        openWithQuestion(frame.restoreBackupSetButton, rebuilt);
        assertEquals(5, frame.restoreTable.getRowCount());
    }
}
