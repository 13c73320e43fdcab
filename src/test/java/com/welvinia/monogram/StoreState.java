package com.welvinia.monogram;

import android.content.Context;

import com.welvinia.monogram.store.OwnershipStore;

import java.lang.reflect.Method;

/**
 * Paid state for tests: written here, by the test, and never by the app.
 */
public final class StoreState {
    private StoreState() {
    }

    /**
     * Writes the "app" entries OwnershipStore reads for a finished purchase: the catalogue code
     * "unlock_everything" (unlocks items) and the premium product's key as the store itself names
     * it (removes ads, frees palettes). The store is then read again.
     */
    public static void setPaid(Context context) throws Exception {
        Method getSku = OwnershipStore.class.getDeclaredMethod("getSku", int.class);
        getSku.setAccessible(true);
        String premium = (String) getSku.invoke(OwnershipStore.getInstance(context), 4000);
        context.getSharedPreferences("app", Context.MODE_PRIVATE).edit()
                .putBoolean("unlock_everything", true)
                .putBoolean(premium, true)
                .commit();
        TestApp.set(OwnershipStore.class, "instance", null);
    }

    /** True once the editor has loaded the design and filled its bars. */
    public static boolean loaded(MonogramEditorActivity editor) {
        return editor.currentMonogram != null;
    }

}
