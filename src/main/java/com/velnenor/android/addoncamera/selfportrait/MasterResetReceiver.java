/*
 * On any broadcast it receives, it empties two named private preference files. The clear uses
 * commit, so the data is written before onReceive returns.
 */
package com.velnenor.android.addoncamera.selfportrait;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Receiver class to receive Master Clear action.
 */
public class MasterResetReceiver extends BroadcastReceiver {

    private static final String TAG = MasterResetReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        resetSharedPrefs("com.velnenor.android.addoncamera.selfportrait_sharedprefs", context);
        resetSharedPrefs("com.velnenor.android.addoncamera.selfportrait_commonsettings", context);
    }

    private static void resetSharedPrefs(String name, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
    }
}
