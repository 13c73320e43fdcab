package com.welvinia.monogram;

import android.support.v4.content.FileProvider;

import com.welvinia.monogram.db.MetadataDatabase;
import com.welvinia.monogram.db.MonogramDatabase;
import com.welvinia.monogram.store.OwnershipStore;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric makes a new application and file system for each test, but the app's singletons are
 * static and would keep the previous test's databases. This clears them, as a new process would.
 */
public final class TestApp {
    private TestApp() {
    }

    public static void reset() {
        try {
            set(MonogramDatabase.class, "instance", null);
            set(MetadataDatabase.class, "instance", null);
            set(OwnershipStore.class, "instance", null);
            set(ApplicationActivity.class, "initialized", false);
            // FileProvider keeps each authority's roots, which name the previous test's folders.
            ((Map<?, ?>) get(FileProvider.class, "sCache")).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object get(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
