package br.com.draderex.tpnlibrary;

//Hears the permission results of the game's activity
public interface TPNPermissionListener {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
