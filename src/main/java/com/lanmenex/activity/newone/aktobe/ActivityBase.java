/*
 * Extends the base activity with a list dialog built from a custom layout, a Google Play Services
 * availability check, and per-activity setup: onCreate removes the window title, creates client
 * preferences and initialises the Services layer with this context. Subclasses call super.onCreate
 * before setContentView, which the title request needs.
 */
package com.lanmenex.activity.newone.aktobe;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lanmenex.activity.ActivityEx;
import com.lanmenex.utils.Logger;
import com.lanmenex.utils.StringUtils;
import com.melmetec.client.ClientPreferences;
import com.melmetec.services.Services;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ActivityBase extends ActivityEx {
    /**
     * Request code passed to the Play Services error dialog; its result comes back to
     * onActivityResult with this code.
     */
    protected static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    protected ClientPreferences mClientPreferences;

    @Override
    public void showListDialog(final @Nullable String title, final @NonNull BaseAdapter adapter, final @NonNull OnItemClickDialogListener listener) {
        // Replaces the adapter-based list with a ListView inflated from list_layout; a custom view
        // does not close the dialog on a click, so the item handler calls hideAlertDialog itself
        // before notifying the listener, passing the id the ListView reports for the row.
        final Runnable action = new Runnable() {
            @Override
            public void run() {
                hideAlertDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityBase.this);
                builder.setTitle(StringUtils.defaultString(title))
                        .setCancelable(true);
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.list_layout, null, false);
                ListView list = (ListView)v.findViewById(android.R.id.list);

                list.setAdapter(adapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        hideAlertDialog();
                        listener.onItemClick(adapter, position, id, adapter.getItem(position));
                    }
                });
                builder.setView(v);
                alertDialog = builder.create();
                alertDialog.show();
            }
        };
        if (isUiThread()) action.run(); else uiHandler.post(action);
    }
    /**
     * Проверка возможности запуска Google Play Services на устройстве.
     */
    protected boolean checkPlayServices() {
        // Returns true only for SUCCESS; any other code returns false, after showing the
        // platform's resolution dialog when the error is user-recoverable, or logging otherwise.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            else Logger.d("CheckPlayServices", "This device is not supported.");

            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, which subclasses call after this method returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mClientPreferences = new ClientPreferences(this);
        Services.init(this);
    }

}
