package com.ixneren.file;

/**
 * Book file kinds the local import lists: .epub, .zb (the app's own whole-book format) and plain
 * text.
 */
public enum FileType {
    /**
     * TXT is also the type for any name that doesn't end in .epub or .zb.
     */
    EPUB, CHINESE_ALL, TXT
}
