/*
 * Holds one file's record in a backup directory and converts it between the on-disk layouts of
 * format versions 1 to 4, a live file, and the in-memory form. setSignature must run first,
 * because getSize and fromBuffer branch on the version it sets. fromBuffer brings older entries to
 * version 4 conventions ('/' separators, Java times, octal permission bits), and toBuffer always
 * writes that layout. fromFile fills an entry from a real file, and setFileAttributes applies its
 * time and permissions to a restored file. Static command-process fields are shared by every
 * entry; ReaderThread drains their output and endCmd shuts them down under the syncCmd lock.
 */
package torvenix.pbackup;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class DirEntry implements Cloneable
  {
  /**
   * Format version of the layout last read; set by setSignature and used as the index into sizeOf.
   */
  int version;

// A struct defined the backup directory in files.
  short   ActionFlags;

// Bits defined for ActionFlags
  static final short ActionMustRest = 1;
  static final short ActionExclude  = 2;
  static final short ActionFound    = 4;

  String FileName;
  long   UpdTime;
/*
 * Versions 3 and below store a Windows file time, version 4 stores
 * Java time.
 */
  int     FileAttributes;

/*
 * These are read from the file, so they must match
 * Microsoft's definitions
 */
  static final int   FILE_ATTRIBUTE_READONLY = 0x01;
  static final int   FILE_ATTRIBUTE_HIDDEN = 0x02;
  static final int   FILE_ATTRIBUTE_DIRECTORY = 0x10;

/*
 * Attribute bits kept in FileAttributes
 */
  static final int   IS_DIRECTORY     = 040000;
  /**
   * Together with IS_DIRECTORY these are octal values. The low nine bits follow the Unix
   * owner/group/other read-write-execute layout and the three bits above them mark type and hidden
   * state, so one int holds all of them. fromBuffer and fromFile set only the USER_* bits among
   * the nine.
   */
  static final int   IS_FILE          = 020000;
  static final int   IS_HIDDEN        = 010000;
  static final int   USER_READ        = 02000;
  static final int   USER_WRITE       = 01000;
  static final int   USER_EXECUTE     = 0400;
  static final int   GROUP_READ       = 0100;
  static final int   GROUP_WRITE      = 040;
  static final int   GROUP_EXECUTE    = 020;
  static final int   OTHER_READ       = 04;
  static final int   OTHER_WRITE      = 02;
  static final int   OTHER_EXECUTE    = 01;
  short   DiskNum;

  /**
   * Assign through setBkupFileName so that bkupFileNum stays in step with the name.
   */
  private String BkupFileName;
/*
 * Versions 2 and below store the name as 12 US-ASCII characters,
 * later versions as 12 UTF-16LE characters.
 */
  long    CompSize;
  long    UncompSize;
  long    Start;

  /**
   * Derived from BkupFileName; DirEntryComparator sorts and groups entries by it.
   */
  short bkupFileNum;

  /**
   * Indexed by version. A version 1 or 2 entry is 256+8+4+2+13+12+13 = 308 bytes and a version 3
   * entry is 520+8+4+2+26+24+26 = 610, the same as fromBuffer consumes.
   */
  final int[] sizeOf = {0, 308, 308, 610, 64064};

  /**
   * Sets the backup file name and takes the backup file number
   * from characters 6 to 8 of it.
   */
  void setBkupFileName(String newName)
    {
    BkupFileName = newName;
    // Throws StringIndexOutOfBoundsException for names shorter than 8 characters. The two
    // characters at indexes 6 and 7 go to Utility.Extended_atoi, and the result is narrowed to a
    // short.
    bkupFileNum = (short) Utility.Extended_atoi(BkupFileName.substring(6, 8));
    }

  String getBkupFileName()
    {
    return BkupFileName;
    }

  int getSize()
    {
    // Fixed record size for versions 1 to 3. Index 0 gives 0, and a version above 4 throws
    // ArrayIndexOutOfBoundsException.
    return sizeOf[version];
    }

  @Override
  public DirEntry clone()
    {
    Object ret = null;
    try
      {
      // Shallow copy: the clone copies every primitive field and shares the same immutable String
      // objects.
      ret = super.clone();
      } catch (CloneNotSupportedException ex)
      {
      ex.printStackTrace();
      }
    return (DirEntry) ret;
    }
 
  void setSignature(String signature)
    {
    // The bare signature means version 1. Otherwise the text after the fifth character is parsed,
    // so "PBACK03" gives 3 and a non-numeric tail throws NumberFormatException.
    if ("PBACKUP".equals(signature))
      {
      version = 1;
      } else
      {
      version = Integer.parseInt(signature.substring(5));
      }
    }

  void toBuffer(ByteBuffer buffer)
    throws UnsupportedEncodingException
    {
    byte[] bytes;
    // Writes the version 4 layout whatever version was read. The name's UTF-16LE byte count goes
    // first as a short, then the bytes, so "a/b" is written as 6 followed by six bytes.
    bytes = FileName.getBytes("UTF-16LE");
    short length = (short) bytes.length;
    buffer.putShort(length);
    buffer.put(bytes);
    
    // Written unconverted, so UpdTime must already be Java time, which is how fromBuffer leaves it
    // for older versions.
    buffer.putLong(UpdTime);
      
    buffer.putInt(FileAttributes);
      
    buffer.putShort(DiskNum);
      
    // There is no length prefix here. fromBuffer reads a fixed 26 bytes, so the entry reads back
    // correctly only when BkupFileName is 12 characters (24 bytes plus the 2-byte terminator).
    bytes = BkupFileName.getBytes("UTF-16LE");
    buffer.put(bytes);

    // Terminating null character of the backup file name
    buffer.putShort((short) 0);
    buffer.putLong(CompSize);
    buffer.putLong(UncompSize);
    buffer.putLong(Start);
    }

  void fromBuffer(ByteBuffer buffer)
    throws UnsupportedEncodingException
    {
    byte[] bytes;
    if (version <= 2)
      {
      // Versions 1 and 2 hold the name in a fixed 256-byte NUL-padded field, and only the bytes
      // before the first NUL are kept.
      bytes = new byte[256];
      buffer.get(bytes);
      int ix = 0;
      while (ix < bytes.length && bytes[ix] != 0)
        {
        ix++;
        }
      FileName = new String(bytes, 0, ix, "US-ASCII");

      } else if (version <= 3)
      {
      bytes = new byte[520];
      buffer.get(bytes);
      int ix = 0;
      // Steps two bytes at a time so the scan stays on UTF-16 unit boundaries. It stops at the
      // first 0x0000 unit and not at a lone zero byte such as the high byte of 'A' (0x41 0x00).
      while (ix < bytes.length
          && (bytes[ix] != 0 || bytes[ix + 1] != 0))
        {
        ix += 2;
        }
      FileName = new String(bytes, 0, ix, "UTF-16LE");
      } else
      {
      // Version 4 carries an explicit byte count, as written by toBuffer.
      short length = buffer.getShort();
      bytes = new byte[length];
      buffer.get(bytes);
      FileName = new String(bytes, "UTF-16LE");
      }
    if (version < 4)
      {
      // Older versions used backslash separators; converting them gives the same '/' form that
      // fromFile produces.
      FileName = FileName.replace('\\', '/');
      }
      
    UpdTime = buffer.getLong();
    // Long.MIN_VALUE passes through unconverted as a marker value.
    if (version <= 3 && UpdTime != Long.MIN_VALUE)
      {
      UpdTime = Utility.fileTimeToJavaTime(UpdTime);
      }
      
    FileAttributes = buffer.getInt();
    if (version <= 3)
      {
      // Windows bits are mapped onto the internal bits: read-only gives read and execute,
      // otherwise read, write and execute. For example, 0x11 (a read-only directory) becomes
      // USER_READ | USER_EXECUTE | IS_DIRECTORY, octal 042400.
      int windowsAttributes = FileAttributes;
      FileAttributes = 0;
      if ((windowsAttributes & DirEntry.FILE_ATTRIBUTE_READONLY) != 0)
        {
        FileAttributes |= USER_READ | USER_EXECUTE;
        } else
        {
        FileAttributes |= USER_READ | USER_WRITE | USER_EXECUTE;
        }
      if ((windowsAttributes & DirEntry.FILE_ATTRIBUTE_HIDDEN) != 0)
        {
        FileAttributes |= IS_HIDDEN ;
        }
      if ((windowsAttributes & DirEntry.FILE_ATTRIBUTE_DIRECTORY) != 0)
        {
        FileAttributes |= DirEntry.IS_DIRECTORY;
        } else
        {
        FileAttributes |= DirEntry.IS_FILE;
        }
      }
      
    DiskNum = buffer.getShort();

    // The 13th byte in versions 1 and 2, or the last two bytes later, hold the terminator and are
    // dropped, leaving 12 characters.
    if (version <= 2)
      {
      bytes = new byte[13];
      buffer.get(bytes);
      BkupFileName = new String(bytes, 0, 12, "US-ASCII");
      } else
      {
      bytes = new byte[26];
      buffer.get(bytes);
      BkupFileName = new String(bytes, 0, 24, "UTF-16LE");
      }
    // Passed through the setter again so that bkupFileNum is derived from the name just read.
    setBkupFileName(BkupFileName);
      
    if (version <= 2)
      {
      // Versions 1 and 2 store 32-bit values, which getInt sign-extends into the long fields.
      CompSize = buffer.getInt();
        
      UncompSize = buffer.getInt();
        
      Start = buffer.getInt();
      } else
      {
      CompSize = buffer.getLong();
      UncompSize = buffer.getLong();
      Start = buffer.getLong();
      }
    // Padding after Start is 13 bytes in versions 1 and 2, 26 in version 3 and none in version 4,
    // which brings the totals to the sizes in sizeOf.
    if (version <= 2)
      {
      // Skip the unused trailing bytes
      bytes = new byte[13];
      buffer.get(bytes);
      } else if (version == 3)
      {
      bytes = new byte[26];
      buffer.get(bytes);
      }
    }

  void fromFile(java.io.File file)
    {
    // DiskNum, BkupFileName, CompSize, Start and ActionFlags keep whatever values they already
    // had.
    FileName = file.getAbsolutePath();
    if (java.io.File.separatorChar != '/')
      {
      FileName = FileName.replace(java.io.File.separatorChar, '/');
      }

    UpdTime = file.lastModified();

    FileAttributes = 0;
    if (file.isDirectory())
      {
      FileAttributes |= IS_DIRECTORY;
      // Directories get size 0. For a missing file, File.length and lastModified both return 0.
      UncompSize = 0;
      } else
      {
      UncompSize = file.length();
      }
    if (file.isFile())   FileAttributes |= IS_FILE;
    if (file.isHidden()) FileAttributes |= IS_HIDDEN;
    // Only owner permissions are recorded; the group and other bits stay clear.
    if (file.canRead())   FileAttributes |= USER_READ;
    if (file.canWrite())  FileAttributes |= USER_WRITE;
    if (file.canExecute())  FileAttributes |= USER_EXECUTE;
    }
    
  /**
   * Shared by all entries and all threads; endCmd changes cmdProcess and cmdSpooler only while it
   * holds syncCmd.
   */
  static java.lang.Process cmdProcess = null;
  static PrintStream cmdSpooler = null;
  static BufferedReader cmdReader = null;
  static Object syncCmd = new Object();

  boolean setFileAttributes(java.io.File file)
    {
    boolean isOK = true;
    // Each step is attempted even after an earlier one fails, and the result is false if any of
    // them failed.
    if (! file.setLastModified(UpdTime))
        {
        isOK = false;
        }
            
      // The second argument true limits each change to the owner, matching the USER_* bits that
      // fromFile records.
      if (! file.setReadable((FileAttributes & DirEntry.USER_READ) != 0, 
          true))
        {
        isOK = false;
        }
      if (! file.setWritable((FileAttributes & DirEntry.USER_WRITE) != 0,
          true))
        {
        isOK = false;
        }
      if (! file.setExecutable((FileAttributes & DirEntry.USER_EXECUTE) != 0,
          true))
        {
        isOK = false;
        }
      // The hidden flag is applied only where the separator is a backslash, through the dos
      // attribute view; this method never clears it.
      if (java.io.File.separatorChar == '\\' &&
          (FileAttributes & DirEntry.IS_HIDDEN) != 0)
        {
        try
          {
          java.nio.file.Files.setAttribute(file.getAbsoluteFile().toPath(),
              "dos:hidden", Boolean.TRUE);
          } catch (IOException io)
          {
          io.printStackTrace();
          isOK = false;
          } catch (java.nio.file.InvalidPathException ip)
          {
          ip.printStackTrace();
          isOK = false;
          }
        }
      return isOK;
      }

    /**
     * Copies the command's output to System.out in chunks of up to 256 characters until read
     * returns -1. It then closes cmdReader and clears the shared field; an IOException ends the
     * copy with a stack trace.
     */
    class ReaderThread extends Thread
      {
      @Override
        public void run()
          {
          try
            {
            char[] inBuffer = new char[256];
            int inLeng = 1;
            while (inLeng >= 0)
              {
              inLeng = cmdReader.read(inBuffer);
              if (inLeng > 0)
                {
                System.out.print(new String(inBuffer, 0, inLeng));
                }
              }
            cmdReader.close();
            cmdReader = null;
            } catch (IOException io)
            {
            io.printStackTrace();
            }
          }
      }
    
    /**
     * Asks a running command to quit by sending "exit" and closing its input; it does not wait for
     * the process to end.
     */
    static void endCmd()
      {
      synchronized(syncCmd)
        {
        try
          {
          if (cmdProcess != null)
            {
            cmdSpooler.println("exit");
            cmdSpooler.close();
            }
        } finally
          {
        // Cleared in finally, so a failed println or close still leaves no stale references for
        // the next command.
        cmdProcess = null;
        cmdSpooler = null;
          }
        }
      }
  }
