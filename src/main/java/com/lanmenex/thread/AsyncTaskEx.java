package com.lanmenex.thread;

import android.os.AsyncTask;

/**
 * Base of the app's background tasks: doInBackground runs off the UI thread, onPreExecute and
 * onPostExecute on it (subclasses may widen them to public).
 */
public abstract class AsyncTaskEx<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
