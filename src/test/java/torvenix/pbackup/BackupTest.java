/*
 * Drives the real program window from the test thread through the Gui helper to check set files,
 * include list parsing, backups, spanning disks, encryption and the command line. All tests share
 * the one Mainframe started in startProgram, and each resets it with Gui.newSet and uses its own
 * files under root. Backup file names are checked as today's month and day, then the set number
 * and the file number, each two characters as Utility.Extended_itoa writes them. File 00 is the
 * history file next to the set file, and later file numbers go to the destination.
 */
package torvenix.pbackup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JMenuItem;

import org.junit.BeforeClass;
import org.junit.Test;

/** The backup jobs, each run as a user runs it in the window (or on the command line). */
public class BackupTest
{
    static Mainframe frame;
    static File root = new File("target/backup-test").getAbsoluteFile();

    @BeforeClass
    public static void startProgram() throws Exception
    {
        // Stored preferences are cleared first, so settings and recent files from an earlier run
        // do not show up in the window.
        Preferences.userNodeForPackage(Main.class).clear();
        // root is emptied and recreated, so each run starts with no backup files and set numbers
        // begin at 01.
        delete(root);
        root.mkdirs();
        frame = Gui.start();
    }

    /**
     * Deletes children before their folder, because File.delete cannot remove a folder that still
     * holds files. listFiles gives null for a plain file or a missing path, which ends the
     * recursion.
     */
    static void delete(File file)
    {
        File[] list = file.listFiles();
        if (list != null)
            for (File child : list)
                delete(child);
        file.delete();
    }

    static File write(File dir, String name, String text) throws Exception
    {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return file;
    }

    static List<DirEntry> entries() throws Exception
    {
        // Copies the processor's entry list on the event thread, so the test iterates a snapshot
        // the window cannot change underneath it.
        return Gui.onEdt(() -> new ArrayList<DirEntry>(frame.backupDoc.backupProcessor.directoryVec));
    }

    static String today()
    {
        LocalDate date = LocalDate.now();
        // Month then day, each zero-padded to two digits: the prefix of every backup file made
        // today.
        return String.format("%02d%02d", date.getMonthValue(), date.getDayOfMonth());
    }

    @Test
    public void setFileKeepsItsSettingsAndJoinsRecentFiles() throws Exception
    {
        File dir = new File(root, "setfile");
        dir.mkdirs();
        File set = new File(dir, "keep.pb1");
        // The list uses lower-case switches and a quoted name with a space. The destination is the
        // empty path until the chooser sets one.
        Gui.newSet(frame, "/data/docs /s\n\"/data/odd /name\" /x\n", new File(""));
        Gui.later(() -> frame.backupDestButton.doClick());
        Gui.chooseFile(new File("/backup/dest"));
        Gui.onEdt(() -> {
            frame.optionsMaxBackupFileSize.setText("4096");
            frame.optionsUnattendedCheck.doClick();
            frame.optionEncryptCheck.doClick();
            return null;
        });
        // Ticking remember password opens the password dialog, which gets the same text in both
        // fields.
        Gui.later(() -> frame.optionRememberPasswordCheck.doClick());
        PasswordDlg passwordDlg = (PasswordDlg) Gui.dialog();
        Gui.onEdt(() -> {
            passwordDlg.passwordField1.setText("secret");
            passwordDlg.passwordField2.setText("secret");
            passwordDlg.okButton.doClick();
            return null;
        });
        Gui.saveAs(frame, set);
        // A fresh empty document, so the values checked below can only come back by opening the
        // file from the recent list.
        Gui.newSet(frame, "", new File(""));

        Gui.onEdt(() -> {
            // The newest recent file is the menu item right after the save separator.
            JMenuItem recent = (JMenuItem) frame.menuFile.getMenuComponent(
                frame.menuFile.getPopupMenu().getComponentIndex(frame.menuFileSaveSeparator) + 1);
            assertEquals(set.getPath(), recent.getText());
            recent.doClick();
            BackupDoc doc = frame.backupDoc;
            assertEquals("/data/docs /S\n\"/data/odd /name\" /X\n", doc.m_BkupList);
            assertEquals("/backup/dest", frame.backupDestText.getText());
            assertEquals(4096, doc.maxFileSize);
            assertTrue(doc.m_Unattend && doc.isEncrypted && doc.rememberPassword);
            assertEquals("secret", new String(doc.backupProcessor.getPassword(false)));
            return null;
        });

        // A relative include entry is refused on save, and the file stays as it was.
        byte[] saved = Files.readAllBytes(set.toPath());
        Gui.onEdt(() -> {
            frame.backupListText.setText("relative/docs /S\n");
            return null;
        });
        // Save shows a message box, closed with OK. The status label then shows the bundle's
        // MSG0081 text, and the file's bytes must match the copy taken before.
        Gui.later(() -> frame.toolbarSave.doClick());
        Gui.answer("OK");
        Gui.waitFor(() -> Main.bundle.getString("MSG0081").equals(frame.statusLabel.getText()));
        assertArrayEquals(saved, Files.readAllBytes(set.toPath()));
    }

    @Test
    public void version4SetFileOpens() throws Exception
    {
        File old = new File(root, "old.pb1");
        // The set file is built by hand in little-endian order in a buffer with room to spare, and
        // only the part up to position goes to disk.
        ByteBuffer buffer = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) 4);
        // Eight shorts in the SYSTEMTIME order that Utility.getMfcTime reads: year 2011, month 12,
        // day of week 1, day 19, 10:20:30 and 0 ms, expected back below as m_LastFull. Eight zero
        // shorts follow.
        for (int value : new int[] {2011, 12, 1, 19, 10, 20, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0})
            buffer.putShort((short) value);
        buffer.putInt(BackupDoc.BACKUP_FULL);
        BackupDoc.putString(buffer, "");
        BackupDoc.putString(buffer, "/backup/old");
        buffer.putShort((short) 0).putShort((short) 0);
        BackupDoc.putBoolean(buffer, false);
        BackupDoc.putBoolean(buffer, true);
        buffer.putShort((short) 0);
        BackupDoc.putBoolean(buffer, false);
        // The include entry, four flags and an empty string. The entry must come back as the list
        // line "/data/old /D/S/H".
        BackupDoc.putString(buffer, "/data/old");
        for (boolean flag : new boolean[] {true, false, true, true})
            BackupDoc.putBoolean(buffer, flag);
        BackupDoc.putString(buffer, "");
        try (FileOutputStream out = new FileOutputStream(old))
        {
            out.write(buffer.array(), 0, buffer.position());
        }

        Gui.newSet(frame, "", new File(""));
        Gui.later(() -> frame.menuFileOpen.doClick());
        Gui.chooseFile(old);

        // The SYSTEMTIME is read as local time, so the expected value is built in the system zone.
        long lastFull = LocalDateTime.of(2011, 12, 19, 10, 20, 30)
            .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(lastFull, frame.backupDoc.m_LastFull);
        assertEquals("/data/old /D/S/H\n", frame.backupListText.getText());
        assertEquals("/backup/old", frame.backupDoc.m_BkupPath);
        assertTrue(frame.backupDoc.m_DirectCD);
    }

    @Test
    public void newerSetFileIsRefusedAndLeavesTheDocumentUntitled() throws Exception
    {
        File newer = new File(root, "newer.pb1");
        // Two bytes only: the version short 6 in little-endian order, higher than the 4 written in
        // the test above.
        Files.write(newer.toPath(), new byte[] {6, 0});
        Gui.newSet(frame, "", new File(""));
        Gui.later(() -> frame.menuFileOpen.doClick());
        Gui.chooseFile(newer);
        // The open is refused with a message closed by OK, and the document keeps no file name.
        Gui.answer("OK");
        assertNull(Gui.onEdt(() -> frame.backupDoc.fileName));
    }

    @Test
    public void includeListIsParsedIntoItsNormalForm() throws Exception
    {
        String list = Gui.onEdt(() -> {
            BackupDoc doc = frame.backupDoc;
            // Parse gets leading spaces, an empty line, lower-case switches, a quoted name that
            // holds quotes and a switch-like /x, a line with no switches, and an unclosed quote.
            // It rewrites m_BkupList in normal form.
            doc.m_BkupList = "  /a/b c /x/S\n\n\"/q/\"in\" /x\" /h/d\n/plain\n\"/open";
            doc.Parse();
            BkupEntry second = doc.pEntryFirst.pNext;
            // The quoted name keeps its inner quote and its /x, and its /h/d switches set
            // DoHiddenDirs and SubdirWildCard.
            assertEquals("/q/\"in\" /x", second.File);
            assertTrue(second.DoHiddenDirs && second.SubdirWildCard && !second.DoExclude);
            assertTrue(doc.pEntryFirst.DoExclude && doc.pEntryFirst.DoSubdirs);
            return doc.m_BkupList;
        });
        // In the normal form, switches are upper-case and ordered, S before X and D before H. An
        // entry without switches ends in a space, and the unclosed quote is written out as shown.
        assertEquals("/a/b c /S/X\n\"/q/\"in\" /x\" /D/H\n/plain \n\"\"/open\" \n", list);
    }

    @Test
    public void fullThenIncrementalBackup() throws Exception
    {
        File dir = new File(root, "full");
        File src = new File(dir, "src");
        File dest = new File(dir, "dest");
        File a = write(src, "a.txt", "first a");
        write(src, "keep.txt", "kept");
        File b = write(src, "sub/b.txt", "b".repeat(5000));
        write(src, "skip/c.txt", "excluded");
        // The first line takes everything under src with subfolders, and the /X line excludes the
        // skip folder.
        Gui.newSet(frame, src + "/* /S\n" + src + "/skip/* /S /X\n", dest);
        Gui.saveAs(frame, new File(dir, "full.pb1"));
        // No full backup exists yet, so incremental cannot be chosen.
        assertFalse(frame.backupIncrementalRadio.isEnabled());

        Gui.backup(frame);

        // This is set 01 of today. Its file 00 lies next to the set file, and file 01 lies in dest
        // together with the label file DISK0001.
        String set = today() + "01";
        assertTrue(new File(dir, set + "00.pb2").isFile());
        assertTrue(new File(dir, "PBackup.log").isFile());
        assertTrue(new File(dest, set + "01.pb2").isFile());
        assertTrue(new File(dest, "DISK0001").isFile());
        for (DirEntry entry : entries())
            assertFalse(entry.FileName, entry.FileName.endsWith("c.txt"));
        assertEquals(5, entries().size());
        assertFalse(frame.lastFullValue.getText().isEmpty());
        // After a full backup, incremental is offered and chosen for the next run.
        assertTrue(frame.backupIncrementalRadio.isEnabled() && frame.backupIncrementalRadio.isSelected());

        Files.writeString(a.toPath(), "second a");
        // Moving the modified time five seconds on makes it differ from the recorded time.
        a.setLastModified(a.lastModified() + 5000);
        b.delete();
        write(src, "d.txt", "new d");
        Gui.backup(frame);

        // Collects the entries written to file 02, the incremental one, by their path below src. A
        // deleted file is marked by an UpdTime of Long.MIN_VALUE.
        List<String> second = new ArrayList<String>();
        for (DirEntry entry : entries())
            if (entry.getBkupFileName().equals(set + "02.pb2"))
                second.add(entry.FileName.substring(src.getPath().length())
                    + (entry.UpdTime == Long.MIN_VALUE ? " deleted" : ""));
        second.sort(null);
        // keep.txt is unchanged, so it is not in the incremental file.
        assertEquals(List.of("/a.txt", "/d.txt", "/sub", "/sub/b.txt deleted"), second);
        assertTrue(new File(dest, set + "02.pb2").isFile());
        assertFalse(frame.lastIncrementalValue.getText().isEmpty());

        // the history, read again with the set file, keeps every version
        Gui.newSet(frame, "", new File(""));
        // fileOpen reloads the history from the set file, and its nine entries are the five of the
        // full run plus the four of the incremental.
        Gui.onEdt(() -> frame.backupDoc.fileOpen(new File(dir, "full.pb1").getPath()));
        assertEquals(9, entries().size());
    }

    @Test
    public void fullBackupTakesTheNextFreeSetNumberPast99() throws Exception
    {
        File dir = new File(root, "sets");
        File src = new File(dir, "src");
        write(src, "a.txt", "a");
        // Empty history files for sets 01 to 99 of today leave 100, written A0 by Extended_itoa,
        // as the next free set.
        for (int set = 1; set < 100; set++)
            write(dir, today() + Utility.Extended_itoa(set) + "00.pb2", "");
        Gui.newSet(frame, src + "/*\n", new File(dir, "dest"));
        Gui.saveAs(frame, new File(dir, "sets.pb1"));
        Gui.backup(frame);
        // Set 99's file stays empty, so it was only skipped, while the A0 history and its first
        // destination file are written.
        assertEquals(0, new File(dir, today() + "9900.pb2").length());
        assertTrue(new File(dir, today() + "A000.pb2").length() > 0);
        assertTrue(new File(dir, "dest/" + today() + "A001.pb2").isFile());
    }

    @Test
    public void incrementalBackupFileHoldsOnlyItsOwnEntries() throws Exception
    {
        File dir = new File(root, "one");
        File src = new File(dir, "src");
        File dest = new File(dir, "dest");
        write(src, "a.txt", "a");
        Gui.newSet(frame, src + "/*\n", dest);
        Gui.saveAs(frame, new File(dir, "one.pb1"));
        Gui.backup(frame);
        write(src, "b.txt", "b");
        Gui.backup(frame);

        // Restore > Backup Set on the incremental backup file lists its directory
        Gui.later(() -> frame.restoreBackupSetButton.doClick());
        // Only b.txt was new, so the listing of that file holds one row, with the name in column
        // 1.
        Gui.chooseFile(new File(dest, today() + "0102.pb2"));
        assertEquals(1, frame.restoreTable.getRowCount());
        assertEquals("b.txt", frame.restoreTable.getValueAt(0, 1));
    }

    @Test
    public void backupSpansPast99FilesAndDisksAndRestoresWhole() throws Exception
    {
        File dir = new File(root, "span");
        File src = new File(dir, "src");
        File dest = new File(dir, "dest");
        File secondDisk = new File(dir, "disk2");
        secondDisk.mkdirs();
        // A fixed seed gives the same file contents on each run.
        Random random = new Random(1);
        List<File> files = new ArrayList<File>();
        for (int ix = 0; ix < 3; ix++)
        {
            byte[] data = new byte[90000];
            random.nextBytes(data);
            File file = new File(src, "r" + ix + ".bin");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), data);
            files.add(file);
        }
        Gui.newSet(frame, src + "/*\n", dest);
        Gui.onEdt(() -> {
            // A small maximum file size makes the data run past file 99.
            frame.optionsMaxBackupFileSize.setText("2048");
            frame.optionsMaxDirectoryText.setText("200000");
            return null;
        });
        Gui.saveAs(frame, new File(dir, "span.pb1"));
        // The backup is started without waiting, because it stops to ask for the next disk.
        Thread worker = Gui.startBackup(frame);
        // the first disk is full: a new one is asked for
        Gui.mount(secondDisk);
        Gui.finish(worker);
        // File 99 may fall on either disk, but file 100, named A0, and the label DISK0002 must be
        // on the second.
        assertTrue(new File(dest, today() + "0199.pb2").isFile() || new File(secondDisk, today() + "0199.pb2").isFile());
        assertTrue(new File(secondDisk, today() + "01A0.pb2").isFile());
        assertTrue(new File(secondDisk, "DISK0002").isFile());

        File restored = new File(dir, "restored");
        Gui.onEdt(() -> {
            frame.restoreTable.selectAll();
            frame.restoreDestText.setText(restored.getPath());
            return null;
        });
        Gui.later(() -> frame.restoreStartButton.doClick());
        Gui.mount(secondDisk);
        Gui.finish(frame.backupDoc.backupProcessor.thread);
        // Each file lands under restored at its full original path and must match byte for byte.
        for (File file : files)
            assertArrayEquals(Files.readAllBytes(file.toPath()),
                Files.readAllBytes(new File(restored, file.getPath()).toPath()));
    }

    @Test
    public void encryptedBackupAsksTwiceAndRemembers() throws Exception
    {
        File dir = new File(root, "crypt");
        File src = new File(dir, "src");
        File dest = new File(dir, "dest");
        File a = write(src, "a.txt", "secret text");
        Gui.newSet(frame, src + "/*\n", dest);
        Gui.onEdt(() -> {
            frame.optionEncryptCheck.doClick();
            return null;
        });
        Gui.saveAs(frame, new File(dir, "crypt.pb1"));
        Thread worker = Gui.startBackup(frame);
        PasswordDlg dialog = (PasswordDlg) Gui.dialog();
        Gui.onEdt(() -> {
            dialog.passwordField1.setText("abc");
            dialog.passwordField2.setText("abd");
            dialog.okButton.doClick();
            return null;
        });
        // Fields that differ keep the dialog open, showing the MSG0088 text.
        assertTrue(dialog.isShowing());
        assertEquals(Main.bundle.getString("MSG0088"), dialog.messageLabel.getText());
        Gui.onEdt(() -> {
            dialog.passwordField2.setText("abc");
            dialog.rememberCheck.setSelected(true);
            dialog.okButton.doClick();
            return null;
        });
        Gui.finish(worker);
        assertTrue(frame.backupDoc.rememberPassword);

        // the next backup takes the remembered password without asking
        Files.writeString(a.toPath(), "secret text 2");
        a.setLastModified(a.lastModified() + 5000);
        worker = Gui.startBackup(frame);
        // With the password remembered, the run ends without a dialog. A thread still alive after
        // 20 seconds would mean it waits on one.
        worker.join(20000);
        assertFalse(worker.isAlive());
        String name = today() + "0102.pb2";
        assertTrue(new File(dest, name).isFile());

        // a restore from the history alone asks for the password, and refuses a wrong one
        Gui.later(() -> frame.restoreBackupSetButton.doClick());
        Gui.chooseFile(new File(dir, today() + "0100.pb2"));
        File restored = new File(dir, "restored");
        Gui.onEdt(() -> {
            // Picks the row index of the entry from file 2, which may be first or second in
            // directoryVec.
            int latest = frame.backupDoc.backupProcessor.directoryVec.get(0).bkupFileNum == 2 ? 0 : 1;
            frame.restoreTable.setRowSelectionInterval(latest, latest);
            frame.restoreDestText.setText(restored.getPath());
            return null;
        });
        Gui.later(() -> frame.restoreStartButton.doClick());
        // The restore asks for the disk holding dest and then for the password: abd is refused and
        // asked for again, and abc is taken.
        Gui.mount(dest);
        Gui.password("abd");
        Gui.password("abc");
        Gui.finish(frame.backupDoc.backupProcessor.thread);
        assertEquals("secret text 2", Files.readString(new File(restored, a.getPath()).toPath()));
    }

    @Test
    public void encryptedDirectoryGoingOnInTheNextFileIsReadWhole() throws Exception
    {
        File dir = new File(root, "cryptdir");
        File src = new File(dir, "src");
        File dest = new File(dir, "dest");
        for (int ix = 0; ix < 100; ix++)
            write(src, "f" + ix + ".txt", "text " + ix);
        Gui.newSet(frame, src + "/*\n", dest);
        Gui.onEdt(() -> {
            frame.optionsMaxBackupFileSize.setText("2048");
            frame.optionEncryptCheck.doClick();
            return null;
        });
        Gui.saveAs(frame, new File(dir, "cryptdir.pb1"));
        Thread worker = Gui.startBackup(frame);
        Gui.password("abc");
        Gui.finish(worker);

        // the data fills most of the first file, and the directory goes on in the second
        Gui.later(() -> frame.restoreBackupSetButton.doClick());
        Gui.chooseFile(new File(dest, today() + "0101.pb2"));
        Gui.password("abc");
        // All 100 rows show only when the encrypted directory is read across both files.
        assertEquals(100, (int) Gui.onEdt(() -> frame.restoreTable.getRowCount()));
    }

    @Test
    public void commandLineBackupRunsAndExits() throws Exception
    {
        File dir = new File(root, "cli");
        File src = new File(dir, "src");
        File dest = new File(dir, "dest");
        write(src, "a.txt", "from the command line");
        File set = new File(dir, "cli.pb1");
        Gui.newSet(frame, src + "/*\n", dest);
        Gui.saveAs(frame, set);
        // The child JVM gets its own empty home folder as user.home.
        new File(dir, "home").mkdir();

        // Runs Main in a separate JVM from the compiled classes, with the set file and /backup as
        // arguments and its output shown with the test's.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "-Duser.home=" + new File(dir, "home"), "-cp", new File("target/classes").getAbsolutePath(),
            "torvenix.pbackup.Main", set.getPath(), "/backup").inheritIO().start();
        // The process must end within 60 seconds with exit code 0, leaving the history and
        // destination files of set 01.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue());
        assertTrue(new File(dir, today() + "0100.pb2").isFile());
        assertTrue(new File(dest, today() + "0101.pb2").isFile());
    }
}
