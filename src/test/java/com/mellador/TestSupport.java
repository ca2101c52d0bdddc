/*
 * Reflection helpers for tests: newProcess resets the SDK's static fields, get and set reach
 * private fields, and waitFor polls a condition. Tests call newProcess before StatSdk.init, so
 * init starts from empty static state.
 */
package com.mellador;

import static org.junit.Assert.assertTrue;

import com.mellador.stat.StatSdk;
import com.mellador.stat.storage.DatabaseHelper;
import com.mellador.stat.storage.EventStore;
import com.mellador.stat.storage.EventWriter;
import com.mellador.stat.utils.ContextHolder;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Robolectric keeps the SDK's static state from test to test; newProcess clears it as a new app
 * process would, while the app's files and prefs stay.
 */
public final class TestSupport {

    /**
     * Each field is found by its declared name; renaming one makes set throw an AssertionError, so
     * the test fails instead of silently keeping stale state. Only fields are written, so the
     * order of these lines does not matter.
     */
    public static void newProcess() {
        set(StatSdk.class, null, "ready", false);
        set(StatSdk.class, null, "engine", null);
        set(EventStore.class, null, "instance", null);
        set(EventWriter.class, null, "instance", null);
        set(DatabaseHelper.class, null, "instance", null);
        set(ContextHolder.class, null, "context", null);
    }

    /**
     * A null target reads a static field. Lookup and access failures are wrapped in
     * AssertionError, so callers need no checked exceptions.
     */
    public static Object get(Class<?> type, Object target, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void set(Class<?> type, Object target, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits up to 10 s for work on OkHttp's threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 checks 50 ms apart give the 10 s limit; the condition is tested once more after the
        // loop, so a success during the last sleep still passes.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue("condition not met in 10 s", condition.getAsBoolean());
    }
}
