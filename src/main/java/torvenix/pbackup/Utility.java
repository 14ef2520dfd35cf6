package torvenix.pbackup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Static helpers shared by the document, the processor and the pages.
 */
class Utility
{
    /** Milliseconds from 1601-01-01 (Windows FILETIME origin) to 1970-01-01 UTC. */
    static final long FILETIME_EPOCH_MILLIS = 11644473600000L;

    /**
     * The two characters of a set or file number in a backup file name: 0 to 99 as two decimal
     * digits, 100 to 1035 as a letter A-Z followed by one base-36 digit ("A0" = 100, "ZZ" = 1035).
     */
    static String Extended_itoa(int value)
    {
        if (value < 100)
            return String.format("%02d", value);
        value -= 100;
        return "" + (char) ('A' + value / 36)
            + Character.toUpperCase(Character.forDigit(value % 36, 36));
    }

    /** The inverse of Extended_itoa, in either case. */
    static int Extended_atoi(String text)
    {
        char first = Character.toUpperCase(text.charAt(0));
        if (Character.isDigit(first))
            return Integer.parseInt(text);
        return 100 + (first - 'A') * 36 + Character.digit(text.charAt(1), 36);
    }

    /** "PBACKUP" is version 1, "PBACKnn" is version nn. */
    static int getVersion(String signature)
    {
        if ("PBACKUP".equals(signature))
            return 1;
        return Integer.parseInt(signature.substring(5));
    }

    /**
     * Reads a time of the older formats, a SYSTEMTIME of eight 16-bit values (year, month, day of
     * week, day, hour, minute, second, millisecond) in local time, and returns Java milliseconds.
     * All zero gives 0.
     */
    static long getMfcTime(ByteBuffer buffer)
    {
        int[] parts = new int[8];
        boolean isZero = true;
        for (int ix = 0; ix < parts.length; ix++)
        {
            parts[ix] = buffer.getShort();
            if (parts[ix] != 0)
                isZero = false;
        }
        if (isZero)
            return 0;
        Calendar calendar = new GregorianCalendar(parts[0], parts[1] - 1, parts[3], parts[4],
                parts[5], parts[6]);
        calendar.set(Calendar.MILLISECOND, parts[7]);
        return calendar.getTimeInMillis();
    }

    /** A Windows FILETIME (100 ns units since 1601-01-01 UTC) to Java milliseconds. */
    static long fileTimeToJavaTime(long fileTime)
    {
        return fileTime / 10000 - FILETIME_EPOCH_MILLIS;
    }

    /** Whether this machine's file names are case sensitive, as java.io.File compares them. */
    static boolean isCaseSensitive()
    {
        return !new File("a").equals(new File("A"));
    }

    static void startWaitCursor(Component component)
    {
        component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    static void stopWaitCursor(Component component)
    {
        component.setCursor(Cursor.getDefaultCursor());
    }

    /** Enables or disables the components directly inside a panel or toolbar. */
    static void setPaneEnabled(Container container, boolean isEnabled)
    {
        for (Component component : container.getComponents())
        {
            component.setEnabled(isEnabled);
        }
    }
}
