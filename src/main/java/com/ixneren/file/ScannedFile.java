package com.ixneren.file;

import com.cysanor.common.utils.ApkUtils;

import java.io.File;

/**
 * A folder or book file found by FileScanThread, with the folder it was found in (null for the
 * folder a scan starts from). A book's shown name and author may come from its shelf entry.
 */
public class ScannedFile {
    /**
     * Null for the folder a scan starts from.
     */
    private ScannedFile parent;
    private File file;
    private FileType fileType;
    /**
     * Starts as the file name; setName may replace it with the shelf title.
     */
    private String name;
    private String bookId;
    private String authorName;
    private String info;

    public ScannedFile(ScannedFile parent, File file) {
        this.parent = parent;
        this.file = file;
        this.name = file.getName();
        // Folders have no type.
        this.fileType = file.isDirectory() ? null : typeOf(file.getName());
    }

    // By the name's extension; anything else counts as plain text.
    private static FileType typeOf(String fileName) {
        // Lower-cased first, so ".EPUB" and ".Zb" match too.
        String lower = fileName.toLowerCase();
        if (lower.endsWith(".epub")) {
            return FileType.EPUB;
        } else if (lower.endsWith(".zb")) {
            return FileType.CHINESE_ALL;
        }
        return FileType.TXT;
    }

    public File getFile() {
        return file;
    }

    public FileType getFileType() {
        return fileType;
    }

    /**
     * Asks the disk on every call, while fileType is fixed at construction.
     */
    public boolean isDirectory() {
        return file.isDirectory();
    }

    public ScannedFile getParent() {
        return parent;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    /**
     * The row text: the name, and once loadInfo has run, the author and file size too.
     */
    public String getInfo() {
        // Falls back to the bare name until loadInfo has run.
        return info != null ? info : name;
    }

    /**
     * A snapshot: later setName or setAuthorName calls show only after loadInfo runs again. Parts
     * are joined by two spaces, e.g. "name  author  size". A folder gets no size.
     */
    public void loadInfo() {
        StringBuilder sb = new StringBuilder(name);
        if (authorName != null && authorName.length() > 0) {
            sb.append("  ").append(authorName);
        }
        if (!file.isDirectory()) {
            sb.append("  ").append(ApkUtils.formatFileSize(file.length()));
        }
        info = sb.toString();
    }
}
