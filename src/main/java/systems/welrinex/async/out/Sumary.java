/*
 * Lists every sales row as a card showing the quantity and computed volume for each of the five
 * types, plus a row total. The Sales query supplies the rows, and the Process callback renders
 * each one using the session's "medidas" factors, so each factor times the quantity gives that
 * type's volume.
 */
package systems.welrinex.async.out;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import systems.welrinex.async.R;
import systems.welrinex.async.core.Sales;
import systems.welrinex.async.core.User;
import systems.welrinex.async.util.Me;
import systems.welrinex.util.Log;
import systems.welrinex.util.MyArrayAdapter;
import systems.welrinex.util.UtilDate;

public class Sumary extends AppCompatActivity {

    ListView listView;
    User.Session session;
    /**
     * Paired view ids: IDU[i] shows the quantity of type i and IDM[i] its volume; both arrays and
     * "medidas" are indexed by the same type.
     */
    public static int[] IDU = new int[]{R.id.text11, R.id.text21, R.id.text31, R.id.text41, R.id.text51};
    public static int[] IDM = new int[]{R.id.text12, R.id.text22, R.id.text32, R.id.text42, R.id.text52};
    MyArrayAdapter.Process process = new MyArrayAdapter.Process() {
        @Override
        public void execute(MyArrayAdapter.MyView view, MyArrayAdapter.Row row) {
            TextView date = view.get(R.id.date);
            TextView total = view.get(R.id.total);
            TextView text1, text2;
            Double d, totalv = 0.0;
            int cantidad;
            JSONArray array = new JSONArray();
            try {
                array = session.extra.getJSONArray("medidas");
                for (int i = 0; i < IDU.length; i++) {
                    text1 = (TextView) view.get(IDU[i]);
                    text2 = (TextView) view.get(IDM[i]);
                    // Row columns 2 to 6 hold the five quantities, and column 1 holds the date.
                    cantidad = row.getInt(2 + i);
                    // Example: a factor of 0.5 and a quantity of 4 give 2.000, and the five such
                    // values sum to the total.
                    d = array.getDouble(i) * cantidad;
                    text1.setText(cantidad + "");
                    // String.format uses the default locale, so the decimal separator can be a
                    // comma.
                    text2.setText(String.format("%.3f", d));
                    totalv += d;
                }
                total.setText("TOTAL\n" + String.format("%.3f", totalv) + "\nm3");
            } catch (JSONException e) {
                Log.e(e);
            }
            date.setText(UtilDate.ndm(row.getString(1)));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.as_sumary);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.sumary_aprox);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = findViewById(R.id.listview);

        Sales sales = new Sales(this);
        List<MyArrayAdapter.Row> rs = sales.getAllVentasTipos();
        MyArrayAdapter adapter = new MyArrayAdapter(this, rs, R.layout.as_sumary_list_row);
        adapter.setProcess(process);
        listView.setAdapter(adapter);
        // The session is set after the adapter; execute reads it when each row is drawn.
        session = Me.getSession(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
