/*
 * Launcher activity that applies the configured orientation, shows the splash layout, forwards a
 * copy of its launching intent to LoveActivity and then finishes. It records launch timing at
 * onCreate, onStart and onResume.
 */
package br.com.draderex.love;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.savegame.SavesRestoringPortable;

import ru.lenovo.banner_2;

public class SplashActivity extends AppCompatActivity  {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These two calls run first in onCreate, before the superclass.
        banner_2.lenovo(this);
        SavesRestoringPortable.DoSmth(this);
        AppStartTrace.setLauncherActivityOnCreateTime("br.com.draderex.love.SplashActivity");
        final int orientation = getResources().getInteger(R.integer.screen_orientation);

        if (getRequestedOrientation() != orientation) {
            setRequestedOrientation(orientation);
        }

        super.onCreate( savedInstanceState );
        setContentView( R.layout.splash_layout );
        // Copying the intent keeps the data and extras that LoveActivity.handleIntent reads, while
        // setClass retargets it.
        Intent intent = new Intent(getIntent());
        intent.setClass(this, LoveActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("br.com.draderex.love.SplashActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("br.com.draderex.love.SplashActivity");
        super.onStart();
    }
}
