package br.com.draderex.tpnlibrary;

import android.content.Intent;

//Hears the lifecycle of the game's activity
public interface TPNActivityListener {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent resultData);
}
