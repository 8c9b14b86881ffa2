// Stand-in for the reading engine (org.geometerplus.zlibrary): only the members the app calls.
package org.geometerplus.zlibrary.core.util;

public final class ZLColor {
    private final int value;

    public ZLColor(int value) {
        this.value = value;
    }

    public int getIntValue() {
        return value;
    }
}
