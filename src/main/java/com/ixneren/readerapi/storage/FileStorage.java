/*
 * Static helpers over local files. One reads a whole file into a String. The writers all go
 * through one private write that creates missing parent folders, either replacing a file or
 * appending to it. saveChapterFile writes to the path Chapter computes, and renameFile moves a
 * file with replacement. Writers report failure by printing the stack trace and returning null or
 * false, while the reader throws ErrorMsgException. Every stream is closed through close, which
 * swallows close errors.
 */
package com.ixneren.readerapi.storage;

import com.cysanor.common.network.ErrorMsgException;
import com.ixneren.readerapi.entity.Chapter;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 本地文件读写：网络缓存、章节内容和分页写入的临时文件
 */
public class FileStorage {

    public static boolean fileExists(String path) {
        // Returns false for a null path, for a missing path and for a directory, since isFile is
        // false for folders.
        return path != null && new File(path).isFile();
    }

    /**
     * A missing or unreadable file throws ErrorMsgException.
     */
    public static String readFileAsString(String path, String charset) throws ErrorMsgException {
        File file = new File(path);
        // A directory also fails this check, so it gets the same not-found error as a missing
        // file.
        if (!file.isFile()) {
            throw new ErrorMsgException("文件不存在");
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            // The loop ends when read returns -1 at end of file, copying at most 8192 bytes per
            // pass.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            // Decodes all bytes at once with the given charset, so a multi-byte character split
            // across two buffer reads still decodes whole. An unknown charset name raises
            // UnsupportedEncodingException, which is an IOException, so it becomes the
            // read-failure error.
            return out.toString(charset);
        } catch (IOException e) {
            throw new ErrorMsgException("读取文件失败");
        } finally {
            close(in);
        }
    }

    /**
     * Replaces the file with data, creating its folders; returns the file, or null on failure.
     */
    public static File writeFile(String path, byte[] data) {
        return write(new File(path), data, false);
    }

    /**
     * Writes a chapter to Chapter.getSaveFilePlainTextPath(bookId, chapterId).
     */
    public static File saveChapterFile(String bookId, String chapterId, byte[] data) {
        return writeFile(Chapter.getSaveFilePlainTextPath(bookId, chapterId), data);
    }

    /**
     * Page 0 starts the file afresh; later pages are appended to it.
     */
    public static File writePage(String path, String text, int page) {
        try {
            // Only page > 0 means append, so a negative page also truncates. The catch covers
            // getBytes declaring UnsupportedEncodingException; write itself returns null rather
            // than throwing.
            return write(new File(path), text.getBytes("UTF-8"), page > 0);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Moves from onto to, replacing an existing file at to.
     */
    public static boolean renameFile(String from, String to) {
        File src = new File(from);
        File dest = new File(to);
        if (!src.isFile()) {
            return false;
        }
        // Deleting first matters because File.renameTo behaviour with an existing target depends
        // on the platform. The delete result is not checked, so a failed delete shows up as
        // renameTo returning false.
        if (dest.exists()) {
            dest.delete();
        }
        return src.renameTo(dest);
    }

    private static File write(File file, byte[] data, boolean append) {
        FileOutputStream out = null;
        try {
            File dir = file.getParentFile();
            // mkdirs' result is not checked; if it fails, the FileOutputStream constructor throws
            // and the method returns null.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // With append false, an existing file is truncated to zero length before the write.
            out = new FileOutputStream(file, append);
            out.write(data);
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(out);
        }
    }

    /**
     * Accepts null so the finally blocks can call it even when opening the stream failed.
     */
    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
