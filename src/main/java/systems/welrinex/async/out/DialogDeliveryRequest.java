package systems.welrinex.async.out;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import systems.welrinex.async.R;

public class DialogDeliveryRequest extends Dialog {

    public Activity activity;
    public Dialog dialog;
    public Button yes, no;

    // RecyclerView
    RecyclerView recyclerView;

    // Adpater solicitando el reciclerViewAdapter.
    RecyclerView.Adapter adapter;

    // LayoutManager para el adapter.
    private RecyclerView.LayoutManager mLayoutManager;


    // TItulo del Dialog
    TextView title;

    // Texto del titulo del Dialog
    private String textTitle;



    // referencia al adapter que se muestra en el dialog
    public DialogDeliveryRequest(Activity activity, RecyclerView.Adapter adapter, String textTitle) {
        super(activity);
        this.activity = activity;
        this.adapter = adapter;
        this.textTitle = textTitle;
        setupLayout();

    }

    // metodo que setiea el layout del dialog
    private void setupLayout () {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // removiendo el titulo customizado para deliveries_dialog
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // llamando al layout y rellenando el layout
        setContentView(R.layout.deliveries_dialog);
        title = findViewById(R.id.title);
        // Guardando el titulo mandado a este método
        title.setText(textTitle);


        // en este caso el delivery_recyclerview esta listo para ser llamado
        recyclerView = findViewById(R.id.delivery_recyclerview);
        recyclerView.setAdapter(adapter);

        // se instancea el layoutManager lineal
            // al layout manager le mandamos nuestra activity ya que ahi se debe mostrar el dialog
        mLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);

    }
}
