/*
 * Shows the sync status of each item as a list, and can share a copy of the local database. Sync
 * supplies the rows, and the Process callback renders each one as a name, a "done of total" count
 * and a date, with the icon tinted by whether all parts are done. The floating button copies the
 * database file and passes it to a share action.
 */
package systems.welrinex.async.out;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.List;

import systems.welrinex.async.R;
import systems.welrinex.async.core.Sync;
import systems.welrinex.async.util.IconRow4;
import systems.welrinex.util.Log;
import systems.welrinex.util.MyArrayAdapter;
import systems.welrinex.util.UtilFile;

public class SyncView extends AppCompatActivity {

    ListView listView;
    FloatingActionButton fab;

    MyArrayAdapter.Process process = new MyArrayAdapter.Process() {
        @Override
        public void execute(MyArrayAdapter.MyView view, MyArrayAdapter.Row row) {
            TextView text1 = view.get(R.id.title);
            TextView text2 = view.get(R.id.detail);
            TextView text3 = view.get(R.id.date);
            ImageView image = view.get(R.id.image);
            // Row columns: 1 name, 2 total count, 3 completed count, 4 date text.
            text1.setText(row.getString(1));
            int completed = row.getInt(3);
            int full = row.getInt(2);
            text2.setText(completed + " de " + full);
            text3.setText(row.getString(4));
            Drawable drawable = image.getBackground();
            // Example: 3 of 5 tints the icon red, and 5 of 5 tints it blue; completed above full
            // also counts as blue.
            if(completed<full){
                IconRow4.setTint(drawable,Color.RED);
            }else{
                IconRow4.setTint(drawable,Color.BLUE);
            }
            // The background drawable is tinted in place and then set back on the view.
            image.setBackground(drawable);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.as_sync_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.syncview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = findViewById(R.id.listview);

        Sync sync = new Sync(this);
        List<MyArrayAdapter.Row> rs = sync.getRowsSyncStatus();
        MyArrayAdapter adapter = new MyArrayAdapter(this, rs, R.layout.as_sync_list_row);
        adapter.setProcess(process);
        listView.setAdapter(adapter);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Copies the database file first and shares that copy; any error is only
                    // logged, so a failed share shows nothing to the user.
                    File file = UtilFile.copyFileDb(SyncView.this);
                    UtilFile.sharedFile(SyncView.this, file);
                } catch (Exception e) {
                    Log.e(e);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
