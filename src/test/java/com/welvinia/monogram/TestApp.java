package com.welvinia.monogram;

import android.graphics.BitmapFactory;
import android.support.v4.content.FileProvider;

import com.welvinia.monogram.db.MetadataDatabase;
import com.welvinia.monogram.db.MonogramDatabase;
import com.welvinia.monogram.store.BillingFlow;
import com.welvinia.monogram.store.OwnershipStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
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
            warmUpNativeRuntime();
            set(MonogramDatabase.class, "instance", null);
            set(MetadataDatabase.class, "instance", null);
            set(OwnershipStore.class, "instance", null);
            set(BillingFlow.class, "instance", null);
            set(ApplicationActivity.class, "initialized", false);
            // FileProvider keeps each authority's roots, which name the previous test's folders.
            ((Map<?, ?>) get(FileProvider.class, "sCache")).clear();
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric's native runtime builds its JNI class table on first use, and aborts the JVM
     * when the image loader threads get there together: take that first use on the test thread.
     */
    private static void warmUpNativeRuntime() throws IOException {
        File empty = File.createTempFile("empty", ".png");
        try (FileInputStream in = new FileInputStream(empty)) {
            BitmapFactory.decodeFileDescriptor(in.getFD());
        } finally {
            empty.delete();
        }
    }

    private static Object get(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
