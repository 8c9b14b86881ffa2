// Stand-in for the reading engine (org.geometerplus.zlibrary), which is not served anywhere:
// only the members the app calls. A chapter file of a book names its book, chapter id and title.
package org.geometerplus.zlibrary.core.filesystem;

public abstract class ZLFile {
    public abstract String getBookId();

    public abstract String getChapterId();

    public abstract String getChapterName();
}
