/*
 * File chooser filter that accepts directories and any file whose name ends in one of a
 * comma-separated list of extensions.
 */
package unnamed;

import java.io.File;
import java.util.StringTokenizer;

import javax.swing.filechooser.FileFilter;

public final class ExtensionFileFilter extends FileFilter {
    private String extensions;
    private String description;

    public ExtensionFileFilter(String extensions, String description) {
        this.extensions = extensions;
        this.description = description;
    }

    @Override
    public boolean accept(File f) {
        if (f.isDirectory())
            return true;
        return matchesName(f.getName());
    }

    public boolean matchesName(String name) {
        // An empty extension list accepts every file.
        if (extensions.length() == 0)
            return true;
        StringTokenizer st = new StringTokenizer(extensions, ",");
        while (st.hasMoreTokens()) {
            String ext = st.nextToken();
            // Only the file name is lower-cased, so "png,jpg" matches "A.PNG" but "PNG" never
            // matches; tokens are not trimmed, so "png, jpg" misses "x.jpg".
            if (name.toLowerCase().endsWith("." + ext))
                return true;
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
