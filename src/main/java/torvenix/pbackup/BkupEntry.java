package torvenix.pbackup;

/*
 * BkupEntry.java - stores information about a group of verbs (mkdir)
 *
 * BkupEntry - Verb group class.
 */

public class BkupEntry
{
    // public members.  They have no initial value
    // because they are loaded by user specified commands
    // or history file verbs.

    BkupEntry pPrev;
    /**
     * Entries are chained in both directions through pPrev and pNext, so linking or unlinking an
     * entry must update both neighbours.
     */
    BkupEntry pNext;

    // name of the file to backup
    String File = "";

    // True if we are backing up all the files in all subdirectories
    boolean DoSubdirs;

    // True if negation of File spec is true (include all files
    // that don't meet the File spec)
    boolean DoExclude;

    // True if we are backing up all hidden files (.*) in all
    // subdirectories
    boolean DoHiddenDirs;

    // True if we are collecting file names and not
    // doing a O/S level directory lookup.
    boolean SubdirWildCard;

}
