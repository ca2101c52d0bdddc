/*
 * Checks how the stat SDK's session monitor and upload timer react to screen, unlock, connectivity
 * and lifecycle events after StatSdk.init. Private state is read by reflection: the monitor's
 * active flag, and whether the timer's handler has its check queued. Broadcasts are sent through
 * the Application, and the main looper is idled so the receivers run before the asserts.
 */
package com.mellador.stat.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.mellador.TestSupport;
import com.mellador.stat.StatSdk;
import com.mellador.stat.core.data.bean.Event;
import com.mellador.stat.storage.EventStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {
    private Application app;

    @Before
    public void setUp() {
        // Static SDK state left by earlier tests is cleared first, so init registers fresh
        // observers and a fresh timer.
        TestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
        StatSdk.init(app);
    }

    private static AppStateMonitor monitor() {
        // The monitor comes from a static StatManager field read by name, so renaming that field
        // or changing its type breaks this helper.
        return (AppStateMonitor) TestSupport.get(StatManager.class, null, "sessionTracker");
    }

    /** Whether the timer's day check (which uploads) is scheduled. */
    private static boolean uploadCheckPending() {
        // The handler is kept per thread; this reads the one belonging to the test thread, which
        // here is the main looper thread.
        ThreadLocal<?> handlers = (ThreadLocal<?>) TestSupport.get(StatTimer.class, null, "handlerHolder");
        return ((Handler) handlers.get()).hasMessages(1);
    }

    private void broadcast(String action) {
        // sendBroadcast only queues delivery; idling the main looper runs the receivers before the
        // caller asserts.
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOffMakesInactiveAndUnlockAfterLockedScreenOnMakesActive() {
        assertTrue(monitor().isActive());
        assertTrue(uploadCheckPending());

        broadcast(Intent.ACTION_SCREEN_OFF);
        assertFalse(monitor().isActive());
        assertFalse(uploadCheckPending());

        // Restricted input mode makes the keyguard look locked, so the screen-on that follows must
        // not make the monitor active; only the unlock does.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        broadcast(Intent.ACTION_SCREEN_ON);
        assertFalse(monitor().isActive());

        broadcast(Intent.ACTION_USER_PRESENT);
        assertTrue(monitor().isActive());
        assertTrue(uploadCheckPending());
    }

    @Test
    public void connectivityReportsIdleWhileActiveAndInactiveWhenDisconnected() {
        // The default network is connected, so this broadcast arrives while already active and
        // leaves both the active flag and the queued check unchanged.
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertTrue(monitor().isActive());
        assertTrue(uploadCheckPending());

        // A null active network is read as disconnected, which removes the queued check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertFalse(uploadCheckPending());
    }

    @Test
    public void dayCheckRecordsUserLoginOnANewDay() {
        Object timer = TestSupport.get(StatManager.class, null, "timer");
        int today = (Integer) TestSupport.get(StatTimer.class, timer, "lastDay");
        // today % 28 + 1 always differs from today for any value from 1 to 31: for example, 5
        // becomes 6 and 28 becomes 1, so the next check sees a new day.
        TestSupport.set(StatTimer.class, timer, "lastDay", today % 28 + 1);
        // 41 s lets one 40 s tick of the timer pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));

        List<Event> events = EventStore.getInstance(app).getReader().loadEvents();
        // The day check's user_login is the newest of the three stored events.
        assertEquals(3, events.size());
        assertEquals("user_login", events.get(2).act);
    }

    @Test
    public void lifecycleChecksTopPackageResumesAndReleasesObservers() {
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
        // The top task belongs to another package, so onPause sees the app as left, and that is
        // what makes the monitor inactive.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(other));
        StatSdk.onPause(app);
        assertFalse(monitor().isActive());
        assertFalse(uploadCheckPending());

        StatSdk.onResume(app);
        assertTrue(monitor().isActive());
        assertTrue(uploadCheckPending());
        // Resume registers the three observers again on the Application.
        assertEquals(3, shadowOf(app).getRegisteredReceivers().size());

        StatSdk.onDestroy();
        assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
        // After onDestroy, a resume registers nothing, so the SDK stays released.
        StatSdk.onResume(app);
        assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void intentCheckerTellsActionsApart() {
        IntentChecker checker = IntentChecker.getInstance();
        Intent screenOn = new Intent(Intent.ACTION_SCREEN_ON);
        assertTrue(checker.isScreenOn(screenOn));
        assertFalse(checker.isScreenOff(screenOn));
        assertTrue(checker.isConnectivityChange(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        assertTrue(checker.isMainAction(new Intent(Intent.ACTION_MAIN)));
        // A null intent is rejected instead of throwing.
        assertFalse(checker.isUserPresent(null));
        assertFalse(checker.isView(new Intent()));
        assertTrue(IntentChecker.hasAction(screenOn));
        assertFalse(IntentChecker.hasAction(new Intent("")));
        assertFalse(IntentChecker.hasAction(null));
    }
}
