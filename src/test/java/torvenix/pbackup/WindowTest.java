/*
 * Runs one window, started once with empty preferences, through jobs outside backup and restore.
 * Tests share that window, so each either sets up its own document through Gui.newSet or works on
 * settings of the whole window. Modal dialogs opened by a queued click are found with Gui.dialog
 * and closed with Gui.answer. The interrupt test needs the mkfifo command to make a pipe that
 * holds a backup mid-file.
 */
package torvenix.pbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.Test;

/** The window's other jobs: interrupt, options, font, unsaved changes and the about box. */
public class WindowTest
{
    static Mainframe frame;
    static File root = new File("target/window-test").getAbsoluteFile();

    @BeforeClass
    public static void startProgram() throws Exception
    {
        Preferences.userNodeForPackage(Main.class).clear();
        BackupTest.delete(root);
        root.mkdirs();
        frame = Gui.start();
    }

    @Test
    public void interruptCancelsARunningBackup() throws Exception
    {
        File src = new File(root, "src");
        src.mkdirs();
        File pipe = new File(src, "pipe");
        // Reading a named pipe blocks until something writes to it, which holds the backup in the
        // middle of a file.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        Gui.newSet(frame, src + "/*\n", new File(root, "dest"));
        Gui.saveAs(frame, new File(root, "interrupt.pb1"));
        Thread worker = Gui.startBackup(frame);
        // the backup now waits for data from the pipe
        try (FileOutputStream writer = new FileOutputStream(pipe))
        {
            assertTrue(frame.progressInterruptButton.isEnabled());
            assertEquals(Main.bundle.getString("MSG0045"), frame.progressTitleLabel.getText());
            Gui.later(() -> frame.progressInterruptButton.doClick());
            Gui.answer("No");
            // Writing and then closing the pipe lets the blocked read return, so the worker can
            // act on the interrupt.
            writer.write(new byte[1000]);
        }
        Gui.finish(worker);
        // Afterwards the progress tab is shown under the MSG0049 title, and the controls are back
        // in their idle state.
        assertEquals(Main.bundle.getString("MSG0049"), frame.progressTitleLabel.getText());
        assertEquals(Mainframe.PROGRESS_TAB_ID, frame.tabbedPane.getSelectedIndex());
        assertFalse(frame.progressInterruptButton.isEnabled());
        assertTrue(frame.backupStartButton.isEnabled());
    }

    @Test
    public void optionsDefaultsAndNumbersOnly() throws Exception
    {
        // An empty list and destination leave only the options to change.
        Gui.newSet(frame, "", new File(""));
        Gui.onEdt(() -> {
            frame.optionsMaxDirectoryText.setText("5000");
            frame.optionsFreeSpaceText.setText("100");
            frame.optionEncryptCheck.doClick();
            // Typing x into the number field is refused, so both the text and the document's value
            // stay 5000.
            frame.optionsMaxDirectoryText.getDocument().insertString(4, "x", null);
            return null;
        });
        // An empty round trip on the event thread lets updates queued by the edits run before the
        // checks.
        Gui.onEdt(() -> null);
        assertEquals("5000", frame.optionsMaxDirectoryText.getText());
        assertEquals(5000, frame.backupDoc.maxDirectorySize);

        Gui.onEdt(() -> {
            frame.optionDefaultButton.doClick();
            return null;
        });
        assertEquals("0", frame.optionsMaxDirectoryText.getText());
        assertEquals("0", frame.optionsFreeSpaceText.getText());
        assertEquals("2145435648", frame.optionsMaxBackupFileSize.getText());
        // The defaults clear encryption in both the check box and the document.
        assertFalse(frame.optionEncryptCheck.isSelected() || frame.backupDoc.isEncrypted);
    }

    @Test
    public void fontChooserAppliesAndRemembersTheFont() throws Exception
    {
        Font before = frame.backupListText.getFont();
        Gui.later(() -> frame.menuFont.doClick());
        FontChooser chooser = (FontChooser) Gui.dialog();
        // The chooser opens on the family now in use.
        assertEquals(before.getFamily(), chooser.familyCombo.getSelectedItem());
        // Cancel leaves every font as it was.
        Gui.answer(Main.bundle.getString("FORM_cancelbutton"));
        assertEquals(before, frame.backupListText.getFont());

        Gui.later(() -> frame.menuFont.doClick());
        FontChooser second = (FontChooser) Gui.dialog();
        // OK is clicked in the same event-thread task; the empty round trip after it waits for the
        // font to be applied.
        Gui.onEdt(() -> {
            second.familyCombo.setSelectedItem("Monospaced");
            second.sizeSpinner.setValue(17);
            second.okButton.doClick();
            return null;
        });
        Gui.onEdt(() -> null);
        Font font = frame.restoreTable.getFont();
        assertEquals("Monospaced", font.getFamily());
        assertEquals(17, font.getSize());
        // The chosen font reaches the table and the progress text alike, and its size is kept in
        // preferences under fontSize.
        assertEquals(font, frame.progressMessageText.getFont());
        assertEquals(17, Preferences.userNodeForPackage(Main.class).getInt("fontSize", 0));
    }

    @Test
    public void unsavedChangesAreAskedForAndCancelKeepsThem() throws Exception
    {
        // A non-empty list makes the document changed, so New, Exit and closing the window each
        // ask about saving first.
        Gui.newSet(frame, "/data/unsaved\n", new File("/backup"));
        Gui.later(() -> frame.menuFileNew.doClick());
        Gui.answer("Cancel");
        Gui.later(() -> frame.menuFileExit.doClick());
        Gui.answer("Cancel");
        Gui.later(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        Gui.answer("Cancel");
        assertEquals("/data/unsaved\n", frame.backupListText.getText());
        assertTrue(frame.isShowing() && frame.backupDoc.isDirty);
    }

    @Test
    public void helpMenuShowsTheAboutBoxAndHandsAddressesToTheBrowser() throws Exception
    {
        // Menu and toolbar open the same about box, whose message carries 3.08.
        for (javax.swing.AbstractButton button : new javax.swing.AbstractButton[] {frame.menuAbout, frame.toolbarAbout})
        {
            Gui.later(() -> button.doClick());
            JDialog dialog = Gui.dialog();
            assertEquals(Main.bundle.getString("MSG0075"), dialog.getTitle());
            assertTrue(Gui.find(dialog, JOptionPane.class).getMessage().toString().contains("3.08"));
            Gui.answer("OK");
        }
        // this machine has no web browser: Contents says so, Translate only logs it
        Gui.later(() -> frame.menuLaunchHelp.doClick());
        JDialog dialog = Gui.dialog();
        assertEquals(Main.bundle.getString("MSG0086"), Gui.find(dialog, JOptionPane.class).getMessage());
        Gui.answer("OK");
        Gui.later(() -> frame.menuTranslate.doClick());
        // Translate shows no dialog: after one round trip, no dialog may be left showing.
        Gui.onEdt(() -> null);
        for (java.awt.Window window : java.awt.Window.getWindows())
            assertFalse(window instanceof JDialog && window.isShowing());
    }
}
