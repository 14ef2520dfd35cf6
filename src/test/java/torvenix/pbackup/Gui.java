package torvenix.pbackup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the program through Main.main, runs code on the event thread, and answers
 * the program's modal dialogs from the test thread.
 */
class Gui
{
    static Mainframe start(String... args) throws Exception
    {
        Main.main(args);
        waitFor(() -> Main.mainframe != null && Main.mainframe.isShowing());
        // twice: the first flush lets createAndShowGUI finish, the second runs what it queued
        onEdt(() -> null);
        onEdt(() -> null);
        return Main.mainframe;
    }

    static <T> T onEdt(Callable<T> callable) throws Exception
    {
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                result[0] = callable.call();
            }
            catch (Exception ex)
            {
                failure[0] = ex;
            }
        });
        if (failure[0] != null)
            throw failure[0];
        @SuppressWarnings("unchecked")
        T ret = (T) result[0];
        return ret;
    }

    /** Runs an action that may open modal dialogs, without waiting for it. */
    static void later(Runnable action)
    {
        SwingUtilities.invokeLater(action);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }

    /** Waits for the next modal dialog that is showing. */
    static JDialog dialog() throws InterruptedException
    {
        JDialog[] found = new JDialog[1];
        waitFor(() -> {
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing() && ((JDialog) window).isModal())
                    found[0] = (JDialog) window;
            return found[0] != null;
        });
        return found[0];
    }

    /** Finds the first component of a type inside a container, or null. */
    static <T> T find(Container container, Class<T> type)
    {
        for (Component component : container.getComponents())
        {
            if (type.isInstance(component))
                return type.cast(component);
            if (component instanceof Container)
            {
                T inner = find((Container) component, type);
                if (inner != null)
                    return inner;
            }
        }
        return null;
    }

    static AbstractButton button(Container container, String text)
    {
        for (Component component : container.getComponents())
        {
            if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText()))
                return (AbstractButton) component;
            if (component instanceof Container)
            {
                AbstractButton inner = button((Container) component, text);
                if (inner != null)
                    return inner;
            }
        }
        return null;
    }

    /** Approves this file in the next dialog's file chooser and waits until the dialog closes. */
    static void chooseFile(File file) throws Exception
    {
        JDialog dialog = dialog();
        onEdt(() -> {
            JFileChooser chooser = find(dialog, JFileChooser.class);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
        waitFor(() -> !dialog.isShowing());
        onEdt(() -> null);
    }

    /** Enters the disk location in the next MountDlg and clicks OK. */
    static void mount(File path) throws Exception
    {
        MountDlg dialog = (MountDlg) dialog();
        onEdt(() -> {
            dialog.pathNameText.setText(path.getPath());
            dialog.okButton.doClick();
            return null;
        });
        waitFor(() -> !dialog.isShowing());
    }

    /** File > New on a document whose changes are dropped, then the include list and destination. */
    static void newSet(Mainframe frame, String list, File dest) throws Exception
    {
        onEdt(() -> {
            frame.backupDoc.isDirty = false;
            frame.backupDoc.fileNew();
            frame.backupListText.setText(list);
            frame.backupDestText.setText(dest.getPath());
            return null;
        });
    }

    static void saveAs(Mainframe frame, File setFile) throws Exception
    {
        later(() -> frame.menuFileSaveAs.doClick());
        chooseFile(setFile);
    }

    /** Clicks Start on the Backup tab; the backup runs on the processor's thread. */
    static Thread startBackup(Mainframe frame) throws Exception
    {
        Thread before = frame.backupDoc.backupProcessor.thread;
        later(() -> frame.backupStartButton.doClick());
        waitFor(() -> frame.backupDoc.backupProcessor.thread != before);
        return frame.backupDoc.backupProcessor.thread;
    }

    static void finish(Thread worker) throws Exception
    {
        worker.join(120000);
        onEdt(() -> null);
    }

    static void backup(Mainframe frame) throws Exception
    {
        finish(startBackup(frame));
    }

    /** Types the password into the next PasswordDlg (both fields, where it asks twice) and clicks OK. */
    static void password(String password) throws Exception
    {
        PasswordDlg dialog = (PasswordDlg) dialog();
        onEdt(() -> {
            dialog.passwordField1.setText(password);
            dialog.passwordField2.setText(password);
            dialog.okButton.doClick();
            return null;
        });
        waitFor(() -> !dialog.isShowing());
    }

    /** Clicks the button with this text in the next dialog and waits until the dialog closes. */
    static void answer(String buttonText) throws Exception
    {
        JDialog dialog = dialog();
        onEdt(() -> {
            button(dialog, buttonText).doClick();
            return null;
        });
        waitFor(() -> !dialog.isShowing());
    }
}
