/*
 * Orders directory entries by a numbered key: 1 is the name, 2 the modification time, 3 the
 * uncompressed size and 4 the backup file number. Two composite keys break ties by backup file
 * number and then by start offset. Every result is multiplied by sign, so -1 gives descending
 * order, and an unknown key treats all entries as equal.
 */
package torvenix.pbackup;

import java.util.Comparator;

  class DirEntryComparator<A extends DirEntry> implements Comparator<A>
    {
    int keyNum;
    int sign;
    boolean isCaseSensitive;

    final static int SORT_STARTPOS = 100;
    final static int SORT_FILENAME_STARTPOS = 101;

    /**
     * Reads the case flag from the loaded history file header once. A comparator must therefore be
     * built after that file is open, and it does not follow later changes to the flag.
     */
    DirEntryComparator(int keyNum, int sign)
      {
      this.keyNum = keyNum;
      this.sign = sign;
      // Case sensitivity is taken from the history file header
      isCaseSensitive = (Main.mainframe.backupDoc.
          backupProcessor.pHistFile.Header.attributes
          & DiskHeader.CASE_SENSITIVE) != 0;
      }

    @Override
    public int compare(A t1, A t2)
      {
      int ret;
      switch (keyNum)
        {
        case 1:
          if (this.isCaseSensitive)
            {
            return sign * t1.FileName.compareTo(t2.FileName);
            } else
            {
            return sign * t1.FileName.compareToIgnoreCase(t2.FileName);
            }
        case 2:
          return sign * Long.compare(t1.UpdTime, t2.UpdTime);
        case 3:
          return sign * Long.compare(t1.UncompSize, t2.UncompSize);
        case 4:
          // The short operands are widened to int before subtracting, so the difference cannot
          // overflow.
          return sign * (t1.bkupFileNum - t2.bkupFileNum);
        // Orders entries by their position in the backup files: file number first, then Start
        // within the same file.
        case SORT_STARTPOS:
          ret = sign * (t1.bkupFileNum - t2.bkupFileNum);
          if (ret != 0)
            return ret;

          return sign * Long.compare(t1.Start, t2.Start);
        case SORT_FILENAME_STARTPOS:
          if (this.isCaseSensitive)
            {
            ret = sign * t1.FileName.compareTo(t2.FileName);
            } else
              {
            ret = sign * t1.FileName.compareToIgnoreCase(t2.FileName);
              }
            if (ret != 0)
              return ret;
            ret = sign * (t1.bkupFileNum - t2.bkupFileNum);
            if (ret != 0)
              return ret;
            return sign * Long.compare(t1.Start, t2.Start);
          default:
            return 0;
        }
      }
    }
