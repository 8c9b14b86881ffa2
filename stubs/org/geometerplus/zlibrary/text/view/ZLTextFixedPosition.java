// Stand-in for the reading engine (org.geometerplus.zlibrary): only the members the app calls.
// A position in the text (paragraph, element, char), tagged with the chapter it belongs to.
package org.geometerplus.zlibrary.text.view;

public class ZLTextFixedPosition {
    public final int ParagraphIndex;
    public final int ElementIndex;
    public final int CharIndex;
    private String tag;

    public ZLTextFixedPosition(int paragraphIndex, int elementIndex, int charIndex) {
        ParagraphIndex = paragraphIndex;
        ElementIndex = elementIndex;
        CharIndex = charIndex;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
