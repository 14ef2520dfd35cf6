/*
 * Starts the application. It loads the resource bundle, makes sure the per-user .pbackup directory
 * exists, sends standard output and error to log files there unless the DEBUG system property is
 * set, and builds the main window on the event-dispatch thread. Command-line arguments choose a
 * file to open and whether to start a backup. The two helpers turn bundle strings containing an
 * '&' mnemonic marker into label text and key codes.
 */
package torvenix.pbackup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class Main
  {
  static Mainframe mainframe;
  static String[] args;
  /**
   * Set to 1 when a backup flag was given together with a file name; otherwise 0.
   */
  static int iCmdLineBackup;
  final static String extension = "pb1";
  static String pbackupDirectory;
  static ResourceBundle bundle;
  static String fileLoad = null;
  static Main main = new Main();

  public static void main(String[] args)
    throws Exception
    {
    Main.args = args;

    Main.bundle = ResourceBundle.getBundle("torvenix/pbackup/bundle");

    pbackupDirectory = System.getProperty("user.home") + File.separator + 
        ".pbackup" + File.separator;
    File dir = new File(pbackupDirectory);
    if (! dir.isDirectory())
      {
      // Only the last path level is created, and the log files below need this directory to exist.
      dir.mkdir();
      }

    // Unless DEBUG is set, output goes to log files.
    if (System.getProperty("DEBUG") == null)
      {
      // Each start truncates the previous logs, since FileOutputStream opens without append.
      PrintStream out = new PrintStream(
          new FileOutputStream(pbackupDirectory + "pbackup_out.txt"));
      System.setOut(out);
      PrintStream err = new PrintStream(
          new FileOutputStream(pbackupDirectory + "pbackup_err.txt"));
      System.setErr(err);
      }

    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    SwingUtilities.invokeLater(new Runnable()
      {
      @Override
      public void run()
        {
        try
          {
          createAndShowGUI();
          } catch (Exception e)
          {
          e.printStackTrace();
          }
        }
      });
    }

  /**
   * Removes only the first '&', so "&Open" becomes "Open".
   */
  static String getWidgetText(String key)
    {
    String value = bundle.getString(key);
    int ampPos = value.indexOf("&");
    if (ampPos < 0)
    {
      return value;
    }
    return value.substring(0,ampPos) + value.substring(ampPos+1);
    }
  
  /**
   * Returns the upper-cased character after the first '&' as an int, for example 'O' (79) for
   * "&Open". Returns 0 when there is no '&' or it is the last character.
   */
  static int getWidgetMnemonic(String key)
    {
    String value = bundle.getString(key);
    int ampPos = value.indexOf("&");
    if (ampPos < 0 || ampPos+1 >= value.length())
    {
      return 0;
    }
    return Character.toUpperCase(value.charAt(ampPos+1));
    }
  
  private static void createAndShowGUI()
    throws Exception
    {
    JFrame.setDefaultLookAndFeelDecorated(true);
    JDialog.setDefaultLookAndFeelDecorated(true);

    mainframe = new Mainframe();
    mainframe.setVisible(true);

    // The first backup flag sets iCmdLineBackup. A repeated flag, or any other argument, becomes
    // fileLoad if none is set yet, and later arguments are ignored. For "-BACKUP x.pb1 /backup"
    // the result is a backup of x.pb1.
    for (String arg : args)
      {
      // Command line can contain the file name to load, and the
      // /Backup flag to start a backup
      if (arg.equalsIgnoreCase("/backup") || arg.equalsIgnoreCase("-backup"))
        {
        if (iCmdLineBackup == 0)
          {
          iCmdLineBackup = 1;
          continue;
          }
        // a repeated flag is taken as the file name
        }
      if (fileLoad == null)
        {
        // this must be the file name
        fileLoad = arg;
        continue;
        }
      }

    if (fileLoad == null)
      {
      // no file to load, so no command line backup
      iCmdLineBackup = 0;
      } else
      {
      // Queued rather than called directly, so the file opens only after createAndShowGUI has
      // returned and the events already queued have run.
      SwingUtilities.invokeLater(new Runnable()
        {
        @Override
        public void run()
          {
          try
            {
            mainframe.backupDoc.fileOpen(fileLoad);
            } catch (Exception e)
            {
            e.printStackTrace();
            }
          }
        });
      }
    }
  }
