// Stand-in for the reading engine (org.geometerplus.zlibrary): only the members the app calls.
package org.geometerplus.zlibrary.text.view;

public final class ZLTextRegion {
    /** A run of elements inside one paragraph. */
    public static class Soul {
        public final int ParagraphIndex;
        public final int StartElementIndex;
        public final int EndElementIndex;

        public Soul(int paragraphIndex, int startElementIndex, int endElementIndex) {
            ParagraphIndex = paragraphIndex;
            StartElementIndex = startElementIndex;
            EndElementIndex = endElementIndex;
        }
    }
}
