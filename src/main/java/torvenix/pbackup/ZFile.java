/*
 * Reads and writes a backup as a chain of compressed, optionally encrypted files that may span
 * several directories or removable disks. On output, Create or OpenOut prepares a file and a
 * Deflater. Compress and EndCompress then push data through InternalWrite, which deflates into the
 * shared pBuffer, optionally encrypts it with the header's AES cipher, and writes within a region
 * that Allocate reserves, grows or rolls over into the next numbered file. On input, OpenIn finds
 * the file for a disk number and checks the password against the header, and Decompress inflates,
 * following the set into the next file when one runs dry. CurrentPos, PreAllocEnd and Header are
 * shared by all these paths; Close truncates the reserved tail and writes the final length into
 * the header, and MountDisk asks the user for another path on the Swing event thread.
 */
package torvenix.pbackup;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JOptionPane;

public class ZFile
{
    /**
     * Created per stream by PrepareCompress and PrepareDecompress and ended by Close.
     */
    Deflater deflater;
    Inflater inflater;
    /**
     * The one work buffer shared by deflate output, cipher output and file reads; mainBuffer wraps
     * the same array, so channel reads and writes pass through it without copying.
     */
    byte[] pBuffer;
    int SizeBuffer;
    int PreAllocSize;
    /**
     * CurrentPos mirrors the channel position in the open file; PreAllocEnd is the end of the
     * region Allocate reserved with setLength, and InternalWrite never writes beyond it.
     */
    long CurrentPos, PreAllocEnd;
    String Path;
    File filePath;
    /**
     * FileNameV1 holds the previous file name when a version 2 header is followed into the next
     * file, so InternalOpenIn tries that name first; otherwise it is empty.
     */
    String FileName, FileNameV1;
    DiskHeader Header = new DiskHeader();
    boolean IsOpenIn, IsOpenOut;
    boolean IsFOpen, IsDeflating, IsInflating;
    boolean InflatEOF;
    /**
     * Space the next write may use, as computed by GetDiskStats after the freeSpace reserve and
     * the maxDirectorySize quota; it is clamped so it never goes negative.
     */
    long FreeBytesAvailableToCaller;
    long MaxFileLength;
    /**
     * DeleteWarned records that the user agreed to delete old set files; MayDelete lets DeleteDir
     * skip the prompt while that agreement applies.
     */
    boolean IsRemovable, MustCancel, IsError, DeleteWarned;
    String NewSignature;
    boolean MountMessageDone;
    /**
     * Running total of bytes written by InternalWrite across every file of the set, counted after
     * encryption.
     */
    long CompSize;
    File mainFile;
    RandomAccessFile mainRaFile;
    FileChannel mainChannel;
    ByteBuffer mainBuffer;
    /**
     * maxDirectorySize caps the bytes the set may occupy in one directory when positive; freeSpace
     * is a reserve subtracted from the volume's usable space.
     */
    long maxDirectorySize, freeSpace;
    /**
     * Another ZFile whose directory NewDisk refuses as the target for a new disk.
     */
    ZFile histZFile;
    /**
     * Remembered after a header check so later files and resetDecryption can rebuild the decrypt
     * cipher; it is set back to null when the cipher could not be set up.
     */
    char[] password;
    boolean passwordCheckOk;
    String FailReason;
    boolean MayDelete;
    /**
     * nCount returns how many bytes Decompress produced; InLeft counts stored bytes still to read
     * for the current stream.
     */
    int nCount;
    long InLeft;
    /**
     * These describe the last array handed to the inflater, so EndDecompress can hand unconsumed
     * bytes back to a reset inflater.
     */
    int inputStart, inputLength;
    byte[] inputData;

    /**
     * A zero argument picks a default: a preallocation step of 2048000 bytes and a 65536-byte
     * buffer. The buffer's ByteBuffer view is set to little-endian order.
     */
    public ZFile(int PreAllocSizeP, int SizeBufferP, long MaxFileLengthP)
    {
        if (PreAllocSizeP == 0)
            PreAllocSizeP = 2048000;
        if (SizeBufferP == 0)
            SizeBufferP = 65536;
        setMaxFileLength(MaxFileLengthP);
        IsOpenIn = false;
        IsOpenOut = false;

        IsFOpen = false;
        IsDeflating = false;
        IsInflating = false;
        InflatEOF = false;
        SizeBuffer = SizeBufferP;
        pBuffer = new byte[SizeBuffer];
        mainBuffer = ByteBuffer.wrap(pBuffer);
        mainBuffer.order( ByteOrder.LITTLE_ENDIAN );

        PreAllocSize = PreAllocSizeP;
        PreAllocEnd = 0;
        MustCancel = false;
        MountMessageDone = false;
        CompSize = 0;
    }

    /**
     * Zero or negative means the default limit, and anything below 2048 is raised to 2048: for
     * example, -5 becomes 2145435648 and 1000 becomes 2048.
     */
    void setMaxFileLength(long MaxFileLengthP)
    {
        if (MaxFileLengthP <= 0)
            MaxFileLengthP = 2145435648L;
        if (MaxFileLengthP < 2048)
            MaxFileLengthP = 2048;
        MaxFileLength = MaxFileLengthP;
    }

    String GetSignature()
    {
        return Header.getSignature();
    }

    /**
     * For an output file, cuts the reserved tail off at CurrentPos and rewrites the header with
     * the true length, then closes the channel. Truncating first keeps unused reserved space out
     * of the file. The flags are cleared so a later OpenIn or OpenOut starts fresh, and the result
     * reports whether FileClose succeeded.
     */
    boolean Close() throws IOException
    {
        boolean isClosed;
        boolean isOK = true;

        if (deflater != null)
        {
            deflater.end();
            IsDeflating = false;
        }

        if (IsFOpen && IsOpenOut)
        {
            try
            {
                mainRaFile.setLength(CurrentPos);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
            mainChannel.position(CurrentPos);
            if (isOK)
                UpdateLength();
        }

        if (inflater != null && isOK)
        {
            inflater.end();
            IsInflating = false;
        }

        if (IsFOpen)
        {
            isClosed = FileClose();
            if (!isClosed)
                isOK = false;
            IsFOpen = false;
        }

        IsOpenIn = false;
        IsOpenOut = false;
        return isOK;
    }

    /**
     * Starts a new set file; the signature defaults to PBACK04. For an encrypted set, a random IV
     * is drawn, an encrypt cipher is built from the password, and the encrypted word PBACKUP is
     * stored in the header so a reader can test a password before reading data. InternalCreate
     * then names, opens and heads the file, and PrepareCompress readies the deflater. Any cipher
     * failure is rethrown as an IOException.
     */
    boolean Create(String PathP, String FileNameP, long TimeFullP, long TimeIncrP, short DiskNumbP, boolean NewDiskP, String pNewSignature, short FileNumP,
            int attributes, char[] passwordP)
            throws IOException
    {
        if (pNewSignature == null)
            NewSignature = "PBACK04";
        else
            NewSignature = pNewSignature;

        Header.setSignature(NewSignature, false);
        MustCancel = false;
        DeleteWarned = false;
        Path = PathP;
        filePath = new File(Path);
        FileName = FileNameP;
        Header.DiskNum = DiskNumbP;
        Header.TimeFull = TimeFullP;
        Header.TimeIncr = TimeIncrP;
        Header.FileNum = FileNumP;
        Header.attributes = attributes;
        // The writer does not keep the password; later files of the set reuse
        // Header.encryptCipher.
        password = null;

        // bit 0 of the attributes marks an encrypted backup
        if ((Header.attributes & DiskHeader.ENCRYPTED) != 0)
        {
            try
            {
                Header.algorithmName = "AES/CBC/PKCS5Padding";
                Random random = new SecureRandom();
                random.nextBytes(Header.initializationVector);
                Header.encryptCipher = createCipher(passwordP, Cipher.ENCRYPT_MODE);

                byte[] clearBytes = "PBACKUP".getBytes("US-ASCII");
                Header.pbackupEncrypted = Header.encryptCipher.doFinal(clearBytes);
                // doFinal has reset the cipher, so the first data chunk starts a fresh chain from
                // the same IV.
                Header.encryptCipherInUse = false;

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                throw new IOException(ex);
            }
        }

        boolean isOK = InternalCreate(NewDiskP);
        if (isOK)
            isOK = PrepareCompress();

        return isOK;
    }

    /**
     * Builds the file name from the first six characters of FileName, Extended_itoa of FileNum and
     * .pb2. It optionally verifies or switches the disk, then opens the file, reserves space and
     * writes a fresh header, leaving CurrentPos just past the header. Allocate reenters it with
     * FileNum already advanced whenever a file fills.
     */
    private boolean InternalCreate(boolean NewDiskP)
            throws IOException
    {
        boolean isOK = true;

        // Sequence numbers above 1035 are reported to the user as an error.
        if (Header.FileNum > 1035)
        {
            Main.mainframe.backupDoc.LogMessageBox(Main.bundle.getString("MSG0017"), BackupDoc.MESSAGE_OPTION, JOptionPane.ERROR_MESSAGE, true);
            isOK = false;
        }
        if (isOK)
        {
            String aSeqNum = Utility.Extended_itoa(Header.FileNum);
            FileName = String.format("%s%s.pb2", FileName.substring(0, 6), aSeqNum);
        }
        // On a numbered disk that is being reused, the directory must hold files of this set and
        // the DISK marker for the current disk number. Each failed check shows the wrong-disk
        // dialog and retries with the path the user picks, and a cancel ends the loop with isOK
        // false.
        if (!NewDiskP && Header.DiskNum != 0)
        {
            while (isOK)
            {
                String[] list;
                FilenameFilter filter;
                String tempFn = String.format("%s??.pb2", FileName.substring(0, 6));
                filter = new WildCardFileNameFilter(tempFn, false);
                list = filePath.list(filter);
                isOK = (list != null);

                if (list == null || list.length == 0)
                {
                    System.err.println("Wrong Disk, " + filePath.getAbsolutePath() + ", " + tempFn + " list:" + list);
                    isOK = MountDisk(Main.bundle.getString("MountDisk_wrongdisk"), (short) 0);
                    continue;
                }

                String DummyName = String.format("DISK%04d", Header.DiskNum);
                filter = new WildCardFileNameFilter(DummyName, false);
                list = filePath.list(filter);
                isOK = (list != null);
                if (list == null || list.length == 0)
                {
                    System.err.println("Wrong Disk, " + filePath.getAbsolutePath() + ", " + DummyName + " list:" + list);
                    isOK = MountDisk(Main.bundle.getString("MountDisk_wrongdisk"), (short) 0);
                    continue;
                }

                GetDiskStats();

                filter = new WildCardFileNameFilter(FileName, false);
                list = filePath.list(filter);
                // Stays on this disk unless the target file is missing and not even a header would
                // fit; in that case a new disk is requested.
                if ((list == null || list.length == 0) && FreeBytesAvailableToCaller < Header.getSize())
                {
                    NewDiskP = true;
                }
                break;
            }
        }

        // DiskNum is advanced before NewDisk, so NewDisk compares existing markers against the
        // disk about to be used.
        if (NewDiskP)
        {
            Header.DiskNum++;
            isOK = NewDisk();
        }

        // The marker name is built after any increment, so it carries the new disk number: disk 3
        // gives DISK0003.
        String DummyName = String.format("DISK%04d", Header.DiskNum);
        PreAllocEnd = 0;
        CurrentPos = 0;
        if (isOK)
        {
            mainFile = new File(Path, FileName);
            // An existing file of that name is reused in place; because CurrentPos is 0, the
            // header write below overwrites its start.
            mainRaFile = new RandomAccessFile(mainFile, "rw");
            mainChannel = mainRaFile.getChannel();
        }

        if (isOK)
        {
            IsFOpen = true;
            IsOpenOut = true;
            // Allocate may itself move on to a file on a new disk through InternalCreate when free
            // space is short.
            isOK = Allocate();
        }

        if (isOK)
        {
            // The signature is set again, this time with true. DirStart and FileSize start at 0
            // and are filled in later by UpdateDir and UpdateLength.
            Header.setSignature(NewSignature, true);
            Header.BkupFileName = FileName;
            Header.DirStart = 0;
            Header.FileSize = 0;
            isOK = WriteHeader();
        }

        if (isOK)
        {
            CurrentPos = Header.getSize();
            // Only numbered disks get an empty DISK marker file, and only when the disk was just
            // started, so later files on the same disk rely on the existing marker.
            if (Header.DiskNum != 0)
            {
                if (NewDiskP)
                {
                    File dummyFile = new File(Path, DummyName);
                    RandomAccessFile dummyRaFile = new RandomAccessFile(dummyFile, "rw");
                    dummyRaFile.close();
                }
            }
        }

        return isOK;
    }

    /**
     * Serialises the header into a buffer of DiskHeader.maxSize bytes and writes it at the
     * channel's current position, so callers must position the channel at 0 first. CurrentPos is
     * not changed.
     */
    boolean WriteHeader() throws IOException
    {
        boolean isOK = true;

        ByteBuffer buffer = ByteBuffer.allocate(DiskHeader.maxSize);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        Header.toBuffer(buffer);
        buffer.flip();
        mainChannel.write(buffer);
        return isOK;
    }

    /**
     * Parses the header from up to maxSize bytes at the current position; a read of zero or fewer
     * bytes fails, and a stored FileSize of 0 is replaced by the real file length. For an
     * encrypted set with keepCipher false, a decrypt cipher is built from passwordP or the
     * remembered password and must turn the stored token back into PBACKUP. With keepCipher true,
     * no cipher is made here. On success, the channel and CurrentPos move just past the header.
     */
    boolean ReadHeader(char[] passwordP, boolean keepCipher) throws IOException
    {
        boolean isOK = true;
        int nCount;
        ByteBuffer buffer = ByteBuffer.allocate(DiskHeader.maxSize);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.limit(DiskHeader.maxSize);
        nCount = mainChannel.read(buffer);

        if (isOK && nCount <= 0)
            isOK = false;

        passwordCheckOk = true;
        if (isOK)
        {
            buffer.flip();
            Header.fromBuffer(buffer, keepCipher);

            if (Header.FileSize == 0)
                Header.FileSize = mainFile.length();

            if (((Header.attributes & DiskHeader.ENCRYPTED) != 0) && !keepCipher)
            {
                try
                {
                    // passwordCheckOk stays false only when no password is available or the cipher
                    // step throws; InternalOpenIn then stops instead of asking for another disk.
                    passwordCheckOk = false;
                    if (passwordP == null && password != null)
                        passwordP = password.clone();

                    if (passwordP == null)
                    {
                        Header.decryptCipher = null;
                        isOK = false;
                    }
                    if (isOK)
                    {
                        Header.decryptCipher = createCipher(passwordP, Cipher.DECRYPT_MODE);

                        byte[] clearBytes = Header.decryptCipher.doFinal(Header.pbackupEncrypted);
                        String clearStr = new String(clearBytes, "US-ASCII");
                        if (!"PBACKUP".equals(clearStr))
                        {
                            Header.decryptCipher = null;
                            isOK = false;
                        }
                        Header.decryptCipherInUse = false;
                        // The password is kept for later files, and it is cleared again below if
                        // the cipher was dropped because the token did not match.
                        password = passwordP.clone();
                        passwordCheckOk = true;
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    Header.decryptCipher = null;
                    isOK = false;
                }
                if (Header.decryptCipher == null)
                    password = null;
            }

            CurrentPos = Header.getSize();
            mainChannel.position(CurrentPos);
        }

        return isOK;
    }

    /**
     * The key is the MD5 digest of the password encoded as UTF-16LE, so it is always 16 bytes,
     * which gives AES-128 for the default AES/CBC/PKCS5Padding. The key algorithm is the name
     * before the first slash. The IV comes from the header, so this must run after the header's IV
     * has been set or read.
     */
    Cipher createCipher(char[] passwordP, int mode) throws GeneralSecurityException, UnsupportedEncodingException
    {
        MessageDigest digester = MessageDigest.getInstance("MD5");
        byte[] passwordBytes = new String(passwordP).getBytes("UTF-16LE");
        byte[] passwordDigest = digester.digest(passwordBytes);
        int slashPoint = Header.algorithmName.indexOf('/');
        String algorithmOnly;
        if (slashPoint != -1)
            algorithmOnly = Header.algorithmName.substring(0, slashPoint);
        else
            algorithmOnly = Header.algorithmName;
        SecretKeySpec keySpec = new SecretKeySpec(passwordDigest, algorithmOnly);
        IvParameterSpec ivSpec = new IvParameterSpec(Header.initializationVector);
        Cipher cipher = Cipher.getInstance(Header.algorithmName);
        cipher.init(mode, keySpec, ivSpec);
        return cipher;
    }

    /**
     * Reopens an existing set file to append to it: it reserves space, reads the header using the
     * remembered password, then moves to the stored FileSize so new data follows the old. The new
     * TimeIncr is held only in memory until the header is rewritten, for example by UpdateLength
     * at Close.
     */
    boolean OpenOut(String PathP, String FileNameP, long TimeIncrP)
            throws IOException
    {
        boolean isOK = true;

        MustCancel = false;
        Path = PathP;
        filePath = new File(Path);
        FileName = FileNameP;

        PreAllocEnd = 0;
        mainFile = new File(Path, FileName);
        mainRaFile = new RandomAccessFile(mainFile, "rw");
        mainChannel = mainRaFile.getChannel();

        CurrentPos = 0;

        if (isOK)
        {
            IsOpenOut = true;
            IsFOpen = true;
            isOK = Allocate();
        }

        if (isOK)
            isOK = ReadHeader(null, false);

        if (isOK)
        {
            Header.TimeIncr = TimeIncrP; /* Save in header at close */
            mainChannel.position(Header.FileSize);
            CurrentPos = Header.FileSize;
            isOK = PrepareCompress();
        }

        return isOK;
    }

    /**
     * A repeat call for the file already open for input returns at once and keeps the current
     * position and inflater state; a different name closes the old file first. InternalOpenIn then
     * finds the file whose header carries the wanted disk number, and PrepareDecompress supplies a
     * fresh inflater.
     */
    boolean OpenIn(String PathP, String FileNameP, short DiskNum, char[] passwordP) throws IOException
    {
        boolean isOK = true;

        MustCancel = false;

        if (this.IsOpenIn)
        {
            if (FileNameP.equals(FileName))
                return isOK;
            this.Close();
        }

        Path = PathP;
        filePath = new File(Path);
        FileName = FileNameP;

        PreAllocEnd = 0;

        isOK = InternalOpenIn(DiskNum, false, passwordP);
        if (isOK)
            isOK = PrepareDecompress();

        return isOK;
    }

    /**
     * Loops until the opened header reports DiskNum, starting from the sentinel -1 so at least one
     * attempt is made. With checkNext true it is following the set into the next file: the current
     * cipher is kept, and after the first mismatch the disk number is bumped once and FileNameV1
     * is tried first. Each mismatch asks the user to mount the disk, and a cancel returns false.
     */
    boolean InternalOpenIn(short DiskNum, boolean checkNext, char[] passwordP) throws IOException
    {
        boolean isOK = true;
        boolean checkV1 = false;
        boolean keepCipher = checkNext;

        passwordCheckOk = true;
        if (IsFOpen)
            isOK = FileClose();

        IsFOpen = false;
        Header.DiskNum = -1;

        while (isOK && Header.DiskNum != DiskNum)
        {
            if (Path.length() != 0)
            {
                isOK = false;
                if (checkV1 && FileNameV1.length() > 0)
                {
                    mainFile = new File(Path, FileNameV1);
                    try
                    {
                        mainRaFile = new RandomAccessFile(mainFile, "r");
                        mainChannel = mainRaFile.getChannel();
                        isOK = true;
                    }
                    catch (FileNotFoundException ex)
                    {
                        isOK = false;
                    }
                }
                if (!isOK)
                {
                    mainFile = new File(Path, FileName);
                    try
                    {
                        mainRaFile = new RandomAccessFile(mainFile, "r");
                        mainChannel = mainRaFile.getChannel();
                        isOK = true;
                    }
                    catch (FileNotFoundException ex)
                    {
                        isOK = false;
                    }
                }
            }
            else
                isOK = false;

            if (isOK)
            {
                IsOpenIn = true;
                IsFOpen = true;
                isOK = ReadHeader(passwordP, keepCipher);
                if (!isOK)
                {
                    IsFOpen = false;
                    IsOpenIn = false;
                    FileClose();
                }
            }

            // A request for disk 0 accepts any readable header.
            if (Header.DiskNum != -1 && DiskNum == 0)
                break;

            // After a failed password check the loop ends with isOK false rather than prompting
            // for another disk.
            if (passwordCheckOk && Header.DiskNum != DiskNum)
            {
                if (IsFOpen)
                    isOK = FileClose();
                IsFOpen = false;
                if (checkNext)
                {
                    DiskNum++;
                    checkNext = false;
                    checkV1 = true;
                }
                if (DiskNum == 0)
                    isOK = MountDisk(Main.bundle.getString("MSG0031"), DiskNum);
                else
                    isOK = MountDisk(Main.bundle.getString("MSG0032"), DiskNum);
            }
        }

        return isOK;
    }

    /**
     * Keeps CurrentPos and the channel in step; Decompress and InternalWrite use CurrentPos to
     * know how much file is left or reserved.
     */
    void Seek(long Pos)
            throws IOException
    {
        CurrentPos = Pos;
        mainChannel.position(CurrentPos);
    }

    /**
     * Creates the directory if needed, then sets FreeBytesAvailableToCaller to the usable space
     * minus the freeSpace reserve, capped by what maxDirectorySize still allows for files named
     * like the set. Example: 10 GB usable, a 1 GB reserve, a 5 GB quota and 3 GB of set files give
     * 2 GB. A negative result becomes 0, and false means the directory could not be made or
     * listed.
     */
    boolean GetDiskStats()
    {
        boolean isOK = true;

        FreeBytesAvailableToCaller = 0;
        if (!filePath.isDirectory())
        {
            isOK = filePath.mkdirs();
        }
        if (isOK)
        {
            FreeBytesAvailableToCaller = filePath.getUsableSpace();
            FreeBytesAvailableToCaller -= freeSpace;

            if (maxDirectorySize > 0)
            {
                File[] fileList;
                String tempFn = String.format("%s??.pb2", FileName.substring(0, 6));
                FilenameFilter filter = new WildCardFileNameFilter(tempFn, false);
                fileList = filePath.listFiles(filter);
                isOK = (fileList != null);
                if (isOK)
                {
                    long spaceUsed = 0;
                    for (File file1 : fileList)
                    {
                        spaceUsed += file1.length();
                    }
                    long spaceLeft = maxDirectorySize - spaceUsed;
                    if (FreeBytesAvailableToCaller > spaceLeft)
                    {
                        FreeBytesAvailableToCaller = spaceLeft;
                    }
                }
            }
            if (FreeBytesAvailableToCaller < 0)
            {
                FreeBytesAvailableToCaller = 0;
            }
        }

        return isOK;
    }

    /**
     * Finds a directory for the next disk, prompting until one passes or the user cancels. From
     * disk 2 on, a directory already holding set files must carry exactly one DISK marker not
     * lower than the new disk number. Old set files and markers are then deleted after
     * confirmation, the directory of histZFile is refused, and at least 1024 free bytes are
     * required. Each failure shows FailReason in the mount dialog.
     */
    boolean NewDisk()
    {
        String SavePath = Path;

        boolean isOK = true;

        // GetDiskStats runs once; if it fails, the mount dialog is shown once and its answer
        // becomes isOK whichever way it goes.
        do
        {
            isOK = GetDiskStats();
        }
        while ((isOK || (isOK = MountDisk("")))
        && !isOK);

        while (isOK)
        {
            String BkupFileName = FileName.substring(0, 6);
            BkupFileName = BkupFileName + "??.pb2";

            if (Header.DiskNum > 1)
            {

                String[] list;
                FilenameFilter filter = new WildCardFileNameFilter(BkupFileName, false);
                list = filePath.list(filter);
                if (list != null && list.length > 0)
                {

                    filter = new WildCardFileNameFilter("DISK????", false);
                    list = filePath.list(filter);
                    isOK = (list != null);
                    if (list == null || list.length == 0)
                    {
                        System.err.println("Wrong Disk, " + filePath.getAbsolutePath() + ", DISK????, list:" + list);
                        isOK = MountDisk(Main.bundle.getString("MountDisk_wrongdisk"));
                        continue;
                    }

                    String temp = list[0].substring(4);
                    int ThisDskNum = Integer.parseInt(temp);
                    // Example: when the new disk is number 4, a lone DISK0003 marks an earlier
                    // disk and is rejected, while DISK0004 or DISK0007 passes.
                    if (ThisDskNum < Header.DiskNum || list.length > 1 || !isOK)
                    {
                        isOK = MountDisk(Main.bundle.getString("MSG0020"));
                        continue;
                    }

                }
            }

            if (!isOK)
            {
                continue;
            }

            // No new confirmation is needed only when the user already agreed and the path is
            // still the one in use when NewDisk began.
            MayDelete = false;
            if (DeleteWarned && Path.equals(SavePath))
            {
                MayDelete = true;
            }

            // Ensure directory exists
            if (!filePath.isDirectory())
            {
                isOK = filePath.mkdirs();
                if (!isOK)
                    FailReason = String.format(Main.bundle.getString("MSG0021"), Path);
            }

            if (filePath.equals(histZFile.filePath))
            {
                isOK = false;
                FailReason = String.format(Main.bundle.getString("MSG0073"), Path);
            }

            if (isOK)
            {
                isOK = DeleteDir(Path);
            }

            if (isOK)
            {
                isOK = GetDiskStats();
            }

            if (isOK && FreeBytesAvailableToCaller < 1024)
            {
                FailReason = Main.bundle.getString("MSG0024");
                isOK = false;
            }
            if (isOK)
                break;
            isOK = MountDisk(FailReason);
        }

        return isOK;
    }

    /**
     * Disk number 0 makes the dialog show the header's disk number.
     */
    boolean MountDisk(String pMsg)
    {
        return MountDisk(pMsg, (short) 0);
    }

    /**
     * Shows the mount dialog on the Swing event thread. It runs directly when already on that
     * thread; otherwise it waits with invokeAndWait and retries after an interruption. If the
     * dialog throws, waiting stops and the last value of isOK is returned. On confirmation the
     * dialog also replaces Path and filePath on this object.
     */
    boolean MountDisk(String pMsg, short DiskNum)
    {
        boolean isOK = true;
        MountMessageDone = true;

        LocalMount localMount = new LocalMount();
        localMount.pMsg = pMsg;
        localMount.DiskNum = DiskNum;
        if (EventQueue.isDispatchThread())
        {
            localMount.run();
        }
        else
        {
            boolean done = false;
            while (!done)
            {
                try
                {
                    EventQueue.invokeAndWait(localMount);
                    done = true;
                }
                catch (InterruptedException ex)
                {
                    ex.printStackTrace();
                }
                catch (InvocationTargetException ie)
                {
                    ie.printStackTrace();
                    done = true;
                }
            }
        }
        isOK = localMount.isOK;
        return isOK;
    }

    /**
     * Carries the message and disk number into the event thread and isOK back out. run repeats the
     * dialog until the user confirms an absolute path that GetDiskStats accepts, or cancels.
     */
    class LocalMount implements Runnable
    {

        boolean isOK = true;
        String pMsg;
        short DiskNum;
        boolean mounted = false;
        boolean done = false;

        @Override
        public void run()
        {
            MountDlg dialog = new MountDlg(Main.mainframe, true);

            // A disk number of 0 or less after this substitution leaves the disk label blank.
            if (DiskNum == 0)
                DiskNum = Header.DiskNum;

            while (isOK && !mounted)
            {
                dialog.diskNumberLabel.setText(String.valueOf(DiskNum));
                if (DiskNum <= 0)
                {
                    dialog.diskNumberLabel.setText("");
                }
                if (pMsg == null)
                {
                    pMsg = "";
                }
                dialog.messageLabel.setText("<html>" + pMsg);
                dialog.pathNameText.setText(Path);
                dialog.pack();
                dialog.setVisible(true);
                isOK = (dialog.response == MountDlg.OK);
                if (isOK)
                {
                    Path = dialog.pathNameText.getText().trim();
                    filePath = new File(Path);
                    mounted = GetDiskStats();
                    if (!filePath.isAbsolute())
                        mounted = false;
                }
            }
        }
    }

    /**
     * Deletes files matching ????????.pb2, then DISK markers; the markers are tried only if the
     * first pass succeeded.
     */
    boolean DeleteDir(String path)
    {
        boolean isOK;
        String Pattern = "????????.pb2";

        isOK = DeleteDir(path, Pattern);
        if (isOK)
        {
            Pattern = "DISK????";
            isOK = DeleteDir(path, Pattern);
        }
        return isOK;
    }

    /**
     * Deletes each non-directory file matching Pattern, asking via CheckFile before deleting.
     * Files are made writable first so read-only copies can go. The first refusal or failed delete
     * stops further deletions and sets FailReason, and an unlistable directory fails with its own
     * message.
     */
    boolean DeleteDir(String path, String Pattern)
    {
        File ff = new File(path);
        File[] fileList;
        FilenameFilter filter = new WildCardFileNameFilter(Pattern, false);
        fileList = ff.listFiles(filter);
        boolean isOK = (fileList != null);
        if (!isOK)
        {
            FailReason = String.format(Main.bundle.getString("MSG0025"), path);
            return isOK;
        }


        for (File file1 : fileList)
        {
            if (isOK && !file1.isDirectory())
            {
                isOK = CheckFile(path);
                if (isOK)
                {
                    file1.setWritable(true, false);
                    isOK = file1.delete();
                    if (!isOK)
                        FailReason = String.format(Main.bundle.getString("MSG0027"), file1.getAbsolutePath());
                }
            }
        }
        return isOK;
    }

    /**
     * A response of 0 is taken as consent and sets MayDelete and DeleteWarned, so later files, and
     * NewDisk on the same path, skip the question.
     */
    boolean CheckFile(String path)
    {
        if (MayDelete)
        {
            return true;
        }

        String msg = String.format(Main.bundle.getString("MSG0028"), path);

        int Resp = 0;

        Resp = Main.mainframe.backupDoc.LogMessageBox(msg, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, true);
        if (Resp == 0)
        {
            MayDelete = true;
            DeleteWarned = true;
            return true;
        }

        return false;
    }

    /**
     * Rewrites the header at offset 0 with FileSize set to CurrentPos, then returns the channel to
     * CurrentPos. It is skipped for header versions below 4 and when nothing lies past the header.
     */
    private boolean UpdateLength() throws IOException
    {
        boolean isOK = true;
        if (Header.version < 4)
        {
            return true;
        }

        if (CurrentPos > Header.getSize())
        {
            mainChannel.position(0);
            Header.FileSize = CurrentPos;

            isOK = WriteHeader();
            if (isOK)
            {
                mainChannel.position(CurrentPos);
            }
        }
        return isOK;
    }

    /**
     * Records CurrentPos as the directory start in the header. The test uses >=, so an empty data
     * area still gets a DirStart. The channel is restored afterwards so writing continues at the
     * same place.
     */
    boolean UpdateDir() throws IOException
    {
        boolean isOK = true;

        if (Header.version < 4)
        {
            return true;
        }
        if (CurrentPos >= Header.getSize())
        {
            mainChannel.position(0);
            Header.DirStart = CurrentPos;

            isOK = WriteHeader();
            if (isOK)
            {
                mainChannel.position(CurrentPos);
            }
        }
        return isOK;
    }

    /**
     * Reserves space past the current length or moves to another file. With fewer than 1024 free
     * bytes, it closes this file and creates the next one on a new disk; at the length limit, it
     * creates the next file, on this disk if there is room. Otherwise the length is rounded up to
     * 1024-byte clusters and the reservation grows in PreAllocSize steps, capped by free space and
     * the limit. Example: length 5000 rounds to 5120, PreAllocEnd reaches 2048000, and the extra
     * of 2042880 is cut to 1000000 free, giving 1005120.
     */
    private boolean Allocate() throws IOException
    {
        boolean isOK = true;
        long Length, Clusters, ExtraAlloc, SpaceTaken;

        int ClusterSize = 1024;

        Length = mainChannel.size();

        isOK = GetDiskStats();

        if (isOK)
        {
            long LengthLimit = MaxFileLength;
            // Version 2 headers keep this lower cap even when MaxFileLength is larger.
            if (Header.version == 2 && LengthLimit > 2145435648L)
            {
                LengthLimit = 2145435648L;
            }
            if (FreeBytesAvailableToCaller < 1024)
            {
                UpdateLength();
                isOK = FileClose();
                IsFOpen = false;
                if (isOK)
                {
                    Header.FileNum++;
                    isOK = InternalCreate(true);
                }
            }
            else
            {
                if (Length >= LengthLimit)
                {
                    if (isOK)
                    {
                        UpdateLength();
                        isOK = FileClose();
                        IsFOpen = false;
                    }
                    if (isOK)
                    {
                        Header.FileNum++;
                        isOK = InternalCreate(false);
                    }
                }
                else
                {
                    Clusters = Length / ClusterSize;
                    SpaceTaken = Clusters * ClusterSize;
                    if (SpaceTaken < Length)
                    {
                        SpaceTaken += ClusterSize;
                    }
                    PreAllocEnd = 0;
                    // Finds the first multiple of PreAllocSize above SpaceTaken; an exact multiple
                    // moves on to the next one, so 2048000 becomes 4096000.
                    while (SpaceTaken >= PreAllocEnd)
                    {
                        PreAllocEnd += PreAllocSize;
                    }
                    ExtraAlloc = PreAllocEnd - SpaceTaken;
                    if (FreeBytesAvailableToCaller < ExtraAlloc)
                    {
                        ExtraAlloc = FreeBytesAvailableToCaller;
                    }
                    PreAllocEnd = SpaceTaken + ExtraAlloc;
                    if (PreAllocEnd > LengthLimit)
                    {
                        PreAllocEnd = LengthLimit;
                    }
                    try
                    {
                        mainRaFile.setLength(PreAllocEnd);
                    }
                    catch (IOException io)
                    {
                        io.printStackTrace();
                    }
                    // setLength may move the file pointer when it shrinks the file, so the
                    // position is set back to CurrentPos.
                    mainChannel.position(CurrentPos);
                }
            }
        }

        return isOK;
    }

    /**
     * Starts a new deflate stream. If the encrypt cipher still has an open chain from the previous
     * stream, doFinal resets it, so each stream begins a fresh CBC chain from the header's IV.
     */
    boolean PrepareCompress()
            throws IOException
    {
        boolean isOK = true;

        deflater = new Deflater();
        IsDeflating = true;
        if ((Header.attributes & DiskHeader.ENCRYPTED) != 0)
        {
            try
            {
                if (Header.encryptCipherInUse)
                {
                    Header.encryptCipher.doFinal();
                    Header.encryptCipherInUse = false;
                }
            }
            catch (Exception ex)
            {
                throw new IOException(ex);
            }
        }

        return isOK;
    }

    /**
     * Mirror of PrepareCompress for reading: a fresh inflater, a cleared end flag, and a reset of
     * any open decrypt chain.
     */
    boolean PrepareDecompress()
            throws IOException
    {
        boolean isOK = true;

        inflater = new Inflater();

        InflatEOF = false;
        if ((Header.attributes & DiskHeader.ENCRYPTED) != 0)
        {
            try
            {
                if (Header.decryptCipherInUse)
                {
                    Header.decryptCipher.doFinal();
                    Header.decryptCipherInUse = false;
                }
            }
            catch (Exception ex)
            {
                throw new IOException(ex);
            }
        }

        return isOK;
    }

    /**
     * Feeds nCount bytes to the deflater and writes whatever compressed output is ready; some data
     * may stay inside the deflater until EndCompress.
     */
    boolean Compress(byte[] lpBuf, int nCount)
            throws IOException, PBackupException
    {
        boolean isOK = InternalWrite(lpBuf, nCount, false);
        return isOK;
    }

    /**
     * Fills up to nCount bytes of lpBuf from offset and leaves the count actually produced in
     * this.nCount. InLeft is the number of stored bytes left for this stream and decides when the
     * cipher is finalised. Input is read in SizeBuffer chunks; when the current file runs dry, the
     * next numbered file is opened and the same cipher and inflater carry on. Once the stream
     * ends, InflatEOF makes further calls return 0 bytes until EndDecompress.
     */
    boolean Decompress(byte[] lpBuf, int offset, int nCount, long InLeft)
            throws DataFormatException, IOException, GeneralSecurityException
    {
        boolean isOK = true;
        int ReadSize, numBytes, nRead, availOut;
        long availInFile;
        boolean isFinal;
        byte[] dataIn;
        this.nCount = nCount;
        this.InLeft = InLeft;

        isFinal = false;

        if (InflatEOF)
        {
            this.nCount = 0;
            return true; // Normal Exit
        }

        // While IsInflating is false, the inflater is given input before the first inflate call.
        availOut = this.nCount;
        while (availOut > 0 && isOK)
        {
            if (IsInflating)
            {
                numBytes = inflater.inflate(lpBuf, offset, availOut);
                offset += numBytes;
                availOut -= numBytes;
            }
            if (inflater.finished())
            {
                break;
            }
            while (isOK && inflater.needsInput())
            {

                // Example: with SizeBuffer 65536 and InLeft 40000, the whole remainder is read and
                // decrypted with doFinal. If only 10000 bytes remain in this file, the read
                // shrinks to 10000 and uses update, and the other 30000 come from the next file.
                if (this.InLeft <= SizeBuffer)
                {
                    ReadSize = (int) this.InLeft;
                    isFinal = true;
                }
                else
                {
                    ReadSize = SizeBuffer;
                }

                availInFile = Header.FileSize - CurrentPos;
                if (availInFile < ReadSize) //new disk needed, probably
                {
                    ReadSize = (int) availInFile;
                    isFinal = false;
                }

                if (ReadSize == 0)
                {
                    nRead = 0;
                }
                else
                {
                    mainBuffer.clear();
                    mainBuffer.limit(ReadSize);
                    nRead = mainChannel.read(mainBuffer);
                    if (nRead < 0)
                        nRead = 0;
                }
                if (isOK && nRead == 0)
                {
                    // we've probably run out of storage, so open the next file
                    boolean isDirOverflow = (Header.attributes & DiskHeader.DIR_OVERFLOW) != 0;
                    // For a version 2 header the old name is kept, and InternalOpenIn tries it
                    // first on the next disk.
                    if (Header.version == 2)
                        FileNameV1 = FileName;
                    else
                        FileNameV1 = "";
                    Header.FileNum++;
                    /* No need to advance disk number here, taken care of in InternalOpenin */
                    String aSeqNum = Utility.Extended_itoa(Header.FileNum);
                    FileName = String.format("%s%s.pb2", FileName.substring(0, 6), aSeqNum);
                    // checkNext true keeps the header's cipher, so decryption continues its chain
                    // across the file boundary.
                    isOK = InternalOpenIn(Header.DiskNum, true, null);
                    // an overflowing directory ends with the first file that lacks the flag
                    if (isOK && isDirOverflow && (Header.attributes & DiskHeader.DIR_OVERFLOW) == 0)
                        this.InLeft = Header.FileSize - CurrentPos;
                }
                if (nRead > 0)
                {
                    CurrentPos += nRead;
                    if ((Header.attributes & DiskHeader.ENCRYPTED) != 0)
                    {
                        if (isFinal)
                        {
                            // Only the stream's last chunk goes through doFinal, which also
                            // removes the padding; earlier chunks use update.
                            dataIn = Header.decryptCipher.doFinal(pBuffer, 0, nRead);
                            Header.decryptCipherInUse = false;
                        }
                        else
                        {
                            dataIn = Header.decryptCipher.update(pBuffer, 0, nRead);
                            Header.decryptCipherInUse = true;
                        }
                        // an input too short for a block may give none
                        if (dataIn == null)
                        {
                            dataIn = new byte[0];
                        }
                        inflater.setInput(dataIn);
                        inputData = dataIn;
                        inputLength = dataIn.length;
                    }
                    else
                    {
                        inflater.setInput(pBuffer, 0, nRead);
                        inputData = pBuffer;
                        inputLength = nRead;
                    }
                    inputStart = 0;
                    this.InLeft -= nRead;
                }
            }

            IsInflating = true;
        }

        // availOut now holds the unfilled part, so asking for 8192 with 192 unfilled leaves nCount
        // at 8000.
        this.nCount -= availOut;

        if (inflater.finished())
        {
            InflatEOF = true;
        }

        return isOK;
    }

    /**
     * Abandons the current stream: any open decrypt chain is closed by doFinal, and if that
     * throws, the cipher is rebuilt from the remembered password. The inflater is reset, and
     * IsInflating false makes the next Decompress load input before inflating.
     */
    void resetDecryption() throws GeneralSecurityException, UnsupportedEncodingException
    {
        if (Header.decryptCipherInUse)
        {
            try
            {
                Header.decryptCipher.doFinal();
                Header.decryptCipherInUse = false;
            }
            catch (Exception ex)
            {
                Logger.getLogger(ZFile.class.getName()).log(Level.SEVERE, null, ex);
                Header.decryptCipher = createCipher(password, Cipher.DECRYPT_MODE);
            }
        }
        IsInflating = false;
        inflater.reset();
    }

    /**
     * Prepares for the next stream after one ends. Bytes the inflater received past the end of the
     * finished stream belong to the next one and are handed back from inputData: inputStart 0,
     * inputLength 65536 and 1000 remaining give newStart 64536. Clearing InflatEOF lets Decompress
     * run again.
     */
    void EndDecompress()
    {
        IsInflating = false;
        int bytesRemaining = inflater.getRemaining();
        inflater.reset();
        if (bytesRemaining > 0)
        {
            int newStart = inputStart + inputLength - bytesRemaining;
            inflater.setInput(inputData, newStart, bytesRemaining);
            inputStart = newStart;
            inputLength = bytesRemaining;
            IsInflating = true;
        }
        InflatEOF = false;
    }

    /**
     * Runs the deflater while it still has input, or until it finishes when isFinished is set, so
     * partial output can stay buffered between calls. Each deflated chunk is optionally encrypted,
     * with doFinal only for the last chunk of a finished stream, and then written in pieces
     * bounded by PreAllocEnd. When the reserved region is used up, Allocate grows it or opens a
     * new file for the rest. A short channel write raises PBackupException.
     */
    private boolean InternalWrite(byte[] lpBuf, int nCount, boolean isFinished)
            throws IOException, PBackupException
    {
        boolean isOK = true;
        int byteCount;
        byte cryptData[];

        if (lpBuf != null && nCount > 0)
            deflater.setInput(lpBuf, 0, nCount);
        if (isFinished)
            deflater.finish();

        while (isOK && (isFinished || !deflater.needsInput())
                && !deflater.finished())
        {
            mainBuffer.clear();
            // leaves room for the block that the cipher's padding may add
            byteCount = deflater.deflate(pBuffer, 0, SizeBuffer - 16);
            cryptData = null;

            if ((Header.attributes & DiskHeader.ENCRYPTED) != 0)
            {
                if (isFinished && deflater.finished())
                {
                    try
                    {
                        cryptData = Header.encryptCipher.doFinal(pBuffer, 0, byteCount);
                        Header.encryptCipherInUse = false;
                    }
                    catch (Exception ex)
                    {
                        throw new IOException(ex);
                    }
                }
                else
                {
                    cryptData = Header.encryptCipher.update(pBuffer, 0, byteCount);
                    Header.encryptCipherInUse = true;
                }

                if (cryptData == null)
                {
                    cryptData = new byte[0];
                }

                byteCount = cryptData.length;
                // The encrypted bytes replace the deflated ones in pBuffer, so mainBuffer writes
                // them from position 0.
                System.arraycopy(cryptData, 0, pBuffer, 0, byteCount);
            }

            while (byteCount > 0 && isOK)
            {
                int OutLeng;

                long DiskLeft = PreAllocEnd - CurrentPos;
                // Only an exactly full region triggers Allocate, since each piece is clipped to
                // DiskLeft.
                if (DiskLeft == 0)
                {
                    isOK = Allocate();
                    DiskLeft = PreAllocEnd - CurrentPos;
                }

                if (isOK)
                {
                    OutLeng = byteCount;
                    if (OutLeng > DiskLeft)
                    {
                        OutLeng = (int) DiskLeft;
                    }

                    // mainBuffer's position carries over between pieces, so after a split the next
                    // write resumes where the last one stopped: if 3000 of 5000 bytes fit, the
                    // other 2000 follow in the new space.
                    mainBuffer.limit(mainBuffer.position() + OutLeng);
                    int bytesWritten = mainChannel.write(mainBuffer);
                    if (bytesWritten != OutLeng)
                    {
                        throw new PBackupException(Main.bundle.getString("MSG0039"));
                    }


                    CurrentPos += OutLeng;
                    CompSize += OutLeng;
                    byteCount -= OutLeng;
                }
            } // while(isOK && byteCount > 0){
        } // while(isOK && !deflater.finished()){
        return isOK;
    }

    /**
     * Flushes the deflater with finish and writes the tail, which also closes the encrypt chain,
     * then resets the deflater for another stream. Without an output file open, only the reset
     * happens.
     */
    boolean EndCompress()
            throws IOException, PBackupException
    {
        boolean isOK = true;
        if (IsOpenOut)
        {
            isOK = InternalWrite(null, 0, true);
        }
        if (isOK)
        {
            deflater.reset();
            IsDeflating = false;
        }
        return isOK;
    }

    short GetDiskNum()
    {
        return Header.DiskNum;
    }

    short GetFileNum()
    {
        return Header.FileNum;
    }

    /**
     * Also overwrites FileName with the name stored in the header, so the next file's name is
     * derived from it.
     */
    String GetFileName()
    {
        FileName = Header.BkupFileName;
        return FileName;
    }

    String GetPath()
    {
        return Path;
    }

    long GetCurrentPos()
    {
        return CurrentPos;
    }

    long GetDirPos()
    {
        return Header.DirStart;
    }

    long GetFileLength()
    {
        return Header.FileSize;
    }

    /**
     * The bytes given to the inflater but not yet consumed, such as data following a finished
     * stream.
     */
    int inflateRemaining()
    {
        return inflater.getRemaining();
    }

    /**
     * Closes only the channel; callers clear IsFOpen themselves.
     */
    boolean FileClose()
            throws IOException
    {
        boolean isOK = true;

        mainChannel.close();
        return isOK;
    }

    /**
     * Create, OpenOut and OpenIn reset MustCancel to false.
     */
    void Cancel()
    {
        MustCancel = true;
    }
}
