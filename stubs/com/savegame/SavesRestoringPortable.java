// Stand-in for an outside save-restoring add-on: there are no saves to restore here.
package com.savegame;

import android.content.Context;

public class SavesRestoringPortable {
    public static void DoSmth(Context context) {
    }
}
