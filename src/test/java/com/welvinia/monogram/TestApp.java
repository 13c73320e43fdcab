package com.welvinia.monogram;

import com.welvinia.monogram.db.MetadataDatabase;
import com.welvinia.monogram.db.MonogramDatabase;
import com.welvinia.monogram.store.OwnershipStore;

import java.lang.reflect.Field;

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
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
