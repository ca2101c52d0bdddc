/*
 * Robolectric tests that drive the stat SDK through StatSdk and StatAgent and then check two
 * places: the local event store, read back through EventStore, and the in-process StatServer that
 * setUp creates for every test. Each test opens with start(), which initialises the SDK and points
 * OkHttp at that server, so any event or uuid call must follow it. Timed upload work is driven by
 * advancing the main looper's clock, and background results are awaited through futures or
 * TestSupport.waitFor. Events are compared mainly by their act strings, in stored or arrival
 * order.
 */
package com.mellador.stat.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.mellador.TestSupport;
import com.mellador.httplib.okhttp.OkHttp;
import com.mellador.stat.StatSdk;
import com.mellador.stat.callback.UuidListener;
import com.mellador.stat.core.data.StatConfig;
import com.mellador.stat.core.data.bean.Event;
import com.mellador.stat.core.data.bean.Uuid;
import com.mellador.stat.storage.DatabaseHelper;
import com.mellador.stat.storage.EventStore;
import com.mellador.statserver.StatServer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StatSdkTest {
    private Application app;
    /**
     * One test replaces this mid-run, and tearDown stops whichever instance is current at the end.
     */
    private StatServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
        server = new StatServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Initialises the SDK against the test application, then passes the server's URL as both
     * arguments of setHost so the SDK's HTTP calls reach the local StatServer.
     */
    private void start() {
        StatSdk.init(app);
        OkHttp.getInstance().setHost(server.getHost(), server.getHost());
    }

    private List<Event> stored() {
        return EventStore.getInstance(app).getReader().loadEvents();
    }

    private static List<String> acts(List<Event> events) {
        List<String> acts = new ArrayList<>();
        for (Event event : events) {
            acts.add(event.act);
        }
        return acts;
    }

    private List<String> receivedActs() {
        List<String> acts = new ArrayList<>();
        for (JsonObject event : server.getEvents()) {
            acts.add(event.get("act").getAsString());
        }
        return acts;
    }

    /**
     * Bridges the listener to a future; a failure still completes normally, with the message
     * prefixed by "fail:", so get() never throws for an SDK failure and tests tell the outcomes
     * apart by that prefix.
     */
    private static CompletableFuture<String> uuidAsync() {
        CompletableFuture<String> result = new CompletableFuture<>();
        StatSdk.getUuidAsync(new UuidListener() {
            @Override
            public void onSuccess(String uuid) {
                result.complete(uuid);
            }

            @Override
            public void onFail(String msg) {
                result.complete("fail:" + msg);
            }
        });
        return result;
    }

    /**
     * Advances the main looper's clock by 41 seconds, running every task posted to it within that
     * span; the upload tests rely on one timer run falling inside it.
     */
    private static void passTimerTick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
    }

    @Test
    public void onEventStoresUserOptionEventWithExtrasAndDropsEmptyAct() {
        start();
        StatAgent.onEvent("level_start", "Level 1", "1", null, "easy");
        StatAgent.onEvent("", "no act");
        StatAgent.onEvent("no_wds", "");
        StatAgent.storeAdActionEvent("ad_show", "banner", null);

        // Expected acts: init adds base_install and user_login, the calls with an empty act or an
        // empty wds store nothing, and the ad call adds ad_show, so level_start lands at index 2.
        List<Event> events = stored();
        assertEquals(List.of("base_install", "user_login", "level_start", "ad_show"), acts(events));
        Event event = events.get(2);
        assertEquals("u_op", event.type);
        assertEquals("Level 1", event.wds);
        assertEquals("1", event.tab1);
        // The null fourth argument is stored as an empty tab2, not as null.
        assertEquals("", event.tab2);
        assertEquals("easy", event.tab3);
        assertEquals("demo_game", event.appName);
        assertEquals("demo_channel", event.channel);
        assertEquals("u_ac", events.get(1).type);
        assertEquals("ad_ac", events.get(3).type);
    }

    @Test
    public void aFailedOpenOrStatementGivesTheWriteLockBack() throws Exception {
        // A directory at the database's file path makes opening it fail, and the final assertion
        // expects none of the events written before the delete to survive.
        File dbFile = app.getDatabasePath("wonder_stat.db");
        assertTrue(dbFile.mkdirs());
        start();
        StatAgent.onEvent("level_start", "Level 1");
        // Removing the directory lets a later open succeed.
        assertTrue(dbFile.delete());
        try {
            // The misspelled keyword is deliberate: the statement must fail with SQLiteException.
            DatabaseHelper.getInstance(app).createTable("create tabel T_Bad(x)");
        } catch (SQLiteException expected) {
        }
        // The second open and write run on another thread with a 10-second limit; if either
        // failure had kept the write lock, that thread would block and get() would time out.
        CompletableFuture.runAsync(() -> {
            EventStore.getInstance(app).initDatabase();
            StatAgent.onEvent("level_end", "Level 1");
        }).get(10, TimeUnit.SECONDS);
        assertEquals(List.of("level_end"), acts(stored()));
    }

    @Test
    public void initRecordsInstallOnceAndLoginOnEachStart() {
        start();
        // A second init in the same process must not add a login; only the start after newProcess
        // does, and base_install is recorded once.
        StatSdk.init(app);
        TestSupport.newProcess();
        start();
        assertEquals(List.of("base_install", "user_login", "user_login"), acts(stored()));
    }

    @Test
    public void getUuidAsyncFetchesOnceAnActivityIsResumed() throws Exception {
        // Before init the request fails at once.
        assertTrue(uuidAsync().get().startsWith("fail:"));

        start();
        CompletableFuture<String> uuid = uuidAsync();
        // Half a second on the main looper with no activity yet: the fetch must not have
        // completed, and getUuid still returns an empty string.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(uuid.isDone());
        assertEquals("", StatSdk.getUuid());

        // Setting up a Cocos2dxActivity brings it to resumed, which lets the fetch go ahead; 36 is
        // the length of the hyphenated UUID string the server issues.
        Robolectric.buildActivity(Cocos2dxActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String fetched = uuid.get(10, TimeUnit.SECONDS);
        assertEquals(36, fetched.length());
        assertEquals(fetched, StatSdk.getUuid());
        // The uuid is also kept in shared preferences, and a later call is answered before it
        // returns, so getNow already has the value.
        assertEquals(fetched, app.getSharedPreferences("wonderStatSdk", Context.MODE_PRIVATE)
                .getString("wonder_uuid", ""));
        assertEquals(fetched, uuidAsync().getNow("not at once"));
    }

    @Test
    public void getUuidAsyncFailsWhenTheServerFails() throws Exception {
        start();
        // With the server stopped before the activity resumes, the fetch must fail within 20
        // seconds and leave no uuid behind.
        server.stop();
        Robolectric.buildActivity(Cocos2dxActivity.class).setup();
        assertTrue(uuidAsync().get(20, TimeUnit.SECONDS).startsWith("fail:"));
        assertEquals("", StatSdk.getUuid());
    }

    @Test
    public void storedEventsAreUploadedAndPutBackWhenTheServerFails() throws Exception {
        start();
        StatAgent.onEvent("level_start", "Level 1", "1");
        // Saving a uuid directly means the upload need not wait for a fetch.
        Uuid uuid = new Uuid();
        uuid.uuid = "uuid-1";
        StatConfig.getInstance().saveUuid(uuid);
        List<Event> before = stored();

        server.stop();
        // With the server down, the tick's upload fails and the three events must come back with
        // their original ids and order.
        passTimerTick();
        TestSupport.waitFor(() -> stored().size() == 3);
        List<Event> after = stored();
        for (int i = 0; i < 3; i++) {
            assertEquals(before.get(i).id, after.get(i).id);
            assertEquals(before.get(i).act, after.get(i).act);
        }

        // The new server listens on a new free port, so the host has to be set again before the
        // next tick.
        server = new StatServer();
        OkHttp.getInstance().setHost(server.getHost(), server.getHost());
        passTimerTick();
        TestSupport.waitFor(() -> server.getEvents().size() == 3);
        // Arrival order matches store order, and a successful upload empties the store.
        assertEquals(List.of("base_install", "user_login", "level_start"), receivedActs());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void iapEventWaitsForUuidThenUploadsAndIsStoredWhenUploadFails() throws Exception {
        start();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("tab1", "6.99");
        StatAgent.storeIapEvent("buy_gems", "100 gems", params);
        // Without a uuid the IAP event is held back rather than stored, so only the init events
        // are in the store.
        assertEquals(List.of("base_install", "user_login"), acts(stored()));

        Robolectric.buildActivity(Cocos2dxActivity.class).setup();
        uuidAsync().get(10, TimeUnit.SECONDS);
        // Once the fetch completes the held event is uploaded, and the test expects it to be the
        // first event the server receives.
        TestSupport.waitFor(() -> receivedActs().contains("buy_gems"));
        JsonObject iap = server.getEvents().get(0);
        assertEquals("iap", iap.get("type").getAsString());
        assertEquals("6.99", iap.get("tab1").getAsString());

        // With a uuid known but the server down, the failed upload leaves the event in the store.
        server.stop();
        StatAgent.storeIapEvent("buy_coins", "500 coins", null);
        TestSupport.waitFor(() -> acts(stored()).contains("buy_coins"));
    }
}
