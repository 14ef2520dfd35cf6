/*
 * A checked exception type that carries only a message string.
 */
package torvenix.pbackup;

public class PBackupException extends Exception
{
    public PBackupException(String message)
    {
        super(message);
    }
}
