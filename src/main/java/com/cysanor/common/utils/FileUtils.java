/*
 * Moves a file by trying a rename first, then falling back to a byte copy followed by deletion of
 * the source.
 */
package com.cysanor.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * 把文件移到新路径（已有的目标文件被替换）。不能直接改名时（如跨分区）复制后删除源文件。
     */
    public static boolean moveFile(String srcPath, String destPath) {
        File src = new File(srcPath);
        File dest = new File(destPath);
        // Directories and missing paths are rejected before anything is touched.
        if (!src.isFile()) {
            return false;
        }
        File dir = dest.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        if (dest.exists()) {
            // The target is cleared first because File.renameTo may fail when the destination
            // already exists.
            dest.delete();
        }
        if (src.renameTo(dest)) {
            return true;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A partial copy is removed, so a failed move leaves no truncated target.
            dest.delete();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The result comes from deleting the source: if the copy succeeded but the source cannot
        // be deleted, false comes back even though dest already holds the data.
        return src.delete();
    }
}
