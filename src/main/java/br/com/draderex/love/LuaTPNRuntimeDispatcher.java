/*
 * Queues tasks sent from native code and runs them when Lua calls the function returned by
 * getLuaFlushNativeCallbacks. send adds each task on an AsyncTask background thread, so it returns
 * before the task is queued. A flush runs every queued task in arrival order against a runtime
 * wrapping the calling Lua state, then empties the list. Both sides lock the list, so an add waits
 * while a flush runs.
 */
package br.com.draderex.love;

import android.os.AsyncTask;

import br.com.draderex.tpnlibrary.TPNRuntime;
import br.com.draderex.tpnlibrary.TPNRuntimeTask;
import br.com.draderex.tpnlibrary.TPNRuntimeTaskDispatcher;

import com.crashlytics.android.Crashlytics;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;

import java.util.ArrayList;

@Deprecated
public class LuaTPNRuntimeDispatcher implements TPNRuntimeTaskDispatcher {
    private final ArrayList<TPNRuntimeTask> pendingTasks = new ArrayList<>();

    private void flushNativeCallbacks(TPNRuntime runtime) {
        synchronized (pendingTasks) {
            if (!pendingTasks.isEmpty()) {
                // A failing task is logged and the loop goes on; Lua errors are first wrapped in
                // HybridLuaRuntimeException.
                for (TPNRuntimeTask task : pendingTasks) {
                    try {
                        task.executeUsing(runtime);
                    } catch (LuaRuntimeException e) {
                        Crashlytics.logException(new HybridLuaRuntimeException(e));
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
                pendingTasks.clear();
            }
        }
    }

    @Deprecated
    public JavaFunction getLuaFlushNativeCallbacks() {
        return new JavaFunction() {
            @Override
            public int invoke(LuaState luaState) {
                TPNRuntime runtime = new TPNRuntime() {
                    @Override
                    public LuaState getLuaState() {
                        return luaState;
                    }
                };
                flushNativeCallbacks(runtime);
                // Returns no values to Lua.
                return 0;
            }
        };
    }

    @Override
    public void send(final TPNRuntimeTask task) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (pendingTasks) {
                    pendingTasks.add(task);
                }
            }
        });
    }
}
