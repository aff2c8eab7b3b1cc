/*
 * Provides a base FragmentActivity that tracks one alert dialog at a time and can show info, list,
 * loading and question dialogs from any thread. Each show method wraps its work in a Runnable that
 * first dismisses the tracked dialog, then builds, stores and shows a new one. The Runnable runs
 * at once on the thread that ran onCreate, or is posted to a Handler created there. onCreate must
 * run before any of this, since it captures that thread, the Handler, and the input-method and
 * connectivity services. onDestroy dismisses the tracked dialog.
 */
package com.lanmenex.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmenex.utils.StringUtils;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ActivityEx extends FragmentActivity {
    /**
     * Callback for list dialogs: receives the adapter, the clicked position, the adapter's id for
     * that position and the item at that position.
     */
    public interface OnItemClickDialogListener { void onItemClick(BaseAdapter adapter, int position, long id, Object item); }

    /**
     * Set in onCreate; isOnline treats null as offline.
     */
    protected ConnectivityManager connectivityManager;
    /**
     * The single dialog currently tracked; every show method replaces it, and hideAlertDialog
     * clears it.
     */
    protected AlertDialog alertDialog;
    /**
     * Created in onCreate on the UI thread, so Runnables posted to it run on that thread's looper.
     */
    protected Handler uiHandler;
    /**
     * Static, so it is shared by all instances and set again by each onCreate; hideKeyboard needs
     * it set.
     */
    private static InputMethodManager cachedImm;
    /**
     * Thread that ran onCreate; isUiThread compares against it.
     */
    private Thread uiThread;
    /**
     * Runnable that finishes this activity, usable wherever the dialog methods take a callback.
     */
    protected Runnable finishRunnable = new Runnable() { @Override public void run() { finish(); }  };

    //***********************************************************************************************
    //==========================  ручной контроль за Dialog`ом ============================
    public void hideAlertDialog() {
        // Only a showing dialog is dismissed and dropped; a dialog already closed by its own
        // button keeps its reference until the next show call replaces it.
        if (alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
            alertDialog = null;
        }
    }
    /**
     * Hides the soft keyboard using the decor view's window token; throws NullPointerException if
     * no ActivityEx has run onCreate yet, since cachedImm is then still null.
     */
    public void hideKeyboard() { cachedImm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); }
    //***********************************************************************************************
    public boolean isOnline() {
        if (connectivityManager != null) {
            NetworkInfo nInfo = connectivityManager.getActiveNetworkInfo();

            // A connection still being set up counts as online.
            return ((nInfo != null) && (nInfo.isConnectedOrConnecting()));
        }
        // Reached only when connectivityManager is null, that is before onCreate or if the service
        // lookup gave null.
        return false;
    }
    /**
     * Reference comparison with the thread recorded in onCreate; before onCreate uiThread is null,
     * so this returns false.
     */
    public boolean isUiThread() { return (Thread.currentThread()== uiThread); }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The thread and Handler captured here decide how every show method dispatches its work.
        uiThread = Thread.currentThread();
        uiHandler = new Handler();
        cachedImm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    }

    @Override
    public void onDestroy() {
        hideAlertDialog();
        super.onDestroy();
    }
    //***********************************************************************************************
    //============================ DIALOGS ================================================
    public void showInfoDialog(final int message) { showInfoDialog(message, null); }
    /**
     * Resource-id overloads resolve the text with getString on the calling thread, before any
     * dispatch.
     */
    public void showInfoDialog(final int message, final Runnable okEvent) { showInfoDialog(getString(message), okEvent);  }
    //***********************************************************************************************
    public void showInfoDialog(final String message) { showInfoDialog(message, null); }
    public void showInfoDialog(final @Nullable String message, final @Nullable Runnable okEvent) {
        // Builds a non-cancelable dialog with one OK button; tapping it dismisses the dialog and
        // then runs okEvent, if one was given.
        final Runnable action = new Runnable() {
            @Override
            public void run() {
                hideAlertDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityEx.this);
                builder.setMessage(StringUtils.defaultString(message))
                        .setCancelable(false)
                        .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                if (okEvent != null) okEvent.run();
                            }
                        });
                alertDialog = builder.create();
                alertDialog.show();
            }
        };
        // Runs at once on the UI thread, otherwise posts to the UI Handler; posted work runs
        // later, so a caller off the UI thread cannot assume the dialog is shown when the call
        // returns.
        if (isUiThread()) action.run(); else uiHandler.post(action);
    }
    //***********************************************************************************************
    public void showInfoCenterDialog(final @Nullable String message) {
        // Like the info dialog, but the message goes into a custom centered TextView with text
        // size 20, white text and 10-pixel padding; its OK button only dismisses and runs no
        // callback, and the message is set as given rather than through defaultString.
        final Runnable action = new Runnable() {
            @Override
            public void run() {
                hideAlertDialog();
                TextView textView = new TextView(ActivityEx.this);
                textView.setText(message);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(20);
                textView.setPadding(10, 10, 10, 10);
                textView.setTextColor(Color.WHITE);

                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityEx.this)
                        .setView(textView)
                        .setCancelable(false)
                        .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                alertDialog = builder.create();
                alertDialog.show();
            }
        };
        if (isUiThread()) action.run(); else uiHandler.post(action);
    }
    //***********************************************************************************************
    public void showListDialog(int title, @NonNull BaseAdapter adapter, @NonNull OnItemClickDialogListener listener) {
        showListDialog(getString(title), adapter, listener);
    }
    public void showListDialog(final @Nullable String title, final @NonNull BaseAdapter adapter,
                               final @NonNull OnItemClickDialogListener listener) {
        // Cancelable list dialog; a tap passes the position, the adapter's item id and the item to
        // the listener.
        final Runnable action = new Runnable() {
            @Override
            public void run() {
                hideAlertDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityEx.this);
                builder.setTitle(StringUtils.defaultString(title))
                        .setCancelable(true)
                        .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onItemClick(adapter, which, adapter.getItemId(which), adapter.getItem(which));
                    }
                });

                alertDialog = builder.create();
                alertDialog.show();
            }
        };
        if (isUiThread()) action.run(); else uiHandler.post(action);
    }
    //***********************************************************************************************
    public void showLoadingDialog(final int message) { showLoadingDialog(getString(message)); }
    public void showLoadingDialog(final @Nullable String message) {
        final Runnable action = new Runnable() {
            @Override
            public void run() {
                hideAlertDialog();
                // Indeterminate, non-cancelable progress dialog with an empty title;
                // ProgressDialog is an AlertDialog, so it is tracked and closed by hideAlertDialog
                // or by the next show call.
                alertDialog = ProgressDialog.show(ActivityEx.this, "", StringUtils.defaultString(message), true, false);
            }
        };
        if (isUiThread()) action.run(); else uiHandler.post(action);

    }
    //***********************************************************************************************
    public void showQuestionDialog(final int question, final Runnable okEvent) {
        showQuestionDialog(getString(question), okEvent);
    }
    /**
     * Question and both button labels come from resource ids, and the alert icon is used.
     */
    public void showQuestionDialog(final int question, final Runnable okEvent, final Runnable notEvent,
                                   final int okButtonTextId, final int notButtonTextId) {
        showQuestionDialog(getString(question), okEvent, notEvent, getString(okButtonTextId),
                getString(notButtonTextId), android.R.drawable.ic_dialog_alert);
    }
    public void showQuestionDialog(final int question, final Runnable okEvent, final Runnable notEvent,
                                   final int okButtonTextId, final int notButtonTextId, final int iconId) {
        showQuestionDialog(getString(question), okEvent, notEvent, getString(okButtonTextId),
                getString(notButtonTextId), iconId);
    }
    /**
     * Two-argument form uses the system yes and no strings, the alert icon and no callback for the
     * negative button.
     */
    public void showQuestionDialog(final String question, final Runnable okEvent) {
        showQuestionDialog(question, okEvent, null, getString(android.R.string.yes),
                getString(android.R.string.no), android.R.drawable.ic_dialog_alert);
    }
    public void showQuestionDialog(final @Nullable String question, final @Nullable Runnable okEvent,
                                   final @Nullable Runnable notEvent, final @Nullable String okButtonText,
                                   final @Nullable String notButtonText, final int iconId) {

        final Runnable action = new Runnable() {
            @Override
            public void run() {
                hideAlertDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityEx.this);
                // An icon id of 0 means no icon.
                if (iconId != 0) builder.setIcon(iconId);

                builder.setCancelable(false)
                        .setMessage(StringUtils.defaultString(question))
                        .setPositiveButton(StringUtils.defaultString(okButtonText),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        if (okEvent != null) okEvent.run();
                                    }
                                });
                // The negative button exists only when notButtonText is not blank, so null or
                // empty text gives a dialog with just the positive button; being non-cancelable,
                // it can then be closed only through that button.
                if (StringUtils.isNotBlank(notButtonText)) builder.setNegativeButton(StringUtils.defaultString(notButtonText),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                if (notEvent != null) notEvent.run();
                            }
                        });
                alertDialog = builder.create();
                alertDialog.show();
            }
        };
        if (isUiThread()) action.run(); else uiHandler.post(action);
    }
}
