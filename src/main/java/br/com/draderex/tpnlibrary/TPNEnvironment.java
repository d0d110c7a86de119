/*
 * Process-wide static hub between the game activity and native helpers. It buffers runtime events
 * until a Callback dispatcher is set and then delivers them in order. It forwards lifecycle and
 * result callbacks to activity listeners and permission results to permission listeners.
 * Registering either kind of listener returns the next value of one shared counter. A flag defers
 * changes to the activity listeners made while a notification loop runs until that loop ends.
 */
package br.com.draderex.tpnlibrary;

import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashSet;

import org.love2d.android.Callback;
import org.love2d.android.GameActivity;

//TP Native environment object
public class TPNEnvironment {
    /**
     * Set in LoveActivity.onCreate and cleared in onDestroy; runOnUiThread needs it to be
     * non-null.
     */
    private static GameActivity currentActivity;
    private static Callback runtimeEventDispatcher;

    // Null once events are delivered straight to the dispatcher
    private static ArrayList<RuntimeEvent> pendingRuntimeEvents = new ArrayList<>();

    private static HashSet<TPNActivityListener> activityListeners = new HashSet<>();
    // Changes requested while listeners are being iterated, applied afterwards
    private static HashSet<TPNActivityListener> pendingUnregisterActivityListeners = new HashSet<>();
    private static HashSet<TPNActivityListener> pendingRegisterActivityListeners = new HashSet<>();

    private static HashSet<TPNPermissionListener> permissionListeners = new HashSet<>();
    private static int requestCodeOffset = 0;
    /**
     * True only between the two iteratingOverActivityListeners calls of a notify method.
     */
    private static boolean processingActivityListeners = false;

    private static TPNRuntimeTaskDispatcher taskDispatcher;

    /**
     * Passing the current callback does nothing. Setting null starts a fresh buffer. Setting a
     * callback while a buffer exists delivers the buffered events in arrival order and drops the
     * buffer, so later events go straight through. Example: two events dispatched before any
     * callback are both delivered here, and a third goes direct. Replacing one callback with
     * another flushes nothing.
     */
    public static void changeRuntimeEventDispatcher(Callback callback) {
        synchronized (TPNEnvironment.class) {
            if (callback != runtimeEventDispatcher) {
                runtimeEventDispatcher = callback;
                if (runtimeEventDispatcher == null) {
                    pendingRuntimeEvents = new ArrayList<>();
                } else if (pendingRuntimeEvents != null) {
                    for (RuntimeEvent item : pendingRuntimeEvents) {
                        runtimeEventDispatcher.invokeWith(item.asMap());
                    }
                    pendingRuntimeEvents = null;
                }
            }
        }
    }

    public static void dispatchRuntimeEvent(RuntimeEvent event) {
        synchronized (TPNEnvironment.class) {
            // Delivery runs on the caller's thread while the class lock is held, so the callback
            // finishes before this method returns.
            if (runtimeEventDispatcher != null) {
                runtimeEventDispatcher.invokeWith(event.asMap());
            } else if (pendingRuntimeEvents != null) {
                //pendingRuntimeEvents is still allocated
                pendingRuntimeEvents.add(event);
            } else {
                Crashlytics.logException(new Exception("Missing both runtimeEventDispatcher and pendingRuntimeEvents"));
            }
        }
    }

    /**
     * @param task TPNRuntimeTask with actions to be performed on Environment
     */
    @Deprecated
    public static void dispatchTask(TPNRuntimeTask task) {
        // Tasks sent before setRuntimeTaskDispatcher are logged and dropped, not buffered.
        if (taskDispatcher != null) {
            taskDispatcher.send(task);
        } else {
            Log.e("TPLibrary", "Calling dispatch task before initializing");
        }
    }

    /**
     * @return the Activity of the main app
     */
    public static GameActivity getActivity() {
        return currentActivity;
    }

    /**
     * Removals are applied before additions, so a listener both unregistered and registered during
     * one loop ends up registered, whichever call came first.
     */
    private static void iteratingOverActivityListeners(boolean value) {
        processingActivityListeners = value;
        if (value == false) {
            if (!pendingUnregisterActivityListeners.isEmpty()) {
                activityListeners.removeAll(pendingUnregisterActivityListeners);
                pendingUnregisterActivityListeners.clear();
            }
            if (!pendingRegisterActivityListeners.isEmpty()) {
                activityListeners.addAll(pendingRegisterActivityListeners);
                pendingRegisterActivityListeners.clear();
            }
        }
    }

    public static void notifyActivityResult(final int requestCode, final int resultCode, final Intent resultData) {
        iteratingOverActivityListeners(true);
        // Every notify method brackets its loop this way, so listeners can register or unregister
        // during a callback without changing the set being iterated; HashSet gives no fixed call
        // order.
        for (TPNActivityListener a : activityListeners) {
            a.onActivityResult(requestCode, resultCode, resultData);
        }
        iteratingOverActivityListeners(false);
    }

    public static void notifyOnCreate() {
        iteratingOverActivityListeners(true);

        for (TPNActivityListener a : activityListeners) {
            a.onCreate();
        }

        iteratingOverActivityListeners(false);
    }

    public static void notifyOnDestroy() {
        iteratingOverActivityListeners(true);
        for (TPNActivityListener a : activityListeners) {
            a.onDestroy();
        }
        iteratingOverActivityListeners(false);

        // After the listeners run, the runtime event dispatcher is cleared so later events are
        // buffered again.
        changeRuntimeEventDispatcher(null);
    }

    public static void notifyOnPause() {
        iteratingOverActivityListeners(true);
        for (TPNActivityListener a : activityListeners) {
            a.onPause();
        }
        iteratingOverActivityListeners(false);
    }

    public static void notifyOnResume() {
        iteratingOverActivityListeners(true);
        for (TPNActivityListener a : activityListeners) {
            a.onResume();
        }
        iteratingOverActivityListeners(false);
    }

    public static void notifyOnStart() {
        iteratingOverActivityListeners(true);
        for (TPNActivityListener a : activityListeners) {
            a.onStart();
        }
        iteratingOverActivityListeners(false);
    }

    public static void notifyOnStop() {
        iteratingOverActivityListeners(true);
        for (TPNActivityListener a : activityListeners) {
            a.onStop();
        }
        iteratingOverActivityListeners(false);
    }

    /**
     * The loop runs over a copy, so a listener may register or unregister listeners while it runs.
     */
    public static void notifyPermissionResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        for (TPNPermissionListener l : new ArrayList<>(permissionListeners)) {
            l.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static int registerActivityListeners(TPNActivityListener listener) {
        if (!processingActivityListeners) {
            activityListeners.add(listener);
        } else {
            pendingRegisterActivityListeners.add(listener);
        }
        // Returns the counter before incrementing. With no earlier registrations, the first
        // activity listener gets 0 and a permission listener registered next gets 1; registering a
        // listener the set already holds still uses up a number.
        return requestCodeOffset++;
    }

    public static int registerPermissionListeners(TPNPermissionListener listener) {
        permissionListeners.add(listener);
        return requestCodeOffset++;
    }

    public static void runOnUiThread(Runnable r) {
        getActivity().runOnUiThread(r);
    }

    public static void setCurrentActivity(GameActivity activity) {
        currentActivity = activity;
    }

    @Deprecated
    public static void setRuntimeTaskDispatcher(TPNRuntimeTaskDispatcher dispatcher) {
        taskDispatcher = dispatcher;
    }

    public static void unregisterActivityListeners(final TPNActivityListener listener) {
        if (!processingActivityListeners) {
            activityListeners.remove(listener);
        } else {
            // The removal is deferred, so the listener can still receive the current notification
            // if the loop has not reached it yet.
            pendingUnregisterActivityListeners.add(listener);
        }
    }

    public static void unregisterPermissionListeners(final TPNPermissionListener listener) {
        permissionListeners.remove(listener);
    }
}
