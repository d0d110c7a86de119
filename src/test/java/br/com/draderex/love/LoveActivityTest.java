/*
 * Drives the launcher and game activities under Robolectric and checks what plug-ins and the Lua
 * side receive: start-up services, intent events, pause on screen off, immersive mode, splash
 * removal and UI-thread posting. The public static helpers startGame, flush and awaitQueued are
 * shared with TPNEnvironmentTest and LaunchGame. Tasks are checked by first waiting for their
 * background queueing and then flushing as the game's Lua would each frame. The Crashlytics,
 * Fabric and FirebasePerformance services are observed only through the log lines ShadowLog
 * captures under their tags.
 */
package br.com.draderex.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.love2d.android.GameActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoveActivityTest {
    /**
     * setup() takes the activity through create, start and resume, so by return it is already the
     * one TPNEnvironment.getActivity() reports.
     */
    public static LoveActivity startGame(Intent intent) {
        return Robolectric.buildActivity(LoveActivity.class, intent).setup().get();
    }

    // What the game's Lua does each frame.
    public static void flush(LoveActivity game) {
        // LuaState.call pops the pushed global and throws LuaRuntimeException if it is nil, so
        // this works only after start-up has set _flushNativeCallbacks as a Java function.
        game.getLuaState().getGlobal("_flushNativeCallbacks");
        game.getLuaState().call(0, 0);
    }

    // send() queues from a background thread: wait until what was sent before is queued.
    public static void awaitQueued() throws InterruptedException {
        // AsyncTask.execute runs on the serial executor, so this countdown runs only after every
        // runnable queued before it has finished.
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.execute(queued::countDown);
        queued.await();
    }

    /**
     * Keeps only each line's message text, in logging order, so whole lists can be compared with
     * assertEquals.
     */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    // TPNEnvironment's statics outlive a test: start each with an empty event queue.
    @Before
    public void clearEvents() {
        // Setting a dispatcher drains the queued events into a no-op; setting null then makes
        // later events queue again until the test sets its own.
        TPNEnvironment.changeRuntimeEventDispatcher(event -> { });
        TPNEnvironment.changeRuntimeEventDispatcher(null);
    }

    /**
     * The content view's first child is the layout GameActivity.onCreate sets as content, and the
     * splash image sits inside it as its first child.
     */
    private static ViewGroup engineLayout(LoveActivity game) {
        return (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void launchHandsIntentToGameAndFinishes() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("game://open")).putExtra("notification_type", "gift");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();

        assertEquals(11, splash.getRequestedOrientation());
        assertTrue(((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
        // The started intent must carry the launching intent's data and notification_type extra,
        // so the game can later turn them into events.
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoveActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(intent.getData(), started.getData());
        assertEquals("gift", started.getStringExtra("notification_type"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startUpSetsUpServicesAndEngine() {
        LoveActivity game = startGame(new Intent());

        // Fabric logs its kits through Arrays.toString, and Crashlytics' toString gives its tag,
        // hence this single line.
        assertEquals(Collections.singletonList("Initializing Fabric with kits [Crashlytics]"), logs("Fabric"));
        // The Firebase app registry is static and rejects a repeated name, which the next test
        // relies on.
        assertEquals(3, FirebaseApp.getApps(game).size());
        assertEquals(Arrays.asList("Performance collection enabled", "Trace boot_until_before_lua_loading started"),
                logs("FirebasePerformance"));
        assertEquals(11, game.getRequestedOrientation());
        assertSame(game, TPNEnvironment.getActivity());
        flush(game);
        assertTrue(engineLayout(game).getChildAt(0) instanceof ImageView);
        List<Map<String, Object>> events = new ArrayList<>();
        // Setting a dispatcher hands over the applicationStart event that had been waiting in the
        // queue.
        TPNEnvironment.changeRuntimeEventDispatcher(events::add);
        assertEquals("[{name=system, type=applicationStart}]", events.toString());
    }

    // Only a fetched true turns collection off; creating the activity again makes no second
    // dev or prod app (a repeated name would throw).
    @Test
    public void startUpRulesHoldOnEveryCreation() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Each case is a fetched value and its expected log word: null falls back to the static
        // false, "false" parses to false, and "true" parses to true.
        String[][] cases = {{null, "enabled"}, {"false", "enabled"}, {"true", "disabled"}};
        try {
            for (String[] c : cases) {
                config.setFetchedValue("DisableFirebasePerformanceMonitoring", c[0]);
                // Clearing per case makes get(0) the first FirebasePerformance line of this
                // creation only.
                ShadowLog.clear();
                startGame(new Intent());
                assertEquals("Performance collection " + c[1], logs("FirebasePerformance").get(0));
            }
        } finally {
            // The remote config instance is static, so the fetched value is dropped even when an
            // assertion fails, keeping later tests at the default.
            config.setFetchedValue("DisableFirebasePerformanceMonitoring", null);
        }
        // Still three after three more creations, so no repeated name was initialized.
        assertEquals(3, FirebaseApp.getApps(null).size());
    }

    @Test
    public void intentGivesOpenAndNotificationEvents() {
        ActivityController<LoveActivity> controller = Robolectric.buildActivity(LoveActivity.class, new Intent()).setup();
        List<Map<String, Object>> events = new ArrayList<>();
        TPNEnvironment.changeRuntimeEventDispatcher(events::add);
        // Drops the start-up events delivered on hand-over, so only newIntent's events are
        // counted.
        events.clear();

        // An intent with no data and no notification extras yields no event.
        controller.newIntent(new Intent());
        assertTrue(events.isEmpty());
        Bundle custom = new Bundle();
        custom.putString("gift", "fish");
        // One intent with data and a notification type gives two events in order: applicationOpen
        // with the url, then a notification event whose custom bundle arrives as a map.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open"))
                .putExtra("notification_type", "reward").putExtra("custom", custom));
        assertEquals(2, events.size());
        assertEquals("{name=system, type=applicationOpen, url=game://open}", events.get(0).toString());
        assertEquals("notification", events.get(1).get("name"));
        assertEquals("reward", events.get(1).get("type"));
        assertEquals(Collections.singletonMap("gift", "fish"), events.get(1).get("custom"));
    }

    @Test
    public void screenOffPausesEngineUntilDestroyed() {
        ActivityController<LoveActivity> controller = Robolectric.buildActivity(LoveActivity.class, new Intent()).setup();
        LoveActivity game = controller.get();
        game.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast is delivered on the main looper, so it must be idled before the engine's
        // static paused flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameActivity.mIsPaused);

        controller.pause().stop().destroy();
        // The flag is reset by hand, and a later screen-off sent through the application must
        // leave it false once the activity is destroyed.
        GameActivity.mIsPaused = false;
        game.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GameActivity.mIsPaused);
        assertEquals(null, TPNEnvironment.getActivity());
    }

    @Test
    public void regainedFocusEntersImmersiveMode() {
        LoveActivity game = startGame(new Intent());
        // Visibility is cleared first so the assertion sees only what regaining focus sets.
        game.getWindow().getDecorView().setSystemUiVisibility(0);
        game.onWindowFocusChanged(true);
        assertEquals(0x1706, game.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void removeSplashStopsStartUpTraceOnce() {
        LoveActivity game = startGame(new Intent());
        // Called twice: the splash leaves the engine layout, and the start-up trace stop must be
        // logged only once.
        game.removeSplash();
        game.removeSplash();
        assertEquals(0, engineLayout(game).getChildCount());
        assertEquals(1, Collections.frequency(logs("FirebasePerformance"), "Trace boot_until_before_lua_loading stopped"));
    }

    @Test
    public void nativeLibraryFailureGoesToCrashlytics() {
        startGame(new Intent());
        // GameActivity.onCreate catches the UnsatisfiedLinkError from loading "love" and passes it
        // to logException; the test expects it as the first Crashlytics entry.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").get(0).throwable instanceof UnsatisfiedLinkError);
    }

    @Test
    public void pluginsReachActivityAndItsUiThread() throws InterruptedException {
        LoveActivity game = startGame(new Intent());
        assertSame(game, TPNEnvironment.getActivity());
        Thread[] ranOn = new Thread[1];
        // Posts from a separate thread; after join, idling the main looper runs the post, which
        // must have run on the main thread.
        Thread plugin = new Thread(() -> TPNEnvironment.runOnUiThread(() -> ranOn[0] = Thread.currentThread()));
        plugin.start();
        plugin.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), ranOn[0]);
    }
}
