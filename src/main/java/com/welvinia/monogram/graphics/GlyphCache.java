/*
 * Process-wide LRU store of rendered glyph images. Its capacity is an eighth of the maximum heap,
 * and each entry is weighed by its pixel count, so a 20×30 glyph costs 600.
 */
package com.welvinia.monogram.graphics;

import android.util.LruCache;

class GlyphCache extends LruCache<String, GlyphImage> {

    public GlyphCache() {
        super((int) defaultSize());
    }

    private static long defaultSize() {
        return Runtime.getRuntime().maxMemory() / 8;
    }

    @Override
    protected int sizeOf(String key, GlyphImage glyphImage) {
        return glyphImage.getWidth() * glyphImage.getHeight();
    }

}
