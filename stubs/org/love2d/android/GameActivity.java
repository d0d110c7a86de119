// Stand-in for the LÖVE game engine's Android activity: the engine, its native library and its
// renderer are not rebuilt. It keeps the parts that the project's activity calls and overrides.
package org.love2d.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.naef.jnlua.LuaState;

public class GameActivity extends Activity {
    // The engine's layout, under the splash image
    protected static ViewGroup mLayout;
    public static boolean mIsPaused;
    protected ImageView customSplash;
    private LuaState luaState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            System.loadLibrary("love");
        } catch (UnsatisfiedLinkError e) {
            logException(e);
        }
        mLayout = new RelativeLayout(this);
        setContentView(mLayout);
        luaState = createLuaState();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPaused = false;
    }

    public LuaState createLuaState() {
        return new LuaState();
    }

    public LuaState getLuaState() {
        return luaState;
    }

    protected void handleIntent(Intent intent) {
    }

    protected void logException(UnsatisfiedLinkError e) {
    }

    public void enterImmersiveMode() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void removeSplash() {
        mLayout.removeView(customSplash);
    }

    public static void handlePause() {
        mIsPaused = true;
    }
}
