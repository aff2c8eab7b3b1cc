/*
 * Startup screen that checks the network connection and GPS in turn, then opens the main screen.
 * The three steps are added to a QueueTask in onCreate, and the queue is started in each onResume.
 * Each step either calls executeNextTask or shows a dialog. With no network, the chain waits until
 * the user turns it on or exits. Missing GPS can be skipped with the proceed button.
 */
package com.lanmenex.activity.newone.aktobe;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.os.Bundle;

import com.lanmenex.utils.QueueTask;

public class LaunchActivity extends ActivityBase {

    // Startup steps, run one after another
    private final QueueTask qTasks = new QueueTask();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.launch_activity);


        qTasks.addTask(new checkInternetTask());
        qTasks.addTask(new checkGpsTask());
        qTasks.addTask(new launchAppTask());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, including the return from a settings screen opened by one of the
        // dialogs.
        qTasks.start();
    }

    private class checkInternetTask extends QueueTask.Task {

        @Override
        public void onExecute() {
            // With no network, neither dialog button calls executeNextTask, so the chain stops
            // here.
            if (!isOnline()) {
                showQuestionDialog(R.string.turn_on_inet,
                        new Runnable() {
                            public void run() {
                                startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                            }
                        },
                        new Runnable() {
                            public void run() {
                                finish();
                            }
                        }, R.string.turn_on, R.string.exit
                );
            } else
                executeNextTask();
        }
    }

    private class checkGpsTask extends QueueTask.Task {

        @Override
        public void onExecute() {
            LocationManager locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // A null LocationManager is treated as nothing to ask about, and the chain moves on.
            if (locMan != null && !locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showQuestionDialog(R.string.turn_on_gps,
                        new Runnable() {
                            public void run() {
                                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        },
                        new Runnable() {
                            public void run() {
                                // Declining to turn on GPS continues to the launch step anyway.
                                executeNextTask();
                            }
                        }, R.string.turn_on, R.string.proceed
                );
            } else
                executeNextTask();
        }
    }

    private class launchAppTask extends QueueTask.Task {

        @Override
        public void onExecute() {
            startActivity(new Intent(LaunchActivity.this, MainScreenActivity.class));
            // Finishing removes the launch screen, so pressing back on the main screen does not
            // return to it.
            finish();
        }
    }
}
