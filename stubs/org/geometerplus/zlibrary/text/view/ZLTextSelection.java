// Stand-in for the reading engine (org.geometerplus.zlibrary): only the members the app calls.
// A highlighted selection: its id, its colour and its two ends.
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.core.util.ZLColor;

public class ZLTextSelection {
    public String id;
    private final ZLColor styleColor;
    private final ZLTextRegion.Soul mostLeftSoul;
    private final ZLTextRegion.Soul mostRightSoul;

    public ZLTextSelection(String id, ZLColor styleColor, ZLTextRegion.Soul mostLeftSoul, ZLTextRegion.Soul mostRightSoul) {
        this.id = id;
        this.styleColor = styleColor;
        this.mostLeftSoul = mostLeftSoul;
        this.mostRightSoul = mostRightSoul;
    }

    public ZLColor getStyleColor() {
        return styleColor;
    }

    public ZLTextRegion.Soul getMostLeftSoul() {
        return mostLeftSoul;
    }

    public ZLTextRegion.Soul getMostRightSoul() {
        return mostRightSoul;
    }
}
