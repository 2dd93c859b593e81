package calmevex.cache;

import java.io.File;

/**
 * Sizes and deletes files and folders for the junk cleaner. Symbolic links are neither followed
 * nor deleted through.
 */
public class FileSizeUtil {

    /** Bytes of a file, or of a folder with everything below it; 0 when missing or unreadable. */
    public static long getSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (!file.isDirectory()) return file.length();
        File[] children = file.listFiles();
        long size = 0;
        if (children != null) {
            for (File child : children) {
                if (!isLink(child)) size += getSize(child);
            }
        }
        return size;
    }

    /** Deletes a file or a whole folder; returns whether it is gone. */
    public static boolean delete(String path) {
        File file = new File(path);
        File[] children = file.isDirectory() && !isLink(file) ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) delete(child.getAbsolutePath());
        }
        return file.delete() || !file.exists();
    }

    private static boolean isLink(File file) {
        return java.nio.file.Files.isSymbolicLink(file.toPath());
    }
}
