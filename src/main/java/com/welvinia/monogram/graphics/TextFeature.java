/*
 * Names OpenType features that TextShaper can set, each carrying its tag packed into a number for
 * native code.
 */
package com.welvinia.monogram.graphics;

public enum TextFeature {
    ALTERNATES("aalt"),
    LIGATURES("liga"),
    SWASHES("swsh"),
    CONTEXTUAL_LIGATURES("clig"),
    CONTEXTUAL_ALTERNATES("calt"),
    KERNING("kern");

    public final long tag;

    /**
     * Each character shifts into its own byte, with the first character highest, and the int
     * result widens to long.
     */
    private TextFeature(String tag) {
        // Packs the four-character OpenType feature tag into one value.
        this.tag = (tag.charAt(0) << 24)
                | (tag.charAt(1) << 16)
                | (tag.charAt(2) << 8)
                | (tag.charAt(3) << 0);
    }
}
