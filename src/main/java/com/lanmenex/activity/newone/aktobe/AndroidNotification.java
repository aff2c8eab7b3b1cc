/*
 * Trampoline activity: when launched as the root of its task, with nothing beneath it, it restarts
 * the task at SplashActivity; in every case it finishes immediately without showing any UI.
 */
package com.lanmenex.activity.newone.aktobe;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.IntentCompat;

public class AndroidNotification extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (this.isTaskRoot())
        {
            Intent splashIntent = new Intent(this, SplashActivity.class);
            ComponentName cn = splashIntent.getComponent();
            Intent restartIntent = IntentCompat.makeRestartActivityTask(cn);
            startActivity(restartIntent);
        }

        finish();
    }
}
