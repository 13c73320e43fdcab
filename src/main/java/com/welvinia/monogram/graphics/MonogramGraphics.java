/*
 * Loads the native MonogramGraphics library; Font, GlyphRenderer and TextShaper each call it from
 * a static initializer.
 */
package com.welvinia.monogram.graphics;

class MonogramGraphics {

    static void loadLibrary() {
        System.loadLibrary("MonogramGraphics");
    }
}
