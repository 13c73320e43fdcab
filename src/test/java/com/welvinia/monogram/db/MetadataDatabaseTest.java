/*
 * Reads the bundled catalogue through MetadataDatabase and checks what it lists and how it decodes
 * descriptor JSON. The first test checks counts, uids, palettes and the single in-app purchase
 * against the lock state that OwnershipStore reports. The second casts each chosen resource's
 * descriptor to its concrete type and checks the fields filled from its JSON keys. setUp resets
 * the singletons before each test, so every test reads the catalogue afresh.
 */
package com.welvinia.monogram.db;

import android.content.Context;

import com.welvinia.monogram.TestApp;
import com.welvinia.monogram.resource.ImageResource;
import com.welvinia.monogram.resource.InAppPurchase;
import com.welvinia.monogram.resource.Palette;
import com.welvinia.monogram.resource.StyleResource;
import com.welvinia.monogram.resource2.FontDescriptor;
import com.welvinia.monogram.resource2.FontImageDescriptor;
import com.welvinia.monogram.resource2.SimpleImageDescriptor;
import com.welvinia.monogram.store.OwnershipStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MetadataDatabaseTest {
    private Context context;
    private MetadataDatabase metadata;

    @Before
    public void setUp() {
        TestApp.reset();
        context = RuntimeEnvironment.getApplication();
        // As on every screen, the store is made first: it reads the purchases before any palette.
        OwnershipStore.getInstance(context);
        metadata = MetadataDatabase.getInstance(context);
    }

    @Test
    public void catalogueIsReadWithPalettesAndLockedUids() {
        ImageResource[] backgrounds = metadata.getImageResources();
        // There are four backgrounds: the first has uid 1001, and the last is a dummy entry.
        assertEquals(4, backgrounds.length);
        assertEquals(1001, backgrounds[0].getUid());
        assertTrue(backgrounds[3].isDummy());

        Palette[] palettes = backgrounds[0].getPalettes();
        assertEquals(3, palettes.length);
        // Palette index 0 is both the default and free, while the third palette is not free.
        assertEquals(0, backgrounds[0].getDefaultPaletteIndex());
        assertTrue(palettes[0].isFree() && palettes[0].isDefault());
        assertFalse(palettes[2].isFree());
        // Colours are packed ARGB ints, so the first colour of the default palette carries full
        // alpha in its top byte.
        assertEquals(0xFFF4EFE6, palettes[0].getColors()[0]);
        assertEquals(2, metadata.getBrushResources().length);
        assertEquals(3, metadata.getStyleResources().length);

        // The one purchase covers resource 1003 alone. The store therefore reports 1003 as locked,
        // while 1001, which belongs to no purchase, is available.
        List<InAppPurchase> purchases = metadata.getPurchases();
        assertEquals(1, purchases.size());
        assertArrayEquals(new int[] { 1003 }, purchases.get(0).getResourceIds());
        OwnershipStore store = OwnershipStore.getInstance(context);
        assertFalse(store.isIdAvailable(1003));
        assertTrue(store.isIdAvailable(1001));
    }

    @Test
    public void descriptorsAreReadFromTheJsonKeys() {
        // Background index 1 is an SVG that tiles and keeps its aspect ratio, with a frame 25
        // wide.
        SimpleImageDescriptor background = (SimpleImageDescriptor) metadata.getImageResources()[1].getReference().getDescriptor();
        assertEquals("bg_dots.svg", background.getFileName());
        assertTrue(background.getShouldTileImage() && background.getObeysAspectRatio());
        assertEquals(25f, background.getFrame().width(), 0f);

        // Brush 1 is drawn from a font, so its descriptor carries a font frame rather than an
        // image file.
        FontImageDescriptor sticker = (FontImageDescriptor) metadata.getBrushResources()[1].getReference().getDescriptor();
        assertEquals(4f, sticker.getFontFrame().top, 0f);
        assertEquals(64f, sticker.getFontFrame().width(), 0f);

        StyleResource[] styles = metadata.getStyleResources();
        // The three styles cover a single font with an input type, a font with ligatures on, and a
        // style that names separate fonts for its two- and three-letter modes.
        FontDescriptor single = (FontDescriptor) styles[0].getReference().getDescriptor();
        assertEquals("font_serif_italic", single.getFontName());
        assertEquals("alluppercase", single.getInputType());
        assertTrue(((FontDescriptor) styles[1].getReference().getDescriptor()).getFeatures().getLigatures());
        FontDescriptor twoFonts = (FontDescriptor) styles[2].getReference().getDescriptor();
        assertEquals("font_serif_condensed_bold", twoFonts.getMode2().getFontName());
        assertEquals("font_mono_bold", twoFonts.getMode3().getFontName());
    }
}
