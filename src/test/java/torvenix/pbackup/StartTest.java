/*
 * Starts the window with two recent files stored in preferences, then checks that it has four tabs
 * and that the File menu lists both files in MRU0, MRU1 order.
 */
package torvenix.pbackup;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JMenuItem;

import org.junit.Test;

public class StartTest
{
    @Test
    public void startOpensWindowWithTabsAndRecentFiles() throws Exception
    {
        Preferences prefs = Preferences.userNodeForPackage(Main.class);
        prefs.clear();
        prefs.put("MRU0", "/data/first.pb1");
        prefs.put("MRU1", "/data/second.pb1");

        Mainframe frame = Gui.start();

        assertEquals(4, (int) Gui.onEdt(() -> frame.tabbedPane.getTabCount()));
        List<String> items = Gui.onEdt(() -> {
            List<String> texts = new ArrayList<String>();
            for (int ix = 0; ix < frame.menuFile.getItemCount(); ix++)
            {
                JMenuItem item = frame.menuFile.getItem(ix);
                // getItem gives null for separators, and only items ending in .pb1 are counted as
                // recent files.
                if (item != null && item.getText().endsWith(".pb1"))
                    texts.add(item.getText());
            }
            return texts;
        });
        assertEquals(List.of("/data/first.pb1", "/data/second.pb1"), items);
    }
}
