/*
 * Checks TPNEnvironment's static hub against a running game. It covers events that queue until Lua
 * hands over its callback, tasks that run only when Lua flushes, task-failure logging, and
 * lifecycle and permission fan-out to registered listeners. Tasks travel through a background
 * queue, so tests call awaitQueued before flush. Recorder writes each listener call as a string,
 * so whole call sequences can be compared. Listener tests unregister everything they register
 * because the registries are static and outlive a test.
 */
package br.com.draderex.tpnlibrary;

import static br.com.draderex.love.LoveActivityTest.awaitQueued;
import static br.com.draderex.love.LoveActivityTest.flush;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import br.com.draderex.love.HybridLuaRuntimeException;
import br.com.draderex.love.LoveActivity;
import br.com.draderex.love.LoveActivityTest;

import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.love2d.android.Callback;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TPNEnvironmentTest {
    /**
     * Implements both listener kinds so one object can sit in either list; the result entries
     * include their codes and arrays so deliveries can be told apart.
     */
    static class Recorder implements TPNActivityListener, TPNPermissionListener {
        final List<String> calls = new ArrayList<>();

        public void onCreate() { calls.add("create"); }
        public void onStart() { calls.add("start"); }
        public void onResume() { calls.add("resume"); }
        public void onPause() { calls.add("pause"); }
        public void onStop() { calls.add("stop"); }
        public void onDestroy() { calls.add("destroy"); }

        public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
            calls.add("result " + requestCode + " " + resultCode);
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            calls.add("permission " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
        }
    }

    @Before
    public void clearEvents() {
        // Drains queued events into a no-op and then returns to queueing, because the event queue
        // is static.
        TPNEnvironment.changeRuntimeEventDispatcher(event -> { });
        TPNEnvironment.changeRuntimeEventDispatcher(null);
    }

    @Test
    public void eventsQueueUntilLuaHandsOverCallback() {
        // A VIEW intent with data makes start-up queue applicationOpen before applicationStart.
        ActivityController<LoveActivity> controller =
                Robolectric.buildActivity(LoveActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("game://open"))).setup();
        List<Object> types = new ArrayList<>();
        Callback lua = event -> types.add(event.get("type"));
        // Handing over the callback delivers the queued events in the order they arrived.
        TPNEnvironment.changeRuntimeEventDispatcher(lua);
        assertEquals(Arrays.asList("applicationOpen", "applicationStart"), types);

        // Handing over the same callback again delivers nothing new; an event dispatched after
        // that goes straight through.
        TPNEnvironment.changeRuntimeEventDispatcher(lua);
        RuntimeEvent live = new RuntimeEvent("system");
        live.put("type", "live");
        TPNEnvironment.dispatchRuntimeEvent(live);
        assertEquals(Arrays.asList("applicationOpen", "applicationStart", "live"), types);

        // After destroy, the live event no longer reaches the old callback but is queued, and the
        // next dispatcher receives it as the map that event built.
        controller.pause().stop().destroy();
        TPNEnvironment.dispatchRuntimeEvent(live);
        assertEquals(3, types.size());
        List<Map<String, Object>> next = new ArrayList<>();
        TPNEnvironment.changeRuntimeEventDispatcher(next::add);
        assertEquals(Arrays.asList(live.asMap()), next);
    }

    @Test
    public void taskRunsWithLuaStateWhenLuaFlushes() throws InterruptedException {
        LoveActivity game = LoveActivityTest.startGame(new Intent());
        LuaState[] ranWith = new LuaState[1];
        // After awaitQueued the task is queued but has not run; it runs only when flush calls into
        // Lua, with the game's own Lua state.
        TPNEnvironment.dispatchTask(runtime -> ranWith[0] = runtime.getLuaState());
        awaitQueued();
        assertNull(ranWith[0]);
        flush(game);
        assertSame(game.getLuaState(), ranWith[0]);
    }

    @Test
    public void taskFailuresAreLoggedAndLaterTasksWait() throws InterruptedException {
        // With no task dispatcher, dispatchTask logs under TPLibrary and the task never runs; the
        // final count of two Crashlytics entries shows it was not kept.
        TPNEnvironment.setRuntimeTaskDispatcher(null);
        TPNEnvironment.dispatchTask(runtime -> { throw new AssertionError("ran without a dispatcher"); });
        assertEquals("Calling dispatch task before initializing", ShadowLog.getLogsForTag("TPLibrary").get(0).msg);

        LoveActivity game = LoveActivityTest.startGame(new Intent());
        List<String> ran = new ArrayList<>();
        // A LuaRuntimeException reaches Crashlytics wrapped in HybridLuaRuntimeException with the
        // original as its cause, other exceptions are logged as they are, and neither stops the
        // tasks after it.
        TPNEnvironment.dispatchTask(runtime -> { throw new LuaRuntimeException("lua failed"); });
        TPNEnvironment.dispatchTask(runtime -> { throw new IllegalStateException("java failed"); });
        TPNEnvironment.dispatchTask(runtime -> {
            ran.add("after failures");
            // A task sent during a flush does not run in that flush; it is queued in the
            // background and waits for the next one.
            TPNEnvironment.dispatchTask(later -> ran.add("sent during flush"));
        });
        awaitQueued();
        // Clearing here keeps the start-up UnsatisfiedLinkError out of the Crashlytics list.
        ShadowLog.clear();
        flush(game);
        assertEquals(Arrays.asList("after failures"), ran);
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("Crashlytics");
        assertTrue(logged.get(0).throwable instanceof HybridLuaRuntimeException);
        assertEquals("lua failed", logged.get(0).throwable.getCause().getMessage());
        assertTrue(logged.get(1).throwable instanceof IllegalStateException);

        awaitQueued();
        flush(game);
        assertEquals(Arrays.asList("after failures", "sent during flush"), ran);
        // The second flush adds no Crashlytics entries.
        assertEquals(2, ShadowLog.getLogsForTag("Crashlytics").size());
    }

    @Test
    public void lifecycleReachesEveryListener() {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        // Registered before the activity is built, so both recorders see onCreate.
        TPNEnvironment.registerActivityListeners(first);
        TPNEnvironment.registerActivityListeners(second);
        ActivityController<LoveActivity> controller = Robolectric.buildActivity(LoveActivity.class, new Intent()).setup();
        Intent pick = new Intent(Intent.ACTION_PICK);
        controller.get().startActivityForResult(pick, 4);
        // receiveResult delivers result code 5 for request 4, which the listeners record between
        // resume and pause.
        shadowOf(controller.get()).receiveResult(pick, 5, null);
        controller.pause().stop().destroy();
        // Unregistering keeps these recorders out of later tests.
        TPNEnvironment.unregisterActivityListeners(first);
        TPNEnvironment.unregisterActivityListeners(second);

        List<String> expected = Arrays.asList("create", "start", "resume", "result 4 5", "pause", "stop", "destroy");
        assertEquals(expected, first.calls);
        assertEquals(expected, second.calls);
    }

    // Changes asked for during a pass apply after it; register calls of both kinds share a counter.
    @Test
    public void listenerChangesDuringPassApplyAfterIt() {
        Recorder leaving = new Recorder();
        Recorder staying = new Recorder();
        Recorder joining = new Recorder();
        // Two changers, so that one is not the pass's last and a change made at once would show.
        List<Recorder> changers = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            changers.add(new Recorder() {
                @Override
                public void onPause() {
                    TPNEnvironment.unregisterActivityListeners(leaving);
                    TPNEnvironment.unregisterActivityListeners(staying);
                    TPNEnvironment.registerActivityListeners(staying);
                    TPNEnvironment.registerActivityListeners(joining);
                }
            });
        }
        // Returned codes rise by one per call, e.g. code, code + 1 and code + 2 across activity,
        // permission and activity registrations.
        int code = TPNEnvironment.registerActivityListeners(leaving);
        assertEquals(code + 1, TPNEnvironment.registerPermissionListeners(staying));
        assertEquals(code + 2, TPNEnvironment.registerActivityListeners(staying));
        changers.forEach(TPNEnvironment::registerActivityListeners);

        // During the pause pass each changer asks to remove leaving, remove and re-add staying,
        // and add joining. These requests apply after the pass, so leaving still gets pause,
        // joining does not, and staying keeps a single entry.
        TPNEnvironment.notifyOnPause();
        TPNEnvironment.notifyOnStop();
        // Removes every recorder from both lists so the static registries are empty for later
        // tests.
        changers.addAll(Arrays.asList(leaving, staying, joining));
        changers.forEach(TPNEnvironment::unregisterActivityListeners);
        TPNEnvironment.unregisterPermissionListeners(staying);

        // staying got each call once, so removing and re-adding it twice did not duplicate it;
        // joining first sees stop.
        assertEquals(Arrays.asList("pause"), leaving.calls);
        assertEquals(Arrays.asList("pause", "stop"), staying.calls);
        assertEquals(Arrays.asList("stop"), joining.calls);
    }

    @Test
    public void permissionResultReachesEveryListener() {
        // One-shot listeners unregister themselves while the result is delivered.
        List<Recorder> listeners = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            listeners.add(new Recorder() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    // Removing itself inside its own callback must not keep the result from
                    // reaching the other listener in the same pass.
                    TPNEnvironment.unregisterPermissionListeners(this);
                }
            });
        }
        listeners.forEach(TPNEnvironment::registerPermissionListeners);
        LoveActivity activity = LoveActivityTest.startGame(new Intent());
        // The activity passes each result to every registered permission listener; by request 8
        // both listeners have unregistered, so only request 7 is recorded.
        activity.onRequestPermissionsResult(7, new String[] {"android.permission.CAMERA"}, new int[] {0});
        activity.onRequestPermissionsResult(8, new String[] {"android.permission.CAMERA"}, new int[] {0});

        List<String> expected = Arrays.asList("permission 7 [android.permission.CAMERA] [0]");
        for (Recorder listener : listeners) {
            assertEquals(expected, listener.calls);
        }
    }
}
