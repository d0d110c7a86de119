/*
 * Runs the game inside the inherited GameActivity and connects it to Android and TPNEnvironment.
 * onCreate sets up crash reporting, Firebase apps and a startup trace, fixes the orientation, and
 * registers this activity and a task dispatcher with TPNEnvironment before the superclass runs.
 * Each lifecycle, permission and activity-result callback goes to TPNEnvironment after the
 * superclass handles it. Launch URLs and notification extras become runtime events. Lua receives a
 * global function that drains the tasks queued through the dispatcher, and the startup trace runs
 * until the splash is removed.
 */
package br.com.draderex.love;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.draderex.tpnlibrary.RuntimeEvent;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.naef.jnlua.LuaState;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

import org.love2d.android.GameActivity;

public class LoveActivity extends GameActivity {
    /**
     * Created in onCreate; onDestroy unregisters this same instance.
     */
    private BroadcastReceiver receiver;
    /**
     * Started in onCreate and stopped by the first removeSplash call, then set to null so later
     * calls skip it.
     */
    private Trace startupTrace;

    /**
     * One instance serves both as TPNEnvironment's task dispatcher and as the source of the Lua
     * flush function, so tasks sent through one are drained by the other.
     */
    private LuaTPNRuntimeDispatcher luaRuntimeDispatcher = new LuaTPNRuntimeDispatcher();

    /**
     * Builds an event of category notification whose type field holds the given string;
     * createSystemEvent does the same for the system category.
     */
    private RuntimeEvent createNotificationEvent(String type) {
        RuntimeEvent event = new RuntimeEvent("notification");
        event.put("type", type);
        return event;
    }

    private void createSplash() {
        // This creates the splash screen.

        customSplash = new ImageView(this);
        customSplash.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        customSplash.setScaleType(ImageView.ScaleType.CENTER_CROP);
        customSplash.setImageResource(R.drawable.splash_screen);

        mLayout.addView(customSplash);
    }

    private RuntimeEvent createSystemEvent(String type) {
        RuntimeEvent event = new RuntimeEvent("system");
        event.put("type", type);
        return event;
    }

    /**
     * Initializes the default app only when no app exists, because initializing the default app
     * twice throws; it must run before the remote config and performance calls, which use the
     * default instance.
     */
    private void ensureDefaultFirebaseApp(Context context) {
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context);
        }
    }

    /**
     * Writes the orientation from resources only when it differs from the current request. Below
     * API 18, user landscape is replaced with plain landscape.
     */
    private void forceOrientation() {
        final int orientation = getResources().getInteger(R.integer.screen_orientation);

        if (getRequestedOrientation() != orientation) {
            setRequestedOrientation(orientation);
        }

        // SCREEN_ORIENTATION_USER_LANDSCAPE exists only from API 18, so on older devices this call
        // overrides the value written above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * onCreate calls this first, so failures in the later setup steps can be reported.
     */
    private void initializeFabric() {
        final Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics()).build();
        Fabric.with(fabric);
    }

    /**
     * The count includes the default app from ensureDefaultFirebaseApp: on first start there is
     * one app, so both named apps are added and the count becomes three; a later onCreate in the
     * same process sees three and skips.
     */
    private void initializeFirebaseAuthenticator(Context context) {
        // We need two firebase apps, one for Dev and one for Prod environment
        if (FirebaseApp.getApps(context).size() < 2) {
            FirebaseApp.initializeApp(context,
                    new FirebaseOptions.Builder()
                            .setApplicationId("YOUR_DEV_APPLICATION_ID")
                            .setApiKey("YOUR_DEV_API_KEY")
                            .build(), "devAuthServer");
            FirebaseApp.initializeApp(context,
                    new FirebaseOptions.Builder()
                            .setApplicationId("YOUR_PROD_APPLICATION_ID")
                            .setApiKey("YOUR_PROD_API_KEY")
                            .build(), "prodAuthServer");
        }
    }

    private void initializeFirebasePerformanceMonitoring() {
        final FirebaseRemoteConfigValue remoteValue = FirebaseRemoteConfig.getInstance().getValue("DisableFirebasePerformanceMonitoring");
        final FirebasePerformance fp = FirebasePerformance.getInstance();
        // A value still from the static source enables collection; otherwise enabled is the
        // negated flag, so a remote true turns collection off and false leaves it on.
        fp.setPerformanceCollectionEnabled(remoteValue.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC || !remoteValue.asBoolean());
        startupTrace = fp.newTrace("boot_until_before_lua_loading");
        startupTrace.start();
    }

    private void registerScreenLockListener() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only screen-off is in the filter; it pauses the game through the inherited
                // static handlePause.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    LoveActivity.handlePause();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, filter);
    }

    @Override
    public LuaState createLuaState() {
        // Lua code calls the added global _flushNativeCallbacks to run the queued tasks on the
        // calling state.
        LuaState state = super.createLuaState();
        state.pushJavaFunction(luaRuntimeDispatcher.getLuaFlushNativeCallbacks());
        state.setGlobal("_flushNativeCallbacks");
        return state;
    }

    @Override
    public void enterImmersiveMode() {
        super.enterImmersiveMode();

        // IMMERSIVE_STICKY needs API 19, so older versions keep only what the superclass set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        // The data URI and the notification_type extra are checked independently, so one intent
        // can dispatch both an applicationOpen and a notification event.
        String uriString = intent.getDataString();
        if (uriString != null) {
            RuntimeEvent ev = createSystemEvent("applicationOpen");
            ev.put("url", uriString);
            TPNEnvironment.dispatchRuntimeEvent(ev);
        }

        String typeString = intent.getStringExtra("notification_type");
        if (typeString != null) {
            RuntimeEvent ev = createNotificationEvent(typeString);
            // Bundle entries are copied into a HashMap as plain key-value data; without a bundle
            // the event has no custom field.
            Bundle b = intent.getBundleExtra("custom");
            if (b != null) {
                HashMap<String, Object> custom = new HashMap<>();
                for (String key : b.keySet()) {
                    custom.put(key, b.get(key));
                }
                ev.put("custom", custom);
            }
            TPNEnvironment.dispatchRuntimeEvent(ev);
        }
    }

    @Override
    protected void logException(UnsatisfiedLinkError e) {
        Crashlytics.logException(e);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent dados) {
        super.onActivityResult(requestCode, resultCode, dados);
        TPNEnvironment.notifyActivityResult(requestCode, resultCode, dados);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Launch timing is recorded under this class name before any other work.
        AppStartTrace.setLauncherActivityOnCreateTime("br.com.draderex.love.LoveActivity");
        initializeFabric();
        ensureDefaultFirebaseApp(this);
        initializeFirebasePerformanceMonitoring();
        initializeFirebaseAuthenticator(this);
        forceOrientation();
        // Set before super.onCreate, so anything running during it already finds the activity and
        // the dispatcher.
        TPNEnvironment.setCurrentActivity(this);
        TPNEnvironment.setRuntimeTaskDispatcher(luaRuntimeDispatcher);
        super.onCreate(savedInstanceState);
        // Added to the inherited mLayout after super.onCreate.
        createSplash();
        TPNEnvironment.notifyOnCreate();
        // Delivered at once if a runtime event dispatcher exists, otherwise held in
        // TPNEnvironment's buffer.
        TPNEnvironment.dispatchRuntimeEvent(createSystemEvent("applicationStart"));
        registerScreenLockListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // notifyOnDestroy also clears the runtime event dispatcher, so later events are buffered
        // again.
        TPNEnvironment.notifyOnDestroy();
        TPNEnvironment.setCurrentActivity(null);
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TPNEnvironment.notifyOnPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TPNEnvironment.notifyPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("br.com.draderex.love.LoveActivity");
        super.onResume();
        TPNEnvironment.notifyOnResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("br.com.draderex.love.LoveActivity");
        super.onStart();
        TPNEnvironment.notifyOnStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        TPNEnvironment.notifyOnStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Immersive flags are reapplied every time the window regains focus.
            enterImmersiveMode();
        }
    }

    @Override
    public void removeSplash() {
        super.removeSplash();
        if (startupTrace != null) {
            startupTrace.stop();
            startupTrace = null;
        }
    }
}
