/*
 * Reads and writes the header at the start of each backup file in format versions 1 to 4, as
 * tabulated below. fromBuffer accepts every version and converts older timestamps and file
 * numbers. toBuffer always writes version 4, which adds an attribute word and, when ENCRYPTED is
 * set, an algorithm name, a 16-byte IV and an encrypted block. The cipher fields survive
 * setSignature calls made with isContinuing true and are reset otherwise.
 */
package torvenix.pbackup;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import javax.crypto.Cipher;

class DiskHeader
  {
  private String Signature;
  long   TimeFull;
  long   TimeIncr;
  String BkupFileName;
  short  DiskNum;
  long   DirStart;
  long   FileSize;
  short  FileNum;

  /**
   * Bit set of ENCRYPTED, CASE_SENSITIVE and DIR_OVERFLOW; always 0 for headers read from versions
   * below 4.
   */
  int    attributes;

/*
Version  Signature TimeFull  TimeIncr  BkupFileName  DiskNum DirStart FileSize FileNum
1        PBACK01   MFC Time  MFC Time  US-ASCII      uint16  uint32_t uint32_t
2        PBACK02   MFC Time  MFC Time  US-ASCII      uint16  uint32_t uint32_t
3        PBACK03   MFC Time  MFC Time  UTF-16LE      uint16  uint64_t uint64_t uint16
4        PBACK04   Java Time Java Time UTF-16LE      uint16  uint64_t uint64_t uint16
*/

  static final int ENCRYPTED = 1;
  static final int CASE_SENSITIVE = 2;
  static final int DIR_OVERFLOW = 4;

/*
 * These are only present in levels >= 4
 */
  String algorithmName;
  byte[] initializationVector = new byte[16];
  byte[] pbackupEncrypted;
  int version;

  Cipher encryptCipher;
  boolean encryptCipherInUse;
  Cipher decryptCipher;
  boolean decryptCipherInUse;

  /**
   * Unencrypted header size by version. For version 4 this is 8 signature + 16 times + 26 name + 2
   * disk + 16 positions + 2 file number + 4 attributes = 74.
   */
  final static int[] sizeOf = {0, 63, 63, 86, 74};

  /**
   * The largest fixed size (86) plus 118 bytes for the encryption fields, giving 204.
   */
  final static int maxSize = getMaxSize();
  private static int getMaxSize()
    {
    int ret = 0;
    for (int ix = 0; ix < sizeOf.length; ix++)
      {
      if (sizeOf[ix] > ret)
        {
        ret = sizeOf[ix];
        }
      }
    // room for the encryption fields
    ret += 118;
    return ret;
    }

  /**
   * The encrypted extras are the IV, the ciphertext, the algorithm name and two short length
   * prefixes. For example, version 4 with "AES" and 32 bytes of ciphertext gives 74 + 16 + 32 + 3
   * + 4 = 129. The name's character count equals its US-ASCII byte count for ASCII names.
   */
  int getSize()
    {
    int size = sizeOf[version];
    if ((attributes & DiskHeader.ENCRYPTED) != 0)
      {
      size += initializationVector.length + pbackupEncrypted.length
          + algorithmName.length() + 2 + 2;
      }
    return size;
    }

  void setSignature(String signature, boolean isContinuing)
    {
    this.Signature = signature;
    version = Utility.getVersion(signature);
    // A continuing header keeps the ciphers already set up; otherwise they are cleared and marked
    // unused.
    if (! isContinuing)
      {
      encryptCipher = null;
      encryptCipherInUse = false;
      decryptCipher = null;
      decryptCipherInUse = false;
      }
    }
  String getSignature()
    {
    return Signature;
    }
  
  void toBuffer(ByteBuffer buffer)
    throws UnsupportedEncodingException
    {
    byte[] bytes;
    // Writing always upgrades the header to version 4 and updates version to match, so getSize
    // then reports the version 4 size.
    Signature = "PBACK04";
    version = 4;
    bytes = Signature.getBytes("US-ASCII");
    buffer.put(bytes);
    // The 7 signature bytes plus this NUL make the 8 bytes that fromBuffer reads.
    buffer.put((byte) 0);
    buffer.putLong(TimeFull);
    buffer.putLong(TimeIncr);
    bytes = BkupFileName.getBytes("UTF-16LE");
    buffer.put(bytes);

    // These two zero bytes end the 24-byte UTF-16LE name, giving the 26 bytes that fromBuffer
    // expects.
    buffer.put((byte) 0);

    buffer.put((byte) 0);
    buffer.putShort(DiskNum);
    buffer.putLong(DirStart);
    buffer.putLong(FileSize);
    buffer.putShort(FileNum);
    buffer.putInt(attributes);

    // Written in the order fromBuffer reads them back: a short length and the name, the IV, then a
    // short length and the ciphertext.
    if ((attributes & ENCRYPTED) != 0)
      {
      bytes = algorithmName.getBytes("US-ASCII");
      buffer.putShort((short) bytes.length);
      buffer.put(bytes);

      buffer.put(initializationVector);

      buffer.putShort((short) pbackupEncrypted.length);
      buffer.put(pbackupEncrypted);
      }
    }

  void fromBuffer(ByteBuffer buffer, boolean isContinuing)
    throws UnsupportedEncodingException
    {
    byte[] bytes;
    bytes = new byte[8];
    buffer.get(bytes);
    // Only the first 7 of the 8 bytes are the signature.
    String tSignature = new String(bytes, 0, 7, "US-ASCII");
    setSignature(tSignature, isContinuing);

    switch (version)
      {
      case 1:
      case 2:
      case 3:
        TimeFull = Utility.getMfcTime(buffer);
        TimeIncr = Utility.getMfcTime(buffer);
        break;
      default:
        TimeFull = buffer.getLong();
        TimeIncr = buffer.getLong();
      }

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

    DiskNum = buffer.getShort();

    switch (version)
      {
      case 1:
      case 2:
        DirStart = buffer.getInt();
        FileSize = buffer.getInt();
        // no file number in these versions: it is taken from the name, as DirEntry does
        FileNum = (short) Utility.Extended_atoi(BkupFileName.substring(6, 8));
        break;

      default:
        DirStart = buffer.getLong();
        FileSize = buffer.getLong();
        FileNum = buffer.getShort();
      }

    if (version >= 4)
      {
      attributes = buffer.getInt();
      } else
      {
      attributes = 0;
      }
    // For unencrypted headers the optional fields are set to null, so no values remain from an
    // earlier read; the IV array keeps its old contents.
    if ((attributes & ENCRYPTED) != 0)
      {
      int leng = buffer.getShort();
      bytes = new byte[leng];
      buffer.get(bytes);
      algorithmName = new String(bytes, "US-ASCII");
      buffer.get(initializationVector);
      leng = buffer.getShort();
      pbackupEncrypted = new byte[leng];
      buffer.get(pbackupEncrypted);
      } else
        {
        algorithmName = null;
        pbackupEncrypted = null;
        }
    }
  }
