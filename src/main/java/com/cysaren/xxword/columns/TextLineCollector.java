/*
 * Collects trimmed, non-blank text lines under a fixed key; key, enabled and the list reference
 * are set at construction, while kind can change later.
 */
package com.cysaren.xxword.columns;

import java.util.ArrayList;

public final class TextLineCollector {
    public final String key;
    public int kind;
    public final boolean enabled;
    public final ArrayList<String> lines;

    public TextLineCollector(String key, boolean enabled) {
        this.key = key;
        this.enabled = enabled;
        this.lines = new ArrayList();
    }

    public final void addLine(String title) {
        String title2 = title.trim();
        // Input that is empty after trimming, such as "   ", is dropped.
        if (title2.length() > 0) {
            lines.add(title2.trim());
        }
    }
}
