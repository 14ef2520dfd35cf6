package torvenix.pbackup;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Accepts names that match a wildcard pattern: '*' matches any run of characters, '?' exactly one,
 * every other character itself. "*.*" matches every name.
 */
class WildCardFileNameFilter implements FilenameFilter
{
    Pattern pattern;

    WildCardFileNameFilter(String wildCard, boolean caseSensitive)
    {
        if ("*.*".equals(wildCard))
            wildCard = "*";
        StringBuilder regex = new StringBuilder();
        for (char ch : wildCard.toCharArray())
        {
            if (ch == '*')
                regex.append(".*");
            else if (ch == '?')
                regex.append('.');
            else
                regex.append(Pattern.quote(String.valueOf(ch)));
        }
        int flags = Pattern.DOTALL;
        if (!caseSensitive)
            flags |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        pattern = Pattern.compile(regex.toString(), flags);
    }

    @Override
    public boolean accept(File dir, String name)
    {
        return pattern.matcher(name).matches();
    }
}
