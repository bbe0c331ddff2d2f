/*
 * Runs a subclass's onStart work on an AsyncTask worker thread, with an optional modal
 * ProgressDialog, and reports back on the UI thread. onPreExecute opens the dialog, and
 * doInBackground calls onStart and stores any exception it throws. onPostExecute then routes to
 * onError or onEnd before dismissing the dialog. Subclasses override the empty hook methods; only
 * onStart runs off the UI thread.
 */
package systems.welrinex.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

public class ASyncProgress extends AsyncTask<Void, String, Void> {
    Context context;
    String title;
    String msg;
    /**
     * Created only when useProgress is true. The one-argument constructor clears that flag, so
     * progress stays null and every dialog call is skipped.
     */
    public ProgressDialog progress;
    /**
     * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    Exception error;
    boolean useProgress = true;
    Bundle extra;

    public ASyncProgress(Context context) {
        this.context = context;
        this.useProgress = false;
    }

    public ASyncProgress(Context context, int _title, int _msg) {
        this.context = context;
        this.title = context.getString(_title);
        this.msg = context.getString(_msg);
    }

    public ASyncProgress(Context context, String _title, String _msg) {
        this.context = context;
        this.title = _title;
        this.msg = _msg;
    }

    public ASyncProgress(Context context, String _title, String _msg, Bundle _extra) {
        this.context = context;
        this.title = _title;
        this.msg = _msg;
        this.extra = _extra;
    }

    public void onStart() throws Exception {
    }

    public void onError(Exception e) {
        Log.e(e);
    }

    public void onEnd() throws Exception {
    }

    public void onUpdate(String[] values) throws Exception {
    }

    public void cancel() {
        if (useProgress) {
            // The dialog is dismissed here because a cancelled AsyncTask calls onCancelled instead
            // of onPostExecute.
            progress.cancel();
        }
        cancel(true);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (useProgress) {
            // Only the first value becomes the dialog message; the full array still reaches
            // onUpdate.
            progress.setMessage(values[0]);
        }
        try {
            onUpdate(values);
        } catch (Exception e) {
            Log.e(e);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            onStart();
        } catch (Exception e) {
            // Kept rather than rethrown, so the failure is reported on the UI thread in
            // onPostExecute.
            this.error = e;
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        if (useProgress) {
            progress = ProgressDialog.show(context, this.title, this.msg);
            // Not cancelable, so the dialog closes only through cancel() or onPostExecute.
            progress.setCancelable(false);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (error != null) {
            this.onError(error);
        } else {
            try {
                // An exception from onEnd is also passed to onError, so onError sees failures from
                // either phase.
                this.onEnd();
            } catch (Exception e) {
                this.onError(e);
            }
        }
        if (useProgress) {
            progress.dismiss();
        }
    }
}
