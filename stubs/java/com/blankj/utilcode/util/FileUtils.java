// Stand-in for Blankj utilcode FileUtils (AndroidX build, not used): only the members this app calls, plus getFileLength(File).
package com.blankj.utilcode.util;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /** The file's length in bytes, or -1 when it is not a file. */
    public static long getFileLength(String filePath) {
        return filePath == null ? -1 : getFileLength(new File(filePath));
    }

    /** The file's length in bytes, or -1 when it is not a file. */
    public static long getFileLength(File file) {
        return file != null && file.isFile() ? file.length() : -1;
    }

    /** Renames the file inside its directory; false if it is missing, the name is blank or taken, or renaming fails. */
    public static boolean rename(String filePath, String newName) {
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.exists() || newName == null || newName.trim().isEmpty()) {
            return false;
        }
        if (newName.equals(file.getName())) {
            return true;
        }
        File newFile = new File(file.getParent() + File.separator + newName);
        return !newFile.exists() && file.renameTo(newFile);
    }
}
