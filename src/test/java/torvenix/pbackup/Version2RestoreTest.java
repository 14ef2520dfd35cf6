/*
 * Builds a version 2 backup set by hand in little-endian bytes and restores its single file
 * through the window straight after start. The file's deflated data is split between two backup
 * files of the same name on disk1 and disk2, and a separate history file holds the deflated
 * directory entry pointing at it. The restore asks for each disk in turn, and the inflated result
 * must equal the original bytes.
 */
package torvenix.pbackup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.prefs.Preferences;
import java.util.zip.Deflater;

import org.junit.Test;

/** A restore, right after the start, from a version 2 backup set whose file goes on on the next disk. */
public class Version2RestoreTest
{
    /** A version 2 file: the 63-byte header (zero times), then the data. */
    static void write(File file, String name, int disk, int dirStart, byte[] data) throws Exception
    {
        // The header ends at 63: 8 bytes for the tag, 32 zero bytes, a 13-byte name, then the disk
        // short and two ints (8 + 32 + 13 + 2 + 4 + 4 = 63); the last int is the whole file
        // length.
        ByteBuffer buffer = ByteBuffer.allocate(63 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("PBACK02".getBytes(StandardCharsets.US_ASCII)).position(8 + 32);
        buffer.put(name.getBytes(StandardCharsets.US_ASCII)).position(8 + 32 + 13);
        buffer.putShort((short) disk).putInt(dirStart).putInt(63 + data.length).put(data);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), buffer.array());
    }

    /**
     * Compresses in one call into a buffer 100 bytes larger than the input and returns only the
     * bytes produced.
     */
    static byte[] deflate(byte[] data)
    {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        byte[] packed = new byte[data.length + 100];
        return Arrays.copyOf(packed, deflater.deflate(packed));
    }

    @Test
    public void fileContinuedOnTheNextDiskRestoresWhole() throws Exception
    {
        Preferences.userNodeForPackage(Main.class).clear();
        File root = new File("target/version2-test").getAbsoluteFile();
        BackupTest.delete(root);
        byte[] data = new byte[3000];
        // Random bytes barely compress, so the packed data stays well over the 1000 bytes kept on
        // disk 1; the fixed seed makes it the same every run.
        new Random(2).nextBytes(data);
        byte[] packed = deflate(data);
        // the backup file goes on under the same name on disk 2
        String name = "12010101.pb2";
        write(new File(root, "disk1/" + name), name, 1, 0, Arrays.copyOf(packed, 1000));
        write(new File(root, "disk2/" + name), name, 2, 0, Arrays.copyOfRange(packed, 1000, packed.length));

        // One 308-byte directory entry: the path in a 256-byte field, a stored time, an int, a
        // short, the 13-byte backup file name, then packed length, original length and offset 63,
        // where the data starts after the header.
        ByteBuffer entry = ByteBuffer.allocate(308).order(ByteOrder.LITTLE_ENDIAN);
        entry.put("C:\\data\\old.bin".getBytes(StandardCharsets.US_ASCII)).position(256);
        entry.putLong(130000000000000000L).putInt(0).putShort((short) 1);
        entry.put(name.getBytes(StandardCharsets.US_ASCII)).position(256 + 8 + 4 + 2 + 13);
        entry.putInt(packed.length).putInt(data.length).putInt(63);
        byte[] directory = deflate(entry.array());
        File hist = new File(root, "12010100.pb2");
        // The history file is disk 0, and its directory starts right after the header at 63.
        write(hist, hist.getName(), 0, 63, directory);

        Mainframe frame = Gui.start();
        // Used straight after start, with no set opened first.
        Gui.later(() -> frame.restoreBackupSetButton.doClick());
        Gui.chooseFile(hist);
        File target = new File(root, "restored");
        Gui.onEdt(() -> {
            frame.restoreTable.setRowSelectionInterval(0, 0);
            frame.restoreDestText.setText(target.getPath());
            frame.restoreOvwAlwaysRadio.setSelected(true);
            return null;
        });
        Gui.later(() -> frame.restoreStartButton.doClick());
        // The restore asks for disk 1, then for disk 2, where the packed data goes on.
        Gui.mount(new File(root, "disk1"));
        Gui.mount(new File(root, "disk2"));
        // Read after both mounts, once the worker has been started.
        Thread worker = frame.backupDoc.backupProcessor.thread;
        worker.join(20000);
        assertFalse(worker.isAlive());
        // The drive letter of C:\data\old.bin becomes a folder under the target.
        assertArrayEquals(data, Files.readAllBytes(new File(target, "C/data/old.bin").toPath()));
    }
}
