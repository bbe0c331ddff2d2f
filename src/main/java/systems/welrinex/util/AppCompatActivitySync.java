/*
 * Runs background jobs keyed by id for a subclass activity. doSync wraps sendRequest(id) in an
 * ASyncProgress, and on success onResult(id) runs on the UI thread. Running tasks are kept in
 * syncList by id so that sendProgress can reach them.
 */
package systems.welrinex.util;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

public class AppCompatActivitySync extends AppCompatActivity {
    /**
     * An entry is removed only after onEnd finishes without throwing. A failed task stays here,
     * and starting the same id again replaces it.
     */
    Map<Integer, ASyncProgress> syncList = new HashMap<Integer, ASyncProgress>();

    public void sendProgress(int id, String... msg) {
        // Calls onProgressUpdate directly on the calling thread. An id with no entry gives a null
        // lookup and a NullPointerException.
        syncList.get(id).onProgressUpdate(msg);
    }

    public void doSync(int id) {
        // Uses the constructor without a dialog and does not override onError, so failures are
        // only logged and onError(e, id) is not called.
        ASyncProgress sync = new ASyncProgress(this) {
            @Override
            public void onStart() throws Exception {
                super.onStart();
                sendRequest(id);
            }

            @Override
            public void onEnd() throws Exception {
                super.onEnd();
                onResult(id);
                syncList.remove(id);
            }
        };
        syncList.put(id, sync);
        sync.execute();
    }

    public void doSync(int id, int resTitle, int resMsg) {
        ASyncProgress sync = new ASyncProgress(this, resTitle, resMsg) {
            @Override
            public void onStart() throws Exception {
                super.onStart();
                sendRequest(id);
            }

            @Override
            public void onEnd() throws Exception {
                super.onEnd();
                onResult(id);
                syncList.remove(id);
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                // Qualified with the outer class because inside the task the name onError resolves
                // to the task's own methods first.
                AppCompatActivitySync.this.onError(e, id);
            }
        };
        syncList.put(id, sync);
        sync.execute();
    }

    public void onError(Exception e, int id) {

    }

    public void onResult(int id) throws Exception {

    }

    public void sendRequest(int id) throws Exception {

    }
}
