/*
 * Works on path strings and files: it splits off an extension by finding the last dot of the last
 * name, and makes new files with a numbered suffix until one is free. It also strips characters a
 * name can't hold, and reads sizes, parents and folder listings through java.io.File.
 */
package megabyte.fvd.helpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File and file-name utilities: extensions, unique names, sizes and folder listings.
 */
public class TextSanitizer {
    private static final String TAG = TextSanitizer.class.getSimpleName();

    private TextSanitizer() {
    }

    /**
     * True when the last name of the path has an extension, e.g. "/d/video.mp4" but not "/d/video".
     */
    public static boolean hasExtension(String path) {
        return getExtension(path).length() > 0;
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * Creates and returns a file that did not exist yet: "/d/video" with "mp4" gives /d/video.mp4,
     * or /d/video-1.mp4, /d/video-2.mp4 ... when that one is taken.
     */
    public static File createUniqueFile(String pathWithoutExt, String ext) throws IOException {
        String suffix = ext.length() > 0 ? "." + ext : "";
        File file = new File(pathWithoutExt + suffix);
        // createNewFile checks and creates in one step, so a name taken meanwhile is skipped
        // rather than shared; a missing parent folder makes it throw IOException instead of
        // looping.
        for (int i = 1; !file.createNewFile(); i++) {
            file = new File(pathWithoutExt + "-" + i + suffix);
        }
        return file;
    }

    /**
     * Drops the extension and its dot, keeping any folders: "/d/video.mp4" gives "/d/video".
     */
    public static String getNameWithoutExtension(String path) {
        int dot = indexOfExtensionDot(path);
        return dot < 0 ? path : path.substring(0, dot);
    }

    /**
     * The extension of the last name, without the dot; "" when there is none.
     */
    public static String getExtension(String path) {
        int dot = indexOfExtensionDot(path);
        return dot < 0 ? "" : path.substring(dot + 1);
    }

    /**
     * Size of the file in bytes, 0 if it is absent.
     */
    public static long getFileSize(String path) {
        return new File(path).length();
    }

    /**
     * Removes the characters a file name cannot hold: control characters and \ / : * ? " < > |
     */
    public static String removeInvalidChars(String name) {
        // \p{Cntrl} covers only the ASCII control range, 0x00 to 0x1F and 0x7F; all other Unicode
        // characters are kept.
        return name.replaceAll("[\\p{Cntrl}\\\\/:*?\"<>|]", "");
    }

    /**
     * Names of the entries of a folder, in a list that may be sorted; empty when it cannot be read.
     */
    public static List listFileNames(String dir) {
        String[] names = new File(dir).list();
        // list() gives null for a missing path or a plain file; the copy makes the list growable,
        // which the fixed-size Arrays.asList view is not.
        return names == null ? new ArrayList() : new ArrayList(Arrays.asList(names));
    }

    /**
     * The parent folder, or the path itself for a root.
     */
    public static String getParentPath(String path) {
        String parent = new File(path).getParent();
        // File.getParent is null for "/" and for a bare name such as "video".
        return parent == null ? path : parent;
    }

    // -1 when the last name has no dot after its first character
    private static int indexOfExtensionDot(String path) {
        int nameStart = path.lastIndexOf(File.separatorChar) + 1;
        int dot = path.lastIndexOf('.');
        // Examples: "/d/.nomedia" has its dot at the name start, "/d/video." ends in it, and
        // "/d.x/video" has it before the last separator; all three give -1.
        return dot > nameStart && dot < path.length() - 1 ? dot : -1;
    }
}
