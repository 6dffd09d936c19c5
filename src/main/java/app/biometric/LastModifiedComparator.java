/*
 * Orders files by last-modified time, ascending; missing files report 0, so they sort first.
 */
package app.biometric;

import java.io.File;
import java.util.Comparator;

public final class LastModifiedComparator implements Comparator<File> {
    @Override
    public final int compare(File a, File b) {
        return Long.valueOf(a.lastModified()).compareTo(Long.valueOf(b.lastModified()));
    }
}
