/*
 * Checks helpers that need no window: the wildcard filter that picks files, the two-character
 * backup file numbers, and two conversions of stored times to Java milliseconds.
 */
package torvenix.pbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.Test;

/** The rules under the backup jobs: wildcards, backup file numbers and stored times. */
public class RulesTest
{
    @Test
    public void wildCardsMatchAsTheBackupExpects()
    {
        // A pattern must match the whole name, and each ? exactly one character; with false as the
        // second argument case is ignored and + and parentheses are literal, while with true *.TXT
        // rejects a.txt but *.* still takes a name with no dot.
        assertTrue(new WildCardFileNameFilter("*.txt", false).accept(null, "a.txt"));
        assertFalse(new WildCardFileNameFilter("*.txt", false).accept(null, "a.txt.bak"));
        assertTrue(new WildCardFileNameFilter("1217??.pb2", false).accept(null, "1217A0.pb2"));
        assertFalse(new WildCardFileNameFilter("1217??.pb2", false).accept(null, "12170.pb2"));
        assertTrue(new WildCardFileNameFilter("*.*", true).accept(null, "README"));
        assertTrue(new WildCardFileNameFilter("a+b(1).TXT", false).accept(null, "A+B(1).txt"));
        assertFalse(new WildCardFileNameFilter("*.TXT", true).accept(null, "a.txt"));
    }

    @Test
    public void backupFileNumbersGoPast99WithLetters()
    {
        // Past 99 the first character is a letter that picks a block of 36 numbers and the second
        // is a digit or letter inside it: 135 = 100 + 35 is AZ, 136 starts B0, and 1035 = 100 + 25
        // * 36 + 35 is ZZ.
        int[] numbers = {0, 99, 100, 135, 136, 1035};
        String[] names = {"00", "99", "A0", "AZ", "B0", "ZZ"};
        for (int ix = 0; ix < numbers.length; ix++)
        {
            assertEquals(names[ix], Utility.Extended_itoa(numbers[ix]));
            assertEquals(numbers[ix], Utility.Extended_atoi(names[ix]));
            // Parsing ignores case.
            assertEquals(numbers[ix], Utility.Extended_atoi(names[ix].toLowerCase()));
        }
    }

    @Test
    public void olderTimesConvertToJavaTime()
    {
        ByteBuffer buffer = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
        // Eight little-endian shorts: year, month, a third value the expected time does not use,
        // then day, hour, minute, second and milliseconds.
        for (int value : new int[] {2011, 12, 1, 19, 10, 20, 30, 400})
            buffer.putShort((short) value);
        buffer.flip();
        long expected = LocalDateTime.of(2011, 12, 19, 10, 20, 30, 400000000)
            .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(expected, Utility.getMfcTime(buffer));
        // An all-zero stored time converts to 0.
        assertEquals(0, Utility.getMfcTime(ByteBuffer.allocate(16)));

        // This count is Java time zero, and each millisecond adds 10000 to it.
        assertEquals(0, Utility.fileTimeToJavaTime(116444736000000000L));
        assertEquals(1324290030400L, Utility.fileTimeToJavaTime(116444736000000000L + 1324290030400L * 10000));
    }
}
