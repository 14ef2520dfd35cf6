package torvenix.pbackup;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Font;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.MenuElement;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/*
 * BackupView.java - general view handling
 *
 * BackupView routes update hints to the View page handlers
 *
 */
class BackupView
{
    // Instance variables
    Mainframe mainframe;
    BackupPage backupPage;
    RestorePage restorePage;
    ProgressPage progressPage;
    OptionsPage optionsPage;

    /**
     * Update hint codes. Any other value, such as the 0 BackupPage passes, takes the default
     * branch and refreshes every page.
     */
    static final int HINT_START = 1;
    static final int HINT_STOP = 2;
    static final int HINT_PROG = 3;
    static final int HINT_DIRCHG = 4;
    static final int HINT_OPEN = 5;
    static final int HINT_DIR_REFRESH = 6;
    static final int HINT_INVOKELATER = 7;

    // Constructor
    BackupView(
        Mainframe mainframe
    )
    {
        this.mainframe = mainframe;

        mainframe.backupView = this;

        // BackupPage's constructor stores itself in backupPage. LocalUpdate.run uses all four page
        // fields, so they must be set before the first update.
        new BackupPage( this, mainframe );
        new OptionsPage( this, mainframe );
        new RestorePage( this, mainframe );
        new ProgressPage( this, mainframe );

    }

    // Handle update events
    volatile int hint = -99;
    long updateCounterMillis = 0;
    static final long updateIntervalMillis = 200;

    void onUpdate( int Hints)
    {
        LocalUpdate localUpdate = new LocalUpdate();
        localUpdate.hint = Hints;

        // Some hints can be handled on whatever thread and don't always need to get to the event queue
        if ( Hints == HINT_INVOKELATER )
        {
            hint = Hints;
            EventQueue.invokeLater(localUpdate);
            return;
        }

        // If the EDT thread call me directly, do the work
        if ( EventQueue.isDispatchThread() )
        {
            hint = Hints;
            localUpdate.run();
            return;
        }

        // Events handled below are not called every time.  There
        // may be several calls, but only one makes it through to the event queue.

        // This hint can come fast and furious, so only process it
        // once every 200 milliseconds (1/5 second)
        if ( Hints == HINT_PROG )
        {
            // A progress update is queued only when none is pending and at least 200 ms have
            // passed since the last one. For example, after a call at t=0 is queued, calls before
            // t=200 are dropped.
            if ( hint == -99 )
            {
                long now = System.currentTimeMillis();
                if ( now < updateCounterMillis )
                    return;
                updateCounterMillis = now + updateIntervalMillis;
                hint = Hints;
                EventQueue.invokeLater(localUpdate);
            }
            return;
        }

        // These are one at a time events (or  low enought rate
        // that they don't need throttling.  Execute them one
        // at a time blocking the main thread for the shortest
        // time possible.
        hint = Hints;
        // Interruption retries the wait. An exception thrown inside run is logged and not retried.
        boolean done = false;
        while ( !done )
        {
            try
            {
                EventQueue.invokeAndWait(localUpdate);
                done = true;
            }
            catch (InterruptedException ex)
            {
                // Keep trying
                ex.printStackTrace();
            }

            catch (InvocationTargetException ie)
            {
                ie.printStackTrace();
                done = true;
            }
        }
    }

    class LocalUpdate implements Runnable
    {
        // this update's own hint, which a later call cannot overwrite while it waits in the queue
        int hint;

        @Override
        public void run()
        {
            switch ( hint )
            {
            case HINT_START:
            case HINT_STOP:
            {
                // set active page to Progress
                int activePage = mainframe.tabbedPane.getSelectedIndex();

                if ( activePage != Mainframe.PROGRESS_TAB_ID )
                    mainframe.tabbedPane.setSelectedIndex(Mainframe.PROGRESS_TAB_ID);

                backupPage.onUpdate( hint );
                restorePage.onUpdate( hint );
                setEnabled();

                // drop through

            }
            // START and STOP fall through to here, so the progress page is refreshed for them as
            // well.
            case HINT_PROG:
                progressPage.onUpdate( hint );
                break;

            case HINT_DIRCHG:
                restorePage.onUpdate( hint );
                setEnabled();
                break;

            case HINT_OPEN:
            {
                // set active page to Backup setup
                int selectedIndex = mainframe.tabbedPane.getSelectedIndex();
                // Opening a document leaves the user on the current tab unless it is the Progress
                // tab.
                if ( selectedIndex == Mainframe.PROGRESS_TAB_ID )
                    mainframe.tabbedPane.setSelectedIndex( Mainframe.BACKUP_TAB_ID );
                backupPage.onUpdate( hint );
                setEnabled();
                break;
            }

            default:
                backupPage.onUpdate( hint );
                optionsPage.onUpdate( hint );
                restorePage.onUpdate( hint );
                progressPage.onUpdate( hint );
                setEnabled();
                break;
            }

            BackupView.this.hint = -99;
        }
    }

    // Button enable

    void setEnabled()
    {

        boolean IsIdle
            =
            (
                !mainframe.backupDoc.backupProcessor.m_IsBkupInProg &&
                !mainframe.backupDoc.backupProcessor.m_IsRestInProg );

        setMenuEnabled(mainframe.menuBar, IsIdle);

        // Don't allow incremental backup's for an incompatible file system.
        // We need to make sure that the new backup file is compatible with
        // existing backup sets.  So the same filesystem (case sensitive or
        // insensitive) needs to be used for the files being backed up.

        // Case is significant if the backup has that attribute set.
        boolean lastBackupCaseSensitive
            = (mainframe.backupDoc.backupProcessor.pHistFile.Header.attributes &
               DiskHeader.CASE_SENSITIVE) != 0;
        boolean userTargetCaseSensitive = mainframe.backupDoc.isCaseSensitive;
        boolean isConsistent = userTargetCaseSensitive == lastBackupCaseSensitive;
        // Characters 6 and 7 of the history file name must be "00" for incremental to be allowed.
        // A shorter name, such as the empty one of a new document, is not the default set.
        boolean isDefault = mainframe.backupDoc.m_HistFileName.length() >= 8 && "00".equals
            (mainframe.backupDoc.m_HistFileName.substring(6, 8));
        mainframe.backupIncrementalRadio.setEnabled
            (
                IsIdle
                &&
                (mainframe.backupDoc.m_LastFull != 0 ) &&
                isConsistent &&
                isDefault);

        mainframe.backupFullRadio.setEnabled( IsIdle );
        // If incremental was selected but is now disabled, the document and the radios are
        // switched to full so they stay in agreement.
        if ( !mainframe.backupIncrementalRadio.isEnabled()
             &&
             mainframe.backupFullRadio.isEnabled()
             &&
             mainframe.backupIncrementalRadio.isSelected() )
        {
            mainframe.backupDoc.
                m_BkupType = BackupDoc.BACKUP_FULL;
            mainframe.backupFullRadio.setSelected( true );
        }
        Utility.setPaneEnabled( mainframe.backupPanel, IsIdle );
        Utility.setPaneEnabled( mainframe.checkBoxPanel, IsIdle );
        mainframe.backupListText.setEnabled( IsIdle );

        // The Start button needs a non-blank path and a non-blank file list. While a job runs, it
        // keeps whatever state it had.
        if ( IsIdle )
        {
            mainframe.backupStartButton.setEnabled
                (mainframe.backupDoc.m_BkupPath.trim().length() > 0 && mainframe.backupDoc.m_BkupList.trim().length() > 0 );
        }

        Utility.setPaneEnabled( mainframe.optionsPanel, IsIdle );
        mainframe.optionRememberPasswordCheck.setEnabled( mainframe.backupDoc.isEncrypted && IsIdle );

        Utility.setPaneEnabled( mainframe.restorePanel, IsIdle );
        Utility.setPaneEnabled( mainframe.restoreOverwritePanel,IsIdle );
        Utility.setPaneEnabled( mainframe.toolBar,IsIdle );

        mainframe.progressInterruptButton.setEnabled(!IsIdle);


    }

    // traverse the menubar components to set enabled
    void setMenuEnabled( MenuElement me, boolean IsIdle)
    {
        // Only leaf items change state. Menus that have children stay enabled, so they can still
        // open.
        MenuElement[] subElements = me.getSubElements();
        if ( subElements.length > 0 )
        {
            for ( MenuElement subMe : subElements )
            {
                setMenuEnabled(subMe, IsIdle);
            }
        }
        else
        {
            Component component = me.getComponent();
            component.setEnabled(IsIdle);
        }
    }

    // Callable member functions

    // Call the FontChooser
    void onFont()
    {
        FontChooser fontChooser = new FontChooser( mainframe, true);
        Font font = mainframe.getSelectedFont();
        int style = font.getStyle();
        int size = font.getSize();
        String name = font.getFamily();
        SimpleAttributeSet att = new SimpleAttributeSet();
        StyleConstants.setFontFamily(att,name);
        StyleConstants.setFontSize(att,size);
        StyleConstants.setBold(att,(style & Font.BOLD) != 0);
        StyleConstants.setItalic(att, (style & Font.ITALIC) != 0);
        StyleConstants.setForeground(att,Color.BLACK);
        fontChooser.setAttributes(att);
        fontChooser.enableOptions( true, true, false, false, false, false,false);
        fontChooser.setVisible( true);
        if ( fontChooser.getOption() == javax.swing.JOptionPane.OK_OPTION )
        {
            AttributeSet currentAtt = fontChooser.getAttributes();
            final String newName = StyleConstants.getFontFamily( currentAtt);
            final int newSize = StyleConstants.getFontSize( currentAtt);
            boolean newItalic = StyleConstants.isItalic( currentAtt);
            boolean newBold = StyleConstants.isBold( currentAtt);
            // The style is rebuilt from the flags. For example, bold plus italic gives Font.BOLD |
            // Font.ITALIC = 3.
            int newStyle = Font.PLAIN;
            if ( newItalic )
                newStyle |= Font.ITALIC;
            if ( newBold )
                newStyle |= Font.BOLD;
            // Preferences are written and the window repacked only when the name, style or size
            // actually changed.
            if ( !newName.equals(name) || newStyle != style || newSize != size )
            {
                Preferences prefs = Preferences.userNodeForPackage(Main.class);
                prefs.put("fontName", newName);
                prefs.putInt("fontStyle", newStyle);
                prefs.putInt("fontSize", newSize );

                mainframe.setCustomFonts();
                mainframe.pack();
            }
        }
    }

    // Recurse through components to set font for all components
    void deepSetFont  ( Component comp, Font newFont )
    {
        comp.setFont(newFont);
        if (comp instanceof Container)
        {
            Container cont = (Container) comp;
            Component[] comps = cont.getComponents();
            for (Component subcomp : comps)
            {
                deepSetFont(subcomp, newFont);
            }
        }
        // Every menu sub-element is cast to Component here, so it must be one.
        if (comp instanceof MenuElement)
        {
            MenuElement cont = (MenuElement) comp;
            MenuElement[] comps = cont.getSubElements();
            for ( MenuElement subcomp : comps)
            {
                deepSetFont((Component) subcomp,newFont);
            }
        }
        // A titled border's font is separate from the panel's font and has to be set on its own.
        if ( comp instanceof JPanel )
        {
            JPanel jPanel = (JPanel)comp;
            Border border = jPanel.getBorder();
            if ( border instanceof TitledBorder)
            {
                TitledBorder titledBorder = (TitledBorder)border;
                titledBorder.setTitleFont( newFont );
            }
        }
    }

    // Onhelp->Documentation
    void
    onHelpDocumentation()
    {
        try
        {
            // The help location is derived from where this resource lives. For example,
            // "file:/opt/pb/torvenix/pbackup/bundle.properties" becomes "file:/opt/pb".
            // "jar:file:/opt/pb/pb.jar!/torvenix/pbackup/bundle.properties" becomes
            // "file:/opt/pb/pb.jar!" after the cut, then "file:/opt/pb" once "jar:" and the text
            // from the last '/' are dropped.
            String startPlace = "torvenix/pbackup/bundle.properties";
            URL url = ClassLoader.getSystemResource(startPlace);
            String location = url.toString();
            location = location.substring(0,location.length()-startPlace.length()-1);
            if ( location.startsWith("jar:") )
            {
                location = location.substring(4);
                int end = location.lastIndexOf('/');
                location = location.substring(0,end);
            }
            location += "/doc/summary.html";

            Desktop desktop = Desktop.getDesktop();
            URI uri = new URI(location);
            desktop.browse(uri);
        }
        catch( Exception ex )
        {
            // Any failure here, including a resource that is not found, ends in an error dialog
            // rather than propagating.
            ex.printStackTrace();
            JOptionPane.showMessageDialog(mainframe,
                                          ex.toString(),
                                          Main.bundle.getString("Main_title"),
                                          JOptionPane.ERROR_MESSAGE);
        }

    }

}
